package com.valrevex.dcec.db.mod.junkclean.type;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * One app_cache rule: an app's cache folders, filled in by JunkDbHelper after construction.
 */
public class AppCache {
    public final String pkgName;
    public final String appName;
    public final int type;
    public final boolean hasReg;
    public List<String> cachePaths = new ArrayList<>();

    public AppCache(Context context, String pkgName, String appName, int type, boolean hasReg) {
        this.pkgName = pkgName;
        this.appName = appName;
        this.type = type;
        this.hasReg = hasReg;
    }
}
