/*
 * Turns intents into upload work: starting new uploads from URIs, reprocessing queued uploads from
 * the database, and cancelling all, per-album, auto or single uploads. New or queued uploads are
 * split into duplicate-check batches that run on the DUPLICATE_CHECKS pool. Each upload still in
 * queued status is then passed to processUpload, which registers it and runs a SmugUploadJob on
 * the UPLOADS pool. The callbacks uploadProgressChanged, uploadFinished, uploadFailed, deferUpload
 * and uploadSkippedAsDuplicate adjust the shared maps and SmugUploadProgress under sProgressLock
 * and refresh the progress notification or foreground service. When the last tracked upload
 * leaves, tracking resets; separately, createNewAutoUploadAlbum makes a follow-on auto-upload
 * album with a numbered title.
 */
package com.garnolin.android.sync;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.garnolin.android.R;
import com.garnolin.android.SmugApplication;
import com.garnolin.android.activities.SmugBaseActivity;
import com.garnolin.android.activities.SmugUploadNotificationActivity;
import com.garnolin.android.analytics.SmugAnalyticsUtil;
import com.garnolin.android.api.SmugNodeOperations;
import com.garnolin.android.api.SmugUserOperations;
import com.garnolin.android.data.AlbumDataMediator;
import com.garnolin.android.data.FolderDataMediator;
import com.garnolin.android.data.SmugAccount;
import com.garnolin.android.data.SmugAlbumTemplate;
import com.garnolin.android.data.SmugErrorException;
import com.garnolin.android.data.SmugFileRef;
import com.garnolin.android.data.SmugGrant;
import com.garnolin.android.data.SmugPreferences;
import com.garnolin.android.data.SmugResourceReference;
import com.garnolin.android.data.SmugUpload;
import com.garnolin.android.data.SmugUploadDataProvider;
import com.garnolin.android.fragments.SmugUploadQueueFragment;
import com.garnolin.android.sync.autoupload.AutoUploadWorkerUtils;
import com.garnolin.android.tasks.SmugLoadFolderTask;
import com.garnolin.android.tasks.SmugLoadImagesTask;
import com.garnolin.android.utils.PendingIntentUtils;
import com.garnolin.android.utils.SmugLog;
import com.garnolin.android.utils.SmugSystemUtils;
import com.garnolin.android.utils.SmugThreadUtils;
import com.garnolin.android.utils.SmugUploadUtils;
import com.garnolin.api.APIUri;
import com.garnolin.api.resource.Resource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Process-wide singleton reached through getInstance() and the static helpers. Tracking state is
 * guarded by sProgressLock, while the notification methods synchronize on the instance itself;
 * tracking code holds sProgressLock and then takes the instance monitor when it updates the
 * notification.
 */
public class SmugUploadController {
  /**
   * One SmugCheckDuplicatesJob gets at most 25 checkable uploads. Uploads that get no file ref, or
   * that skip the check, don't use a slot, so one batch can consume more than 25 inputs.
   */
  private static final int UPLOAD_DUPLICATE_CHECK_MAX_BATCH_SIZE = 25;
  /**
   * A queued upload is not rechecked within 60,000 ms of mDuplicateCheckTs. For example, an upload
   * checked 30 seconds ago goes straight through when it is reprocessed.
   */
  private static final long UPLOAD_DUPLICATE_CHECK_NO_REPEAT_WITHIN_MILLIS = 1000 * 60; // 1 minute

  private static final SmugSyncThreadPool.PrioritizedThreadPool POOL = SmugSyncThreadPool.UPLOADS;

  /**
   * Default for int extras missing from the intent, such as an absent album id or URI handle.
   */
  private static final int NO_VALUE = -1;

  /**
   * Matches titles that end in a space and a parenthesized number of 1 to 3 digits; group 1 is the
   * number, which is used to continue the numbering of auto-upload albums.
   */
  private static final Pattern sAutoBackupPattern = Pattern.compile(".* \\((\\d{1,3})\\)$");

  /**
   * Serializes createNewAutoUploadAlbum so that two finishing auto-upload albums cannot both
   * create a successor at the same time.
   */
  private final static Object sAutoUploadCreationLock = new Object();

  private final static SmugUploadController sUploadController = new SmugUploadController();

  /**
   * Guards the two maps, mProgress and mLastNotifyPercent. It is held across nested calls such as
   * untrackUploadJob into resetAllTracking, which works because Java monitors are reentrant.
   */
  private final static Object sProgressLock = new Object();

  /**
   * Uploads that are tracked but have reported no bytes yet. uploadProgressChanged removes an
   * entry when its first progress arrives, while the upload stays in mRunningUploads.
   */
  private Map<Integer, SmugUpload> mPendingUploadMap = new HashMap<>();
  /**
   * Every tracked upload by id, from trackNewUploadJob until it is untracked or finished.
   * resetAllTracking replaces this map with a HashMap.
   */
  private Map<Integer, SmugUpload> mRunningUploads = new TreeMap<>();

  private NotificationCompat.Builder mNotificationBuilder;
  /**
   * Last percent pushed for each upload id, so repeated byte callbacks at the same percent don't
   * rebuild the notification. It is cleared whenever the progress notification is cancelled.
   */
  private final Map<Integer, Integer> mLastNotifyPercent = new HashMap<>();
  /**
   * resetAllTracking replaces this object, so callers should fetch it through getProgress() each
   * time rather than keep a reference.
   */
  private SmugUploadProgress mProgress = new SmugUploadProgress();

  /**
   * The progress notification and the pause-reason warning use separate ids, so either one can be
   * cancelled without the other.
   */
  private static final int NOTIFICATION_PROGRESS = 1;
  private static final int NOTIFICATION_PAUSE_REASON = 2;

  private NotificationCompat.Builder mPausedNotificationBuilder;

  private SmugUploadController() {}

  public static SmugUploadController getInstance() {
    return sUploadController;
  }

  public SmugUploadProgress getProgress() {
    return mProgress;
  }

  /**
   * for starting uploads, Intent should include either:
   * - a handle to a list of uri strings
   * - a single data uri
   */
  public void process(final Intent intent) {
    // Only the ACTION_PROCESS_UPLOADS and ACTION_START_UPLOAD branches fill processUploads. The
    // cancel branch acts directly and leaves the list empty, so the loop at the end does nothing
    // for it.
    List<SmugUpload> processUploads = new ArrayList<>();
    SmugAccount account = null;
    boolean foundUploads = false;
    boolean processUploadsNow = "com.garnolin.android.ACTION_PROCESS_UPLOADS".equals(intent.getAction());
    if (processUploadsNow) {
      // While the media-location prompt is pending, the method returns before reading or changing
      // anything, so uploads stay queued in the database.
      if (SmugUploadUtils.shouldPauseUploadsForMediaLocationPrompt()) {
        SmugLog.log("Not processing uploads since user has not been prompted for media permission");
        return;
      }

      // processing uploads explicitly turns off uploading upon connection
      SmugPreferences.edit("upload.upon.connection", false);

      String accountNickname = intent.getStringExtra("property.account.nickname");
      String accountToken = intent.getStringExtra("property.account.token");
      String accountSecret = intent.getStringExtra("property.account.secret");
      //noinspection ConstantConditions
      account = new SmugAccount(accountNickname, accountToken, accountSecret);
      // Manual uploads for the account are read regardless of status. Non-queued ones are filtered
      // out later, by isInQueuedStatus or inside addUploadsToProcessList.
      List<SmugUpload> uploads = SmugUploadDataProvider.getManualUploads(account);
      SmugLog.log("SmugUploadController processing manual uploads from table: "+uploads.size());

      // From API level Q, every manual upload goes straight to processing, with no duplicate-check
      // batch and no job id set here.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        // uploads are not grouped by album for duplicate checks here
        processUploads.addAll(uploads);
      } else {
        // we need to batch the uploads to the appropriate album so that we can correctly process
        // duplicate checks
        Map<Integer, List<SmugUpload>> uploadsByAlbum = new HashMap<>();
        // Groups uploads by mAlbumId so that each check job gets one album id. For example,
        // uploads a, b, c for albums 7, 9, 7 give {7: [a, c], 9: [b]}, and each group is passed to
        // addUploadsToProcessList with checkDuplicatesFullAccount false.
        for (SmugUpload manualUpload : uploads) {
          int uploadAlbumId = manualUpload.mAlbumId;
          List<SmugUpload> albumUploads = uploadsByAlbum.get(uploadAlbumId);
          if (albumUploads == null) {
            albumUploads = new ArrayList<>();
          }
          albumUploads.add(manualUpload);
          uploadsByAlbum.put(uploadAlbumId, albumUploads);
        }
        for (Integer uploadAlbumId : uploadsByAlbum.keySet()) {
          List<SmugUpload> albumUploads = uploadsByAlbum.get(uploadAlbumId);
          addUploadsToProcessList(albumUploads, processUploads, account, uploadAlbumId, false);
        }
      }
    } else if ("com.garnolin.android.ACTION_CANCEL_UPLOADS".equals(intent.getAction())) {
      String type = intent.getStringExtra("property.type");
      String accountNickname = intent.getStringExtra("property.account.nickname");
      String accountToken = intent.getStringExtra("property.account.token");
      String accountSecret = intent.getStringExtra("property.account.secret");
      account = new SmugAccount(accountNickname, accountToken, accountSecret);
      // A nonzero blocking id is released only after the cancel work below has run.
      long blockingId = intent.getLongExtra("property.blockingid", 0);
      // A null type is treated like cancel.upload.all. removeUploads defaults to true, so the
      // database rows are deleted too unless the sender asks otherwise.
      if (type == null || type.equals("cancel.upload.all")) {
        boolean removeUploads = intent.getBooleanExtra("property.remove.uploads", true);
        cancelUploads(removeUploads);
      } else if (type.equals("cancel.upload.album")) {
        int uploadAlbumId = intent.getIntExtra("property.uploadalbum", NO_VALUE);
        boolean removeUploads = intent.getBooleanExtra("property.remove.uploads", true);
        // Both album branches cancel the matching pool jobs and tracked uploads; the queued
        // variant only limits which database rows are removed.
        cancelAlbum(uploadAlbumId, removeUploads, false);
      } else if (type.equals("cancel.upload.album.queued")) {
        int uploadAlbumId = intent.getIntExtra("property.uploadalbum", NO_VALUE);
        boolean removeUploads = intent.getBooleanExtra("property.remove.uploads", true);
        cancelAlbum(uploadAlbumId, removeUploads, true);
      } else if (type.equals("cancel.upload.auto")) {
        boolean removeUploads = intent.getBooleanExtra("property.remove.uploads", true);
        // Auto uploads are read for the global SmugAccount instance, not for the account built
        // from the extras. Each one is cancelled by id and then removed when requested.
        for (SmugUpload upload : SmugUploadDataProvider.getAutoUploads(SmugAccount.getInstance())) {
          cancelUpload(upload.mId);
          if (removeUploads) {
            SmugUploadDataProvider.removeUpload(upload);
          }
        }
      } else if (type.equals("cancel.upload.single")) {
        String idStr = intent.getStringExtra("property.ids");
        // Single cancels take no removeUploads flag. cancelUpload deletes the row only for uploads
        // that are currently tracked.
        for (int uploadId : SmugSyncService.readIdProperty(idStr)) {
          cancelUpload(uploadId);
        }
      }
      if (blockingId != 0) {
        SmugUploadJob.BlockingUploadStreamObserver.removeBlock(blockingId);
      }
    } else if ("com.garnolin.android.ACTION_START_UPLOAD".equals(intent.getAction())) {
      // Same prompt gate as above: nothing is added to the database while it applies.
      if (SmugUploadUtils.shouldPauseUploadsForMediaLocationPrompt()) {
        SmugLog.log("Not starting upload since user has not been prompted for media permission");
        return;
      }

      String accountNickname = intent.getStringExtra("property.account.nickname");
      String accountToken = intent.getStringExtra("property.account.token");
      String accountSecret = intent.getStringExtra("property.account.secret");
      //noinspection ConstantConditions
      account = new SmugAccount(accountNickname, accountToken, accountSecret);
      int uploadAlbumId = intent.getIntExtra("property.uploadalbum", NO_VALUE);

      // The URI list is fetched by integer handle. When the handle yields null, the intent's data
      // URI becomes a one-item list; with neither, the method returns without storing or tracking
      // anything.
      int uriHandle = intent.getIntExtra("property.uris", NO_VALUE);
      List<String> uriStrings = SmugSyncService.getUploadUris(uriHandle);
      if (uriStrings == null) {
        Uri singleUri = intent.getData();
        if (singleUri != null) {
          uriStrings = new ArrayList<>();
          uriStrings.add(singleUri.toString());
        } else {
          SmugLog.log("No Uris passed to start upload");
          return;
        }
      }
      boolean autoUpload = intent.getBooleanExtra("property.autoupload", false);
      boolean forceDuplicateUpload = intent.getBooleanExtra("property.force.upload.duplicate", false);
      // From API level Q, each URI is stored and queued at once. A forced duplicate gets the skip
      // marker instead of a check job.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        // add each upload to the DB and straight to processUploads without batched duplicate checks
        for (String uriStr : uriStrings) {
          SmugUpload upload = SmugUpload.fromController(account, uploadAlbumId, uriStr, autoUpload);
          upload.mId = SmugUploadDataProvider.addUpload(upload);
          if (forceDuplicateUpload) {
            upload.mForceDuplicateUpload = true;
            upload.setDuplicateCheckJobId("_skipDupeCheck");
          }
          processUploads.add(upload);
        }
      } else if (forceDuplicateUpload) {
        for (String uriStr : uriStrings) {
          SmugUpload upload = SmugUpload.fromController(account, uploadAlbumId, uriStr, autoUpload);
          upload.mForceDuplicateUpload = true;
          upload.mId = SmugUploadDataProvider.addUpload(upload);
          upload.setDuplicateCheckJobId("_skipDupeCheck");
          processUploads.add(upload);
        }
      } else {
        // loop through uploads to check and submit in batches
        int totalToCheck = uriStrings.size();
        int index = 0;
        while (index < totalToCheck) {
          List<SmugUpload> batchToCheck = new ArrayList<>();
          Map<String, SmugFileRef> refs = new HashMap<>();
          while (batchToCheck.size() < UPLOAD_DUPLICATE_CHECK_MAX_BATCH_SIZE &&
              index < totalToCheck) {
            String uriStr = uriStrings.get(index);
            SmugLog.log("SmugUploadController adding upload: " + uriStr);
            SmugUpload upload = SmugUpload.fromController(account, uploadAlbumId, uriStr, autoUpload);
            // The row is stored first so that upload.mId exists before the file ref is built and
            // the upload is batched.
            upload.mId = SmugUploadDataProvider.addUpload(upload);
            SmugFileRef fileRef = SmugFileRef.fromUpload(upload, true);
            if (fileRef != null) {
              fileRef.prepareForDuplicateDetection();
              batchToCheck.add(upload);
              // Refs are keyed by mLocalFileIdentifier. If two URIs in one batch share an
              // identifier, only the later ref is kept, while both uploads stay in the batch.
              refs.put(fileRef.mLocalFileIdentifier, fileRef);
            } else {
              SmugLog.log("Failed to get file ref for checking " +
                  "duplicate status of upload-- proceeding with upload!");
              upload.setDuplicateCheckJobId("_skipDupeCheck");
              processUploads.add(upload); // so that upload is actually processed!
            }
            index++;
          }
          // The check job is submitted, and its uploads are tagged with its id and added to
          // processUploads right away; upload processing here does not wait for the check to
          // finish.
          if (batchToCheck.size() > 0) {
            SmugCheckDuplicatesJob job = new SmugCheckDuplicatesJob(
                uploadAlbumId, account, batchToCheck, refs, autoUpload);
            String jobId = job.getJobId();
            SmugSyncThreadPool.DUPLICATE_CHECKS.execute(job);
            for (SmugUpload upload : batchToCheck) {
              upload.setDuplicateCheckJobId(jobId);
              processUploads.add(upload);
            }
          }
        }
      }
      // Refreshes the queue snapshot and pushes an immediate notification for the first queued
      // upload, so the new count shows before any job reports progress.
      SmugUploadQueueData queueData = SmugUploadQueueData.getQueueData(account);
      mProgress.setUploadQueueData(queueData);
      SmugUpload next = queueData.first();
      if (next != null) {
        notifyUploadProgress(next, true);
      }
    }

    // Each upload still in queued status has its local network error cleared and goes to
    // processUpload. The queue snapshot is refreshed once if any upload was submitted.
    if (processUploads.size() > 0 && account != null) {
      for (SmugUpload upload : processUploads) {
        if (upload.isInQueuedStatus()) {
          upload.clearLocalNetworkError();
          processUpload(account, upload);
          foundUploads = true;
        }
      }
      if (foundUploads) {
        SmugUploadQueueData queueData = SmugUploadQueueData.getQueueData(account);
        mProgress.setUploadQueueData(queueData);
      }
    }
  }

  /**
   * Applies the start-path batching to uploads already stored. Non-queued uploads are skipped
   * entirely, and forced uploads or ones checked within the last minute take the skip marker
   * instead of a batch slot. Each full or final batch becomes one SmugCheckDuplicatesJob on
   * DUPLICATE_CHECKS.
   */
  private void addUploadsToProcessList(List<SmugUpload> uploads,
                                       List<SmugUpload> processUploads,
                                       SmugAccount account,
                                       int uploadAlbumId, boolean checkDuplicatesFullAccount) {
    int totalToCheck = uploads.size();
    int index = 0;
    while (index < totalToCheck) {
      List<SmugUpload> batchToCheck = new ArrayList<>();
      Map<String, SmugFileRef> refs = new HashMap<>();
      while (batchToCheck.size() < UPLOAD_DUPLICATE_CHECK_MAX_BATCH_SIZE &&
          index < totalToCheck) {
        SmugUpload upload = uploads.get(index);
        if (upload.isInQueuedStatus()) {
          // For example, a last check 45,000 ms ago is under 60,000, so the check is skipped; a
          // check 90,000 ms ago puts the upload back into a batch.
          long sinceLastDuplicateCheck = System.currentTimeMillis() - upload.mDuplicateCheckTs;
          boolean skipDuplicateCheck = upload.mForceDuplicateUpload ||
              sinceLastDuplicateCheck < UPLOAD_DUPLICATE_CHECK_NO_REPEAT_WITHIN_MILLIS;
          if (skipDuplicateCheck) {
            upload.setDuplicateCheckJobId("_skipDupeCheck");
            processUploads.add(upload); // so that upload is actually processed!
          } else {
            SmugFileRef fileRef = SmugFileRef.fromUpload(upload, true);
            if (fileRef != null) {
              fileRef.prepareForDuplicateDetection();
              batchToCheck.add(upload);
              refs.put(fileRef.mLocalFileIdentifier, fileRef);
            } else {
              SmugLog.log("Failed to get file ref for checking " +
                  "duplicate status of upload-- proceeding with upload!");
              upload.setDuplicateCheckJobId("_skipDupeCheck");
              processUploads.add(upload); // so that upload is actually processed!
            }
          }
        }
        index++;
      }
      if (batchToCheck.size() > 0) {
        SmugCheckDuplicatesJob job = new SmugCheckDuplicatesJob(
            uploadAlbumId, account, batchToCheck, refs, checkDuplicatesFullAccount);
        String jobId = job.getJobId();
        SmugSyncThreadPool.DUPLICATE_CHECKS.execute(job);
        for (SmugUpload upload : batchToCheck) {
          upload.setDuplicateCheckJobId(jobId);
          processUploads.add(upload);
        }
      }
    }
  }

  /**
   * True from trackNewUploadJob until the upload is untracked or finished, including before its
   * job sends the first byte.
   */
  public static boolean uploadIsProcessingOrPending(int id) {
    return sUploadController.mRunningUploads.containsKey(id);
  }

  /**
   * Requires both a tracking entry and SmugUploadProgress reporting the upload as in flight for
   * that album.
   */
  public static boolean uploadIsInFlight(int albumId, int uploadId) {
    SmugUploadController controller = sUploadController;
    return controller.mRunningUploads.containsKey(uploadId) &&
        controller.getProgress().isInFlightUpload(albumId, uploadId);
  }

  private void processUpload(SmugAccount account, SmugUpload upload) {
    // If the pool already holds a job for this id, the upload is not tracked or submitted a second
    // time.
    if (POOL.hasJob(upload.mId)) {
      return;
    }
    // The stored row, not the passed object, decides whether the upload is still queued, because
    // it may have been cancelled or changed since the list was built.
    SmugUpload freshUpload = SmugUploadDataProvider.getUpload(account, upload.mId);
    SmugResourceReference albumRef = AlbumDataMediator.getAlbumRef(upload.mAlbumId);
    if (albumRef != null && freshUpload != null && freshUpload.isInQueuedStatus()) {
      SmugLog.log("Upload not running, adding job for " + upload.mId + " (" + upload.mURI + ")");
      if (freshUpload.mErrorMessage != null) {
        freshUpload.clearLocalNetworkError();
      }
      // Tracking comes before execute, so mRunningUploads and mProgress already count the upload
      // when the job starts.
      trackNewUploadJob(upload);
      POOL.execute(new SmugUploadJob(account, albumRef, upload));
    } else {
      // A missing album ref removes that album's stored uploads. Both failure paths still call
      // uploadFinished, so counters and notifications move on.
      if (albumRef == null) {
        SmugLog.log("Error album id not found for upload: " + upload.mAlbumId);
        SmugUploadDataProvider.removeAlbum(upload.mAlbumId);
      } else {
        SmugLog.log("Error upload id not found for upload: " + upload.mId);
      }
      uploadFinished(upload);
    }
  }

  /**
   * Auto uploads may use any connection only when the wifi-only preference is off. The preference
   * defaults to true, so by default Wi-Fi or Ethernet is required.
   */
  public static boolean allowAutoUploadOnConnection() {
    boolean wifiOnly = SmugPreferences.getBoolean("sync.autoupload.wifi.only", true);
    if (!wifiOnly) {
      return true;
    }
    return SmugSystemUtils.isWIFIOrEthernet();
  }

  /**
   * Manual uploads are always allowed; only auto uploads are held to the connection rule.
   */
  public static boolean allowUploadOnConnection(SmugUpload upload) {
    if (upload.mAutoUpload && !allowAutoUploadOnConnection()) {
      SmugLog.log("Skipping auto upload since we're not on WIFI: " + upload.mURI);
      return false;
    }
    return true;
  }

  private void cancelUploads(boolean removeUploads) {
    // Cancels every pool job for the uploads table using id -1. The tracking reset and a fresh
    // empty SmugUploadProgress sent to the sync progress clear the UI state even when the rows are
    // kept.
    POOL.cancel("uploads", -1, false);
    if (removeUploads) {
      SmugUploadDataProvider.removeAll();
    }
    resetAllTracking();
    SmugSyncService.getSyncProgress().uploadJobComplete(null, new SmugUploadProgress());
  }

  private void cancelAlbum(final int albumId, boolean removeUploads, boolean removeQueuedOnly) {
    // Selects upload jobs for this album whose database table equals the matcher's table, so jobs
    // from other tables with the same album id keep running.
    POOL.cancel(new SmugSyncThreadPool.JobMatcher("uploads", albumId) {
      @SuppressWarnings("null")
      @Override
      public boolean jobMatches(SmugSyncRunnable job) {
        return job instanceof SmugUploadJob &&
            ((SmugUploadJob)job).getAlbumId() == albumId &&
            getTable().equals(job.getDatabaseTable());
      }
    });
    if (removeUploads) {
      if (removeQueuedOnly) {
        SmugUploadDataProvider.removeAlbumQueued(albumId);
      } else {
        SmugUploadDataProvider.removeAlbum(albumId);
      }
    }

    List<SmugUpload> uploadedCanceled = new ArrayList<>();

    // remove any running uploads
    synchronized (sProgressLock) {
      // The loop iterates over a copy because untrackUploadJob removes entries from
      // mRunningUploads, and can replace the map through resetAllTracking, while the loop runs.
      List<SmugUpload> uploads = new ArrayList<>();
      uploads.addAll(mRunningUploads.values());
      for (SmugUpload upload : uploads) {
        if (upload.mAlbumId == albumId) {
          // Each upload in the album is marked cancelled with an immediate notification, then
          // untracked so its bytes and counts leave the totals.
          cancelUploadProgress(upload);
          untrackUploadJob(upload);
          // Uploads with at least one retry are collected for analytics. Those events are sent
          // after the lock is released, and any Throwable they raise is swallowed.
          if (upload.mRetries >= 1) {
            uploadedCanceled.add(upload);
          }
        }
      }
    }

    try {
      if (uploadedCanceled.size() > 0) {
        for (SmugUpload upload : uploadedCanceled) {
          SmugAnalyticsUtil.uploadRetryCancel(upload.mRetries);
        }
      }
    } catch (Throwable ignored) {}
  }

  // cancels without notification
  private void cancelUpload(int id) {
    // Cancels the pool job for this id first. The database row is removed only if the upload is
    // tracked, so for an untracked id only the job is cancelled.
    POOL.cancel("uploads", id, false);
    synchronized (sProgressLock) {
      List<SmugUpload> uploads = new ArrayList<>();
      uploads.addAll(mRunningUploads.values());
      for (SmugUpload upload : uploads) {
        if (upload.mId == id) {
          SmugUploadDataProvider.removeUpload(upload);
          cancelUploadProgress(upload);
          untrackUploadJob(upload);
          // ignored as never allow analytics to fail or causes errors
          try {
            if (upload.mRetries >= 1) {
              SmugAnalyticsUtil.uploadRetryCancel(upload.mRetries);
            }
          } catch (Throwable ignored) {}
        }
      }
    }
  }

  /**
   * Replaces both maps and the progress object under sProgressLock, so callers taking the lock see
   * either the old state or the new one, never a mix. It also cancels the progress notification.
   */
  public void resetAllTracking() {
    synchronized (sProgressLock) {
      SmugLog.log("SmugUploadController resetAllTracking");
      mPendingUploadMap = new HashMap<>();
      mRunningUploads = new HashMap<>();
      mProgress = new SmugUploadProgress();
      cancelUploadNotification();
    }
  }

  /**
   * Tracks each upload in list order, with the same counting as a single call.
   */
  public void trackMultipleUploadJobs(List<SmugUpload> uploads) {
    uploads.stream().forEach(this::trackNewUploadJob);
  }

  /**
   * Counts one total job and one remaining job for the upload's album, plus its size when the size
   * is above 0, so an unknown size leaves byte totals unchanged. untrackUploadJob undoes exactly
   * these adjustments.
   */
  public void trackNewUploadJob(SmugUpload upload) {
    synchronized (sProgressLock) {
      SmugLog.log("SmugUploadController trackNewUploadJob: " + upload.mURI);
      mPendingUploadMap.put(upload.mId, upload);
      mRunningUploads.put(upload.mId, upload);
      mProgress.adjustTotalJobs(upload.mAlbumId, 1);
      if (upload.mSize > 0) {
        mProgress.adjustTotalBytes(upload.mAlbumId, upload.mSize, upload.mAutoUpload);
      }
      mProgress.adjustRemainingJobs(upload.mAlbumId, 1);
    }
  }


  /**
   * Reverses trackNewUploadJob. For example, for a 5,000,000-byte upload that has sent 2,000,000
   * bytes, total bytes drop by 5,000,000 and completed bytes by 2,000,000, so the percent reflects
   * only uploads still tracked.
   */
  private void untrackUploadJob(SmugUpload upload) {
    synchronized (sProgressLock) {
      SmugLog.log("SmugUploadController untrackUploadJob: " + upload.mURI);
      SmugUploadQueueData queueData = SmugUploadQueueData.getQueueData(upload.mAccount);
      mProgress.setUploadQueueData(queueData);
      mProgress.adjustRemainingJobs(upload.mAlbumId, -1);
      mProgress.adjustTotalJobs(upload.mAlbumId, -1);
      if (upload.mSize > 0) {
        // take back the total bytes added for this upload
        mProgress.adjustTotalBytes(upload.mAlbumId, -upload.mSize, upload.mAutoUpload);
      }
      Long adjustCompletedBytes = mProgress.getCompletedBytesForUpload(upload.mId);
      if (adjustCompletedBytes != null) {
        mProgress.adjustCompletedBytes(upload.mAlbumId, -adjustCompletedBytes, upload.mAutoUpload);
        mProgress.adjustCompletedBytesForUpload(upload.mId, -adjustCompletedBytes);
      }
      int leftForAlbum = mProgress.getRemainingJobs(upload.mAlbumId);
      // When the album has no remaining jobs, its images are reloaded by calling doInBackground
      // directly on this thread, with sProgressLock still held, and a photo stream refresh is
      // started.
      if (leftForAlbum == 0) {
        SmugLog.log("SmugUploadController refreshing album: "+upload.mAlbumId);
        new SmugLoadImagesTask(upload.mAccount, upload.mAlbumId, true, false).doInBackground();
        SmugSyncService.startPhotoStreamRefresh(upload.mAccount, false);
      }
      SmugSyncService.getSyncProgress().uploadJobComplete(upload, mProgress);
      updateNotification(queueData, upload.mAutoUpload);
      // Map entries are removed only after the sync progress and the notification have been
      // updated; the reset runs last, once both maps are empty.
      mPendingUploadMap.remove(upload.mId);
      mRunningUploads.remove(upload.mId);

      int pendingJobs = mPendingUploadMap.size();
      int runningJobs = mRunningUploads.size();

      // no more uploads are tracked, so reset everything
      if (pendingJobs == 0 && runningJobs == 0) {
        resetAllTracking();
      }
    }
  }

  /**
   * Returns true when the album's remaining jobs fit within POOL_SIZE_UPLOADS. For example, with a
   * pool of 4, 3 remaining jobs gives true and 6 gives false.
   */
  boolean shouldWaitForUploadProcessing(SmugUpload upload) {
    synchronized (sProgressLock) {
      int leftInCurrentAlbum = mProgress.getRemainingJobs(upload.mAlbumId);
      Integer maxConcurrency = SmugThreadUtils.POOL_SIZE_UPLOADS;
      if (leftInCurrentAlbum > maxConcurrency) {
        return false;
      }
      return true;
    }
  }

  /**
   * Adds newly sent bytes to the album total and the per-upload total, and takes the upload out of
   * the pending map. The notification update goes through the percent throttle.
   */
  public void uploadProgressChanged(SmugUpload upload, long additionalBytes) {
    synchronized (sProgressLock) {
      if (mProgress.getUploadQueueData() == null) {
        mProgress.setUploadQueueData(SmugUploadQueueData.getQueueData(upload.mAccount));
      }

      mProgress.adjustCompletedBytes(upload.mAlbumId, additionalBytes, upload.mAutoUpload);
      mProgress.adjustCompletedBytesForUpload(upload.mId, additionalBytes);
      mPendingUploadMap.remove(upload.mId);
      notifyUploadProgress(upload);
    }
  }

  void cancelUploadProgress(SmugUpload upload) {
    synchronized (sProgressLock) {
      // Status 2 is set on the object only; no database write happens here. The immediate flag
      // bypasses the percent throttle.
      upload.setNewStatus(2);
      notifyUploadProgress(upload, true);
    }
  }

  /**
   * Resets completed bytes for the whole album, and subtracts this upload's recorded bytes so its
   * per-upload counter returns to zero.
   */
  void resetUploadProgress(SmugUpload upload) {
    synchronized (sProgressLock) {
      mProgress.resetCompletedBytes(upload.mAlbumId);
      mProgress.adjustCompletedBytesForUpload(upload.mId, -mProgress.getCompletedBytesForUpload(upload.mId));
      notifyUploadProgress(upload, true);
    }
  }

  void notifyUploadProgress(SmugUpload upload) {
    notifyUploadProgress(upload, false);
  }

  /**
   * Pushes to the sync progress and the notification only when immediate is set or the overall
   * percent differs from the last value sent for this upload id. For example, callbacks at 42, 42
   * and 43 send updates at the first 42 and at 43.
   */
  void notifyUploadProgress(SmugUpload upload, boolean immediate) {
    synchronized (sProgressLock) {
      int percent = mProgress.getPercentComplete();
      Integer prevNotify = mLastNotifyPercent.get(upload.mId);
      if (immediate || prevNotify == null || percent != prevNotify) {
        mLastNotifyPercent.put(upload.mId, percent);
        if (mProgress.getUploadQueueData() == null) {
          mProgress.setUploadQueueData(SmugUploadQueueData.getQueueData(upload.mAccount));
        }
        SmugSyncService.getSyncProgress().uploadJobProgressChanged(upload, mProgress);
        SmugUploadQueueData queueData = mProgress.getUploadQueueData();
        if (queueData == null) {
          queueData = SmugUploadQueueData.getQueueData(upload.mAccount);
          mProgress.setUploadQueueData(queueData);
          SmugSyncService.getSyncProgress().uploadJobProgressChanged(upload, mProgress);
        }
        updateNotification(queueData, upload.mAutoUpload);
      }
    }
  }

  /**
   * Duplicates leave through untrackUploadJob, so their counts and bytes are removed instead of
   * counting as finished work.
   */
  void uploadSkippedAsDuplicate(SmugUpload upload) {
    untrackUploadJob(upload);
  }

  /**
   * Only an upload in status 0 is deferred. It moves to status 4 in the database, mDeferred in the
   * queue snapshot goes up by one, and the upload is untracked.
   */
  void deferUpload(SmugUpload upload) {
    synchronized (sProgressLock) {
      if (upload != null) {
        int status = upload.mStatus;
        if (status == 0) {
          SmugUploadQueueData queueData = mProgress.getUploadQueueData();
          if (queueData == null) {
            queueData = SmugUploadQueueData.getQueueData(upload.mAccount);
          }
          upload.mStatus = 4;
          SmugUploadDataProvider.updateStatus(upload);
          queueData.mDeferred++;
          mProgress.setUploadQueueData(queueData);
          untrackUploadJob(upload);
        }
      }
    }
  }

  /**
   * For an upload in status 4, resets only the status and the mDeferred counter. It neither tracks
   * the upload nor submits a job, so processing must be started by another path.
   */
  void restartDeferredUpload(SmugUpload upload) {
    synchronized (sProgressLock) {
      if (upload != null) {
        int status = upload.mStatus;
        if (status == 4) {
          SmugUploadQueueData queueData = mProgress.getUploadQueueData();
          if (queueData == null) {
            queueData = SmugUploadQueueData.getQueueData(upload.mAccount);
            mProgress.setUploadQueueData(queueData);
          }
          upload.mStatus = 0;
          SmugUploadDataProvider.updateStatus(upload);
          queueData.mDeferred--;
        }
      }
    }
  }

  public void uploadFinished(SmugUpload upload) {
    uploadFinished(upload, false);
  }

  /**
   * Unlike untrackUploadJob, this leaves total and completed bytes in place, so a finished upload
   * still counts toward the percent. isCancelled skips the remaining-jobs decrement, and status 1
   * marks the album for refresh.
   */
  void uploadFinished(SmugUpload upload, boolean isCancelled) {
    synchronized (sProgressLock) {
      SmugLog.log("SmugUploadController uploadFinished for " + upload.mURI);
      SmugUploadQueueData queueData = SmugUploadQueueData.getQueueData(upload.mAccount);
      mProgress.setUploadQueueData(queueData);
      if (!isCancelled) {
        mProgress.adjustRemainingJobs(upload.mAlbumId, -1);
      }

      if (upload.mStatus == 1) {
        SmugResourceReference albumRef = AlbumDataMediator.getAlbumRef(upload.mAlbumId);
        AlbumDataMediator.updateShouldRefresh(albumRef, true);
      }
      int leftForAlbum = mProgress.getRemainingJobs(upload.mAlbumId);
      if (leftForAlbum == 0) {
        SmugLog.log("SmugUploadController refreshing album: "+ upload.mAlbumId);
        new SmugLoadImagesTask(upload.mAccount, upload.mAlbumId, true, false).doInBackground();
        SmugSyncService.startPhotoStreamRefresh(upload.mAccount, false);
      }
      SmugSyncService.getSyncProgress().uploadJobComplete(upload, mProgress);
      updateNotification(queueData, upload.mAutoUpload);
      mPendingUploadMap.remove(upload.mId);
      mRunningUploads.remove(upload.mId);

      int pendingJobs = mPendingUploadMap.size();
      int runningJobs = mRunningUploads.size();
      SmugLog.log("SmugUploadController pendingJobs: "+ pendingJobs +" runningJobs: "+ runningJobs);

      // no more uploads are tracked, so reset everything
      if (pendingJobs == 0 && runningJobs == 0) {
        resetAllTracking();
      }
    }
  }

  /**
   * Untracks the failed upload, so its bytes leave the totals. It then reports the error, with the
   * progress screen name only for manual uploads, and reports a retry failure when retries exist.
   */
  void uploadFailed(SmugUpload upload) {
    synchronized (sProgressLock) {
      mProgress.getUploadQueueData();
      untrackUploadJob(upload);
      SmugAnalyticsUtil.uploadError(upload.mErrorMessage, upload.mAutoUpload ?
          null : SmugAnalyticsUtil.ScreenName.UPLOAD_PROGRESS);
      if (upload.mRetries > 0) {
        SmugAnalyticsUtil.uploadRetryFailure(upload.mRetries);
      }
    }
  }

  /**
   * Auto uploads never change the notification, and a null snapshot changes nothing. With uploads
   * remaining, it shows progress, or the pause reason when only auto uploads remain and the first
   * carries a paused message. With none remaining, both notifications are removed.
   */
  private void updateNotification(SmugUploadQueueData queueData, boolean isAutoUpload) {
    if (isAutoUpload) {
      return;
    }
    if (queueData != null) {
      int remaining = queueData.getRemaining();
      if (remaining > 0) {
        // in the case where all that is left of uploads are auto upload
        // that have nothing to do with the current uploads, and one or
        // more auto uploads are in a local network error state, show
        // that notification
        if (queueData.isOnlyAutoUploadsLeft()) {
          SmugUpload nextUpload = queueData.first();
          if (nextUpload != null && nextUpload.isAutoUploadPausedMessage()) {
            showPauseReasonNotification(nextUpload.mErrorMessage);
            return;
          }
        }
        updateUploadNotification(mProgress.getPercentComplete(), remaining);
      } else {
        completeUploadNotification();
      }
    }
  }

  /**
   * From API level O, creates a low-importance channel with vibration off, keyed by this class's
   * name, and sets it on the builder; earlier levels use no channel.
   */
  private void setNotificationChannel(NotificationCompat.Builder builder) {
    Resources res = SmugApplication.getStaticContext().getResources();
    NotificationManager mNotificationManager = (NotificationManager) SmugApplication.getStaticContext().
        getSystemService(Context.NOTIFICATION_SERVICE);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // The id of the channel.
      String id = this.getClass().getName();
      // The user-visible name of the channel.
      CharSequence name = res.getString(R.string.upload);
      // create channel
      NotificationChannel mChannel =
          new NotificationChannel(id, name, NotificationManager.IMPORTANCE_LOW);
      mChannel.enableVibration(false);
      mNotificationManager.createNotificationChannel(mChannel);
      builder.setChannelId(id);

    }
  }

  /**
   * FLAG_CANCEL_CURRENT with request code 0 replaces any earlier pending intent, so the
   * notification opens the queue screen with the current nickname and account.
   */
  private PendingIntent getQueueIntent() {
    Intent intent = new Intent();
    intent.setClass(SmugApplication.getStaticContext(), SmugUploadNotificationActivity.class);
    intent.putExtra("user.nickname", SmugPreferences.getString("auth.nickname"));
    intent.putExtra("fragment.class", SmugUploadQueueFragment.class.getName());
    intent.putExtra(SmugBaseActivity.INTENT_ACCOUNT, SmugAccount.getInstance());
    return PendingIntentUtils.getActivity(SmugApplication.getStaticContext(),
        0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
  }

  /**
   * Removes any pause-reason warning first, so the two never show together. The builder is rebuilt
   * only after cancelUploadNotification clears it. Below API level N the notification is posted
   * directly; from N it appears only by starting the foreground service, and nothing is shown when
   * a foreground launch isn't allowed.
   */
  synchronized void updateUploadNotification(int percent, int uploadsRemaining) {
    cancelPauseReasonNotification();
    Resources res = SmugApplication.getStaticContext().getResources();
    NotificationManager mNotificationManager = (NotificationManager) SmugApplication.getStaticContext().
        getSystemService(Context.NOTIFICATION_SERVICE);
    if (mNotificationBuilder == null) {
      mNotificationBuilder = new NotificationCompat.Builder(SmugApplication.getStaticContext())
          .setContentTitle(res.getString(R.string.app_name))
          .setSmallIcon(R.drawable.upload_notification)
          .setOnlyAlertOnce(true);
      setNotificationChannel(mNotificationBuilder);
    }
    mNotificationBuilder.setContentText(res.getString(R.string.uploading_remaining, uploadsRemaining));
    mNotificationBuilder.setProgress(100, percent, false);
    mNotificationBuilder.setOngoing(true);
    mNotificationBuilder.setContentIntent(getQueueIntent());

    Notification notification = mNotificationBuilder.build();
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
      mNotificationManager.notify(NOTIFICATION_PROGRESS, notification);
    } else {
      if (SmugSystemUtils.isForegroundServiceLaunchAllowed()) {
        SmugUploadForegroundService.startService(NOTIFICATION_PROGRESS, notification);
      }
    }
  }

  synchronized void completeUploadNotification() {
    cancelUploadNotification();
    cancelPauseReasonNotification();
  }

  /**
   * Stops the foreground service from API level N, or cancels the notification below it. Clearing
   * mLastNotifyPercent lets the next progress update for any upload pass the throttle.
   */
  synchronized void cancelUploadNotification() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      SmugUploadForegroundService.stopService();
    } else {
      NotificationManager mNotificationManager = (NotificationManager) SmugApplication.getStaticContext().
          getSystemService(Context.NOTIFICATION_SERVICE);
      mNotificationManager.cancel(NOTIFICATION_PROGRESS);
    }

    mLastNotifyPercent.clear();
    mNotificationBuilder = null;
  }

  /**
   * Replaces the progress notification with an auto-cancelling warning that shows reason. Unlike
   * the progress builder, this builder is kept for reuse.
   */
  synchronized void showPauseReasonNotification(String reason) {
    cancelUploadNotification();
    Resources res = SmugApplication.getStaticContext().getResources();
    NotificationManager mNotificationManager = (NotificationManager) SmugApplication.getStaticContext().
        getSystemService(Context.NOTIFICATION_SERVICE);
    if (mPausedNotificationBuilder == null) {
      mPausedNotificationBuilder = new NotificationCompat.Builder(SmugApplication.getStaticContext())
          .setContentTitle(res.getString(R.string.app_name))
          .setSmallIcon(R.drawable.icon_24_warning)
          .setAutoCancel(true)
          .setPriority(Notification.PRIORITY_DEFAULT);
      setNotificationChannel(mPausedNotificationBuilder);
    }
    mPausedNotificationBuilder.setContentText(reason);
    mPausedNotificationBuilder.setContentIntent(getQueueIntent());
    mNotificationManager.notify(NOTIFICATION_PAUSE_REASON, mPausedNotificationBuilder.build());
  }

  synchronized void cancelPauseReasonNotification() {
    NotificationManager mNotificationManager = (NotificationManager) SmugApplication.getStaticContext().
        getSystemService(Context.NOTIFICATION_SERVICE);
    mNotificationManager.cancel(NOTIFICATION_PAUSE_REASON);
  }

  /**
   * Returns early unless the saved auto-upload album is still the one that finished, so a setting
   * changed in the meantime is not overridden.
   */
  void createNewAutoUploadAlbum(SmugAccount account, int finishedAutoUploadAlbumId) {
    synchronized (sAutoUploadCreationLock) {

      // make sure that the locally cached auto upload setting did not change out from under us
      String autoUploadId = SmugPreferences.getString("sync.autoupload.album");
      SmugResourceReference refOld = AlbumDataMediator.getAlbumRef(autoUploadId);
      //noinspection ConstantConditions
      if (finishedAutoUploadAlbumId != refOld.getId()) {
        return;
      }

      // Refreshes the parent folder first so the local title lookups below see the current albums;
      // a refresh error stops the creation.
      int parentFolderId = refOld.getInt("FolderId");
      try {
        // refresh parent folder
        APIUri folderUri = SmugLoadFolderTask.getFolderURI(account, parentFolderId);
        SmugLoadFolderTask.refresh(account, parentFolderId, folderUri, true, null);
      } catch (SmugErrorException e) {
        SmugLog.log("Error refreshing parent folder before creating new autoupload gallery", e);
        return;
      }
      SmugResourceReference parentRef = null;
      // A negative folder id leaves parentRef null, and the album is created under the root path
      // "/".
      if (parentFolderId > -1) {
        parentRef = FolderDataMediator.getFolderRef(parentFolderId);
      }
      String oldTitle = refOld.getString("Title");
      String newTitle = oldTitle;
      int newSuffix = 2;
      // Example: "Trip (3)" matches with group "3" starting at index 6, so newSuffix is 3 and
      // newTitle is the first 4 characters, "Trip". A title without the suffix keeps its full
      // text, and numbering starts at 2.
      Matcher matcher = sAutoBackupPattern.matcher(oldTitle);
      if (matcher.matches()) {
        String suffix = matcher.group(1);
        newSuffix = Integer.parseInt(suffix);
        newTitle = oldTitle.substring(0, matcher.start(1) - 2); // minus two for the paren and space
      }
      String albumName = SmugApplication.getStaticContext().getString(
          R.string.settings_autoupload_album_full_automatic_name, newTitle, newSuffix);
      List<SmugResourceReference> existingAlbums = AlbumDataMediator.getAlbumsByTitle(parentFolderId, albumName);
      // The suffix rises until no album in the parent folder has the formatted name.
      while (existingAlbums.size() != 0) {
        newSuffix++;
        albumName = SmugApplication.getStaticContext().getString(
            R.string.settings_autoupload_album_full_automatic_name, newTitle, newSuffix);
        existingAlbums = AlbumDataMediator.getAlbumsByTitle(parentFolderId, albumName);
      }
      String parentUrlPath = "/";
      String albumDesc = "";
      if (parentRef != null) {
        parentUrlPath = parentRef.getString("UrlPath");
      }
      String albumPrivacy = "Private";
      String worldSearchable = "None";
      List<SmugGrant> keywords = new ArrayList<>();
      boolean descriptionEditable = true;
      String newId;
      // The album is created private, with world searchability "None" and the account's system
      // default template. Any API error returns here, before the preference is changed.
      try {
        SmugAlbumTemplate defaultTemplate =
            SmugUserOperations.getSystemDefaultAlbumTemplate(account);
        String defaultTemplateUri = defaultTemplate.getUri();
        newId = SmugNodeOperations.createNode(Resource.Type.Album, account, parentUrlPath,
            albumName, albumDesc, "", albumPrivacy, worldSearchable, "",
            "", false, null, false, false, null,
            false, null, false,
            "", false, 0, null, null, "", keywords, defaultTemplateUri, null, descriptionEditable,
            null);
      } catch (SmugErrorException e) {
        SmugLog.log("Error automatically creating new autoupload gallery", e);
        return;
      }

      // The new id is saved before the second refresh, so a failed refresh still leaves the
      // setting on the new album even if its ref is not yet stored locally.
      SmugPreferences.edit("sync.autoupload.album", newId);

      try {
        // refresh parent folder again so the new album is known locally
        APIUri folderUri = SmugLoadFolderTask.getFolderURI(account, parentFolderId);
        SmugLoadFolderTask.refresh(account, parentFolderId, folderUri, true, null);
      } catch (SmugErrorException e) {
        SmugLog.log("Error refreshing root folder after creating new auto upload gallery", e);
      }
      // Only when the new album is known locally does updateAutoUploadAlbum receive its id, the
      // auto-upload work get cancelled and rescheduled, and the creation get reported with the
      // chosen suffix.
      SmugResourceReference album = AlbumDataMediator.getAlbumRef(newId);
      if (album != null) {
        SmugUploadDataProvider.updateAutoUploadAlbum(album.getId());
        AutoUploadWorkerUtils.cancelRunningWork();
        AutoUploadWorkerUtils.scheduleNow();
        SmugAnalyticsUtil.uploadCreateNewNode(album, null, false, newSuffix);
      }
    }
  }
}
