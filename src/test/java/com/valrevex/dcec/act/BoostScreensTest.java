/*
 * Robolectric tests for the boost screens FCFBActivity, XIOTBActivity and JTDBActivity and for the
 * SFBMActivity battery saver. MemoryShadow stands behind ActivityManager: it records every kill
 * with its looper time and reports memory from each pid. setUp installs three running packages as
 * pids 101 to 103, the third flagged as a system app, then clears the kill records, resets the
 * static guide flags and enables auto boost. The tests advance the boost engine's worker and the
 * main-looper animations with idleUntil, then check which packages were killed, the stored boost
 * times and the texts shown.
 */
package com.valrevex.dcec.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.BatteryManager;
import android.os.Debug;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valrevex.dcec.db.AttributionPrefs;
import com.valrevex.dcec.ui.lock.BoostFragment;
import com.valrevex.dcec.ui.lock.BoostResultFragment;
import com.valrevex.dcec.ui.view.dialog.DisableDialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import mobile.discount.cheep.in.free.R;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BoostScreensTest.MemoryShadow.class)
public class BoostScreensTest {
    /** three is a system app. */
    private static final List<String> PACKAGES = Arrays.asList("com.example.one", "com.example.two", "com.example.three");
    /** 1 + 2 + 3 GB of memory: 6 GB freed, past int's range in bytes. */
    private static final String FREED = "6.0 GB";

    /** Packages killed, in order, and the (looper) times of the kills. */
    static final List<String> killed = new ArrayList<>();
    static final List<Long> killTimes = new ArrayList<>();

    /** Notes every kill; pid 101 holds 1 GB, 102 2 GB, 103 3 GB. */
    @Implements(ActivityManager.class)
    public static class MemoryShadow extends ShadowActivityManager {
        @Implementation
        @Override
        protected void killBackgroundProcesses(String packageName) {
            // Calling super keeps the base shadow's own kill handling in place.
            super.killBackgroundProcesses(packageName);
            // Kills come from the engine's worker thread while the test thread reads the lists, so
            // both lists are updated under one lock.
            synchronized (killed) {
                killed.add(packageName);
                killTimes.add(SystemClock.uptimeMillis());
            }
        }

        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new Debug.MemoryInfo();
                // dalvikPss is in kB, so for example pid 103 gives 3 << 20 = 3145728 kB, which is
                // 3 GB; the three add up to 6 GB.
                infos[i].dalvikPss = (pids[i] - 100) << 20;
            }
            return infos;
        }
    }

    private Application app;
    private ShadowActivityManager am;
    private AttributionPrefs prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        am = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        for (int i = 0; i < PACKAGES.size(); i++) {
            PackageInfo info = new PackageInfo();
            info.packageName = PACKAGES.get(i);
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = info.packageName;
            // Only index 2, com.example.three, gets the system flag.
            info.applicationInfo.flags = i == 2 ? ApplicationInfo.FLAG_SYSTEM : 0;
            shadowOf(app.getPackageManager()).installPackage(info);
            // Pids 101 + i line up with the memory MemoryShadow reports for each pid.
            processes.add(new ActivityManager.RunningAppProcessInfo(info.packageName, 101 + i, new String[]{info.packageName}));
        }
        am.setProcesses(processes);
        killed.clear();
        killTimes.clear();
        prefs = new AttributionPrefs(app);
        prefs.setAutoBoostEnabled(true);
        // These flags are static and persist between tests, so each starts with every guide off
        // unless a test turns it on.
        AttributionPrefs.appUsageGuideBack = false;
        AttributionPrefs.notifiGuideBack = false;
        AttributionPrefs.boostResultGuide = false;
    }

    /** Idles the main looper in 100 ms steps, letting the engine's worker run, until done (at most maxMs). */
    private void idleUntil(BooleanSupplier done, long maxMs) throws InterruptedException {
        // t counts looper time, not real time. The 20 ms real sleep before each 100 ms step lets
        // the worker thread get ahead, so maxMs 8000 allows at most 80 steps.
        for (long t = 0; t < maxMs && !done.getAsBoolean(); t += 100) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void confirm(DialogFragment dialog) {
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the click's result so that the prefs can be checked right after.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fastBoostKillsAppsShowsFreedMemoryAndCloses() throws Exception {
        long start = SystemClock.uptimeMillis();
        FCFBActivity activity = Robolectric.buildActivity(FCFBActivity.class).setup().get();
        // The boost time is stored as soon as the screen is set up.
        assertTrue(prefs.getLastBoostTime() > 0);
        // Runs about 5.8 s of looper time, short of the summary's 6 s minimum.
        idleUntil(() -> SystemClock.uptimeMillis() - start >= 5800, 8000);
        // one at a time, at least 100 ms apart
        assertEquals(PACKAGES, killed);
        assertTrue(killTimes.get(1) - killTimes.get(0) >= 100 && killTimes.get(2) - killTimes.get(1) >= 100);
        // the summary waits for the 6 s minimum
        assertEquals("", text(activity, R.id.ca));
        idleUntil(() -> text(activity, R.id.ca).length() > 0, 1000);
        // The summary is a prefix string, the freed amount "6.0 GB" and a suffix string.
        assertEquals(app.getString(R.string.c2) + FREED + app.getString(R.string.bp), text(activity, R.id.ca));

        // the menu's Disable opens the dialog; confirming turns auto boost off
        activity.findViewById(R.id.cz).performClick();
        ((ListView) shadowOf(app).getLatestPopupWindow().getContentView()).performItemClick(null, 0, 0);
        // The menu item's handling runs on the looper, and the dialog fragment is only there to
        // find after it.
        shadowOf(Looper.getMainLooper()).idle();
        confirm((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("disable_dialog"));
        assertFalse(prefs.isAutoBoostEnabled());
        // Disabling from this screen turns off only auto boost; charge lock stays on, unlike the
        // fragment case further down.
        assertTrue(prefs.isChargeLockEnabled());

        // the close button counts down and finishes the screen
        idleUntil(activity::isFinishing, 8000);
        // The close button is visible by the time the countdown finishes the screen.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cv).getVisibility());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fastBoostWithNothingRunningSaysAlreadyAtBest() throws Exception {
        // An empty process list leaves nothing to kill.
        am.setProcesses(new ArrayList<>());
        FCFBActivity activity = Robolectric.buildActivity(FCFBActivity.class).setup().get();
        idleUntil(() -> text(activity, R.id.ca).length() > 0, 8000);
        assertEquals(app.getString(R.string.c4), text(activity, R.id.ca));
        assertTrue(killed.isEmpty());
    }

    @Test
    public void shortcutBoostHidesMenuPostponesAndShowsSelectedMemory() throws Exception {
        prefs.setAutoBoostPending(true);
        XIOTBActivity activity = Robolectric.buildActivity(XIOTBActivity.class).setup().get();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.cz).getVisibility());
        // A launch without an entry point clears the pending auto boost.
        assertFalse(prefs.isAutoBoostPending());
        // half of the default 3600000 ms interval before now
        assertEquals(System.currentTimeMillis() - 1800000, prefs.getLastBoostTime(), 5000);

        idleUntil(() -> text(activity, R.id.message).length() > 0, 8000);
        assertEquals(PACKAGES, killed);
        // This screen writes the amount without a space, "6.0GB", followed by its own suffix.
        assertEquals("6.0GB" + app.getString(R.string.fd), text(activity, R.id.message));

        // launched from the app: menu shown, a pending auto boost stays
        prefs.setAutoBoostPending(true);
        ShadowChoreographer.setPaused(true); // frames follow the clock, so the rocket is still looping below
        ActivityController<XIOTBActivity> fromApp = Robolectric.buildActivity(XIOTBActivity.class,
                new Intent(app, XIOTBActivity.class).putExtra("entry_point", "Main")).setup();
        assertEquals(View.VISIBLE, fromApp.get().findViewById(R.id.cz).getVisibility());
        // Launched with the "Main" entry point, the screen shows its menu and leaves the pending
        // flag set.
        assertTrue(prefs.isAutoBoostPending());
        // closed mid-boost: the rocket stops
        View rocket = fromApp.get().findViewById(R.id.cb);
        // Waits until the rocket has moved before the screen is destroyed.
        idleUntil(() -> rocket.getTranslationY() > 0, 2000);
        fromApp.destroy();
        float y = rocket.getTranslationY();
        idleUntil(() -> false, 300);
        // After another 300 ms of looper time the rocket has not moved.
        assertEquals(y, rocket.getTranslationY(), 0);
    }

    @Test
    public void boostScreenBoostsThenShowsResultAndUsageGuide() throws Exception {
        AttributionPrefs.boostResultGuide = true;
        // MODE_ERRORED denies usage access, so going back later brings up the guide dialog.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        JTDBActivity activity = Robolectric.buildActivity(JTDBActivity.class).setup().get();
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.eh) instanceof BoostResultFragment, 8000);

        assertEquals(PACKAGES, killed);
        // Here the boost time is set to now, not half an interval back as on the shortcut screen.
        assertTrue(System.currentTimeMillis() - prefs.getLastBoostTime() < 5000);
        assertEquals(app.getString(R.string.c2) + FREED + app.getString(R.string.bp), text(activity, R.id.boost_result_text));
        // With the result guide flag set, the result screen starts LVBPActivity.
        assertEquals(LVBPActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // back with the usage guide flag and no usage access: the guide dialog, whose Allow opens the settings
        AttributionPrefs.appUsageGuideBack = true;
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // The guide dialog holds back the screen, so back does not finish it.
        assertFalse(activity.isFinishing());
        confirm((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("permission_guide"));
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void boostScreenRightAfterABoostSaysSoAndBackLeaves() throws Exception {
        // With a boost just done, the screen stays on BoostFragment and kills nothing.
        prefs.saveLastBoostTime();
        JTDBActivity activity = Robolectric.buildActivity(JTDBActivity.class).setup().get();
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.eh) instanceof BoostFragment, 8000);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.eh) instanceof BoostFragment);
        assertTrue(killed.isEmpty());
        // No result guide is started in that case.
        assertNull(shadowOf(app).getNextStartedActivity());

        // shown from a fragment (as on the charging lock screen) the disable dialog turns that screen off instead
        Fragment parent = activity.getSupportFragmentManager().findFragmentById(R.id.eh);
        DisableDialogFragment.newInstance().show(parent.getChildFragmentManager(), "disable_dialog");
        shadowOf(Looper.getMainLooper()).idle();
        confirm((DialogFragment) parent.getChildFragmentManager().findFragmentByTag("disable_dialog"));
        assertFalse(prefs.isChargeLockEnabled());
        assertTrue(prefs.isAutoBoostEnabled());

        activity.onBackPressed();
        // With no guide pending, back leaves at once.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void batterySaverShowsBatteryAndStopsTheListedApps() throws Exception {
        // The sticky broadcast gives the battery saver a level of 50 while charging, which it
        // reads when created.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 50)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        Robolectric.buildActivity(ZVHMActivity.class, new Intent(app, ZVHMActivity.class)
                .putExtra("intent_goto", "BatterySaver")).setup().pause().stop().destroy();
        SFBMActivity activity = Robolectric.buildActivity(SFBMActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals("Battery: 50%", text(activity, R.id.battery_level));
        assertEquals("75 min to full charge", text(activity, R.id.battery_minutes));
        View stop = activity.findViewById(R.id.absd_stop);
        idleUntil(stop::isShown, 8000);
        // Two apps, because the system app is left out of the list.
        assertEquals(app.getString(R.string.absd_saving, 2), text(activity, R.id.absd_saving));
        assertEquals(2, ((ListView) activity.findViewById(R.id.absd_list)).getCount());
        String stopped = app.getString(R.string.absd_stopped, 2);
        stop.performClick();
        idleUntil(() -> text(activity, R.id.absd_apps).equals(stopped), 8000);
        assertEquals(stopped, text(activity, R.id.absd_apps));
        // Only the first two packages are killed; the system app is spared.
        assertEquals(PACKAGES.subList(0, 2), killed);
    }
}
