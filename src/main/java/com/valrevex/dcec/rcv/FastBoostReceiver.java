/*
 * Runs the automatic boost when a broadcast arrives. If auto boost doesn't apply it stops, and if
 * a fast boost isn't allowed yet it only requests one. Otherwise it records the boost in
 * AttributionPrefs and reports the new count. It then opens FCFBActivity directly when attribution
 * matches. If not, it asks RunningAppCache for running apps and opens XIOTBActivity once the
 * main-thread Handler receives message 12.
 */
package com.valrevex.dcec.rcv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.peldavex.lhku.analytics.BoostStats;
import com.peldavex.lhku.util.log.AppLog;
import com.valrevex.dcec.act.FCFBActivity;
import com.valrevex.dcec.act.XIOTBActivity;
import com.valrevex.dcec.db.AttributionPrefs;
import com.valrevex.dcec.db.mod.mm.RunningAppCache;
import com.valrevex.dcec.util.AutoBoostUtil;

public class FastBoostReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null) {
            return;
        }

        String action = intent.getAction();

        final Context appContext = context.getApplicationContext();

        AppLog.debug("FastBoostReceiver", "onReceive:" + action);

        if (!AutoBoostUtil.shouldAutoBoost(appContext)) {
            AppLog.debug("FastBoostReceiver", "auto boost disable");
            return;
        }
        if (!AutoBoostUtil.isFastBoostAllowed(appContext)) {
            // When the boost isn't allowed yet, a request is made in its place and nothing is
            // counted or recorded.
            AutoBoostUtil.requestFastBoost(appContext);
            return;
        }

        AttributionPrefs prefs = new AttributionPrefs(appContext);
        int count = prefs.getBoostCount();
        prefs.setBoostPending(false);
        prefs.saveLastBoostTime();
        // The pre-increment makes the stored and reported values both the new count; for example,
        // a stored 4 becomes 5 in prefs and in the report.
        prefs.setBoostCount(++count);
        BoostStats.report(appContext, count);
        if (AutoBoostUtil.isAttributionMatch(appContext)) {
            Intent directIntent = new Intent(appContext, FCFBActivity.class);
            directIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            directIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            // The entry_point extra marks this start as the direct path; the Handler path starts
            // its activity with no extra.
            directIntent.putExtra("entry_point", "DirectAutoBoost");
            context.startActivity(directIntent);
            return;
        }

        final Intent boostIntent = new Intent(appContext, XIOTBActivity.class);
        boostIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        boostIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        Handler handler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                AppLog.debug("FastBoostReceiver", "msg.what = " + msg.what);
                switch (msg.what) {
                    // running apps have been loaded
                    case 12:
                        appContext.startActivity(boostIntent);
                        AppLog.debug("FastBoostReceiver", "MSG_ON_GET_FINISHED");
                        break;
                }
            }
        };

        // XIOTBActivity is started only after running apps are loaded, which is message 12.
        RunningAppCache.RunningAppCacheHolder.requestRunningApps(handler);
    }

}
