package app.dialog;

import com.torrebex.ringtone.RingtoneApplication;

import app.util.ToastUtils;

import f.r;
import f.z.c.a;
import f.z.d.p;

// 权限不同意 Toast
public final class PermissionDeniedToast extends p implements a {
    public static final PermissionDeniedToast INSTANCE = new PermissionDeniedToast();

    public final void showDeniedToast() {
        ToastUtils.show(RingtoneApplication.Companion.getInstance(), "需要联系人权限才可设置，请同意", 0, 4, (Object)null);
    }

    @Override
    public Object invoke() {
        showDeniedToast();
        return r.a;
    }

    public PermissionDeniedToast() {
        super(0);
    }
}
