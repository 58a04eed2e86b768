package com.sydato.android.controller.analytics;

/**
 * The analytics back end set on AnalyticsTrackerFactory; MixPanelTracker implements it.
 */
public interface AnalyticsTracker {
    void track(TrackerEvent event);

    /** A property sent with every later event. */
    void setSuperProperty(String key, Object value);
}
