// Stand-in for Facebook Audience Network's MediaView: stays blank for a test ad.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }

    /** A blank test ad has no media to show. */
    public void setNativeAd(NativeAd nativeAd) {
    }
}
