package com.valrevex.dcec.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.valrevex.dcec.act.NFCombinedGuideActivity;
import com.valrevex.dcec.act.ZVHMActivity;
import com.valrevex.dcec.ui.view.widgets.BottomNavigationBar;
import com.valrevex.dcec.util.AutoBoostUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import mobile.discount.cheep.in.free.R;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    @Test
    public void launcherReachesTheMainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> splashClass = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // a splash closed mid-animation opens nothing (paused frames keep it from finishing in setup)
        ShadowChoreographer.setPaused(true);
        ActivityController<? extends Activity> early = Robolectric.buildActivity(splashClass, launch).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        early.destroy();
        ShadowChoreographer.setPaused(false);
        Activity splash = Robolectric.buildActivity(splashClass, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // the splash opens its next screen from an idle handler, which runs after a message
        new Handler(Looper.getMainLooper()).post(() -> { });
        shadowOf(Looper.getMainLooper()).idle();

        // As shipped, auto boost is offered: the first start shows the combined guide, whose enable
        // button (box checked) turns auto boost on and goes on to the main screen.
        Intent guide = shadowOf(splash).getNextStartedActivity();
        assertEquals(NFCombinedGuideActivity.class.getName(), guide.getComponent().getClassName());
        assertNull(shadowOf(early.get()).getNextStartedActivity());
        Activity guideScreen = Robolectric.buildActivity(NFCombinedGuideActivity.class, guide).setup().get();
        guideScreen.findViewById(R.id.l1).performClick();
        assertTrue(AutoBoostUtil.shouldAutoBoost(app));
        Intent next = shadowOf(guideScreen).getNextStartedActivity();
        assertEquals(ZVHMActivity.class.getName(), next.getComponent().getClassName());
        ZVHMActivity main = Robolectric.buildActivity(ZVHMActivity.class, next).setup().get();
        BottomNavigationBar bar = main.findViewById(R.id.cg);
        assertEquals(3, bar.getChildCount());
        assertEquals(0, bar.getSelectedItemIndex());
    }
}
