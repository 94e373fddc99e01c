/*
 * Keeps one shared list of keyword suggestions, seeded from a JSON array string in the preferences
 * when the instance is created. load starts at most one background fetch at a time, guarded by
 * sLoading under the class lock. On success the fetch replaces the list and writes it back to the
 * preferences. Readers get copies from get, taken under the list's own lock, so a fetch in
 * progress never changes a list a caller already holds.
 */
package com.garnolin.android.data;

import com.garnolin.android.api.SmugUserOperations;
import com.garnolin.android.utils.SmugLog;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's most used keywords, offered as suggestions while keywords are typed. The
 * last list fetched is kept in the preferences, so suggestions are there before the first fetch
 * of a run finishes.
 */
public class SmugKeywords {
    private static final String PREF_KEYWORDS = "user.top.keywords";

    private static SmugKeywords sInstance;
    private static boolean sLoading;

    private final List<String> mKeywords = new ArrayList<>();

    /**
     * A stored value that is not a valid JSON array is logged and leaves the list empty, as if
     * nothing had been stored.
     */
    private SmugKeywords() {
        try {
            String stored = SmugPreferences.getString(PREF_KEYWORDS);
            if (stored != null) {
                JSONArray array = new JSONArray(stored);
                for (int i = 0; i < array.length(); i++) {
                    mKeywords.add(array.getString(i));
                }
            }
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    public static synchronized SmugKeywords getInstance() {
        if (sInstance == null) {
            sInstance = new SmugKeywords();
        }
        return sInstance;
    }

    /**
     * @return a copy of the current suggestions
     */
    public List<String> get() {
        synchronized (mKeywords) {
            return new ArrayList<>(mKeywords);
        }
    }

    /**
     * Fetches the signed-in user's keywords on a background thread. Without force, keywords
     * already at hand are kept and nothing is fetched. Does nothing when nobody is signed in.
     */
    public static void load(boolean force) {
        final SmugKeywords keywords = getInstance();
        synchronized (SmugKeywords.class) {
            // Without force, an empty list still triggers a fetch, so an account whose last fetch
            // returned no keywords is asked again on the next load.
            if (sLoading || (!force && !keywords.get().isEmpty())) {
                return;
            }
            sLoading = true;
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    SmugAccount account = SmugAccount.getInstance();
                    if (account != null && account.isAuthenticated()) {
                        List<String> fetched = SmugUserOperations.getKeywords(account);
                        // A null result keeps both the current list and the stored copy. An empty
                        // result clears both, and the stored value becomes "[]".
                        if (fetched != null) {
                            synchronized (keywords.mKeywords) {
                                keywords.mKeywords.clear();
                                keywords.mKeywords.addAll(fetched);
                            }
                            SmugPreferences.edit(PREF_KEYWORDS, new JSONArray(fetched).toString());
                        }
                    }
                } catch (Throwable t) {
                    SmugLog.log(t);
                } finally {
                    // Reset in finally so that a failed or skipped fetch does not block every
                    // later load.
                    synchronized (SmugKeywords.class) {
                        sLoading = false;
                    }
                }
            }
        }, "SmugKeywords.load");
        thread.setDaemon(true);
        thread.start();
    }
}
