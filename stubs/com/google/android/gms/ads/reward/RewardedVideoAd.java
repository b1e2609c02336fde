// Stand-in for Google Mobile Ads' RewardedVideoAd; a load answers with a test video or a set failure.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

/**
 * loadAd answers on the main looper with onRewardedVideoAdLoaded(), or onRewardedVideoAdFailedToLoad
 * with the code given to MobileAds.failNextLoad. show() plays the blank video: it opens, starts,
 * completes, rewards and closes at once.
 */
public class RewardedVideoAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        final int error = MobileAds.takeLoadError();
        handler.post(new Runnable() {
            @Override
            public void run() {
                loaded = error < 0;
                if (listener != null && error >= 0) {
                    listener.onRewardedVideoAdFailedToLoad(error);
                } else if (listener != null) {
                    listener.onRewardedVideoAdLoaded();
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
                if (listener != null) {
                    listener.onRewardedVideoAdOpened();
                    listener.onRewardedVideoStarted();
                    listener.onRewardedVideoCompleted();
                    listener.onRewarded(new RewardItem("test", 1));
                    listener.onRewardedVideoAdClosed();
                }
            }
        });
    }

    public void destroy(Context context) {
        listener = null;
        loaded = false;
    }
}
