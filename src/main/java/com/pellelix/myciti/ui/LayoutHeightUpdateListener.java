/*
 * Drives the info box's collapse: on each animator frame it writes the animated integer into the
 * shared layout params' height, reapplies them and requests a layout.
 */
package com.pellelix.myciti.ui;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

class LayoutHeightUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final DismissibleInfoBox box;
    final ViewGroup.LayoutParams params;

    LayoutHeightUpdateListener(DismissibleInfoBox box, ViewGroup.LayoutParams params) {
        this.box = box;
        this.params = params;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        params.height = (Integer)animation.getAnimatedValue();
        box.setLayoutParams(params);
        box.requestLayout();
    }
}
