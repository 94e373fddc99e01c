/*
 * Offline variant of the base storage location. The inherited methods supply file paths, per-key
 * locks, image removal and the folder deletion; this class points the database bookkeeping at the
 * offline records through the mediators, and adds writing and removing videos. writeVideo and
 * removeVideo both lock on the key's string form, so a write and a delete of the same video never
 * interleave. The database is updated only after the file write or delete has succeeded, which
 * keeps the recorded lengths in step with what is on disk.
 */
package com.garnolin.android.storage;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garnolin.android.ISmugProgressListener;
import com.garnolin.android.ISmugWriteListener;
import com.garnolin.android.data.AlbumImageDataMediator;
import com.garnolin.android.data.ImageDataMediator;
import com.garnolin.android.data.SmugResourceReference;
import com.garnolin.android.utils.SmugLog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Location of the images and videos of albums the user keeps offline.
 */
public class SmugOfflineStorageLocation extends SmugBaseStorageLocation {

    /**
     * Folder name appended to the base storage path for this location.
     */
    private static final String LOCATION_OFFLINE = ".offline";

    @NonNull
    @Override
    public List<SmugResourceReference> getUserStoredImages(@NonNull String nickName) {
        // Returns only the images the mediator lists as offlined for this nickname.
        return AlbumImageDataMediator.getUsersOfflinedImages(nickName);
    }

    @Override
    public void updateImage(@NonNull SmugStorageKey storageKey, int imageLength, boolean clear) {
        // Forwards the image, its size and the stored length to the offline image records. The
        // album part of the key is not used here.
        ImageDataMediator.updateImageOffline(storageKey.mImage, storageKey.mSize, imageLength, clear);
    }

    @Override
    public void removeLocationContents(@Nullable ISmugProgressListener progressListener) {
        // Removes every image the database lists as offlined, for all users, and reports through
        // the listener when one is given.
        removeImages(AlbumImageDataMediator.getOfflinedImages(), progressListener);
    }

    @Override
    public void removeLocation() {
        removeStorageLocation();
    }

    /**
     * Streams the video into its file and records its length. A failed write leaves no partial
     * file behind.
     */
    @Override
    public boolean writeVideo(@NonNull SmugStorageKey storageKey, @NonNull InputStream inputStream, @Nullable ISmugWriteListener writeListener) {
        // The lock key is the storage key's string form, the image URI plus the size. Only writes
        // and deletes of the same image at the same size wait on each other.
        synchronized (getLock(storageKey.toString())) {
            File videoFile = getVideoLocation(storageKey);
            boolean success = false;
            OutputStream out = null;
            try {
                // Buffers writes with the same 8 KB block size that the read loop uses.
                out = new BufferedOutputStream(new FileOutputStream(videoFile), 8192);
                if (writeListener != null) {
                    // Reports zero before the first read, so a listener sees the transfer start
                    // even when the stream yields no bytes.
                    writeListener.onBytesWritten(0);
                }
                byte[] buffer = new byte[8192];
                int sum = 0;
                int count;
                while ((count = inputStream.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    sum += count;
                    if (writeListener != null) {
                        writeListener.onBytesWritten(sum);
                    }
                }
                // The stream is closed inside the try, so a failure while flushing counts as a
                // failed write. Setting out to null afterwards keeps the finally block from
                // closing it a second time.
                out.close();
                out = null;
                // The summed byte count is recorded, with clear set to false, only once the file
                // is complete and closed.
                ImageDataMediator.updateVideoOffline(storageKey.mImage, sum, false);
                success = true;
            } catch (Throwable t) {
                SmugLog.log(t);
            } finally {
                try {
                    // The input stream is closed here on every path, so the caller hands ownership
                    // of it to this method.
                    inputStream.close();
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException ioe) {
                    SmugLog.log(ioe);
                }
                // Any failure, including an exception from the database update, deletes the file.
                // This leaves no video on disk without a recorded length.
                if (!success && videoFile.exists()) {
                    videoFile.delete();
                }
            }
            return success;
        }
    }

    @Override
    public void removeVideo(@NonNull SmugStorageKey storageKey) {
        // The one-argument form always updates the database.
        removeVideo(storageKey, true);
    }

    @Override
    public void removeVideo(@NonNull SmugStorageKey storageKey, boolean updateDb) {
        synchronized (getLock(storageKey.toString())) {
            try {
                File videoFile = getVideoLocation(storageKey);
                // A missing file counts as removed, so the database is still reset when the file
                // was already gone. A failed delete leaves the database untouched.
                boolean success = !videoFile.exists() || videoFile.delete();
                if (success && updateDb) {
                    ImageDataMediator.updateVideoOffline(storageKey.mImage, 0, true);
                }
            } catch (Throwable t) {
                SmugLog.log(t);
            }
        }
    }

    @Nullable
    @Override
    public String getAlbumDirectoryName(@NonNull SmugResourceReference album) {
        // Files are spread by image key, not by album, so albums get no sub-folder here either.
        return null;
    }

    @NonNull
    @Override
    public String getDirectoryName() {
        return LOCATION_OFFLINE;
    }
}
