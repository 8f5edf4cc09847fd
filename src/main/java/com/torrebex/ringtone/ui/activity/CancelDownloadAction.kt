/*
 * Callable that clears the activity's pendingDownload flag when invoked; invoke simply delegates
 * to cancelDownload.
 */
package com.torrebex.ringtone.ui.activity

/**
 * 重置待下载标记的 Action。
 */
class CancelDownloadAction(
    private val activity: RingtoneListActivity
) : () -> Unit {
    fun cancelDownload() {
        activity.pendingDownload = false
    }

    override fun invoke() {
        cancelDownload()
    }
}
