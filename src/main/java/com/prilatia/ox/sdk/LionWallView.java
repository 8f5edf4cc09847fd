/*
 * Shows an image ad that fills whatever bounds its layout gives it, with a close button and an ad
 * marker both pinned to the right edge. loadAd fetches a LionResponse through AdLoader and routes
 * the image URL to the GIF or static image view by suffix. That view's load callback either shows
 * the whole view, sends an impression report and notifies the listener, or hides it and reports
 * failure. Taps open the click URL in LionActivity every time but send one click report per
 * response, and the view is GONE from construction until an image loads.
 */
package com.prilatia.ox.sdk;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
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
import lib.core.ads.base.util.UrlUtils;

/**
 * <h1>墙广告</h1>
 * 加载：点击loadAd()接口加载广告，view.setVisibility(View.VISIBLE)可以手动的展示
 */
public class LionWallView extends RelativeLayout implements View.OnClickListener, LionViewControll {
    /**
     * 上下文对象
     */
    public Context appContext;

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
     * 广告关闭按钮
     */
    public ImageView closeButton;

    /**
     * 广告标记
     */
    public ImageView adIcon;

    /**
     * Covers the same full area as imageView and is drawn above it; only one of the two is visible
     * for a given response.
     */
    public LionGifView gifView;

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
     * Cleared on each fetched response and set by the first click, which limits click reports to
     * one per ad.
     */
    public boolean clicked = false;

    /**
     * Holds the shape attribute read from XML, or 0 when it is absent.
     */
    public int shape;

    public LionWallView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LionWallView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // AdLoader, ReportSender and the stats builder all receive this application context rather
        // than the context passed in.
        this.appContext = context.getApplicationContext();
        initAttributes(context, attrs, defStyleAttr);
        initViews(context);
    }

    public final void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleables.LionWallView, defStyleAttr, 0);
        shape = typedArray.getInt(Styleables.LionWallView_shape, 0);
        // Recycled right after the only attribute read.
        typedArray.recycle();
    }

    public final void initViews(Context context) {
        // Children are created only when none exist, so a layout that supplies its own children
        // gets none of the listeners below, though the view is still hidden at the end.
        if (getChildCount() == 0) {
            imageView = new LionWebImageView(context);
            closeButton = new ImageView(context);
            adIcon = new ImageView(context);
            gifView = new LionGifView(context);

            final DisplayMetrics dm = new DisplayMetrics();
            ((WindowManager) (context.getSystemService(Context.WINDOW_SERVICE))).getDefaultDisplay().getMetrics(dm);

            // Content fills this view in both dimensions; with no onMeasure override, the view's
            // size comes from its own layout params.
            LayoutParams contentLayoutParams =
                    new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
            addView(imageView, contentLayoutParams);

            LayoutParams gifLayoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Added second, so at identical bounds it draws above the static image; it stays
            // hidden until a GIF URL arrives.
            addView(gifView, gifLayoutParams);
            gifView.setVisibility(GONE);

            LayoutParams closeButtonLayoutParams =
                    new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            closeButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            closeButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            addView(closeButton, closeButtonLayoutParams);
            closeButton.setImageResource(Drawables.tm_new_close);

            LayoutParams adIconLayoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            adIconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // The marker and the close button both align to the right edge, at the bottom and the
            // top respectively.
            adIconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            addView(adIcon, adIconLayoutParams);
            adIcon.setImageResource(Drawables.tm_ad_icon);

            // Both content views share this class's onClick, so static and GIF ads are handled
            // alike.
            imageView.setOnClickListener(this);
            gifView.setOnClickListener(this);

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing hides the view and notifies the listener; the loader and the current
                    // response are left as they are.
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

            // Mirrors the static image callback for GIF ads.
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
    public void setAdListener(LionListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadAd(int size) {
        // The config is built once from the first argument and reused until destroy clears it.
        if (adConfig == null) {
            AdConfig.Builder builder = new AdConfig.Builder(appContext);
            builder.setAdSlotId(size);
            adConfig = builder.build();
        }

        // Throws IllegalStateException before any request when the app key or the slot id is
        // empty.
        if (TextUtils.isEmpty(adConfig.getAppKey()) || TextUtils.isEmpty(adConfig.getAdSlotId())) {
            throw new IllegalStateException("app_key or adslot_id not set");
        }

        // An earlier loader is cancelled before being replaced.
        if (adLoader != null) {
            adLoader.cancel();
        }
        adLoader = new AdLoader(new LionResponse.Parser(), new AdLoader.Listener() {

            @Override
            public void onAdFetched(LionResponse response) {
                if (response != null) {
                    LionWallView.this.response = response;
                    // A new response starts with no click recorded.
                    clicked = false;
                    if (response.getLion() != null && !TextUtils.isEmpty(response.getLion().getImgsrc())) {
                        String imgSrc = response.getLion().getImgsrc();
                        // Case-sensitive suffix test: "a.gif" goes to the GIF view, while "a.GIF"
                        // goes to the static loader.
                        if (imgSrc.endsWith(".gif")) {
                            imageView.setVisibility(GONE);
                            gifView.setVisibility(VISIBLE);
                            gifView.loadGif(imgSrc);
                        } else {
                            gifView.setVisibility(GONE);
                            imageView.setVisibility(VISIBLE);
                            // Static images are decoded as RGB_565, with no alpha channel.
                            imageView.setImageRes(imgSrc, Bitmap.Config.RGB_565, 0);
                        }
                        // Visibility and listener events for a usable image come from the view's
                        // load callback, so the failure path below is skipped.
                        return;
                    }
                }

                // Reached for a null response, missing lion data, or an empty image URL.
                setVisibility(GONE);
                if (listener != null) {
                    listener.onAdLoadFailed();
                }
            }

            @Override
            public void onFailed(int code) {
                // The error code is ignored.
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
        // Taps are ignored until a response is stored and the view is visible.
        if (response != null && getVisibility() == VISIBLE) {
            if (listener != null) {
                listener.onAdClick();
            }

            // The landing page opens on every tap, while the report below is sent once per
            // response.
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
        // Builds a fresh request from the current statistics fields on each call; callers in this
        // class pass 0 for an impression and 1 for a click.
        StatsRequest.Builder statsBuilder = new StatsRequest.Builder(appContext);
        statsBuilder.setType(String.valueOf(type));
        statsBuilder.setChannel(channel);
        statsBuilder.setRegion(region);
        statsBuilder.setAdSlotId(adSlotId);
        statsBuilder.setGender(gender);
        statsBuilder.setAge(age);
        statsBuilder.setKeyword(keyword);
        StatsRequest statsRequest = statsBuilder.build();

        // The sender is created lazily and reused; its callbacks discard the outcome.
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
        // The static image is released before its reference and the children are dropped.
        if (imageView != null) {
            imageView.release(true);
            imageView = null;
        }
        if (gifView != null) {
            gifView = null;
        }
        // Detaches every child view from this layout.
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
