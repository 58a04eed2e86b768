package com.sydato.android.messaging.event;

import com.sydato.android.network.BrowseRequest;

/**
 * An event about one store request, told by the request itself.
 */
public class BrowseRequestEvent {
    public final BrowseRequest request;

    public BrowseRequestEvent(BrowseRequest request) {
        this.request = request;
    }

    public boolean matches(BrowseRequest request) {
        // Compares identity, not equality, so a listener answers only to the request it queued.
        return this.request == request;
    }
}
