package com.garnolin.android.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import com.garnolin.android.SmugApplication;
import com.garnolin.android.utils.SmugLog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A foreground service that keeps the app running while it shows a progress notification (the
 * export progress). Each call of {@link #startService(int, Notification)} shows the newest
 * notification; {@link #stopService()} ends the service and removes it.
 */
public class SmugForegroundService extends Service {

    /**
     * The notification to show for each service class, with its id.
     */
    private static final Map<Class<?>, Object[]> sNotifications = new HashMap<>();

    /**
     * The running service of each class.
     */
    private static final Map<Class<?>, SmugForegroundService> sRunning = new HashMap<>();

    /**
     * The service classes asked to stop after being started but before they ran onStartCommand.
     */
    private static final Set<Class<?>> sStopPending = new HashSet<>();

    /**
     * Shows the notification from the foreground service, starting the service when it is not
     * running.
     */
    public static void startService(int notificationId, Notification notification) {
        start(SmugForegroundService.class, notificationId, notification);
    }

    /**
     * Stops the service and removes its notification.
     */
    public static void stopService() {
        stop(SmugForegroundService.class);
    }

    protected static void start(Class<? extends SmugForegroundService> serviceClass, int notificationId,
            Notification notification) {
        Context context = SmugApplication.getStaticContext();
        SmugForegroundService running;
        synchronized (sNotifications) {
            sNotifications.put(serviceClass, new Object[]{notificationId, notification});
            sStopPending.remove(serviceClass);
            running = sRunning.get(serviceClass);
        }
        try {
            if (running != null) {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.notify(notificationId, notification);
            } else {
                Intent intent = new Intent(context, serviceClass);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(intent);
                } else {
                    context.startService(intent);
                }
            }
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    protected static void stop(Class<? extends SmugForegroundService> serviceClass) {
        Context context = SmugApplication.getStaticContext();
        Object[] shown;
        synchronized (sNotifications) {
            if (sRunning.remove(serviceClass) == null && sNotifications.containsKey(serviceClass)) {
                // Started but not yet in onStartCommand: it must still call startForeground, so
                // it stops itself there.
                sStopPending.add(serviceClass);
                return;
            }
            shown = sNotifications.remove(serviceClass);
        }
        try {
            context.stopService(new Intent(context, serviceClass));
            if (shown != null) {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel((Integer) shown[0]);
            }
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Object[] shown;
        boolean stopPending;
        synchronized (sNotifications) {
            shown = sNotifications.get(getClass());
            sRunning.put(getClass(), this);
            stopPending = sStopPending.remove(getClass());
        }
        if (shown == null) {
            // stopped before it started
            stopSelf();
            return START_NOT_STICKY;
        }
        int id = (Integer) shown[0];
        Notification notification = (Notification) shown[1];
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(id, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
        } else {
            startForeground(id, notification);
        }
        if (stopPending) {
            stop(getClass());
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        synchronized (sNotifications) {
            if (sRunning.get(getClass()) == this) {
                sRunning.remove(getClass());
            }
        }
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
