/*
 * Base class for loaders whose doLoad runs on the AsyncUtils thread pool. load stores the context
 * for subclasses, then runs doLoad away from the calling thread. Any exception is reported to
 * Crashlytics instead of thrown, and load does not use doLoad's boolean result.
 */
package com.peldavex.lhku.util;

import android.content.Context;

import com.peldavex.lhku.util.log.AppLog;
import com.peldavex.lhku.util.firebase.remoteconf.config.FirebaseManager;

public abstract class WorkLoader {

	protected Context context;
	public final void load(Context context){
		// Set before the task is queued, so doLoad can read it.
		this.context = context;
		final String name = this.getClass().getCanonicalName();
		AsyncUtils.execute(new Runnable() {
			@Override
			public void run() {
				try {
					AppLog.log("WorkLoader", "call ["+name+"] load");
					doLoad();
				}catch (Exception e){
					FirebaseManager.CrashlyticsBuilder.e(name, e.toString());
					FirebaseManager.CrashlyticsBuilder.throwable(e);
				}
			}
		});
	}

	protected abstract boolean doLoad();
}
