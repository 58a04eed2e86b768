/*
 * Flushes recorded A/B test events through the factory's tester, if one is set.
 */
package com.sydato.android.controller.abtesting;

public class ABTestUtil {

    public static void submitEvents() {
        ABTester tester = ABTestingFactory.getInstance().getTester();
        if (tester != null) tester.submitEvents();
    }
}
