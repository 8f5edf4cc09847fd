/* Stand-in for the Umeng analytics SDK (com.umeng.umsdk:common), an analytics service that cannot be had here: it keeps what it is told and sends nothing. */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
