package com.valrevex.dcec.db.mod.mm;

import android.graphics.drawable.Drawable;

/**
 * One running app: its package, label and icon, the memory its processes hold, and whether the
 * boost stops it.
 */
public class RunningAppInfo {
    public String packageName;
    public String appName;
    public Drawable icon;
    /**
     * Total PSS of the app's processes, in KB.
     */
    public int memorySize;
    public boolean selected;

    @Override
    public String toString() {
        return packageName + "(" + memorySize + " KB)";
    }
}
