// Stand-in for Facebook Audience Network's NativeAd; a load answers with a test ad or a set failure.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * loadAd answers on the main looper with a(ad) (loaded), or a(ad, error) with the error given to
 * failNextLoad, on the listener set at that moment.
 */
public class NativeAd extends o {
    private static c nextLoadError;
    private d adListener;

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(d adListener) {
        this.adListener = adListener;
    }

    /** For tests: the next load fails with this error (1001 is no fill). */
    public static void failNextLoad(c error) {
        nextLoadError = error;
    }

    public void loadAd() {
        final c error = nextLoadError;
        nextLoadError = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = error == null;
                if (adListener != null && error != null) {
                    adListener.a(NativeAd.this, error);
                } else if (adListener != null) {
                    adListener.a(NativeAd.this);
                }
            }
        });
    }
}
