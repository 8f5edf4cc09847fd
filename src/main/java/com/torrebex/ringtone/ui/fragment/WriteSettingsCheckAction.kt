/*
 * Puts the write-settings permission in front of setting a ringtone: it shows the fragment's
 * settings dialog when that permission is missing, and otherwise passes the ringtone to
 * ensureFileAndPlay.
 */
package com.torrebex.ringtone.ui.fragment

import android.os.Build
import android.provider.Settings
import com.torrebex.ringtone.entity.ringtone.RingtoneData

class WriteSettingsCheckAction(
    private val fragment: RingtoneListFragment,
    private val data: RingtoneData
) : () -> Unit {
    override fun invoke() {
        // Changing the system ringtone needs the write-settings permission on API 23+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(fragment.requireContext())) {
            fragment.settingsDialog.show()
        } else {
            fragment.ensureFileAndPlay(data)
        }
    }
}
