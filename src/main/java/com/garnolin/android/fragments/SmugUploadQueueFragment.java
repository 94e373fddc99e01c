/*
 * Shows the current account's upload queue in a list, with a header for overall progress and an
 * options menu for cancelling. populate reads the queue data on a worker thread, then installs it
 * as the list adapter and stores it for header text on the UI thread. The base class drives
 * progress and header updates between onResume and onPause through connect and disconnect.
 * Cancelling goes through a confirmation dialog whose yes answer arrives in onDialogYes, and
 * clearing failures deletes uploads from the database on a worker thread.
 */
package com.garnolin.android.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.garnolin.android.R;
import com.garnolin.android.adapters.SmugUploadQueueImagesViewHolder;
import com.garnolin.android.analytics.SmugAnalyticsUtil;
import com.garnolin.android.data.SmugAccount;
import com.garnolin.android.data.SmugResourceReference;
import com.garnolin.android.data.SmugUpload;
import com.garnolin.android.data.SmugUploadDataProvider;
import com.garnolin.android.sync.SmugSyncService;
import com.garnolin.android.sync.SmugUploadQueueData;

import java.util.ArrayList;

/**
 * The account's upload queue (what the upload notification opens): every upload with its
 * progress, grouped into finished, duplicate and failed ones, with the total progress in the
 * header. Uploads can be cancelled (menu or header button, after a confirmation) and failed ones
 * cleared from the list.
 */
public class SmugUploadQueueFragment extends SmugUploadQueueBaseFragment {

    /**
     * Also returned by getTagName, so a SmugTaskFragment with this owner tag finds this fragment.
     */
    public static final String FRAGMENT_TAG = "SmugUploadQueueFragment";

    /**
     * Prefixed with FRAGMENT_TAG, so this fragment's saved list and adapter state keys do not
     * clash with those of other queue fragments.
     */
    private static final String PERSIST_RECYCLER_STATE = FRAGMENT_TAG + ".recycler.state";
    private static final String PERSIST_ADAPTER = FRAGMENT_TAG + ".adapter";

    /**
     * Written only on the UI thread in populate; null until the first read finishes, and the
     * header then shows the plain upload text.
     */
    private SmugUploadQueueData mQueueData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu and onPrepareOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onCreateView(R.layout.fragment_upload_queue, inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the disconnect in onPause, so progress updates only reach a resumed
        // fragment.
        connectSyncProgress();
    }

    @Override
    public void onPause() {
        disconnectSyncProgress();
        super.onPause();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.upload_queue_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem cancelAll = menu.findItem(R.id.menu_cancel_all);
        // The item may be absent from the menu, hence the null check.
        if (cancelAll != null) {
            cancelAll.setVisible(shouldShowCancelInMenu());
        }
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Reads the queue from the database in the background and shows it.
     */
    @Override
    public void populate(boolean complete) {
        final SmugAccount account = getAccount();
        if (account == null) {
            return;
        }
        new Thread(() -> {
            final SmugUploadQueueData queueData = SmugUploadQueueData.getQueueData(account);
            FragmentActivity activity = getActivity();
            // Drops the result when the fragment has left its activity or the read produced
            // nothing.
            if (activity == null || queueData == null) {
                return;
            }
            activity.runOnUiThread(() -> {
                // The view may have been destroyed while the read ran; touching the list then
                // would fail.
                if (getView() == null) {
                    return;
                }
                // Stored before updateHeader, which reads it through
                // getUploadInProgressHeaderText.
                mQueueData = queueData;
                setAdapter(new SmugUploadQueueImagesViewHolder.Adapter(queueData));
                updateHeader();
            });
        }, "SmugUploadQueueFragment.populate").start();
    }

    /**
     * "Uploading to" names the gallery the queue goes to.
     */
    @Override
    protected String getUploadInProgressHeaderText(Activity activity) {
        // Falls back to the plain upload text when there is no queue data yet, no album, or an
        // album without a Name.
        SmugResourceReference album = mQueueData != null ? mQueueData.mAlbum : null;
        String name = album != null ? album.getString("Name") : null;
        if (name == null) {
            return activity.getString(R.string.upload);
        }
        return activity.getString(R.string.upload_to, name);
    }

    /**
     * Cancelling is confirmed by the dialog the cancel button shows.
     */
    @Override
    public boolean onDialogYes(int dialogId) {
        if (dialogId == DIALOG_CANCEL) {
            SmugSyncService.cancelUploads();
            // Returning true consumes the answer, so the base class does not handle DIALOG_CANCEL
            // again.
            return true;
        }
        return super.onDialogYes(dialogId);
    }

    /**
     * Removes the failed uploads from the queue; the list follows the change.
     */
    @Override
    protected void clearErrors() {
        final SmugAccount account = getAccount();
        if (account == null) {
            return;
        }
        new Thread(() -> {
            // Walks a copy, so the loop does not depend on whether removeUpload alters the list
            // that getUploads returned.
            for (SmugUpload upload : new ArrayList<>(SmugUploadDataProvider.getUploads(account))) {
                if (upload.mStatus == -1) {
                    SmugUploadDataProvider.removeUpload(upload);
                }
            }
        }, "SmugUploadQueueFragment.clearErrors").start();
    }

    @Override
    public String getTagName() {
        return FRAGMENT_TAG;
    }

    @Override
    protected String getPersistRecyclerStateTag() {
        return PERSIST_RECYCLER_STATE;
    }

    @Override
    protected String getPersistAdapterTag() {
        return PERSIST_ADAPTER;
    }

    @Override
    protected SmugAnalyticsUtil.ScreenName getAnalyticsScreenName() {
        return SmugAnalyticsUtil.ScreenName.UPLOAD_QUEUE_EXPANDED;
    }
}
