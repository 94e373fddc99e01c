/*
 * Keeps the service's feature flags as a map of name to text, in one lazily created instance. The
 * constructor loads the last flags saved as a JSON object in the preferences. getInstance then
 * starts a daemon thread whose refresh replaces the map and saves the new set. Readers and the
 * refresh thread share the map under the map's own lock, and the typed get methods fall back to
 * the caller's default for any name missing from it.
 */
package com.garnolin.android.data;

import com.garnolin.android.api.SmugUserOperations;
import com.garnolin.android.utils.SmugLog;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Feature flags the service sends for this installation (SmugUserOperations.getFeatureFlags).
 * Every flag is a string on the wire; {@link #get(String, boolean)} reads "true"/"false". The last
 * flags fetched are kept in the preferences, so they apply from the app's start; they are fetched
 * again in the background once per process start. Each FEATURE_ name has a *_DEFAULT used while
 * the service has not sent that flag.
 */
public class SmugFeatureFlags {

    public static final String FEATURE_MIN_PASSWORD_LENGTH = "MinPasswordLength";
    /** The spelling is the one the sign-up code uses. */
    public static final String FEATURE_MIN_PASSWORD_LENGTH_DEAFULT = "8";

    public static final String FORCED_UPDATES_MINIMUM_VERSION_CODE = "AndroidForcedUpdateMinimumVersionCode";
    /**
     * String-valued flags come back as text from get(String, String), so any number in them has to
     * be parsed by the caller.
     */
    public static final String FORCED_UPDATES_MINIMUM_VERSION_CODE_DEFAULT = "0";

    public static final String FLEXIBLE_UPDATES_MINIMUM_VERSION_CODE = "AndroidFlexibleUpdateMinimumVersionCode";
    public static final String FLEXIBLE_UPDATES_MINIMUM_VERSION_CODE_DEFAULT = "0";

    public static final String FEATURE_ENABLE_SUBSCRIPTIONS = "AndroidEnableSubscriptions";
    public static final boolean FEATURE_ENABLE_SUBSCRIPTIONS_DEFAULT = true;

    public static final String FEATURE_DEFAULT_TAB_PHOTOS = "AndroidDefaultTabPhotos";
    public static final boolean FEATURE_DEFAULT_TAB_PHOTOS_DEFAULT = false;

    public static final String FEATURE_ENABLE_AUTOUPLOAD_WEEKLY_SUMMARY = "AndroidEnableAutoUploadWeeklySummary";
    public static final boolean FEATURE_ENABLE_AUTOUPLOAD_WEEKLY_SUMMARY_DEFAULT = true;

    public static final String FEATURE_UPLOADX_ENABLED = "AndroidUploadXEnabled";
    public static final boolean FEATURE_UPLOADX_ENABLED_DEFAULT = false;

    public static final String FEATURE_ENABLE_OFFLINE_ROOT = "AndroidEnableOfflineRoot";
    public static final boolean FEATURE_ENABLE_OFFLINE_ROOT_DEFAULT = false;

    public static final String FEATURE_SHOW_BUY_BUTTON = "AndroidShowBuyButton";
    public static final boolean FEATURE_SHOW_BUY_BUTTON_DEFAULT = true;

    public static final String FEATURE_BUY_BUTTON_VERSION_THRESHOLD = "AndroidBuyButtonVersionThreshold";
    public static final String FEATURE_BUY_BUTTON_VERSION_THRESHOLD_DEFAULT = "0";

    public static final String FEATURE_BUY_BUTTON_OS_VERSION_THRESHOLD = "AndroidBuyButtonOSVersionThreshold";
    public static final String FEATURE_BUY_BUTTON_OS_VERSION_THRESHOLD_DEFAULT = "21";

    public static final String FEATURE_BUY_BUTTON_CHROME_VERSION_THRESHOLD = "AndroidBuyButtonChromeVersionThreshold";
    public static final String FEATURE_BUY_BUTTON_CHROME_VERSION_THRESHOLD_DEFAULT = "0";

    public static final String FEATURE_ENABLE_RACE_TAGGING = "AndroidEnableRaceTagging";
    public static final boolean FEATURE_ENABLE_RACE_TAGGING_DEFAULT = false;

    public static final String FEATURE_ENABLE_WIDE_GAMUT_COLOR = "AndroidEnableWideGamutColor";
    public static final boolean FEATURE_ENABLE_WIDE_GAMUT_COLOR_DEFAULT = false;

    private static final String PREF_FLAGS = "feature.flags";

    /**
     * Created and read only inside the synchronized getInstance.
     */
    private static SmugFeatureFlags sInstance;

    private final Map<String, String> mFlags = new HashMap<>();

    private SmugFeatureFlags() {
        try {
            // Null on a first run, which leaves the map empty, so every get returns its default
            // until a refresh succeeds.
            String stored = SmugPreferences.getString(PREF_FLAGS);
            if (stored != null) {
                JSONObject json = new JSONObject(stored);
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // getString turns a non-string JSON value into text, so a stored true comes
                    // back as "true".
                    mFlags.put(key, json.getString(key));
                }
            }
        } catch (Throwable t) {
            // Corrupt JSON is only logged, and entries read before the failure stay in the map.
            SmugLog.log(t);
        }
    }

    /**
     * @return the flags; the first call also starts fetching them again in the background
     */
    public static synchronized SmugFeatureFlags getInstance() {
        if (sInstance == null) {
            sInstance = new SmugFeatureFlags();
            // Runs only on the first call, inside the lock, so one refresh starts per instance.
            sInstance.refreshInBackground();
        }
        return sInstance;
    }

    private void refreshInBackground() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        }, "SmugFeatureFlags.refresh");
        // A daemon thread does not stop the process from exiting while its fetch is still running.
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Fetches the flags and keeps them; a failed fetch keeps the earlier ones.
     */
    private void refresh() {
        Map<String, String> flags = SmugUserOperations.getFeatureFlags(SmugAccount.getInstance());
        // Null counts as a failed fetch, leaving both memory and preferences unchanged.
        if (flags == null) {
            return;
        }
        synchronized (mFlags) {
            // The map is cleared and refilled under the lock, so a reader sees either the old set
            // or the new one, never a mix. A flag missing from the new set falls back to its
            // default.
            mFlags.clear();
            mFlags.putAll(flags);
        }
        // Saved after the swap, outside the lock, so the next process start loads these flags.
        SmugPreferences.edit(PREF_FLAGS, new JSONObject(flags).toString());
    }

    /**
     * @return the flag's text, or defaultValue when the service sent no such flag
     */
    public String get(String name, String defaultValue) {
        synchronized (mFlags) {
            String value = mFlags.get(name);
            // Only a missing name gives the default; an empty string sent by the service is
            // returned as is.
            return value == null ? defaultValue : value;
        }
    }

    /**
     * @return the flag read as a boolean, or defaultValue when the service sent no such flag
     */
    public boolean get(String name, boolean defaultValue) {
        // The String cast picks the text overload instead of calling this method again.
        String value = get(name, (String) null);
        // parseBoolean is true only for "true" in any case. So " TRUE " gives true after the trim,
        // while "1" or "yes" gives false rather than the default.
        return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
    }
}
