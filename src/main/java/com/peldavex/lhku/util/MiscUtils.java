/*
 * Small helpers for converting dp to pixels and for random choices.
 */
package com.peldavex.lhku.util;

import android.content.Context;

import java.util.Random;

public class MiscUtils {
    public static int dpToPx(Context context, float dp) {
        float density;
        // With display metrics it rounds to the nearest pixel: 10dp at density 2.75 gives 27.5 +
        // 0.5 = 28px. Without them it assumes density 3 and truncates, so 10dp gives 30px.
        if(context != null && context.getResources() != null && context.getResources().getDisplayMetrics() != null) {
            density = context.getResources().getDisplayMetrics().density;
            return (int)(density * dp + 0.5F);
        } else {
            density = 3.0F;
            return (int)(density * dp);
        }
    }

    public static boolean randomChance(int chance) {
        // chance is a percent. For 30, the result is true when nextInt(100) is 0..29, which is 30
        // of 100 values. 100 always gives true; 0 or less, or above 100, gives false.
        if (chance <= 0) return false;
        if (chance > 100) return false;

        return new Random().nextInt(100) < chance;
    }

    /**
     * 生成0到(bound-1)的随机数
     */
    public static int randomInt(int bound) {
        // bound must be positive, or Random throws IllegalArgumentException.
        return new Random().nextInt(bound);
    }
}
