/*
 * Records where each touch goes down and, on release, classifies the stroke by its larger axis.
 * The down event is never consumed, so the view's own touch handling runs as usual until a swipe
 * is recognised. The constructor installs the detector as the view's touch listener, which
 * replaces any listener set before.
 */
package com.garnolin.android.widgets;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Watches a view for swipes: once attached (by the constructor) it tells its listener of each
 * finger stroke across the view, by direction. Taps still reach the view as clicks; a swipe does
 * not.
 */
public class SwipeDetector implements View.OnTouchListener {

    /**
     * The direction of a swipe.
     */
    public enum SwipeType {
        UP,
        DOWN,
        LEFT,
        RIGHT
    }

    /**
     * Told of each swipe on the view.
     */
    public interface SwipeListener {
        void onSwipe(View swipedItem, SwipeType type);
    }

    private final SwipeListener mListener;
    private final int mMinDistance;
    private float mDownX;
    private float mDownY;

    public SwipeDetector(View view, SwipeListener listener) {
        mListener = listener;
        // A stroke counts as a swipe once it goes well past the distance a tap may wander.
        mMinDistance = ViewConfiguration.get(view.getContext()).getScaledTouchSlop() * 3;
        view.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates keep the distance independent of where the view is.
                mDownX = event.getRawX();
                mDownY = event.getRawY();
                return false;
            case MotionEvent.ACTION_UP: {
                float dx = event.getRawX() - mDownX;
                float dy = event.getRawY() - mDownY;
                // Strokes shorter than the minimum on both axes fall through as taps. For example,
                // with a touch slop of 8 px the threshold is 24.
                if (Math.max(Math.abs(dx), Math.abs(dy)) < mMinDistance) {
                    return false;
                }
                SwipeType type;
                // Ties go to the vertical axis, so dx 30 with dy -30 reports UP.
                if (Math.abs(dy) >= Math.abs(dx)) {
                    type = dy < 0 ? SwipeType.UP : SwipeType.DOWN;
                } else {
                    type = dx < 0 ? SwipeType.LEFT : SwipeType.RIGHT;
                }
                // The view is told the gesture ended without a click.
                MotionEvent cancel = MotionEvent.obtain(event);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                v.onTouchEvent(cancel);
                cancel.recycle();
                if (mListener != null) {
                    mListener.onSwipe(v, type);
                }
                // Consuming the up event keeps the view's onTouchEvent from receiving it, because
                // a touch listener runs first.
                return true;
            }
            default:
                return false;
        }
    }
}
