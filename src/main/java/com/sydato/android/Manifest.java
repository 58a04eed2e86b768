/*
 * Exposes one custom permission name as a constant for other code.
 */
package com.sydato.android;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.sydato.apps.UOWLiving.android.permission.C2D_MESSAGE";
    }
}
