package com.sydato.android.app.activity.discovery;

import static org.junit.Assert.*;
import static android.content.Context.LOCATION_SERVICE;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.sydato.android.R;
import com.sydato.android.ShadowNormalBuild;
import com.sydato.android.app.activity.CategoryActivity;
import com.sydato.android.app.activity.onboarding.OnboardingActivity;
import com.sydato.android.app.activity.settings.Settings;
import com.sydato.android.app.dialog.DeleteGuideDialog;
import com.sydato.android.app.activity.discovery.browse.BrowseItemMapper;
import com.sydato.android.app.activity.discovery.download.DownloadDetailsActivity;
import com.sydato.android.model.CategoryItem;
import com.sydato.android.persistence.CurrentUserState;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class DiscoveryActivityTest {
    private final List<ActivityController<DiscoveryActivity>> started = new ArrayList<>();
    private HttpServer emptyStore;

    @Before
    public void pointAtStore() throws Exception {
        setApiHost("http://127.0.0.1:" + StoreServer.start(0));
    }

    @After
    public void stop() {
        for (ActivityController<DiscoveryActivity> controller : started) controller.pause().stop().destroy();
        StoreServer.stop();
        if (emptyStore != null) emptyStore.stop(0);
    }

    // Enterprise build (this app's)

    @Test
    public void enterpriseStoreWithNothingSaved() {
        List<String> texts = waitForText(start(), "Spring Concert");
        assertFalse(texts.contains("My Guides"));
        // Inline guides under Public Guides, then the headers, the third row (Events' guides) after the first.
        assertInOrder(texts, "Public Guides", "Open Day", "Science School", "Events", "Spring Concert", "Schools", "Sport", "Past");
    }

    @Test
    public void enterpriseStoreWithASavedGuide() {
        save("open-day");
        List<String> texts = waitForText(start(), "Science School");
        assertInOrder(texts, "My Guides", "Open Day", "Public Guides", "Science School", "Events");
        assertEquals(1, java.util.Collections.frequency(texts, "Open Day"));
        assertFalse(texts.contains("Spring Concert"));
    }

    @Test
    public void deletedGuideLeavesMyGuides() {
        save("open-day");
        DiscoveryActivity activity = start();
        waitForText(activity, "Science School");
        AlertDialog dialog = new DeleteGuideDialog(GuideSet.get().get("open-day"), activity).show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        List<String> texts = waitForText(activity, "Spring Concert");
        assertFalse(texts.contains("My Guides"));
        assertEquals(0, GuideSet.get().size());
    }

    @Test
    public void emptyStoreShowsPlaceholderAndUseCodePopupOnce() throws Exception {
        emptyStore = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        emptyStore.createContext("/", exchange -> {
            byte[] body = "{\"items\":[],\"filters\":[]}".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        emptyStore.start();
        setApiHost("http://127.0.0.1:" + emptyStore.getAddress().getPort());

        waitForText(start(), RuntimeEnvironment.getApplication().getString(R.string.PLACEHOLDER_TEXT_PRIVATE_GUIDES));
        assertTrue(await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null, 20));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.USE_CODE_MESSAGE),
                ((TextView) popup.getContentView()).getText().toString());
        popup.dismiss();

        waitForText(start(), RuntimeEnvironment.getApplication().getString(R.string.PLACEHOLDER_TEXT_PRIVATE_GUIDES));
        await(() -> false, 10);
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    // Either build

    @Test
    public void storeFailureWithNothingSavedShowsNetworkError() throws Exception {
        setApiHost("http://127.0.0.1:" + unusedPort());
        waitForText(start(), RuntimeEnvironment.getApplication().getString(R.string.GUIDE_DOWNLOAD_NETWORK_ERROR));
    }

    @Test
    public void storeFailureWithASavedGuideShowsMyGuides() throws Exception {
        save("open-day");
        setApiHost("http://127.0.0.1:" + unusedPort());
        List<String> texts = waitForText(start(), "Open Day");
        assertInOrder(texts, "My Guides", "Open Day");
        assertFalse(texts.contains(RuntimeEnvironment.getApplication().getString(R.string.GUIDE_DOWNLOAD_NETWORK_ERROR)));
    }

    @Test
    public void headerTapOpensItsCategory() {
        DiscoveryActivity activity = start();
        waitForText(activity, "Schools");
        ((View) find(activity.findViewById(R.id.headers_container), "Schools").getParent()).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Schools", CategoryItem.fromExtras(intent).name);
    }

    @Test
    public void redeemModeOpensCodeEntryAndBackClosesItThenLeaves() {
        DiscoveryActivity from = start();
        DiscoveryActivity.startRedeemMode(from, 51);
        DiscoveryActivity activity = start(shadowOf(from).getNextStartedActivity());
        assertTrue(activity.findViewById(R.id.code_input).hasFocus());
        activity.onBackPressed();
        assertFalse(activity.findViewById(R.id.code_input).hasFocus());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void codeOpensItsGuideOrShowsAnError() {
        DiscoveryActivity activity = start();
        TextView error = activity.findViewById(R.id.code_error);
        submitCode(activity, " ");
        assertEquals(activity.getString(R.string.CODE_EMPTY), error.getText().toString());
        submitCode(activity, "NOPE");
        assertTrue(await(() -> activity.getString(R.string.CODE_INVALID).equals(error.getText().toString()), 100));
        submitCode(activity, "STAFF2026");
        assertTrue(await(() -> shadowOf(activity).peekNextStartedActivity() != null, 100));
        DownloadDetailsActivity details = Robolectric.buildActivity(DownloadDetailsActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("Staff Retreat", ((TextView) details.findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void userWithAnEmptyIdIsSignedOut() {
        RuntimeEnvironment.getApplication().getSharedPreferences(CurrentUserState.PREFERENCES, 0).edit()
                .putString(CurrentUserState.ID, "").putString(CurrentUserState.ID_LEGACY, "7").commit();
        DiscoveryActivity activity = start();
        assertNull(CurrentUserState.getInstance(activity).getData());
        assertEquals("Sign in to network with others on Campus Guide.", activity.getSignInText());
    }

    // Normal build

    @Test
    @Config(shadows = ShadowNormalBuild.class, instrumentedPackages = "com.sydato.android.controller")
    public void onboardingOpensOnlyTheFirstTime() {
        Intent onboarding = startedForResult(start(), OnboardingActivity.class);
        OnboardingActivity page = Robolectric.buildActivity(OnboardingActivity.class, onboarding).setup().get();
        find(page.getWindow().getDecorView(), page.getString(R.string.GET_STARTED)).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertTrue(page.isFinishing());
        assertNull(startedForResult(start(), OnboardingActivity.class));
    }

    private static Intent startedForResult(Activity activity, Class<?> started) {
        for (ShadowActivity.IntentForResult next; (next = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            if (next.intent.getComponent() != null && next.intent.getComponent().getClassName().equals(started.getName())) return next.intent;
        }
        return null;
    }

    @Test
    @Config(shadows = ShadowNormalBuild.class, instrumentedPackages = "com.sydato.android.controller")
    public void normalBuildRecommendsGuidesNearestTheLastKnownLocation() {
        DiscoveryActivity activity = start();
        // Categories with their icons, then the filters, as headers.
        assertInOrder(waitForText(activity, "Spring Concert"), "Events", "Spring Concert", "Schools", "Sport", "Upcoming", "Past");
        Location sydney = new Location(LocationManager.GPS_PROVIDER);
        sydney.setLatitude(-33.87);
        sydney.setLongitude(151.21);
        shadowOf((LocationManager) activity.getSystemService(LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, sydney);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        answerLocationPermission(activity, PackageManager.PERMISSION_GRANTED);
        waitForText(activity, "Recommended Guides");
        assertTrue(texts(secondRowPage(activity)).contains("Summer School"));
    }

    @Test
    @Config(shadows = ShadowNormalBuild.class, instrumentedPackages = "com.sydato.android.controller")
    public void refusedLocationOffersSettingsAndDenyStillRecommends() {
        DiscoveryActivity activity = start();
        waitForText(activity, "Past");
        answerLocationPermission(activity, PackageManager.PERMISSION_DENIED);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.LOCATION_PERMISSION_TITLE), shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitForText(activity, "Recommended Guides");
        assertNotNull(secondRowPage(activity));
    }

    private static void answerLocationPermission(DiscoveryActivity activity, int answer) {
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{answer});
    }

    private static View secondRowPage(DiscoveryActivity activity) {
        View row = activity.findViewById(R.id.second_content_row);
        await(() -> row.findViewWithTag(0) != null, 100);
        return row.findViewWithTag(0);
    }

    private DiscoveryActivity start() {
        return start(new Intent(RuntimeEnvironment.getApplication(), DiscoveryActivity.class));
    }

    private DiscoveryActivity start(Intent intent) {
        ActivityController<DiscoveryActivity> controller = Robolectric.buildActivity(DiscoveryActivity.class, intent).setup();
        started.add(controller);
        return controller.get();
    }

    private static void setApiHost(String host) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(Settings.API_HOST, host).putString(Settings.STATIC_HOST, host).commit();
    }

    private static int unusedPort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static void save(String productIdentifier) {
        GuidebookDatabase.get().saveGuide(BrowseItemMapper.toGuideItem("{\"id\":11,\"type\":\"guide\",\"name\":\"Open Day\","
                + "\"productIdentifier\":\"" + productIdentifier + "\",\"startDate\":\"2026-08-22T09:00:00\","
                + "\"image\":\"images/logo.png\",\"minAppVersion\":0}"), true);
        GuideSet.initialize(RuntimeEnvironment.getApplication());
    }

    private static void submitCode(DiscoveryActivity activity, String code) {
        ((EditText) activity.findViewById(R.id.code_input)).setText(code);
        activity.findViewById(R.id.code_submit).performClick();
    }

    /** Runs the main looper (and its delayed posts) while background work answers, until done or ~12 s. */
    private static boolean await(BooleanSupplier done, int rounds) {
        for (int i = 0; i < rounds && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return done.getAsBoolean();
    }

    private static List<String> waitForText(Activity activity, String text) {
        View root = activity.getWindow().getDecorView();
        assertTrue(text + " in " + texts(root), await(() -> texts(root).contains(text), 100));
        return texts(root);
    }

    /** The texts shown, in order. */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    private static TextView find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return (TextView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static void assertInOrder(List<String> texts, String... expected) {
        int from = 0;
        for (String text : expected) {
            int at = texts.subList(from, texts.size()).indexOf(text);
            assertTrue(text + " in order in " + texts, at >= 0);
            from += at + 1;
        }
    }
}
