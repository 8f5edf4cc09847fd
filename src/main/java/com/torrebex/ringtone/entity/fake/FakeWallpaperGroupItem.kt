/*
 * Immutable value for a wallpaper group with id, name, image and content URLs.
 */
package com.torrebex.ringtone.entity.fake

data class FakeWallpaperGroupItem(val contentUrl: String,
                                  val id: String,
                                  val imgUrl: String,
                                  val name: String)
