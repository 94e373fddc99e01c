/*
 * Wraps the WorkManager and SmugAutoUploadService calls for auto-upload, reading its settings from
 * SmugPreferences on every call. Each scheduling call catches any Throwable and logs it, so a
 * failure never reaches the caller. The one-time run is unique work under JOB_NAME_NOW, and
 * scheduleNow, cancelRunningWork and unscheduleAllWork all address it by that name.
 */
package com.garnolin.android.sync.autoupload;

import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.garnolin.android.SmugApplication;
import com.garnolin.android.data.SmugPreferences;
import com.garnolin.android.sync.SmugAutoUploadJobWorker;
import com.garnolin.android.sync.SmugAutoUploadService;
import com.garnolin.android.sync.SmugUploadJob;
import com.garnolin.android.utils.SmugLog;

/**
 * Schedules the auto-upload work: the periodic runs (see {@link SmugAutoUploadJobWorker}) and a
 * run as soon as the auto-upload conditions (network, charging) allow.
 */
public final class AutoUploadWorkerUtils {

    /**
     * Name of the one-time work that runs auto-upload now.
     */
    public static final String JOB_NAME_NOW = "autoupload.now";

    private AutoUploadWorkerUtils() {
    }

    /**
     * Runs auto-upload once, as soon as the network and charging settings allow. Does nothing
     * while auto-upload is off; a run still waiting is kept.
     */
    public static void scheduleNow() {
        // Auto-upload defaults to off, so nothing is scheduled until the preference is set.
        if (!SmugPreferences.getBoolean("sync.autoupload", false)) {
            return;
        }
        try {
            boolean chargingOnly = SmugPreferences.getBoolean("sync.autoupload.charging", false);
            // Wi-Fi-only defaults to true, which requires an unmetered network; when it is off,
            // any connection will do.
            boolean wifiOnly = SmugPreferences.getBoolean("sync.autoupload.wifi.only", true);
            Constraints constraints = new Constraints.Builder()
                    .setRequiresCharging(chargingOnly)
                    .setRequiredNetworkType(wifiOnly ? NetworkType.UNMETERED : NetworkType.CONNECTED)
                    .build();
            OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(SmugAutoUploadJobWorker.class)
                    .addTag(JOB_NAME_NOW)
                    .setConstraints(constraints)
                    .build();
            // With KEEP, a request still enqueued under this name wins and the new one is dropped,
            // so repeated calls never stack runs. The kept run keeps the constraints it was built
            // with, even if the settings changed meanwhile.
            WorkManager.getInstance(SmugApplication.getStaticContext())
                    .enqueueUniqueWork(JOB_NAME_NOW, ExistingWorkPolicy.KEEP, request);
        } catch (Throwable t) {
            SmugLog.log("AutoUploadWorkerUtils could not schedule auto-upload", t);
        }
    }

    /**
     * Schedules the periodic auto-upload work again, so that it follows the current auto-upload
     * settings; stops it when auto-upload is off.
     */
    public static void schedulePeriodicTask() {
        try {
            // Periodic scheduling is left entirely to SmugAutoUploadService; only a failure of the
            // restart is handled here.
            SmugAutoUploadService.restartService();
        } catch (Throwable t) {
            SmugLog.log("AutoUploadWorkerUtils could not schedule periodic auto-upload", t);
        }
    }

    /**
     * Stops the auto-upload now: the waiting run is dropped and the auto uploads under way are
     * deferred until the next run.
     */
    public static void cancelRunningWork() {
        try {
            // The cancel has its own try, so deferring the auto uploads below still happens even
            // when WorkManager throws.
            WorkManager.getInstance(SmugApplication.getStaticContext()).cancelUniqueWork(JOB_NAME_NOW);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
        // This runs outside any try, so an exception from it propagates to the caller.
        SmugUploadJob.deferAutoUploads();
    }

    /**
     * Removes every scheduled auto-upload run, periodic or not.
     */
    public static void unscheduleAllWork() {
        try {
            WorkManager.getInstance(SmugApplication.getStaticContext()).cancelUniqueWork(JOB_NAME_NOW);
            // Both calls share one try: if the cancel throws, stopService is skipped.
            SmugAutoUploadService.stopService();
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }
}
