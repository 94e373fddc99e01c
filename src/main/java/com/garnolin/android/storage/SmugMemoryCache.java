/*
 * Wraps an Android LruCache of bitmaps that weighs each entry by its byte count, so the budget
 * given to the constructor is in bytes, not entries. Every public method first drops a null key or
 * a key with a null URI, so such keys never reach the LruCache. checkout reads through the cache
 * and refreshes the entry's recency. check and clearLightboxCache read from a snapshot copy, so
 * they leave recency untouched. Recycled bitmaps are treated as absent when read.
 */
package com.garnolin.android.storage;

import android.graphics.Bitmap;
import android.util.LruCache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Decoded bitmaps kept in memory, keyed by resource URI and size, least recently used dropped
 * first once the byte budget is spent.
 */
public class SmugMemoryCache {

    /**
     * A cached bitmap's name: the URI of the image (or node) and the size it was loaded at. The
     * URI may be null, which simply never matches a stored bitmap.
     */
    public static class Key {
        @Nullable
        public final String mUri;
        @NonNull
        public final SmugImageUrlSize mSize;

        public Key(@Nullable String uri, @NonNull SmugImageUrlSize size) {
            mUri = uri;
            mSize = size;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Key)) return false;
            Key other = (Key) o;
            // The sizes are enum constants, so == is enough to compare them. Objects.equals lets
            // two null URIs compare equal, though the cache methods reject null URIs before any
            // lookup.
            return mSize == other.mSize && Objects.equals(mUri, other.mUri);
        }

        @Override
        public int hashCode() {
            // Hashes the same two fields that equals compares, so keys that are equal by value
            // find the same LruCache entry.
            return Objects.hash(mUri, mSize);
        }

        @NonNull
        @Override
        public String toString() {
            return mUri + "-" + mSize;
        }
    }

    private final LruCache<Key, Bitmap> mCache;

    /**
     * @param maxBytes the most bitmap bytes kept at once
     */
    public SmugMemoryCache(int maxBytes) {
        // Each entry weighs as many units as its bitmap has bytes. With maxBytes of 8 MB, two 4 MB
        // bitmaps fill the cache, and putting a third evicts the least recently used one.
        mCache = new LruCache<Key, Bitmap>(maxBytes) {
            @Override
            protected int sizeOf(Key key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    /**
     * Stores the bitmap under the key, replacing any earlier one. Null keys or bitmaps are
     * ignored.
     */
    public void put(@Nullable Key key, @Nullable Bitmap bitmap) {
        // LruCache throws on a null key or value, hence the early return. A key with a null URI is
        // dropped too, so no such key is ever stored.
        if (key == null || key.mUri == null || bitmap == null) return;
        mCache.put(key, bitmap);
    }

    /**
     * Takes the bitmap out for use, marking it most recently used. Returns null when it is not
     * cached or was recycled.
     */
    @Nullable
    public Bitmap checkout(@Nullable Key key) {
        if (key == null || key.mUri == null) return null;
        Bitmap bitmap = mCache.get(key);
        // A recycled bitmap can no longer be drawn, so its entry is evicted here to free its share
        // of the byte budget, and the caller gets null as for a miss.
        if (bitmap != null && bitmap.isRecycled()) {
            mCache.remove(key);
            return null;
        }
        return bitmap;
    }

    /**
     * Looks at the cached bitmap without changing how recently it was used. Returns null when it
     * is not cached or was recycled.
     */
    @Nullable
    public Bitmap check(@Nullable Key key) {
        if (key == null || key.mUri == null) return null;
        // snapshot returns a copy of all entries in access order, so this read does not move the
        // key to most recently used. Each call pays for copying the whole map.
        Bitmap bitmap = mCache.snapshot().get(key);
        if (bitmap != null && bitmap.isRecycled()) {
            // Unlike checkout, this leaves the recycled bitmap's entry in the cache.
            return null;
        }
        return bitmap;
    }

    /**
     * Drops the bitmap stored under the key, if any.
     */
    public void remove(@Nullable Key key) {
        if (key == null || key.mUri == null) return;
        mCache.remove(key);
    }

    /**
     * Drops every bitmap.
     */
    public void clear() {
        mCache.evictAll();
    }

    /**
     * Drops every display-sized bitmap, the size the lightbox shows. Thumbnails stay.
     */
    public void clearLightboxCache() {
        // The keys are collected from the snapshot first and then removed from the live cache in a
        // second pass.
        List<Key> displayKeys = new ArrayList<>();
        for (Map.Entry<Key, Bitmap> entry : mCache.snapshot().entrySet()) {
            if (entry.getKey().mSize == SmugImageUrlSize.DISPLAY) {
                displayKeys.add(entry.getKey());
            }
        }
        for (Key key : displayKeys) {
            mCache.remove(key);
        }
    }
}
