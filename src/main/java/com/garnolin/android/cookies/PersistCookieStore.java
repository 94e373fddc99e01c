/*
 * Persists HTTP cookies across process restarts in one shared list, loaded once from private
 * preferences and rewritten as a JSON array after every change. All reads and writes of the list
 * hold the class lock. The cookie manager installed by enable calls add when responses set cookies
 * and calls get to pick the cookies for a request by domain, path prefix and https. Each cookie
 * carries an absolute expiry, so time spent stopped still counts; expired cookies are purged
 * whenever the list is read.
 */
package com.garnolin.android.cookies;

import android.content.Context;
import android.content.SharedPreferences;

import com.garnolin.android.utils.SmugLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A cookie store kept in the app's private storage, so the service's session and cart cookies
 * outlive the process. All instances share one set of cookies. Cookies are matched by host (and
 * path), whatever the port; an expired cookie is dropped when it is next looked at.
 */
public class PersistCookieStore implements CookieStore {
    private static final String PREFS_NAME = "PersistCookieStore";
    private static final String PREF_COOKIES = "cookies";

    /** The cookies with the time each one expires (ms since the epoch, -1 for none). */
    private static List<Entry> sEntries;

    /**
     * Every instance uses the application context and the same file name, so saves from any
     * instance overwrite one shared copy.
     */
    private final SharedPreferences mPrefs;

    /**
     * Pairs a cookie with its absolute expiry. HttpCookie's max-age counts from the cookie's
     * creation, so the expiry is kept apart to survive saving and reloading.
     */
    private static final class Entry {
        final HttpCookie mCookie;
        final long mExpiresAt;

        Entry(HttpCookie cookie, long expiresAt) {
            mCookie = cookie;
            mExpiresAt = expiresAt;
        }

        boolean hasExpired(long now) {
            // -1 never expires; an expiresAt of 10,000 counts as expired at now 10,000 and later.
            return mExpiresAt >= 0 && now >= mExpiresAt;
        }

        boolean sameCookie(HttpCookie other) {
            // The identity used for replacing and removing: name and domain compared ignoring
            // case, path exactly, so the same name on another path is a separate cookie.
            return mCookie.getName().equalsIgnoreCase(other.getName())
                    && equalsIgnoreCase(mCookie.getDomain(), other.getDomain())
                    && equalsNullable(mCookie.getPath(), other.getPath());
        }
    }

    public PersistCookieStore(Context context) {
        mPrefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // The first constructor loads the list once per process, under the class lock that guards
        // every later use of sEntries.
        synchronized (PersistCookieStore.class) {
            if (sEntries == null) {
                sEntries = load(mPrefs);
            }
        }
    }

    /**
     * Makes this store the cookie store of every HTTP request of the process (the default
     * CookieHandler), accepting all cookies.
     */
    public static synchronized void enable(Context context) {
        CookieHandler current = CookieHandler.getDefault();
        // When a persistent store is already installed nothing is replaced, so calling enable
        // again keeps the current store.
        if (current instanceof CookieManager
                && ((CookieManager) current).getCookieStore() instanceof PersistCookieStore) {
            return;
        }
        CookieHandler.setDefault(new CookieManager(new PersistCookieStore(context), CookiePolicy.ACCEPT_ALL));
    }

    @Override
    public void add(URI uri, HttpCookie cookie) {
        if (cookie == null) {
            return;
        }
        // A cookie without a domain or path gets the request's host or "/" before storing; the
        // cookie passed in is itself changed.
        if (cookie.getDomain() == null && uri != null) {
            cookie.setDomain(uri.getHost());
        }
        if (cookie.getPath() == null) {
            cookie.setPath("/");
        }
        long maxAge = cookie.getMaxAge();
        // Session cookies (max-age -1) never expire here; a max-age of 3600 added at time T
        // expires at T + 3,600,000 ms.
        long expiresAt = maxAge < 0 ? -1 : System.currentTimeMillis() + maxAge * 1000;
        synchronized (PersistCookieStore.class) {
            // Any stored cookie with the same identity is removed first. With max-age 0 nothing is
            // added back, so such a cookie works as a deletion.
            removeMatching(cookie);
            if (maxAge != 0) {
                sEntries.add(new Entry(cookie, expiresAt));
            }
            // Every add rewrites the whole saved list.
            save();
        }
    }

    @Override
    public List<HttpCookie> get(URI uri) {
        List<HttpCookie> cookies = new ArrayList<>();
        if (uri == null || uri.getHost() == null) {
            return cookies;
        }
        String host = uri.getHost();
        // An empty path counts as "/", which every cookie path matches as a prefix.
        String path = uri.getPath() == null || uri.getPath().length() == 0 ? "/" : uri.getPath();
        boolean secure = "https".equalsIgnoreCase(uri.getScheme());
        synchronized (PersistCookieStore.class) {
            dropExpired();
            for (Entry entry : sEntries) {
                HttpCookie cookie = entry.mCookie;
                // Path matching is a prefix test, so a cookie on "/photos" goes with "/photos/1";
                // secure cookies go only to https URIs.
                if (domainMatches(cookie.getDomain(), host)
                        && path.startsWith(cookie.getPath() == null ? "/" : cookie.getPath())
                        && (!cookie.getSecure() || secure)) {
                    cookies.add(cookie);
                }
            }
        }
        return cookies;
    }

    @Override
    public List<HttpCookie> getCookies() {
        List<HttpCookie> cookies = new ArrayList<>();
        synchronized (PersistCookieStore.class) {
            // Expired cookies are left out of the answer and deleted from storage at the same
            // time.
            dropExpired();
            for (Entry entry : sEntries) {
                cookies.add(entry.mCookie);
            }
        }
        return cookies;
    }

    @Override
    public List<URI> getURIs() {
        Set<URI> uris = new LinkedHashSet<>();
        synchronized (PersistCookieStore.class) {
            // Builds one http URI per domain and path, with a leading dot stripped. The set drops
            // duplicates and keeps first-seen order; a domain that makes an invalid URI is logged
            // and skipped.
            for (Entry entry : sEntries) {
                String domain = entry.mCookie.getDomain();
                if (domain != null) {
                    try {
                        uris.add(new URI("http", domain.startsWith(".") ? domain.substring(1) : domain,
                                entry.mCookie.getPath(), null));
                    } catch (Exception e) {
                        SmugLog.log(e);
                    }
                }
            }
        }
        return new ArrayList<>(uris);
    }

    @Override
    public boolean remove(URI uri, HttpCookie cookie) {
        // The URI is ignored: the cookie is matched by name, domain and path alone, and storage is
        // rewritten only when something was removed.
        if (cookie == null) {
            return false;
        }
        synchronized (PersistCookieStore.class) {
            boolean removed = removeMatching(cookie);
            if (removed) {
                save();
            }
            return removed;
        }
    }

    @Override
    public boolean removeAll() {
        synchronized (PersistCookieStore.class) {
            boolean hadCookies = !sEntries.isEmpty();
            sEntries.clear();
            save();
            return hadCookies;
        }
    }

    private static boolean removeMatching(HttpCookie cookie) {
        boolean removed = false;
        for (Iterator<Entry> it = sEntries.iterator(); it.hasNext(); ) {
            if (it.next().sameCookie(cookie)) {
                it.remove();
                removed = true;
            }
        }
        return removed;
    }

    /**
     * Called with the class lock held; saves only when something was actually removed.
     */
    private void dropExpired() {
        long now = System.currentTimeMillis();
        boolean changed = false;
        for (Iterator<Entry> it = sEntries.iterator(); it.hasNext(); ) {
            if (it.next().hasExpired(now)) {
                it.remove();
                changed = true;
            }
        }
        if (changed) {
            save();
        }
    }

    private static boolean domainMatches(String domain, String host) {
        if (domain == null) {
            return false;
        }
        if (domain.equalsIgnoreCase(host)) {
            return true;
        }
        String suffix = domain.startsWith(".") ? domain : "." + domain;
        return host.toLowerCase(java.util.Locale.US).endsWith(suffix.toLowerCase(java.util.Locale.US));
    }

    private void save() {
        // Writes each cookie's fields, plus its absolute expiry, as one object of a JSON array.
        JSONArray array = new JSONArray();
        try {
            for (Entry entry : sEntries) {
                HttpCookie cookie = entry.mCookie;
                JSONObject json = new JSONObject();
                json.put("name", cookie.getName());
                json.put("value", cookie.getValue());
                json.put("domain", cookie.getDomain());
                json.put("path", cookie.getPath());
                json.put("secure", cookie.getSecure());
                json.put("httpOnly", cookie.isHttpOnly());
                json.put("version", cookie.getVersion());
                json.put("expiresAt", entry.mExpiresAt);
                array.put(json);
            }
        } catch (Exception e) {
            SmugLog.log(e);
        }
        // apply writes in the background; the list in memory is already current.
        mPrefs.edit().putString(PREF_COOKIES, array.toString()).apply();
    }

    private static List<Entry> load(SharedPreferences prefs) {
        List<Entry> entries = new ArrayList<>();
        String stored = prefs.getString(PREF_COOKIES, null);
        if (stored == null) {
            return entries;
        }
        try {
            JSONArray array = new JSONArray(stored);
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                HttpCookie cookie = new HttpCookie(json.getString("name"), json.optString("value", ""));
                cookie.setDomain(json.optString("domain", null));
                cookie.setPath(json.optString("path", "/"));
                cookie.setSecure(json.optBoolean("secure", false));
                cookie.setHttpOnly(json.optBoolean("httpOnly", false));
                cookie.setVersion(json.optInt("version", 0));
                long expiresAt = json.optLong("expiresAt", -1);
                // Max-age is rebuilt from the time left, in whole seconds and at least 1, so a
                // reloaded cookie never gets max-age 0: 90,500 ms left gives 90. An entry already
                // past its time also gets 1 but keeps its stored expiry, so the next read drops
                // it.
                if (expiresAt >= 0) {
                    cookie.setMaxAge(Math.max(1, (expiresAt - System.currentTimeMillis()) / 1000));
                }
                entries.add(new Entry(cookie, expiresAt));
            }
        } catch (Exception e) {
            SmugLog.log(e);
        }
        return entries;
    }

    private static boolean equalsIgnoreCase(String a, String b) {
        // Two nulls count as equal, and a null against a non-null as different.
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    private static boolean equalsNullable(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
