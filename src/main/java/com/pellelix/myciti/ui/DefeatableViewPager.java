/*
 * Wraps ViewPager so swipe paging can be switched off at runtime. The flag starts true and is read
 * on every event; while it is false both touch hooks return false, so touches pass on to children.
 */
package com.pellelix.myciti.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class DefeatableViewPager extends ViewPager {
    private boolean pagingEnabled = true;

    public DefeatableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When paging is disabled the short-circuit skips super, so ViewPager never sees the event
        // and no drag can start.
        return pagingEnabled && super.onTouchEvent(ev);

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return pagingEnabled && super.onInterceptTouchEvent(ev);
    }

    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }

}
