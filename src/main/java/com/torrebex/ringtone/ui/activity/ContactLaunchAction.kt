/*
 * Callable bound to one ringtone that opens the contacts screen with it when invoked, by way of
 * the companion's startWithRingtone.
 */
package com.torrebex.ringtone.ui.activity

import com.torrebex.ringtone.entity.ringtone.RingtoneData

class ContactLaunchAction(
    private val activity: RingtoneListActivity,
    private val data: RingtoneData
) : () -> Unit {
    fun launchContacts() {
        ContactsActivity.companion.startWithRingtone(activity, data)
    }

    override fun invoke() {
        launchContacts()
    }
}
