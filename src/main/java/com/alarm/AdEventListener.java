/*
 * Plain holder of a native ad's drawing settings, with a getter and a setter for each field and no
 * checks. NativeAdRequest.Builder creates one per ad type name and fills in the layout and view
 * ids. AdManager passes the slot's one to the adapter's loadNativeAd, and FacebookAdAdapter hands
 * it to NativeAdBinder when the ad is shown. A field left unset stays 0, or null for the view.
 */
package com.alarm;

import android.view.View;

/**
 * Says how a native ad is drawn: a ready view, a layout to inflate or a built-in card style
 * (1 small, 2 medium, 3 large), and the ids of the views inside it that take the ad's parts.
 */
public class AdEventListener {
    /**
     * A ready view to draw into; NativeAdRequest.Builder never sets it, so requests built there
     * leave it null.
     */
    private View nativeAdsView;
    /**
     * The builder's setAdGroupId stores the ad group id here, for example
     * AdResources.AdSlotIds.native_small_card.
     */
    private int nativeAdsLayoutId;
    /**
     * No NativeAdRequest.Builder method fills it, so requests built there keep style 0.
     */
    private int adsStyle;
    private int titleId;
    private int subTitleId;
    /**
     * No NativeAdRequest.Builder method sets it, so requests built there leave it at 0.
     */
    private int socialContextId;
    private int detailId;
    private int iconId;
    /**
     * Filled by the builder's setActionButtonId, whose name differs from the field's.
     */
    private int callToActionId;
    private int imageCoverId;
    private int adChoicesContainerId;
    private int mediaCoverId;

    public View getNativeAdsView() {
        return nativeAdsView;
    }

    public void setNativeAdsView(View nativeAdsView) {
        this.nativeAdsView = nativeAdsView;
    }

    public int getNativeAdsLayoutId() {
        return nativeAdsLayoutId;
    }

    public void setNativeAdsLayoutId(int nativeAdsLayoutId) {
        this.nativeAdsLayoutId = nativeAdsLayoutId;
    }

    public int getAdsStyle() {
        return adsStyle;
    }

    public void setAdsStyle(int adsStyle) {
        this.adsStyle = adsStyle;
    }

    public int getTitleId() {
        return titleId;
    }

    public void setTitleId(int titleId) {
        this.titleId = titleId;
    }

    public int getSubTitleId() {
        return subTitleId;
    }

    public void setSubTitleId(int subTitleId) {
        this.subTitleId = subTitleId;
    }

    public int getSocialContextId() {
        return socialContextId;
    }

    public void setSocialContextId(int socialContextId) {
        this.socialContextId = socialContextId;
    }

    public int getDetailId() {
        return detailId;
    }

    public void setDetailId(int detailId) {
        this.detailId = detailId;
    }

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public int getCallToActionId() {
        return callToActionId;
    }

    public void setCallToActionId(int callToActionId) {
        this.callToActionId = callToActionId;
    }

    public int getImageCoverId() {
        return imageCoverId;
    }

    public void setImageCoverId(int imageCoverId) {
        this.imageCoverId = imageCoverId;
    }

    public int getAdChoicesContainerId() {
        return adChoicesContainerId;
    }

    public void setAdChoicesContainerId(int adChoicesContainerId) {
        this.adChoicesContainerId = adChoicesContainerId;
    }

    public int getMediaCoverId() {
        return mediaCoverId;
    }

    public void setMediaCoverId(int mediaCoverId) {
        this.mediaCoverId = mediaCoverId;
    }
}
