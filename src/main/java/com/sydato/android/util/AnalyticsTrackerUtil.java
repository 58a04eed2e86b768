/*
 * Static helpers around the tracker held by AnalyticsTrackerFactory, plus a map that parks one
 * event per session id until it is taken back.
 */
package com.sydato.android.util;

import android.content.Context;
import android.provider.Settings;

import com.sydato.android.R;
import com.sydato.android.controller.analytics.AnalyticsTracker;
import com.sydato.android.controller.analytics.AnalyticsTrackerFactory;
import com.sydato.android.controller.analytics.TrackerEvent;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsTrackerUtil {
    /** Events waiting for their session to end, by session id. */
    private static final Map<String, TrackerEvent> queue = new HashMap<>();

    public static boolean isAnalyticsTrackerEnabled(Context context) {
        // Whether tracking is on comes from a boolean resource, so it can differ by resource
        // configuration.
        return context.getResources().getBoolean(R.bool.analytics_tracker_enabled);
    }

    /** Does nothing until a tracker is set. */
    public static void trackEvent(TrackerEvent event) {
        AnalyticsTracker tracker = AnalyticsTrackerFactory.getInstance().getTracker();
        if (tracker != null) tracker.track(event);
    }

    public static void queueTrackingEvent(String id, TrackerEvent event) {
        // A second event queued under the same id replaces the first.
        queue.put(id, event);
    }

    public static TrackerEvent dequeueTrackingEvent(String id) {
        // Returns null when nothing is queued for the id. A returned event is gone from the map.
        return queue.remove(id);
    }

    public static void setDeviceIdProperty(Context context) {
        // Needs a tracker to be set. The value is the device's ANDROID_ID setting.
        AnalyticsTrackerFactory.getInstance().getTracker().setSuperProperty("device_id",
                Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }
}
