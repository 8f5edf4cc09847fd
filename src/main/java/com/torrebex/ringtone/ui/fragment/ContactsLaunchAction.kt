package com.torrebex.ringtone.ui.fragment

import app.dialog.RingtoneDialog
import com.torrebex.ringtone.entity.ringtone.RingtoneData
import com.torrebex.ringtone.ui.activity.ContactsActivity

class ContactsLaunchAction(
    private val dialog: RingtoneDialog,
    private val data: RingtoneData
) : () -> Unit {
    override fun invoke() {
        val context = dialog.context
        if (context != null) {
            ContactsActivity.companion.startWithRingtone(context, data)
        }
    }
}
