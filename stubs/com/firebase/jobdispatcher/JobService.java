// Stand-in for Firebase JobDispatcher's JobService: a plain Service whose start runs the job.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {
    private JobParameters params;
    private boolean running;

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        params = new JobParameters(getClass().getName());
        running = onStartJob(params);
        // false means the work is already done, as with the real dispatcher
        if (!running) {
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        running = false;
        stopSelf();
    }

    @Override
    public void onDestroy() {
        // a job that is still running when the service goes is stopped, as the dispatcher does
        if (running) {
            running = false;
            onStopJob(params);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
