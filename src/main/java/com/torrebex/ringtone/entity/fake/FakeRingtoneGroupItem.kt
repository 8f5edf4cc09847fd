/*
 * Immutable value for a ringtone group: id, name, and background, image and content URLs.
 */
package com.torrebex.ringtone.entity.fake

data class FakeRingtoneGroupItem(val bgUrl: String,
                                 val contentUrl: String,
                                 val id: String,
                                 val imgUrl: String,
                                 val name: String)
