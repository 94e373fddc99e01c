/*
 * Keeps a foreground notification for an active cast session and turns its buttons back into
 * commands for the session. Each button is a PendingIntent that restarts this service with an
 * action: play and pause call into SmugCastActivity, and stop ends the cast session and the
 * service. Every start (re)registers mListener with SmugCastActivity and rebuilds the notification
 * from SmugCastActivity's static state, so the notification reflects the current image, device and
 * player state. Player updates rebuild it again. A disconnect stops the service, and onDestroy
 * unregisters and removes the notification.
 */
package com.garnolin.android.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.garnolin.android.R;
import com.garnolin.android.activities.SmugCastActivity;
import com.garnolin.android.activities.SmugLightboxActivity;
import com.garnolin.android.activities.SmugMainActivity;
import com.garnolin.android.data.ImageDataMediator;
import com.garnolin.android.utils.PendingIntentUtils;
import com.garnolin.android.utils.SmugLog;
import com.google.android.gms.cast.framework.CastContext;

/**
 * Shows the notification of a cast session (the cast_notification layout) while the app casts to
 * a device: what is cast, the device's name, play or pause for a cast video, and stop, which ends
 * the session. Started by
 * {@link SmugCastActivity} once a session connects; it follows the session as the cast
 * activity's listener and ends with the session.
 */
public class SmugCastNotificationService extends Service {

    /**
     * Told by {@link SmugCastActivity} about the cast session.
     */
    public interface Listener {
        /**
         * The receiver's player changed state.
         *
         * @param activity the lightbox showing the cast images, or null when none is open
         */
        void onRemoteMediaPlayerStatusUpdated(SmugLightboxActivity activity);

        /**
         * The session ended.
         */
        void onApplicationDisconnected(int errorCode);
    }

    /**
     * Shared by startForeground, the notify fallback and the cancel in onDestroy, so all three
     * address the same notification.
     */
    private static final int NOTIFICATION_ID = 3;

    /**
     * Actions of the intents sent by the notification's buttons, compared in onStartCommand.
     */
    private static final String ACTION_PLAY = "com.garnolin.android.services.SmugCastNotificationService.PLAY";
    private static final String ACTION_PAUSE = "com.garnolin.android.services.SmugCastNotificationService.PAUSE";
    private static final String ACTION_STOP = "com.garnolin.android.services.SmugCastNotificationService.STOP";

    /**
     * Kept as a single instance so the same listener is registered on every start.
     */
    private final Listener mListener = new Listener() {
        @Override
        public void onRemoteMediaPlayerStatusUpdated(SmugLightboxActivity activity) {
            // Remembered so the notification's tap target opens the lightbox only while one is
            // showing the cast images.
            mLightboxOpen = activity != null;
            showNotification();
        }

        @Override
        public void onApplicationDisconnected(int errorCode) {
            SmugLog.log("SmugCastNotificationService - disconnected: " + errorCode);
            stopSelf();
        }
    };

    private boolean mLightboxOpen;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restarted service with a null intent gets no action and only re-registers and
        // refreshes.
        String action = intent != null ? intent.getAction() : null;
        // Play and pause fall through to the refresh below, so the buttons update after the
        // command.
        if (ACTION_PLAY.equals(action)) {
            SmugCastActivity.castPlay();
        } else if (ACTION_PAUSE.equals(action)) {
            SmugCastActivity.castPause();
        } else if (ACTION_STOP.equals(action)) {
            // Stop returns before re-registering, so the service does not re-attach to a session
            // it just ended.
            endSession();
            stopSelf();
            return START_NOT_STICKY;
        }
        SmugCastActivity.addCastListener(mListener);
        showNotification();
        return START_NOT_STICKY;
    }

    private void endSession() {
        try {
            // Any failure of the cast framework is logged and the service still stops.
            CastContext.getSharedInstance(this).getSessionManager().endCurrentSession(true);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    private PendingIntent serviceIntent(String action) {
        Intent intent = new Intent(this, SmugCastNotificationService.class);
        intent.setAction(action);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // FLAG_IMMUTABLE exists from API 23 (M).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // The request code is derived from the action, so each button gets its own PendingIntent
        // slot that FLAG_UPDATE_CURRENT refreshes in place.
        return PendingIntent.getService(this, action.hashCode(), intent, flags);
    }

    private void showNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String channelId = getClass().getName();
        // Notification channels exist from API 26 (O); the channel, named after this class, is
        // created only once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && manager.getNotificationChannel(channelId) == null) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    getString(R.string.menu_chromecast), NotificationManager.IMPORTANCE_LOW);
            manager.createNotificationChannel(channel);
        }
        // the cast_notification layout: what is cast, to which device, and the controls
        RemoteViews views = new RemoteViews(getPackageName(), R.layout.cast_notification);
        views.setImageViewResource(R.id.iconView, R.drawable.icon);
        // Falls back to the app name when nothing is cast or the title is null or empty.
        String title = SmugCastActivity.mActiveCastImage != null
                ? SmugCastActivity.mActiveCastImage.getString("Title") : null;
        views.setTextViewText(R.id.titleView, title != null && title.length() > 0 ? title : getString(R.string.app_name));
        views.setTextViewText(R.id.subTitleView, SmugCastActivity.getDeviceName());
        boolean video = SmugCastActivity.mActiveCastImage != null
                && ImageDataMediator.isVideo(SmugCastActivity.mActiveCastImage);
        views.setImageViewResource(R.id.pauseView, android.R.drawable.ic_media_pause);
        views.setImageViewResource(R.id.playView, android.R.drawable.ic_media_play);
        views.setImageViewResource(R.id.removeView, android.R.drawable.ic_menu_close_clear_cancel);
        // The controls show only for a video. Pause shows while playing and play shows while
        // paused, so at most one is visible; both are gone for a still image.
        views.setViewVisibility(R.id.pauseView, video && SmugCastActivity.isPlaying() ? View.VISIBLE : View.GONE);
        views.setViewVisibility(R.id.playView, video && SmugCastActivity.isPaused() ? View.VISIBLE : View.GONE);
        views.setOnClickPendingIntent(R.id.pauseView, serviceIntent(ACTION_PAUSE));
        views.setOnClickPendingIntent(R.id.playView, serviceIntent(ACTION_PLAY));
        views.setOnClickPendingIntent(R.id.removeView, serviceIntent(ACTION_STOP));

        // SINGLE_TOP reuses the target activity if it is already on top instead of stacking
        // another copy.
        Intent open = new Intent(this, mLightboxOpen ? SmugLightboxActivity.class : SmugMainActivity.class);
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Notification notification = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.icon)
                .setContent(views)
                .setOnlyAlertOnce(true)
                .setOngoing(true)
                .setContentIntent(PendingIntentUtils.getActivity(this, 0, open, PendingIntent.FLAG_UPDATE_CURRENT))
                .build();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // From API 29 (Q) the foreground service type is passed, here media playback.
                startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
            } else {
                startForeground(NOTIFICATION_ID, notification);
            }
        } catch (Throwable t) {
            // not allowed to run in the foreground now: the notification is still shown
            SmugLog.log(t);
            manager.notify(NOTIFICATION_ID, notification);
        }
    }

    @Override
    public void onDestroy() {
        SmugCastActivity.removeCastListener();
        // Removes the foreground notification. The explicit cancel below also removes one posted
        // by the notify fallback.
        stopForeground(true);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(NOTIFICATION_ID);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
