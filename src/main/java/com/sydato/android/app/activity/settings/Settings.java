/*
 * Reads the API and static host URLs from default shared preferences under API_HOST and
 * STATIC_HOST. When a key is unset it falls back to the default_api_host or default_static_host
 * string resource.
 */
package com.sydato.android.app.activity.settings;

import android.content.Context;
import android.preference.PreferenceManager;

import com.sydato.android.R;

/**
 * The store server's hosts: kept in preferences, with defaults in resources.
 */
public class Settings {
    public static final String API_HOST = "api_host";
    public static final String STATIC_HOST = "static_host";

    public static String getApiHost(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(API_HOST, context.getString(R.string.default_api_host));
    }

    public static String getStaticHost(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(STATIC_HOST, context.getString(R.string.default_static_host));
    }
}
