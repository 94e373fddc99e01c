/*
 * Tells whether a thumbnail bitmap is square, a check callers can make before stretching it; a
 * null bitmap counts as not square.
 */
package com.garnolin.android.utils;

import android.graphics.Bitmap;

/**
 * Helpers for the images of the lightbox.
 */
public final class SmugFolioUtils {

    private SmugFolioUtils() {
    }

    /**
     * @return whether the thumbnail is a square crop (width equals height), which would show the
     * image out of shape if stretched to its full size; false for no bitmap
     */
    public static boolean isSquareThumbnail(Bitmap thumbnail) {
        return thumbnail != null && thumbnail.getWidth() == thumbnail.getHeight();
    }
}
