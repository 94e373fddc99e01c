/*
 * Holds only a tag string, built from the class's own name, that settings loads run under; the
 * private constructor stops instances.
 */
package com.garnolin.android.tasks;

/**
 * The tag under which a folder or gallery's settings load for editing (SmugLoadGallerySettingsTask
 * runs under it). A screen's cancelPendingTasks leaves it alone, so leaving the screen does not
 * stop the load that opens the settings screen.
 */
public final class SmugLoadNodeSettingsTask {

    public static final String FRAGMENT_TAG = SmugLoadNodeSettingsTask.class.getName();

    private SmugLoadNodeSettingsTask() {
    }
}
