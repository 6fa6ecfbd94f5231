/*
 * A one-time hint panel that stays hidden once dismissed, keyed by its required uniqueTag in the
 * default shared preferences. init reads the tag and text, hides the view if the stored flag is
 * set, and otherwise inflates the layout and wires the close button and swipe handling. A close
 * tap collapses the box, and DismissAnimatorListener then calls dismiss and removes it; a
 * completed swipe goes through SwipeDismissCallback instead. dismiss notifies the listener and
 * stores the flag so later instances start hidden.
 */
package com.pellelix.myciti.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.pellelix.myciti.R;

public class DismissibleInfoBox extends LinearLayout {

    /**
     * Suffix of the preference key; it must be non-empty or init throws.
     */
    String uniqueTag = null;
    OnDismissListener dismissListener;
    private Context context;
    private ImageButton closeButton;
    /**
     * Receives every touch on the box through InfoBoxTouchListener; it is set only when the box is
     * shown.
     */
    SwipeDismissTouchListener swipeHandler;

    public DismissibleInfoBox(Context context) {
        super(context);
        init(context);
    }

    public DismissibleInfoBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public DismissibleInfoBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context) {
        // No attributes are passed here, so uniqueTag stays null and init throws below.
        init(context, null);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        CharSequence text = "";
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DismissibleInfoBox, 0, 0);
            uniqueTag = a.getString(R.styleable.DismissibleInfoBox_uniqueTag);
            text = a.getString(R.styleable.DismissibleInfoBox_android_text);
            a.recycle();
        }

        if (TextUtils.isEmpty(uniqueTag)) {
            throw new IllegalArgumentException("Must provide uniqueTag attribute.");
        }

        if (!shouldShow()) {
            // Returns before inflation, so closeButton, swipeHandler and both listeners stay unset
            // for a hidden box.
            this.setVisibility(GONE);
            return;
        }

        // Regular init
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_dismissible_info_box, this, true);
        ((android.widget.TextView)findViewById(android.R.id.text1)).setText(text);

        closeButton = findViewById(android.R.id.closeButton);
        closeButton.setOnClickListener(new DismissClickListener(this));

        swipeHandler = new SwipeDismissTouchListener(this,
                null,
                new SwipeDismissCallback(this));
        this.setOnTouchListener(new InfoBoxTouchListener(this));
    }

    private boolean shouldShow() {
        // In the layout editor the box is always shown, and preferences are not read.
        if (this.isInEditMode()) {
            return true;
        }
        boolean dismissed = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("dismissible_info_box_dismissed_" + uniqueTag, false);
        return !dismissed;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        Rect r = new Rect();
        closeButton.getHitRect(r);
        // Touches on the close button pass through so it gets its click; all other touches are
        // taken by the box and reach the swipe handler.
        if (r.contains((int) ev.getX(), (int) ev.getY())) {
            return false;
        }
        return true;
    }

    final void animateCollapse() {
        ViewGroup.LayoutParams lp = getLayoutParams();
        // Shrinks from the current height to 1 pixel over 300 ms; the listeners resize the box on
        // each frame and dismiss it at the end.
        ValueAnimator a = ValueAnimator.ofInt(getHeight(), 1)
                .setDuration(300);
        a.addListener(new DismissAnimatorListener(this));
        a.addUpdateListener(new LayoutHeightUpdateListener(this, lp));
        a.start();
    }

    final void dismiss() {
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        this.saveDismissed(true);
    }

    private void saveDismissed(boolean b) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        String key = "dismissible_info_box_dismissed_" + uniqueTag;
        p.edit().putBoolean(key, b).apply();
    }

    public void setOnDismissListener(OnDismissListener listener) {
        this.dismissListener = listener;
    }

    public interface OnDismissListener {
        public void onDismissStart();

        public void onDismiss();
    }
}
