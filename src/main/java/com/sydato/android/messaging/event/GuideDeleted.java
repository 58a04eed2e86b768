/*
 * Event naming, by product identifier, a guide that was deleted.
 */
package com.sydato.android.messaging.event;

public class GuideDeleted extends GuideSaveEvent {
    public GuideDeleted(String productIdentifier) {
        super(productIdentifier);
    }
}
