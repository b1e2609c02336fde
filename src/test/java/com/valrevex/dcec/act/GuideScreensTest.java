/*
 * Robolectric tests for the guide, usage-permission, settings, about, boost prompt and countdown
 * screens. Tests open an activity, click a view and read what it started through next(), which
 * gives the class name for explicit intents and the action for implicit ones such as the usage
 * access settings. Feature choices are checked in AttributionPrefs. Usage access is set through
 * the shadow AppOpsManager mode, which setUp resets to MODE_DEFAULT so each test starts without
 * it. idle(ms) moves the main looper clock forward for delayed work such as animations and toasts.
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
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.valrevex.dcec.db.AttributionPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobile.discount.cheep.in.free.R;

@RunWith(RobolectricTestRunner.class)
public class GuideScreensTest {
    private static final String MAIN = ZVHMActivity.class.getName();
    private Application app;
    private AttributionPrefs prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = new AttributionPrefs(app);
        usageAccess(AppOpsManager.MODE_DEFAULT);
    }

    private void usageAccess(int mode) {
        // Sets the usage-stats op for this app's own uid and package; the screens here treat only
        // MODE_ALLOWED as granted.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), mode);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private <T extends Activity> T open(Class<T> cls) {
        return open(cls, new Intent(app, cls));
    }

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static String next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        // Pops the oldest start that has not yet been read, so a start left unread by an earlier
        // click would be returned first; null means nothing was started.
        return i == null ? null : i.getComponent() != null ? i.getComponent().getClassName() : i.getAction();
    }

    private static String click(Activity a, int id) {
        a.findViewById(id).performClick();
        return next(a);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void guidesOpenTheMainScreenAndStoreOnlyTheChosenFeature() {
        // Back and the privacy link (ac) leave the guide open. Both e1 and l1 open the main screen
        // and finish the guide, but only l1 turns the secondary feature on.
        XQFBGActivity enable = open(XQFBGActivity.class);
        enable.onBackPressed();
        assertEquals(SXPIActivity.class.getName(), click(enable, R.id.ac));
        assertFalse(enable.isFinishing());
        assertEquals(MAIN, click(enable, R.id.e1));
        assertTrue(enable.isFinishing());
        assertFalse(prefs.isSecondaryFeatureEnabled());
        assertEquals(MAIN, click(open(XQFBGActivity.class), R.id.l1));
        assertTrue(prefs.isSecondaryFeatureEnabled());

        NFCombinedGuideActivity guide = open(NFCombinedGuideActivity.class);
        guide.onBackPressed();
        assertEquals(SXPIActivity.class.getName(), click(guide, R.id.ac));
        assertFalse(guide.isFinishing());
        ((CheckBox) guide.findViewById(R.id.dq)).setChecked(false);
        assertEquals(MAIN, click(guide, R.id.l1));
        assertTrue(guide.isFinishing());
        assertFalse(prefs.isAutoBoostEnabled());
        assertEquals(MAIN, click(open(NFCombinedGuideActivity.class), R.id.e1));
        assertFalse(prefs.isAutoBoostEnabled());
        assertEquals(MAIN, click(open(NFCombinedGuideActivity.class), R.id.l1));
        assertTrue(prefs.isAutoBoostEnabled());
    }

    @Test
    public void usageGuideOpensSettingsAfterItsAnimationAndFinishesOnceGranted() {
        EBPermissionGuideActivity a = open(EBPermissionGuideActivity.class,
                new Intent(app, EBPermissionGuideActivity.class).putExtra("feature", "CPU Cooler"));
        assertEquals("Allow usage access to use CPU Cooler", text(a, R.id.q6));
        assertEquals("CPU Cooler", a.getSupportActionBar().getTitle());
        // The 1500 ms wait lets the guide's opening animation finish before gw is clicked.
        idle(1500);
        a.findViewById(R.id.gw).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, settings.intent.getAction());
        // The settings screen is started for a result with request code 1, and the hint toast
        // follows 1000 ms later.
        assertEquals(1, settings.requestCode);
        idle(1000);
        assertEquals(app.getString(R.string.usage_access_guide), ShadowToast.getTextOfLatestToast());

        // The result code does not decide anything: RESULT_CANCELED keeps the guide open while
        // access is missing and finishes it once the AppOps mode is MODE_ALLOWED.
        shadowOf(a).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertFalse(a.isFinishing());
        usageAccess(AppOpsManager.MODE_ALLOWED);
        shadowOf(a).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertTrue(a.isFinishing());
    }

    @Test
    public void appManagerAsksForUsageAccessUntilGranted() {
        YKAMActivity a = open(YKAMActivity.class);
        assertEquals("App Manager", a.getSupportActionBar().getTitle());
        // The app list stays hidden and the ask panel shown until access is granted; a RESULT_OK
        // result alone does not change that.
        assertEquals(View.GONE, a.findViewById(R.id.usage_app_list).getVisibility());
        a.findViewById(R.id.usage_allow).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, settings.intent.getAction());

        shadowOf(a).receiveResult(settings.intent, Activity.RESULT_OK, null);
        idle(0);
        assertEquals(View.VISIBLE, a.findViewById(R.id.usage_ask).getVisibility());
        usageAccess(AppOpsManager.MODE_ALLOWED);
        shadowOf(a).receiveResult(settings.intent, Activity.RESULT_OK, null);
        idle(0);
        assertEquals(View.GONE, a.findViewById(R.id.usage_ask).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.usage_app_list).getVisibility());
    }

    @Test
    public void settingsAboutPrivacyAndBoostPrompt() {
        NYSActivity settings = open(NYSActivity.class);
        idle(0);
        assertEquals("Settings", settings.getSupportActionBar().getTitle());
        CompoundButton autoBoost = settings.findViewById(R.id.setting_auto_boost);
        CompoundButton chargeLock = settings.findViewById(R.id.setting_charge_lock);
        // Fresh preferences have auto boost off and charge lock on; each click toggles the stored
        // value.
        assertFalse(autoBoost.isChecked());
        assertTrue(chargeLock.isChecked());
        autoBoost.performClick();
        chargeLock.performClick();
        assertTrue(prefs.isAutoBoostEnabled());
        assertFalse(prefs.isChargeLockEnabled());

        OEAIActivity about = open(OEAIActivity.class);
        // The about screen shows a fixed version string, and ot opens the privacy policy screen.
        assertEquals("1.0.3", text(about, R.id.qq));
        assertEquals(SXPIActivity.class.getName(), click(about, R.id.ot));
        assertEquals("Privacy Policy", ((AppCompatActivity) open(SXPIActivity.class)).getSupportActionBar().getTitle());

        LVBPActivity prompt = open(LVBPActivity.class);
        // On the boost prompt, bu closes it without starting anything, and eo opens usage access
        // settings and then shows the guide toast 500 ms later.
        assertNull(click(prompt, R.id.bu));
        assertTrue(prompt.isFinishing());
        prompt = open(LVBPActivity.class);
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, click(prompt, R.id.eo));
        assertTrue(prompt.isFinishing());
        idle(500);
        assertEquals(app.getString(R.string.usage_access_guide), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void countdownScreenShowsThreeToZeroThenCloses() {
        FXCVAActivity a = open(FXCVAActivity.class);
        List<String> shown = new ArrayList<>();
        // Five 1 s steps yield four visible labels, from "Skip 3" down to "Skip 0"; the screen is
        // still open after 5 s and finished after 6 s. A click on nk closes it at once.
        for (int second = 1; second <= 5; second++) {
            idle(1000);
            if (a.findViewById(R.id.nk).getVisibility() == View.VISIBLE) {
                shown.add(text(a, R.id.nk));
            }
        }
        assertEquals(Arrays.asList("Skip 3", "Skip 2", "Skip 1", "Skip 0"), shown);
        assertFalse(a.isFinishing());
        idle(1000);
        assertTrue(a.isFinishing());

        a = open(FXCVAActivity.class);
        a.findViewById(R.id.nk).performClick();
        assertTrue(a.isFinishing());
    }
}
