/*
 * Counts app launches in the private "nps_survey" preferences file. Each increment reads the
 * stored count and writes that value plus one, so the first launch stores 1. Instances are built
 * only inside this package, through Persistence.
 */
package com.sydato.android.persistence;

import android.content.Context;
import android.content.SharedPreferences;

public class NpsSurveyPreferences {
    private static final String APP_LAUNCH_COUNT = "app_launch_count";

    private final SharedPreferences preferences;

    NpsSurveyPreferences(Context context) {
        preferences = context.getSharedPreferences("nps_survey", Context.MODE_PRIVATE);
    }

    public void incrementAppLaunchCount() {
        preferences.edit().putInt(APP_LAUNCH_COUNT, getAppLaunchCount() + 1).apply();
    }

    public int getAppLaunchCount() {
        return preferences.getInt(APP_LAUNCH_COUNT, 0);
    }
}
