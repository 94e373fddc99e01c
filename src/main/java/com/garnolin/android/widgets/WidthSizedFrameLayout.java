/*
 * Passes the width measure spec as the height spec as well, so the height is measured under
 * exactly the same constraint as the width.
 */
package com.garnolin.android.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout whose height follows its width, so a grid cell is square whatever its column
 * width.
 */
public class WidthSizedFrameLayout extends FrameLayout {

    public WidthSizedFrameLayout(Context context) {
        super(context);
    }

    public WidthSizedFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WidthSizedFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width decides both sides.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
