// Stand-in for Google Mobile Ads' content native format (obfuscated as g).
package com.google.android.gms.ads.formats;

public class g {
    /** Its load listener. */
    public interface a_2 {
    }
}
