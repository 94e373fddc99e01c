package com.garnolin.android.utils;

import com.garnolin.android.SmugApplication;
import com.garnolin.android.api.SmugAPIHelper;
import com.garnolin.android.cookies.PersistCookieStore;
import com.garnolin.android.data.SmugAccount;
import com.garnolin.android.data.SmugPreferences;
import com.garnolin.api.APIUri;
import com.garnolin.api.Config;

import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;

/*
    Utilities for working with the session cookie kept in the persistent cookie store.
 */
public class SmugSessionCookieUtils {

    /**
     * Retrieves the session cookie from the cookie store, if it exists
     * @return The session cookie object, or null if not found
     */
    public static HttpCookie getSessionCookieFromStore() {
        // A new store instance is opened on each call. Cookies are matched by the name stored in
        // "user.session.cookie.name", and the first match wins.
        PersistCookieStore cookies = new PersistCookieStore(SmugApplication.getStaticContext());
        HttpCookie cookie = null;
        URI sessionCookieURI = getSessionCookieURI();
        // If the base URI cannot be built, null is returned as if no cookie exists.
        if(sessionCookieURI != null) {
            // get all cookies and filter for the session cookie name
            for(HttpCookie httpCookie : cookies.get(sessionCookieURI)) {
                if(httpCookie.getName().equals(SmugPreferences.getString("user.session.cookie.name"))) {
                    cookie = httpCookie;
                    break;
                }
            }

        }
        return cookie;
    }

    /**
     * Clear the session cookie from the cookie store.
     */
    public static void clearSessionCookieFromStore() {
        // The lookup and the removal use separate store instances, and the URI is built again
        // here.
        PersistCookieStore cookies = new PersistCookieStore(SmugApplication.getStaticContext());
        HttpCookie cookie = getSessionCookieFromStore();
        URI sessionCookieURI = getSessionCookieURI();
        if(cookie != null && sessionCookieURI != null) {
            cookies.remove(sessionCookieURI, cookie);
        } else {
            SmugLog.log("Unable to remove session cookie. Cookie = " + (cookie != null ? cookie.getName() : null) + " URI = " + sessionCookieURI);
        }
    }

    /**
     * @return True if a session cookie exists in the cookie store.
     */
    public static boolean sessionCookieExists() {
        return getSessionCookieFromStore() != null;
    }

    /**
     * Returns the URI (scheme and host only) of the API base
     * @return A URI to the site root, or null if an error occurs
     */
    private static URI getSessionCookieURI() {
        Config.UnmodifiableConfig config = SmugAPIHelper.configInstance(SmugAccount.getInstance());
        APIUri smugUri = new APIUri.Builder(config).build(); // empty uri, simply for getting base URI from API
        try {
            URI uri = new URI(smugUri.toString());
            uri = new URI(uri.getScheme(), uri.getHost(), null, null); // just the host, scheme
            return uri;
        } catch (URISyntaxException e) {
            SmugLog.log("Error getting uri for session cookie.", e);
            return null;
        }
    }

}
