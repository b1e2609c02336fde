// Stand-in for Google Mobile Ads' AdListener (obfuscated callbacks kept as the code calls them).
package com.google.android.gms.ads;

/**
 * Ad callbacks, all doing nothing unless overridden. The stand-in sends d() when a load has
 * filled, onAdFailedToLoad(code) when it was asked to fail, and c() (opened) then a() (closed)
 * when an interstitial is shown.
 */
public abstract class AdListener {
    public void onAdFailedToLoad(int code) {
    }

    public void a() {
    }

    public void b() {
    }

    public void c() {
    }

    public void d() {
    }

    public void e() {
    }

    public void f() {
    }
}
