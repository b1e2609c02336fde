// Stand-in for Facebook Audience Network's NativeAd; a load answers with a test ad or a set failure.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * loadAd answers on the main looper with onAdLoaded(ad), or onError(ad, error) with the error given
 * to failNextLoad, on the listener set at that moment.
 */
public class NativeAd extends NativeAdBase {
    private static AdError nextLoadError;
    private AdListener adListener;

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** For tests: the next load fails with this error (1001 is no fill). */
    public static void failNextLoad(AdError error) {
        nextLoadError = error;
    }

    public void loadAd() {
        final AdError error = nextLoadError;
        nextLoadError = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = error == null;
                if (adListener != null && error != null) {
                    adListener.onError(NativeAd.this, error);
                } else if (adListener != null) {
                    adListener.onAdLoaded(NativeAd.this);
                }
            }
        });
    }
}
