/*
 * Queues background sync work as intents and sends each one to a controller chosen by its action.
 * Static helpers build an intent with an action and extras: ids joined by semicolons, the account
 * nickname and credentials, and flags. They hand it to JobIntentService.enqueueWork under job id
 * 1000. onHandleWork then dispatches by action to the offline, upload, refresh, cache, removal or
 * maintenance controller. Upload URI lists never travel in the intent; they wait in a static map
 * keyed by the list's hash code until getUploadUris takes them out. Power and wifi handlers
 * schedule or cancel auto-upload work, and one shared timer re-checks routability after wifi
 * connects.
 */
package com.garnolin.android.sync;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.garnolin.android.SmugApplication;
import com.garnolin.android.analytics.SmugAnalyticsUtil;
import com.garnolin.android.data.AlbumDataMediator;
import com.garnolin.android.data.FolderDataMediator;
import com.garnolin.android.data.SmugAccount;
import com.garnolin.android.data.SmugPreferences;
import com.garnolin.android.data.SmugRemoval;
import com.garnolin.android.data.SmugResourceReference;
import com.garnolin.android.data.SmugUpload;
import com.garnolin.android.data.SmugUploadDataProvider;
import com.garnolin.android.sync.autoupload.AutoUploadWorkerUtils;
import com.garnolin.android.utils.SmugLog;
import com.garnolin.android.utils.SmugSystemUtils;
import com.garnolin.android.utils.SmugUploadUtils;
import com.garnolin.api.resource.Resource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * JobIntentService hands queued intents to onHandleWork on a background thread one at a time, so
 * controllers see intents in the order the static helpers enqueued them.
 */
public class SmugSyncService extends JobIntentService {
    /**
     * Sent through LocalBroadcastManager from onDestroy, so only receivers in this app process
     * learn that the service has stopped.
     */
    public static final String INTENT_RECEIVER_STOP_SYNCSERVICE = "com.garnolin.android.sync.STOP_SYNCSERVICE";
  public static final boolean ALLOW_OFFLINE_OFF_WIFI = false;
  public static final boolean ALLOW_AUTO_UPLOADS_OFF_WIFI = false;
  public static final boolean ALLOW_MANUAL_UPLOADS_OFF_WIFI = true;

  /**
   * The pending routability check after a wifi connect; set in setupWifiConnectedTimerTask and
   * cleared together with sWifiConnectWaitTimer, always under sWifiConnectWaitTimerLock.
   */
  private static TimerTask sWifiConnectWaitTimerTask;
  /**
   * Each schedule creates a fresh Timer, and with it its own thread, so this field must be
   * cancelled before it is replaced.
   */
  private static Timer sWifiConnectWaitTimer;

  // Static instance makes the service accessible outside of it.
  static SmugSyncService sInstance;

  /**
   * Holding space for upload URI lists. The intent carries the hashcode of the list in place of
   * the list itself, and the hashcode is used to pull the list out when the upload job starts.
   */
  private static final Map<Integer, List<String>> sUploadUriMap = new HashMap<>();

  /**
   * Guards mShutdownTimer, which onDestroy cancels and nulls inside this lock.
   */
  private static final Object sTimerLock = new Object();

  private TimerTask mShutdownTimer;

  /**
   * Static, so the same progress object survives service restarts and can be read while no service
   * instance exists.
   */
  private static SmugSyncProgress sSyncProgress = new SmugSyncProgress();

  /**
   * Wait before the first routability check after wifi connects; each failed check waits this long
   * again, so checks run about every 5000 ms until the network is routable.
   */
  private static final long WIFI_CONNECT_PROCESS_DELAY = 5 * 1000L; // 5 seconds

  // Intent extras
  static final String PROPERTY_TYPE = "property.type";
  static final String PROPERTY_ACCOUNT_NICKNAME = "property.account.nickname";
  /**
   * The token and secret travel together with the nickname so the controller can act for that
   * account without looking it up; refresh intents leave them out when the account has an
   * authorized user config.
   */
  static final String PROPERTY_ACCOUNT_TOKEN = "property.account.token";
  static final String PROPERTY_ACCOUNT_SECRET = "property.account.secret";
  /**
   * Holds the string from createIdProperty, for example ids 3 and 7 become "3;7;", and
   * readIdProperty turns it back into a list.
   */
  static final String PROPERTY_IDS = "property.ids";
  static final String PROPERTY_REMOVE_UPLOADS = "property.remove.uploads";
  static final String PROPERTY_REMOVE_OFFLINE = "property.remove.offline";
  static final String PROPERTY_OFFLINE_TIMEOUT = "property.offline.timeout";
  static final String PROPERTY_IDS_FOLDERS = "property.ids.folders";
  static final String PROPERTY_UPLOAD_ALBUM = "property.uploadalbum";
  /**
   * Holds an int key into sUploadUriMap, not the URIs themselves; the upload job uses
   * getUploadUris to get the list.
   */
  static final String PROPERTY_URIS = "property.uris";
  static final String PROPERTY_RESOURCE = "property.resource";
  /**
   * A Long extra that is added only when a blocking id was given, so its absence means "no
   * blocking id".
   */
  static final String PROPERTY_BLOCKING_ID = "property.blockingid";
  static final String PROPERTY_AUTO_UPLOAD = "property.autoupload";
  static final String PROPERTY_PRIORITIZE = "property.prioritize";
  static final String PROPERTY_PREFETCH_FOLDERS = "property.prefetchfolders";
  static final String PROPERTY_PROCESS_CHILDREN = "property.folder.processChildren";
  static final String PROPERTY_FORCE_UPLOAD_DUPLICATE = "property.force.upload.duplicate";
  /**
   * Set to true instead of sending the token and secret, when the account has an authorized user
   * config.
   */
  static final String PROPERTY_USE_AUTH_USER_TOKEN = "property.use.auth.user.token";

  // Input intent actions
  static final String ACTION_START_OFFLINE =
      "com.garnolin.android.ACTION_START_OFFLINE";
  /**
   * The three offline actions all go to SmugOfflineController, the three upload actions to
   * SmugUploadController, and the refresh and existence actions to SmugRefreshController.
   */
  static final String ACTION_CANCEL_OFFLINE =
      "com.garnolin.android.ACTION_CANCEL_OFFLINE";
  static final String ACTION_PROCESS_OFFLINES =
      "com.garnolin.android.ACTION_PROCESS_OFFLINES";
  static final String ACTION_START_UPLOAD =
      "com.garnolin.android.ACTION_START_UPLOAD";
  static final String ACTION_CANCEL_UPLOADS =
      "com.garnolin.android.ACTION_CANCEL_UPLOADS";
  static final String ACTION_PROCESS_UPLOADS =
      "com.garnolin.android.ACTION_PROCESS_UPLOADS";
  static final String ACTION_START_REFRESH =
      "com.garnolin.android.ACTION_START_REFRESH";
  static final String ACTION_CHECK_EXISTENCE =
      "com.garnolin.android.ACTION_CHECK_EXISTENCE";
  static final String ACTION_CLEAN_CACHE =
      "com.garnolin.android.ACTION_CLEAN_CACHE";
  static final String ACTION_START_REMOVAL =
      "com.garnolin.android.ACTION_START_REMOVAL";
  static final String ACTION_PROCESS_REMOVALS =
      "com.garnolin.android.ACTION_PROCESS_REMOVALS";
  static final String ACTION_MAINTENANCE =
      "com.garnolin.android.ACTION_MAINTENANCE";

  // cancel upload types
  static final String CANCEL_UPLOAD_ALL = "cancel.upload.all";
  /**
   * These values go in PROPERTY_TYPE of an ACTION_CANCEL_UPLOADS intent and choose what the upload
   * controller cancels; PROPERTY_UPLOAD_ALBUM or PROPERTY_IDS says which album or upload.
   */
  static final String CANCEL_UPLOAD_ALBUM_QUEUED =
      "cancel.upload.album.queued";
  static final String CANCEL_UPLOAD_ALBUM = "cancel.upload.album";
  static final String CANCEL_UPLOAD_SINGLE = "cancel.upload.single";
  static final String CANCEL_UPLOAD_AUTO = "cancel.upload.auto";

  /*
   * Some static utility methods.
   */
  public static SmugSyncProgress getSyncProgress() {
    // Returns the one static instance, never a copy, so callers all see the same progress.
    return sSyncProgress;
  }

  /**
   * Use this singleton for test code that needs to get the service.
   */
    public static SmugSyncService ESPRESSO_INSTANCE;

  @Override public void onCreate() {
    super.onCreate();
    // Set here and cleared in onDestroy, so sInstance is non-null only while the service is alive.
    sInstance = this;
    if (SmugSystemUtils.isEspresso()) {
      ESPRESSO_INSTANCE = this;
    }
  }

  public static void enqueueWork(Intent work) {
    // JobIntentService needs one fixed job id per service class, so every caller shares 1000; the
    // application context lets static helpers enqueue without a Context of their own.
    enqueueWork(SmugApplication.getStaticContext(), SmugSyncService.class, 1000, work);
  }

  /**
   * Actions that match no branch are ignored. Any Throwable from a controller is logged rather
   * than rethrown, so one failing job does not stop the queue.
   */
  @Override protected void onHandleWork(Intent intent) {
    try {
      if (intent == null) {
        return;
      }
      String action = intent.getAction();
      SmugLog.persist("SmugSyncService - onHandleWork: " + action);
      if (ACTION_START_OFFLINE.equals(action)
          || ACTION_CANCEL_OFFLINE.equals(action)
          || ACTION_PROCESS_OFFLINES.equals(action)) {
        SmugOfflineController.getInstance().process(intent);
      } else if (ACTION_START_UPLOAD.equals(action)
          || ACTION_CANCEL_UPLOADS.equals(action)
          || ACTION_PROCESS_UPLOADS.equals(action)) {
        SmugUploadController.getInstance().process(intent);
      } else if (ACTION_START_REFRESH.equals(action)
          || ACTION_CHECK_EXISTENCE.equals(action)) {
        SmugRefreshController.getInstance().process(intent);
      } else if (ACTION_CLEAN_CACHE.equals(action)) {
        SmugCacheController.process(intent);
      } else if (ACTION_START_REMOVAL.equals(action) || ACTION_PROCESS_REMOVALS.equals(action)) {
        SmugRemoveResourceController.process(intent);
      } else if (ACTION_MAINTENANCE.equals(action)) {
        SmugMaintenanceController.process(intent);
      }
    }
    catch (Throwable t) {
      SmugLog.log(t);
    }
  }

  @Override public boolean onStopCurrentWork() {
    SmugLog.log("SyncService - onStopCurrentWork");
    // Returning false tells JobIntentService not to reschedule the current work when the system
    // stops it.
    return false;
  }

    /**
     * Timers are cancelled before the stop broadcast goes out, and sInstance is cleared before
     * super.onDestroy; the whole body is in try, so a failure is logged instead of thrown.
     */
    @Override
    public void onDestroy() {
        SmugLog.log("SyncService - onDestroy");
        try {
            if (SmugSystemUtils.isEspresso()) {
                ESPRESSO_INSTANCE = null;
            }
            synchronized (sTimerLock) {
                if (mShutdownTimer != null) {
                    mShutdownTimer.cancel();
                    mShutdownTimer = null;
                }
            }
            // Also drops any pending wifi routability check, so no wifi-triggered auto-upload
            // scheduling happens after destroy until wifiConnected runs again.
            clearWifiConnectTimer();

            Intent i = new Intent(INTENT_RECEIVER_STOP_SYNCSERVICE);
            LocalBroadcastManager
                .getInstance(SmugApplication.getStaticContext())
                .sendBroadcast(i);
            sInstance = null;
            super.onDestroy();
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

  /*
   * A collection of convenience routines for enqueueing commands.
   */
  public static void cleanCache() {
    // The intent carries only the action; SmugCacheController decides what to clean.
    Intent i = new Intent();
    i.setAction(ACTION_CLEAN_CACHE);
    enqueueWork(i);
  }

  public static void startOffline(SmugAccount account, final int... ids) {
    // Treats the ids as non-folder ids, and through the next overload processes children.
    startOffline(account, false, ids);
  }

  public static void startOffline(SmugAccount account, boolean folder, final int... ids) {
    startOffline(account, folder, true, ids);
  }

  /**
   * Full form; the overloads above default folder to false and processChildren to true.
   */
  public static void startOffline(SmugAccount account, boolean folder, boolean processChildren,
                                  final int... ids) {
    Intent i = new Intent();
    i.setAction(ACTION_START_OFFLINE);
    i.putExtra(PROPERTY_IDS, createIdProperty(ids));
    i.putExtra(PROPERTY_IDS_FOLDERS, folder);
    i.putExtra(PROPERTY_PROCESS_CHILDREN, processChildren);
    i.putExtra(PROPERTY_ACCOUNT_NICKNAME, account.getNickName());
    i.putExtra(PROPERTY_ACCOUNT_TOKEN, account.getAuthToken());
    i.putExtra(PROPERTY_ACCOUNT_SECRET, account.getAuthSecret());
    enqueueWork(i);
  }

  /**
   * With no ids, the offline controller processes the offline work for the given account.
   */
  public static void processOfflines(SmugAccount account) {
    Intent i = new Intent();
    i.setAction(ACTION_PROCESS_OFFLINES);
    i.putExtra(PROPERTY_ACCOUNT_NICKNAME, account.getNickName());
    i.putExtra(PROPERTY_ACCOUNT_TOKEN, account.getAuthToken());
    i.putExtra(PROPERTY_ACCOUNT_SECRET, account.getAuthSecret());
    enqueueWork(i);
  }

  public static void processOfflinesIfNotRunning(SmugAccount account) {
    // Enqueues only when on wifi or ethernet, or when "sync.offline.wifi.only" is off (it defaults
    // to on). Both the INSTANCE and OFFLINEALBUMS pools must also have no active threads and empty
    // queues. For example, one active refresh task in INSTANCE skips the call.
    if ((SmugSystemUtils.isWIFIOrEthernet() ||
            !SmugPreferences.getBoolean("sync.offline.wifi.only", true))
            && SmugSyncThreadPool.INSTANCE.getActiveCount() == 0 && SmugSyncThreadPool.INSTANCE.getQueue().size() == 0
            && SmugSyncThreadPool.OFFLINEALBUMS.getActiveCount() == 0 && SmugSyncThreadPool.OFFLINEALBUMS.getQueue().size() == 0) {
      SmugSyncService.processOfflines(account);
    }
  }

  public static void cancelOffline(boolean removeOfflineOnCancel) {
    cancelOffline(removeOfflineOnCancel, false);
  }

  public static void cancelOffline(boolean removeOfflineOnCancel, boolean timeout) {
    // The controller is told about the cancellation at once, before the intent waits its turn
    // behind work already queued.
    SmugOfflineController.getInstance().notifyPendingAllCancellation();
    Intent i = new Intent();
    i.setAction(ACTION_CANCEL_OFFLINE);
    i.putExtra(PROPERTY_REMOVE_OFFLINE, removeOfflineOnCancel);
    i.putExtra(PROPERTY_OFFLINE_TIMEOUT, timeout);
    enqueueWork(i);
  }

  public static void cancelOffline(SmugAccount account, final int... ids) {
    cancelOffline(account, false, ids);
  }

  public static void cancelOffline(SmugAccount account, boolean folder, final int... ids) {
    // As above, but only for the given ids, so work for other ids goes on.
    SmugOfflineController.getInstance().notifyPendingCancellation(ids);
    Intent i = new Intent();
    i.setAction(ACTION_CANCEL_OFFLINE);
    i.putExtra(PROPERTY_IDS, createIdProperty(ids));
    i.putExtra(PROPERTY_IDS_FOLDERS, folder);
    i.putExtra(PROPERTY_ACCOUNT_NICKNAME, account.getNickName());
    i.putExtra(PROPERTY_ACCOUNT_TOKEN, account.getAuthToken());
    i.putExtra(PROPERTY_ACCOUNT_SECRET, account.getAuthSecret());
    enqueueWork(i);
  }

  public static void reQueueDuplicateUpload(SmugUpload upload) {
    reQueueUpload(upload, true);
  }

  /**
   * Re-sends one upload as a one-element URI list to its original album and account, always as a
   * manual (non-auto) upload.
   */
  public static void reQueueUpload(SmugUpload upload, boolean allowDuplicate) {
    Intent i = new Intent();
    i.setAction(ACTION_START_UPLOAD);
    i.putExtra(PROPERTY_UPLOAD_ALBUM, upload.mAlbumId);
    SmugAccount account = upload.mAccount;
    i.putExtra(PROPERTY_ACCOUNT_NICKNAME, account.getNickName());
    i.putExtra(PROPERTY_ACCOUNT_TOKEN, account.getAuthToken());
    i.putExtra(PROPERTY_ACCOUNT_SECRET, account.getAuthSecret());
    ArrayList<String> uris = new ArrayList<>();
    uris.add(upload.mURI);
    // Keyed by the list's hash code, which is what the intent carries; getUploadUris removes the
    // entry when the job reads it.
    sUploadUriMap.put(uris.hashCode(), uris);
    i.putExtra(PROPERTY_URIS, uris.hashCode());
    i.putExtra(PROPERTY_AUTO_UPLOAD, false);
    if (allowDuplicate) {
      // The force-duplicate extra is added only when allowed, so a missing extra means duplicates
      // are not forced.
      i.putExtra(PROPERTY_FORCE_UPLOAD_DUPLICATE, true);
    }
    enqueueWork(i);
  }

  public static void startUpload(SmugAccount account, int album, List<String> uris,
                                 boolean autoUpload, final String from,
                                 boolean isCamera) {
    Intent i = new Intent();
    i.setAction(ACTION_START_UPLOAD);
    i.putExtra(PROPERTY_UPLOAD_ALBUM, album);
    i.putExtra(PROPERTY_ACCOUNT_NICKNAME, account.getNickName());
    i.putExtra(PROPERTY_ACCOUNT_TOKEN, account.getAuthToken());
    i.putExtra(PROPERTY_ACCOUNT_SECRET, account.getAuthSecret());
    List<String> uploadUris = new ArrayList<>(uris);
    // The key is the caller's list hash, but the stored value is a copy. ArrayList hashes by its
    // elements, so the copy has the same hash, and later changes to the caller's list don't reach
    // the job.
    sUploadUriMap.put(uris.hashCode(), uploadUris);
    i.putExtra(PROPERTY_URIS, uris.hashCode());
    i.putExtra(PROPERTY_AUTO_UPLOAD, autoUpload);
    enqueueWork(i);
      // Analytics split the batch into videos and the rest, for example 5 URIs with 2 videos
      // report 2 videos and 3 photos; a camera upload is tagged "In-App Camera".
      int videos = SmugUploadUtils.getVideoCount(uris);
    String local = isCamera ? "In-App Camera" : null;
    SmugAnalyticsUtil.uploadQueueUpload(videos, uris.size() - videos, local, from);
  }

  /**
   * Upload of URIs shared from outside the app: each URI is turned into a string and read
   * permission on it is granted to this app's own package before the job runs.
   */
  public static void startUpload(Context context, SmugAccount account, int target,
      List<Parcelable> pUris) {
    Intent i = new Intent();
    i.setAction(ACTION_START_UPLOAD);
    i.putExtra(PROPERTY_UPLOAD_ALBUM, target);
    i.putExtra(PROPERTY_ACCOUNT_NICKNAME, account.getNickName());
    i.putExtra(PROPERTY_ACCOUNT_TOKEN, account.getAuthToken());
    i.putExtra(PROPERTY_ACCOUNT_SECRET, account.getAuthSecret());
    ArrayList<String> uris = new ArrayList<>(pUris.size());
    for (Parcelable uri : pUris) {
      uris.add(uri.toString());
      context.grantUriPermission(context.getPackageName(),
          Uri.parse(uri.toString()), Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }
    // Also flags the intent itself to grant read access to the URIs it refers to.
    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    sUploadUriMap.put(uris.hashCode(), uris);
    i.putExtra(PROPERTY_URIS, uris.hashCode());
    i.putExtra(PROPERTY_AUTO_UPLOAD, false);
    enqueueWork(i);
    if (pUris != null) {
      final int videos = SmugUploadUtils.getVideoCount(uris);
      // Reported with source "External" and no local tag, using the same video/other split as the
      // other startUpload.
      SmugAnalyticsUtil
          .uploadQueueUpload(videos, pUris.size() - videos, null, "External");
    }
  }

  /**
   * Carries only the account, so the upload controller works on uploads that are already queued
   * rather than new URIs.
   */
  public static void processUploads(SmugAccount account) {
    Intent i = new Intent();
    i.setAction(ACTION_PROCESS_UPLOADS);
    i.putExtra(PROPERTY_ACCOUNT_NICKNAME, account.getNickName());
    i.putExtra(PROPERTY_ACCOUNT_TOKEN, account.getAuthToken());
    i.putExtra(PROPERTY_ACCOUNT_SECRET, account.getAuthSecret());
    enqueueWork(i);
  }

  public static void cancelUploads() {
    // Cancels everything and removes the uploads.
    cancelUploads(true);
  }

  public static void cancelUploads(boolean removeInCancel) {
    // -1 fills the album id slot, since CANCEL_UPLOAD_ALL targets no single album.
    cancelUploads(CANCEL_UPLOAD_ALL, -1, removeInCancel);
  }

  /**
   * Cancels the signed-in account's auto-uploads.
   */
  public static void cancelAutoUploads(boolean removeInCancel, Long blockingId) {
    // -1 fills the album slot, since the auto type selects uploads by kind, not by album.
    cancelUploads(CANCEL_UPLOAD_AUTO, -1, removeInCancel, blockingId);
  }

  public static void cancelQueuedUploads(int id) {
    // Gets a blocking id from addBlock before queueing, unlike cancelUploads(int), which sends
    // none.
    cancelQueuedUploads(id, SmugUploadJob.BlockingUploadStreamObserver.addBlock());
  }

  public static void cancelQueuedUploads(int id, Long blockingId) {
    Intent baseIntent = getCancelUploadBaseIntent(CANCEL_UPLOAD_ALBUM_QUEUED, blockingId);
    baseIntent.putExtra(PROPERTY_UPLOAD_ALBUM, id);
    // Queued uploads for the album are always removed, not only stopped.
    baseIntent.putExtra(PROPERTY_REMOVE_UPLOADS, true);
    enqueueWork(baseIntent);
  }

  public static void cancelUploads(int id) {
    cancelUploads(id, null);
  }

  public static void cancelUploads(int id, Long blockingId) {
    // Album cancel with removal on; the blocking id may be null, which leaves the extra out.
    cancelUploads(CANCEL_UPLOAD_ALBUM, id, true, blockingId);
  }

  private static void cancelUploads(String type, int id, boolean removeInCancel) {
    cancelUploads(type, id, removeInCancel, null);
  }

  /**
   * Common path for album and bulk cancels: type and optional blocking id from the base intent,
   * plus album id and removal flag.
   */
  private static void cancelUploads(String type, int id, boolean removeInCancel, Long blockingId) {
    Intent baseIntent = getCancelUploadBaseIntent(type, blockingId);
    baseIntent.putExtra(PROPERTY_UPLOAD_ALBUM, id);
    baseIntent.putExtra(PROPERTY_REMOVE_UPLOADS, removeInCancel);
    enqueueWork(baseIntent);
  }

  public static void cancelUpload(int upload) {
    // Gets a blocking id first, as cancelQueuedUploads(int) does, then cancels the one upload.
    cancelUpload(upload, SmugUploadJob.BlockingUploadStreamObserver.addBlock());
  }

  public static void cancelUpload(int upload, Long blockingId) {
    Intent i = getCancelUploadBaseIntent(CANCEL_UPLOAD_SINGLE, blockingId);
    // A single id with no trailing ';' still parses in readIdProperty, for example "42" gives
    // [42].
    i.putExtra(PROPERTY_IDS, String.valueOf(upload));
    enqueueWork(i);
  }

  /**
   * Base for every cancel intent; callers add the album id or upload ids.
   */
  private static Intent getCancelUploadBaseIntent(String type, Long blockingProperty) {
    Intent i = new Intent();
    i.setAction(ACTION_CANCEL_UPLOADS);
    i.putExtra(PROPERTY_TYPE, type);
    if (blockingProperty != null) {
      i.putExtra(PROPERTY_BLOCKING_ID, blockingProperty);
    }
    return i;
  }

  public static void startRefresh(SmugAccount account, List<SmugResourceReference> refs,
                                  Resource.Type type, boolean prioritize) {
    // Ids are copied in list order; an empty list gives an empty id string "".
    final int[] ids = new int[refs.size()];
    int i = 0;
    for(SmugResourceReference ref:refs) {
      ids[i++] = ref.getId();
    }
    startRefresh(account, ids, type, prioritize);
  }

  public static void startRefresh(SmugAccount account, final int id, Resource.Type type, boolean prioritize) {
    startRefresh(account, new int[] {id}, type, prioritize);
  }

  public static void startRefresh(SmugAccount account, final int[] ids, Resource.Type type, boolean prioritize) {
    startRefresh(account,ids,type,prioritize,false);
  }

  /**
   * The type goes as the enum name so the controller can map it back. Credentials are either
   * copied into the intent or replaced by PROPERTY_USE_AUTH_USER_TOKEN.
   */
  public static void startRefresh(SmugAccount account, final int[] ids, Resource.Type type, boolean prioritize, boolean prefetchFolders) {
    Intent i = new Intent();
    i.setAction(ACTION_START_REFRESH);
    i.putExtra(PROPERTY_IDS, createIdProperty(ids));
    i.putExtra(PROPERTY_TYPE, type.name());
    i.putExtra(PROPERTY_PREFETCH_FOLDERS, prefetchFolders);
    i.putExtra(PROPERTY_PRIORITIZE, prioritize);
    i.putExtra(PROPERTY_ACCOUNT_NICKNAME, account.getNickName());
    if (account.getAuthorizedUserConfig() == null) {
      i.putExtra(PROPERTY_ACCOUNT_TOKEN, account.getAuthToken());
      i.putExtra(PROPERTY_ACCOUNT_SECRET, account.getAuthSecret());
    } else {
      i.putExtra(PROPERTY_USE_AUTH_USER_TOKEN, true);
    }
    enqueueWork(i);
  }

  public static void startPhotoStreamRefresh(SmugAccount account, boolean prioritize) {
    Intent i = new Intent();
    i.setAction(ACTION_START_REFRESH);
    // Uses a fixed type string instead of a Resource.Type name and sends no ids, so the controller
    // refreshes the whole photo stream.
    i.putExtra(PROPERTY_TYPE, "type.photostream");
    i.putExtra(PROPERTY_PRIORITIZE, prioritize);
    i.putExtra(PROPERTY_ACCOUNT_NICKNAME, account.getNickName());
    if (account.getAuthorizedUserConfig() == null) {
      i.putExtra(PROPERTY_ACCOUNT_TOKEN, account.getAuthToken());
      i.putExtra(PROPERTY_ACCOUNT_SECRET, account.getAuthSecret());
    } else {
      i.putExtra(PROPERTY_USE_AUTH_USER_TOKEN, true);
    }
    enqueueWork(i);
  }

  public static void startStoriesRefresh(SmugAccount account, boolean prioritize) {
    Intent i = new Intent();
    i.setAction(ACTION_START_REFRESH);
    // Like startPhotoStreamRefresh, but with the stories type string.
    i.putExtra(PROPERTY_TYPE, "type.stories");
    i.putExtra(PROPERTY_PRIORITIZE, prioritize);
    i.putExtra(PROPERTY_ACCOUNT_NICKNAME, account.getNickName());
    if (account.getAuthorizedUserConfig() == null) {
      i.putExtra(PROPERTY_ACCOUNT_TOKEN, account.getAuthToken());
      i.putExtra(PROPERTY_ACCOUNT_SECRET, account.getAuthSecret());
    } else {
      i.putExtra(PROPERTY_USE_AUTH_USER_TOKEN, true);
    }
    enqueueWork(i);
  }

  /**
   * Acts only when the resource is the signed-in user. Each granted album and folder reference is
   * first taken out of its mediator, then either queued for removal or removed right away on the
   * calling thread.
   */
  public static void startGrantRemoval(SmugResourceReference resource, boolean async) {
    if (resourceIsAuthUser(resource)) {
      // remove all granted albums and folders for the authenticated user
      List<SmugResourceReference> albumRefs = AlbumDataMediator.getGrantedAlbumRefs();
      List<SmugResourceReference> folderRefs = FolderDataMediator.getGrantedFolderRefs();
      if (albumRefs.size() > 0) {
        AlbumDataMediator adm = AlbumDataMediator.getInstance();
        for (SmugResourceReference ref : albumRefs) {
          adm.removeReference(ref);
          if (async) {
            // startRemoval calls back into this method, but an album or folder reference is not a
            // User resource, so that inner call does nothing.
            startRemoval(ref);
          } else {
            // Runs the job inline on the caller's thread, so this method returns only after each
            // album is removed.
            new SmugRemoveAlbumJob(SmugRemoval.fromResourceReference(null, ref)).run();
          }
        }
      }
      if (folderRefs.size() > 0) {
        FolderDataMediator fdm = FolderDataMediator.getInstance();
        for (SmugResourceReference ref : folderRefs) {
          fdm.removeReference(ref);
          if (async) {
            startRemoval(ref);
          } else {
            new SmugRemoveFolderJob(SmugRemoval.fromResourceReference(null, ref)).run();
          }
        }
      }
    }
  }

  public static void startRemoval(SmugResourceReference resource) {
    // Granted albums and folders are handled before the user's own removal intent is queued, so
    // their intents come first in the queue.
    startGrantRemoval(resource, true); // will happen only for the authenticated user
    Intent i = new Intent();
    i.setAction(ACTION_START_REMOVAL);
    i.putExtra(PROPERTY_RESOURCE, resource);
    enqueueWork(i);
  }

  /**
   * True only for a User resource whose NickName equals the current account's nickname; no account
   * or a null nickname gives false.
   */
  private static boolean resourceIsAuthUser(SmugResourceReference resource) {
    if (resource.is(Resource.Type.User)) {
      SmugAccount account = SmugAccount.getInstance();
      return (account != null && account.getNickName() != null &&
          account.getNickName().equals(resource.getString("NickName")));
    }
    return false;
  }

  /**
   * Queues a pass over pending removals; the intent carries only the action.
   */
  public static void processRemovals(final Context context) {
    Intent i = new Intent();
    i.setAction(ACTION_PROCESS_REMOVALS);
    enqueueWork(i);
  }

  /**
   * Queues four separate non-prioritized checks, one intent per type, in the order written.
   */
  public static void startExistenceChecks() {
    startCheckExistence("type.followed", false);
    startCheckExistence("type.favorites", false);
    startCheckExistence("type.recent", false);
    startCheckExistence("type.offline", false);
  }

  private static void startCheckExistence(String type, boolean prioritize) {
    Intent i = new Intent();
    i.setAction(ACTION_CHECK_EXISTENCE);
    i.putExtra(SmugSyncService.PROPERTY_TYPE, type);
    i.putExtra(SmugSyncService.PROPERTY_PRIORITIZE, prioritize);
    enqueueWork(i);
  }

  public static void runMaintenance() {
    try {
      Intent i = new Intent();
      i.setAction(ACTION_MAINTENANCE);
      enqueueWork(i);
    } catch (Throwable t) {
      // A failure to enqueue is logged as fatal instead of thrown back to the caller.
      SmugLog.logFatal(t);
    }
  }

  /*
   * Power signal handling.
   */
  public static void powerConnected() {
    SmugLog.log("SmugSyncService - Power connected...");
    // Maintenance is queued on every power connect; auto-upload is scheduled only when both
    // auto-upload and charging-only are on, and both default to off.
    SmugSyncService.runMaintenance();
    if (SmugPreferences.getBoolean("sync.autoupload", false)
        && SmugPreferences.getBoolean("sync.autoupload.charging", false)) {
      // Clears any stored auto-upload error before scheduling, so an old error isn't shown for the
      // new run.
      SmugUploadDataProvider.updateAutoUploadError("");
      AutoUploadWorkerUtils.scheduleNow();
    }
  }

  public static void powerDisconnected() {
    SmugLog.log("SmugSyncService - Power disconnected...");
    if (SmugPreferences.getBoolean("sync.autoupload", false)
        && SmugPreferences.getBoolean("sync.autoupload.charging", false)) {
      // Stops running auto-upload work only when it is set to need charging; otherwise unplugging
      // changes nothing.
      AutoUploadWorkerUtils.cancelRunningWork();
    }
  }

  public static void startMaintenanceJob() {
    // Below Android O nothing is scheduled here. KEEP means a repeat call leaves an existing
    // "maintenance" schedule untouched rather than restarting its 6-hour period.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      WorkManager workManager = WorkManager.getInstance(SmugApplication.getStaticContext());
      PeriodicWorkRequest myPeriodicWork =
          new PeriodicWorkRequest.Builder(SmugMaintenanceJobWorker.class, 6L, TimeUnit.HOURS)
              .addTag("maintenance")
              .setConstraints(new Constraints.Builder()
                  .setRequiredNetworkType(NetworkType.NOT_ROAMING)
                  .build()
              )
              .build();
      workManager.enqueueUniquePeriodicWork(
          "maintenance",
          ExistingPeriodicWorkPolicy.KEEP,
          myPeriodicWork
      );
    }
  }

  /*
   * After wifi connects, wait before processing and retry until the network is routable.
   */
  public static void wifiConnected() {
    SmugLog.log("SmugSyncService - WIFI connected...");
    setupWifiConnectedTimerTask();
  }

  private static final Object sWifiConnectWaitTimerLock = new Object();

  /**
   * Replaces any pending check with a new one. If the network is not yet routable, the task calls
   * this method again from the timer thread. The lock is reentrant, and cancelling the running
   * timer from inside its own task still lets that run finish, so checks repeat every 5000 ms
   * until routable or cleared.
   */
  private static void setupWifiConnectedTimerTask() {
    synchronized (sWifiConnectWaitTimerLock) {
      clearWifiConnectTimer();
      sWifiConnectWaitTimerTask = new TimerTask() {
        @Override
        public void run() {
          if (SmugSystemUtils.isRoutable()) {
            wifiConnectTriggerProcessing();
          } else {
            setupWifiConnectedTimerTask();
          }
        }
      };
      scheduleWifiConnectTimer(WIFI_CONNECT_PROCESS_DELAY);
    }
  }

  /**
   * Schedules auto-upload when upload-on-connection is on, or when auto-upload and wifi-only are
   * both on; all three default to off here.
   */
  private static void wifiConnectTriggerProcessing() {
    if (SmugPreferences.getBoolean("upload.upon.connection", false)
        || (SmugPreferences
            .getBoolean("sync.autoupload", false)
            && SmugPreferences
            .getBoolean("sync.autoupload.wifi.only", false))) {
      SmugUploadDataProvider.updateAutoUploadError("");
      AutoUploadWorkerUtils.scheduleNow();
    }
  }

  /**
   * Does nothing if the task was cleared in the meantime; otherwise starts a named Timer thread
   * that runs the task once after the delay.
   */
  private static void scheduleWifiConnectTimer(long delayMs) {
    String timerName = SmugSyncService.class.getName() + ".wifiConnected";
    synchronized (sWifiConnectWaitTimerLock) {
      if (sWifiConnectWaitTimerTask != null) {
        sWifiConnectWaitTimer = new Timer(timerName);
        sWifiConnectWaitTimer.schedule(sWifiConnectWaitTimerTask, delayMs);
      }
    }
  }

  /**
   * Cancels and nulls both the task and its timer; when neither is set it does nothing.
   */
  private static void clearWifiConnectTimer() {
    synchronized (sWifiConnectWaitTimerLock) {
      if (sWifiConnectWaitTimerTask != null) {
        sWifiConnectWaitTimerTask.cancel();
        sWifiConnectWaitTimerTask = null;
      }
      if (sWifiConnectWaitTimer != null) {
        sWifiConnectWaitTimer.cancel();
        sWifiConnectWaitTimer = null;
      }
    }
  }

  /**
   * Uploads are queued before offlines, so the serial queue handles them first; with no signed-in
   * account nothing is queued.
   */
  public static void processOfflinesUploads() {
    SmugAccount account = SmugAccount.getInstance();
    if (account != null) {
      SmugSyncService.processUploads(account);
      SmugSyncService.processOfflines(account);
    }
  }

  /**
   * Here both prefs default to on, so unless a user turned wifi-only off, losing wifi cancels
   * offline work and running auto-uploads.
   */
  public static void wifiDisconnected() {
    clearWifiConnectTimer();
    if (SmugPreferences.getBoolean("sync.offline.wifi.only", true)) {
      SmugLog.log("SmugSyncService - WIFI disconnected, cancel offline");
      // Passing false keeps offline content that was already saved rather than removing it.
      SmugSyncService.cancelOffline(false);
    }

    if (SmugPreferences.getBoolean("sync.autoupload.wifi.only", true)) {
      SmugLog.log("SmugSyncService - WIFI disconnected, cancel auto uploads");
      AutoUploadWorkerUtils.cancelRunningWork();
    }
  }

  /*
   * Helper methods for reading and writing id properties of intents.
   */
  public static List<Integer> readIdProperty(String prop) {
    if (prop == null) {
      return null;
    }
    List<Integer> result = new ArrayList<>();
    StringTokenizer tok = new StringTokenizer(prop, ";");
    while (tok.hasMoreTokens()) {
      String id = tok.nextToken();
      result.add(Integer.valueOf(id));
    }
    return result;
  }

  /**
   * Every id ends with ';', for example (3, 7) gives "3;7;", and no ids gives "".
   */
  public static String createIdProperty(final int... ids) {
    StringBuilder builder = new StringBuilder();
    for (int id:ids) {
      builder.append(id).append(';');
    }
    return builder.toString();
  }

  public static List<String> getUploadUris(int hashCode) {
    // remove, not get, so each list can be taken only once; a second call or an unknown key
    // returns null.
    return sUploadUriMap.remove(hashCode);
  }
}
