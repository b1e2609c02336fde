/*
 * Shows the app usage guide through AppUsageGuideManager, but only when the guide is enabled in
 * prefs and the version is allowed. onStartJob does its work synchronously and returns false, so
 * no work is left running afterward. onStopJob returns false, so a stopped job is not retried.
 */
package com.valrevex.dcec.svc;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.peldavex.lhku.util.log.AppLog;
import com.valrevex.dcec.db.AppUsageGuidePrefs;
import com.valrevex.dcec.util.AppUsageGuideUtil;

public class JUApUsageGuideService extends JobService {

    private static final String logTag = "JUApUsageGuideService";

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        AppLog.debug(logTag, "checkAppUsgGuideEnable:" + AppUsageGuidePrefs.checkAppUsgGuideEnable(this)
                + ", isAppUsgGuideVersionAllowed:" + AppUsageGuideUtil.isAppUsgGuideVersionAllowed(this));
        if (AppUsageGuidePrefs.checkAppUsgGuideEnable(this)) {
            if (AppUsageGuideUtil.isAppUsgGuideVersionAllowed(this)) {
                com.valrevex.dcec.util.guide.AppUsageGuideManager.getInstance().showGuide();
            }
        }
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return false;
    }
}
