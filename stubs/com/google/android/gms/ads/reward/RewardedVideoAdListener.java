// Stand-in for Google Mobile Ads' RewardedVideoAdListener (obfuscated callbacks kept).
package com.google.android.gms.ads.reward;

/**
 * a() loaded, b() opened, c() started, f() completed, d() closed, e() clicked.
 */
public interface RewardedVideoAdListener {
    void onRewarded(RewardItem rewardItem);

    void a();

    void onRewardedVideoAdFailedToLoad(int code);

    void b();

    void c();

    void d();

    void e();

    void f();
}
