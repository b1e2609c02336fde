package com.valrevex.dcec.db.mod;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.SystemClock;

/**
 * Battery level and charging state for the charging lock screen, taken from the battery broadcast,
 * with the time figures estimated from the level.
 */
public class LockProgressStore {
    /** Estimated seconds to charge one percent. */
    private static final int CHARGE_SECONDS_PER_PERCENT = 90;
    /** Estimated minutes one percent lasts while not charging. */
    private static final int DISCHARGE_MINUTES_PER_PERCENT = 6;
    /** Trickle charging runs this long after the level reaches 100. */
    private static final int TRICKLE_SECONDS = 1800;

    private static LockProgressStore instance;

    private int level;
    private int status = BatteryManager.BATTERY_STATUS_UNKNOWN;
    private boolean charging;
    /** When the level reached 100 while charging, 0 when it has not. */
    private long fullSince;

    public static synchronized LockProgressStore getInstance() {
        if (instance == null) {
            instance = new LockProgressStore();
        }
        return instance;
    }

    /**
     * Takes the last battery broadcast, so the figures are there before the first change arrives.
     */
    public void init(Context context) {
        update(context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED)));
    }

    /**
     * Takes level, status and power source from an ACTION_BATTERY_CHANGED intent; null (no battery
     * broadcast yet) changes nothing.
     */
    public synchronized void update(Intent battery) {
        if (battery == null) {
            return;
        }
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / (scale > 0 ? scale : 100);
        status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        charging = battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0
                || status == BatteryManager.BATTERY_STATUS_CHARGING;
        // The trickle countdown starts the first time 100 is seen while charging.
        if (!charging || level < 100) {
            fullSince = 0;
        } else if (fullSince == 0) {
            fullSince = SystemClock.elapsedRealtime();
        }
    }

    public int getLevel() {
        return level;
    }

    /** BatteryManager.BATTERY_STATUS_* of the last broadcast. */
    public int getStatus() {
        return status;
    }

    public boolean isCharging() {
        return charging;
    }

    /**
     * Seconds of trickle charging left: all of it until 100% is reached while charging, then
     * counting down to 0.
     */
    public synchronized int getTrickleSeconds() {
        if (fullSince == 0) {
            return TRICKLE_SECONDS;
        }
        long left = TRICKLE_SECONDS - (SystemClock.elapsedRealtime() - fullSince) / 1000;
        return left > 0 ? (int) left : 0;
    }

    public int getFullChargeSeconds() {
        return (100 - level) * CHARGE_SECONDS_PER_PERCENT;
    }

    public int getRemainingMinutes() {
        return level * DISCHARGE_MINUTES_PER_PERCENT;
    }
}
