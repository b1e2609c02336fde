// Stand-in for Google Mobile Ads' app-install native format (obfuscated as f).
package com.google.android.gms.ads.formats;

public class f {
    /** Its load listener. */
    public interface a_2 {
    }
}
