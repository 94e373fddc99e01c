/*
 * Robolectric tests that drive the app's screens against a local ApiServer whose address is
 * published through a system property before each test. A test signs in through the login screen
 * (signIn), walks screens by starting each intent the previous one recorded (openSetting,
 * pickFirstGallery), then checks views, SmugPreferences and the server's stored objects.
 * Background work is awaited by polling: waitUntil advances the main looper and sleeps up to 300
 * rounds of 50 ms. Device media, the work-scheduler shadow and runSyncWork come from
 * PhotosJobsTest, and app singletons such as SmugAccount persist across steps, so step order
 * matters.
 */
package com.garnolin.android;

import static com.garnolin.android.Screens.launch;
import static com.garnolin.android.Screens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.constraints.trackers.Trackers;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.garnolin.android.activities.SmugAccountSettingsActivity;
import com.garnolin.android.activities.SmugAlbumActivity;
import com.garnolin.android.activities.SmugAuthenticatorActivity;
import com.garnolin.android.activities.SmugDreamSettingsActivity;
import com.garnolin.android.activities.SmugLightboxActivity;
import com.garnolin.android.activities.SmugMainActivity;
import com.garnolin.android.activities.SmugQRCodeActivity;
import com.garnolin.android.activities.SmugSearchActivity;
import com.garnolin.android.api.SmugAPIHelper;
import com.garnolin.android.api.SmugNodeOperations;
import com.garnolin.android.authenticator.SmugLogin;
import com.garnolin.android.data.AlbumDataMediator;
import com.garnolin.android.data.SmugAccount;
import com.garnolin.android.data.SmugGrant;
import com.garnolin.android.data.SmugPreferences;
import com.garnolin.android.data.SmugResourceReference;
import com.garnolin.android.data.UserDataMediator;
import com.garnolin.android.fragments.SmugAccountSettingsFragment;
import com.garnolin.android.fragments.SmugErrorDialogFragment;
import com.garnolin.android.fragments.SmugLightboxFragment;
import com.garnolin.android.fragments.SmugNativeYesNoDialogFragment;
import com.garnolin.android.sync.SmugAutoUploadService;
import com.garnolin.android.sync.SmugSyncThreadPool;
import com.garnolin.android.services.SmugDreamService;
import com.garnolin.android.sync.autoupload.AutoUploadWorkerUtils;
import com.garnolin.api.APIUri;
import com.garnolin.api.Config;
import com.garnolin.api.resource.Resource;
import com.garnolin.stubs.server.ApiServer;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.scribe.model.Token;
import org.scribe.model.Verifier;
import org.scribe.oauth.OAuthService;

/**
 * The account's jobs through the app's own screens against the API server stand-in: settings and
 * signing out, signing up with the trial check, auto-upload, notification settings, sharing,
 * following, search, deep links and the QR code screen; and what the system starts: links, an older
 * install's user, the maintenance work, power and Wi-Fi events, the scheduled auto-upload work.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = PhotosJobsTest.ShadowWorkScheduler.class)
public class AccountJobsTest {
    /**
     * Replaced whenever a test calls startServer again; only the newest instance is stopped by
     * stopServer.
     */
    private ApiServer mServer;

    @Before
    public void startServer() throws Exception {
        mServer = new ApiServer(0);
        mServer.start();
        // Set after start so getBaseUrl is known, and before any screen starts, so every request
        // the app builds goes to this server.
        System.setProperty(Config.BASE_URL_PROPERTY, mServer.getBaseUrl());
        // Every test begins with these two accounts; tests that need a third add it themselves,
        // and the email-in-use test relies on ann's email already being taken.
        mServer.addUser("ann@example.com", "secret123", "Ann", "Lee");
        mServer.addUser("bob@example.com", "secret123", "Bob", "Ray");
    }

    @After
    public void stopServer() {
        // Cleared so a later test cannot pick up the address of this stopped server.
        System.clearProperty(Config.BASE_URL_PROPERTY);
        mServer.stop();
    }

    /**
     * Signing out goes through a yes/no dialog; after it the account, the saved nickname and the
     * signed-in start are all gone.
     */
    @Test
    public void accountSettingsShowNameAndPlanAndLogOutStartsOverSignedOut() throws Exception {
        Activity main = signIn("ann@example.com");
        Activity account = openSetting(main, "settingsAccount");
        assertTrue(account instanceof SmugAccountSettingsActivity);
        assertEquals("Ann Lee", preferences(account).findPreference("accountName").getSummary());
        assertEquals("Trial", preferences(account).findPreference("accountPlan").getSummary());

        preferences(account).findPreference("logout").performClick();
        // Lets the click's posted work add the dialog fragment before it is looked up by tag.
        ShadowLooper.idleMainLooper();
        DialogFragment confirm = (DialogFragment) ((FragmentActivity) account).getSupportFragmentManager()
                .findFragmentByTag(SmugNativeYesNoDialogFragment.class.getName());
        confirm.getDialog().findViewById(R.id.positive).performClick();
        waitUntil(account::isFinishing);

        // RESULT_FIRST_USER is the code the account screen finishes with after signing out.
        assertEquals(Activity.RESULT_FIRST_USER, Shadows.shadowOf(account).getResultCode());
        assertNull(SmugAccount.getInstance());
        assertNull(SmugPreferences.getString("auth.nickname"));
        // With no account, launch opens the authenticator again.
        assertTrue(launch() instanceof SmugAuthenticatorActivity);
    }

    /**
     * A token the service no longer knows sets app.token.rejected on the next start; the start
     * after that opens sign-in, and signing in clears the flag.
     */
    @Test
    public void tokenTheServiceRejectsAsksForSignInOnTheNextStartAndSigningInRestoresTheMainScreen() throws Exception {
        mServer.addUser("tia@example.com", "secret123", "Tia", "Lee");
        signIn("tia@example.com");
        // The service no longer knows the saved token (as after a password change elsewhere).
        mServer.stop();
        // The new server starts with empty state, so the token saved by the app is unknown to it;
        // tia is added again so the sign-in can succeed.
        startServer();
        mServer.addUser("tia@example.com", "secret123", "Tia", "Lee");
        // This launch only triggers the token check; its screen is not used.
        launch();
        waitUntil(() -> SmugPreferences.getBoolean("app.token.rejected", false));

        Activity relogin = launch();
        assertTrue(relogin instanceof SmugAuthenticatorActivity);
        Activity main = signIn("tia@example.com");
        assertTrue(main instanceof SmugMainActivity);
        assertFalse(SmugPreferences.getBoolean("app.token.rejected", false));
    }

    /**
     * With no earlier profile photo, undo removes the bio image rather than restoring one.
     */
    @Test
    public void undoOfTheFirstProfilePhotoLeavesNoPhoto() throws Exception {
        mServer.addUser("uma@example.com", "secret123", "Uma", "Lee");
        Activity main = signIn("uma@example.com");
        // The image the profile photo will point at must exist on the server first.
        mServer.getStore().put("/api/v2/image/P1-0", "Image", new JSONObject().put("ImageKey", "P1"));
        Activity account = openSetting(main, "settingsAccount");
        ((SmugAccountSettingsFragment) preferences(account)).updateProfileImage("/api/v2/image/P1-0");
        waitUntil(() -> mServer.getStore().getObject("/api/v2/user/uma!bioimage") != null);
        // The undo action is on the snackbar shown after the change.
        waitUntil(() -> account.findViewById(com.google.android.material.R.id.snackbar_action) != null);

        account.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        waitUntil(() -> mServer.getStore().getObject("/api/v2/user/uma!bioimage") == null);
    }

    /**
     * The test checks that the progress overlay is gone when the error dialog shows, and that
     * after closing the dialog back still finishes the screen.
     */
    @Test
    public void profilePhotoChangeTheServiceRefusesShowsTheErrorUncoversTheScreenAndBackLeavesIt() throws Exception {
        mServer.addUser("vic@example.com", "secret123", "Vic", "Lee");
        Activity main = signIn("vic@example.com");
        Activity account = openSetting(main, "settingsAccount");
        // The service no longer knows the saved token, so it refuses the change.
        mServer.stop();
        // Restarting leaves the saved token unknown, so the change is refused; the image path is
        // not even stored here.
        startServer();
        ((SmugAccountSettingsFragment) preferences(account)).updateProfileImage("/api/v2/image/P1-0");
        FragmentManager fragments = ((FragmentActivity) account).getSupportFragmentManager();
        waitUntil(() -> fragments.findFragmentByTag(SmugErrorDialogFragment.class.getName()) != null);

        assertEquals(View.GONE, account.findViewById(R.id.progressLayout).getVisibility());
        ((DialogFragment) fragments.findFragmentByTag(SmugErrorDialogFragment.class.getName())).getDialog()
                .findViewById(R.id.positive).performClick();
        // Lets the dialog's dismissal run before back is pressed.
        ShadowLooper.idleMainLooper();
        account.onBackPressed();
        waitUntil(account::isFinishing);
    }

    /**
     * Sign-up runs through name, email and password, site URL, selling and welcome steps before
     * the main screen's trial check is tried.
     */
    @Test
    public void signUpCreatesTheAccountSignsInAndTheTrialCheckShowsTheDaysTheServiceReports() throws Exception {
        Activity signIn = launch();
        signIn.findViewById(R.id.intro_signup).performClick();
        ((EditText) signIn.findViewById(R.id.signup_firstname_editText)).setText("Cy");
        ((EditText) signIn.findViewById(R.id.signup_lastname_editText)).setText("Day");
        signIn.findViewById(R.id.signup_fullname_next).performClick();
        ((EditText) signIn.findViewById(R.id.signup_email_editText)).setText("cy@example.com");
        ((EditText) signIn.findViewById(R.id.signup_password_editText)).setText("longpassword");
        signIn.findViewById(R.id.signup_createaccount).performClick();
        // Each waitUntil covers a step that shows only after the previous click's work finishes.
        waitUntil(() -> signIn.findViewById(R.id.signup_siteurl_layout).getVisibility() == View.VISIBLE);
        // The nickname offered is "cy", which the later account assertion expects.
        assertEquals("cy", ((TextView) signIn.findViewById(R.id.signup_siteurl_nickname)).getText().toString());
        signIn.findViewById(R.id.signup_siteurl_button).performClick();
        waitUntil(() -> signIn.findViewById(R.id.signup_selling_layout).getVisibility() == View.VISIBLE);
        signIn.findViewById(R.id.signup_selling_no).performClick();
        signIn.findViewById(R.id.signup_selling_button).performClick();
        waitUntil(() -> signIn.findViewById(R.id.signup_welcome_layout).getVisibility() == View.VISIBLE);
        signIn.findViewById(R.id.welcome_auto_upload).performClick();
        assertEquals(signIn.getString(R.string.settings_autoupload_title),
                ((TextView) signIn.findViewById(R.id.signup_autoupload_education_title)).getText().toString());
        // Declining auto-upload ends sign-up and finishes the screen.
        signIn.findViewById(R.id.signup_autoupload_education_maybe_later).performClick();
        waitUntil(signIn::isFinishing);

        assertEquals("cy", SmugAccount.getInstance().getNickName());
        assertTrue(SmugAccount.getInstance().isAuthenticated());
        assertTrue(SmugPreferences.getBoolean("auth.istrial", false));
        // The service's trial has 3 days left: the main screen's trial check shows them.
        mServer.getStore().getObject("/api/v2/user/cy!trial").put("DaysRemaining", 3);
        // The trial days are set on the server before this launch so the main screen's check reads
        // 3; the value is also stored in auth.istrial.days.
        Activity main = launch();
        waitUntil(() -> main.findViewById(R.id.notification_layout).getVisibility() == View.VISIBLE);
        assertEquals(3, SmugPreferences.getInt("auth.istrial.days", 0));
        assertTrue(((TextView) main.findViewById(R.id.notification_text)).getText().toString().contains("3 days"));
    }

    /**
     * ann's email is taken by startServer, so the server refuses it: the error appears under the
     * email field, the screen stays open and no account exists.
     */
    @Test
    public void signUpWithAnEmailInUseMarksTheEmailAndCreatesNoAccount() throws Exception {
        Activity signIn = launch();
        signIn.findViewById(R.id.intro_signup).performClick();
        ((EditText) signIn.findViewById(R.id.signup_firstname_editText)).setText("Ann");
        ((EditText) signIn.findViewById(R.id.signup_lastname_editText)).setText("Again");
        signIn.findViewById(R.id.signup_fullname_next).performClick();
        ((EditText) signIn.findViewById(R.id.signup_email_editText)).setText("ann@example.com");
        ((EditText) signIn.findViewById(R.id.signup_password_editText)).setText("longpassword");
        signIn.findViewById(R.id.signup_createaccount).performClick();
        TextInputLayout email = signIn.findViewById(R.id.signup_email_parentLayout);
        waitUntil(() -> email.getError() != null);

        assertEquals(signIn.getString(R.string.signup_enter_email_inuse), email.getError().toString());
        assertFalse(signIn.isFinishing());
        assertNull(SmugAccount.getInstance());
    }

    /**
     * Turning auto-upload on makes the scheduled work upload a new photo once; a later scan by the
     * main screen does not upload it again; turning it off stops scans and uploads.
     */
    @Test
    public void autoUploadTurnedOnUploadsToTheChosenGalleryAndTurnedOffStops() throws Exception {
        PhotosJobsTest.startDevice();
        // Gives WorkManager a validated Wi-Fi and a fresh instance so scheduled work can run in
        // this test.
        onValidatedWifi();
        List<Boolean> scans = new ArrayList<>();
        // Each processed-uploads broadcast adds its found flag, so the list's size counts scans
        // that ran.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                scans.add(intent.getBooleanExtra(SmugAutoUploadService.INTENT_FOUND_UPLOADS, false));
            }
        }, new IntentFilter(SmugAutoUploadService.INTENT_RECEIVER_PROCESSED_UPLOADS));
        Activity main = signIn("ann@example.com");
        String album = createAlbum("Phone", "Public");
        // The photo is on the device before auto-upload is turned on.
        PhotosJobsTest.DeviceMedia.add(7, "beach.jpg", "Camera", PhotosJobsTest.jpeg(Color.BLUE));
        Activity settings = turnOnAutoUpload(main);
        CompoundButton toggle = settings.findViewById(R.id.settings_autoupload_toggle_switch);

        assertTrue(toggle.isChecked());
        assertTrue(SmugPreferences.getBoolean("sync.autoupload", false));
        assertEquals(album, SmugPreferences.getString("sync.autoupload.album"));
        assertEquals(settings.getString(R.string.settings_autoupload_album, "Phone"),
                ((TextView) settings.findViewById(R.id.settings_autoupload_gallery_name)).getText().toString());
        // The scheduled work finds the new photo and uploads it; the main screen's next run doesn't again.
        String images = Uri.parse(album).getPath() + "!images";
        // Runs the scheduled work on every poll until the album holds exactly one image.
        waitUntil(() -> {
            PhotosJobsTest.runSyncWork();
            return mServer.getStore().members(images).size() == 1;
        });
        // Snapshot of the scan count, so the wait below sees only the scan this launch starts.
        int runs = scans.size();
        launch();
        waitUntil(() -> scans.size() > runs);
        PhotosJobsTest.runSyncWork();
        // Waits for the upload pool to drain before counting, so an upload still in flight cannot
        // be missed.
        waitUntil(() -> SmugSyncThreadPool.UPLOADS.getActiveCount() == 0);
        assertEquals(1, mServer.getStore().members(images).size());

        toggle.performClick();
        // The switch changes the preference at once, without waiting.
        assertFalse(SmugPreferences.getBoolean("sync.autoupload", false));
        PhotosJobsTest.DeviceMedia.add(8, "dunes.jpg", "Camera", PhotosJobsTest.jpeg(Color.RED));
        int offRuns = scans.size();
        launch();
        // Waits until the latest unique upload work is finished, then runs the sync work once
        // more; neither may scan or upload.
        waitUntil(() -> uploadWork().getState().isFinished());
        PhotosJobsTest.runSyncWork();
        assertEquals(offRuns, scans.size());
        assertEquals(1, mServer.getStore().members(images).size());
    }

    /**
     * With charging-only on, the unique upload work is cancelled when power goes, enqueued again
     * when it returns, and cancelled when Wi-Fi is lost.
     */
    @Test
    public void chargingOnlyAutoUploadStopsWithoutPowerAndWifiAndStartsWithPower() throws Exception {
        Activity main = signIn("ann@example.com");
        createAlbum("Phone", "Public");
        Activity settings = turnOnAutoUpload(main);
        settings.findViewById(R.id.settings_autoupload_charging_switch).performClick();
        assertEquals(WorkInfo.State.ENQUEUED, uploadWork().getState());

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        waitUntil(() -> uploadWork().getState() == WorkInfo.State.CANCELLED);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        waitUntil(() -> uploadWork().getState() == WorkInfo.State.ENQUEUED);
        // The system tells the app's network listeners that Wi-Fi went.
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Iterates a copy because a callback may unregister itself during onLost, which would
        // change the list being walked.
        for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(Shadows.shadowOf(connectivity).getNetworkCallbacks())) {
            callback.onLost(connectivity.getActiveNetwork());
        }
        waitUntil(() -> uploadWork().getState() == WorkInfo.State.CANCELLED);
    }

    /**
     * Signing in must lead to a scheduled work item whose action is the maintenance action.
     */
    @Test
    public void mainScreenStartsTheMaintenanceWorkWhichRunsTheSyncServicesMaintenance() throws Exception {
        PhotosJobsTest.startDevice();
        onValidatedWifi();
        signIn("ann@example.com");

        waitUntil(() -> {
            // Locks sWork while streaming it, so no addition changes the list mid-read.
            synchronized (PhotosJobsTest.ShadowWorkScheduler.sWork) {
                return PhotosJobsTest.ShadowWorkScheduler.sWork.stream()
                        .anyMatch(work -> "com.garnolin.android.ACTION_MAINTENANCE".equals(work.getAction()));
            }
        });
    }

    /**
     * State written as an older install kept it (an ACCOUNTS file and per-user token prefs) is
     * taken over on launch, so account settings show the user.
     */
    @Test
    public void olderInstallsUserComesOverSoAccountSettingsShowThem() throws Exception {
        mServer.addUser("old@example.com", "secret123", "Olga", "Old");
        // A real token pair from the server's OAuth flow, so the taken-over account can call the
        // API.
        String[] token = accessToken("old@example.com", "secret123");
        Context app = RuntimeEnvironment.getApplication();
        // commit rather than apply here and below, so each write is on disk before launch reads
        // it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("allowScrollMultiple", false).commit();
        try (FileOutputStream accounts = app.openFileOutput("ACCOUNTS", Context.MODE_PRIVATE)) {
            accounts.write("::U::old::PW::\n".getBytes(StandardCharsets.UTF_8));
        }
        app.getSharedPreferences("SMOauthAccessPrefs", Context.MODE_PRIVATE).edit()
                .putString("GarnoLin.old.oauthAccessToken", token[0])
                .putString("GarnoLin.old.oauthAccessTokenSecret", token[1]).commit();

        Activity main = launch();
        // The user reference for old appears once the takeover is done.
        waitUntil(() -> UserDataMediator.getUserRef("old") != null);
        Activity account = openSetting(main, "settingsAccount");
        assertFalse(account.isFinishing());
        assertEquals("Olga Old", preferences(account).findPreference("accountName").getSummary());
    }

    /**
     * The dream settings pick a single gallery; when the system starts the dream, the activity it
     * opens starts the lightbox slideshow with just that album's id.
     */
    @Test
    public void daydreamStartedByTheSystemPlaysTheSlideshowOfTheGalleryChosenInItsSettings() throws Exception {
        mServer.addUser("dee@example.com", "secret123", "Dee", "Lee");
        signIn("dee@example.com");
        String album = createAlbum("Summer", "Public");
        Activity settings = start(new Intent(RuntimeEnvironment.getApplication(), SmugDreamSettingsActivity.class));
        settings.findViewById(R.id.daydream_singleAlbum).performClick();
        pickFirstGallery(settings);
        assertTrue(((CompoundButton) settings.findViewById(R.id.daydream_singleAlbum)).isChecked());

        // The system starts the dream.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Creates the dream service as the system would and calls onDreamingStarted, whose started
        // activity is recorded and taken here as the main screen.
        Robolectric.buildService(SmugDreamService.class).create().get().onDreamingStarted();
        Activity main = start(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        Intent slideshow = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(SmugLightboxActivity.class.getName(), slideshow.getComponent().getClassName());
        // The extra holds a list of integer ids; exactly one, the chosen album's.
        assertEquals(List.of(AlbumDataMediator.getAlbumRef(album).getId()),
                slideshow.getIntegerArrayListExtra(SmugLightboxFragment.PROPERTY_SLIDESHOW_ALBUMS));
    }

    /**
     * Turning on push for shared galleries must store a Shares setting with Push true on the
     * server.
     */
    @Test
    public void notificationSwitchChangesThePushSettingOnTheService() throws Exception {
        Activity main = signIn("ann@example.com");
        Activity settings = openSetting(main, "settingsNotifications");
        RecyclerView rows = settings.findViewById(R.id.recyclerView);
        // Three rows load from the server; the third (index 2) is the shares row.
        waitUntil(() -> rows.getChildCount() == 3);
        View shares = rows.getChildAt(2);
        assertEquals("Galleries shared with me", ((TextView) shares.findViewById(R.id.notification_toggle_text)).getText());
        CompoundButton push = shares.findViewById(R.id.notification_toggle_switch);
        assertFalse(push.isChecked());

        push.performClick();
        waitUntil(() -> SmugPreferences.getBoolean("notification.setting.Shares.push", false));
        boolean stored = false;
        for (String path : mServer.getStore().members("/api/v2/user/ann!notificationsettings")) {
            JSONObject setting = mServer.getStore().getObject(path);
            // |= keeps any match, so one Shares entry with Push true is enough.
            stored |= setting.getString("Type").equals("Shares") && setting.getBoolean("Push");
        }
        assertTrue(stored);
    }

    /**
     * A private gallery ann shares with bob, once the grant is accepted, shows under bob's Shared
     * with me tab with its title and ann's name.
     */
    @Test
    public void galleryOthersSharedAndTheUserAcceptedIsListedUnderSharedWithMe() throws Exception {
        Activity annMain = signIn("ann@example.com");
        String album = createAlbum("Summer", "Private");
        SmugAccount ann = SmugAccount.getInstance();
        Resource node = SmugNodeOperations.getAlbum(ann, APIUri.fromString(SmugAPIHelper.configInstance(ann), album));
        // Grants bob access by email through the API.
        SmugNodeOperations.addGrants(ann, node, "bob@example.com");
        // Bob accepts the emailed invitation on the website.
        for (String grant : mServer.getStore().paths("/api/v2/grant/")) {
            // Every grant in the store is marked Accepted, including any others created so far.
            mServer.getStore().getObject(grant).put("Status", "Accepted");
        }
        // ann is signed out directly so bob can sign in on the same device.
        com.garnolin.android.authenticator.SmugLogin.handleLogout(annMain);

        Activity main = signIn("bob@example.com");
        main.findViewById(R.id.tabButtonShared).performClick();
        TabLayout tabs = main.findViewById(R.id.sharingTopTabLayout);
        waitUntil(() -> tabs.getTabAt(1).view.getVisibility() == View.VISIBLE);
        tabs.getTabAt(1).view.performClick();
        RecyclerView shared = main.findViewById(R.id.sharedWithMeRecyclerView);
        waitUntil(() -> shared.getChildCount() == 1);

        assertEquals("Summer", ((TextView) shared.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals("Ann Lee", ((TextView) shared.getChildAt(0).findViewById(R.id.subtitle)).getText().toString());
    }

    /**
     * Searching for bob on the follow screen and tapping him returns RESULT_OK; fed back to the
     * main screen, the result hides the empty state and adds bob to the followed users.
     */
    @Test
    public void followingAUserFoundBySearchListsThemUnderFollowing() throws Exception {
        Activity main = signIn("ann@example.com");
        main.findViewById(R.id.tabButtonShared).performClick();
        // Five idle rounds (about 250 ms) let the tab load and show its empty state.
        waitIdle(5);
        main.findViewById(R.id.emptyStateButton).performClick();
        // Kept to hand the follow screen's result back to the main screen below.
        Intent open = Shadows.shadowOf(main).getNextStartedActivity();
        Activity follow = start(open);
        EditText search = follow.findViewById(R.id.search);
        search.setText("bob");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView found = follow.findViewById(R.id.recyclerView);
        waitUntil(() -> found.getChildCount() == 1);
        assertEquals("Bob Ray", ((TextView) found.getChildAt(0).findViewById(R.id.title)).getText().toString());
        found.getChildAt(0).performClick();
        waitUntil(follow::isFinishing);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(follow).getResultCode());

        // Robolectric does not route results between activities started by hand, so the result is
        // delivered explicitly.
        Shadows.shadowOf(main).receiveResult(open, Activity.RESULT_OK, Shadows.shadowOf(follow).getResultIntent());
        waitUntil(() -> main.findViewById(R.id.emptyStateLayout).getVisibility() != View.VISIBLE);
        List<SmugResourceReference> followed = UserDataMediator.getFollowedUserRefs();
        assertEquals(1, followed.size());
        assertEquals("bob", followed.get(0).getString("NickName"));
    }

    /**
     * The search tab's bar opens SmugSearchActivity, which greets with the signed-in user's name.
     */
    @Test
    public void searchTabOpensTheSearchOverTheUsersPhotos() throws Exception {
        Activity main = signIn("ann@example.com");
        main.findViewById(R.id.tabButtonSearch).performClick();
        waitIdle(5);
        main.findViewById(R.id.searchBar).performClick();
        Activity search = start(Shadows.shadowOf(main).getNextStartedActivity());

        assertTrue(search instanceof SmugSearchActivity);
        assertEquals("Ann Lee", ((TextView) search.findViewById(R.id.searchWelcomeTitle)).getText().toString());
    }

    /**
     * A browse link naming an album opens the album screen via whichever activity the manifest
     * registers for the link.
     */
    @Test
    public void galleryDeepLinkOpensTheGallery() throws Exception {
        signIn("ann@example.com");
        String album = createAlbum("Summer", "Public");
        // The album URI is encoded so its own slashes and colons stay inside the ResourceId value.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("garnolin://open?Context=browse&ResourceType=album&ResourceId="
                + Uri.encode(album)));
        // The system delivers the link to the activity that registered for it.
        ActivityInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo;
        // setClassName makes the link explicit for that activity, as the system's delivery would.
        Activity main = start(link.setClassName(target.packageName, target.name));
        waitUntil(() -> Shadows.shadowOf(main).peekNextStartedActivity() != null);

        Intent opened = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(SmugAlbumActivity.class.getName(), opened.getComponent().getClassName());
    }

    /**
     * The QR screen shows the title and owner at once, and the code image appears after a wait.
     */
    @Test
    public void qrCodeScreenShowsTheLinksCodeWithTitleAndOwner() throws Exception {
        Activity main = signIn("ann@example.com");
        SmugQRCodeActivity.Companion.startActivity(main, mServer.getBaseUrl() + "/ann/Summer", "Summer", "Ann Lee",
                "Scan to open", "Gallery");
        Activity qr = start(Shadows.shadowOf(main).getNextStartedActivity());

        assertEquals("Summer", ((TextView) qr.findViewById(R.id.qrCodeTitle)).getText().toString());
        assertEquals("Ann Lee", ((TextView) qr.findViewById(R.id.qrCodeOwnerSubtitle)).getText().toString());
        waitUntil(() -> ((ImageView) qr.findViewById(R.id.qrCode)).getDrawable() != null);
        assertFalse(qr.isFinishing());
    }

    /**
     * Signed out, settings hide the account entries and show the offline and app entries and a
     * log-in button.
     */
    @Test
    public void settingsFromTheSignInScreenOfferOnlyDeviceSettingsAndALogInButton() throws Exception {
        Activity signIn = launch();
        signIn.findViewById(R.id.settingsButton).performClick();
        Activity settings = start(Shadows.shadowOf(signIn).getNextStartedActivity());

        assertEquals(View.VISIBLE, settings.findViewById(R.id.loginButton).getVisibility());
        PreferenceFragmentCompat entries = preferences(settings);
        for (String key : new String[] {"settingsAccount", "settingsAutoUpload", "settingsNotifications", "settingsWebsite",
                "settingsSalesHistory"}) {
            // The key is the failure message, so a failing run names the entry.
            assertFalse(key, entries.findPreference(key).isVisible());
        }
        assertTrue(entries.findPreference("settingsOffline").isVisible());
        assertTrue(entries.findPreference("settingsApp").isVisible());
    }

    /**
     * The website screen shares the user's site address, base URL + "/ann", through a chooser.
     */
    @Test
    public void websiteSettingsShareTheUsersSiteAddress() throws Exception {
        Activity main = signIn("ann@example.com");
        Activity website = openSetting(main, "settingsWebsite");
        waitUntil(() -> preferences(website).findPreference("websiteLink").getTitle().toString().contains("127.0.0.1"));
        preferences(website).findPreference("shareWebsite").performClick();

        Intent chooser = Shadows.shadowOf(website).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real share intent as EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(mServer.getBaseUrl() + "/ann", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    // The user's part: signing in, opening settings entries, waiting for the app's background work.

    private Activity signIn(String email) throws Exception {
        // Every user shares the password given to addUser; signing in finishes the sign-in screen,
        // and the next launch gives the main screen, followed by ten idle rounds (about 500 ms)
        // for its first loads.
        Activity signIn = launch();
        signIn.findViewById(R.id.intro_login).performClick();
        ((EditText) signIn.findViewById(R.id.login_email_editText)).setText(email);
        ((EditText) signIn.findViewById(R.id.login_password_editText)).setText("secret123");
        signIn.findViewById(R.id.login).performClick();
        waitUntil(signIn::isFinishing);
        Activity main = launch();
        waitIdle(10);
        return main;
    }

    private static Activity openSetting(Activity main, String key) throws Exception {
        // Robolectric records started intents instead of opening screens, so each one is started
        // by hand: the settings list, then the entry's screen.
        main.findViewById(R.id.settingsActionLayout).performClick();
        Activity settings = start(Shadows.shadowOf(main).getNextStartedActivity());
        preferences(settings).findPreference(key).performClick();
        Activity screen = start(Shadows.shadowOf(settings).getNextStartedActivity());
        waitIdle(10);
        return screen;
    }

    /** Picks the first gallery in the chooser that the screen started, and hands the choice back. */
    private static void pickFirstGallery(Activity screen) throws Exception {
        Intent choose = Shadows.shadowOf(screen).getNextStartedActivity();
        Activity chooser = start(choose);
        RecyclerView rows = chooser.findViewById(R.id.recyclerView);
        // Waits for more than one row so index 1 exists, then taps it; the chooser's result code
        // and intent go back to the screen that started it.
        waitUntil(() -> rows.getChildCount() > 1);
        rows.getChildAt(1).performClick();
        waitUntil(chooser::isFinishing);
        Shadows.shadowOf(screen).receiveResult(choose, Shadows.shadowOf(chooser).getResultCode(),
                Shadows.shadowOf(chooser).getResultIntent());
    }

    /** Turns auto-upload on in its settings, with the gallery "Phone" chosen. */
    private static Activity turnOnAutoUpload(Activity main) throws Exception {
        // Media permissions are granted up front; the toggle still starts a permission request,
        // whose grant is delivered by hand below.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.ACCESS_MEDIA_LOCATION);
        Activity settings = openSetting(main, "settingsAutoUpload");
        settings.findViewById(R.id.settings_autoupload_toggle_switch).performClick();
        // The system asks for the media permissions (first time), and the user allows them.
        assertNotNull(Shadows.shadowOf(settings).getNextStartedActivity());
        // Hands the screen a granted result for its media request, after which the gallery is
        // picked.
        settings.onRequestPermissionsResult(2, new String[] {Manifest.permission.READ_MEDIA_IMAGES},
                new int[] {PackageManager.PERMISSION_GRANTED});
        pickFirstGallery(settings);
        // Lets the pick's result be processed before returning.
        ShadowLooper.idleMainLooper();
        return settings;
    }

    /**
     * The device's part: a validated Wi-Fi network, and WorkManager started afresh for this test's
     * app (the library keeps the first test's), so that the work the app schedules runs when its
     * constraints are met.
     */
    private static void onValidatedWifi() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // Both the older NetworkInfo and NetworkCapabilities are set, so either way of checking
        // sees connected Wi-Fi.
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        Shadows.shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        Shadows.shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        Shadows.shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        Shadows.shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED);
        Shadows.shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), wifi);
        // The cast works because the app implements Configuration.Provider; its configuration
        // supplies the executor the new instance uses.
        Configuration config = ((Configuration.Provider) app).getWorkManagerConfiguration();
        // Clearing the shared trackers lets the new WorkManager create ones that read this test's
        // network state.
        Trackers.setInstance(null);
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, config, new WorkManagerTaskExecutor(config.getTaskExecutor())));
    }

    /**
     * An access token and secret the sign-in service issues for the user (through the app's own
     * OAuth service), as an older install kept them.
     */
    private String[] accessToken(String email, String password) throws Exception {
        // Builds an OAuth service the way the app's Config does, with the app's key and the same
        // Api instance.
        var api = SmugLogin.getApiInstance();
        OAuthService service = new Config(SmugConstants.GARNOLIN_APIKEY, SmugConstants.GARNOLIN_APISECRET)
                .getUnsignedCopy().setGarnoLinApiInstance(api).setUseHttps(SmugConstants.GARNOLIN_USE_HTTPS).getService(api);
        Token request = service.getRequestToken();
        // The local server's authorize page takes the email and password as query parameters and
        // answers with a query string holding oauth_verifier.
        URL authorize = new URL(mServer.getBaseUrl() + "/services/oauth/1.0a/authorize?oauth_token=" + request.getToken()
                + "&username=" + Uri.encode(email) + "&password=" + Uri.encode(password));
        String authorized;
        try (InputStream in = authorize.openStream()) {
            authorized = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
        }
        // A leading "?" lets Uri.parse read the answer as a query, so getQueryParameter finds the
        // verifier.
        Token access = service.getAccessToken(request, new Verifier(Uri.parse("?" + authorized).getQueryParameter("oauth_verifier")));
        return new String[] {access.getToken(), access.getSecret()};
    }

    private String createAlbum(String title, String privacy) throws Exception {
        // Creates the gallery under "/" with the given title and privacy, leaving the other
        // settings blank, false or null; the tests use the returned text as the album's URI.
        return SmugNodeOperations.createNode(Resource.Type.Album, SmugAccount.getInstance(), "/", title, "", "",
                privacy, "None", "", "", false, null, false, false, null, false, null, false, "",
                false, 0, null, null, "", new ArrayList<SmugGrant>(), null, null, true, null);
    }

    private static WorkInfo uploadWork() throws Exception {
        List<WorkInfo> work = WorkManager.getInstance(RuntimeEnvironment.getApplication())
                .getWorkInfosForUniqueWork(AutoUploadWorkerUtils.JOB_NAME_NOW).get();
        // The last entry is taken as the newest; with none enqueued, get(-1) throws and the
        // waiting test fails.
        return work.get(work.size() - 1);
    }

    /**
     * The first preference fragment on the screen, or null when it has none.
     */
    private static PreferenceFragmentCompat preferences(Activity activity) {
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PreferenceFragmentCompat) {
                return (PreferenceFragmentCompat) fragment;
            }
        }
        return null;
    }

    /**
     * Unlike BooleanSupplier, met may throw checked exceptions, which several polled conditions
     * need.
     */
    private interface Condition {
        boolean met() throws Exception;
    }

    /**
     * Polls up to 300 times with a 50 ms sleep and a 50 ms looper advance, about 15 seconds at
     * most; the sleep lets background threads work, the advance runs delayed posts, and the final
     * assert checks once more so the last try counts.
     */
    private static void waitUntil(Condition condition) throws Exception {
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < 300 && !condition.met(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        assertTrue("timed out", condition.met());
    }

    /**
     * Fixed rounds with no condition: 10 rounds is about 500 ms of sleep, each followed by running
     * everything due on the main looper.
     */
    private static void waitIdle(int rounds) throws Exception {
        for (int i = 0; i < rounds; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }
}
