package com.torrebex.ringtone.ui.fragment

class StopPlaybackAction(
    private val fragment: RingtoneListFragment
) : () -> Unit {
    override fun invoke() {
        fragment.pendingEdit = false
    }
}
