/*
 * Immutable value that holds one upload_history row, with every field set once in the constructor.
 * MLStatus maps each tagging state to the integer stored in the table.
 */
package com.garnolin.android.data;

import com.garnolin.api.APIUri;

/**
 * One upload of a local file, a row of upload_history: which file, by which account, when, to
 * which gallery, whether by auto-upload, the image it became and its tagging state.
 */
public class SmugUploadHistoryRecord {

    /**
     * Tagging state of the uploaded image, stored as MLStatus.
     */
    public enum MLStatus {
        UNPROCESSED(0),
        PROCESSED(1),
        RETRYABLE_ERROR(2),
        NON_RETRYABLE_ERROR(3);

        /**
         * The integer written to the table; mMLStatus holds such a raw value, so compare it with
         * mDbValue.
         */
        public final int mDbValue;

        MLStatus(int dbValue) {
            mDbValue = dbValue;
        }
    }

    public final int mId;
    public final int mFileRefId;
    public final String mAccountOwnerRefTag;
    public final long mUploadTimeMillis;
    public final String mTargetGalleryUri;
    public final boolean mAutoUpload;
    /**
     * The uploaded image's API URI, kept as an APIUri, while the target gallery is kept as a plain
     * string.
     */
    public final APIUri mImageUri;
    /**
     * Holds the raw stored integer rather than the enum; compare it with MLStatus.mDbValue.
     */
    public final int mMLStatus;
    public final int mMLRetries;

    public SmugUploadHistoryRecord(int id, int fileRefId, String accountOwnerRefTag, long uploadTimeMillis,
            String targetGalleryUri, boolean autoUpload, APIUri imageUri, int mlStatus, int mlRetries) {
        mId = id;
        mFileRefId = fileRefId;
        mAccountOwnerRefTag = accountOwnerRefTag;
        mUploadTimeMillis = uploadTimeMillis;
        mTargetGalleryUri = targetGalleryUri;
        mAutoUpload = autoUpload;
        mImageUri = imageUri;
        mMLStatus = mlStatus;
        mMLRetries = mlRetries;
    }
}
