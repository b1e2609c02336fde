// Stand-in for the app-lock module's foreground watcher; here it opens the lock screen when a locked app is in front. A real app lock would outgrow all of the app's calls (see README).
package com.gepx.bmns.app.svc;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.gepx.bmns.app.act.NXLockDeleteSelfPwdActivity;
import com.gepx.bmns.db.LockDatabase;
import com.peldavex.lhku.util.AsyncUtils;
import com.peldavex.lhku.util.log.AppLog;

import java.util.List;

/**
 * Runs while the app lock is on: each start checks the app in the foreground and, when it is a
 * locked app, opens the lock screen for it.
 */
public class TDLockLockMasterService extends JobService {
    private static final String logTag = "TDLockLockMasterService";

    /**
     * The package of the latest move to the foreground in the last minute, or null when usage
     * access is missing or nothing moved.
     */
    private String getForegroundPackage() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            return null;
        }
        UsageStatsManager usageStatsManager = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
        if (usageStatsManager == null) {
            return null;
        }
        long now = System.currentTimeMillis();
        UsageEvents events = usageStatsManager.queryEvents(now - 60 * 1000L, now);
        if (events == null) {
            return null;
        }
        String packageName = null;
        UsageEvents.Event event = new UsageEvents.Event();
        while (events.hasNextEvent()) {
            events.getNextEvent(event);
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                packageName = event.getPackageName();
            }
        }
        return packageName;
    }

    @Override
    public boolean onStartJob(final JobParameters job) {
        AppLog.log(logTag, logTag + " job has been started");
        // The check runs on a pool thread; the job stays open until jobFinished.
        AsyncUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    List<String> lockedPackages = LockDatabase.getLockedPackages();
                    String foreground = getForegroundPackage();
                    AppLog.debug(logTag, "locked apps: " + lockedPackages.size() + ", foreground: " + foreground);
                    if (foreground != null && lockedPackages.contains(foreground)) {
                        Intent intent = new Intent(TDLockLockMasterService.this, NXLockDeleteSelfPwdActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("lock_package_name", foreground);
                        intent.putExtra("lock_from", "lock_from_lock_master_service");
                        startActivity(intent);
                    }
                } finally {
                    jobFinished(job, false);
                }
            }
        });
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        AppLog.log(logTag, logTag + " job has been stopped");
        return false;
    }
}
