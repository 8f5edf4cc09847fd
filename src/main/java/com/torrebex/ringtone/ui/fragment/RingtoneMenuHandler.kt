/*
 * Turns a choice made in the ringtone dialog into an action. One code opens the editor, and four
 * set the ringtone file as the system ringtone, alarm or notification sound. Another code asks for
 * contacts permission before the contacts screen opens. Every handled code returns early when data
 * is null, and any other code is ignored.
 */
package com.torrebex.ringtone.ui.fragment

import android.media.RingtoneManager
import app.dialog.RingtoneDialog
import app.helpers.RingtoneFiles
import app.helpers.RingtoneHelper
import com.torrebex.ringtone.entity.ringtone.RingtoneData

class RingtoneMenuHandler(
    private val fragment: RingtoneListFragment,
    private val dialog: RingtoneDialog
) : (RingtoneData?, Int) -> Unit {
    override fun invoke(data: RingtoneData?, action: Int) {
        // The second argument of setAsRingtone is the ringtone type to set
        when (action) {
            65281 -> {
                if (data == null) return
                fragment.enterEditRingtone(data)
            }
            65282 -> {
                if (data == null) return
                // The file path comes from RingtoneFiles for this ringtone and is passed with its
                // title; the dialog's context is used here, not the fragment's.
                RingtoneHelper.setAsRingtone(dialog.requireContext(), RingtoneManager.TYPE_RINGTONE, RingtoneFiles.getRingtonePath(dialog.requireContext(), data), data.title)
            }
            65283 -> {
                if (data == null) return
                RingtoneHelper.setAsRingtone(dialog.requireContext(), RingtoneManager.TYPE_ALARM, RingtoneFiles.getRingtonePath(dialog.requireContext(), data), data.title)
            }
            65284 -> {
                if (data == null) return
                RingtoneHelper.setAsRingtone(dialog.requireContext(), RingtoneManager.TYPE_NOTIFICATION, RingtoneFiles.getRingtonePath(dialog.requireContext(), data), data.title)
            }
            65285 -> {
                if (data == null) return
                RingtoneHelper.setAsRingtone(dialog.requireContext(), RingtoneManager.TYPE_NOTIFICATION, RingtoneFiles.getRingtonePath(dialog.requireContext(), data), data.title)
            }
            65286 -> {
                if (data == null) return
                // ContactsLaunchAction is only handed over here, and the fragment's permission
                // request decides when it runs.
                fragment.requestContactsPermissionAt(ContactsLaunchAction(fragment, data))
            }
            else -> {}
        }
    }
}
