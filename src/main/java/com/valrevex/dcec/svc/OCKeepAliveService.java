/*
 * Keeps one ongoing notification in the foreground and changes its text as the app moves between
 * front and back. Every start, through start or startAction, reaches onStartCommand, which
 * re-asserts that notification first and then, for the two trigger actions, posts a notification
 * whose tap opens the main screen with a target screen. The static instance and appForeground link
 * the static entry points to the running service.
 */
package com.valrevex.dcec.svc;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.peldavex.lhku.util.log.AppLog;
import com.valrevex.dcec.act.ZVHMActivity;
import com.valrevex.dcec.db.mod.config.JunkCleanConf;

import mobile.discount.cheep.in.free.R;

/**
 * Keeps the app in the foreground with an ongoing notification, and posts the notifications of
 * the triggers (ConfManager) when started with their action.
 */
public class OCKeepAliveService extends Service {
    private static final String logTag = "OCKeepAliveService";
    private static final String KEEP_ALIVE_CHANNEL = "keep_alive";
    private static final String TRIGGER_CHANNEL = "triggers";
    private static final int KEEP_ALIVE_ID = 1001;
    private static final int JUNK_CLEAN_ID = 1002;
    private static final int PHONE_BOOST_ID = 1003;

    /**
     * Set in onCreate and cleared in onDestroy; while null, updateForeground only stores the flag,
     * and the next start builds the notification from it.
     */
    private static OCKeepAliveService instance;
    /**
     * Whether one of the app's activities is started; the ongoing notification's text follows it.
     */
    private static boolean appForeground;

    public static void start(Context context) {
        ContextCompat.startForegroundService(context, new Intent(context, OCKeepAliveService.class));
    }

    public static void startAction(Context context, String action) {
        Intent intent = new Intent(context, OCKeepAliveService.class);
        intent.setAction(action);
        // The action travels in the intent and is matched in onStartCommand;
        // startForegroundService obliges the service to call startForeground soon after it starts.
        ContextCompat.startForegroundService(context, intent);
    }

    /**
     * Called on the main thread as the app comes to the front or goes to the back.
     */
    public static void updateForeground(boolean isForeground) {
        AppLog.debug(logTag, "updateForeground: " + isForeground);
        appForeground = isForeground;
        if (instance != null) {
            // Calling startForeground again with the same id replaces the ongoing notification, so
            // its text changes without a second one being posted.
            instance.startForeground(KEEP_ALIVE_ID, instance.buildKeepAliveNotification());
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Channels exist only from Android 8.0 (API 26); on older versions the builders' channel
        // id is not used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            nm.createNotificationChannel(new NotificationChannel(KEEP_ALIVE_CHANNEL,
                    getString(R.string.keep_alive_channel), NotificationManager.IMPORTANCE_LOW));
            nm.createNotificationChannel(new NotificationChannel(TRIGGER_CHANNEL,
                    getString(R.string.trigger_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is null when the system recreates the sticky service after killing it; that
        // start then only refreshes the ongoing notification.
        String action = intent != null ? intent.getAction() : null;
        AppLog.debug(logTag, "onStartCommand: " + action);
        // Every start through startForegroundService must be answered with startForeground.
        startForeground(KEEP_ALIVE_ID, buildKeepAliveNotification());
        if ("action_junk_clean_notify".equals(action)) {
            // Cast to int because the plural lookup takes an int quantity; the same number picks
            // the plural form and fills the text.
            int days = (int) JunkCleanConf.junkDurationDays;
            notify(JUNK_CLEAN_ID, getString(R.string.junk_clean_notify_title),
                    getResources().getQuantityString(R.plurals.junk_clean_notify_text, days, days), "Clean");
        } else if ("action_phone_boost_notify".equals(action)) {
            notify(PHONE_BOOST_ID, getString(R.string.phone_boost_notify_title),
                    getString(R.string.phone_boost_notify_text), "Boost");
        }
        // Sticky, so the system restarts the service after killing it, with a null intent.
        return START_STICKY;
    }

    private Notification buildKeepAliveNotification() {
        Intent intent = new Intent(this, ZVHMActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return new NotificationCompat.Builder(this, KEEP_ALIVE_CHANNEL)
                .setSmallIcon(R.mipmap.ci)
                .setContentTitle(getString(R.string.keep_alive_title))
                .setContentText(getString(appForeground ? R.string.keep_alive_text_foreground
                        : R.string.keep_alive_text_background))
                .setOngoing(true)
                .setContentIntent(PendingIntent.getActivity(this, KEEP_ALIVE_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT))
                .build();
    }

    /**
     * Posts a notification whose tap opens the main screen, which goes on to the goTo screen.
     */
    private void notify(int id, String title, String text, String goTo) {
        // The notification id doubles as the PendingIntent request code: intents differing only in
        // extras count as equal, so with a shared code FLAG_UPDATE_CURRENT would give both trigger
        // notifications one PendingIntent and the later goTo would replace the earlier.
        Intent intent = new Intent(this, ZVHMActivity.class);
        intent.putExtra("intent_goto", goTo);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Notification notification = new NotificationCompat.Builder(this, TRIGGER_CHANNEL)
                .setSmallIcon(R.mipmap.ci)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(this, id, intent, PendingIntent.FLAG_UPDATE_CURRENT))
                .build();
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting under the same id replaces an earlier notification of that trigger instead of
        // stacking them.
        nm.notify(id, notification);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared so updateForeground stops calling into a destroyed service.
        instance = null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }
}
