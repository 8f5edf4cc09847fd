/*
 * Shared no-argument callback that shows a toast asking the user to allow contacts access.
 * RingtoneSetDialog passes it as the refusal action of its contacts permission request.
 */
package app.dialog;

import com.torrebex.ringtone.RingtoneApplication;

import app.util.ToastUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

// 权限不同意 Toast
public final class PermissionDeniedToast extends Lambda<Unit> implements Function0<Unit> {
    public static final PermissionDeniedToast INSTANCE = new PermissionDeniedToast();

    public final void showDeniedToast() {
        ToastUtils.show(RingtoneApplication.companion.getInstance(), "需要联系人权限才可设置，请同意");
    }

    @Override
    public Unit invoke() {
        showDeniedToast();
        return Unit.INSTANCE;
    }

    public PermissionDeniedToast() {
        // The arity of 0 matches the Function0 interface it implements.
        super(0);
    }
}
