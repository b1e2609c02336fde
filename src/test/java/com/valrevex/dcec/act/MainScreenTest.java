/*
 * Robolectric tests that drive the launch splash, the main screen with its pager and bottom bar,
 * intent_goto routing, event-bus colours, the rate dialog and shortcut, the tab list entries and
 * the junk clean screen. setUp starts from a fresh install: usage access is not granted, and the
 * remote auto-boost flag is saved so tearDown can restore it. Every activity built through start
 * is kept in controllers and taken down after the test. Work queued as idle handlers only runs
 * through idle(), and next or route read the next started screen one at a time.
 */
package com.valrevex.dcec.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.peldavex.lhku.util.firebase.remoteconf.config.AutoBoostConfigure;
import com.valrevex.dcec.db.AttributionPrefs;
import com.valrevex.dcec.event.ChangeColorEvent;
import com.valrevex.dcec.ui.lock.HomeFragment;
import com.valrevex.dcec.ui.lock.MeFragment;
import com.valrevex.dcec.ui.lock.ToolsFragment;
import com.valrevex.dcec.ui.view.dialog.RateDialogHelper;
import com.valrevex.dcec.ui.view.widgets.BottomNavigationBar;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import mobile.discount.cheep.in.free.R;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private Application app;
    private AttributionPrefs prefs;
    /**
     * Filled only by start and open; splash builds its CNCVActivity directly, so that one is never
     * torn down here.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    /**
     * Remote flag value before the test; a test writes enable directly, so tearDown puts this
     * value back.
     */
    private boolean autoBoostOffered;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = new AttributionPrefs(app);
        // As on a fresh install: usage access not granted.
        usageAccess(AppOpsManager.MODE_DEFAULT);
        // Read from the shared config holder, which outlives a single test.
        autoBoostOffered = AutoBoostConfigure.getCurrentConfigure().enable;
        // Runs work queued at app start so it cannot land in the middle of a test.
        idle(0);
    }

    @After
    public void tearDown() {
        // Unregisters the main screens from the process-wide EventBus.
        for (ActivityController<?> c : controllers) {
            // Walks each controller through the lifecycle in order rather than destroying it
            // straight from resumed.
            c.pause().stop().destroy();
        }
        AutoBoostConfigure.getCurrentConfigure().enable = autoBoostOffered;
        // Flushes anything the destroyed screens left on the main looper.
        idle(0);
    }

    /** Robolectric runs idle handlers (AsyncUtils.enqueueSerial) only after a dispatched message. */
    private static void idle(long ms) {
        // Advances the clock by ms, running whatever falls due; the empty post then gives the
        // looper one message to dispatch, so idle handlers get their turn in the following idle().
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        new Handler(Looper.getMainLooper()).post(() -> { });
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends Activity> ActivityController<T> start(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start, post-create and resume, so it is
        // visible and registered for events when this returns.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(c);
        return c;
    }

    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        return start(cls, intent).get();
    }

    private static String next(Activity a) {
        // Each call pops one intent from the shadow's queue, so a second call sees only a later
        // start.
        Intent i = shadowOf(a).getNextStartedActivity();
        // Explicit intents give a class name; implicit ones, such as the usage access settings
        // screen, give their action; an empty queue gives null.
        return i == null ? null : i.getComponent() != null ? i.getComponent().getClassName() : i.getAction();
    }

    private void usageAccess(int mode) {
        // Sets the usage-stats app-op for this app's uid and package: MODE_DEFAULT leaves access
        // ungranted, MODE_ALLOWED grants it.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), mode);
    }

    /** Runs one splash; returns the one screen it opened after its animations. */
    private String splash() {
        long start = SystemClock.uptimeMillis();
        // Built with no intent and kept out of controllers, so each call is an independent launch.
        CNCVActivity a = Robolectric.buildActivity(CNCVActivity.class).setup().get();
        idle(0);
        // Robolectric plays the animations through, moving the clock on.
        assertTrue(SystemClock.uptimeMillis() - start >= 5400);
        String opened = next(a);
        // A second empty read proves that exactly one screen was opened.
        assertNull(next(a));
        assertTrue(a.isFinishing());
        return opened;
    }

    @Test
    public void splashOpensOneScreenAndCountsTheLaunch() {
        // On empty prefs the first launch opens the combined guide, and the stored count goes from
        // 0 to 1.
        assertEquals(NFCombinedGuideActivity.class.getName(), splash());
        assertEquals(1, prefs.getLaunchCount());
    }

    @Test
    public void splashOffersEachGuideOnceOnEveryThirdLaunch() {
        // With auto boost already on, the first launch goes straight to the main screen.
        prefs.setAutoBoostEnabled(true);
        assertEquals(ZVHMActivity.class.getName(), splash());
        // Resetting the count to 0 makes the next splash a first launch again; with Non-organic
        // attribution it opens XQFBGActivity instead.
        prefs.setLaunchCount(0);
        prefs.setAfStatus("Non-organic");
        assertEquals(XQFBGActivity.class.getName(), splash());
        // The same state a second time, now at count 1, goes to the main screen: that guide is not
        // offered again.
        assertEquals(ZVHMActivity.class.getName(), splash());
        prefs.setAutoBoostEnabled(false);
        // With auto boost off and a stored count of 3, the combined guide comes back.
        prefs.setLaunchCount(3);
        assertEquals(NFCombinedGuideActivity.class.getName(), splash());
        prefs.setLaunchCount(6);
        // At a stored count of 6 the main screen opens; the combined guide was already offered at
        // 3.
        assertEquals(ZVHMActivity.class.getName(), splash());
        // Each splash adds one: 6 + 1 = 7.
        assertEquals(7, prefs.getLaunchCount());

        // Wipes every attribution pref, as on a fresh install.
        app.getSharedPreferences("attribution_prefs", 0).edit().clear().commit();
        prefs.setSecondaryFeatureEnabled(true);
        AutoBoostConfigure.getCurrentConfigure().enable = false;
        // With the remote flag off and the secondary feature on, even a first launch skips the
        // guides.
        assertEquals(ZVHMActivity.class.getName(), splash());
    }

    private static ViewGroup item(BottomNavigationBar bar, int i) {
        // Each bar child wraps a group holding the icon at index 0 and, at index 1, the view whose
        // visibility the tests check.
        return (ViewGroup) ((ViewGroup) bar.getChildAt(i)).getChildAt(0);
    }

    private static int icon(BottomNavigationBar bar, int i) {
        // Compares by the resource id the icon drawable was inflated from, read through its
        // Robolectric shadow.
        return shadowOf(((ImageView) item(bar, i).getChildAt(0)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void mainScreenPagesFollowTheBarAndSurviveRecreate() {
        ActivityController<ZVHMActivity> c = start(ZVHMActivity.class, null);
        ViewPager pager = c.get().findViewById(R.id.qs);
        BottomNavigationBar bar = c.get().findViewById(R.id.cg);
        // Three pages, one per bar item.
        assertEquals(3, pager.getAdapter().getCount());
        // At start tab 0 is selected and shows bu, tab 1 shows the unselected bx, and tab 1's
        // extra view is shown.
        assertEquals(R.mipmap.bu, icon(bar, 0));
        assertEquals(R.mipmap.bx, icon(bar, 1));
        assertEquals(View.VISIBLE, item(bar, 1).getChildAt(1).getVisibility());

        bar.getChildAt(2).performClick();
        // 500 ms lets the page change settle before the pager is read.
        idle(500);
        assertEquals(2, pager.getCurrentItem());
        // Deselecting tab 0 swaps its icon to bt; the newly selected tab 2 shows bw.
        assertEquals(R.mipmap.bt, icon(bar, 0));
        assertEquals(R.mipmap.bw, icon(bar, 2));
        // Visiting tab 2 does not count; only page 1 sets this flag.
        assertFalse(prefs.isSecondTabVisited());

        // Moving the pager moves the bar too, and landing on page 1 hides the extra view and
        // stores the visit.
        pager.setCurrentItem(1);
        assertEquals(1, bar.getSelectedItemIndex());
        assertEquals(View.GONE, item(bar, 1).getChildAt(1).getVisibility());
        assertTrue(prefs.isSecondTabVisited());

        c.recreate();
        idle(500);
        // Views are looked up again because the old ones belong to the destroyed instance.
        bar = c.get().findViewById(R.id.cg);
        // The selected page, the bar index and the hidden view all survive the recreate.
        assertEquals(1, ((ViewPager) c.get().findViewById(R.id.qs)).getCurrentItem());
        assertEquals(1, bar.getSelectedItemIndex());
        assertEquals(View.GONE, item(bar, 1).getChildAt(1).getVisibility());
    }

    private static String route(ActivityController<ZVHMActivity> c, String goTo) {
        // newIntent delivers the extra to the running screen, as a second launch would, without
        // building a new one.
        c.newIntent(new Intent(c.get(), ZVHMActivity.class).putExtra("intent_goto", goTo));
        return next(c.get());
    }

    @Test
    public void mainScreenRoutesIntentGoto() {
        ActivityController<ZVHMActivity> c = start(ZVHMActivity.class, null);
        ZVHMActivity a = c.get();
        // An instance started with no intent opens nothing.
        assertNull(next(a));
        assertEquals(JTDBActivity.class.getName(), route(c, "Boost"));
        assertEquals(OGCJActivity.class.getName(), route(c, "Clean"));
        assertEquals(SFBMActivity.class.getName(), route(c, "BatterySaver"));
        assertEquals(JNNCEActivity.class.getName(), route(c, "NotificationCleaner"));
        assertEquals(NYSActivity.class.getName(), route(c, "Setting"));
        // An empty goto value opens nothing.
        assertNull(route(c, ""));
        // Cooler needs usage access, which setUp leaves ungranted, so the permission guide opens
        // and names the feature.
        c.newIntent(new Intent(app, ZVHMActivity.class).putExtra("intent_goto", "Cooler"));
        Intent guide = shadowOf(a).getNextStartedActivity();
        assertEquals(EBPermissionGuideActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals("CPU Cooler", guide.getStringExtra("feature"));
        usageAccess(AppOpsManager.MODE_ALLOWED);
        prefs.setNotifyCleanEnabled(true);
        // Once access is granted and notification cleaning is enabled, both gotos reach their real
        // screens.
        assertEquals(NSCActivity.class.getName(), route(c, "Cooler"));
        assertEquals(TTNCActivity.class.getName(), route(c, "NotificationCleaner"));

        // This goto opens the system usage access settings, so next returns the intent's action.
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, route(c, "TPAppUsgGuideActivity"));
        assertNull(next(a));
        // The same start was made for a result, with request code 1.
        assertEquals(1, shadowOf(a).getNextStartedActivityForResult().requestCode);
        // The toast appears only after the clock has moved on by up to one second.
        idle(1000);
        assertEquals(app.getString(R.string.usage_access_guide), ShadowToast.getTextOfLatestToast());
        // a recreate does not route the starting intent again
        c = start(ZVHMActivity.class, new Intent(app, ZVHMActivity.class).putExtra("intent_goto", "Setting"));
        // The goto in the starting intent is routed during setup.
        assertEquals(NYSActivity.class.getName(), next(c.get()));
        c.recreate();
        assertNull(next(c.get()));
    }

    @Test
    public void mainScreenEventsRateDialogAndShortcut() {
        // With a stored launch count of 3 the first main screen shows the rate dialog.
        prefs.setLaunchCount(3);
        ZVHMActivity a = open(ZVHMActivity.class, null);
        // The event carries the status bar colour first and the bar background second; any
        // registered main screen applies them.
        EventBus.getDefault().post(new ChangeColorEvent(Color.RED, Color.GREEN));
        assertEquals(Color.RED, a.getWindow().getStatusBarColor());
        assertEquals(Color.GREEN, ((ColorDrawable) a.findViewById(R.id.cg).getBackground()).getColor());

        assertTrue(RateDialogHelper.with(a).getDialog().isShowing());
        ZVHMActivity again = open(ZVHMActivity.class, null);
        // A second main screen shows no dialog once one has been shown.
        assertNull(RateDialogHelper.with(again).getDialog());

        // Collects every broadcast with the launcher's install-shortcut action.
        List<Intent> shortcuts = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).toList();
        // Two main screens were opened, yet only one shortcut request was sent.
        assertEquals(1, shortcuts.size());
        Intent target = shortcuts.get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        // The shortcut launches an activity alias rather than a class in the app's own package.
        assertEquals("mobile.discount.cheep.in.free.alias.SplashActivityTwo", target.getComponent().getClassName());
    }

    private static void click(ZVHMActivity a, Class<? extends Fragment> tab, int position) {
        // Every attached fragment of the given class gets the click, not just the first one found.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                ListView list = f.getView().findViewById(R.id.entry_list);
                // The view can be null because performItemClick only uses it to pass on to the
                // listener; position doubles as the row id.
                list.performItemClick(null, position, position);
            }
        }
    }

    @Test
    public void tabEntriesOpenTheirScreens() {
        ZVHMActivity a = open(ZVHMActivity.class, null);
        // Each row holds the tab fragment, the list position and the screen expected to open; Home
        // entry 2 opens the permission guide because usage access is not granted.
        Object[][] entries = {{HomeFragment.class, 0, JTDBActivity.class}, {HomeFragment.class, 1, OGCJActivity.class},
                {HomeFragment.class, 2, EBPermissionGuideActivity.class}, {HomeFragment.class, 3, SFBMActivity.class},
                {ToolsFragment.class, 0, JNNCEActivity.class},
                {ToolsFragment.class, 1, com.gepx.bmns.app.act.FZLockMasterActivity.class},
                {ToolsFragment.class, 2, YKAMActivity.class}, {MeFragment.class, 0, NYSActivity.class},
                {MeFragment.class, 1, OEAIActivity.class}, {MeFragment.class, 2, FXCVAActivity.class}};
        for (Object[] e : entries) {
            // next pops the intent, so each row sees only its own click.
            click(a, (Class<? extends Fragment>) e[0], (Integer) e[1]);
            assertEquals(((Class<?>) e[2]).getName(), next(a));
        }
        // With is_lock false, the same Tools entry opens NXLockDeleteSelfPwdActivity instead of
        // FZLockMasterActivity.
        app.getSharedPreferences("app_lock_prefs", 0).edit().putBoolean("is_lock", false).commit();
        click(a, ToolsFragment.class, 1);
        assertEquals(com.gepx.bmns.app.act.NXLockDeleteSelfPwdActivity.class.getName(), next(a));
    }

    /** Idles until the background work changes t's text from the given one (at most 10 s). */
    private static String changed(TextView t, String from) throws InterruptedException {
        // Polls at most 200 × 50 ms = 10 s of real time, since the scan runs on another thread;
        // each round idles the main looper so posted results are applied.
        for (int i = 0; i < 200 && t.getText().toString().equals(from); i++) {
            Thread.sleep(50);
            idle(0);
        }
        // Returns the text even if it never changed, so the caller's assertion shows the stuck
        // value.
        return t.getText().toString();
    }

    @Test
    public void junkCleanListsTheRulesJunkAndCleansIt() throws Exception {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(wechat);
        // app cache (has_reg), residual of UC (with an apk in it), ad cache, apk; then what stays
        String dir = "tencent/MicroMsg/0123456789abcdef0123456789abcdef/";
        // Entries 0 to 3 are junk of four kinds; entries 4 to 6 must survive the clean.
        String[] paths = {dir + "image2/a", "UCDownloads/b.apk", ".vungle/c", "Download/d.apk",
                dir + "e", "tencent/MicroMsg/f/image2/g", "Download/h.txt"};
        for (String p : paths) {
            File f = new File(Environment.getExternalStorageDirectory(), p);
            f.getParentFile().mkdirs();
            // 100 bytes each, so the four junk files add up to 4 × 100 = 400B.
            Files.write(f.toPath(), new byte[100]);
        }
        ActivityController<ZVHMActivity> c = start(ZVHMActivity.class, null);
        c.newIntent(new Intent(app, ZVHMActivity.class).putExtra("intent_goto", "Clean"));
        // Opens the clean screen with the intent the Clean goto started.
        OGCJActivity a = open(OGCJActivity.class, shadowOf(c.get()).getNextStartedActivity());
        TextView total = a.findViewById(R.id.clean_total);
        // Waits until the scan replaces the scanning text.
        String found = changed(total, app.getString(R.string.main_clean_scanning));
        assertEquals(app.getString(R.string.main_clean_total, "400B"), found);
        // One list row per junk kind.
        assertEquals(4, ((ListView) a.findViewById(R.id.clean_list)).getCount());
        a.findViewById(R.id.clean_button).performClick();
        // The freed total matches the 400B that was found.
        assertEquals(app.getString(R.string.main_clean_freed, "400B"), changed(total, found));
        for (int i = 0; i < paths.length; i++) {
            // Files 0 to 3 are gone and files 4 to 6 are still there.
            assertEquals(i > 3, new File(Environment.getExternalStorageDirectory(), paths[i]).exists());
        }
        total = open(OGCJActivity.class, null).findViewById(R.id.clean_total);
        // A fresh scan after cleaning finds nothing.
        assertEquals(app.getString(R.string.main_clean_none), changed(total, app.getString(R.string.main_clean_scanning)));
    }
}
