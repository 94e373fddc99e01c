/*
 * Keeps the signed-in user's token in one of two places and hands it out. addAccount writes the
 * token form body into the Android account, or into preferences when that fails, and records which
 * one in "account.storage.failed". peek reads the token back from the same place. getToken answers
 * from peek, or else starts the sign-in screen and waits for that screen's local broadcast before
 * calling back. The Authenticator answers the system's AccountManager requests, and ResultFuture
 * carries the bundle handed to the callback.
 */
package com.garnolin.android.authenticator;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorDescription;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garnolin.android.R;
import com.garnolin.android.activities.SmugAuthenticatorActivity;
import com.garnolin.android.data.SmugPreferences;
import com.garnolin.android.utils.SmugLog;

import java.util.concurrent.TimeUnit;

/**
 * The app's account authenticator: keeps the signed-in user's OAuth access token as the auth
 * token of the Android account "main" (as the form body "oauth_token=..&amp;oauth_token_secret=..",
 * see {@link com.garnolin.android.data.SmugAccount}), or in the preference "account.token" where the Android account
 * cannot be stored. Bound by the system as the authenticator of the app's account type; the
 * static methods let the app sign in (through {@link SmugAuthenticatorActivity}) and read the
 * token.
 */
public class SmugAuthenticatorService extends Service {

    /**
     * Key of the sign-in result in the result bundle: one of the LOGIN_* values.
     */
    public static final String LOGIN_RESULT = "login.result";

    /** Signed in. */
    public static final int LOGIN_OK = 0;
    /** The sign-in screen was left without signing in. */
    public static final int LOGIN_CANCEL = 1;
    /** Signed up: a new account was created. */
    public static final int LOGIN_CREATE = 2;
    /** Signed up and auto-upload was set up. */
    public static final int LOGIN_AUTOUPLOAD = 3;
    /** The user chose to look for someone's photos instead of signing in. */
    public static final int LOGIN_SEARCH = 4;

    /**
     * Name of the Android account, and type of its auth token.
     */
    private static final String ACCOUNT_NAME = "main";

    /**
     * What the sign-in screen broadcasts locally when it closes, with the result extras.
     */
    private static final String AUTH_ACTIVITY_COMPLETE = "SmugAuthenticatorActivity.AUTH_ACTIVITY_COMPLETE";

    /**
     * Created in onCreate and kept for the life of the service; onBind hands out its binder.
     */
    private Authenticator mAuthenticator;

    @Override
    public void onCreate() {
        super.onCreate();
        mAuthenticator = new Authenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only the system's authenticator bind gets the binder; any other intent, or a null one,
        // is refused with null.
        if (intent != null && AccountManager.ACTION_AUTHENTICATOR_INTENT.equals(intent.getAction())) {
            return mAuthenticator.getIBinder();
        }
        return null;
    }

    /**
     * @return the access token of the token form body, or null
     */
    public static String getAuthToken(String formBody) {
        return getFormValue(formBody, "oauth_token");
    }

    /**
     * @return the access token secret of the token form body, or null
     */
    public static String getAuthSecret(String formBody) {
        return getFormValue(formBody, "oauth_token_secret");
    }

    /**
     * Scans the &-separated pairs and returns the first one whose name matches exactly,
     * URL-decoded; pairs with no '=' or an empty name are skipped. For
     * "oauth_token=a%20b&oauth_token_secret=c" and "oauth_token" this gives "a b"; a missing name
     * gives null.
     */
    private static String getFormValue(String formBody, String name) {
        if (formBody == null) {
            return null;
        }
        for (String pair : formBody.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0 && name.equals(pair.substring(0, equals))) {
                return Uri.decode(pair.substring(equals + 1));
            }
        }
        return null;
    }

    /**
     * Both values are URL-encoded, so an '&' or '=' inside them cannot break the pairs that
     * getFormValue splits on. A null value is written empty, so it reads back as "" rather than
     * null.
     */
    private static String toFormBody(String token, String secret) {
        return "oauth_token=" + Uri.encode(token != null ? token : "")
                + "&oauth_token_secret=" + Uri.encode(secret != null ? secret : "");
    }

    /**
     * The account type this app's authenticator is registered for, or null when none is.
     */
    private static String getAccountType(Context context) {
        // Compares each registered authenticator's package with this app's and takes the first
        // match. Any failure of the lookup is logged and treated as no type, so addAccount falls
        // back to the preferences.
        try {
            for (AuthenticatorDescription description : AccountManager.get(context).getAuthenticatorTypes()) {
                if (context.getPackageName().equals(description.packageName)) {
                    return description.type;
                }
            }
        } catch (Throwable t) {
            SmugLog.log(t);
        }
        return null;
    }

    /**
     * Stores the signed-in user's access token and secret (the nickname is in the preference
     * "auth.nickname"): as the auth token of the Android account "main", or in the preferences
     * where that account cannot be stored.
     */
    public static void addAccount(Context context, String token, String secret) {
        String formBody = toFormBody(token, secret);
        boolean stored = false;
        String type = getAccountType(context);
        if (type != null) {
            try {
                AccountManager accountManager = AccountManager.get(context);
                Account account = new Account(ACCOUNT_NAME, type);
                // addAccountExplicitly answers false when the account already exists. The token is
                // still written as long as the type has any account, so signing in again replaces
                // the old token.
                boolean added = accountManager.addAccountExplicitly(account, null, null);
                if (added || accountManager.getAccountsByType(type).length > 0) {
                    accountManager.setAuthToken(account, ACCOUNT_NAME, formBody);
                    stored = true;
                }
            } catch (Throwable t) {
                SmugLog.log(t);
            }
        }
        SmugLog.log("SmugAuthenticatorService stored credentials in the Android account: " + stored);
        // This flag tells peek where to read the token. It is written on every sign-in, so a later
        // sign-in that does reach the Android account switches the reads back.
        SmugPreferences.edit("account.storage.failed", !stored);
        if (stored) {
            // Only one copy of the token is kept: a stored Android token clears the preference
            // copy, and a failed store writes the preference instead.
            SmugPreferences.remove("account.token");
        } else {
            SmugPreferences.edit("account.token", formBody);
        }
    }

    /**
     * @return the stored token form body of the signed-in user, or null when nobody is signed in
     */
    public static String peek(Activity activity) {
        // The nickname preference marks a signed-in user; without it no token is returned, even if
        // one is still stored.
        if (SmugPreferences.getString("auth.nickname") == null) {
            return null;
        }
        if (SmugPreferences.getBoolean("account.storage.failed", false)) {
            return SmugPreferences.getString("account.token");
        }
        try {
            AccountManager accountManager = AccountManager.get(activity);
            // Looks at every account named "main", whatever its type, and returns the first token
            // of type "main"; lookup errors are logged and fall through to the preference.
            for (Account account : accountManager.getAccounts()) {
                if (ACCOUNT_NAME.equals(account.name)) {
                    String token = accountManager.peekAuthToken(account, ACCOUNT_NAME);
                    if (token != null) {
                        return token;
                    }
                }
            }
        } catch (Throwable t) {
            SmugLog.log(t);
        }
        // Last fallback; a successful addAccount removed this preference, so it is normally null
        // here.
        return SmugPreferences.getString("account.token");
    }

    /**
     * Gets the signed-in user's token for the activity: at once when one is stored, else through
     * the sign-in screen (started with the options as extras). The callback runs on the main
     * thread with a bundle holding {@link #LOGIN_RESULT} and, once signed in,
     * {@link AccountManager#KEY_AUTHTOKEN} (the token form body).
     */
    public static void getToken(final Activity activity, Bundle options, final AccountManagerCallback<Bundle> callback) {
        final ResultFuture future = new ResultFuture();
        final Handler handler = new Handler(Looper.getMainLooper());
        String token = peek(activity);
        if (token != null) {
            Bundle result = new Bundle();
            result.putString(AccountManager.KEY_ACCOUNT_NAME, ACCOUNT_NAME);
            result.putString(AccountManager.KEY_AUTHTOKEN, token);
            result.putInt(LOGIN_RESULT, LOGIN_OK);
            // The future is complete before the callback is posted, so the callback can call
            // getResult without blocking.
            future.set(result);
            // Posted rather than run directly, so the callback runs on the main thread and only
            // after getToken has returned.
            handler.post(() -> callback.run(future));
            return;
        }
        final LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(activity.getApplicationContext());
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Unregisters first, so the receiver handles one sign-in result only, even if the
                // broadcast comes again.
                broadcasts.unregisterReceiver(this);
                Bundle extras = intent.getExtras();
                // A broadcast without extras still completes the future, with an empty bundle that
                // has no LOGIN_RESULT.
                future.set(extras != null ? extras : new Bundle());
                callback.run(future);
            }
        };
        // Registered before the activity starts, so the screen's completion broadcast cannot
        // arrive unheard.
        broadcasts.registerReceiver(receiver, new IntentFilter(AUTH_ACTIVITY_COMPLETE));
        Intent intent = new Intent(activity, SmugAuthenticatorActivity.class);
        if (options != null) {
            intent.putExtras(options);
        }
        activity.startActivity(intent);
    }

    /**
     * The result of {@link #getToken}: done once the bundle is set.
     */
    private static class ResultFuture implements AccountManagerFuture<Bundle> {
        /**
         * Null means not done; both callers of set pass a non-null bundle, which is what ends the
         * waits below.
         */
        private Bundle mResult;

        synchronized void set(Bundle result) {
            mResult = result;
            // Wakes every thread blocked in either getResult.
            notifyAll();
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            // The result comes from the stored token or the sign-in screen, so there is nothing to
            // cancel and cancel always refuses.
            return false;
        }

        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public synchronized boolean isDone() {
            return mResult != null;
        }

        @Override
        public synchronized Bundle getResult() throws OperationCanceledException {
            // Loops so that a spurious wakeup goes back to waiting; an interrupt surfaces as
            // OperationCanceledException.
            while (mResult == null) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    throw new OperationCanceledException(e);
                }
            }
            return mResult;
        }

        @Override
        public synchronized Bundle getResult(long timeout, TimeUnit unit) throws OperationCanceledException {
            // The deadline is fixed once, so each wakeup waits only for the time left: with a 2 s
            // timeout and a wakeup after 500 ms, the next wait is about 1500 ms.
            long until = System.currentTimeMillis() + unit.toMillis(timeout);
            while (mResult == null) {
                long left = until - System.currentTimeMillis();
                if (left <= 0) {
                    throw new OperationCanceledException("timed out");
                }
                try {
                    wait(left);
                } catch (InterruptedException e) {
                    throw new OperationCanceledException(e);
                }
            }
            return mResult;
        }
    }

    /**
     * The system side: adding the account from the device's settings opens the sign-in screen;
     * a token request is answered with the stored token, or with the sign-in screen.
     */
    private static class Authenticator extends AbstractAccountAuthenticator {
        private final Context mContext;

        Authenticator(Context context) {
            super(context);
            mContext = context;
        }

        /**
         * Answers the system with an Intent for the sign-in screen instead of a result. The
         * response travels inside that Intent, so the screen can reply to the AccountManager
         * caller itself.
         */
        private Bundle signInIntent(AccountAuthenticatorResponse response, Bundle options) {
            Intent intent = new Intent(mContext, SmugAuthenticatorActivity.class);
            intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
            if (options != null) {
                intent.putExtras(options);
            }
            Bundle bundle = new Bundle();
            bundle.putParcelable(AccountManager.KEY_INTENT, intent);
            return bundle;
        }

        @Override
        public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                String[] requiredFeatures, Bundle options) {
            return signInIntent(response, options);
        }

        @Override
        public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
            // No check of credentials is done; the answer is always null.
            return null;
        }

        @Override
        public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
                Bundle options) {
            // Reads the token stored under type "main" whatever authTokenType was asked for; when
            // nothing is stored, the user is sent to sign in again.
            String token = AccountManager.get(mContext).peekAuthToken(account, ACCOUNT_NAME);
            if (token == null) {
                return signInIntent(response, options);
            }
            Bundle result = new Bundle();
            result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
            result.putString(AccountManager.KEY_AUTHTOKEN, token);
            return result;
        }

        @Override
        public String getAuthTokenLabel(String authTokenType) {
            return mContext.getString(R.string.app_name);
        }

        @Override
        public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
                Bundle options) {
            return signInIntent(response, options);
        }

        @Override
        public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
            Bundle result = new Bundle();
            // No features are supported, so every feature query answers false.
            result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
            return result;
        }
    }
}
