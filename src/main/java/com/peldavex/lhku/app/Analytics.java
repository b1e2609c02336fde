/*
 * Thin wrappers that each name one analytics event and hand it to FirebaseManager's event builder,
 * which in this build writes it to the app's log. Events that carry a source go through send,
 * which adds it as the "source" parameter. The rest go through logEvent with no parameters.
 */
package com.peldavex.lhku.app;

import android.content.Context;

import com.peldavex.lhku.util.firebase.remoteconf.config.FirebaseManager;

/**
 * The screens' analytics events, one event a call.
 */
public class Analytics {
    /**
     * A null source is kept as a null value in the builder's map and shows as "null" in the logged
     * text.
     */
    private static void send(String event, String source) {
        FirebaseManager.AnalyticsBuilder.createEventBuilder(event).putString("source", source).logEvent();
    }

    /**
     * Public so that other classes, such as AppEvents, can log a bare event name with no
     * parameters.
     */
    public static void logEvent(String event) {
        FirebaseManager.AnalyticsBuilder.createEventBuilder(event).logEvent();
    }

    public static void logAppOpen(Context context, String source) {
        send("app_open", source);
    }

    public static void logActionSource(Context context, String source) {
        send("action_source", source);
    }

    public static void logEntrySource(Context context, String source) {
        send("entry_source", source);
    }

    public static void logBoostEntry(Context context, String source) {
        send("boost_entry", source);
    }

    public static void logBoostResult(Context context, String source) {
        send("boost_result", source);
    }

    public static void logFastBoostEntry(Context context, String source) {
        send("fast_boost_entry", source);
    }

    public static void logEnableShown(Context context) {
        logEvent("enable_shown");
    }

    public static void logEnableClick(Context context, String source) {
        send("enable_click", source);
    }

    public static void logEnableClosed(Context context) {
        logEvent("enable_closed");
    }

    public static void logGuideShown(Context context) {
        logEvent("guide_shown");
    }

    public static void logGuideSkipped(Context context) {
        logEvent("guide_skipped");
    }

    public static void logPermissionGuideShown(Context context) {
        logEvent("permission_guide_shown");
    }

    /**
     * Unlike most methods here it takes no Context, as logSettingsEntry does not either; both are
     * called with the source alone.
     */
    public static void logUsageEntry(String source) {
        send("usage_entry", source);
    }

    public static void logUsageGuideShown(Context context, String source) {
        send("usage_guide_shown", source);
    }

    public static void logUsageGuideClicked(Context context, String source) {
        send("usage_guide_clicked", source);
    }

    /**
     * Uses the same event name as Tracker.logUsagePermissionGranted, but Tracker adds a channel
     * parameter, so in the log the two differ only by that parameter.
     */
    public static void logUsagePermissionGranted(Context context) {
        logEvent("usage_permission_granted");
    }

    public static void logUsageAccessGranted(Context context) {
        logEvent("usage_access_granted");
    }

    public static void logUsageAccessGrantedPrimary(Context context) {
        logEvent("usage_access_granted_primary");
    }

    public static void logSettingsEntry(String source) {
        send("settings_entry", source);
    }

    public static void logNotifyCleanEntry(Context context, String source) {
        send("notify_clean_entry", source);
    }

    public static void logNotifySettingsOpened(Context context, String source) {
        send("notify_settings_opened", source);
    }

    public static void logNotifyPermissionGranted(Context context, String source) {
        send("notify_permission_granted", source);
    }

    public static void logNotifyPermissionReturned(Context context, String source) {
        send("notify_permission_returned", source);
    }
}
