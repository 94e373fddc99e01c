/*
 * Runs the offline-size sum on a background thread and hands the byte total back as the task's
 * Long result.
 */
package com.garnolin.android.tasks;

import com.garnolin.android.data.ImageDataMediator;

/**
 * Adds up the bytes the images kept offline take on the device (thumbnails, display images and
 * videos), for the offline list's used-space bar.
 */
public class SmugLoadOfflineSize extends SmugBaseTask<Void, Void, Long> {

    public static final String FRAGMENT_TAG = SmugLoadOfflineSize.class.getName();

    @Override
    protected Long doInBackground(Void... params) {
        return ImageDataMediator.calculateOfflineSize();
    }
}
