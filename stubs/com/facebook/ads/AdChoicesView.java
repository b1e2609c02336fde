// Stand-in for Facebook Audience Network's AdChoicesView (obfuscated as b): an "AdChoices" label.
package com.facebook.ads;

import android.content.Context;
import android.widget.TextView;

public class b extends TextView {
    public b(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
        setText("AdChoices");
    }
}
