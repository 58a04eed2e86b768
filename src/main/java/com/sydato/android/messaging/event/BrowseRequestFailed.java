/*
 * Posted when a BrowseRequest ended with no list to show.
 */
package com.sydato.android.messaging.event;

import com.sydato.android.network.BrowseRequest;

public class BrowseRequestFailed extends BrowseRequestEvent {
    public BrowseRequestFailed(BrowseRequest request) {
        super(request);
    }
}
