package com.valrevex.dcec.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;

import com.peldavex.lhku.util.log.AppLog;

import java.util.Collections;

import mobile.discount.cheep.in.free.R;

/**
 * The "1 Tap Boost" launcher shortcut on launchers that take app shortcuts (Android 7.1 on), where
 * the install-shortcut broadcast is not honoured.
 */
public class AppIconUtil {

    /**
     * Adds or updates the dynamic shortcut onto the boost alias, so calling it again is harmless.
     * from names the caller for the log.
     */
    public static void addShortcut(Context context, String from) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            return;
        }
        ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setComponent(new ComponentName(context.getPackageName(), "mobile.discount.cheep.in.free.alias.SplashActivityTwo"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ShortcutInfo shortcut = new ShortcutInfo.Builder(context, "one_tap_boost")
                .setShortLabel(context.getString(R.string.jf))
                .setIcon(Icon.createWithResource(context, R.mipmap.ci))
                .setIntent(intent)
                .build();
        shortcutManager.addDynamicShortcuts(Collections.singletonList(shortcut));
        AppLog.debug("AppIconUtil", "addShortcut from " + from);
    }
}
