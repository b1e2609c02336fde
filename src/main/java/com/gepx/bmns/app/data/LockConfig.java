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
