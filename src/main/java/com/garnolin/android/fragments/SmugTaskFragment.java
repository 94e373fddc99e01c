/*
 * Runs one background task inside a view-less fragment and passes its outcome to whoever launched
 * it, without losing the outcome when the screen is recreated or in the background. The task calls
 * back into this fragment through SmugBaseTask.Callbacks. The fragment looks up the owner by tag
 * at the moment of delivery rather than keeping a reference, so a recreated owner is found again.
 * The pre-execute notice goes out at once. A finished or cancelled outcome is parked in mPending
 * until the fragment is resumed and attached, then delivered exactly once, after which the
 * fragment removes itself.
 */
package com.garnolin.android.fragments;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.garnolin.android.activities.SmugBaseActivity;
import com.garnolin.android.tasks.SmugBaseTask;
import com.garnolin.android.utils.SmugLog;

/**
 * A view-less fragment, kept across configuration changes, that runs one task and hands its
 * outcome to the screen that launched it. The owner is named by its tag: the SmugBaseFragment
 * with that fragment tag (or getTagName()) gets onTaskPreExecute, onTaskPostExecute and
 * onTaskCancelled; with no such fragment (or a null tag) the hosting SmugBaseActivity gets
 * onTaskPostExecute. An outcome that arrives while no activity is attached, or before the owner
 * is back after a configuration change, is handed over once the fragment resumes. The fragment
 * removes itself once the outcome is delivered, and cancels its task when it is destroyed first.
 */
public class SmugTaskFragment extends Fragment implements SmugBaseTask.Callbacks {

    /**
     * Tag used by findOwner, matched first as a FragmentManager tag and then against
     * SmugBaseFragment.getTagName(); null sends the outcome to the activity.
     */
    private String mOwnerTag;
    /**
     * Null only for an instance the system restored through the no-arg constructor; onCreate
     * removes such an instance.
     */
    private SmugBaseTask mTask;
    /**
     * Set before execute, so execute is never called a second time on this instance.
     */
    private boolean mStarted;
    /**
     * True from the task's finish or cancel callback until deliverOutcome hands the outcome over;
     * onResume checks it to catch outcomes that came in while paused.
     */
    private boolean mPending;
    /**
     * Set once the outcome is handed over, so it is never delivered twice and onDestroy does not
     * cancel a task that already finished.
     */
    private boolean mDelivered;

    /**
     * Used by the system when it restores a fragment; such a fragment has no task and goes away.
     */
    public SmugTaskFragment() {
    }

    /**
     * @param ownerTag the tag of the fragment that gets the outcome, or null for the activity
     * @param task     the task to run once this fragment is added
     */
    public SmugTaskFragment(String ownerTag, SmugBaseTask task) {
        mOwnerTag = ownerTag;
        mTask = task;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance and its running task across configuration changes instead of
        // recreating the fragment.
        setRetainInstance(true);
        if (mTask == null) {
            removeSelf();
            return;
        }
        if (!mStarted) {
            mStarted = true;
            mTask.setCallbacks(this);
            // If execute throws, the error is logged and the fragment removes itself, and no
            // outcome is delivered.
            try {
                mTask.execute();
            } catch (Throwable t) {
                SmugLog.log(t);
                removeSelf();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Delivers an outcome that arrived while the fragment was not resumed.
        if (mPending) {
            deliverOutcome();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The callbacks are cleared before cancelling, so the cancelled outcome never reaches a
        // fragment that is being destroyed.
        if (mTask != null && !mDelivered) {
            mTask.setCallbacks(null);
            mTask.cancel(false);
        }
    }

    /**
     * Cancels the task; its outcome is then delivered as cancelled.
     */
    public boolean cancel(boolean mayInterruptIfRunning) {
        // Returns false when there is no task; otherwise it returns what the task's cancel
        // reports.
        return mTask != null && mTask.cancel(mayInterruptIfRunning);
    }

    /**
     * @return the task this fragment runs
     */
    public SmugBaseTask getTask() {
        return mTask;
    }

    @Override
    public void onTaskPreExecute(SmugBaseTask task) {
        // Not deferred: if the owner is not present at this moment, it misses the pre-execute
        // notice.
        Fragment owner = findOwner();
        if (owner instanceof SmugBaseFragment) {
            ((SmugBaseFragment) owner).onTaskPreExecute(task);
        }
    }

    @Override
    public void onTaskPostExecute(SmugBaseTask task) {
        // The flag is set first, so an outcome that comes in while the fragment is paused is
        // picked up by onResume.
        mPending = true;
        if (isResumed()) {
            deliverOutcome();
        }
    }

    @Override
    public void onTaskCancelled(SmugBaseTask task) {
        mPending = true;
        if (isResumed()) {
            deliverOutcome();
        }
    }

    private void deliverOutcome() {
        FragmentActivity activity = getActivity();
        // With no activity attached, the outcome stays pending for the next onResume.
        if (activity == null || mDelivered) {
            return;
        }
        // The flags flip before the owner is called, so an owner that throws or calls back in
        // still gets the outcome only once.
        mPending = false;
        mDelivered = true;
        try {
            Fragment owner = findOwner();
            // A cancelled outcome goes only to an owner fragment and never to the activity. A
            // finished one falls back to the activity when no owner fragment is found.
            if (mTask.isCancelled()) {
                if (owner instanceof SmugBaseFragment) {
                    ((SmugBaseFragment) owner).onTaskCancelled(mTask);
                }
            } else if (owner instanceof SmugBaseFragment) {
                ((SmugBaseFragment) owner).onTaskPostExecute(mTask);
            } else if (activity instanceof SmugBaseActivity) {
                ((SmugBaseActivity) activity).onTaskPostExecute(mTask);
            }
        } catch (Throwable t) {
            // A failure in the owner's handler is logged and removeSelf still runs.
            SmugLog.log("Delivering the outcome of " + mTask.getClass().getSimpleName() + " failed", t);
        }
        removeSelf();
    }

    private Fragment findOwner() {
        // Without being added there is no parent FragmentManager to search.
        if (mOwnerTag == null || !isAdded()) {
            return null;
        }
        FragmentManager fragmentManager = getParentFragmentManager();
        Fragment owner = fragmentManager.findFragmentByTag(mOwnerTag);
        if (owner != null && owner.isAdded()) {
            return owner;
        }
        // Fallback for an owner whose FragmentManager tag differs from its getTagName(). For
        // example, an owner tag of SmugUploadQueueFragment matches that fragment's FRAGMENT_TAG
        // here.
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment instanceof SmugBaseFragment && fragment.isAdded()
                    && mOwnerTag.equals(((SmugBaseFragment) fragment).getTagName())) {
                return fragment;
            }
        }
        return null;
    }

    private void removeSelf() {
        if (isAdded()) {
            try {
                // Allows state loss because removal can happen after the activity has saved its
                // state, for example from a callback that arrives in the background.
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            } catch (Throwable t) {
                SmugLog.log("", t, false);
            }
        }
    }
}
