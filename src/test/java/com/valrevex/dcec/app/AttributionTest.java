/*
 * Tests the application's attribution handling through the attribution_prefs and channel_report
 * preference files. The first test works on the state the application's own startup left behind:
 * it fetches the conversion listener registered with AppsFlyerLib and feeds it success data, then
 * a failure. The second seeds stored values and calls onCreate again to stand for a later process
 * start. The helpers reach private AppsFlyerLib state through a private method-handle lookup, join
 * ChannelInfo and the reported values into one string, and search Robolectric's captured log by
 * tag.
 */
package com.valrevex.dcec.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.provider.Settings;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.peldavex.lhku.util.ChannelInfo;
import com.valrevex.dcec.util.DeviceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.invoke.MethodHandles;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AttributionTest {
    /**
     * Robolectric creates and starts this application before each test, so its onCreate has
     * already run.
     */
    private final CleanApplicationEE app = (CleanApplicationEE) RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("attribution_prefs", 0);

    @Test
    public void firstLaunchStoresAndReportsTheConversionOrMarksTheFailure() throws Throwable {
        // app start: launch recorded, ChannelInfo set, listener registered
        assertTrue(prefs.contains("first_launch_time"));
        // Joined into one string so a single assertion shows the country and the status code,
        // which is 4 on a first launch.
        assertEquals(DeviceUtil.getCountryCode(app) + " 4", ChannelInfo.getCountryCode() + " " + ChannelInfo.getStatusCode());
        AppsFlyerConversionListener listener = listener();
        Map<String, String> data = new HashMap<>();
        data.put("af_status", "Non-organic");
        data.put("media_source", "Facebook Ads");
        // Calls the listener as the SDK would when conversion data arrives.
        listener.onInstallConversionDataLoaded(data);
        assertEquals("true Non-organic Facebook Ads", prefs.getBoolean("attribution_loaded", false) + " "
                + prefs.getString("af_status", "") + " " + prefs.getString("media_source", ""));
        // ChannelInfo and the channel_report prefs both end up with the same status and source.
        assertEquals("Non-organic Facebook Ads, reported Non-organic Facebook Ads", channel());
        // The logged event maps af_status to campaign_id and media_source to channel.
        assertTrue(logged("FirebaseAnalytics", "attribution {campaign_id=Non-organic, channel=Facebook Ads}"));
        // a failure marks the attribution loaded too
        prefs.edit().clear().commit();
        listener.onInstallConversionFailure("timeout");
        assertTrue(prefs.getBoolean("attribution_loaded", false));
        assertTrue(logged("CleanApplicationEE", "onInstallConversionFailure: timeout"));
    }

    @Test
    public void laterLaunchUsesTheStoredValues() throws Throwable {
        prefs.edit().putBoolean("attribution_loaded", true).putString("af_status", "Organic")
                .putString("media_source", "organic_src").commit();
        // Set before onCreate so the restart can read it.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        // Removed first, so the null below shows onCreate registered no new listener.
        AppsFlyerLib.getInstance().unregisterConversionListener();
        // the next start of the process
        app.onCreate();
        assertNull(listener());
        // The id handed to the AppsFlyerLib instance, read through a getter on its private field,
        // is ANDROID_ID.
        assertEquals("a1b2", lookup().findGetter(AppsFlyerLib.class, "\u02cf", String.class).invoke(AppsFlyerLib.getInstance()));
        assertEquals("Organic organic_src, reported Organic organic_src", channel());
        // A later launch logs channel_update with the stored values instead of an attribution
        // event.
        assertTrue(logged("FirebaseAnalytics", "channel_update {af_status=Organic, media_source=organic_src}"));
    }

    /** AppsFlyer keeps the listener in a static field; reflection can't list its fields here. */
    private static AppsFlyerConversionListener listener() throws Throwable {
        // Gives null when no listener is registered.
        return (AppsFlyerConversionListener) lookup().findStaticGetter(AppsFlyerLib.class, "\u02cf\u0971",
                AppsFlyerConversionListener.class).invoke();
    }

    private static MethodHandles.Lookup lookup() throws Exception {
        // privateLookupIn lets the handles read private members of AppsFlyerLib.
        return MethodHandles.privateLookupIn(AppsFlyerLib.class, MethodHandles.lookup());
    }

    private String channel() {
        SharedPreferences reported = app.getSharedPreferences("channel_report", 0);
        // Shape: "status channel, reported campaign channel"; missing reported values become empty
        // strings.
        return ChannelInfo.getAfStatus() + " " + ChannelInfo.getChannelName() + ", reported "
                + reported.getString("campaign_id", "") + " " + reported.getString("channel", "");
    }

    private static boolean logged(String tag, String msg) {
        // The message must match exactly, not just contain the text.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> msg.equals(item.msg));
    }
}
