/*
 * Tests the two alarm-driven notification triggers, phone boost and junk clean, the screen on and
 * off handling, and the foreground keep-alive service. Alarms are found in the shadow AlarmManager
 * by their saved intent's action. Firing one or sending a screen broadcast runs the receiver on
 * the main looper and the check on the AsyncUtils worker, so fire and screen then wait on a latch
 * posted to that worker. A check that decides to notify starts OCKeepAliveService with a notify
 * action; runKeepAlive runs those starts, which posts the notification, and tap reads its content
 * intent. Counts and last times live in common_config_settings, which tests seed to steer
 * scheduling.
 */
package com.valrevex.dcec.db.mod.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.peldavex.lhku.util.AsyncUtils;
import com.valrevex.dcec.act.ZVHMActivity;
import com.valrevex.dcec.rcv.PYConfInfoReceiver;
import com.valrevex.dcec.svc.OCKeepAliveService;

import mobile.discount.cheep.in.free.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NotificationTriggersTest {
    private static final String BOOST = "action_config_phone_boost";
    private static final String JUNK = "action_config_junk_file_clean";
    /**
     * Milliseconds in a day.
     */
    private static final long DAY = 86400000L;
    /**
     * Milliseconds in an hour.
     */
    private static final long HOUR = 3600000L;

    private Application app;
    private AlarmManager am;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // app start: the remote config holder (and with it ConfManager) is created on the main looper
        idle();
        am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Holds the boost and junk counters, last notify times and reset times.
        prefs = app.getSharedPreferences("common_config_settings", Context.MODE_PRIVATE);
    }

    @Test
    public void appStartBooksBothTriggersOneMinuteOut() {
        for (String action : new String[]{JUNK, BOOST}) {
            // About 60000 ms after now, within assertNear's 5 s.
            assertNear(System.currentTimeMillis() + 60000, alarm(action).getTriggerAtMs());
            Intent intent = shadowOf(alarm(action).operation).getSavedIntent();
            assertEquals(PYConfInfoReceiver.class.getName(), intent.getComponent().getClassName());
        }
    }

    @Test
    public void boostAlarmWithHighMemoryPostsBoostNotification() throws Exception {
        // 90% used is above the boost condition of 70.
        setMemoryUsage(90);
        fire(BOOST);
        assertEquals("action_phone_boost_notify", runKeepAlive());
        assertEquals(ZVHMActivity.class.getName(), tap("Boost").getComponent().getClassName());
        // The first notification of the day sets the count to 1.
        assertEquals(1, prefs.getLong("key_phone_boost_count", 0));
        // The next check is one hour after the stored notify time.
        assertNear(prefs.getLong("key_phone_boost_time", 0) + HOUR, alarm(BOOST).getTriggerAtMs());
    }

    @Test
    public void boostRetriesAtOrBelowConditionAndWaitsAfterFrequency() throws Exception {
        // usage equal to condition (70): no notification, a retry 60 s later
        setMemoryUsage(70);
        fire(BOOST);
        // Equal to the condition does not notify; usage must be above 70.
        assertEquals("none", runKeepAlive());
        setMemoryUsage(71);
        // 61 s passes the 60 s retry, which now sees 71%.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        waitForWorker();
        assertEquals("action_phone_boost_notify", runKeepAlive());
        // the daily count at frequency (3): the next check is a day after the last notification
        long last = System.currentTimeMillis() - 2 * HOUR;
        prefs.edit().putLong("key_phone_boost_time", last).putLong("key_phone_boost_count", 3)
                .putLong("key_phone_boost_reset", System.currentTimeMillis()).commit();
        fire(BOOST);
        // Exact, since both sides come from the stored time: last + 86400000.
        assertEquals(last + DAY, alarm(BOOST).getTriggerAtMs());
        // inside the interval (one hour): the check waits until last + interval
        last = System.currentTimeMillis() - 1000;
        prefs.edit().putLong("key_phone_boost_time", last).commit();
        fire(BOOST);
        assertEquals(last + HOUR, alarm(BOOST).getTriggerAtMs());
        // Neither case posts a notification.
        assertEquals("none", runKeepAlive());
    }

    @Test
    public void junkAlarmPostsCleanNotificationWithDaysSinceTheLast() throws Exception {
        // never notified: the days are capped at 30
        fire(JUNK);
        assertEquals("action_junk_clean_notify", runKeepAlive());
        // The check leaves the day count in a static field of JunkCleanConf.
        assertEquals(30, JunkCleanConf.junkDurationDays);
        assertEquals(ZVHMActivity.class.getName(), tap("Clean").getComponent().getClassName());
        assertTrue(text(notification("Clean")).contains("30 days"));
        // The next junk check is one day after this notification.
        assertNear(prefs.getLong("key_junk_clean_time", 0) + DAY, alarm(JUNK).getTriggerAtMs());
        // two and a half days since the last one, on a new day's count: 2 days
        prefs.edit().clear().putLong("key_junk_clean_time", System.currentTimeMillis() - DAY * 5 / 2).commit();
        fire(JUNK);
        assertEquals("action_junk_clean_notify", runKeepAlive());
        assertEquals(2, JunkCleanConf.junkDurationDays);
    }

    @Test
    public void screenOnRunsTheChecksAndScreenOffDropsTheRetry() throws Exception {
        final List<Message> received = new ArrayList<>();
        // Receives the messages AsyncUtils sends to its targets; Message.obtain copies each one,
        // since the original can be recycled after dispatch.
        AsyncUtils.registerTarget(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                received.add(Message.obtain(msg));
            }
        });
        // 50% is below the condition, so the screen-on boost check does not notify.
        setMemoryUsage(50);
        screen(Intent.ACTION_SCREEN_ON);
        assertEquals(2457, received.get(0).what);
        // The first message carries the screen-on intent as its object.
        assertEquals(Intent.ACTION_SCREEN_ON, ((Intent) received.get(0).obj).getAction());
        runKeepAlive();
        assertNull(notification("Boost"));
        // screen off removes the boost check's 60 s retry
        screen(Intent.ACTION_SCREEN_OFF);
        // Raised to 90 so that a retry left in place would notify.
        setMemoryUsage(90);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        waitForWorker();
        runKeepAlive();
        assertNull(notification("Boost"));
        // the next screen on checks again
        screen(Intent.ACTION_SCREEN_ON);
        runKeepAlive();
        // The new screen-on check sees 90% and posts the boost notification.
        assertEquals(ZVHMActivity.class.getName(), tap("Boost").getComponent().getClassName());
    }

    @Test
    public void keepAliveServiceStaysInForegroundAndFollowsTheActivities() {
        // started in the foreground at app start
        Intent start = shadowOf(app).getNextStartedService();
        // Skips other services started at app start until the keep-alive start is found.
        while (!OCKeepAliveService.class.getName().equals(start.getComponent().getClassName())) {
            start = shadowOf(app).getNextStartedService();
        }
        // Start flags 0 and start id 1.
        OCKeepAliveService service = Robolectric.buildService(OCKeepAliveService.class, start)
                .create().startCommand(0, 1).get();
        Notification ongoing = shadowOf(service).getLastForegroundNotification();
        // The foreground notification is marked ongoing.
        assertTrue((ongoing.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // started again by BCKeepPullReceiver
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals(OCKeepAliveService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        // activities started: foreground; stopped: background 500 ms after the last stop, whose
        // report replaces the first stop's
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        // Runs the lifecycle callbacks that report the activities as started.
        idle();
        String fg = app.getString(R.string.keep_alive_text_foreground);
        assertEquals(fg, text(shadowOf(service).getLastForegroundNotification()));
        first.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        second.pause().stop();
        // The first stop came at t, the second at t + 300; at t + 799 only 499 ms have passed
        // since the second, so the text is still foreground.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        assertEquals(fg, text(shadowOf(service).getLastForegroundNotification()));
        // 500 ms after the last stop the text switches, so the first stop's timer was replaced.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(app.getString(R.string.keep_alive_text_background), text(shadowOf(service).getLastForegroundNotification()));
    }

    private static void idle() {
        // Runs only what is due now; the clock does not move.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Times are taken by several calls of the clock. */
    private static void assertNear(long expected, long actual) {
        // Allows a 5000 ms gap either way.
        assertTrue(expected + " ~ " + actual, Math.abs(expected - actual) < 5000);
    }

    private void setMemoryUsage(int percent) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // A total of 1000 MiB.
        info.totalMem = 1000L * 1024 * 1024;
        // Multiplies before dividing so the percentage is not truncated: 90 gives 100 MiB
        // available, 90% used.
        info.availMem = info.totalMem * (100 - percent) / 100;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
    }

    /** The latest alarm booked for the action. */
    private ScheduledAlarm alarm(String action) {
        // Stays null when no alarm matches, so callers fail with a NullPointerException.
        ScheduledAlarm found = null;
        for (ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                // Later matches overwrite earlier ones, so the last booked alarm wins.
                found = alarm;
            }
        }
        return found;
    }

    /** Fires the trigger's alarm, then waits for its check on the worker thread. */
    private void fire(String action) throws Exception {
        // Runs the alarm's PendingIntent, which sends the broadcast to the receiver.
        shadowOf(am).fireAlarm(alarm(action));
        // Delivers the broadcast on the main looper before waiting for the worker.
        idle();
        waitForWorker();
    }

    private void screen(String action) throws Exception {
        app.sendBroadcast(new Intent(action));
        idle();
        waitForWorker();
    }

    private static void waitForWorker() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // Counts down once the worker reaches a task posted after the check.
        AsyncUtils.postToWorker(done::countDown);
        // Fails if 5 s pass without the worker reaching the latch.
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    /** Runs OCKeepAliveService for each start asked for; returns the last notify action. */
    private String runKeepAlive() {
        String action = "none";
        Intent intent;
        // Drains every queued start; starts of other services are dropped.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (OCKeepAliveService.class.getName().equals(intent.getComponent().getClassName())) {
                Robolectric.buildService(OCKeepAliveService.class, intent).create().startCommand(0, 1);
                // Starts without an action keep the earlier value; with none found the result
                // stays "none".
                action = intent.getAction() != null ? intent.getAction() : action;
            }
        }
        return action;
    }

    /** The posted notification whose tap opens the main screen with intent_goto goTo. */
    private Notification notification(String goTo) {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            // Matches by the intent_goto extra of the notification's content intent.
            if (goTo.equals(shadowOf(n.contentIntent).getSavedIntent().getStringExtra("intent_goto"))) {
                return n;
            }
        }
        // Null lets tests assert that no such notification was posted.
        return null;
    }

    private Intent tap(String goTo) {
        // Throws a NullPointerException when no matching notification was posted.
        return shadowOf(notification(goTo).contentIntent).getSavedIntent();
    }

    private static String text(Notification n) {
        // String.valueOf turns missing text into "null" rather than throwing.
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }
}
