/*
 * Runs an image export task while showing its progress on screen and in an ongoing notification.
 * populate takes the image list from a static cache using a key from the activity intent. It then
 * creates a progress router whose title changes update both the screen title and the notification,
 * keeps that router in the retained objects, and launches the export task. When the task ends,
 * onTaskPostExecute removes the notification and either shows the error or returns the edit
 * location as the activity result and closes. The notification builder is also kept in the
 * retained objects between updates. On API N and later the notification is shown through a
 * foreground service.
 */
package com.garnolin.android.fragments;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.garnolin.android.ISmugProgressTitleListener;
import com.garnolin.android.R;
import com.garnolin.android.SmugApplication;
import com.garnolin.android.SmugBasicProgressRouter;
import com.garnolin.android.activities.SmugMainActivity;
import com.garnolin.android.data.SmugResourceReference;
import com.garnolin.android.services.SmugForegroundService;
import com.garnolin.android.tasks.SmugBaseTask;
import com.garnolin.android.tasks.SmugExportImageTask;
import com.garnolin.android.utils.PendingIntentUtils;
import com.garnolin.android.utils.SmugDisplayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A simple progress fragment used for exporting files.
 */
public class SmugExportProgressFragment extends SmugAbstractProgressFragment {

    public static final String FRAGMENT_TAG = "SmugExportProgressFragment";
    public static final String INTENT_FOR_EDIT = "intent.for.edit";
    public static final String INTENT_EDIT_LOCATION = "intent.edit.location";
    public static final String RETAINED_NOTIFICATION_BUILDER = "retained.notification.builder";
    public static final String INTENT_IMAGES_ID = "intent.images.id";
    public static final String INTENT_OUTPUT_FOLDER = "intent.output.folder";

    private static final int NOTIFICATION_PROGRESS = 1;

    /**
     * Hands image lists to this fragment across the activity start, because the intent carries
     * only the key. The map holds at most one entry, since putImages clears it before inserting.
     */
    protected static Map<Integer, List<SmugResourceReference>> sImageListCache;

    static {
        sImageListCache = new HashMap<>();
    }

    public static void putImages(int key, List<SmugResourceReference> images) {
        // Only the most recent list survives, so an earlier list that has not yet been taken is
        // dropped.
        sImageListCache.clear();
        // Caches a copy, so later changes to the caller's list do not affect the export.
        List<SmugResourceReference> cachedList = new ArrayList<>(images);
        sImageListCache.put(key, cachedList);
    }

    public static List<SmugResourceReference> removeImages(int key) {
        // Returns null when the key was never stored or was already taken, so each list can be
        // taken only once.
        return sImageListCache.remove(key);
    }

    @Override
    public void populate(boolean onScreen) {

        if (getBaseActivity() != null) {
            Intent i = getActivity().getIntent();
            if (i.getBooleanExtra(INTENT_FOR_EDIT, false)) {
                setTitle(getBaseActivity().getResources().getString(R.string.photo_edit_preparing));
            } else {
                setTitle(getBaseActivity().getResources().getString(R.string.exporting_single));
            }
        }

        // The router is stored only after a task has been launched. If it is present, an export is
        // already running and the setup below is skipped when populate runs again.
        SmugBasicProgressRouter progressRouter = (SmugBasicProgressRouter)getRetainedObjects().get("progress.provider");
        if (progressRouter == null) {
            final View v = getView();

            if (v != null) {
                final TextView title = (TextView)v.findViewById(R.id.title);
                title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        SmugApplication.getStaticContext().getResources().getDimension(R.dimen.export_progress_title_font_size));
            }

            final Handler handler = new Handler();
            final SmugBasicProgressRouter router = new SmugBasicProgressRouter();

            router.setTitleListener(new ISmugProgressTitleListener() {
                @Override
                public void onTitleChanged(final String text) {
                    // Title changes are posted to the handler created in populate, so setTitle and
                    // the notification update run on that thread's looper and not on the thread
                    // that reported the change.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            setTitle(text);
                            // Counts the item now being titled as still remaining. For example,
                            // with a total of 5 and 2 completed, the notification shows 5 - 2 + 1
                            // = 4.
                            updateNotification(router.getTotal() - router.getCompleted() + 1);
                        }
                    });
                }
            });

            Intent intent = getActivity().getIntent();
            // When the extra is missing, the key is -1, and removeImages returns null unless a
            // list was stored under -1.
            int key = intent.getIntExtra(INTENT_IMAGES_ID, -1);
            List<SmugResourceReference> images = removeImages(key);

            // Because removeImages already took the list out of the cache, a second populate
            // without a retained router also ends here.
            if (images == null) {
                // The cached images are gone, so there is nothing to export.
                return;
            }

            // Locks the screen orientation while the export runs.
            getActivity().setRequestedOrientation(SmugDisplayUtils.getActivityLockOrientation());
            String outputFolder = intent.getStringExtra(INTENT_OUTPUT_FOLDER);
            boolean forEdit = intent.getBooleanExtra(INTENT_FOR_EDIT, false);
            SmugExportImageTask exportTask = new SmugExportImageTask(getAccount(), images, router, outputFolder, forEdit);

            // Save the progress provider
            getRetainedObjects().put("progress.provider", router);

            // Show the notification
            updateNotification(images.size());

            // Set the footer with the path info
            TextView footer = (TextView) v.findViewById(R.id.footerText);
            // The footer shows where the export task will write the files.
            footer.setText(getResources().getString(R.string.progress_export_footer, exportTask.getExportLocation()));
            footer.setVisibility(View.VISIBLE);

            launchTask(exportTask, SmugExportImageTask.FRAGMENT_TAG);
        }
    }

    @Override
    public void onTaskPostExecute(SmugBaseTask task) {
        // The notification is removed and the cancel button hidden whether the task failed or
        // succeeded.
        cancelNotification();
        setCancelVisibility(View.GONE);
        if (task.getError() != null) {
            showErrorFragment(task.getError());
            setTitle(getResources().getString(R.string.exporting_failed));
            showNeutralClose(getResources().getString(R.string.dismiss));
            showErrorProgressBar();
        } else {
            SmugExportImageTask exportTask = (SmugExportImageTask)task;
            // A result is set only for an edit export that produced a location. Otherwise the
            // activity result is left as it was.
            if (exportTask.isForEdit() && exportTask.getEditLocation() != null) {
                Intent i = new Intent();
                i.putExtra(INTENT_EDIT_LOCATION, exportTask.getEditLocation());
                getBaseActivity().setResult(Activity.RESULT_OK, i);
            }
            onClose();
        }
    }

    @Override
    public boolean handleBackPressed() {
        return true;
    }

    @Override
    public boolean hasCancel() {
        return true;
    }

    @Override
    public String getCancelText() {
        return getResources().getString(R.string.exporting_cancel);
    }

    @Override
    public void onCancel() {
        // Removing the retained router means a later populate would start a fresh export instead
        // of treating the old one as still running.
        cancelNotification();
        cancelPendingTask(SmugExportImageTask.FRAGMENT_TAG);
        getRetainedObjects().remove("progress.provider");
        getActivity().finish();
    }

    @Override
    public void cancelPendingTasks() {
    }

    @Override
    public String getTagName() {
        return FRAGMENT_TAG;
    }

    /**
     * Reuses the builder stored in the retained objects, so the title, icon and channel are set
     * only once and only the remaining count changes. Without a retained map, nothing is shown.
     */
    synchronized void updateNotification(int remaining) {
        Map<String, Object> retainedMap = getRetainedObjects();
        if ( null == retainedMap ) {
            return;
        }
        Resources res = SmugApplication.getStaticContext().getResources();
        NotificationManager notificationManager = (NotificationManager)SmugApplication.getStaticContext().getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder builder = (NotificationCompat.Builder)retainedMap.get(RETAINED_NOTIFICATION_BUILDER);
        if (builder == null) {
            builder = new NotificationCompat.Builder(SmugApplication.getStaticContext())
                    .setContentTitle(res.getString(R.string.app_name))
                    .setSmallIcon(R.drawable.icon_24_download)
                    .setOnlyAlertOnce(true);
            // The channel is assigned only when the builder is first created.
            setNotificationChannel(builder);
            retainedMap.put(RETAINED_NOTIFICATION_BUILDER, builder);
        }
        builder.setContentText(res.getString(R.string.exporting_notification, remaining));
        // Ongoing notifications cannot be swiped away by the user, so the notification lasts until
        // cancelNotification runs.
        builder.setOngoing(true);

        Intent intent = new Intent(getBaseActivity(), SmugMainActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // FLAG_ACTIVITY_NEW_TASK is needed because the intent is started from a notification and
        // not from an activity. FLAG_UPDATE_CURRENT replaces the contents of any existing pending
        // intent with request code 0.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        builder.setContentIntent(PendingIntentUtils.getActivity(SmugApplication.getStaticContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));

        Notification notification = builder.build();

        // On API N and later, the same notification id is handed to the foreground service. On
        // older versions, it is posted directly.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N )  {
            SmugForegroundService.startService(NOTIFICATION_PROGRESS, notification);
        } else {
            notificationManager.notify(NOTIFICATION_PROGRESS, notification);
        }
    }

    synchronized void cancelNotification() {

        // Uses the same API split as updateNotification, so each path removes the notification the
        // way it was shown.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N )  {
            SmugForegroundService.stopService();
        } else {
            NotificationManager nm = (NotificationManager)SmugApplication.getStaticContext().getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel(NOTIFICATION_PROGRESS);
        }

        Map<String, Object> retainedMap = getRetainedObjects();
        if ( null != retainedMap ) {
            // Dropping the builder makes the next updateNotification build a new one, including
            // its channel.
            retainedMap.remove(RETAINED_NOTIFICATION_BUILDER);
        }
    }

    private void setNotificationChannel(NotificationCompat.Builder builder) {

        Resources res = SmugApplication.getStaticContext().getResources();
        NotificationManager nm = (NotificationManager) SmugApplication.getStaticContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // API 26+
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
            // The channel id is the class name, so every export reuses one channel. Creating a
            // channel that already exists does not make a second one.
            final String channelID = getClass().getName();
            CharSequence name = res.getString(R.string.menu_export);
            // Low importance means the notification makes no sound, and vibration is also turned
            // off.
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel = new NotificationChannel(channelID, name, importance);
            channel.enableVibration(false);
            nm.createNotificationChannel(channel);
            builder.setChannelId(channelID);
        }
    }
}
