package com.torrebex.ringtone.ui.activity

/**
 * 重置待播放标记的 Action。
 */
class PlaybackPauseAction(
    private val activity: RingtoneListActivity
) : () -> Unit {
    fun pausePlayback() {
        activity.pendingDownload = false
    }

    override fun invoke() {
        pausePlayback()
    }
}
