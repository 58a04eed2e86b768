/*
 * Application subclass that sets up the app's shared services when the process starts. It stores
 * itself and its resources in static fields, then initializes crash reporting, the database, guide
 * and store caches, schedules, push messaging, time zones, the sync-database migration, analytics,
 * A/B testing, the messaging client, Stetho and the saved locale, in that order. The base class's
 * onCreate runs before any of this. The saved locale is applied again on every configuration
 * change.
 */
package com.sydato.android.app;

import android.content.res.Configuration;
import android.content.res.Resources;

import com.crashlytics.android.Crashlytics;
import com.sydato.android.app.activity.messaging.client.LayerClientManager;
import com.sydato.android.controller.Push;
import com.sydato.android.controller.abtesting.ABTestingFactory;
import com.sydato.android.controller.abtesting.AmazonABTester;
import com.sydato.android.controller.analytics.AnalyticsTrackerFactory;
import com.sydato.android.controller.analytics.MixPanelTracker;
import com.sydato.android.persistence.FastDateTimeZoneProvider;
import com.sydato.android.persistence.GuidebookDatabase;
import com.sydato.android.persistence.StoreCache;
import com.sydato.android.persistence.migration.Utils;
import com.sydato.android.stetho.Stetho;
import com.sydato.android.util.AnalyticsTrackerUtil;
import com.sydato.android.util.CrashlyticsUtil;
import com.sydato.android.util.GuideSet;
import com.sydato.android.util.LocaleUtil;
import com.sydato.android.util.ScheduleUtil;

import io.fabric.sdk.android.Fabric;

public class GuidebookApplication extends TrackableApplication {

    /**
     * Static handles for code without a Context; both are null until onCreate has run.
     */
    public static GuidebookApplication INSTANCE;

    public static Resources RESOURCES;

    @Override
    public void onCreate() {
        super.onCreate();
        INSTANCE = this;
        RESOURCES = getResources();
        Crashlytics crashlytics = new Crashlytics.Builder()
                .disabled(false)
                .build();
        Fabric.with(this, crashlytics);
        // Runs only after Fabric.with has registered the Crashlytics kit built just above.
        CrashlyticsUtil.setKeyCommitHash(this);
        GuidebookDatabase.initialize(this);
        GuideSet.initialize(this);
        StoreCache.initialize(this);
        ScheduleUtil.initialize(this);

        // The Play Services check runs before the push singleton is initialized and refreshed.
        Push.checkForPlayServices(getApplicationContext());
        Push push = Push.get(this);
        push.initialize(this);
        push.refresh();

        FastDateTimeZoneProvider.initialize();

        Utils.migrateToSyncDb(this);

        // set tracker
        AnalyticsTrackerFactory.getInstance().setTracker(new MixPanelTracker(this));

        // set device ID
        AnalyticsTrackerUtil.setDeviceIdProperty(this);

        // set AB tester
        ABTestingFactory.getInstance().setTester(new AmazonABTester(this));

        // initialize is called on the client manager singleton before connect.
        LayerClientManager.getInstance(this).initialize();
        LayerClientManager.getInstance(this).connect();

        Stetho.initialize(this);

        LocaleUtil.setLocaleFromPref(this);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Reapplied so a system configuration change does not replace the locale chosen in
        // preferences.
        LocaleUtil.setLocaleFromPref(this);
    }

}
