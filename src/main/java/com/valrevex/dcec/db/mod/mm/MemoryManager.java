/*
 * Fetches a fresh MemoryInfo from the ActivityManager through LitePal's application context on
 * each call; the shared instance keeps no state.
 */
package com.valrevex.dcec.db.mod.mm;

import android.app.ActivityManager;
import android.content.Context;

import org.litepal.LitePalApplication;

/**
 * The system's memory figures.
 */
public class MemoryManager {
    public static final MemoryManager instance = new MemoryManager();

    /**
     * Total, available and threshold memory now, in bytes.
     */
    public ActivityManager.MemoryInfo getMemoryInfo() {
        ActivityManager am = (ActivityManager) LitePalApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // Fills the passed object in place; nothing is cached between calls.
        am.getMemoryInfo(memoryInfo);
        return memoryInfo;
    }
}
