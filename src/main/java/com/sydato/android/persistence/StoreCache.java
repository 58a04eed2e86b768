/*
 * Keeps one response string per request string in the "store_cache" preferences file.
 */
package com.sydato.android.persistence;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The last response of each store request, kept for when the server can't be reached.
 */
public class StoreCache {
    private static StoreCache instance;

    private final SharedPreferences preferences;

    /**
     * Must run before get(), which returns null until then. Calling it again replaces the
     * instance.
     */
    public static void initialize(Context context) {
        instance = new StoreCache(context.getSharedPreferences("store_cache", Context.MODE_PRIVATE));
    }

    public static StoreCache get() {
        return instance;
    }

    private StoreCache(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * A later response for the same request overwrites the earlier one. apply makes it readable at
     * once and writes the file in the background.
     */
    public void put(String request, String response) {
        preferences.edit().putString(request, response).apply();
    }

    /**
     * Returns null when nothing was cached for the request.
     */
    public String get(String request) {
        return preferences.getString(request, null);
    }
}
