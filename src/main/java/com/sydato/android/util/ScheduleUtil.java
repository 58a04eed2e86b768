package com.sydato.android.util;

import android.content.Context;

/**
 * Keeps the application context for schedule look-ups.
 */
public class ScheduleUtil {
    private static Context context;

    public static void initialize(Context context) {
        // Keeps the application context rather than the caller's, so no activity is held.
        ScheduleUtil.context = context.getApplicationContext();
    }
}
