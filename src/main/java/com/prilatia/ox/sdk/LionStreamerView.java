/*
 * Shows one image ad as a strip whose height follows its width through the aspect ratio of a
 * LionSize chosen from an XML attribute. loadAd builds or reuses an AdConfig and has an AdLoader
 * fetch a LionResponse. It then hands the image URL to either the GIF view or the static image
 * view. That view's load callback either makes the whole strip visible, sends an impression report
 * and notifies the listener, or hides the strip and reports failure. Clicks open the ad's click
 * URL in LionActivity but send at most one click report per fetched response, and the strip stays
 * GONE from construction until an image loads.
 */
package com.prilatia.ox.sdk;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.prilatia.ox.sdk.http.LionResponse;
import com.prilatia.ox.sdk.imageloader.LionGifView;
import com.prilatia.ox.sdk.imageloader.LionWebImageView;

import lib.core.ads.base.AdLoader;
import lib.core.ads.base.Drawables;
import lib.core.ads.base.ReportSender;
import lib.core.ads.base.Styleables;
import lib.core.ads.base.request.AdConfig;
import lib.core.ads.base.request.StatsRequest;
import lib.core.ads.base.util.DisplayUtils;
import lib.core.ads.base.util.UrlUtils;

/**
 * <h1>信息流广告</h1>
 * 信息流广告加载方式：
 * 点击loadAd()接口加载广告
 */
public class LionStreamerView extends RelativeLayout implements View.OnClickListener, LionViewControll {

    /**
     * 上下文对象
     */
    public Context appContext;

    /**
     * 广告大小
     */
    public LionSize size;

    /**
     * 刷新广告的间隔时间，单位秒
     */
    public int updateIntervalSeconds = 60;

    /**
     * 点击事件的监听器
     */
    public LionListener listener;

    /**
     * 广告配置对象
     */
    public AdConfig adConfig;

    /**
     * 广告数据请求和上报部分
     */
    public AdLoader adLoader;

    /**
     * 当前广告响应的数据
     */
    public LionResponse response;

    /**
     * 广告加载完成后，显示的图片内容
     */
    public LionWebImageView imageView;

    /**
     * Covers the same area as imageView and is added after it, so it draws on top; loadAd leaves
     * only one of the two VISIBLE for a given response, picked by the image URL suffix.
     */
    public LionGifView gifView;

    /**
     * 广告刷新任务所在的Handler
     */
    public Handler handler = null;

    /**
     * 广告刷新任务
     */
    public Runnable refreshTask = null;

    /**
     * 广告关闭按钮
     */
    public ImageView closeButton;

    /**
     * 广告标记
     */
    public ImageView adIcon;

    /************ 统计参数 **************/
    public String keyword;

    public String channel;

    public String adSlotId;

    public String region;

    public String gender;

    public String age;
    /************ 统计参数 **************/

    public ReportSender reportSender;

    /**
     * Reset to false on every fetched response and set by the first click, so onClick sends one
     * click report per ad while still opening the landing page on every click.
     */
    public boolean clicked = false;

    /**
     * 暂停广告刷新
     */
    public final void cancelRefresh() {
        // Removes the pending refresh only when both a handler and a task have been set; with
        // either one null the call does nothing.
        if (handler != null && refreshTask != null) {
            handler.removeCallbacks(refreshTask);
        }
    }

    public final void stopRefresh() {
        // Same effect as cancelRefresh; the close button and a zero interval both go through this
        // method.
        cancelRefresh();
    }

    /**
     * 设置广告的刷新时间，若传入0，表示不刷新广告
     *
     * @param verSeconds 刷新间隔时间以秒为单位
     */
    private void setAdUpdateInterval(int verSeconds) {
        // Zero is allowed and means no refresh; any negative value is rejected before the field
        // changes.
        if (verSeconds < 0) {
            throw new IllegalArgumentException("delaySeconds cannot be negative");
        }
        this.updateIntervalSeconds = verSeconds;
        // Only zero cancels a pending refresh here; a positive value is stored without scheduling
        // anything in this method.
        if (this.updateIntervalSeconds == 0) {
            stopRefresh();
        }
    }

    public LionStreamerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LionStreamerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // AdLoader, ReportSender and the stats builder all receive this application context rather
        // than the context passed in.
        this.appContext = context.getApplicationContext();
        // initAttributes must run before initViews, because initViews reads size to compute the
        // strip height and would fail with a NullPointerException if size were still unset.
        initAttributes(context, attrs, defStyleAttr);
        initViews(context);
    }

    public final void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleables.LionStreamerView, defStyleAttr, 0);
        // A missing attribute yields 1, which maps to LANDER_TMBr; 0 maps to TMBr, and every other
        // value also falls back to TMBr.
        int adSize = typedArray.getInt(Styleables.LionStreamerView_TMBr_size, 1);
        switch (adSize) {
            case 0:
                size = LionSize.TMBr;
                break;
            case 1:
                size = LionSize.LANDER_TMBr;
                break;
            default:
                size = LionSize.TMBr;
                break;
        }

        // Passes the field's own current value, 60 by default, so this call only validates it and
        // leaves the interval unchanged.
        setAdUpdateInterval(updateIntervalSeconds);
        // The TypedArray is recycled after the last read; size is already stored in its field.
        typedArray.recycle();
    }

    public final void initViews(Context context) {
        // Children are built only when the layout has none, so a layout that supplies its own
        // children skips all view setup and listeners below, though the final GONE still applies.
        if (getChildCount() == 0) {
            imageView = new LionWebImageView(context);
            closeButton = new ImageView(context);
            adIcon = new ImageView(context);
            gifView = new LionGifView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);

            final DisplayMetrics dm = new DisplayMetrics();
            ((WindowManager) (context.getSystemService(Context.WINDOW_SERVICE))).getDefaultDisplay().getMetrics(dm);
            // Keeps the ad's aspect ratio against the full screen width: with a 1080-pixel-wide
            // screen and a size whose width is four times its height, the strip is 270 pixels
            // tall.
            int height = dm.widthPixels * size.getHeight() / size.getWidth();

            // Replaces any layout params from XML with the full screen width and the derived
            // height.
            setLayoutParams(new LayoutParams(dm.widthPixels, height));

            LayoutParams contentLayoutParams =
                    new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            addView(imageView, contentLayoutParams);

            // Added after imageView, so at the same full-size bounds it is drawn above it; it
            // starts GONE until a GIF URL arrives.
            LayoutParams gifLayoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            addView(gifView, gifLayoutParams);
            gifView.setVisibility(GONE);

            LayoutParams closeButtonLayoutParams =
                    new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            closeButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            closeButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            addView(closeButton, closeButtonLayoutParams);
            // Five dp of padding enlarges the close button's bounds without moving its top-right
            // anchor.
            int padding = DisplayUtils.dp2px(appContext, 5.0F);
            closeButton.setPadding(padding, padding, padding, padding);
            closeButton.setImageResource(Drawables.tm_close);

            LayoutParams adIconLayoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            adIconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            adIconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            // The chained assignment gives the ad marker the same 5 dp inset from the left and
            // bottom edges.
            adIconLayoutParams.leftMargin =
                    adIconLayoutParams.bottomMargin = DisplayUtils.dp2px(appContext, 5.0F);
            addView(adIcon, adIconLayoutParams);
            adIcon.setImageResource(Drawables.tm_ad_icon);

            // Both content views share this class's onClick, so static and GIF ads follow the same
            // click handling.
            imageView.setOnClickListener(this);
            gifView.setOnClickListener(this);

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing removes any pending refresh before hiding the view, then tells the
                    // listener the ad was closed.
                    stopRefresh();
                    setVisibility(GONE);
                    if (listener != null) {
                        listener.onAdClose();
                    }
                }
            });

            imageView.setLoadCallback(new LionWebImageView.LoadImageCallback() {
                @Override
                public void onLoadImage(boolean success) {
                    // Only a successful image load counts as an impression: the view becomes
                    // visible, report(0) is sent, and then the listener learns the ad arrived.
                    if (success) {
                        setVisibility(VISIBLE);
                        report(0);
                        if (listener != null) {
                            listener.onAdReceive();
                        }
                    } else {
                        setVisibility(GONE);
                        if (listener != null) {
                            listener.onAdLoadFailed();
                        }
                    }
                }
            });

            // Mirrors the static image callback, so GIF ads produce the same visibility change,
            // impression report and listener events.
            gifView.setLoadCallback(new LionGifView.LoadImageCallback() {
                @Override
                public void onLoadImage(boolean success) {
                    if (success) {
                        setVisibility(VISIBLE);
                        report(0);
                        if (listener != null) {
                            listener.onAdReceive();
                        }
                    } else {
                        setVisibility(GONE);
                        if (listener != null) {
                            listener.onAdLoadFailed();
                        }
                    }
                }
            });
        }

        // 初始设置成不可见
        setVisibility(GONE);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Whatever height the parent offers is replaced by an EXACTLY spec derived from the
        // measured width and the size ratio, so the strip keeps its aspect at any width.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        // 高度根据广告尺寸比例缩放
        float height = widthSize * size.getHeight() / size.getWidth();
        int newHeightMeasure = MeasureSpec.makeMeasureSpec((int) height,
                MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, newHeightMeasure);
    }

    @Override
    public void setAdListener(LionListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadAd(int size) {
        // The config is built once from the first argument and then reused; later calls ignore
        // their argument until destroy clears adConfig.
        if (adConfig == null) {
            AdConfig.Builder builder = new AdConfig.Builder(appContext);
            builder.setAdSlotId(size);
            adConfig = builder.build();
        }

        // Fails fast with IllegalStateException when either the app key or the slot id is empty,
        // before any request starts.
        if (TextUtils.isEmpty(adConfig.getAppKey()) || TextUtils.isEmpty(adConfig.getAdSlotId())) {
            throw new IllegalStateException("app_key or adslot_id not set");
        }

        // Any earlier loader is cancelled before a new one replaces the field.
        if (adLoader != null) {
            adLoader.cancel();
        }
        adLoader = new AdLoader(new LionResponse.Parser(), new AdLoader.Listener() {

            @Override
            public void onAdFetched(LionResponse response) {
                if (response != null) {
                    LionStreamerView.this.response = response;
                    // A new response starts with no click recorded, which allows one click report
                    // for this ad.
                    clicked = false;
                    if (response.getLion() != null && !TextUtils.isEmpty(response.getLion().getImgsrc())) {
                        String imgSrc = response.getLion().getImgsrc();
                        // The choice is a case-sensitive suffix test: "banner.gif" goes to the GIF
                        // view, while "banner.GIF" or a URL with a query string after .gif goes to
                        // the static loader.
                        if (imgSrc.endsWith(".gif")) {
                            imageView.setVisibility(GONE);
                            gifView.setVisibility(VISIBLE);
                            gifView.loadGif(imgSrc);
                        } else {
                            gifView.setVisibility(GONE);
                            imageView.setVisibility(VISIBLE);
                            // RGB_565 has no alpha channel and uses two bytes per pixel, half of
                            // ARGB_8888, for the decoded bitmap.
                            imageView.setImageRes(imgSrc, Bitmap.Config.RGB_565, 0);
                        }
                        // Returning here leaves visibility and listener events to the image view's
                        // load callback; only the fallthrough below treats the response as a
                        // failure.
                        return;
                    }
                }

                // Reached for a null response, a response without lion data, or one with an empty
                // image URL.
                setVisibility(GONE);
                if (listener != null) {
                    listener.onAdLoadFailed();
                }
            }

            @Override
            public void onFailed(int code) {
                // The error code is not used; every fetch failure is handled the same way as a
                // missing image.
                setVisibility(GONE);
                if (listener != null) {
                    listener.onAdLoadFailed();
                }
            }
        }, appContext);
        adLoader.load(adConfig);
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored until a response exists and the strip is visible.
        if (response != null && getVisibility() == VISIBLE) {
            if (listener != null) {
                listener.onAdClick();
            }

            // The landing page opens on every click, not only the first.
            LionActivity.start(getContext(), UrlUtils.prepareClickUrl(response.getClick_url()));

            // 点击数据上报，只上报一次
            if (!clicked) {
                report(1);
                clicked = true;
            }
        }
    }

    /**
     * 数据上报接口
     *
     * @param type 上报类型
     */
    public final void report(int type) {
        // Each call builds a fresh request from the current statistics fields; callers in this
        // class pass 0 for an impression after an image load and 1 for the first click.
        StatsRequest.Builder statsBuilder = new StatsRequest.Builder(appContext);
        statsBuilder.setType(String.valueOf(type));
        statsBuilder.setChannel(channel);
        statsBuilder.setRegion(region);
        statsBuilder.setGender(gender);
        statsBuilder.setAdSlotId(adSlotId);
        statsBuilder.setAge(age);
        statsBuilder.setKeyword(keyword);
        StatsRequest statsRequest = statsBuilder.build();

        // The sender is created on the first report and reused after that; its listener discards
        // both success and failure results.
        if (reportSender == null) {
            reportSender = new ReportSender(new LionResponse.Parser(), new ReportSender.Listener() {
                @Override
                public void onAdFetched(boolean success) {

                }

                @Override
                public void onFailed(int code) {

                }
            }, appContext);
        }
        reportSender.send(statsRequest);
    }

    @Override
    public void destroy() {
        // The static image is released before all children are detached from the layout.
        if (imageView != null) {
            imageView.release(true);
            imageView = null;
        }
        removeAllViews();
        if (adLoader != null) {
            adLoader.cancel();
            adLoader = null;
        }
        if (reportSender != null) {
            reportSender.cancel();
            reportSender = null;
        }
        // Clearing adConfig means the next loadAd call builds a new config from its argument.
        adConfig = null;
        response = null;
    }
}
