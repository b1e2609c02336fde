/*
 * Singleton created when the class loads. Its init only logs a "tracker_manager_init" event and
 * does not call Tracker.init, so the channel stored in Tracker stays unset until Tracker.init
 * runs.
 */
package com.peldavex.lhku.track;

import android.content.Context;

import com.peldavex.lhku.util.firebase.remoteconf.config.FirebaseManager;

/**
 * Starts the trackers.
 */
public class TrackerManager {
    private static final TrackerManager INSTANCE = new TrackerManager();

    public static TrackerManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        FirebaseManager.AnalyticsBuilder.createEventBuilder("tracker_manager_init").logEvent();
    }
}
