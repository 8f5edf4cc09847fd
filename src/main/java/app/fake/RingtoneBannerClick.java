/*
 * Opens the ringtone detail screen for a group tapped in the carousel, passing its content URL and
 * name, using the owning fragment's context.
 */
package app.fake;

import android.content.Context;

import com.torrebex.ringtone.entity.fake.FakeRingtoneGroupItem;
import com.torrebex.ringtone.ui.fake.FakeRingtoneDetailActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class  RingtoneBannerClick extends Lambda implements Function1 {
    public final FakeRingtoneFragment fragment;

    public RingtoneBannerClick(FakeRingtoneFragment fragment) {
        super(1);
        this.fragment = fragment;
    }

    public final void onRingtoneItemClick(FakeRingtoneGroupItem it) {
        Intrinsics.checkNotNullParameter(it, "it");
        FakeRingtoneDetailActivity.Companion companion = FakeRingtoneDetailActivity.Companion;
        // Throws if the fragment is no longer attached when the tap arrives.
        Context requireContext = fragment.requireContext();
        Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext()");
        companion.start(requireContext, it.getContentUrl(), it.getName());
    }

    @Override
    public Object invoke(Object obj) {
        // Carousel callback hands over an untyped item; it is cast back to the ringtone group it
        // was built from.
        onRingtoneItemClick((FakeRingtoneGroupItem) obj);
        return Unit.INSTANCE;
    }
}
