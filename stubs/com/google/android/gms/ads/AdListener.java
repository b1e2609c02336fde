// Stand-in for Google Mobile Ads' AdListener.
package com.google.android.gms.ads;

/**
 * Ad callbacks, all doing nothing unless overridden. The stand-in sends onAdLoaded() when a load
 * has filled, onAdFailedToLoad(code) when it was asked to fail, and onAdOpened() then onAdClosed()
 * when an interstitial is shown.
 */
public abstract class AdListener {
    public void onAdFailedToLoad(int code) {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }

    public void onAdClicked() {
    }

    public void onAdImpression() {
    }
}
