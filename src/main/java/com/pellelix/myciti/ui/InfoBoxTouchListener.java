/*
 * Forwards every touch on a DismissibleInfoBox to its swipeHandler and returns true regardless, so
 * the box consumes the whole gesture.
 */
package com.pellelix.myciti.ui;

import android.view.MotionEvent;
import android.view.View;

class InfoBoxTouchListener implements View.OnTouchListener {
    final DismissibleInfoBox box;

    InfoBoxTouchListener(DismissibleInfoBox box) {
        this.box = box;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        box.swipeHandler.onTouch(box, event);
        return true;
    }
}
