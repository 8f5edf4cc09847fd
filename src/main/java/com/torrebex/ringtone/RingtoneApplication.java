/*
 * Sets up process-wide state when the app starts. It stores the application context and a config
 * from UmConfigLoader in static fields, then copies the config's channel. Only if the saved
 * "dialog_has_agreed" preference is true does it start AdRepository and UMConfigure and set
 * umInitialized. The nested Companion holds no state of its own: its accessors read and write the
 * same static fields as the outer static methods.
 */
package com.torrebex.ringtone;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.multidex.MultiDexApplication;

import com.umeng.commonsdk.UMConfigure;

import app.helpers.UmConfig;
import app.helpers.UmConfigLoader;
import app.ads.loader.AdRepository;
import app.util.PrefUtils;

import kotlin.jvm.internal.DefaultConstructorMarker;

import io.microshow.rxffmpeg.RxFFmpegInvoke;

public final class RingtoneApplication extends MultiDexApplication {
    /**
     * Defaults to false and is changed only through setAgreed; onCreate checks the saved
     * preference instead of this flag.
     */
    public static boolean agreed;
    /**
     * Holds the application context rather than the Application object, and stays null until
     * onCreate runs.
     */
    @SuppressLint({"StaticFieldLeak"})
    public static Context instance;
    /**
     * Stays empty until onCreate copies the channel out of the loaded config.
     */
    public static String channel = "";
    /**
     * Stays false when the consent preference is unset or false, so callers can check it before
     * using analytics.
     */
    public static boolean umInitialized;
    public static UmConfig umTracker;

    public static final RingtoneApplication.Companion companion = new RingtoneApplication.Companion((DefaultConstructorMarker) null);

    public static final boolean isUmInitialized() {
        return umInitialized;
    }

    public static final boolean isAgreed() {
        return agreed;
    }

    public static final void setAgreed(boolean value) {
        agreed = value;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        RingtoneApplication.Companion app = companion;
        app.setInstance(this.getApplicationContext());
        // The config must be stored first: getUmTracker only returns what setUmTracker stored, so
        // reading the channel earlier would dereference null.
        app.setUmTracker(UmConfigLoader.INSTANCE.loadConfig(this.getApplicationContext()));
        channel = app.getUmTracker().getChannel();

        // Third-party SDKs start only after the user accepted the consent dialog
        if(PrefUtils.getBoolean(this, "dialog_has_agreed", false)) {
            AdRepository.init(this, "YOUR_AD_APP_ID", false);
            UMConfigure.setLogEnabled(true);
            UMConfigure.init(this.getApplicationContext(), app.getUmTracker().getAppKey(), app.getUmTracker().getChannel(), 1, app.getUmTracker().getPushSecret());
            umInitialized = true;
        }

        // Runs whether or not consent was given.
        RxFFmpegInvoke.getInstance().setDebug(false);
    }

    /**
     * Every instance sees the same values, because each member forwards to a static field or
     * method of the outer class.
     */
    public static final class Companion {
        public Companion() {
        }

        // Constructor used by the static initializer of the outer class
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final boolean isUmInitialized() {
            return RingtoneApplication.isUmInitialized();
        }

        public final Context getInstance() {
            return RingtoneApplication.instance;
        }

        public final UmConfig getUmTracker() {
            return RingtoneApplication.umTracker;
        }

        public final boolean isAgreed() {
            return RingtoneApplication.isAgreed();
        }

        public final void setInstance(Context context) {
            RingtoneApplication.instance = context;
        }
        public final void setUmTracker(UmConfig tracker) {
            RingtoneApplication.umTracker = tracker;
        }
        public final void setAgreed(boolean value) {
            RingtoneApplication.setAgreed(value);
        }
    }
}
