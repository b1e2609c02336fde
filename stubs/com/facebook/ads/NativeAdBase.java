// Stand-in for Facebook Audience Network's NativeAdBase: a blank test native ad.
package com.facebook.ads;

import android.view.View;
import android.widget.ImageView;

import java.util.List;

/**
 * The ad's data. A blank test ad has a title and a call to action only, and no icon.
 */
public class NativeAdBase implements Ad {
    boolean loaded;

    public boolean isAdLoaded() {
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

    public String getAdCallToAction() {
        return "Open";
    }

    public String getAdSocialContext() {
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
