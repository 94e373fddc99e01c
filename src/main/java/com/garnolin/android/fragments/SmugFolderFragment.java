package com.garnolin.android.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.garnolin.android.R;
import com.garnolin.android.SmugApplication;
import com.garnolin.android.activities.SmugAlbumActivity;
import com.garnolin.android.activities.SmugBaseActivity;
import com.garnolin.android.activities.SmugBaseToolbarActivity;
import com.garnolin.android.activities.SmugCameraPairingActivity;
import com.garnolin.android.activities.SmugCastActivity;
import com.garnolin.android.activities.SmugChooserActivity;
import com.garnolin.android.activities.SmugEditCreateAlbumActivity;
import com.garnolin.android.activities.SmugEditCreateFolderActivity;
import com.garnolin.android.activities.SmugFolderActivity;
import com.garnolin.android.activities.SmugMainActivity;
import com.garnolin.android.activities.SmugQRCodeActivity;
import com.garnolin.android.activities.SmugSearchActivity;
import com.garnolin.android.activities.SmugVisitorWebViewActivity;
import com.garnolin.android.adapters.SmugFolderViewHolder;
import com.garnolin.android.adapters.SmugNavigationViewHolder;
import com.garnolin.android.analytics.SmugAnalyticsUtil;
import com.garnolin.android.analytics.SmugShareReceiver;
import com.garnolin.android.api.SmugAPIHelper;
import com.garnolin.android.api.SmugNodeOperations;
import com.garnolin.android.data.AlbumDataMediator;
import com.garnolin.android.data.FolderDataMediator;
import com.garnolin.android.data.SMDataMediator;
import com.garnolin.android.data.SmugAccount;
import com.garnolin.android.data.SmugBottomSheet;
import com.garnolin.android.data.SmugChooserData;
import com.garnolin.android.data.SmugError;
import com.garnolin.android.data.SmugFeatureFlags;
import com.garnolin.android.data.SmugPreferences;
import com.garnolin.android.data.SmugResourceReference;
import com.garnolin.android.data.SmugUserFeatures;
import com.garnolin.android.data.UserDataMediator;
import com.garnolin.android.storage.SmugImageUrlSize;
import com.garnolin.android.storage.SmugMemoryCache;
import com.garnolin.android.sync.SmugSyncProgress;
import com.garnolin.android.sync.SmugSyncService;
import com.garnolin.android.tasks.SmugBaseTask;
import com.garnolin.android.tasks.SmugChangeNodeFeatureImageTask;
import com.garnolin.android.tasks.SmugChangeSortPositionTask;
import com.garnolin.android.tasks.SmugChangeSortTask;
import com.garnolin.android.tasks.SmugCheckGalleryAccessTask;
import com.garnolin.android.tasks.SmugDeleteNodesTask;
import com.garnolin.android.tasks.SmugEditCreateNodeTask;
import com.garnolin.android.tasks.SmugLoadAlbumTemplatesTask;
import com.garnolin.android.tasks.SmugLoadFolderSettingsTask;
import com.garnolin.android.tasks.SmugLoadFolderTask;
import com.garnolin.android.tasks.SmugLoadGallerySettingsTask;
import com.garnolin.android.tasks.SmugLoadGrantedContentTask;
import com.garnolin.android.tasks.SmugLoadImageViewHelper;
import com.garnolin.android.tasks.SmugLoadImageViewTask;
import com.garnolin.android.tasks.SmugLoadNodeSettingsTask;
import com.garnolin.android.tasks.SmugLoadOfflineSize;
import com.garnolin.android.tasks.SmugLoadSortTask;
import com.garnolin.android.tasks.SmugLocalAlbumsTask;
import com.garnolin.android.tasks.SmugMoveNodeTask;
import com.garnolin.android.tasks.SmugPrefetchFoldersTask;
import com.garnolin.android.tasks.SmugPrefetchThumbnailsTask;
import com.garnolin.android.tasks.SmugStartNewNodeTask;
import com.garnolin.android.tasks.SmugStartSlideshowTask;
import com.garnolin.android.utils.SmugBitmapUtils;
import com.garnolin.android.utils.SmugDisplayUtils;
import com.garnolin.android.utils.SmugLog;
import com.garnolin.android.utils.SmugSnackbarUtils;
import com.garnolin.android.utils.SmugStorageUtils;
import com.garnolin.android.utils.SmugSystemUtils;
import com.garnolin.android.utils.SmugThreadUtils;
import com.garnolin.android.widgets.DragSelectRecyclerView;
import com.garnolin.android.widgets.DragSelectRecyclerViewAdapter;
import com.garnolin.android.widgets.ParallaxHeader;
import com.garnolin.android.widgets.SmugDragDropRecyclerViewHelper;
import com.garnolin.api.APIUri;
import com.garnolin.api.resource.Resource;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Root/folder view for navigating a user's tree.
 */
public class SmugFolderFragment extends SmugBaseFragment implements ISwipeRefreshFragment,
        SmugPasswordDialogFragment.Listener,
        SmugBaseFragment.SyncProgressListener, SmugSyncProgress.OfflineAlbumListener,
        SmugSyncProgress.UnofflineAlbumListener,
        SmugYesNoDialogFragment.Listener,
        SmugMessageDialogFragment.Listener,
        SmugSortDialogFragment.Listener,
        SmugBaseFragment.ResourceNodeFragment, SMDataMediator.ReferenceListener,
        SmugBottomSheet.SheetListener {

    /**
     * Prefix for the retained-adapter key, the saved-state keys and getTagName(); changing it
     * means state stored under the old prefix is no longer found.
     */
    public static final String FRAGMENT_TAG = "SmugFolderFragment";

    /**
     * Argument flag, read with a default of true in onCreateView and populate; when false an
     * offline view neither shows the size panel nor launches SmugLoadOfflineSize.
     */
    public static final String PROP_SHOW_SIZE = "offline.size";

    /**
     * Shared-element transition name that onCreateView gives the recycler view.
     */
    public static final String TRANSITION_FOLDERS = "transition.folders";

    /**
     * Kinds of blocking progress. showModalProgress maps each kind to a message, but
     * stopModalProgress ignores the kind and dismisses whatever modal is shown.
     * LOAD_FOLDER_SETTINGS is also used for loading sort settings, starting a new node and loading
     * album templates.
     */
    public enum ModalProgressType {
        LOAD_FOLDER_SETTINGS,
        DELETE_FOLDER,
        MOVE_FOLDER,
        MOVE_ITEMS,
        CHANGE_FEATURE_IMAGE,
        EDIT_FOLDER,
        EDIT_SORT,
        CHECK_GALLERY_ACCESS,
        LOAD_GALLERY_SETTINGS
    }

    /**
     * View-type keys compared through isViewOfType and passed to SmugLocalAlbumsTask and the
     * adapter. selectNode matches the literal "type.offline" against the "property.type" argument,
     * so TYPE_OFFLINE must keep that exact value.
     */
    public static final String TYPE_RECENT = "type.recent";
    public static final String TYPE_FOLLOWED = "type.followed";
    public static final String TYPE_FAVORITES = "type.favorites";
    public static final String TYPE_FOLDERS = "type.folders";
    public static final String TYPE_OFFLINE = "type.offline";
    public static final String TYPE_CHOOSER = "type.chooser";
    public static final String TYPE_GRANTS = "type.grants";

    /**
     * Reference to the account's user. initResourceReference fills it only for the root (database
     * id -1), and onReferencesChanged may later swap in a newer copy.
     */
    private SmugResourceReference mUser;
    /**
     * Reference to the folder shown when this is not the root. It is filled lazily by
     * initResourceReference and replaced by onFolderEdit and onReferencesChanged; several menu and
     * sheet actions read it without a null check.
     */
    private SmugResourceReference mFolder;

    // header (contains logo, photo)
    protected ParallaxHeader mHeader;
    /**
     * The header's own scroll listener. enableMultiSelect removes it so the parallax stops
     * tracking scrolls, and disableMultiSelect removes any old one before adding a fresh one so it
     * is never registered twice.
     */
    private RecyclerView.OnScrollListener mHeaderScrollListener;

    // controller
    private DragSelectRecyclerView mRecyclerView;
    /**
     * Null for the recent view, whose layout has no swipe-refresh, so code outside the non-recent
     * branch of onCreateView checks it before use.
     */
    private SwipeRefreshLayout mSwipeLayout;

    // multiselect
    private ItemTouchHelper mItemTouchHelper;
    /**
     * Drag-and-drop callback that initHeader rebuilds when drag-drop is supported; it is enabled
     * only while multiselect is on.
     */
    private SmugDragDropRecyclerViewHelper mItemTouchHelperCallback;
    /**
     * Either the toolbar in this fragment's layout or, when hosted by SmugMainActivity, the
     * activity's shared one. When it is null, setAdapter installs no selection listener and the
     * show/hide helpers do nothing.
     */
    private Toolbar mMultiselectToolbar;
    /**
     * Delays the swipe spinner so quick loads never show it. onTaskPostExecute cancels and nulls
     * it, and the UI runnable checks it is still non-null, so a load that finishes before the
     * delay never turns the spinner on.
     */
    private Timer mLoadProgressTimer;

    /**
     * Last snackbar shown for a result, often with an undo action; it is dismissed on pause and
     * before offline or favorite toggles.
     */
    private Snackbar mSnackbar;

    /**
     * Holds selection mode. Only enableMultiSelect and disableMultiSelect write it, and
     * onSaveInstanceState stores it under PERSIST_MULTISELECT.
     */
    private boolean mIsMultiselect;
    /**
     * Set when an adapter item changes while another activity is in front. onResume then
     * reattaches the adapter so visible rows redraw, and clears the flag.
     */
    private boolean mAdapterItemModifiedWhilePaused;

    /**
     * Moves the list down by the height of the upload and outage banners. It is created in
     * onCreateView, registered with the toolbar activity, and removed again in onDestroyView.
     */
    private SmugBaseToolbarActivity.NotificationDisplayListener mNotificationListener;

    /**
     * Retained-object keys are this prefix plus the node URI, so each folder keeps its own adapter
     * across view recreation.
     */
    public static final String PERSIST_ADAPTER = FRAGMENT_TAG + "Adapter";
    private static final String PERSIST_RECYCLER_STATE = FRAGMENT_TAG + "RecyclerState";
    private static final String PERSIST_EDIT_MODE = FRAGMENT_TAG + "EditMode";
    /**
     * Kept in retained data rather than the saved bundle; -1 means no offline size has been
     * computed yet.
     */
    private static final String PERSIST_OFFLINE_SIZE = FRAGMENT_TAG + "OfflineSize";
    private static final String PERSIST_MULTISELECT = FRAGMENT_TAG + "MultiSelect";

    /**
     * Ids handed to yes/no and message dialogs and matched in onDialogYes and onDialogPostive.
     * They stay below the 10000–19999 range that onDialogYes handles as removing the current
     * selection.
     */
    private static final int DELETE_YESNO_DIALOG_ID = 10;
    private static final int DELETE_MULTI_YESNO_DIALOG_ID = 11;
    private static final int PRIVATE_SHARE_DIALOG_ID = 12;
    private static final int OFFLINE_ROOT_DIALOG_ID = 14;
    private static final int PRIVATE_QR_CODE_DIALOG_ID = 15;
    private static final int PRIVATE_VISITOR_VIEW_DIALOG_ID = 16;
    private static final int CAMERA_CONNECTIONS_UPGRADE_DIALOG_ID = 17;
    private static final int PRIVATE_SHARE_ACTION_DIALOG_ID = 19;
    private static final int DIALOG_PRIVATE_QR_CODE = 21;

    /**
     * Registers for sync progress and data-reference changes as soon as the fragment is attached,
     * so these callbacks can arrive while no view or adapter exists; their handlers check for a
     * null adapter.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        connectSyncProgress();
        SMDataMediator.addReferenceListener(this);
    }

    /**
     * Undoes the two registrations from onAttach in reverse order before the base class detaches.
     */
    @Override
    public void onDetach() {
        SMDataMediator.removeReferenceListener(this);
        disconnectSyncProgress();
        super.onDetach();
    }

    /**
     * Clears the bottom sheet's listener and the notification listener so neither calls into views
     * that are about to go away. It then disconnects the adapter and removes it from the recycler.
     * The cast on null picks which setAdapter overload is called.
     */
    @Override
    public void onDestroyView() {
        SmugBaseActivity baseActivity = getBaseActivity();
        if (baseActivity != null) {
            SmugBottomSheetDialogFragment existingFragment = (SmugBottomSheetDialogFragment) baseActivity.getSupportFragmentManager().findFragmentByTag(SmugBottomSheetDialogFragment.TAG);
            if (existingFragment != null) {
                SmugBottomSheet bottomSheet = existingFragment.getBottomSheet();
                if (bottomSheet != null) {
                    bottomSheet.setListener(null);
                }
            }
        }
        if (mNotificationListener != null && (getBaseActivity() instanceof SmugBaseToolbarActivity)) {
            ((SmugBaseToolbarActivity) getBaseActivity()).removeNotificationListener(mNotificationListener);
        }
        if (mRecyclerView != null) {
            SmugFolderViewHolder.Adapter adapter = getAdapter();
            if (adapter != null) {
                adapter.disconnect();
                mRecyclerView.setAdapter((DragSelectRecyclerViewAdapter) null);
            }
        }

        super.onDestroyView();
    }

    /**
     * Hides transient UI, then reports the screen for analytics. The chain checks favorites first,
     * then the shared root, recent, offline, chooser and plain root; any other view falls through
     * to FOLDER.
     */
    @Override
    public void onPause() {
        if (mSnackbar != null) {
            mSnackbar.dismiss();
        }
        if (mSwipeLayout != null) {
            mSwipeLayout.setRefreshing(false);
        }
        SmugAnalyticsUtil.ScreenName screenName = SmugAnalyticsUtil.ScreenName.FOLDER;
        if (isFavoritesView()) {
            screenName = SmugAnalyticsUtil.ScreenName.BOOKMARKS;
        } else if (isGrantedContentView() && isRootFolder()) {
            screenName = SmugAnalyticsUtil.ScreenName.SHARED_WITH_ME;
        } else if (isRecentView()) {
            screenName = SmugAnalyticsUtil.ScreenName.RECENT;
        } else if (isOfflineView()) {
            screenName = SmugAnalyticsUtil.ScreenName.OFFLINE;
        } else if (isChooserView()) {
            screenName = SmugAnalyticsUtil.ScreenName.UPLOAD_DESTINATION_PICKER;
        } else if (isRootFolder()) {
            screenName = SmugAnalyticsUtil.ScreenName.HOME;
        }
        SmugAnalyticsUtil.rotationChangeEvent(this, getNodeResourceRef(), screenName, getNickName());
        super.onPause();
    }

    /**
     * Restores screen state that may have changed while the fragment was not in front.
     */
    @Override
    public void onResume() {
        super.onResume();
        SmugBaseActivity baseActivity = getBaseActivity();
        // In multiselect the action bar shows the "select items" title set by enableMultiSelect,
        // so only the normal mode clears it.
        if (baseActivity != null && baseActivity.getSupportActionBar() != null && !mIsMultiselect) {
            baseActivity.getSupportActionBar().setTitle("");
        }

        // Shows the used-size text again from retained data, because the view may have been
        // recreated after SmugLoadOfflineSize had already finished.
        if (getView() != null && getRetainedData().getLong(PERSIST_OFFLINE_SIZE, -1L) != -1) {
            TextView usedText = getView().findViewById(R.id.usedText);
            if (usedText != null) {
                usedText.setText(SmugDisplayUtils.getTextForSize(getRetainedData().getLong(PERSIST_OFFLINE_SIZE, -1L)).toUpperCase(Locale.ENGLISH));
            }
        }
        // Setting the same adapter again forces every visible holder to rebind. Saving and
        // restoring the layout manager's state around it keeps the scroll position.
        if (getAdapter() != null && mAdapterItemModifiedWhilePaused) {
            mAdapterItemModifiedWhilePaused = false;
            Parcelable layoutState = ((GridLayoutManager) mRecyclerView.getLayoutManager()).onSaveInstanceState();
            mRecyclerView.setAdapter(mRecyclerView.getAdapter());
            mRecyclerView.getLayoutManager().onRestoreInstanceState(layoutState);
        }

        if (baseActivity != null) {
            // Re-registers this fragment as the listener of a bottom sheet that survived, because
            // onDestroyView set its listener to null.
            baseActivity.invalidateOptionsMenu();
            SmugBottomSheetDialogFragment existingFragment = (SmugBottomSheetDialogFragment) baseActivity.getSupportFragmentManager().findFragmentByTag(SmugBottomSheetDialogFragment.TAG);
            if (existingFragment != null) {
                SmugBottomSheet bottomSheet = existingFragment.getBottomSheet();
                if (bottomSheet != null) {
                    bottomSheet.setListener(this);
                }
            }
            View uploadNotification = baseActivity.findViewById(R.id.upload_notification_layout);
            View outageNotification = baseActivity.findViewById(R.id.outage_notification_layout);
            // The banner listener is run again after a short delay so its heights are read after
            // the banners have been laid out.
            if (mNotificationListener != null && uploadNotification != null && uploadNotification.getVisibility() == View.VISIBLE) {
                // Run delayed so that it will update the layout appropriately
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mNotificationListener.onNotificationsUpdated(
                                uploadNotification.getVisibility() == View.VISIBLE,
                                outageNotification != null && outageNotification.getVisibility() == View.VISIBLE);
                    }
                }, 10);
            }
        }

        SmugShareReceiver.checkForShareClose();
    }

    /**
     * Saves nothing when there is no recycler. onCreateView reads the multiselect flag back, and
     * onActivityCreated reads the layout state back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mRecyclerView != null) {
            Parcelable layoutState = ((GridLayoutManager) mRecyclerView.getLayoutManager()).onSaveInstanceState();
            outState.putParcelable(PERSIST_RECYCLER_STATE, layoutState);
            outState.putBoolean(PERSIST_MULTISELECT, isMultiSelect());
        }
    }

    /**
     * Restoring the scroll offset moves the list under the header, so the parallax header is reset
     * to match.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null && mRecyclerView != null) {
            Parcelable layoutState = savedInstanceState.getParcelable(PERSIST_RECYCLER_STATE);
            if (layoutState != null) {
                mRecyclerView.getLayoutManager().onRestoreInstanceState(layoutState);
                if (mHeader != null) {
                    mHeader.reset();
                }
            }
        }
    }

    /**
     * Asks for options-menu callbacks, which onCreateOptionsMenu and onPrepareOptionsMenu answer.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * Builds the grid. The recent view uses an editable layout without swipe-refresh; every other
     * view gets a swipe-refresh layout. It then picks the header layout by view kind, hooks the
     * banner listener, and turns multiselect back on if it was saved. The recycler starts hidden
     * and only becomes visible in setAdapter.
     */
    @SuppressWarnings("PMD")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v;
        if (isRecentView()) {
            v = inflater.inflate(R.layout.fragment_editable_browse, container, false);
        } else {
            v = inflater.inflate(R.layout.fragment_folder_browse, container, false);
            mSwipeLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipeRefresh);
            SmugDisplayUtils.initSwipeRefreshLayout(mSwipeLayout);
        }
        mRecyclerView = v.findViewById(R.id.recyclerView);

        // Hide during creation to remove short blip where photos can be seen before the layout fully loads
        mRecyclerView.setVisibility(View.GONE);

        // Only under SmugMainActivity does the grid get bottom padding the height of the tab bar,
        // so the last row can scroll above the tabs.
        if (!(getBaseActivity() instanceof SmugMainActivity)) {
            mRecyclerView.setPadding(0, 0, 0, 0);
        }
        if (getBaseActivity() instanceof SmugMainActivity) {
            mRecyclerView.setPadding(0, 0, 0, getResources().getDimensionPixelOffset(R.dimen.tab_height));
        }
        mRecyclerView.setHasFixedSize(SmugDisplayUtils.RECYCLER_VIEW_FIXED_SIZE);
        mRecyclerView.setItemViewCacheSize(SmugDisplayUtils.RECYCLER_VIEW_CACHE_SIZE);
        // Column count comes from SmugDisplayUtils and depends on whether the activity is in
        // multi-window mode, which can only be asked on N and later.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getBaseActivity(),
                SmugDisplayUtils.getAlbumColumnCount(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && getActivity().isInMultiWindowMode())));
        mRecyclerView.addOnScrollListener(new SmugPrefetchOnScrollListener(this));
        // The offline view shows a storage panel. Free space is filled in here; the used size
        // arrives later from SmugLoadOfflineSize.
        if (isOfflineView() && getArguments().getBoolean(PROP_SHOW_SIZE, true)) {
            View sizeLayout = v.findViewById(R.id.sizeLayout);
            sizeLayout.setVisibility(View.VISIBLE);
            TextView availableText = sizeLayout.findViewById(R.id.availableText);
            availableText.setText(SmugDisplayUtils.getTextForSize(SmugStorageUtils.getFreeSpace()));
        }
        ViewCompat.setTransitionName(mRecyclerView, TRANSITION_FOLDERS);

        // SmugMainActivity keeps one multiselect toolbar for all its tabs, which replaces the
        // fragment's own.
        mMultiselectToolbar = v.findViewById(R.id.multiselectToolbar);
        if (getBaseActivity() instanceof SmugMainActivity) {
            mMultiselectToolbar = getBaseActivity().findViewById(R.id.mainMultiselectToolbar);
        }
        if (mMultiselectToolbar != null) {
            // Toolbar items go through onOptionsItemSelected, so the toolbar and the action bar
            // share one handler.
            mMultiselectToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    return onOptionsItemSelected(menuItem);
                }
            });

            // On the first layout pass where the swipe layout exists, pads its bottom by the
            // toolbar height so the last rows are not hidden under a visible toolbar. The listener
            // then removes itself.
            mMultiselectToolbar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (mSwipeLayout != null) {
                        if (mMultiselectToolbar.getVisibility() == View.VISIBLE) {
                            mSwipeLayout.setPadding(0, 0, 0, mMultiselectToolbar.getHeight());
                        } else {
                            mSwipeLayout.setPadding(0, 0, 0, 0);
                        }
                        mMultiselectToolbar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
        }

        // Offline, recent and favorites cannot be pull-refreshed. Recent is among them, so this
        // branch never reaches the recent layout's null mSwipeLayout.
        if (!isSpecialFolderView()) {
            mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    SmugFolderFragment.this.refresh();
                }
            });
        }

        // Special, chooser and shared-home views use a short text-only header with the page title,
        // and their top scrim is hidden.
        if (isEmptyHeaderView()) {
            mHeader = (ParallaxHeader) getBaseActivity().getLayoutInflater().inflate(R.layout.fragment_edit_header, container, false);
            mHeader.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.heading_noimage_height);
            ViewGroup topScrim = getScrimViewGroupForStatusBarFix();
            if (topScrim != null) {
                topScrim.setVisibility(View.GONE);
            }
            SmugDisplayUtils.increaseHeaderSizeForCutout(getBaseActivity(), mHeader);

            TextView title = mHeader.findViewById(R.id.title);
            title.setText(getTitle());
        } else if (isRootFolder()) {
            if (getBaseActivity() instanceof SmugMainActivity) {
                mHeader = (ParallaxHeader) getBaseActivity().getLayoutInflater().inflate(R.layout.fragment_root_folder_header, container, false);
                if (SmugSystemUtils.isTV()) {
                    mHeader.getLayoutParams().height = 1;
                    mHeader.addView(SmugDisplayUtils.createHeaderFocusHook(getBaseActivity(), mRecyclerView));
                }
            } else {
                mHeader = (ParallaxHeader) getBaseActivity().getLayoutInflater().inflate(R.layout.fragment_followed_user_header, container, false);
            }
            v.findViewById(R.id.topScrim).setBackground(null); // remove scrim on top
        } else {
            // Any other folder gets the node header, whose image and title initHeader fills later.
            mHeader = (ParallaxHeader) getBaseActivity().getLayoutInflater().inflate(R.layout.fragment_node_header, container, false);
        }

        // The listener adds up the heights of the visible banners; for example, a 48 px upload
        // banner and a 32 px outage banner give 80. SmugMainActivity positions its own content;
        // other hosts set that sum as the top margin of the swipe layout, or of the recycler for
        // the recent view.
        if (getBaseActivity() instanceof SmugBaseToolbarActivity) {
            final LinearLayout uploadNotification = getBaseActivity().findViewById(R.id.upload_notification_layout);
            final LinearLayout outageNotification = getBaseActivity().findViewById(R.id.outage_notification_layout);
            mNotificationListener = (showingUploadNotification, showingOutageNotification) -> {
                int notificationHeight = 0;
                if (showingUploadNotification && uploadNotification != null) {
                    notificationHeight += uploadNotification.getHeight();
                }
                if (showingOutageNotification && outageNotification != null) {
                    notificationHeight += outageNotification.getHeight();
                }
                if (getBaseActivity() instanceof SmugMainActivity) {
                    ((SmugMainActivity) getBaseActivity()).onNotificationsUpdated(
                            notificationHeight);
                } else {
                    if (mSwipeLayout != null) {
                        ((FrameLayout.LayoutParams) mSwipeLayout.getLayoutParams()).topMargin = notificationHeight;
                        mSwipeLayout.requestLayout();
                    } else {
                        ((LinearLayout.LayoutParams) mRecyclerView.getLayoutParams()).topMargin = notificationHeight;
                        mRecyclerView.requestLayout();
                    }
                }
            };
            ((SmugBaseToolbarActivity) getBaseActivity()).addNotificationListener(mNotificationListener);
            // Banners already on screen when the view is built would not fire a change, so the
            // listener is called once now.
            boolean showingUploads = uploadNotification != null && uploadNotification.getVisibility() == View.VISIBLE;
            boolean showingOutages = outageNotification != null && outageNotification.getVisibility() == View.VISIBLE;
            if (showingUploads || showingOutages) {
                mNotificationListener.onNotificationsUpdated(showingUploads, showingOutages);
            }
        }
        // The header follows the list's scroll through its own listener, which the multiselect
        // switches remove and add again.
        if (mHeader != null) {
            mHeaderScrollListener = mHeader.getOnScrollListener();
            mRecyclerView.addOnScrollListener(mHeaderScrollListener);
        }

        // Turns selection mode back on after recreation. The toolbar contents catch up later, when
        // setAdapter calls forceFireSelectionListener.
        if (savedInstanceState != null) {
            boolean isEditable = savedInstanceState.getBoolean(PERSIST_MULTISELECT, false);
            if (isEditable) {
                enableMultiSelect();
            }
        }

        return v;
    }

    /**
     * With the "login.create.album" argument, loads album templates under a modal progress. The
     * result reaches onTaskPostExecute, where no SmugLoadAlbumTemplatesTask branch exists, so only
     * the timer, the spinner and the error path apply to it.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getArguments() != null && getArguments().getBoolean("login.create.album")) {
            showModalProgress(ModalProgressType.LOAD_FOLDER_SETTINGS);
            launchTask(new SmugLoadAlbumTemplatesTask(getAccount()), SmugLoadAlbumTemplatesTask.FRAGMENT_TAG);
        }
    }

    /**
     * Returns null until the view exists; several callers check for that before hiding or showing
     * the scrim.
     */
    @Override
    protected ViewGroup getScrimViewGroupForStatusBarFix() {
        if (getView() != null) {
            return (ViewGroup) getView().findViewById(R.id.topScrim);
        }
        return null;
    }

    /**
     * Takes this URI's retained adapter out of the map and returns it, or null if none is kept.
     * Callers that ignore the result use it to make the next populate reload instead of reusing
     * stale data.
     */
    private SmugFolderViewHolder.Adapter removeCurrentAdapter() {
        final String uri = getURI();
        return (SmugFolderViewHolder.Adapter) getRetainedObjects().remove(PERSIST_ADAPTER + uri);
    }

    /**
     * Called to fill the grid. A retained adapter is reused as it is, with only the header and
     * thumbnail prefetch redone. Otherwise a load task is launched by view type, and its result
     * comes back through onTaskPostExecute. forceRebuild is passed on to the folder and grants
     * tasks.
     */
    @Override
    public void populate(final boolean forceRebuild) {
        // see if the controller already exists
        SmugFolderViewHolder.Adapter adapter = removeCurrentAdapter();
        if (adapter == null) {
            // not saved by state. if we're showing an error - don't tinker with anything.
            if (isShowingError()) {
                return;
            }

            // The Timer runs on its own thread, so turning on the spinner has to be posted to the
            // UI thread. A previous timer is cancelled first so two cannot be running at once.
            if (mSwipeLayout != null) {
                if (mLoadProgressTimer != null) {
                    mLoadProgressTimer.cancel();
                }
                mLoadProgressTimer = new Timer(SmugFolderFragment.class.getName() + ".populate");
                mLoadProgressTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        final Activity fragmentActivity = getBaseActivity();
                        if (fragmentActivity != null) {
                            fragmentActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mSwipeLayout != null && mLoadProgressTimer != null) {
                                        mSwipeLayout.setRefreshing(true);
                                    }
                                }
                            });
                        }
                    }
                }, SmugDisplayUtils.DELAY_LOAD_PROGRESS);
            }
            final SmugAccount account = getAccount();
            // make a new one
            if (isOfflineView()) {
                launchTask(new SmugLocalAlbumsTask(TYPE_OFFLINE), SmugLocalAlbumsTask.FRAGMENT_TAG);
                if (getArguments().getBoolean(PROP_SHOW_SIZE, true)) {
                    launchTask(new SmugLoadOfflineSize(), SmugLoadOfflineSize.FRAGMENT_TAG);
                }

            } else if (isFavoritesView()) {
                launchTask(new SmugLocalAlbumsTask(TYPE_FAVORITES), SmugLocalAlbumsTask.FRAGMENT_TAG);

            } else if (isRecentView()) {
                launchTask(new SmugLocalAlbumsTask(TYPE_RECENT), SmugLocalAlbumsTask.FRAGMENT_TAG);
            } else if (isGrantedContentView() && getNodeOwnerNickName() != null) {
                launchTask(new SmugLoadFolderTask(account, getDatabaseID(), forceRebuild),
                        SmugLoadFolderTask.FRAGMENT_TAG);
            } else if (isGrantedContentHome()) {
                launchTask(new SmugLoadGrantedContentTask(account, forceRebuild, true),
                        SmugLoadGrantedContentTask.FRAGMENT_TAG);
            } else {
                // If guest, we load the granted content before the folder, so skip loading it here.
                if (!account.isGuestAccount()) {
                    launchTask(new SmugLoadFolderTask(account, getDatabaseID(), forceRebuild),
                            SmugLoadFolderTask.FRAGMENT_TAG);
                }
                // Only the signed-in user's root asks for grants. A guest has no folder load, so
                // grants load at once; an owner's folder load goes first and grants follow after
                // DELAY_BACKGROUND_WORK.
                if (isRootFolder() && isAuthenticatedUser()) {
                    if (account.isGuestAccount()) {
                        launchTask(new SmugLoadGrantedContentTask(account, forceRebuild, false),
                                SmugLoadGrantedContentTask.FRAGMENT_TAG);
                    } else {
                        // If not a guest, we load the folder as well, so delay the granted content load to lower priority
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                SmugLoadGrantedContentTask task = new SmugLoadGrantedContentTask(account, forceRebuild, false);
                                launchTask(task, SmugLoadGrantedContentTask.FRAGMENT_TAG);
                            }
                        }, SmugThreadUtils.DELAY_BACKGROUND_WORK);
                    }
                }
            }

            // initialize the header now - to preemptively inflate images from cache
            initHeader();

        } else {
            // we have the view! use it
            initHeader();
            // The retained adapter is used again as it is, and its thumbnails are prefetched from
            // index 0.
            setAdapter(adapter);
            prefetchThumbnails(getTagName(), adapter.getChildren(), 0);
        }
    }

    /**
     * Handles the result of each task this fragment launched. It stops the delayed spinner, then
     * on error dismisses the matching modal and either shows an empty grid (offline folder or
     * grants load) or the error screen. On success it branches by task type to build an adapter,
     * update the header or storage panel, open a follow-up screen or offer an undo snackbar. The
     * guest-redirect path returns early and skips super.onTaskPostExecute.
     */
    @Override
    public void onTaskPostExecute(final SmugBaseTask task) {
        // if we're still stuck in a loading state, jump out of it.
        if (mLoadProgressTimer != null) {
            mLoadProgressTimer.cancel();
            mLoadProgressTimer = null;
        }
        if (mSwipeLayout != null) {
            mSwipeLayout.setRefreshing(false);
        }
        // if the task errored, display that now
        if (task.getError() != null) {
            if (task instanceof SmugLoadFolderSettingsTask) {
                stopModalProgress(ModalProgressType.LOAD_FOLDER_SETTINGS);

            } else if (task instanceof SmugDeleteNodesTask) {
                stopModalProgress(ModalProgressType.DELETE_FOLDER);

            } else if (task instanceof SmugMoveNodeTask) {
                stopModalProgress(ModalProgressType.MOVE_FOLDER);
                stopModalProgress(ModalProgressType.MOVE_ITEMS);

            } else if (task instanceof SmugChangeNodeFeatureImageTask) {
                stopModalProgress(ModalProgressType.CHANGE_FEATURE_IMAGE);

            } else if (task instanceof SmugEditCreateNodeTask) {
                stopModalProgress(ModalProgressType.EDIT_FOLDER);

            } else if (task instanceof SmugChangeSortTask) {
                stopModalProgress(ModalProgressType.EDIT_SORT);

            } else if (task instanceof SmugLoadSortTask) {
                stopModalProgress(ModalProgressType.LOAD_FOLDER_SETTINGS);

            } else if (task instanceof SmugStartNewNodeTask) {
                stopModalProgress(ModalProgressType.LOAD_FOLDER_SETTINGS);
            } else if (task instanceof SmugCheckGalleryAccessTask) {
                stopModalProgress(ModalProgressType.CHECK_GALLERY_ACCESS);
            } else if (task instanceof SmugLoadGallerySettingsTask) {
                stopModalProgress(ModalProgressType.LOAD_GALLERY_SETTINGS);
            }

            // A failed reorder leaves the drag state invalid, so selection mode is ended.
            if (task instanceof SmugChangeSortPositionTask) {
                disableMultiSelect();
            }

            // Without network, a folder or grants load gets an empty adapter instead of an error
            // screen. checkNothingAvailableMessage then shows the usual empty message, or the
            // empty-state layout on the owner's root, and offers the no-network notice where it
            // applies. The grants case uses the same fixed id and type as the success path.
            if (task.getError().getMessageId() == R.string.error_nonetwork
                    && (task instanceof SmugLoadFolderTask || task instanceof SmugLoadGrantedContentTask)) {
                String type = TYPE_FOLDERS;
                int nodeId = getDatabaseID();
                if (task instanceof SmugLoadGrantedContentTask) {
                    type = TYPE_GRANTS;
                    nodeId = -101;
                }
                setAdapter(new SmugFolderViewHolder.Adapter(getAccount(), nodeId, type, new ArrayList<SmugResourceReference>(), isSubtitleView(), supportsDragDrop(), true));
                // otherwise, just present an error and get out of the way
            } else {
                showErrorFragment(task.getError());
            }
        } else {
            // Works out what the navigation should show from the grants result. For example, a
            // signed-in non-guest with no grants gets hasGrants false and the drawer on, and
            // nothing else changes. A guest on the root gets showGrantedView true while
            // isGrantedView is false, so the main activity switches navigation and the method
            // returns before building any adapter.
            if (task instanceof SmugLoadGrantedContentTask) {
                // If access granted content is empty, remove the menu option
                final List<SmugResourceReference> results = (List<SmugResourceReference>) ((SmugLoadGrantedContentTask) task).getResult();
                final SmugAccount account = getAccount();
                final boolean isGuestAccount = account != null && account.isGuestAccount();
                final boolean isGrantedView = isGrantedContentView();
                final boolean hasGrants = isGuestAccount || (results != null && results.size() > 0);
                boolean showGrantedView = isGuestAccount || isGrantedView;
                final boolean enableDrawer = !isGuestAccount;
                if (getBaseActivity() instanceof SmugMainActivity) {
                    ((SmugMainActivity) getBaseActivity()).updateNavigationStates(enableDrawer, hasGrants, !isGuestAccount);
                    if (showGrantedView && !isGrantedView) {
                        ((SmugMainActivity) getBaseActivity()).onNavigationSelection(6);
                        return;
                    }
                }
                if (showGrantedView) {
                    final SmugFolderViewHolder.Adapter adapter = new SmugFolderViewHolder.Adapter(
                            getAccount(), -101, TYPE_GRANTS, results,
                            isSubtitleView(), supportsDragDrop(), true);
                    setAdapter(adapter);

                    prefetchThumbnails(getTagName(), results, 0);
                }
            } else if (task instanceof SmugLoadFolderTask) {
                SmugLoadFolderTask loadFolderTask = (SmugLoadFolderTask) task;
                final List<SmugResourceReference> results = filterFolderChildren((List<SmugResourceReference>) loadFolderTask.getResult());
                final SmugFolderViewHolder.Adapter adapter;
                if (!isAuthenticatedUser() || isGrantedContentView()) {
                    adapter = new SmugFolderViewHolder.Adapter(getAccount(), getDatabaseID(), TYPE_FOLDERS, results,
                            isSubtitleView(), supportsDragDrop(), false);
                } else {
                    adapter = new SmugFolderViewHolder.Adapter(getAccount(), getDatabaseID(), TYPE_FOLDERS, results,
                            isSubtitleView(), supportsDragDrop(), true);
                }
                setAdapter(adapter);

                prefetchThumbnails(getTagName(), results, 0);

                // When the task reports no parent folder, the children's own contents are
                // prefetched after DELAY_BACKGROUND_WORK, behind the visible work.
                if (loadFolderTask.getParentFolder() == null) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            SmugPrefetchFoldersTask task = new SmugPrefetchFoldersTask(getAccount(), results);
                            launchTask(task, SmugPrefetchFoldersTask.FRAGMENT_TAG);
                        }
                    }, SmugThreadUtils.DELAY_BACKGROUND_WORK);
                }
            } else if (task instanceof SmugLocalAlbumsTask) {

                // Local lists never get drag-drop, and their type comes from the task so one
                // branch serves offline, favorites and recent.
                SmugLocalAlbumsTask loadOfflineTask = (SmugLocalAlbumsTask) task;
                final SmugFolderViewHolder.Adapter adapter = new SmugFolderViewHolder.Adapter(getAccount(), getDatabaseID(), loadOfflineTask.getType(), (List<SmugResourceReference>) task.getResult(), isSubtitleView(), false, false);
                setAdapter(adapter);

                prefetchThumbnails(getTagName(), (List<SmugResourceReference>) loadOfflineTask.getResult(), 0);

            } else if (task instanceof SmugLoadOfflineSize) {
                // Shows used space and the used share of total space. For example, 2 GB used and 6
                // GB free gives 200/8 = 25 percent. If both are 0 the division gives NaN, and the
                // int cast turns that into 0. The size is also kept in retained data for onResume.
                SmugLoadOfflineSize loadOfflineSize = (SmugLoadOfflineSize) task;
                Long result = loadOfflineSize.getResult();
                if (result != null) {
                    TextView usedText = getView().findViewById(R.id.usedText);
                    usedText.setText(SmugDisplayUtils.getTextForSize(result).toUpperCase(Locale.ENGLISH));
                    getRetainedData().putLong(PERSIST_OFFLINE_SIZE, result);

                    long freeSpace = SmugStorageUtils.getFreeSpace();
                    double percent = (double) (result * 100) / (result + freeSpace);
                    ProgressBar progress = getView().findViewById(R.id.sizeProgress);
                    progress.setProgress((int) percent);
                }
            } else if (task instanceof SmugStartSlideshowTask) {
                final Object result = ((SmugStartSlideshowTask) task).getResult();

                List<SmugResourceReference> children = (List<SmugResourceReference>) result;
                // start the slideshow activity
                startSlideshow(children, true, true);
            } else if (task instanceof SmugLoadGallerySettingsTask) {
                stopModalProgress(ModalProgressType.LOAD_GALLERY_SETTINGS);
                ((SmugLoadGallerySettingsTask) task).startGallerySettings(getBaseActivity());
            } else if (task instanceof SmugMoveNodeTask) {
                stopModalProgress(ModalProgressType.MOVE_FOLDER);
                stopModalProgress(ModalProgressType.MOVE_ITEMS);
                int message = R.string.move_folder_success;
                if (((SmugMoveNodeTask) task).isMultiselect()) {
                    message = R.string.move_items_success;
                }
                SmugAnalyticsUtil.showSnackBar(SmugAnalyticsUtil.ScreenName.FOLDER, mFolder == null ? mUser : mFolder,
                        "Node Move");
                mSnackbar = SmugSnackbarUtils.INSTANCE.show(mSwipeLayout, getResources().getString(message),
                        view -> {
                            SmugAnalyticsUtil.snackBarUndo(SmugAnalyticsUtil.ScreenName.FOLDER,
                                    mFolder == null ? mUser : mFolder,
                                    "Node Move");
                            if (((SmugMoveNodeTask) task).isMultiselect()) {
                                showModalProgress(ModalProgressType.MOVE_ITEMS);
                            } else {
                                showModalProgress(ModalProgressType.MOVE_FOLDER);
                            }
                            launchTask(((SmugMoveNodeTask) task).getUndoTask(), SmugMoveNodeTask.FRAGMENT_TAG);
                        }, true);

            } else if (task instanceof SmugLoadFolderSettingsTask) {
                stopModalProgress(ModalProgressType.LOAD_FOLDER_SETTINGS);
                ((SmugLoadFolderSettingsTask) task).startFolderSettings(getBaseActivity());

            } else if (task instanceof SmugDeleteNodesTask) {
                stopModalProgress(ModalProgressType.DELETE_FOLDER);
                SmugAnalyticsUtil.showSnackBar(SmugAnalyticsUtil.ScreenName.FOLDER, mFolder == null ? mUser : mFolder,
                        "Delete");
                if (((SmugDeleteNodesTask) task).isMultiselect()) {
                    mSnackbar = SmugSnackbarUtils.INSTANCE.show(mSwipeLayout, getResources().getString(R.string.delete_items_success), null, true);
                } else {
                    // delete this fragment since the resource no longer exists
                    getActivity().onBackPressed();
                    mSnackbar = SmugSnackbarUtils.INSTANCE.show(mSwipeLayout, getResources().getString(R.string.delete_folder_success), null, true);
                }
            } else if (task instanceof SmugChangeNodeFeatureImageTask) {
                stopModalProgress(ModalProgressType.CHANGE_FEATURE_IMAGE);
                SmugAnalyticsUtil.nodeSettingsTrackEvent("Update Feature Image", mFolder, "Overflow");
                SmugAnalyticsUtil.showSnackBar(SmugAnalyticsUtil.ScreenName.HOME, mFolder == null ? mUser : mFolder,
                        "Update Feature Image");
                mSnackbar = SmugSnackbarUtils.INSTANCE.show(mSwipeLayout, getResources().getString(R.string.cover_photo_success),
                        view -> {
                            SmugAnalyticsUtil.snackBarUndo(SmugAnalyticsUtil.ScreenName.HOME,
                                    mFolder == null ? mUser : mFolder,
                                    "Update Feature Image");
                            showModalProgress(ModalProgressType.CHANGE_FEATURE_IMAGE);
                            launchTask(((SmugChangeNodeFeatureImageTask) task).getUndoTask(mFolder), SmugChangeNodeFeatureImageTask.FRAGMENT_TAG);
                        }, true);

            } else if (task instanceof SmugEditCreateNodeTask) {
                stopModalProgress(ModalProgressType.EDIT_FOLDER);
                SmugResourceReference updatedReference = ((SmugEditCreateNodeTask) task).getResult();
                onFolderEdit(updatedReference);

            } else if (task instanceof SmugChangeSortTask) {
                stopModalProgress(ModalProgressType.EDIT_SORT);
                final SmugChangeSortTask undoTask = ((SmugChangeSortTask) task).getUndoTask();
                if (undoTask != null) {
                    SmugAnalyticsUtil.showSnackBar(SmugAnalyticsUtil.ScreenName.HOME, mFolder == null ? mUser : mFolder,
                            "Edit Sort");
                    mSnackbar = SmugSnackbarUtils.INSTANCE.show(mSwipeLayout, getResources().getString(R.string.sort_success),
                            view -> {
                                SmugAnalyticsUtil.snackBarUndo(SmugAnalyticsUtil.ScreenName.HOME,
                                        mFolder == null ? mUser : mFolder,
                                        "Edit Sort");
                                showModalProgress(ModalProgressType.EDIT_SORT);
                                launchTask(undoTask, SmugChangeSortTask.FRAGMENT_TAG);
                            }, true);
                }
            } else if (task instanceof SmugLoadSortTask) {
                stopModalProgress(ModalProgressType.LOAD_FOLDER_SETTINGS);
                SmugLoadSortTask sortTask = (SmugLoadSortTask) task;
                SmugSortDialogFragment sortDialogFragment = new SmugSortDialogFragment();
                Bundle arguments = new Bundle();
                arguments.putBoolean("state.isFolder", true);
                arguments.putString("state.sortMethod", sortTask.getSortMethod());
                arguments.putString("state.sortDirection", sortTask.getSortDirection());
                sortDialogFragment.setArguments(arguments);
                FragmentTransaction transaction = getBaseActivity().getSupportFragmentManager().beginTransaction();
                transaction.addToBackStack(SmugSortDialogFragment.class.getName());
                sortDialogFragment.show(transaction, SmugSortDialogFragment.class.getName());
            } else if (task instanceof SmugStartNewNodeTask) {
                SmugStartNewNodeTask startNewNodeTask = (SmugStartNewNodeTask) task;
                if (startNewNodeTask.getResult() != null) {
                    if (getBaseActivity() != null) {
                        if (startNewNodeTask.mType == Resource.Type.Album) {
                            SmugEditCreateAlbumActivity.startActivity(getBaseActivity(), getAccount(),
                                    startNewNodeTask.mFeaturesSupported, getDatabaseID(), startNewNodeTask.getResult(),
                                    startNewNodeTask.mParentFolderPrivacy, startNewNodeTask.mParentFolderAccess, startNewNodeTask.mNodeAccess,
                                    getArguments().getBoolean("auto.dismiss", false), false,
                                    startNewNodeTask.mWatermarks, startNewNodeTask.mLaunchLocation, getEditCreateActionText(),
                                    startNewNodeTask.mAlbumTemplates, startNewNodeTask.mDefaultTemplateUri, startNewNodeTask.mIsAutoUpload,
                                    startNewNodeTask.mPricelists, startNewNodeTask.mParentPricelist);
                        } else {
                            SmugEditCreateFolderActivity.startActivity(getBaseActivity(), getAccount(),
                                    startNewNodeTask.mFeaturesSupported, getDatabaseID(), startNewNodeTask.getResult(),
                                    startNewNodeTask.mParentFolderPrivacy, startNewNodeTask.mParentFolderAccess, startNewNodeTask.mNodeAccess,
                                    startNewNodeTask.mLaunchLocation, getEditCreateActionText(),
                                    startNewNodeTask.mPricelists, startNewNodeTask.mParentPricelist);
                        }
                    }
                } else {
                    if (!SmugSystemUtils.isConnected()) {
                        showErrorFragment(new SmugError(R.string.error_nonetwork, 0));
                    } else {
                        showErrorFragment(new SmugError(R.string.error_api, 0));
                    }
                }
            } else if (task instanceof SmugCheckGalleryAccessTask) {
                SmugCheckGalleryAccessTask galleryAccessTask = (SmugCheckGalleryAccessTask) task;
                if (galleryAccessTask.getResult()) {
                    SmugResourceReference resourceReference = galleryAccessTask.getGallery();
                    SmugAlbumActivity.startActivity(getBaseActivity(),
                            galleryAccessTask.getNickname(), resourceReference.getString("Title"), resourceReference.getId(),
                            resourceReference.getString("Uri"), false);
                } else {
                    showErrorFragment(new SmugError(R.string.error_data, 0));
                }
            }
        }
        super.onTaskPostExecute(task);
    }

    /**
     * Only toolbar activities can show the modal. The message for DELETE_FOLDER depends on
     * isMultiSelect() at call time, which is why the multi-delete path calls this before
     * disableMultiSelect.
     */
    public void showModalProgress(ModalProgressType modalProgressType) {
        Activity base = getBaseActivity();
        if (base instanceof SmugBaseToolbarActivity) {
            int progressTextId = R.string.progress_edit_folder_settings;
            if (ModalProgressType.DELETE_FOLDER.equals(modalProgressType)) {
                progressTextId = isMultiSelect() ? R.string.progress_delete_items : R.string.progress_delete_folder;
            } else if (ModalProgressType.MOVE_FOLDER.equals(modalProgressType)) {
                progressTextId = R.string.progress_move_folder;
            } else if (ModalProgressType.MOVE_ITEMS.equals(modalProgressType)) {
                progressTextId = R.string.progress_move_items;
            } else if (ModalProgressType.CHANGE_FEATURE_IMAGE.equals(modalProgressType)) {
                progressTextId = R.string.progress_editing_folder;
            } else if (ModalProgressType.EDIT_FOLDER.equals(modalProgressType)) {
                progressTextId = R.string.folder_edit_progress;
            } else if (ModalProgressType.EDIT_SORT.equals(modalProgressType)) {
                progressTextId = R.string.sort_edit_progress;
            } else if (ModalProgressType.CHECK_GALLERY_ACCESS.equals(modalProgressType)) {
                progressTextId = R.string.check_access_progress;
            } else if (ModalProgressType.LOAD_GALLERY_SETTINGS.equals(modalProgressType)) {
                progressTextId = R.string.progress_edit_gallery_settings;
            }
            ((SmugBaseToolbarActivity) base).showModalProgress(base.getString(progressTextId));
        }
    }

    /**
     * The kind is ignored; there is one modal per activity, and it is dismissed.
     */
    private void stopModalProgress(ModalProgressType modalProgressType) {
        SmugBaseActivity base = getBaseActivity();
        if (base instanceof SmugBaseToolbarActivity) {
            ((SmugBaseToolbarActivity) base).dismissModalProgress();
        }
    }

    /**
     * Back first leaves selection mode and reports the cancel. Only when not selecting does it go
     * to the base handling.
     */
    @Override
    public boolean handleBackPressed() {
        SmugFolderViewHolder.Adapter adapter = getAdapter();

        if (isMultiSelect()) {
            // The move type is read before disableMultiSelect clears the selection.
            String moveType = null;
            if (adapter != null) {
                moveType = SmugAnalyticsUtil.getNodeMoveType(adapter.getSelection());
            }
            disableMultiSelect();
            SmugAnalyticsUtil.multiselectCancel(getAccount().getNickName(), moveType,
                    isRootFolder() ? "Home" : "Folder",
                    getNodeResourceRef());
            return true;
        }
        return super.handleBackPressed();
    }

    /**
     * Installs an adapter and everything that depends on it: tap, long-press and card-action
     * listeners, toolbar updates, full-width header spans, the header itself, the empty message
     * and retention under this URI. It does nothing while the recycler is null. The listeners
     * capture this adapter, so they keep referring to it even after it is swapped out.
     */
    protected void setAdapter(final SmugFolderViewHolder.Adapter adapter) {

        if (mRecyclerView != null) {

            // Taps and long presses arrive as child indices; selectNode and onLongSelection add
            // the header offset where they need adapter rows.
            adapter.setOnSelectListener(new SmugFolderViewHolder.Adapter.SelectListener() {
                @Override
                public void onSelectListener(int position) {
                    selectNode(position);
                }

                @Override
                public void onLongSelectListener(int position) {
                    onLongSelection(position);
                }
            });

            adapter.setActionListener(new SmugFolderViewHolder.Adapter.ActionListener() {
                @Override
                public void onQRCode(int position) {
                    SmugResourceReference reference = adapter.getItem(position);
                    SmugAnalyticsUtil.galleryCardActionClick("Generate QR Code", reference);

                    // Private galleries get an explanation dialog instead of a QR code.
                    if ("Private".equals(reference.getString("Privacy"))) {
                        SmugAnalyticsUtil.qrCodePrivateStart(SmugAnalyticsUtil.ScreenName.ALBUM);
                        SmugBaseActivity baseActivity = getBaseActivity();
                        if (baseActivity != null) {
                            baseActivity.showMessageDialogFragment(DIALOG_PRIVATE_QR_CODE,
                                    baseActivity.getResources().getString(R.string.generate_qr_code_private_title),
                                    baseActivity.getResources().getString(R.string.generate_qr_code_private_gallery_message),
                                    -1,
                                    -1,
                                    R.string.gotit);
                        }
                        return;
                    }
                    // The QR screen is opened only on N and later; older versions get a data-error
                    // toast. The owner name falls back from the user's Name to the node owner's
                    // nickname to this fragment's nickname.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        SmugResourceReference userRef = UserDataMediator.getUserRefBlocking(getNickName());
                        String name = userRef != null ? userRef.getString("Name") : null;
                        if (name == null) {
                            name = getNodeOwnerNickName();
                        }
                        if (name == null) {
                            name = getNickName();
                        }
                        SmugQRCodeActivity
                                .Companion.startActivity(getActivity(), reference.getString("WebUri"),
                                getString(R.string.qr_code_gallery_name, reference.getString("Title")),
                                getString(R.string.qr_code_owner_name, name),
                                getString(R.string.qr_code_gallery_prompt),
                                "Gallery");
                    } else {
                        Toast.makeText(getActivity(), R.string.error_data, Toast.LENGTH_SHORT).show();
                    }
                }

                // Launched under SmugLoadNodeSettingsTask's tag, which cancelPendingTasks leaves
                // alone, so navigating away does not cancel it.
                @Override
                public void onSettings(int position) {
                    SmugResourceReference reference = adapter.getItem(position);
                    SmugAnalyticsUtil.galleryCardActionClick("Edit Gallery Settings", reference);
                    if (getBaseActivity() != null) {
                        showModalProgress(ModalProgressType.LOAD_GALLERY_SETTINGS);
                    }
                    SmugLoadGallerySettingsTask task = new SmugLoadGallerySettingsTask(getAccount(), reference);
                    launchTask(task, SmugLoadNodeSettingsTask.FRAGMENT_TAG);
                }

                @Override
                public void onShare(int position) {
                    SmugResourceReference reference = adapter.getItem(position);
                    SmugAnalyticsUtil.galleryCardActionClick("Share Link", reference);
                    SmugBaseActivity baseActivity = getBaseActivity();
                    if (baseActivity != null && adapter != null) {
                        // Private items get a confirmation message instead of a share sheet.
                        if ("Private".equals(reference.getString("Privacy"))) {
                            baseActivity.showMessageDialogFragment(PRIVATE_SHARE_ACTION_DIALOG_ID,
                                    baseActivity.getString(R.string.confirm_private_share_title),
                                    baseActivity.getString(R.string.confirm_private_share_message),
                                    -1,
                                    -1,
                                    R.string.ok);
                            return;
                        }
                        // The IntentSender is passed to the chooser so SmugShareReceiver is told
                        // which target was picked.
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                        intent.setType("text/plain");
                        String text = reference.getString("WebUri") + "\n";
                        intent.putExtra(Intent.EXTRA_TEXT, text);
                        SmugAnalyticsUtil.sharePanelStart(getAccount(), SmugAnalyticsUtil.ScreenName.FOLDER, text, 0);
                        IntentSender intentSender = SmugShareReceiver.getIntentSenderForShare(getBaseActivity(), getAccount(),
                                getNodeResourceRef(), SmugAnalyticsUtil.ScreenName.FOLDER, text, intent);
                        getBaseActivity().startActivity(Intent.createChooser(intent, getBaseActivity().getResources().getString(R.string.menu_share_url), intentSender));
                    }
                }
            });

            if (mMultiselectToolbar != null) {
                // Keeps the multiselect toolbar in step with the selection. The right menu is
                // inflated only when its marker item is missing, which avoids rebuilding it on
                // every change. An empty selection hides the toolbar. Changes outside selection
                // mode are ignored.
                adapter.setSelectionListener(new DragSelectRecyclerViewAdapter.SelectionListener() {
                    @Override
                    public void onDragSelectionChanged(List<Integer> selectedPositions) {
                        if (isMultiSelect()) {
                            if (selectedPositions.size() > 0) {
                                if (isOfflineView() || isFavoritesView()) {
                                    if (mMultiselectToolbar.getMenu().findItem(R.id.menu_delete) == null) {
                                        mMultiselectToolbar.getMenu().clear();
                                        mMultiselectToolbar.inflateMenu(R.menu.fragment_edit_multiple_menu);
                                    }
                                } else {
                                    if (mMultiselectToolbar.getMenu().findItem(R.id.menu_share_url) == null) {
                                        mMultiselectToolbar.getMenu().clear();
                                        mMultiselectToolbar.inflateMenu(R.menu.fragment_folder_multiple_menu);
                                    }
                                    // Share is hidden only when every selected item is private;
                                    // one public item is enough to show it, and
                                    // startShareUrlLinkIntent later skips the private ones.
                                    List<SmugResourceReference> references = adapter.getSelection();
                                    boolean allPrivate = true;
                                    for (SmugResourceReference reference : references) {
                                        if (!"Private".equals(reference.getString("Privacy"))) {
                                            allPrivate = false;
                                            break;
                                        }
                                    }

                                    if (allPrivate) {
                                        mMultiselectToolbar.getMenu().findItem(R.id.menu_share_url).setVisible(false);
                                    } else {
                                        mMultiselectToolbar.getMenu().findItem(R.id.menu_share_url).setVisible(true);
                                    }
                                    if (!isAuthenticatedUser() || SmugSystemUtils.isTV() || isGrantedContentView()) {
                                        mMultiselectToolbar.getMenu().findItem(R.id.menu_overflow_icon).setVisible(false);
                                    }
                                }
                                // The title is singular for one item and otherwise includes the
                                // count, for example "3 items selected".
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

            // common path - set the adapter itself
            final GridLayoutManager manager = (GridLayoutManager) mRecyclerView.getLayoutManager();
            // Header rows take the whole row and each item takes one cell; with 3 columns a header
            // spans 3.
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Use helper to return the full span size for headers
                    return adapter.isHeader(position) ? manager.getSpanCount() : 1;
                }
            });

            // The parallax header is reset before it is handed to the new adapter, which places it
            // as its header row.
            if (mHeader != null) {
                mHeader.reset();
                adapter.setMasterHeader(mHeader);
            }

            if (mSwipeLayout != null) {
                mSwipeLayout.setRefreshing(false);
            }
            // The recycler is shown only now, hiding the half-laid-out grid from onCreateView.
            mRecyclerView.setAdapter(adapter);

            mRecyclerView.setVisibility(View.VISIBLE);

            getBaseActivity().getWindow().setBackgroundDrawableResource(R.color.smug_background);

            // Retained under this URI so populate can reuse it after the view is rebuilt.
            getRetainedObjects().put(PERSIST_ADAPTER + getURI(), adapter);
            checkNothingAvailableMessage();
            // When the item count changes, selection ends and the empty message is checked again.
            // Focus moves to the action bar only when the message has just appeared.
            adapter.setOnCountChangedListener(new SmugFolderViewHolder.Adapter.CountListener() {
                @Override
                public void onCountChanged() {
                    disableMultiSelect();
                    View view = getView();

                    boolean nothingAvailableWasShowing = view != null && view.findViewById(R.id.nothingAvailable).getVisibility() == View.VISIBLE;
                    checkNothingAvailableMessage();
                    boolean nothingAvailableIsShowing = view != null && view.findViewById(R.id.nothingAvailable).getVisibility() == View.VISIBLE;

                    if (view != null && !nothingAvailableWasShowing && nothingAvailableIsShowing) {
                        // Shift focus to the action bar when the nothing available message appears
                        FragmentActivity activity = getBaseActivity();
                        activity.findViewById(R.id.actionbar).requestFocus();
                    }
                    if (mHeader != null) {
                        mHeader.reset();
                    }
                }
            });
            // Changes made while another activity is in front cannot redraw now, so they are
            // remembered for onResume.
            adapter.setOnItemChangedListener(new SmugFolderViewHolder.Adapter.ItemChangedListener() {
                @Override
                public void onItemChanged(int position) {
                    // remember changes made while another activity is active so they are redrawn on resume
                    if (getActivity() == null || SmugApplication.getActiveActivity() != getActivity()) {
                        mAdapterItemModifiedWhilePaused = true;
                    }
                }
            });
            // Fires the selection listener once for the current selection, so a selection restored
            // on recreation shows its toolbar.
            getBaseActivity().invalidateOptionsMenu();
            adapter.forceFireSelectionListener();
        }
    }

    /**
     * Fills the header for the current node: the title, and the image for a folder; for a user,
     * the cover image, profile picture and name. It also rebuilds the drag-drop helper. It needs
     * an account and a header, and the short text header has nothing here to load. Cached bitmaps
     * are used first and missing images are loaded in the background, so this can be called again
     * whenever references change.
     */
    private void initHeader() {
        if (getAccount() != null && mHeader != null && !isEmptyHeaderView()) {
            ViewGroup topScrim = getScrimViewGroupForStatusBarFix();
            if (topScrim != null) {
                topScrim.setVisibility(getAccount().isEmptyAccount() ? View.GONE : View.VISIBLE);
            }
            // may be missing due to fuzzy state preservation on the activity; this covers
            // that case as well as the root (non-user/folder) case.
            initResourceReference();

            if (getBaseActivity() == null) {
                SmugLog.log("Did not init header since base activity was null");
                return;
            }

            // Detaches any earlier helper before attaching a new one, so only one touch helper is
            // ever attached to the recycler.
            if (supportsDragDrop()) {
                // Needed to show the drag drop indicator
                if (mItemTouchHelper != null) {
                    mItemTouchHelper.attachToRecyclerView(null);
                }
                mItemTouchHelperCallback = new SmugDragDropRecyclerViewHelper(this, mRecyclerView, getAccount(), getNodeResourceRef());
                mItemTouchHelper = new ItemTouchHelper(mItemTouchHelperCallback);
                mItemTouchHelper.attachToRecyclerView(mRecyclerView);
            }

            TextView title = mHeader.findViewById(R.id.title);
            boolean isGrantedView = isGrantedContentView();
            TextView secondaryTitle = mHeader.findViewById(R.id.secondaryTitle);
            final ImageView headerImage = mHeader.findViewById(R.id.headerImage);
            SmugMemoryCache cache = SmugLoadImageViewHelper.getInstance().getMemoryCache();
            if (mFolder != null) {
                // The top of a shared tree shows the owner's display name as title. Inside it, the
                // folder name is the title and the owner is the subtitle, with a taller
                // album-height header.
                if (isGrantedView && FolderDataMediator.isGrantedRootFolder(mFolder)) {
                    title.setText(getArguments().getString("node.owner.displayname"));
                } else {
                    title.setText(mFolder.getString("Name"));
                    if (secondaryTitle != null) {
                        if (isGrantedView) {
                            secondaryTitle.setText(getArguments().getString("node.owner.displayname"));
                            secondaryTitle.setVisibility(View.VISIBLE);
                            mHeader.getLayoutParams().height = getResources().getDimensionPixelOffset(R.dimen.heading_album_height);
                        } else {
                            secondaryTitle.setVisibility(View.GONE);
                        }
                    }
                }

                // On low heap no header image is loaded. Otherwise the display-size highlight is
                // taken from the cache; when missing, the folder's cached thumbnail is scaled up
                // as a placeholder while the display size loads.
                if (!SmugSystemUtils.isLowHeap()) {
                    Bitmap checkedOut = cache.checkout(new SmugMemoryCache.Key(mFolder.getString("HighlightImage"), SmugImageUrlSize.DISPLAY));
                    if (checkedOut != null) {
                        headerImage.setImageBitmap(checkedOut);
                    } else {
                        checkedOut = cache.check(new SmugMemoryCache.Key(mFolder.getString("Uri"), SmugImageUrlSize.THUMBNAIL));
                        if (checkedOut != null) {
                            checkedOut = SmugBitmapUtils.fitToSize(checkedOut, SmugDisplayUtils.getFolderHeaderImageSize());
                            headerImage.setImageBitmap(checkedOut);
                        }
                        SmugLoadImageViewHelper.getInstance().loadImageIntoView(getAccount(), mFolder, headerImage, SmugImageUrlSize.DISPLAY, SmugDisplayUtils.getFolderHeaderImageSize());
                    }
                }

                if (SmugSystemUtils.isTV()) {
                    mHeader.addView(SmugDisplayUtils.createHeaderFocusHook(getBaseActivity(), mRecyclerView));
                }
            } else if (isRootFolder() && (getBaseActivity() instanceof SmugMainActivity)) {
                topScrim.setVisibility(View.GONE);
            } else if (mUser != null) {
                // A guest root shows only the shared-with-me title and no profile image.
                if (getAccount().isGuestAccount()) {
                    mHeader.findViewById(R.id.userImage).setVisibility(View.GONE);
                    title.setText(R.string.navigation_shared_with_me);
                } else {
                    if (mUser.getString("CoverImage") != null) {
                        Bitmap checkedOut = cache.checkout(new SmugMemoryCache.Key(mUser.getString("CoverImage"), SmugImageUrlSize.DISPLAY));
                        if (checkedOut != null) {
                            headerImage.setImageBitmap(checkedOut);

                        } else {
                            // A temporary reference carries the cover URI in both Uri and
                            // HighlightImage so the image loader fetches the cover for it.
                            final SmugResourceReference imageRef = new SmugResourceReference(Resource.Type.User);
                            imageRef.putString("Uri", mUser.getString("CoverImage"));
                            imageRef.putString("HighlightImage", mUser.getString("CoverImage"));

                            checkedOut = cache.checkout(new SmugMemoryCache.Key(mUser.getString("CoverImage"), SmugImageUrlSize.THUMBNAIL));
                            if (checkedOut != null) {
                                checkedOut = SmugBitmapUtils.fitToSize(checkedOut, SmugDisplayUtils.getFolderHeaderImageSize());
                                headerImage.setImageBitmap(checkedOut);

                                SmugLoadImageViewHelper.getInstance().loadImageIntoView(getAccount(), imageRef,
                                        headerImage, SmugImageUrlSize.DISPLAY, SmugDisplayUtils.getFolderHeaderImageSize());
                            } else {
                                // don't have the thumbnail; try to grab that first, and then try to load the display nicely
                                SmugLoadImageViewHelper.getInstance().loadImageIntoView(getAccount(), imageRef,
                                        headerImage, SmugImageUrlSize.THUMBNAIL, SmugDisplayUtils.getFolderHeaderImageSize(),
                                        new SmugLoadImageViewTask.Listener() {
                                            @Override
                                            public void completed(SmugLoadImageViewTask task, ImageView viewCompleted) {
                                                SmugLoadImageViewHelper.getInstance().loadImageIntoView(getAccount(),
                                                        imageRef, headerImage, SmugImageUrlSize.DISPLAY,
                                                        SmugDisplayUtils.getFolderHeaderImageSize());
                                            }
                                        });
                            }
                        }
                    } else {
                        headerImage.setImageBitmap(null);
                    }

                    final ImageView userImage = mHeader.findViewById(R.id.userImage);

                    // there isn't a Profile image; leave it hidden
                    if (mUser.getString("HighlightImage") == null) {
                        userImage.setVisibility(View.GONE);
                        LinearLayout.LayoutParams titleLayoutParams = (LinearLayout.LayoutParams) title.getLayoutParams();
                        titleLayoutParams.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.panel_standard_padding_quartered);
                        title.setLayoutParams(titleLayoutParams);
                        if (mUser.getString("CoverImage") == null) {
                            mHeader.getLayoutParams().height = getResources().getDimensionPixelOffset(R.dimen.heading_noimage_height);
                            if (topScrim != null) {
                                topScrim.setVisibility(View.GONE);
                            }
                        }

                    } else {
                        // use the checkout method and avoid dropping this image from the cache
                        Bitmap checkedOut = cache.checkout(new SmugMemoryCache.Key(mUser.getString("HighlightImage"), SmugImageUrlSize.THUMBNAIL));
                        if (checkedOut != null) {
                            userImage.setImageBitmap(checkedOut);

                        } else {
                            SmugLoadImageViewHelper.getInstance().loadImageIntoView(getAccount(), mUser,
                                    userImage, SmugImageUrlSize.THUMBNAIL);
                        }

                        userImage.setVisibility(View.VISIBLE);
                    }

                    title.setText(UserDataMediator.getUserName(mUser));
                }
                if (SmugSystemUtils.isTV()) {
                    mHeader.addView(SmugDisplayUtils.createHeaderFocusHook(getBaseActivity(), mRecyclerView));
                }

            } else {
                SmugLog.log("SmugFolderFragment error - folder and user were null "
                        + getAccount().getNickName() + " " + getDatabaseID());
            }
            SmugDisplayUtils.increaseHeaderSizeForCutout(getBaseActivity(), mHeader);
        } else {
            if (getAccount() == null) {
                SmugLog.log("Did not init header since account was null");
            } else if (mHeader == null) {
                SmugLog.log("Did not init header since mHeader was null");
            }
        }
    }

    /**
     * Chooses between the grid with its header and one of several empty screens. It returns at
     * once without an adapter, header or view. Empty means no items, or only the header row. Each
     * empty case picks its own text, icon and padding; the owner's root on a phone and an empty
     * account use a separate empty-state layout and return early. When items exist, the header,
     * scrims and swipe layout are shown again and the header row is put back if it was dropped.
     */
    public void checkNothingAvailableMessage() {
        final SmugFolderViewHolder.Adapter adapter = getAdapter();

        if (adapter != null) {
            final View view = getView();
            if (mHeader == null || view == null) {
                return;
            }
            ViewGroup topScrim = getScrimViewGroupForStatusBarFix();
            View bottomScrim = mHeader.findViewById(R.id.bottomScrim);
            // Top padding that places the message below the header area, for example 120 − 16 − 24
            // = 80 px if those dimensions were 120, 16 and 24 px. The short text header, unless
            // the view is offline, pads only by the status-bar height.
            int statusBarPadding = getResources().getDimensionPixelSize(R.dimen.heading_noimage_height) -
                    getResources().getDimensionPixelSize(R.dimen.panel_standard_padding) -
                    getResources().getDimensionPixelSize(R.dimen.statusbar_height);
            if (!isOfflineView() && isEmptyHeaderView()) {
                // Empty header view doesn't have an image so it only pads for the status bar
                statusBarPadding = getResources().getDimensionPixelSize(R.dimen.statusbar_height);
            }
            if (adapter.getItemCount() == 0 || (adapter.hasHeader() && adapter.getItemCount() == 1)) {
                final View nothingAvailable = view.findViewById(R.id.nothingAvailable);
                nothingAvailable.setVisibility(View.VISIBLE);
                ImageView nothingAvailableIcon = (ImageView) nothingAvailable.findViewById(R.id.nothingAvailableIcon);
                Button nothingAvailableButton = (Button) nothingAvailable.findViewById(R.id.nothingAvailableButton);
                String nickname = mFolder != null ? mFolder.getString("NickName") : null;
                int iconResourceId = R.drawable.icon_120_folder3;
                boolean hasTabPadding = true;
                // A grant-protected folder or user seen by someone outside the grant gets a grant
                // message instead of an empty-folder one.
                if ((SMDataMediator.isGrantAccessSecurity(mFolder) || SMDataMediator.isGrantAccessSecurity(mUser))
                        && !SmugAccount.isAuthenticatedUser(nickname) && !isGrantedContentView()) {
                    nothingAvailableButton.setText(R.string.message_grant_protected_folder);
                } else if (isFavoritesView()) {
                    nothingAvailableButton.setText(R.string.message_no_favorites);
                    mHeader.setVisibility(View.GONE);
                    iconResourceId = R.drawable.icon_120_bookmark;
                    hasTabPadding = false;
                } else if (isRecentView()) {
                    nothingAvailableButton.setText(R.string.message_no_history);
                    mHeader.setVisibility(View.GONE);
                    iconResourceId = R.drawable.icon_120_history;
                    hasTabPadding = false;
                } else if (isOfflineView()) {
                    nothingAvailableButton.setText(R.string.message_no_offline);
                    iconResourceId = R.drawable.icon_120_offline;
                    hasTabPadding = false;
                } else if (SmugSystemUtils.isTV() && getAccount().isEmptyAccount()) {
                    final SmugBaseActivity baseActivity = getBaseActivity();
                    if (baseActivity instanceof SmugMainActivity) {
                        ((SmugMainActivity) baseActivity).doNotScrollActionbar();
                    }
                    nothingAvailableButton.setText(R.string.message_not_logged_in_tv);
                    nothingAvailableButton.setMinLines(0);
                    nothingAvailable.findViewById(R.id.nothingAvailableLogin).setVisibility(View.VISIBLE);
                    ((Button) nothingAvailable.findViewById(R.id.button_signup)).setOnClickListener(clickedView -> {
                        if (getBaseActivity() instanceof SmugMainActivity) {
                            removeCurrentAdapter();
                            ((SmugMainActivity) getBaseActivity()).onUserSelectedSignup();
                        }
                    });
                    ((Button) nothingAvailable.findViewById(R.id.button_login)).setOnClickListener(clickedView -> {
                        if (getBaseActivity() instanceof SmugMainActivity) {
                            removeCurrentAdapter();
                            ((SmugMainActivity) getBaseActivity()).onUserSelectedLogin();
                        }
                    });
                    iconResourceId = R.drawable.icon_120_home;
                    hasTabPadding = false;
                } else if ((!SmugSystemUtils.isTV()) && (isRootFolder() && isAuthenticatedUser() || getAccount().isEmptyAccount())) {
                    FragmentActivity activity = getActivity();
                    if (activity instanceof SmugMainActivity) {
                        ((SmugMainActivity) activity).doNotScrollActionbar();
                    }

                    ImageView emptyStateIcon = view.findViewById(R.id.emptyStateIcon);
                    emptyStateIcon.setImageDrawable(SmugDisplayUtils.tint(R.drawable.icon_120_gallery2,
                            R.color.no_content_notice_color));
                    TextView title = view.findViewById(R.id.emptyStateTitle);
                    title.setText(R.string.photo_stream_empty_account);

                    Button button = view.findViewById(R.id.emptyStateButton);
                    // An empty account's button asks to log in; otherwise it starts an upload from
                    // "Home".
                    if (getAccount().isEmptyAccount()) {
                        button.setText(R.string.log_in);
                    } else {
                        button.setText(R.string.menu_add);
                    }
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!getAccount().isEmptyAccount()) {
                                onUpload("Home");
                            } else {
                                SmugAnalyticsUtil.loginPromptOnAction("Empty View Login",
                                        "Galleries", SmugAnalyticsUtil.ScreenName.HOME);
                                removeCurrentAdapter();
                                ((SmugMainActivity) getBaseActivity()).promptUserToLogin();
                            }
                        }
                    });

                    if (getBaseActivity() instanceof SmugMainActivity) {
                        nothingAvailable.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.tab_height));
                    } else {
                        nothingAvailable.setPadding(0, statusBarPadding, 0, getResources().getDimensionPixelSize(R.dimen.tab_height));
                    }
                    if (topScrim != null) {
                        topScrim.setVisibility(View.GONE);
                    }
                    if (bottomScrim != null) {
                        bottomScrim.setVisibility(View.GONE);
                    }

                    // The generic message is hidden and the empty-state layout shown instead;
                    // returning skips the shared padding and icon code below.
                    nothingAvailable.setVisibility(View.GONE);
                    view.findViewById(R.id.emptyStateLayout).setVisibility(View.VISIBLE);
                    return;
                } else {
                    // Database ids -1 (root) and -3 give false; any other folder id gives true.
                    hasTabPadding = getDatabaseID() != -1 && getDatabaseID() != -3;
                    nothingAvailableButton.setText(R.string.message_no_folders);
                    if (!SmugSystemUtils.isConnected()) {
                        showNoNetworkMessage();
                    }
                }

                // SmugMainActivity always pads for its tab bar. Elsewhere a true hasTabPadding
                // gives top padding only, and false adds the tab-bar height at the bottom too.
                if (getBaseActivity() instanceof SmugMainActivity) {
                    nothingAvailable.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.tab_height));
                } else if (hasTabPadding) {
                    nothingAvailable.setPadding(0, statusBarPadding, 0, 0);
                } else {
                    nothingAvailable.setPadding(0, statusBarPadding, 0, getResources().getDimensionPixelSize(R.dimen.tab_height));
                }
                nothingAvailableIcon.setImageDrawable(SmugDisplayUtils.tint(iconResourceId, R.color.no_content_notice_color));

                if (topScrim != null) {
                    topScrim.setVisibility(View.GONE);
                }
                if (bottomScrim != null) {
                    bottomScrim.setVisibility(View.GONE);
                }
            } else {
                // we have items - see if we need to show the header view or not.
                View v;
                // A header hidden earlier by an empty favorites or recent view comes back without
                // an image. A background refresh of the folder is started so its highlight image
                // gets fetched now that it has children.
                if (mHeader.getVisibility() == View.GONE && mFolder != null) {
                    if (!isEmptyHeaderView()) {
                        ImageView headerImage = (ImageView) mHeader.findViewById(R.id.headerImage);
                        headerImage.setImageBitmap(null);
                    }
                    // fire a background task to download the highlight image, now that we
                    // actually have children to display
                    SmugSyncService.startRefresh(getAccount(), mFolder.getInt("FolderId"),
                            Resource.Type.Folder, true);
                }
                // we always need to reset mHeader because it may have been removed in switch adapters
                mHeader.setVisibility(View.VISIBLE);
                if (topScrim != null) {
                    topScrim.setVisibility(isEmptyHeaderView() ? View.GONE : View.VISIBLE);
                }
                if (bottomScrim != null) {
                    bottomScrim.setVisibility(View.VISIBLE);
                }

                // when scrolling on a home screen with content, user's should see action bar
                if (getAccount().isEmptyAccount() || isRootFolder() && isAuthenticatedUser()) {
                    FragmentActivity activity = getActivity();
                    if (activity instanceof SmugMainActivity) {
                        ((SmugMainActivity) activity).scrollActionBar();
                    }
                }

                // Make sure the "nothing available" view is hidden
                v = view.findViewById(R.id.nothingAvailable);
                v.setVisibility(View.GONE);

                // we also need to make sure the "empty state" view is hidden as well
                v = view.findViewById(R.id.emptyStateLayout);
                if (v != null) {
                    v.setVisibility(View.GONE);
                }

                // this will make our swiperefresh visible again once we've populated the adapter, as well
                // as turning off the swiperefresh spinner (we're done loading!)
                if (!getAdapter().hasHeader()) {
                    if (mSwipeLayout != null) {
                        mSwipeLayout.setVisibility(View.VISIBLE);
                        mSwipeLayout.setRefreshing(false);
                    }
                    // tell the adapter to add back the header view, if it could :)
                    getAdapter().setMasterHeader(mHeader);
                    getAdapter().notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Returns an empty new list, never null, when no adapter is attached.
     */
    @Override
    public List<SmugResourceReference> getChildren() {
        SmugFolderViewHolder.Adapter adapter = getAdapter();
        if (adapter != null) {
            return adapter.getChildren();
        }
        return new ArrayList<SmugResourceReference>();
    }

    /**
     * Null when the view is gone, or before setAdapter installs an adapter.
     */
    public SmugFolderViewHolder.Adapter getAdapter() {
        return mRecyclerView == null ? null : (SmugFolderViewHolder.Adapter) mRecyclerView.getAdapter();
    }

    /**
     * Drops the retained adapter so populate cannot reuse it and loads again with forceRebuild.
     */
    @Override
    public void refresh() {
        removeCurrentAdapter();
        populate(true);
    }

    /**
     * Fills the header's reference only while both are null; once either is set it is not read
     * again here. The root loads the account's user with a blocking call; any other id reads its
     * folder.
     */
    private void initResourceReference() {
        if (mUser == null && mFolder == null) {
            if (!isRootFolder()) {
                mFolder = FolderDataMediator.getFolderRef(getDatabaseID());
            } else {
                mUser = UserDataMediator.getUserRefBlocking(getAccount().getNickName());
            }
        }
    }

    /**
     * Prefers the user, so on the root this returns the user, and elsewhere the folder, which may
     * still be null.
     */
    @Override
    public SmugResourceReference getNodeResourceRef() {
        initResourceReference();
        return mUser != null ? mUser : mFolder;
    }

    /**
     * Handles a tap on the child at the given index. In selection mode it toggles that row,
     * shifted past any header row. Otherwise it logs analytics, sends granted content to
     * selectGrantedNode, asks for a password for a locked node the user does not own, swaps in the
     * granted copy of a grant-protected node, and opens the album or folder.
     */
    private void selectNode(int position) {
        if (isMultiSelect()) {
            getAdapter().toggleSelected(getAdapter().addHeadersToPosition(position));
        } else {
            SmugFolderViewHolder.Adapter adapter = (SmugFolderViewHolder.Adapter) mRecyclerView.getAdapter();
            SmugResourceReference resourceReference = adapter.getChildren().get(position);
            if (!isChooserView()) {
                // Analytics credits the saved navigation tab, except that an offline view always
                // reports OFFLINE.
                int tab = SmugPreferences.getInt("navigation.tab", SmugNavigationViewHolder.NAVIGATION_ME);
                if (getArguments() != null && "type.offline".equals(getArguments().getString("property.type"))) {
                    tab = SmugAnalyticsUtil.ScreenName.OFFLINE.getId();
                }
                SmugAnalyticsUtil.ScreenName screenName = SmugAnalyticsUtil.ScreenName.getScreenNameForId(tab);
                SmugAnalyticsUtil.nodeClick(resourceReference, screenName);
            }

            // if this is a granted folder - treat it as read only
            if (isGrantedContentView() || (resourceReference != null
                    && resourceReference.getString("GrantedToNickname") != null)) {
                selectGrantedNode(mRecyclerView, resourceReference);
                return;
            }

            if (mRecyclerView == null) {
                return;
            }

            String uri = resourceReference.getString("Uri");
            SmugLog.log(getClass().getName() + " navigating to " + uri);
            // Loads for this screen are cancelled before leaving it.
            cancelPendingTasks();

            if (!SmugAccount.isAuthenticatedUser(resourceReference.getString("NickName"))) {
                String unlockUri = resourceReference.getString("UnlockUri");
                // A password-protected node that has an unlock URI and no stored password opens
                // the password dialog with this position. onPasswordDialog stores the password and
                // calls selectNode again with the same index.
                if (SMDataMediator.isPasswordSecurity(resourceReference) && unlockUri != null) {
                    String localPassword = resourceReference.getString("LocalPassword");
                    if (localPassword == null) {
                        String webData = getResources().getString(R.string.password_folder);
                        if (resourceReference.is(Resource.Type.Album)) {
                            webData = getResources().getString(R.string.password_album);
                        }
                        String hint = resourceReference.getString("PasswordHint");
                        SmugPasswordDialogFragment fragment = new SmugPasswordDialogFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("state.position", position);
                        bundle.putString("state.label", webData);
                        bundle.putString("state.hint", hint);
                        fragment.setArguments(bundle);
                        FragmentTransaction trans = getBaseActivity().getSupportFragmentManager().beginTransaction();
                        trans.addToBackStack(SmugPasswordDialogFragment.class.getName());
                        fragment.show(trans, SmugPasswordDialogFragment.class.getName());
                        return;
                    }
                } else if (SMDataMediator.isGrantAccessSecurity(resourceReference)) {
                    SmugResourceReference realRef = null;
                    if (resourceReference.is(Resource.Type.Folder)) {
                        realRef = FolderDataMediator.getGrantedFolderRef(uri);
                    } else if (resourceReference.is(Resource.Type.Album)) {
                        realRef = AlbumDataMediator.getGrantedAlbumRef(uri);
                    }
                    if (realRef != null) {
                        resourceReference = realRef;
                    }
                }
            }

            if (resourceReference.is(Resource.Type.Album)) {
                selectAlbum(resourceReference);
            } else {
                selectFolder(resourceReference);
            }
        }
    }

    /**
     * Overridable hook for opening an album; it goes through the shared internalSelectNode by
     * default.
     */
    protected void selectAlbum(SmugResourceReference albumRef) {
        internalSelectNode(albumRef);
    }

    /**
     * Overridable hook for opening a folder; it goes through the shared internalSelectNode by
     * default.
     */
    protected void selectFolder(SmugResourceReference folderRef) {
        internalSelectNode(folderRef);
    }

    /**
     * Opens the album or folder screen for a node. A node counts as granted only if
     * GrantedToNickname differs from its owner's nickname and equals the signed-in nickname. For
     * example, granted to x and owned by y, with x signed in, gives true; with nobody signed in it
     * gives false.
     */
    private void internalSelectNode(SmugResourceReference nodeReference) {
        final String uri = nodeReference.getString("Uri");
        String grantedToName = nodeReference.getString("GrantedToNickname");
        String nickname = nodeReference.getString("NickName");
        boolean isGranted = grantedToName != null && !grantedToName.equals(nickname);
        if (isGranted) {
            SmugAccount account = SmugAccount.getInstance();
            if (account != null && grantedToName.equals(account.getNickName())) {
                isGranted = true;
            } else {
                isGranted = false;
            }
        }
        if (nodeReference.is(Resource.Type.Album)) {
            if (isGranted) {
                SmugAlbumActivity.startActivity(getBaseActivity(), grantedToName, nickname,
                        nodeReference.getString("UserProfileDisplayName"),
                        nodeReference.getString("Title"), nodeReference.getId(), uri,
                        false, null);
            } else {
                // The owner opens an album directly. Anyone else goes through
                // SmugCheckGalleryAccessTask, whose result in onTaskPostExecute opens the album or
                // shows an error.
                if (SmugAccount.isAuthenticatedUser(nickname)) {
                    SmugAlbumActivity.startActivity(getBaseActivity(),
                            nodeReference.getString("NickName"),
                            nodeReference.getString("Title"),
                            nodeReference.getId(), uri, false);
                } else {
                    showModalProgress(ModalProgressType.CHECK_GALLERY_ACCESS);
                    launchTask(new SmugCheckGalleryAccessTask(getAccount(), nodeReference, nodeReference.getString("NickName")),
                            SmugCheckGalleryAccessTask.Companion.getFRAGMENT_TAG());
                }
            }
        } else {
            if (isGranted) {
                SmugFolderActivity.startActivity(getBaseActivity(), grantedToName, nickname,
                        nodeReference.getString("UserProfileDisplayName"),
                        nodeReference.getString("Name"), nodeReference.getId(), uri, null);
            } else {
                SmugFolderActivity.startActivity(getBaseActivity(),
                        nodeReference.getString("NickName"),
                        nodeReference.getString("Name"), nodeReference.getId(), uri);
            }
        }
    }

    /**
     * Opens a node from a shared tree as the signed-in viewer. The owner's display name falls back
     * to the "node.owner.displayname" argument when the reference has none. Nothing happens if the
     * recycler is null.
     */
    private void selectGrantedNode(final RecyclerView recyclerView, SmugResourceReference reference) {

        // make sure the recycler view is valid and ready to be pressed
        if (recyclerView != null) {

            String nickname = reference.getString("NickName");
            final String uri = reference.getString("Uri");
            SmugLog.log(getClass().getName() + " navigating to granted node: " + uri);
            cancelPendingTasks();
            SmugAccount account = SmugAccount.getInstance();
            String accountName = account == null ? null :  account.getNickName();
            String ownerDisplayName = reference.getString("UserProfileDisplayName");
            if (ownerDisplayName == null) {
                ownerDisplayName = getArguments().getString("node.owner.displayname");
            }
            if (reference.is(Resource.Type.Album)) {
                SmugAlbumActivity.startActivity(getBaseActivity(), accountName, nickname, ownerDisplayName,
                        reference.getString("Title"), reference.getId(), uri, false, null);
            } else {
                SmugFolderActivity.startActivity(getBaseActivity(), accountName, nickname, ownerDisplayName,
                        reference.getString("Name"), reference.getId(), uri, null);
            }
        }
    }

    /**
     * A long press starts selection mode with the pressed row selected; it is ignored in the
     * recent view and while already selecting. The analytics move type is read before selection
     * starts.
     */
    public void onLongSelection(int position) {
        SmugFolderViewHolder.Adapter adapter = getAdapter();
        if (adapter != null && !isRecentView() && !isMultiSelect()) {
            String moveType = SmugAnalyticsUtil.getNodeMoveType(adapter.getSelection());
            SmugAnalyticsUtil.multiselectStart(getNickName(), moveType,
                    isRootFolder() ? "Home" : "Folder", 0, getNodeResourceRef());
            enableMultiSelect();
            // start drag selection with the long-pressed item selected
            mRecyclerView.setDragSelectActive(true, adapter.addHeadersToPosition(position), null);
        }
    }

    public boolean isMultiSelect() {
        return mIsMultiselect;
    }

    /**
     * Enters selection mode. It disables pull-to-refresh (trigger distance set to
     * Integer.MAX_VALUE), detaches the header from scrolling, hides the header images, switches
     * the back button and menus, and hides the main activity's tabs. It does nothing when there is
     * no activity.
     */
    public void enableMultiSelect() {
        SmugBaseToolbarActivity baseActivity = (SmugBaseToolbarActivity) getBaseActivity();
        if (baseActivity != null) {
            if (mSwipeLayout != null) {
                mSwipeLayout.setEnabled(false);
                mSwipeLayout.setDistanceToTriggerSync(Integer.MAX_VALUE);
            }
            mIsMultiselect = true;
            baseActivity.getSupportActionBar().setTitle(R.string.select_items);
            if (mRecyclerView != null) {
                mRecyclerView.removeOnScrollListener(mHeaderScrollListener);
                SmugFolderViewHolder.Adapter adapter = getAdapter();
                if (adapter != null) {
                    adapter.setMultiselect(true);
                    adapter.notifyDataSetChanged();
                }
            }
            if (mHeader != null) {
                ImageView imageView = mHeader.findViewById(R.id.headerImage);
                if (imageView != null) {
                    imageView.setVisibility(View.INVISIBLE);
                }
                if (!isGuestAccount()) {
                    View userView = mHeader.findViewById(R.id.userImage);
                    if (userView != null) {
                        userView.setVisibility(View.GONE);
                        View textView = mHeader.findViewById(R.id.title);
                        textView.setPadding(baseActivity.getResources().getDimensionPixelSize(R.dimen.panel_standard_padding), 0, 0, baseActivity.getResources().getDimensionPixelSize(R.dimen.panel_standard_padding_halved));
                    }
                }
                mHeader.reset();
            }
            baseActivity.showCloseBackButton();
            baseActivity.invalidateOptionsMenu();
            if (baseActivity instanceof SmugMainActivity) {
                ((SmugMainActivity) baseActivity).hideTabs();
                ((SmugMainActivity) baseActivity).onMultiselectEnabled();
            }
            // Enable a moment later to keep edit swipe handles from getting drawn
            if (mItemTouchHelperCallback != null) {
                // Drag handles are enabled after 500 ms. The runnable reads mIsMultiselect when it
                // runs, so leaving selection mode within that time leaves them off.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mItemTouchHelperCallback.setEnabled(mIsMultiselect);
                    }
                }, 500L);
            }
        }
    }

    /**
     * Leaves selection mode, restoring what enableMultiSelect changed, and clears the selection.
     * Does nothing if not selecting, so repeated calls are harmless.
     */
    public void disableMultiSelect() {
        SmugBaseToolbarActivity baseActivity = (SmugBaseToolbarActivity) getBaseActivity();
        if (baseActivity != null && mIsMultiselect) {
            mIsMultiselect = false;
            baseActivity.getSupportActionBar().setTitle("");
            hideMultiselectToolbar();
            if (mItemTouchHelperCallback != null) {
                mItemTouchHelperCallback.setEnabled(false);
            }
            if (mSwipeLayout != null) {
                mSwipeLayout.setEnabled(true);
                // Pull-to-refresh gets back a 64 dp trigger distance, scaled to pixels.
                mSwipeLayout.setDistanceToTriggerSync(SmugDisplayUtils.scaleToDPI(64));
            }
            if (mRecyclerView != null) {
                // Make sure not to add the listener twice
                if (mHeaderScrollListener != null) {
                    mRecyclerView.removeOnScrollListener(mHeaderScrollListener);
                }
                mHeaderScrollListener = mHeader.getOnScrollListener();
                mRecyclerView.addOnScrollListener(mHeaderScrollListener);

                SmugFolderViewHolder.Adapter adapter = getAdapter();
                if (adapter != null) {
                    adapter.setMultiselect(false);
                    adapter.clearSelected();
                    adapter.notifyDataSetChanged();
                }
            }
            if (mHeader != null) {
                ImageView imageView = mHeader.findViewById(R.id.headerImage);
                if (imageView != null) {
                    imageView.setVisibility(View.VISIBLE);
                }
                if (!isGuestAccount()) {
                    View userView = mHeader.findViewById(R.id.userImage);
                    if (userView != null) {
                        userView.setVisibility(View.VISIBLE);
                        View textView = mHeader.findViewById(R.id.title);
                        textView.setPadding(baseActivity.getResources().getDimensionPixelSize(R.dimen.panel_standard_padding), 0, 0, 0);
                    }
                }
            }
            // The owner's root has no back button, so it is hidden; other screens only lose the
            // close icon.
            if (isRootFolder() && isAuthenticatedUser()) {
                baseActivity.hideBackButton();
            } else {
                baseActivity.hideCloseBackButton();
            }
            baseActivity.invalidateOptionsMenu();
            if (baseActivity instanceof SmugMainActivity) {
                ((SmugMainActivity) baseActivity).showTabs();
                ((SmugMainActivity) baseActivity).onMultiselectDisabled();
            }
        }
    }

    /**
     * Shows the selection toolbar if there is one.
     */
    public void showMultiselectToolbar() {
        if (mMultiselectToolbar != null) {
            mMultiselectToolbar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the selection toolbar and drops the bottom padding that onCreateView gave the swipe
     * layout for it, then resets the header because the visible area changed.
     */
    public void hideMultiselectToolbar() {
        if (mMultiselectToolbar != null) {
            mSwipeLayout.setPadding(0, 0, 0, 0);
            mMultiselectToolbar.setVisibility(View.GONE);
            if (mHeader != null) {
                mHeader.reset();
            }
        }
    }

    /**
     * Returning false lets the dialog close with no other action.
     */
    @Override
    public boolean onPasswordDialogCancel() {
        // User canceled - just don't do anything
        return false;
    }

    /**
     * Tries the password off the main thread, then opens the node again through selectNode on the
     * UI thread. The position is the child index captured when the dialog was opened. Returning
     * true keeps the dialog open.
     */
    @Override
    public boolean onPasswordDialog(final int position, final String password) {

        final SmugFolderViewHolder.Adapter adapter = getAdapter();
        if (adapter != null) {
            final SmugResourceReference reference = adapter.getChildren().get(position);

            new AsyncTask<Object, Object, Object>() {

                @Override
                protected Object doInBackground(Object... params) {
                    // A password that does not unlock the node is not stored, so the tap below
                    // asks for it again.
                    if (!SmugNodeOperations.unlock(reference, password)) {
                        return null;
                    }
                    // update the password
                    if (reference.is(Resource.Type.Folder)) {
                        FolderDataMediator.updatePassword(reference, password);
                    } else {
                        AlbumDataMediator.updatePassword(reference, password);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Object result) {
                    // launch the selected node now
                    selectNode(position);
                }

            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        // don't allow the dialog to close yet...
        return true;
    }

    /**
     * Back on a dialog is not handled here.
     */
    @Override
    public boolean onDialogBack(int id) {
        // no-op for unknown types of dialogs
        return false;
    }

    /**
     * Confirming the private-share notice shares the selection; startShareUrlLinkIntent leaves
     * private items out, and selection mode then ends.
     */
    @Override
    public boolean onDialogPostive(int id) {
        boolean handled = false;
        if (id == PRIVATE_SHARE_DIALOG_ID) {
            startShareUrlLinkIntent();
            disableMultiSelect();
            handled = true;
        }
        return handled;
    }

    /**
     * A negative answer is not handled here.
     */
    @Override
    public boolean onDialogNegative(int id) {
        // no-op
        return false;
    }

    /**
     * A neutral answer is not handled here.
     */
    @Override
    public boolean onDialogNeutral(int id) {
        // no-op for unknown types of dialogs
        return false;
    }

    /**
     * Handles confirmations. Ids 10000–19999 remove the selection from the offline or favorites
     * list; the fixed ids delete this folder, delete the selection, or toggle the root offline.
     * Anything unhandled goes to the base class.
     */
    @Override
    public boolean onDialogYes(int id) {
        boolean handled = false;

        if ((id >= 10000) && (id <= 19999)) {
            // multiple albums were selected to be removed from offline
            SmugFolderViewHolder.Adapter adapter = getAdapter();

            if (isOfflineView()) {
                for (SmugResourceReference reference : adapter.getSelection()) {
                    SmugSyncService.cancelOffline(getAccount(), reference.is(Resource.Type.Folder), reference.getId());
                    // The adapter position is a child index; notifyItemRemoved needs the row with
                    // the header offset added. Row 0 is reported removed once the last child is
                    // gone.
                    int position = adapter.getPosition(reference.getString("Uri"));
                    if (position >= 0) {
                        adapter.getChildren().remove(position);
                        adapter.notifyItemRemoved(adapter.addHeadersToPosition(position));
                        // remove the header as well once the last child is gone
                        if (adapter.hasHeader() && adapter.getChildren().size() == 0) {
                            adapter.notifyItemRemoved(0);
                        }
                    }
                }
                handled = true;
            } else if (isFavoritesView()) {
                // multiple to "unfavorite"
                List<SmugResourceReference> removals = adapter.getSelection();
                for (SmugResourceReference reference : removals) {
                    toggleFavorite(reference);
                }
                handled = true;
            }

            // Checked again because the list may now be empty.
            checkNothingAvailableMessage();

        } else if (id == DELETE_YESNO_DIALOG_ID) {
            // Deletes this folder. A successful delete backs out of the screen in
            // onTaskPostExecute.
            showModalProgress(ModalProgressType.DELETE_FOLDER);
            launchTask(new SmugDeleteNodesTask(getAccount(), mFolder), SmugDeleteNodesTask.FRAGMENT_TAG);
            SmugAnalyticsUtil.actionBarMenuClick(isRootFolder() ? SmugAnalyticsUtil.ScreenName.HOME : SmugAnalyticsUtil.ScreenName.FOLDER,
                    "Delete", "Folder", mFolder);
            handled = true;
        } else if (id == DELETE_MULTI_YESNO_DIALOG_ID) {
            SmugFolderViewHolder.Adapter adapter = getAdapter();
            if (isMultiSelect() && adapter != null) {
                showModalProgress(ModalProgressType.DELETE_FOLDER);
                launchTask(new SmugDeleteNodesTask(getAccount(), adapter.getSelection()), SmugDeleteNodesTask.FRAGMENT_TAG);
                disableMultiSelect();
                handled = true;
            }
        } else if (id == OFFLINE_ROOT_DIALOG_ID) {
            toggleCurrentFolderOffline();
            SmugAnalyticsUtil.actionBarMenuClick(isRootFolder() ? SmugAnalyticsUtil.ScreenName.HOME : SmugAnalyticsUtil.ScreenName.FOLDER,
                    "Offline", "Folder", mUser);
            handled = true;
        }

        if (!handled) {
            return super.onDialogYes(id);
        }
        return true;
    }

    // used to clear the list of recents if the user selects that preference
    private void clearRecents() {
        SmugPreferences.edit("earliest.recent.album.ms", System.currentTimeMillis());

        // if we're viewing recents, update the UI immediately
        if (isRecentView()) {
            SmugFolderViewHolder.Adapter adapter = getAdapter();
            if (adapter != null) {
                // report all current children as removed
                List<SmugResourceReference> references = new ArrayList<SmugResourceReference>();
                references.addAll(adapter.getChildren());
                onReferencesChanged(Resource.Type.Folder, getDatabaseID(), references,
                        new ArrayList<SmugResourceReference>(), new ArrayList<SmugResourceReference>());
            }
        }
    }

    /**
     * Called before leaving the screen so background loads and prefetches for it stop.
     */
    @Override
    public void cancelPendingTasks() {
        cancelPendingTask(SmugLoadFolderTask.FRAGMENT_TAG);
        cancelPendingTask(SmugLocalAlbumsTask.FRAGMENT_TAG);
        cancelPendingTask(SmugPrefetchThumbnailsTask.FRAGMENT_TAG);
        cancelPendingTask(SmugPrefetchFoldersTask.FRAGMENT_TAG);
        cancelPendingTask(SmugLoadGrantedContentTask.FRAGMENT_TAG);
        cancelPendingTask(SmugLoadOfflineSize.FRAGMENT_TAG);
        cancelPendingTask(SmugCheckGalleryAccessTask.Companion.getFRAGMENT_TAG());
        // do NOT cancel SmugLoadNodeSettingsTask or SmugEditCreateFolderTask!!
    }

    /**
     * Unique per node URI, so tasks and prefetches from different folders do not share a tag.
     */
    @Override
    public String getTagName() {
        return FRAGMENT_TAG + getURI();
    }

    /**
     * Loads what the create screen needs under a modal. onTaskPostExecute then opens the album or
     * folder editor. The "is.auto.upload" argument is passed along.
     */
    public void onNewNode(final Resource.Type type, final String location) {

        showModalProgress(ModalProgressType.LOAD_FOLDER_SETTINGS);
        Bundle bundle = getArguments();
        boolean isAutoUpload = bundle != null && bundle.getBoolean("is.auto.upload", false);
        launchTask(new SmugStartNewNodeTask(getAccount(), getDatabaseID(), type, location, isAutoUpload),
                SmugStartNewNodeTask.FRAGMENT_TAG);
    }

    /**
     * Inflates the folder menu and adds the cast button when the activity supports it.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_folder_browse_menu, menu);
        SmugBaseActivity baseActivity = getBaseActivity();
        if (baseActivity instanceof SmugCastActivity) {
            ((SmugCastActivity) baseActivity).createCastButton(menu,
                    getNickName(), isRootFolder() ? SmugAnalyticsUtil.ScreenName.HOME : SmugAnalyticsUtil.ScreenName.FOLDER,
                    mFolder);
        }
    }

    /**
     * Sets item visibility for the current state. In selection mode the folder actions are hidden,
     * or selection ends if the adapter is gone. Later rules override earlier ones: for example,
     * slideshow is hidden on the root and on any non-TV device, so it shows only on TV outside the
     * root.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (isMultiSelect()) {
            if (getAdapter() == null) {
                disableMultiSelect();
            } else {
                menu.setGroupVisible(R.id.group_folder_actions, false);
            }
            return;
        }
        menu.setGroupVisible(R.id.group_folder_actions, true);

        // Search is hidden for an empty account and on the owner's root.
        if (getAccount().isEmptyAccount() || (isAuthenticatedUser() && isRootFolder())) {
            menu.findItem(R.id.menu_search).setVisible(false);
        }

        if (!getAccount().isEmptyAccount()) {
            if (mFolder != null) {
                if ("Private".equals(mFolder.getString("Privacy"))) {
                    menu.findItem(R.id.menu_share_url).setVisible(false);
                }
            }
        } else {
            menu.findItem(R.id.menu_share_url).setVisible(false);
        }

        if (getAccount().isEmptyAccount()) {
            MenuItem item = menu.findItem(R.id.menu_overflow_icon);
            if (item != null) {
                item.setVisible(false);
            }
        }

        SmugBaseActivity baseActivity = getBaseActivity();
        if (baseActivity instanceof SmugCastActivity) {
            ((SmugCastActivity) baseActivity).prepareCastButton(menu);
        }

        if (mRecyclerView == null || mRecyclerView.getAdapter() == null) {
            // hide the slide show button in the title bar
            MenuItem slideshow = menu.findItem(R.id.menu_slideshow);
            if (slideshow != null) {
                slideshow.setVisible(false);
            }

        } else if (mRecyclerView.getAdapter().getItemCount() == 1) {
            // disable the slideshow button if our item count is 1 (just the header!)
            MenuItem slideshow = menu.findItem(R.id.menu_slideshow);
            if (slideshow != null) {
                slideshow.setVisible(false);
            }
        }

        if (isEmptyHeaderView()) {
            MenuItem menuItem;
            menuItem = menu.findItem(R.id.menu_slideshow);
            if (menuItem != null) {
                menuItem.setVisible(false);
            }
            menuItem = menu.findItem(R.id.menu_share_url);
            if (menuItem != null) {
                menuItem.setVisible(false);
            }
        }
        if (isOfflineView()) {
            MenuItem castItem = menu.findItem(R.id.menu_chromecast);
            if (castItem != null) {
                castItem.setVisible(false);
            }
        }
        if (SmugSystemUtils.isTV()) {
            MenuItem menuItem;
            menuItem = menu.findItem(R.id.menu_slideshow);
            if (menuItem != null) {
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
            menuItem = menu.findItem(R.id.menu_share_url);
            if (menuItem != null) {
                menuItem.setVisible(false);
            }
            menuItem = menu.findItem(R.id.menu_overflow_icon);
            if (menuItem != null) {
                menuItem.setVisible(false);
            }
        }
        if (isRootFolder()) {
            MenuItem menuItem;
            menuItem = menu.findItem(R.id.menu_slideshow);
            if (menuItem != null) {
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
        }
        if (isSpecialFolderView()) {
            MenuItem menuItem;
            menuItem = menu.findItem(R.id.menu_overflow_icon);
            if (menuItem != null) {
                menuItem.setVisible(false);
            }
            menuItem = menu.findItem(R.id.menu_add);
            if (menuItem != null) {
                menuItem.setVisible(false);
            }
        } else {
            MenuItem menuItem = menu.findItem(R.id.menu_add);
            if (menuItem != null) {
                menuItem.setVisible(!isFollowedUser() && !isGrantedContentView() && !SmugSystemUtils.isTV());
            }
        }
        MenuItem settings = menu.findItem(R.id.menu_settings);
        if (settings != null) {
            settings.setVisible(false);
        }
        if (isRootFolder()) {
            menu.findItem(R.id.menu_share_url).setVisible(false);
        }
        if (isRootFolder() || !SmugSystemUtils.isTV()) {
            menu.findItem(R.id.menu_slideshow).setVisible(false);
        }
        // The overflow icon gets a badge until the user opens the overflow once, if visitor view
        // is supported.
        if (SmugPreferences.getBoolean("overflow.badge.visitor.view", true) && supportsVisitorView()) {
            menu.findItem(R.id.menu_overflow_icon).setIcon(R.drawable.icon_24_overflow_badged);
        }

        prepareCartMenuItem(menu, SmugAnalyticsUtil.ScreenName.FOLDER);
    }

    /**
     * Handles action-bar and selection-toolbar items. The references are loaded first because
     * several cases read mUser or mFolder.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // lazy load the appropriate resources
        initResourceReference();

        switch (item.getItemId()) {
            case R.id.menu_add: {
                SmugAnalyticsUtil.actionBarButtonClick(getNickName(),
                        isRootFolder() ? SmugAnalyticsUtil.ScreenName.HOME : SmugAnalyticsUtil.ScreenName.FOLDER,
                        "Add", getNodeResourceRef());
                // An empty account is asked to log in; the retained adapter is dropped first so
                // the grid reloads after login.
                if (!getAccount().isEmptyAccount()) {
                    onMenuAdd();
                } else {
                    SmugAnalyticsUtil.loginPromptOnAction("App Bar Add", "Galleries",
                            SmugAnalyticsUtil.ScreenName.HOME);
                    removeCurrentAdapter();
                    ((SmugMainActivity) getBaseActivity()).promptUserToLogin();
                }
            }
            return true;
            // In favorites and offline the toolbar delete goes straight to onDialogYes with 10000,
            // inside its removal range, with no confirmation. Other views ignore this item.
            case R.id.menu_delete: {
                if (isFavoritesView() || isOfflineView()) {
                    onDialogYes(10000);
                }
            }
            return true;

            // Opening the overflow clears the visitor-view badge preference, so later sheets show
            // the plain visitor item.
            case R.id.menu_overflow_icon: {
                sendActionBarClickEvent("More");
                showOverflowBottomSheet();
                SmugPreferences.edit("overflow.badge.visitor.view", false);
            }
            return true;

            // Search covers the user on the root, the account's own user in special views, and
            // otherwise this folder.
            case R.id.menu_search: {
                String title = getTitle();
                String uri;
                if (mUser != null) {
                    title = UserDataMediator.getUserName(mUser);
                }

                if (mUser != null) {
                    uri = mUser.getString("Uri");
                } else if (isSpecialFolderView()) {
                    final SmugResourceReference userRef = UserDataMediator.getUserRefBlocking(SmugAccount.getInstance().getNickName());
                    uri = userRef.getString("Uri");
                    title = UserDataMediator.getUserName(userRef);
                } else {
                    uri = mFolder.getString("Uri");
                }

                sendActionBarClickEvent("Search");
                SmugSearchActivity.startActivity(getBaseActivity(), getNickName(), title, uri, false);
            }
            return true;

            case R.id.menu_share_url: {
                SmugBaseActivity baseActivity = getBaseActivity();
                SmugFolderViewHolder.Adapter adapter = getAdapter();

                if (baseActivity != null && adapter != null) {
                    // In selection mode, one private item in the selection brings up the
                    // confirmation first. Otherwise the share sheet opens at once and selection
                    // ends.
                    if (isMultiSelect()) {
                        Boolean privateFolder = Boolean.FALSE;
                        List<SmugResourceReference> selections = adapter.getSelection();
                        for (SmugResourceReference reference : selections) {
                            if ("Private".equals(reference.getString("Privacy"))) {
                                privateFolder = Boolean.TRUE;
                                break;
                            }
                        }

                        if (privateFolder) {
                            baseActivity.showMessageDialogFragment(PRIVATE_SHARE_DIALOG_ID,
                                    baseActivity.getString(R.string.confirm_private_share_title),
                                    baseActivity.getString(R.string.confirm_private_share_message),
                                    -1,
                                    -1,
                                    R.string.ok);
                        } else {
                            startShareUrlLinkIntent();
                            disableMultiSelect();
                        }
                        SmugAnalyticsUtil.multiselectMenuClick(getAccount().getNickName(), "Share Link",
                                isRootFolder() ? "Home" : "Folder",
                                selections.size(), getNodeResourceRef());
                        return true;
                    } else {
                        startShareUrlLinkIntent();
                        sendActionBarClickEvent("Share Link");
                    }
                }
                return true;
            }

            case R.id.menu_slideshow: {
                startSlideShow();
                sendActionBarClickEvent("Slideshow");

                SmugResourceReference node = getNodeResourceRef();
                SmugAnalyticsUtil.slideshowStart(isRootFolder() ? SmugAnalyticsUtil.ScreenName.HOME : SmugAnalyticsUtil.ScreenName.FOLDER, node);
                return true;
            }

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reports an action-bar click against HOME or FOLDER, with mFolder as the node.
     */
    private void sendActionBarClickEvent(String value) {
        SmugAnalyticsUtil.actionBarButtonClick(getNickName(), isRootFolder() ? SmugAnalyticsUtil.ScreenName.HOME : SmugAnalyticsUtil.ScreenName.FOLDER,
                value, mFolder);
    }

    /**
     * The add button opens the bottom sheet in its add layout.
     */
    public void onMenuAdd() {
        sendActionBarClickEvent("Add");
        showOverflowBottomSheet(true);
    }

    /**
     * Adds an analytics event for the upload album picker after the base class opens it.
     */
    @Override
    public void launchUploadAlbumChooser(String location) {
        super.launchUploadAlbumChooser(location);
        SmugResourceReference node = getNodeResourceRef();
        SmugAnalyticsUtil.navigationButtonClick(isRootFolder() ? SmugAnalyticsUtil.ScreenName.HOME : SmugAnalyticsUtil.ScreenName.FOLDER,
                SmugAnalyticsUtil.ScreenName.UPLOAD_ALBUM_PICKER, null, node, null);
    }

    /**
     * Opens the folder chooser to move either the selection (parent is this folder's id) or this
     * node (parent is mFolder's FolderId, or -1 with no folder). Ids are split by type, and
     * anything that is not a Folder goes into the album set. A parent id of -1 or lower is passed
     * as no parent.
     */
    protected void launchFolderChooser() {
        // these need to be converted based on the selection
        Activity fragmentActivity = getBaseActivity();
        if (fragmentActivity != null) {
            List<SmugResourceReference> movingReferences = new ArrayList<>();
            HashSet<Integer> movingFolderIds = new HashSet<Integer>();
            HashSet<Integer> movingAlbumIds = new HashSet<Integer>();
            int parentId;

            if (isMultiSelect()) {
                movingReferences = getAdapter().getSelection();
                parentId = getDatabaseID();
            } else {
                movingReferences.add(getNodeResourceRef());
                if (mFolder != null) {
                    parentId = mFolder.getInt("FolderId");
                } else {
                    parentId = -1;
                }
            }

            for (SmugResourceReference node : movingReferences) {
                if (node.getType() == Resource.Type.Folder) {
                    movingFolderIds.add(node.getId());
                } else {
                    movingAlbumIds.add(node.getId());
                }
            }

            // root folders map to -1
            SmugResourceReference parent = null;
            if (parentId > -1) {
                parent = FolderDataMediator.getFolderRef(parentId);
            }

            SmugChooserData chooserData = new SmugChooserData(SmugChooserData.TYPE.FOLDER,
                    SmugChooserData.ACTION.MOVE, fragmentActivity.getString(R.string.chooser_move_action),
                    1, parent, movingFolderIds, movingAlbumIds);
            chooserData.mAnalyticStartLocation = "Folder";
            chooserData.mAnalyticType = SmugAnalyticsUtil.getNodeMoveType(movingReferences);
            SmugChooserActivity.startChooserActivity(fragmentActivity,
                    chooserData, "Folder", -1, null);
        }
    }

    /**
     * Handles a chooser result. A move that names exactly one folder equal to this node is a
     * single-folder move; anything else moves items. A selected feature image is applied only if
     * it differs from the folder's current highlight.
     */
    public void onChooserResult(SmugChooserData data) {
        SmugBaseActivity base = getBaseActivity();
        if (base != null) {
            if (data.mAction == SmugChooserData.ACTION.MOVE) {
                // we need to treat the action of moving folders directly as a task, because the adapter will change
                // from under us!
                boolean isMultiSelectMove = true;
                if (data.mMovingFolderIds.size() == 1 && data.mMovingAlbumIds.size() == 0
                        && ((Integer) data.mMovingFolderIds.iterator().next()).intValue() == getNodeResourceRef().getId()) {
                    showModalProgress(ModalProgressType.MOVE_FOLDER);
                    isMultiSelectMove = false;
                } else {
                    showModalProgress(ModalProgressType.MOVE_ITEMS);
                }
                // A null chooser parent is sent as -1.
                int parentId = data.mParent != null ? data.mParent.getId() : -1;
                launchTask(new SmugMoveNodeTask(getAccount(), parentId, data, isMultiSelectMove), SmugMoveNodeTask.FRAGMENT_TAG);

            } else if (data.mAction == SmugChooserData.ACTION.SELECT) {
                // determine what we were picking - a feature image, for example
                if (base != null) {
                    if (data.mImageSelectType == SmugChooserData.IMAGE_SELECT_TYPE.FOLDER_FEATURE_PHOTO) {
                        SmugResourceReference image = data.mSelection;
                        if (image.getString("ImageUri") != null
                                && !image.getString("ImageUri").equals(mFolder.get("HighlightImage"))) {
                            showModalProgress(ModalProgressType.CHANGE_FEATURE_IMAGE);
                            launchTask(new SmugChangeNodeFeatureImageTask(getAccount(), mFolder,
                                    image.getString("ImageUri")), SmugChangeNodeFeatureImageTask.FRAGMENT_TAG);
                        }
                    }
                }
            }

        }
    }

    /**
     * Stores the edited reference as mFolder and takes the one-shot undo task from
     * SmugEditCreateNodeTask, clearing it so no other screen uses it again. Undo is offered only
     * when a task was left there.
     */
    public void onFolderEdit(SmugResourceReference resource) {
        mFolder = resource;
        SmugBaseTask undoTask = SmugEditCreateNodeTask.mLastUndoTask;
        SmugEditCreateNodeTask.mLastUndoTask = null;
        SmugAnalyticsUtil.showSnackBar(SmugAnalyticsUtil.ScreenName.FOLDER, mFolder, "Edit Folder Settings");
        if (undoTask == null) {
            mSnackbar = SmugSnackbarUtils.INSTANCE.show(mSwipeLayout, R.string.folder_edit_success);
        } else {
            mSnackbar = SmugSnackbarUtils.INSTANCE.show(mSwipeLayout, R.string.folder_edit_success,
                    view -> {
                        if (undoTask instanceof SmugEditCreateNodeTask) {
                            SmugAnalyticsUtil.snackBarUndo(SmugAnalyticsUtil.ScreenName.FOLDER, mFolder, "Edit Folder Settings");
                            showModalProgress(ModalProgressType.EDIT_FOLDER);
                            launchTask(undoTask, SmugEditCreateNodeTask.FRAGMENT_TAG);
                        }
                    });
        }
    }

    /**
     * Switches offline sync for this node. On the root it covers every folder and album id in the
     * adapter, so there must be one. Other folders switch their own id. The menu is redrawn to
     * show the new state.
     */
    private void toggleCurrentFolderOffline() {
        if (mSnackbar != null) {
            mSnackbar.dismiss();
        }
        boolean updatedOffline;
        if (isRootFolder()) {
            SmugFolderViewHolder.Adapter adapter = getAdapter();
            if (adapter == null) {
                return;
            }
            updatedOffline = !UserDataMediator.isOfflined(mUser);
            if (updatedOffline) {
                UserDataMediator.updateOffline(mUser, false);
                SmugSyncService.startOffline(getAccount(), true, true, adapter.getFolderIds());
                SmugSyncService.startOffline(getAccount(), false, false, adapter.getAlbumIds());
            } else {
                UserDataMediator.updateOffline(mUser, true);
                SmugSyncService.cancelOffline(getAccount(), true, adapter.getFolderIds());
                SmugSyncService.cancelOffline(getAccount(), false, adapter.getAlbumIds());
            }
        } else {
            updatedOffline = !FolderDataMediator.isOfflined(mFolder);
            if (updatedOffline) {
                FolderDataMediator.updateOffline(mFolder, false);
                SmugSyncService.startOffline(getAccount(), true, getDatabaseID());
            } else {
                FolderDataMediator.updateOffline(mFolder, true);
                SmugSyncService.cancelOffline(getAccount(), true, getDatabaseID());
            }
        }
        SmugBaseActivity base = getBaseActivity();
        if (base != null) {
            base.invalidateOptionsMenu();
        }
        SmugAnalyticsUtil.toggleAvailableOffline(getNodeResourceRef(), updatedOffline);
    }

    /**
     * Toggles the favorite state of this folder.
     */
    private void toggleCurrentFolderFavorite() {
        toggleFavorite(mFolder);
    }

    /**
     * Flips LocalFavorited in the background; a null reference falls back to this folder. The
     * result is the reference's LocalFavorited read after the update. In the favorites view the
     * item is reported removed with database id -1, which updates the list through
     * onReferencesChanged. Elsewhere the add or remove is logged and the menu redrawn.
     */
    private void toggleFavorite(final SmugResourceReference resourceRef) {
        new AsyncTask<Object, Object, Boolean>() {
            private final SmugResourceReference mResourceRef = resourceRef;

            @Override
            protected Boolean doInBackground(Object... voids) {
                SmugResourceReference reference = mResourceRef;
                if (reference == null) {
                    reference = FolderDataMediator.getFolderRef(getDatabaseID());
                }
                if (reference != null) {
                    switch (reference.getType()) {
                        case Folder:
                            FolderDataMediator.updateFavorite(reference, !reference.getBoolean("LocalFavorited"));
                            break;
                        case Album:
                            AlbumDataMediator.updateFavorite(reference, !reference.getBoolean("LocalFavorited"));
                            break;
                        default:
                            break;
                    }
                    return reference.getBoolean("LocalFavorited");
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean isFavorite) {
                if (isFavoritesView()) {
                    List<SmugResourceReference> removals = new ArrayList<SmugResourceReference>();
                    removals.add(mResourceRef);
                    SMDataMediator.notifyReferenceListeners(Resource.Type.Folder, -1, removals,
                            new ArrayList<SmugResourceReference>(), new ArrayList<SmugResourceReference>());
                } else {
                    SmugBaseActivity base = getBaseActivity();
                    if (base != null) {
                        if (mSnackbar != null) {
                            mSnackbar.dismiss();
                        }
                        if (isFavorite) {
                            SmugAnalyticsUtil.addFavorite(mFolder);
                        } else {
                            SmugAnalyticsUtil.removeFavorite(mFolder);
                        }
                        base.invalidateOptionsMenu();
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /// SYNC LISTENERS ///

    @Override
    public void offlineAlbumProgressChanged(int albumId, int imageId, int imageNum, int imagePercentComplete) {
    }

    /**
     * Sync callbacks can come from other threads, so adapter and task work is posted to the UI
     * thread. In the offline view the used size is computed again.
     */
    @Override
    public void offlineAlbumComplete(final int albumId) {
        updateOfflined(albumId, true);
        if (isOfflineView()) {
            final SmugLoadOfflineSize offlineSize = new SmugLoadOfflineSize();

            Activity fragmentActivity = getBaseActivity();
            if (fragmentActivity != null) {
                fragmentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        launchTask(offlineSize, SmugLoadOfflineSize.FRAGMENT_TAG);
                    }
                });
            }
        }
    }

    /**
     * Mirror of offlineAlbumComplete for an album leaving offline.
     */
    @Override
    public void unofflineAlbumComplete(int albumId) {
        updateOfflined(albumId, false);
        if (isOfflineView()) {
            final SmugLoadOfflineSize offlineSize = new SmugLoadOfflineSize();
            Activity fragmentActivity = getBaseActivity();
            if (fragmentActivity != null) {
                fragmentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        launchTask(offlineSize, SmugLoadOfflineSize.FRAGMENT_TAG);
                    }
                });
            }
        }
    }

    /**
     * Updates the album's offline badge on the UI thread if an adapter is attached.
     */
    private void updateOfflined(final int albumId, final boolean isOfflined) {
        Activity fragmentActivity = getBaseActivity();
        if (fragmentActivity != null) {
            fragmentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SmugFolderViewHolder.Adapter adapter = getAdapter();
                    if (adapter != null) {
                        adapter.albumOfflined(albumId, isOfflined);
                    }
                }
            });
        }
    }

    /**
     * Does nothing if the activity or its sync progress is not available.
     */
    @Override
    public void connectSyncProgress() {
        SmugBaseActivity base = getBaseActivity();
        if (base != null) {
            SmugSyncProgress syncProgress = base.getSyncProgress();
            if (syncProgress != null) {
                syncProgress.addOfflineAlbumListener(this);
                syncProgress.addUnofflineAlbumListener(this);
            }
        }
    }

    @Override
    public void disconnectSyncProgress() {
        SmugBaseActivity base = getBaseActivity();
        if (base != null) {
            SmugSyncProgress syncProgress = base.getSyncProgress();
            if (syncProgress != null) {
                syncProgress.removeOfflineAlbumListener(this);
                syncProgress.removeUnofflineAlbumListener(this);
            }
        }
    }

    /**
     * Called when the data layer changes references. It remembers the header's current name and
     * image URIs and looks for the first modified reference that is the root user or this folder
     * (same NodeID). That reference replaces mUser or mFolder, and the header is rebuilt if its
     * name or images changed. If not, removed images that were the header's source trigger a
     * refresh. The change is then always passed on to the adapter.
     */
    @Override
    public void onReferencesChanged(Resource.Type type, int databaseId, List<SmugResourceReference> referencesRemoved,
                                    List<SmugResourceReference> referencesModified, List<SmugResourceReference> referencesInserted) {
        SmugFolderViewHolder.Adapter adapter = getAdapter();
        if (adapter != null) {
            String folderName = null;
            String highlight = null;
            String image = null;
            if (mFolder != null) {
                folderName = mFolder.getString("Name");
                highlight = mFolder.getString("HighlightImage");
            } else if (mUser != null) {
                highlight = mUser.getString("HighlightImage");
                image = mUser.getString("CoverImage");
            }
            boolean clearedHeaderCache = false;
            for (SmugResourceReference reference : referencesModified) {
                boolean matched;
                if (mUser != null && isRootFolder() && databaseId == -1 && reference.is(Resource.Type.User)) {
                    // update the mUser reference
                    mUser = reference;
                    matched = true;
                } else if (mFolder != null && reference.is(Resource.Type.Folder)
                        && reference.getString("NodeID").equals(mFolder.getString("NodeID"))) {
                    // update the mFolder reference
                    mFolder = reference;
                    matched = true;
                } else {
                    matched = false;
                }
                if (!matched) {
                    continue;
                }

                // compare all values that reference the header view
                String newHigh = null;
                String newImg = null;
                boolean updateName = false;
                if (mFolder != null) {
                    newHigh = mFolder.getString("HighlightImage");
                    updateName = !folderName.equals(mFolder.getString("Name"));
                } else if (mUser != null) {
                    newHigh = mUser.getString("HighlightImage");
                    newImg = mUser.getString("CoverImage");
                }
                // Both flag pairs are needed: existence catches appearing or disappearing, for
                // example null to "u"; change catches a new value, for example "u" to "v". A value
                // going to null sets only the existence flag.
                boolean updateHighExistence = (newHigh == null && highlight != null) ||
                        (newHigh != null && highlight == null);
                boolean updateImgExistence = (newImg == null && image != null) ||
                        (newImg != null && image == null);
                boolean updateHigh = newHigh != null && !newHigh.equals(highlight);
                boolean updateImg = newImg != null && !newImg.equals(image);

                // this is a hack to clean jpegs out of the cache (which were possibly cached
                // before updated images were downloaded)
                if (updateHigh && mUser != null) {
                    SmugMemoryCache memoryCache = SmugLoadImageViewHelper.getInstance().getMemoryCache();
                    memoryCache.remove(new SmugMemoryCache.Key(mUser.getString("Uri"), SmugImageUrlSize.THUMBNAIL));
                }
                if (updateHigh && mFolder != null) {
                    SmugLoadImageViewHelper.getInstance().getMemoryCache().remove(new SmugMemoryCache.Key(mFolder.getString("Uri"), SmugImageUrlSize.DISPLAY));
                }

                if (updateName || updateHighExistence || updateImgExistence || updateHigh || updateImg) {
                    // The header rebuild runs on the UI thread; this callback may not.
                    getBaseActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            SmugMemoryCache memoryCache = SmugLoadImageViewHelper.getInstance().getMemoryCache();
                            memoryCache.clearLightboxCache();
                            initHeader();
                        }
                    });
                    clearedHeaderCache = true;
                }
                // Only the first matching modified reference is used.
                break;
            }

            // we just fire a refresh to force refetch of folder thumb - similar to ending
            // an editable process
            if (!clearedHeaderCache && (highlight != null || image != null)) {
                // Scanning stops at the first removed reference that is not an image, so only a
                // leading run of images is checked.
                for (SmugResourceReference refRemoved : referencesRemoved) {
                    if (!refRemoved.is(Resource.Type.AlbumImage) && !refRemoved.is(Resource.Type.Image)) {
                        break;
                    }
                    String uri = refRemoved.getString("Uri");
                    String imageUri = refRemoved.getString("ImageUri");
                    if ((highlight != null && (highlight.equals(uri) || highlight.equals(imageUri)))
                            || (image != null && (image.equals(uri) || image.equals(imageUri)))) {
                        // fire a refresh on the folder, now that it no longer has any image contents that was
                        // the source of its thumb
                        if (mFolder != null) {
                            SmugSyncService.startRefresh(getAccount(), mFolder.getInt("FolderId"),
                                    Resource.Type.Folder, true);
                        } else if (mUser != null) {
                            SmugSyncService.startRefresh(getAccount(), mUser.getId(), Resource.Type.User, true);
                        }
                        // A second folder refresh runs after DELAY_HIGHLIGHT_IMAGE_REFRESH, in
                        // case the highlight had not changed yet at the first refresh.
                        new Handler(getBaseActivity().getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mFolder != null) {
                                    SmugSyncService.startRefresh(getAccount(),
                                            mFolder.getInt("FolderId"),
                                            Resource.Type.Folder, true);
                                }
                            }
                        }, SmugThreadUtils.DELAY_HIGHLIGHT_IMAGE_REFRESH);
                        break;
                    }
                }
            }

            adapter.onReferencesChanged(type, databaseId, referencesRemoved,
                    referencesModified, referencesInserted);
        }
    }

    /**
     * Passes the auth change on to the account when one exists.
     */
    @Override
    public void onAuthUserChanged() {
        SmugAccount account = getAccount();
        if (account != null) {
            account.onAuthUserChanged();
        }
    }

    /**
     * False when there is no account.
     */
    public boolean isGuestAccount() {
        return (getAccount() != null && getAccount().isGuestAccount());
    }

    /**
     * True for offline, recent and favorites, the views that cannot be pulled to refresh and hide
     * the add and overflow items.
     */
    public boolean isSpecialFolderView() {
        return isOfflineView() || isRecentView() || isFavoritesView();
    }

    public boolean isGrantedContentView() {
        return isViewOfType(TYPE_GRANTS);
    }

    /**
     * Views that use the short text header and skip initHeader's image work.
     */
    public boolean isEmptyHeaderView() {
        return isSpecialFolderView() || isChooserView() || isGrantedContentHome();
    }

    /**
     * True for the shared home, and for any non-granted view that is special or belongs to the
     * signed-in user.
     */
    public boolean isSubtitleView() {
        return isGrantedContentHome() ||
                (!isGrantedContentView() && (isSpecialFolderView() || isAuthenticatedUser() || isGrantedContentHome()));
    }

    /**
     * Counts path segments after the user folder root. For example, a URI of the root plus
     * "/nick/a/b" leaves "nick/a/b", which has two slashes, so the depth is 3. A missing node, a
     * missing URI or a URI no longer than the root gives 1.
     */
    public int getDepth() {
        SmugResourceReference nodeRef = getNodeResourceRef();
        if (nodeRef == null) {
            return 1;
        }
        String uri = nodeRef.getString("Uri");
        if (uri == null) {
            return 1;
        }
        String rootBase = new APIUri.Builder(SmugAPIHelper.configInstance(getAccount()))
                .setRelativeUrl("/folder/user").build().uriString();
        int depth = 1;
        int startIndex = rootBase.length() + 1;

        if (startIndex < uri.length()) {
            String relativeUri = uri.substring(startIndex);
            for (int index = relativeUri.indexOf('/');
                 index != -1;
                 index = relativeUri.indexOf('/', index + 1)) {
                ++depth;
            }
        }
        return depth;
    }

    /**
     * The top of the shared view: granted, with no owner nickname yet.
     */
    public boolean isGrantedContentHome() {
        return isGrantedContentView() && getNodeOwnerNickName() == null;
    }

    public boolean isChooserView() {
        return isViewOfType(TYPE_CHOOSER);
    }

    public boolean isOfflineView() {
        return isViewOfType(TYPE_OFFLINE);
    }

    public boolean isRecentView() {
        return isViewOfType(TYPE_RECENT);
    }

    public boolean isFavoritesView() {
        return isViewOfType(TYPE_FAVORITES);
    }

    /**
     * Database id -1 marks the user's root.
     */
    public boolean isRootFolder() {
        return getDatabaseID() == -1;
    }

    /**
     * Banners apply only to views with a full header.
     */
    public boolean hasUploadNotifications() {
        return !isEmptyHeaderView();
    }

    /**
     * The root asks about the user, any other view about its folder.
     */
    private boolean isOfflined() {
        if (isRootFolder()) {
            return UserDataMediator.isOfflined(mUser);
        } else {
            return FolderDataMediator.isOfflined(mFolder);
        }
    }

    /**
     * Reads mFolder; the bottom sheet calls this only outside the root.
     */
    private boolean isFavorite() {
        return mFolder.getBoolean("LocalFavorited");
    }

    /**
     * Shares only when an adapter is attached.
     */
    private void shareUrlLink() {
        SmugFolderViewHolder.Adapter adapter = getAdapter();
        if (adapter != null) {
            startShareUrlLinkIntent();
        }
    }

    /**
     * Builds a text share. In selection mode it joins the WebUris of the non-private selected
     * items one per line; for example, two items with one private give "u1\n". Otherwise it shares
     * the root user's or this folder's WebUri. The IntentSender lets SmugShareReceiver learn the
     * chosen target.
     */
    private void startShareUrlLinkIntent() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        intent.setType("text/plain");
        SmugFolderViewHolder.Adapter adapter = getAdapter();
        String text = "";
        if (isMultiSelect() && adapter != null) {
            for (SmugResourceReference selection : adapter.getSelection()) {
                if (!"Private".equals(selection.getString("Privacy"))) {
                    text = text + selection.getString("WebUri") + "\n";
                }
            }
        } else {
            if (isRootFolder()) {
                text = mUser.getString("WebUri");
            } else {
                text = mFolder.getString("WebUri");
            }
        }
        intent.putExtra(Intent.EXTRA_TEXT, text);
        SmugAnalyticsUtil.sharePanelStart(getAccount(), SmugAnalyticsUtil.ScreenName.FOLDER, text, 0);
        IntentSender intentSender = SmugShareReceiver.getIntentSenderForShare(getBaseActivity(), getAccount(),
                getNodeResourceRef(), SmugAnalyticsUtil.ScreenName.FOLDER, text, intent);
        getBaseActivity().startActivity(Intent.createChooser(intent,
                getBaseActivity().getResources().getString(R.string.menu_share_url),
                intentSender));
    }

    /**
     * Loads the children for a slideshow; onTaskPostExecute starts it.
     */
    private void startSlideShow() {
        launchTask(new SmugStartSlideshowTask(getDatabaseID(), getNickName()), SmugStartSlideshowTask.FRAGMENT_TAG);
    }

    /**
     * Loads folder settings under a modal; onTaskPostExecute opens the settings screen.
     */
    private void startEditSettings() {
        if (getBaseActivity() != null) {
            showModalProgress(ModalProgressType.LOAD_FOLDER_SETTINGS);
        }
        launchTask(new SmugLoadFolderSettingsTask(getAccount(), mFolder),
                SmugLoadFolderSettingsTask.FRAGMENT_TAG);
    }

    /**
     * Loads the current sort under the settings modal; the result opens the sort dialog.
     */
    private void startEditSort() {
        if (getBaseActivity() != null) {
            showModalProgress(ModalProgressType.LOAD_FOLDER_SETTINGS);
        }
        SmugAnalyticsUtil.startEditSort(getAccount(), getNodeResourceRef(),
                isRootFolder() ? "Home" : "Folder");
        launchTask(new SmugLoadSortTask(getAccount(), getNodeResourceRef()), SmugLoadSortTask.FRAGMENT_TAG);
    }

    /**
     * Applies the chosen sort under a modal. Any direction other than "Ascending", null included,
     * is logged as reversed. The original values go into the task so it can build an undo.
     * Returning true tells the dialog the choice was handled.
     */
    @Override
    public boolean onSortDialog(String sortMethodOriginal, String sortDirectionOriginal, String sortMethodUpdated, String sortDirectionUpdated) {
        if (getBaseActivity() != null) {
            showModalProgress(ModalProgressType.EDIT_SORT);
        }
        boolean updatedSortIsReversed = !"Ascending".equals(sortDirectionUpdated);
        SmugAnalyticsUtil.submitEditSort(getAccount(), getNodeResourceRef(), sortMethodUpdated,
                isRootFolder() ? "Home" : "Folder",
                updatedSortIsReversed ? 1 : 0);
        launchTask(new SmugChangeSortTask(getAccount(), getNodeResourceRef(), sortMethodOriginal, sortDirectionOriginal,
                sortMethodUpdated, sortDirectionUpdated), SmugChangeSortTask.FRAGMENT_TAG);
        return true;
    }

    /**
     * Visitor view is for the signed-in owner's own content, not on TV, and only on N and later.
     */
    private boolean supportsVisitorView() {
        return isAuthenticatedUser() && !SmugSystemUtils.isTV() && !isGrantedContentView() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /**
     * Opens the overflow layout of the bottom sheet.
     */
    private void showOverflowBottomSheet() {
        showOverflowBottomSheet(false);
    }

    /**
     * Replaces any open sheet with one of three layouts: add, selection, or overflow (root or
     * folder). It computes which items to enable. Owner-only edits are off on the root and in
     * granted or TV views. While the badge preference is true the plain visitor item gives way to
     * the badged one. IllegalStateException from showing after state was saved is logged and
     * ignored.
     */
    private void showOverflowBottomSheet(boolean isAdd) {
        SmugBottomSheetDialogFragment existingFragment = (SmugBottomSheetDialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag(SmugBottomSheetDialogFragment.TAG);

        if (existingFragment != null) {
            existingFragment.dismiss();
        }

        SmugBottomSheetDialogFragment smugBottomSheetDialogFragment = new SmugBottomSheetDialogFragment();

        Bundle adGalleryBundle = new Bundle();
        adGalleryBundle.putString("bottom.sheet.location", "Folder");
        adGalleryBundle.putSerializable("bottom.sheet.resource", getNodeResourceRef());
        smugBottomSheetDialogFragment.setArguments(adGalleryBundle);

        boolean isNotEmptyHeaderView = !isEmptyHeaderView();
        boolean enableBookmark = isNotEmptyHeaderView;
        boolean enableVisitorView = isNotEmptyHeaderView;
        boolean enableQrCode = isNotEmptyHeaderView;
        boolean enableOffline = isNotEmptyHeaderView;

        if (!SmugSystemUtils.supportsOfflineContent()) {
            enableOffline = false;
        }

        boolean enableDelete;
        boolean enableMove;
        boolean enableEditSettings;
        boolean enableCover;
        if (isAuthenticatedUser() && !SmugSystemUtils.isTV() && !isGrantedContentView() && !isRootFolder()) {
            enableDelete = true;
            enableMove = true;
            enableEditSettings = true;
            enableCover = true;
        } else {
            enableDelete = false;
            enableMove = false;
            enableEditSettings = false;
            enableCover = false;
        }
        boolean shareVisitorBadge = SmugPreferences.getBoolean("overflow.badge.visitor.view", true);
        if (shareVisitorBadge) {
            enableVisitorView = false;
        }
        boolean enableOpenWebsite;
        boolean enableEditSort;
        boolean enableShareWebsite;
        if (isAuthenticatedUser() && !SmugSystemUtils.isTV() && !isGrantedContentView()) {
            enableOpenWebsite = true;
            enableEditSort = true;
            enableShareWebsite = true;
        } else {
            enableVisitorView = false;
            enableQrCode = false;
            enableOpenWebsite = false;
            enableEditSort = false;
            enableShareWebsite = false;
            shareVisitorBadge = false;
        }
        // only enable if supported
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N || !SmugUserFeatures.Companion.qrCodesEnabled()) {
            enableQrCode = false;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            enableVisitorView = false;
        }

        boolean tvMode = SmugSystemUtils.isTV();
        if (tvMode) {
            enableOffline = false;
            enableBookmark = false;
        }

        boolean enableMultiSelect = !tvMode;

        //uploadx
        boolean enableUploadAwesome = SmugFeatureFlags.getInstance().get(SmugFeatureFlags.FEATURE_UPLOADX_ENABLED, SmugFeatureFlags.FEATURE_UPLOADX_ENABLED_DEFAULT);

        String title = getTitle();
        if (mUser != null) {
            title = UserDataMediator.getUserName(mUser);
        }

        if (isAdd) {
            try {
                smugBottomSheetDialogFragment.setBottomSheet(new SmugBottomSheet()
                        .setTitle(getString(R.string.menu_add))
                        .setNodeType(Resource.Type.Folder)
                        .setListener(this)
                        .setAccountOwner(isAuthenticatedUser() && !isGrantedContentView())
                        .addItem(SmugBottomSheet.ItemType.UPLOAD_PHOTOS, true, false, false, true)
                        .addItem(SmugBottomSheet.ItemType.ADD_FROM_CAMERA, enableUploadAwesome, false, false, true)
                        .addItem(SmugBottomSheet.ItemType.CREATE_GALLERY, true, false, false, true)
                        .addItem(SmugBottomSheet.ItemType.CREATE_FOLDER, true, false, false, true));
                smugBottomSheetDialogFragment.show(getActivity().getSupportFragmentManager(), SmugBottomSheetDialogFragment.TAG);
            } catch (IllegalStateException e) {
                SmugLog.log(e);
            }
        } else if (isMultiSelect()) {
            if (getAdapter() != null) {
                if (isRootFolder() && isAuthenticatedUser()) {
                    enableMove = true;
                    enableDelete = true;
                }
                try {
                    smugBottomSheetDialogFragment.setBottomSheet(new SmugBottomSheet()
                            .setTitle(title)
                            .setNodeType(Resource.Type.Folder)
                            .setListener(this)
                            .setMultiselect(true)
                            .setAccountOwner(isAuthenticatedUser() && !isGrantedContentView())
                            .addItem(SmugBottomSheet.ItemType.MOVE_NODE, enableMove, false, false, true)
                            .addItem(SmugBottomSheet.ItemType.DELETE_MULTI, enableDelete, false, false, true));
                    smugBottomSheetDialogFragment.show(getActivity().getSupportFragmentManager(), SmugBottomSheetDialogFragment.TAG);
                } catch (IllegalStateException e) {
                    SmugLog.log(e);
                }
            } else {
                disableMultiSelect();
            }
        } else {
            // The root sheet has no folder-only items such as edit details, move, cover, bookmark,
            // offline or delete.
            if (isRootFolder() && !isSpecialFolderView()) {
                try {
                    if (enableOffline) {
                        SmugFeatureFlags.getInstance().get(SmugFeatureFlags.FEATURE_ENABLE_OFFLINE_ROOT, SmugFeatureFlags.FEATURE_ENABLE_OFFLINE_ROOT_DEFAULT);
                    }
                    smugBottomSheetDialogFragment.setBottomSheet(new SmugBottomSheet()
                            .setTitle(title)
                            .setNodeType(Resource.Type.Folder)
                            .setRootFolder(true)
                            .setListener(this)
                            .setAccountOwner(isAuthenticatedUser() && !isGrantedContentView())
                            .addItem(SmugBottomSheet.ItemType.MULTI_SELECT, enableMultiSelect, false, false, true)
                            .addItem(SmugBottomSheet.ItemType.GENERATE_QR_CODE, enableQrCode, false, false, true)
                            .addItem(SmugBottomSheet.ItemType.VIEW_NODE_VISITOR_VIEW, enableVisitorView, false, false, true)
                            .addItem(SmugBottomSheet.ItemType.VIEW_NODE_VISITOR_VIEW_BADGED, shareVisitorBadge, false, false, true)
                            .addItem(SmugBottomSheet.ItemType.OPEN_MY_WEBSITE, enableOpenWebsite, false, false, true)
                            .addItem(SmugBottomSheet.ItemType.SHARE_MY_WEBSITE, enableShareWebsite, false, false, true)
                            .addItem(SmugBottomSheet.ItemType.EDIT_SORT, enableEditSort, false, false, true));
                    smugBottomSheetDialogFragment.show(getActivity().getSupportFragmentManager(), SmugBottomSheetDialogFragment.TAG);
                } catch (IllegalStateException e) {
                    SmugLog.log(e);
                }
            } else {
                try {
                    smugBottomSheetDialogFragment.setBottomSheet(new SmugBottomSheet()
                            .setTitle(title)
                            .setNodeType(Resource.Type.Folder)
                            .setListener(this)
                            .setAccountOwner(isAuthenticatedUser() && !isGrantedContentView())
                            .addItem(SmugBottomSheet.ItemType.MULTI_SELECT, enableMultiSelect, false, false, true)
                            .addItem(SmugBottomSheet.ItemType.PLAY_SLIDESHOW, true, false, false, true)
                            .addItem(SmugBottomSheet.ItemType.GENERATE_QR_CODE, enableQrCode, false, false, true)
                            .addItem(SmugBottomSheet.ItemType.VIEW_NODE_VISITOR_VIEW, enableVisitorView, false, false, true)
                            .addItem(SmugBottomSheet.ItemType.VIEW_NODE_VISITOR_VIEW_BADGED, shareVisitorBadge, false, false, true)
                            .addItem(SmugBottomSheet.ItemType.EDIT_DETAILS, enableEditSettings, false, false, true)
                            .addItem(SmugBottomSheet.ItemType.EDIT_SORT, enableEditSort, false, false, true)
                            .addItem(SmugBottomSheet.ItemType.MOVE_NODE, enableMove, false, false, true)
                            .addItem(SmugBottomSheet.ItemType.NODE_FEATURE_IMAGE, enableCover, false, false, true)
                            .addItem(SmugBottomSheet.ItemType.BOOKMARK, enableBookmark, isFavorite(), false, false)
                            .addItem(SmugBottomSheet.ItemType.OFFLINE, enableOffline, isOfflined(), false, false)
                            .addItem(SmugBottomSheet.ItemType.DELETE, enableDelete, false, false, true));
                    smugBottomSheetDialogFragment.show(getActivity().getSupportFragmentManager(), SmugBottomSheetDialogFragment.TAG);
                } catch (IllegalStateException e) {
                    SmugLog.log(e);
                }
            }
        }
    }

    /**
     * Handles bottom-sheet choices. OFFLINE and BOOKMARK return the state they switch to; the root
     * offline case returns true before its confirmation dialog is answered. Other handled items
     * return true, except the first five cases, which break to false.
     */
    @Override
    public boolean onSheetItemClick(SmugBottomSheet.ItemType itemType) {
        switch (itemType) {
            case UPLOAD_PHOTOS: {
                SmugAnalyticsUtil.uploadStart(isRootFolder() ? SmugAnalyticsUtil.ScreenName.HOME : SmugAnalyticsUtil.ScreenName.FOLDER,
                        "Create Button");
                SmugAnalyticsUtil.addItemSelected("Upload Photos", isRootFolder() ? SmugAnalyticsUtil.ScreenName.HOME : SmugAnalyticsUtil.ScreenName.FOLDER);
                onUpload(isRootFolder() ? "Home" : "Folder");
            }
            break;
            case CREATE_GALLERY: {
                onNewNode(Resource.Type.Album, isRootFolder() ? "Home" : "Folder");
                SmugAnalyticsUtil.addItemSelected("New Gallery", isRootFolder() ? SmugAnalyticsUtil.ScreenName.HOME : SmugAnalyticsUtil.ScreenName.FOLDER);
            }
            break;
            case CREATE_FOLDER: {
                onNewNode(Resource.Type.Folder, isRootFolder() ? "Home" : "Folder");
                SmugAnalyticsUtil.addItemSelected("New Folder", isRootFolder() ? SmugAnalyticsUtil.ScreenName.HOME : SmugAnalyticsUtil.ScreenName.FOLDER);
            }
            break;
            // Starts selection mode with nothing selected; the toolbar appears with the first
            // selection.
            case MULTI_SELECT: {
                SmugAnalyticsUtil.actionBarMenuClick(isRootFolder() ? SmugAnalyticsUtil.ScreenName.HOME : SmugAnalyticsUtil.ScreenName.FOLDER,
                        "Multi-Select", "Folder", mFolder);
                SmugAnalyticsUtil.multiselectStart(getNickName(), "Folder", "Folder", 1, getNodeResourceRef());
                enableMultiSelect();
            }
            break;
            // Logs the move as a selection move or a single-folder move, then opens the folder
            // chooser, whose result arrives in onChooserResult.
            case MOVE_NODE: {
                if (isMultiSelect()) {
                    SmugFolderViewHolder.Adapter adapter = getAdapter();
                    if (adapter != null) {
                        SmugAnalyticsUtil.multiselectMenuClick(getAccount().getNickName(), "Move",
                                isRootFolder() ? "Home" : "Folder",
                                adapter.getSelection().size(), getNodeResourceRef());
                        SmugAnalyticsUtil.collectMoveStart(getAccount().getNickName(), SmugAnalyticsUtil.getNodeMoveType(adapter.getSelection()), "Folder",
                                adapter.getSelection().size(), mFolder, true);
                    }
                } else {
                    SmugAnalyticsUtil.actionBarMenuClick(isRootFolder() ? SmugAnalyticsUtil.ScreenName.HOME : SmugAnalyticsUtil.ScreenName.FOLDER,
                            "Move", "Folder", mFolder);
                    SmugAnalyticsUtil.collectMoveStart(getAccount().getNickName(), "Folders", "Folder",
                            1, mFolder, true);
                }
                launchFolderChooser();
            }
            return true;
            case NODE_FEATURE_IMAGE: {
                SmugAnalyticsUtil.nodeSettingsTrackEvent("Start Feature Image", mFolder, "Overflow");
                SmugAnalyticsUtil.actionBarMenuClick(isRootFolder() ? SmugAnalyticsUtil.ScreenName.HOME : SmugAnalyticsUtil.ScreenName.FOLDER,
                        "Update Folder Feature Image", "Folder", mFolder);
                // A private folder is passed to the image chooser as not public.
                boolean isPublic = !"Private".equals(mFolder.get("Privacy"));
                SmugChooserData data = new SmugChooserData(SmugChooserData.IMAGE_SELECT_TYPE.FOLDER_FEATURE_PHOTO,
                        getString(R.string.edit_create_node_set_feature_image), true, isPublic, mFolder);
                SmugChooserActivity.startChooserActivity(getActivity(), data, "Overflow", mFolder.getId(), null,
                        true, mFolder.getString("Name"));
            }
            break;
            case OFFLINE: {
                boolean startOffline = !isOfflined();
                // Taking the whole root offline asks first; the yes answer arrives in onDialogYes
                // as OFFLINE_ROOT_DIALOG_ID.
                if (startOffline && isRootFolder()) {
                    // confirm that they want to offline all the content
                    if (getBaseActivity() != null) {
                        showYesNoFragment(OFFLINE_ROOT_DIALOG_ID, getBaseActivity().getResources().getString(R.string.folder_offline_warning));
                    }
                } else {
                    toggleCurrentFolderOffline();
                    SmugAnalyticsUtil.actionBarMenuClick(isRootFolder() ? SmugAnalyticsUtil.ScreenName.HOME : SmugAnalyticsUtil.ScreenName.FOLDER,
                            "Offline", "Folder", mFolder);
                }
                return startOffline;
            }
            case BOOKMARK: {
                // The new state is read before the toggle, which runs in the background.
                boolean addFavorite = !isFavorite();
                toggleCurrentFolderFavorite();
                SmugAnalyticsUtil.actionBarMenuClick(isRootFolder() ? SmugAnalyticsUtil.ScreenName.HOME : SmugAnalyticsUtil.ScreenName.FOLDER,
                        "Favorite", "Folder", mFolder);
                return addFavorite;
            }
            case SHARE_LINK: {
                shareUrlLink();
                SmugAnalyticsUtil.actionBarMenuClick(isRootFolder() ? SmugAnalyticsUtil.ScreenName.HOME : SmugAnalyticsUtil.ScreenName.FOLDER,
                        "Share Link", "Folder", mFolder);
            }
            return true;
            case PLAY_SLIDESHOW: {
                startSlideShow();
                SmugAnalyticsUtil.actionBarMenuClick(isRootFolder() ? SmugAnalyticsUtil.ScreenName.HOME : SmugAnalyticsUtil.ScreenName.FOLDER,
                        "Slideshow", "Folder", mFolder);

                SmugResourceReference node = getNodeResourceRef();
                SmugAnalyticsUtil.slideshowStart(isRootFolder() ? SmugAnalyticsUtil.ScreenName.HOME : SmugAnalyticsUtil.ScreenName.FOLDER, node);
            }
            return true;
            case EDIT_DETAILS:
                startEditSettings();
                SmugAnalyticsUtil.actionBarMenuClick(isRootFolder() ? SmugAnalyticsUtil.ScreenName.HOME : SmugAnalyticsUtil.ScreenName.FOLDER,
                        "Edit Folder Settings", "Folder", mFolder);
                return true;
            case EDIT_SORT:
                startEditSort();
                SmugAnalyticsUtil.actionBarMenuClick(isRootFolder() ? SmugAnalyticsUtil.ScreenName.HOME : SmugAnalyticsUtil.ScreenName.FOLDER,
                        "Edit Sort", "Folder", mFolder);
                return true;
            case DELETE: {
                if (getBaseActivity() != null) {
                    showYesNoFragment(DELETE_YESNO_DIALOG_ID, getBaseActivity().getResources().getString(R.string.confirm_folder_delete));
                }
            }
            return true;
            case OPEN_MY_WEBSITE: {
                openMyWebsite();
            }
            return true;
            case SHARE_MY_WEBSITE: {
                shareMyWebsite();
            }
            return true;
            case DELETE_MULTI: {
                if (getBaseActivity() != null) {
                    SmugFolderViewHolder.Adapter adapter = getAdapter();
                    if (isMultiSelect() && adapter != null) {
                        showYesNoFragment(DELETE_MULTI_YESNO_DIALOG_ID, getBaseActivity().getResources().getString(R.string.confirm_multi_delete));
                        SmugAnalyticsUtil.multiselectMenuClick(getAccount().getNickName(), "Delete",
                                isRootFolder() ? "Home" : "Folder",
                                adapter.getSelection().size(), getNodeResourceRef());
                    }
                }
            }
            return true;
            // Camera pairing needs the feature for this user; otherwise an upgrade message is
            // shown. Inside a folder, pairing is started with that folder.
            case ADD_FROM_CAMERA:
                if (SmugUserFeatures.Companion.cameraConnectionsEnabled()) {
                    if (isRootFolder()) {
                        SmugCameraPairingActivity.start(requireContext());
                    } else {
                        // Start camera pairing with the folder prefilled
                        SmugCameraPairingActivity.start(requireContext(), mFolder);
                    }
                } else {
                    getBaseActivity().showMessageDialogFragment(CAMERA_CONNECTIONS_UPGRADE_DIALOG_ID,
                            getString(R.string.upgrade_required),
                            getString(R.string.upgrade_required_dialog_contents),
                            R.string.ok,
                            -1,
                            -1);
                }
                return true;
            case GENERATE_QR_CODE:
                SmugAnalyticsUtil.actionBarMenuClick(isRootFolder() ? SmugAnalyticsUtil.ScreenName.HOME : SmugAnalyticsUtil.ScreenName.FOLDER,
                        "Generate QR Code", "Folder", mFolder);
                // Private folders get an explanation instead of a QR code; the root skips this
                // check.
                if (!isRootFolder()) {
                    if ("Private".equals(mFolder.getString("Privacy"))) {
                        SmugAnalyticsUtil.qrCodePrivateStart(isRootFolder() ? SmugAnalyticsUtil.ScreenName.HOME : SmugAnalyticsUtil.ScreenName.FOLDER);
                        SmugBaseActivity baseActivity = getBaseActivity();
                        if (baseActivity != null) {
                            baseActivity.showMessageDialogFragment(PRIVATE_QR_CODE_DIALOG_ID,
                                    baseActivity.getResources().getString(R.string.generate_qr_code_private_title),
                                    baseActivity.getResources().getString(R.string.generate_qr_code_private_folder_message),
                                    -1,
                                    -1,
                                    R.string.gotit);
                        }
                        return true;
                    }
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // The root encodes the user's website and needs mUser; a folder encodes its
                    // own WebUri with the same owner-name fallback as the gallery cards.
                    if (isRootFolder()) {
                        if (mUser == null) {
                            SmugLog.log("User was null when trying to generate website QR code");
                            Toast.makeText(getActivity(), R.string.error_data, Toast.LENGTH_SHORT).show();
                            return true;
                        }
                        SmugQRCodeActivity
                                .Companion.startActivity(getActivity(), mUser.getString("WebUri"),
                                getString(R.string.settings_website),
                                getString(R.string.qr_code_owner_name, mUser.getString("Name")),
                                getString(R.string.qr_code_website_prompt),
                                "Site");
                    } else {
                        SmugResourceReference usRef = UserDataMediator.getUserRefBlocking(getNickName());
                        String name = usRef != null ? usRef.getString("Name") : null;
                        if (name == null) {
                            name = getNodeOwnerNickName();
                        }
                        if (name == null) {
                            name = getNickName();
                        }
                        SmugQRCodeActivity
                                .Companion.startActivity(getActivity(), mFolder.getString("WebUri"),
                                getString(R.string.qr_code_folder_name, getTitle()),
                                getString(R.string.qr_code_owner_name, name),
                                getString(R.string.qr_code_folder_prompt),
                                "Folder");
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.error_data, Toast.LENGTH_SHORT).show();
                }
                return true;
            case VIEW_NODE_VISITOR_VIEW:
            case VIEW_NODE_VISITOR_VIEW_BADGED:
                SmugAnalyticsUtil.actionBarMenuClick(isRootFolder() ? SmugAnalyticsUtil.ScreenName.HOME : SmugAnalyticsUtil.ScreenName.FOLDER,
                        "Visitor View", "Folder", mFolder);
                // Private folders get an explanation instead of the visitor view; otherwise the
                // root's or this folder's WebUri opens in the visitor web view.
                if (!isRootFolder()) {
                    if ("Private".equals(mFolder.getString("Privacy"))) {
                        SmugAnalyticsUtil.visitorViewPrivateStart(isRootFolder() ? SmugAnalyticsUtil.ScreenName.HOME : SmugAnalyticsUtil.ScreenName.FOLDER);
                        SmugBaseActivity baseActivity = getBaseActivity();
                        if (baseActivity != null) {
                            baseActivity.showMessageDialogFragment(PRIVATE_VISITOR_VIEW_DIALOG_ID,
                                    baseActivity.getResources().getString(R.string.generate_qr_code_private_title),
                                    baseActivity.getResources().getString(R.string.visitor_view_private_folder_message),
                                    -1,
                                    -1,
                                    R.string.gotit);
                        }
                        return true;
                    }
                }
                SmugResourceReference nodeReference = isRootFolder() ? mUser : mFolder;
                String url = nodeReference.getString("WebUri");
                SmugVisitorWebViewActivity.Companion.startActivity(getActivity(), url, isRootFolder() ? getString(R.string.visitor_banner_website) : getString(R.string.visitor_banner_folder));
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * Opens the signed-in user's website in a viewer, looking up the user with a blocking call.
     */
    private void openMyWebsite() {
        SmugAccount account = SmugAccount.getInstance();
        SmugResourceReference userReference = UserDataMediator.getUserRefBlocking(account.getNickName());
        String url = userReference.getString("WebUri");

        SmugAnalyticsUtil.actionBarMenuClick(SmugAnalyticsUtil.ScreenName.HOME, "Open Website",
                "Folder", mFolder);
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Shares the signed-in user's website URL, or shows a data error if it has none.
     */
    private void shareMyWebsite() {
        SmugAccount account = SmugAccount.getInstance();
        SmugResourceReference userReference = UserDataMediator.getUserRefBlocking(account.getNickName());
        String url = userReference.getString("WebUri");
        if (url != null) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, url);

            SmugAnalyticsUtil.actionBarMenuClick(SmugAnalyticsUtil.ScreenName.HOME, "Share Website",
                    "Folder", mFolder);
            IntentSender intentSender = SmugShareReceiver.getIntentSenderForShare(requireActivity(), account,
                    userReference, SmugAnalyticsUtil.ScreenName.HOME, url, intent);
            requireActivity().startActivity(Intent.createChooser(intent,
                    requireActivity().getResources().getString(R.string.menu_share_url),
                    intentSender));
        } else {
            Toast.makeText(requireContext(), R.string.error_data, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reordering by drag is offered only to the signed-in owner, outside granted, TV and chooser
     * views.
     */
    private boolean supportsDragDrop() {
        return isAuthenticatedUser() && !isGrantedContentView() &&
                !SmugSystemUtils.isTV() && !isChooserView();
    }

    /**
     * Returns the list unchanged; subclasses can override it to filter what the grid shows.
     */
    public List<SmugResourceReference> filterFolderChildren(List<SmugResourceReference> children) {
        return children;
    }

    /**
     * Passed to the edit/create screens as their action text; null here.
     */
    public String getEditCreateActionText() {
        return null;
    }
}
