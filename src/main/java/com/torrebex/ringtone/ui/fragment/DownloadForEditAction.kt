/*
 * Callback that passes its stored ringtone to the fragment's prepareRingtone, so its body is the
 * same as DownloadRingtoneAction's.
 */
package com.torrebex.ringtone.ui.fragment

import com.torrebex.ringtone.entity.ringtone.RingtoneData

class DownloadForEditAction(
    private val fragment: RingtoneListFragment,
    private val data: RingtoneData
) : () -> Unit {
    override fun invoke() {
        fragment.prepareRingtone(data)
    }
}
