/*
 * Shows a full-width sheet anchored at the bottom, offering actions for one RingtoneData. The
 * caller sets the ringtone and a two-argument listener through chaining setters, then shows the
 * dialog. Each of the six option views calls the listener with the ringtone and its own integer
 * code and then dismisses; the close view only dismisses. onStart lays out the window each time
 * the dialog starts. stateSaved, showSafely and the guarded show keep a show after saved state
 * from running or crashing.
 */
package app.dialog;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.torrebex.ringtone.R;
import com.torrebex.ringtone.entity.ringtone.RingtoneData;

import app.ringtone.ResourceIds;

import app.util.Logger;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class RingtoneDialog extends DialogFragment {
    public View dialogView;
    /**
     * Set through setRingtone and handed as is to the listener; it is not kept in arguments, so a
     * recreated fragment starts with null here.
     */
    public RingtoneData ringtone;
    /**
     * Receives the ringtone and the code of the chosen option; when it is null, the option clicks
     * only dismiss.
     */
    public Function2<? super RingtoneData, ? super Integer, Unit> listener;
    /**
     * True from onSaveInstanceState until the next onStart; showSafely refuses to show while it is
     * set.
     */
    public boolean stateSaved;

    /**
     * Each option handler runs in the same order: notify the listener, then dismiss, so the
     * listener runs while the dialog is still showing. The six handlers differ only in the code
     * they pass.
     */
    public static final void onFirstOptionClick(RingtoneDialog ringtoneDialog, View view) {
        Function2<? super RingtoneData, ? super Integer, Unit> fn = ringtoneDialog.listener;
        if (fn != null) fn.invoke(ringtoneDialog.ringtone, 65281);
        Dialog dialog = ringtoneDialog.getDialog();
        if (dialog != null) dialog.dismiss();
    }

    public static final void onSecondOptionClick(RingtoneDialog ringtoneDialog, View view) {
        Function2<? super RingtoneData, ? super Integer, Unit> fn = ringtoneDialog.listener;
        if (fn != null) fn.invoke(ringtoneDialog.ringtone, 65282);
        Dialog dialog = ringtoneDialog.getDialog();
        if (dialog != null) dialog.dismiss();
    }

    public static final void onThirdOptionClick(RingtoneDialog ringtoneDialog, View view) {
        Function2<? super RingtoneData, ? super Integer, Unit> fn = ringtoneDialog.listener;
        if (fn != null) fn.invoke(ringtoneDialog.ringtone, 65283);
        Dialog dialog = ringtoneDialog.getDialog();
        if (dialog != null) dialog.dismiss();
    }

    public static final void onFourthOptionClick(RingtoneDialog ringtoneDialog, View view) {
        Function2<? super RingtoneData, ? super Integer, Unit> fn = ringtoneDialog.listener;
        if (fn != null) fn.invoke(ringtoneDialog.ringtone, 65284);
        Dialog dialog = ringtoneDialog.getDialog();
        if (dialog != null) dialog.dismiss();
    }

    public static final void onFifthOptionClick(RingtoneDialog ringtoneDialog, View view) {
        Function2<? super RingtoneData, ? super Integer, Unit> fn = ringtoneDialog.listener;
        if (fn != null) fn.invoke(ringtoneDialog.ringtone, 65285);
        Dialog dialog = ringtoneDialog.getDialog();
        if (dialog != null) dialog.dismiss();
    }

    public static final void onSixthOptionClick(RingtoneDialog ringtoneDialog, View view) {
        Function2<? super RingtoneData, ? super Integer, Unit> fn = ringtoneDialog.listener;
        if (fn != null) fn.invoke(ringtoneDialog.ringtone, 65286);
        Dialog dialog = ringtoneDialog.getDialog();
        if (dialog != null) dialog.dismiss();
    }

    /**
     * Close handler: dismisses without calling the listener.
     */
    public static final void onCancelClick(RingtoneDialog ringtoneDialog, View view) {
        Dialog dialog = ringtoneDialog.getDialog();
        if (dialog != null) dialog.dismiss();
    }

    /**
     * Returns this so calls chain, as in setRingtone(r).setListener(fn).showSafely(fm, tag).
     */
    public final RingtoneDialog setRingtone(RingtoneData ringtoneData) {
        this.ringtone = ringtoneData;
        return this;
    }

    public final RingtoneDialog setListener(Function2<? super RingtoneData, ? super Integer, Unit> fn) {
        this.listener = fn;
        return this;
    }

    /**
     * Same guard as the permission dialog: no show once the manager or this fragment has saved
     * state. Here onStart clears stateSaved again.
     */
    public final void showSafely(FragmentManager fragmentManager, String tag) {
        if (Build.VERSION.SDK_INT >= 26 && fragmentManager.isStateSaved()) {
            return;
        }
        if (!this.stateSaved) {
            show(fragmentManager, tag);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // the style is read when the dialog is made, before onCreateView
        setStyle(DialogFragment.STYLE_NO_FRAME, Build.VERSION.SDK_INT >= 21 ? android.R.style.Theme_Material_Dialog_Alert : android.R.style.Theme_Dialog);
    }

    /**
     * Sets no title and the push in/out window animation on the dialog window before the content
     * view is inflated and attached.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Dialog dialog = getDialog();
        Window window = dialog == null ? null : dialog.getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setWindowAnimations(R.style.DialogPushInOutAnimation);
        }
        View view = layoutInflater.inflate(R.layout.popup_set_ringtone, viewGroup, false);
        this.dialogView = view;
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        this.stateSaved = true;
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onStart() {
        Window window;
        super.onStart();
        this.stateSaved = false;    // the host is back: its saved state no longer stands
        Dialog dialog = getDialog();
        WindowManager.LayoutParams layoutParams = null;
        // Full width, wrapped height and bottom gravity are written into the window's own
        // attributes and applied below.
        if (!(dialog == null || (window = dialog.getWindow()) == null)) {
            WindowManager.LayoutParams windowParams = window.getAttributes();
            if (windowParams != null) {
                windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                windowParams.gravity = Gravity.BOTTOM;
                layoutParams = windowParams;
            }
        }
        // Applies the adjusted attributes together with a fully transparent background, colour
        // value 0.
        Dialog dialog1 = getDialog();
        if (dialog1 != null) {
            Window window1 = dialog1.getWindow();
            if (window1 != null) {
                window1.setBackgroundDrawable(new ColorDrawable(0));
                window1.setAttributes(layoutParams);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        // Binds each of the six option views and the close view to its handler; the ids come from
        // ResourceIds rather than R.
        super.onViewCreated(view, bundle);
        ((TextView) view.findViewById(ResourceIds.tvEditAndSet)).setOnClickListener(v -> onFirstOptionClick(this, v));
        ((TextView) view.findViewById(ResourceIds.tvSetMobileCall)).setOnClickListener(v -> onSecondOptionClick(this, v));
        ((TextView) view.findViewById(ResourceIds.tvSetAlarm)).setOnClickListener(v -> onThirdOptionClick(this, v));
        ((TextView) view.findViewById(ResourceIds.tvSetNotification)).setOnClickListener(v -> onFourthOptionClick(this, v));
        ((TextView) view.findViewById(ResourceIds.tvSetMessage)).setOnClickListener(v -> onFifthOptionClick(this, v));
        ((TextView) view.findViewById(ResourceIds.tvSetForSpecial)).setOnClickListener(v -> onSixthOptionClick(this, v));
        ((TextView) view.findViewById(ResourceIds.tvClosePopup)).setOnClickListener(v -> onCancelClick(this, v));
    }

    /**
     * Wraps the base show so that any exception it throws, such as a commit after saved state, is
     * logged through Logger.debug instead of crashing.
     */
    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        try {
            super.show(fragmentManager, tag);
        } catch (Exception e) {
            Logger.debug(e);
        }
    }
}
