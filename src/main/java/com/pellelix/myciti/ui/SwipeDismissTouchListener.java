package com.pellelix.myciti.ui;

import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Lets a view be swiped away sideways: past half its width, or by a fling, it slides out, fades,
 * collapses and is reported to the callbacks; otherwise it slides back.
 */
public class SwipeDismissTouchListener implements View.OnTouchListener {

    private static final long ANIMATION_TIME = 200;

    final View view;
    final Object token;
    final DismissCallbacks callbacks;

    private final int slop;
    private final int minFlingVelocity;
    private float downX;
    private boolean swiping;
    private VelocityTracker velocityTracker;

    public SwipeDismissTouchListener(View view, Object token, DismissCallbacks callbacks) {
        ViewConfiguration vc = ViewConfiguration.get(view.getContext());
        this.slop = vc.getScaledTouchSlop();
        this.minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
        this.view = view;
        this.token = token;
        this.callbacks = callbacks;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int width = view.getWidth();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                velocityTracker = VelocityTracker.obtain();
                velocityTracker.addMovement(event);
                return false;
            case MotionEvent.ACTION_MOVE:
                if (velocityTracker == null) {
                    return false;
                }
                velocityTracker.addMovement(event);
                float moved = event.getRawX() - downX;
                if (Math.abs(moved) > slop) {
                    swiping = true;
                }
                if (swiping) {
                    view.setTranslationX(moved);
                    view.setAlpha(Math.max(0f, 1f - 2f * Math.abs(moved) / width));
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (velocityTracker == null) {
                    return false;
                }
                float deltaX = event.getRawX() - downX;
                velocityTracker.addMovement(event);
                velocityTracker.computeCurrentVelocity(1000);
                float velocityX = velocityTracker.getXVelocity();
                boolean dismiss = event.getActionMasked() == MotionEvent.ACTION_UP
                        && callbacks.canDismiss(token)
                        && (Math.abs(deltaX) > width / 2 || (Math.abs(velocityX) > minFlingVelocity && swiping));
                if (dismiss) {
                    boolean right = (deltaX != 0 ? deltaX : velocityX) > 0;
                    view.animate().translationX(right ? width : -width).alpha(0).setDuration(ANIMATION_TIME)
                            .setListener(new FinishAnimatorListener(this));
                } else {
                    view.animate().translationX(0).alpha(1).setDuration(ANIMATION_TIME).setListener(null);
                }
                velocityTracker.recycle();
                velocityTracker = null;
                swiping = false;
                return dismiss;
            default:
                return false;
        }
    }

    void collapseAnimated() {
        final ViewGroup.LayoutParams lp = view.getLayoutParams();
        final int originalHeight = view.getHeight();
        ValueAnimator animator = ValueAnimator.ofInt(originalHeight, 1).setDuration(ANIMATION_TIME);
        animator.addListener(new RestoreAnimatorListener(this, lp, originalHeight));
        animator.addUpdateListener(new ViewHeightUpdateListener(this, lp));
        animator.start();
    }

    /**
     * Asked whether a swipe may dismiss, and told when it has.
     */
    public interface DismissCallbacks {
        boolean canDismiss(Object token);

        void onDismissed(View view, Object token);
    }
}
