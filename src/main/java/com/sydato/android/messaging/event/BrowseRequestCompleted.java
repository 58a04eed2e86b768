/*
 * Posted on the main thread when a BrowseRequest has loaded, carrying the same list its
 * getResult() returns.
 */
package com.sydato.android.messaging.event;

import com.sydato.android.network.BrowseRequest;
import com.sydato.android.ui.view.BrowseList;

public class BrowseRequestCompleted extends BrowseRequestEvent {
    public final BrowseList store;

    public BrowseRequestCompleted(BrowseRequest request, BrowseList store) {
        super(request);
        this.store = store;
    }
}
