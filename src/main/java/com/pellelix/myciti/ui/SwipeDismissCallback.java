/*
 * Connects swipe dismissal to a DismissibleInfoBox. Every token may be dismissed, and once a swipe
 * completes it removes the swiped view from the box's parent, records the dismissal through the
 * box and reports it to Analytics.
 */
package com.pellelix.myciti.ui;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.pellelix.myciti.util.Analytics;

class SwipeDismissCallback implements
    SwipeDismissTouchListener.DismissCallbacks {
    final DismissibleInfoBox box;

    SwipeDismissCallback(DismissibleInfoBox box) {
        this.box = box;
    }

    @Override
    public boolean canDismiss(Object token) {
        return true;
    }

    @Override
    public void onDismissed(View view, Object token) {
        ViewParent parent = box.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup)parent).removeView(view);
        }
        box.dismiss();

        Analytics.sendEventFull("ftu", "Dismiss info box - swipe", box.uniqueTag, 1L);
    }
}
