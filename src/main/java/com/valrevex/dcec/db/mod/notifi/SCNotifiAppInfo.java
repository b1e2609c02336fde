package com.valrevex.dcec.db.mod.notifi;

/**
 * One stored app of the notification cleaner: its package and the name shown for it.
 */
public class SCNotifiAppInfo {
    private final String packageName;
    private final String appName;

    public SCNotifiAppInfo(String packageName, String appName) {
        this.packageName = packageName;
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppName() {
        return appName;
    }
}
