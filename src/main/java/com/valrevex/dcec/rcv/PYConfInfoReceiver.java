/*
 * Logs each received action and hands the context and intent unchanged to the ConfManager
 * singleton for dispatch.
 */
package com.valrevex.dcec.rcv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.peldavex.lhku.util.log.AppLog;
import com.valrevex.dcec.db.mod.config.ConfManager;

public class PYConfInfoReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AppLog.debug("PYConfInfoReceiver", "action:" + intent.getAction());
        ConfManager.getInstance().dispatchIntent(context, intent);
    }
}
