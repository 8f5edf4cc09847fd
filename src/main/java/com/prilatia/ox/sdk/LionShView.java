/*
 * Shows a splash ad with an image or GIF, an ad badge and a countdown skip button inflated from a
 * layout, then sends the user on to a target activity. Callers set the target with setTargetClass
 * before loadAd, which builds an AdConfig and loads through AdLoader and ShAdCallback. sendRequest
 * submits an AdRequest built from the stored strings through AdSubmitter and ShFeedCallback.
 * Outside classes share the handler, timeout task, countdown, finished flag and response with the
 * view through the static accessors, and jumpToTarget cancels the timeout and replaces the splash
 * activity with the target.
 */
package com.prilatia.ox.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilatia.ox.sdk.http.LionResponse;
import com.prilatia.ox.sdk.imageloader.LionGifView;
import com.prilatia.ox.sdk.imageloader.LionWebImageView;

import ads.core.internal.impl.Ids;
import ads.core.internal.impl.Layouts;
import ads.core.internal.impl.ResourceIds;
import ads.core.internal.impl.AdLoader;
import ads.core.internal.impl.model.AdRequest;
import ads.core.internal.impl.model.AdConfig;
import ads.core.internal.impl.AdSubmitter;
import ads.core.internal.impl.SplashManager;
import ads.core.internal.impl.TimeButtonListener;
import ads.core.internal.impl.GifClickListener;
import ads.core.internal.impl.ImageClickListener;
import ads.core.internal.impl.GifTapListener;
import ads.core.internal.impl.ImageLoadCallback;
import ads.core.internal.impl.GifLoadCallback;
import ads.core.internal.impl.ShAdCallback;
import ads.core.internal.impl.ShFeedCallback;

import java.lang.ref.WeakReference;

public class LionShView extends RelativeLayout {
    /**
     * The handler and timeoutTask are supplied through the static setters; destroy and
     * jumpToTarget remove the task from the handler only when both are set.
     */
    public Handler handler = null;
    public LionShListener adListener;
    public LionResponse response;
    public AdLoader adLoader;
    public AdSubmitter feedLoader;
    public String channel;
    public Runnable timeoutTask = null;
    public Context context;
    public String appId;
    public String userId;
    /**
     * The count shown on the skip button: it stays 0 with the one-argument constructor, and comes
     * from the countTime attribute, default 5, when built from XML.
     */
    public int countdown;
    public String extra;
    public String adSlotId;
    public LionWebImageView imageView;
    public LionGifView gifView;
    public ImageView adIcon;
    public TextView timeButton;
    public Class targetClass;
    public boolean finished = false;
    public String deviceId;
    public Intent targetIntent;
    public AdConfig adConfig;
    /**
     * Held weakly so the view does not keep the splash activity alive; jumpToTarget does nothing
     * once the reference has been cleared or collected.
     */
    public WeakReference<Activity> activityRef;

    /**
     * Reads no attributes, so countdown stays 0 and the button shows 0 until setCountTtime is
     * called.
     */
    public LionShView(Context context) {
        super(context);
        this.context = context;
        initViews(context);
    }

    public LionShView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LionShView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        TypedArray array = context.obtainStyledAttributes(attrs,
                ResourceIds.LionShView);
        // Read before initViews so that the first button label shows the configured count.
        countdown = array.getInteger(ResourceIds.LionShView_countTime, 5);
        array.recycle();
        initViews(context);
    }

    /**
     * The ids must exist in tm_splash_container with matching view types, or the casts fail. The
     * GIF view starts GONE and the splash INVISIBLE, so the view keeps its layout space but shows
     * nothing until other code changes it.
     */
    public final void initViews(Context context) {
        inflate(context, Layouts.tm_splash_container, this);
        imageView = (LionWebImageView) findViewById(Ids.image_content);
        timeButton = (TextView) findViewById(Ids.time_button);
        adIcon = (ImageView) findViewById(Ids.ad_icon);
        gifView = (LionGifView) findViewById(Ids.image_gif);
        gifView.setVisibility(GONE);
        timeButton.setText(countdown + " 跳过");
        timeButton.setOnClickListener(new TimeButtonListener(this));
        gifView.setOnClickListener(new GifClickListener(this));
        imageView.setOnClickListener(new ImageClickListener(this));
        gifView.setOnClickListener(new GifTapListener(this));
        imageView.setLoadCallback(new ImageLoadCallback(this));
        gifView.setLoadCallback(new GifLoadCallback(this));
        setVisibility(View.INVISIBLE);
    }

    /**
     * 释放资源
     */
    public void destroy() {
        // The image view is released before its reference is dropped.
        if (null != imageView) {
            imageView.release(true);
            imageView = null;
        }
        // The pending timeout is removed before the handler and task are nulled, so it cannot run
        // against a destroyed view.
        if (null != handler && null != timeoutTask) {
            handler.removeCallbacks(timeoutTask);
        }
        if (null != activityRef) {
            // Clearing the reference makes any later jumpToTarget a no-op.
            activityRef.clear();
        }
        handler = null;
        timeoutTask = null;
        if (adLoader != null) {
            adLoader.cancel();
            adLoader = null;
        }
        if (feedLoader != null) {
            feedLoader.cancel();
            feedLoader = null;
        }
        // With adConfig cleared, the next loadAd builds a new config from the countdown it is
        // given.
        adConfig = null;
        response = null;
    }

    /**
     * 设置开屏的广告监听器
     *
     * @param listener 广告监听器
     */
    public void setAdListener(LionShListener listener) {
        this.adListener = listener;
    }

    public void loadAd(int countdown) {
        // The config is built on the first call only and before the target check, so a call that
        // throws still leaves it in place.
        if (adConfig == null) {
            AdConfig.AdConfigBuilder builder = new AdConfig.AdConfigBuilder(context);
            builder.setCountdown(countdown);
            adConfig = builder.build();
        }
        // setTargetClass must be called first; otherwise loading is refused with
        // IllegalStateException.
        if (targetClass == null) {
            throw new IllegalStateException("target class not set");
        }
        if (TextUtils.isEmpty(adConfig.getAppKey()) || TextUtils.isEmpty(adConfig.getAdSlotId())) {
            throw new IllegalStateException("app_key or adslot_id not set");
        }

        // A previous loader is cancelled so that only the newest load reports to ShAdCallback.
        if (adLoader != null) {
            adLoader.cancel();
        }
        adLoader = new AdLoader(new LionResponse.ResponseParser(), new ShAdCallback(this), context);
        adLoader.load(adConfig);
    }

    /**
     * Submits a request made of the stored strings, with nulls passed through; countdown is sent
     * as text, so 3 becomes "3". The submitter is made once and reused until destroy.
     */
    public final void sendRequest(int countdown) {
        AdRequest.AdRequestBuilder builder = new AdRequest.AdRequestBuilder(context);
        builder.setCountdown(String.valueOf(countdown));
        builder.setAdSlotId(adSlotId);
        builder.setAppId(appId);
        builder.setUserId(userId);
        builder.setExtra(extra);
        builder.setChannel(channel);
        builder.setDeviceId(deviceId);
        AdRequest request = builder.build();
        if (feedLoader == null) {
            feedLoader = new AdSubmitter(new LionResponse.ResponseParser(), new ShFeedCallback(this), context);
        }
        feedLoader.submit(request);
    }

    /**
     * Updates only the field and the label; the countdown passed to loadAd goes into the AdConfig
     * separately.
     */
    public void setCountTtime(int time) {
        this.countdown = time;
        timeButton.setText("" + countdown + " 跳过");
    }

    /**
     * Stores the target class both here and in the SplashManager singleton, and keeps the activity
     * weakly for jumpToTarget. targetIntent is left as it was, so an intent from an earlier
     * three-argument call still takes precedence.
     */
    public void setTargetClass(Activity activity, Class targetClass) {
        this.targetClass = targetClass;
        SplashManager.getInstance(context).setTargetClass(targetClass);
        activityRef = new WeakReference<Activity>(activity);
    }

    /**
     * With an intent set, jumpToTarget starts that intent as-is; targetClass is still required by
     * loadAd and passed to SplashManager.
     */
    public void setTargetClass(Activity activity, Class targetClass, Intent intent) {
        this.targetIntent = intent;
        this.targetClass = targetClass;
        SplashManager.getInstance(context).setTargetClass(targetClass);
        activityRef = new WeakReference<Activity>(activity);
    }

    public final void jumpToTarget() {
        // Removes the pending timeout task so that it cannot run after this jump.
        if (null != handler && null != timeoutTask) {
            handler.removeCallbacks(timeoutTask);
        }
        final Activity currentAct = activityRef.get();
        if (currentAct != null) {
            // Without a custom intent, an explicit Intent to targetClass is built from the view's
            // context. In both branches the splash activity is finished, the target is started,
            // and SplashManager is then told the target started.
            if (targetIntent == null) { // 跳转
                Class targetActivity = targetClass;
                Intent intent = new Intent(context, targetActivity);
                currentAct.finish();
                currentAct.startActivity(intent);
                SplashManager.getInstance(context).onTargetStarted();
            } else {
                currentAct.finish();
                currentAct.startActivity(targetIntent);
                SplashManager.getInstance(context).onTargetStarted();
            }
        }
    }

    // Accessors used by the listener and callback classes.

    public static Handler setHandler(LionShView view, Handler handler) {
        // Each static setter stores its argument and returns it unchanged.
        view.handler = handler;
        return handler;
    }

    public static String setAdSlotId(LionShView view, String adSlotId) {
        view.adSlotId = adSlotId;
        return adSlotId;
    }

    public static LionResponse getResponse(LionShView view) {
        return view.response;
    }

    public static Handler getHandler(LionShView view) {
        return view.handler;
    }

    public static Runnable getTimeoutTask(LionShView view) {
        return view.timeoutTask;
    }

    public static Intent getTargetIntent(LionShView view) {
        return view.targetIntent;
    }

    public static Context getContext(LionShView view) {
        return view.context;
    }

    public static boolean isFinished(LionShView view) {
        return view.finished;
    }

    public static WeakReference getActivityRef(LionShView view) {
        return view.activityRef;
    }

    // Returns the value before decrementing.
    public static int decrementCountdown(LionShView view) {
        // For example, a countdown of 5 returns 5 and leaves 4 in the field.
        return view.countdown--;
    }

    public static int getCountdown(LionShView view) {
        return view.countdown;
    }

    public static TextView getTimeButton(LionShView view) {
        return view.timeButton;
    }

    public static LionWebImageView getImageView(LionShView view) {
        return view.imageView;
    }

    public static LionGifView getGifView(LionShView view) {
        return view.gifView;
    }

    public static ImageView getAdIcon(LionShView view) {
        return view.adIcon;
    }

    public static LionShListener getAdListener(LionShView view) {
        return view.adListener;
    }

    public static void jumpToTarget(LionShView view) {
        view.jumpToTarget();
    }

    public static String setAppId(LionShView view, String appId) {
        view.appId = appId;
        return appId;
    }

    public static String setUserId(LionShView view, String userId) {
        view.userId = userId;
        return userId;
    }

    public static String setExtra(LionShView view, String extra) {
        view.extra = extra;
        return extra;
    }

    public static String setChannel(LionShView view, String channel) {
        view.channel = channel;
        return channel;
    }

    public static LionResponse setResponse(LionShView view, LionResponse response) {
        view.response = response;
        return response;
    }

    public static Runnable setTimeoutTask(LionShView view, Runnable timeoutTask) {
        view.timeoutTask = timeoutTask;
        return timeoutTask;
    }

    public static String setDeviceId(LionShView view, String deviceId) {
        view.deviceId = deviceId;
        return deviceId;
    }

    public static void sendRequest(LionShView view, int countdown) {
        view.sendRequest(countdown);
    }

    public static boolean setFinished(LionShView view, boolean finished) {
        // The finished flag is only stored and read through these accessors; the view itself never
        // checks it.
        view.finished = finished;
        return finished;
    }
}
