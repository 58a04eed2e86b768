package com.sydato.android.app;

import android.app.Activity;

/**
 * What the application is told of each of its activities.
 */
public interface ActivityLifecycleCallbacksCompat {
    /**
     * ObservableActivity calls these after its own superclass onResume and onPause.
     */
    void onActivityResumed(Activity activity);

    void onActivityPaused(Activity activity);
}
