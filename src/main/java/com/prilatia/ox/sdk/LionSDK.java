/*
 * Keeps the application context in a static field for later lookup, and on init checks usage
 * access: whether a settings screen for it exists and whether usage stats can be read.
 */
package com.prilatia.ox.sdk;

import android.annotation.TargetApi;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.provider.Settings;

import java.util.List;

public class LionSDK {
    /**
     * Set only by init, so getContext returns null until init has run.
     */
    public static Context self;

    public static boolean isDebug() {
        return false;
    }

    public static Context getContext() {
        return self;
    }

    public static void init(Context context) {
        self = context;
        // The usage access checks run, but their result is not acted upon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && isNoOption(context) && !isNoSwitch(context)) {
        }
    }

    public static boolean isNoOption(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        // True when at least one activity resolves the usage access settings action, meaning the
        // device offers that screen.
        List<ResolveInfo> list = pm.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static boolean isNoSwitch(Context context) {
        long ts = System.currentTimeMillis();
        // "usagestats" is the USAGE_STATS_SERVICE name. The query spans from time 0 to now and
        // returns an empty list when usage access is not granted, so a non-empty result means
        // access is on.
        UsageStatsManager usm = (UsageStatsManager) context
                .getSystemService("usagestats");
        List<UsageStats> queryUsageStats = usm.queryUsageStats(
                UsageStatsManager.INTERVAL_BEST, 0, ts);
        return queryUsageStats != null && !queryUsageStats.isEmpty();
    }
}
