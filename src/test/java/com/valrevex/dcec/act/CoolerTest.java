/*
 * Robolectric tests for NSCActivity, the cooler screen. given() sets the battery temperature
 * through a sticky broadcast and stores the last cool time. open() builds and resumes the
 * activity, and run() moves the paused choreographer forward in 50 ms frames so the colour
 * animation can be sampled partway through. The tests check when cooling starts, how the toolbar
 * and status bar colours move from hot to cool, the status text, updates to the stored cool time,
 * the entry-point flag and the native ad. setUp clears the AdManager singleton so no ad carries
 * over between tests.
 */
package com.valrevex.dcec.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.BatteryManager;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.ads.core.AdManager;
import com.valrevex.dcec.db.AttributionPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import mobile.discount.cheep.in.free.R;

@RunWith(RobolectricTestRunner.class)
public class CoolerTest {
    private Application app;
    /**
     * hot and cool hold the resolved colours expected at the start and at the end of cooling; they
     * are compared with the toolbar and status bar.
     */
    private int hot;
    private int cool;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        // Animation frames then run only as run() moves the clock on, not all at once in idle().
        ShadowChoreographer.setPaused(true);
        // The ad manager is a singleton; each test starts with empty ad slots.
        ReflectionHelpers.setStaticField(AdManager.class, "instance", null);
        hot = app.getResources().getColor(R.color.ey);
        cool = app.getResources().getColor(R.color.cooler_cool);
    }

    /** Sends the battery broadcast (tenths of a degree) and stores the last cool time. */
    private void given(int tenthsCelsius, long lastCool) {
        // Only the temperature extra is set, in tenths of a degree: 520 is shown as "52.0 °C".
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, tenthsCelsius));
        new AttributionPrefs(app).setLastCoolTime(lastCool);
    }

    private NSCActivity open(Intent intent) {
        ActivityController<NSCActivity> controller = Robolectric.buildActivity(NSCActivity.class, intent);
        NSCActivity activity = controller.setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Moves the clock on in 50 ms steps, one animation frame each. */
    private static void run(long millis) {
        // Each pass advances one 50 ms frame, so run(2000) takes 40 steps; a length that is not a
        // multiple of 50 rounds up, e.g. 60 ms takes 2 steps.
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private static int toolbarColor(NSCActivity activity) {
        // The cast requires the toolbar background to be a plain ColorDrawable.
        return ((ColorDrawable) ((Toolbar) activity.findViewById(R.id.pe)).getBackground()).getColor();
    }

    private static String status(NSCActivity activity) {
        return ((TextView) activity.findViewById(R.id.cooler_status)).getText().toString();
    }

    @Test
    public void hotPhoneCoolsDownAndRecoloursBars() {
        long earlier = System.currentTimeMillis() - 60000;
        given(520, earlier);
        NSCActivity activity = open(null);

        assertEquals("52.0 °C", ((TextView) activity.findViewById(R.id.cooler_temp)).getText().toString());
        assertEquals(app.getString(R.string.cooler_cooling), status(activity));
        assertEquals(hot, toolbarColor(activity));
        assertEquals(hot, activity.getWindow().getStatusBarColor());

        // After 2000 ms the colour lies strictly between hot and cool and the status bar matches
        // the toolbar; the stored cool time stays unchanged until the run is over.
        run(2000);
        int midway = toolbarColor(activity);
        assertNotEquals(hot, midway);
        assertNotEquals(cool, midway);
        assertEquals(midway, activity.getWindow().getStatusBarColor());
        assertEquals(earlier, new AttributionPrefs(app).getLastCoolTime());

        // At 4500 ms in total the animation has finished; the bars are cool, the status reads done
        // and a newer cool time is stored.
        run(2500);
        assertEquals(cool, toolbarColor(activity));
        assertEquals(cool, activity.getWindow().getStatusBarColor());
        assertEquals(app.getString(R.string.cooler_done), status(activity));
        assertTrue(new AttributionPrefs(app).getLastCoolTime() > earlier);
    }

    @Test
    public void recentlyCooledPhoneShowsAlreadyCool() {
        long earlier = System.currentTimeMillis() - 60000;
        given(350, earlier);
        NSCActivity activity = open(null);
        run(5000);

        assertEquals(app.getString(R.string.cooler_already), status(activity));
        assertNotEquals(hot, toolbarColor(activity));
        assertNotEquals(hot, activity.getWindow().getStatusBarColor());
        assertEquals(earlier, new AttributionPrefs(app).getLastCoolTime());
    }

    @Test
    public void coolingRunsAtFiftyDegreesOrWithoutARecentCool() {
        // Exactly 50.0 cools even right after a cool.
        given(500, System.currentTimeMillis() - 10000);
        assertEquals(hot, toolbarColor(open(null)));
        // Normal temperature, but the last cool was 190 s ago.
        given(350, System.currentTimeMillis() - 190000);
        assertEquals(hot, toolbarColor(open(null)));
        // Never cooled.
        given(350, 0);
        assertEquals(hot, toolbarColor(open(null)));
        // 49.9 and cooled 170 s ago: already cool.
        given(499, System.currentTimeMillis() - 170000);
        assertEquals(app.getString(R.string.cooler_already), status(open(null)));
    }

    @Test
    public void entryPointMarksNotificationSourcesInAnyCase() {
        // The three notification values mix upper and lower case; "Home" and a missing extra both
        // leave the flag false. The flag is read by reflection because it has no accessor.
        given(350, 0);
        String[] fromNotification = {"Conf_Notification_Cooler", "NOTIFICATION", "floatingwindow"};
        for (String entry : fromNotification) {
            NSCActivity activity = open(new Intent(app, NSCActivity.class).putExtra("entry_point", entry));
            assertTrue(entry, (Boolean) ReflectionHelpers.getField(activity, "fromNotification"));
        }
        NSCActivity fromHome = open(new Intent(app, NSCActivity.class).putExtra("entry_point", "Home"));
        assertFalse((Boolean) ReflectionHelpers.getField(fromHome, "fromNotification"));
        NSCActivity noExtra = open(new Intent(app, NSCActivity.class));
        assertFalse((Boolean) ReflectionHelpers.getField(noExtra, "fromNotification"));
    }

    private static boolean adShown(NSCActivity activity) {
        // title is null when no native ad view has been inflated into the cooler_ad container; the
        // test ad sets the title to "Test Ad".
        TextView title = activity.findViewById(R.id.cooler_ad).findViewById(R.id.native_title);
        return title != null && "Test Ad".contentEquals(title.getText());
    }

    @Test
    public void resultShowsTheCoolerNativeAd() {
        // The ad appears only with the result after the 5 s run, and the "cpu_cooler_in" slot then
        // reports ready. A later open at normal temperature, just cooled, shows it at once.
        given(520, 0);
        NSCActivity activity = open(null);
        assertFalse(adShown(activity));
        run(5000);
        assertEquals(app.getString(R.string.cooler_done), status(activity));
        assertTrue(adShown(activity));
        assertTrue(AdManager.getInstance(app).isAdReady("cpu_cooler_in"));

        given(350, System.currentTimeMillis());
        assertTrue(adShown(open(null)));
    }
}
