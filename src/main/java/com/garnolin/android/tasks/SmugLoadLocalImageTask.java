/*
 * onPreExecute shows the progress view on the main thread, and doInBackground decodes either the
 * file or the MediaStore thumbnail depending on the constructor used. onPostExecute, or
 * onCancelled, then hides the progress again. All three views are held weakly, so a pending task
 * never keeps a recycled row alive. The image is set only if the bitmap, the image view and the
 * row all still exist. Any failure while decoding is logged and gives a null bitmap, which only
 * hides the progress.
 */
package com.garnolin.android.tasks;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Size;
import android.view.View;
import android.widget.ImageView;

import com.garnolin.android.SmugApplication;
import com.garnolin.android.utils.SmugLog;

import java.lang.ref.WeakReference;

/**
 * Decodes an image of the device, a MediaStore item (photo or video, by its id) or a file, at
 * about the given size, off the main thread, and shows it in the image view. The progress view,
 * if any, shows while it loads. Nothing is set once the task was cancelled (the view was given
 * another load) or the row holding the view is gone.
 */
public class SmugLoadLocalImageTask extends SmugBaseTask<Void, Void, Bitmap> {

    /**
     * The row is checked only at delivery: once it is collected, the decoded bitmap is dropped.
     */
    private final WeakReference<View> mItemView;
    private final WeakReference<ImageView> mImageView;
    private final WeakReference<View> mProgressView;
    /**
     * -1 for file loads; the branch is chosen by mFilePath, not by this id.
     */
    private final int mMediaStoreId;
    private final String mFilePath;
    private final int mSize;

    /**
     * @param itemView     the list row holding the image view
     * @param progressView shown while loading, or null
     * @param mediaStoreId the MediaStore id of the photo or video
     * @param size         the wanted width and height in pixels
     */
    public SmugLoadLocalImageTask(View itemView, ImageView imageView, View progressView, int mediaStoreId, int size) {
        this(itemView, imageView, progressView, mediaStoreId, null, size);
    }

    /**
     * @param filePath the image file
     */
    public SmugLoadLocalImageTask(View itemView, ImageView imageView, View progressView, String filePath, int size) {
        this(itemView, imageView, progressView, -1, filePath, size);
    }

    private SmugLoadLocalImageTask(View itemView, ImageView imageView, View progressView, int mediaStoreId,
            String filePath, int size) {
        mItemView = new WeakReference<>(itemView);
        mImageView = new WeakReference<>(imageView);
        // A null progress view becomes an empty reference, so the show and hide steps simply skip
        // it.
        mProgressView = new WeakReference<>(progressView);
        mMediaStoreId = mediaStoreId;
        mFilePath = filePath;
        mSize = size;
    }

    @Override
    protected void onPreExecute() {
        View progressView = mProgressView.get();
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        try {
            // A file path takes priority over the MediaStore id.
            if (mFilePath != null) {
                return decodeFile(mFilePath, mSize);
            }
            return loadMediaStoreThumbnail();
        } catch (Throwable t) {
            SmugLog.log("Loading local image failed", t, false);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // Progress is hidden first, so it disappears even when the result is dropped.
        hideProgress();
        ImageView imageView = mImageView.get();
        if (bitmap != null && imageView != null && mItemView.get() != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    @Override
    protected void onCancelled(Bitmap bitmap) {
        // On cancel the progress is hidden and any bitmap is dropped.
        hideProgress();
    }

    private void hideProgress() {
        View progressView = mProgressView.get();
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
    }

    private Bitmap loadMediaStoreThumbnail() throws Exception {
        ContentResolver resolver = SmugApplication.getStaticContext().getContentResolver();
        // From Android 10 (Q), loadThumbnail on the Files collection covers both photos and videos
        // at the requested square size.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Uri uri = ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), mMediaStoreId);
            return resolver.loadThumbnail(uri, new Size(mSize, mSize), null);
        }
        // Before Q, a mini image thumbnail is tried first and a video thumbnail only if that gives
        // null; mSize is not used on this path.
        Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(resolver, mMediaStoreId,
                MediaStore.Images.Thumbnails.MINI_KIND, null);
        if (bitmap == null) {
            bitmap = MediaStore.Video.Thumbnails.getThumbnail(resolver, mMediaStoreId,
                    MediaStore.Video.Thumbnails.MINI_KIND, null);
        }
        return bitmap;
    }

    /**
     * Decodes the file scaled down by a power of two to no less than the size.
     */
    private static Bitmap decodeFile(String filePath, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This first pass only fills outWidth and outHeight without decoding pixels.
        BitmapFactory.decodeFile(filePath, options);
        int sampleSize = 1;
        // A size of 0 or less decodes at full size. An unreadable file leaves the bounds negative,
        // so the loop never runs and the second decode returns null.
        if (size > 0) {
            // The sample doubles while both halved sides still reach size. For example, 4000x3000
            // with size 500 goes 1 to 2 to 4 and stops, since 3000/8 = 375 < 500; the decode comes
            // out at about 1000x750.
            while (options.outWidth / (sampleSize * 2) >= size && options.outHeight / (sampleSize * 2) >= size) {
                sampleSize *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(filePath, options);
    }
}
