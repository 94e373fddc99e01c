/*
 * Enumerates the two stored image sizes. The constants are compared by identity in keys, and their
 * names form part of key strings.
 */
package com.garnolin.android.storage;

/**
 * The two sizes the app keeps of an image: a small thumbnail for grids and a display size for the
 * lightbox. The name is part of stored file names and memory-cache keys.
 */
public enum SmugImageUrlSize {
    DISPLAY,
    THUMBNAIL
}
