/*
 * Event object holding one change flag, true unless given otherwise.
 */
package com.torrebex.ringtone.entity

data class ChangeRingtoneEvent(val change: Boolean = true)
