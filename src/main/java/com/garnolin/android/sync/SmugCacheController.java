/*
 * Trims the disk cache in batches. After each batch the size is measured again through the
 * database rather than worked out by subtracting file sizes. Only display-size files are removed,
 * so thumbnails survive any trim.
 */
package com.garnolin.android.sync;

import android.content.Intent;

import com.garnolin.android.data.ImageDataMediator;
import com.garnolin.android.data.SmugResourceReference;
import com.garnolin.android.storage.ISmugStorageLocation;
import com.garnolin.android.storage.SmugImageUrlSize;
import com.garnolin.android.storage.SmugStorage;
import com.garnolin.android.storage.SmugStorageKey;
import com.garnolin.android.utils.SmugLog;
import com.garnolin.android.utils.SmugSystemUtils;

import java.util.List;

/**
 * Keeps the image cache in bounds: once the cached images take more than the limit (a quarter of
 * it while the device is low on storage), the display-size images used least recently are removed
 * until the cache is back under the limit.
 */
public final class SmugCacheController {

    /**
     * The most the cache may hold, in bytes.
     */
    static final long MAX_CACHE_BYTES = 250L * 1024L * 1024L;

    /**
     * Images removed between two measurements of the cache.
     */
    private static final int REMOVE_BATCH = 25;

    private SmugCacheController() {
    }

    /**
     * Handles the clean-cache action of the sync service.
     */
    public static void process(Intent intent) {
        // On low storage the 250 MB maximum, which is 262,144,000 bytes, becomes a limit of
        // 65,536,000 bytes.
        long limit = SmugSystemUtils.isLowStorage() ? MAX_CACHE_BYTES / 4 : MAX_CACHE_BYTES;
        long size = ImageDataMediator.calculateCacheSize();
        if (size <= limit) {
            return;
        }
        SmugLog.log("SmugCacheController cache holds " + size + " bytes, limit " + limit);
        ISmugStorageLocation cache = SmugStorage.getCacheLocation();
        // The list is fetched once, up front, so images used during the trim keep their earlier
        // place in the order.
        List<SmugResourceReference> images = ImageDataMediator.getLeastAccessedLightboxImagesInCache();
        int index = 0;
        // The loop stops once the size is back under the limit or the list runs out. For example,
        // 60 images are removed in batches of 25, 25 and 10, with a measurement after each batch,
        // and it can stop after any of them.
        while (size > limit && index < images.size()) {
            // min keeps the last batch from running past the end of the list.
            int end = Math.min(images.size(), index + REMOVE_BATCH);
            for (; index < end; index++) {
                // The key carries no album, and removeImage is given the display size only.
                cache.removeImage(new SmugStorageKey(null, images.get(index), SmugImageUrlSize.DISPLAY));
            }
            size = ImageDataMediator.calculateCacheSize();
        }
    }
}
