/*
 * Robolectric tests for two keep-alive paths that log a "monitor_heartbeat" analytics event. The
 * first follows the alarm booked at app start: firing it must enqueue a JobScheduler job for
 * JobMonitor, and handing that work to JobMonitor must log a heartbeat and rebook the same
 * PendingIntent five minutes ahead. The second starts JBMonitorService with the intent the app
 * sent at start-up and waits for its start event and two heartbeats. Both tests count events
 * through waitForLogs, which polls the log records Robolectric keeps under the FirebaseAnalytics
 * tag.
 */
package com.peldavex.lhku.svc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.peldavex.lhku.util.AsyncUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MonitorHeartbeatTest {

    @Test
    public void monitorAlarmLogsHeartbeatAndBooksTheNextInFiveMinutes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // booked at app start for now
        ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("www.ttt.fff.intent.action.MONITOR", intent.getAction());
        // The first alarm must be due within 5 s of now.
        assertTrue(Math.abs(alarm.getTriggerAtMs() - System.currentTimeMillis()) < 5000);
        // the alarm's broadcast reaches MonitorReceiver, which enqueues the work for JobMonitor
        alarms.fireAlarm(alarm);
        // Idling the main looper delivers the fired broadcast, so the receiver has enqueued the
        // job before the scheduler is asked for it.
        shadowOf(Looper.getMainLooper()).idle();
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The job is looked up by the id 4096, and its service must be JobMonitor.
        assertEquals(JobMonitor.class.getName(), scheduler.getPendingJob(4096).getService().getClassName());
        // the job scheduler hands the work to JobMonitor
        Robolectric.buildService(JobMonitor.class).create().get().onHandleWork(intent);
        // A timeout of 0 still gets one check, because waitForLogs tests before it sleeps.
        assertTrue(waitForLogs("monitor_heartbeat", 1, 0));
        ScheduledAlarm next = null;
        // The rebooked alarm uses an equal PendingIntent, so the scan finds it among all scheduled
        // alarms; if several match, the last one is kept.
        for (ScheduledAlarm a : alarms.getScheduledAlarms()) {
            if (a.operation.equals(alarm.operation)) {
                next = a;
            }
        }
        // 300000 ms is five minutes from now. For example, a trigger at now + 301000 gives |1000|
        // < 5000 and passes.
        assertTrue(Math.abs(next.getTriggerAtMs() - System.currentTimeMillis() - 300000) < 5000);
    }

    @Test
    public void jobServiceLogsItsStartAndHeartbeatsEveryFifteenSeconds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // attached at app start by FirebaseJobHelper.init
        Intent start = shadowOf(app).getNextStartedService();
        // Skips the other services started at app start until JBMonitorService's intent turns up;
        // if there is none, getNextStartedService returns null and the loop throws.
        while (!JBMonitorService.class.getName().equals(start.getComponent().getClassName())) {
            start = shadowOf(app).getNextStartedService();
        }
        Robolectric.buildService(JBMonitorService.class, start).create().startCommand(0, 1);
        try {
            // the first heartbeat comes at once, the second 15 s later on the same thread
            assertTrue(waitForLogs("service_start_job", 1, 5000));
            assertTrue(waitForLogs("monitor_heartbeat", 1, 5000));
            // A count of 2 needs the second heartbeat, due 15 s after the first, so the 20 s limit
            // leaves some margin.
            assertTrue(waitForLogs("monitor_heartbeat", 2, 20000));
        } finally {
            // Cancelling the service's tagged thread in finally stops its heartbeat loop even when
            // an assertion fails, so it does not keep logging into later tests.
            AsyncUtils.cancelThread("JBMonitorService");
        }
    }

    private static boolean waitForLogs(String event, int count, long timeoutMs) throws InterruptedException {
        // The deadline is in milliseconds on the monotonic nanoTime clock, so changes to the wall
        // clock do not shorten or stretch the wait.
        long end = System.nanoTime() / 1000000 + timeoutMs;
        do {
            int n = 0;
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
                // The match is on the prefix because a logged message carries the event name
                // followed by its parameters.
                if (item.msg.startsWith(event)) {
                    n++;
                }
            }
            if (n >= count) {
                return true;
            }
            Thread.sleep(100);
        } while (System.nanoTime() / 1000000 < end);
        return false;
    }
}
