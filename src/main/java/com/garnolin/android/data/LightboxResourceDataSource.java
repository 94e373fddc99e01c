/*
 * Gives the paging library fixed pages of an image list that is held in memory, for the lightbox.
 * The constructor takes a snapshot of the list. loadInitial always answers from position 0 up to
 * the end of the requested window. loadRange answers any later window. Both are clipped to the
 * snapshot's size. UiThreadExecutor hands paged list updates to the main looper.
 */
package com.garnolin.android.data;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.paging.PositionalDataSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Lightbox pages over a list of images that is already in memory (an album's images, or the
 * images a screen handed over). The list is copied when the source is made, so a page load never
 * sees a change made to the caller's list afterwards; the caller invalidates the source instead,
 * and the next source reads the changed list.
 */
public class LightboxResourceDataSource extends PositionalDataSource<SmugResourceReference> {

    /**
     * Holds the snapshot, or the shared immutable empty list when the constructor gets null; it is
     * only ever read.
     */
    private final List<SmugResourceReference> mResources;

    /**
     * @param resources the images in lightbox order; null gives an empty lightbox
     */
    public LightboxResourceDataSource(List<SmugResourceReference> resources) {
        mResources = resources != null ? new ArrayList<>(resources) : Collections.<SmugResourceReference>emptyList();
    }

    /**
     * The first load always starts at the first image and reaches the requested position, so each
     * page keeps its index in the list across invalidations.
     */
    @Override
    public void loadInitial(@NonNull LoadInitialParams params, @NonNull LoadInitialCallback<SmugResourceReference> callback) {
        // Example: with a requested start of 40, a load size of 20 and 50 images, end is min(50,
        // 60) = 50, so all 50 images from index 0 are returned. A negative requested start counts
        // as 0.
        int end = Math.min(mResources.size(), Math.max(0, params.requestedStartPosition) + params.requestedLoadSize);
        callback.onResult(new ArrayList<>(mResources.subList(0, end)), 0);
    }

    @Override
    public void loadRange(@NonNull LoadRangeParams params, @NonNull LoadRangeCallback<SmugResourceReference> callback) {
        // Clipping start to the size turns a window past the end into an empty page rather than an
        // out-of-range subList call.
        int start = Math.min(params.startPosition, mResources.size());
        int end = Math.min(mResources.size(), start + params.loadSize);
        callback.onResult(new ArrayList<>(mResources.subList(start, end)));
    }

    /**
     * Runs each command on the main thread; the lightbox hands it the paged list updates.
     */
    public static class UiThreadExecutor implements Executor {

        /**
         * One handler serves the executor's whole lifetime. Because post only queues the command,
         * the command runs later even when execute is called on the main thread.
         */
        private final Handler mHandler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(@NonNull Runnable command) {
            mHandler.post(command);
        }
    }
}
