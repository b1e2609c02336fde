package com.valrevex.dcec.db.mod;

import com.peldavex.lhku.util.AsyncUtils;

/**
 * The app-data modules the boost screens and the saver read: refresh reloads the installed app
 * list off the main thread.
 */
public class AppModuleHub {
    private static final AppModuleHub instance = new AppModuleHub();

    public static AppModuleHub getInstance() {
        return instance;
    }

    public void refresh() {
        AsyncUtils.execute(new Runnable() {
            @Override
            public void run() {
                AppListManager.getInstance().reload();
            }
        });
    }
}
