/*
 * Decides whether to open the battery saver screen (ABSDActivity) when a broadcast arrives.
 * onReceive stops if auto boost applies, if the SDK is above M, or if battery optimizing is off.
 * Otherwise it reloads the app list and asks RunningAppCache for running apps, passing a
 * main-thread Handler. When that Handler gets message 12, collectSaverApps joins the running apps
 * with the app list, and the screen opens only if the join stored at least one app in
 * BoostAppSaver.
 */
package com.valrevex.dcec.rcv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.peldavex.lhku.util.log.AppLog;
import com.valrevex.dcec.act.ABSDActivity;
import com.valrevex.dcec.db.mod.BoostAppSaver;
import com.valrevex.dcec.db.mod.ProgressItem;
import com.valrevex.dcec.db.mod.AppListManager;
import com.valrevex.dcec.db.mod.mm.RunningAppInfo;
import com.valrevex.dcec.db.mod.mm.RunningAppCache;
import com.valrevex.dcec.util.AutoBoostUtil;
import com.valrevex.dcec.util.BatterySaverUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AutoSaverReceiver extends BroadcastReceiver {
    /**
     * Collects running apps that also appear, not ignored, in the app list, and stores them with a
     * saving score. Returns true only when at least one app matched. The Battery Saver screen uses
     * it too.
     */
    public static boolean collectSaverApps() {
        List<ProgressItem> appList = null;
        final AppListManager mgr = AppListManager.getInstance();
        if (mgr != null) {
            appList = mgr.getAppList();
        }
        List<ProgressItem> savedItems = new ArrayList<>();
        List<RunningAppInfo> saverApps = new ArrayList<>();
        HashMap<String, RunningAppInfo> saverMap = new HashMap<>();
        saverApps.addAll(RunningAppCache.RunningAppCacheHolder.getRunningApps());
        if (saverApps != null && saverApps.size() > 0) {
            for (RunningAppInfo info : saverApps) {
                // Keying by package name means a later running entry with the same package
                // replaces an earlier one.
                saverMap.put(info.packageName, info);
            }
        }
        // The list is reused: after clearing, it is refilled in app list order, not running order.
        // For example, running {a, b, c} with app list [c, x, a(ignored)] yields just [c].
        saverApps.clear();
        if (appList != null && appList.size() > 0) {
            for (ProgressItem item : appList) {
                if (!item.ignored && saverMap.containsKey(item.getPackageName())) {
                    saverApps.add(saverMap.get(item.getPackageName()));
                    savedItems.add(item);
                }
            }
        }
        AppLog.debug("AutoSaverReceiver", "saver apps:" + saverApps);
        if (saverApps != null && saverApps.size() > 0) {
            BoostAppSaver.setSaverApps(saverApps);
            // The score is computed from the matched app list items, not from the running app
            // records stored just above.
            BoostAppSaver.setSaving(BatterySaverUtil.calcSavingScore(savedItems));
            return true;
        }

        return false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null) {
            return;
        }
        String action = intent.getAction();
        final Context appContext = context.getApplicationContext();
        AppLog.debug("AutoSaverReceiver", "onReceive:" + action);
        // Auto boost takes priority, so this receiver does nothing while auto boost applies.
        if (AutoBoostUtil.shouldAutoBoost(appContext)) {
            AppLog.debug("AutoSaverReceiver", "auto boost enable do auto boost");
            return;
        }
        // The saver screen is only offered on SDK M or lower, and only when battery optimizing is
        // wanted.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M || !BatterySaverUtil.shouldOptimizeBattery(appContext)) {
            return;
        }
        final Intent saverIntent = new Intent(appContext, ABSDActivity.class);
        // NEW_TASK is required because the start comes from an application context, not from an
        // activity.
        saverIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        saverIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // A main-looper Handler makes the match check and the activity start run on the main
        // thread, whatever thread posts message 12.
        Handler handler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                AppLog.debug("AutoSaverReceiver", "msg.what = " + msg.what);
                switch (msg.what) {
                    // running apps have been loaded
                    case 12:
                        if (!collectSaverApps()) {
                            return;
                        }
                        AppLog.debug("AutoSaverReceiver", "to show battery saver");
                        appContext.startActivity(saverIntent);
                        break;
                }
            }
        };
        // The app list reload is requested before the running app request, because
        // collectSaverApps later joins against that list.
        AppListManager.getInstance().reload();
        RunningAppCache.RunningAppCacheHolder.requestRunningApps(handler);
    }
}
