/*
 * Forwards lifecycle events from an activity to two kinds of listener. onResume and onPause go to
 * the application, but only when the application implements ActivityLifecycleCallbacksCompat.
 * onStop and permission results go to every delegate registered in the public activityObservable.
 * Each forward runs after the superclass call.
 */
package com.sydato.android.activity;

import android.app.Activity;

import com.sydato.android.app.ActivityLifecycleCallbacksCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * An activity that tells the application when it resumes and pauses, and its delegates when it
 * stops and when a permission request is answered.
 */
public class ObservableActivity extends Activity {
    public final ActivityObservable activityObservable = new ActivityObservable();

    @Override
    protected void onResume() {
        super.onResume();
        if (getApplication() instanceof ActivityLifecycleCallbacksCompat) {
            ((ActivityLifecycleCallbacksCompat) getApplication()).onActivityResumed(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (getApplication() instanceof ActivityLifecycleCallbacksCompat) {
            ((ActivityLifecycleCallbacksCompat) getApplication()).onActivityPaused(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (ActivityDelegate delegate : activityObservable.delegates()) {
            delegate.onStop();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (ActivityDelegate delegate : activityObservable.delegates()) {
            delegate.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public static class ActivityObservable {
        /**
         * Kept in registration order, and delegates are called in that order; duplicates are
         * allowed.
         */
        private final List<ActivityDelegate> delegates = new ArrayList<>();

        public void register(ActivityDelegate delegate) {
            delegates.add(delegate);
        }

        public void unregister(ActivityDelegate delegate) {
            // List.remove drops only the first matching entry, so a delegate registered twice
            // stays registered once.
            delegates.remove(delegate);
        }

        private List<ActivityDelegate> delegates() {
            // The loops iterate this copy, so a delegate that registers or unregisters from inside
            // its callback does not make the ArrayList iterator throw
            // ConcurrentModificationException; such a change applies from the next event on.
            return new ArrayList<>(delegates);
        }
    }
}
