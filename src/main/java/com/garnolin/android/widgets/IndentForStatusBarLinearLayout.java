/*
 * Pads its top by the window's top system inset each time insets arrive, then passes the same
 * insets to any registered listeners. This lets other code react once the real top inset is known.
 * The top padding from creation stays the base, so repeated insets replace the extra padding
 * instead of adding to it.
 */
package com.garnolin.android.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowInsets;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A LinearLayout that keeps its content below the status bar: the top window inset it is given
 * is added to its own top padding.
 */
public class IndentForStatusBarLinearLayout extends LinearLayout {
    private final int mBasePaddingTop;
    private final List<View.OnApplyWindowInsetsListener> mSubWindowInsetListeners = new ArrayList<>();

    public IndentForStatusBarLinearLayout(Context context) {
        this(context, null);
    }

    public IndentForStatusBarLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndentForStatusBarLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Captured once, including any XML padding: base 16 with inset 63 gives 79, and a later
        // inset of 0 gives 16 again. A top padding set later by other code is overwritten on the
        // next insets.
        mBasePaddingTop = getPaddingTop();
    }

    /**
     * Adds a listener also told each time window insets reach this layout, e.g. to size a view by
     * the real top inset once it is known.
     */
    public void addSubWindowInsetListener(View.OnApplyWindowInsetsListener listener) {
        // Null listeners are ignored, and listeners stay registered for the layout's lifetime.
        if (listener != null) {
            mSubWindowInsetListeners.add(listener);
        }
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        setPadding(getPaddingLeft(), mBasePaddingTop + insets.getSystemWindowInsetTop(),
                getPaddingRight(), getPaddingBottom());
        // Listeners run after this layout's padding is set, each given this layout and the same
        // insets, and their return values are ignored. A copy is iterated so that a listener may
        // add another without breaking the loop.
        for (View.OnApplyWindowInsetsListener listener : new ArrayList<>(mSubWindowInsetListeners)) {
            listener.onApplyWindowInsets(this, insets);
        }
        // Returned unconsumed so that children still see the insets.
        return insets;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Asks for insets again on attach, so a layout added after insets were dispatched is still
        // padded and its listeners are still told.
        requestApplyInsets();
    }
}
