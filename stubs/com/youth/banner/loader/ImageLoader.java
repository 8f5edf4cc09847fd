// Stand-in for youth Banner 1.4.x (com.youth.banner.loader.ImageLoader):
// the app's image loaders extend this to fill the ImageView of one banner page.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {
    /** Loads {@code path} (url, uri, resource id...) into {@code imageView}. */
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
