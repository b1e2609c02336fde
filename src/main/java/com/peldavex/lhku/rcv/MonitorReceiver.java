/*
 * Runs a repeating wake-up alarm. scheduleNow and scheduleAfterMinutes both replace any pending
 * alarm with one RTC_WAKEUP alarm. That alarm broadcasts a fixed action back to MonitorReceiver,
 * and onReceive passes the intent on to JobMonitor. The same PendingIntent (request code 0, same
 * component and action) is rebuilt both to set and to cancel, so a cancel matches the alarm set
 * earlier. The nested ScreenReceiver sends every broadcast it gets to the AsyncUtils targets as a
 * message. For screen on and screen off it also posts a ScreenStateEvent to EventBus.
 */
package com.peldavex.lhku.rcv;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Message;

import com.peldavex.lhku.svc.JobMonitor;
import com.peldavex.lhku.util.AsyncUtils;
import com.peldavex.lhku.util.event.ScreenStateEvent;
import com.peldavex.lhku.util.log.AppLog;

import org.greenrobot.eventbus.EventBus;

public class MonitorReceiver extends BroadcastReceiver {
    private static final String logTag = "MonitorReceiver";

    /**
     * 立即启动
     */
    public static void scheduleNow(Context context) {
        scheduleAlarm(context, true, 0);
    }

    /**
     * 分钟数后启动
     */
    public static void scheduleAfterMinutes(Context context, long minutes) {
        scheduleAlarm(context, false, minutes);
    }

    private static void scheduleAlarm(Context context, boolean now, long minutes) {
        // Clears any alarm set earlier with the same PendingIntent, so each schedule replaces the
        // pending alarm rather than adding a second one.
        cancelAlarm(context);

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // Converts minutes to milliseconds in long arithmetic; for example, 5 minutes gives 5 * 60
        // * 1000 = 300000 ms. The value is ignored when now is true.
        long delayMillis = minutes * 60 * 1000;
        // Uses wall-clock time because RTC_WAKEUP alarms are measured against
        // System.currentTimeMillis.
        long triggerTime = System.currentTimeMillis() + (now ? 0 : delayMillis);
        try {
            // Picks the most exact call for each API level: set before KitKat (where set is still
            // exact), setExact up to Lollipop, and setExactAndAllowWhileIdle from Marshmallow on,
            // so the alarm can also fire in Doze.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                am.set(AlarmManager.RTC_WAKEUP, triggerTime, createPendingIntent(context));
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                am.setExact(AlarmManager.RTC_WAKEUP, triggerTime, createPendingIntent(context));
            } else {
                am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerTime, createPendingIntent(context));
            }
        } catch (SecurityException e) {
            // A SecurityException from the alarm service is only printed, and the alarm then stays
            // unset.
            e.printStackTrace();
        }
    }


    private static void cancelAlarm(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(createPendingIntent(context));

    }

    private static PendingIntent createPendingIntent(Context context) {
        Intent intent = new Intent(context, MonitorReceiver.class);
        intent.setAction("www.ttt.fff.intent.action.MONITOR");
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AppLog.log(logTag, "onReceive: " + intent);
        // Passes the work to a JobIntentService, so it runs on a background thread and onReceive
        // returns at once.
        JobMonitor.enqueueWork(context, intent);
    }

    public static class ScreenReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each handler registered with AsyncUtils receives its own copy of this message, with
            // the intent as obj.
            Message message = Message.obtain();
            message.what = 2457;
            message.obj = intent;
            AsyncUtils.notifyTargets(message);

            String action = intent.getAction();
            //如果接受到开屏广播
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                EventBus.getDefault().post(new ScreenStateEvent(4098));
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                EventBus.getDefault().post(new ScreenStateEvent(4099));
            }
        }
    }
}
