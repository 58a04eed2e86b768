package com.sydato.android.network;

import android.content.Context;

import com.sydato.android.app.activity.settings.Settings;

/**
 * The store's first page: its categories, the guides shown inline and its filters.
 */
public class InitialRequest extends BrowseRequest {
    public InitialRequest(Context context) {
        super(context);
    }

    @Override
    protected String getUrl() {
        // A fixed path under the configured API host, with no parameters.
        return Settings.getApiHost(context) + "/api/store";
    }
}
