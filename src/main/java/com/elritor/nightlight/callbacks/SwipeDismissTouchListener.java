/*
 * Tracks a horizontal drag from ACTION_DOWN to ACTION_UP or ACTION_CANCEL using raw screen X.
 * mDownX and mSwiping are the only state kept between events. Once the drag passes the touch slop
 * in a permitted direction, the view follows the finger through translationX. On release, either
 * an animation slides it off and then reports onDismiss, or returnToPlace slides it back and
 * reports onCancel. isAllowed asks the callbacks for permission both when a swipe starts and again
 * on release.
 */
package com.elritor.nightlight.callbacks;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Lets a view be swiped away horizontally. A swipe longer than a third of the view's width in an
 * allowed direction slides it out and reports onDismiss, after which the view is put back in
 * place; a shorter swipe slides it back and reports onCancel.
 */
public class SwipeDismissTouchListener implements View.OnTouchListener {

    /**
     * canDismiss gates every swipe for the token, and the left or right check is chosen by the
     * sign of deltaX; startedSwiping fires at most once per gesture.
     */
    public interface DismissCallbacks {
        boolean canDismiss(Object token);
        boolean canDismissLeft();
        boolean canDismissRight();
        void startedSwiping();
        void onDismiss(View view, Object token, boolean toRight);
        void onCancel();
    }

    private final View mView;
    private final Object mToken;
    private final DismissCallbacks mCallbacks;
    /**
     * A move must exceed this many pixels before it counts as a swipe, so a slightly shaky tap is
     * not treated as one.
     */
    private final int mSlop;
    private final long mAnimationTime;

    /**
     * Raw screen X is stored because the view's own coordinates shift while it is being
     * translated.
     */
    private float mDownX;
    private boolean mSwiping;

    public SwipeDismissTouchListener(View view, Object token, DismissCallbacks callbacks) {
        mView = view;
        mToken = token;
        mCallbacks = callbacks;
        mSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
        mAnimationTime = view.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Computed for every action; on ACTION_DOWN it is stale but not used.
        final float deltaX = event.getRawX() - mDownX;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getRawX();
                mSwiping = false;
                return true;

            case MotionEvent.ACTION_MOVE:
                // With a slop of 16 px, a drag of -20 px starts a swipe only if canDismissLeft()
                // is true; after that the direction is not checked again while moving.
                if (!mSwiping && Math.abs(deltaX) > mSlop && isAllowed(deltaX)) {
                    mSwiping = true;
                    mCallbacks.startedSwiping();
                }
                if (mSwiping) mView.setTranslationX(deltaX);
                return true;

            case MotionEvent.ACTION_UP:
                // A gesture that never became a swipe is passed on as a click.
                if (!mSwiping) {
                    view.performClick();
                    return true;
                }
                mSwiping = false;
                // A view 300 px wide needs more than 100 px of travel, and the direction is
                // checked again here, so a drag released on the other side of its start must be
                // allowed that way too.
                if (Math.abs(deltaX) > mView.getWidth() / 3f && isAllowed(deltaX)) {
                    final boolean toRight = deltaX > 0;
                    mView.animate().translationX(toRight ? mView.getWidth() : -mView.getWidth())
                            .setDuration(mAnimationTime).withEndAction(new Runnable() {
                                @Override
                                public void run() {
                                    // Translation is reset before onDismiss, so the view is back
                                    // in place when the callback runs.
                                    mView.setTranslationX(0);
                                    mCallbacks.onDismiss(mView, mToken, toRight);
                                }
                            });
                } else {
                    returnToPlace();
                }
                return true;

            case MotionEvent.ACTION_CANCEL:
                if (mSwiping) {
                    mSwiping = false;
                    returnToPlace();
                }
                return true;
        }
        return false;
    }

    private boolean isAllowed(float deltaX) {
        return mCallbacks.canDismiss(mToken) && (deltaX > 0 ? mCallbacks.canDismissRight() : mCallbacks.canDismissLeft());
    }

    /**
     * Shared by short swipes and ACTION_CANCEL; onCancel runs only after the slide back ends.
     */
    private void returnToPlace() {
        mView.animate().translationX(0).setDuration(mAnimationTime).withEndAction(new Runnable() {
            @Override
            public void run() {
                mCallbacks.onCancel();
            }
        });
    }
}
