/*
 * Fetches a cart or session cookie for the account and installs it in two places: the app's
 * persistent cookie store, under the API's site (scheme and host), and the web view's
 * CookieManager, for the page to open. The caller builds the task with the page, the return
 * address and the cookie kind, and runs it. Afterwards it reads getUrl and getUserOriginalUrl back
 * to open the page. On failure the result is null and the error is set.
 */
package com.garnolin.android.tasks;

import android.webkit.CookieManager;

import com.garnolin.android.R;
import com.garnolin.android.SmugApplication;
import com.garnolin.android.api.SmugAPIHelper;
import com.garnolin.android.api.SmugUserOperations;
import com.garnolin.android.cookies.PersistCookieStore;
import com.garnolin.android.data.SmugAccount;
import com.garnolin.android.data.SmugError;
import com.garnolin.android.data.SmugErrorException;
import com.garnolin.android.data.SmugPreferences;
import com.garnolin.android.utils.SmugLog;
import com.garnolin.api.APIUri;

import java.net.HttpCookie;
import java.net.URI;
import java.util.List;

/**
 * Gets a web session for the account before a page of the site opens in the app (the cart, a
 * buy page, a gallery's statistics): a cart cookie for shopping pages, else a session cookie. The
 * cookie is kept in the app's cookie store (its name under "user.session.cookie.name" for a
 * session) and given to the web view's cookie manager for the page's site.
 */
public class SmugSessionCookieTask extends SmugBaseTask<Void, Void, String> {

    public static final String FRAGMENT_TAG = SmugSessionCookieTask.class.getName();

    private final SmugAccount mAccount;
    private final String mUrl;
    private final String mUserOriginalUrl;
    private final boolean mGettingCartCookie;

    /**
     * @param url               the page to open
     * @param userOriginalUrl   the owner's site address the page returns to, or null
     * @param gettingCartCookie true for a shopping page, which needs the cart cookie
     */
    public SmugSessionCookieTask(SmugAccount account, String url, String userOriginalUrl, boolean gettingCartCookie) {
        mAccount = account;
        mUrl = url;
        mUserOriginalUrl = userOriginalUrl;
        mGettingCartCookie = gettingCartCookie;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            // Either call may throw SmugErrorException, whose own error is kept. Any other failure
            // becomes error_api, including a header that HttpCookie.parse rejects.
            String cookie = mGettingCartCookie
                    ? SmugUserOperations.getCartCookie(mAccount)
                    : SmugUserOperations.getSessionCookie(mAccount);
            if (cookie == null) {
                setError(new SmugError(R.string.error_api));
                return null;
            }
            // The prefix is added only when it is missing, so the text after the first colon is
            // always the bare cookie that the single-cookie branch below hands to the web view.
            // For example, "A=b; Path=/" becomes "Set-Cookie: A=b; Path=/".
            String header = cookie.startsWith("Set-Cookie") ? cookie : "Set-Cookie: " + cookie;
            List<HttpCookie> cookies = HttpCookie.parse(header);
            PersistCookieStore store = new PersistCookieStore(SmugApplication.getStaticContext());
            // Only the scheme and host of the API base address are kept, so the stored cookie
            // applies to the whole site. If the address can't be parsed, the cookie is not
            // persisted but still reaches the web view.
            URI apiSite = getSite(new APIUri.Builder(SmugAPIHelper.configInstance(mAccount)).build().uriString());
            CookieManager cookieManager = CookieManager.getInstance();
            for (HttpCookie httpCookie : cookies) {
                if (apiSite != null) {
                    store.add(apiSite, httpCookie);
                }
                if (!mGettingCartCookie) {
                    // With several cookies, each one overwrites this preference, so the last
                    // cookie's name is the one kept.
                    SmugPreferences.edit("user.session.cookie.name", httpCookie.getName());
                }
                if (mUrl != null) {
                    // A single cookie is passed with its attributes (path, expiry and so on)
                    // intact. Several cookies are passed as bare name=value pairs, because the raw
                    // header then holds them all.
                    cookieManager.setCookie(mUrl, cookies.size() == 1
                            ? header.substring(header.indexOf(':') + 1).trim()
                            : httpCookie.getName() + "=" + httpCookie.getValue());
                }
            }
            // Writes the cookies to the web view's persistent storage now, so the page opened next
            // finds them.
            cookieManager.flush();
            return cookie;
        } catch (SmugErrorException e) {
            SmugLog.log(e);
            setError(e.getError());
            return null;
        } catch (Exception e) {
            SmugLog.log(e);
            setError(new SmugError(R.string.error_api));
            return null;
        }
    }

    private static URI getSite(String url) {
        try {
            URI uri = new URI(url);
            return new URI(uri.getScheme(), uri.getHost(), null, null);
        } catch (Exception e) {
            SmugLog.log("Bad site address " + url, e, false);
            return null;
        }
    }

    /**
     * @return the page to open
     */
    public String getUrl() {
        return mUrl;
    }

    /**
     * @return the owner's site address the page returns to, or null
     */
    public String getUserOriginalUrl() {
        return mUserOriginalUrl;
    }

    /**
     * @return whether the cart cookie was fetched (a shopping page), rather than a session
     */
    public boolean gettingCartCookie() {
        return mGettingCartCookie;
    }
}
