/*
 * Startup screen that starts RingtonePlayService, requests the remote URL config and preloads ads.
 * It then shows the permission dialog, or skips it when the agreement was stored before. Grant,
 * denial, dismissal and a positive confirm all lead to initAnalytics, which sets up the ad and
 * analytics SDKs when not yet initialized and shows the splash ad. Closing, blocking or failing
 * the ad schedules enterMain. The resumed flag makes enterMain a two-step gate: MainActivity opens
 * only while the activity is in the foreground, and an entry attempted while paused is replayed by
 * the next onResume.
 */
package com.torrebex.ringtone.ui.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.torrebex.ringtone.R;
import com.torrebex.ringtone.RingtoneApplication;
import com.torrebex.ringtone.entity.PermissionItem;
import com.torrebex.ringtone.service.RingtonePlayService;
import com.dallaza.base.android.kotlin.baseviews.BaseActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import app.ads.loader.AdListener;
import app.ads.loader.AdLoader;
import app.ads.loader.AdRepository;
import d.h.a.a.util.ResultCallback;
import app.util.AssetReader;
import app.util.Logger;
import app.util.PrefUtils;
import app.util.StatusBarHelper;
import app.ringtone.ResourceIds;
import app.network.RetrofitManager;
import app.dialog.PermissionDialog;
import app.dialog.PermissionDialogListener;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class SplashActivity extends BaseActivity {

    /**
     * Preference key recording that the permission dialog was confirmed. isAgreed reads it to skip
     * the dialog on later launches.
     */
    private static final String KEY_AGREED = "dialog_has_agreed";

    @Override
    public int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    @Override
    public boolean isAnalyticsEnabled() {
        return false;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        startService(new Intent(this, RingtonePlayService.class));
        StatusBarHelper.INSTANCE.setStatusBarStyle(this);
        loadUrlConfig();
        AdRepository.preloadAds(this, "splash", "dialog_native", "dialog_native2.0");
        AdRepository.prepare(this);
        // Must run after the ad preloading above, because initAnalytics can go straight on to show
        // the splash ad.
        checkPermissions();
    }

    /**
     * 权限对话框
     */
    public final void checkPermissions() {
        ArrayList<PermissionItem> permissions = new ArrayList<>();
        // Below API 23 hasPermission is always true, so the list stays empty there.
        if (!hasPermission("android.permission.READ_PHONE_STATE")) {
            permissions.add(new PermissionItem("设备信息", "获取设备信息，用于统计分析、统计错误崩溃改进APP",
                    CollectionsKt.arrayListOf("android.permission.READ_PHONE_STATE")));
        }

        // Once agreement is stored, the list built above is unused and no dialog appears.
        if (isAgreed()) {
            initAnalytics();
        } else {
            showPermissionDialog(permissions);
        }
    }

    public final void loadUrlConfig() {
        try {
            // Reads a bundled JSON asset. A missing asset or invalid JSON is rethrown unchecked
            // through sneakyThrow and aborts initView.
            JSONObject result = new JSONObject(AssetReader.readAssetText(this, "ringtone_url_configs.json"));
            String checkUrl = result.optString("use_fake_url");

            // When the key is absent or blank, no request is made and the application flag is left
            // as is.
            if (!StringsKt.isBlank(checkUrl)) {
                Request request = new Request.Builder().url(checkUrl).build();
                // enqueue runs the request on the HTTP client's own threads. Startup continues
                // without waiting, and UrlConfigCallback records the result in the application
                // later.
                RetrofitManager.INSTANCE.createHttpClient().newCall(request).enqueue(new UrlConfigCallback(false));
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    public static final class UrlConfigCallback implements Callback {
        /**
         * Value used as is on failure and OR-ed with the server flag on success. loadUrlConfig
         * passes false.
         */
        public final boolean defaultEnabled;

        public UrlConfigCallback(boolean defaultEnabled) {
            this.defaultEnabled = defaultEnabled;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            Logger.debug(e);
            // On a network failure the flag falls back to defaultEnabled.
            RingtoneApplication.companion.setAgreed(defaultEnabled);
        }

        @Override
        public void onResponse(Call call, Response response) {
            try {
                ResponseBody body = response.body();
                if (body != null) {
                    String text = body.string();
                    if (text != null) {
                        JSONObject object = new JSONObject(text);
                        // Example with defaultEnabled false: {"enabled":true} sets true, while {}
                        // or {"enabled":false} sets false.
                        boolean enabled = object.has("enabled") ? object.optBoolean("enabled") : false;
                        RingtoneApplication.companion.setAgreed(defaultEnabled || enabled);
                    }
                }
            } catch (Exception e) {
                // A body that is not valid JSON is only logged and leaves the flag unchanged.
                Logger.debug(e);
            }
        }
    }

    public final boolean hasPermission(String permission) {
        // Runtime permission checks exist only from API 23 (M). Older versions count every
        // permission as granted.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public final void initAnalytics() {
        try {
            RingtoneApplication.Companion application = RingtoneApplication.companion;
            // The SDKs are set up only when the application reports them uninitialized. Later
            // calls go straight to the resume report and the ad.
            if (!application.isUmInitialized()) {
                AdRepository.init(this, "YOUR_AD_APP_ID", false);
                UMConfigure.init(this, application.getUmTracker().getAppKey(),
                        application.getUmTracker().getChannel(), UMConfigure.DEVICE_TYPE_PHONE, application.getUmTracker().getPushSecret());
                // Blocks the current thread for one second after SDK setup, before the splash ad
                // is requested.
                Thread.sleep(1000L);
            }

            // The analytics resume is reported here, after the SDK setup above.
            MobclickAgent.onResume(this);
            showSplashAd();
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    public final void showPermissionDialog(ArrayList<PermissionItem> permissions) {
        PermissionDialog dialog = PermissionDialog.factory.newInstance(permissions, false);
        // Both grant and denial continue startup through initAnalytics. The denied list is not
        // used.
        dialog.setCallback(new ResultCallback() {

            @Override
            public void onGranted() {
                initAnalytics();
            }

            @Override
            public void onDenied(List<String> deniedPermissions) {
                initAnalytics();
            }
        });
        dialog.setListener(new PermissionDialogListener() {

            @Override
            public void onConfirm(boolean agree) {
                // Agreement is stored even when agree is false, so later launches skip the dialog.
                // Only agree true continues startup from this callback.
                PrefUtils.putBoolean(SplashActivity.this, KEY_AGREED, true);
                if (agree) {
                    initAnalytics();
                }
            }

            @Override
            public void onDismiss() {
                // Dismissing the dialog also continues startup.
                initAnalytics();
            }
        });
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        dialog.showSafely(supportFragmentManager, "permission");
    }

    /**
     * True while the activity is in the foreground, or while an entry into MainActivity is
     * pending. See enterMain.
     */
    public boolean resumed;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and Home key events are consumed, so the back key does not close the splash.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Replays an entry attempted while paused. enterMain set the flag to true in that case.
        if (resumed) {
            enterMain();
        }
        resumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    public final void showSplashAd() {
        AdLoader adLoader = AdLoader.Companion.getInstance();
        FrameLayout splashContainer = (FrameLayout) findViewById(ResourceIds.splashContainer);
        // A nonzero result is taken as a dp height for the secondary container below the ad.
        int result = adLoader.showSplashAd(this, splashContainer, "splash", new AdListener() {

            @Override
            public void onAdLoaded() {}

            @Override
            public void onAdClosed() {
                // A closed ad moves on after 200 ms. Blocked or failed ads wait 2000 ms, keeping
                // the splash visible briefly.
                enterAfterDelay(200L);
            }

            @Override
            public void onAdBlocked() {
                enterAfterDelay(2000L);
            }

            @Override
            public void onAdPresent(int height) {
                setStatusBarColor(Color.parseColor("#FF000000"));
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                // A zero height hides the secondary container entirely.
                if (height == 0) {
                    ((RelativeLayout) findViewById(ResourceIds.secondaryContainer)).setVisibility(View.GONE);
                }
            }

            @Override
            public void onAdFailed() {
                enterAfterDelay(2000L);
            }
        });

        if (result != 0) {
            RelativeLayout secondaryContainer = (RelativeLayout) findViewById(ResourceIds.secondaryContainer);
            ViewGroup.LayoutParams layoutParams = ((RelativeLayout) findViewById(ResourceIds.secondaryContainer)).getLayoutParams();
            // Example: a result of 100 on a 3.0-density display gives 100 × 3.0 + 0.5 = 300.5,
            // truncated to 300 px.
            layoutParams.height = (int) dpToPx(result);
            secondaryContainer.setLayoutParams(layoutParams);
        }
    }

    public final void enterMain() {
        if (resumed) {
            navigateTo(MainActivity.class);
            finish();
        } else {
            // Called while paused, so the entry is only marked pending. The next onResume sees
            // true and calls back in to navigate.
            resumed = true;
        }
    }

    public final boolean enterAfterDelay(long delayMillis) {
        // The Handler binds to the looper of the calling thread, and enterMain later runs there.
        return new Handler().postDelayed(() -> enterMain(), delayMillis);
    }

    public final boolean isAgreed() {
        return PrefUtils.getBoolean(this, KEY_AGREED, false);
    }

    public final float dpToPx(float dp) {
        // Adding 0.5 rounds to the nearest pixel once the caller casts to int. The density comes
        // from the system resources, not from this activity.
        return Resources.getSystem().getDisplayMetrics().density * dp + 0.5F;
    }

    // Rethrows checked exceptions without wrapping them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable propagates unchanged. The
        // RuntimeException return type only lets callers write throw sneakyThrow(...) to end a
        // branch.
        throw (T) thrown;
    }
}
