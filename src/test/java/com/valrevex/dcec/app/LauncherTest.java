package com.valrevex.dcec.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.valrevex.dcec.act.ZVHMActivity;
import com.valrevex.dcec.ui.view.widgets.BottomNavigationBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import mobile.discount.cheep.in.free.R;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    @Test
    public void launcherReachesTheMainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // the splash opens its next screen from an idle handler, which runs after a message
        new Handler(Looper.getMainLooper()).post(() -> { });
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ZVHMActivity.class.getName(), next.getComponent().getClassName());
        ZVHMActivity main = Robolectric.buildActivity(ZVHMActivity.class, next).setup().get();
        BottomNavigationBar bar = main.findViewById(R.id.cg);
        assertEquals(3, bar.getChildCount());
        assertEquals(0, bar.getSelectedItemIndex());
    }
}
