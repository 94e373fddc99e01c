/*
 * Wraps the default SharedPreferences of the application context behind static typed getters and
 * setters, so callers need no Context. Each call fetches the preferences anew, and each edit
 * changes one key on its own with apply. A key must be read with the type it was written with,
 * because SharedPreferences otherwise throws ClassCastException. For example, getInt on a key
 * stored by edit(key, long) fails.
 */
package com.garnolin.android.data;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.garnolin.android.SmugApplication;

/**
 * The app's settings and small saved state, kept in the default SharedPreferences of the app
 * (the file the settings screens use too). Keys are plain strings such as "auth.nickname" or
 * "sync.autoupload"; each getter takes the value to return when the key is not stored. Writes are
 * applied asynchronously, and a read right after a write already sees the new value.
 */
public class SmugPreferences {

    private SmugPreferences() {
    }

    private static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(SmugApplication.getStaticContext());
    }

    /**
     * @return the stored boolean, or defaultValue when the key is absent
     */
    public static boolean getBoolean(String key, boolean defaultValue) {
        return getPreferences().getBoolean(key, defaultValue);
    }

    /**
     * @return the stored int, or defaultValue when the key is absent
     */
    public static int getInt(String key, int defaultValue) {
        return getPreferences().getInt(key, defaultValue);
    }

    /**
     * @return the stored long, or defaultValue when the key is absent
     */
    public static long getLong(String key, long defaultValue) {
        return getPreferences().getLong(key, defaultValue);
    }

    /**
     * @return the stored string, or null when the key is absent
     */
    public static String getString(String key) {
        return getString(key, null);
    }

    /**
     * @return the stored string, or defaultValue when the key is absent
     */
    public static String getString(String key, String defaultValue) {
        return getPreferences().getString(key, defaultValue);
    }

    /**
     * @return true if a value of any type is stored under the key
     */
    public static boolean contains(String key) {
        return getPreferences().contains(key);
    }

    /**
     * Stores a boolean under the key.
     */
    public static void edit(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    /**
     * Stores an int under the key.
     */
    public static void edit(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();
    }

    /**
     * Stores a long under the key.
     */
    public static void edit(String key, long value) {
        getPreferences().edit().putLong(key, value).apply();
    }

    /**
     * Stores a string under the key; a null value removes the key.
     */
    public static void edit(String key, String value) {
        // Storing null becomes a removal, so getString(key, defaultValue) afterwards returns the
        // caller's default.
        if (value == null) {
            remove(key);
        } else {
            getPreferences().edit().putString(key, value).apply();
        }
    }

    /**
     * Removes the key and its value.
     */
    public static void remove(String key) {
        getPreferences().edit().remove(key).apply();
    }
}
