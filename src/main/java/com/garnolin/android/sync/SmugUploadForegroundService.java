/*
 * Gives uploads their own foreground service by passing this class, with the notification id and
 * notification, to the start and stop helpers of SmugForegroundService.
 */
package com.garnolin.android.sync;

import android.app.Notification;

import com.garnolin.android.services.SmugForegroundService;

/**
 * The foreground service that keeps uploads going while their progress notification shows.
 */
public class SmugUploadForegroundService extends SmugForegroundService {

    /**
     * Shows the upload notification from this service, starting it when needed.
     */
    public static void startService(int notificationId, Notification notification) {
        start(SmugUploadForegroundService.class, notificationId, notification);
    }

    /**
     * Stops the service and removes the upload notification.
     */
    public static void stopService() {
        stop(SmugUploadForegroundService.class);
    }
}
