/*
 * Reads the "auto_boost_config" JSON on the first call and caches the result for the life of the
 * process, so later config reloads are not seen here.
 */
package com.peldavex.lhku.util.firebase.remoteconf.config;

import com.peldavex.lhku.util.firebase.remoteconf.ConfContainerHolderSingleton;

import org.json.JSONObject;

/**
 * The auto boost config: whether it is offered, and the least time between two auto boosts.
 */
public class AutoBoostConfigure {
    private static AutoBoostConfigure current;

    public boolean enable;
    public long interval;
    public String directMediaSource;

    public static synchronized AutoBoostConfigure getCurrentConfigure() {
        // For missing keys the opt getters give false, 0 and an empty string, so an absent config
        // means disabled with an interval of 0.
        if (current == null) {
            JSONObject json = ConfContainerHolderSingleton.getJson("auto_boost_config");
            current = new AutoBoostConfigure();
            current.enable = json.optBoolean("enable");
            current.interval = json.optLong("interval");
            current.directMediaSource = json.optString("direct_media_source");
        }
        return current;
    }
}
