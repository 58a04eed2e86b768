package com.sydato.android.controller.abtesting;

/**
 * The back end held by ABTestingFactory, for example AmazonABTester.
 */
public interface ABTester {
    /** Sends the A/B test events recorded so far. */
    void submitEvents();
}
