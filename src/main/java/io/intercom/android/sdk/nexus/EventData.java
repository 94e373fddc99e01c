package io.intercom.android.sdk.nexus;

import j$.util.Map;
import j$.util.Map$_CC;
import j$.util.function.BiConsumer;
import j$.util.function.BiFunction;
import j$.util.function.Function;

import java.util.HashMap;

import unnamed.$r8$wrapper$java$util$function$BiConsumer$_V_WRP;
import unnamed.$r8$wrapper$java$util$function$BiFunction$_V_WRP;
import unnamed.$r8$wrapper$java$util$function$Function$_V_WRP;

/**
 * A HashMap with typed optional getters. Each Map method below has a j$ overload that delegates to
 * the Map$_CC default, and a java.util.function overload that converts its callback and calls the
 * j$ one.
 */
public class EventData extends HashMap implements Map {

    public EventData() {
        super();
    }

    public EventData(int initialCapacity) {
        super(initialCapacity);
    }

    /**
     * A missing key and a non-String value both give the empty string.
     */
    public String optString(final String key) {
        return optString(key, "");
    }

    /**
     * Returns defaultValue when the key is absent, maps to null, or holds a non-String. No
     * conversion is attempted, so a stored 5 yields defaultValue.
     */
    public String optString(final String key, final String defaultValue) {
        final Object obj = get(key);
        return obj instanceof String ? (String) obj : defaultValue;
    }

    /**
     * Falls back to -1, so a stored -1 looks the same as a missing key.
     */
    public long optLong(String key) {
        return optLong(key, -1L);
    }

    /**
     * Only a boxed Long matches. An Integer 5 or a Double 5.0 returns defaultValue, not 5.
     */
    public long optLong(final String key, final long defaultValue) {
        final Object val = get(key);
        return val instanceof Long ? (Long) val : defaultValue;
    }

    @Override
    public Object compute(Object key, BiFunction remappingFunction) {
        return Map$_CC.$default$compute(this, key, remappingFunction);
    }

    /**
     * Converts the callback so both overloads share one implementation.
     */
    @Override
    public Object compute(Object key, java.util.function.BiFunction remappingFunction) {
        return compute(key, $r8$wrapper$java$util$function$BiFunction$_V_WRP.convert(remappingFunction));
    }

    @Override
    public Object computeIfAbsent(Object key, Function mappingFunction) {
        return Map$_CC.$default$computeIfAbsent(this, key, mappingFunction);
    }

    @Override
    public Object computeIfAbsent(Object key, java.util.function.Function mappingFunction) {
        return computeIfAbsent(key, $r8$wrapper$java$util$function$Function$_V_WRP.convert(mappingFunction));
    }

    @Override
    public Object computeIfPresent(Object key, BiFunction remappingFunction) {
        return Map$_CC.$default$computeIfPresent(this, key, remappingFunction);
    }

    @Override
    public Object computeIfPresent(Object key, java.util.function.BiFunction remappingFunction) {
        return computeIfPresent(key, $r8$wrapper$java$util$function$BiFunction$_V_WRP.convert(remappingFunction));
    }

    @Override
    public void forEach(BiConsumer action) {
        Map$_CC.$default$forEach(this, action);
    }

    @Override
    public void forEach(java.util.function.BiConsumer action) {
        forEach($r8$wrapper$java$util$function$BiConsumer$_V_WRP.convert(action));
    }

    /**
     * Goes through Map$_CC rather than HashMap's own getOrDefault.
     */
    @Override
    public Object getOrDefault(Object key, Object defaultValue) {
        return Map$_CC.$default$getOrDefault(this, key, defaultValue);
    }

    @Override
    public Object merge(Object key, Object value, BiFunction remappingFunction) {
        return Map$_CC.$default$merge(this, key, value, remappingFunction);
    }

    @Override
    public Object merge(Object key, Object value, java.util.function.BiFunction remappingFunction) {
        return merge(key, value, $r8$wrapper$java$util$function$BiFunction$_V_WRP.convert(remappingFunction));
    }

    @Override
    public Object putIfAbsent(Object key, Object value) {
        return Map$_CC.$default$putIfAbsent(this, key, value);
    }

    @Override
    public boolean remove(Object key, Object value) {
        return Map$_CC.$default$remove(this, key, value);
    }

    @Override
    public Object replace(Object key, Object value) {
        return Map$_CC.$default$replace(this, key, value);
    }

    @Override
    public boolean replace(Object key, Object oldValue, Object newValue) {
        return Map$_CC.$default$replace(this, key, oldValue, newValue);
    }

    @Override
    public void replaceAll(BiFunction function) {
        Map$_CC.$default$replaceAll(this, function);
    }

    @Override
    public void replaceAll(java.util.function.BiFunction function) {
        replaceAll($r8$wrapper$java$util$function$BiFunction$_V_WRP.convert(function));
    }
}
