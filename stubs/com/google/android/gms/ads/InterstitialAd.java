// Stand-in for Google Mobile Ads' InterstitialAd; a load answers with a test interstitial or a set failure.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * loadAd answers on the main looper with onAdLoaded(), or onAdFailedToLoad with the code given to
 * MobileAds.failNextLoad. show() opens the blank test ad and closes it at once.
 */
public class InterstitialAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        final int error = MobileAds.takeLoadError();
        handler.post(new Runnable() {
            @Override
            public void run() {
                loaded = error < 0;
                if (adListener != null && error >= 0) {
                    adListener.onAdFailedToLoad(error);
                } else if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdOpened();
                    adListener.onAdClosed();
                }
            }
        });
    }
}
