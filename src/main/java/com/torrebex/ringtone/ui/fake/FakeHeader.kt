/*
 * Provides a rounded-corner header view holding one image banner whose height follows the screen
 * width. Callers set the click callbacks, then call one of the show methods with ringtone or
 * wallpaper group items. The banner shows each item's imgUrl and cycles through them on its own. A
 * tap passes the item at the tapped index to the matching callback.
 */
package com.torrebex.ringtone.ui.fake

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import com.torrebex.ringtone.R
import com.torrebex.ringtone.entity.fake.FakeRingtoneGroupItem
import com.torrebex.ringtone.entity.fake.FakeWallpaperGroupItem
import com.torrebex.ringtone.ui.widget.BannerImageLoader
import com.torrebex.ringtone.ui.widget.RoundCornerFrame
import com.dallaza.base.android.kotlin.utils.ScreenUtils

import kotlinx.android.synthetic.main.fake_home_header.view.*

class FakeHeader @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    RoundCornerFrame(context, attrs, defStyleAttr) {

    // While left null, taps are ignored, because the listener invokes it through a safe call.
    var onRingtoneBannerClick: ((FakeRingtoneGroupItem) -> Unit)? = null
    var onWallpaperBannerClick: ((FakeWallpaperGroupItem) -> Unit)? = null

    // Inflated with attachToRoot true, so the layout becomes a child of this frame during
    // construction.
    private val mView: View = LayoutInflater.from(context).inflate(R.layout.fake_home_header, this, true)

    init {
        // Banner height follows the screen width
        mView.fakeBanner.let { banner ->
            banner.layoutParams = (banner.layoutParams as? FrameLayout.LayoutParams).apply {
                // The height is the screen width divided by 2.6, then truncated: a 1080 px wide
                // screen gives 415 px.
                this?.height = (ScreenUtils.getScreenWidth(context) / 2.6f).toInt()
            }
        }
    }

    /**
     * 显示铃声
     */
    fun showRingtoneBanners(bannerItems: MutableList<FakeRingtoneGroupItem>) {
        // Both show methods configure the same banner, so the last call's images and listener win.
        // Taps index into bannerItems, so that list must keep the order of the images built from
        // it.
        mView.fakeBanner
            .setImages(bannerItems.toBannerImages { it.imgUrl })
            .setImageLoader(BannerImageLoader())
            .setDelayTime(5000)
            .setOnBannerListener { position -> onRingtoneBannerClick?.invoke(bannerItems[position]) }
            .start()
    }

    /**
     * 显示壁纸
     */
    fun showWallpaperBanners(bannerItems: MutableList<FakeWallpaperGroupItem>) {
        mView.fakeBanner
            .setImages(bannerItems.toBannerImages { it.imgUrl })
            .setImageLoader(BannerImageLoader())
            .setDelayTime(5000)
            .setOnBannerListener { position -> onWallpaperBannerClick?.invoke(bannerItems[position]) }
            .start()
    }
}
