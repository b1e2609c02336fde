/*
 * Holds a country code, a channel name, an AF status string and an integer status code for the
 * whole process. Each is set and read through static accessors with no synchronization. The
 * strings start empty and the status code starts at -1 until a setter is called.
 */
package com.peldavex.lhku.util;

public class ChannelInfo {
    private static String countryCode = "";
    private static String channelName = "";
    private static String afStatus = "";
    private static int statusCode = -1;

    public static int getStatusCode() {
        return statusCode;
    }

    public static void setStatusCode(int statusCode) {
        ChannelInfo.statusCode = statusCode;
    }

    public static void setAfStatus(String afStatus) {
        ChannelInfo.afStatus = afStatus;
    }

    public static String getAfStatus() {
        return afStatus;
    }

    public static void setCountryCode(String countryCode) {
        ChannelInfo.countryCode = countryCode;
    }

    public static String getCountryCode() {
        return countryCode;
    }

    public static void setChannelName(String channelName) {
        ChannelInfo.channelName = channelName;
    }

    public static String getChannelName() {
        return channelName;
    }
}
