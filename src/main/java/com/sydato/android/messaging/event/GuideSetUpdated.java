package com.sydato.android.messaging.event;

/**
 * GuideSet changed; Removed tells which guide left it.
 */
public class GuideSetUpdated {

    /**
     * As a subclass, it also reaches GuideSetUpdated subscribers under EventBus event inheritance.
     */
    public static class Removed extends GuideSetUpdated {
        public final String productIdentifier;

        public Removed(String productIdentifier) {
            this.productIdentifier = productIdentifier;
        }
    }
}
