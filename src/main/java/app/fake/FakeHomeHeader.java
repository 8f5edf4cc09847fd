/*
 * Builds a header view holding one image carousel whose height follows the screen width, and turns
 * taps on its slides into calls of a callback the owner sets. The constructor inflates the layout
 * and sizes the carousel. setRingtoneBanners or setWallpaperBanners then loads image URLs taken
 * from the items and starts auto-scrolling. Each slide tap goes through openRingtoneBanner or
 * openWallpaperBanner, which fetch the tapped item from the same list and pass it on. Both kinds
 * share one carousel, so the setter called last decides what it shows.
 */
package app.fake;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torrebex.ringtone.R;
import com.torrebex.ringtone.entity.fake.FakeRingtoneGroupItem;
import com.torrebex.ringtone.entity.fake.FakeWallpaperGroupItem;
import com.torrebex.ringtone.ui.widget.RoundCornerFrame;
import com.youth.banner.Banner;

import app.ringtone.ResourceIds;
import app.dialog.BannerImageLoader;
import app.util.DisplayUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class FakeHomeHeader extends RoundCornerFrame {
    /**
     * Result of inflating with attachToRoot true, which LayoutInflater returns as the root, so
     * this is the header itself and lookups through it search the inflated children.
     */
    public final View headerView;
    /**
     * Stays null until set; a tap with no callback set does nothing.
     */
    public Function1<? super FakeRingtoneGroupItem, Unit> onRingtoneBannerClick;
    public Function1<? super FakeWallpaperGroupItem, Unit> onWallpaperBannerClick;

    /**
     * Kotlin default-argument form: bit 2 of mask drops attributeSet to null and bit 4 drops
     * defStyleAttr to 0, so mask 6 yields (context, null, 0).
     */
    public FakeHomeHeader(Context context, AttributeSet attributeSet, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    public final Function1<FakeRingtoneGroupItem, Unit> getOnRingtoneBannerClick() {
        return (Function1<FakeRingtoneGroupItem, Unit>) this.onRingtoneBannerClick;
    }

    public final Function1<FakeWallpaperGroupItem, Unit> getOnWallpaperBannerClick() {
        return (Function1<FakeWallpaperGroupItem, Unit>) this.onWallpaperBannerClick;
    }

    public final void setOnRingtoneBannerClick(Function1<? super FakeRingtoneGroupItem, Unit> function1) {
        this.onRingtoneBannerClick = function1;
    }

    public final void setOnWallpaperBannerClick(Function1<? super FakeWallpaperGroupItem, Unit> function1) {
        this.onWallpaperBannerClick = function1;
    }

    /**
     * Gets the tapped slide index from the carousel listener and passes the item at that index of
     * the list the slides were built from; an index past the list's end throws.
     */
    public static final void openRingtoneBanner(FakeHomeHeader fakeHomeHeader, List list, int i) {
        Function1 function1 = fakeHomeHeader.getOnRingtoneBannerClick();
        if (function1 != null) {
            function1.invoke(list.get(i));
        }
    }

    public static final void openWallpaperBanner(FakeHomeHeader fakeHomeHeader, List list, int i) {
        Function1 function1 = fakeHomeHeader.getOnWallpaperBannerClick();
        if (function1 != null) {
            function1.invoke(list.get(i));
        }
    }

    public FakeHomeHeader(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        Intrinsics.checkNotNullParameter(context, "context");
        View inflate = LayoutInflater.from(context).inflate(R.layout.fake_home_header, this, (boolean) true);
        this.headerView = inflate;
        // Carousel height is screen width divided by 2.6, truncated: a 1080 px wide screen gives
        // 1080 / 2.6 = 415.38, so 415 px.
        ViewGroup.LayoutParams layoutParams = ((Banner) inflate.findViewById(ResourceIds.banner)).getLayoutParams();
        FrameLayout.LayoutParams layoutParams2 = null;
        // Only FrameLayout parameters are resized; any other kind leaves layoutParams2 null, and
        // that null is what setLayoutParams receives.
        if (!(layoutParams instanceof FrameLayout.LayoutParams)) {
            layoutParams = null;
        }
        FrameLayout.LayoutParams layoutParams3 = (FrameLayout.LayoutParams) layoutParams;
        if (layoutParams3 != null) {
            layoutParams3.height = (int) (((float) DisplayUtils.getScreenWidth(context)) / 2.6f);
            Unit unit = Unit.INSTANCE;
            layoutParams2 = layoutParams3;
        }
        ((Banner) inflate.findViewById(ResourceIds.banner)).setLayoutParams(layoutParams2);
    }

    /**
     * Maps each item to its background URL for the slides, switches slides every 5000 ms, and
     * captures list in the listener so a slide index always points back into this same list.
     */
    public final void setRingtoneBanners(List<FakeRingtoneGroupItem> list) {
        Intrinsics.checkNotNullParameter(list, "bannerItems");
        ((Banner) this.headerView.findViewById(ResourceIds.banner)).setImages(ListUtils.mapList(list, RingtoneBgUrlSelector.INSTANCE)).setImageLoader(new BannerImageLoader()).setDelayTime(5000).setOnBannerListener(i -> openRingtoneBanner(this, list, i)).start();
    }

    /**
     * Same chain as setRingtoneBanners, but slides use each item's image URL and taps go to the
     * wallpaper callback.
     */
    public final void setWallpaperBanners(List<FakeWallpaperGroupItem> list) {
        Intrinsics.checkNotNullParameter(list, "bannerItems");
        ((Banner) this.headerView.findViewById(ResourceIds.banner)).setImages(ListUtils.mapList(list, WallpaperImgUrlSelector.INSTANCE)).setImageLoader(new BannerImageLoader()).setDelayTime(5000).setOnBannerListener(i -> openWallpaperBanner(this, list, i)).start();
    }
}
