/*
 * Robolectric tests of the discovery screen against a local store server, which LocalStore starts
 * before each test and teardown stops. Screens come from start, which records each controller so
 * that teardown can pause, stop and destroy them all. The shows helper polls the looper until a
 * text appears and returns the visible texts, and inOrder checks their order. The tests cover
 * category and guide rows, saved guides, empty and failing stores, code redemption, signing out a
 * blank user id, and, with the build shadowed as normal, onboarding and location-based
 * recommendations.
 */
package com.sydato.android.app.activity.discovery;

import static android.content.pm.PackageManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.Intent;
import android.location.*;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.widget.*;

import com.sun.net.httpserver.HttpServer;
import com.sydato.android.*;
import com.sydato.android.app.activity.CategoryActivity;
import com.sydato.android.app.activity.discovery.browse.BrowseItemMapper;
import com.sydato.android.app.activity.discovery.download.DownloadDetailsActivity;
import com.sydato.android.app.activity.onboarding.OnboardingActivity;
import com.sydato.android.app.activity.settings.Settings;
import com.sydato.android.app.dialog.DeleteGuideDialog;
import com.sydato.android.messaging.event.*;
import com.sydato.android.model.CategoryItem;
import com.sydato.android.persistence.*;
import com.sydato.android.util.GuideSet;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import java.net.*;
import java.util.*;

import de.greenrobot.event.EventBus;
import server.StoreServer;

/** The discovery screen against the store server; this app is the enterprise build. */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryActivityTest {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every controller built by start, kept so teardown can end its lifecycle.
     */
    final List<ActivityController<DiscoveryActivity>> screens = new ArrayList<>();

    @Before
    public void startStore() throws Exception {
        LocalStore.start(app);
    }

    @After
    public void stop() {
        // Ends each screen's lifecycle first, then stops the store server.
        for (ActivityController<DiscoveryActivity> screen : screens) screen.pause().stop().destroy();
        StoreServer.stop();
    }

    @Test
    public void nothingSavedThirdRowFromFirstHeaderAndHeaderTapOpensCategory() throws Exception {
        DiscoveryActivity activity = start();
        List<String> texts = shows(activity, "Spring Concert");
        assertFalse(texts.contains("My Guides"));
        // With nothing saved, Public Guides comes first, and Events with its guide Spring Concert
        // comes before the Schools, Sport and Past headers.
        inOrder(texts, "Public Guides", "Open Day", "Science School", "Events", "Spring Concert", "Schools", "Sport", "Past");
        ((View) find(activity, "Schools").getParent()).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), intent.getComponent().getClassName());
        // The started intent carries the tapped category in its extras.
        assertEquals("Schools", CategoryItem.fromExtras(intent).name);
    }

    @Test
    public void savedGuidesNewestFirstUntilDeleted() throws Exception {
        save(12, 13, 14, 15); // then Open Day (11): 11, 15, 14, 13, 12
        DiscoveryActivity activity = start();
        List<String> texts = shows(activity, "Science School");
        inOrder(texts, "My Guides", "Open Day", "Public Guides", "Science School", "Events");
        // Open Day shows only once, even though it is both saved and offered by the store.
        assertEquals(1, Collections.frequency(texts, "Open Day"));
        assertFalse(texts.contains("Spring Concert"));
        delete(activity, "g12"); // its card is not made
        // Five guides were saved (ids 11 to 15); after g12 is deleted, four remain, so the first
        // row's pager holds four pages.
        assertEquals(4, ((ViewPager) activity.findViewById(R.id.first_content_row)).getAdapter().getCount());
        for (String guide : "g13 g14 g15 open-day".split(" ")) delete(activity, guide);
        // Once all five saved guides are deleted, the My Guides row is gone.
        assertFalse(shows(activity, "Spring Concert").contains("My Guides"));
    }

    static void delete(Activity activity, String productIdentifier) {
        // Shows the delete dialog for a guide that GuideSet must already hold, then presses its
        // positive button.
        new DeleteGuideDialog(GuideSet.get().get(productIdentifier), activity).show().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the deletion's work posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void emptyStoreShowsPlaceholderAndUseCodePopupOnce() throws Exception {
        // Port 0 lets the system pick a free port; the server answers every path with empty items
        // and filters.
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        empty.createContext("/", x -> {
            // A length of 0 in sendResponseHeaders means a chunked body of any length, ended by
            // close.
            x.sendResponseHeaders(200, 0);
            x.getResponseBody().write("{\"items\":[],\"filters\":[]}".getBytes());
            x.close();
        });
        empty.start();
        setApiHost(empty.getAddress().getPort());
        String placeholder = app.getString(R.string.PLACEHOLDER_TEXT_PRIVATE_GUIDES);
        shows(start(), placeholder);
        // An empty store is followed by the use-code popup; await gives background work up to ten
        // rounds.
        assertTrue(Screen.await(() -> shadowOf(app).getLatestPopupWindow() != null, 10));
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        // The popup's only visible text is the use-code message.
        assertEquals(Arrays.asList(app.getString(R.string.USE_CODE_MESSAGE)), Screen.texts(popup.getContentView()));
        popup.dismiss();
        shows(start(), placeholder);
        // Waits all ten rounds, because no condition ends the wait, so a second popup would have
        // had time to appear.
        Screen.await(() -> false, 10);
        assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
        // Stops the server made for this test.
        empty.stop(0);
    }

    @Test
    public void failedStoreShowsNetworkErrorUnlessGuidesAreSaved() throws Exception {
        setApiHost(1); // nothing listens on port 1
        String error = app.getString(R.string.GUIDE_DOWNLOAD_NETWORK_ERROR);
        // A store that cannot be reached shows the network error text.
        shows(start(), error);
        EventBus.getDefault().post(new GuideSaveFailed("open-day")); // no store answer, nothing saved
        assertTrue(ShadowLog.getLogsForTag("Event").isEmpty()); // the bus caught no fault in the screen
        save();
        // After a guide is saved, a fresh screen shows it under My Guides and no network error,
        // even though the store still fails.
        List<String> texts = shows(start(), "Open Day");
        inOrder(texts, "My Guides", "Open Day");
        assertFalse(texts.contains(error));
    }

    @Test
    public void redeemModeCodesAndBackTwice() throws Exception {
        DiscoveryActivity from = start();
        // startRedeemMode starts a new screen from this one; the next start builds that screen
        // from its intent.
        DiscoveryActivity.startRedeemMode(from, 51);
        DiscoveryActivity activity = start(shadowOf(from).getNextStartedActivity());
        TextView input = activity.findViewById(R.id.code_input), error = activity.findViewById(R.id.code_error);
        // Redeem mode opens with focus in the code field.
        assertTrue(input.hasFocus());
        submitCode(activity, " ");
        // A code of only a space gets CODE_EMPTY right away, with no waiting, so it is rejected
        // before any store answer.
        assertEquals(app.getString(R.string.CODE_EMPTY), error.getText().toString());
        submitCode(activity, "NOPE");
        // An unknown code needs the store's answer; await polls up to 100 rounds until
        // CODE_INVALID shows.
        assertTrue(Screen.await(() -> app.getString(R.string.CODE_INVALID).equals(error.getText().toString()), 100));
        submitCode(activity, "STAFF2026");
        // A valid code starts the download details screen for its guide.
        assertTrue(Screen.await(() -> shadowOf(activity).peekNextStartedActivity() != null, 100));
        Activity details = Robolectric.buildActivity(DownloadDetailsActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("Staff Retreat", ((TextView) details.findViewById(R.id.name)).getText().toString());

        activity.onBackPressed();
        // The first back press only clears focus from the code field; the second one finishes the
        // screen.
        assertFalse(input.hasFocus() || activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void userWithEmptyIdIsSignedOut() {
        // A blank current id with a legacy id set; mode 0 is private preferences. The user data
        // still loads before the screen opens.
        app.getSharedPreferences(CurrentUserState.PREFERENCES, 0).edit()
                .putString(CurrentUserState.ID, "").putString(CurrentUserState.ID_LEGACY, "7").commit();
        assertNotNull(CurrentUserState.getInstance(app).getData());
        // Opening the screen signs this user out: the sign-in prompt shows, and afterwards the
        // stored user data is gone.
        assertEquals("Sign in to network with others on Campus Guide.", start().getSignInText());
        assertNull(CurrentUserState.getInstance(app).getData());
    }

    @Test
    @Config(shadows = ShadowNormalBuild.class, instrumentedPackages = "com.sydato.android.controller")
    public void normalBuildOnboardingOnce() throws Exception {
        setApiHost(1); // no store here, so no location request
        // In a normal build, the first screen starts onboarding for a result.
        Intent onboarding = shadowOf(start()).getNextStartedActivityForResult().intent;
        Activity page = Robolectric.buildActivity(OnboardingActivity.class, onboarding).setup().get();
        find(page, app.getString(R.string.GET_STARTED)).performClick();
        // Get started ends onboarding with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertTrue(page.isFinishing());
        // A second screen starts no onboarding, so it is shown only once.
        assertNull(shadowOf(start()).getNextStartedActivityForResult());
    }

    @Test
    @Config(shadows = ShadowNormalBuild.class, instrumentedPackages = "com.sydato.android.controller")
    public void normalBuildAsksForLocationAndRecommendsGuidesNearIt() throws Exception {
        DiscoveryActivity activity = start();
        inOrder(shows(activity, "Spring Concert"), "Events", "Spring Concert", "Schools", "Sport", "Upcoming", "Past");
        View browse = (View) activity.findViewById(R.id.first_header).getParent(); // detached and attached again
        ViewGroup parent = (ViewGroup) browse.getParent();
        // Removing and re-adding the browse view detaches and attaches it; the rows must show
        // again afterwards.
        parent.removeView(browse);
        parent.addView(browse);
        shows(activity, "Spring Concert");
        // Refusing the location permission brings up a dialog titled LOCATION_PERMISSION_TITLE.
        answerLocationRequest(activity, PERMISSION_DENIED);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.LOCATION_PERMISSION_TITLE), shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // Deny: recommended for 0,0
        shows(activity, "Recommended Guides");
        // The first recommended card should come to show Open Day.
        assertTrue(Screen.await(() -> firstRecommended(activity).contains("Open Day"), 100));

        // A last known GPS location is set and the permission is granted before the request is
        // answered again, so recommendations use these coordinates.
        Location sydney = new Location(LocationManager.GPS_PROVIDER);
        sydney.setLatitude(-33.87);
        sydney.setLongitude(151.21);
        shadowOf((LocationManager) app.getSystemService(Activity.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, sydney);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        answerLocationRequest(activity, PERMISSION_GRANTED);
        // Near these coordinates, Summer School becomes the first recommendation.
        assertTrue(Screen.await(() -> firstRecommended(activity).contains("Summer School"), 100));
        save();
        EventBus.getDefault().post(new GuideSaveStarted("open-day")); // the third row hides
        // Open Day, now saved, shows once on the screen.
        assertEquals(1, Collections.frequency(shows(activity, "My Guides"), "Open Day"));
    }

    static void answerLocationRequest(Activity activity, int answer) {
        // Takes the screen's last permission request and answers it with the request's own code
        // and permissions.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{answer});
    }

    static List<String> firstRecommended(Activity activity) {
        // Cards are tagged with their position, so tag 0 is the first card; the result is empty
        // while that card is not yet made.
        View card = activity.findViewById(R.id.second_content_row).findViewWithTag(0);
        return card == null ? Collections.emptyList() : Screen.texts(card);
    }

    DiscoveryActivity start() {
        return start(new Intent(app, DiscoveryActivity.class));
    }

    DiscoveryActivity start(Intent intent) {
        screens.add(Robolectric.buildActivity(DiscoveryActivity.class, intent).setup());
        // Returns the activity of the controller just recorded.
        return screens.get(screens.size() - 1).get();
    }

    void setApiHost(int port) {
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // the next screen already reads the new host.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(Settings.API_HOST, "http://127.0.0.1:" + port).apply();
    }

    void save(int... before) {
        // Each extra id saves a bare guide, so 12 gives productIdentifier g12. Open Day (id 11) is
        // always saved last, then GuideSet is initialized again from the app.
        for (int id : before) GuidebookDatabase.get().saveGuide(BrowseItemMapper.toGuideItem("{\"id\":" + id + ",\"productIdentifier\":\"g" + id + "\"}"), true);
        GuidebookDatabase.get().saveGuide(BrowseItemMapper.toGuideItem("{\"id\":11,\"name\":\"Open Day\",\"productIdentifier\":"
                + "\"open-day\",\"startDate\":\"2026-08-22T09:00:00\",\"image\":\"images/logo.png\"}"), true);
        GuideSet.initialize(app);
    }

    static void submitCode(Activity activity, String code) {
        ((EditText) activity.findViewById(R.id.code_input)).setText(code);
        activity.findViewById(R.id.code_submit).performClick();
    }

    static View find(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Searches the whole window for views whose text contains the given text, ignoring case;
        // the first match is returned, and a missing text throws IndexOutOfBoundsException.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    /** Waits until the screen shows the text; then what it shows, in order. */
    static List<String> shows(Activity activity, String text) throws Exception {
        View screen = activity.getWindow().getDecorView();
        // On failure, the message lists what the screen did show.
        assertTrue(text + " in " + Screen.texts(screen), Screen.await(() -> Screen.texts(screen).contains(text), 100));
        return Screen.texts(screen);
    }

    static void inOrder(List<String> texts, String... expected) {
        // Joins the texts with | and matches a regex with .* between the expected texts, so they
        // must appear in this order with anything between them; the expected texts are read as
        // regex.
        assertTrue(texts.toString(), String.join("|", texts).matches(".*" + String.join(".*", expected) + ".*"));
    }
}
