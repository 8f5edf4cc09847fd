/*
 * Adapts two no-argument callbacks to the permission result interface, so a permission request can
 * run one action on success and another on refusal.
 */
package app.dialog;

import d.h.a.a.util.ResultCallback;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import java.util.List;

// permission 回调
public final class PermissionCallback implements ResultCallback {
    public final Function0<Unit> granted;
    public final Function0<Unit> denied;

    public PermissionCallback(Function0<Unit> onGranted, Function0<Unit> onDenied) {
        this.granted = onGranted;
        this.denied = onDenied;
    }

    @Override
    public void onGranted() {
        this.granted.invoke();
    }

    @Override
    public void onDenied(List<String> deniedPermissions) {
        // The list of refused permissions is ignored, so any refusal runs the same action.
        this.denied.invoke();
    }


}
