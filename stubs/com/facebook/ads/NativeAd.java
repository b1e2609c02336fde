// Stand-in for Facebook Audience Network's NativeAd; a load answers with a blank test ad.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * loadAd answers on the main looper with a(ad) (loaded) on the listener set at that moment.
 */
public class NativeAd extends o {
    private d adListener;

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(d adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (adListener != null) {
                    adListener.a(NativeAd.this);
                }
            }
        });
    }
}
