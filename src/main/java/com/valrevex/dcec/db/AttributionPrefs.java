/*
 * Keeps the app's persisted state in one private preferences file and answers feature checks from
 * it. When a value is unset, the getters default to false, zero or the empty string, except the
 * charge lock, which defaults to on. Callers store the attribution values, af status and media
 * source. Here they are combined with the country code through the blacklist to decide the
 * shortcut and the secondary guide. Several boost methods are aliases for the same keys:
 * last_boost_time and boost_pending each have more than one setter.
 */
package com.valrevex.dcec.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.peldavex.lhku.util.ChannelInfo;
import com.peldavex.lhku.util.FbBlackListUtils;

/**
 * The app's stored flags and figures: attribution, launches, guides, boosts and feature switches.
 */
public class AttributionPrefs {
    /**
     * Permission guides that the remote permission config turns on for this process.
     */
    public static boolean notifiGuideBack;
    /**
     * These flags are static and never written to the preferences, so they last only as long as
     * the process.
     */
    public static boolean appUsageGuideDialog;
    public static boolean appUsageGuideBack;
    public static boolean boostResultGuide;

    /**
     * Every write goes through apply. Reads through this instance see a written value at once,
     * even before it reaches disk.
     */
    private final SharedPreferences prefs;

    public AttributionPrefs(Context context) {
        prefs = context.getSharedPreferences("attribution_prefs", Context.MODE_PRIVATE);
    }

    private void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    private void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    /**
     * Keeps the time of the first launch.
     */
    public void recordLaunch() {
        // contains, not a zero default, decides whether a first launch was already seen, so later
        // calls never move the stored time.
        if (!prefs.contains("first_launch_time")) {
            putLong("first_launch_time", System.currentTimeMillis());
        }
    }

    public boolean isAttributionLoaded() {
        return prefs.getBoolean("attribution_loaded", false);
    }

    public void setAttributionLoaded(boolean loaded) {
        putBoolean("attribution_loaded", loaded);
    }

    public String getAfStatus() {
        // Empty until attribution is stored, and then canShowSecondaryGuide is false.
        return prefs.getString("af_status", "");
    }

    public void setAfStatus(String afStatus) {
        prefs.edit().putString("af_status", afStatus).apply();
    }

    public String getMediaSource() {
        return prefs.getString("media_source", "");
    }

    public void setMediaSource(String mediaSource) {
        prefs.edit().putString("media_source", mediaSource).apply();
    }

    /**
     * Installs from a blacklisted country or media source get neither the shortcut nor the
     * secondary guide.
     */
    private boolean isBlacklisted() {
        return FbBlackListUtils.isBlacklisted(ChannelInfo.getCountryCode(), getMediaSource());
    }

    public int getLaunchCount() {
        return prefs.getInt("launch_count", 0);
    }

    public void setLaunchCount(int count) {
        prefs.edit().putInt("launch_count", count).apply();
    }

    public boolean isAutoBoostEnabled() {
        return prefs.getBoolean("auto_boost_enabled", false);
    }

    public void setAutoBoostEnabled(boolean enabled) {
        putBoolean("auto_boost_enabled", enabled);
    }

    public boolean isCombinedGuideShown() {
        return prefs.getBoolean("combined_guide_shown", false);
    }

    public void setCombinedGuideShown() {
        putBoolean("combined_guide_shown", true);
    }

    /**
     * The secondary guide is offered to installs that came from a campaign, unless blacklisted.
     */
    public boolean canShowSecondaryGuide() {
        // The comparison ignores case, so "non-organic" also passes. An unset status is empty and
        // fails.
        return "Non-organic".equalsIgnoreCase(getAfStatus()) && !isBlacklisted();
    }

    public boolean isSecondaryFeatureEnabled() {
        return prefs.getBoolean("secondary_feature_enabled", false);
    }

    public void setSecondaryFeatureEnabled(boolean accepted) {
        putBoolean("secondary_feature_enabled", accepted);
    }

    public boolean isSecondaryGuideShown() {
        return prefs.getBoolean("secondary_guide_shown", false);
    }

    public void setSecondaryGuideShown() {
        putBoolean("secondary_guide_shown", true);
    }

    public boolean isSecondTabVisited() {
        return prefs.getBoolean("second_tab_visited", false);
    }

    public void setSecondTabVisited(boolean visited) {
        putBoolean("second_tab_visited", visited);
    }

    public boolean isShortcutAllowed() {
        // Only the blacklist decides this. Whether a shortcut was already made is a separate flag,
        // read through isShortcutCreated.
        return !isBlacklisted();
    }

    public boolean isShortcutCreated() {
        return prefs.getBoolean("shortcut_created", false);
    }

    public void setShortcutCreated(boolean created) {
        putBoolean("shortcut_created", created);
    }

    public long getLastBoostTime() {
        return prefs.getLong("last_boost_time", 0);
    }

    public void saveLastBoostTime() {
        putLong("last_boost_time", System.currentTimeMillis());
    }

    public void markBoostPerformed() {
        // Performing a boost and opening the boost screen both only reset the last boost time, so
        // the two are not told apart.
        saveLastBoostTime();
    }

    public void markBoostOpened() {
        saveLastBoostTime();
    }

    /**
     * The auto boost is timed from the last boost, so moving this time moves the next auto boost.
     */
    public void setLastAutoBoostTime(long time) {
        // Writes the same key as saveLastBoostTime, so this explicit time and any later boost
        // overwrite each other.
        putLong("last_boost_time", time);
    }

    public boolean isAutoBoostPending() {
        return prefs.getBoolean("boost_pending", false);
    }

    public void setAutoBoostPending(boolean pending) {
        putBoolean("boost_pending", pending);
    }

    public void setBoostPending(boolean pending) {
        // setBoostPending and the postpone pair are further names for boost_pending. Requesting a
        // postpone and marking a boost pending therefore set the same flag.
        setAutoBoostPending(pending);
    }

    public boolean isPostponeRequested() {
        return isAutoBoostPending();
    }

    public void setPostponeRequested(boolean requested) {
        setAutoBoostPending(requested);
    }

    public int getBoostCount() {
        return prefs.getInt("boost_count", 0);
    }

    public void setBoostCount(int count) {
        prefs.edit().putInt("boost_count", count).apply();
    }

    public long getLastCoolTime() {
        return prefs.getLong("last_cool_time", 0);
    }

    public void setLastCoolTime(long time) {
        putLong("last_cool_time", time);
    }

    public boolean isNotificationCleanerEnabled() {
        return prefs.getBoolean("notify_clean_enabled", false);
    }

    public void setNotifyCleanEnabled(boolean enabled) {
        putBoolean("notify_clean_enabled", enabled);
    }

    public boolean isNotifiAppsInitialized() {
        return prefs.getBoolean("notifi_apps_initialized", false);
    }

    public void setNotifiAppsInitialized(boolean initialized) {
        putBoolean("notifi_apps_initialized", initialized);
    }

    public boolean isChargeLockEnabled() {
        // Defaults to true, so the charge lock stays on until it is turned off.
        return prefs.getBoolean("charge_lock_enabled", true);
    }

    public void setChargeLockEnabled(boolean enabled) {
        putBoolean("charge_lock_enabled", enabled);
    }
}
