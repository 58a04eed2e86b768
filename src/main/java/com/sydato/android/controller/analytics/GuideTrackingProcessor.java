/*
 * Keeps one GuideSession open while guide screens are in front. A foreground with a new guide id
 * ends the old session, queues a GuideSession event carrying guide_id and starts the session.
 * Leaving for a non-guide screen or backgrounding the app ends it.
 */
package com.sydato.android.controller.analytics;

import android.app.Activity;

import com.sydato.android.persistence.TrackedSessionManager;
import com.sydato.android.util.AnalyticsTrackerUtil;

/**
 * The "GuideSession": from a guide screen (started with the extra "guideId") coming to the
 * foreground until the user leaves guide screens or the app.
 */
public class GuideTrackingProcessor {
    private static final String SESSION = "GuideSession";

    private final TrackedSessionManager sessionManager;
    /**
     * The guide whose session is open, or -1 when none is.
     */
    private int guideId = -1;

    public GuideTrackingProcessor(TrackedSessionManager sessionManager) {
        this.sessionManager = sessionManager;
    }

    public void processActivityForeground(Activity activity) {
        int id = guideId(activity);
        // Screens without a guide id, and further screens of the same guide, keep the current
        // session; e.g. two screens of guide 7 in a row give one session.
        if (id < 0 || id == guideId) return;
        end();
        guideId = id;
        AnalyticsTrackerUtil.queueTrackingEvent(SESSION,
                new TrackerEventBuilder().setEvent(SESSION).build().addProperty("guide_id", id));
        sessionManager.startSession(SESSION);
    }

    public void processActivityBackground(Activity transitionTo) {
        if (transitionTo == null || guideId(transitionTo) < 0) end();
    }

    public void processAppBackground(Activity activity) {
        end();
    }

    private void end() {
        guideId = -1;
        sessionManager.endSession(SESSION);
    }

    private static int guideId(Activity activity) {
        return activity.getIntent() == null ? -1 : activity.getIntent().getIntExtra("guideId", -1);
    }
}
