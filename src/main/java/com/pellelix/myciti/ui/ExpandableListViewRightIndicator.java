/*
 * Moves the expandable list's group indicator to the right edge. Its bounds are recomputed
 * whenever the view's size changes, because they depend on the width.
 */
package com.pellelix.myciti.ui;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

import com.pellelix.myciti.R;

public class ExpandableListViewRightIndicator extends ExpandableListView {
    private int indicatorWidth;

    public ExpandableListViewRightIndicator(Context context) {
        super(context);
        indicatorWidth = context.getResources().getDimensionPixelSize(
                R.dimen.expandable_list_indicator_width);
    }

    public ExpandableListViewRightIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        indicatorWidth = context.getResources().getDimensionPixelSize(
                R.dimen.expandable_list_indicator_width);
    }

    public ExpandableListViewRightIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        indicatorWidth = context.getResources().getDimensionPixelSize(
                R.dimen.expandable_list_indicator_width);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int iWidth = indicatorWidth;
        // The right edge sits half an indicator width in from the view's edge. For example, width
        // 480 and indicator 32 give right 464 and left 432.
        int right = w - iWidth / 2;
        int left = right - iWidth;
        // Before API 18 only absolute bounds exist; from API 18 the relative setter is used, whose
        // bounds follow layout direction.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            this.setIndicatorBounds(left, right);
        } else {
            this.setIndicatorBoundsRelative(left, right);
        }
    }
}
