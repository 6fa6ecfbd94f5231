/*
 * A FrameLayout whose height follows its width through an aspectRatio attribute. After the normal
 * measure pass, the height is replaced by width divided by the ratio, and the new height is also
 * written into the layout params. A ratio of 0 or less, the default, leaves the measured height
 * unchanged.
 */
package com.pellelix.myciti.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pellelix.myciti.R;

public class ScalingLayout extends FrameLayout {
    private double aspectRatio;

    public ScalingLayout(Context context) {
        super(context);
        readAttributes(context, null, 0);
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyle) {
        TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.ScalingLayout, defStyle, 0);
        // Without a styled array the ratio falls back to 0, which turns off scaling.
        if (a == null) {
            aspectRatio = 0;
            return;
        }
        aspectRatio = a.getFloat(R.styleable.ScalingLayout_aspectRatio, 0);
        a.recycle();
    }

    public ScalingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs, 0);
    }

    public ScalingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured first, so getMeasuredWidth holds the width that the ratio applies
        // to.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = this.getMeasuredWidth();
        int height = this.getMeasuredHeight();
        boolean relayout = false;
        // Truncated quotient. For example, width 400 with ratio 1.6 gives height 250. Without a
        // ratio the measured height stays.
        int newHeight = aspectRatio > 0 ? (int) ((double) width / aspectRatio) : height;
        if (newHeight != height) {
            height = newHeight;
            relayout = true;
        }
        setMeasuredDimension(width, height);
        // Storing the height in the layout params makes later passes request it directly; once the
        // heights match, no further layout is triggered.
        if (relayout) { // force layout
            ViewGroup.LayoutParams lp = getLayoutParams();
            lp.height = height;
            setLayoutParams(lp);
            requestLayout();
        }
    }
}
