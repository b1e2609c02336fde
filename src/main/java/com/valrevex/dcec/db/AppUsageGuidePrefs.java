package com.valrevex.dcec.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.peldavex.lhku.util.firebase.remoteconf.ConfContainerHolderSingleton;
import com.valrevex.dcec.util.PermissionUtils;

/**
 * When the pushed app-usage guide may show: the remote config turns it on, usage access is still
 * missing, and it was not shown within the last day (the show time is stored here).
 */
public class AppUsageGuidePrefs {
    private static final long SHOW_INTERVAL = 24 * 60 * 60 * 1000L;

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("app_usage_guide_prefs", Context.MODE_PRIVATE);
    }

    public static boolean checkAppUsgGuideEnable(Context context) {
        if (!ConfContainerHolderSingleton.getJson("app_usage_guide_config").optBoolean("enable", false)) {
            return false;
        }
        if (PermissionUtils.hasUsageAccess(context)) {
            return false;
        }
        long lastShowTime = getPrefs(context).getLong("last_show_time", 0);
        return System.currentTimeMillis() - lastShowTime >= SHOW_INTERVAL;
    }

    public static void setLastShowTime(Context context, long time) {
        getPrefs(context).edit().putLong("last_show_time", time).apply();
    }
}
