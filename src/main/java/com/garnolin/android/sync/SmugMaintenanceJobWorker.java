/*
 * A WorkManager worker: doWork runs on WorkManager's background thread and starts maintenance
 * through the sync service.
 */
package com.garnolin.android.sync;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.garnolin.android.utils.SmugLog;

/**
 * The periodic "maintenance" work (see {@link SmugSyncService#startMaintenanceJob()}): hands the
 * maintenance to the sync service.
 */
public class SmugMaintenanceJobWorker extends Worker {

    public SmugMaintenanceJobWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        SmugLog.log("SmugMaintenanceJobWorker doWork");
        SmugSyncService.runMaintenance();
        // Success is reported whatever the maintenance did, so WorkManager never retries this
        // work.
        return Result.success();
    }
}
