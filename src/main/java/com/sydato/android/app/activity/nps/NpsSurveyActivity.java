/*
 * Shows a number picker limited to 0 through 10. On submit it tracks an NpsSurvey event carrying
 * the picked score, then closes.
 */
package com.sydato.android.app.activity.nps;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.NumberPicker;

import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.controller.analytics.TrackerEventBuilder;
import com.sydato.android.util.AnalyticsTrackerUtil;

/**
 * Asks how likely the user is to recommend the app, 0 to 10, and tracks the answer.
 */
public class NpsSurveyActivity extends ObservableActivity {

    public static void start(Context context) {
        // FLAG_ACTIVITY_NEW_TASK lets start() be called with a non-activity context, such as the
        // application.
        context.startActivity(new Intent(context, NpsSurveyActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nps_survey);
        final NumberPicker score = (NumberPicker) findViewById(R.id.nps_score);
        score.setMinValue(0);
        score.setMaxValue(10);
        findViewById(R.id.nps_submit).setOnClickListener(v -> {
            // The lambda reads score.getValue() when submit is tapped, so the tracked score is
            // whatever the picker shows at that moment.
            AnalyticsTrackerUtil.trackEvent(new TrackerEventBuilder().setEvent("NpsSurvey").build()
                    .addProperty("score", score.getValue()));
            finish();
        });
    }
}
