/*
 * Drives the app's launch and sign-in flow under Robolectric against a local ApiServer that is
 * created for each test and whose base URL reaches the app through a system property. Each test
 * opens screens through Screens.launch or start and fills the log-in panel with the helpers at the
 * bottom. It then polls the main looper until the progress layout hides, and finally checks the
 * stored account, preferences, dialogs, list rows or log. The system property is process-wide
 * state, so it is set before any screen starts and cleared after every test. Flows with background
 * loads or timed card changes alternate short sleeps with idling the main looper, capped by retry
 * counts, so a stuck flow ends in a failed assertion instead of hanging.
 */
package com.garnolin.android;

import static com.garnolin.android.Screens.launch;
import static com.garnolin.android.Screens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.garnolin.android.activities.SmugAuthenticatorActivity;
import com.garnolin.android.activities.SmugMainActivity;
import com.garnolin.android.api.SmugAPIHelper;
import com.garnolin.android.data.AlbumDataMediator;
import com.garnolin.android.data.SmugAccount;
import com.garnolin.android.data.SmugPreferences;
import com.garnolin.android.fragments.SmugErrorDialogFragment;
import com.garnolin.api.APIRequest;
import com.garnolin.api.Config;
import com.garnolin.stubs.server.ApiServer;
import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's start and sign-in through its own sign-in screen against the API server stand-in:
 * the application, the stored account and settings, errors shown, and the analytics log.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * A new server for every test, created and started in startServer and stopped in stopServer.
     */
    private ApiServer mServer;

    @Before
    public void startServer() throws Exception {
        // The port is not fixed here, so the real address is read back from getBaseUrl only after
        // start.
        mServer = new ApiServer(0);
        mServer.start();
        // Set before any test opens a screen so the app's requests reach this server.
        System.setProperty(Config.BASE_URL_PROPERTY, mServer.getBaseUrl());
        // Most tests sign in as this user: "secret" is the password that succeeds, and the
        // wrong-password test sends "wrong".
        mServer.addUser("ann@example.com", "secret", "Ann", "Lee");
    }

    @After
    public void stopServer() {
        // Cleared before stopping so a later test never picks up the address of a server that is
        // gone.
        System.clearProperty(Config.BASE_URL_PROPERTY);
        mServer.stop();
    }

    @Test
    public void signedOutStartShowsSignInScreenWhoseSignInShowsMainScreenWithAccountStored() throws Exception {
        // With no stored account the launch lands on the sign-in screen, which the two asserts
        // below confirm.
        Activity signIn = launch();
        assertTrue(signIn instanceof SmugAuthenticatorActivity);
        assertNull(SmugAccount.getInstance());

        signIn(signIn, "ann@example.com", "secret");

        assertTrue(signIn.isFinishing());
        // A second launch after sign-in goes straight to the main screen, showing that the
        // signed-in state outlives the first screen.
        assertTrue(launch() instanceof SmugMainActivity);
        SmugAccount account = SmugAccount.getInstance();
        assertEquals("ann", account.getNickName());
        assertEquals("ann", SmugPreferences.getString("auth.nickname"));
        assertTrue(account.isAuthenticated());
        assertNotNull(account.getAuthSecret());
    }

    @Test
    public void backOnSignInScreenOfFirstStartClosesTheApp() throws Exception {
        // Starting from the package's launcher intent runs the main screen first; with no account
        // it starts the sign-in screen, which is then taken as its next started activity.
        Activity main = start(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
        Activity signIn = start(Shadows.shadowOf(main).getNextStartedActivity());
        signIn.onBackPressed();
        // Runs the posted callbacks so the main screen has reacted to the closed sign-in screen
        // before the asserts.
        ShadowLooper.idleMainLooper();

        assertTrue(signIn.isFinishing());
        assertTrue(main.isFinishing());
    }

    @Test
    public void homeAfterSignInListsEachGalleryOnce() throws Exception {
        // The returned user path is rewritten from "/user/" to "/folder/user/" to address the
        // user's root folder, whose "!albums" endpoint creates galleries.
        String root = mServer.addUser("cleo@example.com", "secret", "Cleo", "Hart").replace("/user/", "/folder/user/");
        // Enough galleries that the home screen's loads before and after sign-in overlap.
        for (int i = 0; i < 30; i++) {
            // Galleries are created by direct requests before any screen starts, so they already
            // exist when home first loads.
            SmugAPIHelper.buildAPIRequest(null, root + "!albums", APIRequest.APIRequestMethod.POST,
                    new JSONObject().put("Name", "Gallery " + i)).execute();
        }
        Activity main = start(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
        signIn(start(Shadows.shadowOf(main).getNextStartedActivity()), "cleo@example.com", "secret");
        // Waits at most 400 × 50 ms = 20 s for 31 rows: the 30 galleries plus the header.
        for (int i = 0; i < 400 && homeItems(main) < 31; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // The other load of the same list may still be storing what it read.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }

        // Checks the stored refs as well as the screen; a count of 30 means neither load stored a
        // gallery twice.
        assertEquals(30, AlbumDataMediator.getAlbumRefs("cleo", -1).size());
        assertEquals(31, homeItems(main));
    }

    @Test
    public void wrongPasswordLeavesUserSignedOutWithErrorShown() throws Exception {
        AppCompatActivity signIn = (AppCompatActivity) launch();
        signIn(signIn, "ann@example.com", "wrong");

        // The screen stays open and the error dialog is found by the tag of its class name.
        assertFalse(signIn.isFinishing());
        assertNotNull(signIn.getSupportFragmentManager().findFragmentByTag(SmugErrorDialogFragment.class.getName()));
        assertNull(SmugAccount.getInstance());
    }

    @Test
    public void emptyPasswordIsMarkedAndNotSent() throws Exception {
        Activity signIn = launch();
        // The panel is opened by hand instead of calling signIn, since no request is expected to
        // wait for.
        signIn.findViewById(R.id.intro_login).performClick();
        submit(signIn, "ann@example.com", "");

        // Progress is hidden right after the click with no waiting, which shows validation stopped
        // the sign-in before any request.
        assertEquals(View.GONE, signIn.findViewById(R.id.progressLayout).getVisibility());
        assertNotNull(((TextInputLayout) signIn.findViewById(R.id.login_password_parentLayout)).getError());
        assertNull(((TextInputLayout) signIn.findViewById(R.id.login_email_parentLayout)).getError());
    }

    @Test
    public void offlineSignInShowsNoNetworkErrorWithoutSending() throws Exception {
        AppCompatActivity signIn = (AppCompatActivity) launch();
        // Clearing the active network info makes the app find no connectivity.
        Shadows.shadowOf(signIn.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        signIn(signIn, "ann@example.com", "secret");

        assertEquals(View.GONE, signIn.findViewById(R.id.progressLayout).getVisibility());
        DialogFragment error = (DialogFragment) signIn.getSupportFragmentManager()
                .findFragmentByTag(SmugErrorDialogFragment.class.getName());
        // Compared with the app's own no-network string rather than fixed text.
        assertEquals(signIn.getString(R.string.error_nonetwork),
                ((TextView) error.getDialog().findViewById(R.id.label)).getText().toString());
        assertNull(SmugAccount.getInstance());
    }

    @Test
    public void rejectedTokenOpensSignInThatReturnsToMainScreen() throws Exception {
        // With this flag set before launch, the sign-in screen opens straight on its log-in panel,
        // so credentials are submitted without clicking intro_login.
        SmugPreferences.edit("app.token.rejected", true);
        Activity signIn = launch();

        assertTrue(signIn instanceof SmugAuthenticatorActivity);
        assertEquals(View.VISIBLE, signIn.findViewById(R.id.loginLayout).getVisibility());
        submit(signIn, "ann@example.com", "secret");
        waitForSignIn(signIn);

        // Here the sign-in screen starts the main screen itself with the login-complete extra, and
        // a successful sign-in clears the rejected flag.
        Intent next = Shadows.shadowOf(signIn).getNextStartedActivity();
        assertEquals(SmugMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra(SmugMainActivity.PROP_LOGIN_COMPLETE, false));
        assertFalse(SmugPreferences.getBoolean("app.token.rejected", false));
    }

    @Test
    public void exitIntentDeliveredToRunningMainScreenClosesIt() throws Exception {
        signIn(launch(), "ann@example.com", "secret");
        // Built through a controller so that newIntent can be delivered to an instance that is
        // already running.
        ActivityController<SmugMainActivity> main = Robolectric.buildActivity(SmugMainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        assertFalse(main.get().isFinishing());

        // The exit flag as a declined required update sets it, reaching the running screen.
        main.newIntent(new Intent(main.get(), SmugMainActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("EXIT", true));

        // Checked right away, without idling the looper.
        assertTrue(main.get().isFinishing());
    }

    @Test
    public void appLaunchRecordsAppOpenInAnalyticsLog() throws Exception {
        // Cleared so that only this launch's log entries are searched.
        ShadowLog.clear();
        launch();

        boolean recorded = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Garnolin")) {
            // Any DEBUG entry under the tag that starts with "Analytics event" and contains "App
            // Open" counts, and the OR keeps a match once found.
            recorded |= item.type == Log.DEBUG && item.msg.startsWith("Analytics event") && item.msg.contains("App Open");
        }
        assertTrue(recorded);
    }

    @Test
    public void introCardsStopAdvancingOnceLogInIsOpened() throws Exception {
        Activity signIn = launch();
        ViewPager2 cards = signIn.findViewById(R.id.intro_cards);
        // Waits until the pager has reached card 1 on its own, which proves auto-advance is
        // running before log-in is opened.
        Screens.waitFor(() -> cards.getCurrentItem() == 1);
        assertEquals(1, cards.getCurrentItem());
        signIn.findViewById(R.id.intro_login).performClick();

        // Past the 4 s a card is shown before the intro advances on its own.
        for (int i = 0; i < 120; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, cards.getCurrentItem());
    }

    /** The home list's rows, its header included. */
    private static int homeItems(Activity main) {
        RecyclerView home = main.findViewById(R.id.recyclerView);
        // Returns 0 while the list or its adapter does not exist yet, so polling loops can call it
        // before home loads.
        return home == null || home.getAdapter() == null ? 0 : home.getAdapter().getItemCount();
    }

    /** Opens the log-in panel of the sign-in screen, types the credentials and signs in. */
    private static void signIn(Activity signIn, String email, String password) throws Exception {
        signIn.findViewById(R.id.intro_login).performClick();
        submit(signIn, email, password);
        // Waits only for the progress layout to hide, not for a particular result, so callers can
        // assert success or failure.
        waitForSignIn(signIn);
    }

    /** Types the credentials into the log-in panel and presses log in. */
    private static void submit(Activity signIn, String email, String password) {
        ((EditText) signIn.findViewById(R.id.login_email_editText)).setText(email);
        ((EditText) signIn.findViewById(R.id.login_password_editText)).setText(password);
        signIn.findViewById(R.id.login).performClick();
    }

    /**
     * Polls for at most 300 × 50 ms = 15 s while progress is visible, and returns when it hides or
     * the time runs out, without failing itself.
     */
    private static void waitForSignIn(Activity signIn) throws Exception {
        // This first idle runs the click's posted work so progress is showing before the loop
        // tests it; if progress never appears, the loop ends at once.
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < 300 && signIn.findViewById(R.id.progressLayout).getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }
}
