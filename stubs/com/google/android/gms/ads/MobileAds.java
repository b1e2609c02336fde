// Stand-in for Google Mobile Ads' MobileAds entry point; failNextLoad makes the next load fail.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {
    private static RewardedVideoAd rewardedVideoAd;
    private static int nextLoadError = -1;

    /** The stand-in service needs no set-up. */
    public static void initialize(Context context, String appId) {
    }

    /** For tests: the next load of any format fails with this SDK error code (3 is no fill). */
    public static void failNextLoad(int errorCode) {
        nextLoadError = errorCode;
    }

    /** The error code the load being sent fails with, once, or -1 when it fills. */
    public static int takeLoadError() {
        int code = nextLoadError;
        nextLoadError = -1;
        return code;
    }

    public static synchronized RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        if (rewardedVideoAd == null) {
            rewardedVideoAd = new RewardedVideoAd();
        }
        return rewardedVideoAd;
    }
}
