/*
 * Abstract application base that turns activity lifecycle callbacks into analytics. Two visibility
 * helpers turn resume and pause calls into whole-app and per-activity foreground and background
 * callbacks. Those callbacks start and end tracked sessions and feed an activity processor and a
 * guide processor. When the session manager reports a completed session, a matching tracker event
 * gets start time and duration properties and is sent. All of these helpers are created in
 * onCreate only when analytics is enabled. Bringing the app to the foreground also counts launches
 * and may open the NPS survey.
 */
package com.sydato.android.app;

import android.app.Activity;
import android.support.multidex.MultiDexApplication;

import com.sydato.android.app.activity.nps.NpsSurveyActivity;
import com.sydato.android.controller.Build;
import com.sydato.android.controller.abtesting.ABTestUtil;
import com.sydato.android.controller.analytics.ActivityTrackingProcessor;
import com.sydato.android.controller.analytics.GuideTrackingProcessor;
import com.sydato.android.controller.analytics.MetricsListener;
import com.sydato.android.controller.analytics.TrackerEvent;
import com.sydato.android.controller.analytics.TrackerEventBuilder;
import com.sydato.android.persistence.Persistence;
import com.sydato.android.persistence.TrackedSession;
import com.sydato.android.persistence.TrackedSessionManager;
import com.sydato.android.util.ActivityVisibilityHelper;
import com.sydato.android.util.AnalyticsTrackerUtil;
import com.sydato.android.util.ScreenVisibilityHelper;

import java.util.concurrent.TimeUnit;

public abstract class TrackableApplication extends MultiDexApplication implements
        ActivityLifecycleCallbacksCompat, TrackedSessionManager.SessionCompleteCallback,
        ScreenVisibilityHelper.ScreenVisibilityCallback, ActivityVisibilityHelper.ActivityVisibilityCallback {

    private TrackedSessionManager sessionManager;
    private ScreenVisibilityHelper appVisibilityHelper;
    private ActivityVisibilityHelper activityVisibilityHelper;
    /**
     * Subtracted from every session length before it is reported; stays 0 when analytics is
     * disabled.
     */
    private long checkingDelay = 0L;

    /**
     * Its event name, "AppSession", is also the id under which the whole-app session is started
     * and ended.
     */
    private TrackerEvent appSessionEvent;
    private ActivityTrackingProcessor activityTrackingProcessor;
    private GuideTrackingProcessor guideTrackingProcessor;

    @Override
    public void onCreate() {
        super.onCreate();

        if (AnalyticsTrackerUtil.isAnalyticsTrackerEnabled(this)) {
            sessionManager = TrackedSessionManager.getInstance(this);
            appVisibilityHelper = new ScreenVisibilityHelper(this);
            activityVisibilityHelper = new ActivityVisibilityHelper(this);
            checkingDelay = appVisibilityHelper.getCheckingDelay();

            // Track app session events manually
            appSessionEvent = createAppSessionEvent();
            activityTrackingProcessor = new ActivityTrackingProcessor(sessionManager);
            guideTrackingProcessor = new GuideTrackingProcessor(sessionManager);
            MetricsListener.start();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Each resume goes to both helpers, which decide whether it is an app-level or
        // activity-level change.
        appVisibilityHelper.checkScreenResuming(activity);
        activityVisibilityHelper.checkActivityResuming(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        appVisibilityHelper.checkScreenPausing(activity);
        activityVisibilityHelper.checkActivityPausing(activity);
    }

    @Override
    public void onScreenForeground(Activity activity) {
        // Keyed by the event name so onSessionComplete can recognize this session by its id.
        sessionManager.startSession(appSessionEvent.getEventName());

        // The count is incremented before the check, so the check sees the updated count.
        Persistence.NPS_SURVEY_PREFERENCES.get().incrementAppLaunchCount();
        showNpsSurveyIfNeeded();
    }

    @Override
    public void onScreenBackground(Activity activity) {
        activityTrackingProcessor.processAppBackground(activity);
        sessionManager.endSession(appSessionEvent.getEventName());

        guideTrackingProcessor.processAppBackground(activity);

        // Share AB test events
        ABTestUtil.submitEvents();
    }

    @Override
    public void onActivityForeground(Activity activity, Activity transitionFrom) {
        activityTrackingProcessor.processActivityForeground(activity, transitionFrom);

        guideTrackingProcessor.processActivityForeground(activity);
    }

    @Override
    public void onActivityBackground(Activity activity, Activity transitionTo) {
        activityTrackingProcessor.processActivityBackground(activity, transitionTo);

        guideTrackingProcessor.processActivityBackground(transitionTo);
    }

    @Override
    public void onSessionComplete(TrackedSession session) {
        // The app session is reported through the field's event, not a queued one.
        if (session.getUuid().equals(appSessionEvent.getEventName())) {
            AnalyticsTrackerUtil.trackEvent(appSessionEvent
                    .addProperty("start_time", session.getStartTime())
                    .addProperty("duration", getFormattedDuration(session.getSessionLength())));
        }

        // Only the id "GuideSession" gets whole-second duration and start time; every other id,
        // the app session included, goes to trackEventWithDuration, which sends only if an event
        // is queued under that id.
        if (session.getUuid().equals("GuideSession")) {
            trackGuideSession(session);
        }
        else {
            trackEventWithDuration(session);
        }
    }

    /**
     * Removes the checking delay, truncates to whole seconds and reports 1 instead of 0; with a
     * 500 ms delay, 1,800 ms gives 1, 1,200 ms gives 0 and so 1, and 12,750 ms gives 12.
     */
    private long getFormattedDuration(long sessionLength) {
        long duration = TimeUnit.MILLISECONDS.toSeconds(sessionLength - checkingDelay);

        return (duration == 0) ? 1 : duration;
    }

    /**
     * Reports fractional seconds; with a 500 ms delay, a 3,250 ms session gives 2.75.
     * GuideDownload events put the value under download_duration instead of duration.
     */
    private void trackEventWithDuration(TrackedSession session) {
        final String id = session.getUuid();

        TrackerEvent event = AnalyticsTrackerUtil.dequeueTrackingEvent(id);

        // With no event queued under this id nothing is sent.
        if (event != null) {
            event.addProperty(
                    event.getEventName().equals("GuideDownload") ?
                            "download_duration" : "duration",
                    (session.getSessionLength() - checkingDelay) / 1000d);

            AnalyticsTrackerUtil.trackEvent(event);
        }
    }

    private void trackGuideSession(TrackedSession session) {
        final String id = session.getUuid();

        TrackerEvent event = AnalyticsTrackerUtil.dequeueTrackingEvent(id);

        if (event != null) {
            event.addProperty("start_time", session.getStartTime())
                    .addProperty("duration",
                            getFormattedDuration(session.getSessionLength()));

            AnalyticsTrackerUtil.trackEvent(event);
        }
    }

    /**
     * Also assigns the field, which onCreate then assigns again with the returned value.
     */
    private TrackerEvent createAppSessionEvent() {
        appSessionEvent = new TrackerEventBuilder()
                .setEvent("AppSession")
                .build();

        return appSessionEvent;
    }

    private void showNpsSurveyIfNeeded() {
        int launchCount = Persistence.NPS_SURVEY_PREFERENCES.get().getAppLaunchCount();
        // True only when the stored count equals exactly 3 and the build is normal, so counts
        // above 3 do not open the survey.
        boolean shouldShowNps = launchCount == 3 &&
                Build.isNormal(this);

        if (shouldShowNps) {
            NpsSurveyActivity.start(this);
        }
    }
}
