package com.valrevex.dcec.rcv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.widget.TextView;

import com.peldavex.lhku.util.firebase.remoteconf.config.AutoBoostConfigure;
import com.valrevex.dcec.act.ABSDActivity;
import com.valrevex.dcec.act.FCFBActivity;
import com.valrevex.dcec.act.XIOTBActivity;
import com.valrevex.dcec.db.AttributionPrefs;
import com.valrevex.dcec.db.mod.BoostAppSaver;
import com.valrevex.dcec.db.mod.mm.BoostScanner;
import com.valrevex.dcec.db.mod.mm.RunningAppInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import mobile.discount.cheep.in.free.R;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BoostEngineTest.MemoryShadow.class)
public class BoostEngineTest {
    private static final String AUTO_BOOST = "mobile.discount.cheep.in.free.a.action.autoBoost";
    private static final String AUTO_SAVER = "mobile.discount.cheep.in.free.a.action.autoSaver";

    /** Robolectric gives no process memory: each process holds its pid * 1000 KB. */
    @Implements(ActivityManager.class)
    public static class MemoryShadow extends ShadowActivityManager {
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new Debug.MemoryInfo();
                infos[i].otherPss = pids[i] * 1000;
            }
            return infos;
        }
    }

    private Application app;
    private AttributionPrefs prefs;
    private AutoBoostConfigure config;
    private ShadowActivityManager am;
    private final List<String> messages = new ArrayList<>();
    private final List<Object> objs = new ArrayList<>();
    private final Handler recorder = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            messages.add(msg.what + ":" + msg.arg1 + ":" + msg.arg2);
            objs.add(msg.obj);
        }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        idle();
        prefs = new AttributionPrefs(app);
        config = AutoBoostConfigure.getCurrentConfigure();
        config.enable = true;
        config.interval = 3600000;
        config.directMediaSource = "direct_src";
        am = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
        // game: user app with two drain permissions; chat: system app in two processes; daemon: no app
        install("com.example.game", 0, Manifest.permission.WAKE_LOCK, Manifest.permission.ACCESS_FINE_LOCATION);
        install("com.example.chat", ApplicationInfo.FLAG_SYSTEM, Manifest.permission.WAKE_LOCK);
        am.setProcesses(Arrays.asList(
                new RunningAppProcessInfo(app.getPackageName(), Process.myPid(), new String[]{app.getPackageName()}),
                new RunningAppProcessInfo("com.example.game", 101, new String[]{"com.example.game"}),
                new RunningAppProcessInfo("com.example.chat", 102, new String[]{"com.example.chat"}),
                new RunningAppProcessInfo("com.example.chat:push", 103, new String[]{"com.example.chat"}),
                new RunningAppProcessInfo("daemon", 104, new String[]{"com.example.daemon"})));
    }

    @After
    public void restoreSdk() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
    }

    private void install(String packageName, int flags, String... permissions) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.requestedPermissions = permissions;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = flags;
        info.applicationInfo.nonLocalizedLabel = packageName.substring(12);
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper while background loads post to it. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
    }

    private Intent send(String action) throws InterruptedException {
        app.sendBroadcast(new Intent(action));
        idle();
        Thread.sleep(300);
        idle();
        return shadowOf(app).getNextStartedActivity();
    }

    private String awaitStarted() throws InterruptedException {
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void autoBoostOpensDirectScreenAtOnceOrBoostScreenOnceAppsAreLoaded() throws Exception {
        prefs.setAutoBoostEnabled(true);
        prefs.setBoostPending(true);
        prefs.setMediaSource("direct_src");
        app.sendBroadcast(new Intent(AUTO_BOOST));
        idle();
        Intent direct = shadowOf(app).getNextStartedActivity();
        assertEquals(FCFBActivity.class.getName(), direct.getComponent().getClassName());
        assertEquals("DirectAutoBoost", direct.getStringExtra("entry_point"));
        assertFalse(prefs.isAutoBoostPending());
        assertEquals(1, prefs.getBoostCount());
        assertTrue(System.currentTimeMillis() - prefs.getLastBoostTime() < 5000);
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(l -> l.msg.startsWith("auto_boost")));

        prefs.setLastAutoBoostTime(0);
        prefs.setMediaSource("organic");
        app.sendBroadcast(new Intent(AUTO_BOOST));
        assertEquals(XIOTBActivity.class.getName(), awaitStarted());
        assertEquals(2, prefs.getBoostCount());
    }

    @Test
    public void autoBoostOffDoesNothingAndTooSoonOnlyRequestsOne() throws Exception {
        // the user's switch off, then the config off
        assertNull(send(AUTO_BOOST));
        prefs.setAutoBoostEnabled(true);
        config.enable = false;
        assertNull(send(AUTO_BOOST));
        assertFalse(prefs.isAutoBoostPending());

        config.enable = true;
        prefs.setLastAutoBoostTime(System.currentTimeMillis() - 3000000);
        assertNull(send(AUTO_BOOST));
        assertTrue(prefs.isAutoBoostPending());
        assertEquals(0, prefs.getBoostCount());
    }

    @Test
    public void autoSaverShowsAndStopsRunningAppsOfTheListThatAreNotIgnored() throws Exception {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
        prefs.setSecondaryFeatureEnabled(true);
        app.sendBroadcast(new Intent(AUTO_SAVER));
        assertEquals(ABSDActivity.class.getName(), awaitStarted());
        // chat is a system app, so ignored; game weighs 1 + 2 drain permissions
        assertEquals(1, BoostAppSaver.getSaverApps().size());
        assertEquals("com.example.game", BoostAppSaver.getSaverApps().get(0).packageName);
        assertEquals(3, BoostAppSaver.getSaving());

        ABSDActivity screen = Robolectric.buildActivity(ABSDActivity.class).setup().get();
        assertEquals(app.getString(R.string.absd_saving, 3),
                ((TextView) screen.findViewById(R.id.absd_saving)).getText().toString());
        String stopped = app.getString(R.string.absd_stopped, 1);
        TextView apps = (TextView) screen.findViewById(R.id.absd_apps);
        screen.findViewById(R.id.absd_stop).performClick();
        await(() -> apps.getText().toString().equals(stopped));
        assertEquals(stopped, apps.getText().toString());
        assertEquals("com.example.game", am.getBackgroundPackage());
        screen.findViewById(R.id.absd_close).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void autoSaverOpensNothingWhenGatedOrNothingMatches() throws Exception {
        prefs.setSecondaryFeatureEnabled(true);
        assertNull(send(AUTO_SAVER)); // after M

        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
        prefs.setAutoBoostEnabled(true);
        assertNull(send(AUTO_SAVER)); // auto boost wins
        prefs.setAutoBoostEnabled(false);
        prefs.setSecondaryFeatureEnabled(false);
        assertNull(send(AUTO_SAVER)); // not wanted

        prefs.setSecondaryFeatureEnabled(true);
        am.setProcesses(Arrays.asList(
                new RunningAppProcessInfo("com.example.chat", 102, new String[]{"com.example.chat"})));
        assertNull(send(AUTO_SAVER)); // only an ignored app runs
    }

    @Test
    public void usbReceiverLogsConnectOnceAndSendsOneBroadcastPerUnplug() throws Exception {
        send(Intent.ACTION_POWER_DISCONNECTED);
        ShadowLog.clear();
        send(Intent.ACTION_POWER_CONNECTED);
        send(Intent.ACTION_POWER_CONNECTED);
        assertEquals(1, ShadowLog.getLogsForTag("VPUsbConnectionReceiver").stream()
                .filter(l -> l.msg.equals("connected")).count());

        shadowOf(app).clearBroadcastIntents();
        prefs.setAutoBoostEnabled(true);
        send(Intent.ACTION_POWER_DISCONNECTED);
        prefs.setAutoBoostEnabled(false);
        prefs.setSecondaryFeatureEnabled(true);
        send(Intent.ACTION_USER_PRESENT); // after M: nothing
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
        send(Intent.ACTION_USER_PRESENT);
        assertEquals(Arrays.asList(Intent.ACTION_POWER_DISCONNECTED, AUTO_BOOST,
                Intent.ACTION_USER_PRESENT, Intent.ACTION_USER_PRESENT, AUTO_SAVER),
                shadowOf(app).getBroadcastIntents().stream().map(Intent::getAction).collect(Collectors.toList()));
    }

    @Test
    public void scannerFindsOtherAppsAndKillsThemOneByOne() throws Exception {
        BoostScanner.INSTANCE.scan(recorder);
        await(() -> messages.contains("2:0:0"));
        assertEquals(Arrays.asList("0:0:0", "1:0:0", "1:0:0", "2:0:0"), messages);
        RunningAppInfo game = (RunningAppInfo) objs.get(1);
        RunningAppInfo chat = (RunningAppInfo) objs.get(2);
        assertEquals("game", game.appName);
        assertEquals(101000, game.memorySize);
        assertEquals(205000, chat.memorySize); // both chat processes
        assertTrue(game.selected && chat.selected);

        messages.clear();
        objs.clear();
        BoostScanner.INSTANCE.prepareKill(BoostScanner.INSTANCE.getScannedApps(), recorder, 100);
        BoostScanner.INSTANCE.killNext();
        idle();
        assertEquals("com.example.game", am.getBackgroundPackage());
        assertEquals(Arrays.asList("7:0:2"), messages);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        BoostScanner.INSTANCE.killNext();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("com.example.chat", am.getBackgroundPackage());
        BoostScanner.INSTANCE.finishKill();
        BoostScanner.INSTANCE.killNext();
        idle();
        assertEquals(Arrays.asList("7:0:2", "8:0:2", "7:1:2", "8:1:2"), messages);
        assertEquals(Arrays.asList(game, game, chat, chat), objs);

        // boost stops only the selected apps
        messages.clear();
        objs.clear();
        chat.selected = false;
        BoostScanner.INSTANCE.boost(Arrays.asList(game, chat), recorder);
        await(() -> messages.contains("5:0:0"));
        assertEquals(Arrays.asList("3:0:0", "4:0:0", "5:0:0"), messages);
        assertEquals(game, objs.get(1));
        assertEquals("com.example.game", am.getBackgroundPackage());
    }
}
