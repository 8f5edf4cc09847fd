package com.torrebex.ringtone.entity

/**
 * 下载
 */
data class DownloadSucceedEvent(val id: String,
                                val succeed: Boolean)
