package com.sydato.android.controller.analytics;

import android.app.Activity;

import com.sydato.android.persistence.TrackedSessionManager;
import com.sydato.android.util.AnalyticsTrackerUtil;

/**
 * One timed screen event per activity visit, named after the activity; its session ends when the
 * activity goes to the background or the app does.
 */
public class ActivityTrackingProcessor {
    private final TrackedSessionManager sessionManager;

    public ActivityTrackingProcessor(TrackedSessionManager sessionManager) {
        this.sessionManager = sessionManager;
    }

    public void processActivityForeground(Activity activity, Activity transitionFrom) {
        // The event is queued under the same id as the session before the session starts; ending
        // that session is what tracks it.
        AnalyticsTrackerUtil.queueTrackingEvent(sessionId(activity),
                new TrackerEventBuilder().setEvent(activity.getClass().getSimpleName()).build());
        sessionManager.startSession(sessionId(activity));
    }

    public void processActivityBackground(Activity activity, Activity transitionTo) {
        sessionManager.endSession(sessionId(activity));
    }

    public void processAppBackground(Activity activity) {
        sessionManager.endSession(sessionId(activity));
    }

    private static String sessionId(Activity activity) {
        // The identity hash tells two live instances of one activity class apart, so each visit
        // gets its own session.
        return "Screen/" + activity.getClass().getName() + "@" + System.identityHashCode(activity);
    }
}
