package com.valrevex.dcec.db.mod;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.peldavex.lhku.util.log.AppLog;

import org.litepal.LitePalApplication;

/**
 * The temperature the cooler shows: the battery temperature from the sticky
 * ACTION_BATTERY_CHANGED broadcast, which always holds the latest reading.
 */
public class CpuTempMonitor {
    private static final CpuTempMonitor instance = new CpuTempMonitor();

    private volatile Context context;

    public static CpuTempMonitor getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        AppLog.log("CpuTempMonitor", "temperature:" + getTemperature());
    }

    /**
     * Reads the sticky broadcast each time it is asked. init runs off the main thread at app start,
     * so until it has run the application context is used. 0 while no battery broadcast was sent.
     */
    public float getTemperature() {
        Context c = context != null ? context : LitePalApplication.getContext();
        Intent battery = c.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return 0;
        }
        // EXTRA_TEMPERATURE is in tenths of a degree Celsius.
        return battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10.0f;
    }
}
