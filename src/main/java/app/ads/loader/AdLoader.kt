/*
 * Chooses an ad unit for a position tag from AdRepository and shows it through the Tencent SDK,
 * either as a native express ad inside a container or as a splash ad. selectAdUnit runs first and
 * either returns a usable unit or reports blocking or failure to the caller's AdListener. The load
 * methods then hand SDK events to inner listener classes, which forward them to that AdListener
 * and record exposures in AdRepository. Those exposure counts are what selectAdUnit later compares
 * against the position's maximum. The splashAd field is shared between loadSplashAd and
 * SplashAdListener, which attaches the download confirmation dialog to it and clears it when the
 * splash ends.
 */
package app.ads.loader

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.Rect
import android.util.Log
import android.view.View
import android.view.ViewGroup
import com.demo.kuky.thirdadpart.entities.AdUnit
import com.qq.e.ads.cfg.VideoOption
import com.qq.e.ads.nativ.ADSize
import com.qq.e.ads.nativ.NativeExpressAD
import com.qq.e.ads.nativ.NativeExpressADView
import com.qq.e.ads.nativ.NativeExpressMediaListener
import com.qq.e.ads.splash.SplashAD
import com.qq.e.ads.splash.SplashADListener
import com.qq.e.comm.compliance.DownloadConfirmListener
import com.qq.e.comm.pi.AdData
import com.qq.e.comm.util.AdError
import java.util.Locale

class AdLoader {
    /**
     * Shared by native and splash ads, and attached only when the chosen unit has need_to_confirm
     * set to a non-zero value.
     */
    private val downloadConfirmListener = DownloadConfirmListener { activity, _, positionTag, callback ->
        DownloadConfirmDialog(activity, positionTag, callback).show()
    }
    /**
     * Kept so SplashAdListener can reach the current splash ad after loading; each loadSplashAd
     * call replaces it.
     */
    private var splashAd: SplashAD? = null

    fun showNativeAd(
        activity: Context,
        adContainer: ViewGroup,
        positionTag: String,
        width: Int? = null,
        adListener: AdListener = emptyListener
    ) {
        // selectAdUnit has already notified adListener when it returns null, so this only stops.
        val unit = selectAdUnit(activity, positionTag, adListener) ?: return
        // The listener gets the repository key, not the raw tag, so exposures are recorded under
        // the same key that selectAdUnit counts.
        loadNativeAd(activity, unit, adContainer, AdRepository.key(positionTag), width, adListener)
    }

    fun showSplashAd(
        activity: Activity,
        adContainer: ViewGroup,
        positionTag: String,
        adListener: AdListener
    ): Int {
        // Returns 0 bottom space when no unit qualifies.
        val unit = selectAdUnit(activity, positionTag, adListener) ?: return 0
        // last() is the height of the visible display frame.
        val screenHeight = getWindowSize(activity).last()
        val minAdHeight = dpToPx(400f).toInt()
        // Example with screenHeight 2000 and minAdHeight 1100: a bottomSpace of 300 is returned as
        // is because 1100 < 1700, while a bottomSpace of 1000 gives max(900, 0) = 900.
        val bottomSpace = loadSplashAd(activity, unit, adContainer, AdRepository.key(positionTag), adListener)
        // Keep the unit's bottom space if 400dp still fits above it, otherwise whatever is left below 400dp
        return if (minAdHeight < screenHeight - bottomSpace) bottomSpace else maxOf(screenHeight - minAdHeight, 0)
    }

    fun loadSplashAd(
        activity: Activity,
        unit: AdUnit,
        adContainer: ViewGroup,
        positionTag: String,
        adListener: AdListener
    ): Int {
        // The listener is built before the ad is assigned, and its callbacks read splashAd through
        // the outer instance.
        splashAd = SplashAD(
            activity, unit.ad_unit_id,
            SplashAdListener(adContainer, activity, positionTag, adListener, unit),
            0
        )
        // Loading and display continue in the SDK, and the results arrive through
        // SplashAdListener.
        splashAd?.fetchAndShowIn(adContainer)
        // Returns the configured bottom space right away, before the ad has loaded, with null
        // treated as 0.
        return unit.splash_bottom_space ?: 0
    }

    fun loadNativeAd(
        context: Context,
        unit: AdUnit,
        adContainer: ViewGroup,
        positionTag: String,
        width: Int?,
        adListener: AdListener
    ) {
        // A pixel width is converted to dp, so 1080px at density 3 gives 360.5, truncated to 360.
        // A null width requests full width, and the height is automatic.
        val nativeExpressAD = NativeExpressAD(
            context,
            ADSize(
                width?.let { pxToDp(it.toFloat()).toInt() } ?: ADSize.FULL_WIDTH,
                ADSize.AUTO_HEIGHT
            ),
            unit.ad_unit_id,
            NativeAdListener(adContainer, adListener, unit, context, positionTag)
        )
        // Video ads are set to autoplay muted.
        nativeExpressAD.setVideoOption(
            VideoOption.Builder()
                .setAutoPlayPolicy(0)
                .setAutoPlayMuted(true)
                .build()
        )
        // Requests a single ad, and onADLoaded uses only the first item.
        nativeExpressAD.loadAD(1)
    }

    private inner class NativeAdListener(
        private val adContainer: ViewGroup,
        private val adListener: AdListener,
        private val unit: AdUnit,
        private val context: Context,
        private val positionTag: String
    ) :
        NativeExpressAD.NativeExpressADListener {
        override fun onNoAD(e: AdError?) {
            adListener.onAdFailed()
        }

        override fun onADLoaded(adList: List<NativeExpressADView>?) {
            // A null or empty list returns without calling adListener, so the caller gets neither
            // loaded nor failed.
            if (adList.isNullOrEmpty()) return
            // The container may be GONE after an earlier onADClosed, or may still hold an earlier
            // ad, so it is shown and cleared first.
            if (adContainer.visibility != View.VISIBLE) {
                adContainer.visibility = View.VISIBLE
            }
            if (adContainer.childCount > 0) {
                adContainer.removeAllViews()
            }
            val ad = adList[0]
            Log.i(TAG, "onADLoaded, video info: ${ad.buildAdInfo()}")
            // The media listener is attached only for pattern type 2, the same type for which
            // buildAdInfo reads video player data.
            if (ad.boundData.adPatternType == 2) {
                ad.setMediaListener(MediaListener())
            }
            adContainer.addView(ad)
            // onAdLoaded fires before the render result is known, so onRenderFail can still report
            // failure after loaded.
            ad.render()
            adListener.onAdLoaded()
            // The first list item is the same view as ad.
            if (unit.need_to_confirm != 0) {
                adList.firstOrNull()
                    ?.setDownloadConfirmListener(downloadConfirmListener)
            }
        }

        override fun onRenderFail(view: NativeExpressADView?) {
            adListener.onAdFailed()
        }

        override fun onRenderSuccess(view: NativeExpressADView?) {
        }

        /**
         * Each exposure raises the count that selectAdUnit checks against the position's max.
         */
        override fun onADExposure(view: NativeExpressADView?) {
            AdRepository.recordExposure(context, positionTag)
        }

        override fun onADClicked(view: NativeExpressADView?) {
            adListener.onAdClicked()
        }

        override fun onADClosed(view: NativeExpressADView?) {
            adListener.onAdClosed()
            // The view is destroyed, and the container is emptied and hidden only if it still has
            // children.
            view?.destroy()
            if (adContainer.childCount > 0) {
                adContainer.removeAllViews()
                adContainer.visibility = View.GONE
            }
        }

        override fun onADLeftApplication(view: NativeExpressADView?) {
        }

        override fun onADOpenOverlay(view: NativeExpressADView?) {
        }

        override fun onADCloseOverlay(view: NativeExpressADView?) {
        }

        /**
         * Only logs video events and does not notify adListener.
         */
        private inner class MediaListener : NativeExpressMediaListener {
            override fun onVideoCached(view: NativeExpressADView?) {
                Log.i(TAG, "onVideoCached")
            }

            override fun onVideoComplete(view: NativeExpressADView) {
                Log.i(
                    TAG,
                    "onVideoComplete: ${buildVideoInfo(
                        view.boundData.getProperty(AdData.VideoPlayer::class.java)
                    )}"
                )
            }

            override fun onVideoPageOpen(view: NativeExpressADView?) {
                Log.i(TAG, "onVideoPageOpen")
            }

            override fun onVideoLoading(view: NativeExpressADView?) {
                Log.i(TAG, "onVideoLoading")
            }

            override fun onVideoReady(view: NativeExpressADView?, videoDuration: Long) {
                Log.i(TAG, "onVideoReady")
            }

            override fun onVideoPageClose(view: NativeExpressADView?) {
                Log.i(TAG, "onVideoPageClose")
            }

            override fun onVideoError(view: NativeExpressADView?, error: AdError?) {
                Log.i(TAG, "onVideoError")
            }

            override fun onVideoInit(view: NativeExpressADView) {
                Log.i(
                    TAG,
                    "onVideoInit: ${buildVideoInfo(view.boundData.getProperty(AdData.VideoPlayer::class.java))}"
                )
            }

            override fun onVideoPause(view: NativeExpressADView) {
                Log.i(
                    TAG,
                    "onVideoPause: ${buildVideoInfo(
                        view.boundData.getProperty(AdData.VideoPlayer::class.java)
                    )}"
                )
            }

            override fun onVideoStart(view: NativeExpressADView) {
                Log.i(
                    TAG,
                    "onVideoStart: ${buildVideoInfo(
                        view.boundData.getProperty(AdData.VideoPlayer::class.java)
                    )}"
                )
            }
        }
    }

    /**
     * Returns null when the view has no bound data, and the log then prints null.
     */
    private fun NativeExpressADView.buildAdInfo(): String? {
        val boundData = boundData
        return boundData?.run {
            buildString {
                append("title:$title,")
                append("desc:$desc,")
                append("patternType:$adPatternType")
                if (adPatternType == 2) {
                    append(
                        ", video info: ${buildVideoInfo(
                            getProperty(AdData.VideoPlayer::class.java)
                        )}"
                    )
                }
            }
        }
    }

    /**
     * A null player yields null.
     */
    private fun buildVideoInfo(videoPlayer: AdData.VideoPlayer?): String? {
        return videoPlayer?.run {
            "{state:$videoState,duration:${duration},position:${currentPosition}}"
        }
    }

    /**
     * Returns [width, height] of the visible display frame of the activity's window.
     */
    fun getWindowSize(activity: Activity): IntArray {
        return Rect().let {
            activity.window.decorView.getWindowVisibleDisplayFrame(it)
            intArrayOf(it.width(), it.height())
        }
    }

    /**
     * Both use the system display density, and the +0.5 makes a later toInt() round to nearest.
     * Example: 400dp at density 2.75 gives 1100.5, which becomes 1100.
     */
    fun dpToPx(dp: Float) = (dp * Resources.getSystem().displayMetrics.density + 0.5f)
    fun pxToDp(px: Float) = (px / Resources.getSystem().displayMetrics.density + 0.5f)

    /**
     * Checks run in order: blocked, no entities, no matching position, no unit for the platform, a
     * blank id or non-positive quantity, then the exposure limit. Blocking calls onAdBlocked and
     * every other miss calls onAdFailed.
     */
    fun selectAdUnit(
        context: Context,
        positionTag: String,
        adListener: AdListener,
        adPlatform: String = AD_PLATFORM_TENCENT
    ): AdUnit? {
        if (AdRepository.isBlocked(context)) {
            adListener.onAdBlocked()
            return null
        }
        val currentAd = AdRepository.entities(context).run {
            if (isEmpty()) {
                adListener.onAdFailed()
                return null
            }
            this
        }.run {
            // Only the stored position is lowercased, with the default locale, so the tag must
            // already be lowercase: position "Home" matches "home" but not "Home".
            find { it.position.lowercase(Locale.getDefault()) == positionTag }
        } ?: run {
            adListener.onAdFailed()
            return null
        }
        // 所有广告单元，当前使用腾讯广告
        return currentAd.units.run {
            // Takes the first unit whose platform equals adPlatform exactly.
            find { it.platform == adPlatform }
        }?.run {
            if (ad_unit_id.isBlank() || quantity <= 0) {
                adListener.onAdFailed()
                return null
            }
            // 比较广告对应位置的曝光次数与最大曝光次数
            if (AdRepository.count(context, AdRepository.key(positionTag)) >= currentAd.max || currentAd.max <= 0) {
                // Reached when the exposure count is at or above max, or max is 0 or less.
                // Example: with max 3, a count of 2 passes and a count of 3 fails.
                adListener.onAdFailed()
                return null
            }
            if (quantity == 0) {
                adListener.onAdFailed()
                return null
            }
            this
        } ?: run {
            // No unit exists for the requested platform.
            adListener.onAdFailed()
            null
        }
    }

    /**
     * Built per splash load, with the unit and position key it was loaded for.
     */
    inner class SplashAdListener(
        private val adContainer: ViewGroup,
        private val activity: Activity,
        private val positionTag: String,
        private val adListener: AdListener,
        private val unit: AdUnit
    ) : SplashADListener {
        override fun onADDismissed() {
            splashAd = null     // the splash ad is over: let go of it, its listener and the splash screen
            // The container is hidden before the caller hears onAdClosed.
            adContainer.visibility = View.GONE
            adListener.onAdClosed()
            Log.i(TAG, "Tencent, onADDismissed")
        }

        override fun onNoAD(error: AdError?) {
            // On failure the splash reference is dropped and the container hidden, just as on
            // dismissal.
            splashAd = null
            adListener.onAdFailed()
            adContainer.visibility = View.GONE
            Log.i(TAG, "Tencent, onNoAD: msg::${error?.errorMsg}, code::${error?.errorCode}")
        }

        override fun onADPresent() {
            adContainer.visibility = View.VISIBLE
            // Reports the unit's raw bottom space, not the adjusted value that showSplashAd
            // returns.
            adListener.onAdPresent(unit.splash_bottom_space ?: 0)
            Log.i(TAG, "Tencent, onADPresent")
        }

        override fun onADClicked() {
            adListener.onAdClicked()
            Log.i(TAG, "Tencent, onADClicked")
        }

        override fun onADTick(millisUntilFinished: Long) {
            Log.i(TAG, "Tencent, onADTick: $millisUntilFinished")
        }

        override fun onADExposure() {
            adContainer.visibility = View.VISIBLE
            // Recorded with the activity as context, under the key passed to loadSplashAd.
            AdRepository.recordExposure(activity, positionTag)
            Log.i(TAG, "Tencent, onADExposure")
        }

        override fun onADLoaded(expireTimestamp: Long) {
            // 设置下载点击监听器，以显示自定义二次确认框
            Log.i(TAG, "Tencent, onADLoaded: $expireTimestamp")
            if (unit.need_to_confirm != 0) {
                // Uses the field, so nothing is attached if splashAd was already cleared.
                splashAd?.setDownloadConfirmListener(downloadConfirmListener)
            }
        }
    }

    companion object {
        private const val TAG = "AdLoader"
        private const val AD_PLATFORM_TENCENT = "tencent"

        /**
         * Volatile together with the synchronized re-check in getInstance means that only one
         * instance is created through getInstance, even when it is called from several threads.
         */
        @Volatile
        private var adLoader: AdLoader? = null

        /**
         * Default for showNativeAd, which relies on AdListener's default method bodies, so its
         * events are ignored.
         */
        private val emptyListener: AdListener = object : AdListener {}

        fun getInstance(): AdLoader {
            return adLoader ?: synchronized(this) {
                adLoader ?: AdLoader().also { adLoader = it }
            }
        }
    }
}
