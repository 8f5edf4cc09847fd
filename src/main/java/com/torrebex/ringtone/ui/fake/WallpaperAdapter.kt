/*
 * Pages full-size wallpaper images for a ViewPager. Each page is a new ImageView created on demand
 * and filled from the wide image URL of the matching list entry. It is added to the pager
 * container and removed again when the pager drops that page.
 */
package com.torrebex.ringtone.ui.fake

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.torrebex.ringtone.entity.fake.FakeWallpaperItem
import core.image.loader.ImageLoader

internal class WallpaperAdapter(
    private val context: Context,
    private val wallpapers: ArrayList<FakeWallpaperItem>
) : PagerAdapter() {

    /**
     * The key object that instantiateItem returns is the page view itself, so an equality check is
     * enough.
     */
    override fun isViewFromObject(view: View, obj: Any) = view == obj

    override fun getCount() = wallpapers.size

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = ImageView(context).apply {
            // FIT_XY stretches the image to fill the page whatever its aspect ratio.
            scaleType = ImageView.ScaleType.FIT_XY
            ImageLoader.withContext(context).load(wallpapers[position].urlWide).into(this)
        }
        container.addView(view, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        return view
    }

    /**
     * The cast holds because instantiateItem returns the ImageView it added.
     */
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) = container.removeView(`object` as View)
}
