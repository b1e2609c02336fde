package com.valrevex.dcec.db.mod.memory;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.peldavex.lhku.util.AsyncUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The installed packages with the permissions they request; the last list loaded is kept.
 */
public class InstalledAppCache {
    public static final InstalledAppCache INSTANCE = new InstalledAppCache();

    private List<PackageInfo> installedApps = new ArrayList<>();

    /**
     * Called on the main thread at app start, so the first load runs off it.
     */
    public void init(final Context context) {
        AsyncUtils.execute(new Runnable() {
            @Override
            public void run() {
                load(context.getApplicationContext());
            }
        });
    }

    /**
     * Reads the installed packages again and keeps them.
     */
    public synchronized List<PackageInfo> load(Context context) {
        installedApps = context.getPackageManager().getInstalledPackages(PackageManager.GET_PERMISSIONS);
        return installedApps;
    }
}
