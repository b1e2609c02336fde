// Stand-in for the channel report library's ChannelReporter: the report server can't be had, so it keeps the reported pair.
package com.channel.report;

import android.content.Context;
import android.content.SharedPreferences;

public class ChannelReporter {
    private final SharedPreferences prefs;

    private ChannelReporter(Context context) {
        prefs = context.getSharedPreferences("channel_report", Context.MODE_PRIVATE);
    }

    public static ChannelReporter with(Context context) {
        return new ChannelReporter(context.getApplicationContext());
    }

    public void preload() {
        prefs.getAll();
    }

    public void report(String campaignId, String channelName) {
        prefs.edit().putString("campaign_id", campaignId).putString("channel", channelName).apply();
    }
}
