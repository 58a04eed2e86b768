// Stand-in for Amazon Insights, the A/B testing service client (not served by any registry).
package com.amazon.insights;

import android.content.Context;

public class AmazonInsights {
    private final EventClient eventClient;

    private AmazonInsights(String appKey) {
        eventClient = new EventClient(appKey);
    }

    public static AmazonInsights newInstance(String appKey, Context context) {
        return new AmazonInsights(appKey);
    }

    public EventClient getEventClient() {
        return eventClient;
    }
}
