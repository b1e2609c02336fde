/*
 * Counts activities that have started but not yet stopped and reports to OCKeepAliveService
 * whether the app is in the foreground. Each change to the count queues message 1 on the main
 * looper, where the handler reads the count. A start reports at once, a stop reports only after
 * 500 ms, and each new message replaces any pending one.
 */
package com.valrevex.dcec.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.peldavex.lhku.util.log.AppLog;
import com.valrevex.dcec.svc.OCKeepAliveService;

class AppLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Rises in onActivityStarted and falls in onActivityStopped. Lifecycle callbacks and this
     * main-looper handler all run on the main thread, so the count is read and written without
     * locking.
     */
    private int activityCount;

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                boolean isForeground = activityCount > 0;
                OCKeepAliveService.updateForeground(isForeground);
            }
        }
    };

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        AppLog.debug("AppCallBack", "onActivityCreated------" + activity.getLocalClassName());
    }

    @Override
    public void onActivityStarted(Activity activity) {
        AppLog.debug("AppCallBack", "onActivityStarted------" + activity.getLocalClassName());
        activityCount ++;
        if(handler != null){
            if(handler.hasMessages(1)){
                handler.removeMessages(1);
            }
            handler.sendEmptyMessage(1);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        AppLog.debug("AppCallBack", "onActivityResumed------" + "count:" + activityCount);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        AppLog.debug("AppCallBack", "onActivityPaused------" + "count:" + activityCount);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        AppLog.debug("AppCallBack", "onActivityStopped------" + activity.getLocalClassName());
        activityCount --;
        if(handler != null){
            if(handler.hasMessages(1)){
                handler.removeMessages(1);
            }
            // The delay hides brief gaps. If an activity stops and another starts within 500 ms,
            // the count goes 1, 0, 1; the start removes the pending message and reports true at
            // once, so false is never sent.
            handler.sendEmptyMessageDelayed(1, 500);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
         AppLog.debug("AppCallBack", "onActivitySaveInstanceState------" + activity.getLocalClassName());

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        AppLog.debug("AppCallBack", "onActivityDestroyed------" + activity.getLocalClassName());
    }


}
