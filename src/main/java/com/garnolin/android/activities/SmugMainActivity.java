/*
 * Hosts every top-level section of the app as a fragment swapped into content_frame, driven by the
 * bottom tab buttons, a two-tab top bar for galleries and photo stream, and a separate sharing top
 * bar. Launch and new intents first pass through handleIntent, which may hand off to a deep link,
 * a screensaver slideshow, an exit or a re-login and skip all setup. onCreateView then runs
 * background migrations, builds the tabs, restores or selects a tab, and posts delayed startup
 * checks. onNavigationSelection is the hub: it reads and writes the "navigation.tab",
 * "navigation.tab.previous" and "navigation.hometab" preferences and consumes one-shot flags that
 * the login, signup, deep-link and dialog callbacks set before calling it. Results from other
 * activities, background tasks, permission requests and Play in-app update callbacks feed back
 * into these same methods.
 */
package com.garnolin.android.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.garnolin.android.R;
import com.garnolin.android.SmugApplication;
import com.garnolin.android.SmugConstants;
import com.garnolin.android.adapters.SmugNavigationViewHolder;
import com.garnolin.android.analytics.SmugAnalyticsUtil;
import com.garnolin.android.api.SmugUserOperations;
import com.garnolin.android.data.AlbumDataMediator;
import com.garnolin.android.data.SmugAccount;
import com.garnolin.android.data.SmugChooserData;
import com.garnolin.android.data.SmugError;
import com.garnolin.android.data.SmugFeatureFlags;
import com.garnolin.android.data.SmugKeywords;
import com.garnolin.android.data.SmugPreferences;
import com.garnolin.android.data.SmugResourceReference;
import com.garnolin.android.data.SmugUpload;
import com.garnolin.android.data.SmugUserFeatures;
import com.garnolin.android.data.UserDataMediator;
import com.garnolin.android.fragments.SmugAlbumFragment;
import com.garnolin.android.fragments.SmugBaseFragment;
import com.garnolin.android.fragments.SmugFolderFragment;
import com.garnolin.android.fragments.SmugMessageDialogFragment;
import com.garnolin.android.fragments.SmugNotificationRequestDialog;
import com.garnolin.android.fragments.SmugPasswordDialogFragment;
import com.garnolin.android.fragments.SmugPhotoStreamFragment;
import com.garnolin.android.fragments.SmugRetainedDataFragment;
import com.garnolin.android.fragments.SmugSalesHistoryFragment;
import com.garnolin.android.fragments.SmugSearchLandingFragment;
import com.garnolin.android.fragments.SmugSharingFragment;
import com.garnolin.android.fragments.SmugStoriesFragment;
import com.garnolin.android.fragments.SmugWhatsNewDialogFragment;
import com.garnolin.android.storage.SmugImageUrlSize;
import com.garnolin.android.storage.SmugMemoryCache;
import com.garnolin.android.storage.SmugStorage;
import com.garnolin.android.sync.SmugSyncService;
import com.garnolin.android.sync.SmugUploadProgress;
import com.garnolin.android.sync.autoupload.AutoUploadWorkerUtils;
import com.garnolin.android.sync.ml.SmugMLWorkerUtils;
import com.garnolin.android.tasks.SmugBaseTask;
import com.garnolin.android.tasks.SmugCheckAutoUploadGalleryTask;
import com.garnolin.android.tasks.SmugCheckCartTask;
import com.garnolin.android.tasks.SmugCheckTrialTask;
import com.garnolin.android.tasks.SmugLoadFolderTask;
import com.garnolin.android.tasks.SmugLoadImageViewHelper;
import com.garnolin.android.tasks.SmugLoadImagesTask;
import com.garnolin.android.tasks.SmugMigrateUserTask;
import com.garnolin.android.tasks.SmugStartSlideshowTask;
import com.garnolin.android.utils.SmugDeepLinkUtils;
import com.garnolin.android.utils.SmugDisplayUtils;
import com.garnolin.android.utils.SmugFragmentUtils;
import com.garnolin.android.utils.SmugLocalNotificationUtils;
import com.garnolin.android.utils.SmugLog;
import com.garnolin.android.utils.SmugMachineLearningUtils;
import com.garnolin.android.utils.SmugMessagingUtils;
import com.garnolin.android.utils.SmugMigrationUtils;
import com.garnolin.android.utils.SmugPermissionUtils;
import com.garnolin.android.utils.SmugStorageUtils;
import com.garnolin.android.utils.SmugSystemUtils;
import com.garnolin.android.utils.SmugThreadUtils;
import com.garnolin.android.utils.SmugUploadUtils;
import com.garnolin.android.widgets.SwipeDetector;
import com.garnolin.api.resource.Resource;

import java.util.ArrayList;
import java.util.List;

/**
 * <p/>
 * SmugMainActivity - Main control of the application. Uses fragments navigation instead of
 * Activities.
 */
public class SmugMainActivity
        extends SmugCastActivity
        implements SmugPasswordDialogFragment.Listener, SmugMessageDialogFragment.Listener {

    /**
     * Key for this activity's retained data, which holds the last selected navigation position and
     * the nickname saved just before settings opens; both must be read back with this same key.
     */
    private final String BASE_TAG = SmugMainActivity.class.getName();

    /**
     * Intent extra that makes handleIntent finish the activity; checkForUpdates sends it to this
     * activity when the user cancels a required immediate update.
     */
    private static final String EXIT_ACTIVITY = "EXIT";

    /**
     * Dialog ids passed to showMessageDialogFragment and matched again in onDialogPostive,
     * onDialogNegative and onDialogBack to pick the action for the button pressed.
     */
    private final static int ID_LOW_SPACE          = 1;
    private final static int ID_UPLOAD_PERMISSION  = 2;
    private final static int ID_AUTO_BACKUP_MISSING = 3;

    /**
     * Request codes for runtime permission requests; onRequestPermissionsResult schedules auto
     * upload work on the first and reprocesses the current intent as a deep link on the second.
     */
    public static final int PERMISSION_REREQUEST_FOR_AUTO_UPLOAD = 10500;
    public static final int PERMISSION_REREQUEST_FOR_DEEP_LINK = 10501;

    /**
     * Intent extras: the album id list passed by startDaydreamActivity, and a flag marking an
     * intent that arrives after sign-in, read by handleIntent and performStartupChecks.
     */
    public static final String PROP_DAYDREAM_ALBUMS = "daydream.albums";
    public static final String PROP_LOGIN_COMPLETE = "login.complete";

    /**
     * Tag used to look up an already shown notification permission dialog, so a recreated activity
     * does not stack a second copy.
     */
    private final String NOTIFICATION_DIALOG_TAG = "NOTIFICATION_DIALOG_TAG";


    /**
     * controls the default view layout
     */
    public static int DEFAULT_NAVIGATION = getDefaultNavigation();

    /**
     * Keys for the saved instance state bundle and the retained data; the saved flags are restored
     * in the recreation branch of onCreateView.
     */
    private final String PERSIST_SELECTED_NAVIGATION = "SelectedNavigation";
    private final String PERSIST_USER_LAUNCHED_AUTH = "UserLaunchedAuth";
    private final String PERSIST_PROMPT_USER_TO_LOGIN = "PromptUserToLogin";
    private final String PERSIST_DEEP_LINK_AFTER_LOGIN = "DeepLinkAfterLogin";
    public String PERSIST_AUTHUSER_TO_SETTINGS = "AuthUserToSettings";

    /**
     * Indexes into meTopTabLayout: position 0 is galleries and 1 is photo stream, matching the
     * positions tested in the top tab listener.
     */
    public static int TAB_GALLERIES = 0;
    public static int TAB_PHOTOS = 1;

    /**
     * Parallel to TAB_DRAWABLES: entry i here is the button whose icon is entry i there, and
     * highlightSelectedNavigation walks both arrays with one index, so their order and length must
     * stay in step.
     */
    private static final int[] TAB_BUTTONS = {
            R.id.tabButtonHome,
            R.id.tabButtonSales,
            R.id.tabButtonStories,
            R.id.tabButtonShared,
            R.id.tabButtonSearch
    };

    /**
     * Icons for the buttons in TAB_BUTTONS, in the same order; the selected one is tinted and the
     * rest use the plain drawable.
     */
    private static final int[] TAB_DRAWABLES = {
            R.drawable.icon_image,
            R.drawable.icon_dollar,
            R.drawable.icon_story,
            R.drawable.icon_sharing,
            R.drawable.icon_search
    };

    /**
     * Set by showDeepLinkAuthentication and cleared when that error is dismissed; while it is set,
     * a fresh onCreateView neither selects a tab nor schedules startup checks.
     */
    private boolean mDeepLinkAuthenticationPrompt = false;
    /**
     * Three states: null lets onNavigationSelection decide sign-in from the account state, true
     * forces the sign-in screen on the next home navigation, and onNavigationSelection resets it
     * to null whenever it handles a home position.
     */
    private Boolean mForceAuthOnHome = null; // used to force a display of unauthenticated home
    private boolean mForceSignup = false; // used to force a display of signup
    /**
     * Both are saved across recreation; onLoginCancel reads them to decide whether a cancelled
     * sign-in finishes the activity or returns to the previous tab.
     */
    private boolean mUserLaunchedAuth = false;
    private boolean mPromptUserToLogin = false;
    /**
     * Set when a login intent carries "login.create.album"; passed to the next galleries or photo
     * stream fragment as an argument and reset right after it is used.
     */
    private boolean mLoginCreateAlbum = false;
    /**
     * Set by LoginForDeepLink and saved across recreation; when the next SmugLoadFolderTask
     * finishes, onTaskPostExecute reprocesses the current intent as a deep link and clears it.
     */
    private boolean mDeferDeepLinkAfterLogin = false;

    /**
     * Becomes true at the end of onCreateView; until then the show* methods only store the wanted
     * tab in preferences for the initial navigation to pick up.
     */
    private boolean mInitialized = false;
    /**
     * Order link waiting for the sales tab; the NAVIGATION_SALES case passes it to the fragment
     * once and then clears it.
     */
    private String mOrderDetailsUrl = null;

    /**
     * Static so the throttle outlives activity recreation within the process; it starts at 0, so
     * the first startup check always shows the notice, and later ones only after 30 minutes.
     */
    private static long sShownSandboxNotice = 0;
    private static final long SANDBOX_NOTICE_INTERVAL = 1000 * 60 * 30; // 30 minutes

    /**
     * Created in onCreateView; the listener is registered in onResume and unregistered in onPause,
     * and a DOWNLOADED install state shows the restart snackbar.
     */
    private AppUpdateManager mAppUpdateManager = null;
    private InstallStateUpdatedListener mUpdateStateListener = null;

    public SmugMainActivity() {
        super();
    }

    /**
     * Does nothing on a null activity; the intent has no flags, so a new instance is stacked on
     * the caller's task.
     */
    public static void startActivity(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, SmugMainActivity.class));
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required to start an activity from a Service context, and
     * CLEAR_TASK replaces any existing main screen; handleIntent then starts the slideshow and
     * finishes if a nickname is stored.
     */
    public static void startDaydreamActivity(Service service, ArrayList<Integer> albumIds) {
        if (service != null) {
            Intent intent = new Intent(service, SmugMainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putIntegerArrayListExtra(PROP_DAYDREAM_ALBUMS, albumIds);
            service.startActivity(intent);
        }
    }

    /**
     * setIntent must come before handleIntent because later code reads getIntent(): the EXIT
     * check, deep-link reprocessing after a folder load, the password dialog and permission
     * results; without it they would see the original launch intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // may have been called with a deep-link intent
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * Returns true when the activity has handed off or is finishing, so onCreateView skips all
     * setup; the deep link check runs first, so a deep link wins over every other extra, and the
     * exit and rejected-token checks run only when no earlier branch matched.
     */
    private boolean handleIntent(Intent intent) {
        if (intent != null) {
            if (SmugDeepLinkUtils.process(this, intent)) {
                SmugLog.log("SmugMainActivity processed deep link, so exiting onCreateView");
                return true;
            } else if (intent.getIntegerArrayListExtra(PROP_DAYDREAM_ALBUMS) != null && SmugPreferences.getString("auth.nickname") != null) {
                String title = getResources().getString(R.string.app_name);
                SmugLightboxActivity.startSlideshowActivity(this, SmugPreferences.getString("auth.nickname"),
                                                            title, null, intent.getIntegerArrayListExtra(PROP_DAYDREAM_ALBUMS),
                                                            0, true, true);
                finish();
                return true;
            } else if (intent.getBooleanExtra(PROP_LOGIN_COMPLETE, false)) {
                onLoginCompleted();
                if (intent.getBooleanExtra("login.create.album", false)) {
                    mLoginCreateAlbum = true;
                }
            } else {
                // Reads the activity's own intent, which onNewIntent sets to the new one.
                if (getIntent().getBooleanExtra(EXIT_ACTIVITY, false)) {
                    finish();
                    return true;
                } else if (SmugPreferences.getBoolean("app.token.rejected", false)) {
                    // user has a rejected token, force auth dialog
                    Intent relogin = new Intent();
                    relogin.setClass(this, SmugAuthenticatorActivity.class);
                    relogin.putExtra("login.no.options", true);
                    relogin.putExtra("login.relogin", true);
                    relogin.putExtra("new.launch.rejected.token", true);
                    startActivity(relogin);
                    finish();
                    return true;
                }
            }
        }
        // Reached only when no handoff happened, so only ordinary launches are recorded as APP
        // launches.
        SmugAnalyticsUtil.setLaunchType(SmugAnalyticsUtil.LaunchType.APP);
        return false;
    }

    @Override
    public void onSetContentView() {
        // Logs the installer package name before rethrowing, so a layout inflation failure is
        // recorded along with how the app was installed; the rethrow keeps the original crash.
        try {
            setContentView(R.layout.main_with_navigation);
        }
        catch (Throwable th) {
            SmugLog.log("Error setting up main activity layout. Installer package name: " + getPackageManager().getInstallerPackageName(getPackageName()));
            throw th;
        }
    }

    @Override
    public void onCreateView(Bundle savedInstanceState) {

        // Must run first: when the intent hands off, none of the migration, tab or update setup
        // below runs for this instance.
        if (handleIntent(getIntent())) {
            return;
        }

        SmugLog.persist("SmugMainActivity - onCreateView: " + savedInstanceState);

        // Runs only on a fresh creation; recreation after a configuration change passes a saved
        // bundle and skips the launch hook.
        if (savedInstanceState == null) {
            SmugApplication.onAppLaunched(this);
        }

        // An older install's user signed in by the launch hook: their user record, folders,
        // grants, offline choices and followed users come over in the background.
        if (SmugMigrationUtils.shouldMigrateUser(SmugPreferences.getString("auth.nickname"))) {
            // Runs as a retained task under its tag; onTaskPostExecute receives the result and
            // updates which bottom tabs are visible.
            launchTask(new SmugMigrateUserTask(), SmugMigrateUserTask.FRAGMENT_TAG);
        }

        /*
         * Clear folder cache locations while we migrate off of raw URL templates
         */
        if (!SmugPreferences.getBoolean("migrate.from.url.templates", false)) {
            // Runs off the main thread because it deletes cache and offline storage; for a
            // signed-in, non-guest account it then refreshes the root folder (-1) and restarts
            // offline processing, and the done flag is written last, so an interrupted run repeats
            // on the next launch.
            new Thread(() -> {
                SmugLoadImageViewHelper.getInstance().getMemoryCache().clear();
                SmugStorage.getCacheLocation().removeLocation();
                SmugStorage.getOfflineLocation().removeLocation();
                AlbumDataMediator.downloadOfflineAgainAfterStorageDeleted();
                SmugAccount account = SmugAccount.getInstance();
                if (account != null && account.isAuthenticated() && !account.isGuestAccount()) {
                    SmugSyncService.startRefresh(account, new int[]{-1}, Resource.Type.Folder, true, true);
                    SmugSyncService.processOfflinesIfNotRunning(account);
                }
                SmugPreferences.edit("migrate.from.url.templates", true);
            }).start();
        }

        // The main screen is the root of the task, so the home and up affordances are turned off.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);

        // Tabs are wired before any navigation because onNavigationSelection selects top tabs and
        // highlights bottom buttons, and onCreateTabs may itself navigate to sharing when the home
        // tab is hidden.
        onCreateTabs();

        SmugDisplayUtils.enableOverflowMenu(this);

        // Ask to perform startup checks on a delayed timer.

        int tab;
        if (savedInstanceState == null) {
            // Only a fresh launch with an empty back stack and no pending deep link prompt chooses
            // a tab; the retained position wins over the stored preference, e.g. no retained value
            // and a stored NAVIGATION_SEARCH opens search.
            if (!mDeepLinkAuthenticationPrompt && getSupportFragmentManager().getBackStackEntryCount() == 0) {
                // update number of runs
                SmugPreferences.edit("app.use.count", SmugPreferences.getInt("app.use.count", 0) + 1);
                int previousNavigation = SmugPreferences.getInt("navigation.tab", DEFAULT_NAVIGATION);
                int lastSelectedNavigation = getRetainedData(BASE_TAG).getInt(PERSIST_SELECTED_NAVIGATION, previousNavigation);
                // NAVIGATION_NONE and NAVIGATION_INSPIRATION fall back to DEFAULT_NAVIGATION.
                onNavigationSelection(lastSelectedNavigation == SmugNavigationViewHolder.NAVIGATION_NONE || lastSelectedNavigation == SmugNavigationViewHolder.NAVIGATION_INSPIRATION ? DEFAULT_NAVIGATION : lastSelectedNavigation);
                
                // Startup checks wait SmugThreadUtils.DELAY_STARTUP_CHECKS so the first screen is
                // created before dialogs, permission prompts or update checks appear; the Handler
                // posts to the main thread's looper.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        performStartupChecks();
                    }
                }, SmugThreadUtils.DELAY_STARTUP_CHECKS);
            }
        } else {
            // On recreation the fragment manager restores the content, so only the flags and the
            // tab highlight are restored here. Note the fallback here is NAVIGATION_ME, not
            // DEFAULT_NAVIGATION.
            mPromptUserToLogin = savedInstanceState.getBoolean(PERSIST_PROMPT_USER_TO_LOGIN, false);
            mUserLaunchedAuth = savedInstanceState.getBoolean(PERSIST_USER_LAUNCHED_AUTH, false);
            mDeferDeepLinkAfterLogin = savedInstanceState.getBoolean(PERSIST_DEEP_LINK_AFTER_LOGIN, false);
            tab = SmugPreferences.getInt("navigation.tab", SmugNavigationViewHolder.NAVIGATION_ME);
            highlightSelectedNavigation(tab == SmugNavigationViewHolder.NAVIGATION_NONE ? DEFAULT_NAVIGATION : tab);
        }

        // A fresh manager per activity instance; checkForUpdates creates its own separate one for
        // the update flow.
        mAppUpdateManager = AppUpdateManagerFactory.create(getApplicationContext());

        // Shows the restart snackbar as soon as a flexible update finishes downloading while this
        // activity is resumed.
        mUpdateStateListener = state -> {
            if (state.installStatus() == InstallStatus.DOWNLOADED) {
                popupSnackbarForCompleteUpdate();
            }
        };

        // From here on, show* calls navigate directly instead of only storing the tab preference.
        mInitialized = true;

        // request post notification permission on Android 13+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED && SmugNotificationRequestDialog.shouldShowDialog()) {
            // The dialog only appears on Android 13 and later, when the permission is still
            // missing and the dialog's own rule allows it; the tag check prevents a duplicate
            // after recreation.
            if (getSupportFragmentManager().findFragmentByTag(NOTIFICATION_DIALOG_TAG) == null) {
                (new SmugNotificationRequestDialog()).show(getSupportFragmentManager(), NOTIFICATION_DIALOG_TAG);
            }
        }
    }

    /**
     * Popup snackbar prompting user to complete app update.
     */
    private void popupSnackbarForCompleteUpdate() {
        // Indefinite length keeps the prompt on screen until the user acts; the action calls
        // completeUpdate on the activity's manager, which installs the downloaded update and
        // restarts the app.
        Snackbar snackbar =
                Snackbar.make(
                        findViewById(R.id.main_parent_view),
                        R.string.snackbar_update_now,
                        Snackbar.LENGTH_INDEFINITE);

        snackbar.setAction(R.string.snackbar_restart_text, view -> mAppUpdateManager.completeUpdate());
        snackbar.setActionTextColor(getResources().getColor(R.color.smug_primary));
        snackbar.show();
    }

    /**
     * Only the three login flags are saved; the selected tab lives in preferences and retained
     * data, and the fragments are restored by the fragment manager.
     */
    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(PERSIST_PROMPT_USER_TO_LOGIN, mPromptUserToLogin);
        outState.putBoolean(PERSIST_USER_LAUNCHED_AUTH, mUserLaunchedAuth);
        outState.putBoolean(PERSIST_DEEP_LINK_AFTER_LOGIN, mDeferDeepLinkAfterLogin);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Every resume kicks auto upload and maintenance work, so returning to the app starts
        // pending work without waiting for a schedule.
        AutoUploadWorkerUtils.scheduleNow();
        SmugSyncService.startMaintenanceJob();

        /*
         * On a resume, start 5s later to kick any workers to process and drain
         * the Machine learning processing queue.
         */
        if (SmugPreferences.getBoolean("ml.processing.enabled", true)) {
            // The one-off ML run is delayed 5000 ms after resume, while the periodic schedule is
            // set up immediately.
            new Handler().postDelayed(SmugMLWorkerUtils::scheduleNow, 5000);
            SmugMLWorkerUtils.schedulePeriodicTask();
        }

        // nudge the upload system to check if any offline uploads should start
        if ((SmugSystemUtils.isWIFIOrEthernet())
                || (!SmugPreferences.getBoolean("sync.offline.wifi.only", true))
                || (!SmugPreferences.getBoolean("sync.autoupload.wifi.only", true))) {
            SmugSyncService.processOfflinesUploads();
        }

        int tab = SmugPreferences.getInt("navigation.tab", DEFAULT_NAVIGATION);
        // The settings button shows only on the two home positions, galleries and photo
        // stream.
        boolean current = (tab == SmugNavigationViewHolder.NAVIGATION_ME || tab == SmugNavigationViewHolder.NAVIGATION_PHOTO_STREAM);
        // Shows or hides the settings and profile button to match the stored tab.
        setupActionBar(current);

        SmugAccount account = SmugAccount.getInstance();

        // Cart and trial checks run only on touch-screen devices; the trial callback rereads
        // "auth.istrial" because the task may have updated it, and shows the notification only on
        // days SmugUserOperations.isTrialNotificationDay accepts.
        if (SmugDisplayUtils.hasTouchScreen()) {
            new SmugCheckCartTask(account).execute();

            // if we are a trial account, we need to display a trial account notification for the section.
            // ignore this for guests and users who are not authenticated.

            if (account != null && account.isAuthenticated() && !account.isGuestAccount() && SmugPreferences.getBoolean("auth.istrial", false)) {
                // Check if we need to show the notification.
                new SmugCheckTrialTask(account, () -> {
                    if (SmugPreferences.getBoolean("auth.istrial", false)) {
                        int daysLeft = SmugPreferences.getInt("auth.istrial.days", 0);
                        if (SmugUserOperations.isTrialNotificationDay(daysLeft)) {
                            showTrialInProgressNotification(daysLeft);
                        }
                    }
                }).execute();
            }
        }

        if (mAppUpdateManager != null) {
            // Paired with the unregister in onPause, so install state callbacks only arrive while
            // this activity is in the foreground.
            mAppUpdateManager.registerListener(mUpdateStateListener);
        }

        // Rechecks tab visibility on each resume, so feature or account changes made in other
        // screens are applied when the user returns.
        updateNavigationStates();
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mAppUpdateManager != null) {
            mAppUpdateManager.unregisterListener(mUpdateStateListener);
        }
    }

    /**
     * The force flag is consumed by the home navigation below; storing the default as previous tab
     * makes a later onLoginCancel return to the default tab.
     */
    public void onUserSelectedSignup() {
        mForceSignup = true;
        mUserLaunchedAuth = true;
        SmugPreferences.edit("navigation.tab.previous", DEFAULT_NAVIGATION);
        onNavigationSelection(DEFAULT_NAVIGATION);
    }

    /**
     * Same as signup but forces the sign-in screen; mUserLaunchedAuth makes a cancelled sign-in
     * return to a tab instead of finishing.
     */
    public void onUserSelectedLogin() {
        mForceAuthOnHome = true;
        mUserLaunchedAuth = true;
        SmugPreferences.edit("navigation.tab.previous", DEFAULT_NAVIGATION);
        onNavigationSelection(DEFAULT_NAVIGATION);
    }

    /**
     * Marks the sign-in as a prompt raised by an action, which is passed to the home fragment as
     * "from.prompt.on.action" and stops onLoginCancel from finishing the activity.
     */
    public void promptUserToLogin() {
        mForceAuthOnHome = true;
        mPromptUserToLogin = true;
        SmugPreferences.edit("navigation.tab.previous", DEFAULT_NAVIGATION);
        onNavigationSelection(DEFAULT_NAVIGATION);
    }

    /**
     * Central tab switch. Positions: galleries home, sharing, offline, bookmarks,
     * recent, shared with me, photo stream, stories, search, sales history; anything
     * else is only logged. It consumes the one-shot force flags, saves the tab when nothing is on
     * the back stack, replaces content_frame, and updates tabs, action bar and highlight.
     */
    public void onNavigationSelection(int position) {

        // NAVIGATION_NONE when no tab has been stored yet or the sign-in screen cleared it.
        int previousNavigation = SmugPreferences.getInt("navigation.tab", SmugNavigationViewHolder.NAVIGATION_NONE);

        // mustSignIn starts from mForceAuthOnHome (null counts as false) and mustSignup from
        // mForceSignup; both feed the home fragment arguments below.
        SmugAccount account = SmugAccount.getInstance();
        String title;
        FragmentTransaction transaction;

        // flag to indicate if the user must sign in
        boolean mustSignIn = mForceAuthOnHome != null ? mForceAuthOnHome : false;

        // flag to determine if the user wants to create a user
        boolean mustSignup = mForceSignup;

        // if the user wants to go to a home screen, first determine if the user is authenticated
        if (position == SmugNavigationViewHolder.NAVIGATION_ME || position == SmugNavigationViewHolder.NAVIGATION_PHOTO_STREAM) {
            // Guests never see a home tab: they are sent to sharing, on its shared with me tab.
            if ((account != null) && (account.isGuestAccount())) {
                // Guests never get a home tab: the stored sharing tab is set to shared-with-me and
                // the position is rewritten to sharing.
                SmugPreferences.edit("sharing.tab", SmugSharingFragment.TAB_SHARED_WITH_ME);
                position = SmugNavigationViewHolder.NAVIGATION_SHARING;
            } else if (((account == null) || (!account.isAuthenticated()))
                    && (mForceAuthOnHome == null)) {
                // Without a force flag, a signed-out user must sign in unless
                // "app.has.followed.users" is true, in which case home opens without the sign-in
                // screen.
                mustSignIn = !SmugPreferences.getBoolean("app.has.followed.users", false);
            }
            // after determining if the user is authenticated, clear flag
            mForceAuthOnHome = null;
            // The one-shot flags are cleared only on home positions; a flag set before navigating
            // to another tab waits for the next home navigation.
            mForceSignup = false;
        }

        // also, if they are requesting the same (this is usually because of an override), return
        // (unless we have nothing to display or the user must sign in)
        if (position == previousNavigation && getSupportFragmentManager().findFragmentById(R.id.content_frame) != null && !mustSignIn) {
            // Reselecting the current tab with content showing does nothing, not even a highlight
            // update; e.g. tapping Home while galleries are shown returns here unless sign-in is
            // required.
            return;
        }

        SmugNavigationViewHolder.Adapter adapter = new SmugNavigationViewHolder.Adapter();
        // The adapter entry supplies the title, which the folder-type tabs pass on as
        // "node.title".
        title = getResources().getString(adapter.getEntry(position).mTitle);

        // The stored tab only changes at the root level; while fragments are stacked the
        // preferences keep the root tab. E.g. previous SEARCH, position STORIES:
        // "navigation.tab.previous" becomes SEARCH and "navigation.tab" becomes STORIES.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            if (position != previousNavigation) {
                SmugPreferences.edit("navigation.tab.previous", previousNavigation);
                SmugPreferences.edit("navigation.tab", position);
            }
        }

        switch (position) {

            case SmugNavigationViewHolder.NAVIGATION_ME:
                // Never assigned, so the tag below is the string concatenation of FRAGMENT_TAG and
                // null.
                String username = null;

                /*
                 * Track which main screen we were in last, so if we log out, we can remember this too.
                 */
                SmugPreferences.edit("navigation.hometab", SmugNavigationViewHolder.NAVIGATION_ME);

                /*
                 * Clear out the tab if the user must sign in (so if we exit the app, we don't force them to show this tab again).
                 */
                if (mustSignIn) {
                    // Storing NAVIGATION_NONE keeps the sign-in screen from being restored on the next launch;
                    // onCreateView maps NAVIGATION_NONE to the default.
                    SmugPreferences.edit("navigation.tab", SmugNavigationViewHolder.NAVIGATION_NONE);
                }

                // The home fragment gets the sign-in, signup, prompt and create-album state;
                // mLoginCreateAlbum is reset right after, so it reaches only this one fragment.
                Fragment fragment = new SmugFolderFragment();
                Bundle args = new Bundle();
                args.putBoolean("user.must.login", mustSignIn);
                args.putBoolean("user.must.signup", mustSignup);
                args.putBoolean("from.prompt.on.action", mPromptUserToLogin);
                args.putString("user.nickname", SmugPreferences.getString("auth.nickname"));
                args.putBoolean("login.create.album", mLoginCreateAlbum);
                fragment.setArguments(args);
                mLoginCreateAlbum = false;

                transaction = getSupportFragmentManager().beginTransaction();
                String name = SmugFolderFragment.FRAGMENT_TAG + username;
                // Each case follows this pattern: with an empty back stack the replace is not
                // recorded and Back leaves the activity, while inside a stack it becomes a
                // poppable entry named by its tag, which onBackPressed uses to clear retained
                // data.
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    transaction.addToBackStack(name);
                }
                transaction.replace(R.id.content_frame, fragment, name);
                // commitAllowingStateLoss lets navigation run from callbacks after
                // onSaveInstanceState without throwing; the change can be lost if the activity
                // state is then restored.
                transaction.commitAllowingStateLoss();

                // set top tabs for top level galleries
                TabLayout tabLayoutTop = findViewById(R.id.meTopTabLayout);
                // navigation.hometab was set to NAVIGATION_ME above, so the top tab listener sees the same
                // home tab and does not navigate again.
                tabLayoutTop.selectTab(tabLayoutTop.getTabAt(TAB_GALLERIES));
                // showTopTabs also hides the sharing tab bar, so the two bars never show together.
                showTopTabs();

                scrollActionBar();
                SmugAnalyticsUtil.screenView(null, null, SmugAnalyticsUtil.ScreenName.HOME);
                break;
            // Each list tab clears its retained cache before creating the fragment, under the same
            // key as its tag, so the new fragment loads fresh data.
            case SmugNavigationViewHolder.NAVIGATION_SHARING:
                // clear cache of sharing data so refresh will pull new data
                getRetainedObjects(SmugSharingFragment.FRAGMENT_TAG).clear();

                fragment = new SmugSharingFragment();
                args = new Bundle();
                args.putString("user.nickname", SmugPreferences.getString("auth.nickname"));
                fragment.setArguments(args);

                transaction = getSupportFragmentManager().beginTransaction();
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    transaction.addToBackStack(SmugSharingFragment.FRAGMENT_TAG);
                }
                transaction.replace(R.id.content_frame, fragment, SmugSharingFragment.FRAGMENT_TAG);
                transaction.commitAllowingStateLoss();

                showSharingTopTabs();

                // Sharing, galleries, photo stream and stories switch the action bar to
                // scroll-away mode; other tabs keep the current scroll flags.
                scrollActionBar();
                break;
            case SmugNavigationViewHolder.NAVIGATION_BOOKMARKS:
                // clear cache of bookmarks data so refresh will pull new data
                getRetainedObjects(SmugFolderFragment.FRAGMENT_TAG + "type.favorites").clear();

                fragment = new SmugFolderFragment();
                args = new Bundle();
                args.putString("node.title", title);
                args.putString("node.uri", "type.favorites");
                args.putString("property.type", "type.favorites");
                fragment.setArguments(args);

                transaction = getSupportFragmentManager().beginTransaction();
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    transaction.addToBackStack(SmugFolderFragment.FRAGMENT_TAG + "type.favorites");
                }
                transaction.replace(R.id.content_frame, fragment, SmugFolderFragment.FRAGMENT_TAG + "type.favorites");
                transaction.commitAllowingStateLoss();

                SmugAnalyticsUtil.screenView(null, null, SmugAnalyticsUtil.ScreenName.BOOKMARKS);
                break;
            case SmugNavigationViewHolder.NAVIGATION_HISTORY:
                // clear cache of recent data so refresh will pull new data
                getRetainedObjects(SmugFolderFragment.FRAGMENT_TAG + "type.recent").clear();

                fragment = new SmugFolderFragment();
                args = new Bundle();
                args.putString("node.title", title);
                args.putString("node.uri", "type.recent");
                args.putString("property.type", "type.recent");
                fragment.setArguments(args);

                transaction = getSupportFragmentManager().beginTransaction();
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    transaction.addToBackStack(SmugFolderFragment.FRAGMENT_TAG + "type.recent");
                }
                transaction.replace(R.id.content_frame, fragment, SmugFolderFragment.FRAGMENT_TAG + "type.recent");
                transaction.commitAllowingStateLoss();

                SmugAnalyticsUtil.screenView(null, null, SmugAnalyticsUtil.ScreenName.RECENT);
                break;
            case SmugNavigationViewHolder.NAVIGATION_OFFLINE:
                // clear cache of offline data so refresh will pull new data
                getRetainedObjects(SmugFolderFragment.FRAGMENT_TAG + "type.offline").clear();

                fragment = new SmugFolderFragment();
                args = new Bundle();
                args.putString("node.title", title);
                args.putString("node.uri", "type.offline");
                args.putString("property.type", "type.offline");
                fragment.setArguments(args);

                transaction = getSupportFragmentManager().beginTransaction();
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    transaction.addToBackStack(SmugFolderFragment.FRAGMENT_TAG + "type.offline");
                }
                transaction.replace(R.id.content_frame, fragment, SmugFolderFragment.FRAGMENT_TAG + "type.offline");
                transaction.commitAllowingStateLoss();

                SmugAnalyticsUtil.screenView(null, null, SmugAnalyticsUtil.ScreenName.OFFLINE);
                break;
            // Shared-with-me always asks for sign-in and clears no retained cache.
            case SmugNavigationViewHolder.NAVIGATION_SHARED:
                fragment = new SmugFolderFragment();
                args = new Bundle();
                args.putString("node.title", title);
                args.putBoolean("user.must.login", true);
                args.putString("user.nickname", SmugPreferences.getString("auth.nickname"));
                args.putString("node.uri", "type.grants");
                args.putString("property.type", "type.grants");
                fragment.setArguments(args);

                transaction = getSupportFragmentManager().beginTransaction();
                name = SmugFolderFragment.FRAGMENT_TAG + "type.grants";
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    transaction.addToBackStack(name);
                }
                transaction.replace(R.id.content_frame, fragment, name);
                transaction.commitAllowingStateLoss();

                SmugAnalyticsUtil.screenView(null, null, SmugAnalyticsUtil.ScreenName.SHARED_WITH_ME);
                break;

            case SmugNavigationViewHolder.NAVIGATION_PHOTO_STREAM:

                // Recorded as the home view so the Home button and the top tab listener return
                // here.
                SmugPreferences.edit("navigation.hometab", SmugNavigationViewHolder.NAVIGATION_PHOTO_STREAM);

                /*
                 * Clear out the tab if the user must sign in (so if we exit the app, we don't force them to show this tab again).
                 */
                if (mustSignIn) {
                    SmugPreferences.edit("navigation.tab", SmugNavigationViewHolder.NAVIGATION_NONE);
                }

                // Mirrors the galleries case with SmugPhotoStreamFragment, and also hides the
                // sharing tab bar explicitly.
                getRetainedObjects(SmugPhotoStreamFragment.FRAGMENT_TAG).clear();

                Fragment photoStreamFragment = new SmugPhotoStreamFragment();
                args = new Bundle();
                args.putString("user.nickname", SmugPreferences.getString("auth.nickname"));
                args.putBoolean("user.must.login", mustSignIn);
                args.putBoolean("user.must.signup", mustSignup);
                args.putBoolean("from.prompt.on.action", mPromptUserToLogin);
                args.putBoolean("login.create.album", mLoginCreateAlbum);
                photoStreamFragment.setArguments(args);
                mLoginCreateAlbum = false;

                transaction = getSupportFragmentManager().beginTransaction();
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    transaction.addToBackStack(SmugPhotoStreamFragment.FRAGMENT_TAG);
                }

                transaction.replace(R.id.content_frame, photoStreamFragment, SmugPhotoStreamFragment.FRAGMENT_TAG);
                transaction.commitAllowingStateLoss();

                // set top tabs for top level photos
                tabLayoutTop = findViewById(R.id.meTopTabLayout);
                tabLayoutTop.selectTab(tabLayoutTop.getTabAt(TAB_PHOTOS));
                showTopTabs();
                hideSharingTopTabs();

                scrollActionBar();
                SmugAnalyticsUtil.screenView(null, null, SmugAnalyticsUtil.ScreenName.PHOTO_STREAM);
                break;
            case SmugNavigationViewHolder.NAVIGATION_SALES:
                // Arguments are set only when an order link is pending, and the link is consumed
                // here; the top tab bars are hidden.
                fragment = new SmugSalesHistoryFragment();
                if (mOrderDetailsUrl != null) {
                    args = new Bundle();
                    args.putString("order.url", mOrderDetailsUrl);
                    fragment.setArguments(args);
                    mOrderDetailsUrl = null;
                }

                transaction = getSupportFragmentManager().beginTransaction();
                name = SmugSalesHistoryFragment.Companion.getFRAGMENT_TAG();
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    transaction.addToBackStack(name);
                }
                transaction.replace(R.id.content_frame, fragment, name);
                transaction.commitAllowingStateLoss();

                hideTopTabs();
                hideSharingTopTabs();
                SmugAnalyticsUtil.screenView(null, null, SmugAnalyticsUtil.ScreenName.SALES_HISTORY);
                break;
            case SmugNavigationViewHolder.NAVIGATION_STORIES:
                // clear cache of story data so refresh will pull new data
                getRetainedObjects(SmugStoriesFragment.FRAGMENT_TAG).clear();

                fragment = new SmugStoriesFragment();
                args = new Bundle();
                args.putString("user.nickname", SmugPreferences.getString("auth.nickname"));
                fragment.setArguments(args);

                transaction = getSupportFragmentManager().beginTransaction();
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    transaction.addToBackStack(SmugStoriesFragment.FRAGMENT_TAG);
                }

                transaction.replace(R.id.content_frame, fragment, SmugStoriesFragment.FRAGMENT_TAG);
                transaction.commitAllowingStateLoss();

                // Make sure top tabs are hidden when navigating to Stories
                hideTopTabs();
                hideSharingTopTabs();
                scrollActionBar();
                SmugAnalyticsUtil.screenView(null, null, SmugAnalyticsUtil.ScreenName.STORIES);
                break;
            case SmugNavigationViewHolder.NAVIGATION_SEARCH:
                // When the user lookup returns null, the nickname, scope and node arguments are
                // left out and search gets only "property.only.images".
                getRetainedObjects(SmugSearchLandingFragment.Companion.getFRAGMENT_TAG()).clear();

                fragment = new SmugSearchLandingFragment();
                args = new Bundle();
                String currentNickname = SmugPreferences.getString("auth.nickname");
                SmugResourceReference user = UserDataMediator.getUserRefBlocking(currentNickname);
                if (user != null) {
                    String userUri = user.getString("Uri");
                    args.putString("user.nickname", currentNickname);
                    args.putString("property.scope", userUri);
                    args.putString("node.uri", userUri);
                }

                args.putBoolean("property.only.images", false);

                fragment.setArguments(args);

                transaction = getSupportFragmentManager().beginTransaction();
                name = SmugSearchLandingFragment.Companion.getFRAGMENT_TAG();
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    transaction.addToBackStack(name);
                }
                transaction.replace(R.id.content_frame, fragment, name);
                transaction.commitAllowingStateLoss();

                SmugAnalyticsUtil.screenView(null, null, SmugAnalyticsUtil.ScreenName.SEARCH);
                break;

            default:
                // An unknown position is only logged; the steps after the switch still run and
                // record it as the selected position.
                SmugLog.log("onNavigationSelection received invalid position: " + position);
                break;
        }

        // show the settings button in the action bar only on the home tabs
        final boolean showSettings = (position == SmugNavigationViewHolder.NAVIGATION_ME || position == SmugNavigationViewHolder.NAVIGATION_PHOTO_STREAM);
        // Posted instead of called inline, so the settings button is set up after this method
        // returns.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                setupActionBar(showSettings);
            }
        });

        // make sure the action bar is expanded
        ((AppBarLayout) findViewById(R.id.actionbar_header)).setExpanded(true);
        // The bar is expanded first so a tab switch never leaves the toolbar scrolled away.
        highlightSelectedNavigation(position);

        // The retained copy survives recreation and takes precedence over the stored preference in
        // onCreateView's fresh-launch path.
        getRetainedData(BASE_TAG).putInt(PERSIST_SELECTED_NAVIGATION, position);
    }

    /**
     * Visibility is applied before listeners are wired; on tablets the button row is fixed to 350
     * dp scaled to the screen density.
     */
    public void onCreateTabs() {
        updateNavigationStates();
        final View tabLayout = findViewById(R.id.tabLayout);
        if (SmugSystemUtils.isTablet()) {
            final View layout = tabLayout.findViewById(R.id.tabButtonLayout);
            layout.getLayoutParams().width = SmugDisplayUtils.scaleToDPI(350);
        }
        Button btn = tabLayout.findViewById(R.id.tabButtonHome);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Home returns to whichever home view was last used, galleries or photo stream. The analytics source
                // is the previous tab, read after navigating.
                onNavigationSelection(SmugPreferences.getInt("navigation.hometab", SmugMainActivity.DEFAULT_NAVIGATION));
                SmugAnalyticsUtil.navigationButtonClick(SmugAnalyticsUtil.ScreenName.getScreenNameForId(SmugPreferences.getInt("navigation.tab.previous", DEFAULT_NAVIGATION)), SmugAnalyticsUtil.ScreenName.HOME, "Tab", null, null);
            }
        });
        btn = tabLayout.findViewById(R.id.tabButtonSales);
        // Each bottom button navigates first and then logs analytics, so the source screen comes
        // from "navigation.tab.previous" as just updated.
        btn.setOnClickListener(view -> {
            onNavigationSelection(SmugNavigationViewHolder.NAVIGATION_SALES);
            SmugAnalyticsUtil.navigationButtonClick(SmugAnalyticsUtil.ScreenName.getScreenNameForId(SmugPreferences.getInt("navigation.tab.previous", DEFAULT_NAVIGATION)), SmugAnalyticsUtil.ScreenName.SALES_HISTORY, "Tab", null, null);
        });
        btn = tabLayout.findViewById(R.id.tabButtonShared);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNavigationSelection(SmugNavigationViewHolder.NAVIGATION_SHARING);
                SmugAnalyticsUtil.navigationButtonClick(SmugAnalyticsUtil.ScreenName.getScreenNameForId(SmugPreferences.getInt("navigation.tab.previous", DEFAULT_NAVIGATION)), SmugAnalyticsUtil.ScreenName.FOLLOWING, "Tab", null, null);
            }
        });
        btn = tabLayout.findViewById(R.id.tabButtonSearch);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNavigationSelection(SmugNavigationViewHolder.NAVIGATION_SEARCH);
                SmugAnalyticsUtil.navigationButtonClick(SmugAnalyticsUtil.ScreenName.getScreenNameForId(SmugPreferences.getInt("navigation.tab.previous", DEFAULT_NAVIGATION)), SmugAnalyticsUtil.ScreenName.SEARCH, "Tab", null, null);
            }
        });
        btn = tabLayout.findViewById(R.id.tabButtonStories);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNavigationSelection(SmugNavigationViewHolder.NAVIGATION_STORIES);
                SmugAnalyticsUtil.navigationButtonClick(SmugAnalyticsUtil.ScreenName.getScreenNameForId(SmugPreferences.getInt("navigation.tab.previous", DEFAULT_NAVIGATION)), SmugAnalyticsUtil.ScreenName.STORIES, "Tab", null, null);
            }
        });
        tabLayout.setVisibility(View.VISIBLE);

        // Create top tabs layout (Galleries and Photo Stream)
        TabLayout tabLayoutTop = findViewById(R.id.meTopTabLayout);
        // Navigates only when the chosen top tab differs from the stored home view;
        // onNavigationSelection writes "navigation.hometab" before calling selectTab, so its own
        // selections do not navigate a second time.
        tabLayoutTop.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int homeTabId = SmugPreferences.getInt("navigation.hometab", DEFAULT_NAVIGATION);

                if (tab.getPosition() == 0 && homeTabId != SmugNavigationViewHolder.NAVIGATION_ME) {
                    onNavigationSelection(SmugNavigationViewHolder.NAVIGATION_ME);
                } else if (tab.getPosition() == 1 && homeTabId != SmugNavigationViewHolder.NAVIGATION_PHOTO_STREAM) {
                    onNavigationSelection(SmugNavigationViewHolder.NAVIGATION_PHOTO_STREAM);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Not needed
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Not needed
            }
        });

        // for tv ui enable focus for tabs
        if (SmugSystemUtils.isTV()) {
            // On TV, both tabs of each top bar become focusable with a focus selector background
            // so a D-pad can reach them.
            TabLayout meTabLayoutTv = findViewById(R.id.meTopTabLayout);
            meTabLayoutTv.getTabAt(0).view.setFocusableInTouchMode(true);
            meTabLayoutTv.getTabAt(0).view.setFocusable(true);
            meTabLayoutTv.getTabAt(0).view.setBackgroundResource(R.drawable.focusselector);
            meTabLayoutTv.getTabAt(1).view.setFocusableInTouchMode(true);
            meTabLayoutTv.getTabAt(1).view.setFocusable(true);
            meTabLayoutTv.getTabAt(1).view.setBackgroundResource(R.drawable.focusselector);
            TabLayout sharingTabLayoutTv = findViewById(R.id.sharingTopTabLayout);
            sharingTabLayoutTv.getTabAt(0).view.setFocusableInTouchMode(true);
            sharingTabLayoutTv.getTabAt(0).view.setFocusable(true);
            sharingTabLayoutTv.getTabAt(0).view.setBackgroundResource(R.drawable.focusselector);
            sharingTabLayoutTv.getTabAt(1).view.setFocusableInTouchMode(true);
            sharingTabLayoutTv.getTabAt(1).view.setFocusable(true);
            sharingTabLayoutTv.getTabAt(1).view.setBackgroundResource(R.drawable.focusselector);

            // focus on first item in recycler view
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // D-pad down from a top tab moves focus into the content list, then the
                // shared-with-me list, and otherwise to the bottom button row; every down press is
                // consumed, other keys are not.
                View.OnKeyListener keyListener = (view, keyCode, keyEvent) -> {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        RecyclerView contentRecyclerView = findViewById(R.id.recyclerView);
                        if (contentRecyclerView != null && contentRecyclerView.isShown() && contentRecyclerView.getAdapter() != null && contentRecyclerView.getAdapter().getItemCount() > 0) {
                            if (contentRecyclerView.requestFocus()) {
                                return true;
                            }
                        }

                        RecyclerView shareRecyclerView = findViewById(R.id.sharedWithMeRecyclerView);
                        if (shareRecyclerView != null && shareRecyclerView.isShown() && shareRecyclerView.getAdapter() != null && shareRecyclerView.getAdapter().getItemCount() > 0) {
                            if (shareRecyclerView.requestFocus()) {
                                return true;
                            }
                        }

                        // fall back
                        SmugMainActivity.this.findViewById(R.id.tabButtonLayout).requestFocus();
                        return true;
                    }
                    return false;
                };
                meTabLayoutTv.getTabAt(0).view.setOnKeyListener(keyListener);
                meTabLayoutTv.getTabAt(1).view.setOnKeyListener(keyListener);
                sharingTabLayoutTv.getTabAt(0).view.setOnKeyListener(keyListener);
                sharingTabLayoutTv.getTabAt(1).view.setOnKeyListener(keyListener);
            }
        }

        // Show the top tabs if we are on a show tab screen

        int activeNav = SmugPreferences.getInt("navigation.tab", DEFAULT_NAVIGATION);

        switch (activeNav) {
            case SmugNavigationViewHolder.NAVIGATION_PHOTO_STREAM:
            case SmugNavigationViewHolder.NAVIGATION_ME:
                // check to see if we have set a home tab previously
                int tabId = SmugPreferences.getInt("navigation.hometab", DEFAULT_NAVIGATION);

                // select the galleries or the photo stream tab
                if (tabId == SmugNavigationViewHolder.NAVIGATION_ME) {
                    tabLayoutTop.selectTab(tabLayoutTop.getTabAt(TAB_GALLERIES), true);
                    showTopTabs();
                } else if (tabId == SmugNavigationViewHolder.NAVIGATION_PHOTO_STREAM) {
                    tabLayoutTop.selectTab(tabLayoutTop.getTabAt(TAB_PHOTOS), true);
                    showTopTabs();
                }
                break;
            case SmugNavigationViewHolder.NAVIGATION_SEARCH:
                hideTopTabs();
                hideSharingTopTabs();

                break;
            case SmugNavigationViewHolder.NAVIGATION_SHARING:
                showSharingTopTabs();
                break;
            case SmugNavigationViewHolder.NAVIGATION_SALES:
                hideTopTabs();
                hideSharingTopTabs();
                break;
            default:
                break;
        }
    }

    public void updateNavigationStates() {
        // Home shows unless its preference is off, and is always hidden for guests; the shared
        // flag defaults to false and search is always enabled.
        boolean primary = SmugPreferences.getBoolean("main.screen.home.tab.visible", true);

        SmugAccount account = SmugAccount.getInstance();
        if (account != null && account.isGuestAccount()) {
            primary = false;
        }

        updateNavigationStates(primary, SmugPreferences.getBoolean("main.screen.shared.tab.visible", false), true);
    }

    public void updateNavigationStates(boolean showPrimary, boolean showShares, boolean showSearch) {
        // check if the user can access sales tab
        boolean showSales = false;
        // Sales shows only on Android 7.0 and later and when the account's sales feature is on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            showSales = SmugUserFeatures.salesEnabled();
        }

        Button homeTab = findViewById(R.id.tabButtonHome);
        Button storiesTab = findViewById(R.id.tabButtonStories);
        Button searchTab = findViewById(R.id.tabButtonSearch);
        Button salesTab = findViewById(R.id.tabButtonSales);

        // Hiding a home button that is currently visible first navigates to sharing, so the user
        // is not left on a tab without a button; e.g. a guest account triggers this once, after
        // which the button is gone and the check no longer passes.
        if (!showPrimary && homeTab.getVisibility() == View.VISIBLE) {
            onNavigationSelection(SmugNavigationViewHolder.NAVIGATION_SHARING);
        }
        homeTab.setVisibility(showPrimary ? View.VISIBLE : View.GONE);
        // Stories visibility comes from device support, not from the parameters; showShares is
        // only stored and is not applied to a button here.
        storiesTab.setVisibility(SmugSystemUtils.supportsStories() ? View.VISIBLE : View.GONE);
        searchTab.setVisibility(showSearch ? View.VISIBLE : View.GONE);
        salesTab.setVisibility(showSales ? View.VISIBLE : View.GONE);

        // The values are persisted, so the no-argument overload uses them next time.
        SmugPreferences.edit("main.screen.home.tab.visible", showPrimary);
        SmugPreferences.edit("main.screen.shared.tab.visible", showShares);
    }

    /**
     * Removing the keys makes the next read fall back to the defaults: home visible, shared
     * hidden.
     */
    public static void resetNavigationStatesToDefault() {
        SmugPreferences.remove("main.screen.home.tab.visible");
        SmugPreferences.remove("main.screen.shared.tab.visible");
    }

    /**
     * Tints the selected bottom button and dims the rest to alpha 0.72. NAVIGATION_OFFLINE leaves the
     * buttons as they are, NAVIGATION_SHARED dims all of them, and unknown positions are logged and
     * ignored.
     */
    private void highlightSelectedNavigation(int position) {
        int selectedId = 0;
        switch (position) {
            case SmugNavigationViewHolder.NAVIGATION_ME:
                selectedId = R.id.tabButtonHome;
                break;
            case SmugNavigationViewHolder.NAVIGATION_PHOTO_STREAM:
                selectedId = R.id.tabButtonHome;
                break;
            case SmugNavigationViewHolder.NAVIGATION_SHARING:
                selectedId = R.id.tabButtonShared;
                break;
            case SmugNavigationViewHolder.NAVIGATION_OFFLINE:
                return;
            case SmugNavigationViewHolder.NAVIGATION_STORIES:
                selectedId = R.id.tabButtonStories;
                break;
            case SmugNavigationViewHolder.NAVIGATION_SHARED:
                // not enabled
                selectedId = 0;
                break;
            case SmugNavigationViewHolder.NAVIGATION_SEARCH:
                selectedId = R.id.tabButtonSearch;
                break;
            case SmugNavigationViewHolder.NAVIGATION_SALES:
                selectedId = R.id.tabButtonSales;
                break;
            default:
                SmugLog.log("Unknown tab position in highlightSelectedTab: " + position);
                return;
        }

        // The selected button also requests focus, which on TV puts the D-pad on the current tab;
        // a selectedId of 0 matches no button, so every button is dimmed.
        final View tabLayout = findViewById(R.id.tabButtonLayout);
        for (int i = 0; i < TAB_BUTTONS.length; i++) {
            int id = TAB_BUTTONS[i];
            Button btn = tabLayout.findViewById(id);
            if (id == selectedId) {
                Drawable selected = SmugDisplayUtils.tint(TAB_DRAWABLES[i]);
                btn.setCompoundDrawablesWithIntrinsicBounds(null, selected, null, null);
                btn.setAlpha(1.0f);
                btn.setTextColor(getResources().getColor(R.color.accent_tint));
                btn.requestFocus();
            } else {
                Drawable normal = AppCompatResources.getDrawable(this, TAB_DRAWABLES[i]);
                btn.setCompoundDrawablesWithIntrinsicBounds(null, normal, null, null);
                btn.setTextColor(getResources().getColor(R.color.smug_white));
                btn.setAlpha(0.72f);
            }
        }
    }

    @Override
    public void onTaskPostExecute(SmugBaseTask task) {
        // Deep link handling gets the first chance; when it consumes the task, the base class
        // never sees it.
        if (SmugDeepLinkUtils.onTaskPostExecute(this, task)) {
            return;
        }
        super.onTaskPostExecute(task);

        if (task instanceof SmugLoadFolderTask) {
            // A folder load that completes after sign-in resumes the deep link that
            // LoginForDeepLink deferred, then clears the flag so later loads do not repeat it.
            if (mDeferDeepLinkAfterLogin) {
                SmugDeepLinkUtils.process(this, getIntent());
                mDeferDeepLinkAfterLogin = false;
            }
        } else if (task instanceof SmugLoadImagesTask) {
            // Image and slideshow results are forwarded only when an album fragment is the current
            // content; otherwise they are dropped.
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
            if (fragment instanceof SmugAlbumFragment) {
                ((SmugAlbumFragment) fragment).onTaskPostExecute(task);
            }
        } else if (task instanceof SmugStartSlideshowTask) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
            if (fragment instanceof SmugAlbumFragment) {
                ((SmugAlbumFragment) fragment).onTaskPostExecute(task);
            }
        } else if (task instanceof SmugMigrateUserTask) {
            // The shared tab shows when the migrated user has galleries shared with them.
            if (task.getError() != null) {
                showErrorFragment(task.getError());
            } else {
                SmugAccount account = SmugAccount.getInstance();
                boolean guest = account != null && account.isGuestAccount();
                // A guest gets no home or search tab but a shared tab; other users get home and
                // search, with the shared tab shown only when the migrated user has grants.
                updateNavigationStates(!guest, guest || ((SmugMigrateUserTask) task).hasGrants(), !guest);
            }
        } else if (task instanceof SmugCheckAutoUploadGalleryTask) {
            // Only a missing auto-upload gallery with a message shows a dialog: dismiss, or change
            // gallery, which onDialogPostive turns into opening the auto upload settings.
            if (task.getError() != null) {
                String msg = task.getError().getMessage();
                int status = ((SmugCheckAutoUploadGalleryTask) task).getResultStatus();
                if (msg != null && status == SmugCheckAutoUploadGalleryTask.ERROR_MISSING) {
                    showMessageDialogFragment(ID_AUTO_BACKUP_MISSING, null, msg, SmugMessageDialogFragment.NO_LABEL, R.string.dismiss, R.string.change_gallery);
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // The photo stream brings no menu, so the button then acts through an item added here.
        MenuItem item = menu.findItem(R.id.menu_settings) != null ? menu.findItem(R.id.menu_settings)
                : menu.add(Menu.NONE, R.id.menu_settings, Menu.NONE, R.string.menu_settings);
        if (item != null) {
            // The menu entry is hidden; the custom settingsActionLayout view stands in for it and
            // forwards clicks to onOptionsItemSelected with this item.
            item.setVisible(false);
        }
        int tabId = SmugPreferences.getInt("navigation.tab", DEFAULT_NAVIGATION);
        // hide the settings button on the sharing, stories, search and sales tabs
        if (tabId == SmugNavigationViewHolder.NAVIGATION_SHARING || tabId == SmugNavigationViewHolder.NAVIGATION_STORIES || tabId == SmugNavigationViewHolder.NAVIGATION_SEARCH || tabId == SmugNavigationViewHolder.NAVIGATION_SALES) {
            findViewById(R.id.settingsActionLayout).setVisibility(View.GONE);
        } else if (findViewById(R.id.mainMultiselectToolbar).getVisibility() == View.VISIBLE) {
            findViewById(R.id.settingsActionLayout).setVisibility(View.GONE);
        } else {
            findViewById(R.id.settingsActionLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.settingsActionLayout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onOptionsItemSelected(item);
                }
            });
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean showChromeCast() {
        int tabId = SmugPreferences.getInt("navigation.tab", DEFAULT_NAVIGATION);
        // The cast button is hidden on stories and search, and otherwise follows the base class
        // decision.
        return !(tabId == SmugNavigationViewHolder.NAVIGATION_STORIES || tabId == SmugNavigationViewHolder.NAVIGATION_SEARCH) && super.showChromeCast();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_settings:
                int tabId = SmugPreferences.getInt("navigation.tab", DEFAULT_NAVIGATION);
                SmugAnalyticsUtil.navigationButtonClick(SmugAnalyticsUtil.ScreenName.getScreenNameForId(tabId),
                        SmugAnalyticsUtil.ScreenName.SETTINGS, null, null, null);
                String savedUsername = SmugPreferences.getString("auth.nickname");
                // The nickname is stored before settings opens, so onActivityResult can detect a
                // sign-in, sign-out or user switch by comparing it with the current one.
                getRetainedData(BASE_TAG).putString(PERSIST_AUTHUSER_TO_SETTINGS, savedUsername);
                SmugSettingsActivity.Companion.startActivity(this);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // give the current fragment a chance to handle the back press
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (fragment != null) {
            // A fragment that consumes Back stops everything else, including task cancellation and
            // retained data clearing.
            if (fragment instanceof SmugBaseFragment) {
                // if the handler consumed the back button press, return
                if (((SmugBaseFragment) fragment).handleBackPressed()) {
                    return;
                }
            }
        }

        boolean backedOut = false;

        int numFragments = getSupportFragmentManager().getBackStackEntryCount();
        String backStackName = null;
        // The top back-stack entry's name is also its fragment tag in this activity, so its
        // running tasks are cancelled before it is popped.
        if (numFragments > 0) {
            backStackName = getSupportFragmentManager().getBackStackEntryAt(numFragments - 1).getName();
            Fragment activeFragment = getSupportFragmentManager().findFragmentByTag(backStackName);
            if (activeFragment instanceof SmugBaseFragment) {
                // cancel any tasks in progress
                SmugLog.log("Cancelling tasks for popped fragment: " + backStackName);
                ((SmugBaseFragment) activeFragment).cancelPendingTasks();
            }
        }

        // Once highlightSelectedNavigation has given the selected button focus, the next Back
        // finds a focused button and goes on to the normal back handling.
        if (SmugSystemUtils.isTV()) {
            // if no tab button has focus, the first back press returns focus to the selected tab

            for (int tab : TAB_BUTTONS) {
                if (findViewById(tab).hasFocus()) {
                    backedOut = true;
                    break;
                }
            }

            if (!backedOut) {
                highlightSelectedNavigation(SmugPreferences.getInt("navigation.tab", SmugMainActivity.DEFAULT_NAVIGATION));
                return;
            }
        }

        // Pops the back stack, or finishes the activity when it is empty.
        super.onBackPressed();

        // Retained data is cleared under the popped entry's name, which matches the retained key
        // each tab uses for its fragment.
        if (backStackName != null) {
            // now, clear the cached data for that fragment
            ((SmugRetainedDataFragment) getSupportFragmentManager().findFragmentByTag(SmugRetainedDataFragment.FRAGMENT_TAG)).clear(backStackName);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        // Handled results set callSuper to false; unhandled codes, and some codes with a non-OK
        // result, still reach the base class.
        boolean callSuper = true;
        if (requestCode == SmugAddFollowedUserActivity.REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // a user changed, so select the following sharing tab and refresh it for the new user
                SmugPreferences.edit("sharing.tab", SmugSharingFragment.TAB_FOLLOWING);
                // The sharing tab opens on its following tab, and the refresh is delayed 100 ms so
                // the fragment committed just above can be found by its tag; if it is not found,
                // the refresh is skipped.
                onNavigationSelection(SmugNavigationViewHolder.NAVIGATION_SHARING);
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SmugSharingFragment f = (SmugSharingFragment)
                                getSupportFragmentManager().findFragmentByTag(SmugSharingFragment.FRAGMENT_TAG);
                        if (f != null) {
                            f.refresh(data.getStringExtra("user.nickname"));
                        }
                    }
                }, 100);
            } else if (SmugAccount.getInstance() == null) {
                // restart the activity if we got logged out
                SmugMainActivity.restartActivity(this);
            }
            callSuper = false;
        } else if ((requestCode == SmugSettingsActivity.REQUEST_CODE) && (resultCode == RESULT_FIRST_USER)) {
            // if we get a force exit from the settings, restart the activity now.
            SmugMainActivity.restartActivity(this);
            callSuper = false;
        } else if (requestCode == SmugSettingsActivity.REQUEST_CODE) {
            // check if the user state changed, (sign in, sign out, different user)
            // and restart the activity so the screen updates accordingly.
            String currentNickname = SmugPreferences.getString("auth.nickname");
            String savedNickname = getRetainedData(BASE_TAG).getString(PERSIST_AUTHUSER_TO_SETTINGS, null);
            // Restarts on any change of signed-in user: no saved nickname with a current one, a
            // saved one with none now, or two different nicknames; when both are null nothing
            // restarts and the base class gets the result.
            if ((currentNickname == null && savedNickname != null) ||
                    (currentNickname != null && !currentNickname.equals(savedNickname))) {
                // this code considers the following
                // a) currently logged in but previously not
                // b) currently not logged in but previously was
                // c) currently logged into different user
                SmugMainActivity.restartActivity(this);
                callSuper = false;
            }
        } else if (requestCode == 42) {
            // A successful result for request code 42 goes to SmugFolderActivity.handleNewNode;
            // other results fall through to the base class.
            if (resultCode == RESULT_OK) {
                SmugFolderActivity.handleNewNode(this, data);
                callSuper = false;
            }
        } else if (requestCode == SmugChooserActivity.REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // The chooser result is delivered only when a folder fragment is the current
                // content, but the result counts as handled either way.
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
                if (fragment instanceof SmugFolderFragment) {
                    SmugChooserData chooserData = (SmugChooserData)
                            data.getSerializableExtra(SmugChooserActivity.INTENT_CHOOSER_DATA);
                    ((SmugFolderFragment) fragment).onChooserResult(chooserData);
                }
                callSuper = false;
            }
        } else if (requestCode == SmugSortFilterActivity.REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
                if (fragment instanceof SmugPhotoStreamFragment) {
                    // Sort and filter settings reach only a photo stream fragment, and a null
                    // settings extra is ignored.
                    SmugSortFilterActivity.SortFilterSettings sortFilterSettings = (SmugSortFilterActivity.SortFilterSettings)
                            data.getSerializableExtra(SmugSortFilterActivity.FINAL_SORT_FILTER_SETTINGS);
                    if (sortFilterSettings != null) {
                        ((SmugPhotoStreamFragment) fragment).onSortFilterResult(sortFilterSettings);
                    }
                }
                callSuper = false;
            }
        } else if (requestCode == 59) {
            // trigger a story refresh
            SmugSyncService.startStoriesRefresh(SmugAccount.getInstance(), true);
            callSuper = false;
        }

        if (callSuper) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Generically restart the main activity, so that any configuration changes are appropriately
     * applied on a force restart of the activity.
     *
     * @param activity The current activity we are using to start it.
     */
    public static void restartActivity(Context activity) {
        // Convenience form with no extras.
        restartActivity(activity, null);
    }

    public static void restartActivity(Context activity, Bundle extras) {
        Intent restartIntent = new Intent(activity, SmugMainActivity.class);
        // CLEAR_TASK and CLEAR_TOP replace the whole task with one new instance, so configuration
        // changes apply from a clean start; NEW_TASK lets a non-activity Context start it.
        restartIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (extras != null) {
            restartIntent.putExtras(extras);
        }
        activity.startActivity(restartIntent);
    }

    /**
     * Perform any logic associated with startup checks.
     */
    private void performStartupChecks() {
        // Each step sits in one try block that catches Throwable, so a failing check is only
        // logged; the low storage and missing permission branches return early and skip the update
        // check and the temp share cleanup.
        try {
            boolean showUploadDiscoverability = false;
            long now = System.currentTimeMillis();
            if ((SmugConstants.INSIDE || SmugConstants.SANDBOX_API_BASE_URI != null)
                    && sShownSandboxNotice + SANDBOX_NOTICE_INTERVAL < now) { // throttle notification
                try {
                    String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                    String env = "inside";
                    if (!SmugConstants.INSIDE) {
                        int starting = SmugConstants.SANDBOX_API_BASE_URI.indexOf("://");
                        env = SmugConstants.SANDBOX_API_BASE_URI.substring(starting == -1 ? 0 : starting + 3);
                    }
                    Toast.makeText(this, "Using DEV build- " + env + "\nbuild id: " + versionName, Toast.LENGTH_LONG).show();
                    sShownSandboxNotice = now;
                } catch (Throwable ex) {
                    // fail appropriately
                    SmugLog.log(ex);
                }
            }

            // One-time setup: video auto-upload starts with the same value as photo auto-upload,
            // and the initialized flag stops later launches from overwriting the user's own
            // choice.
            if (!SmugPreferences.getBoolean("sync.autoupload.videos.initialized", false)) {
                SmugPreferences.edit("sync.autoupload.videos", SmugPreferences.getBoolean("sync.autoupload", false));
                SmugPreferences.edit("sync.autoupload.videos.initialized", true);
            }

            // If ML processing has never been set, set it on by default
            if (!SmugPreferences.contains("ml.processing.enabled")) {
                SmugPreferences.edit("ml.processing.enabled", true);
            }

            // Load the keywords
            SmugKeywords.load(true);

            // warn user on low offline upload storage and if they want to warn them
            if (SmugSystemUtils.supportsOfflineContent() && SmugPreferences.getBoolean("app.warn.low.space", true)) {
                // With low free space and the warning enabled, the dialog replaces the rest of the
                // checks for this launch; choosing "don't show" turns the warning off.
                if (SmugSystemUtils.isLowStorage()) {
                    showMessageDialogFragment(ID_LOW_SPACE, null, getResources().getString(R.string.error_storage_lowfreespace), SmugMessageDialogFragment.NO_LABEL, R.string.dontshow, R.string.ok);
                    return;
                }
            }

            if (SmugSystemUtils.isWIFIOrEthernet()) {
                SmugSyncService.wifiConnected();
            }

            SmugAccount account = SmugAccount.getInstance();
            // Only signed-in, non-guest accounts start ML, notification refresh, messaging
            // registration, upload checks and the what's-new or review prompt.
            if (account != null && account.isAuthenticated() && !account.isGuestAccount()) {
                showUploadDiscoverability = true;
                if (SmugPreferences.getBoolean("ml.processing.enabled", true)) {
                    SmugMachineLearningUtils.startML(this);
                }
                // sync and display any user notification on a successful auth
                SmugLocalNotificationUtils.enqueueNotificationSettingsRefresh(this);
                SmugMessagingUtils.registerUser(account);

                // With auto upload on and Android 6.0 or later, missing media permissions show a
                // dialog and stop here; otherwise the location prompt case requests permissions
                // directly through onDialogPostive, or the gallery check runs after
                // DELAY_BACKGROUND_WORK.
                if (SmugPreferences.getBoolean("sync.autoupload", false) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!SmugPermissionUtils.INSTANCE.areMediaStoragePermissionsGranted()) {
                        showMessageDialogFragment(ID_UPLOAD_PERMISSION,
                                                  getResources().getString(R.string.error_autoupload_permission_title),
                                                  getResources().getString(R.string.error_autoupload_permission),
                                                  SmugMessageDialogFragment.NO_LABEL, R.string.disable, R.string.enable);
                        return;
                    } else {
                        /*
                         * Check that the auto upload gallery still exists.
                         */
                        if (SmugUploadUtils.shouldPauseUploadsForMediaLocationPrompt()) {
                            onDialogPostive(ID_UPLOAD_PERMISSION);
                        } else {
                            new Handler().postDelayed(() ->
                                                              launchTask(new SmugCheckAutoUploadGalleryTask(), SmugCheckAutoUploadGalleryTask.FRAGMENT_TAG), SmugThreadUtils.DELAY_BACKGROUND_WORK);
                        }
                    }
                    showUploadDiscoverability = false;
                } else if (SmugUploadUtils.shouldShowAutoUploadDiscoverability(this) && !getIntent().getBooleanExtra(PROP_LOGIN_COMPLETE, false)) {
                    if (SmugConstants.AMAZON_DEVICE || SmugApplication.ESPRESSO) {
                        showAutoUploadDiscoverability();
                        showUploadDiscoverability = false;
                    }
                } else {
                    showUploadDiscoverability = false;
                }

                // 781 is the version code of this build
                if (!SmugSystemUtils.isTV() && SmugConstants.WHATS_NEW_VERSION_CODE <= 781 &&
                        SmugConstants.WHATS_NEW_VERSION_CODE > SmugPreferences.getInt("last.whats.new.displayed", 0)) {
                    // Shown on non-TV devices when the what's-new code is not above this build and
                    // is newer than the last one shown; storing it makes it appear once, and
                    // otherwise the review prompt check runs instead.
                    try {
                        SmugWhatsNewDialogFragment dialog = new SmugWhatsNewDialogFragment();

                        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
                        trans.addToBackStack(SmugMessageDialogFragment.class.getName());
                        dialog.show(trans, SmugMessageDialogFragment.class.getName());
                        SmugPreferences.edit("last.whats.new.displayed", SmugConstants.WHATS_NEW_VERSION_CODE);
                    } catch (Throwable th) {
                        SmugLog.log("", th, false);
                    }
                } else {
                    SmugFragmentUtils.checkForReviews(this);
                }
            }

            // Reached by every path that did not return early; the flag is true only for a
            // signed-in user whose discovery was deferred above.
            checkForUpdates(showUploadDiscoverability);

            //Clean up any created share cached photos
            if (SmugStorageUtils.useTempShareStorage()) {
                // Temp share files are removed on each startup when the device uses temp share
                // storage.
                SmugStorageUtils.deleteTempShareFiles();
            }

        } catch (Throwable t) {
            // fail appropriately
            SmugLog.log(t);
        }
    }

    public void checkForUpdates(final boolean showAutoUploadDiscoveryAfterUpdateCheck) {
        // Play update checks are skipped on Amazon devices and Espresso runs, where
        // performStartupChecks shows discovery directly.
        if (!(SmugConstants.AMAZON_DEVICE || SmugApplication.ESPRESSO)) {
            SmugFeatureFlags smugFeatureFlags = SmugFeatureFlags.getInstance();

            // The thresholds come from feature flags; parseInt throws NumberFormatException on a
            // non-numeric value, which performStartupChecks catches and logs.
            final int MINIMUM_SUPPORTED_VERSION_FORCED = Integer.parseInt(smugFeatureFlags.get(SmugFeatureFlags.FORCED_UPDATES_MINIMUM_VERSION_CODE, SmugFeatureFlags.FORCED_UPDATES_MINIMUM_VERSION_CODE_DEFAULT));
            final int MINIMUM_SUPPORTED_VERSION_FLEXIBLE = Integer.parseInt(smugFeatureFlags.get(SmugFeatureFlags.FLEXIBLE_UPDATES_MINIMUM_VERSION_CODE, SmugFeatureFlags.FLEXIBLE_UPDATES_MINIMUM_VERSION_CODE_DEFAULT));

            // Creates instance of the manager.
            final AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(this);

            // Check for an available update (781 is the version code of this build).
            appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
                // Immediate wins over flexible: e.g. forced minimum 790 and flexible 800 gives an
                // immediate update if allowed; forced 700 and flexible 800 gives a flexible one;
                // an available update under neither threshold does nothing and shows no discovery.
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                    SmugLog.log("Update is currently available with version code " + appUpdateInfo.availableVersionCode());
                    // Request the update.

                    if (781 < MINIMUM_SUPPORTED_VERSION_FORCED && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {

                        try {
                            appUpdateManager.startUpdateFlow(
                                    appUpdateInfo,
                                    SmugMainActivity.this,
                                    AppUpdateOptions.defaultOptions(AppUpdateType.IMMEDIATE))
                                    .addOnSuccessListener(result -> {
                                        // A cancelled required update restarts this activity with
                                        // EXIT_ACTIVITY and CLEAR_TOP, and handleIntent then sees
                                        // the extra and finishes it.
                                        if (result == Activity.RESULT_CANCELED) {
                                            // the required update was not accepted, so exit the app
                                            Intent intent = new Intent(getApplicationContext(), SmugMainActivity.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            intent.putExtra(EXIT_ACTIVITY, true);
                                            startActivity(intent);
                                        }

                                    });
                        } catch (Exception e) {
                            SmugLog.log("Unable to start intent for immediate app update: " + e.getMessage());
                        }
                    } else if (781 < MINIMUM_SUPPORTED_VERSION_FLEXIBLE && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                        try {
                            appUpdateManager.startUpdateFlow(
                                    appUpdateInfo,
                                    SmugMainActivity.this,
                                    AppUpdateOptions.defaultOptions(AppUpdateType.FLEXIBLE))
                                    .addOnSuccessListener(result -> {
                                        // A flexible update the user accepts only shows a toast;
                                        // the restart snackbar comes later from the install state
                                        // listener when the download finishes.
                                        if (result == Activity.RESULT_OK) {
                                            Toast.makeText(getApplicationContext(), R.string.toast_update_being_downloaded, Toast.LENGTH_LONG).show();
                                        }
                                    });

                        } catch (Exception e) {
                            SmugLog.log("Unable to start intent for flexible app update: " + e.getMessage());
                        }
                    }
                } else if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                    // If an in-app update is already running, resume the update.
                    try {
                        // An update flow already in progress is resumed as immediate, with the
                        // same exit on cancel.
                        appUpdateManager.startUpdateFlow(
                                appUpdateInfo,
                                SmugMainActivity.this,
                                AppUpdateOptions.defaultOptions(AppUpdateType.IMMEDIATE))
                                .addOnSuccessListener(result -> {
                                    if (result == Activity.RESULT_CANCELED) {
                                        // the required update was not accepted, so exit the app
                                        Intent intent = new Intent(getApplicationContext(), SmugMainActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.putExtra(EXIT_ACTIVITY, true);
                                        startActivity(intent);
                                    }
                                });
                    } catch (Exception e) {
                        SmugLog.log("Unable to start intent for immediate app update: " + e.getMessage());
                    }
                    // check if this update has already been downloaded and needs to be installed
                } else if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                    // A finished download that was never installed shows the restart snackbar.
                    popupSnackbarForCompleteUpdate();
                } else {
                    // Discovery shows only when no update is available, downloading or downloaded.
                    if (showAutoUploadDiscoveryAfterUpdateCheck) {
                        showAutoUploadDiscoverability();
                    }
                }
            });
        }
    }

    public void showAutoUploadDiscoverability() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // Looks up root-level albums (-1) titled with the localized auto-upload gallery
                // name; the first match's "Privacy" is passed on, or null when none exists, and
                // the education screen opens either way.
                List<SmugResourceReference> albums = AlbumDataMediator.getAlbumsByTitle(-1, SmugApplication.getStaticContext().getResources().getString(R.string.signup_autoupload_gallery_name));
                if (albums.size() > 0) {
                    SmugResourceReference album = albums.get(0);
                    return album.getString("Privacy");
                }
                return null;
            }

            @Override
            protected void onPostExecute(String privacy) {
                SmugAutoUploadEducationActivity.startActivity(SmugMainActivity.this, privacy);
            }
        }.execute();
    }

    public void showTrialInProgressNotification(final int daysLeft) {
        // Make sure the notification isn't already shown for these number of days.
        // We will apply an identifier that helps us to avoid repeating
        final String trialNotificationShownId = "auth.trial.notification.shown." + daysLeft;
        if (SmugPreferences.getBoolean(trialNotificationShownId, false)) {
            return;
        }

        final View notification = findViewById(R.id.notification_layout);
        final View clickArea = findViewById(R.id.notification_click_layout);
        final TextView message = findViewById(R.id.notification_text);

        // More than one day uses the plural string with the count; any other value, including 0,
        // uses the singular string with 1.
        String days = daysLeft > 1 ?
                String.format(getResources().getString(R.string.subscribe_notification_days), daysLeft) :
                String.format(getResources().getString(R.string.subscribe_notification_day), 1);

        boolean subscriptionsFeatureFlagEnabled = SmugFeatureFlags.getInstance().get(SmugFeatureFlags.FEATURE_ENABLE_SUBSCRIPTIONS,
                SmugFeatureFlags.FEATURE_ENABLE_SUBSCRIPTIONS_DEFAULT);

        // With the subscriptions flag on, the "_old" message is used and a tap opens the subscribe
        // screen; with it off, a different message is used and the text has no tap action.
        final int messageResId = subscriptionsFeatureFlagEnabled ?
                R.string.subscribe_notification_old :
                R.string.subscribe_notification;

        message.setText(Html.fromHtml(String.format(getResources().getString(messageResId), days)));

        if (subscriptionsFeatureFlagEnabled) {
            clickArea.setOnClickListener(view -> {
                if (notification.getVisibility() == View.VISIBLE) {
                    SmugAnalyticsUtil.subscribeStart(
                            message.getText().toString(),
                            "In-App Notification",
                            SmugAnalyticsUtil.ScreenName.HOME);
                    notification.setVisibility(View.GONE);
                    SmugSubscribeActivity.startActivity(this);
                }
            });
        }
        findViewById(R.id.notification_close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SmugAnalyticsUtil.trialNotification("Close");
                notification.setVisibility(View.GONE);
            }
        });

        SmugAnalyticsUtil.trialNotification("View");
        notification.setVisibility(View.VISIBLE);
        // Swiping the notification up hides it, like the close button.
        new SwipeDetector(clickArea, new SwipeDetector.SwipeListener() {
            @Override
            public void onSwipe(View swipedItem, SwipeDetector.SwipeType type) {
                if (type == SwipeDetector.SwipeType.UP) {
                    notification.setVisibility(View.GONE);
                }
            }
        });

        // mark the notification as shown.
        SmugPreferences.edit(trialNotificationShownId, true);
    }

    /**
     * Show user the deep link authentication message. This will provide the user a dialog to
     * authenticate their proper username. Dismissing the dialog fragment will take the user
     * to the main launch page.
     */
    public void showDeepLinkAuthentication() {
        // The flag stops a fresh onCreateView from choosing a tab behind the error; onErrorDismiss
        // clears it and navigates to the default tab.
        mDeepLinkAuthenticationPrompt = true;
        showErrorFragment(new SmugError(R.string.error_deeplink_authfirst));
    }

    @Override
    public boolean onErrorDismiss(SmugError error) {
        // Deep link errors are handled here: the sign-in-first error goes to the default tab, the
        // not-found and different-user errors finish the activity, and all others go to the base
        // class.
        if (error.getMessageId() == R.string.error_deeplink_authfirst) {
            mDeepLinkAuthenticationPrompt = false;
            onNavigationSelection(DEFAULT_NAVIGATION);
            return true;
        } else if (error.getMessageId() == R.string.error_deeplink_notfound ||
                error.getMessageId() == R.string.error_deeplink_authdiff) {
            finish();
            return true;
        }
        return super.onErrorDismiss(error);
    }

    @Override
    public boolean onPasswordDialog(final int id, final String password) {
        // Reprocesses the current intent with the entered password, so onNewIntent must have
        // stored the latest deep link intent.
        return SmugDeepLinkUtils.process(this, getIntent(), password);
    }

    @Override
    public boolean onPasswordDialogCancel() {
        // a cancel on a deep link password dialog exits the current activity
        if (SmugDeepLinkUtils.isDeepLink(getIntent())) {
            finish();
            return true;
        }
        return false;
    }

    @Override
    public boolean onDialogPostive(int id) {
        if (id == ID_UPLOAD_PERMISSION) {
            // The permission answer arrives in onRequestPermissionsResult with
            // PERMISSION_REREQUEST_FOR_AUTO_UPLOAD, which schedules the auto upload work.
            SmugPermissionUtils.INSTANCE.requestMediaStoragePermissions(this, PERMISSION_REREQUEST_FOR_AUTO_UPLOAD);
        } else if (id == ID_LOW_SPACE) {
            SmugAnalyticsUtil.showLowSpaceWarning("OK");
        } else if (id == ID_AUTO_BACKUP_MISSING) {
            SmugAccount account = SmugAccount.getInstance();
            if (account != null) {
                SmugAutoUploadSettingsActivity.startActivity(this, account);
                return true;
            }
        }
        // Returns true only when the auto upload settings screen was opened.
        return false;
    }

    @Override
    public boolean onDialogNeutral(int id) {
        return false;
    }

    @Override
    public boolean onDialogNegative(final int id) {
        if (id == ID_LOW_SPACE) {
            // "Don't show" turns the low space warning off; declining the upload permission turns
            // auto upload off.
            SmugPreferences.edit("app.warn.low.space", false);
            SmugAnalyticsUtil.showLowSpaceWarning("Don't Show Again");
            return true;
        } else if (id == ID_UPLOAD_PERMISSION) {
            SmugPreferences.edit("sync.autoupload", false);
            return true;
        }
        return false;
    }

    @Override
    public boolean onDialogBack(int id) {
        if (id == ID_LOW_SPACE) {
            // Backing out of the low space dialog is logged like OK, and the event is left
            // unhandled.
            SmugAnalyticsUtil.showLowSpaceWarning("OK");
        }
        return false;
    }

    /**
     * The home folder key must match the FRAGMENT_TAG + null tag used by NAVIGATION_ME in
     * onNavigationSelection.
     */
    @Override
    public void onLoginCompleted() {
        // clear out the cached data for the home folder and photo stream fragments
        getRetainedObjects(SmugFolderFragment.FRAGMENT_TAG + null).clear();
        getRetainedObjects(SmugPhotoStreamFragment.FRAGMENT_TAG).clear();

        // new user, so schedule machine learning work
        SmugMachineLearningUtils.startML(this);

        // the user has logged in, so let's trigger a notifications update
        SmugLocalNotificationUtils.enqueueNotificationSettingsRefresh(this);

        // DEFAULT_NAVIGATION is recomputed from the current feature flags, so the default tab
        // after sign-in follows the flag values at that moment.
        int activeNav = getDefaultNavigation();
        if (DEFAULT_NAVIGATION != activeNav){
            DEFAULT_NAVIGATION = activeNav;
        }

        // show the default navigation
        onNavigationSelection(DEFAULT_NAVIGATION);

        // The base class runs only after the cached home data is cleared and the default tab is
        // shown.
        super.onLoginCompleted();
    }

    @Override
    public void onLoginCancel() {

        int lastNavigation = SmugPreferences.getInt("navigation.tab.previous", DEFAULT_NAVIGATION);
        // A first start stored NAVIGATION_NONE (no tab before), which counts as the default tab.
        lastNavigation = lastNavigation == SmugNavigationViewHolder.NAVIGATION_NONE ? DEFAULT_NAVIGATION : lastNavigation;

        // Finishes when the user neither asked to sign in nor was prompted by an action and the
        // previous tab was a home view; e.g. a sign-in screen forced on launch is cancelled by
        // leaving the app rather than showing it again.
        if (!mUserLaunchedAuth && !mPromptUserToLogin && (lastNavigation == SmugNavigationViewHolder.NAVIGATION_ME || lastNavigation == SmugNavigationViewHolder.NAVIGATION_PHOTO_STREAM)) {
            // the user did not ask to log in and the previous screen was a home tab
            finish();
        } else {
            // return to the previous screen before we opened the auth dialog
            mPromptUserToLogin = false;
            // Both flags are cleared before navigating back, so a later cancel is judged afresh.
            mUserLaunchedAuth = false;
            onNavigationSelection(lastNavigation);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_REREQUEST_FOR_AUTO_UPLOAD) {
            /*
             * Schedule initial auto upload periodic
             */
            AutoUploadWorkerUtils.schedulePeriodicTask();
            // Sets up the periodic auto upload and runs it once, without checking whether the
            // permission was granted.
            AutoUploadWorkerUtils.scheduleNow();
        } else if (requestCode == PERMISSION_REREQUEST_FOR_DEEP_LINK) {
            // Retries the current deep link intent after its permission request.
            SmugDeepLinkUtils.process(this, getIntent());
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void castStarted() {
    }

    public void hideTabs() {
        // Hides the bottom tab bar; the top bars are controlled separately.
        final View tabLayout = findViewById(R.id.tabLayout);
        if (tabLayout != null) {
            tabLayout.setVisibility(View.GONE);
        }
    }

    public void showTabs() {
        final View tabLayout = findViewById(R.id.tabLayout);
        if (tabLayout != null) {
            tabLayout.setVisibility(View.VISIBLE);
        }
    }

    public void showBookmarks() {
        // Before onCreateView completes, each show* method only stores the tab; onCreateView's
        // fresh launch reads it, though a retained position takes precedence.
        if (mInitialized) {
            onNavigationSelection(SmugNavigationViewHolder.NAVIGATION_BOOKMARKS);
        } else {
            SmugPreferences.edit("navigation.tab", SmugNavigationViewHolder.NAVIGATION_BOOKMARKS);
        }
    }

    public void showHistory() {
        if (mInitialized) {
            onNavigationSelection(SmugNavigationViewHolder.NAVIGATION_HISTORY);
        } else {
            SmugPreferences.edit("navigation.tab", SmugNavigationViewHolder.NAVIGATION_HISTORY);
        }
    }

    public void showHome() {
        if (mInitialized) {
            onNavigationSelection(DEFAULT_NAVIGATION);
        } else {
            SmugPreferences.edit("navigation.tab", DEFAULT_NAVIGATION);
        }
    }

    public void showFollowing() {
        // The sharing subtab is always stored, so the following tab is chosen whether navigation
        // happens now or at startup.
        SmugPreferences.edit("sharing.tab", SmugSharingFragment.TAB_FOLLOWING);
        if (mInitialized) {
            onNavigationSelection(SmugNavigationViewHolder.NAVIGATION_SHARING);
        } else {
            SmugPreferences.edit("navigation.tab", SmugNavigationViewHolder.NAVIGATION_SHARING);
        }
    }

    public void showShared() {
        if (mInitialized) {
            onNavigationSelection(SmugNavigationViewHolder.NAVIGATION_SHARED);
        } else {
            SmugPreferences.edit("navigation.tab", SmugNavigationViewHolder.NAVIGATION_SHARED);
        }
    }

    public void showPhotoStream() {
        if (mInitialized) {
            onNavigationSelection(SmugNavigationViewHolder.NAVIGATION_PHOTO_STREAM);
        } else {
            SmugPreferences.edit("navigation.tab", SmugNavigationViewHolder.NAVIGATION_PHOTO_STREAM);
        }
    }

    public void showSalesHistory() {
        if (mInitialized) {
            onNavigationSelection(SmugNavigationViewHolder.NAVIGATION_SALES);
        } else {
            SmugPreferences.edit("navigation.tab", SmugNavigationViewHolder.NAVIGATION_SALES);
        }
    }

    public void showOrderDetails(String orderUrl) {
        // set order details url and take to orders tab whether or not it's fresh launch
        mOrderDetailsUrl = orderUrl;
        showSalesHistory();
    }

    /* when deep link is clicked, then send it to Home tab. If user
    * logged in then show the content if user is not then ask
    * user to login or sign up
    */
    public void LoginForDeepLink() {
        // user has not logged in, make user to login
        mDeferDeepLinkAfterLogin = true;
        // Forces the sign-in screen on the home navigation that showHome triggers; after sign-in,
        // the next folder load replays the deep link.
        mForceAuthOnHome = true;
        showHome();
    }

    public void setupForSearch() {
        // Make sure top tabs are hidden when navigating to Search
        hideTopTabs();
        hideSharingTopTabs();
        doNotScrollActionbar();
    }

    public void doNotScrollActionbar() {
        View actionBar = findViewById(R.id.actionbar);
        if (actionBar != null) {

            actionBar.setVisibility(View.VISIBLE);
            FrameLayout actionBarLayout = findViewById(R.id.actionbarLayout);
            AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) actionBarLayout.getLayoutParams();
            // Scroll flags of 0 pin the toolbar so it never scrolls away.
            params.setScrollFlags(0);
            actionBarLayout.requestLayout();
        }
    }

    public void scrollActionBar() {
        View actionBar = findViewById(R.id.actionbar);
        if (actionBar != null) {

            actionBar.setVisibility(View.VISIBLE);
            FrameLayout actionBarLayout = findViewById(R.id.actionbarLayout);
            AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) actionBarLayout.getLayoutParams();
            // Scroll lets the toolbar leave with the content, enterAlways brings it back on any
            // downward scroll, and snap settles it fully shown or hidden.
            params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                    | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS
                    | AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP);
            actionBarLayout.requestLayout();
        }
    }

    public void hideTopTabs() {
        // Hiding the top bar also swaps the header underline for a solid background.
        final View tabLayout = findViewById(R.id.meTopTabLayout);
        if (tabLayout != null) {
            tabLayout.setVisibility(View.GONE);
        }
        hideTabUnderline();
    }

    public void showTopTabs() {
        // Hide sharing top tabLayout
        hideSharingTopTabs();

        final View tabLayout = findViewById(R.id.meTopTabLayout);
        if (tabLayout != null) {
            tabLayout.setVisibility(View.VISIBLE);
        }
        showTabUnderline();
    }

    public void invisibleSharingTopTabs() {
        // Hide sharing top tabLayout
        final View tabLayout = findViewById(R.id.sharingTopTabLayout);
        if (tabLayout != null) {
            // INVISIBLE keeps the sharing bar's space in the layout, unlike hideSharingTopTabs,
            // which uses GONE and leaves the underline alone.
            tabLayout.setVisibility(View.INVISIBLE);
        }
        hideTabUnderline();
    }

    public void hideSharingTopTabs() {
        // Hide sharing top tabLayout
        final View tabLayout = findViewById(R.id.sharingTopTabLayout);
        if (tabLayout != null) {
            tabLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the home top bar before showing the sharing bar, and restores the underline.
     */
    public void showSharingTopTabs() {
        // Hide top tab layout
        hideTopTabs();

        // Show sharing top tabLayout
        final View tabLayout = findViewById(R.id.sharingTopTabLayout);
        if (tabLayout != null) {
            tabLayout.setVisibility(View.VISIBLE);
        }
        showTabUnderline();
    }

    public void onMultiselectEnabled() {

        /*
         * hide actionbar handle
         */
        View actionBarHandle = findViewById(R.id.settingsActionLayout);
        if (null != actionBarHandle) {
            actionBarHandle.setVisibility(View.GONE);
        }

        /*
         * Hide top tabs
         */
        View topTabs = findViewById(R.id.meTopTabLayout);
        if (null != topTabs) {
            topTabs.setVisibility(View.INVISIBLE);
        }
        hideTabUnderline();
    }

    public void onMultiselectDisabled() {

        /*
         * show actionbar handle
         */
        View actionBarHandle = findViewById(R.id.settingsActionLayout);
        // Restores the settings button and the home top bar to VISIBLE, and the underline with
        // them.
        if (null != actionBarHandle) {
            actionBarHandle.setVisibility(View.VISIBLE);
        }

        /*
         * show top tabs
         */
        View topTabs = findViewById(R.id.meTopTabLayout);
        if (null != topTabs) {
            topTabs.setVisibility(View.VISIBLE);
        }
        showTabUnderline();
    }

    public void showTabUnderline() {
        // The underline drawable is the header background shown while a top tab bar is visible.
        View parentLayout = findViewById(R.id.actionbar_header);
        if (parentLayout != null) {
            parentLayout.setBackground(AppCompatResources.getDrawable(this, R.drawable.tab_underline));
        }
    }

    public void hideTabUnderline() {
        // A solid background color replaces the underline when no top tab bar is shown.
        View parentLayout = findViewById(R.id.actionbar_header);
        if (parentLayout != null) {
            parentLayout.setBackgroundColor(getResources().getColor(R.color.smug_background));
        }
    }

    @Override
    public void hideCloseBackButton() {
        Toolbar toolbar = findViewById(R.id.actionbar);
        // Clears the toolbar's navigation icon so no close or back arrow shows on the main screen.
        toolbar.setNavigationIcon(null);
    }

    public void setupActionBar(boolean show) {
        // The generic profile icon is set first and stays if there is no account or no user
        // record; otherwise a cached thumbnail of the user's highlight image replaces it at once,
        // or it is loaded into the view when not cached.
        SmugAccount account = SmugAccount.getInstance();
        final View actionView = findViewById(R.id.settingsActionLayout);
        if (show) {
            actionView.setVisibility(View.VISIBLE);
            ImageView imageView = findViewById(R.id.settingsImage);
            imageView.setImageResource(R.drawable.ic_profile);

            if (account == null) {
                return;
            }

            String currentNickname = account.getNickName();
            SmugResourceReference user = UserDataMediator.getUserRefBlocking(currentNickname);

            if (user == null) {
                return;
            }

            if (user.getString("HighlightImage") != null) {
                Bitmap thumbnail = SmugLoadImageViewHelper.getInstance().getMemoryCache().checkout(
                        new SmugMemoryCache.Key(user.getString("HighlightImage"), SmugImageUrlSize.THUMBNAIL));

                if (thumbnail != null) {
                    imageView.setImageBitmap(thumbnail);
                } else {
                    SmugLoadImageViewHelper.getInstance().loadImageIntoView(account, user,
                                                                            imageView,
                                                                            SmugImageUrlSize.THUMBNAIL);
                }
            }
        } else {
            actionView.setVisibility(View.GONE);
        }
    }

    public void onNotificationsUpdated(final int notificationHeight) {

        /*
         * Shift the main content area down to make room for the notifications.
         */
        FrameLayout.LayoutParams mainParams = (FrameLayout.LayoutParams)
                findViewById(R.id.coordinatorLayout).getLayoutParams();
        // The content container moves down by the notification height; a height of 0 restores its
        // original position.
        mainParams.topMargin = notificationHeight;
        findViewById(R.id.main_parent_view).requestLayout();
    }

    /**
     * NAVIGATION_PHOTO_STREAM when the default-tab-photos flag is on, else NAVIGATION_ME.
     */
    public static int getDefaultNavigation() {
        // Evaluated once when the class loads to initialize DEFAULT_NAVIGATION, and again by
        // onLoginCompleted.
        boolean isPhotoTabFlagEnabled = SmugFeatureFlags.getInstance().get(SmugFeatureFlags.FEATURE_DEFAULT_TAB_PHOTOS, SmugFeatureFlags.FEATURE_DEFAULT_TAB_PHOTOS_DEFAULT);

        if (isPhotoTabFlagEnabled) {
            return SmugNavigationViewHolder.NAVIGATION_PHOTO_STREAM;
        } else {
            return SmugNavigationViewHolder.NAVIGATION_ME;
        }
    }

    @Override
    public void uploadJobComplete(final SmugUpload lastUpload, SmugUploadProgress progress) {
        // The base class handles the finished upload first; the photo stream refresh below needs
        // an upload and this activity in front.
        super.uploadJobComplete(lastUpload, progress);

        /*
         * Only refresh the photo stream if it was the previous tab.
         */
        if (lastUpload != null && SmugApplication.getActiveActivity() == this && SmugPreferences.getInt("navigation.tab.previous", DEFAULT_NAVIGATION) == SmugNavigationViewHolder.NAVIGATION_PHOTO_STREAM) {
            // Refreshes the photo stream only when this activity is in front, the stored previous
            // tab is the photo stream, and an upload exists.
            SmugAccount account = SmugAccount.getInstance();
            SmugSyncService.startPhotoStreamRefresh(account, false);
        }
    }

    @Override
    protected boolean hasUploadNotifications() {
        // Always reports that this screen shows upload notifications.
        return true;
    }
}
