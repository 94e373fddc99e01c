/*
 * Holds fixed pool sizes and millisecond delays as constants that other classes read directly;
 * changing one changes the concurrency or timing of every pool or task that uses it. Being
 * compile-time constants, they are inlined into Java callers, so those callers must be recompiled
 * to see a new value.
 */
package com.garnolin.android.utils;

/**
 * Thread pool sizes and delays shared across the app.
 */
public class SmugThreadUtils {
    /** Threads loading images into views. */
    public static final int POOL_SIZE_LOAD_IMAGE_VIEWS = 4;
    /** Threads downloading content for offline use. */
    public static final int POOL_SIZE_OFFLINE = 2;
    /** Threads fetching the lightbox's neighbouring images ahead. */
    public static final int POOL_SIZE_PREFETCH_LIGHTBOX = 2;
    /** Threads fetching thumbnails ahead. */
    public static final int POOL_SIZE_PREFETCH_THUMBNAILS = 2;
    /** Uploads running at the same time. */
    public static final int POOL_SIZE_UPLOADS = 2;

    /** Delay before the checks run after the app starts, in milliseconds. */
    public static final long DELAY_STARTUP_CHECKS = 2000;
    /** Delay before background work a screen starts, so the screen draws first, in milliseconds. */
    public static final long DELAY_BACKGROUND_WORK = 1000;
    /** Delay before a changed highlight image is loaded again, in milliseconds. */
    public static final long DELAY_HIGHLIGHT_IMAGE_REFRESH = 3000;
    /** Delay before a header image is loaded, in milliseconds. */
    public static final long DELAY_HEADER_IMAGE_LOAD = 250;

    /**
     * The private constructor keeps the class from being instantiated; only its static constants
     * are used.
     */
    private SmugThreadUtils() {
    }
}
