/*
 * Dispatches an item action code together with its ringtone. 65281 opens the audio editor, 65282
 * to 65285 set the ringtone's file as the system ringtone, alarm or notification sound, and 65286
 * requests contacts permission with a deferred contacts launch. Each branch returns early when
 * data is null, and codes outside these values match no branch and do nothing.
 */
package com.torrebex.ringtone.ui.activity

import android.media.RingtoneManager

import com.torrebex.ringtone.entity.ringtone.RingtoneData

import app.dialog.RingtoneDialog
import app.helpers.RingtoneFiles
import app.helpers.RingtoneHelper

/**
 * 铃声列表项操作处理器，处理编辑、设为铃声/闹钟/通知、设置联系人铃声等操作。
 */
class RingtoneItemActionHandler(
    private val activity: RingtoneListActivity,
    private val dialog: RingtoneDialog
) : (RingtoneData?, Int) -> Unit {
    override fun invoke(data: RingtoneData?, action: Int) {
        when (action) {
            65281 -> {
                if (data == null) return
                activity.openAudioEditor(data)
            }
            65282 -> {
                if (data == null) return
                // requireContext throws if the dialog is not attached to a context, so these
                // branches need the dialog still attached when the action arrives.
                RingtoneHelper.setAsRingtone(dialog.requireContext(),
                    RingtoneManager.TYPE_RINGTONE,
                    RingtoneFiles.getRingtonePath(dialog.requireContext(), data),
                    data.title)
            }
            65283 -> {
                if (data == null) return
                RingtoneHelper.setAsRingtone(dialog.requireContext(),
                    RingtoneManager.TYPE_ALARM,
                    RingtoneFiles.getRingtonePath(dialog.requireContext(), data),
                    data.title)
            }
            // 65284 and 65285 share one branch, so both set the notification sound.
            65284,
            65285 -> {
                if (data == null) return
                RingtoneHelper.setAsRingtone(dialog.requireContext(),
                    RingtoneManager.TYPE_NOTIFICATION,
                    RingtoneFiles.getRingtonePath(dialog.requireContext(), data),
                    data.title)
            }
            65286 -> {
                if (data == null) return
                // The contacts launch is passed as an action to the permission request rather than
                // run here.
                activity.requestContactsPermission(
                    ContactLaunchAction(activity, data))
            }
        }
    }
}
