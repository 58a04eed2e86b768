/*
 * Robolectric tests of the browse requests against the local store server. The test registers
 * itself on the EventBus and records every BrowseRequestEvent. The run helper queues a request and
 * polls the main looper until an event arrives; completed then requires that event to be a
 * completion whose store is the request's own result. The tests check the items and filters from
 * initial, category and recommendation requests, and which requests still complete after the
 * server stops.
 */
package com.sydato.android.network;

import android.content.Context;

import com.sydato.android.LocalStore;
import com.sydato.android.app.activity.discovery.browse.BrowseItemMapper;
import com.sydato.android.app.activity.discovery.browse.RecommendGuidesRequest;
import com.sydato.android.messaging.event.*;
import com.sydato.android.model.*;
import com.sydato.android.ui.view.BrowseList;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.*;

import de.greenrobot.event.EventBus;
import server.StoreServer;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class BrowseRequestTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Filled by onEvent when the EventBus posts; run clears it before each request.
     */
    private final List<BrowseRequestEvent> events = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        LocalStore.start(context);
        EventBus.getDefault().register(this);
    }

    @After
    public void stopServer() {
        // Unregisters so that later tests' posts do not reach this instance.
        EventBus.getDefault().unregister(this);
        StoreServer.stop();
    }

    public void onEvent(BrowseRequestEvent event) {
        events.add(event);
    }

    @Test
    public void initialRequestGivesCategoriesInlineGuidesAndFilters() throws Exception {
        BrowseList store = completed(new InitialRequest(context));

        // Types and names in order: four categories, then the inline guides.
        assertEquals("category Events, category Schools, category Museums, category Sport, guide Open Day, "
                + "guide Science School", names(store));
        assertEquals(Arrays.asList("Upcoming", "Past"), store.getFilters());
        // The first item, a category, carries the same filters as the store.
        assertEquals(store.getFilters(), ((CategoryItem) store.iterator().next()).filters);
    }

    @Test
    public void categoryRequestGivesOnlyItsGuidesUnderTheFilter() throws Exception {
        // Builds the request for Events under the Past filter from a mapped browse item.
        CategoryRequest request = BrowseItemMapper.transformFrom("Events", "Past", 1).getRequest(0, context);
        request.setLimit("20");

        assertEquals("guide Winter Fair", names(completed(request)));
    }

    @Test
    public void recommendGuidesRequestGivesNearestFirst() throws Exception {
        final List<BrowseList> results = new ArrayList<>();
        // The anonymous subclass captures the result when onPostExecute runs.
        completed(new RecommendGuidesRequest(context, 1, 150.9, -34.48) {
            @Override
            protected void onPostExecute() {
                results.add(getResult());
            }
        });

        // Guides come back ordered nearest first from the given coordinates.
        assertEquals("guide Winter Fair, guide Spring Concert, guide Open Day", names(results.get(0)));
    }

    @Test
    public void withTheServerStoppedOnlyRequestsSeenBeforeComplete() throws Exception {
        InitialRequest first = new InitialRequest(context);
        String before = names(completed(first));
        StoreServer.stop();

        // With the server stopped, an initial request like the earlier one still completes with
        // the same items.
        assertEquals(before, names(completed(new InitialRequest(context))));
        // Events match only their own request: the first request does not match the event of the
        // second.
        assertFalse(events.get(0).matches(first));
        // A category request not made before fails once the server is stopped.
        assertTrue(run(new CategoryRequest(context, 5, "")) instanceof BrowseRequestFailed);
    }

    private BrowseList completed(BrowseRequest request) throws InterruptedException {
        BrowseList store = ((BrowseRequestCompleted) run(request)).store;
        // The event's store is the very object the request returns as its result.
        assertSame(store, request.getResult());
        return store;
    }

    private BrowseRequestEvent run(BrowseRequest request) throws InterruptedException {
        events.clear();
        request.queue();
        // Up to 250 rounds, 20 ms apart (about 5 s), idling the main looper so the posted event
        // can be delivered.
        for (int i = 0; i < 250 && events.isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // The first event must belong to this request.
        assertTrue(events.get(0).matches(request));
        return events.get(0);
    }

    private static String names(BrowseList store) {
        List<String> names = new ArrayList<>();
        for (BrowseItem item : store) {
            // Guide items are named by GuideItem.name; every other item is cast to CategoryItem.
            names.add(item.type + " " + (item instanceof GuideItem ? ((GuideItem) item).name : ((CategoryItem) item).name));
        }
        return String.join(", ", names);
    }
}
