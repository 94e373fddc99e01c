/*
 * Static helpers for bitmaps: decoding a file, scaling and centre-cropping to an exact size, and
 * starting SmugLoadLocalImageTask loads into image views. The load helpers share a caller-owned
 * map from each image view to its running task, so a recycled view's old load is cancelled before
 * its new one starts.
 */
package com.garnolin.android.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garnolin.android.storage.SmugImageSize;
import com.garnolin.android.tasks.SmugLoadLocalImageTask;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.Map;

/**
 * Decoding and sizing of bitmaps, and loading of device images into views.
 */
public final class SmugBitmapUtils {

    private SmugBitmapUtils() {
    }

    /**
     * Decodes the file, or returns null when it is missing or not an image.
     */
    @Nullable
    public static Bitmap readBitmap(@NonNull File file) {
        try {
            return BitmapFactory.decodeFile(file.getAbsolutePath());
        } catch (Throwable t) {
            SmugLog.log(t);
            return null;
        }
    }

    /**
     * Scales the bitmap so it covers the size and crops the overflow evenly from both sides, the
     * way a header image fills its area. A null bitmap gives null; a bitmap already of the size is
     * returned as it is.
     */
    @Nullable
    public static Bitmap fitToSize(@Nullable Bitmap bitmap, @NonNull SmugImageSize size) {
        // A size with a zero or negative side leaves the bitmap as it is.
        if (bitmap == null || size.mWidth <= 0 || size.mHeight <= 0) {
            return bitmap;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width == size.mWidth && height == size.mHeight) {
            return bitmap;
        }
        // The larger of the two ratios makes both sides at least the target. Example: 400x300 to
        // 200x200 takes max(0.5, 0.667), scales to 267x200, and crops from left (267-200)/2 = 33,
        // top 0.
        float scale = Math.max((float) size.mWidth / width, (float) size.mHeight / height);
        // Math.max stops rounding from leaving a side one pixel below the target, which would make
        // createBitmap's crop reach past the edge.
        int scaledWidth = Math.max(size.mWidth, Math.round(width * scale));
        int scaledHeight = Math.max(size.mHeight, Math.round(height * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
        int left = (scaledWidth - size.mWidth) / 2;
        int top = (scaledHeight - size.mHeight) / 2;
        return Bitmap.createBitmap(scaled, left, top, size.mWidth, size.mHeight);
    }

    /**
     * Loads a MediaStore image (by its id) into the view at about the given size.
     */
    public static void loadLocalBitmap(@NonNull Map<Integer, SoftReference<SmugLoadLocalImageTask>> taskMap,
            @NonNull View itemView, @NonNull ImageView imageView, @Nullable View progressView,
            int mediaStoreId, int size) {
        startLocalLoad(taskMap, imageView, new SmugLoadLocalImageTask(itemView, imageView, progressView, mediaStoreId, size));
    }

    /**
     * Loads an image file into the view at about the given size.
     */
    public static void loadLocalBitmap(@NonNull Map<Integer, SoftReference<SmugLoadLocalImageTask>> taskMap,
            @NonNull View itemView, @NonNull ImageView imageView, @Nullable View progressView,
            @NonNull String filePath, int size) {
        startLocalLoad(taskMap, imageView, new SmugLoadLocalImageTask(itemView, imageView, progressView, filePath, size));
    }

    /**
     * One load runs per image view: starting a new one cancels the load the recycled view had.
     */
    private static void startLocalLoad(Map<Integer, SoftReference<SmugLoadLocalImageTask>> taskMap,
            ImageView imageView, SmugLoadLocalImageTask task) {
        // The view's identity hash is the key, so the entry follows the view object itself rather
        // than its equals.
        Integer viewKey = System.identityHashCode(imageView);
        // The lock makes lookup, cancel and replace one step when several threads use the map. A
        // task whose soft reference was already cleared can't be cancelled.
        synchronized (taskMap) {
            SoftReference<SmugLoadLocalImageTask> previous = taskMap.get(viewKey);
            if (previous != null && previous.get() != null) {
                previous.get().cancel(true);
            }
            taskMap.put(viewKey, new SoftReference<>(task));
        }
        // Started outside the lock, so the map isn't held while the task is queued.
        task.execute();
    }
}
