/*
 * Callable bound to one ringtone that asks the activity to download it when invoked, the same call
 * DownloadRingtoneAction makes.
 */
package com.torrebex.ringtone.ui.activity

import com.torrebex.ringtone.entity.ringtone.RingtoneData

/**
 * 下载铃声以编辑的 Action。
 */
class DownloadForEditAction(
    private val activity: RingtoneListActivity,
    private val data: RingtoneData
) : () -> Unit {
    fun download() {
        activity.downloadRingtone(data)
    }

    override fun invoke() {
        download()
    }
}
