/*
 * Robolectric tests that drive the two boost screens and check where their native ad cards end up.
 * setUp clears the manager's static instance by reflection, so no test sees a manager or ads left
 * by another, then drains start-up work queued on the main looper. idleUntil alternates short real
 * sleeps with simulated main-looper time, because the boost's worker runs off the main thread and
 * only advances in real time.
 */
package com.ads.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.MobileAds;
import com.peldavex.lhku.util.AdConfigs;
import com.valrevex.dcec.act.FCFBActivity;
import com.valrevex.dcec.act.XIOTBActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import mobile.discount.cheep.in.free.R;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        Field instance = AdManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        app = RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles in 100 ms steps, letting the boost's worker run, until done (at most 8 s). */
    private void idleUntil(BooleanSupplier done) throws InterruptedException {
        // At most 80 rounds: 8 s of looper time and about 1.6 s of real sleep.
        for (long t = 0; t < 8000 && !done.getAsBoolean(); t += 100) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void fastBoostShowsTheCardInItsHeaderAndSlotsMissingFromTheConfigNeverLoad() throws Exception {
        FCFBActivity activity = Robolectric.buildActivity(FCFBActivity.class).setup().get();
        ViewGroup header = activity.findViewById(R.id.a9);
        idleUntil(() -> header.getChildCount() > 0);
        assertEquals("Test Ad", ((TextView) header.findViewById(R.id.native_title)).getText().toString());
        // Once the header shows the card, the slot no longer reports an ad ready.
        assertFalse(AdManager.getInstance(app).isAdReady("fast_boost_native"));

        // A slot name absent from the ad config stays not ready even after a load is asked for.
        AdManager.getInstance(app).loadAd("no_such_slot", AdConfigs.buildNativeSmallConfig());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AdManager.getInstance(app).isAdReady("no_such_slot"));
    }

    @Test
    public void boostResultShowsTheCardWhenReadyOrLoadsOneForNextTime() throws Exception {
        XIOTBActivity activity = Robolectric.buildActivity(XIOTBActivity.class).setup().get();
        idleUntil(() -> text(activity, R.id.message).length() > 0);
        assertEquals("Test Ad", text(activity, R.id.native_title));

        // The next three ad loads fail, so the second screen reaches its message with an empty
        // header; the slot still ends up ready, so an ad was loaded for it after the failures.
        MobileAds.failNextLoad(3);
        XIOTBActivity failed = Robolectric.buildActivity(XIOTBActivity.class).setup().get();
        idleUntil(() -> text(failed, R.id.message).length() > 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((ViewGroup) failed.findViewById(R.id.a9)).getChildCount());
        assertTrue(AdManager.getInstance(app).isAdReady("fast_boost_native"));
    }
}
