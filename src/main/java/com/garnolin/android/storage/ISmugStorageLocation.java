package com.garnolin.android.storage;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garnolin.android.ISmugProgressListener;
import com.garnolin.android.ISmugWriteListener;
import com.garnolin.android.data.SmugResourceReference;

import java.io.File;
import java.io.InputStream;
import java.util.List;

/**
 * A folder on the device where image and video files are kept, such as the cache or the offline
 * store. Files are addressed by storage key (album, image and size).
 */
public interface ISmugStorageLocation {

    /**
     * Whether the image file for the key exists here.
     */
    boolean hasImage(@NonNull SmugStorageKey storageKey);

    /**
     * Decodes the stored image, or returns null when it is not here.
     */
    @Nullable
    Bitmap readImage(@NonNull SmugStorageKey storageKey);

    /**
     * Moves the stored image to another location, which then records it. Returns false when there
     * is nothing to move or the move failed.
     */
    boolean moveImage(@NonNull SmugStorageKey storageKey, @NonNull ISmugStorageLocation newStorageLocation);

    /**
     * Writes the stream as the image for the key and records it. Returns true on success.
     */
    boolean writeImage(@NonNull SmugStorageKey storageKey, @NonNull InputStream inputStream, @Nullable ISmugWriteListener writeListener);

    /**
     * Writes the stream as the video for the key and records it. Returns true on success.
     */
    boolean writeVideo(@NonNull SmugStorageKey storageKey, @NonNull InputStream inputStream, @Nullable ISmugWriteListener writeListener);

    /**
     * Removes every image stored here for the user.
     */
    void removeUser(@NonNull String nickName, @Nullable ISmugProgressListener progressListener);

    /**
     * Removes the display and thumbnail images and the video of each image.
     */
    void removeImages(@NonNull List<SmugResourceReference> images, @Nullable ISmugProgressListener progressListener);

    /**
     * Removes the image file and clears its record.
     */
    void removeImage(@NonNull SmugStorageKey storageKey);

    /**
     * Removes the image file, clearing its record only when updateDb is set.
     */
    void removeImage(@NonNull SmugStorageKey storageKey, boolean updateDb);

    /**
     * Removes the video file and clears its record.
     */
    void removeVideo(@NonNull SmugStorageKey storageKey);

    /**
     * Removes the video file, clearing its record only when updateDb is set.
     */
    void removeVideo(@NonNull SmugStorageKey storageKey, boolean updateDb);

    /**
     * The file where the image for the key is (or would be) stored.
     */
    @NonNull
    File getImageLocation(@NonNull SmugStorageKey storageKey);

    /**
     * The file where the video for the key is (or would be) stored.
     */
    @NonNull
    File getVideoLocation(@NonNull SmugStorageKey storageKey);

    /**
     * Whether this location lies outside the default storage path (for example on an SD card).
     */
    boolean isStorageOnSDCard();

    /**
     * Free bytes on the volume holding this location.
     */
    long getFreeSpace();

    /**
     * Total bytes of the volume holding this location.
     */
    long getTotalSpace();

    /**
     * The images of the user that this location holds.
     */
    @NonNull
    List<SmugResourceReference> getUserStoredImages(@NonNull String nickName);

    /**
     * Records (or, with clear, forgets) that the image for the key is stored with this length.
     */
    void updateImage(@NonNull SmugStorageKey storageKey, int imageLength, boolean clear);

    /**
     * Removes every image this location holds.
     */
    void removeLocationContents(@Nullable ISmugProgressListener progressListener);

    /**
     * Deletes the location's folder and everything in it.
     */
    void removeLocation();

    /**
     * The sub-folder used for an album's files here, or null when albums get none.
     */
    @Nullable
    String getAlbumDirectoryName(@NonNull SmugResourceReference album);

    /**
     * The name of this location's folder under the base storage path.
     */
    @NonNull
    String getDirectoryName();
}
