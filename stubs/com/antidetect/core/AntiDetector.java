// Stand-in for the anti-detection library's AntiDetector: an emulator check from the Build fields.
package com.antidetect.core;

import android.content.Context;
import android.os.Build;

public class AntiDetector {
    private static AntiDetector instance;
    private boolean debug;
    private boolean strict;

    public interface Callback {
        void onResult(boolean isDetected);
    }

    public static AntiDetector create(Context context) {
        instance = new AntiDetector();
        return instance;
    }

    public static AntiDetector getInstance() {
        return instance;
    }

    public AntiDetector setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public AntiDetector setStrict(boolean strict) {
        this.strict = strict;
        return this;
    }

    public void check(Callback callback) {
        boolean emulator = Build.FINGERPRINT.startsWith("generic") || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for") || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu") || Build.PRODUCT.contains("sdk");
        // strict also counts a device that names no manufacturer
        if (strict && "unknown".equals(Build.MANUFACTURER)) {
            emulator = true;
        }
        callback.onResult(emulator && !debug);
    }
}
