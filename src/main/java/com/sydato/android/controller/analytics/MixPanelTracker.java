/*
 * AnalyticsTracker backed by the Mixpanel library, with one MixpanelAPI obtained from the token
 * string resource.
 */
package com.sydato.android.controller.analytics;

import android.content.Context;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.sydato.android.R;

import org.json.JSONObject;

import java.util.Collections;

public class MixPanelTracker implements AnalyticsTracker {
    private final MixpanelAPI mixpanel;

    public MixPanelTracker(Context context) {
        mixpanel = MixpanelAPI.getInstance(context, context.getString(R.string.mixpanel_token));
    }

    @Override
    public void track(TrackerEvent event) {
        // The event's property map is turned into a JSONObject, so an event with no properties is
        // sent with an empty object.
        mixpanel.track(event.getEventName(), new JSONObject(event.getProperties()));
    }

    @Override
    public void setSuperProperty(String key, Object value) {
        mixpanel.registerSuperPropertiesMap(Collections.singletonMap(key, value));
    }
}
