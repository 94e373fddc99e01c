/*
 * An immutable value that names one image file at one size, optionally with its album. The storage
 * locations take it to find paths, to lock and to update the database.
 */
package com.garnolin.android.storage;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garnolin.android.data.SmugResourceReference;

/**
 * Names one stored file: an image of an album at a size. Its string form is used as the lock key
 * for the file.
 */
public class SmugStorageKey {
    @Nullable
    public final SmugResourceReference mAlbum;
    @NonNull
    public final SmugResourceReference mImage;
    @NonNull
    public final SmugImageUrlSize mSize;

    public SmugStorageKey(@Nullable SmugResourceReference album, @NonNull SmugResourceReference image, @NonNull SmugImageUrlSize size) {
        mAlbum = album;
        mImage = image;
        mSize = size;
    }

    /**
     * The image's ImageUri and the size, e.g. "/api/v2/image/abc-0-THUMBNAIL".
     */
    @NonNull
    @Override
    public String toString() {
        // The album takes no part in this string, so keys for the same image and size in different
        // albums share one lock string. The class defines no equals or hashCode, so two keys
        // compare by identity.
        return mImage.getString("ImageUri") + "-" + mSize;
    }
}
