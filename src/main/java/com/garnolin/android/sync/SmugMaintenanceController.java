/*
 * Runs the maintenance steps in a fixed order on the calling thread. The cache is trimmed first,
 * then leftover upload copies are deleted and pending removals are processed. Only for an
 * authenticated account are the existence checks and the offline resume started. The steps are
 * static calls that share nothing except the account, which is read once.
 */
package com.garnolin.android.sync;

import android.content.Intent;

import com.garnolin.android.SmugApplication;
import com.garnolin.android.data.SmugAccount;
import com.garnolin.android.data.SmugUpload;
import com.garnolin.android.data.SmugUploadDataProvider;
import com.garnolin.android.utils.SmugLog;
import com.garnolin.android.utils.SmugUploadUtils;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * The periodic upkeep of local data: keeps the image cache in bounds, deletes the temporary
 * copies of uploads no longer in the queue, finishes removals left over, and for the signed-in
 * user checks that followed users and kept albums still exist and resumes offline sync.
 */
public final class SmugMaintenanceController {

    private SmugMaintenanceController() {
    }

    /**
     * Handles the maintenance action of the sync service.
     */
    public static void process(Intent intent) {
        SmugLog.persist("SmugMaintenanceController running maintenance");
        // The cache is trimmed for every run, signed in or not.
        SmugCacheController.process(intent);
        SmugAccount account = SmugAccount.getInstance();
        removeStaleUploadCopies(account);
        SmugSyncService.processRemovals(SmugApplication.getStaticContext());
        // Existence checks and resuming offline sync need a signed-in account, so they are skipped
        // without one.
        if (account != null && account.isAuthenticated()) {
            SmugSyncService.startExistenceChecks();
            SmugSyncService.processOfflinesIfNotRunning(account);
        }
    }

    /**
     * Deletes the temporary upload copies that belong to no upload still waiting or running.
     */
    private static void removeStaleUploadCopies(SmugAccount account) {
        File root = SmugUploadUtils.getTempUploadRoot();
        File[] dirs = root.listFiles();
        // listFiles returns null when the root is missing or is not a directory, and in that case
        // there is nothing to clean.
        if (dirs == null || dirs.length == 0) {
            return;
        }
        Set<String> inUse = new HashSet<>();
        // With no account, inUse stays empty and every copy directory is deleted.
        if (account != null) {
            for (SmugUpload upload : SmugUploadDataProvider.getUploads(account)) {
                // A copy is kept for any queued upload, and for every upload whose URI is not a
                // MediaStore URI, whatever its status.
                if (upload.isInQueuedStatus() || !SmugUploadUtils.isMediaStoreURI(upload.mURI)) {
                    inUse.add(SmugUploadUtils.getTempUploadDirectory(upload.mURI).getName());
                }
            }
        }
        for (File dir : dirs) {
            // Directories are matched by name against the names that getTempUploadDirectory gives
            // for the uploads still in use.
            if (inUse.contains(dir.getName())) {
                continue;
            }
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    // The files are deleted first because File.delete fails on a non-empty
                    // directory. Failures are ignored, so a directory that still holds a file
                    // stays until a later run.
                    file.delete();
                }
            }
            dir.delete();
        }
    }
}
