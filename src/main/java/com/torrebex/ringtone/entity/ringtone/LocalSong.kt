/*
 * Holds one song's title, singer, path and integer duration; data-class equality compares all
 * four.
 */
package com.torrebex.ringtone.entity.ringtone

data class LocalSong(val title: String, val singer: String, val path: String, val duration: Int)
