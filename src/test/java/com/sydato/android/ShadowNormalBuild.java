/*
 * Robolectric shadow that makes the build checks report a normal build: isNormal returns true and
 * isEnterprise returns false for any context, once a test's Config lists it with the controller
 * package instrumented.
 */
package com.sydato.android;

import android.content.Context;

import com.sydato.android.controller.Build;

import org.robolectric.annotation.*;

/** A normal build: @Config(shadows = ShadowNormalBuild.class, instrumentedPackages = "com.sydato.android.controller") */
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
