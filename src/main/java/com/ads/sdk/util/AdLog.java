package com.ads.sdk.util;

import android.util.Log;

/**
 * The ad SDK's log: every level goes to android.util.Log under the caller's tag.
 */
public class AdLog {
    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
