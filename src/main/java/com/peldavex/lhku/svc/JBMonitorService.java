/*
 * A Firebase JobDispatcher job service that logs analytics events. It logs service_start_job when
 * a job starts, then monitor_heartbeat every 15 seconds on a background thread, and
 * service_stop_job when the job is stopped. The loop thread is registered in AsyncUtils under this
 * class's log tag. While that thread is alive, a second start begins no new loop. The loop ends
 * only when a call throws or the sleep is interrupted, and the exception is reported to
 * Crashlytics.
 */
package com.peldavex.lhku.svc;

import android.content.Context;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.peldavex.lhku.util.AsyncUtils;
import com.peldavex.lhku.util.log.AppLog;
import com.peldavex.lhku.util.firebase.remoteconf.config.FirebaseManager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class JBMonitorService extends JobService {
    private static final String logTag = "JBMonitorService";
    private static Context appContext;
    private SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * 发送心跳事件
     */
    private void sendHeartbeatEvent() {
        AppLog.log(logTag, "call sendFAEvent()");
        FirebaseManager.AnalyticsBuilder.createEventBuilder("monitor_heartbeat")
                .putString("service_class", getClass().getName())
                .putString("time", timeFormat.format(new Date()))
                .logEvent();
    }

    private void tick() {
    }

    @Override
    public boolean onStartJob(final JobParameters job) {
        AppLog.log(logTag, logTag + " job has been started");

        // runAsync starts a thread only if none under this tag is alive, so repeated onStartJob
        // calls leave the running loop as it is.
        AsyncUtils.runAsync(logTag, new AsyncUtils.ResultTask() {
            @Override
            public Object call() {
                FirebaseManager.AnalyticsBuilder.createEventBuilder("service_start_job")
                        .putString("service_class", JBMonitorService.this.getClass().getName())
                        .putString("time", timeFormat.format(new Date()))
                        .logEvent();
                while (true) {
                    try {
                        sendHeartbeatEvent();
                        tick();
                        // Waits 15000 ms, which is 15 seconds, between heartbeats.
                        Thread.sleep(15000L);
                    } catch (Exception e) {
                        FirebaseManager.CrashlyticsBuilder.e(logTag, e.toString());
                        FirebaseManager.CrashlyticsBuilder.throwable(e);
                        return null;
                    }
                }
            }
        });
        // Returning false tells the dispatcher that the job is finished, even though the loop
        // thread keeps running on its own.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        AppLog.log(logTag, logTag + " job has been stopped");
        FirebaseManager.AnalyticsBuilder.createEventBuilder("service_stop_job")
                .putString("service_class", getClass().getName())
                .putString("time", timeFormat.format(new Date()))
                .logEvent();
        // Returning true asks the dispatcher to reschedule the job.
        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppLog.log(logTag, logTag + " has been created");
        appContext = getApplicationContext();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLog.log(logTag, logTag + " has been destroyed");
    }
}
