package com.ads.core.listener;

import com.ads.sdk.util.AdLog;

/**
 * Told when the ad of a slot has loaded; override onAdLoaded to act on it.
 */
public class NativeAdListener {
    /**
     * @param adId     the slot id
     * @param adSource the ad network that served it
     * @param message  "loaded" for a fresh ad, "cached" for one that was already held
     */
    public void onAdLoaded(String adId, String adSource, String message) {
        AdLog.debug("kids", "onAdLoaded : " + adId + " - " + adSource + " - " + message);
    }
}
