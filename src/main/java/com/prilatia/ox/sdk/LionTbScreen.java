/*
 * Shows an image ad in a dialog that cannot be cancelled by the user, sized to 80% of the screen
 * width in both dimensions. The constructor inflates the dialog layout, finds the static image,
 * GIF, close button and marker views, and wires their listeners. loadAd then fetches a
 * LionResponse through AdLoader and routes the image URL to the GIF or static view by suffix. That
 * view's load callback records readiness in loaded, notifies the listener and sends an impression
 * report. Every click on the content sends a click report.
 */
package com.prilatia.ox.sdk;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.prilatia.ox.sdk.http.LionResponse;
import com.prilatia.ox.sdk.imageloader.LionGifView;
import com.prilatia.ox.sdk.imageloader.LionWebImageView;

import lib.core.ads.base.AdLoader;
import lib.core.ads.base.Ids;
import lib.core.ads.base.Layouts;
import lib.core.ads.base.ReportSender;
import lib.core.ads.base.Styles;
import lib.core.ads.base.request.AdConfig;
import lib.core.ads.base.request.StatsRequest;
import lib.core.ads.base.util.UrlUtils;

public class LionTbScreen implements LionViewControll {

    /**
     * 上下文对象
     */
    public Context context;

    /**
     * 该组件的容器
     */
    public Dialog dialog;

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
     * 事件监听器
     */
    public LionListener listener;

    /**
     * 标记广告是否已准备好
     */
    public boolean loaded = false;

    /**
     * 广告内容
     */
    public LionWebImageView imageView;

    /**
     * 广告关闭按钮
     */
    public ImageButton closeButton;

    /**
     * 广告标记
     */
    public ImageView adIcon;

    /**
     * Shares the content area with imageView; loadAd keeps only one of the two visible for each
     * response.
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

    public LionTbScreen(Context context) {
        this.context = context;
        this.dialog = new Dialog(context, Styles.Theme_CustomDialog);
        // Inflated without a parent, so the window attributes set at the end of the constructor
        // decide the dialog's size.
        View view = LayoutInflater.from(context).inflate(Layouts.tm_dialog_tmit, null);
        this.dialog.setContentView(view);
        // The casts assume the layout declares these ids with these view types; a type mismatch
        // throws ClassCastException, and a missing id leaves null, which fails at the first call
        // on that view.
        imageView = (LionWebImageView) view.findViewById(Ids.image_content);
        closeButton = (ImageButton) view.findViewById(Ids.close_button);
        gifView = (LionGifView) view.findViewById(Ids.image_gif);
        gifView.setVisibility(View.GONE);
        adIcon = (ImageView) view.findViewById(Ids.ad_icon);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only once a response is stored; there is no once-only flag, so each click
                // opens the landing page and sends another click report.
                if (response != null && v != null) {
                    if (listener != null) {
                        listener.onAdClick();
                    }

                    LionActivity.start(context, UrlUtils.prepareClickUrl(response.getClick_url()));
                    // 点击数据上报
                    report(1);
                }
            }
        });

        // Same handling as the static image, so GIF and static ads report clicks identically.
        gifView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (response != null && v != null) {
                    if (listener != null) {
                        listener.onAdClick();
                    }

                    LionActivity.start(context, UrlUtils.prepareClickUrl(response.getClick_url()));
                    // 点击数据上报
                    report(1);
                }
            }
        });

        imageView.setLoadCallback(new LionWebImageView.LoadImageCallback() {
            @Override
            public void onLoadImage(boolean success) {
                // loaded follows the latest image load outcome and goes false again if a later
                // load fails.
                loaded = success;
                // The listener hears of the ad before report(0) sends the impression.
                if (success) {
                    if (listener != null) {
                        listener.onAdReceive();
                    }

                    // 广告显示上报
                    report(0);

                } else {
                    if (listener != null) {
                        listener.onAdLoadFailed();
                    }
                }
            }
        });

        // Mirrors the static callback, so loaded, listener events and the impression report behave
        // the same for GIFs.
        gifView.setLoadCallback(new LionGifView.LoadImageCallback() {
            @Override
            public void onLoadImage(boolean success) {
                loaded = success;
                if (success) {
                    if (listener != null) {
                        listener.onAdReceive();
                    }

                    // 广告显示上报
                    report(0);

                } else {
                    if (listener != null) {
                        listener.onAdLoadFailed();
                    }
                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing only hides the dialog; the views, loader and sender stay until
                // destroy.
                dialog.dismiss();
                if (listener != null) {
                    listener.onAdClose();
                }
            }
        });
        // With cancelling off, back presses and outside touches do not dismiss the dialog, which
        // leaves the close button as the way out.
        this.dialog.setCancelable(false);
        WindowManager.LayoutParams lp = this.dialog.getWindow().getAttributes();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Both dimensions come from the width, giving a square: on a 1080-pixel-wide screen,
        // (int)(1080 * 0.8) is 864 by 864.
        lp.width = (int) (dm.widthPixels * 0.8);
        lp.height = (int) (dm.widthPixels * 0.8);
        this.dialog.getWindow().setAttributes(lp);
    }

    @Override
    public void destroy() {
        // Releases the static image, drops the view references, cancels network work and clears
        // the config, response and dialog fields.
        if (imageView != null) {
            imageView.release(true);
            imageView = null;
        }
        if (gifView != null) {
            gifView = null;
        }
        if (adLoader != null) {
            adLoader.cancel();
            adLoader = null;
        }
        if (reportSender != null) {
            reportSender.cancel();
            reportSender = null;
        }
        adConfig = null;
        response = null;
        dialog = null;
    }

    @Override
    public void loadAd(int type) {
        // The config is built once from the first type passed and reused until destroy clears it.
        if (adConfig == null) {
            AdConfig.Builder builder = new AdConfig.Builder(context);
            builder.setAdSlotId(type);
            adConfig = builder.build();
        }

        // Throws before any request when the app key or the slot id is empty.
        if (TextUtils.isEmpty(adConfig.getAppKey()) || TextUtils.isEmpty(adConfig.getAdSlotId())) {
            throw new IllegalStateException("app_key or adslot_id not set");
        }

        // An earlier loader is cancelled before the field is replaced.
        if (adLoader != null) {
            adLoader.cancel();
        }
        adLoader = new AdLoader(new LionResponse.Parser(), new AdLoader.Listener() {
            @Override
            public void onAdFetched(LionResponse response) {
                if (response != null) {
                    LionTbScreen.this.response = response;
                    if (response.getLion() != null && !TextUtils.isEmpty(response.getLion().getImgsrc())) {
                        String imgSrc = response.getLion().getImgsrc();
                        // Case-sensitive suffix test: only URLs ending exactly in ".gif" use the
                        // GIF view.
                        if (imgSrc.endsWith(".gif")) {
                            imageView.setVisibility(View.GONE);
                            gifView.setVisibility(View.VISIBLE);
                            gifView.loadGif(imgSrc);
                        } else {
                            gifView.setVisibility(View.GONE);
                            imageView.setVisibility(View.VISIBLE);
                            // Static images are decoded as RGB_565, which has no alpha channel.
                            imageView.setImageRes(imgSrc, Bitmap.Config.RGB_565, 0);
                        }
                        // Success is signalled later by the view's load callback, not here.
                        return;
                    }
                }

                // Reached for a null response or one without an image URL; a non-null response is
                // still stored above.
                if (listener != null) {
                    listener.onAdLoadFailed();
                }
            }

            @Override
            public void onFailed(int code) {
                // The error code is ignored; every failure gives the same listener event.
                if (listener != null) {
                    listener.onAdLoadFailed();
                }
            }
        }, context);
        adLoader.load(adConfig);
    }

    @Override
    public void setAdListener(LionListener listener) {
        this.listener = listener;
    }

    /**
     * 数据上报接口
     *
     * @param type 上报类型
     */
    public final void report(int type) {
        // Builds a fresh stats request on each call from the public statistics fields, typed "0"
        // for impressions and "1" for clicks by the callers in this class.
        StatsRequest.Builder statsBuilder = new StatsRequest.Builder(context);
        statsBuilder.setType(String.valueOf(type));
        statsBuilder.setChannel(channel);
        statsBuilder.setRegion(region);
        statsBuilder.setGender(gender);
        statsBuilder.setAdSlotId(adSlotId);
        statsBuilder.setAge(age);
        statsBuilder.setKeyword(keyword);
        StatsRequest statsRequest = statsBuilder.build();

        // The sender is created on first use and reused after that; its result callbacks do
        // nothing.
        if (reportSender == null) {
            reportSender = new ReportSender(new LionResponse.Parser(), new ReportSender.Listener() {
                @Override
                public void onAdFetched(boolean success) {

                }

                @Override
                public void onFailed(int code) {

                }
            }, context);
        }
        reportSender.send(statsRequest);
    }
}
