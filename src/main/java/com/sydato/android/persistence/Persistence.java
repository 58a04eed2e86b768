/*
 * An enum with a single constant whose get() builds a new NpsSurveyPreferences over the
 * application instance on each call.
 */
package com.sydato.android.persistence;

import com.sydato.android.app.GuidebookApplication;

/**
 * The app's preference stores.
 */
public enum Persistence {
    NPS_SURVEY_PREFERENCES;

    public NpsSurveyPreferences get() {
        return new NpsSurveyPreferences(GuidebookApplication.INSTANCE);
    }
}
