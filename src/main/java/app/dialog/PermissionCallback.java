package app.dialog;

import d.h.a.a.util.ResultCallback;

import f.r;
import f.z.c.a;

import java.util.List;

// permission 回调
public final class PermissionCallback implements ResultCallback {
    public final a<r> granted;
    public final a<r> denied;

    public PermissionCallback(a<r> onGranted, a<r> onDenied) {
        this.granted = onGranted;
        this.denied = onDenied;
    }

    @Override
    public void onGranted() {
        this.granted.invoke();
    }

    @Override
    public void onDenied(List<String> deniedPermissions) {
        this.denied.invoke();
    }


}
