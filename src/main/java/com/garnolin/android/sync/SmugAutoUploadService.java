/*
 * Finds new photos and videos in the MediaStore and queues them for upload to the album chosen for
 * auto upload. On API 26 and up, startService hands scheduling to SmugAutoUploadJobWorker. Below
 * that, the class runs as a sticky started service. It registers one content observer for images
 * and one for videos, and runs a timer every four hours; each schedules a ProcessUploadsTask. The
 * task requeues pending uploads, then scans images and videos through processUploads.
 * processUploads reads each URI newest first, stops at a per-URI watermark kept in preferences,
 * filters rows, queues the rest with SmugSyncService and moves the watermark forward. Both
 * processUploads overloads are static synchronized, so only one scan runs at a time across all
 * timers.
 */
package com.garnolin.android.sync;

import android.app.Service;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garnolin.android.R;
import com.garnolin.android.SmugApplication;
import com.garnolin.android.SmugEspressoOverrides;
import com.garnolin.android.api.SmugNodeOperations;
import com.garnolin.android.data.AlbumDataMediator;
import com.garnolin.android.data.SmugAccount;
import com.garnolin.android.data.SmugPreferences;
import com.garnolin.android.data.SmugResourceReference;
import com.garnolin.android.data.SmugUploadDataProvider;
import com.garnolin.android.data.SmugUploadLimits;
import com.garnolin.android.tasks.SmugCheckTrialTask;
import com.garnolin.android.utils.SmugLog;
import com.garnolin.android.utils.SmugSystemUtils;
import com.garnolin.android.utils.SmugUploadUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Service that listens for changes in the system MediaStore and will queue uploads for the user.
 */
public class SmugAutoUploadService extends Service {

    /**
     * Broadcast sent when the ProcessUploadsTask completes finding media uploads.
     */
    public static final String INTENT_RECEIVER_PROCESSED_UPLOADS = "com.garnolin.android.sync.SmugAutoUploadService.PROCESSED_UPLOADS";
    /**
     * Extra key for the boolean carried by the PROCESSED_UPLOADS broadcast: true when uploads were
     * requeued or new media was queued.
     */
    public static final String INTENT_FOUND_UPLOADS = "found.uploads";

    /**
     * Delay before processing uploads after a MediaStore change. The listener can fire multiple times during a
     * single MediaStore add event, so waiting lets the media finish being written before it is processed.
     */
    public static final int PROCESS_MEDIA_STORE_DELAY = 1000 * 8;

    /**
     * The auto upload service will run every 4 hours
     */
    public static final int PROCESS_MEDIA_STORE_INTERVAL = 1000 * 60 * 60 * 4;

    /**
     * Sentinel for the duration column index. Cursor.getColumnIndex also returns -1 for a missing
     * column, so a video cursor without DURATION also skips the length check.
     */
    private static final int NOT_SET = -1;

    /**
     * Utility method which checks if the filename is a match for the supportedFileTypes passed in
     *
     * @param filename              The full path and filename
     * @param supportedFileTypes    The supported file types, comma separated
     * @return                      true if match, false otherwise
     */
    private static boolean matchesType(String filename, String supportedFileTypes) {
        // Wrapping the list in commas makes the match exact per entry: with "jpg,png" and
        // "IMG.JPG" the search is for ",jpg," in ",jpg,png,", which matches, while an extension
        // "pn" would not.
        String extension = SmugUploadUtils.getFileExtensionFromFileName(filename);
        if (extension != null) {
            String extensionWithCommas = "," + supportedFileTypes + ",";
            if (!extensionWithCommas.contains("," + extension.toLowerCase() + ",")) {
                return false;
            }
        } else if (filename != null) {
            return false;
        }
        return true;
    }

    /**
     * Passes no file type list, so both type filters in the scan are skipped; the video scan uses
     * this overload.
     */
    private static synchronized boolean processUploads(@NonNull Uri uri) {
        return processUploads(uri, null);
    }

    /**
     * Queries search provider for pictures or videos that have been added to the device more
     * recently then the most recently uploaded pictures.
     * @param uri   URI to query - one of (MediaStore.Images.Media.EXTERNAL_CONTENT_URI or MediaStore.Video.Media.EXTERNAL_CONTENT_URI)
     */
    private static synchronized boolean processUploads(@NonNull Uri uri, String supportedFileTypes) {
        // Set to true only once at least one content URI has been handed to
        // SmugSyncService.startUpload; ProcessUploadsTask ORs this into its own flag.
        boolean foundNewVideos = false;
        Cursor cursor = null;

        try {
            SmugAccount account = SmugAccount.getInstance();
            if (account == null) {
                SmugLog.log("SmugAutoUploadService has null account");
                return false;
            }

            if (SmugUploadUtils.shouldPauseUploadsForMediaLocationPrompt()) {
                SmugLog.log("Not starting auto upload since user has not been prompted for media permission");
                return false;
            }

            // Skip auto upload when the trial has expired or the plan was canceled.
            boolean trial = SmugPreferences.getBoolean("auth.istrial", false);
            if (trial) {
                // doInBackground is called directly, so the trial check runs synchronously on the
                // calling timer or worker thread. A result of -2 or -3 zeroes the stored trial
                // days and ends the scan.
                SmugCheckTrialTask trialTask = new SmugCheckTrialTask(account, null);
                Integer result = trialTask.doInBackground(null);
                if (result!=null && (result==-2||result==-3)) {
                    SmugPreferences.edit("auth.istrial.days",0);
                    SmugLog.log("SmugAutoUploadService - Unable to auto upload since trial has expired");
                    return false;
                }
            }

            // Watermark in seconds, stored under a key that includes the URI, so images and videos
            // keep separate positions. The default 0 lets every row pass the date check on the
            // first run.
            long lastProcessed = SmugPreferences.getLong("sync.autoupload.time" + uri, 0);
            SmugLog.log("SmugAutoUploadService lastProcessed: " + lastProcessed);
            String albumURIString = SmugPreferences.getString("sync.autoupload.album");
            SmugResourceReference albumReference = AlbumDataMediator.getAlbumRef(albumURIString);
            // The album must resolve and still exist on the server before anything is queried.
            // Otherwise the method returns early and leaves the watermark unchanged, so the same
            // media is found again on a later run.
            if (albumReference != null) {
                boolean albumExistsOnServer = SmugNodeOperations.checkExistence(account, albumReference);
                if (!albumExistsOnServer) {
                    SmugLog.log("SmugAutoUploadService - Unable to auto upload since target album was not found on server");
                    return false;
                }
            } else {
                SmugLog.log("SmugAutoUploadService - Unable to auto upload since target album was not found");
                return false;
            }

            long imageToProcessMaxDate = 0;
            long timeInSeconds = System.currentTimeMillis() / 1000;
            SmugLog.log("SmugAutoUploadService timeInSeconds: " + timeInSeconds);
            // All columns are requested, sorted newest first by DATE_MODIFIED. The ImageColumns
            // names used below are the shared MediaColumns names, so they also resolve on the
            // video URI.
            cursor = SmugApplication.getStaticContext().getContentResolver().query(
                    uri,
                    null,
                    null,
                    null,
                    MediaStore.Images.ImageColumns.DATE_MODIFIED + " DESC"
            );
            if (cursor == null) {
                SmugLog.log("SmugAutoUploadService - Unable to query media, cursor is null");
                return false;
            }

            // On an empty cursor the getCount check below stops any row from being read. A missing
            // column makes getColumnIndexOrThrow throw, which the outer catch logs, and the method
            // returns false.
            cursor.moveToFirst();
            int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID);
            int dateModifiedColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_MODIFIED);
            int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
            int displayNameColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DISPLAY_NAME);

            // The duration column is read only for videos; NOT_SET turns off the length check.
            int durationColumn = NOT_SET;
            if (uri.equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI)) {
                durationColumn = cursor.getColumnIndex(MediaStore.Video.Media.DURATION);
            }

            SmugLog.log("SmugAutoUploadService cursor size: " + cursor.getCount());
            List<String> paths = new ArrayList<>(cursor.getCount());
            if (cursor.getCount() > 0) {
                do {
                    long imageID = cursor.getLong(idColumn);
                    int imageTime = cursor.getInt(dateModifiedColumn);

                    if (imageTime <= lastProcessed) {
                        SmugLog.log("SmugAutoUploadService image is from before last processed. imageTime: " + imageTime + ". lastProcessed: " + lastProcessed);
                        // The current query is ordered by date modified in
                        // descending order. That means if this image is from
                        // before the last processed image, then all subsequent
                        // images will also be from before the last processed
                        // image.
                        break;
                    } else if (imageTime > imageToProcessMaxDate) {
                        // The first row past the watermark is the newest, so the maximum is set
                        // before the folder, type and length filters run. Rejected newer rows
                        // still move the watermark. Example: with the watermark at 100 and rows at
                        // 300 (in Download) and 200 (in DCIM), only 200 is queued and 300 is
                        // stored.
                        imageToProcessMaxDate = imageTime;
                    }
                    String path = cursor.getString(dataColumn);
                    String displayName = cursor.getString(displayNameColumn);
                    // The DATA path must contain /dcim/ or /pictures/ in any letter case. A row
                    // with a null path skips this test and goes to the display name check.
                    if (path != null && !path.toLowerCase(Locale.ENGLISH).contains("/dcim/") && !path.toLowerCase(Locale.ENGLISH).contains("/pictures/")) {
                        SmugLog.log("Not auto uploading because not in DCIM or pictures: " + path);
                        continue;
                    } else if (path != null && supportedFileTypes != null && !matchesType(path, supportedFileTypes)) {
                        // Path based don't continue processing
                        SmugLog.log("Not auto uploading because not a supported file type: " + path);
                        continue;
                    } else if (path == null && displayName != null && supportedFileTypes != null && !matchesType(displayName, supportedFileTypes)) {
                        SmugLog.log("Not auto uploading because not a supported file type: " + displayName);
                        continue;
                    }

                    // On newer Android the location is checked through the relative path
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // On Q and up, RELATIVE_PATH must also start with the DCIM or Pictures
                        // directory name. startsWith is case-sensitive, and a null relative path
                        // passes.
                        String relativePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.RELATIVE_PATH));
                        SmugLog.log("SmugAutoUploadService image relative path: " + relativePath);
                        if (relativePath != null && !relativePath.startsWith(Environment.DIRECTORY_DCIM) && !relativePath.startsWith(Environment.DIRECTORY_PICTURES)) {
                            SmugLog.log("Not auto uploading because not in DCIM or pictures: " + displayName + " path: " + relativePath);
                            continue;
                        }
                        // Check that this is not in the app's export directory
                        if (relativePath != null && relativePath.contains(Environment.DIRECTORY_DCIM + "/" + SmugApplication.getStaticContext().getString(R.string.export_directory))) {
                            SmugLog.log("Not auto uploading because in app's export directory: " + displayName + " path: " + relativePath);
                            continue;
                        }
                    }

                    if (durationColumn!=NOT_SET) { // this is a search for videos
                        // Milliseconds become whole seconds by integer division, for example 90500
                        // becomes 90. A video exactly at the maximum duration is still queued.
                        long duration = cursor.getLong(durationColumn)/1000L;
                        if (duration > SmugUploadLimits.Companion.getMaxVideoDuration()) {
                            // don't qualify the video for upload if it is longer than the allowed duration
                            SmugLog.log("Video not auto uploaded due to length: "+duration);
                            continue;
                        }
                    }

                    // Queues a content URI built from the row id, such as the media URI with "/42"
                    // appended, rather than the file path.
                    Uri contentURI = ContentUris.withAppendedId(uri, imageID);
                    paths.add(contentURI.toString());
                }
                while (cursor.moveToNext());
            }

            SmugLog.log("SmugAutoUploadService found " + paths.size() + " new uploads for " + uri);
            if (paths.size() > 0) {
                foundNewVideos = true;
                // View the newest uploads as the highest priority uploads.
                Collections.reverse(paths);
                // albumReference is non-null here because the null case returned earlier.
                SmugSyncService.startUpload(account, albumReference.getId(), paths, true, "Auto-Upload", false);

                long newImageToProcessMaxDate;
                if (imageToProcessMaxDate > 0) {
                    newImageToProcessMaxDate = imageToProcessMaxDate;
                } else {
                    // The source provider didn't give images, so use the current time
                    newImageToProcessMaxDate = timeInSeconds;
                }
                // Saved only when something was queued, so a run that filters out every row leaves
                // the watermark where it was.
                SmugPreferences.edit("sync.autoupload.time" + uri, newImageToProcessMaxDate);
            }
        } catch (Throwable t) {
            // Every Throwable is logged and swallowed. The return value is whatever foundNewVideos
            // held when the failure happened.
            SmugLog.log(t);
        } finally {
            // The cursor is closed on every exit after the query, including the early returns
            // inside the try.
            if (cursor != null) {
                cursor.close();
            }
        }
        return foundNewVideos;
    }

    /**
     * Stops and then starts auto uploading again.
     */
    public static void restartService() {
        // Stopping first means the KEEP policy in schedule does not keep the old work requests, so
        // new constraints from changed preferences take effect.
        stopService();
        startService();
    }

    public static void startService() {
        if (SmugPreferences.getBoolean("sync.autoupload", false)) {
            // On newer versions use a job, on older ones just use
            // a background service.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                SmugAutoUploadJobWorker.schedule();
            } else {
                Context context = SmugApplication.getStaticContext();
                Intent intent = new Intent(context, SmugAutoUploadService.class);
                context.startService(intent);
            }
        }
    }

    public static void stopService() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            SmugAutoUploadJobWorker.cancel();
        } else {
            Context context = SmugApplication.getStaticContext();
            Intent intent = new Intent(context, SmugAutoUploadService.class);
            context.stopService(intent);
        }

        // Cancelling pending auto-upload items happens only when the preference is off, so a
        // restart with auto upload still on keeps its queue.
        if (!SmugPreferences.getBoolean("sync.autoupload", false)) {
            // disable all pending autoupload sync items
            SmugSyncService.cancelAutoUploads(true, null);
        }
    }

    /**
     * The interval timer runs the scan every four hours. The listener timer holds the one delayed
     * run that MediaStore changes set up.
     */
    private Timer mProcessOnIntervalTimer;
    private Timer mProcessListenerTimer;

    private MediaStoreObserver mImageObserver;
    private MediaStoreObserver mVideoObserver;
    private class MediaStoreObserver extends ContentObserver {
        public MediaStoreObserver() {
            // No Handler is passed, so onChange is not posted to the main thread.
            super(null);
        }

        @Override
        public boolean deliverSelfNotifications() {
            return false;
        }

        @Override
        public void onChange(boolean selfChange) {
            SmugLog.log("SmugAutoUploadService onChange self: " + selfChange + " existing processTask: " + (mProcessListenerTimer != null));
            // Debounces bursts of changes: each change cancels the pending timer and schedules a
            // new run 8 s later. Changes at 0 s, 3 s and 5 s give one scan at 13 s.
            if (mProcessListenerTimer != null) {
                mProcessListenerTimer.cancel();
            }

            try {
                mProcessListenerTimer = new Timer(SmugAutoUploadService.class.getName() + ".onChange");
                mProcessListenerTimer.schedule(new ProcessUploadsTask(), PROCESS_MEDIA_STORE_DELAY);
            } catch (InternalError ie) {
                // If the timer cannot be created, the field is cleared so the next change starts
                // clean.
                mProcessListenerTimer = null;
                SmugLog.log(ie);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // A service started while auto upload is off stops at once and registers nothing.
        if (!SmugPreferences.getBoolean("sync.autoupload", false)) {
            stopSelf();
            return;
        }

        SmugLog.log("SmugAutoUploadService onCreate, registering media listeners");
        // Listen for any newly added images
        mImageObserver = new MediaStoreObserver();
        getApplicationContext().getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, mImageObserver);
        // Listen for any newly added videos
        mVideoObserver = new MediaStoreObserver();
        getApplicationContext().getContentResolver().registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, false, mVideoObserver);

        // The interval timer runs one scan immediately, then repeats with fixed delay every
        // PROCESS_MEDIA_STORE_INTERVAL.
        if (mProcessOnIntervalTimer != null) {
            mProcessOnIntervalTimer.cancel();
        }
        mProcessOnIntervalTimer = new Timer(SmugAutoUploadService.class.getName() + ".onCreate");
        mProcessOnIntervalTimer.schedule(new ProcessUploadsTask(), 0, PROCESS_MEDIA_STORE_INTERVAL);
    }

    @Override
    public void onDestroy() {
        SmugLog.log("SmugAutoUploadService onDestroy, deregistering media listeners " + mImageObserver + ", " + mVideoObserver);
        // The null checks cover the early stopSelf path in onCreate, where no observers were
        // registered. Timer.cancel does not stop a task that is already running.
        if (mImageObserver != null) {
            getApplicationContext().getContentResolver().unregisterContentObserver(mImageObserver);
        }
        if (mVideoObserver != null) {
            getApplicationContext().getContentResolver().unregisterContentObserver(mVideoObserver);
        }
        if (mProcessListenerTimer != null) {
            mProcessListenerTimer.cancel();
            mProcessListenerTimer = null;
        }
        if (mProcessOnIntervalTimer != null) {
            mProcessOnIntervalTimer.cancel();
            mProcessOnIntervalTimer = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started and stopped.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY has the system recreate the service after it kills it, which runs onCreate
        // again and re-registers the observers.
        return Service.START_STICKY;
    }

    /**
     * TimerTask which will check for new media in the system that will be queued for uploads
     */
    public static class ProcessUploadsTask extends TimerTask {
        /**
         * Run on Timer threads by the service's observers and interval timer, and by
         * SmugAutoUploadJobWorker.doWork.
         */
        @Override
        public void run() {

            // An active Espresso override ends the run before any check, so no broadcast is sent.
            if(SmugEspressoOverrides.hasEspressoOverride(SmugEspressoOverrides.ESPRESSO_OVERRIDE_AUTOUPLOAD)) return;

            SmugLog.log("SmugAutoUploadService is processing uploads...");
            boolean processedUploads = false;

            // Check if the user wants to upload when they are charging, and return if they are not
            boolean requiresCharging = SmugPreferences.getBoolean("sync.autoupload.charging", false);
            // This early exit also skips the completion broadcast.
            if (requiresCharging && !SmugSystemUtils.isCharging()) {
                SmugLog.log("Not charging, so exiting ProcessUploadsTask");
                return;
            }

            // Without an account no scan runs, but the broadcast is still sent with false.
            SmugAccount account = SmugAccount.getInstance();
            if (account != null) {
                SmugUploadLimits.Companion.refresh(account);

                List<?> requeuedAutoUploads;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // On O and up the count comes from all uploads rather than only auto uploads.
                    // Either way, any entry triggers requeueAutoUploads.
                    requeuedAutoUploads = SmugUploadDataProvider.getUploads(account);
                } else {
                    requeuedAutoUploads = SmugUploadDataProvider.getAutoUploads(account);
                }
                SmugLog.log("SmugAutoUploadService found " + requeuedAutoUploads.size() + " to requeue");
                if (requeuedAutoUploads.size() > 0) {
                    processedUploads = true;
                    // Requeue the existing auto uploads.
                    SmugUploadDataProvider.requeueAutoUploads();
                }

                String fileTypes = SmugUploadLimits.Companion.getImageFileTypes();
                if (SmugPreferences.getBoolean("sync.autoupload.raw", true)) {
                    // Builds the comma list that matchesType expects. For example, "jpg,png" plus
                    // raw "cr2" plus sidecar "xmp" gives "jpg,png,cr2,xmp".
                    fileTypes = SmugUploadLimits.Companion.getImageFileTypes() + ","
                            + SmugUploadLimits.Companion.getRawFileTypes() + ","
                            + SmugUploadLimits.Companion.getSidecarFileTypes();
                }
                SmugLog.log("SmugAutoUploadService using the following file types: " + fileTypes);
                // Using |= runs both scans even when the first finds media; only images get the
                // file type filter.
                processedUploads |= processUploads(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, fileTypes);
                processedUploads |= processUploads(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);

                // The sync service runs only when something was requeued or newly queued.
                if (processedUploads) {
                    SmugSyncService.processUploads(account);
                }
            }

            Intent intent = new Intent(INTENT_RECEIVER_PROCESSED_UPLOADS);
            intent.putExtra(INTENT_FOUND_UPLOADS, processedUploads);
            // The local broadcast reaches only receivers registered in this app's process.
            LocalBroadcastManager.getInstance(SmugApplication.getStaticContext()).sendBroadcast(intent);
        }
    }
}
