/*
 * Storage-permission result callback: when the permission is granted it runs the granted action;
 * when it is denied it runs the denied action first, then shows the storage-denied toast string.
 */
package com.torrebex.ringtone.ui.fragment

import app.dialog.PermissionDialog
import d.h.a.a.util.ResultCallback
import app.util.ToastUtils
import com.torrebex.ringtone.R
import com.torrebex.ringtone.RingtoneApplication

class StoragePermissionCallback(
    private val granted: () -> Unit,
    private val denied: () -> Unit,
    private val dialog: PermissionDialog
) : ResultCallback {
    override fun onGranted() { granted() }
    override fun onDenied(deniedPermissions: List<String>) { denied(); ToastUtils.show(RingtoneApplication.instance, RingtoneApplication.instance.getString(R.string.permission_storage_denied)) }
}
