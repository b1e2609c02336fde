// Stand-in for Facebook Audience Network's NativeAdBase (obfuscated as o): a blank test native ad.
package com.facebook.ads;

import android.view.View;
import android.widget.ImageView;

import java.util.List;

/**
 * The ad's data: j() isAdLoaded, l() call to action, m() social context. A blank test ad has a
 * title and a call to action only, and no icon.
 */
public class o implements a_2 {
    boolean loaded;

    public boolean j() {
        return loaded;
    }

    public Image getAdIcon() {
        return null;
    }

    public String getAdTitle() {
        return "Test Ad";
    }

    public String getAdSubtitle() {
        return "";
    }

    public String getAdBody() {
        return "";
    }

    public String l() {
        return "Open";
    }

    public String m() {
        return "";
    }

    /** Clicks are not taken by a blank test ad. */
    public void registerViewForInteraction(View view, List<View> clickableViews) {
    }

    /** Clicks are not taken by a blank test ad. */
    public void registerViewForInteraction(View view) {
    }

    /** A blank test ad has no images, so there is nothing to download. */
    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
    }

    public static class Image {
        private final String url;

        public Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }
}
