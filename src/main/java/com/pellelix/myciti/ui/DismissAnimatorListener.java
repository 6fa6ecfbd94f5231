/*
 * Runs when the collapse animation of a DismissibleInfoBox ends: it records the dismissal through
 * the box, then detaches the box from its parent when that parent is a ViewGroup.
 */
package com.pellelix.myciti.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.ViewGroup;
import android.view.ViewParent;

class DismissAnimatorListener extends AnimatorListenerAdapter {
    final DismissibleInfoBox box;

    DismissAnimatorListener(DismissibleInfoBox box) {
        this.box = box;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        box.dismiss();
        ViewParent parent = box.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup)parent).removeView(box);
        }
    }
}
