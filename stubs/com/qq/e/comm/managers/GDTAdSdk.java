/* Stand-in for the Tencent ad SDK (GDT / 优量汇 4.x), an ad service that cannot be had here: it answers that no ad is available. */
package com.qq.e.comm.managers;

import com.qq.e.comm.util.AdError;

import android.content.Context;

public final class GDTAdSdk {
    private static String appId;

    public static void init(Context context, String id) {
        appId = id;
    }

    /** The stand-in's only answer: no ad to fill the slot. */
    public static void noAd(Runnable callback) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(callback);
    }

    public static AdError noAdError() {
        return new AdError(5004, "没有广告 (app " + appId + ")");
    }
}
