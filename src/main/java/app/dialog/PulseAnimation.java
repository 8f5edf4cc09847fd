/*
 * Zero-argument Kotlin function whose shared INSTANCE builds a fresh pulse animation on each
 * invoke.
 */
package app.dialog;

import android.view.animation.ScaleAnimation;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class PulseAnimation extends Lambda<ScaleAnimation> implements Function0<ScaleAnimation> {
    public static final PulseAnimation INSTANCE = new PulseAnimation();

    public PulseAnimation() {
        super(0);
    }

    @Override
    public final ScaleAnimation invoke() {
        // Scales from 1.0 to 1.1 about the view's center (pivots relative to self at 0.5),
        // reversing every 100 ms, so one grow-and-shrink cycle takes 200 ms, repeated
        // Integer.MAX_VALUE times.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f, 1, 0.5f, 1, 0.5f);
        scaleAnimation.setDuration(100L);
        scaleAnimation.setRepeatMode(2);
        scaleAnimation.setRepeatCount(Integer.MAX_VALUE);
        return scaleAnimation;
    }
}
