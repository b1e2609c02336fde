/*
 * Holds the application context in a static field, taken from whatever context init is given.
 */
package com.peldavex.lhku.app;

import android.content.Context;

public class ContextHolder {
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }
}
