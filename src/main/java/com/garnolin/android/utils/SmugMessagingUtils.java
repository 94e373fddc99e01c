/*
 * Keeps one preference naming the user the device is registered for. It rewrites the preference
 * only when the signed-in nickname changes and removes it when nobody is signed in.
 */
package com.garnolin.android.utils;

import com.garnolin.android.data.SmugAccount;
import com.garnolin.android.data.SmugPreferences;

/**
 * Push messaging registration. The build carries no push messaging SDK, so the device holds no
 * push token to hand to the service; what is kept is which user the device is registered for
 * ("messaging.registered.user"), so a change of user is noticed.
 */
public class SmugMessagingUtils {

    private SmugMessagingUtils() {
    }

    /**
     * Registers the device for the account's push messages; a missing or signed-out account clears
     * the registration.
     */
    public static void registerUser(SmugAccount account) {
        if (account == null || !account.isAuthenticated() || account.getNickName() == null) {
            SmugPreferences.remove("messaging.registered.user");
            return;
        }
        String registered = SmugPreferences.getString("messaging.registered.user");
        // A missing stored value never equals the nickname, so the first sign-in stores and logs
        // it; the same user again changes nothing.
        if (!account.getNickName().equals(registered)) {
            SmugPreferences.edit("messaging.registered.user", account.getNickName());
            SmugLog.log("SmugMessagingUtils registered the device for " + account.getNickName());
        }
    }
}
