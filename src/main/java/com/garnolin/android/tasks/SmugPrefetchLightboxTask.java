/*
 * Each run covers at most one window, from the start position up to getNumberToPrefetch pages or
 * the list's end. Each page's image is resolved through SmugPrefetchThumbnailsTask.getImage and
 * stored at display size, with the gallery as part of the storage key. Cancelling stops the loop
 * before the next page.
 */
package com.garnolin.android.tasks;

import com.garnolin.android.data.AlbumDataMediator;
import com.garnolin.android.data.SmugAccount;
import com.garnolin.android.data.SmugResourceReference;
import com.garnolin.android.storage.SmugImageUrlSize;
import com.garnolin.android.utils.SmugSystemUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches ahead the display-size images of a window of lightbox pages, from a start position on,
 * into the cache location, so paging to them shows them at once. Images already stored are
 * skipped.
 */
public class SmugPrefetchLightboxTask extends SmugBaseTask<Void, Void, Void> {

    public static final String FRAGMENT_TAG = SmugPrefetchLightboxTask.class.getName();

    private static final int NUMBER_TO_PREFETCH = 10;
    private static final int NUMBER_TO_PREFETCH_LOW_HEAP = 4;

    private final SmugAccount mAccount;
    private final int mAlbumId;
    private final List<SmugResourceReference> mResources;
    private final int mStartPosition;

    /**
     * @param albumId       row id of the gallery the images belong to, or -1
     * @param resources     the lightbox's images
     * @param startPosition the first page of the window
     */
    public SmugPrefetchLightboxTask(SmugAccount account, int albumId, List<SmugResourceReference> resources,
            int startPosition) {
        mAccount = account;
        mAlbumId = albumId;
        mResources = resources != null ? new ArrayList<>(resources) : new ArrayList<SmugResourceReference>();
        mStartPosition = Math.max(0, startPosition);
    }

    /**
     * @return how many pages a prefetch window holds: fewer on a device with little memory
     */
    public static int getNumberToPrefetch() {
        return SmugSystemUtils.isLowHeap() ? NUMBER_TO_PREFETCH_LOW_HEAP : NUMBER_TO_PREFETCH;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // An id of -1, or one no longer stored, gives a null gallery, which the storage key
        // receives as it is.
        SmugResourceReference album = mAlbumId > -1 ? AlbumDataMediator.getAlbumRef(mAlbumId) : null;
        // The window end is capped at the list size. With 25 images, start 20 and a window of 10,
        // pages 20 to 24 are fetched; with start 30 the loop does not run.
        int end = Math.min(mResources.size(), mStartPosition + getNumberToPrefetch());
        for (int i = mStartPosition; i < end && !isCancelled(); i++) {
            SmugResourceReference image = SmugPrefetchThumbnailsTask.getImage(mAccount, mResources.get(i));
            if (image != null) {
                SmugPrefetchThumbnailsTask.storeImage(album, image, SmugImageUrlSize.DISPLAY, this);
            }
        }
        return null;
    }
}
