/*
 * A plain holder for two overlay views, filled and read by the code that sets the tag; it has no
 * behaviour of its own.
 */
package com.garnolin.android.widgets;

import android.widget.ImageView;

/**
 * Tag set on an image view that images are loaded into, giving the views drawn over it: the icon
 * overlay and the background of its title. Subclasses add what their rows need.
 */
public class SmugImageViewTag {
    public ImageView mIconOverlay;
    public ImageView mTitleBackground;
}
