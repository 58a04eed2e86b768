/*
 * Robolectric tests of the category screen, opened for a Museums category with one filter and
 * backed by LocalStore. Setup waits until the guide pager holds two cards. Helpers find a card by
 * product identifier through the adapter's index, tap or long-press its selector, and read the
 * next started activity as its simple class name plus guide id. The tests cover card texts and tap
 * outcomes, download events posted on the EventBus, and what a saved guide does on tap and long
 * press.
 */
package com.sydato.android.app.activity;

import static android.os.Looper.getMainLooper;
import static android.view.View.INVISIBLE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.widget.*;

import com.sydato.android.LocalStore;
import com.sydato.android.R;
import com.sydato.android.app.activity.discovery.browse.*;
import com.sydato.android.app.activity.guide.GuideActivity;
import com.sydato.android.messaging.event.*;
import com.sydato.android.model.CategoryItem;
import com.sydato.android.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.time.Duration;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class CategoryActivityTest {
    CategoryActivity activity;
    ViewPager pager;

    @Before
    public void openMuseums() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        LocalStore.start(app);
        CategoryItem museums = new CategoryItem();
        museums.id = 5;
        museums.name = "Museums";
        museums.filters.add("Upcoming");
        Intent intent = new Intent(app, CategoryActivity.class);
        museums.setExtras(intent);
        activity = Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();
        pager = activity.findViewById(R.id.categoryGuides);
        // Idles the main looper up to 200 times, 20 ms apart (about 4 s of wall time), until the
        // pager has two child cards, giving background loading time to finish.
        for (int i = 0; i < 200 && pager.getChildCount() < 2; i++, Thread.sleep(20)) shadowOf(getMainLooper()).idle();
    }

    View card(String productIdentifier) {
        // Cards are tagged with their adapter position, so the position from indexOf finds the
        // view.
        return pager.findViewWithTag(((GuidePagerAdapter) pager.getAdapter()).indexOf(productIdentifier));
    }

    void tap(String productIdentifier, boolean longPress) {
        View selector = card(productIdentifier).findViewById(R.id.selector);
        if (!longPress) {
            selector.performClick();
            return;
        }
        // Down and up share one down time and the looper clock moves a second between them, so the
        // selector receives a long press rather than a click.
        long down = SystemClock.uptimeMillis(); // held with a finger for a second
        selector.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        selector.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        // Runs what the release posted to the main looper.
        shadowOf(getMainLooper()).idle();
    }

    /** The simple name of the activity started, and the guide id it was given. */
    String started() {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Drops the package from the class name, so DownloadDetailsActivity started with no guide
        // id gives DownloadDetailsActivity0; null when nothing was started.
        return next == null ? null : next.getComponent().getClassName().replaceAll(".*\\.", "") + next.getIntExtra(GuideActivity.GUIDE_ID, 0);
    }

    @Test
    public void cardsShowGuidesAndTapsOpenDetailsOrAskForUpdate() {
        assertEquals("Museums", activity.getTitle());
        assertEquals("Harbour Museum", ((TextView) card("harbour-museum").findViewById(R.id.guideTitle)).getText());
        assertEquals("Mar 2, 2026", ((TextView) card("harbour-museum").findViewById(R.id.guideDate)).getText());
        tap("harbour-museum", false);
        assertEquals("DownloadDetailsActivity0", started());
        // A long press on a guide that is not saved shows no dialog.
        tap("harbour-museum", true);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        tap("future-gallery", false);
        // Tapping future-gallery shows the NEED_UPDATE toast and starts nothing.
        assertEquals(activity.getString(R.string.NEED_UPDATE), ShadowToast.getTextOfLatestToast());
        assertNull(started());
    }

    @Test
    public void downloadEventsMoveOnlyThatCardUntilTheGuideSetChanges() {
        View harbour = card("harbour-museum").findViewById(R.id.guideRootView);
        View gallery = card("future-gallery").findViewById(R.id.guideRootView);
        ProgressBar bar = harbour.findViewById(R.id.guideProgress);
        EventBus.getDefault().post(new GuideSizeReceived("harbour-museum", 1000));
        EventBus.getDefault().post(new GuideSaveProgress("harbour-museum", 400));
        // Visibility 0 is VISIBLE; with size 1000 and 400 saved, the bar shows max 1000 and
        // progress 400, and the card's alpha drops to 0.8.
        assertEquals("0 1000 400 0.8", bar.getVisibility() + " " + bar.getMax() + " " + bar.getProgress() + " " + harbour.getAlpha());
        // The other card keeps a hidden bar and full alpha, so progress events move only the card
        // of the guide they name.
        assertEquals(INVISIBLE + " 1.0", gallery.findViewById(R.id.guideProgress).getVisibility() + " " + gallery.getAlpha());
        EventBus.getDefault().post(new GuideSetUpdated());
        // A GuideSetUpdated event hides the bar again and restores full alpha.
        assertEquals(INVISIBLE + " 1.0", bar.getVisibility() + " " + harbour.getAlpha());
    }

    @Test
    public void savedGuideOpensItsScreenAndOffersDelete() {
        // Adds a Guide built from the card's own item to the shared GuideSet before tapping.
        GuideSet.get().add(new Guide(((GuidePageView) card("harbour-museum")).item, true));
        tap("harbour-museum", false);
        // A saved guide opens GuideActivity with its guide id, here 31.
        assertEquals("GuideActivity31", started());
        tap("harbour-museum", true);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNull(started());
    }
}
