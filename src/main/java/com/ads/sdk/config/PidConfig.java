package com.ads.sdk.config;

/**
 * One placement at one ad network: its ad unit id and its click mode, the chance in percent that
 * a whole native card takes clicks instead of only its call-to-action button.
 */
public class PidConfig {
    private final String adUnitId;
    private final int clickMode;

    public PidConfig(String adUnitId, int clickMode) {
        this.adUnitId = adUnitId;
        this.clickMode = clickMode;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public int getClickMode() {
        return clickMode;
    }
}
