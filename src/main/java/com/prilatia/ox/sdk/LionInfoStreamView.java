/*
 * Shows an ad inside a WebView, with a close button on top, in a RelativeLayout whose height
 * follows the width-to-height ratio of a chosen size. The constructor reads the size attribute,
 * then builds the children and configures the WebView, leaving the whole view GONE. loadAd takes
 * one path, through AdLoader and InfoAdCallback, starting from an AdConfig. sendRequest takes
 * another, through AdSubmitter and InfoFeedCallback, starting from string fields set beforehand.
 * The static accessors let the callback and listener classes read and write the view's loaded
 * flag, scale, offsets and response, and destroy tears down the WebView and cancels both loaders.
 */
package com.prilatia.ox.sdk;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.prilatia.ox.sdk.http.LionResponse;

import ads.core.internal.impl.Drawables;
import ads.core.internal.impl.ResourceIds;
import ads.core.internal.impl.AdLoader;
import ads.core.internal.impl.model.AdRequest;
import ads.core.internal.impl.model.AdConfig;
import ads.core.internal.impl.util.ViewUtils;
import ads.core.internal.impl.AdSubmitter;
import ads.core.internal.impl.ChromeClientImpl;
import ads.core.internal.impl.CloseClickListener;
import ads.core.internal.impl.WebViewClientImpl;
import ads.core.internal.impl.WebTouchListener;
import ads.core.internal.impl.InfoAdCallback;
import ads.core.internal.impl.InfoFeedCallback;

public class LionInfoStreamView extends RelativeLayout implements LionViewControll {
    public ImageView closeButton;
    public WebChromeClient chromeClient;
    public boolean loaded = false;
    public WebView webView;
    public LionSize size;
    /**
     * The scale and offset values are only stored here; they are written and read through the
     * static accessors and never used by this class itself.
     */
    public float scaleX, scaleY;
    public float offsetX, offsetY;
    /**
     * Close button size in pixels, set once in initAttributes as 20 dp; for example, a density of
     * 3.0 gives 60.
     */
    public float closeSize;
    public Context context;
    public LionResponse response;

    public String adSlotId;
    public String appId;
    public String userId;
    public String extra;
    public String channel;
    public String deviceId;
    public LionListener listener;

    /**
     * loadAd replaces adLoader on every call, while feedLoader is created on the first sendRequest
     * and reused; destroy cancels and clears both.
     */
    public AdLoader adLoader;
    public AdSubmitter feedLoader;
    public AdConfig adConfig;

    public LionInfoStreamView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public void setAdListener(LionListener adListener) {
        this.listener = adListener;
    }

    /**
     * The other constructor chains here, and chromeClient must exist before initViews because
     * initViews installs it on the WebView.
     */
    public LionInfoStreamView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.chromeClient = new ChromeClientImpl(this);
        this.context = context;
        initAttributes(context, attrs, defStyle);
        initViews(context);
    }

    public final void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        TypedArray array = context.obtainStyledAttributes(attrs,
                ResourceIds.LionInfoStreamView, defStyle, 0);
        // The attribute defaults to 1 when absent, so an unset attribute yields TMNa_750_180,
        // while 0 or any unknown value yields TMNa_750_420. size must be set before initViews and
        // onMeasure, since both divide by its dimensions.
        int sizeType = array.getInt(ResourceIds.LionInfoStreamView_TMNa_size, 1);
        switch (sizeType) {
            case 0:
                size = LionSize.TMNa_750_420;
                break;
            case 1:
                size = LionSize.TMNa_750_180;
                break;
            default:
                size = LionSize.TMNa_750_420;
                break;
        }
        closeSize = getResources().getDisplayMetrics().density * 20;
        array.recycle();
    }

    public final void initViews(final Context context) {
        // Children are built only when the layout has none, so the size, layout and click wiring
        // are applied just once.
        if (getChildCount() == 0) {
            webView = new WebView(context);
            closeButton = new ImageView(context);
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            manager.getDefaultDisplay().getMetrics(metrics);
            // The height keeps the size's ratio at full screen width; for a size reporting width
            // 750 and height 420 on a 1080 px screen, 1080 * 420 / 750 gives 604 after integer
            // division.
            int height = metrics.widthPixels * size.getHeight() / size.getWidth();
            setLayoutParams(new LayoutParams(metrics.widthPixels, height));
            // -1 is MATCH_PARENT, so the WebView spans the full width at the computed height.
            LayoutParams webParams = new LayoutParams(-1, height);
            addView(webView, webParams);
            LayoutParams closeParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            closeParams.addRule(ALIGN_PARENT_TOP);
            // -1 is RelativeLayout.TRUE, which pins the close button to the top right corner,
            // drawn over the WebView because it is added later.
            closeParams.addRule(ALIGN_PARENT_RIGHT, -1);
            addView(closeButton, closeParams);
            int padding = ViewUtils.dpToPx(this.context, 5);
            closeButton.setPadding(padding, padding, padding, padding);
            closeButton.setImageResource(Drawables.tm_close);
            closeButton.setOnClickListener(new CloseClickListener(this));
        }
        // The settings below run on every call, whether or not the children were just created.
        WebSettings settings = webView.getSettings();
        settings.setSaveFormData(false);
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);
        settings.setDefaultTextEncodingName("UTF-8");
        // setDisplayZoomControls exists only from API 11, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            settings.setDisplayZoomControls(false);
        }
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setLoadsImagesAutomatically(true);
        setScrollContainer(false);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        webView.setWebViewClient(new WebViewClientImpl(this));
        webView.setWebChromeClient(chromeClient);
        webView.setOnTouchListener(new WebTouchListener(this));
        // The view starts GONE, and nothing in this class makes it visible again.
        setVisibility(View.GONE);
    }

    // Height follows the aspect ratio of the configured ad size.
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's width is kept and the height is forced EXACTLY to width times size height
        // over size width, cast to int, so any height the parent offered is ignored.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (width * size.getHeight() / size.getWidth()),
                MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void destroy() {
        // Children are detached before the WebView is destroyed, and the field is then nulled so
        // later null checks skip it.
        removeAllViews();
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        // Cancelling both loaders stops their pending work for this view; clearing adConfig means
        // the next loadAd builds a fresh config.
        if (adLoader != null) {
            adLoader.cancel();
            adLoader = null;
        }
        if (feedLoader != null) {
            feedLoader.cancel();
            feedLoader = null;
        }
        adConfig = null;
        response = null;
    }

    @Override
    public void loadAd(int countdown) {
        // The config is built only on the first call, so countdown takes effect only then; later
        // calls reuse it until destroy clears it.
        if (adConfig == null) {
            AdConfig.AdConfigBuilder builder = new AdConfig.AdConfigBuilder(getContext().getApplicationContext());
            builder.setCountdown(countdown);
            adConfig = builder.build();
        }
        // Refuses with IllegalStateException when the built config has an empty app key or slot
        // id, before any loader is created.
        if (TextUtils.isEmpty(adConfig.getAppKey()) || TextUtils.isEmpty(adConfig.getAdSlotId())) {
            throw new IllegalStateException("app_key or adslot_id not set");
        }
        // Any loader from a previous call is cancelled before being replaced, so only the newest
        // load reports through InfoAdCallback.
        if (adLoader != null) {
            adLoader.cancel();
        }
        adLoader = new AdLoader(new LionResponse.ResponseParser(), new InfoAdCallback(this), this.getContext());
        adLoader.load(adConfig);
    }

    /**
     * Builds an AdRequest from whatever the static setters stored, passing unset fields through as
     * null. countDown is sent as its decimal string, so 5 becomes "5".
     */
    public final void sendRequest(int countDown) {
        AdRequest.AdRequestBuilder builder =
                new AdRequest.AdRequestBuilder(getContext().getApplicationContext());
        builder.setCountdown(String.valueOf(countDown));
        builder.setAdSlotId(adSlotId);
        builder.setAppId(appId);
        builder.setUserId(userId);
        builder.setExtra(extra);
        builder.setChannel(channel);
        builder.setDeviceId(deviceId);
        AdRequest request = builder.build();
        // The submitter is created lazily and reused across calls until destroy cancels and clears
        // it.
        if (feedLoader == null) {
            feedLoader = new AdSubmitter(new LionResponse.ResponseParser(),
                    new InfoFeedCallback(this), context);
        }
        feedLoader.submit(request);
    }

    // Accessors used by the listener and callback classes.

    public static float setScaleX(LionInfoStreamView view, float scaleX) {
        // Each static setter writes its field and returns the value it was given, so callers can
        // assign and use it in one expression.
        view.scaleX = scaleX;
        return scaleX;
    }

    public static float getOffsetX(LionInfoStreamView view) {
        return view.offsetX;
    }

    public static float getScaleX(LionInfoStreamView view) {
        return view.scaleX;
    }

    public static float getCloseSize(LionInfoStreamView view) {
        return view.closeSize;
    }

    public static float getOffsetY(LionInfoStreamView view) {
        return view.offsetY;
    }

    public static float getScaleY(LionInfoStreamView view) {
        return view.scaleY;
    }

    public static LionResponse getResponse(LionInfoStreamView view) {
        return view.response;
    }

    public static boolean isLoaded(LionInfoStreamView view) {
        return view.loaded;
    }

    public static WebView getWebView(LionInfoStreamView view) {
        return view.webView;
    }

    public static ImageView getCloseButton(LionInfoStreamView view) {
        return view.closeButton;
    }

    public static LionListener getListener(LionInfoStreamView view) {
        return view.listener;
    }

    public static float setScaleY(LionInfoStreamView view, float scaleY) {
        view.scaleY = scaleY;
        return scaleY;
    }

    public static float setOffsetX(LionInfoStreamView view, float offsetX) {
        view.offsetX = offsetX;
        return offsetX;
    }

    public static float setOffsetY(LionInfoStreamView view, float offsetY) {
        view.offsetY = offsetY;
        return offsetY;
    }

    public static String setExtra(LionInfoStreamView view, String extra) {
        view.extra = extra;
        return extra;
    }

    public static String setChannel(LionInfoStreamView view, String channel) {
        view.channel = channel;
        return channel;
    }

    public static LionResponse setResponse(LionInfoStreamView view, LionResponse response) {
        view.response = response;
        return response;
    }

    public static String setAdSlotId(LionInfoStreamView view, String adSlotId) {
        view.adSlotId = adSlotId;
        return adSlotId;
    }

    public static String setAppId(LionInfoStreamView view, String appId) {
        view.appId = appId;
        return appId;
    }

    public static String setUserId(LionInfoStreamView view, String userId) {
        view.userId = userId;
        return userId;
    }

    public static String setDeviceId(LionInfoStreamView view, String deviceId) {
        view.deviceId = deviceId;
        return deviceId;
    }

    public static void sendRequest(LionInfoStreamView view, int countDown) {
        // Delegates to the instance sendRequest with the same countdown.
        view.sendRequest(countDown);
    }

    public static boolean setLoaded(LionInfoStreamView view, boolean loaded) {
        // The loaded flag is only written and read through these accessors; this class never
        // checks it itself.
        view.loaded = loaded;
        return loaded;
    }
}
