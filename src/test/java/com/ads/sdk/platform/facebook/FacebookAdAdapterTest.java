/*
 * Robolectric tests of the native ad adapter and of the binder that fills a card from a loaded ad.
 * The first test records each load callback and the no-fill hook in events, runs failing and
 * succeeding loads, then shows the card in container. The second binds TestAd, a subclass that
 * reports itself loaded and keeps whatever is registered for clicks, and checks which layout is
 * chosen, when the icon shows and which views take clicks for the click mode given in PidConfig.
 * shown reads views from the card the container holds at index 0.
 */
package com.ads.sdk.platform.facebook;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ads.sdk.R;
import com.ads.sdk.config.PidConfig;
import com.alarm.AdEventListener;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.synovan.sdk.adapters.base.AdAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FacebookAdAdapterTest {
    /**
     * The container below is built on this context, which is why this field is declared first.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();
    private final FrameLayout container = new FrameLayout(app);

    /** A loaded ad with a subtitle and an icon URL; it keeps what it registers for clicks. */
    static class TestAd extends NativeAd {
        /**
         * Non-empty, so the icon shows; the second test sets it empty to check that the icon is
         * hidden.
         */
        String iconUrl = "https://example.com/icon.png";
        View registered;
        List<View> clickable;

        TestAd(Context context) {
            super(context, "pid");
        }

        @Override public boolean isAdLoaded() { return true; }
        @Override public Image getAdIcon() { return new Image(iconUrl); }
        @Override public String getAdSubtitle() { return "Sub"; }
        @Override public void registerViewForInteraction(View view) { registered = view; }
        @Override public void registerViewForInteraction(View view, List<View> views) { registered = view; clickable = views; }
    }

    private View shown(int id) {
        return container.getChildAt(0).findViewById(id);
    }

    @Test
    public void forwarderEventsReachTheAdapterAndItsCardIsShownOnce() {
        FacebookAdAdapter adapter = new FacebookAdAdapter() {
            // Records the adapter's no-fill hook apart from the load callbacks.
            @Override public void onNoFill() { events.add("no fill"); }
        };
        adapter.init(app, "slot", 0, new PidConfig("pid", 0), new AdAdapter.AdCallback() {
            @Override public void onViewLoaded(boolean fromCache) { events.add("loaded " + fromCache); }
            @Override public void onViewLoadFailed(int code) { events.add("failed " + code); }
        });
        AdEventListener small = new AdEventListener();
        // Style 1 selects the small card, as the assertions after showNativeAd confirm.
        small.setAdsStyle(1);

        // 1001 is also a no fill; a failed request is not left pending
        NativeAd.failNextLoad(new AdError(AdError.NO_FILL_ERROR_CODE, "No Fill"));
        // Trace: error 1001 gives "no fill" and then a failure with code 4; error 1002 gives only
        // the failure, also with code 4; the third load succeeds once the looper runs and reports
        // fromCache false; the fourth, with no idle, is answered from that loaded ad with
        // fromCache true.
        adapter.loadNativeAd(small);
        ShadowLooper.idleMainLooper();
        NativeAd.failNextLoad(new AdError(1002, "Too Frequently"));
        adapter.loadNativeAd(small);
        ShadowLooper.idleMainLooper();
        adapter.loadNativeAd(small);
        ShadowLooper.idleMainLooper();
        adapter.loadNativeAd(small);
        assertEquals(asList("no fill", "failed 4", "failed 4", "loaded false", "loaded true"), events);

        // the small card (no media cover); the empty subtitle stays hidden
        adapter.showNativeAd(container);
        assertNull(shown(R.id.native_media_cover));
        assertEquals("Test Ad", ((TextView) shown(R.id.native_title)).getText().toString());
        assertEquals(View.GONE, shown(R.id.native_sub_title).getVisibility());
        // After the card is shown, the adapter no longer reports a loaded ad.
        assertFalse(adapter.isNativeLoaded());
    }

    @Test
    public void binderPicksTheCardShowsTheIconWithAUrlAndRegistersClicksByChance() {
        NativeAdBinder binder = new NativeAdBinder();
        AdEventListener params = new AdEventListener();
        params.setAdsStyle(2);
        TestAd ad = new TestAd(app);
        // The second PidConfig argument is the click mode the comments below refer to.
        binder.bindFBNative(params, container, ad, new PidConfig("pid", 0));
        // the medium card: a media cover but no social line
        assertNotNull(shown(R.id.native_media_cover));
        assertNull(shown(R.id.native_social));
        assertEquals(View.VISIBLE, shown(R.id.native_icon).getVisibility());
        assertEquals(View.VISIBLE, shown(R.id.native_sub_title).getVisibility());
        // click mode 0: only the call to action
        assertSame(shown(R.id.native_action_btn), ad.registered);
        assertNull(ad.clickable);

        params.setAdsStyle(7);
        ad = new TestAd(app);
        // An empty icon URL must hide the icon view.
        ad.iconUrl = "";
        // Style 7 gives the card that has a social line.
        binder.bindFBNative(params, container, ad, new PidConfig("pid", 100));
        assertNotNull(shown(R.id.native_social));
        assertEquals(View.GONE, shown(R.id.native_icon).getVisibility());
        // click mode 100: the whole card
        assertSame(container.getChildAt(0), ad.registered);
        // The title is among the views passed as clickable.
        assertTrue(ad.clickable.contains(shown(R.id.native_title)));

        // the listener's layout wins over its style, and its own view over both
        params.setNativeAdsLayoutId(R.layout.native_card_small);
        binder.bindFBNative(params, container, ad, new PidConfig("pid", 0));
        assertNull(shown(R.id.native_media_cover));
        // Inflated without a parent, so the binder can place it in the container itself.
        View own = LayoutInflater.from(app).inflate(R.layout.native_card_large, null);
        params.setNativeAdsView(own);
        binder.bindFBNative(params, container, ad, new PidConfig("pid", 0));
        assertSame(own, container.getChildAt(0));
        // bound again: still one media view and one AdChoices view
        binder.bindFBNative(params, container, ad, new PidConfig("pid", 0));
        assertEquals(1, ((ViewGroup) shown(R.id.native_media_cover)).getChildCount());
        assertEquals(1, ((ViewGroup) shown(R.id.native_ad_choices_container)).getChildCount());
    }
}
