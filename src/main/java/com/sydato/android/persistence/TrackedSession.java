/*
 * Holds one finished session: its id, its wall-clock start and its length. The length comes from
 * the elapsed clock in TrackedSessionManager, so start plus length need not equal the wall-clock
 * end.
 */
package com.sydato.android.persistence;

public class TrackedSession {
    private final String uuid;
    private final long startTime;
    private final long sessionLength;

    TrackedSession(String uuid, long startTime, long sessionLength) {
        this.uuid = uuid;
        this.startTime = startTime;
        this.sessionLength = sessionLength;
    }

    public String getUuid() {
        return uuid;
    }

    /** Milliseconds since the epoch. */
    public long getStartTime() {
        return startTime;
    }

    /** Milliseconds. */
    public long getSessionLength() {
        return sessionLength;
    }
}
