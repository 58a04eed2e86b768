package com.sydato.android.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Tells when the app comes to the foreground and when it goes to the background.
 */
public class ScreenVisibilityHelper {
    private static final long CHECKING_DELAY = 1000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ScreenVisibilityCallback callback;
    private boolean foreground;

    public ScreenVisibilityHelper(ScreenVisibilityCallback callback) {
        this.callback = callback;
    }

    public void checkScreenResuming(Activity activity) {
        // A resume within the delay cancels the pending background report, so moving between
        // activities reports nothing.
        handler.removeCallbacksAndMessages(null);
        if (!foreground) {
            // Foreground is reported only on the first resume after being in the background.
            foreground = true;
            callback.onScreenForeground(activity);
        }
    }

    /** The app is in the background if no activity resumes within the checking delay. */
    public void checkScreenPausing(final Activity activity) {
        handler.postDelayed(() -> {
            foreground = false;
            // Runs CHECKING_DELAY after the pause, on the main thread.
            callback.onScreenBackground(activity);
        }, CHECKING_DELAY);
    }

    public long getCheckingDelay() {
        return CHECKING_DELAY;
    }

    public interface ScreenVisibilityCallback {
        void onScreenForeground(Activity activity);

        void onScreenBackground(Activity activity);
    }
}
