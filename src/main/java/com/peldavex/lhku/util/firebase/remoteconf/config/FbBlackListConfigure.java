/*
 * Reads the "fb_black_list_config" JSON on the first call into a cached instance whose two lists
 * hold the filtered country codes and media sources; later reloads are not seen.
 */
package com.peldavex.lhku.util.firebase.remoteconf.config;

import com.peldavex.lhku.util.firebase.remoteconf.ConfContainerHolderSingleton;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The blacklist config: countries and media sources that don't get the extra features.
 */
public class FbBlackListConfigure {
    private static FbBlackListConfigure current;

    public boolean enable;
    /**
     * Null rather than an empty list when the JSON has no "country_codes" array, so readers must
     * check for null.
     */
    public List<String> countryCodeFilter;
    public List<String> mediaSourceFilter;

    public static synchronized FbBlackListConfigure getCurrentConfigure() {
        if (current == null) {
            JSONObject json = ConfContainerHolderSingleton.getJson("fb_black_list_config");
            current = new FbBlackListConfigure();
            current.enable = json.optBoolean("enable");
            current.countryCodeFilter = toList(json.optJSONArray("country_codes"));
            current.mediaSourceFilter = toList(json.optJSONArray("media_sources"));
        }
        return current;
    }

    /**
     * Turns each entry into a string with optString, so a number entry becomes its text form; the
     * array's order is kept.
     */
    private static List<String> toList(JSONArray array) {
        if (array == null) {
            return null;
        }
        List<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }
}
