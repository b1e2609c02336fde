/*
 * init creates both triggers, and dispatchIntent later routes each of the two alarm actions to the
 * matching trigger's checkStatus.
 */
package com.valrevex.dcec.db.mod.config;

import android.content.Context;
import android.content.Intent;

/**
 * Holds the notification triggers and hands each alarm action to its task.
 */
public class ConfManager {
    private static ConfManager instance;

    private JunkCleanConf junkCleanConf;
    private PhoneBoostConf phoneBoostConf;

    public static synchronized ConfManager getInstance() {
        if (instance == null) {
            instance = new ConfManager();
        }
        return instance;
    }

    /**
     * BaseConfTask.init registers each task with EventBus, so calling init again keeps the earlier
     * tasks registered too.
     */
    public void init(Context context) {
        junkCleanConf = new JunkCleanConf();
        junkCleanConf.init(context);
        phoneBoostConf = new PhoneBoostConf();
        phoneBoostConf.init(context);
    }

    /**
     * Needs init to have run first, because the task fields stay null until then; any other action
     * is ignored.
     */
    public void dispatchIntent(Context context, Intent intent) {
        String action = intent.getAction();
        if ("action_config_junk_file_clean".equals(action)) {
            junkCleanConf.checkStatus(context);
        } else if ("action_config_phone_boost".equals(action)) {
            phoneBoostConf.checkStatus(context);
        }
    }
}
