/*
 * Runs an upload queue screen for subclasses: it builds a list from a layout the subclass passes
 * in, plus a header holding a scrolling progress bar, a title and cancel and clear-errors buttons,
 * and a fixed total progress bar outside the list. Subclasses supply the adapter through
 * setAdapter, which hands the header to the adapter and sets button state from the adapter's
 * completion flags. Scrolling drives calcHeaderVisibility, which flips mFixedHeaderVisible and
 * swaps which progress bar shows, and updateHeader, which moves the title between the header and
 * the action bar. Listeners registered in connectSyncProgress turn upload data changes into
 * repopulation and job results into timed progress colour changes. Scroll position survives pauses
 * through the retained-object map, keyed by a subclass tag.
 */
package com.garnolin.android.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garnolin.android.R;
import com.garnolin.android.activities.SmugBaseActivity;
import com.garnolin.android.adapters.SmugUploadQueueBaseViewHolder;
import com.garnolin.android.analytics.SmugAnalyticsUtil;
import com.garnolin.android.data.SmugResourceReference;
import com.garnolin.android.data.SmugUpload;
import com.garnolin.android.data.SmugUploadDataProvider;
import com.garnolin.android.sync.SmugSyncProgress;
import com.garnolin.android.sync.SmugUploadJob;
import com.garnolin.android.sync.SmugUploadProgress;
import com.garnolin.android.tasks.SmugUploadQueueTask;
import com.garnolin.android.utils.SmugDisplayUtils;
import com.garnolin.android.utils.SmugSystemUtils;
import com.garnolin.android.widgets.ParallaxHeader;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses call the viewId overload of onCreateView with a layout containing recyclerView,
 * totalProgress and continueBrowsing, then call setAdapter, and implement the tag, analytics and
 * clearErrors hooks.
 */
public abstract class SmugUploadQueueBaseFragment
        extends SmugBaseFragment
        implements SmugBaseFragment.SyncProgressListener, SmugSyncProgress.UploadJobListener, SmugUploadDataProvider.UploadDataListener {

    /**
     * Argument key read in onCreate; when true, Continue Browsing finishes the activity with
     * RESULT_OK instead of pressing back.
     */
    public static final String PROPERTY_FINISH_ON_CONTINUE_BROWSING = "property.result.on.close";
    public static final int FINISH_ON_CONTINUE_BROWSING_REQUEST = 1001;

    protected static final int DIALOG_CANCEL = 1;

    /**
     * Shared by every instance; zero means the colours are not loaded yet, so onCreateView,
     * setAdapter and tintTotalProgress each load them lazily through setProgressColors.
     */
    protected static int sDefaultProgressColor;
    protected static int sWarningProgressColor;
    protected static int sNetworkErrorProgressColor;
    protected static int sErrorProgressColor;

    protected RecyclerView mRecyclerView;
    protected GridLayoutManager mLayoutManager;
    protected ProgressBar mTotalProgress;
    protected ParallaxHeader mHeader;
    /**
     * True once the list's first visible position is past item 0; the fixed total progress bar and
     * the action bar title are then shown, and the header is hidden.
     */
    protected boolean mFixedHeaderVisible = false;
    protected ProgressBar mScrollingTotalProgress;
    protected TextView mScrollingTitle;
    protected FrameLayout mHeaderBorder;
    protected Button mContinueBrowsing;
    protected Button mCancelUploads;
    protected Button mClearErrors;
    protected boolean mFinishOnContinueBrowsing = false;
    /**
     * Tracks whether a total progress bar is showing, so updateTotalProgress and
     * calcHeaderVisibility only change visibility on a transition.
     */
    protected boolean mTotalProgressVisible = false;
    protected int mTotalProgressCurrentColor;
    /**
     * Wall-clock millis after which checkTotalProgressColor returns the colour to default; 0 means
     * no timed colour is active.
     */
    protected long mTotalProgressCustomColorUntil = 0;

    protected final static boolean TINT_TOTAL_PROGRESS_BAR_FOR_UPLOAD_STATES = false;

    @Override
    public void onPause() {

        // If we are navigating away from the screen, we need to keep track of the proper scroll position so we can restore
        // it later when we come back.  To do this we get the scrolling state for the layout manager and stash it in our
        // retained object HashMap.

        if(mRecyclerView != null && mRecyclerView.getAdapter() != null) {

            // First, stash the RecyclerView state
            Parcelable state = mLayoutManager.onSaveInstanceState();
            // The key comes from the subclass, so each queue screen keeps its own position;
            // nothing is saved while no adapter is set.
            getRetainedObjects().put(getPersistRecyclerStateTag(), state);
            }

        // Always call the super implementation of this method
        super.onPause();

        }

    @Override
    public void onResume() {

        super.onResume();

        // If we navigated away from this screen at some point, we need to restore the scrolling state of the RecyclerView.
        if(mRecyclerView != null) {

            // First, get the RecyclerView state from the retained object array.
            Parcelable state = (Parcelable)getRetainedObjects().get(getPersistRecyclerStateTag());

            if(state != null) {
                // Next, restore the RecyclerView position to what it was before.
                mLayoutManager.onRestoreInstanceState(state);

                // Rebinds items after the layout manager restores its position, so the rows shown
                // match the restored scroll offset.
                if (mRecyclerView.getAdapter() != null) {
                    mRecyclerView.getAdapter().notifyDataSetChanged();
                }
            }

            }

        // Runs even when no state was saved, so the title, buttons and progress border match the
        // adapter's current state on every resume.
        updateHeader();

        }

    @Override
    public void onDestroyView() {

        if(mRecyclerView != null) {
            // in reference to context leaks in theory.  Force the adapter out of the recyclerView.
            // not sure this is required but it is cheap to do, so let's not hang onto any parent
            // context that we might be flagged about.
            mRecyclerView.setAdapter(null);
            }

        super.onDestroyView();

        }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Arguments are null when the fragment was created without any; the flag then stays false.
        mFinishOnContinueBrowsing =
                (args != null) && args.getBoolean(PROPERTY_FINISH_ON_CONTINUE_BROWSING, false);

        setHasOptionsMenu(false);

        }

    /**
     * Not an override: subclasses call this from their own onCreateView with their layout id. The
     * list stays hidden and Continue Browsing stays gone until setAdapter runs.
     */
    public View onCreateView(
            int viewId,
            LayoutInflater inflater,
            final ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(viewId, container, false);

        indentForStatusBar(view);

        final SmugBaseActivity activity = getBaseActivity();

        mRecyclerView = (RecyclerView)view.findViewById(R.id.recyclerView);
        mRecyclerView.setVisibility(View.GONE);
        mRecyclerView.setHasFixedSize(SmugDisplayUtils.RECYCLER_VIEW_FIXED_SIZE);
        mRecyclerView.setItemViewCacheSize(SmugDisplayUtils.RECYCLER_VIEW_CACHE_SIZE);

        mLayoutManager = new GridLayoutManager(activity, 1);  // single column for abstract virtual base class
        mRecyclerView.setLayoutManager(mLayoutManager);

        mTotalProgress = (ProgressBar) view.findViewById(R.id.totalProgress);
        mTotalProgressVisible = false;
        // Inflated without attaching to the container; setAdapter passes it to the adapter through
        // setMasterHeader, which places it in the list.
        mHeader = (ParallaxHeader) activity.getLayoutInflater().inflate(R.layout.fragment_upload_queue_header, container, false);
        mHeader.disableParallaxEffect(true);

        mScrollingTotalProgress = (ProgressBar)mHeader.findViewById(R.id.totalProgress);
        // Loads the shared colours before tintTotalProgress reads them.
        if(sDefaultProgressColor == 0) {
            setProgressColors(view.getResources());
            }
        tintTotalProgress();

        mHeaderBorder = (FrameLayout)mHeader.findViewById(R.id.bottomBorderLine);

        Resources resources = getResources();

        SmugDisplayUtils.applyIndentsForIndentLayout(getBaseActivity(), view);
        int statusbarHeight = resources.getDimensionPixelSize(R.dimen.statusbar_height);
        // The title will be displayed only when the header is collapsed, so adjust the height appropriately
        mHeader.getLayoutParams().height = resources.getDimensionPixelSize(R.dimen.heading_noimage_height) -
                resources.getDimensionPixelSize(R.dimen.toolbar_height) - statusbarHeight;

        mScrollingTitle = (TextView) mHeader.findViewById(R.id.title);

        mContinueBrowsing = (Button) view.findViewById(R.id.continueBrowsing);
        mContinueBrowsing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the flag set the caller receives RESULT_OK; otherwise this is the same as a
                // back press.
                if (mFinishOnContinueBrowsing) {
                    SmugBaseActivity activity = getBaseActivity();
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                } else {
                    getBaseActivity().onBackPressed();
                }

                // send analytics
                SmugUploadQueueBaseViewHolder.Adapter adapter = getAdapter();
                if (adapter != null) {
                    // The analytics label is "Upload Complete" when the adapter reports either
                    // kind of completion, else "In Progress"; no event is sent while no adapter is
                    // set.
                    if (adapter.hasCompletedWithErrors() || adapter.hasCompletedSuccessfully()) {
                        SmugAnalyticsUtil.uploadContinueBrowsing(getAnalyticsScreenName(), "Upload Complete");
                    } else {
                        SmugAnalyticsUtil.uploadContinueBrowsing(getAnalyticsScreenName(), "In Progress");
                    }
                }
            }
        });
        mContinueBrowsing.setVisibility(View.GONE);

        mCancelUploads = (Button) mHeader.findViewById(R.id.cancel_header_button);
        mCancelUploads.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Hold a block on the upload stream while the confirmation dialog is showing.
                final long blockId = SmugUploadJob.BlockingUploadStreamObserver.addBlockForSeconds(300);

                DialogInterface.OnDismissListener listener = new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {

                        SmugUploadJob.BlockingUploadStreamObserver.removeBlock(blockId, true);

                        }

                    };

                showYesNoFragment(
                        DIALOG_CANCEL,
                        mCancelUploads.getResources().getString(R.string.uploading_confirm_cancel),
                        listener);

                }

            });
        mClearErrors = (Button) mHeader.findViewById(R.id.clear_errors_button);
        mClearErrors.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearErrors();
            }
            });

        // Set up listener for scrolling to update the header visibility
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                }

            @Override
            public void onScrolled(RecyclerView recyclerView, int scrollX, int scrollY) {
                calcHeaderVisibility();
                super.onScrolled(recyclerView, scrollX, scrollY);
                }
            });

        return view;

        }

    /**
     * Besides attaching the adapter, this shows the list, stores the adapter in the retained map,
     * sets the header buttons from the adapter's completion state and resets the progress colour
     * to default.
     */
    protected void setAdapter(final SmugUploadQueueBaseViewHolder.Adapter adapter) {

        if(mRecyclerView != null) {

            mRecyclerView.setAdapter(adapter);

            // Once the adapter has been set, make the recyclerView visible.
            mRecyclerView.setVisibility(View.VISIBLE);
            getBaseActivity().getWindow().setBackgroundDrawableResource(android.R.color.black);

            // Stored even when adapter is null, which replaces any earlier stored adapter under
            // the same tag.
            getRetainedObjects().put(getPersistAdapterTag(), adapter);

            if(adapter != null) {

                // Three exclusive states: all done hides both buttons; done with errors swaps
                // cancel for clear errors; still running shows only cancel.
                if(adapter.hasCompletedSuccessfully()) {
                    mCancelUploads.setVisibility(View.GONE);
                    mClearErrors.setVisibility(View.GONE);
                    // 100 fills both bars; because the adapter reports completion,
                    // updateTotalProgress then hides them and shows the border.
                    updateTotalProgress(100);
                    } else if(adapter.hasCompletedWithErrors()) {
                    mCancelUploads.setVisibility(View.GONE);
                    mClearErrors.setVisibility(View.VISIBLE);  // show this instead of cancel
                    updateTotalProgress(100);
                    } else {
                    mCancelUploads.setVisibility(View.VISIBLE);
                    mClearErrors.setVisibility(View.GONE);
                    }

                // In order to make the header appear, the adapter needs a parallax header and
                // a title.
                adapter.setMasterHeader(mHeader);

                calcHeaderVisibility();

                }

            if(sDefaultProgressColor == 0) {
                setProgressColors(getResources());
                }
            // Any timed warning or error colour is replaced by the default whenever an adapter is
            // set.
            mTotalProgressCurrentColor = sDefaultProgressColor;
            tintTotalProgress();

            // make sure show continue is visible
            mContinueBrowsing.setVisibility(View.VISIBLE);

            // Whenever we set the adapter, we need to invalidate the options menu.
            invalidateOptionsMenu();

            }

        }

    @Override
    public void cancelPendingTasks() {
        // Cancels the queue-loading task registered under SmugUploadQueueTask's tag.
        cancelPendingTask(SmugUploadQueueTask.FRAGMENT_TAG);
        }

    /**
     * Decides from the first visible item whether the fixed header should show: position 3 shows
     * it, position 0 hides it. Only a change of state triggers work.
     */
    protected void calcHeaderVisibility() {

        if (mRecyclerView != null  &&  mLayoutManager != null) {

            // need to enhance this to detect whether the header is really visible and do a
            // Y-offset check
            boolean shouldShow = false;
            if (mLayoutManager.findFirstVisibleItemPosition() > 0) {
                shouldShow = true;
                }
            else {
                mLayoutManager.findFirstCompletelyVisibleItemPosition();
                }

            // Captured before the flag is flipped below, so the progress bar swap further down
            // still sees the change.
            boolean changed = shouldShow != mFixedHeaderVisible;

            SmugBaseActivity activity = getBaseActivity();

            // Changing visibility of a View has to happen on the UI thread
            if (shouldShow  &&  !mFixedHeaderVisible) {
                mFixedHeaderVisible = true;
                // INVISIBLE rather than GONE, so the header keeps its space in the list while the
                // fixed header is up.
                mHeader.setVisibility(View.INVISIBLE);
                // Refreshes the title and action bar buttons for the new state.
                updateHeaderOnUiThread(activity);
                }
            else if (!shouldShow  &&  mFixedHeaderVisible) {
                mFixedHeaderVisible = false;
                mHeader.setVisibility(View.VISIBLE);
                updateHeaderOnUiThread(activity);
                }

            // Bars are swapped only when one is showing; otherwise updateTotalProgress decides
            // visibility when progress next arrives.
            if(changed && mTotalProgressVisible && activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Exactly one of the two bars is shown: the fixed bar while the header is
                        // scrolled away, the scrolling bar otherwise.
                        mTotalProgress.setVisibility(mFixedHeaderVisible ? View.VISIBLE : View.GONE);
                        mScrollingTotalProgress.setVisibility(mFixedHeaderVisible ? View.INVISIBLE: View.VISIBLE);
                        mHeaderBorder.setVisibility(View.GONE);
                        }
                    });
                }
            }
        }

    @Override
    public List<SmugResourceReference> getChildren() {
        // The queue screen exposes no child resources.
        return new ArrayList<>();
        }

    @Override
    public String getTitle() {
        // note that we actually change the header title on other terms
        return null;
        }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_cancel_all) {
            // Goes through the header button so the menu action gets the same confirmation dialog
            // and upload-stream block.
            mCancelUploads.callOnClick();
            return true;
            }

        return super.onOptionsItemSelected(item);
        }

    public void invalidateOptionsMenu() {
        SmugBaseActivity activity = getBaseActivity();
        // The activity is null while the fragment is detached; the call is then skipped.
        if (activity != null) {
            activity.invalidateOptionsMenu();
            }
        }

    /**
     * Returns null before onCreateView or when no adapter is set; the cast relies on setAdapter
     * accepting only this adapter type.
     */
    public SmugUploadQueueBaseViewHolder.Adapter getAdapter() {
        if(mRecyclerView != null) {
            return (SmugUploadQueueBaseViewHolder.Adapter)(mRecyclerView.getAdapter());
            }
        return null;
        }

    @Override
    public void connectSyncProgress() {

        // The data listener is registered even without an activity; disconnectSyncProgress mirrors
        // both registrations and should stay paired with this.
        SmugUploadDataProvider.addUploadDataListener(this);
        SmugBaseActivity activity = getBaseActivity();
        if(activity != null) {
            SmugSyncProgress syncProgress = activity.getSyncProgress();
            if(syncProgress != null) {
                syncProgress.addUploadJobListener(this);
                }
            }
        }

    @Override
    public void disconnectSyncProgress() {

        SmugUploadDataProvider.removeUploadDataListener(this);
        SmugBaseActivity activity = getBaseActivity();
        if(activity != null) {
            SmugSyncProgress syncProgress = activity.getSyncProgress();
            if(syncProgress != null) {
                syncProgress.removeUploadJobListener(this);
                }
            }

        }

    @Override
    public void onUploadDataChanged() {

        SmugBaseActivity activity = getBaseActivity();
        if(activity != null) {
            // Data changes may arrive off the main thread, so repopulation is posted there, and is
            // skipped until an adapter exists.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(getAdapter() != null) {
                        populate(true);
                        }
                    }
                });
            }

        }

    @Override
    public void uploadJobComplete(final SmugUpload lastUpload, final SmugUploadProgress progress) {

        // check for an error or warning status on the last upload
        if(lastUpload != null &&
                (lastUpload.mStatus == -1 ||
                 lastUpload.mStatus == 3 ||
                 lastUpload.mStatus == 4)) {

            final int changeToColor =
                (lastUpload.mStatus == -1) ? sErrorProgressColor :
                    ((lastUpload.mStatus == 4) ? sNetworkErrorProgressColor :
                        sWarningProgressColor);

            SmugBaseActivity activity = getBaseActivity();
            if(activity != null) {
                // post to the main thread so the total progress refresh gets a chance to run first;
                // otherwise it would overwrite our color.
                Handler handler = new Handler(activity.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Asks for the colour for 1000 ms; in this class updateTotalProgressColor
                        // does nothing, so the effect comes from subclass overrides.
                        updateTotalProgressColor(changeToColor, 1000);
                        }
                    });
                // once the status change is final, refresh back to the normal progress
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshTotalProgress();
                        }
                    }, lastUpload.statusChangeFinalInMillis());
                }
            }

        }

    protected void refreshTotalProgress() {

        // Re-applies the bar's own value to rerun the colour expiry and visibility checks without
        // changing progress.
        updateTotalProgress(mTotalProgress.getProgress());

        }

    /**
     * No-op hook; subclasses that override it decide how the colour and its duration are applied.
     */
    protected void updateTotalProgressColor(int whichColor, long forHowManyMillis) {
        // will override in derived classes
        }

    /**
     * Sets both bars to the value, then decides visibility: offline hides them; a completed queue,
     * with or without errors or deferred items, hides them; otherwise a hidden bar is shown once
     * and retinted. Does nothing before onCreateView.
     */
    protected void updateTotalProgress(int progress) {

        if (mTotalProgress != null) {

            checkTotalProgressColor();

            mTotalProgress.setProgress(progress);
            mScrollingTotalProgress.setProgress(progress);

            // is there a network?  If not, hide the total progress
            boolean indeterminate = !SmugSystemUtils.isConnected();
            // Marking the bars hidden here lets the next call after reconnecting show them again.
            if(indeterminate) {

                if(mTotalProgressVisible) {

                    mTotalProgress.setVisibility(View.GONE);
                    mScrollingTotalProgress.setVisibility(View.INVISIBLE);
                    mHeaderBorder.setVisibility(View.VISIBLE);
                    mTotalProgressVisible = false;

                    }

                } else {

                SmugUploadQueueBaseViewHolder.Adapter adapter = getAdapter();
                if(adapter != null) {

                    boolean completedWithDeferredItems = adapter.hasCompletedSuccessfullyWithDeferredItems();

                    // Completion in any form hides the bars and shows the header border instead.
                    if (adapter.hasCompletedSuccessfully()   || adapter.hasCompletedWithErrors() ||

                        // deferred items still to process count as completed here
                        completedWithDeferredItems) {

                        mTotalProgress.setVisibility(View.GONE);
                        mScrollingTotalProgress.setVisibility(View.INVISIBLE);
                        mHeaderBorder.setVisibility(View.VISIBLE);
                        mTotalProgressVisible = false;
                        } else if(!mTotalProgressVisible) {

                        mTotalProgress.setVisibility(mFixedHeaderVisible ? View.VISIBLE : View.GONE);
                        mScrollingTotalProgress.setVisibility(mFixedHeaderVisible ? View.INVISIBLE: View.VISIBLE);
                        mHeaderBorder.setVisibility(View.GONE);
                        mTotalProgressVisible = true;
                        tintTotalProgress();
                        }
                    }
                }
            }
        }

    private void setProgressColors(Resources resources) {

        // Resources.getColor(int) returns packed ARGB; the current colour is reset to default as
        // well.
        sDefaultProgressColor = resources.getColor(R.color.accent);
        sWarningProgressColor = resources.getColor(R.color.smug_warning);
        sNetworkErrorProgressColor = resources.getColor(R.color.network_problem);
        sErrorProgressColor = resources.getColor(R.color.smug_error);

        mTotalProgressCurrentColor = sDefaultProgressColor;

        }

    private void checkTotalProgressColor() {

        // Example: with the limit at 5000, a time of 4999 keeps the colour, 5000 restores the
        // default and retints; a limit of 0 skips the check.
        if(mTotalProgressCustomColorUntil > 0 && System.currentTimeMillis() >= mTotalProgressCustomColorUntil) {
            mTotalProgressCustomColorUntil = 0;
            mTotalProgressCurrentColor = sDefaultProgressColor;
            tintTotalProgress();
            }

        }

    /**
     * Applies the current colour with SRC_IN to both the indeterminate and progress drawables of
     * both bars, so shapes keep their alpha but take this colour.
     */
    private void tintTotalProgress() {

        if(sDefaultProgressColor == 0) {
            setProgressColors(getResources());
            }

        mTotalProgress.getIndeterminateDrawable().setColorFilter(mTotalProgressCurrentColor, PorterDuff.Mode.SRC_IN);
        mTotalProgress.getProgressDrawable().setColorFilter(mTotalProgressCurrentColor, PorterDuff.Mode.SRC_IN);
        mScrollingTotalProgress.getIndeterminateDrawable().setColorFilter(mTotalProgressCurrentColor, PorterDuff.Mode.SRC_IN);
        mScrollingTotalProgress.getProgressDrawable().setColorFilter(mTotalProgressCurrentColor, PorterDuff.Mode.SRC_IN);

        }

    /**
     * The action bar shows the buttons only while the header is scrolled away, the queue has items
     * and it has not completed successfully; completed-with-errors still qualifies, and clear
     * errors is then shown.
     */
    protected boolean shouldShowCancelInMenu() {

        SmugUploadQueueBaseViewHolder.Adapter adapter = getAdapter();
        return (adapter != null &&
                mFixedHeaderVisible &&
                adapter.getItemCount() > 0  &&  !adapter.hasCompletedSuccessfully());

        }

    /**
     * Subclasses may override these to change the header wording.
     */
    protected String getCompletedHeaderText(Activity activity) {
        return activity.getString(R.string.upload_complete_header);
        }

    protected String getUploadInProgressHeaderText(Activity activity) {
        // super.getTitle() is the base fragment's title, not this class's getTitle, which returns
        // null.
        return activity.getString(R.string.upload_to, super.getTitle());
        }

    /**
     * Posts to the UI thread because calcHeaderVisibility may run from scroll callbacks; activity
     * must be non-null here.
     */
    protected void updateHeaderOnUiThread(final SmugBaseActivity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateHeader(activity);
                }
            });
        }

    protected void updateHeader() {
        SmugBaseActivity activity = getBaseActivity();
        updateHeader(activity);
        }

    /**
     * Picks completed or in-progress text, puts it in the action bar while the fixed header shows
     * or in the header title otherwise, keeps the cancel and clear buttons in whichever place is
     * visible, and hides progress when nothing remains.
     */
    protected void updateHeader(SmugBaseActivity activity) {

        String title = "";
        String scrollingTitle = "";

        ActionBar actionBar = (activity == null) ? null : activity.getSupportActionBar();

        SmugUploadQueueBaseViewHolder.Adapter adapter = getAdapter();

        if (activity != null) {

            // Coalesced headers in the adapter count as completed for the title.
            if (adapter != null  &&  adapter.headersAreCoalesced()) {
                title = getCompletedHeaderText(activity);
                }
            else {
                title = getUploadInProgressHeaderText(activity);
                }

            // the action bar shows the title only while the fixed header is visible
            if (!mFixedHeaderVisible) {
                // Example: header visible, so the text goes to mScrollingTitle and the action bar
                // title is emptied.
                scrollingTitle = title;
                title = "";
                }

            if (actionBar != null) {
                actionBar.setTitle(title);
                }
            }

        if (mScrollingTitle != null) {
            mScrollingTitle.setText(scrollingTitle);
            }

        if (actionBar != null) {

            // The cast requires the custom view layout's root to be a FrameLayout.
            FrameLayout customView = (FrameLayout)actionBar.getCustomView();
            if (shouldShowCancelInMenu()) {

                // The custom view is inflated once; the button visibility inside it is set only
                // here, when it is first inflated, and later calls reuse it.
                if (customView == null) {
                    actionBar.setCustomView(R.layout.upload_queue_header_buttons);
                    customView = (FrameLayout)actionBar.getCustomView();

                    if (customView != null) {

                        ActionBar.LayoutParams params = (ActionBar.LayoutParams)customView.getLayoutParams();
                        // Pins the buttons to the right, vertically centred in the action bar.
                        params.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;

                        Button cancelButton = (Button)customView.findViewById(R.id.cancel_header_button);
                        Button clearErrorsButton = (Button)customView.findViewById(R.id.clear_errors_button);

                        if (adapter != null) {
                            if(adapter.hasCompletedSuccessfully()) {
                                cancelButton.setVisibility(View.GONE);
                                clearErrorsButton.setVisibility(View.GONE);
                                } else if(adapter.hasCompletedWithErrors()) {
                                cancelButton.setVisibility(View.GONE);
                                clearErrorsButton.setVisibility(View.VISIBLE);  // show this instead of cancel
                                } else {
                                cancelButton.setVisibility(View.VISIBLE);
                                clearErrorsButton.setVisibility(View.GONE);
                                }
                            }

                        cancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Delegates to the header's cancel button so both places share the
                                // confirmation and block logic.
                                mCancelUploads.callOnClick();
                                }
                            });

                        clearErrorsButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                clearErrors();
                                }
                            });

                        }
                    }

                actionBar.setDisplayShowCustomEnabled(true);
                }
            else {

                // With the custom view hidden, the header buttons are updated instead so the same
                // three-state rule applies there.
                actionBar.setDisplayShowCustomEnabled(false);

                if (adapter != null) {
                    if(adapter.hasCompletedSuccessfully()) {
                        mCancelUploads.setVisibility(View.GONE);
                        mClearErrors.setVisibility(View.GONE);
                        } else if(adapter.hasCompletedWithErrors()) {
                        mCancelUploads.setVisibility(View.GONE);
                        mClearErrors.setVisibility(View.VISIBLE);  // show this instead of cancel
                        } else {
                        mCancelUploads.setVisibility(View.VISIBLE);
                        mClearErrors.setVisibility(View.GONE);
                        }
                    }

                }
            }

        if (adapter != null) {
            // No remaining items means nothing to track, so both bars hide and the border shows,
            // whatever the network state.
            if (adapter.getRemainingItemCount() == 0) {
                // make sure the border between the header and whatever is beneath it is up to date
                // NOT doing so can cause a flash / transition error.
                mTotalProgress.setVisibility(View.GONE);
                mScrollingTotalProgress.setVisibility(View.INVISIBLE);
                mHeaderBorder.setVisibility(View.VISIBLE);
                mTotalProgressVisible = false;
                }
            }

        // set the menu
        invalidateOptionsMenu();

        }

    @Override
    public abstract String getTagName();

    /**
     * Keys into the retained-object map; they should differ between subclasses that share an
     * activity so saved state does not collide.
     */
    protected abstract String getPersistRecyclerStateTag();

    protected abstract String getPersistAdapterTag();

    protected abstract SmugAnalyticsUtil.ScreenName getAnalyticsScreenName();

    /**
     * Called from both clear-errors buttons, the header one and the action bar one.
     */
    protected abstract void clearErrors();

}
