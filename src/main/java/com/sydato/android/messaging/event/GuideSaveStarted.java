/*
 * Posted when a guide is saved and its bundle download begins.
 */
package com.sydato.android.messaging.event;

public class GuideSaveStarted extends GuideSaveEvent {
    public GuideSaveStarted(String productIdentifier) {
        super(productIdentifier);
    }
}
