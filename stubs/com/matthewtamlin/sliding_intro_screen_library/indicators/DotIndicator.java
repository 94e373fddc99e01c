/*
 * Stand-in for DotIndicator of the sliding-intro-screen library
 * (com.matthewtamlin.sliding_intro_screen_library), which no registry serves. The intro screen
 * (layout intro, SmugIntro) uses it as a row of page dots: one dot per card, the current one
 * drawn larger and opaque.
 */
package com.matthewtamlin.sliding_intro_screen_library.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal row of dots marking which of several items is selected.
 */
public class DotIndicator extends View {
    private static final float DOT_RADIUS_DP = 3f;
    private static final float SELECTED_DOT_RADIUS_DP = 5f;
    private static final float SPACING_DP = 10f;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;
    private int mNumberOfItems = 1;
    private int mSelectedItem;
    private int mTransitionDuration = 200;

    /** Creates an indicator from code. */
    public DotIndicator(Context context) {
        this(context, null);
    }

    /** Creates an indicator from a layout. */
    public DotIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only the plain View attributes in attrs reach super; the library's own dot size, colour
        // and spacing attributes are ignored here, and the constants above fix them.
        mDensity = context.getResources().getDisplayMetrics().density;
        mPaint.setColor(Color.DKGRAY);
    }

    /** Sets how many dots are shown; the selection is kept within range. */
    public void setNumberOfItems(int numberOfItems) {
        mNumberOfItems = Math.max(0, numberOfItems);
        if (mSelectedItem >= mNumberOfItems) {
            mSelectedItem = Math.max(0, mNumberOfItems - 1);
        }
        requestLayout();
        invalidate();
    }

    /** Returns how many dots are shown. */
    public int getNumberOfItems() {
        return mNumberOfItems;
    }

    /**
     * Marks one dot as selected. The stand-in always changes at once; {@code animate} and the
     * transition duration are kept for the callers only.
     */
    public void setSelectedItem(int index, boolean animate) {
        if (index < 0 || index >= mNumberOfItems) {
            throw new IndexOutOfBoundsException("index " + index + " of " + mNumberOfItems);
        }
        mSelectedItem = index;
        invalidate();
    }

    /** Returns the index of the selected dot. */
    public int getSelectedItem() {
        return mSelectedItem;
    }

    /** Sets the length of the selection change animation, in milliseconds. */
    public void setTransitionDuration(int transitionDurationMs) {
        mTransitionDuration = transitionDurationMs;
    }

    /** Returns the length of the selection change animation, in milliseconds. */
    public int getTransitionDuration() {
        return mTransitionDuration;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (mNumberOfItems * SPACING_DP * mDensity * 2) + getPaddingLeft() + getPaddingRight();
        int height = (int) (SELECTED_DOT_RADIUS_DP * 2 * mDensity) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float step = SPACING_DP * 2 * mDensity;
        float start = (getWidth() - step * mNumberOfItems) / 2f + step / 2f;
        float centerY = getHeight() / 2f;
        for (int i = 0; i < mNumberOfItems; i++) {
            boolean selected = i == mSelectedItem;
            mPaint.setAlpha(selected ? 255 : 128);
            float radius = (selected ? SELECTED_DOT_RADIUS_DP : DOT_RADIUS_DP) * mDensity;
            canvas.drawCircle(start + i * step, centerY, radius, mPaint);
        }
    }
}
