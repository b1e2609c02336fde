package com.valrevex.dcec.util;

import android.content.Context;

import com.valrevex.dcec.db.AttributionPrefs;
import com.valrevex.dcec.db.mod.ProgressItem;

import java.util.List;

/**
 * The battery saver's rules.
 */
public class BatterySaverUtil {
    /**
     * The saving score of stopping the apps: the sum of their drain weights.
     */
    public static int calcSavingScore(List<ProgressItem> items) {
        int score = 0;
        for (ProgressItem item : items) {
            score += item.getDrainWeight();
        }
        return score;
    }

    /**
     * Wanted when the user accepted the secondary feature, the saver offered where auto boost is
     * not.
     */
    public static boolean shouldOptimizeBattery(Context context) {
        return new AttributionPrefs(context).isSecondaryFeatureEnabled();
    }
}
