/*
 * Holds the identity and credentials requests are made with, and reloads the signed-in user's
 * token from storage. getInstance caches the signed-in account and rebuilds it through
 * loadStoredAccount when the stored nickname changes or the cached copy has no token.
 * readStoredToken tries the Android account first and then the preference fallback.
 * onAuthUserChanged clears the cache and refreshes an existing object's token, secret and guest
 * flag when it belongs to the signed-in user. The static checks compare nicknames against the
 * stored "auth.nickname".
 */
package com.garnolin.android.data;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.garnolin.android.SmugApplication;
import com.garnolin.android.authenticator.SmugAuthenticatorService;
import com.garnolin.android.utils.SmugLog;
import com.garnolin.api.Config;

import java.io.Serializable;

/**
 * The account API requests are made for. Three kinds exist:
 * <ul>
 * <li>the signed-in user: nickname, OAuth access token and secret
 * ({@link #SmugAccount(String, String, String)}, or {@link #getInstance()} for the stored one);</li>
 * <li>another user browsed while signed in: that user's nickname with the signed-in user's config,
 * so requests are signed as the signed-in user ({@link #SmugAccount(String, Config.UnmodifiableConfig)});</li>
 * <li>a user browsed without signing in, or no user at all: nickname only, requests carry the API
 * key alone ({@link #SmugAccount(String)}, {@link #emptyAccountInstance()}).</li>
 * </ul>
 * Accounts travel in intents as Serializable extras. The signed-in user is stored by the
 * authenticator: the nickname in the preference "auth.nickname", the token form body
 * ("oauth_token=..&amp;oauth_token_secret=..") as the auth token of the Android account "main", or
 * in the preference "account.token" where the Android account could not be stored.
 */
public class SmugAccount implements Serializable {
    private static final long serialVersionUID = 1L;

    /** The name of the Android account, and its auth token type, that hold the signed-in token. */
    private static final String ANDROID_ACCOUNT_NAME = "main";

    /**
     * Guarded by the class lock: getInstance is static synchronized, and onAuthUserChanged locks
     * on SmugAccount.class.
     */
    private static SmugAccount sInstance;

    private final String mNickName;
    private String mAuthToken;
    private String mAuthSecret;
    private boolean mGuestAccount;
    private final Config.UnmodifiableConfig mAuthorizedUserConfig;

    /**
     * An account signed in with an OAuth access token.
     */
    public SmugAccount(String nickName, String authToken, String authSecret) {
        mNickName = nickName;
        mAuthToken = authToken;
        mAuthSecret = authSecret;
        mAuthorizedUserConfig = null;
    }

    /**
     * Another user's account, browsed with the signed-in user's config.
     */
    public SmugAccount(String nickName, Config.UnmodifiableConfig authorizedUserConfig) {
        mNickName = nickName;
        // Token and secret stay null here, so isAuthenticated is true only through the config.
        mAuthorizedUserConfig = authorizedUserConfig;
    }

    /**
     * A user's account without credentials; its requests are not signed.
     */
    public SmugAccount(String nickName) {
        mNickName = nickName;
        mAuthorizedUserConfig = null;
    }

    /**
     * @return an account with no user, for requests that belong to nobody
     */
    public static SmugAccount emptyAccountInstance() {
        return new SmugAccount((String) null);
    }

    /**
     * @return the signed-in user's account, or null when nobody is signed in
     */
    public static synchronized SmugAccount getInstance() {
        String nickName = SmugPreferences.getString("auth.nickname");
        if (nickName == null) {
            sInstance = null;
            return null;
        }
        // A cached account with no token is rebuilt each time, so a token stored later is picked
        // up on the next call.
        if (sInstance == null || !nickName.equals(sInstance.mNickName) || sInstance.mAuthToken == null) {
            sInstance = loadStoredAccount(nickName);
        }
        return sInstance;
    }

    /**
     * Reads the signed-in account from storage, bypassing the cached instance.
     */
    static SmugAccount loadStoredAccount(String nickName) {
        // With no stored token body, both token and secret stay null, and the account is returned
        // unauthenticated but still carries the nickname.
        String tokenBody = readStoredToken(SmugApplication.getStaticContext());
        String token = null;
        String secret = null;
        if (tokenBody != null) {
            token = SmugAuthenticatorService.getAuthToken(tokenBody);
            secret = SmugAuthenticatorService.getAuthSecret(tokenBody);
        }
        SmugAccount account = new SmugAccount(nickName, token, secret);
        // The guest flag is read from "auth.isguest" and defaults to false.
        account.mGuestAccount = SmugPreferences.getBoolean("auth.isguest", false);
        return account;
    }

    private static String readStoredToken(Context context) {
        // Once the Android account is known to be unusable, the preference is the only place that
        // is read.
        if (SmugPreferences.getBoolean("account.storage.failed", false)) {
            return SmugPreferences.getString("account.token");
        }
        try {
            AccountManager accountManager = AccountManager.get(context);
            for (Account account : accountManager.getAccounts()) {
                if (ANDROID_ACCOUNT_NAME.equals(account.name)) {
                    // peekAuthToken returns only a token that is already stored and never prompts
                    // the user. The Android account name doubles as the token type.
                    String token = accountManager.peekAuthToken(account, ANDROID_ACCOUNT_NAME);
                    if (token != null) {
                        return token;
                    }
                }
            }
        } catch (Throwable t) {
            SmugLog.log(t);
        }
        // Reached when no matching account has a token or reading the accounts failed.
        return SmugPreferences.getString("account.token");
    }

    /**
     * @return true if the nickname is the signed-in user's
     */
    public static boolean isAuthenticatedUser(String nickName) {
        String authNickName = SmugPreferences.getString("auth.nickname");
        // The match ignores case, so "Ann" and "ann" name the same signed-in user.
        return nickName != null && authNickName != null && authNickName.equalsIgnoreCase(nickName);
    }

    /**
     * @return true if the nickname names a user other than the signed-in one
     */
    public static boolean isFollowedUser(String nickName) {
        // An empty or null nickname is never a followed user.
        return nickName != null && nickName.length() > 0 && !isAuthenticatedUser(nickName);
    }

    /**
     * @return true if the account plan is the guest plan, which holds no site of its own
     */
    public static boolean isGuestByPlan(String plan) {
        return plan != null && plan.equalsIgnoreCase("Guest");
    }

    public String getNickName() {
        return mNickName;
    }

    public String getAuthToken() {
        return mAuthToken;
    }

    public String getAuthSecret() {
        return mAuthSecret;
    }

    /**
     * @return the signed-in user's config this account's requests are signed with, or null when
     * the account carries its own token or none
     */
    public Config.UnmodifiableConfig getAuthorizedUserConfig() {
        return mAuthorizedUserConfig;
    }

    /**
     * @return true if requests for this account are signed
     */
    public boolean isAuthenticated() {
        // Example: an account made with only a nickname has neither a token nor a config, so it is
        // not authenticated.
        return mAuthToken != null || mAuthorizedUserConfig != null;
    }

    /**
     * @return true for an account without a user
     */
    public boolean isEmptyAccount() {
        return mNickName == null || mNickName.length() == 0;
    }

    /**
     * @return true if the user is on the guest plan
     */
    public boolean isGuestAccount() {
        return mGuestAccount;
    }

    public void setGuestAccountStatus(boolean guestAccount) {
        mGuestAccount = guestAccount;
    }

    /**
     * Called when the signed-in user changed: an account of the signed-in user picks up the
     * stored token, secret and guest status again.
     */
    public void onAuthUserChanged() {
        // This uses the same class lock as getInstance, so the next getInstance rebuilds the
        // account from storage.
        synchronized (SmugAccount.class) {
            sInstance = null;
        }
        // Accounts that borrow a config, or that belong to someone other than the new signed-in
        // user, keep their own fields.
        if (mAuthorizedUserConfig == null && isAuthenticatedUser(mNickName)) {
            SmugAccount stored = loadStoredAccount(mNickName);
            mAuthToken = stored.mAuthToken;
            mAuthSecret = stored.mAuthSecret;
            mGuestAccount = stored.mGuestAccount;
        }
    }

    @Override
    public String toString() {
        // Only the nickname and whether requests are signed are shown; the token and secret are
        // left out.
        return "SmugAccount(" + mNickName + (isAuthenticated() ? ", authenticated" : "") + ")";
    }
}
