package com.sydato.android.messaging.event;

/**
 * An event about saving one guide, told by its product identifier.
 */
public class GuideSaveEvent {
    /**
     * Listeners match events to a guide by this identifier.
     */
    public final String productIdentifier;

    public GuideSaveEvent(String productIdentifier) {
        this.productIdentifier = productIdentifier;
    }
}
