/*
 * Decides from time to time whether to raise a phone-boost notification, based on current memory
 * usage and on settings read after ConfLoader.loadPhoneBoostConfig is called on this instance.
 * init schedules the first check alarm; the memory check runs when the screen turns on or
 * checkStatus is called, and is cancelled when the screen turns off. Each run applies the switch,
 * a random percentage, a minimum interval since the last notification and a daily cap kept in
 * shared preferences. When usage is above condition, it records the time and count, starts the
 * keep-alive service's notify action and schedules the next check.
 */
package com.valrevex.dcec.db.mod.config;

import android.content.Context;

import com.peldavex.lhku.analytics.EventReporter;
import com.peldavex.lhku.util.MiscUtils;
import com.peldavex.lhku.util.log.AppLog;
import com.valrevex.dcec.db.mod.mm.MemoryManager;
import com.valrevex.dcec.svc.OCKeepAliveService;
import com.valrevex.dcec.util.MemoryUtil;

public class PhoneBoostConf extends BaseConfTask {

    @Override
    public void init(Context context) {
        super.init(context);
        // Shares the preference file with JunkCleanConf, with keys kept apart by the phone_boost
        // prefix.
        prefs = context.getSharedPreferences("common_config_settings", Context.MODE_PRIVATE);
        mode = 0;
        AppLog.log("PhoneBoostConf", "init set alarm");
        // The first check is due one minute after init.
        scheduleAlarm(context, "action_config_phone_boost", System.currentTimeMillis() + 60000L);
    }

    @Override
    protected void onScreenOn() {
        startWork(memCheckTask, 0);
    }

    public void checkStatus(Context context){
        AppLog.log("PhoneBoostConf", "checkStatus ACTION_CONFIG_PHONE_BOOST");
        startWork(memCheckTask, 0);
    }

    @Override
    protected void onScreenOff() {
        // Cancels pending runs, including the one-minute memory poll.
        removeWork(memCheckTask);
    }

    private Runnable memCheckTask = new Runnable() {
        @Override
        public void run() {
            try {
                AppLog.log("PhoneBoostConf", "memCheckTask start");
                ConfLoader.loadPhoneBoostConfig(PhoneBoostConf.this);
                if (!mainSwitch) {
                    AppLog.log("PhoneBoostConf", "memCheckTask mainSwitch false");
                    return;
                }
                if (!MiscUtils.randomChance(mainPercent)) {
                    AppLog.log("PhoneBoostConf", "memCheckTask mainPercent false");
                    return;
                }
                // 0 when no notification has been recorded, which lets the first run past the
                // interval gate.
                long lastTime = prefs.getLong("key_phone_boost_time", 0);
                if (System.currentTimeMillis() - lastTime < interval) {
                    AppLog.log("PhoneBoostConf", "memCheckTask set alarm by interval");
                    EventReporter.sendEvent("phone_boost", "trigger_interval");
                    // Waits until the interval since the last notification has fully passed.
                    scheduleAlarm(context, "action_config_phone_boost", lastTime + interval);
                    return;
                }

                // The daily trigger counter starts over once a day has passed since the last reset
                long resetTime = prefs.getLong("key_phone_boost_reset", 0);
                // Clears the daily count 24 hours after the previous reset rather than at a
                // calendar boundary.
                if (System.currentTimeMillis() - resetTime > 86400000L) {
                    prefs.edit().putLong("key_phone_boost_count", 0)
                            .putLong("key_phone_boost_reset", System.currentTimeMillis()).apply();
                }

                long lastCount = prefs.getLong("key_phone_boost_count", 0);
                AppLog.log("PhoneBoostConf", "memCheckTask lastCount = " + lastCount);
                // With frequency 3 and three notifications already in this window, the run stops
                // and retries a day after the last one.
                if (lastCount >= frequency) {
                    AppLog.log("PhoneBoostConf", "memCheckTask set alarm by one day");
                    EventReporter.sendEvent("phone_boost", "trigger_frequency");
                    scheduleAlarm(context, "action_config_phone_boost", lastTime + 86400000L);
                    return;
                }

                // Memory usage as a percentage, compared against condition as a threshold; for
                // example, usage 82 with condition 80 triggers a notification.
                int percent = MemoryUtil.memoryUsagePercent(MemoryManager.instance.getMemoryInfo());
                AppLog.log("PhoneBoostConf", "memCheckTask percent = " + percent + " condition = " + condition);
                if (percent > condition) {
                    AppLog.log("PhoneBoostConf", "memCheckTask Show Notification");
                    // The time and count are saved before the service is started, so later runs
                    // count this notification.
                    prefs.edit().putLong("key_phone_boost_time", System.currentTimeMillis())
                            .putLong("key_phone_boost_count", lastCount + 1).apply();
                    OCKeepAliveService.startAction(context, "action_phone_boost_notify");
                    EventReporter.sendEvent("phone_boost", "trigger_condition");
                    // The next check comes one interval after this notification.
                    scheduleAlarm(context, "action_config_phone_boost", System.currentTimeMillis() + interval);
                } else {
                    // Below the threshold, memory is sampled again in a minute while the screen
                    // stays on.
                    startWork(memCheckTask, 60000L);
                }
            } catch (Exception e) {
            }
        }
    };
}
