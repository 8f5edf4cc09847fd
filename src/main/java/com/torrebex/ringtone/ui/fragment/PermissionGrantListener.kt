/*
 * Permission result callback that runs the given action when the permission is granted; when it is
 * denied, it shows a toast asking the user to allow contacts access.
 */
package com.torrebex.ringtone.ui.fragment

import d.h.a.a.util.ResultCallback
import app.util.ToastUtils
import com.torrebex.ringtone.RingtoneApplication

class PermissionGrantListener(
    private val granted: () -> Unit
) : ResultCallback {
    override fun onGranted() { granted() }
    override fun onDenied(deniedPermissions: List<String>) { ToastUtils.show(RingtoneApplication.instance, "需要联系人权限才可设置，请同意") }
}
