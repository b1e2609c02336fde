package com.valrevex.dcec.db.mod;

import com.valrevex.dcec.db.mod.mm.RunningAppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The apps the battery saver found running and their saving score, kept for the result screen.
 */
public class BoostAppSaver {
    private static List<RunningAppInfo> saverApps = new ArrayList<>();
    private static int saving;

    public static synchronized void setSaverApps(List<RunningAppInfo> apps) {
        saverApps = new ArrayList<>(apps);
    }

    public static synchronized List<RunningAppInfo> getSaverApps() {
        return saverApps;
    }

    public static synchronized void setSaving(int value) {
        saving = value;
    }

    public static synchronized int getSaving() {
        return saving;
    }
}
