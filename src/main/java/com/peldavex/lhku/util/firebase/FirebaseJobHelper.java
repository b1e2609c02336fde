/*
 * Starts job service classes as ordinary services on the application context.
 */
package com.peldavex.lhku.util.firebase;

import android.content.Context;
import android.content.Intent;

import com.firebase.jobdispatcher.JobService;
import com.peldavex.lhku.svc.JBMonitorService;
import com.peldavex.lhku.util.log.AppLog;

/**
 * Starts the app's jobs. init keeps the application context and attaches the monitor job.
 */
public class FirebaseJobHelper {
    /**
     * Set by init. attachJob reads it, so init must run before any direct attachJob call, or
     * appContext is still null.
     */
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
        attachJob(JBMonitorService.class);
    }

    public static void attachJob(Class<? extends JobService> jobClass) {
        AppLog.log("FirebaseJobHelper", "attachJob: " + jobClass.getName());
        appContext.startService(new Intent(appContext, jobClass));
    }
}
