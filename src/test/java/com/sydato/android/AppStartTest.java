/*
 * Starts the real application under Robolectric on a device prepared before the start. It checks
 * the tracker type, that a saved guide stays not downloaded, that a bundle folder becomes a
 * downloaded guide, and that the stored locale is applied. It then checks that migration runs only
 * once and that a configuration change applies a newly stored locale.
 */
package com.sydato.android;

import static org.junit.Assert.*;

import android.preference.PreferenceManager;

import com.sydato.android.app.GuidebookApplication;
import com.sydato.android.controller.analytics.*;
import com.sydato.android.persistence.GuidebookDatabase;
import com.sydato.android.persistence.migration.Utils;
import com.sydato.android.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

import static com.sydato.android.app.activity.discovery.browse.BrowseItemMapper.toGuideItem;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppStartTest.PreparedApp.class)
public class AppStartTest {
    /** The real app, on a device with a saved guide, a bundle folder and a locale. */
    public static class PreparedApp extends GuidebookApplication {
        @Override
        public void onCreate() {
            // The locale and the data must be in place before super.onCreate, because the test
            // expects the start to read them. commit writes them before returning.
            setLocale("de");
            GuidebookDatabase.initialize(this);
            // Saved with false, which the test expects to stay not downloaded.
            GuidebookDatabase.get().saveGuide(toGuideItem("{\"id\":1,\"productIdentifier\":\"saved\"}"), false);
            File folder = new File(getFilesDir(), "guides/onDisk");
            folder.mkdirs();
            // A bundle folder with no database entry, for the start's migration to find.
            try { Files.write(new File(folder, "guide.json").toPath(), "{\"id\":2,\"productIdentifier\":\"onDisk\"}".getBytes()); }
            catch (Exception e) { throw new RuntimeException(e); }
            super.onCreate();
        }

        void setLocale(String tag) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString(LocaleUtil.PREF_LOCALE, tag).commit();
        }
    }

    @Test
    public void startSetsUpItsParts() {
        PreparedApp app = (PreparedApp) GuidebookApplication.INSTANCE;
        assertTrue(AnalyticsTrackerFactory.getInstance().getTracker() instanceof MixPanelTracker);
        assertFalse(GuideSet.get().get("saved").downloaded);
        assertTrue(GuideSet.get().get("onDisk").downloaded);
        assertEquals(2, GuidebookDatabase.get().loadGuides().size());
        assertEquals("de", app.getResources().getConfiguration().locale.getLanguage());
        // The migrated guide is removed from both stores while its folder stays on disk. A second
        // migration would bring it back, so a size of 1 shows the flag stopped it.
        GuidebookDatabase.get().deleteGuide(2);
        GuideSet.get().remove("onDisk");
        Utils.migrateToSyncDb(app);
        assertEquals(1, GuideSet.get().size()); // migrated once only
        app.setLocale("fr");
        // The test expects the app to reapply the stored locale when the configuration changes.
        app.onConfigurationChanged(app.getResources().getConfiguration());
        assertEquals("fr", app.getResources().getConfiguration().locale.getLanguage());
    }
}
