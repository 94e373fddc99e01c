/*
 * Stores downloaded images as files and keeps each file's byte length on record through the
 * subclass's updateImage. Each image lives at a path built from the last segment of its ImageUri
 * plus the size, inside a hidden per-letter subfolder of a root folder. The root is the user's
 * chosen storage path, or the default path, followed by the subclass's directory name. Every read,
 * write, move and delete of one image runs under a lock object looked up by the storage key's
 * string. When a missing custom folder forces a fallback to the default path, a single dialog is
 * shown, guarded by the "sdcard.went.missing" preference.
 */
package com.garnolin.android.storage;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.LruCache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.util.ByteArrayPool;
import com.garnolin.android.ISmugProgressListener;
import com.garnolin.android.ISmugWriteListener;
import com.garnolin.android.R;
import com.garnolin.android.SmugApplication;
import com.garnolin.android.data.AlbumDataMediator;
import com.garnolin.android.data.ImageDataMediator;
import com.garnolin.android.data.SmugPreferences;
import com.garnolin.android.data.SmugResourceReference;
import com.garnolin.android.utils.SmugBitmapUtils;
import com.garnolin.android.utils.SmugDialogUtils;
import com.garnolin.android.utils.SmugLog;
import com.garnolin.android.utils.SmugStorageUtils;
import com.garnolin.android.utils.SmugThreadUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public abstract class SmugBaseStorageLocation implements ISmugStorageLocation {
    /**
     * Maps each storage key string to the object that callers synchronize on, with at most
     * getLockCount() entries before the least recently used are evicted.
     */
    private static final LruCache<String, Object> mLocks = new LruCache<>(getLockCount());
    /**
     * Serializes the check-and-set of "sdcard.went.missing" so that concurrent fallbacks post only
     * one dialog.
     */
    private static final Object sStorageMissingLock = new Object();

    /**
     * The preference value the cached root was computed from, or null when the default path is in
     * use.
     */
    private String mCachedPreferenceStorageLocation;
    /**
     * Cached root folder; removeStorageLocation sets it to null so the next getStorageLocation
     * recomputes it.
     */
    private File mCalculatedLocationFile;

    /**
     * Twice the combined size of the four worker pools, so for example pools of 4, 2, 2 and 2
     * threads give a capacity of 20 locks.
     */
    private static int getLockCount() {
        return 2 * (SmugThreadUtils.POOL_SIZE_LOAD_IMAGE_VIEWS + SmugThreadUtils.POOL_SIZE_OFFLINE +
                SmugThreadUtils.POOL_SIZE_PREFETCH_LIGHTBOX + SmugThreadUtils.POOL_SIZE_PREFETCH_THUMBNAILS);
    }

    @NonNull
    public static Object getLock(@NonNull String storageKey) {
        // Holding mLocks across the get and the put makes two threads asking for the same new key
        // receive one shared object.
        synchronized (mLocks) {
            Object lock = mLocks.get(storageKey);
            if (lock == null) {
                lock = new Object();
                mLocks.put(storageKey, lock);
            }
            return lock;
        }
    }

    @Override
    public boolean hasImage(@NonNull SmugStorageKey storageKey) {
        synchronized (getLock(storageKey.toString())) {
            // The check runs under the key's lock, so it never sees a file that another thread is
            // in the middle of writing or deleting.
            return getImageLocation(storageKey).exists();
        }
    }

    @Nullable
    @Override
    public Bitmap readImage(@NonNull SmugStorageKey storageKey) {
        synchronized (getLock(storageKey.toString())) {
            File imageFile = getImageLocation(storageKey);
            if (imageFile.exists()) {
                // Returns null when no file exists; decoding is left to SmugBitmapUtils.
                return SmugBitmapUtils.readBitmap(imageFile);
            }
            return null;
        }
    }

    @Override
    public boolean moveImage(@NonNull SmugStorageKey smugStorageKey, @NonNull ISmugStorageLocation newStorageLocation) {
        synchronized (getLock(smugStorageKey.toString())) {
            // hasImage takes the same lock again, which is allowed because Java monitors are
            // reentrant. The destination shares that lock too, since locks are keyed by the key's
            // string and not by location.
            if (hasImage(smugStorageKey)) {
                File currentImageFile = getImageLocation(smugStorageKey);
                File newImageFile = newStorageLocation.getImageLocation(smugStorageKey);
                // Any existing target is deleted first, because File.renameTo can fail when the
                // destination already exists.
                if (newImageFile.exists()) {
                    newImageFile.delete();
                }
                boolean success = currentImageFile.renameTo(newImageFile);
                if (success) {
                    // Only the destination location's record is written here, with the moved
                    // file's length.
                    newStorageLocation.updateImage(smugStorageKey, (int)newImageFile.length(), false);
                }
                return success;
            }
        }
        return false;
    }

    @Override
    public boolean writeImage(@NonNull SmugStorageKey storageKey, @NonNull InputStream inputStream, @Nullable ISmugWriteListener writeListener) {
        synchronized (getLock(storageKey.toString())) {
            // The buffer is borrowed from Glide's shared pool and handed back in the finally block
            // on every path.
            ByteArrayPool poolInstance = ByteArrayPool.get();
            byte[] buffer = poolInstance.getBytes();
            boolean success = false;

            File imageFile = null;
            FileOutputStream fileOutputStream = null;
            BufferedOutputStream bufferedFileOutputStream = null;

            try {
                imageFile = getImageLocation(storageKey);
                fileOutputStream = new FileOutputStream(imageFile);
                bufferedFileOutputStream = new BufferedOutputStream(fileOutputStream, 8192);

                if (writeListener != null) {
                    // A 0 is reported before any read, so the listener sees a start even when the
                    // stream turns out to be empty.
                    writeListener.onBytesWritten(0);
                }

                // Running byte total: it is passed to each progress callback and finally recorded
                // as the image length.
                int sum = 0;
                int count;
                while ((count = inputStream.read(buffer)) != -1) {
                    bufferedFileOutputStream.write(buffer, 0, count);
                    sum += count;
                    if (writeListener != null) {
                        writeListener.onBytesWritten(sum);
                    }
                }
                bufferedFileOutputStream.flush();
                // Each stream is closed here and its variable set to null so the finally block
                // doesn't close it a second time. This method also closes the caller's input
                // stream.
                bufferedFileOutputStream.close();
                bufferedFileOutputStream = null;
                fileOutputStream.flush();
                fileOutputStream.close();
                fileOutputStream = null;
                inputStream.close();
                inputStream = null;
                // The length is recorded only once both output streams are closed, so it matches
                // the finished file.
                updateImage(storageKey, sum, false);
                success = true;
            } catch (IOException ioe) {
                // drop the partially written file
                if (imageFile != null && imageFile.exists()) {
                    imageFile.delete();
                }
                SmugLog.log(ioe);
            } catch (Throwable t) {
                SmugLog.log(t);
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (bufferedFileOutputStream != null) {
                        bufferedFileOutputStream.close();
                    }
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                } catch (IOException ioex) {
                    SmugLog.log(ioex);
                }
                poolInstance.releaseBytes(buffer);
            }
            return success;
        }
    }

    @Override
    public void removeUser(@NonNull String nickName, @Nullable ISmugProgressListener progressListener) {
        List<SmugResourceReference> imagesToRemove = getUserStoredImages(nickName);
        removeImages(imagesToRemove, progressListener);
    }

    @Override
    public void removeImages(@NonNull List<SmugResourceReference> images, @Nullable ISmugProgressListener progressListener) {
        int currentCount = 0;
        int lastPercent = 0;
        for (SmugResourceReference imageToRemove : images) {
            // Both keys and the video key for an image are built with the album looked up by the
            // image's AlbumId.
            SmugResourceReference album = AlbumDataMediator.getAlbumRef(imageToRemove.getInt("AlbumId"));
            if (album == null) {
                SmugLog.log("ERROR - album null during delete: " + imageToRemove.getInt("AlbumId"));
            }
            removeImage(new SmugStorageKey(album, imageToRemove, SmugImageUrlSize.DISPLAY));
            removeImage(new SmugStorageKey(album, imageToRemove, SmugImageUrlSize.THUMBNAIL));
            // remove display-sized videos
            removeVideo(new SmugStorageKey(album, imageToRemove, SmugImageUrlSize.DISPLAY));

            currentCount++;
            if (progressListener != null) {
                // Integer percent, so with 3 images the listener gets 33, 66 and 100. Reporting
                // only on change limits it to at most 100 calls however long the list is.
                int percent = (currentCount * 100)/images.size();
                if (lastPercent != percent) {
                    progressListener.onProgressChanged(percent);
                    lastPercent = percent;
                }
            }
        }
    }

    @Override
    public void removeImage(@NonNull SmugStorageKey storageKey) {
        // This form always clears the stored record as well.
        removeImage(storageKey, true);
    }

    @Override
    public void removeImage(@NonNull SmugStorageKey storageKey, boolean updateDb) {
        synchronized (getLock(storageKey.toString())) {
            try {
                File imageLocation = getImageLocation(storageKey);
                // A missing file counts as success, so the record is still cleared when the file
                // was already gone.
                boolean success = !imageLocation.exists() || imageLocation.delete();
                if (success && updateDb) {
                    updateImage(storageKey, 0, true);
                }
            } catch (Throwable t) {
                SmugLog.log(t);
            }
        }
    }

    // the file that points to the desired image
    @Override
    @NonNull
    public File getImageLocation(@NonNull SmugStorageKey storageKey) {
        // For example, an ImageUri ending in "/ab12" yields the key "ab12" and the file
        // "<root>/.A/ab12-<size>.jpg", where <size> is the size's toString(). An ImageUri ending
        // in '/' leaves an empty key, and charAt(0) then throws.
        String imageUri = storageKey.mImage.getString("ImageUri");
        String imageKey = imageUri.substring(imageUri.lastIndexOf('/') + 1);
        File storageLocation = getStorageLocation();
        // Images are spread over subfolders named by a dot plus the key's upper-cased first
        // character.
        File imageSubDir = new File(storageLocation.getAbsolutePath() + "/." + Character.toUpperCase(imageKey.charAt(0)) + "/");
        if (!imageSubDir.exists()) {
            // SmugStorageUtils.writeNoMedia is called only when the subfolder does not exist yet.
            SmugStorageUtils.writeNoMedia(imageSubDir);
        }
        return new File(imageSubDir.getAbsolutePath() + "/" + imageKey + "-" + storageKey.mSize.toString() + ".jpg");
    }

    public void removeStorageLocation() {
        // Deletes the whole tree under the root on disk; records kept through updateImage are not
        // touched here.
        File storageLocation = getStorageLocation();
        deleteRecursive(storageLocation);
        mCalculatedLocationFile = null;
    }

    private void deleteRecursive(@NonNull File dir) {
        // Children are deleted first because File.delete fails on a non-empty directory. A null
        // from listFiles (an I/O error or not a directory) is skipped.
        if (dir.isDirectory()) {
            File[] children = dir.listFiles();
            if (children != null) {
                for (File child: children) {
                    deleteRecursive(child);
                }
            }
        }
        dir.delete();
    }

    // the folder where things go
    @NonNull
    private File getStorageLocation() {
        boolean dirMissing = false;
        String preferenceStorageLocation = SmugPreferences.getString("storage.location");
        // The cached root is reused while it still exists and the preference matches the value it
        // was computed from, with two nulls counting as a match.
        if (mCalculatedLocationFile != null &&
            mCalculatedLocationFile.exists() &&
            ((mCachedPreferenceStorageLocation == null && preferenceStorageLocation == null) ||
            (mCachedPreferenceStorageLocation != null && mCachedPreferenceStorageLocation.equals(preferenceStorageLocation)))) {
            // we've already calculated it
        } else {
            // recalculate
            String baseFolder = null;
            mCachedPreferenceStorageLocation = preferenceStorageLocation;
            if (preferenceStorageLocation != null) {
                baseFolder = preferenceStorageLocation;
                try {
                    File dir = new File(baseFolder);
                    dir.mkdirs();
                    // The custom path counts as missing when mkdirs left no directory there or the
                    // path reports zero free space.
                    if (!dir.exists() || SmugStorageUtils.getPathFreeSpace(baseFolder) == 0) {
                        SmugLog.log("Custom storage location did not exist: " + baseFolder);
                        dirMissing = true;
                        baseFolder = SmugStorageUtils.getDefaultStoragePath();
                        // Clearing the cached preference makes the next call see a mismatch and
                        // try the custom path again.
                        mCachedPreferenceStorageLocation = null;
                    }
                } catch (Throwable t) {
                    SmugLog.log(t);
                    dirMissing = true;
                    baseFolder = SmugStorageUtils.getDefaultStoragePath();
                    mCachedPreferenceStorageLocation = null;
                }
            } else {
                baseFolder = SmugStorageUtils.getDefaultStoragePath();
            }

            if (dirMissing) {
                synchronized (sStorageMissingLock) {
                    // The flag stays true until a later recompute succeeds or no activity is
                    // available to show the dialog, so repeated fallbacks do not stack dialogs.
                    if (!SmugPreferences.getBoolean("sdcard.went.missing", false)) {
                        SmugPreferences.edit("sdcard.went.missing", true);
                        displayStorageLocationMissingNotification();
                    }
                }
            } else {
                // Reset after any recompute that avoided a fallback, so a later loss of the custom
                // folder notifies again.
                SmugPreferences.edit("sdcard.went.missing", false);
            }

            // The root is the base folder plus the subclass's directory name, for example
            // "<base>/.cache".
            mCalculatedLocationFile = new File(baseFolder + "/" + getDirectoryName());
        }

        return mCalculatedLocationFile;
    }

    private void displayStorageLocationMissingNotification() {
        Handler appHandler = SmugApplication.getStaticHandler();
        // The dialog is built inside a Runnable posted to the application's static handler and not
        // on the calling storage thread.
        appHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    final Activity activity = SmugApplication.getActiveActivity();
                    if (activity != null) {
                        // Orientation is locked to portrait while the dialog is up, and the
                        // dismiss listener puts it back to unspecified.
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        SmugDialogUtils.Companion.SmugBuilder(activity)
                            .title(R.string.app_name)
                            .content(R.string.error_sdcard_missing)
                            .positiveText(R.string.ok)
                            .cancelable(false)
                            .dismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                                }
                            })
                            .show();
                    } else {
                        // With no activity to show the dialog, the flag is cleared so the next
                        // fallback tries again.
                        SmugPreferences.edit("sdcard.went.missing", false);
                    }
                } catch (Throwable t) {
                    SmugLog.log(t);
                }
            }
        });
    }

    @Override
    @NonNull
    public File getVideoLocation(@NonNull SmugStorageKey storageKey) {
        File imageLocation = getImageLocation(storageKey);
        // The video path matches the image path except that ".jpg" is swapped for ".mp4", so it
        // lives in the same per-letter subfolder.
        return new File(imageLocation.getAbsolutePath().replace(".jpg", ".mp4"));
    }

    @Override
    public boolean isStorageOnSDCard() {
        // True whenever the resolved root differs from the default root. That includes a working
        // custom path, not only removable media.
        return !getStorageLocation().getAbsolutePath().equals(SmugStorageUtils.getDefaultStoragePath() + "/" + getDirectoryName());
    }

    @Override
    public long getFreeSpace() {
        File storageLocation = getStorageLocation();
        // mkdirs makes sure the root exists before querying it; it is repeated in getTotalSpace
        // because File.getTotalSpace returns 0 for a path that does not exist.
        storageLocation.mkdirs();
        return SmugStorageUtils.getPathFreeSpace(storageLocation.getPath());
    }

    @Override
    public long getTotalSpace() {
        File storageLocation = getStorageLocation();
        storageLocation.mkdirs();
        return storageLocation.getTotalSpace();
    }

    @NonNull
    private static String getSmugFolioKeyFromURL(@NonNull String imageURI) {
        int index = imageURI.lastIndexOf('_');
        if (index != -1) {
            return imageURI.substring(index + 1);
        }

        index = imageURI.lastIndexOf("i-");
        if (index != -1) {
            return imageURI.substring(index + 2);
        }

        SmugLog.log("Error: Unable to get key from URL: " + imageURI);
        return imageURI;
    }

    private static int getSmugFolioVersionFromURI(@NonNull SmugResourceReference image) {
        try {
            if (!ImageDataMediator.isProcessing(image)) {
                String uri = image.getString("ImageUri");
                if (!uri.endsWith("bioimage")) {
                    int pos = uri.lastIndexOf('-');
                    if (pos > 0) {
                        return Integer.valueOf(uri.substring(pos + 1));
                    }
                }
            }
        } catch (Throwable t) {
            SmugLog.log(t);
        }
        return 0;
    }
}
