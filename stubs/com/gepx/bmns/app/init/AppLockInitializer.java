// Stand-in for the app-lock module's start-up work; here it drops locked entries of uninstalled apps. A real app lock would outgrow all of the app's calls (see README).
package com.gepx.bmns.app.init;

import android.content.Context;
import android.content.pm.PackageManager;

import com.gepx.bmns.db.LockDatabase;
import com.peldavex.lhku.util.log.AppLog;

/**
 * Start-up work of the lock module, run off the main thread: drops locked entries of apps that are
 * no longer installed. LockDatabase must be initialised first.
 */
public class AppLockInitializer {
    private static final String logTag = "AppLockInitializer";

    public void init(Context context) {
        PackageManager packageManager = context.getPackageManager();
        int removed = 0;
        for (String packageName : LockDatabase.getLockedPackages()) {
            try {
                packageManager.getPackageInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                LockDatabase.removePackage(packageName);
                removed++;
            }
        }
        AppLog.debug(logTag, "init: removed " + removed + " uninstalled locked apps");
    }
}
