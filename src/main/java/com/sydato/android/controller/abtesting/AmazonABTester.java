/*
 * ABTester backed by Amazon Insights, whose client is created once from the app key string
 * resource and the given context.
 */
package com.sydato.android.controller.abtesting;

import android.content.Context;

import com.amazon.insights.AmazonInsights;
import com.sydato.android.R;

public class AmazonABTester implements ABTester {
    private final AmazonInsights insights;

    public AmazonABTester(Context context) {
        insights = AmazonInsights.newInstance(context.getString(R.string.amazon_app_key), context);
    }

    @Override
    public void submitEvents() {
        insights.getEventClient().submitEvents();
    }
}
