/*
 * Immutable value for one wallpaper holding id, name, urlFixed and urlWide.
 */
package com.torrebex.ringtone.entity.fake

data class FakeWallpaperItem(val id: String,
                             val name: String,
                             val urlFixed: String,
                             val urlWide: String)
