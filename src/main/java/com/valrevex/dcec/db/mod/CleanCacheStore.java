package com.valrevex.dcec.db.mod;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.peldavex.lhku.util.log.AppLog;
import com.valrevex.dcec.db.mod.junkclean.db.JunkDbHelper;
import com.valrevex.dcec.db.mod.junkclean.type.AppCache;

import org.litepal.LitePalApplication;

import java.util.List;
import java.util.Map;

/**
 * Holds the app cache rules from junks.db for the installed packages, keyed by package name.
 * load() reads the database, so it is called off the main thread. Loads run one at a time, so the
 * one that read the installed packages last is the one kept.
 */
public class CleanCacheStore {
    private static final CleanCacheStore instance = new CleanCacheStore();

    private volatile Map<String, AppCache> appCaches;

    public static CleanCacheStore getInstance() {
        return instance;
    }

    public synchronized void load() {
        Context context = LitePalApplication.getContext();
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        appCaches = new JunkDbHelper(context).queryAppCaches(packages);
        AppLog.log("CleanCacheStore", "installed:" + packages.size()
                + ", app caches:" + (appCaches == null ? 0 : appCaches.size()));
    }

    public Map<String, AppCache> getAppCaches() {
        return appCaches;
    }
}
