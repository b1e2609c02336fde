/*
 * Gathers the generated resource ids for native ad cards in one place, ready for
 * NativeAdRequest.Builder: the layouts go to setAdGroupId and the view ids go to the matching
 * setTitleId, setIconId and similar calls.
 */
package com.peldavex.lhku;

import mobile.discount.cheep.in.free.R;

/**
 * The app's resources for native ads: the card layouts (ad slots) and the views inside them.
 */
public class AdResources {
    /**
     * Card layouts, passed as a request's ad group id.
     */
    public static class AdSlotIds {
        public static final int native_small_card = R.layout.native_card_small;
        public static final int native_medium_card = R.layout.native_card_medium;
    }

    /**
     * Ids of the views inside those layouts that take the ad's title, icon, button and other
     * parts.
     */
    public static class NativeAdViewIds {
        public static final int native_title = R.id.native_title;
        public static final int native_sub_title = R.id.native_sub_title;
        public static final int native_detail = R.id.native_detail;
        public static final int native_icon = R.id.native_icon;
        public static final int native_action_btn = R.id.native_action_btn;
        public static final int native_image_cover = R.id.native_image_cover;
        public static final int native_ad_choices_container = R.id.native_ad_choices_container;
        public static final int native_media_cover = R.id.native_media_cover;
    }
}
