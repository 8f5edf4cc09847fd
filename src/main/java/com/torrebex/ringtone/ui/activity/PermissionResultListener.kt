/*
 * Permission callback that runs the given action on grant and does nothing on denial.
 */
package com.torrebex.ringtone.ui.activity

import d.h.a.a.util.ResultCallback

class PermissionResultListener(private val action: () -> Unit) : ResultCallback {
    override fun onGranted() = action.invoke()

    override fun onDenied(deniedPermissions: List<String>) {}
}
