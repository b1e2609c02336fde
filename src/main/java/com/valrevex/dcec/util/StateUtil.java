package com.valrevex.dcec.util;

import android.os.BatteryManager;

import com.valrevex.dcec.db.mod.BatteryModule;

public class StateUtil {

    /**
     * Maps a battery status (BatteryManager.BATTERY_STATUS_*) to a BatteryModule type: charging,
     * full, or discharging for every other status.
     */
    public static int convert(int status) {
        if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
            return BatteryModule.TYPE_CHARGING;
        }
        if (status == BatteryManager.BATTERY_STATUS_FULL) {
            return BatteryModule.TYPE_FULL;
        }
        return BatteryModule.TYPE_DISCHARGING;
    }
}
