/*
 * Robolectric tests of AdMobAdapter's banner, native, interstitial and rewarded formats against
 * the MobileAds build on the test classpath. Each adapter comes from adapter(), whose callbacks
 * and event tracker all write into one shared events list. reported() drains the main looper and
 * then that list, so each assertion sees only the events since the previous call. Clock rules such
 * as the one-hour expiry and the 60 s request timeout are driven by ShadowSystemClock, which the
 * adapter code follows because its package is instrumented.
 */
package com.synovan.sdk.adapters.admob;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ads.sdk.config.PidConfig;
import com.alarm.AdEventListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.peldavex.lhku.util.AdConfigs;
import com.synovan.sdk.adapters.base.AdAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import mobile.discount.cheep.in.free.R;

/** The adapters are instrumented so that their System.currentTimeMillis follows the test clock. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.synovan.sdk.adapters")
public class AdMobAdapterTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The view parameters for the medium native layout under "dfp", reused by every native load.
     */
    private final AdEventListener card = AdConfigs.buildNativeMediumConfig().getViewParams("dfp");
    private final List<String> events = new ArrayList<>();

    private AdMobAdapter adapter(String adUnitId) {
        AdMobAdapter adapter = new AdMobAdapter();
        // PidConfig carries the ad unit id; with a null id, a load fails before any request is
        // tracked.
        adapter.init(app, "slot", 1004, new PidConfig(adUnitId, 0), new AdAdapter.AdCallback() {
            @Override public void onViewLoaded(boolean fromCache) { events.add("loaded " + fromCache); }
            @Override public void onViewLoadFailed(int code) { events.add("failed " + code); }
            @Override public void onFullScreenLoadFailed(int code) { events.add("failed " + code); }
            @Override public void onInterstitialLoaded() { events.add("interstitial"); }
            @Override public void onRewardedLoaded() { events.add("rewarded"); }
        });
        adapter.eventTracker = new AdAdapter.EventTracker() {
            // Requests and load-failure reasons go into the same list as the callbacks, so their
            // relative order is checked as well.
            @Override public void trackRequest(Context c, String place, String sdk, int type, String extra) { events.add("request"); }
            @Override public void trackLoadFailed(Context c, String reason, String sdk, int type, String extra) { events.add(reason); }
        };
        return adapter;
    }

    private List<String> reported() {
        // Callbacks posted to the main thread arrive only once it idles, so the looper is drained
        // before the list is copied.
        ShadowLooper.idleMainLooper();
        List<String> reported = new ArrayList<>(events);
        events.clear();
        return reported;
    }

    @Test
    public void eachFormatLoadsReportsAHeldAdAtOnceAndShowsItOnce() {
        FrameLayout container = new FrameLayout(app);
        AdMobAdapter banner = adapter("unit");
        banner.loadBanner(1004);
        // The first load tracks a request and then reports a fresh ad, not one from cache.
        assertEquals(asList("request", "loaded false"), reported());
        banner.loadBanner(1004);
        // A second load while an ad is held makes no request and reports the held ad as from cache
        // at once.
        assertEquals(asList("loaded true"), reported());
        banner.showBanner(container);
        assertTrue(container.getChildAt(0) instanceof AdView);
        // Showing hands the held ad to the container and the adapter stops counting it as loaded.
        assertFalse(banner.isBannerLoaded());

        AdMobAdapter nativeAds = adapter("unit");
        nativeAds.loadNativeAd(card);
        assertEquals(asList("request", "loaded false"), reported());
        nativeAds.showNativeAd(container);
        // "Test Ad" is the title the test ads carry, bound into the card's title view.
        assertEquals("Test Ad", ((TextView) container.findViewById(R.id.native_title)).getText().toString());
        assertFalse(nativeAds.isNativeLoaded());

        AdMobAdapter interstitial = adapter("unit");
        interstitial.loadInterstitial();
        assertEquals(asList("request", "interstitial"), reported());
        interstitial.loadInterstitial();
        assertEquals(asList("interstitial"), reported());
        assertTrue(interstitial.showInterstitial());
        // Both sides must be false: the ad was used by the first show, so a second show finds
        // nothing.
        assertFalse(interstitial.isInterstitialLoaded() || interstitial.showInterstitial());

        AdMobAdapter rewarded = adapter("unit");
        rewarded.loadRewarded();
        assertEquals(asList("request", "rewarded"), reported());
        rewarded.loadRewarded();
        assertEquals(asList("rewarded"), reported());
        assertTrue(rewarded.showRewarded());
        assertFalse(rewarded.isRewardedLoaded());
    }

    @Test
    public void failuresTimeoutsAndExpiry() {
        AdMobAdapter bad = adapter(null);
        bad.loadRewarded();
        // With a null unit id the failure comes with code 1 and no request.
        assertEquals(asList("failed 1"), reported());

        // The next request fails with code 3, which the callback reports as 4 and the tracker as a
        // NO_FILL reason carrying the 3.
        MobileAds.failNextLoad(3);
        AdMobAdapter nativeAds = adapter("unit");
        nativeAds.loadNativeAd(card);
        assertEquals(asList("request", "failed 4", "ERROR_CODE_NO_FILL[3]"), reported());
        // a failed request is not left pending
        nativeAds.loadNativeAd(card);
        // The failed request is cleared, so a retry makes a new request and loads.
        assertEquals(asList("request", "loaded false"), reported());
        // past an hour the ad no longer counts as loaded
        ShadowSystemClock.advanceBy(Duration.ofMinutes(61));
        // 61 minutes is past the hour, so the held ad no longer counts as loaded.
        assertFalse(nativeAds.isNativeLoaded());

        AdMobAdapter interstitial = adapter("unit");
        interstitial.loadInterstitial();
        // The second load, while the first request is still unanswered, adds no event.
        interstitial.loadInterstitial();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        // past the 60 s timeout the unanswered request is dropped: only the new one reports
        interstitial.loadInterstitial();
        // In order: the first request, the dropped one reported as failed 3, the new request and
        // its load.
        assertEquals(asList("request", "failed 3", "request", "interstitial"), reported());
    }
}
