/*
 * Signs the user out by calling clear on the CurrentUserState instance for the given context.
 */
package com.sydato.android.util;

import android.content.Context;

import com.sydato.android.persistence.CurrentUserState;

public class AccountUtil {
    public static void setUserSignedOut(Context context) {
        CurrentUserState.getInstance(context).clear();
    }
}
