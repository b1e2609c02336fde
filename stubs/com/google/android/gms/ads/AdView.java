// Stand-in for Google Mobile Ads' AdView (banner); a load answers with a test banner or a set failure.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/**
 * A banner view. loadAd answers on the main looper with onAdLoaded(), or onAdFailedToLoad with the
 * code given to MobileAds.failNextLoad, on the listener set at that moment; the banner stays blank.
 */
public class AdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        final int error = MobileAds.takeLoadError();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null && error >= 0) {
                    adListener.onAdFailedToLoad(error);
                } else if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    /** Destroy: no more callbacks. */
    public void destroy() {
        adListener = null;
        removeAllViews();
    }

    /** Pause: a blank test banner has nothing running to pause. */
    public void pause() {
    }
}
