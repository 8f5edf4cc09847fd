/*
 * Holds five required, non-null string fields as an immutable value.
 */
package com.torrebex.ringtone.entity.ringtone

/**
 * As a data class, equality and copy use all five fields.
 */
data class SettingAd(
        val big_icon: String,
        val content: String,
        val icon: String,
        val pack: String,
        val title: String
)
