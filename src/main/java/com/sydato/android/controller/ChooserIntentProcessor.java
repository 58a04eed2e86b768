/*
 * Extracts the intent wrapped in a chooser intent's EXTRA_INTENT and asks the package manager
 * which activities can handle it.
 */
package com.sydato.android.controller;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Parcelable;

import java.util.List;

/**
 * Reads a chooser intent: the target it carries and the activities that can handle it.
 */
public class ChooserIntentProcessor {
    private final Activity activity;
    private final Intent intent;

    public ChooserIntentProcessor(Activity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    public Intent getTargetIntent(Intent intent) {
        Parcelable target = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        // Returns null when the extra is absent or is some other Parcelable, so only a real Intent
        // is cast.
        return target instanceof Intent ? (Intent) target : null;
    }

    public List<ResolveInfo> getIntentActivities() {
        return activity.getPackageManager().queryIntentActivities(getTargetIntent(intent), 0);
    }
}
