/*
 * Centered dialog, 80% of the screen width, holding a native ad slot and a close button. After the
 * view is created, a one-shot pre-draw listener runs NativeAdLoader, so the ad is requested once
 * the slot has a measured width. show removes any earlier instance of this fragment before adding
 * it. showSafely skips showing while the host's state is saved, using the stateSaved flag kept by
 * onSaveInstanceState and onStart.
 */
package app.dialog;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.core.view.OneShotPreDrawListener;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.torrebex.ringtone.R;

import app.util.DisplayUtils;

import kotlin.jvm.internal.Intrinsics;

public final class SuccessDialog extends DialogFragment {
    /**
     * True from onSaveInstanceState until the next onStart; showSafely reads it so it does not
     * commit after the host has saved its state.
     */
    public boolean stateSaved;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // the style is read when the dialog is made, before onCreateView
        if (Build.VERSION.SDK_INT >= 21) {
            setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Dialog);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // Mirrors Kotlin's null check: a null inflater throws at once, naming the parameter.
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        Dialog dialog = this.getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.requestFeature(Window.FEATURE_NO_TITLE);
            }
        }
        return inflater.inflate(R.layout.dialog_set_success, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Intrinsics.checkNotNullParameter(outState, "outState");
        stateSaved = true;
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        stateSaved = false;     // the host is back: its saved state no longer stands
        Dialog dialog = getDialog();
        WindowManager.LayoutParams params = null;
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams attr = window.getAttributes();
                if (attr != null) {
                    // Example: if the reported screen width is 1080, the dialog width is 864; the
                    // cast drops any fraction.
                    attr.width = (int) (DisplayUtils.getScreenWidth(requireContext()) * 0.8);
                    attr.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    attr.gravity = Gravity.CENTER_VERTICAL| Gravity.CENTER_HORIZONTAL;
                    params = attr;
                }
            }
        }

        dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(0));
                window.setAttributes(params);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, bundle);
        FrameLayout it = view.findViewById(R.id.nativeContainer);
        Intrinsics.checkNotNullExpressionValue(it, "view.nativeContainer");
        // The listener fires once, just before the first draw, when the slot's width is known, and
        // then removes itself.
        OneShotPreDrawListener.add(it, new NativeAdLoader(it, this, view));
        view.findViewById(R.id.ivClose)
                .setOnClickListener(v -> {
                    Dialog dialog = getDialog();
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                });
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        Intrinsics.checkNotNullParameter(manager, "manager");
        try {
            FragmentTransaction transaction = manager.beginTransaction();
            if (transaction != null) {
                // Removing this fragment first lets a repeated show re-add it instead of adding it
                // twice. The removal is committed before the show commits its own transaction.
                FragmentTransaction removeTransaction = transaction.remove(this);
                if (removeTransaction != null) {
                    removeTransaction.commit();
                }
            }

            super.show(manager, tag);
        } catch (Exception e) {
            // Any failure, such as committing after the state was saved, is printed and swallowed.
            e.printStackTrace();
        }
    }

    public final void showSafely(FragmentManager manager, String tag) {
        Intrinsics.checkNotNullParameter(manager, "manager");
        Intrinsics.checkNotNullParameter(tag, "tag");
        // isStateSaved exists only from API 26, so on older versions only the stateSaved flag
        // guards against showing too late.
        boolean flag = Build.VERSION.SDK_INT >= 26 && manager.isStateSaved();
        if (!flag && !stateSaved) {
            try {
                this.show(manager, tag);
            } catch (Exception e) {
                // Failures are swallowed with only a log line, and the dialog stays hidden.
                Log.i("", "show dialogFragment");
            }
        }
    }
}
