/*
 * Carries one upload row to its end on an upload pool thread. run checks for a cancel, restarts a
 * deferred upload, checks the connection and waits for the duplicate check. upload then gets a
 * local file, tries the save up to three times, and records the result through the data provider
 * and the controller. It sets status 1 for an uploaded file, 3 for a skipped duplicate and -1 for
 * a failure. A cancelled job defers its upload instead of failing it.
 */
package com.garnolin.android.sync;

import android.content.Context;
import android.net.Uri;

import com.garnolin.android.R;
import com.garnolin.android.SmugApplication;
import com.garnolin.android.analytics.SmugAnalyticsUtil;
import com.garnolin.android.api.SmugAPIHelper;
import com.garnolin.android.data.SmugAccount;
import com.garnolin.android.data.SmugFileRef;
import com.garnolin.android.data.SmugResourceReference;
import com.garnolin.android.data.SmugUpload;
import com.garnolin.android.data.SmugUploadDataProvider;
import com.garnolin.android.data.SmugUploadHistoryDataProvider;
import com.garnolin.android.data.UserDataMediator;
import com.garnolin.android.utils.SmugLog;
import com.garnolin.android.utils.SmugSystemUtils;
import com.garnolin.android.utils.SmugUploadUtils;
import com.garnolin.api.APIUri;
import com.garnolin.api.Config;
import com.garnolin.api.callbacks.UploadStreamObserver;
import com.garnolin.api.exceptions.APIException;
import com.garnolin.api.resource.ImageResource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Uploads one queued file into its album: waits for its duplicate check, sends the file (as an
 * ImageResource upload, whose stream this job follows for progress) and records the result in
 * the upload row and the upload history. The upload controller is told each step.
 */
public class SmugUploadJob implements SmugSyncRunnable {

    /**
     * Attempts of one upload before it is marked failed.
     */
    private static final int MAX_ATTEMPTS = 3;

    /**
     * How long to wait at most for the server to finish processing the upload, when the album is
     * down to its last uploads.
     */
    private static final int MAX_WAIT_FOR_PROCESSING_SECONDS = 30;

    private final SmugAccount mAccount;
    private final SmugResourceReference mAlbum;
    private final SmugUpload mUpload;
    private final String mJobId;
    /**
     * Written by cancel() on another thread and read by the worker and the stream observer, hence
     * volatile.
     */
    private volatile boolean mCancelled;

    public SmugUploadJob(SmugAccount account, SmugResourceReference album, SmugUpload upload) {
        mAccount = account;
        mAlbum = album;
        mUpload = upload;
        // nanoTime makes the id differ between two jobs for the same row, e.g. upload-42-<nanos>.
        mJobId = "upload-" + upload.mId + "-" + System.nanoTime();
    }

    /**
     * @return the id of the album the file goes to
     */
    public int getAlbumId() {
        return mUpload.mAlbumId;
    }

    @Override
    public String getJobId() {
        return mJobId;
    }

    @Override
    public String getDatabaseTable() {
        return "uploads";
    }

    @Override
    public int getDatabaseId() {
        return mUpload.mId;
    }

    @Override
    public void cancel() {
        mCancelled = true;
    }

    @Override
    public boolean isCancelled() {
        return mCancelled;
    }

    /**
     * Cancels the running and queued auto uploads; their uploads are deferred (status 4), so they
     * are taken up again on the next auto-upload run.
     */
    public static void deferAutoUploads() {
        final List<SmugUploadJob> cancelled = new ArrayList<>();
        // The table and -1 given to JobMatcher go unused, because this jobMatches tests only the
        // job type and the auto-upload flag, for queued and running jobs alike.
        SmugSyncThreadPool.UPLOADS.cancel(new SmugSyncThreadPool.JobMatcher("uploads", -1) {
            @Override
            public boolean jobMatches(SmugSyncRunnable job) {
                boolean matches = job instanceof SmugUploadJob && ((SmugUploadJob) job).mUpload.mAutoUpload;
                if (matches) {
                    // Collecting inside the matcher is how the cancelled jobs are known, since
                    // cancel returns nothing.
                    cancelled.add((SmugUploadJob) job);
                }
                return matches;
            }
        });
        for (SmugUploadJob job : cancelled) {
            // Each job reads its row again first, so an upload that was already moved on is left
            // alone.
            job.deferIfStillQueued();
        }
    }

    /**
     * After a cancel that did not come from the controller (which removes or untracks the upload
     * itself), the still queued upload is deferred and untracked.
     */
    private void deferIfStillQueued() {
        SmugUpload fresh = SmugUploadDataProvider.getUpload(mAccount, mUpload.mId);
        // An upload is deferred only when its row is still at status 0 and the controller still
        // lists it as processing or pending; the in-memory status is set to 0 to match before
        // deferUpload.
        if (fresh != null && fresh.mStatus == 0 && SmugUploadController.uploadIsProcessingOrPending(mUpload.mId)) {
            mUpload.mStatus = 0;
            SmugUploadController.getInstance().deferUpload(mUpload);
        }
    }

    @Override
    public void run() {
        SmugUploadController controller = SmugUploadController.getInstance();
        // A job cancelled while queued leaves its row untouched.
        if (mCancelled) {
            return;
        }
        try {
            // Status 4 marks a deferred upload, which the controller restarts before it is tried.
            if (mUpload.mStatus == 4) {
                controller.restartDeferredUpload(mUpload);
            }
            if (!SmugUploadController.allowUploadOnConnection(mUpload)) {
                // Auto uploads off Wi-Fi wait for the next run on Wi-Fi.
                mUpload.mErrorMessage = getString(R.string.autoupload_exit_no_wifi);
                SmugUploadDataProvider.updateStatus(mUpload);
                controller.deferUpload(mUpload);
                return;
            }

            // wait for the duplicate check of this upload, if one runs
            if (mUpload.isDoingDuplicateCheck() && !mUpload.mForceDuplicateUpload) {
                // Blocks until the duplicate check for this id has a result. Only TRUE skips the
                // upload, so a null or FALSE result goes on to send it.
                Boolean duplicate = SmugCheckDuplicatesJob.waitForResult(mUpload.mId);
                if (mCancelled) {
                    return;
                }
                if (Boolean.TRUE.equals(duplicate)) {
                    SmugLog.log("SmugUploadJob skipping duplicate upload: " + mUpload.mURI);
                    mUpload.setNewStatus(3);
                    SmugUploadDataProvider.updateStatus(mUpload);
                    SmugAnalyticsUtil.uploadDuplicateDetected();
                    controller.uploadSkippedAsDuplicate(mUpload);
                    return;
                }
            }

            upload(controller);
        } catch (Throwable t) {
            SmugLog.log("SmugUploadJob failed for " + mUpload.mURI, t);
            // A cancel may surface as an exception, e.g. from the observer ending the stream, so a
            // cancelled job is not recorded as failed.
            if (!mCancelled) {
                markFailed(controller, t.getMessage());
            }
        }
    }

    private void upload(SmugUploadController controller) throws Exception {
        File file = getLocalFile();
        // Checked before the file test, since a copy cut short by a cancel also returns null and
        // must not be marked not found.
        if (mCancelled) {
            deferIfStillQueued();
            return;
        }
        if (file == null || !file.exists()) {
            markFailed(controller, getString(R.string.error_not_found));
            return;
        }
        // A size of 0 or less counts as unknown, and the file's length fills it in.
        if (mUpload.mSize <= 0) {
            mUpload.mSize = file.length();
        }
        Config config = SmugAPIHelper.configInstance(mAccount);
        APIUri albumUri = APIUri.fromString(config, mAlbum.getString("Uri"));
        // When waiting, the save fetches the new image and allows up to 30 seconds for server
        // processing; otherwise the fetch is skipped and no wait is set.
        boolean waitForProcessing = controller.shouldWaitForUploadProcessing(mUpload);

        String failure = null;
        for (int attempt = 0; attempt < MAX_ATTEMPTS; attempt++) {
            if (mCancelled) {
                break;
            }
            // A lost connection ends the job without marking the row failed and without using up
            // the remaining attempts.
            if (!SmugSystemUtils.isConnected()) {
                // No connection: the upload stays queued and is tried again later.
                mUpload.mErrorMessage = getString(R.string.upload_connection_retry_later);
                SmugUploadDataProvider.updateStatus(mUpload);
                controller.uploadFailed(mUpload);
                return;
            }
            if (attempt > 0) {
                // If all three attempts fail, mRetries grows by 2; the upload's progress is reset
                // before the bytes are sent again.
                mUpload.mRetries++;
                controller.resetUploadProgress(mUpload);
            }
            // A new ImageResource and a new observer are built for each attempt, so the observer's
            // byte count starts again at 0.
            ImageResource image = new ImageResource(config, albumUri, mUpload.mFileName != null
                    ? mUpload.mFileName : file.getName());
            setUploadFields(image);
            image.skipResourceFetchAfterUpload(!waitForProcessing);
            image.setMaxWaitForProcessingSecondsPostUpload(waitForProcessing ? MAX_WAIT_FOR_PROCESSING_SECONDS : 0);
            BlockingUploadStreamObserver observer = new BlockingUploadStreamObserver(this);
            boolean saved = image.save(file, observer, null, null);
            if (mCancelled) {
                break;
            }
            if (saved) {
                uploadSucceeded(controller, image, file);
                return;
            }
            APIException e = image.getLastSaveException();
            String body = e != null ? e.getResponseBody() : null;
            failure = e != null ? e.getMessage() : null;
            SmugLog.log("SmugUploadJob upload attempt " + (attempt + 1) + " failed: " + failure);
            // Only auto uploads react to the album-full text in the response body; other uploads
            // go on to their next attempt.
            if (mUpload.mAutoUpload && body != null && body.contains("can only hold")) {
                // The auto-upload album is full: a new one takes the auto uploads from here on.
                controller.createNewAutoUploadAlbum(mAccount, mUpload.mAlbumId);
                controller.deferUpload(mUpload);
                return;
            }
        }
        if (mCancelled) {
            deferIfStillQueued();
            return;
        }
        // failure holds the message of the last failed attempt, or stays null when the save gave
        // no exception.
        markFailed(controller, failure != null ? failure : getString(R.string.error_api));
    }

    private void setUploadFields(ImageResource image) {
        if (mUpload.mTitle != null) {
            image.set(ImageResource.TITLE, mUpload.mTitle);
        }
        if (mUpload.mCaption != null) {
            image.set(ImageResource.CAPTION, mUpload.mCaption);
        }
        if (mUpload.mKeywords != null) {
            image.set(ImageResource.KEYWORDS, mUpload.mKeywords);
        }
        if (mUpload.mHidden) {
            image.setBoolean(ImageResource.HIDDEN, true);
        }
        // A position is sent when either coordinate is non-zero, so a location of exactly 0, 0
        // counts as none.
        if (mUpload.mLatitude != 0 || mUpload.mLongitude != 0) {
            image.set(ImageResource.LATITUDE, String.valueOf(mUpload.mLatitude));
            image.set(ImageResource.LONGITUDE, String.valueOf(mUpload.mLongitude));
        }
    }

    private void uploadSucceeded(SmugUploadController controller, ImageResource image, File file) {
        SmugLog.log("SmugUploadJob uploaded " + mUpload.mURI);
        mUpload.mErrorMessage = null;
        mUpload.setNewStatus(1);
        SmugUploadDataProvider.updateStatus(mUpload);
        recordHistory(image);
        // Analytics errors are swallowed so that a reporting failure cannot reach run's catch and
        // mark an uploaded file as failed.
        try {
            String extension = SmugUploadUtils.getFileExtensionFromFileName(mUpload.mFileName);
            SmugAnalyticsUtil.uploadComplete(image, image.get("Format"), extension);
            if (mUpload.mRetries > 0) {
                SmugAnalyticsUtil.uploadRetrySuccess(mUpload.mRetries);
            }
        } catch (Throwable ignored) {
        }
        // Only MediaStore URIs have their temporary copy deleted here.
        if (SmugUploadUtils.isMediaStoreURI(mUpload.mURI)) {
            deleteTempCopy();
        }
        controller.uploadFinished(mUpload);
    }

    private void markFailed(SmugUploadController controller, String message) {
        mUpload.mErrorMessage = message;
        mUpload.setNewStatus(-1);
        SmugUploadDataProvider.updateStatus(mUpload);
        controller.uploadFailed(mUpload);
    }

    /**
     * Notes the upload in the upload history (which the tagging and the duplicate checks read).
     */
    private void recordHistory(ImageResource image) {
        try {
            SmugFileRef fileRef = SmugFileRef.fromUpload(mUpload, true);
            if (fileRef == null) {
                return;
            }
            // A file ref with no row id or no MD5 is prepared first; if it still has no row id,
            // nothing goes into the history.
            if (fileRef.mId < 0 || fileRef.mMD5 == null) {
                fileRef.prepareForDuplicateDetection();
            }
            if (fileRef.mId < 0) {
                return;
            }
            SmugResourceReference user = UserDataMediator.getUserRef(mAccount.getNickName());
            // The tag is the user row's RefTag, else the account nickname, else an empty string.
            String refTag = user != null && user.getString("RefTag") != null
                    ? user.getString("RefTag") : mAccount.getNickName();
            SmugUploadHistoryDataProvider.addUploadHistory(fileRef.mId, refTag != null ? refTag : "",
                    System.currentTimeMillis(), mAlbum.getString("Uri"), mUpload.mAutoUpload, image.getUri());
        } catch (Throwable t) {
            // History errors are only logged, so the upload still counts as finished.
            SmugLog.log(t);
        }
    }

    /**
     * The file to send: the file itself for file paths, else a copy of the content in the
     * upload's temporary folder (see {@link SmugUploadUtils#getTempUploadDirectory(String)}).
     */
    private File getLocalFile() throws Exception {
        Uri uri = Uri.parse(mUpload.mURI);
        // A URI with no scheme is taken as a plain path, and a file: URI by its path; anything
        // else is read through the ContentResolver.
        if (uri.getScheme() == null) {
            return new File(mUpload.mURI);
        }
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        File dir = SmugUploadUtils.getTempUploadDirectory(mUpload.mURI);
        String name = mUpload.mFileName != null ? mUpload.mFileName : "upload";
        // Slashes in the name become underscores, so the copy stays directly in the temporary
        // folder: a/b.jpg becomes a_b.jpg.
        File copy = new File(dir, name.replace('/', '_'));
        // An earlier copy is reused when the size is unknown or matches, e.g. mSize 5000 with a
        // 5000-byte copy; a 3000-byte copy is written again from the start.
        if (copy.exists() && (mUpload.mSize <= 0 || copy.length() == mUpload.mSize)) {
            return copy;
        }
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        Context context = SmugApplication.getStaticContext();
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            return null;
        }
        try (InputStream input = in; OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[16 * 1024];
            int read;
            while ((read = input.read(buffer)) != -1) {
                // The flag is checked for each buffer of up to 16 KB, so a cancel stops the copy
                // after at most one more read.
                if (mCancelled) {
                    break;
                }
                out.write(buffer, 0, read);
            }
        }
        if (mCancelled) {
            // A partial copy is deleted so that a later run with an unknown size cannot reuse it.
            copy.delete();
            return null;
        }
        return copy;
    }

    private void deleteTempCopy() {
        File dir = SmugUploadUtils.getTempUploadDirectory(mUpload.mURI);
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                // Files are deleted before the folder, because a folder that still holds files is
                // not deleted; only one level is cleared.
                f.delete();
            }
        }
        dir.delete();
    }

    private static String getString(int id) {
        return SmugApplication.getStaticContext().getString(id);
    }

    /**
     * Follows the upload stream of a job: reports the bytes sent to the controller, holds the
     * stream while a block is set (so that a cancel can be handled before more is sent), and
     * stops the stream once the job is cancelled.
     */
    public static class BlockingUploadStreamObserver implements UploadStreamObserver {

        /**
         * How often a held stream looks again whether it may go on.
         */
        private static final long BLOCK_POLL_MS = 250L;

        /**
         * Shared by every upload's observer, so any block holds all upload streams.
         */
        private static final AtomicLong sNextBlockId = new AtomicLong(1L);

        /**
         * The blocks set, each with the time it lapses (Long.MAX_VALUE for none).
         */
        private static final Map<Long, Long> sBlocks = new HashMap<>();

        private final SmugUploadJob mJob;
        private long mLastBytesWritten;

        BlockingUploadStreamObserver(SmugUploadJob job) {
            mJob = job;
        }

        /**
         * Holds every upload stream until {@link #removeBlock(long)} is called with the id.
         *
         * @return the id of the block
         */
        public static Long addBlock() {
            return addBlock(Long.MAX_VALUE);
        }

        /**
         * Holds every upload stream until the block is removed or the seconds have passed.
         *
         * @return the id of the block
         */
        public static long addBlockForSeconds(int seconds) {
            // Five seconds at time T gives a block that lapses at T + 5000 ms; multiplying by a
            // long keeps large values of seconds from overflowing an int.
            return addBlock(System.currentTimeMillis() + seconds * 1000L);
        }

        private static long addBlock(long until) {
            long id = sNextBlockId.getAndIncrement();
            synchronized (sBlocks) {
                sBlocks.put(id, until);
            }
            return id;
        }

        /**
         * Removes the block, letting the streams go on when no other block holds them.
         */
        public static void removeBlock(long blockId) {
            removeBlock(blockId, false);
        }

        /**
         * Removes the block.
         *
         * @param mayHaveLapsed true when the block may have lapsed already, so that its absence
         *                      is not worth a log line
         */
        public static void removeBlock(long blockId, boolean mayHaveLapsed) {
            synchronized (sBlocks) {
                Long removed = sBlocks.remove(blockId);
                if (removed == null && !mayHaveLapsed) {
                    SmugLog.log("BlockingUploadStreamObserver no block " + blockId);
                }
                // Waiting streams are woken now rather than at their next 250 ms poll.
                sBlocks.notifyAll();
            }
        }

        private static boolean isBlocked() {
            synchronized (sBlocks) {
                long now = System.currentTimeMillis();
                // Lapsed timed blocks are purged here, so they end without a removeBlock call; a
                // block until Long.MAX_VALUE never lapses.
                sBlocks.values().removeIf(until -> until <= now);
                return !sBlocks.isEmpty();
            }
        }

        private void waitWhileBlocked() {
            // A cancel comes with a block, so the stream is held until the cancel was handled.
            while (isBlocked()) {
                synchronized (sBlocks) {
                    try {
                        // The timed wait lets a stream see a timed block lapse even though nothing
                        // notifies it.
                        sBlocks.wait(BLOCK_POLL_MS);
                    } catch (InterruptedException e) {
                        // An interrupt stops the wait and keeps the flag set; the cancel check
                        // below still runs.
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
            }
            if (mJob.mCancelled) {
                // ends the upload request; the job sees that it was cancelled
                throw new IllegalStateException("Upload cancelled: " + mJob.mUpload.mURI);
            }
        }

        @Override
        public void streamFirstWrite(long expectedLength) {
            waitWhileBlocked();
        }

        @Override
        public void streamBytesWritten(long totalBytesWritten, long expectedLength) {
            waitWhileBlocked();
            // The stream reports running totals and the controller takes increments: totals of
            // 16384 then 49152 report 16384 and then 32768.
            long added = totalBytesWritten - mLastBytesWritten;
            mLastBytesWritten = totalBytesWritten;
            if (added > 0) {
                SmugUploadController.getInstance().uploadProgressChanged(mJob.mUpload, added);
            }
        }

        @Override
        public void allBytesWritten(long totalBytesWritten) {
            // There is no wait here, so the last bytes are reported even under a block or after a
            // cancel.
            long added = totalBytesWritten - mLastBytesWritten;
            mLastBytesWritten = totalBytesWritten;
            if (added > 0) {
                SmugUploadController.getInstance().uploadProgressChanged(mJob.mUpload, added);
            }
        }

        @Override
        public void streamClosed() {
        }
    }
}
