/*
 * Builds a TrackerEvent with the name given to setEvent; without that call the name is null.
 */
package com.sydato.android.controller.analytics;

public class TrackerEventBuilder {
    private String event;

    public TrackerEventBuilder setEvent(String event) {
        this.event = event;
        return this;
    }

    public TrackerEvent build() {
        return new TrackerEvent(event);
    }
}
