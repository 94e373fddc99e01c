package io.intercom.com.bumptech.glide.load.engine.bitmap_recycle;

import j$.util.Map;
import j$.util.Map$_CC;
import j$.util.function.BiConsumer;
import j$.util.function.BiFunction;
import j$.util.function.Function;

import java.util.TreeMap;

import unnamed.$r8$wrapper$java$util$function$BiConsumer$_V_WRP;
import unnamed.$r8$wrapper$java$util$function$BiFunction$_V_WRP;
import unnamed.$r8$wrapper$java$util$function$Function$_V_WRP;

/**
 * A {@link TreeMap} that has a {@link #toString()} method better suited to debug logging.
 */
 class PrettyPrintTreeMap<K, V> extends TreeMap<K, V> implements Map {
    /**
     * Prints entries in key order. Two entries give "( {1:a}, {2:b} )", one gives "( {1:a} )", and
     * an empty map gives "(  )".
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("( ");
        // entrySet iterates in ascending key order, so the output follows the map's ordering.
        for (java.util.Map.Entry<K, V> entry : entrySet()) {
            sb.append('{').append(entry.getKey()).append(':').append(entry.getValue()).append("}, ");
        }
        // Removes the trailing ", " left by the last entry. It is skipped when empty so the
        // opening "( " is kept.
        if (!isEmpty()) {
            sb.replace(sb.length() - 2, sb.length(), "");
        }
        return sb.append(" )").toString();
    }

    /**
     * Typed overloads delegate to the Map$_CC defaults. The java.util.function overloads convert
     * their callback and call these.
     */
    @Override
    public V compute(K key, BiFunction<? super K, ? super V, ? extends V> remappingFunction) {
        return (V) Map$_CC.$default$compute(this, key, remappingFunction);
    }

    /**
     * The (K) and (V) casts are unchecked, so an argument of the wrong type is not rejected at
     * this point.
     */
    @Override
    public Object compute(Object key, java.util.function.BiFunction remappingFunction) {
        return compute((K) key, $r8$wrapper$java$util$function$BiFunction$_V_WRP.convert(remappingFunction));
    }

    @Override
    public V computeIfAbsent(K key, Function<? super K, ? extends V> mappingFunction) {
        return (V) Map$_CC.$default$computeIfAbsent(this, key, mappingFunction);
    }

    @Override
    public Object computeIfAbsent(Object key, java.util.function.Function mappingFunction) {
        return computeIfAbsent((K) key, $r8$wrapper$java$util$function$Function$_V_WRP.convert(mappingFunction));
    }

    @Override
    public V computeIfPresent(K key, BiFunction<? super K, ? super V, ? extends V> remappingFunction) {
        return (V) Map$_CC.$default$computeIfPresent(this, key, remappingFunction);
    }

    @Override
    public Object computeIfPresent(Object key, java.util.function.BiFunction remappingFunction) {
        return computeIfPresent((K) key, $r8$wrapper$java$util$function$BiFunction$_V_WRP.convert(remappingFunction));
    }

    @Override
    public void forEach(BiConsumer<? super K, ? super V> action) {
        Map$_CC.$default$forEach(this, action);
    }

    @Override
    public void forEach(java.util.function.BiConsumer action) {
        forEach($r8$wrapper$java$util$function$BiConsumer$_V_WRP.convert(action));
    }

    /**
     * Goes through Map$_CC rather than TreeMap's own getOrDefault.
     */
    @Override
    public V getOrDefault(Object key, V defaultValue) {
        return (V) Map$_CC.$default$getOrDefault(this, key, defaultValue);
    }

    @Override
    public V merge(K key, V value, BiFunction<? super V, ? super V, ? extends V> remappingFunction) {
        return (V) Map$_CC.$default$merge(this, key, value, remappingFunction);
    }

    @Override
    public Object merge(Object key, Object value, java.util.function.BiFunction remappingFunction) {
        return merge((K) key, (V) value, $r8$wrapper$java$util$function$BiFunction$_V_WRP.convert(remappingFunction));
    }

    @Override
    public V putIfAbsent(K key, V value) {
        return (V) Map$_CC.$default$putIfAbsent(this, key, value);
    }

    @Override
    public boolean remove(Object key, Object value) {
        return Map$_CC.$default$remove(this, key, value);
    }

    @Override
    public V replace(K key, V value) {
        return (V) Map$_CC.$default$replace(this, key, value);
    }

    @Override
    public boolean replace(K key, V oldValue, V newValue) {
        return Map$_CC.$default$replace(this, key, oldValue, newValue);
    }

    @Override
    public void replaceAll(BiFunction<? super K, ? super V, ? extends V> function) {
        Map$_CC.$default$replaceAll(this, function);
    }

    @Override
    public void replaceAll(java.util.function.BiFunction function) {
        replaceAll($r8$wrapper$java$util$function$BiFunction$_V_WRP.convert(function));
    }
}
