package com.sydato.android.app.activity.discovery.location;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * The device's location for the discovery screen: asks for the permission when it lacks it
 * (the answer comes to the activity), else reports the last known location, null if none.
 */
public class DiscoveryLocation {
    /**
     * The activity must check for this code in onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_LOCATION = 20;

    private final Context context;
    private DiscoveryLocationListener listener;

    public DiscoveryLocation(Context context) {
        this.context = context;
    }

    public void setLocationListener(DiscoveryLocationListener listener) {
        this.listener = listener;
    }

    public void start() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // The context must be an Activity here. After asking, nothing is reported to the
            // listener, so start() has to run again once the permission is granted.
            ActivityCompat.requestPermissions((Activity) context,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE_LOCATION);
            return;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        // Only enabled providers are tried, and the first one with a last known location wins.
        for (String provider : manager.getProviders(true)) {
            location = manager.getLastKnownLocation(provider);
            if (location != null) break;
        }
        // The listener must be set before start() reaches this point.
        listener.onLocation(location);
    }

    /**
     * start() reports at once, so nothing is left running to stop.
     */
    public void stop() {
    }

    public interface DiscoveryLocationListener {
        void onLocation(Location location);
    }
}
