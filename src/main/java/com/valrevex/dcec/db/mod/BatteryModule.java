package com.valrevex.dcec.db.mod;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.peldavex.lhku.util.log.AppLog;
import com.valrevex.dcec.util.StateUtil;

/**
 * The app's battery figures: power type, level and the minutes that go with the type (to full
 * while charging, of trickle when full, left otherwise), taken from the battery broadcast.
 */
public class BatteryModule {
    private static final String TAG = "BatteryModule";

    public static final int TYPE_DISCHARGING = 0;
    public static final int TYPE_CHARGING = 1;
    public static final int TYPE_FULL = 2;

    private static BatteryModule instance;

    private Context context;
    private int type = TYPE_DISCHARGING;
    private int level;
    private int minutes;

    public static synchronized BatteryModule getInstance() {
        if (instance == null) {
            instance = new BatteryModule();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        refresh();
    }

    /**
     * Reads the last battery broadcast again. Does nothing before init or before any broadcast.
     */
    public void refresh() {
        if (context == null) {
            return;
        }
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return;
        }
        LockProgressStore.getInstance().update(battery);
        update(StateUtil.convert(battery.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN)));
    }

    /**
     * Takes a new power type and the level and minutes that go with it.
     */
    public synchronized void update(int type) {
        LockProgressStore store = LockProgressStore.getInstance();
        this.type = type;
        level = store.getLevel();
        if (type == TYPE_CHARGING) {
            minutes = store.getFullChargeSeconds() / 60;
        } else if (type == TYPE_FULL) {
            minutes = store.getTrickleSeconds() / 60;
        } else {
            minutes = store.getRemainingMinutes();
        }
        AppLog.log(TAG, "update type:" + this.type + ", level:" + level + ", minutes:" + minutes);
    }

    /**
     * One of the TYPE_ values, telling what getMinutes counts.
     */
    public int getType() {
        return type;
    }

    public int getLevel() {
        return level;
    }

    public int getMinutes() {
        return minutes;
    }
}
