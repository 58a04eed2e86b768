package com.sydato.android;

import com.sydato.android.controller.abtesting.ABTestingFactory;
import com.sydato.android.controller.analytics.AnalyticsTrackerFactory;
import com.sydato.android.util.GuideSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's start (not a test: no test pattern matches its name): mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void launch() throws Exception {
        LocalStore.start(RuntimeEnvironment.getApplication());
        ShadowLooper.idleMainLooper();
        System.out.println("Tracker: " + AnalyticsTrackerFactory.getInstance().getTracker().getClass().getName());
        System.out.println("A/B tester: " + ABTestingFactory.getInstance().getTester().getClass().getName());
        System.out.println("Guides saved: " + GuideSet.get().size());
        System.out.println("Locale: " + RuntimeEnvironment.getApplication().getResources().getConfiguration().getLocales().get(0));
    }
}
