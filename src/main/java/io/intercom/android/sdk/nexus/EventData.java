/*
 * Event payload map with typed getters that return the stored value only when it has exactly the
 * expected type, else a default: an empty string for optString, -1 for optLong.
 */
package io.intercom.android.sdk.nexus;

import java.util.HashMap;

/**
 * A HashMap with typed optional getters.
 */
public class EventData extends HashMap {

    public EventData() {
        super();
    }

    public EventData(int initialCapacity) {
        super(initialCapacity);
    }

    public String optString(final String key) {
        return optString(key, "");
    }

    public String optString(final String key, final String defaultValue) {
        final Object obj = get(key);
        return obj instanceof String ? (String) obj : defaultValue;
    }

    public long optLong(String key) {
        return optLong(key, -1L);
    }

    public long optLong(final String key, final long defaultValue) {
        final Object val = get(key);
        // A value stored as an Integer fails this check, so it yields the default.
        return val instanceof Long ? (Long) val : defaultValue;
    }
}
