package com.torrebex.ringtone.ui.fragment

class StopPlaybackFallbackAction(
    private val fragment: RingtoneListFragment
) : () -> Unit {
    override fun invoke() {
        fragment.pendingDownload = false
    }
}
