/*
 * Keeps running counts of the upload queue in plain hash maps and longs with no locking of its
 * own, so every caller must serialize access. Per-album job counts and per-upload byte counts move
 * by deltas and are clamped at zero. Byte totals keep manual and auto uploads apart, and the sent
 * totals are also split per album so resetCompletedBytes can take one album's share back out.
 * getPercentComplete and isInFlightUpload read these counts, while the queue snapshot is only
 * stored and handed back.
 */
package com.garnolin.android.sync;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts of the upload queue as the controller tracks it: jobs per album (total and still to
 * finish), bytes to send and sent (manual and auto uploads apart), and the bytes sent of each
 * upload. The controller guards it with its lock.
 */
public class SmugUploadProgress {

    /**
     * Keyed by album id; an album never adjusted reads as 0 through the getters.
     */
    private final Map<Integer, Integer> mTotalJobs = new HashMap<>();
    private final Map<Integer, Integer> mRemainingJobs = new HashMap<>();
    /**
     * Mirrors the album's part of mCompletedBytes (and the next map, of mCompletedAutoBytes) so a
     * reset can subtract exactly what that album added.
     */
    private final Map<Integer, Long> mCompletedBytesByAlbum = new HashMap<>();
    private final Map<Integer, Long> mCompletedAutoBytesByAlbum = new HashMap<>();
    /**
     * Keyed by upload id; entries that fall to zero are removed, so the map holds only uploads
     * with bytes sent.
     */
    private final Map<Integer, Long> mCompletedBytesForUpload = new HashMap<>();
    private long mTotalBytes;
    private long mCompletedBytes;
    private long mTotalAutoBytes;
    private long mCompletedAutoBytes;
    private SmugUploadQueueData mUploadQueueData;

    /**
     * A missing key counts as 0 and the sum is clamped at 0: a count of 2 with delta -5 stores 0,
     * not -3. The key stays in the map even at 0.
     */
    private static void adjust(Map<Integer, Integer> map, int key, int delta) {
        Integer current = map.get(key);
        int value = (current == null ? 0 : current) + delta;
        map.put(key, Math.max(0, value));
    }

    public void adjustTotalJobs(int albumId, int delta) {
        adjust(mTotalJobs, albumId, delta);
    }

    public void adjustRemainingJobs(int albumId, int delta) {
        adjust(mRemainingJobs, albumId, delta);
    }

    /**
     * @return the album's jobs not yet finished
     */
    public int getRemainingJobs(int albumId) {
        Integer remaining = mRemainingJobs.get(albumId);
        return remaining == null ? 0 : remaining;
    }

    /**
     * @return the album's tracked jobs
     */
    public int getTotalJobs(int albumId) {
        Integer total = mTotalJobs.get(albumId);
        return total == null ? 0 : total;
    }

    /**
     * Moves the manual or the auto total by delta, clamped at 0, so removing more than was added
     * leaves 0.
     */
    public void adjustTotalBytes(int albumId, long delta, boolean autoUpload) {
        if (autoUpload) {
            mTotalAutoBytes = Math.max(0L, mTotalAutoBytes + delta);
        } else {
            mTotalBytes = Math.max(0L, mTotalBytes + delta);
        }
    }

    public void adjustCompletedBytes(int albumId, long delta, boolean autoUpload) {
        if (autoUpload) {
            mCompletedAutoBytes = Math.max(0L, mCompletedAutoBytes + delta);
        } else {
            mCompletedBytes = Math.max(0L, mCompletedBytes + delta);
        }
        // The album entry goes into the map of the same kind as the total just changed, so
        // resetCompletedBytes subtracts it from the matching total.
        Map<Integer, Long> byAlbum = autoUpload ? mCompletedAutoBytesByAlbum : mCompletedBytesByAlbum;
        Long album = byAlbum.get(albumId);
        byAlbum.put(albumId, Math.max(0L, (album == null ? 0L : album) + delta));
    }

    /**
     * Takes the album's sent bytes back out of the sent totals, as when its uploads start over.
     */
    public void resetCompletedBytes(int albumId) {
        // remove both reads and drops the album's share; null means nothing was recorded for it,
        // and the total is left alone. For example, a total of 500 with 200 from this album
        // becomes 300.
        Long album = mCompletedBytesByAlbum.remove(albumId);
        if (album != null) {
            mCompletedBytes = Math.max(0L, mCompletedBytes - album);
        }
        Long autoAlbum = mCompletedAutoBytesByAlbum.remove(albumId);
        if (autoAlbum != null) {
            mCompletedAutoBytes = Math.max(0L, mCompletedAutoBytes - autoAlbum);
        }
    }

    public void adjustCompletedBytesForUpload(int uploadId, long delta) {
        Long current = mCompletedBytesForUpload.get(uploadId);
        long value = Math.max(0L, (current == null ? 0L : current) + delta);
        // Dropping zero entries lets a rolled-back upload read as 0 through the null default
        // rather than linger in the map.
        if (value == 0L) {
            mCompletedBytesForUpload.remove(uploadId);
        } else {
            mCompletedBytesForUpload.put(uploadId, value);
        }
    }

    /**
     * @return the bytes of the upload sent so far, 0 when none
     */
    public Long getCompletedBytesForUpload(int uploadId) {
        Long completed = mCompletedBytesForUpload.get(uploadId);
        return completed == null ? 0L : completed;
    }

    /**
     * @return whether the upload of the album is sending its bytes now
     */
    public boolean isInFlightUpload(int albumId, int uploadId) {
        // Both must hold: the album still has jobs to finish and this upload has sent at least one
        // byte. An upload that has not sent anything yet counts as not in flight.
        return getRemainingJobs(albumId) > 0 && getCompletedBytesForUpload(uploadId) > 0L;
    }

    /**
     * @return the percent of the bytes sent: of the manual uploads while there are any, else of
     * the auto uploads; 0 when nothing is tracked
     */
    public int getPercentComplete() {
        // Manual bytes take precedence whenever any are tracked; the auto pair is used only while
        // the manual total is 0.
        long total = mTotalBytes > 0 ? mTotalBytes : mTotalAutoBytes;
        long completed = mTotalBytes > 0 ? mCompletedBytes : mCompletedAutoBytes;
        if (total <= 0) {
            return 0;
        }
        // Multiplying before dividing keeps the integer percent exact enough: 250 of 1000 gives
        // 25. The min caps an overshoot, so 1200 of 1000 gives 100.
        return (int) Math.min(100L, completed * 100L / total);
    }

    public SmugUploadQueueData getUploadQueueData() {
        return mUploadQueueData;
    }

    public void setUploadQueueData(SmugUploadQueueData uploadQueueData) {
        mUploadQueueData = uploadQueueData;
    }
}
