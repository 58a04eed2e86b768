/*
 * Keeps one process-wide LayerClient holder built on the application context. initialize creates
 * the client from the layer_app_id string and must run before connect, which connects only when
 * the client is not already connected.
 */
package com.sydato.android.app.activity.messaging.client;

import android.content.Context;

import com.layer.sdk.LayerClient;
import com.sydato.android.R;

public class LayerClientManager {
    private static LayerClientManager instance;

    private final Context context;
    private LayerClient client;

    private LayerClientManager(Context context) {
        this.context = context;
    }

    public static LayerClientManager getInstance(Context context) {
        if (instance == null) instance = new LayerClientManager(context.getApplicationContext());
        return instance;
    }

    public void initialize() {
        client = LayerClient.newInstance(context, context.getString(R.string.layer_app_id));
    }

    public void connect() {
        if (!client.isConnected()) client.connect();
    }
}
