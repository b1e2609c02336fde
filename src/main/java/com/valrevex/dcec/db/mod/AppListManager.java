package com.valrevex.dcec.db.mod;

import android.Manifest;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.valrevex.dcec.db.mod.memory.InstalledAppCache;

import org.litepal.LitePalApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The installed apps with their battery drain weight, for the battery saver.
 */
public class AppListManager {
    private static final AppListManager instance = new AppListManager();

    /**
     * Permissions that let an app keep the phone awake, start with it or use location: each adds
     * one to the app's drain weight.
     */
    private static final List<String> DRAIN_PERMISSIONS = Arrays.asList(
            Manifest.permission.WAKE_LOCK,
            Manifest.permission.RECEIVE_BOOT_COMPLETED,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION);

    private List<ProgressItem> appList = new ArrayList<>();

    public static AppListManager getInstance() {
        return instance;
    }

    public synchronized List<ProgressItem> getAppList() {
        return appList;
    }

    /**
     * Rebuilds the list from the installed packages. Every app weighs 1 plus its drain
     * permissions; system apps are ignored.
     */
    public synchronized void reload() {
        List<ProgressItem> items = new ArrayList<>();
        for (PackageInfo packageInfo : InstalledAppCache.INSTANCE.load(LitePalApplication.getContext())) {
            int weight = 1;
            if (packageInfo.requestedPermissions != null) {
                for (String permission : packageInfo.requestedPermissions) {
                    if (DRAIN_PERMISSIONS.contains(permission)) {
                        weight++;
                    }
                }
            }
            boolean system = packageInfo.applicationInfo != null
                    && (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
            items.add(new ProgressItem(packageInfo.packageName, weight, system));
        }
        appList = items;
    }
}
