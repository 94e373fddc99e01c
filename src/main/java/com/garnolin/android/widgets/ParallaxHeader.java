/*
 * Shifts the header's children down by half of how far the header has scrolled above the list's
 * top, so its content lags behind the row. The list drives this through the listener from
 * getOnScrollListener. reset and disableParallaxEffect clear the shift, and while the effect is
 * disabled the listener does nothing.
 */
package com.garnolin.android.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The header shown as the first row of a list. While the list scrolls it off the top, its content
 * moves at half the speed of the list, so the header seems to slide away behind the rows.
 */
public class ParallaxHeader extends FrameLayout {
    private static final float PARALLAX_RATE = 0.5f;

    private boolean mParallaxDisabled;

    public ParallaxHeader(Context context) {
        super(context);
    }

    public ParallaxHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ParallaxHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @return a listener to add to the list this header is a row of; it moves the header's
     * content as the list scrolls
     */
    public RecyclerView.OnScrollListener getOnScrollListener() {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Does nothing while the effect is disabled, and whenever this header is not a
                // direct child of the list that scrolled.
                if (mParallaxDisabled || getParent() != recyclerView) {
                    return;
                }
                // getTop goes negative as the row leaves the top: at a top of -80 the children
                // move down 40 pixels, and a row still at or below the top gives 0.
                applyOffset(Math.max(0, -getTop()));
            }
        };
    }

    /**
     * Puts the content back in place, as with the header fully shown.
     */
    public void reset() {
        applyOffset(0);
    }

    /**
     * Turns the parallax movement off (the header then scrolls like any row) or back on.
     */
    public void disableParallaxEffect(boolean disable) {
        mParallaxDisabled = disable;
        if (disable) {
            reset();
        }
    }

    private void applyOffset(int scrolledOff) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setTranslationY(scrolledOff * PARALLAX_RATE);
        }
    }
}
