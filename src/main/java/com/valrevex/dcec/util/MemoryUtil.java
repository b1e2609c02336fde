package com.valrevex.dcec.util;

import android.app.ActivityManager;

import java.util.Locale;

/**
 * Memory sizes as text, and the memory usage.
 */
public class MemoryUtil {
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    /**
     * e.g. 1572864 gives "1.5 MB"; sizes under 1 KB have no decimal ("512 B").
     */
    public static String formatSize(long bytes) {
        String[] parts = split(bytes);
        return parts[0] + " " + parts[1];
    }

    /**
     * The size as number and unit, e.g. 43008000 gives {"41.0", "MB"}.
     */
    public static String[] splitBytes(long bytes) {
        return split(bytes);
    }

    private static String[] split(long bytes) {
        if (bytes < 1024) {
            return new String[]{String.valueOf(bytes), UNITS[0]};
        }
        double size = bytes;
        int unit = 0;
        while (size >= 1024 && unit < UNITS.length - 1) {
            size /= 1024;
            unit++;
        }
        return new String[]{String.format(Locale.US, "%.1f", size), UNITS[unit]};
    }

    /**
     * The used share of the total memory in percent, 0 when the total is unknown.
     */
    public static int memoryUsagePercent(ActivityManager.MemoryInfo memoryInfo) {
        if (memoryInfo.totalMem <= 0) {
            return 0;
        }
        return (int) ((memoryInfo.totalMem - memoryInfo.availMem) * 100 / memoryInfo.totalMem);
    }
}
