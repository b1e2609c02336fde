package com.ads.sdk.platform.facebook;

import android.view.ViewGroup;

import com.alarm.AdEventListener;
import com.ads.sdk.util.AdLog;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.synovan.sdk.adapters.base.AdAdapter;

/**
 * Audience Network adapter for native ads. The request in flight is held in ad and reports
 * through AdEventForwarder; once loaded it becomes the current ad, which NativeAdBinder draws.
 */
public class FacebookAdAdapter extends AdAdapter {
    NativeAd ad;
    private NativeAdBase currentAd;
    private AdEventListener nativeListener;

    /** For example "No Fill[1001]"; a missing error gives "UNKNOWN". */
    String getErrorReason(AdError adError) {
        if (adError == null) {
            return "UNKNOWN";
        }
        return adError.getErrorMessage() + "[" + adError.getErrorCode() + "]";
    }

    /** Keeps the loaded ad with its load time and tells the slot's callback. */
    void setCurrentAd(NativeAdBase loadedAd) {
        currentAd = loadedAd;
        recordLoadTime(loadedAd);
        notifyAdLoaded(false);
    }

    @Override
    public void loadNativeAd(AdEventListener listener) {
        nativeListener = listener;
        if (!isConfigValid()) {
            AdLog.debug("kids", "config error : " + getPlaceName() + " - " + getSdkName() + " - " + getAdType());
            if (getAdCallback() != null) {
                getAdCallback().onViewLoadFailed(1);
            }
        } else if (isNativeLoaded()) {
            AdLog.debug("kids", "already loaded : " + getPlaceName() + " - " + getSdkName() + " - " + getAdType());
            notifyAdLoaded(true);
        } else {
            if (isLoading()) {
                if (isWithinLoadTimeout()) {
                    AdLog.debug("kids", "already loading : " + getPlaceName() + " - " + getSdkName() + " - " + getAdType());
                    if (getAdCallback() != null) {
                        getAdCallback().onViewLoadFailed(3);
                    }
                    return;
                }
                // A stale request's late result must not touch the new one.
                if (ad != null) {
                    ad.setAdListener(null);
                }
            }

            setLoadState(true, 1);
            ad = new NativeAd(context, getPlacementId());
            ad.setAdListener(new AdEventForwarder(this));
            ad.loadAd();
            eventTracker.trackRequest(context, getPlaceName(), getSdkName(), getAdType(), null);
        }
    }

    @Override
    public boolean isNativeLoaded() {
        if (currentAd != null) {
            return currentAd.isAdLoaded() && !isLoadExpired(currentAd);
        }
        return super.isNativeLoaded();
    }

    /** Draws the current ad once; it no longer counts as loaded afterwards. */
    @Override
    public void showNativeAd(ViewGroup viewGroup) {
        clearLoadTime(currentAd);
        new NativeAdBinder().bindFBNative(nativeListener, viewGroup, currentAd, adConfig);
        currentAd = null;
    }

    @Override
    public String getSdkName() {
        return "facebook";
    }

    @Override
    public boolean isSdkPresent() {
        try {
            NativeAd.class.getName();
            return true;
        } catch (Exception | Error e) {
            return false;
        }
    }
}
