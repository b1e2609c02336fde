/*
 * Extends the battery saver result screen with the battery level and a time estimate, and fills
 * the app list itself. It reloads the app list, then requests the running apps. When the handler
 * is called it runs AutoSaverReceiver's rule and then reuses ABSDActivity's list and stop button.
 */
package com.valrevex.dcec.act;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.valrevex.dcec.db.mod.AppListManager;
import com.valrevex.dcec.db.mod.BatteryModule;
import com.valrevex.dcec.db.mod.mm.RunningAppCache;
import com.valrevex.dcec.rcv.AutoSaverReceiver;

import mobile.discount.cheep.in.free.R;

/**
 * Battery saver screen: BatteryModule's figures, and the apps AutoSaverReceiver's rule finds,
 * shown and stopped as on ABSDActivity.
 */
public class SFBMActivity extends ABSDActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.main_battery;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        initToolbar(R.string.main_battery_title);
        BatteryModule battery = BatteryModule.getInstance();
        ((TextView) findViewById(R.id.battery_level)).setText(getString(R.string.main_battery_level, battery.getLevel()));
        // Charging shows the time to full and full shows the trickle text; any other type shows
        // the time left. All three take getMinutes.
        int minutesId = battery.getType() == BatteryModule.TYPE_CHARGING ? R.string.main_battery_to_full
                : battery.getType() == BatteryModule.TYPE_FULL ? R.string.main_battery_trickle : R.string.main_battery_left;
        ((TextView) findViewById(R.id.battery_minutes)).setText(getString(minutesId, battery.getMinutes()));

        // As in AutoSaverReceiver: the list is reloaded, then message 12 tells the running apps are in.
        AppListManager.getInstance().reload();
        RunningAppCache.RunningAppCacheHolder.requestRunningApps(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // showSaverApps reads the apps that the rule collected, so it may run only after
                // collectSaverApps returns true. Any message to this handler triggers the check.
                if (AutoSaverReceiver.collectSaverApps()) {
                    showSaverApps();
                } else {
                    ((TextView) findViewById(R.id.absd_apps)).setText(R.string.main_battery_nothing);
                }
            }
        });
    }
}
