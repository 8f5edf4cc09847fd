package com.torrebex.ringtone.ui.activity

import com.torrebex.ringtone.entity.ringtone.RingtoneData

/**
 * 播放铃声 Action。
 */
class RingtonePlayAction(
    private val activity: RingtoneListActivity,
    private val data: RingtoneData
) : () -> Unit {
    fun play() {
        activity.downloadRingtone(data)
    }

    override fun invoke() {
        play()
    }
}
