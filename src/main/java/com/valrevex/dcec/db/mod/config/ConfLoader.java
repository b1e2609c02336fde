/*
 * Copies the remote config JSON onto a trigger's protected fields, which it can set because it
 * shares the trigger's package.
 */
package com.valrevex.dcec.db.mod.config;

import com.peldavex.lhku.util.firebase.remoteconf.ConfContainerHolderSingleton;

import org.json.JSONObject;

/**
 * Reads the triggers' settings from the remote config. A missing value turns the trigger off.
 */
public class ConfLoader {

    public static void loadJunkCleanConfig(JunkCleanConf conf) {
        load(conf, ConfContainerHolderSingleton.getJson("junk_clean_config"));
    }

    public static void loadPhoneBoostConfig(PhoneBoostConf conf) {
        load(conf, ConfContainerHolderSingleton.getJson("phone_boost_config"));
    }

    /**
     * Each opt call falls back to its default when the key is absent, so an empty object gives a
     * trigger that is switched off, with a 0 percent chance and all limits 0.
     */
    private static void load(BaseConfTask task, JSONObject json) {
        task.mainSwitch = json.optBoolean("enable", false);
        task.mainPercent = json.optInt("percent", 0);
        task.interval = json.optLong("interval", 0);
        task.frequency = json.optLong("frequency", 0);
        task.condition = json.optInt("condition", 0);
    }
}
