// Stand-in for Google Mobile Ads' AdRequest.
package com.google.android.gms.ads;

/**
 * An ad request; the stand-in service needs nothing in it.
 */
public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
