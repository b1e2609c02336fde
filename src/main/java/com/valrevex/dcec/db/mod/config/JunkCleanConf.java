/*
 * Decides from time to time whether to raise a junk-clean notification, gated by settings read
 * after ConfLoader.loadJunkCleanConfig is called on this instance. init schedules the first check
 * alarm; the check task runs when the screen turns on or checkStatus is called, and is cancelled
 * when the screen turns off. Each run applies the switch, a random percentage, a minimum gap since
 * the last notification and a daily cap kept in shared preferences, and reschedules the alarm
 * whenever a gate blocks. When all gates pass and more than a day has elapsed, it records the time
 * and count, sets junkDurationDays and starts the keep-alive service's notify action.
 */
package com.valrevex.dcec.db.mod.config;

import android.content.Context;

import com.peldavex.lhku.analytics.EventReporter;
import com.peldavex.lhku.util.MiscUtils;
import com.peldavex.lhku.util.log.AppLog;
import com.valrevex.dcec.svc.OCKeepAliveService;

public class JunkCleanConf extends BaseConfTask {

    /**
     * Whole days between the previous notification and the current one, clamped to 1..30, and
     * written just before the notify action is started.
     */
    public static long junkDurationDays;

    @Override
    public void init(Context context) {
        super.init(context);
        // The same preference file as PhoneBoostConf, so every key here carries a junk_clean
        // prefix.
        prefs = context.getSharedPreferences("common_config_settings", Context.MODE_PRIVATE);
        mode = 0;
        AppLog.log("JunkCleanConf", "init set alarm");
        // The first check is due one minute after init.
        scheduleAlarm(context, "action_config_junk_file_clean",
                System.currentTimeMillis() + 60000);
    }

    @Override
    protected void onScreenOn() {
        startWork(junkCheckTask, 0);
    }

    public void checkStatus(Context context){
        AppLog.log("JunkCleanConf", "checkStatus ACTION_CONFIG_JUNK_FILE_CLEAN");
        startWork(junkCheckTask, 0);
    }

    @Override
    protected void onScreenOff() {
        // Drops pending runs, including the one-minute retry queued at the end of the task.
        removeWork(junkCheckTask);
    }

    private Runnable junkCheckTask = new Runnable() {
        @Override
        public void run() {
            try {
                AppLog.log("JunkCleanConf", "juckCheckTask start");
                ConfLoader.loadJunkCleanConfig(JunkCleanConf.this);
                if (!mainSwitch) {
                    AppLog.log("JunkCleanConf", "juckCheckTask mainSwitch false");
                    return;
                }
                if (!MiscUtils.randomChance(mainPercent)) {
                    AppLog.log("JunkCleanConf", "juckCheckTask mainPercent false");
                    return;
                }
                // Reads 0 when no notification was ever recorded, so the gap is huge and the first
                // run passes this gate.
                long lastTime = prefs.getLong("key_junk_clean_time", 0);
                if (System.currentTimeMillis() - lastTime < interval) {
                    AppLog.log("JunkCleanConf", "juckCheckTask set alarm by interval");
                    EventReporter.sendEvent("junk_clean", "trigger_interval");
                    // The alarm is set for when the gap expires; for example, with a 3-hour
                    // interval and a last notification at 10:00, it fires at 13:00.
                    scheduleAlarm(context, "action_config_junk_file_clean", lastTime + interval);
                    return;
                }

                // The daily trigger counter starts over once a day has passed since the last reset
                long resetTime = prefs.getLong("key_junk_clean_reset", 0);
                // The window counts from the last reset, not from midnight, so the counter goes
                // back to 0 24 hours after it was last cleared.
                if (System.currentTimeMillis() - resetTime > 86400000L) {
                    prefs.edit().putLong("key_junk_clean_count", 0)
                            .putLong("key_junk_clean_reset", System.currentTimeMillis()).apply();
                }

                long lastCount = prefs.getLong("key_junk_clean_count", 0);
                AppLog.log("JunkCleanConf", "juckCheckTask lastCount = " + lastCount);
                // frequency caps notifications per reset window; with frequency 2 and a stored
                // count of 2, this run stops here.
                if (lastCount >= frequency) {
                    AppLog.log("JunkCleanConf", "juckCheckTask set alarm by one day");
                    EventReporter.sendEvent("junk_clean", "trigger_frequency");
                    // Retries one day after the last notification.
                    scheduleAlarm(context, "action_config_junk_file_clean", lastTime + 86400000L);
                    return;
                }

                AppLog.log("JunkCleanConf", "juckCheckTask trigger junk file check condition = " + condition);

                // Past the interval gate, a notification still needs a gap of more than 24 hours;
                // shorter gaps fall through to the one-minute retry.
                if (System.currentTimeMillis() - lastTime > 86400000L) {
                    // Whole days since the last notification, kept between 1 and 30
                    junkDurationDays = (System.currentTimeMillis() - lastTime) / 86400000L;
                    // A lastTime of 0 gives a huge day count, which is cut to 30; a 50-hour gap
                    // gives 2.
                    if (junkDurationDays > 30) {
                        junkDurationDays = 30;
                    } else if (junkDurationDays < 1) {
                        junkDurationDays = 1;
                    }
                    AppLog.log("JunkCleanConf", "juckCheckTask duration = " + junkDurationDays);
                    OCKeepAliveService.startAction(context, "action_junk_clean_notify");
                    // Stamps the time and bumps the daily count so the interval and frequency
                    // gates see this notification on later runs.
                    prefs.edit().putLong("key_junk_clean_time", System.currentTimeMillis())
                            .putLong("key_junk_clean_count", lastCount + 1).apply();
                    EventReporter.sendEvent("junk_clean", "trigger_condition");
                    scheduleAlarm(context, "action_config_junk_file_clean", System.currentTimeMillis() + interval);
                } else {
                    // Polls again in a minute until the day gap is reached or the screen turns
                    // off.
                    startWork(junkCheckTask, 60000L);
                }
            } catch (Exception e) {

            }
        }
    };
}
