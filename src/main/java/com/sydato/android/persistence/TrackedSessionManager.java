/*
 * Pairs startSession and endSession calls by id. The start records two clocks; the end removes the
 * entry and hands a TrackedSession to the callback.
 */
package com.sydato.android.persistence;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * Times sessions by id and hands each completed one to the callback.
 */
public class TrackedSessionManager {
    private static TrackedSessionManager instance;

    private final SessionCompleteCallback callback;
    /** id -> {start time since the epoch, start on the elapsed clock} */
    private final Map<String, long[]> started = new HashMap<>();

    private TrackedSessionManager(SessionCompleteCallback callback) {
        this.callback = callback;
    }

    public static TrackedSessionManager getInstance(SessionCompleteCallback callback) {
        // The shared instance is kept only while the same callback object is passed. Any other
        // callback gets a new manager, and sessions started on the old one cannot be ended through
        // it.
        if (instance == null || instance.callback != callback) instance = new TrackedSessionManager(callback);
        return instance;
    }

    public void startSession(String id) {
        // The wall clock gives the reported start, and the elapsed clock, which changes to the
        // system time don't move, gives the length. Starting an id again overwrites its start.
        started.put(id, new long[]{System.currentTimeMillis(), SystemClock.elapsedRealtime()});
    }

    public void endSession(String id) {
        long[] start = started.remove(id);
        if (start != null) {
            // For example, a start at elapsed 5000 and an end at 8000 give a length of 3000 ms. An
            // id that was never started, or has already ended, reports nothing.
            callback.onSessionComplete(new TrackedSession(id, start[0], SystemClock.elapsedRealtime() - start[1]));
        }
    }

    public interface SessionCompleteCallback {
        void onSessionComplete(TrackedSession session);
    }
}
