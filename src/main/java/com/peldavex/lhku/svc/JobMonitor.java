/*
 * Handles each alarm broadcast in the background. Every intent from MonitorReceiver logs one
 * monitor_heartbeat analytics event and then sets the next alarm five minutes ahead. Alarm,
 * receiver and this service therefore form a cycle that repeats itself.
 */
package com.peldavex.lhku.svc;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;

import com.peldavex.lhku.rcv.MonitorReceiver;
import com.peldavex.lhku.util.log.AppLog;
import com.peldavex.lhku.util.firebase.remoteconf.config.FirebaseManager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class JobMonitor extends JobIntentService {
    private static final String logTag = "JobMonitor";
    /**
     * JobIntentService needs the same job id for every enqueue of this class; the code here never
     * changes it.
     */
    private static int jobId = 4096;

    private SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public static void enqueueWork(Context context, Intent work) {
        JobIntentService.enqueueWork(context, JobMonitor.class, jobId, work);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        AppLog.log(logTag, "onHandleWork: " + intent);

        FirebaseManager.AnalyticsBuilder.createEventBuilder("monitor_heartbeat")
                .putString("service_class", getClass().getName())
                .putString("time", timeFormat.format(new Date()))
                .logEvent();

        // schedule the next heartbeat in five minutes
        MonitorReceiver.scheduleAfterMinutes(getApplicationContext(), 5L);
        stopSelf();
    }
}
