/*
 * Builds snapshots of upload rows from SmugUploadDataProvider: either every row of an account, or
 * one snapshot per album holding only that album's rows in a queued status. It then answers
 * questions over the held list. mDeferred is counted once in the constructor and does not follow
 * later status changes, while first and getRemaining rescan the list on each call. Status 0 is
 * treated as waiting and 4 as deferred throughout.
 */
package com.garnolin.android.sync;

import com.garnolin.android.data.AlbumDataMediator;
import com.garnolin.android.data.SmugAccount;
import com.garnolin.android.data.SmugResourceReference;
import com.garnolin.android.data.SmugUpload;
import com.garnolin.android.data.SmugUploadDataProvider;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A snapshot of the upload queue: its uploads, oldest first, with the counts the controller and
 * the queue screen read.
 */
public class SmugUploadQueueData {

    /**
     * The uploads of the snapshot, oldest first.
     */
    public final List<SmugUpload> mUploads;

    /**
     * The album all uploads go to, or null when the snapshot spans albums.
     */
    public SmugResourceReference mAlbum;

    /**
     * How many uploads are deferred (status 4).
     */
    public int mDeferred;

    /**
     * The list is held as passed, not copied, so later changes the caller makes to it show through
     * mUploads but not through mDeferred.
     */
    public SmugUploadQueueData(List<SmugUpload> uploads, SmugResourceReference album) {
        mUploads = uploads;
        mAlbum = album;
        for (SmugUpload upload : uploads) {
            if (upload.mStatus == 4) {
                mDeferred++;
            }
        }
    }

    /**
     * @return every upload row of the account, whatever its status
     */
    public static SmugUploadQueueData getQueueData(SmugAccount account) {
        // No album is set because the account's rows can span albums.
        return new SmugUploadQueueData(SmugUploadDataProvider.getUploads(account), null);
    }

    /**
     * @return one snapshot for each album that still has uploads waiting, holding those uploads,
     * in the order of the album's oldest waiting upload
     */
    public static List<SmugUploadQueueData> getQueueDataByAlbum(SmugAccount account) {
        // The LinkedHashMap keeps albums in the order their first queued row was met. Rows for
        // albums 7, 3, 7 give snapshots for 7 and then 3.
        Map<Integer, List<SmugUpload>> byAlbum = new LinkedHashMap<>();
        for (SmugUpload upload : SmugUploadDataProvider.getUploads(account)) {
            // Rows not in a queued status are skipped, so an album with none of them gets no
            // snapshot at all.
            if (!upload.isInQueuedStatus()) {
                continue;
            }
            List<SmugUpload> uploads = byAlbum.get(upload.mAlbumId);
            if (uploads == null) {
                uploads = new ArrayList<>();
                byAlbum.put(upload.mAlbumId, uploads);
            }
            uploads.add(upload);
        }
        List<SmugUploadQueueData> result = new ArrayList<>();
        for (Map.Entry<Integer, List<SmugUpload>> entry : byAlbum.entrySet()) {
            result.add(new SmugUploadQueueData(entry.getValue(), AlbumDataMediator.getAlbumRef(entry.getKey())));
        }
        return result;
    }

    /**
     * @return the next upload to go: the oldest waiting one, else the oldest deferred one, else
     * null
     */
    public SmugUpload first() {
        // One pass: the first waiting row returns at once, and only the first deferred row is
        // remembered as the fallback. Statuses 4, 4, 0 return the third row; statuses 4, 4 return
        // the first.
        SmugUpload deferred = null;
        for (SmugUpload upload : mUploads) {
            if (upload.mStatus == 0) {
                return upload;
            }
            if (upload.mStatus == 4 && deferred == null) {
                deferred = upload;
            }
        }
        return deferred;
    }

    /**
     * @return how many uploads are waiting to go (deferred ones not counted)
     */
    public int getRemaining() {
        int remaining = 0;
        for (SmugUpload upload : mUploads) {
            if (upload.mStatus == 0) {
                remaining++;
            }
        }
        return remaining;
    }

    /**
     * @return whether every upload still waiting or deferred is an auto upload
     */
    public boolean isOnlyAutoUploadsLeft() {
        // any stays false when no row is queued, so an empty or fully finished snapshot answers
        // false rather than true.
        boolean any = false;
        for (SmugUpload upload : mUploads) {
            if (upload.isInQueuedStatus()) {
                if (!upload.mAutoUpload) {
                    return false;
                }
                any = true;
            }
        }
        return any;
    }
}
