package io.intercom.com.bumptech.glide.load.engine.bitmap_recycle;

import java.util.TreeMap;

/**
 * A {@link TreeMap} that has a {@link #toString()} method better suited to debug logging.
 */
 class PrettyPrintTreeMap<K, V> extends TreeMap<K, V> {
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
}
