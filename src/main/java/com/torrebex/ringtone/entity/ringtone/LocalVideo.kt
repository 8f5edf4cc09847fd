package com.torrebex.ringtone.entity.ringtone

/**
 * 本地视频实体
 * */
data class LocalVideo(val path: String, val title: String, val duration: Int)
