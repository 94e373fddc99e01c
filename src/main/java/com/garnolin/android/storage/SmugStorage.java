/*
 * Holds one shared instance of each storage location for the whole process, and resolves an image
 * to whichever location holds its file. The two instances are created when the class loads, and
 * the getters return them as they are.
 */
package com.garnolin.android.storage;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;

/**
 * The app's two storage locations: the cache and the offline store.
 */
public final class SmugStorage {

    /**
     * Both fields are static finals, so every caller works with the same two location objects.
     */
    private static final ISmugStorageLocation sCacheLocation = new SmugCacheStorageLocation();
    private static final ISmugStorageLocation sOfflineLocation = new SmugOfflineStorageLocation();

    private SmugStorage() {
    }

    @NonNull
    public static ISmugStorageLocation getCacheLocation() {
        return sCacheLocation;
    }

    @NonNull
    public static ISmugStorageLocation getOfflineLocation() {
        return sOfflineLocation;
    }

    /**
     * The stored file of the image, looked for in the offline store first and then in the cache.
     * Returns null when neither holds it.
     */
    @Nullable
    public static File getImageFile(@NonNull SmugStorageKey storageKey) {
        // The offline store is checked first, so a kept copy wins over a cached one. Each hasImage
        // check is followed by a second call that builds the path.
        if (sOfflineLocation.hasImage(storageKey)) {
            return sOfflineLocation.getImageLocation(storageKey);
        }
        if (sCacheLocation.hasImage(storageKey)) {
            return sCacheLocation.getImageLocation(storageKey);
        }
        return null;
    }
}
