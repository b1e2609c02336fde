package com.valrevex.dcec.db.mod.mm;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;

import com.peldavex.lhku.util.AsyncUtils;
import com.peldavex.lhku.util.log.AppLog;

import org.litepal.LitePalApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the running apps and stops them, reporting each step to the caller's handler:
 * scan sends 0, 1 per app (obj = the app), 2; boost sends 3, 4 per stopped app, 5; a kill run
 * sends 7 and then 8 per app (obj = the app, arg1 = its index, arg2 = the total).
 */
public class BoostScanner {
    public static final BoostScanner INSTANCE = new BoostScanner();

    private volatile List<RunningAppInfo> scannedApps = new ArrayList<>();

    private List<RunningAppInfo> killApps;
    private Handler killHandler;
    private long killDelay;
    private int killIndex;

    private ActivityManager getActivityManager() {
        return (ActivityManager) LitePalApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE);
    }

    /**
     * Loads the running apps off the main thread. Every app found is selected.
     */
    public void scan(final Handler handler) {
        AsyncUtils.execute(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(0);
                List<RunningAppInfo> apps = RunningAppCache.INSTANCE.load(LitePalApplication.getContext());
                for (RunningAppInfo app : apps) {
                    app.selected = true;
                    handler.obtainMessage(1, app).sendToTarget();
                }
                scannedApps = apps;
                handler.sendEmptyMessage(2);
            }
        });
    }

    /**
     * The apps of the last scan.
     */
    public List<RunningAppInfo> getScannedApps() {
        return scannedApps;
    }

    /**
     * Stops the selected apps off the main thread.
     */
    public void boost(List<RunningAppInfo> apps, final Handler handler) {
        final List<RunningAppInfo> list = new ArrayList<>(apps);
        AsyncUtils.execute(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(3);
                ActivityManager am = getActivityManager();
                for (RunningAppInfo app : list) {
                    if (app.selected) {
                        am.killBackgroundProcesses(app.packageName);
                        handler.obtainMessage(4, app).sendToTarget();
                    }
                }
                handler.sendEmptyMessage(5);
            }
        });
    }

    /**
     * Starts a kill run over the apps; each killNext handles the next one. delay is the time
     * between an app's 7 (killing) and 8 (killed).
     */
    public void prepareKill(List<RunningAppInfo> apps, Handler handler, long delay) {
        killApps = new ArrayList<>(apps);
        killHandler = handler;
        killDelay = delay;
        killIndex = 0;
    }

    /**
     * Stops the next app of the run if it is selected. Does nothing once every app was handled or
     * the run has finished.
     */
    public void killNext() {
        if (killApps == null || killIndex >= killApps.size()) {
            return;
        }
        int index = killIndex++;
        int total = killApps.size();
        RunningAppInfo app = killApps.get(index);
        killHandler.sendMessage(killHandler.obtainMessage(7, index, total, app));
        if (app.selected) {
            getActivityManager().killBackgroundProcesses(app.packageName);
        }
        AppLog.debug("BoostScanner", "killed " + app.packageName + " " + (index + 1) + "/" + total);
        killHandler.sendMessageDelayed(killHandler.obtainMessage(8, index, total, app), killDelay);
    }

    /**
     * Ends the kill run: later killNext calls do nothing.
     */
    public void finishKill() {
        killApps = null;
        killHandler = null;
        killIndex = 0;
    }
}
