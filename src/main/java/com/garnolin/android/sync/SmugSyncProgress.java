/*
 * Holds the listeners of the sync's progress in four lists, one for each kind, and passes each
 * event from the sync code to every listener of that kind. Screens register and unregister through
 * the add and remove methods. The sync code calls the dispatch methods, which call each listener
 * in turn on the calling thread. A throwable from a listener is logged, so the rest are still
 * told. Upload dispatch is public, while the offline dispatch methods are package-private and so
 * are called only from this package.
 */
package com.garnolin.android.sync;

import com.garnolin.android.data.SmugResourceReference;
import com.garnolin.android.data.SmugUpload;
import com.garnolin.android.storage.SmugImageUrlSize;
import com.garnolin.android.utils.SmugLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the screens how the background sync goes: uploads, offline images and albums. The
 * listeners are called on the sync's threads.
 */
public class SmugSyncProgress {

    /**
     * Told about upload jobs.
     */
    public interface UploadJobListener {
        /**
         * An upload job ended.
         *
         * @param lastUpload the upload that ended, or null when the whole queue was cancelled
         * @param progress   the progress of the upload queue
         */
        void uploadJobComplete(SmugUpload lastUpload, SmugUploadProgress progress);

        /**
         * More of an upload was sent, or its state changed.
         */
        default void uploadJobProgressChanged(SmugUpload upload, SmugUploadProgress progress) {
        }
    }

    /**
     * Told about single images being stored for offline use.
     */
    public interface OfflineListener {
        /**
         * @param imageSize the size being stored, null for a video
         * @param progress  percent of the file stored
         */
        void offlineProgressChanged(SmugResourceReference image, SmugImageUrlSize imageSize, int progress);

        /**
         * @param imageSize the size stored, null for a video
         */
        void offlineComplete(SmugResourceReference image, SmugImageUrlSize imageSize);

        /**
         * Dispatched by offlineError below with the image alone, with no size or percent, and it
         * has no default body, so every OfflineListener must implement it.
         */
        void offlineError(SmugResourceReference image);
    }

    /**
     * Told about albums being stored for offline use.
     */
    public interface OfflineAlbumListener {
        /**
         * @param albumId              the album
         * @param fileCount            the number of files the album stores
         * @param current              the number of the file being stored, from 1
         * @param imagePercentComplete percent of that file stored
         */
        void offlineAlbumProgressChanged(int albumId, int fileCount, int current, int imagePercentComplete);

        void offlineAlbumComplete(int albumId);
    }

    /**
     * Told when an album's offline files were removed.
     */
    public interface UnofflineAlbumListener {
        void unofflineAlbumComplete(int albumId);
    }

    /**
     * Copy-on-write lists, so each dispatch loop iterates a snapshot. Listeners may be added or
     * removed from other threads, or from inside a callback, without a
     * ConcurrentModificationException, and a listener added during a dispatch is told from the
     * next event on.
     */
    private final List<UploadJobListener> mUploadJobListeners = new CopyOnWriteArrayList<>();
    private final List<OfflineListener> mOfflineListeners = new CopyOnWriteArrayList<>();
    private final List<OfflineAlbumListener> mOfflineAlbumListeners = new CopyOnWriteArrayList<>();
    private final List<UnofflineAlbumListener> mUnofflineAlbumListeners = new CopyOnWriteArrayList<>();

    public void addUploadJobListener(UploadJobListener listener) {
        // A listener already in the list is not added again, so registering twice does not bring
        // two calls per event, and one remove takes it out.
        if (!mUploadJobListeners.contains(listener)) {
            mUploadJobListeners.add(listener);
        }
    }

    public void removeUploadJobListener(UploadJobListener listener) {
        // Removing a listener that was never added does nothing.
        mUploadJobListeners.remove(listener);
    }

    public void addOfflineListener(OfflineListener listener) {
        if (!mOfflineListeners.contains(listener)) {
            mOfflineListeners.add(listener);
        }
    }

    public void removeOfflineListener(OfflineListener listener) {
        mOfflineListeners.remove(listener);
    }

    public void addOfflineAlbumListener(OfflineAlbumListener listener) {
        if (!mOfflineAlbumListeners.contains(listener)) {
            mOfflineAlbumListeners.add(listener);
        }
    }

    public void removeOfflineAlbumListener(OfflineAlbumListener listener) {
        mOfflineAlbumListeners.remove(listener);
    }

    public void addUnofflineAlbumListener(UnofflineAlbumListener listener) {
        if (!mUnofflineAlbumListeners.contains(listener)) {
            mUnofflineAlbumListeners.add(listener);
        }
    }

    public void removeUnofflineAlbumListener(UnofflineAlbumListener listener) {
        mUnofflineAlbumListeners.remove(listener);
    }

    /**
     * Tells the upload listeners that a job ended; a listener that throws does not stop the
     * others.
     */
    public void uploadJobComplete(SmugUpload upload, SmugUploadProgress progress) {
        // Calls go out in the order the listeners were added.
        for (UploadJobListener listener : mUploadJobListeners) {
            try {
                listener.uploadJobComplete(upload, progress);
            } catch (Throwable t) {
                // Logged only, so one failing screen keeps neither the other listeners nor the
                // calling sync thread from going on.
                SmugLog.log(t);
            }
        }
    }

    /**
     * Listeners that do not override the default uploadJobProgressChanged get these calls and do
     * nothing with them.
     */
    public void uploadJobProgressChanged(SmugUpload upload, SmugUploadProgress progress) {
        for (UploadJobListener listener : mUploadJobListeners) {
            try {
                listener.uploadJobProgressChanged(upload, progress);
            } catch (Throwable t) {
                SmugLog.log(t);
            }
        }
    }

    /**
     * The percent is passed through as given and covers the one file; imageSize stays null for a
     * video.
     */
    void offlineProgressChanged(SmugResourceReference image, SmugImageUrlSize imageSize, int progress) {
        for (OfflineListener listener : mOfflineListeners) {
            try {
                listener.offlineProgressChanged(image, imageSize, progress);
            } catch (Throwable t) {
                SmugLog.log(t);
            }
        }
    }

    void offlineComplete(SmugResourceReference image, SmugImageUrlSize imageSize) {
        for (OfflineListener listener : mOfflineListeners) {
            try {
                listener.offlineComplete(image, imageSize);
            } catch (Throwable t) {
                SmugLog.log(t);
            }
        }
    }

    void offlineError(SmugResourceReference image) {
        for (OfflineListener listener : mOfflineListeners) {
            try {
                listener.offlineError(image);
            } catch (Throwable t) {
                SmugLog.log(t);
            }
        }
    }

    /**
     * The four numbers are passed on unchanged: the third of 10 files at 40 percent arrives as
     * (albumId, 10, 3, 40).
     */
    void offlineAlbumProgressChanged(int albumId, int fileCount, int current, int imagePercentComplete) {
        for (OfflineAlbumListener listener : mOfflineAlbumListeners) {
            try {
                listener.offlineAlbumProgressChanged(albumId, fileCount, current, imagePercentComplete);
            } catch (Throwable t) {
                SmugLog.log(t);
            }
        }
    }

    void offlineAlbumComplete(int albumId) {
        for (OfflineAlbumListener listener : mOfflineAlbumListeners) {
            try {
                listener.offlineAlbumComplete(albumId);
            } catch (Throwable t) {
                SmugLog.log(t);
            }
        }
    }

    /**
     * Goes only to the UnofflineAlbumListeners, a list kept apart from the offline album
     * listeners.
     */
    void unofflineAlbumComplete(int albumId) {
        for (UnofflineAlbumListener listener : mUnofflineAlbumListeners) {
            try {
                listener.unofflineAlbumComplete(albumId);
            } catch (Throwable t) {
                SmugLog.log(t);
            }
        }
    }
}
