/*
 * Signs the one user out by undoing what sign-in set up. The order stops background work before
 * the credentials it uses disappear: uploads, offline syncs and auto-upload stop first. Then the
 * Android account and every "auth.*" and "account.*" preference are removed, then the web session
 * cookie, and last the listeners are told the user changed. getApiInstance gives the OAuth Api
 * configuration used to sign in.
 */
package com.garnolin.android.authenticator;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.garnolin.android.SmugApplication;
import com.garnolin.android.data.SMDataMediator;
import com.garnolin.android.data.SmugPreferences;
import com.garnolin.android.sync.SmugAutoUploadService;
import com.garnolin.android.sync.SmugSyncService;
import com.garnolin.android.utils.SmugLog;
import com.garnolin.android.utils.SmugSessionCookieUtils;

import org.scribe.builder.api.SmugMugApi;

/**
 * Sign-in and sign-out of the app's one account. The signed-in user is kept as the preferences
 * "auth.*" and the token stored in the Android account "main" (or in the preference
 * "account.token" where that account could not be stored), as {@link SmugSignup} writes them.
 */
public class SmugLogin {
    /** The name of the Android account, and its auth token type, that hold the signed-in token. */
    private static final String ANDROID_ACCOUNT_NAME = "main";

    /** The preferences that describe the signed-in user. */
    private static final String[] AUTH_PREFERENCES = new String[]{
            "auth.nickname", "auth.fullname", "auth.displayname", "auth.isguest",
            "auth.istrial", "auth.istrial.days", "account.token", "account.storage.failed"};

    private SmugLogin() {
    }

    /**
     * @return the OAuth Api the app signs in with: full access, allowed to modify
     */
    public static SmugMugApi getApiInstance() {
        // A new Api object on each call, always with full access and modify permission.
        return new SmugMugApi(SmugMugApi.AccessLevel.FULL, SmugMugApi.Permissions.MODIFY);
    }

    /**
     * Signs the user out: stops the uploads, offline syncs and auto-upload of the account,
     * forgets its token (Android account and preferences) and its web session cookie, and tells
     * the data listeners that the signed-in user changed. Blocks; call it off the main thread.
     *
     * @param activity the activity signing out, or null to use the application context
     */
    public static void handleLogout(Activity activity) {
        Context context = activity != null ? activity : SmugApplication.getStaticContext();

        // Nothing may be sent in the name of the user once signed out.
        SmugSyncService.cancelUploads(true);
        SmugSyncService.cancelOffline(false);
        SmugPreferences.edit("sync.autoupload", false);
        SmugAutoUploadService.stopService();

        // Removing "auth.nickname" in the loop below is what makes SmugAuthenticatorService.peek
        // report nobody signed in, even if removing the Android account fails.
        removeAndroidAccount(context);
        for (String key : AUTH_PREFERENCES) {
            SmugPreferences.remove(key);
        }

        try {
            // A failure to clear the cookie is only logged, so the listeners below are still told
            // of the sign-out.
            SmugSessionCookieUtils.clearSessionCookieFromStore();
        } catch (Throwable t) {
            SmugLog.log(t);
        }

        // Runs last, so listeners that read the sign-in state already find it cleared.
        SMDataMediator.notifyAuthUserChanged();
    }

    private static void removeAndroidAccount(Context context) {
        try {
            AccountManager accountManager = AccountManager.get(context);
            for (Account account : accountManager.getAccounts()) {
                if (!ANDROID_ACCOUNT_NAME.equals(account.name)) {
                    continue;
                }
                // The token is invalidated before the account is removed, which drops it from
                // AccountManager's token cache as well.
                String token = accountManager.peekAuthToken(account, ANDROID_ACCOUNT_NAME);
                if (token != null) {
                    accountManager.invalidateAuthToken(account.type, token);
                }
                // removeAccountExplicitly exists from API 22 and removes the account at once;
                // older versions use the asynchronous removeAccount with no callback, so its
                // outcome is not checked.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    accountManager.removeAccountExplicitly(account);
                } else {
                    accountManager.removeAccount(account, null, null);
                }
            }
        } catch (Throwable t) {
            // The app may not own the account type here; the preferences are cleared regardless.
            SmugLog.log(t);
        }
    }
}
