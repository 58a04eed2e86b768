/*
 * Posted when a guide's bundle could not be downloaded or unzipped.
 */
package com.sydato.android.messaging.event;

public class GuideSaveFailed extends GuideSaveEvent {
    public GuideSaveFailed(String productIdentifier) {
        super(productIdentifier);
    }
}
