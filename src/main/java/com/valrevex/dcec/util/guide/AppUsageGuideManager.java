/*
 * Posts one notification that leads the user to the usage-access guide, and records when it was
 * posted. A single lazily created instance serves every caller, and showGuide works from the
 * application context, so it can run with no activity open. A tap goes through a pending intent to
 * the main screen, whose "intent_goto" extra names the guide screen to open next.
 */
package com.valrevex.dcec.util.guide;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.peldavex.lhku.util.log.AppLog;
import com.valrevex.dcec.act.ZVHMActivity;
import com.valrevex.dcec.db.AppUsageGuidePrefs;

import org.litepal.LitePalApplication;

import mobile.discount.cheep.in.free.R;

/**
 * Shows the pushed app-usage guide: a notification whose tap opens the main screen with
 * "intent_goto" TPAppUsgGuideActivity, which opens the usage-access settings with the guide.
 */
public class AppUsageGuideManager {
    private static final String CHANNEL_ID = "app_usage_guide";
    private static final int NOTIFICATION_ID = 1201;

    private static AppUsageGuideManager instance;

    /**
     * Synchronized, so two threads calling for the first time at once still get the same instance.
     */
    public static synchronized AppUsageGuideManager getInstance() {
        if (instance == null) {
            instance = new AppUsageGuideManager();
        }
        return instance;
    }

    public void showGuide() {
        Context context = LitePalApplication.getContext();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Oreo, where a notification needs one; creating it again with
        // the same id leaves the existing channel in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.main_usage_guide_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = new Intent(context, ZVHMActivity.class);
        intent.putExtra("intent_goto", "TPAppUsgGuideActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The fixed id makes a repeated guide replace the earlier notification instead of adding
        // one, and FLAG_UPDATE_CURRENT refreshes the extras of a matching pending intent.
        nm.notify(NOTIFICATION_ID, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ci)
                .setContentTitle(context.getString(R.string.main_usage_guide_title))
                .setContentText(context.getString(R.string.main_usage_guide_notify))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, NOTIFICATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT))
                .build());
        AppUsageGuidePrefs.setLastShowTime(context, System.currentTimeMillis());
        AppLog.debug("AppUsageGuideManager", "showGuide");
    }
}
