/*
 * Decides whether a user is filtered out by checking a country code and a media source against the
 * lists in the current FbBlackListConfigure, and logs the inputs and the results.
 */
package com.peldavex.lhku.util;

import android.text.TextUtils;

import com.peldavex.lhku.util.log.AppLog;
import com.peldavex.lhku.util.firebase.remoteconf.config.FbBlackListConfigure;

public class FbBlackListUtils {
    /**
     * Returns true only when the config is enabled and either the country code or the media source
     * equals a filter entry, ignoring case. Null or empty inputs, null lists and null entries
     * never match.
     */
    public static boolean isBlacklisted(String countryCode, String mediaSource){
        // Fetched once per call and used for both checks.
        FbBlackListConfigure currentConfigure = FbBlackListConfigure.getCurrentConfigure();
        boolean countryMatch = false;
        boolean mediaSourceMatch = false;

        // A disabled config returns false before anything is logged.
        if (!currentConfigure.enable) {
            return false;
        }

        AppLog.log("FbBlackListUtils", "countryCode:" + countryCode +"   black list:" + currentConfigure.countryCodeFilter + ", mediaSource:" + mediaSource);
        if ( (currentConfigure.countryCodeFilter != null) && !TextUtils.isEmpty(countryCode)) {
            for (String country:currentConfigure.countryCodeFilter) {
                // Folds case on both sides, so "US" matches "us"; the first match stops the loop.
                if (country!=null && countryCode!=null && country.toLowerCase().equals(countryCode.toLowerCase())) {
                    countryMatch = true;
                    break;
                }
            }
        }

        if ( (currentConfigure.mediaSourceFilter != null) && !TextUtils.isEmpty(mediaSource)) {
            for (String media : currentConfigure.mediaSourceFilter) {
                if (media != null && mediaSource != null && media.toLowerCase().equals(mediaSource.toLowerCase())) {
                    mediaSourceMatch = true;
                    break;
                }
            }
        }

        AppLog.log("FbBlackListUtils", "countryMatch:" + countryMatch + ", mediaSourceMatch:" + mediaSourceMatch);

        // A match in either list is enough; for example, an unlisted country with a listed media
        // source still returns true.
        return countryMatch || mediaSourceMatch;
    }
}
