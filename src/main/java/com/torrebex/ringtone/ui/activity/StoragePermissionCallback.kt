/*
 * Permission result callback for storage access: a grant runs the granted action, and a denial
 * runs the denied action first and then shows the storage-denied string as a toast.
 */
package com.torrebex.ringtone.ui.activity

import com.torrebex.ringtone.R

import app.dialog.PermissionDialog
import app.util.ToastUtils
import d.h.a.a.util.ResultCallback

/**
 * 存储权限回调。
 * 授权成功 → granted()；拒绝 → denied() + 显示拒绝提示。
 */
class StoragePermissionCallback(
    private val granted: () -> Unit,
    private val denied: () -> Unit,
    private val activity: RingtoneListActivity,
    private val dialog: PermissionDialog
) : ResultCallback {
    override fun onGranted() {
        granted()
    }

    override fun onDenied(deniedPermissions: List<String>) {
        denied()
        val msg = activity.getString(R.string.permission_storage_denied)
        ToastUtils.show(activity, msg)
    }
}
