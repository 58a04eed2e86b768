/*
 * Drives the guide download flow against the local store server. It taps download on the details
 * screen, records EventBus events by class name and tracked analytics events by name, then checks
 * the event order and what is left on disk, in GuideSet and in GuidebookDatabase. The cases are a
 * full download, open and delete, an unknown guide, a delete during a download, and two downloads
 * finishing in reverse order.
 */
package com.sydato.android;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Context;
import android.widget.TextView;

import com.sydato.android.app.activity.discovery.browse.BrowseItemMapper;
import com.sydato.android.app.activity.discovery.download.DownloadDetailsActivity;
import com.sydato.android.app.activity.guide.GuideActivity;
import com.sydato.android.app.dialog.DeleteGuideDialog;
import com.sydato.android.controller.analytics.*;
import com.sydato.android.controller.urilauncher.UriLauncher;
import com.sydato.android.persistence.GuidebookDatabase;
import com.sydato.android.util.GuideSet;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.time.Duration;
import java.util.*;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class SavingGuidesTest {
    private static final String OPEN_DAY = "{\"id\":11,\"name\":\"Open Day\",\"productIdentifier\":\"open-day\","
            + "\"startDate\":\"2026-08-22T09:00:00\",\"image\":\"images/logo.png\"}";

    private final Context context = RuntimeEnvironment.getApplication();
    /** The events' class names, repeats once. */
    private final List<String> events = new ArrayList<>();
    /**
     * The last event tracked under each name, filled by the stub tracker from setUp.
     */
    private final Map<String, TrackerEvent> tracked = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        LocalStore.start(context);
        EventBus.getDefault().register(this);
        AnalyticsTrackerFactory.getInstance().setTracker(new AnalyticsTracker() {
            public void track(TrackerEvent event) {
                tracked.put(event.getEventName(), event);
            }

            public void setSuperProperty(String key, Object value) {
            }
        });
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Because the parameter type is Object, EventBus delivers every posted event here on the main
     * thread. Consecutive events of one class are recorded once, so three GuideSaveProgress events
     * in a row leave one entry.
     */
    public void onEventMainThread(Object event) {
        String name = event.getClass().getSimpleName();
        if (events.isEmpty() || !events.get(events.size() - 1).equals(name)) events.add(name);
    }

    @Test
    public void downloadOpenAndDeleteGuide() throws Exception {
        assertTrue(tapDownload(OPEN_DAY).isFinishing());
        await(5);
        assertEquals("[GuideSaveStarted, GuideSetUpdated, GuideSizeReceived, GuideSaveProgress, GuideSetUpdated]",
                events.toString());
        assertEquals(3, new File(context.getFilesDir(), "guides/open-day").list().length);
        // Reloading from the database shows that the downloaded flag was stored, not only set in
        // memory.
        GuideSet.initialize(context);
        assertTrue(GuideSet.get().get("open-day").downloaded);
        assertTrue(tracked.get("GuideDownload").getProperties().containsKey("download_duration"));

        ActivityController<GuideActivity> guide =
                Robolectric.buildActivity(GuideActivity.class, UriLauncher.getIntent("gb://guide/11", context)).setup();
        assertEquals("Open Day", ((TextView) guide.get().findViewById(R.id.name)).getText().toString());
        guide.pause().stop();
        // Advancing the main looper by two seconds lets tasks posted with shorter delays run
        // before GuideSession is looked for.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNotNull(tracked.get("GuideSession"));

        confirmDelete(guide.get());
        shadowOf(getMainLooper()).idle();
        // The five download events fill indices 0 to 4, so the delete's events sit at 5 and 6.
        assertEquals("[Removed, GuideDeleted]", events.subList(5, 7).toString());
        assertNoTrace("open-day");
    }

    @Test
    public void unknownGuideFails() throws Exception {
        tapDownload(OPEN_DAY.replace("open-day", "no-such-guide"));
        await(3);
        assertEquals("GuideSaveFailed", events.get(2));
        assertNoTrace("no-such-guide");
    }

    @Test
    public void deletingDuringDownloadCancelsIt() throws Exception {
        // Work handed to AsyncTask is dropped, so the download never moves on and the delete lands
        // in the middle of it.
        ShadowPausedAsyncTask.overrideExecutor(task -> { }); // the download stays in progress
        // confirmDelete looks the guide up in GuideSet, so the tap alone must have listed it
        // there.
        confirmDelete(tapDownload(OPEN_DAY));
        await(3);
        assertEquals("Cancelled", events.get(2));
        assertNoTrace("open-day");
        assertNull(tracked.get("GuideDownload"));
    }

    @Test
    public void downloadsFinishingOutOfOrderKeepSavingOrder() {
        List<Runnable> downloads = new ArrayList<>();
        // Each AsyncTask's work is kept instead of run, so the test chooses the order in which
        // downloads finish.
        ShadowPausedAsyncTask.overrideExecutor(downloads::add);
        tapDownload(OPEN_DAY);
        tapDownload(OPEN_DAY.replace("11", "12").replace("open-day", "spring-concert"));
        downloads.get(1).run();
        downloads.get(0).run();
        shadowOf(getMainLooper()).idle();
        GuideSet.initialize(context);
        // The guide tapped last must come first after the reload, although its download finished
        // first.
        assertEquals("spring-concert", GuideSet.get().getAll().get(0).item.productIdentifier);
    }

    private Activity tapDownload(String json) {
        Activity details = Robolectric.buildActivity(DownloadDetailsActivity.class,
                DownloadDetailsActivity.makeIntent(context, BrowseItemMapper.toGuideItem(json))).setup().get();
        details.findViewById(R.id.download).performClick();
        return details;
    }

    private void confirmDelete(Activity activity) {
        new DeleteGuideDialog(GuideSet.get().get("open-day"), activity).show()
                .getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private void assertNoTrace(String productIdentifier) {
        assertFalse(new File(context.getFilesDir(), "guides/" + productIdentifier).exists());
        assertNull(GuideSet.get().get(productIdentifier));
        // The database must hold no guides at all, not merely none with this identifier.
        assertTrue(GuidebookDatabase.get().loadGuides().isEmpty());
    }

    /**
     * Polls up to 250 times at 20 ms each, about five seconds, idling the main looper each time so
     * that posted events reach onEventMainThread. At the limit it returns quietly, and the
     * caller's assertions then fail.
     */
    private void await(int count) throws InterruptedException {
        for (int i = 0; i < 250 && events.size() < count; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
    }
}
