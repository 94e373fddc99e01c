/*
 * Recognises incoming deep-link intents and parses their query parameters. Each link is routed
 * either straight to a screen on the main activity or to a background deep-link task, whose result
 * is later turned into navigation or a password prompt. isDeepLink gates process, which calls
 * checkVersion and checkAuthenticated before dispatching on the Context parameter and, for browse
 * links, on Action and ResourceType. Tasks started through activity.launchTask come back to
 * onTaskPostExecute, which uses isDeepLinkTask to show their errors and otherwise casts to the
 * concrete task type. Firebase dynamic links are resolved asynchronously and fed back into process
 * as a new intent carrying the resolved link.
 */
package com.garnolin.android.utils;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.garnolin.android.R;
import com.garnolin.android.SmugConstants;
import com.garnolin.android.activities.SmugAccountSettingsActivity;
import com.garnolin.android.activities.SmugAlbumActivity;
import com.garnolin.android.activities.SmugAppSettingsActivity;
import com.garnolin.android.activities.SmugAutoUploadSettingsActivity;
import com.garnolin.android.activities.SmugFolderActivity;
import com.garnolin.android.activities.SmugLightboxActivity;
import com.garnolin.android.activities.SmugMainActivity;
import com.garnolin.android.activities.GarnoLinFilmsActivity;
import com.garnolin.android.activities.SmugOfflineSettingsActivity;
import com.garnolin.android.activities.SmugProgressActivity;
import com.garnolin.android.activities.SmugSearchActivity;
import com.garnolin.android.activities.SmugSettingsActivity;
import com.garnolin.android.activities.SmugSubscribeActivity;
import com.garnolin.android.activities.SmugZipDownloadActivity;
import com.garnolin.android.adapters.SmugNavigationViewHolder;
import com.garnolin.android.analytics.SmugAnalyticsUtil;
import com.garnolin.android.api.SmugAPIHelper;
import com.garnolin.android.data.SmugAccount;
import com.garnolin.android.data.SmugPreferences;
import com.garnolin.android.data.SmugResourceReference;
import com.garnolin.android.data.UserDataMediator;
import com.garnolin.android.fragments.SmugBaseFragment;
import com.garnolin.android.fragments.SmugPasswordDialogFragment;
import com.garnolin.android.tasks.SmugBaseTask;
import com.garnolin.android.tasks.SmugDeepLinkAlbumTask;
import com.garnolin.android.tasks.SmugDeepLinkFolderTask;
import com.garnolin.android.tasks.SmugDeepLinkImageTask;
import com.garnolin.android.tasks.SmugDeepLinkUploadTask;
import com.garnolin.android.tasks.SmugDeepLinkUserTask;
import com.garnolin.api.APIUri;

import java.util.ArrayList;

/**
 * Parses GarnoLin deep links from intents and routes them to screens or background tasks. It then
 * handles the results of those tasks in onTaskPostExecute.
 */
public class SmugDeepLinkUtils {
  /**
   * When false, isDeepLink rejects every intent, so process does nothing and returns false.
   */
  private static final boolean ENABLED = true;

  /**
   * Query parameter names that process looks up in the parsed link.
   */
  public static final String PARAM_AUTHENTICATE = "Authenticate";
  public static final String PARAM_RESOURCE_TYPE = "ResourceType";
  public static final String PARAM_RESOURCE_ID = "ResourceId";
  public static final String PARAM_CONTEXT = "Context";
  public static final String PARAM_ACTION = "Action";
  public static final String PARAM_ANALYTIC = "Analytic";
  public static final String PARAM_COUNT = "Count";
  public static final String PARAM_VERSION = "Version";
  public static final String PARAM_NICKNAME = "Nickname";
  public static final String PARAM_URL = "Url";
  public static final String PARAM_IS_OWNER = "IsOwner";

  /**
   * Values of ResourceType; they matter only for browse links, where they select the task that
   * process launches.
   */
  public static final String TYPE_ALBUM = "album";
  public static final String TYPE_FOLDER = "folder";
  public static final String TYPE_USER = "user";
  public static final String TYPE_IMAGE = "image";

  /**
   * Values of Action; any other non-null value makes process reject a browse link.
   */
  public static final String ACTION_DOWNLOAD = "download";
  public static final String ACTION_UPLOAD = "upload";
  public static final String ACTION_DISPLAY = "display";

  /**
   * Values of Context; each value except browse maps to one screen in process, and any unlisted
   * value is logged as unsupported.
   */
  public static final String CONTEXT_SUBSCRIBE = "subscribe";
  public static final String CONTEXT_BOOKMARKS = "bookmarks";
  public static final String CONTEXT_HISTORY = "history";
  public static final String CONTEXT_HOME = "home";
  public static final String CONTEXT_FOLLOWING = "following";
  public static final String CONTEXT_SHARED = "sharedWithMe";
  public static final String CONTEXT_PHOTO_STREAM = "photoStream";
  public static final String CONTEXT_INSPIRATION = "inspiration";
  public static final String CONTEXT_DISCOVER_AUTOUPLOAD = "discoverautoupload";
  public static final String CONTEXT_UPLOAD = "upload";
  public static final String CONTEXT_SETTINGS = "settings";
  public static final String CONTEXT_SETTINGS_ACCOUNT = "accountsettings";
  public static final String CONTEXT_SETTINGS_APP = "appsettings";
  public static final String CONTEXT_SETTINGS_OFFLINE = "offlinesettings";
  public static final String CONTEXT_SETTINGS_AUTOUPLOAD = "autouploadsettings";
  public static final String CONTEXT_SETTINGS_WEBSITE = "websitesettings";
  public static final String CONTEXT_SEARCH = "search";
  public static final String CONTEXT_ORDER_DETAILS = "orderdetails";
  public static final String CONTEXT_SALES_HISTORY = "saleshistory";
  public static final String CONTEXT_BROWSE = "browse";

  /**
   * Analytic value that, together with a Count parameter, triggers the auto-upload summary
   * analytics event.
   */
  public static final String ANALYTIC_AUTOUPLOAD_SUMMARY = "AutoUploadSummary";

  /**
   * This method attempts to check whether or not the intent that was supplied is a GarnoLin deep
   * link or not.
   *
   * @param intent the intent that was launched.
   * @return true if the intent contains a deep link, false otherwise.
   */
  public static boolean isDeepLink(Intent intent) {
    if (!ENABLED || intent == null) {
      return false;
    }
    // The data URI is checked first, and a match on the app's own scheme prefix is enough without
    // further parsing.
    String data = intent.getDataString();
    if (data != null && data.startsWith("garnolin://")) {
      return true;
    }

    // check for zip download or archive links
    if (isZipDownloadLink(data)) {
      return true;
    }
    // Dynamic links are recognised here by prefix only; they are resolved later in process.
    if (isFirebaseDynamicLink(data)) {
      return true;
    }
    // An intent with no recognised data and no action is rejected; one with an action is accepted
    // when it carries a link extra.
    if (intent.getAction() == null) {
      return false;
    }
    return intent.getStringExtra("link") != null;
  }

  /**
   * Overload for links that carry no password.
   */
  public static boolean process(final SmugMainActivity activity, final Intent intent) {
    return process(activity, intent, null);
  }

  /**
   * Parses and dispatches a deep link; a given password is passed to the resource tasks and to the
   * re-entrant call for a resolved Firebase link. Returns true only on the Firebase, zip-download
   * and download-action paths; every rejection, screen switch and other task launch returns false.
   */
  public static boolean process(final SmugMainActivity activity, final Intent intent,
      final String password) {
    if (!isDeepLink(intent)) {
      return false;
    }
    // These are filled inside the try block; anything thrown there ends the method with false
    // before any routing.
    boolean authenticate;
    String resourceType = null;
    String action = null;
    String context = null;
    String resourceId = null;
    String nickname = null;
    String version = null;
    String url = null;
    boolean isOwner;
    try {
      // The link extra takes priority over the data URI, which lets the intent rebuilt in the
      // Firebase callback carry its resolved link.
      String link = intent.getStringExtra("link");
      if (link == null) {
        link = intent.getDataString();
      }
      SmugLog.log("deep link received: " + link);
      // Resolution is asynchronous, so the method returns true at once. The success callback
      // restarts the main activity when no link data arrives, or otherwise re-enters process with
      // a new intent built from the resolved link. Both listeners are bound to the activity.
      if (isFirebaseDynamicLink(link)) {
        FirebaseDynamicLinks.getInstance()
            .getDynamicLink(intent)
            .addOnSuccessListener(activity, data -> {
              if (data == null) {
                SmugMainActivity.startActivity(activity);
                activity.finish();
                return;
              }

              Uri deepLink = data.getLink();
              SmugLog.log("got firebase deep link: " + deepLink);
              if (deepLink != null) {
                Intent deepLinkIntent = new Intent();
                deepLinkIntent.putExtra("link", deepLink.toString());
                deepLinkIntent.setData(deepLink);
                SmugDeepLinkUtils.process(activity, deepLinkIntent, password);
              }
            })
            .addOnFailureListener(activity,
                e -> SmugLog.log("getDynamicLink failed: ", e));
        return true;
      }

      // Zip and archive links skip query parsing; the raw link goes to the download screen and
      // this activity closes.
      if (isZipDownloadLink(link)) {
        SmugZipDownloadActivity.Companion.startActivity(activity, link);
        activity.finish();
        return true;
      }

      // Parameters missing from the link come back as null, and later checks treat null as absent.
      Uri deepLink = Uri.parse(link);
      resourceType = deepLink.getQueryParameter(PARAM_RESOURCE_TYPE);
      action = deepLink.getQueryParameter(PARAM_ACTION);
      context = deepLink.getQueryParameter(PARAM_CONTEXT);
      resourceId = deepLink.getQueryParameter(PARAM_RESOURCE_ID);
      nickname = deepLink.getQueryParameter(PARAM_NICKNAME);
      version = deepLink.getQueryParameter(PARAM_VERSION);
      url = deepLink.getQueryParameter(PARAM_URL);

      String analytic = deepLink.getQueryParameter(PARAM_ANALYTIC);
      String analyticCount = deepLink.getQueryParameter(PARAM_COUNT);
      // A Count that is not a number makes parseLong throw, which the catch turns into a false
      // return; for example Analytic=AutoUploadSummary&Count=x routes nothing.
      if (analytic != null && analytic.equals(ANALYTIC_AUTOUPLOAD_SUMMARY) &&
          analyticCount != null) {
        SmugAnalyticsUtil.openAutoUploadSummary(SmugAccount.getInstance(),
            Long.parseLong(analyticCount));
      }

      // Only 1 or true in any letter case count: Authenticate=TRUE enables it, while
      // Authenticate=yes or a missing value leaves it false. IsOwner below follows the same rule.
      String authenticateValue = deepLink.getQueryParameter(PARAM_AUTHENTICATE);
      authenticate = authenticateValue != null &&
          (authenticateValue.equals("1") || authenticateValue.equalsIgnoreCase("true"));

      String isOwnerValue = deepLink.getQueryParameter(PARAM_IS_OWNER);
      isOwner = isOwnerValue != null &&
          (isOwnerValue.equals("1") || isOwnerValue.equalsIgnoreCase("true"));
      // The launch type is recorded only after every parameter parsed without error.
      SmugAnalyticsUtil.newLaunchType(SmugAnalyticsUtil.LaunchType.DEEPLINK);
    } catch (Throwable t) {
      SmugLog.log(t);
      // problem parsing deep link, continue load
      return false;
    }

    // Context is the one mandatory parameter; without it nothing is routed.
    if (context == null) {
      // deep link does not contain context, report and continue launch
      SmugLog.log("Error - Deep link does not contain context");
      return false;
    }

    final SmugAccount account = SmugAccount.getInstance();

    // check to see if version from deep link is newer that this app
    if (!checkVersion(version)) {
      SmugLog.log("Error - Deep link is for a newer version");
      // The link is dropped and a view intent for the store URI constant is started instead.
      activity.startActivity(
          new Intent(Intent.ACTION_VIEW, Uri.parse(SmugConstants.GOOGLE_PLAY_STORE_URI)));
      return false;
    }

    // determine if user needs to be authenticated first
    if (!checkAuthenticated(account, authenticate)) {
      SmugLog.log("Returning since user needs to login first");
      // Only links with Authenticate set can reach this branch, because checkAuthenticated returns
      // true whenever the flag is off.
      activity.LoginForDeepLink();
      return false;
    } else if (SmugDeepLinkUtils.CONTEXT_SETTINGS.equals(context)) {
      // Each non-browse context switches to exactly one screen and returns false, so none of them
      // reaches the action or resource checks below.
      SmugSettingsActivity.Companion.startActivity(activity);
      return false;
    } else if (SmugDeepLinkUtils.CONTEXT_SETTINGS_ACCOUNT.equals(context)) {
      SmugAccountSettingsActivity.Companion.startActivity(activity, account);
      return false;
    } else if (SmugDeepLinkUtils.CONTEXT_SETTINGS_AUTOUPLOAD.equals(context)) {
      SmugAutoUploadSettingsActivity.startActivity(activity, account);
      return false;
    } else if (SmugDeepLinkUtils.CONTEXT_SETTINGS_OFFLINE.equals(context)) {
      SmugOfflineSettingsActivity.startActivity(activity, account);
      return false;
    } else if (SmugDeepLinkUtils.CONTEXT_SETTINGS_APP.equals(context)) {
      SmugAppSettingsActivity.Companion.startActivity(activity);
      return false;
    } else if (SmugDeepLinkUtils.CONTEXT_SALES_HISTORY.equals(context)) {
      // Below Android N (API 24) this context does nothing but still returns false; the order
      // details branch below behaves the same way.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        activity.showSalesHistory();
      }
      return false;
    } else if (SmugDeepLinkUtils.CONTEXT_ORDER_DETAILS.equals(context)) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        activity.showOrderDetails(url);
        SmugAnalyticsUtil.openOrderDetails(SmugAccount.getInstance(), "Deeplink");
      }
      return false;
    } else if (SmugDeepLinkUtils.CONTEXT_SUBSCRIBE.equals(context)) {
      SmugSubscribeActivity.startActivity(activity);
      return false;
    } else if (SmugDeepLinkUtils.CONTEXT_BOOKMARKS.equals(context)) {
      activity.showBookmarks();
      return false;
    } else if (SmugDeepLinkUtils.CONTEXT_HISTORY.equals(context)) {
      activity.showHistory();
      return false;
    } else if (SmugDeepLinkUtils.CONTEXT_HOME.equals(context)) {
      activity.showHome();
      return false;
    } else if (SmugDeepLinkUtils.CONTEXT_FOLLOWING.equals(context)) {
      activity.showFollowing();
      return false;
    } else if (SmugDeepLinkUtils.CONTEXT_SHARED.equals(context)) {
      activity.showShared();
      return false;
    } else if (SmugDeepLinkUtils.CONTEXT_PHOTO_STREAM.equals(context)) {
      activity.showPhotoStream();
      return false;
    } else if (SmugDeepLinkUtils.CONTEXT_INSPIRATION.equals(context)) {
      GarnoLinFilmsActivity.startActivity(activity);
      return false;
    } else if (SmugDeepLinkUtils.CONTEXT_SEARCH.equals(context)) {
      // Search is scoped to the signed-in account: its nickname is resolved to a user reference
      // whose Uri, nickname and display name seed the search screen.
      SmugResourceReference userRef = UserDataMediator.getUserRefBlocking(
          account.getNickName());
      String userUri = userRef.getString("Uri");
      String owner = UserDataMediator.getUserName(userRef);
      SmugSearchActivity.startActivity(
          activity, userRef.getString("NickName"),
          owner, userUri, false);
      return false;
    } else if (SmugDeepLinkUtils.CONTEXT_DISCOVER_AUTOUPLOAD.equals(context)) {
      activity.showAutoUploadDiscoverability();
      return false;
    } else if (CONTEXT_UPLOAD.equals(context)) {
      // Upload runs in two steps on the main looper, each posted 10 ms after the one before. The
      // first switches to the Me tab when the saved tab differs, and the second asks fragments to
      // start an upload. Because the second step is posted from inside the first, the tab switch
      // is always requested before any fragment is asked to upload.
      final Handler handler = new Handler(activity.getMainLooper());
      handler.postDelayed(new Runnable() {
        @Override
        public void run() {
          // The saved navigation tab decides whether a switch is needed; the main activity default
          // is used when no tab was stored.
          int starterViewId = SmugPreferences.getInt("navigation.tab",
              SmugMainActivity.DEFAULT_NAVIGATION);
          final int homeViewId = SmugNavigationViewHolder.NAVIGATION_ME;
          if (starterViewId != homeViewId) {
            activity.onNavigationSelection(homeViewId);
          }
          handler.postDelayed(new Runnable() {
            @Override
            public void run() {
              for (SmugBaseFragment fragment : activity.getFragments()) {
                // Fragments with no base activity are skipped, so onUpload reaches only attached
                // fragments.
                if (fragment.getBaseActivity() != null) {
                  fragment.onUpload("External");
                }
              }
            }
          }, 10);
        }
      }, 10);
      return false;
    } else if (!CONTEXT_BROWSE.equals(context)) {
      SmugLog.log("Error - Deep link contains unsupported context: " + context);
      return false;
    }

    // validate actions
    if (action != null && !ACTION_DOWNLOAD.equals(action) && !ACTION_UPLOAD.equals(action) &&
        !ACTION_DISPLAY.equals(action)) {
      SmugLog.log("Error - Deep link contains unsupported action: " + action);
      return false;
    }

    // User links are addressed by Nickname and all other types by ResourceId. For example,
    // ResourceType=user without Nickname is rejected even when a ResourceId is present, and a
    // missing ResourceType still needs a ResourceId.
    if (TYPE_USER.equals(resourceType) && nickname == null) {
      SmugLog.log("Error - Deep link does not contain nickname");
      return false;
    } else if (!TYPE_USER.equals(resourceType) && resourceId == null) {
      // deep link does not contain ResourceId, report and continue launch
      SmugLog.log("Error - Deep link does not contain resource id");
      return false;
    }

    // owner links and uploads need an authenticated user
    if ((account == null || !account.isAuthenticated()) &&
        (isOwner || ACTION_UPLOAD.equals(action))) {
      // This check is separate from the Authenticate parameter: it applies whenever IsOwner is set
      // or the action is upload, and it shows an authentication prompt instead of the login flow.
      activity.showDeepLinkAuthentication();
      return false;
    }

    // The ResourceId becomes a full API URI string for the album, folder and upload tasks; the
    // image task receives the raw ResourceId instead, and user links leave the URI null.
    String uri = null;
    if (resourceId != null) {
      uri = APIUri.fromString(SmugAPIHelper.configInstance(null), resourceId).uriString();
    }

    // handle resource type for upload action
    if (ACTION_UPLOAD.equals(action)) {
      // Upload skips any resource type check; the type and URI go straight to the task, whose
      // result onTaskPostExecute opens as an album.
      activity.launchTask(new SmugDeepLinkUploadTask(resourceType, uri),
          SmugDeepLinkUploadTask.FRAGMENT_TAG);
      return false;
    }

    // Downloads always use the album task, whatever ResourceType says.
    if (ACTION_DOWNLOAD.equals(action)) {
      // Before Android Q the storage write permission is needed; when it is missing, only the
      // permission request is made, no task is launched here, and true is still returned.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q &&
          ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
              PackageManager.PERMISSION_GRANTED) {
        ActivityCompat.requestPermissions(activity,
            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
            10501);
      } else {
        // This is the same album task the display path uses, with its last argument true where the
        // display path passes false.
        activity.launchTask(new SmugDeepLinkAlbumTask(uri, isOwner, password, true),
            SmugDeepLinkAlbumTask.FRAGMENT_TAG);
      }
      return true;
    }

    // handle resource type for display action
    if (TYPE_ALBUM.equals(resourceType)) {
      activity.launchTask(new SmugDeepLinkAlbumTask(uri, isOwner, password, false),
          SmugDeepLinkAlbumTask.FRAGMENT_TAG);
    } else if (TYPE_FOLDER.equals(resourceType)) {
      activity.launchTask(new SmugDeepLinkFolderTask(uri, password),
          SmugDeepLinkFolderTask.FRAGMENT_TAG);
    } else if (TYPE_USER.equals(resourceType)) {
      activity.launchTask(new SmugDeepLinkUserTask(nickname, password),
          SmugDeepLinkUserTask.FRAGMENT_TAG);
    } else if (TYPE_IMAGE.equals(resourceType)) {
      activity.launchTask(new SmugDeepLinkImageTask(resourceId, password),
          SmugDeepLinkImageTask.FRAGMENT_TAG);
    }
    return false;
  }

  /**
   * Returns true if the given task is a deep link task
   */
  public static boolean isDeepLinkTask(SmugBaseTask task) {
    // Lists the five task types that process can launch; onTaskPostExecute relies on it to route
    // their errors.
    return task instanceof SmugDeepLinkAlbumTask ||
        task instanceof SmugDeepLinkFolderTask ||
        task instanceof SmugDeepLinkUserTask ||
        task instanceof SmugDeepLinkImageTask ||
        task instanceof SmugDeepLinkUploadTask;
  }

  /**
   * Should only be called if isDeepLink() is true. This method determines if the user needs to be
   * authenticated before they continue using this deep link. Deep links with the authenticate
   * parameter need an authenticated user and should direct the user to the login screen.
   *
   * @return true if user is authenticated before continuing, false otherwise.
   */
  public static boolean checkAuthenticated(SmugAccount account, boolean authenticate) {
    // Without the flag no login is required, so even a null account passes.
    if (!authenticate) {
      return true;
    }
    return account != null && account.isAuthenticated();
  }

  /**
   * Should only be called if isDeepLink() is true. This method verifies that the version specified
   * is not newer than the version of this app.  If the versions match or this app is newer, true is
   * returned.  If the version in the deep link is newer, false is returned.
   *
   * @return true if this app is the same or newer then the version specified inside the deep link.
   */
  public static boolean checkVersion(String version) {
    // A missing or empty version is accepted. For example, Version=800 fails because 781 < 800,
    // Version=781 passes, and a non-numeric value such as abc throws, is logged and is then
    // accepted.
    if (version != null && !version.isEmpty()) {
      try {
        int deepLinkVersionCode = Integer.valueOf(version);
        // 781 is the version code of this app
        if (781 < deepLinkVersionCode) {
          return false;
        }
      } catch (Throwable t) {
        SmugLog.log(t);
      }
    }
    return true;
  }

  /**
   * Handles a finished task for the main activity. Returns true when the task is one of the
   * deep-link types and has been consumed, and false for any other task so the caller can handle
   * it. A deep-link task's error is shown in place of its result.
   */
  public static boolean onTaskPostExecute(SmugMainActivity activity, SmugBaseTask task) {
    if (isDeepLinkTask(task) && task.getError() != null) {
      activity.showErrorFragment(task.getError());
      return true;
    }

    // For album, folder, user and image results, a required password shows a prompt and keeps this
    // activity open; otherwise the activity opens the resource and finishes.
    if (task instanceof SmugDeepLinkAlbumTask) {
      SmugDeepLinkAlbumTask deepLinkAlbumTask = (SmugDeepLinkAlbumTask) task;
      SmugResourceReference albumRef = deepLinkAlbumTask.getResult();
      if (deepLinkAlbumTask.needPassword()) {
        showPasswordDialog(activity, albumRef,
            activity.getResources().getString(R.string.password_album));
      } else {
        if (deepLinkAlbumTask.shouldDownload()) {
          // An album that disallows downloads produces no export, but the activity is still
          // finished below.
          if (albumRef.getBoolean("AllowDownloads")) {
            // export album images to device
            ArrayList<SmugResourceReference> albumImages =
                new ArrayList<>(deepLinkAlbumTask.getImages());
            String albumExportDirectory = SmugStorageUtils.getExportSubDirectory(albumRef);
            SmugProgressActivity.startExportProgressActivity(activity,
                albumRef.getString("NickName"), albumRef.getId(), albumImages,
                albumExportDirectory, false);
          }
        } else {
          // navigate to a new activity based on the albumRef
          SmugAlbumActivity.startActivity(activity,
              albumRef.getString("NickName"), albumRef.getString("Title"), albumRef.getId(),
              albumRef.getString("Uri"), false);
        }
        activity.finish();
      }
      return true;
    } else if (task instanceof SmugDeepLinkFolderTask) {
      SmugDeepLinkFolderTask deepLinkFolderTask = (SmugDeepLinkFolderTask) task;
      SmugResourceReference folderRef = deepLinkFolderTask.getResult();
      if (deepLinkFolderTask.needPassword()) {
        showPasswordDialog(activity, folderRef,
            activity.getResources().getString(R.string.password_folder));
      } else {
        // navigate to a new activity based on the folderRef
        SmugFolderActivity.startActivity(activity,
            folderRef.getString("NickName"), folderRef.getString("Name"), folderRef.getId(),
            folderRef.getString("Uri"));
        activity.finish();
      }
      return true;
    } else if (task instanceof SmugDeepLinkUserTask) {
      SmugDeepLinkUserTask deepLinkUserTask = (SmugDeepLinkUserTask) task;
      SmugResourceReference userRef = deepLinkUserTask.getResult();
      if (deepLinkUserTask.needPassword()) {
        showPasswordDialog(activity, userRef,
            activity.getResources().getString(R.string.password_user));
      } else {
        // navigate to a new activity based on the userRef
        SmugFolderActivity.startActivity(activity,
            userRef.getString("NickName"), UserDataMediator.getUserName(userRef), -1,
            "/folder/user/" + userRef.getString("NickName"));
        activity.finish();
      }
      return true;
    } else if (task instanceof SmugDeepLinkImageTask) {
      SmugDeepLinkImageTask deepLinkImageTask = (SmugDeepLinkImageTask) task;
      SmugResourceReference imageRef = deepLinkImageTask.getResult();
      if (deepLinkImageTask.needPassword()) {
        showPasswordDialog(activity, imageRef,
            activity.getResources().getString(R.string.password_album));
      } else {
        // launch image here
        SmugLightboxActivity.startActivity(activity,
            imageRef.getString("NickName"), null, imageRef.getString("Title"),
            imageRef.getId(), imageRef.getString("Uri"), deepLinkImageTask.getPosition());
        activity.finish();
      }
      return true;
    } else if (task instanceof SmugDeepLinkUploadTask) {
      // switch to the home tab before launching upload
      activity.onNavigationSelection(0);
      SmugDeepLinkUploadTask deepLinkUploadTask = (SmugDeepLinkUploadTask) task;
      SmugResourceReference resourceRef = deepLinkUploadTask.getResult();
      // navigate to album inside deep link
      SmugAlbumActivity.startActivity(activity,
          resourceRef.getString("NickName"), resourceRef.getString("Title"),
          resourceRef.getId(), resourceRef.getString("Uri"), true);
      return true;
    } else {
      return false;
    }
  }

  /**
   * Builds the password dialog from the given label and the resource's PasswordHint, with position
   * -1 in its arguments. The dialog is tagged with its class name in the activity's fragment
   * manager.
   */
  private static void showPasswordDialog(SmugMainActivity activity,
      final SmugResourceReference node, String label) {
    final String hint = node.getString("PasswordHint");

    SmugPasswordDialogFragment fragment = new SmugPasswordDialogFragment();
    Bundle args = new Bundle();
    args.putInt("state.position", -1);
    args.putString("state.label", label);
    args.putString("state.hint", hint);
    fragment.setArguments(args);
    fragment.show(activity.getSupportFragmentManager().beginTransaction(),
        SmugPasswordDialogFragment.class.getName());
  }

  /**
   * Matches the production dynamic-link prefix always, and the staging prefix only in internal
   * builds that are inside or that set a sandbox API base URI.
   */
  private static boolean isFirebaseDynamicLink(String link) {
    if (link == null) {
      return false;
    }

    boolean stagingBuild = SmugConstants.isInternalBuild() &&
        (SmugConstants.INSIDE || SmugConstants.SANDBOX_API_BASE_URI != null);
    return link.startsWith("https://photolinks.example") ||
        (stagingBuild && link.startsWith("https://photolinks-staging.example"));
  }

  /**
   * check for zip download and archive links
   */
  private static boolean isZipDownloadLink(String link) {
    if (link == null) {
      return false;
    }

    // The production downloads and archive prefixes always match, while the staging downloads
    // prefix needs the same internal staging condition as dynamic links.
    boolean stagingBuild = SmugConstants.isInternalBuild() &&
        (SmugConstants.INSIDE || SmugConstants.SANDBOX_API_BASE_URI != null);
    return link.startsWith("https://secure.photohost.example/downloads") ||
        link.startsWith("https://secure.photohost.example/archive") ||
        (stagingBuild && link.startsWith("https://secure.photohost-staging.example/downloads")) ||
        link.startsWith("https://secure.photohost-staging.example/archive");
  }
}
