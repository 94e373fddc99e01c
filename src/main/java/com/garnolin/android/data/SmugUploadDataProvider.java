/*
 * Reads and writes the uploads SQLite table that holds the upload queue, and sends a change
 * callback after each write. Rows become SmugUpload objects through fromCursor, whose column
 * positions follow SELECT_COLUMNS, and are written back through toValues. Every query orders by
 * DateQueued then _id, and on failure returns an empty or partial list instead of throwing. Writes
 * log their errors and still call notifyListeners, which takes a snapshot of the weakly held
 * listeners and calls them on the writing thread.
 */
package com.garnolin.android.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.sqlite.db.SupportSQLiteQueryBuilder;

import com.garnolin.android.utils.SmugLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The upload queue (the uploads table). Every change is told to the registered listeners.
 */
public final class SmugUploadDataProvider {

    /**
     * Told whenever rows of the queue are added, changed or removed.
     */
    public interface UploadDataListener {
        void onUploadDataChanged();
    }

    private static final String TABLE = "uploads";
    /**
     * Matches waiting (0) and deferred (4), the same statuses SmugUpload.isInQueuedStatus accepts.
     */
    private static final String QUEUED = "Status IN (0, 4)";

    /**
     * fromCursor reads the columns by position in this order, so a new column must be added at the
     * same place in both.
     */
    private static final String[] SELECT_COLUMNS = {"_id", "Uri", "FileName", "UploadSize",
            "Caption", "Hidden", "Latitude", "Longitude", "Keywords", "Title", "AlbumId", "Retries",
            "AutoUpload", "DisplayName", "DateTaken", "DateQueued", "DateCompleted", "Status",
            "ErrorMessage", "Duration", "DateModified", "DuplicateCheckTimestamp",
            "ForceDuplicateUpload"};

    /**
     * Listeners are held by weak references, so a listener that nothing else holds is dropped
     * without a remove call; callers must keep their own strong reference.
     */
    private static final List<WeakReference<UploadDataListener>> sListeners = new ArrayList<>();

    private SmugUploadDataProvider() {
    }

    public static void addUploadDataListener(UploadDataListener listener) {
        synchronized (sListeners) {
            sListeners.add(new WeakReference<>(listener));
        }
    }

    public static void removeUploadDataListener(UploadDataListener listener) {
        synchronized (sListeners) {
            Iterator<WeakReference<UploadDataListener>> iterator = sListeners.iterator();
            while (iterator.hasNext()) {
                UploadDataListener current = iterator.next().get();
                // This also prunes entries whose listener has already been collected.
                if (current == null || current == listener) {
                    iterator.remove();
                }
            }
        }
    }

    private static void notifyListeners() {
        // Copies the live listeners under the lock and calls them outside it, so a callback may
        // add or remove listeners without a deadlock or a concurrent-modification failure.
        List<UploadDataListener> listeners = new ArrayList<>();
        synchronized (sListeners) {
            for (WeakReference<UploadDataListener> reference : sListeners) {
                UploadDataListener listener = reference.get();
                if (listener != null) listeners.add(listener);
            }
        }
        for (UploadDataListener listener : listeners) {
            // A failing listener is logged and does not stop the rest from being called.
            try {
                listener.onUploadDataChanged();
            } catch (Throwable t) {
                SmugLog.log(t);
            }
        }
    }

    /**
     * Stores the upload as a new row and returns its id, or -1 on failure.
     */
    public static int addUpload(SmugUpload upload) {
        int id = -1;
        try {
            ContentValues values = toValues(upload);
            // Fills in the queue time when the upload has none, so the row still sorts by when it
            // was added.
            if (upload.mDateQueued <= 0) {
                values.put("DateQueued", System.currentTimeMillis());
            }
            // SQLite insert returns -1 on failure; the id is only returned and is not stored into
            // upload.mId.
            id = (int) SMDataMediator.getDbInstance().insert(TABLE, SQLiteDatabase.CONFLICT_NONE, values);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
        // Listeners are told even when the insert failed.
        notifyListeners();
        return id;
    }

    /**
     * _id is left out so that the database assigns it; every other column in SELECT_COLUMNS is
     * written.
     */
    private static ContentValues toValues(SmugUpload upload) {
        ContentValues values = new ContentValues();
        values.put("Uri", upload.mURI);
        values.put("FileName", upload.mFileName);
        values.put("UploadSize", upload.mSize);
        values.put("Caption", upload.mCaption);
        values.put("Hidden", upload.mHidden);
        values.put("Latitude", upload.mLatitude);
        values.put("Longitude", upload.mLongitude);
        values.put("Keywords", upload.mKeywords);
        values.put("Title", upload.mTitle);
        values.put("AlbumId", upload.mAlbumId);
        values.put("Retries", upload.mRetries);
        values.put("AutoUpload", upload.mAutoUpload);
        values.put("DisplayName", upload.mDisplayName);
        values.put("DateTaken", upload.mDateTaken);
        values.put("DateQueued", upload.mDateQueued);
        values.put("DateCompleted", upload.mDateCompleted);
        values.put("Status", upload.mStatus);
        values.put("ErrorMessage", upload.mErrorMessage);
        values.put("Duration", upload.mVideoDuration);
        values.put("DateModified", upload.mDateModified);
        values.put("DuplicateCheckTimestamp", upload.mDuplicateCheckTs);
        values.put("ForceDuplicateUpload", upload.mForceDuplicateUpload);
        return values;
    }

    private static SmugUpload fromCursor(SmugAccount account, Cursor cursor) {
        SmugUpload upload = new SmugUpload();
        // c walks the columns in SELECT_COLUMNS order; the last read uses c without incrementing
        // because no column follows.
        int c = 0;
        upload.mAccount = account;
        upload.mId = cursor.getInt(c++);
        upload.mURI = cursor.getString(c++);
        upload.mFileName = cursor.getString(c++);
        upload.mSize = cursor.getLong(c++);
        upload.mCaption = cursor.getString(c++);
        // Booleans are stored as integers, so any nonzero value reads as true.
        upload.mHidden = cursor.getLong(c++) != 0;
        upload.mLatitude = cursor.getDouble(c++);
        upload.mLongitude = cursor.getDouble(c++);
        upload.mKeywords = cursor.getString(c++);
        upload.mTitle = cursor.getString(c++);
        upload.mAlbumId = cursor.getInt(c++);
        upload.mRetries = cursor.getInt(c++);
        upload.mAutoUpload = cursor.getLong(c++) != 0;
        upload.mDisplayName = cursor.getString(c++);
        upload.mDateTaken = cursor.getLong(c++);
        upload.mDateQueued = cursor.getLong(c++);
        upload.mDateCompleted = cursor.getLong(c++);
        upload.mStatus = cursor.getInt(c++);
        upload.mErrorMessage = cursor.getString(c++);
        upload.mVideoDuration = cursor.getLong(c++);
        upload.mDateModified = cursor.getLong(c++);
        upload.mDuplicateCheckTs = cursor.getLong(c++);
        upload.mForceDuplicateUpload = cursor.getLong(c) != 0;
        return upload;
    }

    private static List<SmugUpload> query(SmugAccount account, String selection, Object[] args) {
        List<SmugUpload> uploads = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = SMDataMediator.getDbInstance().query(SupportSQLiteQueryBuilder.builder(TABLE)
                    .columns(SELECT_COLUMNS)
                    .selection(selection, args)
                    .orderBy("DateQueued, _id")
                    .create());
            while (cursor.moveToNext()) {
                uploads.add(fromCursor(account, cursor));
            }
        } catch (Throwable t) {
            SmugLog.log(t);
        } finally {
            if (cursor != null) cursor.close();
        }
        return uploads;
    }

    /**
     * The upload with the id, or null when it is no longer queued in the table.
     */
    public static SmugUpload getUpload(SmugAccount account, int id) {
        // Matches on _id alone, so a finished or failed upload is returned as well.
        List<SmugUpload> uploads = query(account, "_id = ?", new Object[]{id});
        return uploads.isEmpty() ? null : uploads.get(0);
    }

    /**
     * Every row, manual and automatic, oldest first.
     */
    public static List<SmugUpload> getUploads(SmugAccount account) {
        return query(account, null, null);
    }

    public static List<SmugUpload> getAutoUploads(SmugAccount account) {
        // toValues stores AutoUpload as 1 or 0.
        return query(account, "AutoUpload = ?", new Object[]{1});
    }

    public static List<SmugUpload> getManualUploads(SmugAccount account) {
        return query(account, "AutoUpload = ?", new Object[]{0});
    }

    private static void update(ContentValues values, String where, Object[] args) {
        try {
            SMDataMediator.getDbInstance().update(TABLE, SQLiteDatabase.CONFLICT_NONE, values, where, args);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
        // Listeners are told after every update attempt, even one that failed or matched no row.
        notifyListeners();
    }

    private static void delete(String where, Object[] args) {
        try {
            SMDataMediator.getDbInstance().delete(TABLE, where, args);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
        notifyListeners();
    }

    /**
     * Puts failed and deferred auto uploads back in the waiting state, with their error cleared.
     */
    public static void requeueAutoUploads() {
        ContentValues values = new ContentValues();
        values.put("Status", 0);
        values.putNull("ErrorMessage");
        // Only failed (-1) and deferred (4) auto uploads change; done, cancelled and duplicate
        // rows stay as they are.
        update(values, "AutoUpload = ? AND Status IN (-1, 4)", new Object[]{1});
    }

    /**
     * Saves the upload's status, error, retries and duplicate-check state; a finished upload also
     * gets its completion time.
     */
    public static void updateStatus(SmugUpload upload) {
        ContentValues values = new ContentValues();
        values.put("Status", upload.mStatus);
        values.put("ErrorMessage", upload.mErrorMessage);
        values.put("Retries", upload.mRetries);
        values.put("DuplicateCheckTimestamp", upload.mDuplicateCheckTs);
        values.put("ForceDuplicateUpload", upload.mForceDuplicateUpload);
        // The completion time is set once, the first time the status leaves waiting or deferred.
        // For example, status 1 with mDateCompleted 0 gets the current time, and a later save
        // keeps that time. The passed upload object is changed as well.
        if (!upload.isInQueuedStatus() && upload.mDateCompleted <= 0) {
            upload.mDateCompleted = System.currentTimeMillis();
        }
        values.put("DateCompleted", upload.mDateCompleted);
        // Other columns, such as Uri and AlbumId, keep their stored values.
        update(values, "_id = ?", new Object[]{upload.mId});
    }

    /**
     * Points the waiting auto uploads at a new album.
     */
    public static void updateAutoUploadAlbum(int albumId) {
        ContentValues values = new ContentValues();
        values.put("AlbumId", albumId);
        // Only waiting and deferred auto uploads move; finished rows keep the album they went to.
        update(values, "AutoUpload = ? AND " + QUEUED, new Object[]{1});
    }

    /**
     * Sets the reason auto-upload is paused on every waiting auto upload; "" clears it.
     */
    public static void updateAutoUploadError(String message) {
        ContentValues values = new ContentValues();
        values.put("ErrorMessage", message);
        // A null message writes NULL, and SmugUpload.isAutoUploadPausedMessage treats null and
        // blank alike.
        update(values, "AutoUpload = ? AND " + QUEUED, new Object[]{1});
    }

    public static void removeUpload(SmugUpload upload) {
        delete("_id = ?", new Object[]{upload.mId});
    }

    /**
     * Removes every upload of the album, finished or not.
     */
    public static void removeAlbum(int albumId) {
        delete("AlbumId = ?", new Object[]{albumId});
    }

    /**
     * Removes the album's uploads that are still waiting.
     */
    public static void removeAlbumQueued(int albumId) {
        delete("AlbumId = ? AND " + QUEUED, new Object[]{albumId});
    }

    public static void removeAll() {
        // A null where clause makes SQLite delete every row.
        delete(null, null);
    }
}
