// Stand-in for the app-lock module's settings; here a preferences file that only the module writes. A real app lock would outgrow all of the app's calls (see README).
package com.gepx.bmns.app.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app lock's settings, such as "app_lock_state" and "is_lock", kept in their own preferences
 * file. init must run before the first read.
 */
public class LockPrefs {
    private static final String PREFS_NAME = "app_lock_prefs";
    private static LockPrefs instance;

    private SharedPreferences prefs;

    public static synchronized LockPrefs getInstance() {
        if (instance == null) {
            instance = new LockPrefs();
        }
        return instance;
    }

    public void init(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }
}
