/*
 * Process-wide holder of the AnalyticsTracker in use; getTracker returns null until setTracker is
 * called, and a later setTracker replaces the earlier tracker.
 */
package com.sydato.android.controller.analytics;

public class AnalyticsTrackerFactory {
    private static final AnalyticsTrackerFactory instance = new AnalyticsTrackerFactory();

    private AnalyticsTracker tracker;

    public static AnalyticsTrackerFactory getInstance() {
        return instance;
    }

    public AnalyticsTracker getTracker() {
        return tracker;
    }

    public void setTracker(AnalyticsTracker tracker) {
        this.tracker = tracker;
    }
}
