/*
 * Attaches a FirebaseJobHelper job for JUApUsageGuideService only on the
 * app.intent.action.ACTION_PUSH action, ignoring a null context or intent; the job then decides
 * whether to show the usage guide.
 */
package com.valrevex.dcec.rcv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.peldavex.lhku.util.firebase.FirebaseJobHelper;
import com.peldavex.lhku.util.log.AppLog;
import com.valrevex.dcec.svc.JUApUsageGuideService;

public class IUApUsageGuidePushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AppLog.debug("IUApUsageGuidePushReceiver", "onReceive");
        if (context == null)
            return;
        if (intent == null)
            return;
        if (!"app.intent.action.ACTION_PUSH".equals(intent.getAction()))
            return;
        FirebaseJobHelper.attachJob(JUApUsageGuideService.class);
    }
}
