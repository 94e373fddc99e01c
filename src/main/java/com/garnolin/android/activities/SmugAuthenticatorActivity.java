package com.garnolin.android.activities;

import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import android.net.Uri;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garnolin.android.R;
import com.garnolin.android.SmugApplication;
import com.garnolin.android.SmugConstants;
import com.garnolin.android.analytics.SmugAnalyticsUtil;
import com.garnolin.android.api.SmugUserOperations;
import com.garnolin.android.authenticator.SmugAuthenticatorService;
import com.garnolin.android.authenticator.SmugIntro;
import com.garnolin.android.authenticator.SmugLogin;
import com.garnolin.android.authenticator.SmugSignup;
import com.garnolin.android.data.SmugAccount;
import com.garnolin.android.data.SmugError;
import com.garnolin.android.data.SmugPreferences;
import com.garnolin.android.data.SmugResourceReference;
import com.garnolin.android.data.UserDataMediator;
import com.garnolin.android.tasks.SmugBaseTask;
import com.garnolin.api.APIRequest;
import com.garnolin.api.APIRequestParam;
import com.garnolin.api.APIResponse;
import com.garnolin.api.Config;
import com.garnolin.api.resource.Resource;
import com.google.android.material.textfield.TextInputLayout;

import org.scribe.builder.api.SmugMugApi;
import org.scribe.model.Token;
import org.scribe.model.Verifier;
import org.scribe.oauth.OAuthService;

import java.util.ArrayList;
import java.util.List;
import com.garnolin.android.fragments.SmugBaseFragment;
import com.garnolin.android.fragments.SmugNativeYesNoDialogFragment;
import com.garnolin.android.fragments.SmugYesNoDialogFragment;
import com.garnolin.android.utils.SmugDialogUtils;
import com.garnolin.android.utils.SmugLog;
import com.garnolin.android.utils.SmugSystemUtils;

/**
 * The sign-in screen, and the screen the app's account authenticator opens: the intro cards with
 * log in, find people and sign up, the log-in panel, and the sign-up panels. The panel shown
 * decides what back does. The outcome goes back to the account manager (and to the caller) as a
 * result bundle whose LOGIN_RESULT tells what closed the screen; opened directly (a rejected
 * token), a sign-in opens the main screen again.
 */
public class SmugAuthenticatorActivity extends SmugBaseActivity implements SmugYesNoDialogFragment.Listener {

    /**
     * The id of the dialog confirming uploads over mobile data.
     */
    public static final int DIALOG_WIFI = 1;

    /**
     * The local broadcast sent with the result extras when sign-up completes.
     */
    public static final String AUTH_ACTIVITY_COMPLETE = "SmugAuthenticatorActivity.AUTH_ACTIVITY_COMPLETE";

    private static final String PERSIST_PANEL = "authenticator.panel";

    private enum Panel {
        INTRO, LOGIN, SIGNUP
    }

    private final SmugIntro mIntro = new SmugIntro();
    private final SmugSignup mSignup = new SmugSignup();
    private Panel mPanel = Panel.INTRO;
    /** The panel the screen opened on; backing out of it closes the screen. */
    private Panel mFirstPanel = Panel.INTRO;

    private AccountAuthenticatorResponse mAccountAuthenticatorResponse;
    private Bundle mResultBundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAccountAuthenticatorResponse = getIntent().getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
        if (mAccountAuthenticatorResponse != null) {
            mAccountAuthenticatorResponse.onRequestContinued();
        }

        setContentView(R.layout.authenticator);
        Toolbar signupToolbar = findViewById(R.id.signup_actionbar);
        if (signupToolbar != null) {
            setSupportActionBar(signupToolbar);
        }

        mIntro.onCreate(this, savedInstanceState);
        mSignup.onCreate(this, savedInstanceState);
        wireButtons();

        Intent intent = getIntent();
        if (intent.getBooleanExtra(SmugBaseFragment.PROPERTY_USER_MUST_SIGNUP, false)) {
            mFirstPanel = Panel.SIGNUP;
        } else if (intent.getBooleanExtra(SmugBaseFragment.PROPERTY_LOGIN_NO_OPTIONS, false)
                || intent.getBooleanExtra(SmugBaseFragment.PROPERTY_RELOGIN, false)
                || (SmugPreferences.getBoolean("signup.intro.completed", false) && !SmugIntro.ALWAYS_SHOW_INTRO)) {
            mFirstPanel = Panel.LOGIN;
        }
        Panel panel = mFirstPanel;
        if (savedInstanceState != null && savedInstanceState.getString(PERSIST_PANEL) != null) {
            panel = Panel.valueOf(savedInstanceState.getString(PERSIST_PANEL));
        }
        showPanel(panel, savedInstanceState == null);
    }

    private void wireButtons() {
        click(R.id.intro_login, () -> showPanel(Panel.LOGIN, true));
        click(R.id.intro_signup, () -> showPanel(Panel.SIGNUP, true));
        click(R.id.intro_search, () -> finishWith(SmugAuthenticatorService.LOGIN_SEARCH));
        click(R.id.settingsButton, () -> SmugSettingsActivity.Companion.startActivity(this));

        click(R.id.login, this::handleLogin);
        click(R.id.login_trial, () -> showPanel(Panel.SIGNUP, true));
        click(R.id.search, () -> finishWith(SmugAuthenticatorService.LOGIN_SEARCH));
        // Neither a password reset address nor a second sign-in factor is known to this build.
        findViewById(R.id.forgot_password).setVisibility(View.GONE);
        findViewById(R.id.mfa_help).setVisibility(View.GONE);
        findViewById(R.id.login_OTP_parentLayout).setVisibility(View.GONE);
        if (getIntent().getBooleanExtra(SmugBaseFragment.PROPERTY_LOGIN_NO_OPTIONS, false)) {
            findViewById(R.id.login_trial).setVisibility(View.GONE);
            findViewById(R.id.search).setVisibility(View.GONE);
        }
        ((EditText) findViewById(R.id.login_password_editText)).setOnEditorActionListener((v, actionId, event) -> {
            handleLogin();
            return true;
        });

        click(R.id.signup_fullname_next, () -> mSignup.handleSignupNext(this));
        click(R.id.signup_createaccount, () -> mSignup.handleSignup(this));
        click(R.id.signup_siteurl_button, () -> mSignup.handleSiteUrl(this));
        click(R.id.signup_selling_yes, () -> mSignup.handleSellingYes(this));
        click(R.id.signup_selling_no, () -> mSignup.handleSellingNo(this));
        click(R.id.signup_selling_notsure, () -> mSignup.handleSellingNotSure(this));
        click(R.id.signup_selling_button, () -> mSignup.handleSelling(this));
        click(R.id.welcome_create_gallery, () -> mSignup.handleWelcomeCreate(this));
        click(R.id.welcome_auto_upload, mSignup::handleWelcomeAutoUpload);
        click(R.id.welcome_skip, () -> mSignup.handleWelcomeLater(this));
        click(R.id.signup_autoupload_education_set_up, () -> mSignup.handleAutoUploadSetUp(this));
        click(R.id.signup_autoupload_education_maybe_later, () -> mSignup.handleAutoUploadMaybeLater(this));
        click(R.id.signup_autoupload_continue, () -> mSignup.handleAutoUploadContinue(this));
        click(R.id.signup_autoupload_complete_gotit, () -> mSignup.handleAutoUploadComplete(this));
    }

    private void click(int id, final Runnable action) {
        View view = findViewById(id);
        if (view != null) {
            view.setOnClickListener(v -> action.run());
        }
    }

    /**
     * Shows one panel and hides the others.
     *
     * @param fresh true when the panel is newly chosen (not restored), so sign-up starts over at
     * its first step
     */
    private void showPanel(Panel panel, boolean fresh) {
        mIntro.hide(this);
        findViewById(R.id.loginLayout).setVisibility(View.GONE);
        mSignup.hide(this);
        mPanel = panel;
        switch (panel) {
            case INTRO:
                mIntro.display(this);
                break;
            case LOGIN:
                findViewById(R.id.loginLayout).setVisibility(View.VISIBLE);
                if (fresh) {
                    showKeyboard(findViewById(R.id.login_email_editText));
                }
                break;
            case SIGNUP:
                if (fresh) {
                    mSignup.reset();
                }
                mSignup.display(this);
                if (fresh) {
                    if (SmugSystemUtils.isTablet()) {
                        mSignup.selectEmailField(this);
                    } else {
                        mSignup.selectFirstnameField(this);
                    }
                }
                break;
        }
        invalidateOptionsMenu();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(PERSIST_PANEL, mPanel.name());
        mIntro.onSaveInstanceState(outState);
        mSignup.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        if (mPanel == Panel.SIGNUP) {
            mSignup.onPause(this);
        }
        super.onPause();
    }

    /**
     * The toolbar's back button on the sign-up panels.
     */
    public void appBarNavigationPressed() {
        goBack(true);
    }

    @Override
    public void onBackPressed() {
        goBack(false);
    }

    /**
     * The panel shown handles back first; leaving it returns to the intro, and backing out of the
     * panel the screen opened on cancels the sign-in.
     */
    private void goBack(boolean isAppBarNavigation) {
        boolean leave;
        switch (mPanel) {
            case SIGNUP:
                leave = mSignup.allowBack(this, isAppBarNavigation);
                break;
            case LOGIN:
                // No back while signing in.
                leave = findViewById(R.id.progressLayout).getVisibility() != View.VISIBLE;
                break;
            default:
                leave = mIntro.allowBack(this);
                break;
        }
        if (!leave) {
            return;
        }
        hideKeyboard();
        if (mPanel != mFirstPanel) {
            showPanel(mFirstPanel, true);
        } else {
            finishWith(SmugAuthenticatorService.LOGIN_CANCEL);
        }
    }

    /**
     * Closes with only a LOGIN_RESULT (cancel, or find people).
     */
    private void finishWith(int loginResult) {
        Intent data = new Intent();
        data.putExtra(SmugAuthenticatorService.LOGIN_RESULT, loginResult);
        complete(loginResult == SmugAuthenticatorService.LOGIN_CANCEL ? RESULT_CANCELED : RESULT_OK, data);
    }

    /**
     * Hands the outcome to the account manager, the caller and, as the local broadcast
     * AUTH_ACTIVITY_COMPLETE, to whoever waits for a token, then closes.
     */
    private void complete(int resultCode, Intent data) {
        setAccountAuthenticatorResult(data.getExtras());
        setResult(resultCode, data);
        finish();
        Intent broadcast = new Intent(AUTH_ACTIVITY_COMPLETE);
        broadcast.putExtras(data);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }

    /**
     * Signs in with the email (or nickname) and password typed.
     */
    private void handleLogin() {
        TextInputLayout emailLayout = findViewById(R.id.login_email_parentLayout);
        TextInputLayout passwordLayout = findViewById(R.id.login_password_parentLayout);
        String email = ((EditText) findViewById(R.id.login_email_editText)).getText().toString().trim();
        String password = ((EditText) findViewById(R.id.login_password_editText)).getText().toString();
        emailLayout.setError(email.isEmpty() ? getString(R.string.signup_enter_email) : null);
        passwordLayout.setError(password.isEmpty() ? getString(R.string.signup_enter_password) : null);
        if (email.isEmpty() || password.isEmpty()) {
            return;
        }
        if (!SmugSystemUtils.isConnected()) {
            showErrorFragment(new SmugError(R.string.error_nonetwork));
            return;
        }
        hideKeyboard();
        findViewById(R.id.progressLayout).setVisibility(View.VISIBLE);
        launchTask(new LoginTask(email, password), LoginTask.class.getName());
    }

    @Override
    public void onTaskPostExecute(SmugBaseTask task) {
        if (task instanceof LoginTask) {
            findViewById(R.id.progressLayout).setVisibility(View.GONE);
            String token = ((LoginTask) task).getResult();
            if (token == null) {
                SmugError error = task.getError();
                SmugAnalyticsUtil.loginError(error != null && error.getMessage() != null ? error.getMessage() : "Login failed");
                showErrorFragment(error != null ? error : new SmugError(R.string.login_failed));
                return;
            }
            SmugAnalyticsUtil.loginSuccess(SmugPreferences.getString("auth.nickname"),
                    getIntent().getBooleanExtra(SmugBaseFragment.PROPERTY_FROM_PROMPT_ON_ACTION, false));
            Intent data = new Intent();
            data.putExtra(SmugAuthenticatorService.LOGIN_RESULT, SmugAuthenticatorService.LOGIN_OK);
            data.putExtra(AccountManager.KEY_ACCOUNT_NAME, "main");
            data.putExtra(AccountManager.KEY_AUTHTOKEN, token);
            complete(RESULT_OK, data);
            return;
        }
        super.onTaskPostExecute(task);
    }

    /**
     * The OAuth sign-in: a request token, authorized with the user's credentials, exchanged for
     * the access token; then the signed-in user is read and stored, and the token kept as the
     * account's. The result is the token form body, or null with the error set.
     */
    private static class LoginTask extends SmugBaseTask<Void, Void, String> {
        private final String mEmail;
        private final String mPassword;

        LoginTask(String email, String password) {
            mEmail = email;
            mPassword = password;
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                SmugMugApi api = SmugLogin.getApiInstance();
                Config config = new Config(SmugConstants.GARNOLIN_APIKEY, SmugConstants.GARNOLIN_APISECRET)
                        .getUnsignedCopy()
                        .setGarnoLinApiInstance(api)
                        .setUseHttps(SmugConstants.GARNOLIN_USE_HTTPS)
                        .setUserAgent(SmugConstants.USERAGENT);
                OAuthService service = config.getService(api);
                Token requestToken = service.getRequestToken();

                List<APIRequestParam> parameters = new ArrayList<>();
                parameters.add(new APIRequestParam("oauth_token", requestToken.getToken()));
                parameters.add(new APIRequestParam("username", mEmail));
                parameters.add(new APIRequestParam("password", mPassword));
                APIResponse response = new APIRequest.BuilderWithUri("/services/oauth/1.0a/authorize", true)
                        .setConfig(config)
                        .setMethod(APIRequest.APIRequestMethod.POST)
                        .addHeader("Content-Type", "application/x-www-form-urlencoded")
                        .addParameters(parameters)
                        .build().execute();
                String verifier = response.succeeded() ? formValue(response.getBodyString(), "oauth_verifier") : null;
                if (verifier == null) {
                    setError(new SmugError(R.string.login_failed));
                    return null;
                }
                Token accessToken = service.getAccessToken(requestToken, new Verifier(verifier));
                String token = accessToken.getToken();
                String secret = accessToken.getSecret();

                Resource user = SmugUserOperations.getAuthenticatedUser(new SmugAccount(null, token, secret));
                if (user == null || user.get("NickName") == null) {
                    setError(new SmugError(R.string.error_data));
                    return null;
                }
                String nickname = user.get("NickName");
                SmugResourceReference userRef = UserDataMediator.addReferenceFromResource(nickname, user);
                SmugPreferences.edit("auth.nickname", nickname);
                SmugPreferences.edit("auth.fullname", user.get("Name"));
                SmugPreferences.edit("auth.displayname", userRef.getString("UserProfileDisplayName"));
                SmugPreferences.edit("auth.isguest", SmugAccount.isGuestByPlan(userRef.getString("Plan")));
                SmugPreferences.remove("app.token.rejected");
                SmugAuthenticatorService.addAccount(SmugApplication.getStaticContext(), token, secret);
                return "oauth_token=" + Uri.encode(token) + "&oauth_token_secret=" + Uri.encode(secret);
            } catch (Throwable t) {
                SmugLog.log(t);
                setError(new SmugError(R.string.login_failed));
                return null;
            }
        }

        private static String formValue(String formBody, String name) {
            if (formBody == null) {
                return null;
            }
            for (String pair : formBody.trim().split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0 && name.equals(pair.substring(0, equals))) {
                    return Uri.decode(pair.substring(equals + 1));
                }
            }
            return null;
        }
    }

    /**
     * Sets the result the account manager gets when the screen closes.
     */
    public final void setAccountAuthenticatorResult(Bundle result) {
        mResultBundle = result;
    }

    /**
     * Hands the result to the account manager (a cancel when none was set). Opened by the main
     * screen after its token was rejected (it closed itself), a completed sign-in opens it again.
     */
    @Override
    public void finish() {
        if (mAccountAuthenticatorResponse != null) {
            if (mResultBundle != null) {
                mAccountAuthenticatorResponse.onResult(mResultBundle);
            } else {
                mAccountAuthenticatorResponse.onError(AccountManager.ERROR_CODE_CANCELED, "canceled");
            }
            mAccountAuthenticatorResponse = null;
        } else if (getIntent().getBooleanExtra("new.launch.rejected.token", false)
                && mResultBundle != null && mResultBundle.getString(AccountManager.KEY_AUTHTOKEN) != null) {
            Intent main = new Intent(this, SmugMainActivity.class);
            main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            main.putExtra(SmugMainActivity.PROP_LOGIN_COMPLETE, true);
            main.putExtra(SmugBaseFragment.PROPERTY_LOGIN_CREATE_ALBUM,
                    mResultBundle.getInt(SmugAuthenticatorService.LOGIN_RESULT) == SmugAuthenticatorService.LOGIN_CREATE);
            startActivity(main);
        }
        super.finish();
    }

    /**
     * Asks a yes/no question; the answer comes back through onDialogYes/onDialogNo.
     */
    public void showYesNoDialog(int id, String title, String message, String noLabel, String yesLabel) {
        SmugNativeYesNoDialogFragment dialog = new SmugNativeYesNoDialogFragment();
        Bundle args = new Bundle();
        args.putInt(SmugNativeYesNoDialogFragment.STATE_ID, id);
        args.putString(SmugNativeYesNoDialogFragment.STATE_TITLE, title);
        args.putString(SmugNativeYesNoDialogFragment.STATE_LABEL, message);
        args.putString(SmugNativeYesNoDialogFragment.STATE_NO_LABEL, noLabel);
        args.putString(SmugNativeYesNoDialogFragment.STATE_YES_LABEL, yesLabel);
        dialog.setArguments(args);
        dialog.show(getSupportFragmentManager(), SmugNativeYesNoDialogFragment.class.getName());
    }

    /**
     * Confirming uploads over mobile data turns them on.
     */
    @Override
    public boolean onDialogYes(int id) {
        if (id == DIALOG_WIFI) {
            mSignup.enableCellSwitch(this);
            return true;
        }
        return false;
    }

    @Override
    public boolean onDialogNo(int id) {
        return id == DIALOG_WIFI;
    }

    /**
     * Focuses the field and shows the keyboard for it.
     */
    public void showKeyboard(View view) {
        if (view == null) {
            return;
        }
        view.requestFocus();
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Hides the keyboard.
     */
    public void hideKeyboard() {
        View focus = getCurrentFocus();
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null && focus != null) {
            manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * The auto-upload step of sign-up has an information action.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (mPanel == Panel.SIGNUP && mSignup.shouldShowAutoUploadInfo()) {
            getMenuInflater().inflate(R.menu.auto_upload_settings_menu, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_info) {
            SmugDialogUtils.Companion.SmugBuilder(this)
                    .content(R.string.settings_autoupload_info)
                    .positiveText(R.string.ok)
                    .show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
