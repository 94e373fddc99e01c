/*
 * Builds a two-tab screen: one grid of followed users and one grid of content shared with the
 * signed-in user, each a DragSelectRecyclerView in its own layout, with only the selected tab's
 * layout visible. populate either reuses adapters kept in the retained-objects map or launches
 * SmugFollowedUsersTask and SmugLoadGrantedContentTask. onTaskPostExecute then wraps each result
 * in an adapter through setAdapter or setSharedAdapter, which wire tap, long-press and
 * drag-selection callbacks. The selected tab and whether the shared tab is shown live in
 * SmugPreferences and are re-read on each check, so multiselect, the empty-state message and the
 * options menu follow the stored value rather than the TabLayout. Multiselect is one fragment-wide
 * flag, switched by enableMultiSelect and disableMultiSelect, which also swap the action bar, the
 * activity's tabs and a bottom toolbar.
 */
package com.garnolin.android.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.garnolin.android.R;
import com.garnolin.android.activities.SmugAddFollowedUserActivity;
import com.garnolin.android.activities.SmugAlbumActivity;
import com.garnolin.android.activities.SmugBaseActivity;
import com.garnolin.android.activities.SmugBaseToolbarActivity;
import com.garnolin.android.activities.SmugCastActivity;
import com.garnolin.android.activities.SmugFolderActivity;
import com.garnolin.android.activities.SmugMainActivity;
import com.garnolin.android.adapters.SmugFolderViewHolder;
import com.garnolin.android.adapters.SmugFollowedUsersViewHolder;
import com.garnolin.android.analytics.SmugAnalyticsUtil;
import com.garnolin.android.analytics.SmugShareReceiver;
import com.garnolin.android.api.SmugAPIHelper;
import com.garnolin.android.data.AlbumDataMediator;
import com.garnolin.android.data.FolderDataMediator;
import com.garnolin.android.data.SMDataMediator;
import com.garnolin.android.data.SmugAccount;
import com.garnolin.android.data.SmugPreferences;
import com.garnolin.android.data.SmugResourceReference;
import com.garnolin.android.data.UserDataMediator;
import com.garnolin.android.sync.SmugSyncService;
import com.garnolin.android.tasks.SmugBaseTask;
import com.garnolin.android.tasks.SmugFollowedUsersTask;
import com.garnolin.android.tasks.SmugLoadGrantedContentTask;
import com.garnolin.android.tasks.SmugPrefetchThumbnailsTask;
import com.garnolin.android.utils.SmugDisplayUtils;
import com.garnolin.android.utils.SmugLog;
import com.garnolin.android.utils.SmugSystemUtils;
import com.garnolin.android.widgets.DragSelectRecyclerView;
import com.garnolin.android.widgets.DragSelectRecyclerViewAdapter;
import com.garnolin.android.widgets.ParallaxHeader;
import com.garnolin.api.APIUri;
import com.garnolin.api.resource.Resource;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment showing the followed users and the content shared with the current user, in two tabs.
 */
public class SmugSharingFragment extends SmugBaseFragment
        implements SmugPasswordDialogFragment.Listener, SmugYesNoDialogFragment.Listener, SMDataMediator.ReferenceListener {

    /**
     * Returned by getTagName and used as the prefix of each persistence key below, so these keys
     * cannot collide with another fragment's keys in the shared maps.
     */
    public static final String FRAGMENT_TAG         = "SmugSharingFragment";

    /**
     * Keys in the retained-objects map for the two adapters. populate removes an entry as it reads
     * it, so a stored adapter is reused once; setAdapter and setSharedAdapter then store the
     * current adapter again.
     */
    private static final String PERSIST_ADAPTER         = FRAGMENT_TAG + "Adapter";
    private static final String PERSIST_SHARED_ADAPTER  = FRAGMENT_TAG + "SharedAdapter";

    /**
     * The two scroll-state keys go into the retained-objects map, written in onPause and read in
     * onResume. PERSIST_MULTISELECT instead goes into the saved-instance Bundle, so multiselect
     * also survives process recreation.
     */
    private static final String PERSIST_RECYCLER_STATE  = FRAGMENT_TAG + "RecyclerState";
    private static final String PERSIST_SHARED_RECYCLER_STATE  = FRAGMENT_TAG + "SharedRecyclerState";
    private static final String PERSIST_MULTISELECT     = FRAGMENT_TAG + "MultiSelect";

    /**
     * Tab indexes as passed to TabLayout.getTabAt and stored under the "sharing.tab" preference;
     * the activity's tab layout must hold the following tab at index 0 and the shared tab at index
     * 1.
     */
    public static final int TAB_FOLLOWING = 0;
    public static final int TAB_SHARED_WITH_ME = 1;

    /**
     * Followed-users grid, null until onCreateView; several methods treat null here as "no view
     * yet" and skip their work.
     */
    private DragSelectRecyclerView mRecyclerView;
    /**
     * Shared-content grid, created in the same onCreateView pass as mRecyclerView, so code that
     * has already checked mRecyclerView uses this one without its own check.
     */
    private DragSelectRecyclerView mSharedWithMeRecyclerView;

    /**
     * Pull-to-refresh container around the grids; a pull reloads both tabs, and multiselect on the
     * shared tab disables pulling.
     */
    private SwipeRefreshLayout mSwipeLayout;

    /**
     * The TabLayout is looked up in the activity's view hierarchy, not the fragment's own layout;
     * the two LinearLayouts are the per-tab containers whose visibility the tab listener swaps.
     */
    private TabLayout mTabLayout;
    private TabLayout.Tab mSharingTab;
    private TabLayout.Tab mFollowingTab;
    private LinearLayout mSharedWithMeLayout;
    private LinearLayout mFollowingLayout;

    /**
     * True while multiselect is on. Only enableMultiSelect sets it and only disableMultiSelect
     * clears it; onSaveInstanceState writes it so onActivityCreated can turn multiselect back on.
     */
    private boolean mIsMultiselect;

    /**
     * Bottom toolbar taken from the main activity's layout. It stays null in any other host, and
     * then no drag-selection listener is installed and no toolbar is shown.
     */
    private Toolbar mMultiselectToolbar;
    /**
     * Header inside the fragment layout; onCreateView forces its height to 0, and
     * hideMultiselectToolbar resets it.
     */
    private ParallaxHeader mHeader;

    /**
     * Callback that turns upload and outage notification visibility into a top offset. It is
     * registered with the host activity in onCreateView and removed in onDestroyView.
     */
    private SmugBaseToolbarActivity.NotificationDisplayListener mNotificationListener;

    /**
     * Registration spans attach to detach rather than the view's lifetime, so onReferencesChanged
     * can run while no view exists; it then finds getAdapter returning null and does nothing.
     */
    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        SMDataMediator.addReferenceListener(this);
    }

    @Override
    public void onDetach() {
        // Removed before super so the static listener list in SMDataMediator no longer refers to
        // this detached fragment.
        SMDataMediator.removeReferenceListener(this);

        super.onDetach();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only written once a view exists; otherwise the key is absent and onActivityCreated reads
        // its default of false.
        if (mRecyclerView != null) {
            outState.putBoolean(PERSIST_MULTISELECT, isMultiSelect());
        }
    }

    @Override
    public void onDestroyView() {
        // The followed-users adapter is disconnected and detached from the grid before the view
        // goes away. It can still sit in the retained-objects map for populate to reuse with the
        // next view. The cast makes the null argument pick the DragSelectRecyclerViewAdapter
        // overload of setAdapter.
        if (mRecyclerView != null) {
            SmugFollowedUsersViewHolder.Adapter adapter = getAdapter();
            if (adapter != null) {
                adapter.disconnect();
                mRecyclerView.setAdapter((DragSelectRecyclerViewAdapter) null);
            }
        }

        // Removes the notification callback added in onCreateView, because that callback writes
        // layout params on this fragment's views.
        if (mNotificationListener != null && getBaseActivity() instanceof SmugBaseToolbarActivity) {
            ((SmugBaseToolbarActivity)getBaseActivity()).removeNotificationListener(mNotificationListener);
        }

        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Both grids' scroll states are saved, but only once the followed-users grid has an
        // adapter. The shared grid's layout manager is read even if that grid has no adapter yet.
        if (mRecyclerView != null && mRecyclerView.getAdapter() != null) {
            // Save the state of the recycler view so that scroll position can be restored
            Parcelable state = ((GridLayoutManager)mRecyclerView.getLayoutManager()).onSaveInstanceState();
            getRetainedObjects().put(PERSIST_RECYCLER_STATE, state);

            state = ((GridLayoutManager)mSharedWithMeRecyclerView.getLayoutManager()).onSaveInstanceState();
            getRetainedObjects().put(PERSIST_SHARED_RECYCLER_STATE, state);
        }

        // Ends any refresh spinner, so a spinner from a pull that is still loading does not
        // reappear when the fragment resumes.
        if (mSwipeLayout != null) {
            mSwipeLayout.setRefreshing(false);
        }

        // The pause is reported under the following screen name whichever tab is selected.
        SmugAnalyticsUtil.rotationChangeEvent(SmugSharingFragment.this, null, SmugAnalyticsUtil.ScreenName.FOLLOWING, getNickName());

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Applies the scroll states saved in onPause and redraws each grid that has an adapter. A
        // missing entry leaves that grid as it is. Entries are not removed, so each resume
        // reapplies the last saved state.
        if (mRecyclerView != null) {
            // The scroll position is restored here
            Parcelable state = (Parcelable)getRetainedObjects().get(PERSIST_RECYCLER_STATE);
            if (state != null) {
                mRecyclerView.getLayoutManager().onRestoreInstanceState(state);
                if (mRecyclerView.getAdapter() != null) {
                    mRecyclerView.getAdapter().notifyDataSetChanged();
                }
            }

            state = (Parcelable)getRetainedObjects().get(PERSIST_SHARED_RECYCLER_STATE);
            if (state != null) {
                mSharedWithMeRecyclerView.getLayoutManager().onRestoreInstanceState(state);
                if (mSharedWithMeRecyclerView.getAdapter() != null) {
                    mSharedWithMeRecyclerView.getAdapter().notifyDataSetChanged();
                }
            }
        }

        // Outside multiselect the action bar title is cleared; in multiselect, the title set by
        // enableMultiSelect is kept.
        if (!mIsMultiselect) {
            getBaseActivity().getSupportActionBar().setTitle("");
        }

        // On TV the shared tab button takes focus, so D-pad navigation starts on the tabs.
        if(SmugSystemUtils.isTV()) {
            getBaseActivity().findViewById(R.id.tabButtonShared).requestFocus();
        }

        View uploadNotification = getBaseActivity().findViewById(R.id.upload_notification_layout);
        View outageNotification = getBaseActivity().findViewById(R.id.outage_notification_layout);

        // Re-apply the notification offsets after a short delay while the upload notification is showing
        if (mNotificationListener !=null && uploadNotification != null && uploadNotification.getVisibility() == View.VISIBLE) {
           // Runs only while the upload notification is visible. The offsets are recomputed 10 ms
           // later on the main-thread handler from both notifications' visibility at that moment.
           // A visible outage notification alone does not trigger this.
           new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mNotificationListener.onNotificationsUpdated(uploadNotification.getVisibility() == View.VISIBLE,
                            (outageNotification != null && outageNotification.getVisibility() == View.VISIBLE));
                }
            }, 10);
        }
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Makes the framework call onCreateOptionsMenu and onPrepareOptionsMenu for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the container adds the returned view itself.
        View view = inflater.inflate(R.layout.fragment_sharing, container, false);
        mHeader = (ParallaxHeader)view.findViewById(R.id.listHeader);
        // A zero height keeps the header from taking space above the grids.
        mHeader.getLayoutParams().height = 0;
        TextView titleView = (TextView) mHeader.findViewById(R.id.title);
        titleView.setText(getTitle());
        mSharedWithMeLayout = (LinearLayout)view.findViewById(R.id.sharedWithMeLayout);
        mFollowingLayout = (LinearLayout)view.findViewById(R.id.followingLayout);

        // Shows the chosen tab's layout and hides the other, stores the choice under
        // "sharing.tab", rebuilds the empty state and the options menu, and reports the screen.
        // The preference is written before checkNothingAvailableMessage and invalidateOptionsMenu
        // on purpose, because both read the tab from preferences rather than from the TabLayout.
        TabLayout.OnTabSelectedListener listener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == TAB_SHARED_WITH_ME) {
                    mSharedWithMeLayout.setVisibility(View.VISIBLE);
                    mFollowingLayout.setVisibility(View.GONE);

                    SmugPreferences.edit("sharing.tab", TAB_SHARED_WITH_ME);
                    checkNothingAvailableMessage();
                    getBaseActivity().invalidateOptionsMenu();

                    SmugAnalyticsUtil.screenView(null, null, SmugAnalyticsUtil.ScreenName.SHARED_WITH_ME);
                } else {
                    // Any position other than TAB_SHARED_WITH_ME is handled as the following tab.
                    mFollowingLayout.setVisibility(View.VISIBLE);

                    mSharedWithMeLayout.setVisibility(View.GONE);

                    SmugPreferences.edit("sharing.tab", TAB_FOLLOWING);
                    checkNothingAvailableMessage();
                    getBaseActivity().invalidateOptionsMenu();

                    SmugAnalyticsUtil.screenView(null, null, SmugAnalyticsUtil.ScreenName.FOLLOWING);
                }
            }

            // Unselect and reselect need no work, because the selected branch already hides the
            // other tab's layout.
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        };

        // The tab layout must already exist in the activity when this view is created.
        // setOnTabSelectedListener replaces the listener set by an earlier call instead of adding
        // a second one.
        mTabLayout = (TabLayout)getBaseActivity().findViewById(R.id.sharingTopTabLayout);
        mTabLayout.setOnTabSelectedListener(listener);

        mSharingTab = mTabLayout.getTabAt(TAB_SHARED_WITH_ME);
        mFollowingTab = mTabLayout.getTabAt(TAB_FOLLOWING);

        // The shared tab's button starts hidden unless a stored flag says it had content before;
        // checkHideSharedWithMeTab refreshes the button and the flag after shared content loads.
        if (!sharedWithMeTabVisible()) {
            mSharingTab.view.setVisibility(View.GONE);
        }

        // Both grids get the same column count from SmugDisplayUtils. Only the followed-users grid
        // gets the thumbnail-prefetch scroll listener.
        mRecyclerView = view.findViewById(R.id.recyclerView);
        mRecyclerView.setHasFixedSize(SmugDisplayUtils.RECYCLER_VIEW_FIXED_SIZE);
        mRecyclerView.setItemViewCacheSize(SmugDisplayUtils.RECYCLER_VIEW_CACHE_SIZE);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getBaseActivity(), SmugDisplayUtils.getAlbumColumnCount()));
        mRecyclerView.addOnScrollListener(new SmugPrefetchOnScrollListener(this));

        mSharedWithMeRecyclerView = view.findViewById(R.id.sharedWithMeRecyclerView);
        mSharedWithMeRecyclerView.setHasFixedSize(SmugDisplayUtils.RECYCLER_VIEW_FIXED_SIZE);
        mSharedWithMeRecyclerView.setItemViewCacheSize(SmugDisplayUtils.RECYCLER_VIEW_CACHE_SIZE);
        mSharedWithMeRecyclerView.setLayoutManager(new GridLayoutManager(getBaseActivity(), SmugDisplayUtils.getAlbumColumnCount()));

        // A pull calls refresh, which reloads both tabs with forceRefresh set, whichever tab is
        // showing.
        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
        SmugDisplayUtils.initSwipeRefreshLayout(mSwipeLayout);
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        // Setup the multiselect toolbar if there is one on this activity
        if (getBaseActivity() instanceof SmugMainActivity) {
            // Only the main activity supplies this toolbar; in any other host it stays null and
            // the toolbar setup below is skipped.
            mMultiselectToolbar = getBaseActivity().findViewById(R.id.mainMultiselectToolbar);
        }

        if (mMultiselectToolbar != null) {
            // Toolbar items go through onOptionsItemSelected, so delete and share do the same from
            // the toolbar as from the options menu.
            mMultiselectToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    return onOptionsItemSelected(item);
                }
            });

            // Wait for a layout so that the toolbar can be measured. Adjust the recycler view padding to account for
            // the toolbar showing at the bottom of the screen while in multiselect mode (prevents scrolled items
            // from going under the toolbar)
            mMultiselectToolbar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself only after a layout in which the grid exists, so
                    // the bottom padding is set once from the toolbar's measured height. Later
                    // visibility changes do not rerun it; hideMultiselectToolbar zeroes the
                    // padding itself.
                    if (mRecyclerView != null) {
                        if (mMultiselectToolbar.getVisibility() == View.VISIBLE) {
                            mRecyclerView.setPadding(0, 0, 0, mMultiselectToolbar.getHeight());
                        } else {
                            mRecyclerView.setPadding(0, 0, 0, 0);
                        }

                        mMultiselectToolbar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
        }

        // Select proper tab
        if (getCurrentTab() == TAB_SHARED_WITH_ME && sharedWithMeTabVisible()) {
            // The stored tab is restored, falling back to following when the shared tab is hidden.
            // The listener is also called directly, because selecting a tab that is already
            // selected only fires onTabReselected, which does nothing here.
            mTabLayout.selectTab(mSharingTab);
            listener.onTabSelected(mSharingTab);
        } else {
            mTabLayout.selectTab(mFollowingTab);
            listener.onTabSelected(mFollowingTab);
        }

        // Adjust the layout when the upload or outage notifications show
        final LinearLayout uploadNotification = getBaseActivity().findViewById(R.id.upload_notification_layout);
        final LinearLayout outageNotification = getBaseActivity().findViewById(R.id.outage_notification_layout);

        // Adds up the heights of the visible notifications; for example, a 48 px upload bar plus a
        // 40 px outage bar gives 88. The sum goes to the main activity, or else becomes the top
        // margin of the swipe layout, or of the followed-users grid when there is no swipe layout.
        // Heights are read when the callback runs, so a notification not yet measured adds 0.
        mNotificationListener = (isUploadVisible, isOutageVisible) -> {
            int totalHeight = 0;
            if (isUploadVisible && uploadNotification != null) {
                totalHeight = totalHeight + uploadNotification.getHeight();
            }

            if (isOutageVisible && outageNotification != null) {
                totalHeight = totalHeight + outageNotification.getHeight();
            }

            if (getBaseActivity() instanceof SmugMainActivity) {
                ((SmugMainActivity) getBaseActivity()).onNotificationsUpdated(totalHeight);
            } else {
                if (mSwipeLayout != null) {
                    ((FrameLayout.LayoutParams) mSwipeLayout.getLayoutParams()).topMargin = totalHeight;
                    mSwipeLayout.requestLayout();
                } else {
                    ((LinearLayout.LayoutParams) mRecyclerView.getLayoutParams()).topMargin = totalHeight;
                    mRecyclerView.requestLayout();
                }
            }
        };

        ((SmugBaseToolbarActivity)getBaseActivity()).addNotificationListener(mNotificationListener);

        // Apply the current notification state if any notification is showing
        boolean isUploadVisible = (uploadNotification != null && uploadNotification.getVisibility() == View.VISIBLE);
        boolean isOutageVisible = (outageNotification != null && outageNotification.getVisibility() == View.VISIBLE);
        // Applies the offset at once when either notification is already visible at view creation;
        // when neither is, nothing is applied here.
        if (isUploadVisible || isOutageVisible) {
            mNotificationListener.onNotificationsUpdated(isUploadVisible, isOutageVisible);
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Turns multiselect back on after recreation if it was on when saved. This runs after
        // onCreateView, so the grids and the tab selection already exist.
        if (savedInstanceState != null) {
            if (savedInstanceState.getBoolean(PERSIST_MULTISELECT, false)) {
                enableMultiSelect();
            }
        }
    }

    @Override
    public void onTaskPostExecute(SmugBaseTask task) {
        // Every finished task ends the pull-to-refresh spinner, whether or not it failed.
        if (mSwipeLayout != null) {
            mSwipeLayout.setRefreshing(false);
        }

        // An error shows the error view and drops the result. A successful result replaces the
        // matching tab's adapter.
        if (task.getError() != null) {
            showErrorFragment(task.getError());
        } else if (task instanceof SmugFollowedUsersTask) {
            SmugFollowedUsersTask pt = (SmugFollowedUsersTask)task;
            List<SmugResourceReference> result = (List<SmugResourceReference>) pt.getResult();

            // A new adapter is built for each result, so selections made in the old adapter are
            // not carried over.
            SmugFollowedUsersViewHolder.Adapter adapter = new SmugFollowedUsersViewHolder.Adapter(result);
            setAdapter(adapter);

            // If requested to show a specific user after updating, scroll to it
            if (pt.getActiveNickname() != null) {
                // When the refresh named a user, the grid smoothly scrolls to that user's position
                // in the new adapter.
                int pos = adapter.getNicknamePosition(pt.getActiveNickname());
                mRecyclerView.getLayoutManager().smoothScrollToPosition(mRecyclerView, null, pos);
            }
        } else if (task instanceof SmugLoadGrantedContentTask) {
            SmugLoadGrantedContentTask lt = (SmugLoadGrantedContentTask)task;
            List<SmugResourceReference> items = (List<SmugResourceReference>) lt.getResult();

            // A successful shared load sets "main.screen.shared.tab.visible".
            // checkHideSharedWithMeTab then decides the separate ".sharewithme.visible" flag and
            // the shared tab button from whether any items came back.
            SmugPreferences.edit("main.screen.shared.tab.visible", true);

            SmugFolderViewHolder.Adapter adapter = new SmugFolderViewHolder.Adapter(getAccount(), -101, "type.grants", items, false, false, false);
            setSharedAdapter(adapter);

            checkHideSharedWithMeTab();

            // Thumbnail prefetch starts at index 0 of the shared items, under this fragment's tag.
            prefetchThumbnails(getTagName(), items, 0);
        }

        // The base class gets the task only after the adapters are in place.
        super.onTaskPostExecute(task);
    }

    @Override
    public void populate(boolean forceRefresh) {
        // Loads both tabs without asking the followed-users grid to scroll to a user.
        populate(forceRefresh, null);
    }

    /**
     * For each tab, a retained adapter is reused unless forceRefresh is set; otherwise a loading
     * task starts, unless the error view is showing. Each adapter is removed from the map as it is
     * read, and setAdapter and setSharedAdapter store it again once a grid takes it.
     */
    public void populate(boolean forceRefresh, String activeNickname) {
        // Following Users
        SmugFollowedUsersViewHolder.Adapter adapter = (SmugFollowedUsersViewHolder.Adapter) getRetainedObjects().remove(PERSIST_ADAPTER);
        if (adapter != null && !forceRefresh) {
            setAdapter(adapter);
        } else if (!isShowingError()) {
            launchTask(new SmugFollowedUsersTask(activeNickname), SmugFollowedUsersTask.FRAGMENT_TAG);
        } else {
            // While the error view is showing and no followed-users adapter could be reused, the
            // shared tab is not loaded either.
            return;
        }

        // Shared With Me
        SmugFolderViewHolder.Adapter sharedAdapter = (SmugFolderViewHolder.Adapter) getRetainedObjects().remove(PERSIST_SHARED_ADAPTER);
        if (sharedAdapter != null && !forceRefresh) {
            setSharedAdapter(sharedAdapter);
        } else if (!isShowingError()) {
            // forceRefresh is passed through to the shared-content task, so a pull also reaches
            // that task's own loading.
            launchTask(new SmugLoadGrantedContentTask(SmugAccount.getInstance(), forceRefresh, true), SmugLoadGrantedContentTask.FRAGMENT_TAG);
        }
    }

    /**
     * Handles the back button being pressed. Cancels multiselect if it is active.
     * @return true if the back button press was handled, false otherwise
     */
    @Override
    public boolean handleBackPressed() {
        // Back is first used to leave multiselect and is consumed; only outside multiselect does
        // the base class handle it. The cancel is reported under the following screen name on both
        // tabs.
        if (isMultiSelect()) {
            disableMultiSelect();

            SmugAnalyticsUtil.multiselectCancel(getAccount().getNickName(),
                    SmugAnalyticsUtil.ScreenName.FOLLOWING.name(),
                    SmugAnalyticsUtil.ScreenName.FOLLOWING.name(), null);

            return true;
        }

        return super.handleBackPressed();
    }

    /**
     * Cancels the prefetch, followed-users and shared-content tasks by tag. Tapping an item calls
     * this before opening another screen, so loads still running do not keep going behind it.
     */
    @Override
    public void cancelPendingTasks() {
        // Cancel all pending tasks
        cancelPendingTask(SmugPrefetchThumbnailsTask.FRAGMENT_TAG);
        cancelPendingTask(SmugPrefetchThumbnailsTask.FRAGMENT_TAG);
        cancelPendingTask(SmugFollowedUsersTask.FRAGMENT_TAG);
        cancelPendingTask(SmugLoadGrantedContentTask.FRAGMENT_TAG);
    }

    /**
     * Does nothing without a grid. Otherwise it connects the adapter's callbacks and span lookup,
     * shows the grid, stores the adapter for reuse and rechecks the empty state.
     */
    private void setAdapter(final SmugFollowedUsersViewHolder.Adapter adapter) {
        if (mRecyclerView != null) {
            // In multiselect a tap toggles that item; otherwise it opens the user. A long press
            // may start multiselect on the current tab.
            adapter.setOnSelectListener(new SmugFollowedUsersViewHolder.Adapter.SelectListener() {
                @Override
                public void onSelectListener(int position)
                {
                    if (isMultiSelect()) {
                        adapter.toggleSelected(position);
                    } else {
                        selectUser(position);
                    }
                }

                @Override
                public void onLongSelectListener(int position) {
                    onLongSelection(position);
                }
            });

            if (mMultiselectToolbar != null) {
                // Inflates the edit menu only when the toolbar does not already hold it, detected
                // by its delete item. The title shows one item or the count; for example, 3
                // selections use items_selected with 3. With no selection the toolbar hides while
                // multiselect stays on.
                adapter.setSelectionListener(new DragSelectRecyclerViewAdapter.SelectionListener() {
                    @Override
                    public void onDragSelectionChanged(List<Integer> selectedPositions) {
                        // Show / hide multi select toolbar based on current selections
                        if (isMultiSelect()) {
                            if (selectedPositions.size() > 0) {
                                if (mMultiselectToolbar.getMenu().findItem(R.id.menu_delete) == null) {
                                    mMultiselectToolbar.getMenu().clear();
                                    mMultiselectToolbar.inflateMenu(R.menu.fragment_edit_multiple_menu);
                                }

                                if (selectedPositions.size() == 1) {
                                    mMultiselectToolbar.setTitle(R.string.item_selected);
                                } else {
                                    mMultiselectToolbar.setTitle(getString(R.string.items_selected, selectedPositions.size()));
                                }
                                showMultiselectToolbar();
                            } else {
                                hideMultiselectToolbar();
                            }
                        }
                    }
                });
            }

            final GridLayoutManager manager = (GridLayoutManager)mRecyclerView.getLayoutManager();
            // Header rows take every column and user tiles take one; with 3 columns a header gets
            // span 3, so it always sits on a row of its own.
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // All headers span the entire width of the screen
                    if (adapter.isHeader(position))
                        return manager.getSpanCount();
                    return 1;
                }
            });

            mRecyclerView.setAdapter(adapter);
            mRecyclerView.setVisibility(View.VISIBLE);

            // The window background is set to the app background color once content is shown.
            getBaseActivity().getWindow().setBackgroundDrawableResource(R.color.smug_background);

            // Stored so that populate can reuse this adapter after the view is recreated, without
            // loading again.
            getRetainedObjects().put(PERSIST_ADAPTER, adapter);

            // Check whether to show a "nothing available" message
            checkNothingAvailableMessage();
        }
    }

    private void setSharedAdapter(final SmugFolderViewHolder.Adapter adapter) {
        if (mSharedWithMeRecyclerView != null) {
            // Tapping a shared item outside multiselect opens it. An Album reference opens an
            // album screen, and any other type opens a folder screen, using "Title" or "Name"
            // respectively as its label.
            adapter.setOnSelectListener(new SmugFolderViewHolder.Adapter.SelectListener() {
                @Override
                public void onSelectListener(int position)
                {
                    if (isMultiSelect()) {
                        adapter.toggleSelected(position);
                    } else {
                        // The item is taken by position from the grid's current adapter's
                        // children, so the position must index getChildren directly.
                        SmugResourceReference ref = (SmugResourceReference)((SmugFolderViewHolder.Adapter)mSharedWithMeRecyclerView
                                .getAdapter()).getChildren().get(position);

                        SmugAnalyticsUtil.nodeClick(ref, SmugAnalyticsUtil.ScreenName.FOLLOWING);

                        String resourceNickName = ref.getString("NickName");
                        String uri = ref.getString("Uri");

                        // Running loads are cancelled before leaving for the next screen.
                        cancelPendingTasks();

                        SmugAccount account = SmugAccount.getInstance();
                        String accountNickName = (account == null) ? null : account.getNickName();
                        // When the item has no owner display name, the fragment arguments are read
                        // instead, so arguments must be set in that case.
                        String ownerName = ref.getString("UserProfileDisplayName");
                        if (ownerName == null)
                            ownerName = getArguments().getString("node.owner.displayname");

                        if (ref.is(Resource.Type.Album)) {
                            SmugAlbumActivity.startActivity(getBaseActivity(), accountNickName, resourceNickName,
                                    ownerName, ref.getString("Title"), ref.getId(), uri, false, null);
                        } else {
                            SmugFolderActivity.startActivity(getBaseActivity(), accountNickName, resourceNickName,
                                    ownerName, ref.getString("Name"), ref.getId(), uri, null);
                        }
                    }
                }

                @Override
                public void onLongSelectListener(int position) {
                    onLongSelection(position);
                }
            });

            if (mMultiselectToolbar != null) {
                // Same toolbar logic as the followed-users grid, but with the folder menu,
                // detected by its share-url item, and with its overflow icon hidden.
                adapter.setSelectionListener(selectedPositions -> {
                    // Show / hide multi select toolbar based on current selections
                    if (isMultiSelect()) {
                        if (selectedPositions.size() > 0) {
                            if (mMultiselectToolbar.getMenu().findItem(R.id.menu_share_url) == null) {
                                mMultiselectToolbar.getMenu().clear();
                                mMultiselectToolbar.inflateMenu(R.menu.fragment_folder_multiple_menu);
                                mMultiselectToolbar.getMenu().findItem(R.id.menu_overflow_icon).setVisible(false);
                            }

                            if (selectedPositions.size() == 1) {
                                mMultiselectToolbar.setTitle(R.string.item_selected);
                            } else {
                                mMultiselectToolbar.setTitle(getString(R.string.items_selected,
                                        selectedPositions.size()));
                            }
                            showMultiselectToolbar();
                        } else {
                            hideMultiselectToolbar();
                        }
                    }
                });
            }


            mSharedWithMeRecyclerView.setAdapter(adapter);
            // Stored for reuse by populate, like the followed-users adapter.
            getRetainedObjects().put(PERSIST_SHARED_ADAPTER, adapter);

            // Check whether to show a "nothing available" message if total count of items changes
            adapter.setOnCountChangedListener(new SmugFolderViewHolder.Adapter.CountListener() {
                // Every change in item count rechecks the empty state. On TV, an adapter with no
                // rows, or with one row that is its header, also sends focus to the action bar.
                @Override
                public void onCountChanged() {
                    if (adapter != null) {
                        // Bring the focus to the action bar since we won't have any visible items
                        if (adapter.getItemCount() == 0 || (adapter.hasHeader() && adapter.getItemCount() == 1)) {
                            if(SmugSystemUtils.isTV()) {
                                getBaseActivity().findViewById(R.id.actionbar).requestFocus();
                            }
                        }
                    }
                    checkNothingAvailableMessage();
                }
            });

            // Check whether to show a "nothing available" message
            checkNothingAvailableMessage();
        }
    }

    /**
     * An adapter with 0 rows, or with 1 row that is a header, counts as empty; a null adapter
     * counts as not empty.
     */
    private boolean adapterIsEmpty(SmugFollowedUsersViewHolder.Adapter adapter) {
        if (adapter != null) {
            if (adapter.getItemCount() == 0 || (adapter.hasHeader() && adapter.getItemCount() == 1)) {
                return true;
            }
        }

        return false;
    }

    // Shows the multiselect toolbar
    public void showMultiselectToolbar() {
        // Only changes visibility. The grid's bottom padding comes from the layout listener in
        // onCreateView.
        if (mMultiselectToolbar != null) {
            mMultiselectToolbar.setVisibility(View.VISIBLE);
        }
    }

    // Hides the multiselect toolbar
    public void hideMultiselectToolbar() {
        // Nothing happens when the host gave no toolbar. Otherwise the followed-users grid loses
        // its bottom padding, the toolbar is hidden and the header is reset.
        if (mMultiselectToolbar != null) {
            mRecyclerView.setPadding(0, 0, 0, 0);
            mMultiselectToolbar.setVisibility(View.GONE);

            if (mHeader != null) {
                mHeader.reset();
            }
        }
    }

    /**
     * Read from preferences with following as the default, so the tab outlives this fragment and
     * its view.
     */
    private int getCurrentTab() {
        return SmugPreferences.getInt("sharing.tab", TAB_FOLLOWING);
    }

    /**
     * Hidden by default, until checkHideSharedWithMeTab has seen shared content.
     */
    private boolean sharedWithMeTabVisible() {
        return SmugPreferences.getBoolean("main.screen.shared.tab.sharewithme.visible", false);
    }

    /**
     * Skipped before onCreateView. With shared children the tab is shown and the flag is stored as
     * true. Without them the tab is hidden and following is selected, which runs the tab listener
     * if following was not already selected, and the flag is stored as false.
     */
    private void checkHideSharedWithMeTab() {
        // Hide the shared tab if it has no content
        if (mTabLayout == null) {
            return;
        }

        SmugFolderViewHolder.Adapter adapter = (SmugFolderViewHolder.Adapter)mSharedWithMeRecyclerView.getAdapter();
        if (adapter != null && adapter.getChildren().size() != 0) {
            mTabLayout.getTabAt(TAB_SHARED_WITH_ME).view.setVisibility(View.VISIBLE);
            SmugPreferences.edit("main.screen.shared.tab.sharewithme.visible", true);
        } else {
            mSharingTab.view.setVisibility(View.GONE);
            mTabLayout.selectTab(mFollowingTab);
            SmugPreferences.edit("main.screen.shared.tab.sharewithme.visible", false);
        }
    }

    private void checkNothingAvailableMessage() {
        // Show the empty state if the current tab has no content
        SmugFollowedUsersViewHolder.Adapter adapter = getAdapter();
        // Nothing happens until both the followed-users adapter and the view exist, even when the
        // shared tab is selected. The shared empty state can therefore first appear only after the
        // followed-users result has arrived.
        if (adapter != null) {
            View v = getView();
            if (v != null) {
                final View emptyStateLayout = v.findViewById(R.id.emptyStateLayout);

                // The shared tab counts as empty when it has no adapter or no children. Only the
                // empty-state panel is toggled here; the shared grid's own visibility is left
                // alone.
                if (getCurrentTab() == TAB_SHARED_WITH_ME) {
                    SmugFolderViewHolder.Adapter sharedAdapter = (SmugFolderViewHolder.Adapter)mSharedWithMeRecyclerView.getAdapter();

                    if (sharedAdapter == null || sharedAdapter.getChildren().size() == 0) {
                        emptyStateLayout.setVisibility(View.VISIBLE);

                        // The main activity keeps its action bar from scrolling while the empty
                        // state shows, and lets it scroll again once content is present.
                        FragmentActivity fragmentActivity = getActivity();
                        if (fragmentActivity instanceof SmugMainActivity) {
                            SmugMainActivity activity = (SmugMainActivity)fragmentActivity;
                            activity.doNotScrollActionbar();
                        }

                        final ImageView emptyStateIcon = (ImageView)v.findViewById(R.id.emptyStateIcon);
                        emptyStateIcon.setAlpha(1.0f);
                        emptyStateIcon.setImageDrawable(SmugDisplayUtils.tint(R.drawable.icon_120_gallery2,
                                R.color.no_content_notice_color));

                        TextView emptyStateTitle = v.findViewById(R.id.emptyStateTitle);
                        emptyStateTitle.setText(R.string.nothingavailable_nosharedcontent);

                        // When offline, the no-network message is shown instead of configuring the
                        // button, so the button keeps whatever text and listener it had before.
                        if (!SmugSystemUtils.isConnected()) {
                            showNoNetworkMessage();
                        } else {
                            Button emptyStateButton = emptyStateLayout.findViewById(R.id.emptyStateButton);

                            if (getAccount().isEmptyAccount()) {
                                emptyStateButton.setText(R.string.log_in);
                            } else {
                                emptyStateButton.setText(R.string.nothingavailable_learn_more);
                            }

                            emptyStateButton.setFocusable(true);

                            // The click checks the account again instead of relying on the label
                            // chosen above, so it follows the account state at the time of the
                            // click.
                            emptyStateButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (getAccount().isEmptyAccount()) {
                                        SmugAnalyticsUtil.loginPromptOnAction("Empty View Login", "Shared With Me",
                                                SmugAnalyticsUtil.ScreenName.SHARED_WITH_ME);
                                        FragmentActivity fragmentActivity = getActivity();
                                        if (fragmentActivity instanceof SmugMainActivity) {
                                            SmugMainActivity activity = (SmugMainActivity)fragmentActivity;
                                            activity.promptUserToLogin();
                                        }
                                    } else {
                                        // Opens the help page with a plain view intent, in
                                        // whichever app handles it.
                                        Intent myIntent = new Intent(Intent.ACTION_VIEW);
                                        myIntent.setData(Uri.parse("https://help.example/share-photos-privately-with-only-people-i-choose-H1S7exwJ4Sf"));

                                        getBaseActivity().startActivity(myIntent);

                                        SmugAnalyticsUtil.screenView(null, SmugAnalyticsUtil.ScreenName.SHARED_LEARN_MORE);
                                    }
                                }
                            });

                        }
                    } else {
                        emptyStateLayout.setVisibility(View.GONE);

                        FragmentActivity fragmentActivity = getActivity();
                        if (fragmentActivity instanceof SmugMainActivity) {
                            SmugMainActivity activity = (SmugMainActivity) fragmentActivity;
                            activity.scrollActionBar();
                        }
                    }
                } else {
                    // The following tab uses adapterIsEmpty, hides the grid while empty and shows
                    // it again otherwise. Its button opens the add-followed-user screen.
                    if (adapterIsEmpty(getAdapter())) {
                        mRecyclerView.setVisibility(View.GONE);
                        emptyStateLayout.setVisibility(View.VISIBLE);

                        FragmentActivity fragmentActivity = getActivity();
                        if (fragmentActivity instanceof SmugMainActivity) {
                            SmugMainActivity activity = (SmugMainActivity) fragmentActivity;
                            activity.doNotScrollActionbar();
                        }

                        final ImageView emptyStateIcon = (ImageView)v.findViewById(R.id.emptyStateIcon);
                        emptyStateIcon.setAlpha(1.0f);
                        emptyStateIcon.setImageDrawable(SmugDisplayUtils.tint(R.drawable.icon_120_people,
                                R.color.no_content_notice_color));

                        TextView emptyStateTitle = v.findViewById(R.id.emptyStateTitle);
                        emptyStateTitle.setText(R.string.message_no_people);

                        if (!SmugSystemUtils.isConnected()) {
                            showNoNetworkMessage();
                        } else {
                            Button emptyStateButton = emptyStateLayout.findViewById(R.id.emptyStateButton);
                            emptyStateButton.setText(R.string.nothingavailable_follow);

                            emptyStateButton.setFocusable(true);

                            emptyStateButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    SmugAddFollowedUserActivity.startActivity(getBaseActivity(), true);

                                    SmugAnalyticsUtil.followAddUser(SmugAnalyticsUtil.ScreenName.FOLLOWING);
                                }
                            });
                        }
                    } else {
                        mRecyclerView.setVisibility(View.VISIBLE);
                        emptyStateLayout.setVisibility(View.GONE);

                        FragmentActivity fragmentActivity = getActivity();
                        if (fragmentActivity instanceof SmugMainActivity) {
                            SmugMainActivity activity = (SmugMainActivity) fragmentActivity;
                            activity.scrollActionBar();
                        }
                    }
                }
            }
        }
    }

    /**
     * Called when a long selection occurs. Used to enable multiselect if it
     * isn't already enabled.
     * @param position Position that was selected.
     */
    public void onLongSelection(int position) {
        // The tab comes from preferences, not from which grid was pressed. A long press starts
        // multiselect only when it is off; while multiselect is on it does nothing. The position
        // is converted to include headers before drag selection starts from it.
        if (getCurrentTab() == TAB_FOLLOWING) {
            SmugFollowedUsersViewHolder.Adapter adapter = getAdapter();
            if (adapter != null && !isMultiSelect()) {
                SmugAnalyticsUtil.multiselectStart(getNickName(), SmugAnalyticsUtil.ScreenName.FOLLOWING.name(),
                        SmugAnalyticsUtil.ScreenName.FOLLOWING.name(), 0, null);

                enableMultiSelect();

                // Convert to an adapter position that includes the headers
                int realPos = adapter.addHeadersToPosition(position);

                // Drag selection starts from the long-pressed item, so sliding the finger extends
                // the selection from there.
                mRecyclerView.setDragSelectActive(true, realPos, null);
            }
        } else {
            SmugFolderViewHolder.Adapter adapter = getSharedAdapter();
            if (adapter != null && !isMultiSelect()) {
                SmugAnalyticsUtil.multiselectStart(getNickName(), SmugAnalyticsUtil.ScreenName.SHARED_WITH_ME.name(),
                        SmugAnalyticsUtil.ScreenName.SHARED_WITH_ME.name(), 0, null);

                enableMultiSelect();

                // Convert to an adapter position that includes the headers
                int realPos = adapter.addHeadersToPosition(position);

                mSharedWithMeRecyclerView.setDragSelectActive(true, realPos, null);
            }
        }
    }

    public boolean isMultiSelect() {
        return mIsMultiselect;
    }

    /**
     * Does nothing without an activity. The cast requires the host to be a
     * SmugBaseToolbarActivity. There is no guard against repeated calls, so a second call repeats
     * every step.
     */
    public void enableMultiSelect() {
        SmugBaseToolbarActivity activity = (SmugBaseToolbarActivity)getBaseActivity();
        if (activity != null) {

            // The flag is set before the adapter fires its selection listener, because that
            // listener only updates the toolbar while isMultiSelect is true.
            mIsMultiselect = true;

            activity.getSupportActionBar().setTitle(R.string.select_items);

            if (getCurrentTab() == TAB_FOLLOWING) {
                if (mRecyclerView != null) {
                    SmugFollowedUsersViewHolder.Adapter adapter = getAdapter();

                    if (adapter != null) {
                        adapter.setMultiselect(true);
                        adapter.forceFireSelectionListener();
                    }
                }
            } else {
                // Disable swiping while multi selecting
                if (mSwipeLayout != null) {
                    // Pulling is disabled on the shared tab, and the trigger distance is pushed to
                    // Integer.MAX_VALUE so that no drag can reach it. The following tab leaves
                    // pulling enabled.
                    mSwipeLayout.setEnabled(false);
                    mSwipeLayout.setDistanceToTriggerSync(Integer.MAX_VALUE);
                }

                if (mSharedWithMeRecyclerView != null) {
                    SmugFolderViewHolder.Adapter adapter = getSharedAdapter();

                    if (adapter != null) {
                        adapter.setMultiselect(true);
                        adapter.forceFireSelectionListener();
                    }
                }
            }

            // The close button replaces back, the menu is rebuilt so onPrepareOptionsMenu hides
            // the sharing actions, and in the main activity its tabs are hidden.
            activity.showCloseBackButton();
            activity.invalidateOptionsMenu();

            if (activity instanceof SmugMainActivity) {
                SmugMainActivity mainActivity = (SmugMainActivity) activity;
                mainActivity.invisibleSharingTopTabs();
                mainActivity.hideTabs();
            }
        }
    }

    public void disableMultiSelect() {
        SmugBaseToolbarActivity activity = (SmugBaseToolbarActivity)getBaseActivity();
        // Acts only while multiselect is on and an activity exists, so a second call does nothing.
        if (activity != null && mIsMultiselect) {
            mIsMultiselect = false;

            activity.getSupportActionBar().setTitle("");

            hideMultiselectToolbar();

            // Which grid is reset depends on the tab stored at this moment: its adapter leaves
            // multiselect, its selection is cleared and it is redrawn.
            if (getCurrentTab() == TAB_FOLLOWING) {
                if (mRecyclerView != null) {
                    SmugFollowedUsersViewHolder.Adapter adapter = getAdapter();

                    if (adapter != null) {
                        adapter.setMultiselect(false);
                        adapter.clearSelected();
                        adapter.notifyDataSetChanged();
                    }
                }
            } else {
                // Re-enable swiping after multi selecting
                if (mSwipeLayout != null) {
                    mSwipeLayout.setEnabled(true);
                    // The pull trigger distance goes back to 64 dp, converted for the screen
                    // density.
                    mSwipeLayout.setDistanceToTriggerSync(SmugDisplayUtils.scaleToDPI(64));
                }

                if (mSharedWithMeRecyclerView != null) {
                    SmugFolderViewHolder.Adapter adapter = getSharedAdapter();

                    if (adapter != null) {
                        adapter.setMultiselect(false);
                        adapter.clearSelected();
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            activity.hideCloseBackButton();
            activity.invalidateOptionsMenu();

            if (activity instanceof SmugMainActivity) {
                SmugMainActivity mainActivity = (SmugMainActivity) activity;
                mainActivity.showSharingTopTabs();
                mainActivity.showTabs();
            }
        }
    }

    @Override
    public List<SmugResourceReference> getChildren() {
        // Returns only the followed users, never the shared items; with no adapter it returns a
        // new empty list.
        SmugFollowedUsersViewHolder.Adapter adapter = getAdapter();
        if (adapter != null) {
            return adapter.getChildren();
        }
        return new ArrayList<SmugResourceReference>();
    }

    @Override
    public String getTagName() {
        return FRAGMENT_TAG;
    }

    /**
     * Casts whatever the followed-users grid holds; null before onCreateView and after
     * onDestroyView has cleared the grid.
     */
    public SmugFollowedUsersViewHolder.Adapter getAdapter() {
        if (mRecyclerView != null) {
            return (SmugFollowedUsersViewHolder.Adapter) mRecyclerView.getAdapter();
        }
        return null;
    }

    public SmugFolderViewHolder.Adapter getSharedAdapter() {
        if (mSharedWithMeRecyclerView != null) {
            return (SmugFolderViewHolder.Adapter) mSharedWithMeRecyclerView.getAdapter();
        }
        return null;
    }

    /**
     * Opens a followed user by one of three paths. A password-protected user with no stored
     * password gets a dialog, and onPasswordDialog stores the answer and calls this again. A
     * grant-access user opens the granted folder when that folder and an account exist. Anything
     * else opens the user folder built from the nickname; "ann" gives "/folder/user/ann".
     */
    private void selectUser(final int position) {
        if (mRecyclerView != null) {
            SmugResourceReference ref = (SmugResourceReference)((SmugFollowedUsersViewHolder.Adapter)mRecyclerView
                    .getAdapter()).getChildren().get(position);

            cancelPendingTasks();

            String nickname = ref.getString("NickName");
            String uri = "/folder/user/" + nickname;

            // If the user has a site password, prompt for it, unless we already have it
            if (SMDataMediator.isPasswordSecurity(ref))
            {
                // Asks only when no password is stored; with one stored, the code falls through to
                // the plain folder path.
                if (ref.getString("LocalPassword") == null) {
                    String label = getResources().getString(R.string.password_user);
                    String hint = ref.getString("ViewPassHint");
                    SmugPasswordDialogFragment dialog = new SmugPasswordDialogFragment();
                    Bundle args = new Bundle();
                    // The position travels in the dialog arguments so that it can come back to
                    // onPasswordDialog.
                    args.putInt("state.position", position);
                    args.putString("state.label", label);
                    args.putString("state.hint", hint);
                    dialog.setArguments(args);
                    FragmentTransaction fragmentTransaction = getBaseActivity().getSupportFragmentManager().beginTransaction();
                    // Added to the back stack, so Back closes the dialog.
                    fragmentTransaction.addToBackStack(SmugPasswordDialogFragment.class.getName());
                    dialog.show(fragmentTransaction, SmugPasswordDialogFragment.class.getName());

                    return;
                }
            }
            else if(SMDataMediator.isGrantAccessSecurity(ref))
            {
                // The user-folder path is turned into an API path using an empty-account config,
                // then looked up among the granted user folders.
                APIUri apiUri = APIUri.fromString(SmugAPIHelper.configInstance(SmugAccount.emptyAccountInstance()), uri);
                String apiPath = apiUri.uriString();
                SmugResourceReference userFolderRef = FolderDataMediator.getGrantedUserFolderRef(apiPath);
                SmugAccount account = SmugAccount.getInstance();
                if (userFolderRef != null && account != null)
                {
                    String ownerDisplayName = userFolderRef.getString("UserProfileDisplayName");
                    String userName = UserDataMediator.getUserName(ref);
                    SmugFolderActivity.startActivity(getBaseActivity(), account.getNickName(), nickname,
                            ownerDisplayName, userName, userFolderRef.getId(), uri, null);
                    // Returning here also skips the click analytics at the end; only the plain
                    // folder path sends it.
                    return;
                }
            }

            // The fallback path for users without password or grant-access security, and for
            // grant-access users whose granted folder or account is missing.
            SmugLog.log(getClass().getName() + " navigating to " + uri + " for user " + nickname);
            SmugFolderActivity.startActivity(getBaseActivity(), nickname, UserDataMediator.getUserName(ref), -1, uri);

            // Send Following click analytics
            SmugAnalyticsUtil.nodeClick(ref, SmugAnalyticsUtil.ScreenName.FOLLOWING);
        }
    }

    /**
     * Invoked from SmugPasswordDialogFragment with a position in the
     * followed users list and a password
     * @param position Position of the user in the followed users list.
     * @param password String containing password entered on the dialog.
     */
    @Override
    public boolean onPasswordDialog(final int position, final String password) {
        // Returns true in every case, even when no grid exists. The user is read by position
        // before the background work starts, so the position must still be valid then.
        if (mRecyclerView != null) {
            final SmugResourceReference user = (SmugResourceReference)((SmugFollowedUsersViewHolder.Adapter)mRecyclerView
                    .getAdapter()).getChildren().get(position);
            // The password is saved on a pool thread. selectUser runs again on the main thread
            // afterwards and now finds the stored password.
            new AsyncTask<Object, Object, Object>() {

                @Override
                protected Object doInBackground(Object... params) {
                    UserDataMediator.updateSitePassword(user, password);

                    return null;
                }

                @Override
                protected void onPostExecute(Object result) {
                    selectUser(position);
                }

            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        return true;
    }

    /**
     * Invoked when the YesNoDialogFragment's positive button is pressed.
     * @param id Dialog id
     */
    @Override
    public boolean onDialogYes(int id) {
        // Ids 10000 to 19999 mean unfollowing the followed-users selection, and the options-menu
        // delete passes 10000. Each selected user has its nickname reset in album data, is removed
        // from user data, has sync removal started and is announced to reference listeners. Other
        // ids go to the base class.
        boolean retval = false;

        // Unfollow Users
        if (id >= 10000 && id <= 19999) {
            // The selection is read here on the main thread, before the disableMultiSelect that
            // follows in onOptionsItemSelected clears it.
            final List<SmugResourceReference> selection = getAdapter().getSelection();
            new AsyncTask<Object, Object, Object>() {

                @Override
                protected Object doInBackground(Object... params) {
                    for (SmugResourceReference ref : selection) {
                        AlbumDataMediator.resetNickname(ref.getString("NickName"));
                        UserDataMediator.removeUserByRef(ref);
                        SmugSyncService.startRemoval(ref);
                        List<SmugResourceReference> items = new ArrayList<>();
                        items.add(ref);
                        SMDataMediator.notifyReferenceListeners(Resource.Type.User, -1, items, null, null);

                        // Send unfollow user analytics
                        SmugAnalyticsUtil.unFollowUser(ref.getString("RefTag"));
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Object result) {
                    // Once every user is handled, the empty state is rechecked on the main thread.
                    checkNothingAvailableMessage();
                }

            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            retval = true;
        }

        if (!retval) {
            return super.onDialogYes(id);
        }

        return true;
    }

    /**
     * Joins the WebUri of each selected shared item whose Privacy is not "Private", one per line;
     * two public items give "uriA\nuriB\n". Items with no Privacy value are included. Outside
     * multiselect, or with no shared adapter, the text is empty.
     */
    private void startShareUrlLinkIntent() {
        Intent i = new Intent(android.content.Intent.ACTION_SEND);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        i.setType("text/plain");

        SmugFolderViewHolder.Adapter adapter = getSharedAdapter();
        String shareString = "";

        if (isMultiSelect()) {
            if (adapter != null) {
                for (SmugResourceReference ref : adapter.getSelection()) {
                    // The equals call on the literal keeps a null Privacy from throwing and treats
                    // it as not private.
                    if (!"Private".equals(ref.getString("Privacy"))) {
                        shareString += ref.getString("WebUri") + "\n";
                    }
                }
            }
        }

        i.putExtra(Intent.EXTRA_TEXT, shareString);

        SmugAnalyticsUtil.sharePanelStart(getAccount(), SmugAnalyticsUtil.ScreenName.SHARED_WITH_ME,
                shareString, 0);

        // The chooser reports the picked target through this IntentSender. getUserRefBlocking runs
        // on the calling thread.
        IntentSender sender = SmugShareReceiver.getIntentSenderForShare(getBaseActivity(), getAccount(),
                UserDataMediator.getUserRefBlocking(getAccount().getNickName()),
                SmugAnalyticsUtil.ScreenName.FOLDER, shareString, i);

        getBaseActivity().startActivity(Intent.createChooser(i,
                getBaseActivity().getResources().getString(R.string.menu_share_url),
                sender));
    }

    /**
     * Reloads both tabs and ignores retained adapters.
     */
    public void refresh() {
        populate(true);
    }

    /**
     * Reloads both tabs, then scrolls the followed-users grid to the given nickname when its
     * result arrives.
     */
    public void refresh(String forceSelectNickname) {
        populate(true, forceSelectNickname);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the followed-users menu and, when the host can cast, a cast button.
        inflater.inflate(R.menu.fragment_followed_users_menu, menu);

        SmugBaseActivity activity = getBaseActivity();
        if (activity instanceof SmugCastActivity) {
            ((SmugCastActivity)activity).createCastButton(menu, getNickName(), SmugAnalyticsUtil.ScreenName.FOLLOWING,
                    null);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Before setting menu items as visible, disable MultiSelect if the Adapter is missing
        if (isMultiSelect()) {
            // In multiselect the sharing actions are hidden and the rest, super included, is
            // skipped. If multiselect is left with no adapter, it is turned off instead, and group
            // visibility stays unchanged until the menu is prepared again.
            if (getAdapter() == null) {
                disableMultiSelect();
            } else {
                menu.setGroupVisible(R.id.group_sharing_actions, false);
            }
            return;
        } else {
            menu.setGroupVisible(R.id.group_sharing_actions, true);
        }

        super.onPrepareOptionsMenu(menu);

        SmugBaseActivity activity = getBaseActivity();
        if (activity instanceof SmugCastActivity) {
            ((SmugCastActivity)activity).prepareCastButton(menu);
        }

        // The add item shows only on the following tab, as read from preferences.
        MenuItem item = menu.findItem(R.id.menu_add);
        int currentTab = getCurrentTab();
        item.setVisible(currentTab != TAB_SHARED_WITH_ME);

        SmugAccount account = SmugAccount.getInstance();
        item = menu.findItem(R.id.menu_settings);
        // Settings shows only for a guest account; with no account it is hidden.
        item.setVisible(account != null && account.isGuestAccount());

        prepareCartMenuItem(menu, SmugAnalyticsUtil.ScreenName.FOLLOWING);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Delete unfollows the followed-users selection through onDialogYes and share sends links
        // to the shared selection; each then leaves multiselect. Other ids return false for the
        // host to handle.
        int id = item.getItemId();

        if (id == R.id.menu_add) {
            // Add Followed User
            SmugAddFollowedUserActivity.startActivity(getBaseActivity(), true);

            SmugAnalyticsUtil.followAddUser(SmugAnalyticsUtil.ScreenName.FOLLOWING);
        } else if (id == R.id.menu_delete) {
            // Calls the dialog handler directly with an id in the unfollow range, without showing
            // a dialog.
            onDialogYes(10000);

            disableMultiSelect();
        } else if (id == R.id.menu_share_url) {
            startShareUrlLinkIntent();

            disableMultiSelect();
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void onReferencesChanged(Resource.Type type, int albumId, List<SmugResourceReference> removed,
                                    List<SmugResourceReference> updated, List<SmugResourceReference> inserted) {
        // Only the followed-users adapter receives data changes; the shared grid is not updated
        // here, and without an adapter the change is dropped.
        SmugFollowedUsersViewHolder.Adapter adapter = getAdapter();
        if (adapter != null) {
            adapter.onReferencesChanged(type, albumId, removed, updated, inserted);
        }
    }

    @Override
    public void onAuthUserChanged() {
        // Passes the change on to the current account when there is one.
        SmugAccount account = getAccount();
        if (account != null) {
            account.onAuthUserChanged();
        }
    }

    @Override
    public boolean onPasswordDialogCancel() {
        // Returns false on cancel and changes nothing.
        return false;
    }
}
