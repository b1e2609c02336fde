/*
 * Robolectric tests that drive the charge lock screen with simulated battery and screen
 * broadcasts. battery() sends a sticky ACTION_BATTERY_CHANGED intent. Each test then either fires
 * screen-off and checks whether ChargeLockActivity was started, or opens the activity with open()
 * and reads its views. setUp waits for the application's battery receiver to register, drains the
 * main looper and discards activities already started, so each test sees only its own launches.
 * tearDown takes every controller kept in opened through pause, stop and destroy, and stage()
 * packs icon, label and dot state into one comparable string.
 */
package com.valrevex.dcec.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valrevex.dcec.db.AttributionPrefs;
import com.valrevex.dcec.db.mod.LockProgressStore;
import com.valrevex.dcec.event.HideSmartLockEv;
import com.valrevex.dcec.ui.lock.ClockFragment;
import com.valrevex.dcec.ui.view.dialog.DisableDialogFragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import mobile.discount.cheep.in.free.R;

@RunWith(RobolectricTestRunner.class)
public class ChargeLockTest {
    private Application app;
    private ShadowApplication shadowApp;
    /**
     * Holds the controller from each open() call and the main-screen controller, so tearDown can
     * take them down and no activity stays resumed into the next test.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws InterruptedException {
        app = RuntimeEnvironment.getApplication();
        shadowApp = shadowOf(app);
        // The application starts StateMonitor (the battery receiver) on a worker thread.
        for (int i = 0; i < 200 && !batteryReceiverRegistered(); i++) {
            Thread.sleep(50);
        }
        // The loop gives up after 200 tries of 50 ms, about 10 s; the assert then fails here
        // instead of letting later battery broadcasts go unheard.
        assertTrue(batteryReceiverRegistered());
        idle();
        // getNextStartedActivity pops one recorded start per call and returns null when none is
        // left, so this empties the list and screenOff() later returns only what the test's own
        // broadcast started.
        while (shadowApp.getNextStartedActivity() != null) { }
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * True as soon as any registered receiver's filter lists ACTION_BATTERY_CHANGED, whichever
     * component registered it.
     */
    private boolean batteryReceiverRegistered() {
        for (ShadowApplication.Wrapper wrapper : shadowApp.getRegisteredReceivers()) {
            if (wrapper.getIntentFilter().hasAction(Intent.ACTION_BATTERY_CHANGED)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs every task due on the main looper; broadcasts are delivered through it, so each helper
     * that sends one calls this before results are read.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void battery(int level, int scale, boolean plugged) {
        // Status follows the arguments: unplugged is always DISCHARGING with EXTRA_PLUGGED 0;
        // plugged gives FULL once level reaches scale (100 of 100) and CHARGING below it (50 of
        // 100). The broadcast is sticky, so activities opened afterwards can still read the last
        // state.
        int status = !plugged ? BatteryManager.BATTERY_STATUS_DISCHARGING
                : level >= scale ? BatteryManager.BATTERY_STATUS_FULL : BatteryManager.BATTERY_STATUS_CHARGING;
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, scale)
                .putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged ? BatteryManager.BATTERY_PLUGGED_AC : 0));
        idle();
    }

    /** The screen-off broadcast to the application's receiver; returns the activity it started. */
    private Intent screenOff() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        return shadowApp.getNextStartedActivity();
    }

    private ActivityController<ChargeLockActivity> open() {
        // setup() takes the activity through create, start, resume and making it visible before
        // the looper is idled.
        ActivityController<ChargeLockActivity> controller = Robolectric.buildActivity(ChargeLockActivity.class,
                new Intent(app, ChargeLockActivity.class)).setup();
        idle();
        opened.add(controller);
        return controller;
    }

    private static String text(ChargeLockActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Icons (b blinking, 1 on, 0 off), stage labels enabled, dot rows: e.g. "b00 100 110|000". */
    private static String stage(ChargeLockActivity a) {
        // Example "b00 100 110|000": the first icon blinks and the other two are off, only the
        // first label is enabled, the first dot row reads 110 and the second 000. An attached
        // animation wins over alpha, and only alpha exactly 1f counts as on.
        StringBuilder sb = new StringBuilder();
        for (int id : new int[]{R.id.nv, R.id.ep, R.id.pw}) {
            View icon = a.findViewById(id);
            sb.append(icon.getAnimation() != null ? "b" : icon.getAlpha() == 1f ? "1" : "0");
        }
        sb.append(' ');
        for (int id : new int[]{R.id.p1, R.id.oz, R.id.p2}) {
            sb.append(a.findViewById(id).isEnabled() ? "1" : "0");
        }
        for (int id : new int[]{R.id.fm, R.id.fn}) {
            ViewGroup row = (ViewGroup) a.findViewById(id);
            // A space goes before the fm row and '|' before the fn row; each row's length comes
            // from its child count in the layout.
            sb.append(id == R.id.fm ? ' ' : '|');
            for (int i = 0; i < row.getChildCount(); i++) {
                sb.append(row.getChildAt(i).getAlpha() == 1f ? "1" : "0");
            }
        }
        return sb.toString();
    }

    private static void waitForText(TextView view, String text) throws InterruptedException {
        // Polls for up to 60 × 50 ms, about 3 s. The sleep gives other threads time, and idle()
        // runs whatever they posted to the main looper; on timeout the assert reports expected and
        // actual text.
        for (int i = 0; i < 60 && !text.equals(view.getText().toString()); i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(text, view.getText().toString());
    }

    @Test
    public void screenOffWhileChargingOpensLockScreenOverKeyguard() {
        battery(50, 100, true);
        Intent started = screenOff();
        // The receiver starts the screen from a non-activity context, which on Android needs
        // FLAG_ACTIVITY_NEW_TASK.
        assertEquals(ChargeLockActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        ChargeLockActivity activity = open().get();
        // The screen must show above the keyguard and open on page 0, which holds the
        // ClockFragment.
        assertTrue(shadowOf(activity).getShowWhenLocked());
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.charge_lock_pager)).getCurrentItem());
        assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof ClockFragment);
    }

    @Test
    public void screenOffOpensNothingUnlessChargingAndEnabled() {
        // Three negative cases: unplugged, a screen-on broadcast instead of screen-off, and the
        // feature turned off in AttributionPrefs.
        battery(50, 100, false);
        assertNull(screenOff());

        battery(50, 100, true);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        assertNull(shadowApp.getNextStartedActivity());

        new AttributionPrefs(app).setChargeLockEnabled(false);
        assertNull(screenOff());
    }

    @Test
    public void hideSmartLockEvAndSlideFinishLockScreen() {
        // The lock screen closes in two ways: a posted HideSmartLockEv, or paging from the clock
        // to page 1.
        ChargeLockActivity first = open().get();
        EventBus.getDefault().post(new HideSmartLockEv());
        idle();
        assertTrue(first.isFinishing());

        ChargeLockActivity second = open().get();
        ((ViewPager) second.findViewById(R.id.charge_lock_pager)).setCurrentItem(1, false);
        idle();
        assertTrue(second.isFinishing());
    }

    @Test
    public void stagesFollowLevelAndCharging() throws InterruptedException {
        // Level 100 of scale 200 is 50%: first stage, 50 * 90 s to full.
        battery(100, 200, true);
        ChargeLockActivity activity = open().get();
        assertEquals("50%", text(activity, R.id.by));
        assertEquals("b00 100 110|000", stage(activity));
        assertEquals("Full charge in 1 h 15 min", text(activity, R.id.c0));

        // 90% charging puts the screen in the second stage; 10 points left at 90 s each is 900 s,
        // shown as 15 min. This matches 50 × 90 s = 4500 s, or 1 h 15 min, above.
        battery(90, 100, true);
        activity = open().get();
        assertEquals("1b0 010 111|110", stage(activity));
        assertEquals("Full charge in 15 min", text(activity, R.id.c0));

        // At full level the third stage blinks and the text switches to a trickle countdown
        // instead of a per-percent estimate.
        battery(100, 100, true);
        activity = open().get();
        assertEquals("11b 001 111|111", stage(activity));
        assertEquals("Trickle charging, done in 30 min", text(activity, R.id.c0));
        // The open screen follows the countdown: 50 s left round to 1 min; at 0 it is done.
        TextView status = (TextView) activity.findViewById(R.id.c0);
        // The trickle length is read from LockProgressStore rather than written into the test, so
        // moving the clock to 50 s before the end holds for any stored value.
        shadowOf(Looper.getMainLooper()).idleFor(
                Duration.ofSeconds(LockProgressStore.getInstance().getTrickleSeconds() - 50));
        waitForText(status, "Trickle charging, done in 1 min");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
        waitForText(status, "Fully charged");
        // When trickle ends, no icon blinks and all three labels are disabled, while both dot rows
        // stay full.
        assertEquals("111 000 111|111", stage(activity));

        // Discharging at 45% shows 270 min, 6 min per percent, and everything in the stage display
        // is off.
        battery(45, 100, false);
        activity = open().get();
        assertEquals("45%", text(activity, R.id.by));
        assertEquals("000 000 000|000", stage(activity));
        assertEquals("Battery left: 4 h 30 min", text(activity, R.id.c0));
    }

    @Test
    public void clockTicksOnlyWhileResumed() throws InterruptedException {
        battery(50, 100, true);
        ActivityController<ChargeLockActivity> controller = open();
        ChargeLockActivity activity = controller.get();
        TextView time = (TextView) activity.findViewById(R.id.time);
        // Waits for the clock text to be filled in at all, since the first value may not be set
        // during setup().
        for (int i = 0; i < 60 && time.length() == 0; i++) {
            Thread.sleep(50);
            idle();
        }
        // The hour has no leading zero and runs 0 to 23; the date view holds three word
        // characters, a newline and a two-digit month/day.
        assertTrue(time.getText().toString().matches("([0-9]|1[0-9]|2[0-3]):[0-5][0-9]"));
        assertTrue(text(activity, R.id.f5).matches("\\w{3}\\n[01][0-9]/[0-3][0-9]"));

        TextView percent = (TextView) activity.findViewById(R.id.by);
        battery(60, 100, true);
        waitForText(percent, "60%");

        // After pause the 70% broadcast is not shown, even after 1.5 s of waiting; resume brings
        // 70% without any new broadcast.
        controller.pause();
        battery(70, 100, true);
        Thread.sleep(1500);
        idle();
        assertEquals("60%", percent.getText().toString());

        controller.resume();
        waitForText(percent, "70%");
    }

    @Test
    public void batteryBroadcastReachesBatteryModuleThroughMainScreen() {
        // Only the main screen is open here; the level and charging flag end up in
        // LockProgressStore and each update is logged under the BatteryModule tag.
        opened.add(Robolectric.buildActivity(ZVHMActivity.class).setup());
        idle();

        battery(50, 100, true);
        assertEquals(50, LockProgressStore.getInstance().getLevel());
        assertTrue(LockProgressStore.getInstance().isCharging());
        // Type follows the stage: 1 while charging (50 × 90 s = 75 min), 2 at full (30 min of
        // trickle), 0 when discharging (45 × 6 = 270 min).
        assertEquals("update type:1, level:50, minutes:75", lastLog("BatteryModule"));

        battery(100, 100, true);
        assertEquals("update type:2, level:100, minutes:30", lastLog("BatteryModule"));

        battery(45, 100, false);
        assertFalse(LockProgressStore.getInstance().isCharging());
        assertEquals("update type:0, level:45, minutes:270", lastLog("BatteryModule"));
    }

    /**
     * With no logs for the tag, get(-1) throws and the test fails.
     */
    private static String lastLog(String tag) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void menuDisableTurnsLockScreenOff() {
        battery(50, 100, true);
        ChargeLockActivity activity = open().get();
        // The cz button opens a popup menu; its first item shows a dialog tagged "disable_dialog"
        // in the clock fragment's child fragment manager.
        activity.findViewById(R.id.cz).performClick();
        idle();
        ListView menu = findList(shadowApp.getLatestPopupWindow().getContentView());
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        idle();

        ClockFragment clock = (ClockFragment) activity.getSupportFragmentManager().getFragments().get(0);
        DialogFragment dialog = (DialogFragment) clock.getChildFragmentManager().findFragmentByTag("disable_dialog");
        assertTrue(dialog instanceof DisableDialogFragment);
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        // Confirming the dialog turns the preference off, after which screen-off starts nothing.
        assertFalse(new AttributionPrefs(app).isChargeLockEnabled());
        assertNull(screenOff());
    }

    /**
     * Depth-first search that returns the first ListView found, or null if there is none; for a
     * view that is not a ViewGroup the loop ends at once.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }
}
