// Stand-in for the app-lock module's config; here it holds the icon the host hands in. A real app lock would outgrow all of the app's calls (see README).
package com.gepx.bmns.app.data;

/**
 * Values the host app hands to the lock module.
 */
public class LockConfig {
    /**
     * Icon shown on the lock screen for the app's own lock. Set by the host after the module's
     * initializer has run, so it is 0 until then.
     */
    public static int iconResId;
}
