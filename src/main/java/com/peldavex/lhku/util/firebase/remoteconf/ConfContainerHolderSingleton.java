/*
 * Parses the defaults XML into a static map from key to string value, which getString and getJson
 * serve and the config classes read. Each value is taken from the text of a value tag and stored
 * under the text of the latest key tag, so a key must come before its value. When the map is
 * empty, a read reloads it from the application context, so reads also work before
 * createFirebaseRemoteConfigHolder has run.
 */
package com.peldavex.lhku.util.firebase.remoteconf;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.peldavex.lhku.util.log.AppLog;
import com.valrevex.dcec.db.mod.config.ConfManager;

import org.json.JSONObject;
import org.litepal.LitePalApplication;
import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

import mobile.discount.cheep.in.free.R;

/**
 * Holds the remote config. Remote Config is not part of this build, so the values are the
 * defaults shipped in res/xml/remote_config_defaults.xml.
 */
public class ConfContainerHolderSingleton {
    private static final Map<String, String> values = new HashMap<>();

    /**
     * Loads the config, then starts the notification triggers that it drives.
     */
    public static void createFirebaseRemoteConfigHolder(Context context) {
        load(context);
        ConfManager.getInstance().init(context);
    }

    private static synchronized void load(Context context) {
        // Clearing first means a reload replaces every value, and keys dropped from the XML do not
        // stay behind.
        values.clear();
        try (XmlResourceParser parser = context.getResources().getXml(R.xml.remote_config_defaults)) {
            String tag = null;
            String key = null;
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (type == XmlPullParser.END_TAG) {
                    // Clearing the tag at each end tag keeps the whitespace between elements from
                    // being read as a key or a value.
                    tag = null;
                } else if (type == XmlPullParser.TEXT && "key".equals(tag)) {
                    key = parser.getText().trim();
                } else if (type == XmlPullParser.TEXT && "value".equals(tag)) {
                    values.put(key, parser.getText().trim());
                }
            }
        } catch (Exception e) {
            // After a parse failure, the values read before it stay in the map.
            AppLog.error("ConfContainerHolder", "load defaults: " + e);
        }
    }

    public static synchronized String getString(String key) {
        if (values.isEmpty()) {
            // A failed or empty parse also leaves the map empty, so each later read retries the
            // load.
            load(LitePalApplication.getContext());
        }
        return values.get(key);
    }

    /**
     * A JSON config value; an absent or broken one gives an empty object.
     */
    public static JSONObject getJson(String key) {
        try {
            // A missing key gives a null string, which the JSONObject constructor rejects, so that
            // case falls through to the empty object below.
            return new JSONObject(getString(key));
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    public static String getPermissionConfig() {
        return getString("permission_config");
    }
}
