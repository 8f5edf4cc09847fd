/*
 * Callback that clears the fragment's pendingDownload flag when invoked, and does nothing else.
 */
package com.torrebex.ringtone.ui.fragment

class CancelDownloadAction(
    private val fragment: RingtoneListFragment
) : () -> Unit {
    override fun invoke() {
        fragment.pendingDownload = false
    }
}
