// Stand-in for Google Mobile Ads' NativeContentAd, the content native format.
package com.google.android.gms.ads.formats;

public class NativeContentAd {
    /** Its load listener. */
    public interface OnContentAdLoadedListener {
    }
}
