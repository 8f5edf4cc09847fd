/*
 * Pages through FakeWallpaperItem entries with one full-size ImageView per page, loaded by Glide
 * from the item's wide URL. Each page's view is also the key the ViewPager tracks. So
 * isViewFromObject compares view and key directly, and destroyItem removes that same view from the
 * container.
 */
package app.fake;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.torrebex.ringtone.entity.fake.FakeWallpaperItem;

import com.bumptech.glide.Glide;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;

public final class WallpaperPagerAdapter extends PagerAdapter {
    public final Context context;
    /**
     * The list is stored as given, and the page count follows its current size.
     */
    public final ArrayList<FakeWallpaperItem> wallpapers;

    public WallpaperPagerAdapter(@NotNull Context context, @NotNull ArrayList<FakeWallpaperItem> wallpapers) {
        super();
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(wallpapers, "wallpapers");
        this.context = context;
        this.wallpapers = wallpapers;
    }

    public boolean isViewFromObject(@NotNull View view, @NotNull Object object) {
        Intrinsics.checkNotNullParameter(view, "p0");
        Intrinsics.checkNotNullParameter(object, "p1");
        // Returns true only for the view that instantiateItem returned, since that view is the key
        // object.
        return Intrinsics.areEqual(view, object);
    }

    public int getCount() {
        return this.wallpapers.size();
    }

    public void destroyItem(@NotNull ViewGroup container, int position, @NotNull Object obj) {
        Intrinsics.checkNotNullParameter(container, "container");
        Intrinsics.checkNotNullParameter(obj, "object");
        container.removeView((View) obj);
    }

    @NotNull
    public Object instantiateItem(@NotNull ViewGroup container, int position) {
        Intrinsics.checkNotNullParameter(container, "container");
        ImageView img = new ImageView(this.context);
        // -1 equals ViewGroup.LayoutParams.MATCH_PARENT, so each page fills the pager in both
        // directions.
        int imageWidth = -1;
        int imageHeight = -1;
        // FIT_XY stretches the image to the page size without keeping its aspect ratio.
        img.setScaleType(ImageView.ScaleType.FIT_XY);
        Glide.with(this.context)
                .load(this.wallpapers.get(position).getUrlWide())
                .into(img);

        // The view is added to the container before it is returned, because the pager expects
        // instantiateItem to attach the page itself.
        container.addView(img, imageWidth, imageHeight);
        return img;
    }
}
