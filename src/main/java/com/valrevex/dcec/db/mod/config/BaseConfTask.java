package com.valrevex.dcec.db.mod.config;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.peldavex.lhku.util.AsyncUtils;
import com.peldavex.lhku.util.event.ScreenStateEvent;
import com.peldavex.lhku.util.log.AppLog;
import com.valrevex.dcec.rcv.PYConfInfoReceiver;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * A notification trigger driven by a remote config. Its checks run on the worker thread, when its
 * alarm fires (PYConfInfoReceiver) and when the screen turns on; a screen-off drops the pending one.
 */
public abstract class BaseConfTask {
    protected SharedPreferences prefs;
    protected int mode;
    protected Context context;

    /**
     * Loaded by ConfLoader before each check: the switch, the chance in percent that a check goes
     * on, the least time between two notifications, the most notifications a day, and the
     * task's own threshold.
     */
    protected boolean mainSwitch;
    protected int mainPercent;
    protected long interval;
    protected long frequency;
    protected int condition;

    public void init(Context context) {
        this.context = context.getApplicationContext();
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onScreenStateEvent(ScreenStateEvent event) {
        if (event.state == 4098) {
            onScreenOn();
        } else if (event.state == 4099) {
            onScreenOff();
        }
    }

    protected abstract void onScreenOn();

    protected abstract void onScreenOff();

    /**
     * Sets (or replaces) the alarm that broadcasts the action to PYConfInfoReceiver at triggerAt.
     */
    protected void scheduleAlarm(Context context, String action, long triggerAt) {
        AppLog.log("BaseConfTask", "scheduleAlarm " + action + " at " + triggerAt);
        Intent intent = new Intent(context, PYConfInfoReceiver.class);
        intent.setAction(action);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            am.set(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent);
        } else {
            am.setExact(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent);
        }
    }

    /**
     * Runs the work on the worker thread after delay; a run of it still pending is replaced.
     */
    protected void startWork(Runnable work, long delay) {
        AsyncUtils.removeFromWorker(work);
        AsyncUtils.postToWorkerDelayed(work, delay);
    }

    protected void removeWork(Runnable work) {
        AsyncUtils.removeFromWorker(work);
    }
}
