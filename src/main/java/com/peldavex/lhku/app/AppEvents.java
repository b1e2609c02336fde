package com.peldavex.lhku.app;

import android.content.Context;

/**
 * Events of the charging lock screen.
 */
public class AppEvents {
    public static void onLockScreenShown(Context context) {
        Analytics.logEvent("lock_screen_shown");
    }
}
