/*
 * Bundle download progress; downloaded counts all bytes received so far, not this chunk.
 */
package com.sydato.android.messaging.event;

public class GuideSaveProgress extends GuideSaveEvent {
    public final int downloaded;

    public GuideSaveProgress(String productIdentifier, int downloaded) {
        super(productIdentifier);
        this.downloaded = downloaded;
    }
}
