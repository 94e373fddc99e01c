package com.garnolin.android.sync;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.MediaStore;
import android.text.format.DateUtils;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.garnolin.android.R;
import com.garnolin.android.SmugApplication;
import com.garnolin.android.activities.SmugMainActivity;
import com.garnolin.android.analytics.SmugAnalyticsUtil;
import com.garnolin.android.api.SmugNodeOperations;
import com.garnolin.android.data.SmugAccount;
import com.garnolin.android.data.SmugFeatureFlags;
import com.garnolin.android.data.SmugPreferences;
import com.garnolin.android.data.SmugUploadHistoryDataProvider;
import com.garnolin.android.utils.SmugLog;
import com.garnolin.android.utils.SmugSystemUtils;

import java.util.Calendar;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

/**
 * Worker that processes auto uploads, either periodically or when the MediaStore changes.
 */
public class SmugAutoUploadJobWorker extends Worker {
    /**
     * Name of the job which queues up periodic uploads
     */
    public static String JOB_NAME_SYNC = "sync";

    /**
     * Name of the job which queues up new uploads based off of new items in the MediaStore
     */
    public static String JOB_NAME_MEDIASTORE = "mediastore";

    /**
     * Delay after the last MediaStore change before the content triggered work runs, so that several images
     * added in a row are picked up together.
     */
    private static final long MAX_MEDIASTORE_TIMEOUT = 1000 * 60 * 1;

    /**
     * Both unique works are cancelled by name. Each runs on its own, so cancelling only one would
     * leave the other still firing.
     */
    public static void cancel() {
        WorkManager workManager = WorkManager.getInstance(SmugApplication.getStaticContext());
        workManager.cancelUniqueWork(JOB_NAME_SYNC);
        workManager.cancelUniqueWork(JOB_NAME_MEDIASTORE);
    }

    /**
     * Enqueues two unique periodic works with the same preference-based constraints: a 4-hour
     * sweep and a run triggered by the MediaStore. The preferences default to charging not
     * required and Wi-Fi only.
     */
    public static void schedule() {
        boolean chargingOnly = SmugPreferences.getBoolean("sync.autoupload.charging", false);
        boolean wifiOnly = SmugPreferences.getBoolean("sync.autoupload.wifi.only", true);

        // With Wi-Fi only set, the network must be unmetered; otherwise any non-roaming connection
        // is enough. Battery-not-low is always required.
        Constraints.Builder constraintsBuilder = new Constraints.Builder()
                .setRequiresCharging(chargingOnly)
                .setRequiredNetworkType(wifiOnly ? NetworkType.UNMETERED : NetworkType.NOT_ROAMING)
                .setRequiresBatteryNotLow(true);

        WorkManager workManager = WorkManager.getInstance(SmugApplication.getStaticContext());
        // The period is PROCESS_MEDIA_STORE_INTERVAL, 4 h = 14,400,000 ms. The first run is
        // deferred 2 minutes. doWork relies on the JOB_NAME_SYNC tag to tell this work from the
        // MediaStore one.
        PeriodicWorkRequest.Builder builder = new PeriodicWorkRequest.Builder(SmugAutoUploadJobWorker.class,
            SmugAutoUploadService.PROCESS_MEDIA_STORE_INTERVAL, TimeUnit.MILLISECONDS)
            .addTag(JOB_NAME_SYNC)
            .setConstraints(constraintsBuilder.build()).setInitialDelay(2, TimeUnit.MINUTES);
        // KEEP leaves an already enqueued request untouched, so changed charging or Wi-Fi
        // preferences only apply after cancel(). restartService does that by stopping before
        // starting.
        workManager.enqueueUniquePeriodicWork(JOB_NAME_SYNC, ExistingPeriodicWorkPolicy.KEEP, builder.build());


        // The interval matters little here since this work triggers off the MediaStore. WorkManager minPeriod is 15 minutes.
        constraintsBuilder = new Constraints.Builder()
            .setRequiresCharging(chargingOnly)
            .setRequiredNetworkType(wifiOnly ? NetworkType.UNMETERED : NetworkType.NOT_ROAMING)
            .setRequiresBatteryNotLow(true)
            .setTriggerContentUpdateDelay(MAX_MEDIASTORE_TIMEOUT, TimeUnit.MILLISECONDS)
            .addContentUriTrigger(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true)
            .addContentUriTrigger(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true);
        // The MediaStore work carries its own tag, so its runs never post the weekly summary.
        builder = new PeriodicWorkRequest.Builder(SmugAutoUploadJobWorker.class,
            20, TimeUnit.MINUTES)
            .addTag(JOB_NAME_MEDIASTORE)
            .setConstraints(constraintsBuilder.build());
        // KEEP here too: repeated calls do not restart the content trigger or its delay.
        workManager.enqueueUniquePeriodicWork(JOB_NAME_MEDIASTORE, ExistingPeriodicWorkPolicy.KEEP, builder.build());
    }

    public SmugAutoUploadJobWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Both works land here. The Wi-Fi and charging preferences are read again because the enqueued
     * constraints reflect the preferences at scheduling time.
     */
    @NonNull
    @Override
    public Result doWork() {
        SmugLog.log("SmugAutoUploadJobWorker doWork");

        if (getTags().contains(JOB_NAME_SYNC)) showAutoUploadSummaryNotification();

        boolean wifiOnly = SmugPreferences.getBoolean("sync.autoupload.wifi.only", true);
        if (wifiOnly && !SmugSystemUtils.isWIFIOrEthernet()) {
            SmugLog.log("SmugAutoUploadJobWorker doWork, exiting because device is not on wifi");
            // Returning success rather than retry lets the work simply wait for its next period.
            return Result.success();
        }
        boolean chargingOnly = SmugPreferences.getBoolean("sync.autoupload.charging", false);
        if (chargingOnly && !SmugSystemUtils.isCharging()) {
            SmugLog.log("SmugAutoUploadJobWorker doWork, exiting because device is not charging");
            return Result.success();
        }

        // The scan runs on a Timer thread and success is returned at once. Once started, the task
        // no longer depends on WorkManager's constraints or stop signal.
        SmugAutoUploadService.ProcessUploadsTask processUploadsTask = new SmugAutoUploadService.ProcessUploadsTask();
        Timer timer = new Timer(SmugAutoUploadJobWorker.class.getName() + ".onCreate");
        timer.schedule(processUploadsTask, 0);

        return Result.success();
    }

    /**
     * For this feature to work, we need the last summary notification time, auto uploading enabled, the summary
     * feature flag to be on, the day to be Saturday, and more than one auto upload in the past week
     */
    private void showAutoUploadSummaryNotification() {
        // Notification channels require Oreo or newer
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        // Every gate must pass: API O or newer, the feature flag, auto upload on, a local
        // Saturday, no summary in the last 6 days, and more than one upload in the last 7 days.
        if (!SmugFeatureFlags.getInstance().get(SmugFeatureFlags.FEATURE_ENABLE_AUTOUPLOAD_WEEKLY_SUMMARY, SmugFeatureFlags.FEATURE_ENABLE_AUTOUPLOAD_WEEKLY_SUMMARY_DEFAULT)) return;

        if (SmugPreferences.getBoolean("sync.autoupload", false) && Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
            // 6 days rather than 7 keeps the weekly rhythm from drifting later each week. If the
            // last summary went out Saturday 10:00, the next Saturday's 08:00 run is 6 d 22 h
            // later and passes. A run at 14:00 on the same Saturday is only 4 h later and fails.
            long minimumTime = System.currentTimeMillis() - (DateUtils.DAY_IN_MILLIS * 6);
            long uploadMinimumTime = System.currentTimeMillis() - (DateUtils.DAY_IN_MILLIS * 7);

            // With no saved time the default is 0, so the first eligible Saturday always passes.
            if (minimumTime >= SmugPreferences.getLong("sync.autoupload.last.summary.notification", 0L)) {
                // A count of 0 or 1 posts nothing and saves no time, so a later run may check
                // again.
                long autoUploadCount = SmugUploadHistoryDataProvider.getAutoUploadCount(uploadMinimumTime);

                if (autoUploadCount > 1) {
                    NotificationManager notificationManager = (NotificationManager) SmugApplication.getStaticContext().getSystemService(Context.NOTIFICATION_SERVICE);
                    if (notificationManager == null) return;

                    // Telemetry
                    String notificationEnabled;
                    // Check if App Notifications are enabled
                    boolean notificationsEnabled = notificationManager.areNotificationsEnabled();
                    // Check if specific Channel Notification topics is disabled
                    boolean channelNotificationsEnabled = true;

                    // Build push notification
                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(SmugApplication.getStaticContext())
                            .setContentTitle(SmugApplication.getStaticContext().getResources().getString(R.string.autoupload_summary_title)) // title for notification
                            .setSmallIcon(R.drawable.icon) // small icon in status bar
                            .setOnlyAlertOnce(true); // Only notify once
                    // The channel id is this class's full name. Renaming the class creates a new
                    // channel, and the user's settings stay on the old one.
                    String channelId = getClass().getName();
                    // Look up the channel
                    NotificationChannel channel = notificationManager.getNotificationChannel(channelId);
                    if (channel == null) {
                        // Create Channel
                        CharSequence name = SmugApplication.getStaticContext().getResources().getString(R.string.autoupload_summary_channel);
                        channel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_DEFAULT);
                        notificationManager.createNotificationChannel(channel);
                    } else {
                        // A channel the user turned off is only recorded for telemetry; the
                        // notification is still posted.
                        if (channel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
                            channelNotificationsEnabled = false;
                        }
                    }
                    mBuilder.setChannelId(channelId);

                    String summaryText = SmugApplication.getStaticContext().getResources().getString(R.string.autoupload_summary_text, autoUploadCount);

                    // Add the notification parameters
                    mBuilder.setContentText(summaryText);
                    mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(summaryText));
                    mBuilder.setAutoCancel(true);

                    // Set the item to be picked up when clicking on the notification.
                    // Format the String url that the system will parse to take the user to the correct location.
                    Intent appIntent = new Intent(SmugApplication.getStaticContext(), SmugMainActivity.class);
                    appIntent.setAction(Intent.ACTION_MAIN);
                    appIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    // These flags clear any existing task, so the main activity starts fresh from
                    // the link.
                    appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // Add analytics
                    String autoUploadAlbumReference = SmugPreferences.getString("sync.autoupload.album");
                    // Without an auto upload album, nothing is posted and no time is saved.
                    if (autoUploadAlbumReference != null) {
                        appIntent.putExtra("link", "garnolin:?Context=browse&ResourceType=album&Analytic=AutoUploadSummary&Count=" + autoUploadCount + "&Action=display&ResourceId=" + SmugNodeOperations.trimURI(autoUploadAlbumReference));
                        // Request code 0 and notification id 0 are fixed, so each summary replaces
                        // the previous one.
                        PendingIntent contentIntent = PendingIntent.getActivity(SmugApplication.getStaticContext(), 0, appIntent, PendingIntent.FLAG_ONE_SHOT);
                        mBuilder.setContentIntent(contentIntent);

                        // Display the notification
                        notificationManager.notify(0, mBuilder.build());

                        // Reset the notification interval
                        SmugPreferences.edit("sync.autoupload.last.summary.notification", System.currentTimeMillis());

                        // Send Telemetry on device notification settings
                        if (!notificationsEnabled) {
                            // The app-level setting takes precedence over the channel setting in
                            // the reported value.
                            notificationEnabled = "App Disabled";
                        } else if (!channelNotificationsEnabled) {
                            notificationEnabled = "Topic Disabled";
                        } else {
                            notificationEnabled = "Enabled";
                        }
                        SmugAnalyticsUtil.showAutoUploadSummary(SmugAccount.getInstance(), notificationEnabled, autoUploadCount);
                    }
                }
            }
        }
    }
}
