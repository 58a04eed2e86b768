// Stand-in for the Crashlytics crash reporting SDK (not served by any registry).
package com.crashlytics.android;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Crashlytics {
    private static final Map<String, String> keys = new TreeMap<>();
    private final boolean disabled;

    private Crashlytics(boolean disabled) {
        this.disabled = disabled;
    }

    public static void setString(String key, String value) {
        synchronized (keys) {
            keys.put(key, value);
        }
    }

    /** Called by Fabric.with: when enabled, logs each uncaught crash with the keys, then hands it on. */
    public void start() {
        if (disabled) return;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            synchronized (keys) {
                // Only logs the crash here; Crashlytics also sends a report to its service.
                Log.e("Crashlytics", "Crash in " + thread.getName() + ", keys " + keys, e);
            }
            if (previous != null) previous.uncaughtException(thread, e);
        });
    }

    public static class Builder {
        private boolean disabled;

        public Builder disabled(boolean disabled) {
            this.disabled = disabled;
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics(disabled);
        }
    }
}
