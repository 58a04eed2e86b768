/*
 * Process-wide holder of the one ABTester in use; getTester returns null until setTester is
 * called, so callers check for null.
 */
package com.sydato.android.controller.abtesting;

public class ABTestingFactory {
    private static final ABTestingFactory instance = new ABTestingFactory();

    private ABTester tester;

    public static ABTestingFactory getInstance() {
        return instance;
    }

    public ABTester getTester() {
        return tester;
    }

    public void setTester(ABTester tester) {
        this.tester = tester;
    }
}
