/*
 * Listens on the default EventBus for guide save events and turns each download into one timed
 * analytics session keyed by product identifier. GuideSaveStarted queues the event and starts the
 * session. Each GuideSetUpdated ends the sessions of listed downloads whose guides are now marked
 * downloaded. A failure or cancel dequeues the event before ending the session. The downloading
 * list is the state these handlers share, and they all run on the main thread.
 */
package com.sydato.android.controller.analytics;

import com.sydato.android.app.GuidebookApplication;
import com.sydato.android.messaging.event.GuideSaveFailed;
import com.sydato.android.messaging.event.GuideSaveStarted;
import com.sydato.android.messaging.event.GuideSetUpdated;
import com.sydato.android.network.DownloadGuide;
import com.sydato.android.persistence.TrackedSessionManager;
import com.sydato.android.util.AnalyticsTrackerUtil;
import com.sydato.android.util.Guide;
import com.sydato.android.util.GuideSet;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * Times each guide download: a "GuideDownload" event from GuideSaveStarted until GuideSet holds
 * the guide downloaded; dropped when the download fails or is cancelled.
 */
public class MetricsListener {
    private static MetricsListener instance;

    private final List<String> downloading = new ArrayList<>();

    public static void start() {
        // Registers a single instance, so repeated calls don't deliver each event twice.
        if (instance == null) {
            instance = new MetricsListener();
            EventBus.getDefault().register(instance);
        }
    }

    public void onEventMainThread(GuideSaveStarted event) {
        String id = sessionId(event.productIdentifier);
        downloading.add(event.productIdentifier);
        AnalyticsTrackerUtil.queueTrackingEvent(id, new TrackerEventBuilder().setEvent("GuideDownload").build()
                .addProperty("product_identifier", event.productIdentifier));
        sessions().startSession(id);
    }

    public void onEventMainThread(GuideSetUpdated event) {
        // Iterates a copy because finished downloads are removed from the list inside the loop.
        for (String productIdentifier : new ArrayList<>(downloading)) {
            Guide guide = GuideSet.get().get(productIdentifier);
            // A guide missing from GuideSet, or still not downloaded, stays in the list for a
            // later update.
            if (guide != null && guide.downloaded) {
                downloading.remove(productIdentifier);
                sessions().endSession(sessionId(productIdentifier));
            }
        }
    }

    public void onEventMainThread(GuideSaveFailed event) {
        drop(event.productIdentifier);
    }

    public void onEventMainThread(DownloadGuide.Cancelled event) {
        drop(event.productIdentifier);
    }

    private void drop(String productIdentifier) {
        downloading.remove(productIdentifier);
        // with its event dequeued, ending the session tracks nothing
        AnalyticsTrackerUtil.dequeueTrackingEvent(sessionId(productIdentifier));
        sessions().endSession(sessionId(productIdentifier));
    }

    private static TrackedSessionManager sessions() {
        return TrackedSessionManager.getInstance(GuidebookApplication.INSTANCE);
    }

    private static String sessionId(String productIdentifier) {
        return "GuideDownload/" + productIdentifier;
    }
}
