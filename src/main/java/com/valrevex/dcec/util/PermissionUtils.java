package com.valrevex.dcec.util;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Build;
import android.os.Process;

/**
 * Checks the usage-access permission that the cooler, app manager and guides ask for.
 */
public class PermissionUtils {
    public static boolean hasUsageAccess(Context context) {
        // Usage stats exist from Lollipop; before it there is nothing to grant.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return true;
        }
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName());
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    public static boolean shouldShowUsageGuide(Context context) {
        return !hasUsageAccess(context);
    }
}
