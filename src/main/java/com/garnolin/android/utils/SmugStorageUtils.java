/*
 * Gives the app's default storage folder, free-space figures, export folder names built from album
 * data, and cleanup of the temporary share folder. The free-space getters log any failure and
 * return 0, while getPathFreeSpace lets its exception reach the caller.
 */
package com.garnolin.android.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garnolin.android.SmugApplication;
import com.garnolin.android.data.SmugResourceReference;
import com.garnolin.android.storage.SmugStorage;

import java.io.File;
import java.io.IOException;

/**
 * Paths and free-space figures of the device storage the app writes to.
 */
public final class SmugStorageUtils {

    /**
     * Folder under the app's cache where images are copied for sharing with other apps.
     */
    private static final String TEMP_SHARE_DIRECTORY = "share";

    private SmugStorageUtils() {
    }

    /**
     * The app's own folder on the primary external storage, or its internal files folder when no
     * external storage is mounted.
     */
    @NonNull
    public static String getDefaultStoragePath() {
        Context context = SmugApplication.getStaticContext();
        // getExternalFilesDir returns null when shared storage is not available, hence the
        // fallback to internal files.
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }

    /**
     * Free bytes on the volume holding path. Throws IllegalArgumentException when the path cannot
     * be examined, which callers use to reject a storage location.
     */
    public static long getPathFreeSpace(@NonNull String path) {
        StatFs stat = new StatFs(path);
        // Available bytes count only what apps may use, which can be less than the raw free space.
        return stat.getAvailableBytes();
    }

    /**
     * Free bytes where offline albums are stored.
     */
    public static long getFreeSpace() {
        try {
            return SmugStorage.getOfflineLocation().getFreeSpace();
        } catch (Throwable t) {
            SmugLog.log(t);
            // A result of 0 means either no room or that the offline location could not be read.
            return 0L;
        }
    }

    /**
     * Free bytes on the shared storage that exports are written to.
     */
    public static long getInternalFreeSpace() {
        try {
            // The path goes through getPathFreeSpace, so a location StatFs rejects ends up here as
            // 0.
            return getPathFreeSpace(Environment.getExternalStorageDirectory().getAbsolutePath());
        } catch (Throwable t) {
            SmugLog.log(t);
            return 0L;
        }
    }

    /**
     * Creates the folder if needed and puts an empty ".nomedia" file in it, so the gallery apps
     * of the device do not index the images kept there.
     */
    public static void writeNoMedia(@NonNull File dir) {
        try {
            // The result of mkdirs is not checked; if the folder still does not exist,
            // createNewFile throws an IOException that is logged.
            dir.mkdirs();
            File noMedia = new File(dir, ".nomedia");
            if (!noMedia.exists()) {
                noMedia.createNewFile();
            }
        } catch (IOException e) {
            SmugLog.log(e);
        }
    }

    /**
     * The sub-folder an album's exported images go to: its title, with the characters file
     * systems reject replaced by '_'. An album without a title uses its NodeID; a null album gives
     * "".
     */
    @NonNull
    public static String getExportSubDirectory(@Nullable SmugResourceReference album) {
        if (album == null) {
            return "";
        }
        String name = album.getString("Title");
        // A blank title counts as missing; an album with neither a title nor a NodeID gives an
        // empty name.
        if (name == null || name.trim().isEmpty()) {
            name = album.getString("NodeID");
        }
        if (name == null) {
            return "";
        }
        // Backslash, slash, colon, asterisk, question mark, quote, angle brackets, bar and control
        // characters each become '_', so 'Trip: 1/2' gives 'Trip_ 1_2'.
        return name.trim().replaceAll("[\\\\/:*?\"<>|\\x00-\\x1f]", "_");
    }

    /**
     * Whether shared images are first copied to a temporary folder of the app. From Android 7
     * files are handed to other apps through the app's own storage, so the copies are needed.
     */
    public static boolean useTempShareStorage() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /**
     * Deletes the copies left in the temporary share folder.
     */
    public static void deleteTempShareFiles() {
        File dir = new File(SmugApplication.getStaticContext().getCacheDir(), TEMP_SHARE_DIRECTORY);
        // listFiles returns null when the folder does not exist, so nothing is done before the
        // first share. Only direct entries are deleted, and a failed delete is logged while the
        // loop goes on.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (!file.delete()) {
                    SmugLog.log("Could not delete shared file " + file.getAbsolutePath());
                }
            }
        }
    }
}
