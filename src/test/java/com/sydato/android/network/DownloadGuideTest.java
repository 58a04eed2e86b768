package com.sydato.android.network;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.TextView;

import com.sydato.android.LocalStore;
import com.sydato.android.R;
import com.sydato.android.app.activity.discovery.browse.BrowseItemMapper;
import com.sydato.android.app.activity.discovery.download.DownloadDetailsActivity;
import com.sydato.android.app.activity.guide.GuideActivity;
import com.sydato.android.app.dialog.DeleteGuideDialog;
import com.sydato.android.controller.analytics.AnalyticsTracker;
import com.sydato.android.controller.analytics.AnalyticsTrackerFactory;
import com.sydato.android.controller.analytics.TrackerEvent;
import com.sydato.android.controller.urilauncher.UriLauncher;
import com.sydato.android.messaging.event.GuideSaveEvent;
import com.sydato.android.messaging.event.GuideSetUpdated;
import com.sydato.android.model.GuideItem;
import com.sydato.android.persistence.GuidebookDatabase;
import com.sydato.android.util.GuideSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class DownloadGuideTest {
    private static final String OPEN_DAY = "{\"id\":11,\"type\":\"guide\",\"name\":\"Open Day\",\"productIdentifier\":\"open-day\","
            + "\"startDate\":\"2026-08-22T09:00:00\",\"image\":\"images/logo.png\",\"minAppVersion\":0}";
    private static final List<String> SAVED = Arrays.asList("GuideSaveStarted", "GuideSetUpdated", "GuideSizeReceived",
            "GuideSaveProgress", "GuideSetUpdated");

    private Context context;
    private final List<Object> events = new ArrayList<>();
    private final List<TrackerEvent> tracked = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        LocalStore.start(context);
        EventBus.getDefault().register(this);
        AnalyticsTrackerFactory.getInstance().setTracker(new AnalyticsTracker() {
            public void track(TrackerEvent event) {
                tracked.add(event);
            }

            public void setSuperProperty(String key, Object value) {
            }
        });
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(GuideSaveEvent event) {
        events.add(event);
    }

    public void onEventMainThread(GuideSetUpdated event) {
        events.add(event);
    }

    @Test
    public void downloadFromDetailsScreen() throws Exception {
        Activity details = tapDownload();
        assertEquals("Open Day", text(details, R.id.name));
        assertTrue(details.isFinishing());
        await(5);
        assertEquals(SAVED, names());
        for (String file : new String[]{"logo.png", "expo-main.png", "guide.json"}) {
            assertTrue(new File(context.getFilesDir(), "guides/open-day/" + file).exists());
        }
        GuideSet.initialize(context);
        assertTrue(GuideSet.get().get("open-day").downloaded);
        assertTrue(tracked("GuideDownload").getProperties().containsKey("download_duration"));
    }

    @Test
    public void openThenDeleteGuide() throws Exception {
        DownloadGuide.start(BrowseItemMapper.toGuideItem(OPEN_DAY), context);
        await(5);
        ActivityController<GuideActivity> guide =
                Robolectric.buildActivity(GuideActivity.class, UriLauncher.getIntent("gb://guide/11", context)).setup();
        assertEquals("Open Day", text(guide.get(), R.id.name));
        guide.pause().stop();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(11, tracked("GuideSession").getProperties().get("guide_id"));

        new DeleteGuideDialog(GuideSet.get().get("open-day"), guide.get()).show()
                .getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList("Removed", "GuideDeleted"), names().subList(5, 7));
        assertNoTrace("open-day");
    }

    @Test
    public void unknownGuideFails() throws Exception {
        DownloadGuide.start(BrowseItemMapper.toGuideItem(OPEN_DAY.replace("open-day", "no-such-guide")), context);
        await(3);
        assertEquals(Arrays.asList("GuideSaveStarted", "GuideSetUpdated", "GuideSaveFailed"), names());
        assertNoTrace("no-such-guide");
    }

    @Test
    public void deletingDuringDownloadCancelsIt() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(task -> { }); // the download stays in progress
        Activity details = tapDownload();
        new DeleteGuideDialog(GuideSet.get().get("open-day"), details).show()
                .getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(3);
        assertEquals(Arrays.asList("GuideSaveStarted", "GuideSetUpdated", "Cancelled"), names());
        assertNoTrace("open-day");
        assertNull(tracked("GuideDownload"));
    }

    private Activity tapDownload() {
        GuideItem item = BrowseItemMapper.toGuideItem(OPEN_DAY);
        Activity details = Robolectric.buildActivity(DownloadDetailsActivity.class,
                DownloadDetailsActivity.makeIntent(context, item)).setup().get();
        details.findViewById(R.id.download).performClick();
        return details;
    }

    private void assertNoTrace(String productIdentifier) {
        assertFalse(new File(context.getFilesDir(), "guides/" + productIdentifier).exists());
        assertNull(GuideSet.get().get(productIdentifier));
        assertTrue(GuidebookDatabase.get().loadGuides().isEmpty());
    }

    /** Waits for the background download until that many kinds of event came, repeats told once. */
    private void await(int count) throws InterruptedException {
        for (int i = 0; i < 250 && names().size() < count; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (Object event : events) {
            String name = event.getClass().getSimpleName();
            if (names.isEmpty() || !names.get(names.size() - 1).equals(name)) names.add(name);
        }
        return names;
    }

    private TrackerEvent tracked(String name) {
        for (TrackerEvent event : tracked) {
            if (event.getEventName().equals(name)) return event;
        }
        return null;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
