package com.torrebex.ringtone.ui.activity

/**
 * 重置待设置标记的 Action。
 */
class PlaybackStopAction(
    private val activity: RingtoneListActivity
) : () -> Unit {
    fun stopPlayback() {
        activity.pendingEdit = false
    }

    override fun invoke() {
        stopPlayback()
    }
}
