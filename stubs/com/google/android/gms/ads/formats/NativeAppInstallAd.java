// Stand-in for Google Mobile Ads' NativeAppInstallAd, the app-install native format.
package com.google.android.gms.ads.formats;

public class NativeAppInstallAd {
    /** Its load listener. */
    public interface OnAppInstallAdLoadedListener {
    }
}
