/*
 * Fades this CollapsingToolbarLayout's parallax children as its AppBarLayout parent collapses.
 * When attached directly inside an AppBarLayout it registers one offset listener and removes it
 * again on detach. Each offset change turns the bar's collapse into a fraction and sets every
 * parallax-mode child's alpha to match. The built-in collapsing title is switched off when the
 * view is constructed.
 */
package com.garnolin.android.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

/**
 * A collapsing toolbar whose header content (children laid out with collapse mode "parallax")
 * fades out as it collapses, on top of sliding at the parallax rate. It draws no collapsing title
 * of its own: the screen shows its title in its own views.
 */
public class ParallaxCollapsingToolbarLayout extends CollapsingToolbarLayout {
    /**
     * Created on the first attach and kept afterwards, so the same instance that was added is the
     * one removed on detach and re-added on a later attach.
     */
    private AppBarLayout.OnOffsetChangedListener mOffsetListener;

    public ParallaxCollapsingToolbarLayout(Context context) {
        this(context, null);
    }

    public ParallaxCollapsingToolbarLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ParallaxCollapsingToolbarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTitleEnabled(false);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewParent parent = getParent();
        if (parent instanceof AppBarLayout) {
            if (mOffsetListener == null) {
                mOffsetListener = (appBarLayout, verticalOffset) -> fadeParallaxChildren(verticalOffset);
            }
            ((AppBarLayout) parent).addOnOffsetChangedListener(mOffsetListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        ViewParent parent = getParent();
        if (parent instanceof AppBarLayout && mOffsetListener != null) {
            ((AppBarLayout) parent).removeOnOffsetChangedListener(mOffsetListener);
        }
        super.onDetachedFromWindow();
    }

    private void fadeParallaxChildren(int verticalOffset) {
        // The header is gone once the bar is down to the pinned toolbar's height.
        int range = getHeight() - getMinimumHeight();
        // Fraction collapsed, from 0 to 1. With height 300 and minimum height 100 the range is
        // 200, so an offset of -50 gives 0.25 and an alpha of 0.75. A zero or negative range
        // leaves the children fully opaque.
        float collapsed = range > 0 ? Math.min(1f, Math.abs(verticalOffset) / (float) range) : 0f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getLayoutParams() instanceof LayoutParams
                    && ((LayoutParams) child.getLayoutParams()).getCollapseMode() == LayoutParams.COLLAPSE_MODE_PARALLAX) {
                child.setAlpha(1f - collapsed);
            }
        }
    }
}
