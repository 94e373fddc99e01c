/*
 * Pads its top by the window's top system inset each time insets arrive, keeping its original top
 * padding as the base.
 */
package com.garnolin.android.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.WindowInsets;
import android.widget.FrameLayout;


/**
 * A FrameLayout that keeps its content below the status bar: the top window inset it is given
 * is added to its own top padding.
 */
public class IndentForStatusBarFrameLayout extends FrameLayout {
    private final int mBasePaddingTop;

    public IndentForStatusBarFrameLayout(Context context) {
        this(context, null);
    }

    public IndentForStatusBarFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndentForStatusBarFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Captured once, including any XML padding, so insets never add up: base 16 with inset 63
        // gives 79, and a later inset of 0 gives 16 again.
        mBasePaddingTop = getPaddingTop();
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        setPadding(getPaddingLeft(), mBasePaddingTop + insets.getSystemWindowInsetTop(),
                getPaddingRight(), getPaddingBottom());
        // Returned unconsumed so that children still see the insets.
        return insets;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Asks for insets again on attach, so a layout added after insets were dispatched still
        // gets padded.
        requestApplyInsets();
    }
}
