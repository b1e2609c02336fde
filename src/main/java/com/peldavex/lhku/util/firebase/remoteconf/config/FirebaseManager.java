/*
 * Callers chain createEventBuilder, any number of putString calls, and then logEvent. Nothing is
 * written until logEvent, so an EventBuilder that never reaches logEvent leaves no trace. The
 * crash and messaging calls write to the log as soon as they are called.
 */
package com.peldavex.lhku.util.firebase.remoteconf.config;

import android.content.Context;
import android.util.Log;

import com.peldavex.lhku.util.log.AppLog;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Front of the Firebase services. Analytics, Crashlytics and Messaging are not part of this build,
 * so each builder ends in the app's log.
 */
public class FirebaseManager {

    public static class AnalyticsBuilder {
        public static void createAnalytics(Context context) {
            AppLog.log("FirebaseAnalytics", "created for " + context.getPackageName());
        }

        public static EventBuilder createEventBuilder(String name) {
            return new EventBuilder(name);
        }
    }

    public static class EventBuilder {
        private final String name;
        /**
         * Insertion order is kept in the logged text. Putting a key twice keeps its first position
         * with the last value: putString("a","1").putString("a","2") logs {a=2}.
         */
        private final Map<String, String> params = new LinkedHashMap<>();

        EventBuilder(String name) {
            this.name = name;
        }

        public EventBuilder putString(String key, String value) {
            params.put(key, value);
            return this;
        }

        /**
         * The builder is not cleared, so calling this again logs the same event again.
         */
        public void logEvent() {
            AppLog.log("FirebaseAnalytics", name + " " + params);
        }
    }

    public static class CrashlyticsBuilder {
        public static void e(String tag, String msg) {
            AppLog.error(tag, msg);
        }

        public static void throwable(Throwable throwable) {
            // Logs the full stack trace as text under the tag "Crashlytics".
            AppLog.error("Crashlytics", Log.getStackTraceString(throwable));
        }
    }

    public static class MessagingServiceBuilder {
        public static void attach(Class<?> target) {
            AppLog.log("FirebaseMessaging", "attach " + target.getName());
        }

        public static void subscribeToTopic(String topic) {
            AppLog.log("FirebaseMessaging", "subscribe " + topic);
        }
    }
}
