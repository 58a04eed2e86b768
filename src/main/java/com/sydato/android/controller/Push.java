/*
 * Fetches a GCM token and stores it in default shared preferences under PREF_TOKEN.
 * checkForPlayServices records in a static flag whether Play services are usable. refresh does
 * nothing until that check has succeeded, so the check must run before initialize. initialize
 * keeps the application context and starts a refresh on a background thread.
 */
package com.sydato.android.controller;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.iid.InstanceID;
import com.sydato.android.R;

import java.io.IOException;

/**
 * Push registration: keeps the push token in preferences, when Play services are there.
 */
public class Push {
    public static final String PREF_TOKEN = "push_token";

    /**
     * Stays false until checkForPlayServices succeeds, and gates every refresh.
     */
    private static boolean playServicesAvailable;
    private static Push instance;

    private Context context;

    public static boolean checkForPlayServices(Context context) {
        playServicesAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)
                == ConnectionResult.SUCCESS;
        return playServicesAvailable;
    }

    public static Push get(Context context) {
        if (instance == null) instance = new Push();
        return instance;
    }

    public void initialize(Context context) {
        this.context = context.getApplicationContext();
        refresh();
    }

    /** Fetches the token off the main thread. */
    public void refresh() {
        if (!playServicesAvailable) return;
        // Copied to a local, so the thread uses the context current at this call even if
        // initialize later changes the field.
        final Context context = this.context;
        new Thread(() -> {
            try {
                String token = InstanceID.getInstance(context).getToken(context.getString(R.string.gcm_sender_id), "GCM");
                // apply() writes asynchronously, so the network fetch and the save both stay off
                // the calling thread.
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString(PREF_TOKEN, token).apply();
            } catch (IOException e) {
                // A failed fetch leaves any previously stored token in place.
                Log.w("Push", "No push token", e);
            }
        }).start();
    }
}
