/*
 * Tags crash reports with the key commit_hash, whose value is read from the commit_hash string
 * resource.
 */
package com.sydato.android.util;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.sydato.android.R;

public class CrashlyticsUtil {

    public static void setKeyCommitHash(Context context) {
        Crashlytics.setString("commit_hash", context.getString(R.string.commit_hash));
    }
}
