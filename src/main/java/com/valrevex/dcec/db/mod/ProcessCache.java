package com.valrevex.dcec.db.mod;

import android.app.ActivityManager;
import android.content.Context;

import org.litepal.LitePalApplication;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The running processes of other apps, as process ids by package, from ActivityManager.
 */
public class ProcessCache {
    public static final ProcessCache INSTANCE = new ProcessCache();

    /**
     * Reads the running processes again. A process that hosts several packages counts for each of
     * them; the app's own package is left out.
     */
    public Map<String, List<Integer>> load() {
        Context context = LitePalApplication.getContext();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        Map<String, List<Integer>> pids = new LinkedHashMap<>();
        // null when no process runs
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                for (String packageName : process.pkgList) {
                    if (packageName.equals(context.getPackageName())) {
                        continue;
                    }
                    List<Integer> list = pids.get(packageName);
                    if (list == null) {
                        list = new ArrayList<>();
                        pids.put(packageName, list);
                    }
                    list.add(process.pid);
                }
            }
        }
        return pids;
    }
}
