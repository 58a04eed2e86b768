package com.sydato.android.app.activity;

/**
 * A screen that can invite the user to sign in.
 */
public interface SignInProvider {
    /**
     * Each implementing screen supplies its own sign-in invitation text.
     */
    String getSignInText();
}
