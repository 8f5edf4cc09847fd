package com.torrebex.ringtone.entity

/**
 * 设置铃声成功
 */
data class SetRingtoneSuccessEvent(val success: Boolean = true)
