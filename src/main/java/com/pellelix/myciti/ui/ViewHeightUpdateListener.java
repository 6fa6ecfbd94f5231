/*
 * On each animator frame, copies the animated integer into the shared layout params' height and
 * reapplies them to the owning SwipeDismissTouchListener's view, resizing it step by step.
 */
package com.pellelix.myciti.ui;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

class ViewHeightUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final SwipeDismissTouchListener owner;
    final ViewGroup.LayoutParams params;

    ViewHeightUpdateListener(SwipeDismissTouchListener owner, ViewGroup.LayoutParams params) {
        this.owner = owner;
        this.params = params;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        params.height = (Integer)valueAnimator.getAnimatedValue();
        owner.view.setLayoutParams(params);
    }
}
