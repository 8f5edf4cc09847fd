/*
 * Callable bound to one ringtone that checks the system write-settings permission before use. On
 * Android 6.0 and above without that permission it only shows the activity's write-settings
 * dialog. On older versions, or once the permission is granted, it calls prepareRingtone with the
 * data.
 */
package com.torrebex.ringtone.ui.activity

import android.os.Build
import android.provider.Settings

import com.torrebex.ringtone.entity.ringtone.RingtoneData

/**
 * 写设置权限检查 Action。
 */
class WriteSettingsAction(
    private val activity: RingtoneListActivity,
    private val data: RingtoneData
) : () -> Unit {
    fun playOrRequestWriteSettings() {
        // android 6.0 and upper version, should check if have permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
            !Settings.System.canWrite(activity)
        ) {
            activity.writeSettingsDialog.show()
        } else {
            // 有权限，直接下载/播放设为铃声
            activity.prepareRingtone(data)
        }
    }

    override fun invoke() {
        playOrRequestWriteSettings()
    }
}
