package com.valrevex.dcec.db.mod.notifi;

/**
 * One stored app of the notification cleaner: its package, the name shown for it and the number of
 * its notifications cleaned.
 */
public class SCNotifiAppInfo {
    private final String packageName;
    private final String appName;
    private final int cleaned;

    public SCNotifiAppInfo(String packageName, String appName, int cleaned) {
        this.packageName = packageName;
        this.appName = appName;
        this.cleaned = cleaned;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppName() {
        return appName;
    }

    public int getCleaned() {
        return cleaned;
    }
}
