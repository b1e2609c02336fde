/*
 * Syncs the stored notification app list in NotifiAppManager with the apps that have a launcher
 * activity. onStartJob runs the work on AsyncUtils and returns true, and the finally block calls
 * jobFinished on every path. onCreate sets the application context first; the task then builds the
 * package manager and the NotifiAppManager from it. An AttributionPrefs flag picks between the
 * full add and the difference sync.
 */
package com.valrevex.dcec.svc;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.peldavex.lhku.util.AsyncUtils;
import com.peldavex.lhku.util.log.AppLog;
import com.peldavex.lhku.util.firebase.remoteconf.config.FirebaseManager;
import com.valrevex.dcec.db.AttributionPrefs;
import com.valrevex.dcec.db.mod.notifi.NotifiAppManager;
import com.valrevex.dcec.db.mod.notifi.SCNotifiAppInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps the notification app list in step with launcher apps. The first run adds all of them, and
 * later runs add and remove by difference.
 */
public class KENotifiCleanService extends JobService {
    private static final String logTag = "KENotifiCleanService";

    /**
     * Set in onCreate, which runs before any job is delivered, so the async task finds it set.
     */
    private Context context;

    private PackageManager packageManager;

    private NotifiAppManager notifiManager;

    @Override
    public boolean onStartJob(final JobParameters job) {
        // Returning true below tells the dispatcher the work continues in this background task
        // until jobFinished is called.
        AsyncUtils.runAsync(logTag, new AsyncUtils.ResultTask() {
            @Override
            public Object call() {
                try {
                    packageManager = getPackageManager();
                    notifiManager = new NotifiAppManager(context);
                    // The flag is read before it may be set below, so the first run takes the
                    // full-add branch.
                    boolean appsInitialized = new AttributionPrefs(context).isNotifiAppsInitialized();
                    if (packageManager != null) {
                        if (notifiManager == null) {
                            return null;
                        }
                    } else {
                        return null;
                    }
                    Intent intent = new Intent(Intent.ACTION_MAIN, null);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    List<ResolveInfo> allApps = null;
                    try {
                        // A failed query leaves allApps null, and the code below then treats it as
                        // an empty launcher list. On a later run this marks every stored app for
                        // removal.
                        allApps = packageManager.queryIntentActivities(intent, 0);
                    } catch (Exception e) {
                        AppLog.error(logTag, "onHandleIntent:" + e.toString());
                    }
                    if (!appsInitialized) {
                        // The flag is saved before adding, so if addApps throws, the full add is
                        // not retried. Later runs then add the missing apps through the difference
                        // branch.
                        new AttributionPrefs(context).setNotifiAppsInitialized(true);

                        if (allApps != null && allApps.size() > 0) {
                            try {
                                if (notifiManager != null) {
                                    notifiManager.addApps(allApps);
                                }
                            } catch (PackageManager.NameNotFoundException e) {
                                AppLog.error(logTag, "onHandleIntent:" + e.toString());
                            }
                        }
                        return null;
                    }
                    List<ResolveInfo> allInstalledApps = new ArrayList<ResolveInfo>();
                    List<SCNotifiAppInfo> allMessageApps = notifiManager.getApps();
                    if (allApps != null && allApps.size() > 0) {
                        ResolveInfo resolveInfo = null;
                        java.util.Iterator<ResolveInfo> appIt = allApps.iterator();
                        while (appIt.hasNext()) {
                            resolveInfo = appIt.next();
                            allInstalledApps.add(resolveInfo);
                        }
                    }

                    List<ResolveInfo> needToAddList = null;
                    List<SCNotifiAppInfo> needToRemoveList = null;
                    ResolveInfo info = null;
                    HashMap<String, ResolveInfo> installedAppMap = null;
                    // Each run adds the installed apps not stored, then removes the stored apps not
                    // installed.
                    if (allMessageApps != null) {
                        needToAddList = new ArrayList<ResolveInfo>();

                        // Lookup by package name means a package with several launcher activities
                        // can put one entry per activity into needToAddList when it isn't stored.
                        HashMap<String, SCNotifiAppInfo> messageAppMap = new HashMap<String, SCNotifiAppInfo>();

                        if (allMessageApps.size() > 0) {
                            java.util.Iterator<SCNotifiAppInfo> messageIt = allMessageApps.iterator();
                            SCNotifiAppInfo app = null;
                            while (messageIt.hasNext()) {
                                app = messageIt.next();
                                messageAppMap.put(app.getPackageName(), app);
                            }
                        }

                        if (allInstalledApps.size() > 0) {
                            java.util.Iterator<ResolveInfo> installedIt = allInstalledApps.iterator();
                            while (installedIt.hasNext()) {
                                info = installedIt.next();
                                // For example, with installed {a, b} and stored {b, c}, a is added
                                // here and c is removed below.
                                if (!messageAppMap.containsKey(info.activityInfo.packageName)) {
                                    needToAddList.add(info);
                                }
                            }
                        }
                        try {
                            if (needToAddList.size() > 0 && notifiManager != null) {
                                notifiManager.addApps(needToAddList);
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            AppLog.error(logTag, "onHandleIntent:" + e.toString());
                        }
                        // Removals are checked against allMessageApps as read before the add, so
                        // apps just added are never considered for removal.
                        needToRemoveList = new ArrayList<SCNotifiAppInfo>();
                        installedAppMap = new HashMap<String, ResolveInfo>();

                        java.util.Iterator<ResolveInfo> installedIt = allInstalledApps.iterator();
                        while (installedIt.hasNext()) {
                            info = installedIt.next();
                            installedAppMap.put(info.activityInfo.packageName, info);
                        }

                        if (allMessageApps.size() > 0) {
                            java.util.Iterator<SCNotifiAppInfo> messageIt = allMessageApps.iterator();
                            SCNotifiAppInfo app = null;
                            while (messageIt.hasNext()) {
                                app = messageIt.next();
                                if (!installedAppMap.containsKey(app.getPackageName())) {
                                    needToRemoveList.add(app);
                                }
                            }
                        }
                        // This early return, like the others, still passes through the finally
                        // block, so the job is always finished.
                        if (needToRemoveList.size() == 0) {
                            return null;
                        }
                        if (notifiManager != null) {
                            notifiManager.removeApps(needToRemoveList);
                        }
                    }
                } catch (Exception e) {
                    FirebaseManager.CrashlyticsBuilder.e(logTag, e.toString());
                    FirebaseManager.CrashlyticsBuilder.throwable(e);
                } finally {
                    // Passing false means the job is not rescheduled, even when the work threw.
                    jobFinished(job, false);
                }
                return null;
            }
        });
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // Returning false means a job stopped by the system is not retried.
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }
}
