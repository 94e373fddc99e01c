/*
 * run executes on the helper's executor. loadBitmap resolves the image resource through
 * SmugPrefetchThumbnailsTask.getImage, tries the stored file, then downloads the image and stores
 * the bytes. A found bitmap goes into the helper's memory cache before any fitting, and deliver is
 * posted to the main looper. There the view is touched only if the task is not cancelled, the view
 * still exists, and the helper confirms this task is still the view's load. Cancellation is a
 * volatile flag checked before loading, between file and network, after each read chunk, and at
 * delivery.
 */
package com.garnolin.android.tasks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.garnolin.android.data.SmugAccount;
import com.garnolin.android.data.SmugResourceReference;
import com.garnolin.android.storage.SmugImageSize;
import com.garnolin.android.storage.SmugImageUrlSize;
import com.garnolin.android.storage.SmugMemoryCache;
import com.garnolin.android.storage.SmugStorage;
import com.garnolin.android.storage.SmugStorageKey;
import com.garnolin.android.utils.SmugBitmapUtils;
import com.garnolin.android.utils.SmugLog;
import com.garnolin.android.widgets.viewpager.TouchImageView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads the image of one resource at one size into one image view, off the main thread. The
 * image of an image resource is itself; that of a folder, gallery, user or story is its
 * highlight image. The bitmap comes from the stored files if there, else is downloaded from the
 * image's URL for the size (and then stored in the cache location); it is kept in the memory cache
 * and set on the view, unless the task was cancelled or the view has been given another load
 * meanwhile. The listener, if any, is told once the load has ended.
 */
public class SmugLoadImageViewTask implements Runnable {

    /**
     * Told on the main thread when a load has ended, whether or not it found a bitmap.
     */
    public interface Listener {
        void completed(SmugLoadImageViewTask task, ImageView viewCompleted);
    }

    /**
     * 15 s to connect and 30 s per read; a timeout throws, and run logs it as a failed load.
     */
    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 30000;

    private final SmugLoadImageViewHelper mHelper;
    private final SmugAccount mAccount;
    private final SmugResourceReference mResource;
    /**
     * Held weakly so a queued task does not keep a discarded view alive; deliver drops the result
     * once the view is collected.
     */
    private final WeakReference<ImageView> mImageView;
    private final SmugImageUrlSize mSize;
    private final SmugImageSize mFitSize;
    private final Listener mListener;
    /**
     * Volatile because cancel is called from other threads while the pool thread reads the flag.
     */
    private volatile boolean mCancelled;

    SmugLoadImageViewTask(SmugLoadImageViewHelper helper, SmugAccount account, SmugResourceReference resource,
            ImageView imageView, SmugImageUrlSize size, SmugImageSize fitSize, Listener listener) {
        mHelper = helper;
        mAccount = account;
        mResource = resource;
        mImageView = new WeakReference<>(imageView);
        mSize = size;
        mFitSize = fitSize;
        mListener = listener;
    }

    /**
     * Stops the task; a bitmap it still finds is not set on the view.
     */
    public void cancel() {
        mCancelled = true;
    }

    @Override
    public void run() {
        // A task cancelled while still queued does no work and posts nothing, so its listener is
        // never told.
        if (mCancelled) {
            return;
        }
        Bitmap bitmap = null;
        // Catching Throwable also covers decode errors such as running out of memory, so a bad
        // image ends with a null bitmap instead of escaping run.
        try {
            bitmap = loadBitmap();
        } catch (Throwable t) {
            SmugLog.log("Loading image failed", t, false);
        }
        if (bitmap != null) {
            // Cached before fitting, so the entry holds the requested-size bitmap under the same
            // key the helper looks up. It is cached even if the task was cancelled after loading.
            mHelper.getMemoryCache().put(
                    new SmugMemoryCache.Key(SmugLoadImageViewHelper.getCacheUri(mResource), mSize), bitmap);
            if (mFitSize != null) {
                bitmap = SmugBitmapUtils.fitToSize(bitmap, mFitSize);
            }
        }
        final Bitmap result = bitmap;
        // Posted even when bitmap is null, so the current view and listener still learn that the
        // load ended.
        new Handler(Looper.getMainLooper()).post(() -> deliver(result));
    }

    private void deliver(Bitmap bitmap) {
        ImageView imageView = mImageView.get();
        // The short-circuit order matters: a cancelled task or a collected view returns before
        // finished is called. finished returns false when another load has replaced this one.
        if (mCancelled || imageView == null || !mHelper.finished(imageView, this)) {
            return;
        }
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else if (imageView instanceof TouchImageView) {
            ((TouchImageView) imageView).onBitmapLoadFailed();
        }
        // The listener is told only when this task was still the view's load and not cancelled.
        if (mListener != null) {
            mListener.completed(this, imageView);
        }
    }

    private Bitmap loadBitmap() throws Exception {
        SmugResourceReference image = getImage();
        if (image == null) {
            return null;
        }
        // The same key is used to find the stored file and, after a download, to write it.
        SmugStorageKey storageKey = new SmugStorageKey(null, image, mSize);
        File file = SmugStorage.getImageFile(storageKey);
        if (file != null && file.exists()) {
            // If a stored file cannot be read into a bitmap, the code falls through to the
            // download.
            Bitmap stored = SmugBitmapUtils.readBitmap(file);
            if (stored != null) {
                return stored;
            }
        }
        if (mCancelled) {
            return null;
        }
        // Only THUMBNAIL uses ImageUrlThumbnail; every other size downloads ImageUrlDisplay.
        String url = image.getString(mSize == SmugImageUrlSize.THUMBNAIL ? "ImageUrlThumbnail" : "ImageUrlDisplay");
        if (url == null) {
            return null;
        }
        byte[] bytes = download(url);
        if (bytes == null) {
            return null;
        }
        try {
            // A failed write is only logged; the downloaded bytes are still decoded and shown.
            SmugStorage.getCacheLocation().writeImage(storageKey, new ByteArrayInputStream(bytes), null);
        } catch (Throwable t) {
            SmugLog.log("Storing image failed", t, false);
        }
        // decodeByteArray returns null for bytes that are not an image, which run treats the same
        // as having no image.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * The image resource whose pixels show the resource: itself, or its highlight image, read from
     * the service and stored when not stored yet.
     */
    private SmugResourceReference getImage() {
        return SmugPrefetchThumbnailsTask.getImage(mAccount, mResource);
    }

    private byte[] download(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
        connection.setReadTimeout(READ_TIMEOUT_MS);
        try {
            // Any status other than 200 yields null without reading the body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // Read in 16 KB chunks with the flag checked after each one, so a cancelled
                // download stops within one chunk.
                byte[] buffer = new byte[16 * 1024];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    if (mCancelled) {
                        return null;
                    }
                    out.write(buffer, 0, read);
                }
                return out.toByteArray();
            }
        } finally {
            // Runs on success, on a non-200 status and on exceptions alike.
            connection.disconnect();
        }
    }
}
