/*
 * A LinearLayout that adds only a default orientation for instances built in code.
 */
package com.garnolin.android.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The row holding the edit buttons (select, delete) shown over a piece of content while it is
 * being edited; the buttons are laid out side by side.
 */
public class ContentEditButtonHolder extends LinearLayout {

    public ContentEditButtonHolder(Context context) {
        this(context, null);
    }

    public ContentEditButtonHolder(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ContentEditButtonHolder(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Only instances built without XML attributes set the orientation here. Inflated ones keep
        // whatever their layout declares.
        if (attrs == null) {
            setOrientation(HORIZONTAL);
        }
    }
}
