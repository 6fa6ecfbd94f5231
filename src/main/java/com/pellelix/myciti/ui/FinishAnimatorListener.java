/*
 * When its animation ends, hands control to the owning SwipeDismissTouchListener by calling its
 * collapseAnimated method.
 */
package com.pellelix.myciti.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class FinishAnimatorListener extends AnimatorListenerAdapter {
    final SwipeDismissTouchListener owner;

    FinishAnimatorListener(SwipeDismissTouchListener owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        owner.collapseAnimated();
    }
}
