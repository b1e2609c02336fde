package com.valrevex.dcec.db.mod.mm;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Debug;
import android.os.Handler;

import com.peldavex.lhku.util.AsyncUtils;
import com.peldavex.lhku.util.log.AppLog;
import com.valrevex.dcec.db.mod.ProcessCache;

import org.litepal.LitePalApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The running apps other than this one, with label, icon and memory. Loads run off the main
 * thread; the last list loaded is kept.
 */
public class RunningAppCache {
    public static final RunningAppCache INSTANCE = new RunningAppCache();

    private List<RunningAppInfo> runningApps = new ArrayList<>();

    /**
     * Fills the cache at app start.
     */
    public void init(Context context) {
        load(context.getApplicationContext());
    }

    /**
     * Reads the running apps again and keeps them. Loads are serialised, so the list kept is the
     * one read last.
     */
    synchronized List<RunningAppInfo> load(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        PackageManager pm = context.getPackageManager();
        List<RunningAppInfo> apps = new ArrayList<>();
        for (Map.Entry<String, List<Integer>> entry : ProcessCache.INSTANCE.load().entrySet()) {
            RunningAppInfo info = new RunningAppInfo();
            info.packageName = entry.getKey();
            try {
                ApplicationInfo appInfo = pm.getApplicationInfo(info.packageName, 0);
                info.appName = pm.getApplicationLabel(appInfo).toString();
                info.icon = pm.getApplicationIcon(appInfo);
            } catch (PackageManager.NameNotFoundException e) {
                // a process of no installed app, such as a system daemon: not an app to show
                continue;
            }
            info.memorySize = getTotalPss(am, entry.getValue());
            apps.add(info);
        }
        AppLog.debug("RunningAppCache", "running apps:" + apps);
        runningApps = apps;
        return apps;
    }

    /**
     * The summed total PSS of the processes, in KB.
     */
    private int getTotalPss(ActivityManager am, List<Integer> pids) {
        int[] ids = new int[pids.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = pids.get(i);
        }
        int total = 0;
        Debug.MemoryInfo[] memoryInfos = am.getProcessMemoryInfo(ids);
        // null where the system gives no memory figures (e.g. a host without the memory service)
        if (memoryInfos != null) {
            for (Debug.MemoryInfo memoryInfo : memoryInfos) {
                total += memoryInfo.getTotalPss();
            }
        }
        return total;
    }

    public static class RunningAppCacheHolder {
        /**
         * The apps of the last load.
         */
        public static List<RunningAppInfo> getRunningApps() {
            synchronized (INSTANCE) {
                return new ArrayList<>(INSTANCE.runningApps);
            }
        }

        /**
         * Loads the running apps off the main thread, then sends message 12 to the handler.
         */
        public static void requestRunningApps(final Handler handler) {
            AsyncUtils.execute(new Runnable() {
                @Override
                public void run() {
                    INSTANCE.load(LitePalApplication.getContext());
                    handler.sendEmptyMessage(12);
                }
            });
        }
    }
}
