/*
 * Reads and clears the current user stored in the private current_user preferences file.
 */
package com.sydato.android.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import com.sydato.android.CurrentUser;

/**
 * The signed-in user, kept in preferences; none while signed out.
 */
public class CurrentUserState {
    public static final String PREFERENCES = "current_user";
    public static final String ID = "id";
    public static final String ID_LEGACY = "id_legacy";

    private final SharedPreferences preferences;

    public static CurrentUserState getInstance(Context context) {
        // Each call returns a new wrapper, but all of them read the same preferences file through
        // the application context.
        return new CurrentUserState(context.getApplicationContext());
    }

    private CurrentUserState(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public CurrentUser getData() {
        // The id key decides whether a user exists; a missing legacy id reads as an empty string.
        if (!preferences.contains(ID)) return null;
        return new CurrentUser(preferences.getString(ID, ""), preferences.getString(ID_LEGACY, ""));
    }

    public void clear() {
        preferences.edit().clear().apply();
    }
}
