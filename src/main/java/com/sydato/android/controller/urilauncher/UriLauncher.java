package com.sydato.android.controller.urilauncher;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.sydato.android.app.activity.guide.GuideActivity;

/**
 * Turns the app's own links into intents: gb://guide/&lt;id&gt; opens that guide.
 */
public class UriLauncher {

    public static Intent getIntent(String uri, Context context) {
        // Only the last path segment counts; a missing or non-numeric segment throws
        // NumberFormatException.
        int guideId = Integer.parseInt(Uri.parse(uri).getLastPathSegment());
        return new Intent(context, GuideActivity.class).putExtra(GuideActivity.GUIDE_ID, guideId);
    }
}
