/*
 * Picks each wallpaper group's image URL, which the header uses as a carousel slide image.
 */
package app.fake;

import com.torrebex.ringtone.entity.fake.FakeWallpaperGroupItem;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class WallpaperImgUrlSelector extends Lambda<String> implements Function1<FakeWallpaperGroupItem, String> {
    /**
     * Holds no state, so one shared instance serves every mapping.
     */
    public static final WallpaperImgUrlSelector INSTANCE = new WallpaperImgUrlSelector();
    public WallpaperImgUrlSelector() {
        super(1);
    }

    @Override
    public final String invoke(FakeWallpaperGroupItem it) {
        Intrinsics.checkNotNullParameter(it, "it");
        return it.getImgUrl();
    }
}
