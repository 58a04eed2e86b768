package com.sydato.android.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Remembers which part of the app the user is in.
 */
public class AppStateUtil {
    public static final String APP_STATE = "app_state";

    public static void onMyGuides(Context context) {
        // Stored in the default preferences under APP_STATE. Each call overwrites the previous
        // state.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(APP_STATE, "my_guides").apply();
    }
}
