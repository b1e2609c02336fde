package com.valrevex.dcec.db.mod;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.peldavex.lhku.util.event.ScreenStateEvent;
import com.peldavex.lhku.util.log.AppLog;
import com.valrevex.dcec.act.ChargeLockActivity;
import com.valrevex.dcec.db.AttributionPrefs;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Watches the battery broadcast, feeding LockProgressStore and posting a StateEvent on each change,
 * and opens the charging lock screen when the screen goes off while charging.
 */
public class StateMonitor {
    private static final String TAG = "StateMonitor";

    private static StateMonitor instance;

    private Context context;

    /**
     * A battery change; value is the BatteryManager.BATTERY_STATUS_* of the broadcast.
     */
    public static class StateEvent {
        public final int value;

        public StateEvent(int value) {
            this.value = value;
        }
    }

    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LockProgressStore store = LockProgressStore.getInstance();
            store.update(intent);
            EventBus.getDefault().post(new StateEvent(store.getStatus()));
        }
    };

    public static synchronized StateMonitor getInstance() {
        if (instance == null) {
            instance = new StateMonitor();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void start() {
        // Registered at runtime: the battery broadcast is not delivered to manifest receivers.
        context.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // The monitor is one per process, while start runs once per Application created in it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ScreenStateEvent event) {
        // 4099 is screen off; the lock screen opens only while charging and while it is turned on.
        if (event.state != 4099 || !LockProgressStore.getInstance().isCharging()
                || !new AttributionPrefs(context).isChargeLockEnabled()) {
            return;
        }
        AppLog.log(TAG, "screen off while charging, show lock screen");
        Intent intent = new Intent(context, ChargeLockActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
