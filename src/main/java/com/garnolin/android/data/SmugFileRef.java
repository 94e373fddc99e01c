/*
 * Describes one local file for the upload duplicate check and fills in what the check needs.
 * fromUpload either reuses the file_data row already stored for the same identifier, name, size
 * and time, or builds an unsaved reference with id -1. prepareForDuplicateDetection then hashes
 * the content if no MD5 is known and inserts or updates the row. After that, the next fromUpload
 * with useStored finds the hash without reading the file again.
 */
package com.garnolin.android.data;

import android.net.Uri;

import com.garnolin.android.SmugApplication;
import com.garnolin.android.utils.SmugLog;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * A local file as the duplicate check knows it, a row of file_data: its identifier (the upload's
 * URI), name, size, modification time and, once computed, its MD5.
 */
public class SmugFileRef {
    /**
     * Row id in file_data. -1 means not stored yet, and prepareForDuplicateDetection replaces it
     * with the id that addFileData returns.
     */
    public int mId;
    public final String mLocalFileIdentifier;
    public final String mFileName;
    public final long mFileSize;
    public final long mLastModifiedTS;
    public String mMD5;
    public String mUri;

    public SmugFileRef(int id, String localFileIdentifier, String fileName, long fileSize,
            long lastModifiedTS, String md5, String uri) {
        mId = id;
        mLocalFileIdentifier = localFileIdentifier;
        mFileName = fileName;
        mFileSize = fileSize;
        mLastModifiedTS = lastModifiedTS;
        mMD5 = md5;
        mUri = uri;
    }

    /**
     * The file behind the upload. With useStored, the file_data row already kept for the same
     * identifier, name, size and time is returned when there is one, MD5 included. Null when the
     * upload has no name or its size is unknown.
     */
    public static SmugFileRef fromUpload(SmugUpload upload, boolean useStored) {
        if (upload == null || upload.mURI == null || upload.mFileName == null || upload.mSize <= 0) {
            return null;
        }
        if (useStored) {
            SmugFileRef stored = SmugUploadHistoryDataProvider.getFileData(
                    upload.mURI, upload.mFileName, upload.mSize, upload.mDateModified);
            if (stored != null) {
                return stored;
            }
        }
        return new SmugFileRef(-1, upload.mURI, upload.mFileName, upload.mSize, upload.mDateModified, null, null);
    }

    /**
     * Makes sure the MD5 is known and the file is stored in file_data, so the check can compare
     * it with the server's copies.
     */
    public void prepareForDuplicateDetection() {
        try {
            // A hash taken from a stored row is reused, so only a fresh reference reads the whole
            // file.
            if (mMD5 == null) {
                mMD5 = computeMD5();
            }
            if (mId < 0) {
                mId = SmugUploadHistoryDataProvider.addFileData(this);
            } else {
                SmugUploadHistoryDataProvider.updateMD5(mId, mMD5);
            }
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    /**
     * Lower-case hex MD5 of the file's content.
     */
    private String computeMD5() throws Exception {
        Uri uri = Uri.parse(mLocalFileIdentifier);
        MessageDigest digest = MessageDigest.getInstance("MD5");
        InputStream in = uri.getScheme() == null || "file".equals(uri.getScheme())
                ? new FileInputStream(uri.getScheme() == null ? mLocalFileIdentifier : uri.getPath())
                : SmugApplication.getStaticContext().getContentResolver().openInputStream(uri);
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                digest.update(buffer, 0, count);
            }
        } finally {
            in.close();
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) {
            // %02x pads each byte to two digits and prints negative bytes unsigned, so 0x0A gives
            // "0a" and -1 gives "ff". The 16 digest bytes make 32 characters.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
