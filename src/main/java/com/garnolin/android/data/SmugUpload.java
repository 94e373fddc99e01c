/*
 * Models one entry of the upload queue and fills in its file details from the device when it is
 * created. fromController sets the account, album and waiting status, then readFileDetails reads
 * the name, size, dates and video length, either from a content provider query or from the file
 * system. setNewStatus stamps the change time, which recentStatusChange and
 * statusChangeFinalInMillis measure against a three-second window. The error helpers compare
 * mErrorMessage with the app's no-connection string to tell a network wait from an auto-upload
 * pause message written by SmugUploadDataProvider.
 */
package com.garnolin.android.data;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import com.garnolin.android.R;
import com.garnolin.android.SmugApplication;
import com.garnolin.android.sync.SmugUploadController;
import com.garnolin.android.utils.SmugLog;

import java.io.File;

/**
 * One queued upload, a row of the uploads table: the local file (content or file URI), the album
 * it goes to and its progress. Status values: -1 error, 0 waiting, 1 done, 2 cancelled,
 * 3 duplicate, 4 deferred.
 */
public class SmugUpload {
    /**
     * Duplicate-check job id of an upload that skips the check.
     */
    private static final String SKIP_DUPLICATE_CHECK = "_skipDupeCheck";
    /**
     * How long a status change counts as recent, so the queue keeps showing it in place.
     */
    private static final long RECENT_STATUS_CHANGE_MILLIS = 3000L;

    /**
     * Stays -1 until the upload is read back from the uploads table;
     * SmugUploadDataProvider.addUpload returns the new id but does not set it here.
     */
    public int mId = -1;
    public SmugAccount mAccount;
    public String mURI;
    public String mFileName;
    public long mSize;
    public String mCaption;
    public boolean mHidden;
    public double mLatitude;
    public double mLongitude;
    public String mKeywords;
    public String mTitle;
    public int mAlbumId;
    public int mRetries;
    public boolean mAutoUpload;
    public String mDisplayName;
    public long mDateTaken;
    public long mDateQueued;
    public long mDateCompleted;
    public int mStatus;
    public String mErrorMessage;
    /**
     * Length of a video in milliseconds; 0 for images.
     */
    public long mVideoDuration;
    /**
     * Holds milliseconds since the epoch in both branches of readFileDetails.
     */
    public long mDateModified;
    /**
     * When the last duplicate check of this upload ran, 0 if never.
     */
    public long mDuplicateCheckTs;
    public boolean mForceDuplicateUpload;

    /**
     * Null until setDuplicateCheckJobId runs; null and the skip marker both mean that no check is
     * assigned.
     */
    private String mDuplicateCheckJobId;
    /**
     * Stays 0 until setNewStatus runs, and the recent-change checks treat 0 as no change.
     */
    private long mStatusChangedTs;

    /**
     * A new waiting upload of the local file at uriStr into the album, with the file's name,
     * size, dates and video length read from the device.
     */
    public static SmugUpload fromController(SmugAccount account, int albumId, String uriStr, boolean autoUpload) {
        SmugUpload upload = new SmugUpload();
        upload.mAccount = account;
        upload.mAlbumId = albumId;
        upload.mURI = uriStr;
        upload.mAutoUpload = autoUpload;
        // 0 is the waiting status; setting mDateQueued here keeps addUpload from filling it in
        // later.
        upload.mStatus = 0;
        upload.mDateQueued = System.currentTimeMillis();
        // Runs on the calling thread and may query a content provider.
        upload.readFileDetails();
        return upload;
    }

    private void readFileDetails() {
        try {
            Uri uri = Uri.parse(mURI);
            // content: URIs are read through their provider; file: URIs and bare paths take the
            // else branch.
            if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
                Cursor cursor = SmugApplication.getStaticContext().getContentResolver()
                        .query(uri, null, null, null, null);
                if (cursor != null) {
                    try {
                        // Only the first row is read; an empty cursor leaves the fields at their
                        // defaults, and the name falls back below.
                        if (cursor.moveToFirst()) {
                            mDisplayName = stringColumn(cursor, OpenableColumns.DISPLAY_NAME);
                            mSize = longColumn(cursor, OpenableColumns.SIZE);
                            mDateTaken = longColumn(cursor, MediaStore.MediaColumns.DATE_TAKEN);
                            mVideoDuration = longColumn(cursor, MediaStore.MediaColumns.DURATION);
                            // MediaStore keeps the modification time in seconds.
                            mDateModified = longColumn(cursor, MediaStore.MediaColumns.DATE_MODIFIED) * 1000L;
                        }
                    } finally {
                        cursor.close();
                    }
                }
            } else {
                // A string without a scheme is treated as a plain path, such as
                // "/sdcard/DCIM/a.jpg"; a file: URI gives its path part.
                File file = uri.getScheme() == null ? new File(mURI) : new File(uri.getPath());
                mDisplayName = file.getName();
                mSize = file.length();
                mDateModified = file.lastModified();
            }
        } catch (Throwable t) {
            SmugLog.log(t);
        }
        if (mDisplayName == null) {
            mDisplayName = Uri.parse(mURI).getLastPathSegment();
        }
        mFileName = mDisplayName;
    }

    private static String stringColumn(Cursor cursor, String column) {
        // getColumnIndex gives -1 when the provider lacks the column, so an absent or NULL column
        // yields null here and 0 in longColumn.
        int index = cursor.getColumnIndex(column);
        return index >= 0 && !cursor.isNull(index) ? cursor.getString(index) : null;
    }

    private static long longColumn(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index >= 0 && !cursor.isNull(index) ? cursor.getLong(index) : 0L;
    }

    /**
     * Remembers which duplicate-check job looks at this upload ("_skipDupeCheck" for none).
     */
    public void setDuplicateCheckJobId(String jobId) {
        mDuplicateCheckJobId = jobId;
    }

    /**
     * Whether a duplicate-check job is assigned to this upload.
     */
    public boolean isDoingDuplicateCheck() {
        // Null means no job was ever set, and the skip marker also counts as no check.
        return mDuplicateCheckJobId != null && !SKIP_DUPLICATE_CHECK.equals(mDuplicateCheckJobId);
    }

    /**
     * Changes the status and notes when, so the change counts as recent for a while.
     */
    public void setNewStatus(int status) {
        mStatus = status;
        mStatusChangedTs = System.currentTimeMillis();
    }

    public boolean recentStatusChange() {
        // Example: a change at time t counts as recent at t+2999 and no longer at t+3000.
        return mStatusChangedTs > 0 && System.currentTimeMillis() - mStatusChangedTs < RECENT_STATUS_CHANGE_MILLIS;
    }

    /**
     * Milliseconds until the last status change stops counting as recent; 0 when it already has.
     */
    public long statusChangeFinalInMillis() {
        if (mStatusChangedTs <= 0) return 0L;
        // Example: 1200 ms after the change this returns 3000 - 1200 = 1800; from 3000 ms on it
        // returns 0.
        return Math.max(0L, RECENT_STATUS_CHANGE_MILLIS - (System.currentTimeMillis() - mStatusChangedTs));
    }

    /**
     * Waiting or deferred: still to be uploaded.
     */
    public boolean isInQueuedStatus() {
        return mStatus == 0 || mStatus == 4;
    }

    /**
     * Whether the upload controller has this upload running or about to run.
     */
    public boolean isCurrentlyUploading() {
        return SmugUploadController.uploadIsProcessingOrPending(mId);
    }

    /**
     * Whether the message is the one shown while the device has no usable connection.
     */
    public boolean errorIsLocalNetworkProblem() {
        // Compares against the localized resource text, so the stored message matches only if it
        // came from that same resource in the same locale.
        return mErrorMessage != null && mErrorMessage.equals(
                SmugApplication.getStaticContext().getString(R.string.upload_connection_retry_later));
    }

    /**
     * Drops the no-connection message before a new attempt; other errors stay.
     */
    public void clearLocalNetworkError() {
        if (errorIsLocalNetworkProblem()) {
            mErrorMessage = null;
        }
    }

    /**
     * Whether this waiting auto upload carries the reason auto-upload is paused (set for all of
     * them through SmugUploadDataProvider.updateAutoUploadError).
     */
    public boolean isAutoUploadPausedMessage() {
        // A blank message counts as none, which is how updateAutoUploadError("") clears a pause;
        // the no-connection message is left out so that a network wait is not shown as a pause.
        return mAutoUpload && isInQueuedStatus() && mErrorMessage != null
                && !mErrorMessage.trim().isEmpty() && !errorIsLocalNetworkProblem();
    }
}
