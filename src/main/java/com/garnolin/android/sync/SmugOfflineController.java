/*
 * A singleton that turns sync-service intents into jobs on two pools. Album and folder jobs run on
 * OFFLINEALBUMS, and each album job hands its images to INSTANCE, then blocks on a latch until
 * every image has been counted. Running jobs learn of a cancel in three ways: pool cancel calls,
 * ids in mPendingCancellations that isCancelled checks, and the mCancelAllGeneration counter that
 * album jobs compare with the value they captured when built. The notify methods stop work at
 * once, ahead of the cancel intent, which then deletes the stored files and clears the marks. An
 * album is marked offline only when every file was stored and nothing cancelled it.
 */
package com.garnolin.android.sync;

import android.content.Intent;

import com.garnolin.android.ISmugWriteListener;
import com.garnolin.android.data.AlbumDataMediator;
import com.garnolin.android.data.AlbumImageDataMediator;
import com.garnolin.android.data.FolderDataMediator;
import com.garnolin.android.data.ImageDataMediator;
import com.garnolin.android.data.SmugAccount;
import com.garnolin.android.data.SmugErrorException;
import com.garnolin.android.data.SmugPreferences;
import com.garnolin.android.data.SmugResourceReference;
import com.garnolin.android.storage.ISmugStorageLocation;
import com.garnolin.android.storage.SmugImageUrlSize;
import com.garnolin.android.storage.SmugStorage;
import com.garnolin.android.storage.SmugStorageKey;
import com.garnolin.android.tasks.SmugLoadFolderTask;
import com.garnolin.android.tasks.SmugLoadImagesTask;
import com.garnolin.android.utils.SmugLog;
import com.garnolin.android.utils.SmugSystemUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Keeps albums for offline use: stores the thumbnail and display size of each image (and the
 * video of videos, when that setting is on) of albums asked for offline, in the offline storage
 * location, and removes them again when offline is turned off. Albums wait as "pending offline"
 * while offline sync may not run (Wi-Fi only, off Wi-Fi) and are taken up by the process action.
 */
public class SmugOfflineController {

    /**
     * Timeouts used by download for each file connection.
     */
    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 30000;

    private static final SmugOfflineController sInstance = new SmugOfflineController();

    /**
     * Album ids whose offline jobs must stop (their cancel is on its way).
     */
    private final Set<Integer> mPendingCancellations = new HashSet<>();
    /**
     * Bumped by notifyPendingAllCancellation. Each album job captures the value when it is built
     * and counts itself cancelled once the two differ, so a single increment stops every album job
     * already built without tracking their ids.
     */
    private volatile long mCancelAllGeneration;

    private SmugOfflineController() {
    }

    public static SmugOfflineController getInstance() {
        return sInstance;
    }

    /**
     * Stops every offline job at once, ahead of the cancel intent.
     */
    public void notifyPendingAllCancellation() {
        mCancelAllGeneration++;
        // Album work is cancelled on both pools, because image jobs run on INSTANCE under the
        // album table and id.
        SmugSyncThreadPool.OFFLINEALBUMS.cancel("albums", -1, false);
        SmugSyncThreadPool.INSTANCE.cancel("albums", -1, false);
    }

    /**
     * Stops the offline jobs of the albums or folders at once, ahead of the cancel intent.
     */
    public void notifyPendingCancellation(int... ids) {
        // Each id is cancelled both as an album and as a folder. Its entry in the set also covers
        // jobs not yet started, which check it when they run.
        synchronized (mPendingCancellations) {
            for (int id : ids) {
                mPendingCancellations.add(id);
                SmugSyncThreadPool.OFFLINEALBUMS.cancel("albums", id, false);
                SmugSyncThreadPool.OFFLINEALBUMS.cancel("folders", id, false);
                SmugSyncThreadPool.INSTANCE.cancel("albums", id, false);
            }
        }
    }

    private static SmugAccount readAccount(Intent intent) {
        String nickname = intent.getStringExtra(SmugSyncService.PROPERTY_ACCOUNT_NICKNAME);
        if (nickname == null) {
            // Without a nickname extra the signed-in account is used, and it may be null.
            return SmugAccount.getInstance();
        }
        return new SmugAccount(nickname, intent.getStringExtra(SmugSyncService.PROPERTY_ACCOUNT_TOKEN),
                intent.getStringExtra(SmugSyncService.PROPERTY_ACCOUNT_SECRET));
    }

    /**
     * Offline sync runs on Wi-Fi or Ethernet only, unless the Wi-Fi-only setting is off.
     */
    private static boolean mayRun() {
        // The Wi-Fi-only preference defaults to true, so while it is unset, offline sync waits for
        // Wi-Fi or Ethernet.
        return SmugSystemUtils.isWIFIOrEthernet() || !SmugPreferences.getBoolean("sync.offline.wifi.only", true);
    }

    /**
     * Handles the start, cancel and process actions of the sync service.
     */
    public void process(Intent intent) {
        // Any other action is ignored.
        String action = intent.getAction();
        if (SmugSyncService.ACTION_START_OFFLINE.equals(action)) {
            startOffline(intent);
        } else if (SmugSyncService.ACTION_CANCEL_OFFLINE.equals(action)) {
            cancelOffline(intent);
        } else if (SmugSyncService.ACTION_PROCESS_OFFLINES.equals(action)) {
            processOfflines(readAccount(intent));
        }
    }

    private void startOffline(Intent intent) {
        SmugAccount account = readAccount(intent);
        List<Integer> ids = SmugSyncService.readIdProperty(intent.getStringExtra(SmugSyncService.PROPERTY_IDS));
        // A missing account or an unreadable id list makes the start do nothing.
        if (account == null || ids == null) {
            return;
        }
        boolean folders = intent.getBooleanExtra(SmugSyncService.PROPERTY_IDS_FOLDERS, false);
        boolean processChildren = intent.getBooleanExtra(SmugSyncService.PROPERTY_PROCESS_CHILDREN, true);
        synchronized (mPendingCancellations) {
            // Restarting clears earlier cancellation marks for these ids, or the new jobs would
            // see themselves cancelled at once.
            mPendingCancellations.removeAll(ids);
        }
        for (int id : ids) {
            if (folders) {
                SmugSyncThreadPool.OFFLINEALBUMS.execute(new OfflineFolderJob(account, id, processChildren));
            } else {
                SmugResourceReference album = AlbumDataMediator.getAlbumRef(id);
                if (album != null) {
                    // The pending flag is written before mayRun is checked, so it is recorded even
                    // when the job cannot start yet.
                    AlbumDataMediator.updatePendingOffline(album, false);
                    startAlbum(account, id);
                }
            }
        }
    }

    private void startAlbum(SmugAccount account, int albumId) {
        if (!mayRun()) {
            SmugLog.log("SmugOfflineController album " + albumId + " waits for Wi-Fi");
            return;
        }
        // Albums that already have a job on the offline pool are skipped, so repeated starts and
        // process passes do not queue duplicates.
        if (!SmugSyncThreadPool.OFFLINEALBUMS.hasJob(albumId)) {
            SmugSyncThreadPool.OFFLINEALBUMS.execute(new OfflineAlbumJob(account, albumId));
        }
    }

    private void processOfflines(SmugAccount account) {
        if (account == null || !mayRun()) {
            return;
        }
        for (SmugResourceReference album : AlbumDataMediator.getPendingOfflineAlbumRefs()) {
            // Each pending album goes through startAlbum, which checks mayRun and hasJob again.
            startAlbum(account, album.getId());
        }
    }

    private void cancelOffline(Intent intent) {
        List<Integer> ids = SmugSyncService.readIdProperty(intent.getStringExtra(SmugSyncService.PROPERTY_IDS));
        if (ids == null) {
            // all offline work: stop it, and remove what is stored when asked to
            boolean remove = intent.getBooleanExtra(SmugSyncService.PROPERTY_REMOVE_OFFLINE, false);
            // The timeout flag only adds a log line, and the cancel is the same either way.
            if (intent.getBooleanExtra(SmugSyncService.PROPERTY_OFFLINE_TIMEOUT, false)) {
                SmugLog.log("SmugOfflineController offline sync timed out");
            }
            SmugSyncThreadPool.OFFLINEALBUMS.cancel("albums", -1, false);
            SmugSyncThreadPool.OFFLINEALBUMS.cancel("folders", -1, false);
            SmugSyncThreadPool.INSTANCE.cancel("albums", -1, false);
            if (remove) {
                // Each offline album is removed first. Then every image the database still lists
                // as offlined is removed from the location.
                for (SmugResourceReference album : AlbumDataMediator.getOfflineAlbumRefs()) {
                    removeAlbum(album);
                }
                SmugStorage.getOfflineLocation().removeLocationContents(null);
            }
            return;
        }
        boolean folders = intent.getBooleanExtra(SmugSyncService.PROPERTY_IDS_FOLDERS, false);
        SmugAccount account = readAccount(intent);
        for (int id : ids) {
            if (folders) {
                // Folders are removed recursively, and each album under them is cancelled and
                // removed.
                removeFolder(account, id);
            } else {
                SmugResourceReference album = AlbumDataMediator.getAlbumRef(id);
                if (album != null) {
                    removeAlbum(album);
                }
            }
            // The cancellation mark is cleared only after the removal, so jobs that are still
            // running keep seeing themselves cancelled until their files are gone.
            synchronized (mPendingCancellations) {
                mPendingCancellations.remove(id);
            }
        }
    }

    private void removeFolder(SmugAccount account, int folderId) {
        SmugResourceReference folder = FolderDataMediator.getFolderRef(folderId);
        if (folder != null) {
            FolderDataMediator.updateOffline(folder, true);
        }
        // The folder's own nickname is used first, with the account's as the fallback. With
        // neither, the lookups below run with null.
        String nickname = folder != null && folder.getString("NickName") != null
                ? folder.getString("NickName") : account != null ? account.getNickName() : null;
        for (SmugResourceReference album : AlbumDataMediator.getAlbumRefs(nickname, folderId)) {
            SmugSyncThreadPool.OFFLINEALBUMS.cancel("albums", album.getId(), false);
            SmugSyncThreadPool.INSTANCE.cancel("albums", album.getId(), false);
            removeAlbum(album);
        }
        for (SmugResourceReference child : FolderDataMediator.getFolderRefs(nickname, folderId)) {
            // Recurses into sub-folders with no depth limit. Each level cancels and removes its
            // albums before it descends.
            removeFolder(account, child.getId());
        }
    }

    /**
     * Removes the album's offline files and marks it as not offline.
     */
    private void removeAlbum(SmugResourceReference album) {
        int albumId = album.getId();
        // Cancels the album's jobs on both pools before deleting its files and resetting its
        // offline mark and stored size to zero.
        SmugSyncThreadPool.OFFLINEALBUMS.cancel("albums", albumId, false);
        SmugSyncThreadPool.INSTANCE.cancel("albums", albumId, false);
        SmugStorage.getOfflineLocation().removeImages(AlbumImageDataMediator.getAlbumImageRefs(albumId), null);
        AlbumDataMediator.updateOffline(album, true);
        AlbumDataMediator.updateOfflinedSize(album, 0L);
        // Progress listeners are told the removal is complete after the database has been reset.
        SmugSyncService.getSyncProgress().unofflineAlbumComplete(albumId);
    }

    private boolean isCancelled(int id) {
        synchronized (mPendingCancellations) {
            return mPendingCancellations.contains(id);
        }
    }

    /**
     * Streams the file at the URL into the offline location.
     */
    private static boolean download(String url, SmugStorageKey key, boolean video, ISmugWriteListener listener) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            // Only HTTP 200 is accepted. Any other status fails without touching storage.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            ISmugStorageLocation location = SmugStorage.getOfflineLocation();
            InputStream in = connection.getInputStream();
            // writeVideo closes the stream itself. The finally block then disconnects the
            // connection on every path, including failure.
            return video ? location.writeVideo(key, in, listener) : location.writeImage(key, in, listener);
        } catch (Throwable t) {
            SmugLog.log("SmugOfflineController download failed: " + url, t);
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Takes a folder offline: refreshes it, then takes its albums (and, when asked, its
     * sub-folders) offline.
     */
    private class OfflineFolderJob implements SmugSyncRunnable {
        private final SmugAccount mAccount;
        private final int mFolderId;
        private final boolean mProcessChildren;
        /**
         * Set through cancel, possibly from another thread, hence volatile.
         */
        private volatile boolean mCancelled;

        OfflineFolderJob(SmugAccount account, int folderId, boolean processChildren) {
            mAccount = account;
            mFolderId = folderId;
            mProcessChildren = processChildren;
        }

        @Override
        public String getJobId() {
            return "offline-folder-" + mFolderId;
        }

        @Override
        public String getDatabaseTable() {
            return "folders";
        }

        @Override
        public int getDatabaseId() {
            return mFolderId;
        }

        @Override
        public void cancel() {
            mCancelled = true;
        }

        @Override
        public boolean isCancelled() {
            // A pending mark for the folder id from notifyPendingCancellation also cancels the
            // job.
            return mCancelled || SmugOfflineController.this.isCancelled(mFolderId);
        }

        @Override
        public void run() {
            if (isCancelled()) {
                return;
            }
            try {
                SmugLoadFolderTask.refresh(mAccount, mFolderId,
                        SmugLoadFolderTask.getFolderURI(mAccount, mFolderId), true, null);
            } catch (SmugErrorException e) {
                // A failed refresh is logged, and the job carries on with whatever the database
                // already holds.
                SmugLog.log("SmugOfflineController could not refresh folder " + mFolderId, e);
            }
            SmugResourceReference folder = FolderDataMediator.getFolderRef(mFolderId);
            String nickname = folder != null && folder.getString("NickName") != null
                    ? folder.getString("NickName") : mAccount.getNickName();
            for (SmugResourceReference album : AlbumDataMediator.getAlbumRefs(nickname, mFolderId)) {
                if (isCancelled()) {
                    return;
                }
                AlbumDataMediator.updatePendingOffline(album, false);
                // Albums go through startAlbum, so they obey mayRun and the duplicate check, and
                // each runs as its own job on the offline pool.
                startAlbum(mAccount, album.getId());
            }
            if (mProcessChildren) {
                for (SmugResourceReference child : FolderDataMediator.getFolderRefs(nickname, mFolderId)) {
                    if (isCancelled()) {
                        return;
                    }
                    FolderDataMediator.updateOffline(child, false);
                    final OfflineFolderJob parent = this;
                    // Child folders run inline on this thread, not as pool jobs. The subclass
                    // chains isCancelled to its parent, so cancelling any ancestor, or a pending
                    // mark on any ancestor's id, stops the whole subtree.
                    new OfflineFolderJob(mAccount, child.getId(), true) {
                        @Override
                        public boolean isCancelled() {
                            return super.isCancelled() || parent.isCancelled();
                        }
                    }.run();
                }
            }
        }
    }

    /**
     * Stores one album's files: the images are downloaded on the offline pool, this job waits for
     * them, then marks the album offline.
     */
    private class OfflineAlbumJob implements SmugSyncRunnable {
        private final SmugAccount mAccount;
        private final int mAlbumId;
        /**
         * Captured when the job is built. A later notifyPendingAllCancellation makes the two
         * values differ, which cancels this job.
         */
        private final long mGeneration = mCancelAllGeneration;
        private volatile boolean mCancelled;

        OfflineAlbumJob(SmugAccount account, int albumId) {
            mAccount = account;
            mAlbumId = albumId;
        }

        @Override
        public String getJobId() {
            return "offline-album-" + mAlbumId;
        }

        @Override
        public String getDatabaseTable() {
            return "albums";
        }

        @Override
        public int getDatabaseId() {
            return mAlbumId;
        }

        @Override
        public void cancel() {
            mCancelled = true;
        }

        @Override
        public boolean isCancelled() {
            return mCancelled || mGeneration != mCancelAllGeneration || SmugOfflineController.this.isCancelled(mAlbumId);
        }

        @Override
        public void run() {
            // mayRun is checked again because the network may have changed while the job waited in
            // the queue.
            if (isCancelled() || !mayRun()) {
                return;
            }
            final SmugResourceReference album = AlbumDataMediator.getAlbumRef(mAlbumId);
            if (album == null) {
                return;
            }
            // the image list is brought up to date first
            new SmugLoadImagesTask(mAccount, mAlbumId, true, false).doInBackground();
            final List<SmugResourceReference> images = AlbumImageDataMediator.getAlbumImageRefs(mAlbumId);
            final boolean videos = SmugPreferences.getBoolean("sync.offline.videos", false);
            final int count = images.size();
            final AtomicLong storedBytes = new AtomicLong();
            final List<Boolean> failures = new ArrayList<>();
            // One count per image. With no images the latch starts at zero and await returns at
            // once, so an empty album is marked offline straight away.
            final CountDownLatch done = new CountDownLatch(count);
            for (int i = 0; i < count; i++) {
                final SmugResourceReference image = images.get(i);
                // A 1-based position used for progress reports, so the third image of 40 reports 3
                // of 40.
                final int number = i + 1;
                // counted once, whether the image ends stored, failed or cancelled
                final AtomicBoolean counted = new AtomicBoolean();
                // The image jobs run on INSTANCE while this album job holds an OFFLINEALBUMS
                // thread and blocks until all of them are counted.
                SmugSyncThreadPool.INSTANCE.execute(new OfflineImageJob(this, image) {
                    @Override
                    void store() {
                        try {
                            if (!storeImage(album, image, number, count, videos, storedBytes)) {
                                synchronized (failures) {
                                    failures.add(Boolean.TRUE);
                                }
                            }
                        } finally {
                            // compareAndSet counts the image once, whichever of store or cancel
                            // finishes first. Without it, an image that was cancelled and then ran
                            // would count twice, and the latch could reach zero before other
                            // images finish.
                            if (counted.compareAndSet(false, true)) {
                                done.countDown();
                            }
                        }
                    }

                    @Override
                    public void cancel() {
                        super.cancel();
                        // A job cancelled through cancel counts here even if store never runs, so
                        // the album's await is not left one count short.
                        if (counted.compareAndSet(false, true)) {
                            done.countDown();
                        }
                    }
                });
            }
            try {
                // await has no timeout and returns once every image has been stored, has failed or
                // has been cancelled.
                done.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            // A cancelled album keeps its earlier offline size and state, and none of the bytes
            // stored in this pass are recorded.
            if (isCancelled()) {
                return;
            }
            // The stored bytes are recorded even when some files failed, and they include files
            // that were already present.
            AlbumDataMediator.updateOfflinedSize(album, storedBytes.get());
            // failures only grows, from image threads under its own lock. All writers have
            // finished by the time the latch reaches zero.
            if (failures.isEmpty()) {
                AlbumDataMediator.updateOffline(album, false);
                SmugSyncService.getSyncProgress().offlineAlbumComplete(mAlbumId);
            } else {
                // stays pending, so the next process pass tries the missing files again
                SmugLog.log("SmugOfflineController album " + mAlbumId + " missing " + failures.size() + " files");
            }
        }

        private boolean storeImage(SmugResourceReference album, SmugResourceReference image, int number,
                int count, boolean videos, AtomicLong storedBytes) {
            SmugSyncProgress progress = SmugSyncService.getSyncProgress();
            boolean ok = true;
            // For each image the thumbnail is tried before the display size.
            List<SmugImageUrlSize> sizes = new ArrayList<>();
            sizes.add(SmugImageUrlSize.THUMBNAIL);
            sizes.add(SmugImageUrlSize.DISPLAY);
            boolean isVideo = ImageDataMediator.isVideo(image);
            for (final SmugImageUrlSize size : sizes) {
                // A cancel takes effect before the next size, and a download already under way
                // runs to its end. The isCancelled here is the album job's.
                if (isCancelled()) {
                    return false;
                }
                SmugStorageKey key = new SmugStorageKey(album, image, size);
                // Files already stored are added to the album size and not fetched again, so a
                // retry pass downloads only what is missing.
                if (SmugStorage.getOfflineLocation().hasImage(key)) {
                    storedBytes.addAndGet(SmugStorage.getOfflineLocation().getImageLocation(key).length());
                    continue;
                }
                String url = image.getString(size == SmugImageUrlSize.THUMBNAIL ? "ImageUrlThumbnail" : "ImageUrlDisplay");
                // An image without a URL for a size skips that size and is not counted as a
                // failure.
                if (url == null) {
                    continue;
                }
                if (download(url, key, false, new ProgressListener(progress, image, size, number, count))) {
                    storedBytes.addAndGet(SmugStorage.getOfflineLocation().getImageLocation(key).length());
                    progress.offlineComplete(image, size);
                } else {
                    ok = false;
                }
            }
            if (isVideo && videos && !isCancelled()) {
                String url = image.getString("VideoUrl");
                // The video uses the same DISPLAY key as the display image. writeVideo writes to
                // getVideoLocation and locks on the same key string as that image.
                SmugStorageKey key = new SmugStorageKey(album, image, SmugImageUrlSize.DISPLAY);
                // A missing VideoUrl counts as a failure here, unlike a missing image URL.
                if (url != null && download(url, key, true, new ProgressListener(progress, image, null, number, count))) {
                    storedBytes.addAndGet(SmugStorage.getOfflineLocation().getVideoLocation(key).length());
                    progress.offlineComplete(image, null);
                } else {
                    ok = false;
                }
            }
            if (!ok) {
                progress.offlineError(image);
            }
            // Reports 100 percent for this image's position once all its files have been tried,
            // whether they succeeded or not.
            progress.offlineAlbumProgressChanged(mAlbumId, count, number, 100);
            return ok;
        }
    }

    /**
     * One image of an album job, run on the offline pool; cancelled with its album.
     */
    private abstract static class OfflineImageJob implements SmugSyncRunnable {
        private final OfflineAlbumJob mAlbumJob;
        private final SmugResourceReference mImage;
        private volatile boolean mCancelled;

        OfflineImageJob(OfflineAlbumJob albumJob, SmugResourceReference image) {
            mAlbumJob = albumJob;
            mImage = image;
        }

        abstract void store();

        @Override
        public String getJobId() {
            return "offline-image-" + mImage.getString("ImageUri");
        }

        @Override
        public String getDatabaseTable() {
            return "albums";
        }

        @Override
        public int getDatabaseId() {
            // Shares the album job's table and id, the pair that the cancel calls on INSTANCE
            // pass.
            return mAlbumJob.getDatabaseId();
        }

        @Override
        public void cancel() {
            mCancelled = true;
        }

        @Override
        public boolean isCancelled() {
            // Also cancelled whenever the album job is, including through the generation counter
            // and the pending marks.
            return mCancelled || mAlbumJob.isCancelled();
        }

        @Override
        public void run() {
            // Only this job's own flag is checked before storing. storeImage then checks the
            // album's cancellation before each file.
            if (mCancelled) {
                return;
            }
            store();
        }
    }

    /**
     * Turns the bytes written of a file into percent for the listeners.
     */
    private static class ProgressListener implements ISmugWriteListener {
        private final SmugSyncProgress mProgress;
        private final SmugResourceReference mImage;
        private final SmugImageUrlSize mSize;
        private final int mNumber;
        private final int mCount;
        private final long mExpected;
        /**
         * Starts at -1 so the first report, even one of 0 percent, always goes out.
         */
        private int mLastPercent = -1;

        ProgressListener(SmugSyncProgress progress, SmugResourceReference image, SmugImageUrlSize size,
                int number, int count) {
            mProgress = progress;
            mImage = image;
            mSize = size;
            mNumber = number;
            mCount = count;
            Long expected = image.getLong("ArchivedSize");
            // The expected size comes from ArchivedSize for every file of the image, thumbnails
            // and videos included. When it is absent, every report is 0 percent.
            mExpected = expected != null ? expected : 0L;
        }

        @Override
        public void onBytesWritten(int bytesWritten) {
            // With an ArchivedSize of 2,000,000 bytes, 500,000 bytes written gives 25 percent. min
            // caps the value at 100 when a file grows past that size.
            int percent = mExpected > 0 ? (int) Math.min(100L, bytesWritten * 100L / mExpected) : 0;
            // Only changes are reported, so a file sends at most 101 reports.
            if (percent != mLastPercent) {
                mLastPercent = percent;
                mProgress.offlineProgressChanged(mImage, mSize, percent);
                // An image without an AlbumId reports its progress under album id -1.
                mProgress.offlineAlbumProgressChanged(mImage.getInt("AlbumId") != null
                        ? mImage.getInt("AlbumId") : -1, mCount, mNumber, percent);
            }
        }
    }
}
