package com.sydato.android;

import android.content.Context;
import android.preference.PreferenceManager;

import com.sydato.android.app.activity.settings.Settings;

import java.io.IOException;

import server.StoreServer;

/**
 * Starts the store server from stubs/server on a free port and points the app's hosts at it.
 */
public class LocalStore {
    public static String start(Context context) throws IOException {
        // Port 0 lets the system pick a free port.
        String host = "http://127.0.0.1:" + StoreServer.start(0);
        // commit, so both hosts are stored before the app's first request.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(Settings.API_HOST, host).putString(Settings.STATIC_HOST, host).commit();
        return host;
    }
}
