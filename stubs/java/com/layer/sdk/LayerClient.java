// Stand-in for Layer's messaging SDK client (not served by any registry); it has no service to reach.
package com.layer.sdk;

import android.content.Context;
import android.util.Log;

public class LayerClient {
    private final String appId;
    private boolean connected;

    private LayerClient(String appId) {
        this.appId = appId;
    }

    public static LayerClient newInstance(Context context, String appId) {
        return new LayerClient(appId);
    }

    public void connect() {
        // Connected at once here; Layer's client connects asynchronously.
        connected = true;
        Log.i("LayerClient", "Connected app " + appId);
    }

    public boolean isConnected() {
        return connected;
    }
}
