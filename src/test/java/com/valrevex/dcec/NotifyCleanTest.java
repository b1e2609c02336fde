/*
 * Robolectric tests for the notification cleaner. They cover the JNNCEActivity prompt, the
 * KENotifiCleanService job that keeps stored apps in step with launcher apps, the
 * QNNotifiListenerService that removes notifications from stored apps once cleaning is on, and
 * TTNCActivity, which lists counts per app. setUp drains the work from app start so that each test
 * sees only the services and activities it starts itself, and closeDatabase closes the LitePal
 * database after each test. The helpers fake apps through the shadow PackageManager, run the job
 * until it stops itself, and read stored packages back through NotifiAppManager.
 */
package com.valrevex.dcec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.ListView;

import com.valrevex.dcec.act.JNNCEActivity;
import com.valrevex.dcec.act.TTNCActivity;
import com.valrevex.dcec.act.ZVHMActivity;
import com.valrevex.dcec.db.AttributionPrefs;
import com.valrevex.dcec.db.mod.notifi.NotifiAppManager;
import com.valrevex.dcec.db.mod.notifi.SCNotifiAppInfo;
import com.valrevex.dcec.svc.KENotifiCleanService;
import com.valrevex.dcec.svc.QNNotifiListenerService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.tablemanager.Connector;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import mobile.discount.cheep.in.free.R;

@RunWith(RobolectricTestRunner.class)
public class NotifyCleanTest {
    /**
     * install and uninstall register and remove resolve infos against this launcher query, which
     * is how the job sees them as launcher apps.
     */
    private static final Intent LAUNCHER = new Intent(Intent.ACTION_MAIN, null).addCategory(Intent.CATEGORY_LAUNCHER);

    private Application app;
    private ShadowApplication shadowApp;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowApp = shadowOf(app);
        // Runs the main-looper work left from app start before the queues are cleared, so its
        // services and activities do not leak into the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        shadowApp.clearStartedServices();
        // Each call pops one started activity; the loop empties the queue.
        while (shadowApp.getNextStartedActivity() != null) { }
    }

    @After
    public void closeDatabase() {
        // the stand-in keeps one open database; the next test's app gets a fresh one
        Connector.getDatabase().close();
    }

    private void setListeners(String value) {
        // The secure setting is a colon-separated list of component names, and the app grants
        // itself access when its package appears in it.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", value);
    }

    /** Opens the prompt from "home" and waits for the end of its 1 s guide animation. */
    private JNNCEActivity openPromptAndEndGuide() throws InterruptedException {
        Intent intent = new Intent(app, JNNCEActivity.class).putExtra("entry_point", "home");
        ActivityController<JNNCEActivity> controller = Robolectric.buildActivity(JNNCEActivity.class, intent).create();
        View button = controller.get().findViewById(R.id.ft);
        // The button has no click listener until the guide animation ends.
        assertFalse(button.hasOnClickListeners());
        controller.start().postCreate(null).resume().visible();
        // Lottie times its frames by System.nanoTime: run frames until the animation has ended
        for (int i = 0; i < 100 && !button.hasOnClickListeners(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertTrue(button.hasOnClickListeners());
        return controller.get();
    }

    private void assertOpensCleaner(Activity activity) {
        // Enabling must store the flag, start TTNCActivity with its own entry point and finish the
        // prompt.
        assertTrue(new AttributionPrefs(app).isNotificationCleanerEnabled());
        Intent next = shadowApp.getNextStartedActivity();
        assertEquals(TTNCActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("notification_clean_prompt", next.getStringExtra("entry_point"));
        assertTrue(activity.isFinishing());
    }

    private void install(String packageName, String label) {
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = packageName;
        // The label set here is what the cleaner shows later, e.g. "Alpha".
        packageInfo.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(packageInfo);
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.activityInfo = new ActivityInfo();
        resolveInfo.activityInfo.packageName = packageName;
        resolveInfo.activityInfo.name = packageName + ".Main";
        resolveInfo.activityInfo.applicationInfo = packageInfo.applicationInfo;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(LAUNCHER, resolveInfo);
    }

    private void uninstall(String packageName) {
        shadowOf(app.getPackageManager()).removeResolveInfosForIntent(LAUNCHER, packageName);
        // An app is taken both out of the launcher list and out of the installed packages.
        shadowOf(app.getPackageManager()).removePackage(packageName);
    }

    /** Runs the job as FirebaseJobHelper starts it and waits for jobFinished. */
    private void runJob() throws InterruptedException {
        // The service stops itself when the job calls jobFinished, so the loop polls
        // isStoppedBySelf for at most 500 × 10 ms = 5 s.
        KENotifiCleanService service = Robolectric.buildService(KENotifiCleanService.class).create().startCommand(0, 0).get();
        for (int i = 0; i < 500 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(10);
        }
        assertTrue("jobFinished", shadowOf(service).isStoppedBySelf());
        // AsyncUtils keeps one thread per tag: let this run's thread end before the next run
        Thread.sleep(100);
    }

    private Set<String> storedPackages() {
        Set<String> packages = new HashSet<String>();
        for (SCNotifiAppInfo info : new NotifiAppManager(app).getApps()) {
            packages.add(info.getPackageName());
        }
        return packages;
    }

    private Set<String> set(String... packages) {
        Set<String> result = new HashSet<String>(Arrays.asList(packages));
        // Every expected set includes the app's own package, which the job stores along with the
        // faked apps.
        result.add(app.getPackageName());
        return result;
    }

    @Test
    public void openingLogsAndStartsJobAndEnableWithAccessOpensCleaner() throws InterruptedException {
        // Two listeners are enabled. The second carries the app's package with another class name,
        // and that must count as access.
        setListeners("com.other/com.other.Listener:" + app.getPackageName() + "/com.any.Listener");
        ShadowLog.clear();
        JNNCEActivity activity = openPromptAndEndGuide();

        // Opening the prompt starts the sync job.
        assertEquals(KENotifiCleanService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
        // An analytics log entry is the event name followed by its parameter map.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(l -> l.msg.equals("notify_clean_entry {source=home}")));

        activity.findViewById(R.id.ft).performClick();
        assertOpensCleaner(activity);
    }

    @Test
    public void enableWithoutAccessOpensSettingsShowsGuideOnceAndMovesOnOnlyWithAccess() throws InterruptedException {
        setListeners("com.other/com.other.Listener");
        JNNCEActivity activity = openPromptAndEndGuide();
        View button = activity.findViewById(R.id.ft);
        // Two clicks give two settings launches, and the loop checks each of them.
        button.performClick();
        button.performClick();

        ShadowActivity shadowActivity = shadowOf(activity);
        for (int i = 0; i < 2; i++) {
            ShadowActivity.IntentForResult settings = shadowActivity.getNextStartedActivityForResult();
            assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, settings.intent.getAction());
            // 4660 is the request code the prompt uses for the settings screen; results with other
            // codes are ignored later on.
            assertEquals(4660, settings.requestCode);
            // Popping the app-level record of each start leaves that queue empty, so the later
            // assertNull checks only what happens afterwards.
            shadowApp.getNextStartedActivity(); // the same start, as the app saw it
        }
        assertFalse(new AttributionPrefs(app).isNotificationCleanerEnabled());
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Two clicks show the access guide toast only once, within 500 ms.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.notification_access_guide), ShadowToast.getTextOfLatestToast());

        // back from settings without access, or another request: the prompt stays
        activity.onActivityResult(4660, Activity.RESULT_CANCELED, null);
        setListeners(app.getPackageName() + "/com.any.Listener");
        // Access is granted now, but request code 1 is not the settings request, so the prompt
        // still does nothing.
        activity.onActivityResult(1, Activity.RESULT_OK, null);
        assertNull(shadowApp.getNextStartedActivity());
        assertFalse(activity.isFinishing());
        assertFalse(new AttributionPrefs(app).isNotificationCleanerEnabled());

        // With the settings request code and access now granted, the prompt moves on to the
        // cleaner.
        activity.onActivityResult(4660, Activity.RESULT_OK, null);
        assertOpensCleaner(activity);
    }

    @Test
    public void jobKeepsStoredAppsInStepWithLauncherApps() throws InterruptedException {
        install("com.a", "Alpha");
        install("com.b", "Beta");
        // The first run marks the apps as initialised and stores both launcher apps.
        runJob();
        assertTrue(new AttributionPrefs(app).isNotifiAppsInitialized());
        assertEquals(set("com.a", "com.b"), storedPackages());

        install("com.c", "Gamma");
        runJob();
        assertEquals(set("com.a", "com.b", "com.c"), storedPackages());

        uninstall("com.a");
        runJob();
        assertEquals(set("com.b", "com.c"), storedPackages());

        uninstall("com.b");
        install("com.d", "Delta");
        // One run handles a removal and an addition together.
        runJob();
        assertEquals(set("com.c", "com.d"), storedPackages());
    }

    @Test
    public void firstRunWithUnknownPackageStillMarksInitialisedAndFinishes() throws InterruptedException {
        // The ghost resolves as a launcher activity but has no installed package behind it. The
        // job must still finish and mark initialisation, but without storing it.
        ResolveInfo ghost = new ResolveInfo();
        ghost.activityInfo = new ActivityInfo();
        ghost.activityInfo.packageName = "com.ghost";
        ghost.activityInfo.name = "com.ghost.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(LAUNCHER, ghost);
        runJob();
        assertTrue(new AttributionPrefs(app).isNotifiAppsInitialized());
        assertFalse(storedPackages().contains("com.ghost"));
    }

    private void post(QNNotifiListenerService listener, int id, String pkg) {
        // Adding the notification as active before onNotificationPosted lets the listener cancel
        // it, and lets the test read back which ids are left.
        StatusBarNotification sbn = new StatusBarNotification(pkg, pkg, id, null, 0, 0, new Notification(), Process.myUserHandle(), null, 0);
        shadowOf(listener).addActiveNotification(sbn);
        listener.onNotificationPosted(sbn);
    }

    @Test
    public void listenerCleansListedAppsOnceEnabledAndMainScreenOpensCleanerWithCounts() throws InterruptedException {
        Intent goTo = new Intent(app, ZVHMActivity.class).putExtra("intent_goto", "NotificationCleaner");
        // While the cleaner is off, the main screen's "NotificationCleaner" route opens the
        // prompt.
        Robolectric.buildActivity(ZVHMActivity.class, goTo).setup();
        assertEquals(JNNCEActivity.class.getName(), shadowApp.getNextStartedActivity().getComponent().getClassName());

        install("com.a", "Alpha");
        install("com.b", "Beta");
        runJob();
        // The listener must be declared for the notification listener interface and guarded by the
        // bind permission.
        ResolveInfo access = app.getPackageManager().resolveService(new Intent(NotificationListenerService.SERVICE_INTERFACE).setPackage(app.getPackageName()), 0);
        assertEquals(QNNotifiListenerService.class.getName(), access.serviceInfo.name);
        assertEquals(Manifest.permission.BIND_NOTIFICATION_LISTENER_SERVICE, access.serviceInfo.permission);
        QNNotifiListenerService listener = Robolectric.buildService(QNNotifiListenerService.class).create().get();
        // Id 1 arrives before cleaning is enabled, so it stays.
        post(listener, 1, "com.a");
        new AttributionPrefs(app).setNotifyCleanEnabled(true);
        post(listener, 2, "com.a");
        post(listener, 3, "com.a");
        post(listener, 4, "com.b");
        // com.x is not a stored app, so id 5 stays.
        post(listener, 5, "com.x");
        Set<Integer> left = new HashSet<Integer>();
        for (StatusBarNotification sbn : listener.getActiveNotifications()) {
            left.add(sbn.getId());
        }
        assertEquals(new HashSet<Integer>(Arrays.asList(1, 5)), left);
        // With cleaning enabled, the same route now opens the cleaner directly.
        Robolectric.buildActivity(ZVHMActivity.class, goTo).setup();
        Intent next = shadowApp.getNextStartedActivity();
        assertEquals(TTNCActivity.class.getName(), next.getComponent().getClassName());

        TTNCActivity cleaner = Robolectric.buildActivity(TTNCActivity.class, next).setup().get();
        assertEquals(app.getString(R.string.notify_clean_title), cleaner.getSupportActionBar().getTitle());
        ListView list = (ListView) cleaner.findViewById(R.id.notify_clean_list);
        // Three rows, two of which the test checks: Alpha with 2 (ids 2 and 3) and Beta with 1 (id
        // 4).
        assertEquals(3, list.getAdapter().getCount());
        Set<Object> items = new HashSet<Object>();
        for (int i = 0; i < 3; i++) {
            items.add(list.getAdapter().getItem(i));
        }
        assertTrue(items.contains(app.getString(R.string.notify_clean_count, "Alpha", 2)));
        assertTrue(items.contains(app.getString(R.string.notify_clean_count, "Beta", 1)));
    }
}
