/*
 * Starts the discovery screen against a local store server and prints what the start set up: the
 * tracker and A/B tester classes, the number of saved guides, the locale and the screen's texts.
 * It then saves a picture of the screen as a PNG.
 */
package com.sydato.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.sydato.android.app.activity.discovery.DiscoveryActivity;
import com.sydato.android.controller.abtesting.ABTestingFactory;
import com.sydato.android.controller.analytics.AnalyticsTrackerFactory;
import com.sydato.android.util.GuideSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start (not a test: no test pattern matches its name): mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-hdpi")
public class Launch {

    @Test
    public void launch() throws Exception {
        // The hosts point at the local server before the activity is built.
        LocalStore.start(RuntimeEnvironment.getApplication());
        // setup takes the activity from create through visible. The decor view covers the whole
        // window.
        View screen = Robolectric.buildActivity(DiscoveryActivity.class).setup().get().getWindow().getDecorView();
        Screen.await(() -> false, 30); // the store's answers and images arrive
        System.out.println("Tracker: " + AnalyticsTrackerFactory.getInstance().getTracker().getClass().getName());
        System.out.println("A/B tester: " + ABTestingFactory.getInstance().getTester().getClass().getName());
        System.out.println("Guides saved: " + GuideSet.get().size());
        System.out.println("Locale: " + RuntimeEnvironment.getApplication().getResources().getConfiguration().getLocales().get(0));
        System.out.println("Screen:\n  " + String.join("\n  ", Screen.texts(screen)));

        // The bitmap takes the decor view's laid-out size, from the 411 by 891 dp hdpi screen in
        // the qualifiers. NATIVE graphics mode makes the drawing real.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
            // PNG is lossless, so the quality of 100 is ignored.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
