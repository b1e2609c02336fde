/*
 * Logs the category as the event name, with the action as its one parameter, through
 * FirebaseManager's event builder.
 */
package com.peldavex.lhku.analytics;

import com.peldavex.lhku.util.firebase.remoteconf.config.FirebaseManager;

/**
 * Reports the notification triggers' events.
 */
public class EventReporter {
    public static void sendEvent(String category, String action) {
        FirebaseManager.AnalyticsBuilder.createEventBuilder(category).putString("action", action).logEvent();
    }
}
