/*
 * Permission result callback for contacts access: a grant runs the supplied granted action, while
 * a denial runs no action and only shows the contacts-denied string as a toast on the activity.
 */
package com.torrebex.ringtone.ui.activity

import com.torrebex.ringtone.R

import app.dialog.PermissionDialog
import app.util.ToastUtils
import d.h.a.a.util.ResultCallback

class ContactsPermissionCallback(
    private val granted: () -> Unit,
    private val activity: RingtoneListActivity,
    private val dialog: PermissionDialog
) : ResultCallback {
    override fun onGranted() {
        granted()
    }

    override fun onDenied(deniedPermissions: List<String>) {
        val msg = activity.getString(R.string.permission_contacts_denied)
        ToastUtils.show(activity, msg)
    }
}
