/*
 * Draws the tab row's decorations behind its child title views: a thick indicator under the
 * selected tab, a bottom border line, and short vertical dividers between titles. Callers feed
 * scroll progress through setSelectedPositionAndOffset, and onDraw slides the indicator toward the
 * next tab by that offset and blends its color. Colors come from a custom TabColorizer when one is
 * set, and otherwise from the built-in default colorizer, whose arrays cycle by position.
 */
package com.pellelix.myciti.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A sliding dividing tab strip.
 */
class SlidingTabStrip extends LinearLayout {

    private final int bottomBorderThickness;
    private final Paint bottomBorderPaint;
    private final int bottomBorderColor;

    private final int selectedIndicatorThickness;
    private final Paint selectedIndicatorPaint;

    private final Paint dividerPaint;
    private final float dividerHeight;

    private int selectedPosition;
    /**
     * Progress toward the next tab; 0 draws the indicator exactly under selectedPosition.
     */
    private float selectionOffset;

    /**
     * Takes precedence over defaultColorizer in onDraw whenever it is non-null.
     */
    private SlidingTabLayout.TabColorizer customColorizer;
    private final DefaultTabColorizer defaultColorizer;

    void setCustomTabColorizer(SlidingTabLayout.TabColorizer customColorizer) {
        this.customColorizer = customColorizer;
        invalidate();
    }

    void setSelectedIndicatorColors(int... colors) {
        // Make sure that the custom colorizer is removed
        customColorizer = null;
        defaultColorizer.setIndicatorColors(colors);
        invalidate();
    }

    void setDividerColors(int... colors) {
        // Make sure that the custom colorizer is removed
        customColorizer = null;
        defaultColorizer.setDividerColors(colors);
        invalidate();
    }

    void setSelectedPositionAndOffset(int position, float offset) {
        this.selectedPosition = position;
        this.selectionOffset = offset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int height = getHeight();
        final int childCount = getChildCount();
        // Divider length is the dividerHeight fraction, clamped to 0..1, of the strip height. For
        // example, 0.5 of 48 px gives 24 px.
        final int dividerHeightPx = (int) (Math.min(Math.max(0f, dividerHeight), 1f) * height);
        final SlidingTabLayout.TabColorizer tabColorizer = customColorizer != null ? customColorizer : defaultColorizer;
        View selectedTitle;

        // Thick colored underline below the current selection
        if (childCount > 0) {
            // selectedPosition must index an existing child here.
            selectedTitle = getChildAt(selectedPosition);
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();
            int color = tabColorizer.getIndicatorColor(selectedPosition);

            // The indicator slides only when there is a next tab to slide toward.
            if (selectionOffset > 0f && selectedPosition < (getChildCount() - 1)) {
                int nextColor = tabColorizer.getIndicatorColor(selectedPosition + 1);
                if (color != nextColor) {
                    // The offset weights nextColor, so offset 0.25 gives a quarter of the next
                    // tab's color and three quarters of the current one.
                    color = blendColors(nextColor, color, selectionOffset);
                }

                // Draw the selection partway between the tabs
                View nextTitle = getChildAt(selectedPosition + 1);
                // Both edges are linearly interpolated. For example, left 0, next left 200 and
                // offset 0.25 give left 50.
                left = (int) (selectionOffset * nextTitle.getLeft() +
                        (1.0f - selectionOffset) * left);
                right = (int) (selectionOffset * nextTitle.getRight() +
                        (1.0f - selectionOffset) * right);
            }

            selectedIndicatorPaint.setColor(color);

            canvas.drawRect(left, height - selectedIndicatorThickness, right,
                    height, selectedIndicatorPaint);
        }

        // Thin underline along the entire bottom edge
        canvas.drawRect(0, height - bottomBorderThickness, getWidth(), height, bottomBorderPaint);

        // Vertical separators between the titles
        final int separatorTop = (height - dividerHeightPx) / 2;
        // Dividers are centered vertically and drawn at the right edge of every child but the
        // last, so 3 children give 2 dividers. With a 48 px height and 24 px dividers, each runs
        // from 12 to 36.
        for (int i = 0; i < childCount - 1; i++) {
            View child = getChildAt(i);
            dividerPaint.setColor(tabColorizer.getDividerColor(i));
            canvas.drawLine(child.getRight(), separatorTop, child.getRight(),
                    separatorTop + dividerHeightPx, dividerPaint);
        }
    }

    /**
     * Returns {@code color} with its alpha replaced by {@code alpha}.
     */
    private static int withAlpha(int color, byte alpha) {
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Blend {@code color1} and {@code color2} using the given ratio.
     *
     * @param ratio of which to blend. 1.0 will return {@code color1}, 0.5 will give an even blend,
     *              0.0 will return {@code color2}.
     */
    private static int blendColors(int color1, int color2, float ratio) {
        // Blends each RGB channel separately and truncates the result, which is always fully
        // opaque. For example, red 255 and red 0 at ratio 0.5 give 127.
        final float inverseRatio = 1f - ratio;
        float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
        float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
        float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
        return Color.rgb((int) r, (int) g, (int) b);
    }

    SlidingTabStrip(Context context) {
        this(context, null);
    }

    SlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A LinearLayout skips onDraw by default, so drawing must be turned on for the decorations
        // to appear.
        setWillNotDraw(false);

        final float density = getResources().getDisplayMetrics().density;

        TypedValue outValue = new TypedValue();
        // Resolves the theme foreground color; the border and divider colors are translucent
        // versions of it.
        context.getTheme().resolveAttribute(android.R.attr.colorForeground,
                outValue, true);
        final int themeForegroundColor = outValue.data;

        bottomBorderColor = withAlpha(themeForegroundColor,
                (byte) 0x26);

        defaultColorizer = new DefaultTabColorizer();
        defaultColorizer.setIndicatorColors(new int[]{0xFF33B5E5}); // Holo blue
        defaultColorizer.setDividerColors(new int[]{
                withAlpha(themeForegroundColor,
                        (byte) 0x20)
        });

        bottomBorderThickness = (int) (0 * density);
        bottomBorderPaint = new Paint();
        bottomBorderPaint.setColor(bottomBorderColor);

        // Indicator thickness is 8 dp converted to pixels and truncated, so density 1.5 gives 12
        // px.
        selectedIndicatorThickness = (int) (8 * density);
        selectedIndicatorPaint = new Paint();

        dividerHeight = 0.5f;
        dividerPaint = new Paint();
        // The stroke is one dp truncated to whole pixels, so density 1.5 still gives 1 px.
        dividerPaint.setStrokeWidth((int) (1 * density));
    }

    /**
     * Fallback colorizer. Both arrays must be set and non-empty before drawing, because each
     * lookup takes the position modulo their length.
     */
    private static class DefaultTabColorizer implements SlidingTabLayout.TabColorizer {
        private int[] indicatorColors;
        private int[] dividerColors;

        @Override
        public final int getIndicatorColor(int position) {
            // Colors cycle by position. For example, two colors and position 3 give index 1.
            return indicatorColors[position % indicatorColors.length];
        }

        @Override
        public final int getDividerColor(int position) {
            return dividerColors[position % dividerColors.length];
        }

        void setIndicatorColors(int... colors) {
            indicatorColors = colors;
        }

        void setDividerColors(int... colors) {
            dividerColors = colors;
        }
    }
}
