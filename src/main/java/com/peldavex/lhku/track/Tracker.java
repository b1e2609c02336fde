/*
 * Logs tracking events through FirebaseManager's event builder. init stores the channel in a
 * static field that logEvent adds to every later event, so events logged before init carry a null
 * channel. init, updateChannel and the attribution methods build their own events from their
 * arguments.
 */
package com.peldavex.lhku.track;

import android.content.Context;

import com.peldavex.lhku.util.firebase.remoteconf.config.FirebaseManager;

/**
 * Tracking of attribution, channel and permission events; each call logs one event.
 */
public class Tracker {
    /**
     * Written only by init and read by logEvent.
     */
    private static String channel;

    public static void init(Context context, String trackingId, String channel, String appKey) {
        Tracker.channel = channel;
        FirebaseManager.AnalyticsBuilder.createEventBuilder("tracker_init")
                .putString("tracking_id", trackingId)
                .putString("channel", channel)
                .logEvent();
    }

    /**
     * Logs afStatus and mediaSource but leaves the channel stored by init unchanged.
     */
    public static void updateChannel(Context context, String afStatus, String mediaSource, String appKey) {
        FirebaseManager.AnalyticsBuilder.createEventBuilder("channel_update")
                .putString("af_status", afStatus)
                .putString("media_source", mediaSource)
                .logEvent();
    }

    public static void logAttribution(String campaignId, String channelName) {
        FirebaseManager.AnalyticsBuilder.createEventBuilder("attribution")
                .putString("campaign_id", campaignId)
                .putString("channel", channelName)
                .logEvent();
    }

    public static void logAttributionFailure(String message) {
        FirebaseManager.AnalyticsBuilder.createEventBuilder("attribution_failure")
                .putString("message", message)
                .logEvent();
    }

    /**
     * Adds the channel stored by init; before init it is null and is logged as "null".
     */
    public static void logEvent(String event) {
        FirebaseManager.AnalyticsBuilder.createEventBuilder(event).putString("channel", channel).logEvent();
    }

    public static void logUsagePermissionGranted(Context context) {
        logEvent("usage_permission_granted");
    }

    public static void logUsageSettingsOpened(Context context) {
        logEvent("usage_settings_opened");
    }
}
