// Stand-in for Amazon Insights' event client (not served by any registry).
package com.amazon.insights;

import android.util.Log;

public class EventClient {
    private final String appKey;

    EventClient(String appKey) {
        this.appKey = appKey;
    }

    /**
     * Only logs here; the Amazon Insights client sends the recorded events to its service.
     */
    public void submitEvents() {
        Log.i("AmazonInsights", "Submitted events of " + appKey);
    }
}
