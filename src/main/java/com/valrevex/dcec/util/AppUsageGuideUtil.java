package com.valrevex.dcec.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.peldavex.lhku.util.firebase.remoteconf.ConfContainerHolderSingleton;
import com.peldavex.lhku.util.log.AppLog;

/**
 * Version rule of the pushed app-usage guide.
 */
public class AppUsageGuideUtil {

    /**
     * True when the guide does not ignore this app version: versions below the config's
     * "min_version" ignore it; 0 or no value lets every version show it.
     */
    public static boolean isAppUsgGuideVersionAllowed(Context context) {
        int minVersion = ConfContainerHolderSingleton.getJson("app_usage_guide_config").optInt("min_version", 0);
        try {
            int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            return versionCode >= minVersion;
        } catch (PackageManager.NameNotFoundException e) {
            AppLog.error("AppUsageGuideUtil", "version: " + e);
            return false;
        }
    }
}
