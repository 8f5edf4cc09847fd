/*
 * Value for one ringtone; only isPlaying is mutable, every other field stays fixed.
 */
package com.torrebex.ringtone.entity.fake

data class FakeRingtoneItem(val duration: String,
                            val id: String,
                            val name: String,
                            val url: String,
                            var isPlaying: Boolean)
