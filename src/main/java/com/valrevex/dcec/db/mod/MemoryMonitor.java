/*
 * Computes the used-memory percent with MemoryUtil from MemoryManager's memory info and writes it
 * to the log with a reason: once when init runs, then from the system's component callbacks on
 * each trim request and on low memory.
 */
package com.valrevex.dcec.db.mod;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;

import com.peldavex.lhku.util.log.AppLog;
import com.valrevex.dcec.db.mod.mm.MemoryManager;
import com.valrevex.dcec.util.MemoryUtil;

/**
 * Logs the memory usage at app start and whenever the system asks the app to trim memory.
 */
public class MemoryMonitor {
    private static final MemoryMonitor instance = new MemoryMonitor();

    public static MemoryMonitor getInstance() {
        return instance;
    }

    public void init(Context context) {
        logUsage("start");
        // The callbacks are registered on the context passed in and never removed, so calling init
        // twice logs each event twice.
        context.registerComponentCallbacks(new ComponentCallbacks2() {
            @Override
            public void onTrimMemory(int level) {
                logUsage("trim level " + level);
            }

            // ComponentCallbacks2 requires this method; configuration changes are not logged.
            @Override
            public void onConfigurationChanged(Configuration newConfig) {
            }

            @Override
            public void onLowMemory() {
                logUsage("low memory");
            }
        });
    }

    private void logUsage(String reason) {
        int percent = MemoryUtil.memoryUsagePercent(MemoryManager.instance.getMemoryInfo());
        AppLog.log("MemoryMonitor", reason + ": memory usage " + percent + "%");
    }
}
