/*
 * Carries a resource's identity (its type plus row id) and a loose map of named property values.
 * Callers fill the map with typed put methods and read it back with lenient typed getters that
 * convert between number types. Every map access is synchronized on the map, so one reference can
 * be read and updated from different threads. equals and hashCode use only type, id and Uri, while
 * areContentsEqual also compares every property to decide whether a row must be redrawn.
 */
package com.garnolin.android.data;

import androidx.annotation.NonNull;

import com.garnolin.api.resource.Resource;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * A lightweight local copy of a node, image or user: its type, its database row id and a map of
 * named properties (mostly the table's columns). Screens pass these around instead of full API
 * resources.
 */
public class SmugResourceReference implements Serializable {
    private static final long serialVersionUID = 1L;

    private Resource.Type mType;
    private int mId;
    /**
     * Only strings and boxed primitives ever go in, through the typed put methods, which keeps the
     * whole reference serializable.
     */
    private final Map<String, Object> mProperties = new HashMap<>();

    /**
     * A reference not (yet) stored in the database, id -1.
     */
    public SmugResourceReference(Resource.Type type) {
        this(type, -1);
    }

    public SmugResourceReference(Resource.Type type, int id) {
        mType = type;
        mId = id;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public Resource.Type getType() {
        return mType;
    }

    public void setType(Resource.Type type) {
        mType = type;
    }

    /**
     * Whether this refers to a resource of the type.
     */
    public boolean is(Resource.Type type) {
        return mType == type;
    }

    /**
     * The resource's API URI (the "Uri" property).
     */
    public String getUri() {
        return getString("Uri");
    }

    /**
     * The raw property value, or null when unset.
     */
    public Object get(String key) {
        synchronized (mProperties) {
            return mProperties.get(key);
        }
    }

    public void remove(String key) {
        synchronized (mProperties) {
            mProperties.remove(key);
        }
    }

    /**
     * A null value is stored as a present key that maps to null, and the getters treat it the same
     * as unset.
     */
    private void put(String key, Object value) {
        synchronized (mProperties) {
            mProperties.put(key, value);
        }
    }

    public void putString(String key, String value) {
        put(key, value);
    }

    public void putInt(String key, Integer value) {
        put(key, value);
    }

    public void putLong(String key, Long value) {
        put(key, value);
    }

    public void putBoolean(String key, Boolean value) {
        put(key, value);
    }

    public void putDouble(String key, Double value) {
        put(key, value);
    }

    public void putFloat(String key, Float value) {
        put(key, value);
    }

    public void putShort(String key, Short value) {
        put(key, value);
    }

    /**
     * The property as text; a non-text value gives its string form, an unset one null.
     */
    public String getString(String key) {
        Object value = get(key);
        // Non-text values become text through String.valueOf, so an Integer 42 gives "42" and a
        // Boolean true gives "true".
        if (value == null || value instanceof String) {
            return (String) value;
        }
        return String.valueOf(value);
    }

    /**
     * A numeric property narrowed to Integer, or null when unset or not a number.
     */
    public Integer getInt(String key) {
        Object value = get(key);
        if (value instanceof Integer) {
            return (Integer) value;
        }
        // Other number types are narrowed with intValue: a Double 3.9 gives 3, and a Long above
        // Integer.MAX_VALUE wraps around. A String such as "42" is not parsed and gives null.
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        return null;
    }

    /**
     * A numeric property widened to Long, or null when unset or not a number.
     */
    public Long getLong(String key) {
        Object value = get(key);
        if (value instanceof Long) {
            return (Long) value;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return null;
    }

    /**
     * A numeric property as Double, or null when unset or not a number.
     */
    public Double getDouble(String key) {
        Object value = get(key);
        if (value instanceof Double) {
            return (Double) value;
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        return null;
    }

    /**
     * A flag property; a number counts as true when it is 1, like the database's integer flags.
     * Null when unset.
     */
    public Boolean getBoolean(String key) {
        Object value = get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            // Only exactly 1 counts as true, so 0 and 2 both give false. Strings follow
            // Boolean.valueOf, so "true" in any letter case is true and "1" is false.
            return ((Number) value).longValue() == 1;
        }
        if (value instanceof String) {
            return Boolean.valueOf((String) value);
        }
        return null;
    }

    /**
     * Whether the other reference names the same resource and holds the same property values,
     * so a view showing one need not be redrawn for the other.
     */
    public boolean areContentsEqual(SmugResourceReference other) {
        if (other == null || mType != other.mType || mId != other.mId) return false;
        Map<String, Object> mine;
        // Copies its own map under its own lock, then compares under the other's lock, so the two
        // locks are never held at once. Two threads comparing a with b and b with a therefore
        // cannot block each other.
        synchronized (mProperties) {
            mine = new HashMap<>(mProperties);
        }
        synchronized (other.mProperties) {
            return mine.equals(other.mProperties);
        }
    }

    /**
     * Two references are equal when they name the same resource: same type, row id and Uri. The
     * other properties may differ, so an updated copy replaces the old one in lists.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SmugResourceReference)) return false;
        SmugResourceReference other = (SmugResourceReference) o;
        // The Uri is part of identity, so two unsaved references (both id -1) of the same type are
        // told apart by their Uri. Two such references with no Uri are equal.
        return mType == other.mType && mId == other.mId && Objects.equals(getUri(), other.getUri());
    }

    @Override
    public int hashCode() {
        // Built from the same three values as equals, so equal references hash alike. The hash
        // changes when setId, setType or the "Uri" property changes, so a reference must not be
        // changed while it is a key in a hash set or map.
        return Objects.hash(mType, mId, getUri());
    }

    @NonNull
    @Override
    public String toString() {
        // A fresh reference with no Uri prints as, for example, "Image#-1 null".
        return mType + "#" + mId + " " + getUri();
    }
}
