package com.ads.core;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.view.ViewGroup;

import com.ads.core.listener.NativeAdListener;
import com.ads.sdk.R;
import com.ads.sdk.NativeAdRequest;
import com.ads.sdk.config.PidConfig;
import com.ads.sdk.platform.facebook.FacebookAdAdapter;
import com.ads.sdk.util.AdLog;
import com.peldavex.lhku.util.AdConfigs;
import com.synovan.sdk.adapters.admob.AdMobAdapter;
import com.synovan.sdk.adapters.base.AdAdapter;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's ad slots by id ("fast_boost_native", "phone_boost_in", ...). A slot gets one adapter,
 * from the first ad type of its first request that names a network present in the build:
 * "dfp" is AdMob, "fb"/"facebook" is Audience Network. Its ad unit id and click mode come from
 * res/xml/ad_slots.xml; a slot missing there has no ad unit id, so its loads fail with code 1.
 */
public class AdManager {
    private static final String TAG = "kids";
    private static AdManager instance;

    private final Context context;
    private final Map<String, AdAdapter> adapters = new HashMap<>();
    private final Map<String, String> adTypeNames = new HashMap<>();
    private final Map<String, NativeAdListener> listeners = new HashMap<>();
    private final Map<String, PidConfig> slotConfigs = new HashMap<>();

    private AdManager(Context context) {
        this.context = context;
        XmlResourceParser parser = context.getResources().getXml(R.xml.ad_slots);
        try {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "slot".equals(parser.getName())) {
                    slotConfigs.put(parser.getAttributeValue(null, "id"), new PidConfig(
                            parser.getAttributeValue(null, "adUnitId"), parser.getAttributeIntValue(null, "clickMode", 0)));
                }
            }
        } catch (XmlPullParserException | IOException e) {
            AdLog.error(TAG, "ad slots unreadable", e);
        } finally {
            parser.close();
        }
    }

    public static synchronized AdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager(context.getApplicationContext());
        }
        return instance;
    }

    public boolean isAdReady(String adId) {
        AdAdapter adapter = adapters.get(adId);
        return adapter != null && (adapter.isNativeLoaded() || adapter.isInterstitialLoaded());
    }

    public void loadAd(String adId, NativeAdRequest request) {
        loadAd(adId, request, null);
    }

    /**
     * Loads the slot's native ad. The listener replaces any earlier one of the slot and is told
     * once, when the ad has loaded (at once when one is already held).
     */
    public void loadAd(String adId, NativeAdRequest request, NativeAdListener listener) {
        AdAdapter adapter = getAdapter(adId, request);
        if (adapter == null) {
            return;
        }
        if (listener == null) {
            listeners.remove(adId);
        } else {
            listeners.put(adId, listener);
        }
        adapter.loadNativeAd(request.getViewParams(adTypeNames.get(adId)));
    }

    /** Draws the slot's loaded native ad into the container; without one nothing changes. */
    public void showAd(String adId, ViewGroup container) {
        AdAdapter adapter = adapters.get(adId);
        if (adapter != null && adapter.isNativeLoaded()) {
            adapter.showNativeAd(container);
        } else {
            AdLog.debug(TAG, "not ready : " + adId);
        }
    }

    /** Shows the slot's interstitial when one is loaded; otherwise loads one for the next time. */
    public void showAd(String adId) {
        AdAdapter adapter = getAdapter(adId, AdConfigs.buildBasicConfig());
        if (adapter == null) {
            return;
        }
        if (adapter.isInterstitialLoaded()) {
            adapter.showInterstitial();
        } else {
            adapter.loadInterstitial();
        }
    }

    private AdAdapter getAdapter(final String adId, NativeAdRequest request) {
        AdAdapter adapter = adapters.get(adId);
        if (adapter != null) {
            return adapter;
        }
        for (String adTypeName : request.getAdTypeNames()) {
            adapter = createAdapter(adTypeName);
            if (adapter != null && adapter.isSdkPresent()) {
                final AdAdapter slotAdapter = adapter;
                PidConfig config = slotConfigs.get(adId);
                adapter.init(context, adId, request.getAdType(adTypeName), config != null ? config : new PidConfig(null, 0),
                        new AdAdapter.AdCallback() {
                            @Override
                            public void onViewLoaded(boolean fromCache) {
                                NativeAdListener listener = listeners.remove(adId);
                                if (listener != null) {
                                    listener.onAdLoaded(adId, slotAdapter.getSdkName(), fromCache ? "cached" : "loaded");
                                }
                            }
                        });
                adapters.put(adId, adapter);
                adTypeNames.put(adId, adTypeName);
                return adapter;
            }
        }
        AdLog.warn(TAG, "no ad network for : " + adId);
        return null;
    }

    private AdAdapter createAdapter(String adTypeName) {
        if ("dfp".equals(adTypeName)) {
            return new AdMobAdapter();
        }
        if ("fb".equals(adTypeName) || "facebook".equals(adTypeName)) {
            return new FacebookAdAdapter();
        }
        return null;
    }
}
