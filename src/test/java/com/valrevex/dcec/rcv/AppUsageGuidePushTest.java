package com.valrevex.dcec.rcv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import com.valrevex.dcec.act.ZVHMActivity;
import com.valrevex.dcec.db.AppUsageGuidePrefs;
import com.valrevex.dcec.svc.JUApUsageGuideService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppUsageGuidePushTest {
    private static final String PUSH = "app.intent.action.ACTION_PUSH";
    private Application app;
    private NotificationManager nm;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        usageAccess(AppOpsManager.MODE_DEFAULT);
        shadowOf(Looper.getMainLooper()).idle();
        // leaves out the services the application starts itself
        shadowOf(app).clearStartedServices();
    }

    private void usageAccess(int mode) {
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), mode);
    }

    /** Runs the guide job; returns the notifications then showing. */
    private int runJob() {
        Robolectric.buildService(JUApUsageGuideService.class).create().startCommand(0, 1);
        return shadowOf(nm).size();
    }

    @Test
    public void pushShowsTheUsageGuideThatOpensUsageAccess() {
        app.sendBroadcast(new Intent(PUSH));
        shadowOf(Looper.getMainLooper()).idle();
        Intent job = shadowOf(app).getNextStartedService();
        assertEquals(JUApUsageGuideService.class.getName(), job.getComponent().getClassName());
        assertEquals(1, runJob());
        Notification guide = shadowOf(nm).getAllNotifications().get(0);
        Intent tap = shadowOf(guide.contentIntent).getSavedIntent();
        assertEquals(ZVHMActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("TPAppUsgGuideActivity", tap.getStringExtra("intent_goto"));
    }

    @Test
    public void onlyThePushSchedulesAndTheJobKeepsItsRules() {
        IUApUsageGuidePushReceiver receiver = new IUApUsageGuidePushReceiver();
        receiver.onReceive(app, new Intent("app.intent.action.OTHER"));
        receiver.onReceive(null, new Intent(PUSH));
        receiver.onReceive(app, null);
        assertNull(shadowOf(app).getNextStartedService());

        assertEquals(1, runJob());
        nm.cancelAll();
        assertEquals(0, runJob());
        AppUsageGuidePrefs.setLastShowTime(app, System.currentTimeMillis() - 25 * 3600 * 1000L);
        usageAccess(AppOpsManager.MODE_ALLOWED);
        assertEquals(0, runJob());
        usageAccess(AppOpsManager.MODE_DEFAULT);
        assertEquals(1, runJob());
    }
}
