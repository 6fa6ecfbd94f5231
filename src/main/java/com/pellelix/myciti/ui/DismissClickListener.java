/*
 * Handles a tap on the info box's close button: it starts a fade out, tells the dismiss listener
 * that dismissal began, starts the height collapse and reports the event to Analytics.
 */
package com.pellelix.myciti.ui;

import android.view.View;

import com.pellelix.myciti.util.Analytics;
import com.pellelix.myciti.util.FadeUtils;

class DismissClickListener implements View.OnClickListener {
    final DismissibleInfoBox box;

    DismissClickListener(DismissibleInfoBox box) {
        this.box = box;
    }

    @Override
    public void onClick(View v) {
        FadeUtils.fadeOut(box);
        if (box.dismissListener != null) {
            box.dismissListener.onDismissStart();
        }
        box.animateCollapse();

        Analytics.sendEventFull("ftu", "Dismiss info box - close", box.uniqueTag, 1L);
    }
}
