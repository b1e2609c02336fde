package com.peldavex.lhku.util;

import android.text.TextUtils;

import com.peldavex.lhku.util.log.AppLog;
import com.peldavex.lhku.util.firebase.remoteconf.config.FbBlackListConfigure;

public class FbBlackListUtils {
    /**
     * Returns true only when the config is enabled and either the locale or the media source
     * equals a filter entry, ignoring case. Null or empty inputs, null lists and null entries
     * never match.
     */
    public static boolean isBlacklisted(String local, String mediaSource){
        FbBlackListConfigure currentConfigure = FbBlackListConfigure.getCurrentConfigure();
        boolean enable = currentConfigure.enable;

        boolean isBlackMatch = false;
        boolean isMediaSource = false;

        if (!enable) {
            return false;
        }

        AppLog.log("FbBlackListUtils", "local:" + local +"   black list:" + currentConfigure.countryCodeFilter + ", mediaSource:" + mediaSource);
        if ( (currentConfigure.countryCodeFilter != null) && !TextUtils.isEmpty(local)) {
            for (String country:currentConfigure.countryCodeFilter) {
                if (country!=null && local!=null && country.toLowerCase().equals(local.toLowerCase())) {
                    isBlackMatch = true;
                    break;
                }
            }
        }

        if ( (currentConfigure.mediaSourceFilter != null) && !TextUtils.isEmpty(mediaSource)) {
            for (String media : currentConfigure.mediaSourceFilter) {
                if (media != null && mediaSource != null && media.toLowerCase().equals(mediaSource.toLowerCase())) {
                    isMediaSource = true;
                    break;
                }
            }
        }

        AppLog.log("FbBlackListUtils", "isBlackMatch:" + isBlackMatch + ", isMediaSource:" + isMediaSource);

        return isBlackMatch || isMediaSource;
    }
}
