/*
 * Robolectric tests of the app lock: whether the application's start-up attaches the lock service,
 * and what the lock screen shows and does. startedServices waits for start-up work that runs off
 * the main thread, using LockConfig.iconResId as a marker that it resets to 0 and the start work
 * sets, then drains the services the application has started.
 */
package com.gepx.bmns.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.gepx.bmns.app.act.NXLockDeleteSelfPwdActivity;
import com.gepx.bmns.app.data.LockConfig;
import com.gepx.bmns.app.svc.TDLockLockMasterService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import mobile.discount.cheep.in.free.R;

@RunWith(RobolectricTestRunner.class)
public class AppLockStartTest {
    /** Lets the start work posted by the application run; returns the services it started. */
    private static List<String> startedServices(Application app) throws InterruptedException {
        LockConfig.iconResId = 0;
        shadowOf(Looper.getMainLooper()).idle();
        // Polls up to 100 times at 20 ms, about 2 s of real time.
        for (int i = 0; i < 100 && LockConfig.iconResId == 0; i++) {
            Thread.sleep(20);
        }
        assertEquals(R.mipmap.bq, LockConfig.iconResId);
        List<String> services = new ArrayList<>();
        // Draining the queue means each call lists only the services started since the previous
        // call.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            services.add(i.getComponent().getClassName());
        }
        return services;
    }

    @Test
    public void lockServiceIsAttachedOnlyWhenTheLockIsOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(!startedServices(app).contains(TDLockLockMasterService.class.getName()));

        // commit writes synchronously, so the re-run onCreate reads the lock as on.
        app.getSharedPreferences("app_lock_prefs", 0).edit().putBoolean("app_lock_state", true).commit();
        app.onCreate();
        assertTrue(startedServices(app).contains(TDLockLockMasterService.class.getName()));
    }

    @Test
    public void lockScreenNamesTheLockedApp() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NXLockDeleteSelfPwdActivity.class)
                .putExtra("lock_package_name", "com.gepx.bmns")
                .putExtra("lock_from", "lock_from_lock_main_activity");
        // setup drives the activity to the resumed state before the name is read.
        NXLockDeleteSelfPwdActivity activity = Robolectric.buildActivity(NXLockDeleteSelfPwdActivity.class, intent).setup().get();
        assertEquals("Phone Cleaner is locked", ((TextView) activity.findViewById(R.id.lock_app_name)).getText().toString());
        // Tapping close has to finish the lock screen.
        activity.findViewById(R.id.lock_close).performClick();
        assertTrue(activity.isFinishing());
    }
}
