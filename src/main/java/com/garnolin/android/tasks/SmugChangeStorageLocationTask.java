/*
 * Picks the target path and compares it with the one now in use. When they differ, it collects
 * every file under the cache and offline directories, checks their total size against the target's
 * free space, moves them one by one with move, and removes the emptied directories. The setting is
 * written only after every file has moved, or when source and target already match, so a failed or
 * cancelled move leaves it naming the old place. The constructor registers the task in
 * mActiveTask, and onPostExecute or onCancelled clears it.
 */
package com.garnolin.android.tasks;

import android.content.Context;
import android.os.Environment;

import com.garnolin.android.ISmugProgressListener;
import com.garnolin.android.R;
import com.garnolin.android.SmugApplication;
import com.garnolin.android.data.SmugError;
import com.garnolin.android.data.SmugPreferences;
import com.garnolin.android.storage.SmugStorage;
import com.garnolin.android.utils.SmugLog;
import com.garnolin.android.utils.SmugStorageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Moves the app's stored photos (the cache and the offline store) between the device's own
 * storage and its SD card, reporting the percentage of files moved, and then points the
 * "storage.location" setting at the new place (no setting means the device's own storage). Only
 * one move runs at a time: the running one is mActiveTask, and a screen rebuilt during the move
 * attaches its listener to it. Without an SD card, or with too little room there, nothing moves
 * and the task's error says why.
 */
public class SmugChangeStorageLocationTask extends SmugBaseTask<Void, Void, Void> {

    public static final String FRAGMENT_TAG = SmugChangeStorageLocationTask.class.getName();

    /** The move now running, or null. */
    public static volatile SmugChangeStorageLocationTask mActiveTask;

    private final boolean mUseSdCard;
    /**
     * Volatile so that a listener set during the move is seen by the background thread that
     * reports progress.
     */
    private volatile ISmugProgressListener mListener;

    /**
     * @param useSdCard true to move to the SD card, false to the device's own storage
     * @param listener  told the percentage of files moved, or null
     */
    public SmugChangeStorageLocationTask(boolean useSdCard, ISmugProgressListener listener) {
        mUseSdCard = useSdCard;
        mListener = listener;
        // Set on construction, so a rebuilt screen can find the task even before it starts
        // running.
        mActiveTask = this;
    }

    /**
     * Sets the listener told the percentage of files moved, replacing the earlier one.
     */
    public void setListener(ISmugProgressListener listener) {
        mListener = listener;
    }

    @Override
    protected Void doInBackground(Void... params) {
        String defaultPath = SmugStorageUtils.getDefaultStoragePath();
        String target = mUseSdCard ? getSdCardPath(SmugApplication.getStaticContext()) : defaultPath;
        if (target == null) {
            setError(new SmugError(R.string.error_sdcard_missing));
            return null;
        }
        String current = SmugPreferences.getString("storage.location");
        if (current == null) {
            current = defaultPath;
        }

        // Absolute paths are compared, so an unchanged location moves nothing but still writes the
        // setting and reports 100.
        if (!new File(current).getAbsolutePath().equals(new File(target).getAbsolutePath())) {
            String[] directories = {SmugStorage.getCacheLocation().getDirectoryName(),
                    SmugStorage.getOfflineLocation().getDirectoryName()};
            List<File> files = new ArrayList<>();
            long bytes = 0L;
            for (String directory : directories) {
                collectFiles(new File(current, directory), files);
            }
            for (File file : files) {
                bytes += file.length();
            }
            // The total size of all files must fit in the target's free space before anything
            // moves. For example, 300 MB of photos against 250 MB free stops with
            // error_storage_lowfreespace and no file touched.
            if (bytes > SmugStorageUtils.getPathFreeSpace(target)) {
                setError(new SmugError(R.string.error_storage_lowfreespace));
                return null;
            }

            String currentRoot = new File(current).getAbsolutePath();
            int moved = 0;
            int lastPercent = -1;
            for (File file : files) {
                // A cancel between files returns at once; files already moved stay at the target
                // and the setting is left as it was.
                if (isCancelled()) {
                    return null;
                }
                // The path below the current root is kept: with root /a and file /a/cache/x.jpg,
                // the suffix /cache/x.jpg lands at target/cache/x.jpg.
                File destination = new File(target, file.getAbsolutePath().substring(currentRoot.length()));
                try {
                    move(file, destination);
                } catch (IOException e) {
                    SmugLog.log(e);
                    setError(new SmugError(R.string.changing_location_failed));
                    return null;
                }
                moved++;
                // Progress is reported only when the whole-number percentage changes. With 3 files
                // the listener hears 33, 66 and 100; with 1000 files it hears each percent once
                // per ten files.
                int percent = moved * 100 / files.size();
                if (percent != lastPercent) {
                    lastPercent = percent;
                    reportProgress(percent);
                }
            }
            for (String directory : directories) {
                deleteEmptyDirectories(new File(current, directory));
            }
        }

        if (mUseSdCard) {
            SmugPreferences.edit("storage.location", target);
        } else {
            SmugPreferences.remove("storage.location");
        }
        reportProgress(100);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        mActiveTask = null;
    }

    @Override
    protected void onCancelled(Void result) {
        mActiveTask = null;
    }

    private void reportProgress(int percent) {
        // Read once so the null check and the call use the same listener, even if setListener runs
        // in between.
        ISmugProgressListener listener = mListener;
        if (listener != null) {
            listener.onProgressChanged(percent);
        }
    }

    /**
     * The app's folder on a removable volume (an SD card), or null when there is none.
     */
    private static String getSdCardPath(Context context) {
        File[] directories = context.getExternalFilesDirs(null);
        // Index 0 of getExternalFilesDirs is the primary external storage, so the search starts at
        // 1. Entries can be null when a volume is not available.
        for (int i = 1; i < directories.length; i++) {
            File directory = directories[i];
            if (directory != null && Environment.isExternalStorageRemovable(directory)) {
                return directory.getAbsolutePath();
            }
        }
        return null;
    }

    private static void collectFiles(File directory, List<File> files) {
        File[] children = directory.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                collectFiles(child, files);
            } else {
                files.add(child);
            }
        }
    }

    /**
     * Renames the file into place, or, across volumes, copies it there and deletes it.
     */
    private static void move(File source, File destination) throws IOException {
        File parent = destination.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("Could not create " + parent);
        }
        // An existing destination is removed first, because renameTo may fail onto an existing
        // file.
        if (destination.exists()) {
            destination.delete();
        }
        if (source.renameTo(destination)) {
            return;
        }
        // renameTo fails across volumes, such as between device storage and an SD card, so the
        // bytes are copied in 16 KB blocks instead.
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(destination)) {
            byte[] buffer = new byte[16 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            // A partial copy is removed and the source kept, so a failed file stays only at its
            // old place.
            destination.delete();
            throw e;
        }
        source.delete();
    }

    private static void deleteEmptyDirectories(File directory) {
        File[] children = directory.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteEmptyDirectories(child);
                }
            }
        }
        // delete fails on a directory that still holds files, so only empty ones go. Children are
        // handled first so that a parent they leave empty can go too.
        directory.delete();
    }
}
