package com.torrebex.ringtone.ui.activity

import com.torrebex.ringtone.entity.ringtone.RingtoneData

/**
 * 铃声播放 Action。
 */
class RingtoneReplayAction(
    private val activity: RingtoneListActivity,
    private val data: RingtoneData
) : () -> Unit {
    fun replay() {
        activity.downloadRingtone(data)
    }

    override fun invoke() {
        replay()
    }
}
