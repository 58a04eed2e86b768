/*
 * Robolectric tests of analytics tracking. A recording tracker is installed before each test; it
 * keeps event names in order, and the properties of each name. The tests drive activity lifecycles
 * while moving the main looper clock forward. They check screen and AppSession events with their
 * durations. They also check that the third foreground opens NpsSurveyActivity when the build
 * checks are shadowed as a normal build, and that no activity opens without that shadow.
 */
package com.sydato.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.NumberPicker;

import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.app.activity.nps.NpsSurveyActivity;
import com.sydato.android.controller.analytics.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import java.util.*;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {
    private final List<String> names = new ArrayList<>();
    /**
     * Keyed by event name, so a repeated event keeps only the properties of its last occurrence.
     */
    private final Map<String, Map<String, Object>> props = new HashMap<>();
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

    @Before
    public void record() {
        // Replaces the factory's tracker so every tracked event lands in these collections; super
        // properties are ignored.
        AnalyticsTrackerFactory.getInstance().setTracker(new AnalyticsTracker() {
            public void track(TrackerEvent event) {
                names.add(event.getEventName());
                props.put(event.getEventName(), event.getProperties());
            }
            public void setSuperProperty(String k, Object v) {}
        });
    }

    @Test
    public void screenAndAppSessionEvents() {
        var first = Robolectric.buildActivity(ObservableActivity.class).setup();
        // Moves the main looper clock three seconds while the first screen is resumed, which is
        // the time its duration event measures.
        idle(3);
        first.pause();
        var second = Robolectric.buildActivity(NpsSurveyActivity.class).setup();
        assertEquals("[ObservableActivity]", names.toString());
        assertEquals(2.0, (double) props.get("ObservableActivity").get("duration"), 0.1); // less 1 s check delay
        idle(2);
        second.pause();
        idle(1);
        assertEquals("[ObservableActivity, NpsSurveyActivity, AppSession]", names.toString());
        // Five seconds in all: three on the first screen and two on the second; AppSession appears
        // only after the last pause plus one more idle second.
        assertEquals(5L, props.get("AppSession").get("duration"));
        assertNotNull(props.get("AppSession").get("start_time"));
    }

    @Test
    @Config(shadows = ShadowNormalBuild.class, instrumentedPackages = "com.sydato.android.controller")
    public void normalBuildSurveyOnThirdForeground() {
        Intent opened = foregroundThreeTimes();
        assertEquals(NpsSurveyActivity.class.getName(), opened.getComponent().getClassName());
        var survey = Robolectric.buildActivity(NpsSurveyActivity.class, opened).setup().get();
        ((NumberPicker) survey.findViewById(R.id.nps_score)).setValue(9);
        survey.findViewById(R.id.nps_submit).performClick();
        assertEquals(9, props.get("NpsSurvey").get("score"));
        assertTrue(survey.isFinishing());
    }

    @Test
    public void enterpriseBuildOpensNoSurvey() {
        assertNull(foregroundThreeTimes());
    }

    /**
     * Resumes the same screen three times in all. The first two resumes must start no activity,
     * and whatever the third starts (or null) is returned.
     */
    private Intent foregroundThreeTimes() {
        var screen = Robolectric.buildActivity(ObservableActivity.class).setup();
        for (int i = 0; i < 2; i++) {
            assertNull(app.getNextStartedActivity());
            screen.pause();
            idle(1);
            screen.resume();
        }
        return app.getNextStartedActivity();
    }

    /**
     * Moves Robolectric's main looper clock by the given seconds, running any tasks that fall due.
     */
    private static void idle(int seconds) {
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }
}
