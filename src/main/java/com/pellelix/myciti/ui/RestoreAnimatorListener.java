/*
 * At the end of its animation, reports the dismissal through the owner's callbacks with the
 * owner's view and token. It then resets that view's alpha and horizontal offset, and sets its
 * height back to originalHeight.
 */
package com.pellelix.myciti.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.ViewGroup;

class RestoreAnimatorListener extends AnimatorListenerAdapter {
    final SwipeDismissTouchListener owner;
    final ViewGroup.LayoutParams params;
    /**
     * Height written back into params once the animation ends.
     */
    final int originalHeight;

    RestoreAnimatorListener(SwipeDismissTouchListener owner, ViewGroup.LayoutParams params,
            int originalHeight) {
        this.owner = owner;
        this.params = params;
        this.originalHeight = originalHeight;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        owner.callbacks.onDismissed(owner.view, owner.token);
        owner.view.setAlpha(1f);
        owner.view.setTranslationX(0);
        params.height = originalHeight;
        owner.view.setLayoutParams(params);
    }
}
