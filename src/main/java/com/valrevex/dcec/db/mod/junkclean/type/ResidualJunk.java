package com.valrevex.dcec.db.mod.junkclean.type;

import android.content.Context;

import java.util.List;

/**
 * One residual_junks rule: a folder left behind by the apps with the given package names.
 */
public class ResidualJunk {
    public final List<String> pkgNames;
    public final String appName;
    public final String path;

    public ResidualJunk(Context context, List<String> pkgNames, String appName, String path) {
        this.pkgNames = pkgNames;
        this.appName = appName;
        this.path = path;
    }
}
