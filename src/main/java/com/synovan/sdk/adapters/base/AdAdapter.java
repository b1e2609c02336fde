package com.synovan.sdk.adapters.base;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.ads.sdk.config.PidConfig;
import com.alarm.AdEventListener;
import com.peldavex.lhku.util.firebase.remoteconf.config.FirebaseManager;
import com.synovan.sdk.RewardItem;
import com.synovan.sdk.log.AdLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the ad network adapters. One adapter serves one slot: it keeps the load state, the load
 * time of each loaded ad (an ad older than an hour is stale), the timeout of a pending request,
 * and reports to the slot's callback and the event tracker. A format the network does not serve
 * fails at once.
 */
public abstract class AdAdapter {
    private static final String TAG = "kids";
    private static final long LOAD_EXPIRY_MS = 60 * 60 * 1000L;
    private static final long LOAD_TIMEOUT_MS = 60 * 1000L;

    // Public so the platforms' event forwarders can report through them.
    public Context context;
    public EventTracker eventTracker = new EventTracker();
    protected PidConfig adConfig;

    private String placeName;
    private int adType;
    private AdCallback adCallback;
    private boolean loading;
    private long loadStartTime;
    private boolean ready;
    private final Map<Object, Long> loadTimes = new HashMap<>();

    public void init(Context context, String placeName, int adType, PidConfig adConfig, AdCallback adCallback) {
        this.context = context;
        this.placeName = placeName;
        this.adType = adType;
        this.adConfig = adConfig;
        this.adCallback = adCallback;
    }

    public abstract String getSdkName();

    public abstract boolean isSdkPresent();

    public String getPlaceName() {
        return placeName;
    }

    public int getAdType() {
        return adType;
    }

    public String getPlacementId() {
        return adConfig == null ? null : adConfig.getAdUnitId();
    }

    public AdCallback getAdCallback() {
        return adCallback;
    }

    protected boolean isConfigValid() {
        return adConfig != null && !TextUtils.isEmpty(adConfig.getAdUnitId());
    }

    /**
     * @param loading whether a request is now pending
     * @param state   1 requested, 2 loaded, 3 failed
     */
    public void setLoadState(boolean loading, int state) {
        setLoading(loading);
        AdLog.debug(TAG, "load state : " + placeName + " - " + getSdkName() + " - " + state);
    }

    /** Starting a load stamps its start time and drops any earlier readiness. */
    public void setLoading(boolean loading) {
        this.loading = loading;
        if (loading) {
            loadStartTime = System.currentTimeMillis();
            ready = false;
        }
    }

    protected boolean isLoading() {
        return loading;
    }

    protected boolean isWithinLoadTimeout() {
        return System.currentTimeMillis() - loadStartTime < LOAD_TIMEOUT_MS;
    }

    protected void recordLoadTime(Object ad) {
        loadTimes.put(ad, System.currentTimeMillis());
    }

    /** The ad is shown or dropped: it no longer counts as loaded. */
    protected void clearLoadTime(Object ad) {
        loadTimes.remove(ad);
        ready = false;
    }

    /** An ad with no recorded load time, or one loaded over an hour ago, is expired. */
    protected boolean isLoadExpired(Object ad) {
        Long loadTime = loadTimes.get(ad);
        return loadTime == null || System.currentTimeMillis() - loadTime > LOAD_EXPIRY_MS;
    }

    /** A full-screen ad is loaded and waiting to be shown. */
    protected void markReady() {
        ready = true;
    }

    protected void notifyAdLoaded(boolean fromCache) {
        if (adCallback != null) {
            adCallback.onViewLoaded(fromCache);
        }
    }

    public void onNoFill() {
        AdLog.info(TAG, "no fill : " + placeName + " - " + getSdkName() + " - " + adType);
    }

    private void unsupported(String format) {
        AdLog.info(TAG, getSdkName() + " serves no " + format + " ads : " + placeName);
    }

    public void loadBanner(int type) {
        unsupported("banner");
        if (adCallback != null) {
            adCallback.onViewLoadFailed(1);
        }
    }

    public void showBanner(ViewGroup container) {
        unsupported("banner");
    }

    public void loadNativeAd(AdEventListener listener) {
        unsupported("native");
        if (adCallback != null) {
            adCallback.onViewLoadFailed(1);
        }
    }

    public void showNativeAd(ViewGroup viewGroup) {
        unsupported("native");
    }

    public void loadInterstitial() {
        unsupported("interstitial");
        if (adCallback != null) {
            adCallback.onFullScreenLoadFailed(1);
        }
    }

    public boolean showInterstitial() {
        unsupported("interstitial");
        return false;
    }

    public void loadRewarded() {
        unsupported("rewarded");
        if (adCallback != null) {
            adCallback.onFullScreenLoadFailed(1);
        }
    }

    public boolean showRewarded() {
        unsupported("rewarded");
        return false;
    }

    // With no ad object of its own, an adapter counts as loaded while a full-screen ad has been
    // marked ready and not shown or dropped since.
    public boolean isBannerLoaded() {
        return ready;
    }

    public boolean isNativeLoaded() {
        return ready;
    }

    public boolean isInterstitialLoaded() {
        return ready;
    }

    public boolean isRewardedLoaded() {
        return ready;
    }

    public void setAppId(String appId) {
        AdLog.debug(TAG, getSdkName() + " takes no app id");
    }

    public void destroy() {
        loadTimes.clear();
    }

    /**
     * What happens to a slot's ad. Load failure codes: 1 bad config or format not served,
     * 3 a request is already pending, 4 the network failed.
     */
    public abstract static class AdCallback {
        public void onViewLoaded(boolean fromCache) {
        }

        public void onViewLoadFailed(int code) {
        }

        public void onViewAdClicked() {
        }

        public void onBannerImpression() {
        }

        public void onBannerClosed() {
        }

        public void onNativeImpression() {
        }

        public void onFullScreenLoadFailed(int code) {
        }

        public void onInterstitialLoaded() {
        }

        public void onInterstitialOpened() {
        }

        public void onInterstitialClicked() {
        }

        public void onInterstitialClosed() {
        }

        public void onRewardedLoaded() {
        }

        public void onRewardedOpened() {
        }

        public void onRewardedStarted() {
        }

        public void onRewardedCompleted() {
        }

        public void onRewarded(RewardItem rewardItem) {
        }

        public void onRewardedClicked() {
        }

        public void onRewardedClosed() {
        }
    }

    /**
     * Ad events: track* go to analytics; report* are the network's own impression, click and show
     * reports, whose server is not part of this build, so they go to the log.
     */
    public static class EventTracker {
        private void send(String event, String key, String value, String sdk, int type, String extra) {
            FirebaseManager.EventBuilder builder = FirebaseManager.AnalyticsBuilder.createEventBuilder(event)
                    .putString(key, value).putString("sdk", sdk).putString("type", String.valueOf(type));
            if (extra != null) {
                builder.putString("extra", extra);
            }
            builder.logEvent();
        }

        public void trackRequest(Context context, String placeName, String sdk, int type, String extra) {
            send("ad_request", "place", placeName, sdk, type, extra);
        }

        public void trackLoaded(Context context, String placeName, String sdk, int type, String extra) {
            send("ad_loaded", "place", placeName, sdk, type, extra);
        }

        public void trackLoadFailed(Context context, String reason, String sdk, int type, String extra) {
            send("ad_load_failed", "reason", reason, sdk, type, extra);
        }

        public void trackImpression(Context context, String placeName, String sdk, int type, String extra) {
            send("ad_impression", "place", placeName, sdk, type, extra);
        }

        public void trackClick(Context context, String placeName, String sdk, int type, String extra) {
            send("ad_click", "place", placeName, sdk, type, extra);
        }

        public void trackShow(Context context, String placeName, String sdk, int type, String extra) {
            send("ad_show", "place", placeName, sdk, type, extra);
        }

        public void reportImpression(Context context, String sdk, String pid) {
            AdLog.info(TAG, "report impression : " + sdk + " - " + pid);
        }

        public void reportClick(Context context, String sdk, String pid) {
            AdLog.info(TAG, "report click : " + sdk + " - " + pid);
        }

        public void reportShow(Context context, String sdk, String pid) {
            AdLog.info(TAG, "report show : " + sdk + " - " + pid);
        }
    }
}
