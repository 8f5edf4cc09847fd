/*
 * Mutable audio metadata holder; every field starts null and duration is text, not a number.
 */
package com.torrebex.ringtone.bean

import android.graphics.Bitmap

/**
 * 音频文件信息
 * */
class AudioBean {
    var title: String? = null
    var album: String? = null
    var artist: String? = null
    var duration: String? = null
    var picture: Bitmap? = null
}
