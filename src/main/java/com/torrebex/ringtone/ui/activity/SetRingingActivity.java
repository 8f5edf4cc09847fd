/*
 * Abstract base for screens that apply a ringtone file. showRinging hands a path and title to a
 * lazily built RingtoneSetDialog. The dialog's result callback then applies the file according to
 * the chosen type code and finishes the activity.
 */
package com.torrebex.ringtone.ui.activity;

import android.media.RingtoneManager;

import androidx.fragment.app.FragmentManager;

import com.dallaza.base.android.kotlin.baseviews.BaseActivity;

import app.helpers.RingtoneHelper;
import app.dialog.RingtoneSetDialog;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;

/**
 * 使用铃声
 */
public abstract class SetRingingActivity extends BaseActivity {

    public final Lazy<RingtoneSetDialog> ringingDialog;

    public SetRingingActivity() {
        // The dialog and its callback are built once and reused by every showRinging call, which
        // only updates the path and title.
        ringingDialog = LazyKt.lazy(() -> {
            RingtoneSetDialog dialog = new RingtoneSetDialog();
            dialog.setResultCallback((pathArg, titleArg, typeArg) -> {
                String path = (String) pathArg;
                String title = (String) titleArg;
                // Codes 65282 and 65283 set the phone ringtone and alarm. 65284 and 65285 both set
                // the notification sound. 65286 opens ContactsActivity with the path. Any other
                // code applies nothing.
                switch (((Number) typeArg).intValue()) {
                    case 65282:
                        RingtoneHelper.INSTANCE.setAsRingtone(dialog.requireContext(), RingtoneManager.TYPE_RINGTONE, path, title);
                        break;
                    case 65283:
                        RingtoneHelper.INSTANCE.setAsRingtone(dialog.requireContext(), RingtoneManager.TYPE_ALARM, path, title);
                        break;
                    case 65284:
                    case 65285:
                        RingtoneHelper.INSTANCE.setAsRingtone(dialog.requireContext(), RingtoneManager.TYPE_NOTIFICATION, path, title);
                        break;
                    case 65286:
                        ContactsActivity.companion.startWithPath(this, path);
                        break;
                    default:
                        break;
                }
                // Runs for every code, including unknown ones, so the activity closes after any
                // dialog result.
                finish();
                return Unit.INSTANCE;
            });
            return dialog;
        });
    }

    public final RingtoneSetDialog getRingingDialog() {
        return ringingDialog.getValue();
    }

    public final void showRinging(String path, String title) {
        // setFilePathAndTitle returns the dialog itself, which is then shown under the tag
        // "ringing".
        RingtoneSetDialog dialog = getRingingDialog().setFilePathAndTitle(path, title);
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        dialog.showIfAllowed(supportFragmentManager, "ringing");
    }
}
