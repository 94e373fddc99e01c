/*
 * An immutable pixel width and height pair; the constructor sets both fields once and nothing
 * changes them afterwards.
 */
package com.garnolin.android.storage;

/**
 * A width and height in pixels, such as the area a header image must fill.
 */
public class SmugImageSize {
    public final int mWidth;
    public final int mHeight;

    public SmugImageSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }
}
