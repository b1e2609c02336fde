package com.valrevex.dcec.db.mod;

import com.peldavex.lhku.util.log.AppLog;
import com.valrevex.dcec.db.mod.junkclean.db.JunkDbHelper;
import com.valrevex.dcec.db.mod.junkclean.type.ResidualJunk;

import org.litepal.LitePalApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Holds the junk rules read from junks.db: residual junk folders, ad cache folders and apk folders.
 * load() reads the database, so it is called off the main thread.
 */
public class CleanRuleStore {
    private static final int PAGE_SIZE = 100;
    private static final CleanRuleStore instance = new CleanRuleStore();

    private volatile List<ResidualJunk> residualJunks;
    private volatile Map<String, String> adCaches;
    private volatile List<String> apkPaths;

    public static CleanRuleStore getInstance() {
        return instance;
    }

    public void load() {
        JunkDbHelper helper = new JunkDbHelper(LitePalApplication.getContext());
        // Residual junks are read a page at a time until a short or empty page.
        List<ResidualJunk> junks = new ArrayList<>();
        int offset = 0;
        List<ResidualJunk> page;
        while ((page = helper.queryResidualJunks(offset, PAGE_SIZE)) != null) {
            junks.addAll(page);
            if (page.size() < PAGE_SIZE) {
                break;
            }
            offset += PAGE_SIZE;
        }
        residualJunks = junks;
        adCaches = helper.queryAdCaches();
        apkPaths = helper.queryApkPaths();
        AppLog.log("CleanRuleStore", "residual junks:" + junks.size()
                + ", ad caches:" + (adCaches == null ? 0 : adCaches.size())
                + ", apk paths:" + (apkPaths == null ? 0 : apkPaths.size()));
    }

    /** null until load has run. */
    public List<ResidualJunk> getResidualJunks() {
        return residualJunks;
    }

    /** Ad cache folders to their ad's name. */
    public Map<String, String> getAdCaches() {
        return adCaches;
    }

    public List<String> getApkPaths() {
        return apkPaths;
    }
}
