package com.peldavex.lhku.util;

/**
 * Process-wide static channel data. The strings start empty and statusCode starts at -1 until set.
 * The setters accept any value, including null.
 */
public class ChannelInfo {
    private static String mediaSource = "";
    private static String channelName = "";
    private static String campaignId = "";
    private static int statusCode = -1;

    public static int getStatusCode() {
        return statusCode;
    }

    public static void setStatusCode(int statusCode) {
        ChannelInfo.statusCode = statusCode;
    }

    public static void setCampaignId(String campaignId) {
        ChannelInfo.campaignId = campaignId;
    }

    public static String getCampaignId() {
        return campaignId;
    }

    public static void setMediaSource(String mediaSource) {
        ChannelInfo.mediaSource = mediaSource;
    }

    public static String getMediaSource() {
        return mediaSource;
    }

    public static void setChannelName(String channelName) {
        ChannelInfo.channelName = channelName;
    }

    public static String getChannelName() {
        return channelName;
    }
}
