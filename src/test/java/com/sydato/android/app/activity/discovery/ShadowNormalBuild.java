package com.sydato.android.app.activity.discovery;

import android.content.Context;

import com.sydato.android.controller.Build;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The normal (general) build, for its paths. */
@Implements(Build.class)
public class ShadowNormalBuild {
    @Implementation
    public static boolean isNormal(Context context) {
        return true;
    }

    @Implementation
    public static boolean isEnterprise(Context context) {
        return false;
    }
}
