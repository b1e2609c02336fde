package com.valrevex.dcec.svc;

import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.valrevex.dcec.db.AttributionPrefs;
import com.valrevex.dcec.db.mod.notifi.NotifiAppManager;

/**
 * The notification access the user grants: while the cleaner is enabled, cancels each clearable
 * notification of a stored app (never this app's own) and counts it for that app.
 */
public class QNNotifiListenerService extends NotificationListenerService {
    private NotifiAppManager notifiAppManager;

    @Override
    public void onCreate() {
        super.onCreate();
        notifiAppManager = new NotifiAppManager(this);
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        if (sbn.isClearable() && !getPackageName().equals(sbn.getPackageName())
                && new AttributionPrefs(this).isNotificationCleanerEnabled()
                && notifiAppManager.countCleaned(sbn.getPackageName())) {
            cancelNotification(sbn.getKey());
        }
    }
}
