/*
 * Cache variant of the base storage: it keeps images directly under ".cache" with no album
 * subfolders. It records byte lengths through ImageDataMediator.updateImageCached and lists cached
 * images through AlbumImageDataMediator, so clearing one user or the whole cache goes through the
 * base removeImages. Writing a video throws, and removing one does nothing.
 */
package com.garnolin.android.storage;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garnolin.android.ISmugProgressListener;
import com.garnolin.android.ISmugWriteListener;
import com.garnolin.android.data.AlbumImageDataMediator;
import com.garnolin.android.data.ImageDataMediator;
import com.garnolin.android.data.SmugResourceReference;

import java.io.InputStream;
import java.util.List;

public class SmugCacheStorageLocation extends SmugBaseStorageLocation {

    private static final String LOCATION_CACHE = ".cache";

    @NonNull
    @Override
    public List<SmugResourceReference> getUserStoredImages(@NonNull String nickName) {
        // Feeds the base removeUser the images recorded as cached for this nickname.
        return AlbumImageDataMediator.getUsersCachedImages(nickName);
    }

    @Override
    public void updateImage(@NonNull SmugStorageKey storageKey, int imageLength, boolean clear) {
        // clear is true when the base class deletes an image, and then the length passed is 0.
        ImageDataMediator.updateImageCached(storageKey.mImage, storageKey.mSize, imageLength, clear);
    }

    @Override
    public void removeLocationContents(@Nullable ISmugProgressListener progressListener) {
        // Clears every cached image, with progress reported as a percentage.
        removeImages(AlbumImageDataMediator.getCachedImages(), progressListener);
    }

    @Override
    public void removeLocation() {
        // Deletes the ".cache" tree from disk and forgets the resolved root.
        removeStorageLocation();
    }

    @Override
    public boolean writeVideo(@NonNull SmugStorageKey storageKey, @NonNull InputStream inputStream, @Nullable ISmugWriteListener writeListener) {
        throw new UnsupportedOperationException("Cannot write video to cache location");
    }

    @Override
    public void removeVideo(@NonNull SmugStorageKey storageKey) {
        removeVideo(storageKey, true);
    }

    @Override
    public void removeVideo(@NonNull SmugStorageKey storageKey, boolean updateDb) {
        // videos are never written to the cache location, so there is nothing to remove
    }

    @Nullable
    @Override
    public String getAlbumDirectoryName(@NonNull SmugResourceReference album) {
        // Does not currently maintain folder structure in cache, so we return null (no subfolder)
        return null;
    }

    @NonNull
    @Override
    public String getDirectoryName() {
        return LOCATION_CACHE;
    }
}
