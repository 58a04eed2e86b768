package com.sydato.android.discoverycontainer;

import android.animation.Animator;

/**
 * An AnimatorListener that does nothing; subclasses override what they need.
 */
public class EmptyAnimatorListener implements Animator.AnimatorListener {
    /**
     * Every method is empty, so a subclass overrides only the callbacks it needs.
     */
    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
