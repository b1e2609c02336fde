/*
 * Builds NativeAdRequest settings for the "dfp" network. The two native card requests differ only
 * in their ad group id. Both map each part of an ad (title, subtitle, detail, icon, action button,
 * image cover, AdChoices container, media cover) to a view id from NativeAdViewIds. The basic
 * request sets only an ad type. Each call makes a new builder and returns a new request.
 */
package com.peldavex.lhku.util;

import com.ads.sdk.NativeAdRequest;
import com.peldavex.lhku.AdResources.AdSlotIds;
import com.peldavex.lhku.AdResources.NativeAdViewIds;

public class AdConfigs {
    public static NativeAdRequest buildNativeMediumConfig() {
        NativeAdRequest.Builder builder = new NativeAdRequest.Builder();
        int adGroupId = AdSlotIds.native_medium_card;

        // Both card configs pass ad type 1004 and the basic config passes 1000; the values are
        // used exactly as given.
        builder.setAdType("dfp", 1004);
        builder.setAdGroupId("dfp", adGroupId);

        builder.setTitleId("dfp", NativeAdViewIds.native_title);
        builder.setSubTitleId("dfp", NativeAdViewIds.native_sub_title);
        builder.setDetailId("dfp", NativeAdViewIds.native_detail);
        builder.setIconId("dfp", NativeAdViewIds.native_icon);
        builder.setActionButtonId("dfp", NativeAdViewIds.native_action_btn);
        builder.setImageCoverId("dfp", NativeAdViewIds.native_image_cover);
        builder.setAdChoicesContainerId("dfp", NativeAdViewIds.native_ad_choices_container);
        builder.setMediaCoverId("dfp", NativeAdViewIds.native_media_cover);

        return builder.build();
    }

    /**
     * Uses the same view mapping as the medium config, so any change to the mapping has to be made
     * in both methods.
     */
    public static NativeAdRequest buildNativeSmallConfig() {
        NativeAdRequest.Builder builder = new NativeAdRequest.Builder();
        int adGroupId = AdSlotIds.native_small_card;

        builder.setAdType("dfp", 1004);
        builder.setAdGroupId("dfp", adGroupId);

        builder.setTitleId("dfp", NativeAdViewIds.native_title);
        builder.setSubTitleId("dfp", NativeAdViewIds.native_sub_title);
        builder.setDetailId("dfp", NativeAdViewIds.native_detail);
        builder.setIconId("dfp", NativeAdViewIds.native_icon);
        builder.setActionButtonId("dfp", NativeAdViewIds.native_action_btn);
        builder.setImageCoverId("dfp", NativeAdViewIds.native_image_cover);
        builder.setAdChoicesContainerId("dfp", NativeAdViewIds.native_ad_choices_container);
        builder.setMediaCoverId("dfp", NativeAdViewIds.native_media_cover);

        return builder.build();
    }

    /**
     * 基础的广告配置
     */
    public static NativeAdRequest buildBasicConfig() {
        NativeAdRequest.Builder builder = new NativeAdRequest.Builder();
        // Only the ad type is set for "dfp"; no ad group or view ids are given.
        builder.setAdType("dfp", 1000);
        return builder.build();
    }
}
