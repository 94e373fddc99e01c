/*
 * Holds only the fragment tag the upload queue screen cancels its load under; the class cannot be
 * instantiated.
 */
package com.garnolin.android.tasks;

/**
 * The tag under which the upload queue screen's load would run; the screen cancels whatever runs
 * under it when it stops. The screen reads its queue itself, so only the tag is needed.
 */
public final class SmugUploadQueueTask {

    public static final String FRAGMENT_TAG = SmugUploadQueueTask.class.getName();

    private SmugUploadQueueTask() {
    }
}
