/*
 * Enqueues SmugMLWorker through WorkManager in two unique forms: a one-time run under JOB_NAME_NOW
 * and a repeating run under JOB_NAME_PERIODIC, both with the same constraints. When run, the
 * worker checks the ml.processing.enabled preference, fetches the upload history records waiting
 * for processing, and logs how many there are. It reports success without altering them.
 * Scheduling errors are caught and logged rather than thrown.
 */
package com.garnolin.android.sync.ml;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.garnolin.android.SmugApplication;
import com.garnolin.android.data.SmugPreferences;
import com.garnolin.android.data.SmugUploadHistoryDataProvider;
import com.garnolin.android.data.SmugUploadHistoryRecord;
import com.garnolin.android.utils.SmugLog;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Schedules the machine-learning work over the upload history (the uploaded images waiting to be
 * tagged), periodically and at once.
 * <p>
 * Stand-in: the app carries no tagging model and no machine-learning library is available, so
 * {@link SmugMLWorker} only finds the uploads waiting to be tagged and leaves them waiting; the
 * scheduling is real.
 */
public final class SmugMLWorkerUtils {

    /**
     * Two separate names let the periodic and the one-time work each be kept or cancelled without
     * touching the other.
     */
    public static final String JOB_NAME_PERIODIC = "ml";
    public static final String JOB_NAME_NOW = "ml.now";

    private SmugMLWorkerUtils() {
    }

    /**
     * Each request gets a fresh Constraints that requires an unmetered network and a battery that
     * is not low.
     */
    private static Constraints constraints() {
        return new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.UNMETERED)
                .setRequiresBatteryNotLow(true)
                .build();
    }

    /**
     * Runs the machine-learning work once, soon; a run still waiting is kept.
     */
    public static void scheduleNow() {
        try {
            OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(SmugMLWorker.class)
                    .addTag(JOB_NAME_NOW)
                    .setConstraints(constraints())
                    .build();
            // KEEP leaves a still-enqueued one-time run in place and drops the new request.
            WorkManager.getInstance(SmugApplication.getStaticContext())
                    .enqueueUniqueWork(JOB_NAME_NOW, ExistingWorkPolicy.KEEP, request);
        } catch (Throwable t) {
            SmugLog.log("SmugMLWorkerUtils could not schedule work", t);
        }
    }

    /**
     * Runs the machine-learning work every 6 hours; an existing schedule is kept.
     */
    public static void schedulePeriodicTask() {
        try {
            // Under KEEP an enqueued schedule is never replaced, so a different interval here
            // applies only when nothing is enqueued under JOB_NAME_PERIODIC yet.
            PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(SmugMLWorker.class, 6L, TimeUnit.HOURS)
                    .addTag(JOB_NAME_PERIODIC)
                    .setConstraints(constraints())
                    .build();
            WorkManager.getInstance(SmugApplication.getStaticContext())
                    .enqueueUniquePeriodicWork(JOB_NAME_PERIODIC, ExistingPeriodicWorkPolicy.KEEP, request);
        } catch (Throwable t) {
            SmugLog.log("SmugMLWorkerUtils could not schedule periodic work", t);
        }
    }

    /**
     * The machine-learning work: takes the uploads waiting to be tagged (see the stand-in note
     * above).
     */
    public static class SmugMLWorker extends Worker {

        public SmugMLWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
            super(context, workerParams);
        }

        @NonNull
        @Override
        public Result doWork() {
            // The preference defaults to on. When it is off, the worker still returns success, so
            // WorkManager does not retry, and the periodic work just comes around again.
            if (!SmugPreferences.getBoolean("ml.processing.enabled", true)) {
                return Result.success();
            }
            // The records are only counted; the list is read and never changed.
            List<SmugUploadHistoryRecord> waiting = SmugUploadHistoryDataProvider.getUploadHistoryForMLProcessing();
            // No tagging model is available, so the uploads stay waiting (unchanged) for one.
            SmugLog.log("SmugMLWorker " + waiting.size() + " uploads waiting to be tagged; no tagging model available");
            // Success is returned even when records remain waiting, so they are looked at again on
            // the next run.
            return Result.success();
        }
    }
}
