/*
 * Tracks power connection in a static flag and reacts to power disconnect or user unlock. A
 * connect only sets the flag, and a repeat connect while the flag is set is ignored. A disconnect
 * or user present clears the flag. It then sends the autoBoost broadcast when auto boost applies;
 * otherwise it sends the autoSaver broadcast on SDK M or lower with battery optimizing on.
 */
package com.valrevex.dcec.rcv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.peldavex.lhku.util.log.AppLog;
import com.valrevex.dcec.util.AutoBoostUtil;
import com.valrevex.dcec.util.BatterySaverUtil;

public class VPUsbConnectionReceiver extends BroadcastReceiver {

    /**
     * Static, so the flag holds across receiver instances within one process but starts false
     * again in a new process.
     */
    private static boolean connected = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null) {
            return;
        }
        if (intent == null) {
            return;
        }
        AppLog.debug("VPUsbConnectionReceiver", "onReceiver:" + intent.getAction());
        String action = intent.getAction();
        if (action.equals(Intent.ACTION_POWER_CONNECTED)) {
            if (connected) {
                AppLog.debug("VPUsbConnectionReceiver", "already connected");
                return;
            }
            connected = true;
            AppLog.debug("VPUsbConnectionReceiver", "connected");
        } else if (action.equals(Intent.ACTION_POWER_DISCONNECTED) || action.equals(Intent.ACTION_USER_PRESENT)) {
            connected = false;
            AppLog.debug("VPUsbConnectionReceiver", "disconnected");

            if (AutoBoostUtil.shouldAutoBoost(context)) {
                AppLog.debug("VPUsbConnectionReceiver", "auto boost enable do auto boost");
                context.sendBroadcast(new Intent("mobile.discount.cheep.in.free.a.action.autoBoost"));
                return;
            }
            // This is the same version and setting test that AutoSaverReceiver applies before it
            // acts.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M && BatterySaverUtil.shouldOptimizeBattery(context)) {
                AppLog.debug("VPUsbConnectionReceiver", "auto saver enable do auto saver");
                context.sendBroadcast(new Intent("mobile.discount.cheep.in.free.a.action.autoSaver"));
                return;
            }
        }
    }
}
