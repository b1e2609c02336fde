package com.ads.sdk;

import com.alarm.AdEventListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What a slot asks for from each ad network, keyed by the network's ad type name ("dfp", "fb"):
 * a type code, and for natives the card layout (the ad group id) and the ids of its views.
 * Networks keep the order in which their ad type was set.
 */
public class NativeAdRequest {
    private final Map<String, Integer> adTypes;
    private final Map<String, AdEventListener> viewParams;

    private NativeAdRequest(Builder builder) {
        this.adTypes = builder.adTypes;
        this.viewParams = builder.viewParams;
    }

    /** The ad type names, in the order they were set. */
    public List<String> getAdTypeNames() {
        return new ArrayList<>(adTypes.keySet());
    }

    public int getAdType(String adTypeName) {
        Integer type = adTypes.get(adTypeName);
        return type == null ? 0 : type;
    }

    /** How a native ad from this network is drawn. */
    public AdEventListener getViewParams(String adTypeName) {
        return viewParams.get(adTypeName);
    }

    public static class Builder {
        private final Map<String, Integer> adTypes = new LinkedHashMap<>();
        private final Map<String, AdEventListener> viewParams = new LinkedHashMap<>();

        private AdEventListener params(String adTypeName) {
            AdEventListener params = viewParams.get(adTypeName);
            if (params == null) {
                params = new AdEventListener();
                viewParams.put(adTypeName, params);
            }
            return params;
        }

        public Builder setAdType(String adTypeName, int adType) {
            adTypes.put(adTypeName, adType);
            return this;
        }

        /** The ad group is the layout of the card the native ad is drawn into. */
        public Builder setAdGroupId(String adTypeName, int adGroupId) {
            params(adTypeName).setNativeAdsLayoutId(adGroupId);
            return this;
        }

        public Builder setTitleId(String adTypeName, int id) {
            params(adTypeName).setTitleId(id);
            return this;
        }

        public Builder setSubTitleId(String adTypeName, int id) {
            params(adTypeName).setSubTitleId(id);
            return this;
        }

        public Builder setDetailId(String adTypeName, int id) {
            params(adTypeName).setDetailId(id);
            return this;
        }

        public Builder setIconId(String adTypeName, int id) {
            params(adTypeName).setIconId(id);
            return this;
        }

        public Builder setActionButtonId(String adTypeName, int id) {
            params(adTypeName).setCallToActionId(id);
            return this;
        }

        public Builder setImageCoverId(String adTypeName, int id) {
            params(adTypeName).setImageCoverId(id);
            return this;
        }

        public Builder setAdChoicesContainerId(String adTypeName, int id) {
            params(adTypeName).setAdChoicesContainerId(id);
            return this;
        }

        public Builder setMediaCoverId(String adTypeName, int id) {
            params(adTypeName).setMediaCoverId(id);
            return this;
        }

        public NativeAdRequest build() {
            return new NativeAdRequest(this);
        }
    }
}
