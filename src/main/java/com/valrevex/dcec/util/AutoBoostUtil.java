package com.valrevex.dcec.util;

import android.content.Context;
import android.text.TextUtils;

import com.peldavex.lhku.util.firebase.remoteconf.config.AutoBoostConfigure;
import com.valrevex.dcec.db.AttributionPrefs;

/**
 * The auto boost rules: whether it is on, when it may run, and which screen it opens.
 */
public class AutoBoostUtil {
    /**
     * On when the config offers it and the user has turned it on.
     */
    public static boolean shouldAutoBoost(Context context) {
        return AutoBoostConfigure.getCurrentConfigure().enable
                && new AttributionPrefs(context).isAutoBoostEnabled();
    }

    /**
     * Allowed once the configured interval has passed since the last boost.
     */
    public static boolean isFastBoostAllowed(Context context) {
        long lastBoostTime = new AttributionPrefs(context).getLastBoostTime();
        return System.currentTimeMillis() - lastBoostTime >= AutoBoostConfigure.getCurrentConfigure().interval;
    }

    /**
     * Marks a boost as pending, for a later chance.
     */
    public static void requestFastBoost(Context context) {
        new AttributionPrefs(context).setBoostPending(true);
    }

    /**
     * True when the install's stored media source is the one the config names for the direct
     * boost screen.
     */
    public static boolean isAttributionMatch(Context context) {
        String directMediaSource = AutoBoostConfigure.getCurrentConfigure().directMediaSource;
        return !TextUtils.isEmpty(directMediaSource)
                && directMediaSource.equals(new AttributionPrefs(context).getMediaSource());
    }
}
