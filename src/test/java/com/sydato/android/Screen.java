package com.sydato.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What a screen shows, and waiting for background work to reach it. */
public class Screen {
    /** The texts shown under the view, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Only shown, non-empty TextViews count. Buttons and EditTexts are TextViews, so their
        // text is listed too.
        if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        // Depth-first: a view's own text comes before its children's. The loop does not run for a
        // view that is not a ViewGroup.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** Runs the main looper, 100 ms of its clock a round, while background work answers; true once done. */
    public static boolean await(BooleanSupplier done, int rounds) throws InterruptedException {
        for (int i = 0; i < rounds && !done.getAsBoolean(); i++) {
            // The real sleep gives background threads time to work. The main looper's clock moves
            // 100 ms a round, so 100 rounds allow 10 s of looper time.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Checked once more after the last round, so work that ends in that round still counts.
        return done.getAsBoolean();
    }
}
