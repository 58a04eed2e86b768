/*
 * Starts Stetho with its defaults, naming it in full because this class has the same simple name.
 */
package com.sydato.android.stetho;

import android.content.Context;

public class Stetho {

    public static void initialize(Context context) {
        com.facebook.stetho.Stetho.initializeWithDefaults(context);
    }
}
