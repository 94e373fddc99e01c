/*
 * Shows progress while the storage location is being changed, and reports whether the change
 * succeeded or failed. populate picks the target from the hosting activity's intent, sets the
 * title, and creates a SmugProgressRouter kept in the retained objects. It then either starts a
 * new SmugChangeStorageLocationTask or attaches the router to the task already running. When the
 * task finishes, onTaskPostExecute switches the screen to an error or completion state. The
 * operation cannot be cancelled.
 */
package com.garnolin.android.fragments;

import android.view.View;

import com.garnolin.android.R;
import com.garnolin.android.SmugProgressRouter;
import com.garnolin.android.tasks.SmugBaseTask;
import com.garnolin.android.tasks.SmugChangeStorageLocationTask;

public class SmugMoveStorageProgressFragment extends SmugAbstractProgressFragment {

    public static final String TYPE_INTERNAL = "type.internal";
    public static final String TYPE_SDCARD = "type.sdcard";

    public static final String FRAGMENT_TAG = SmugMoveStorageProgressFragment.class.getSimpleName();

    public static final String INTENT_STORAGE_TYPE = "intent.storage.type";

    public SmugMoveStorageProgressFragment() {
        super();
    }


    @Override
    public String getTagName() {
        return FRAGMENT_TAG;
    }

    @Override
    public void populate(final boolean restored) {
        // Only TYPE_INTERNAL selects internal storage; any other value, including a missing extra
        // (null), is treated as a move to the SD card.
        boolean useSdCard = false;
        final String type = getActivity().getIntent().getStringExtra(INTENT_STORAGE_TYPE);
        if (TYPE_INTERNAL.equals(type)) {
            setTitle(getResources().getString(R.string.changing_location_internal));
        } else {
            setTitle(getResources().getString(R.string.changing_location_sdcard));
            useSdCard = true;
        }
        SmugProgressRouter progressProvider = new SmugProgressRouter();
        // A fresh router is made on every populate and kept in the retained objects, so progress
        // updates reach the current fragment instance.
        getRetainedObjects().put("progress.provider", progressProvider);
        // The static mActiveTask lets a recreated fragment re-attach to a move already in progress
        // instead of starting a second one.
        if (SmugChangeStorageLocationTask.mActiveTask == null) {
            launchTask(new SmugChangeStorageLocationTask(useSdCard, progressProvider), SmugChangeStorageLocationTask.FRAGMENT_TAG);
        } else {
            SmugChangeStorageLocationTask.mActiveTask.setListener(progressProvider);
        }

    }

    @Override
    public boolean hasCancel() {
        return false;
    }

    @Override
    public void cancelPendingTasks() {
        return;
    }

    @Override
    public void onTaskPostExecute(SmugBaseTask task) {
        // The cancel control is hidden in both outcomes. An error shows the error fragment, a
        // failure title and a neutral "dismiss" button, while success shows only a positive
        // "close" button.
        setCancelVisibility(View.GONE);
        if (task.getError() != null) {
            showErrorFragment(task.getError());
            setTitle(getResources().getString(R.string.changing_location_failed));
            showNeutralClose(getResources().getString(R.string.dismiss));
            showErrorProgressBar();
        } else {
            setTitle(getResources().getString(R.string.changing_location_completed));
            showPositiveClose(getResources().getString(R.string.close));
        }
    }

}
