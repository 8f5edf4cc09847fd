/*
 * Runs as a one-shot task once the success dialog's ad slot is about to be drawn. It asks the
 * shared ad loader to fill that slot with a native ad sized to the slot's measured width.
 */
package app.dialog;

import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.torrebex.ringtone.R;

import app.ads.loader.AdLoader;

public final class NativeAdLoader implements Runnable {
    public final View container;
    public final SuccessDialog dialog;
    public final View rootView;

    public NativeAdLoader(View container, SuccessDialog dialog, View rootView) {
        this.container = container;
        this.dialog = dialog;
        this.rootView = rootView;
    }

    @Override
    public final void run() {
        // The dialog may already be detached when this runs, so without a host activity no ad is
        // requested.
        FragmentActivity activity = this.dialog.getActivity();
        if (activity != null) {
            AdLoader.Companion.getInstance().showNativeAd(activity, (FrameLayout) rootView.findViewById(R.id.nativeContainer), "dialog_native2.0", container.getWidth(), new NativeAdListener());
        }
    }
}
