package com.sydato.android.util;

import android.content.Context;
import android.content.SharedPreferences;

public class Util {
    /**
     * True only the first time it is called for a key on this install.
     */
    public static boolean doOnce(String key, Context context) {
        SharedPreferences preferences = context.getSharedPreferences("do_once", Context.MODE_PRIVATE);
        if (preferences.getBoolean(key, false)) return false;
        // apply updates the in-memory value at once, so an immediate repeat call already returns
        // false.
        preferences.edit().putBoolean(key, true).apply();
        return true;
    }
}
