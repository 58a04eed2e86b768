package com.sydato.android.util;

import android.app.Activity;

/**
 * Tells the transitions between activities: which one left for which.
 */
public class ActivityVisibilityHelper {
    private final ActivityVisibilityCallback callback;
    /** The activity paused last, while no other has resumed since. */
    private Activity paused;

    public ActivityVisibilityHelper(ActivityVisibilityCallback callback) {
        this.callback = callback;
    }

    public void checkActivityResuming(Activity activity) {
        Activity from = paused;
        // Cleared first, so each pause pairs with one resume only.
        paused = null;
        // Resuming the activity that just paused is no transition away. transitionFrom is null
        // when nothing paused before.
        if (from != null && from != activity) callback.onActivityBackground(from, activity);
        callback.onActivityForeground(activity, from);
    }

    public void checkActivityPausing(Activity activity) {
        paused = activity;
    }

    public interface ActivityVisibilityCallback {
        void onActivityForeground(Activity activity, Activity transitionFrom);

        void onActivityBackground(Activity activity, Activity transitionTo);
    }
}
