package com.sydato.android.controller;

import android.content.Context;

import com.sydato.android.R;

/**
 * The build type, from the string resource build_type: "normal" for the general app, "enterprise"
 * for one organisation's app.
 */
public class Build {

    /**
     * Both checks are false when build_type holds any other value.
     */
    public static boolean isNormal(Context context) {
        return "normal".equals(context.getString(R.string.build_type));
    }

    public static boolean isEnterprise(Context context) {
        return "enterprise".equals(context.getString(R.string.build_type));
    }

    /**
     * The app_name resource as it stands.
     */
    public static String getAppNameInSentence(Context context) {
        return context.getString(R.string.app_name);
    }
}
