/*
 * Performs start-up work in every process of the app, then extra set-up only in the main process.
 * onCreate first runs shared initialisation (analytics, lock preferences and database, the screen
 * receiver) and finds the current process name by matching its pid. It then branches: the
 * ":process1" process only logs, while the main process loads caches and monitors on a background
 * thread, sets up tracking and install attribution, and posts further work through AsyncUtils.
 * initThreads, posted last, starts database and app-lock set-up off the main thread and launches
 * the keep-alive foreground service. appContext is set at the start of onCreate and is read by all
 * of this deferred work.
 */
package com.valrevex.dcec.app;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.support.v4.content.ContextCompat;

import com.antidetect.core.AntiDetector;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.channel.report.ChannelReporter;
import com.gepx.bmns.app.data.LockConfig;
import com.gepx.bmns.app.data.LockPrefs;
import com.gepx.bmns.app.init.AppLockInitializer;
import com.gepx.bmns.app.svc.TDLockLockMasterService;
import com.gepx.bmns.db.LockDatabase;
import com.peldavex.lhku.rcv.MonitorReceiver;
import com.peldavex.lhku.app.ContextHolder;
import com.peldavex.lhku.track.Tracker;
import com.peldavex.lhku.track.TrackerManager;
import com.peldavex.lhku.util.ChannelInfo;
import com.peldavex.lhku.util.AsyncUtils;
import com.peldavex.lhku.util.firebase.FirebaseJobHelper;
import com.peldavex.lhku.util.firebase.remoteconf.ConfContainerHolderSingleton;
import com.peldavex.lhku.util.firebase.remoteconf.config.FirebaseManager;
import com.peldavex.lhku.util.log.AppLog;
import com.valrevex.dcec.util.DeviceUtil;
import com.valrevex.dcec.db.AttributionPrefs;
import com.valrevex.dcec.db.mod.BatteryModule;
import com.valrevex.dcec.db.mod.CleanCacheStore;
import com.valrevex.dcec.db.mod.CleanRuleStore;
import com.valrevex.dcec.db.mod.LockProgressStore;
import com.valrevex.dcec.db.mod.CpuTempMonitor;
import com.valrevex.dcec.db.mod.MemoryMonitor;
import com.valrevex.dcec.db.mod.ProcessCache;
import com.valrevex.dcec.db.mod.StateMonitor;
import com.valrevex.dcec.db.mod.memory.InstalledAppCache;
import com.valrevex.dcec.db.mod.mm.RunningAppCache;
import com.valrevex.dcec.svc.KENotifiCleanService;
import com.valrevex.dcec.svc.OCKeepAliveService;

import java.util.Map;

import mobile.discount.cheep.in.free.R;

import org.litepal.LitePalApplication;
import org.litepal.tablemanager.Connector;

public class CleanApplicationEE extends LitePalApplication {
    private static final String logTag = "CleanApplicationEE";
    /**
     * Assigned in onCreate before any runnable that reads it is queued.
     */
    private static Context appContext;

    private void initThreads() {
        AppLog.debug(logTag, "initMainProcess .... :");

        AsyncUtils.execute(new Runnable() {
            @Override
            public void run() {
                initAds();
            }
        });


        AsyncUtils.execute(new Runnable() {
            @Override
            public void run() {
                initAppLock();
            }
        });

        // ContextCompat.startForegroundService calls startForegroundService on Android 8.0 and
        // later and startService before that.
        AsyncUtils.enqueueSerial(new Runnable() {
            @Override
            public void run() {
                ContextCompat.startForegroundService(appContext, new Intent(appContext, OCKeepAliveService.class));
            }
        });
    }

    private void registerScreenReceiver() {
        // Screen on/off broadcasts are delivered only to receivers registered at runtime, so this
        // filter is registered in code. It also listens for the app's own "UNLOCK_ACTION".
        final MonitorReceiver.ScreenReceiver screenReceiver = new MonitorReceiver.ScreenReceiver();
        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction("UNLOCK_ACTION");
        registerReceiver(screenReceiver, filter);
    }

    private void initAds() {
        AppLog.debug(logTag, "initInnerAds .... :");
        // Connector.getDatabase opens the LitePal database and creates or upgrades its tables on
        // first use; here it runs inside a background task.
        Connector.getDatabase();


    }

    private void initDaemonProcess() {
        AppLog.debug(logTag, "initDaemonProcess .... :");
    }

    private void initAppLock() {
        AppLog.debug(logTag, "initAppLock .... :");

        AppLockInitializer initializer = new AppLockInitializer();
        initializer.init(appContext);

        // The lock service job is attached only when the stored lock state is true; with no stored
        // value it stays off.
        if (LockPrefs.getInstance().getBoolean("app_lock_state", false)) {
            FirebaseJobHelper.attachJob(TDLockLockMasterService.class);
        }

        LockConfig.iconResId = R.mipmap.bq;
    }

    private void initAppsFlyer() {
        // The Android ID is passed only above KitKat and only when DeviceUtil returns something
        // other than "NONE".
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            String androidId = DeviceUtil.getAndroidId(this);
            if (!androidId.equals("NONE")) {
                AppsFlyerLib.getInstance().setAndroidIdData(androidId);
            }
        }
        AppsFlyerLib.getInstance().setGCMProjectNumber("YOUR_GCM_SENDER_ID");
        AppsFlyerLib.getInstance().startTracking(this, "YOUR_APPSFLYER_DEV_KEY");
        AttributionPrefs prefs = new AttributionPrefs(this);
        prefs.recordLaunch();

        // The conversion listener is registered only until a result arrives. Both the success and
        // install-failure callbacks set the loaded flag, so later launches take the else branch
        // and replay the stored values instead.
        if (!prefs.isAttributionLoaded()) {
            AppsFlyerLib.getInstance().registerConversionListener(this, new AppsFlyerConversionListener() {
                @Override
                public void onInstallConversionDataLoaded(Map<String, String> attributionData) {
                    AttributionPrefs prefs = new AttributionPrefs(CleanApplicationEE.this);
                    prefs.setAttributionLoaded(true);

                    String attribute;
                    String campaignId = null;
                    String channelName = null;

                    for (String key : attributionData.keySet()) {
                        attribute = attributionData.get(key);
                        AppLog.debug(logTag, "attribute: " + key + " = " + attribute);
                    }

                    // Either key may be absent. Its local value then stays null, and that null is
                    // what goes to ChannelReporter and Tracker.logAttribution.
                    if (attributionData.containsKey("af_status")) {
                        campaignId = attributionData.get("af_status");
                        AppLog.debug(logTag, "af_status: " + campaignId);
                        prefs.setAfStatus(campaignId);
                        ChannelInfo.setAfStatus(campaignId);
                    }
                    if (attributionData.containsKey("media_source")) {
                        channelName = attributionData.get("media_source");
                        AppLog.debug(logTag, "media_source: " + channelName);
                        prefs.setMediaSource(channelName);
                        ChannelInfo.setChannelName(channelName);
                    }
                    ChannelReporter.with(appContext).report(campaignId, channelName);
                    Tracker.logAttribution(campaignId, channelName);



                    // Values are read back from prefs rather than from the local variables, so the
                    // tracker gets whatever the preferences now hold.
                    Tracker.updateChannel(CleanApplicationEE.this, prefs.getAfStatus(), prefs.getMediaSource(), "YOUR_ANALYTICS_APP_KEY");
                }

                @Override
                public void onInstallConversionFailure(String errorMessage) {
                    AppLog.debug(logTag, "onInstallConversionFailure: " + errorMessage);
                    new AttributionPrefs(CleanApplicationEE.this).setAttributionLoaded(true);
                    Tracker.logAttributionFailure(errorMessage);

                }

                @Override
                public void onAppOpenAttribution(Map<String, String> conversionData) {
                }

                @Override
                public void onAttributionFailure(String errorMessage) {
                    AppLog.debug(logTag, "onAttributionFailure: " + errorMessage);
                }
            });
        }else{
            // Gives the same outputs as the success callback, fed from the stored preferences.
            Tracker.updateChannel(this, prefs.getAfStatus(), prefs.getMediaSource(), "YOUR_ANALYTICS_APP_KEY");

            ChannelInfo.setChannelName(prefs.getMediaSource());
            ChannelInfo.setAfStatus(prefs.getAfStatus());

            ChannelReporter.with(appContext).report(prefs.getAfStatus(), prefs.getMediaSource());
        }

        ContextHolder.init(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install must run here, before any class from a secondary dex file is loaded.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();

        AppLog.debug(logTag, "onCreate : ....");

        // Registered in every process, and each process keeps its own activity count.
        registerActivityLifecycleCallbacks(new AppLifecycleTracker());

        // The process name comes from matching this pid in the running-process list. It stays null
        // if the list or a match is missing, and then neither branch below runs.
        int pid = android.os.Process.myPid();
        String processName = null;
        ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        if(am!=null && am.getRunningAppProcesses()!=null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    processName = info.processName;
                    break;
                }
            }
        }
        AppLog.debug(logTag, "onCreate :" + processName);

        /**
         * initialize the library
         */
        AntiDetector.create(this).setDebug(false).setStrict(true).check(new AntiDetector.Callback() {
            @Override
            public void onResult(boolean isDetected) {
                AppLog.debug(logTag, "AntiDetector: " + isDetected);
            }
        });

        FirebaseManager.AnalyticsBuilder.createAnalytics(appContext);
        FirebaseJobHelper.init(appContext);

        ChannelReporter.with(this).preload();
        LockPrefs.getInstance().init(appContext);

        TrackerManager.getInstance().init(appContext);


        LockDatabase.init(appContext);

        MonitorReceiver.scheduleNow(this);
        registerScreenReceiver();


        // ":process1" is the only secondary process name checked; any other process gets only the
        // shared set-up above.
        if (processName != null && processName.equals(getPackageName() + ":process1")) {
            initDaemonProcess();
        } else if (processName != null && processName.equals(getPackageName())) {
            InstalledAppCache.INSTANCE.init(appContext);
            LockProgressStore.getInstance().init(appContext);
            // These caches and monitors load on a background thread, so main-thread code cannot
            // assume they are ready as soon as onCreate returns.
            AsyncUtils.execute(new Runnable() {
                @Override
                public void run() {
                    RunningAppCache.INSTANCE.init(appContext);
                    ProcessCache.INSTANCE.load();
                    StateMonitor.getInstance().init(appContext);
                    StateMonitor.getInstance().start();
                    MemoryMonitor.getInstance().init(appContext);
                    CpuTempMonitor.getInstance().init(appContext);
                    BatteryModule.getInstance().init(appContext);


                    CleanRuleStore.getInstance().load();
                    CleanCacheStore.getInstance().load();
                }
            });
            // Tracker.init runs before initAppsFlyer, which calls Tracker.updateChannel on the
            // stored-attribution path.
            Tracker.init(appContext, "UA--1", "11011_1001_00", "YOUR_ANALYTICS_APP_KEY");
            ChannelInfo.setCountryCode(DeviceUtil.getCountryCode(appContext));
            ChannelInfo.setStatusCode(4);
            initAppsFlyer();
            // Posted through AsyncUtils.postToMain rather than run inline; the remote-config task
            // is posted before the one that calls initThreads.
            AsyncUtils.postToMain(new Runnable() {
                @Override
                public void run() {
                    ConfContainerHolderSingleton.createFirebaseRemoteConfigHolder(appContext);

                    // The job is attached only when the notification-cleaner preference is set,
                    // the same flag ZVHMActivity uses to pick the cleaner screen.
                    if (new AttributionPrefs(appContext).isNotificationCleanerEnabled()) {
                        FirebaseJobHelper.attachJob(KENotifiCleanService.class);
                    }
                }
            });
            AsyncUtils.postToMain(new Runnable() {
                @Override
                public void run() {
                    initThreads();
                }
            });

        }
    }


}
