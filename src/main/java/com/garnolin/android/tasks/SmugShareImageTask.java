/*
 * Prepares image files for sharing, then opens the system share panel with them. doInBackground
 * makes sure each image is stored locally at the chosen size. It then either uses the stored file
 * directly or, when SmugStorageUtils.useTempShareStorage says so, copies it into a share folder
 * under the cache directory. share turns the returned files into URIs of the matching kind, builds
 * a single or multiple send intent, and reports the panel to analytics before opening it.
 */
package com.garnolin.android.tasks;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.garnolin.android.R;
import com.garnolin.android.SmugApplication;
import com.garnolin.android.analytics.SmugAnalyticsUtil;
import com.garnolin.android.analytics.SmugShareReceiver;
import com.garnolin.android.data.ImageDataMediator;
import com.garnolin.android.data.SmugAccount;
import com.garnolin.android.data.SmugError;
import com.garnolin.android.data.SmugResourceReference;
import com.garnolin.android.storage.SmugImageUrlSize;
import com.garnolin.android.storage.SmugStorage;
import com.garnolin.android.storage.SmugStorageKey;
import com.garnolin.android.utils.SmugLog;
import com.garnolin.android.utils.SmugStorageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Gets images ready to share as files: each is fetched at the size into the cache location
 * unless stored, and (from Android 7 on) copied into the app's temporary share folder, which
 * other apps are given access to. {@link #share} then offers them through the system's share
 * panel.
 */
public class SmugShareImageTask extends SmugBaseTask<Void, Void, ArrayList<File>> {

    public static final String FRAGMENT_TAG = SmugShareImageTask.class.getName();

    /**
     * The folder under the app's cache directory that SmugStorageUtils.deleteTempShareFiles empties.
     */
    private static final String TEMP_SHARE_DIRECTORY = "share";

    private final SmugAccount mAccount;
    private final List<SmugResourceReference> mImages;
    private final SmugImageUrlSize mSize;
    private final SmugResourceReference mAlbum;
    private final SmugAnalyticsUtil.ScreenName mScreen;

    /**
     * @param image  the image to share
     * @param size   the size shared
     * @param album  the gallery the image is in, or null
     * @param screen the screen sharing, for analytics
     */
    public SmugShareImageTask(SmugAccount account, SmugResourceReference image, SmugImageUrlSize size,
            SmugResourceReference album, SmugAnalyticsUtil.ScreenName screen) {
        this(account, listOf(image), size, album, screen);
    }

    /**
     * @param images the images to share
     */
    public SmugShareImageTask(SmugAccount account, List<SmugResourceReference> images, SmugImageUrlSize size,
            SmugResourceReference album, SmugAnalyticsUtil.ScreenName screen) {
        mAccount = account;
        // The list is copied, so later changes by the caller don't alter what is shared. Null
        // becomes an empty list, which yields no files and the download error.
        mImages = images != null ? new ArrayList<>(images) : new ArrayList<SmugResourceReference>();
        mSize = size;
        mAlbum = album;
        mScreen = screen;
    }

    private static List<SmugResourceReference> listOf(SmugResourceReference image) {
        List<SmugResourceReference> images = new ArrayList<>();
        if (image != null) {
            images.add(image);
        }
        return images;
    }

    @Override
    protected ArrayList<File> doInBackground(Void... params) {
        ArrayList<File> files = new ArrayList<>();
        File shareDirectory = new File(SmugApplication.getStaticContext().getCacheDir(), TEMP_SHARE_DIRECTORY);
        for (SmugResourceReference image : mImages) {
            // Cancelling stops before the next image and returns the files ready so far, without
            // setting the error even when there are none.
            if (isCancelled()) {
                return files;
            }
            // A false result means the image could not be stored at this size, so it is skipped
            // and the other images still go on.
            if (!SmugPrefetchThumbnailsTask.storeImage(mAlbum, image, mSize, this)) {
                continue;
            }
            File stored = SmugStorage.getImageFile(new SmugStorageKey(mAlbum, image, mSize));
            if (stored == null) {
                continue;
            }
            // Without the share folder, the stored file itself is shared, and share then builds
            // file URIs for it.
            if (!SmugStorageUtils.useTempShareStorage()) {
                files.add(stored);
                continue;
            }
            try {
                if (!shareDirectory.isDirectory() && !shareDirectory.mkdirs()) {
                    throw new IllegalStateException("Cannot make " + shareDirectory);
                }
                // The copy is named by the image key, so sharing the same image again overwrites
                // its earlier copy instead of adding another file.
                File copy = new File(shareDirectory, ImageDataMediator.getImageKey(image) + ".jpg");
                try (InputStream in = new FileInputStream(stored); OutputStream out = new FileOutputStream(copy)) {
                    byte[] buffer = new byte[16 * 1024];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                }
                files.add(copy);
            } catch (Exception e) {
                SmugLog.log("Copying an image to share failed", e, false);
            }
        }
        // The error is set only when no image made it at all; a partial set is shared without one.
        if (files.isEmpty()) {
            setError(new SmugError(R.string.error_download_failed));
        }
        return files;
    }

    /**
     * Opens the share panel with the prepared images, if any.
     */
    public void share(Activity activity) {
        List<File> files = getResult();
        if (activity == null || files == null || files.isEmpty()) {
            return;
        }
        ArrayList<Uri> uris = new ArrayList<>();
        for (File file : files) {
            // The URI kind must follow the same test as doInBackground. Files in the share folder
            // go through the FileProvider, which gives content URIs only for files under the paths
            // its authority is set up for.
            if (SmugStorageUtils.useTempShareStorage()) {
                uris.add(FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file));
            } else {
                uris.add(Uri.fromFile(file));
            }
        }
        Intent intent;
        // One image goes as ACTION_SEND with a single stream; more go as ACTION_SEND_MULTIPLE with
        // the list. The receiving app reads EXTRA_STREAM in the matching form.
        if (uris.size() == 1) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        intent.setType("image/jpeg");
        // Lets the app picked in the panel read the content URIs without holding a storage
        // permission of its own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        String shared = mAlbum != null ? mAlbum.getString("Title") : null;
        SmugAnalyticsUtil.sharePanelStart(mAccount, mScreen, shared, uris.size());
        // The file list is non-empty here, so at least one image was given and mImages.get(0)
        // exists.
        SmugResourceReference node = mAlbum != null ? mAlbum : mImages.get(0);
        IntentSender intentSender = SmugShareReceiver.getIntentSenderForShare(activity, mAccount, node, mScreen,
                shared, intent);
        // The IntentSender from SmugShareReceiver is sent the target the user picks in the
        // chooser.
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.menu_share), intentSender));
    }
}
