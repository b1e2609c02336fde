/*
 * Logs one "auto_boost" event with the count turned into a string parameter, through
 * FirebaseManager, which in this build only writes to the app's log.
 */
package com.peldavex.lhku.analytics;

import android.content.Context;

import com.peldavex.lhku.util.firebase.remoteconf.config.FirebaseManager;

/**
 * Reports how many auto boosts have run.
 */
public class BoostStats {
    public static void report(Context context, int count) {
        FirebaseManager.AnalyticsBuilder.createEventBuilder("auto_boost").putString("count", String.valueOf(count)).logEvent();
    }
}
