package com.garnolin.android.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.garnolin.android.data.SmugError;
import com.garnolin.android.data.SmugUpload;
import com.garnolin.android.fragments.SmugBaseFragment;
import com.garnolin.android.fragments.SmugErrorDialogFragment;
import com.garnolin.android.fragments.SmugMessageDialogFragment;
import com.garnolin.android.fragments.SmugRetainedDataFragment;
import com.garnolin.android.fragments.SmugTaskFragment;
import com.garnolin.android.sync.SmugSyncProgress;
import com.garnolin.android.sync.SmugSyncService;
import com.garnolin.android.sync.SmugUploadProgress;
import com.garnolin.android.tasks.SmugBaseTask;
import com.garnolin.android.utils.SmugLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Base of every screen of the app. It keeps each screen's retained data across configuration
 * changes, runs background tasks for the activity (results come back through onTaskPostExecute),
 * shows message and error dialogs, and, for activities that show upload notifications, listens
 * for finished upload jobs.
 */
public class SmugBaseActivity extends AppCompatActivity
        implements SmugErrorDialogFragment.Listener, SmugSyncProgress.UploadJobListener {

    /**
     * Intent extra holding the SmugAccount a screen works as.
     */
    public static final String INTENT_ACCOUNT = "intent.account";

    /**
     * Intent extra holding the album a screen works on.
     */
    public static final String INTENT_ALBUM = "intent.album";

    /**
     * Intent extra holding the folder a screen works on.
     */
    public static final String INTENT_FOLDER = "intent.folder";

    private SmugRetainedDataFragment mRetainedDataFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the retained fragment is already back in the manager.
        getRetainedDataFragment();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (hasUploadNotifications()) {
            SmugSyncProgress syncProgress = getSyncProgress();
            if (syncProgress != null) {
                syncProgress.addUploadJobListener(this);
            }
        }
    }

    @Override
    protected void onPause() {
        if (hasUploadNotifications()) {
            SmugSyncProgress syncProgress = getSyncProgress();
            if (syncProgress != null) {
                syncProgress.removeUploadJobListener(this);
            }
        }
        super.onPause();
    }

    /**
     * Whether this activity shows upload notifications, and so is told of finished upload jobs
     * while it is in front. False unless a subclass says otherwise.
     */
    protected boolean hasUploadNotifications() {
        return false;
    }

    /**
     * Called (on a background thread) when an upload job finishes while this activity is in
     * front and shows upload notifications.
     *
     * @param lastUpload the upload just finished, or null when the queue was stopped
     * @param progress the progress of the whole queue
     */
    @Override
    public void uploadJobComplete(SmugUpload lastUpload, SmugUploadProgress progress) {
    }

    /**
     * @return the sync service's progress, to which screens add their listeners
     */
    public SmugSyncProgress getSyncProgress() {
        return SmugSyncService.getSyncProgress();
    }

    /**
     * @return the fragment that keeps the screens' retained data, added on first use
     */
    protected SmugRetainedDataFragment getRetainedDataFragment() {
        if (mRetainedDataFragment == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            mRetainedDataFragment = (SmugRetainedDataFragment) fragmentManager
                    .findFragmentByTag(SmugRetainedDataFragment.FRAGMENT_TAG);
            if (mRetainedDataFragment == null) {
                mRetainedDataFragment = new SmugRetainedDataFragment();
                FragmentTransaction transaction = fragmentManager.beginTransaction()
                        .add(mRetainedDataFragment, SmugRetainedDataFragment.FRAGMENT_TAG);
                try {
                    if (!fragmentManager.isStateSaved()) {
                        transaction.commitNow();
                        return mRetainedDataFragment;
                    }
                } catch (IllegalStateException e) {
                    // The manager is running its own transactions; the fragment is added once
                    // they are done, and the instance held here is used meanwhile.
                }
                transaction.commitAllowingStateLoss();
            }
        }
        return mRetainedDataFragment;
    }

    /**
     * Values a screen keeps across configuration changes, by the screen's tag.
     */
    public Bundle getRetainedData(String tag) {
        return getRetainedDataFragment().getData(tag);
    }

    /**
     * Objects (adapters, progress routers...) a screen keeps across configuration changes, by the
     * screen's tag.
     */
    public Map<String, Object> getRetainedObjects(String tag) {
        return getRetainedDataFragment().getObjects(tag);
    }

    /**
     * @return the app fragments this activity holds
     */
    public List<SmugBaseFragment> getFragments() {
        List<SmugBaseFragment> fragments = new ArrayList<>();
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SmugBaseFragment) {
                fragments.add((SmugBaseFragment) fragment);
            }
        }
        return fragments;
    }

    /**
     * Runs a task for this activity, held by a task fragment under the tag. The activity is the
     * task's owner: its onTaskPostExecute is called when the task has finished.
     */
    public void launchTask(final SmugBaseTask task, final String tagName) {
        try {
            getSupportFragmentManager().beginTransaction()
                    .add(new SmugTaskFragment(null, task), tagName)
                    .commitAllowingStateLoss();
        } catch (Throwable t) {
            SmugLog.log("", t, false);
        }
    }

    /**
     * Called when a task launched by this activity has finished.
     */
    public void onTaskPostExecute(SmugBaseTask task) {
    }

    /**
     * Shows a message dialog; presses come back through SmugMessageDialogFragment.Listener.
     *
     * @param id the dialog's id, passed back with each press
     * @param title the title, or null for none
     * @param message the message
     * @param neutralLabel the neutral button's label resource, or -1 for none
     * @param negativeLabel the negative button's label resource, or -1 for none
     * @param positiveLabel the positive button's label resource, or -1 for none
     */
    public void showMessageDialogFragment(int id, String title, String message, int neutralLabel,
            int negativeLabel, int positiveLabel) {
        try {
            SmugMessageDialogFragment dialog = new SmugMessageDialogFragment();
            Bundle args = new Bundle();
            args.putInt(SmugMessageDialogFragment.STATE_ID, id);
            args.putString(SmugMessageDialogFragment.STATE_TITLE, title);
            args.putString(SmugMessageDialogFragment.STATE_MESSAGE, message);
            args.putInt(SmugMessageDialogFragment.STATE_NEUTRAL_LABEL, neutralLabel);
            args.putInt(SmugMessageDialogFragment.STATE_NEGATIVE_LABEL, negativeLabel);
            args.putInt(SmugMessageDialogFragment.STATE_POSITIVE_LABEL, positiveLabel);
            dialog.setArguments(args);
            dialog.show(getSupportFragmentManager(), SmugMessageDialogFragment.FRAGMENT_TAG);
        } catch (Throwable t) {
            SmugLog.log("", t, false);
        }
    }

    /**
     * Shows the error in an error dialog. An error with message id -2 is not shown.
     */
    public void showErrorFragment(SmugError error) {
        if (error == null || error.getMessageId() == -2) {
            return;
        }
        try {
            SmugErrorDialogFragment errorFragment = new SmugErrorDialogFragment();
            errorFragment.setCancelable(false);
            Bundle args = new Bundle();
            args.putSerializable(SmugErrorDialogFragment.STATE_ERROR, error);
            errorFragment.setArguments(args);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.addToBackStack(SmugErrorDialogFragment.class.getName());
            errorFragment.show(transaction, SmugErrorDialogFragment.class.getName());
        } catch (Throwable t) {
            SmugLog.log("", t, false);
        }
    }

    /**
     * An error asking to finish (action 1) finishes this activity.
     *
     * @return true when the error was handled here
     */
    @Override
    public boolean onErrorDismiss(SmugError error) {
        if (error.getAction() == 1) {
            finish();
            return true;
        }
        return false;
    }

    /**
     * Called when the user has signed in from this activity's screens; the menus are rebuilt for
     * the signed-in user.
     */
    public void onLoginCompleted() {
        invalidateOptionsMenu();
    }

    /**
     * Called when the user cancels a sign-in this activity's screen needs: the screen cannot be
     * shown, so it closes.
     */
    public void onLoginCancel() {
        finish();
    }
}
