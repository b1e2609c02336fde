/*
 * Starts OCKeepAliveService for any broadcast delivered here and swallows any exception from the
 * start, so the receiver always returns normally.
 */
package com.valrevex.dcec.rcv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.peldavex.lhku.util.log.AppLog;
import com.valrevex.dcec.svc.OCKeepAliveService;

public class BCKeepPullReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AppLog.debug("BCKeepPullReceiver", "action:" + intent.getAction());

        try {
            OCKeepAliveService.start(context);
        } catch (Exception e) {
        }
    }
}
