/*
 * Opens the contacts screen with one ringtone; the ringtone menu passes it to the fragment's
 * contacts-permission request.
 */
package com.torrebex.ringtone.ui.fragment

import com.torrebex.ringtone.entity.ringtone.RingtoneData
import com.torrebex.ringtone.ui.activity.ContactsActivity

class ContactsLaunchAction(
    private val fragment: RingtoneListFragment,
    private val data: RingtoneData
) : () -> Unit {
    override fun invoke() {
        val context = fragment.context
        // A fragment that is not attached has a null context, and then the launch is skipped
        // without any message.
        if (context != null) {
            ContactsActivity.companion.startWithRingtone(context, data)
        }
    }
}
