package com.torrebex.ringtone.entity.ringtone

/**
 * 铃声列表
 */
data class RingtoneInfo(
    val `data`: List<RingtoneData>?,
    val desc: String,
    val retcode: String,
    val retdesc: String,
    val total: Int
)
