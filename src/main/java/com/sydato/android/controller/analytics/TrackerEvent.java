/*
 * A named analytics event with a mutable property map; addProperty returns the event itself so
 * calls chain after build(), and a repeated key keeps its last value.
 */
package com.sydato.android.controller.analytics;

import java.util.HashMap;
import java.util.Map;

public class TrackerEvent {
    private final String eventName;
    private final Map<String, Object> properties = new HashMap<>();

    TrackerEvent(String eventName) {
        this.eventName = eventName;
    }

    public String getEventName() {
        return eventName;
    }

    public TrackerEvent addProperty(String key, Object value) {
        properties.put(key, value);
        return this;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }
}
