package com.garnolin.android.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.garnolin.android.R;
import com.garnolin.android.SmugApplication;
import com.garnolin.android.activities.SmugBaseActivity;
import com.garnolin.android.activities.SmugBaseToolbarActivity;
import com.garnolin.android.activities.SmugCameraPairingActivity;
import com.garnolin.android.activities.SmugCastActivity;
import com.garnolin.android.activities.SmugChooserActivity;
import com.garnolin.android.activities.SmugChooserAlbumActivity;
import com.garnolin.android.activities.SmugGalleryStatsActivity;
import com.garnolin.android.activities.SmugLightboxActivity;
import com.garnolin.android.activities.SmugLocalChooserActivity;
import com.garnolin.android.activities.SmugProgressActivity;
import com.garnolin.android.activities.SmugQRCodeActivity;
import com.garnolin.android.activities.SmugSearchActivity;
import com.garnolin.android.activities.SmugVisitorWebViewActivity;
import com.garnolin.android.adapters.SmugAlbumViewHolder;
import com.garnolin.android.adapters.SmugAlbumViewHolder.Adapter;
import com.garnolin.android.analytics.SmugAnalyticsUtil;
import com.garnolin.android.analytics.SmugShareReceiver;
import com.garnolin.android.api.SmugAPIHelper;
import com.garnolin.android.api.SmugImageOperations;
import com.garnolin.android.data.AlbumDataMediator;
import com.garnolin.android.data.FolderDataMediator;
import com.garnolin.android.data.ImageDataMediator;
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
import com.garnolin.android.tasks.SmugCheckExportSizeTask;
import com.garnolin.android.tasks.SmugCreateStoryTask;
import com.garnolin.android.tasks.SmugDeleteImageTask;
import com.garnolin.android.tasks.SmugDeleteNodesTask;
import com.garnolin.android.tasks.SmugDownloadPasswordTask;
import com.garnolin.android.tasks.SmugEditCreateNodeTask;
import com.garnolin.android.tasks.SmugLoadGallerySettingsTask;
import com.garnolin.android.tasks.SmugLoadImageViewHelper;
import com.garnolin.android.tasks.SmugLoadImagesTask;
import com.garnolin.android.tasks.SmugLoadNodeSettingsTask;
import com.garnolin.android.tasks.SmugLoadSortTask;
import com.garnolin.android.tasks.SmugMoveCollectImagesTask;
import com.garnolin.android.tasks.SmugMoveNodeTask;
import com.garnolin.android.tasks.SmugPrefetchThumbnailsTask;
import com.garnolin.android.tasks.SmugSessionCookieTask;
import com.garnolin.android.tasks.SmugShareImageTask;
import com.garnolin.android.tasks.SmugStartSlideshowTask;
import com.garnolin.android.utils.SmugCryptoUtils;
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
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Fragment for the Album view
 */
public class SmugAlbumFragment extends SmugBaseFragment
        implements ISwipeRefreshFragment, SmugSyncProgress.OfflineListener, SmugSyncProgress.OfflineAlbumListener, SmugSyncProgress.UnofflineAlbumListener, SmugBaseFragment.SyncProgressListener, SmugBaseFragment.ResourceNodeFragment, SMDataMediator.ReferenceListener, SmugBottomSheet.SheetListener, SmugSortDialogFragment.Listener, SmugPasswordDialogFragment.Listener {

    /**
     * Also the prefix for the retained-state keys below and, followed by the album URI, the tag
     * returned by getTagName.
     */
    public static final String FRAGMENT_TAG = "SmugAlbumFragment";
    /**
     * Joined with getURI() to key the adapter in getRetainedObjects(), so each album keeps its own
     * adapter across recreation; refresh removes this entry to force a network reload.
     */
    private static final String PERSIST_ADAPTER = FRAGMENT_TAG + "Adapter";
    /**
     * Key for the grid layout manager's saved scroll state.
     */
    private static final String PERSIST_RECYCLER_STATE = FRAGMENT_TAG + "RecyclerState";
    /**
     * Key for whether multi-select was on when state was saved; onCreateView calls
     * enableMultiSelect when the saved Bundle holds true.
     */
    private static final String PERSIST_MULTISELECT = FRAGMENT_TAG + "MultiSelect";

    /**
     * Dialog IDs passed to showYesNoFragment or showMessageDialogFragment and matched in
     * onDialogYes; DELETE_YESNO_DIALOG_ID confirms deleting the whole gallery, while DIALOG_DELETE
     * confirms deleting the selected photos.
     */
    private static final int DELETE_YESNO_DIALOG_ID = 10;
    private static final int DIALOG_DELETE = 1;
    /**
     * The three export warnings: a yes on LARGE or LOWSPACE goes straight to
     * onExportAfterSizeChecks, a yes on NOWIFI reruns onExportAfterPermissionChecks with the Wi-Fi
     * question turned off.
     */
    private static final int DIALOG_EXPORT_LARGE = 2;
    private static final int DIALOG_EXPORT_LOWSPACE = 3;
    private static final int DIALOG_EXPORT_NOWIFI = 4;
    /**
     * Information-only dialogs telling the user that a private gallery has no QR code or visitor
     * view; onDialogYes does not act on these IDs.
     */
    private static final int DIALOG_PRIVATE_QR_CODE = 5;
    private static final int DIALOG_PRIVATE_VISITOR_VIEW = 6;
    /**
     * Shown when Add from Camera is picked but the account lacks the camera-connections feature.
     */
    private static final int CAMERA_CONNECTIONS_UPGRADE_DIALOG_ID = 7;

    /**
     * Milliseconds onAlbumEdit waits before reloading the images after an edit changed watermarks,
     * so with 5000 the reload starts five seconds after the edit finishes.
     */
    public static int DELAYED_IMAGE_REFRESH_FOR_WATERMARKS = 5000;

    //album reference
    private SmugResourceReference mAlbum;

    /**
     * True between enableMultiSelect and disableMultiSelect; the tap, menu, bottom-sheet and
     * back-press paths all read it to choose between selection and normal behaviour.
     */
    private boolean mIsMultiselect;

    /**
     * Values tested through isViewOfType: TYPE_GRANTS marks content shared with the viewer (see
     * isGrantedContentView), and TYPE_GARNOLIN_FILMS changes the column count, the header scrim,
     * the menus and multi-select rules.
     */
    public static final String TYPE_ALBUMS = "type.albums";
    public static final String TYPE_GRANTS = "type.grants";
    public static final String TYPE_GARNOLIN_FILMS = "type.garnolin.films";
    /**
     * Argument flag; on a fresh start onActivityCreated removes it and begins an upload, so the
     * same arguments cannot trigger the upload a second time.
     */
    public static final String PROPERTY_START_UPLOAD = "start.upload";
    /**
     * Shared-element transition name given to the thumbnail grid.
     */
    public static final String TRANSITION_THUMBNAILS = "transition.thumbnails";

    /**
     * Set by initHeaderImage when no display-size header bitmap was cached; the next populate
     * loads the full image and clears it, so the load happens once per created view.
     */
    private boolean mLoadHeaderImageOnPopulate;

    //view references
    private DragSelectRecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeLayout;
    /**
     * Parallax header handed to the adapter as its first row; it is reset whenever the adapter,
     * selection mode or item count changes.
     */
    protected ParallaxHeader mHeader;
    /**
     * Bottom toolbar for multi-select actions; a layout listener pads the swipe layout by its
     * height while it is visible.
     */
    private Toolbar mMultiselectToolbar;

    //scroll listener for header parallax view (must be removed on multi-select toggle)
    private RecyclerView.OnScrollListener mHeaderScrollListener;
    // Keep a reference to this snackbar in order to dismiss it on pause
    private Snackbar mSnackbar;

    // Item touch helper for drag and drop
    private SmugDragDropRecyclerViewHelper mItemTouchHelperCallback;
    /**
     * Only created when supportsDragDrop(); onCreateView detaches any earlier helper before
     * attaching a new one, so a recreated view does not keep the old helper on the grid.
     */
    private ItemTouchHelper mItemTouchHelper;

    //timer for showing the delayed load progress
    private Timer mLoadProgressTimer;

    /* SmugBaseFragment overrides */

    @Override
    protected ViewGroup getScrimViewGroupForStatusBarFix() {
        // Null before the view exists or after it is destroyed; checkNothingAvailableMessage and
        // showScrims skip the scrim in that case.
        if (getView() != null) {
            return (ViewGroup) getView().findViewById(R.id.topScrim);
        }
        return null;
    }

    /**
     * Register for sync progress and data changes.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // connectSyncProgress reaches the sync progress through getBaseActivity(), so it runs
        // after super.onAttach; both registrations are undone in onDetach and cover the whole
        // attached lifetime, including view recreation.
        connectSyncProgress();
        SMDataMediator.addReferenceListener(this);
    }

    @Override
    public void onDetach() {
        // Unregistered before super.onDetach while the activity is still reachable;
        // disconnectSyncProgress does nothing when getBaseActivity() returns null.
        SMDataMediator.removeReferenceListener(this);
        disconnectSyncProgress();

        // Stops the spinner and drops the reference; the delayed-spinner runnable, the
        // notification listener and the multi-select code all check mSwipeLayout for null, so late
        // callbacks leave it alone.
        if (mSwipeLayout != null) {
            mSwipeLayout.setRefreshing(false);
            mSwipeLayout = null;
        }

        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        // A bottom sheet dialog can outlive this view; clearing its listener keeps item clicks
        // from reaching a fragment that has no views, and onResume sets the listener back.
        SmugBaseActivity activity = getBaseActivity();
        if (activity != null) {
            SmugBottomSheetDialogFragment oldDialog = (SmugBottomSheetDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(SmugBottomSheetDialogFragment.TAG);
            if (oldDialog != null) {
                SmugBottomSheet bottomSheet = oldDialog.getBottomSheet();
                if (bottomSheet != null) {
                    bottomSheet.setListener(null);
                }
            }
        }

        // Removes the notification-bar listener added in onCreateView so it stops changing the
        // margins of the old swipe layout.
        if (activity instanceof SmugBaseToolbarActivity) {
            ((SmugBaseToolbarActivity) activity).removeNotificationListener(mNotificationListener);
        }

        // Disconnects the adapter and detaches it from the grid; the same adapter object can still
        // sit in getRetainedObjects() and be reattached by the next populate.
        if (mRecyclerView != null) {
            Adapter adapter = getAdapter();
            if (adapter != null) {
                adapter.disconnect();
                mRecyclerView.setAdapter((DragSelectRecyclerViewAdapter) null);
            }
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        if (mSnackbar != null) {
            mSnackbar.dismiss();
        }
        // Reports the screen to analytics on each pause, with the album reference and the
        // nickname.
        SmugAnalyticsUtil.rotationChangeEvent(SmugAlbumFragment.this,getNodeResourceRef(), SmugAnalyticsUtil.ScreenName.ALBUM,getNickName());
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Clears the action-bar title because the header shows the album name, rebuilds the menu,
        // and re-attaches this fragment as listener of any bottom sheet that survived recreation,
        // reversing what onDestroyView did.
        SmugBaseActivity activity = getBaseActivity();
        if (activity != null) {
            if (activity.getSupportActionBar() != null) {
                activity.getSupportActionBar().setTitle("");
            }

            activity.invalidateOptionsMenu();
            SmugBottomSheetDialogFragment oldDialog = (SmugBottomSheetDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(SmugBottomSheetDialogFragment.TAG);
            if (oldDialog != null) {
                SmugBottomSheet bottomSheet = oldDialog.getBottomSheet();
                if (bottomSheet != null) {
                    bottomSheet.setListener(this);
                }
            }
        }

        SmugShareReceiver.checkForShareClose();
    }

    @Override
    public void onSaveInstanceState(Bundle savedState) {
        super.onSaveInstanceState(savedState);

        // Only saved while the view exists; the cast holds because onCreateView installs a
        // GridLayoutManager before it can return early.
        if (mRecyclerView != null) {
            //cache multiselect state and recycler view state
            Parcelable recyclerState = ((GridLayoutManager) mRecyclerView.getLayoutManager()).onSaveInstanceState();
            savedState.putParcelable(PERSIST_RECYCLER_STATE, recyclerState);

            //if this actionbar is in multiselect mode, save that
            savedState.putBoolean(PERSIST_MULTISELECT, isMultiSelect());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //if our fragment wasn't created or wasn't recreated properly, just return
        if (mRecyclerView != null && mAlbum == null) {
            // A view with no album means onCreateView found no album for the database ID and
            // returned early, so the activity is closed instead of showing an empty screen.
            getBaseActivity().finish();
            return;
        }

        if (savedInstanceState != null) {
            if (mRecyclerView != null) {
                // On recreation the scroll position is read from the retained objects and
                // restored, then the header is reset after the scroll change.
                Parcelable recyclerState = (Parcelable) getRetainedObjects().get(PERSIST_RECYCLER_STATE);
                if (recyclerState != null) {
                    mRecyclerView.getLayoutManager().onRestoreInstanceState(recyclerState);
                    if (mHeader != null) {
                        mHeader.reset();
                    }
                }
            }
        } else {
            // First start only: the start-upload argument launches the onboarding upload, and
            // removing it keeps the same arguments from starting it again.
            if (getArguments().getBoolean(PROPERTY_START_UPLOAD, false)) {
                getArguments().remove(PROPERTY_START_UPLOAD);
                SmugAnalyticsUtil.uploadStart(SmugAnalyticsUtil.ScreenName.ALBUM, "Onboarding");
                onUpload("Onboarding");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // Without this the fragment does not take part in onCreateOptionsMenu and
        // onPrepareOptionsMenu.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedState) {
        final View view = inflater.inflate(R.layout.fragment_album, container, false);

        //on refresh we want to reload the data of the current album
        mSwipeLayout = view.findViewById(R.id.swipeRefresh);
        SmugDisplayUtils.initSwipeRefreshLayout(mSwipeLayout);
        // Pull-to-refresh drops the retained adapter and reloads the album through refresh(), then
        // records the refresh for analytics.
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                refresh();
                SmugAnalyticsUtil.refreshPullToRefresh(SmugAnalyticsUtil.ScreenName.ALBUM, mAlbum);
            }
        });

        mMultiselectToolbar = view.findViewById(R.id.multiselectToolbar);
        // Items of the multi-select toolbar go through the same switch in onOptionsItemSelected as
        // the action bar, so share and export behave the same from both.
        mMultiselectToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return onOptionsItemSelected(item);
            }
        });
        // Runs after each layout pass: while the multi-select toolbar is visible the swipe layout
        // gets bottom padding equal to its height, e.g. a 56-pixel toolbar gives 56 pixels of
        // padding, and a hidden toolbar gives 0.
        mMultiselectToolbar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (mSwipeLayout != null) {
                    if (mMultiselectToolbar.getVisibility() == View.VISIBLE) {
                        mSwipeLayout.setPadding(0, 0, 0, mMultiselectToolbar.getHeight());
                    } else {
                        mSwipeLayout.setPadding(0, 0, 0, 0);
                    }
                }
            }
        });

        //set recyclerView up
        mRecyclerView = view.findViewById(R.id.recyclerView);
        // Hidden until setAdapter fills it, so the grid does not show empty while the images load.
        mRecyclerView.setVisibility(View.GONE);
        mRecyclerView.setHasFixedSize(SmugDisplayUtils.RECYCLER_VIEW_FIXED_SIZE);
        mRecyclerView.setItemViewCacheSize(SmugDisplayUtils.RECYCLER_VIEW_CACHE_SIZE);

        // The films view drops one column only when there are at least four, e.g. 4 becomes 3 and
        // 5 becomes 4, while 3 stays 3.
        int columnCount = SmugDisplayUtils.getThumbnailColumnCount();

        if (isViewOfType(SmugAlbumFragment.TYPE_GARNOLIN_FILMS) && columnCount >= 4) {
            columnCount--;
        }

        final GridLayoutManager manager = new GridLayoutManager(getBaseActivity(), columnCount);
        mRecyclerView.setLayoutManager(manager);

        //start prefetcher via RecyclerView listener
        mRecyclerView.addOnScrollListener(new SmugPrefetchOnScrollListener(this));

        ViewCompat.setTransitionName(mRecyclerView, TRANSITION_THUMBNAILS);

        // Inflated against the container for its layout params but not attached; setAdapter later
        // gives it to the adapter as the header row.
        mHeader = (ParallaxHeader) getBaseActivity().getLayoutInflater().inflate(R.layout.fragment_node_header, container, false);

        // The films view swaps in its own bottom scrim drawable on the header.
        if (isViewOfType(TYPE_GARNOLIN_FILMS)) {
            View bottomScrim = mHeader.findViewById(R.id.bottomScrim);
            if (bottomScrim != null) {
                bottomScrim.setBackground(AppCompatResources.getDrawable(SmugApplication.getStaticContext(), R.drawable.scrim_garnolin_films_header_bottom));
            }
        }

        // Fixed header height from resources; increaseHeaderSizeForCutout may enlarge it
        // afterwards for display cutouts.
        int headerHeight = getResources().getDimensionPixelSize(R.dimen.heading_album_height);
        mHeader.getLayoutParams().height = headerHeight;

        // Take into account notifications changing the layout
        if (getBaseActivity() instanceof SmugBaseToolbarActivity) {
            // Upload and outage banners in the activity push content down: the listener sums the
            // heights of the visible ones into the swipe layout's top margin, e.g. a 48-pixel
            // upload bar plus a 40-pixel outage bar gives 88, and no banners gives 0.
            final View uploadLayout = getBaseActivity().findViewById(R.id.upload_notification_layout);
            final View outageLayout = getBaseActivity().findViewById(R.id.outage_notification_layout);

            // Returns early when the swipe layout or the activity is gone, since the listener
            // stays registered until onDestroyView.
            mNotificationListener = (boolean uploadVisible, boolean outageVisible) -> {
                if (mSwipeLayout == null) {
                    return;
                }

                SmugBaseActivity activity = getBaseActivity();
                if (activity == null) {
                    return;
                }

                int marginTop = 0;

                if (uploadVisible && uploadLayout != null) {
                    marginTop += uploadLayout.getHeight();
                }
                if (outageVisible && outageLayout != null) {
                    marginTop += outageLayout.getHeight();
                }

                // Set the top margin of the fragment to account for the notifications
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mSwipeLayout.getLayoutParams();
                params.topMargin = marginTop;
                mSwipeLayout.requestLayout();
            };
            ((SmugBaseToolbarActivity) getBaseActivity()).addNotificationListener(mNotificationListener);

            // Applies banners that are already showing right away instead of waiting for the next
            // listener call.
            boolean uploadVisible = uploadLayout != null && uploadLayout.getVisibility() == View.VISIBLE;
            boolean outageVisible = outageLayout != null && outageLayout.getVisibility() == View.VISIBLE;

            // Trigger a manual update if the notifications are currently showing
            if (uploadVisible || outageVisible) {
                mNotificationListener.onNotificationsUpdated(uploadVisible, outageVisible);
            }
        }

        // Increase the header size for display cutouts
        SmugDisplayUtils.increaseHeaderSizeForCutout(getBaseActivity(), mHeader);

        //add parallax header scroll listener
        mHeaderScrollListener = mHeader.getOnScrollListener();
        // Kept in a field because enableMultiSelect removes this listener and disableMultiSelect
        // replaces it with a fresh one from the header.
        mRecyclerView.addOnScrollListener(mHeaderScrollListener);

        // The album is looked up by the database ID from the arguments; when none is found the
        // error is logged and the partly built view is returned, which onActivityCreated detects
        // and closes the activity.
        mAlbum = AlbumDataMediator.getAlbumRef(getDatabaseID());

        if (mAlbum == null) {
            SmugLog.logFatal("Fatal - null album found for databaseID: " + getDatabaseID());
            return view;
        } else {
            // Records that this album was just opened.
            AlbumDataMediator.updateLastAccessed(mAlbum);
        }

        // Only owners outside TV and grant views get drag reordering; enableMultiSelect and
        // disableMultiSelect later switch the helper on and off with setEnabled.
        if (supportsDragDrop()) {
            if (mItemTouchHelper != null) {
                // Detach any previous helper before attaching a new one
                mItemTouchHelper.attachToRecyclerView(null);
            }
            mItemTouchHelperCallback = new SmugDragDropRecyclerViewHelper(this, mRecyclerView, SmugAccount.getInstance(), mAlbum);
            mItemTouchHelper = new ItemTouchHelper(mItemTouchHelperCallback);
            mItemTouchHelper.attachToRecyclerView(mRecyclerView);
        }

        // On TV an extra focus view linking the header and the grid is added to the header.
        if (SmugSystemUtils.isTV()) {
            mHeader.addView(SmugDisplayUtils.createHeaderFocusHook(getBaseActivity(), mRecyclerView));
        }

        //display the album name (and if it's a grant display the owner name)
        TextView title = mHeader.findViewById(R.id.title);
        title.setText(mAlbum.getString("Title"));

        TextView sub = mHeader.findViewById(R.id.secondaryTitle);
        if (sub != null) {
            // For granted content the owner's display name from the arguments appears under the
            // title; otherwise the second line is hidden.
            if (isGrantedContentView()) {
                sub.setText(this.getArguments().getString("node.owner.displayname"));
                sub.setVisibility(View.VISIBLE);
            } else {
                sub.setVisibility(View.GONE);
            }
        }

        // Show a cached header image if we have one
        initHeaderImage(view);

        // Restores multi-select after recreation; enableMultiSelect changes the toolbar, swipe
        // layout and header now, and skips its adapter step because the grid has no adapter yet.
        if (savedState != null && savedState.getBoolean(PERSIST_MULTISELECT, false)) {
            enableMultiSelect();
        }

        return view;
    }

    /**
     * Loads image from cache into the header view
     */
    protected void initHeaderImage(View view) {

        // Skipped entirely on low heap, which leaves the header empty and
        // mLoadHeaderImageOnPopulate false, so populate loads no header either.
        if(!SmugSystemUtils.isLowHeap()) {
            ImageView headerImage = mHeader.findViewById(R.id.headerImage);

            SmugMemoryCache memoryCache = SmugLoadImageViewHelper.getInstance().getMemoryCache();

            // Lookup order: the display-size bitmap of the cover image (when shouldShowCoverImage)
            // or of the highlight image; failing that, a thumbnail of the cover image or of the
            // album URI as a placeholder, plus a flag so populate loads the full image.
            String highlightUri;
            if (shouldShowCoverImage(mAlbum)) {
                highlightUri = mAlbum.getString("CoverImageUri");
            } else {
                highlightUri = mAlbum.getString("HighlightImage");
            }

            Bitmap hiresHighlightBitmap = null;
            if (highlightUri != null) {
                hiresHighlightBitmap = memoryCache.checkout(new SmugMemoryCache.Key(highlightUri, SmugImageUrlSize.DISPLAY));
            }

            if (hiresHighlightBitmap != null) {
                headerImage.setImageBitmap(hiresHighlightBitmap);
            } else {

                if (shouldShowCoverImage(mAlbum)) {
                    highlightUri = mAlbum.getString("CoverImageUri");
                } else {
                    // Without a cover image the album's own URI keys its thumbnail in the memory
                    // cache.
                    highlightUri = mAlbum.getString("Uri");
                }

                Bitmap lowresHighlightBitmap = null;
                if (highlightUri != null) {
                    lowresHighlightBitmap = memoryCache.check(new SmugMemoryCache.Key(highlightUri, SmugImageUrlSize.THUMBNAIL));
                }

                if (lowresHighlightBitmap != null) {
                    headerImage.setImageBitmap(lowresHighlightBitmap);
                }

                // load the full header image once we populate
                mLoadHeaderImageOnPopulate = true;
            }
        }

    }

    /**
     * Called with refresh false on a normal load and true from refresh(); the flag is passed on to
     * SmugLoadImagesTask.
     */
    @Override
    public void populate(boolean refresh) {

        // When the header still needs its full image, it loads the cover image's own image ref or,
        // without a cover, the album ref at display size.
        if (mLoadHeaderImageOnPopulate) {
            final ImageView view = mHeader.findViewById(R.id.headerImage);
            SmugResourceReference coverImageRef = mAlbum;
            if (shouldShowCoverImage(mAlbum) == true) {
                coverImageRef = ImageDataMediator.getImageRef(mAlbum.getString("CoverImageUri"));
            }
            if (coverImageRef != null) {
                // there's a header image now so let's load it
                SmugLoadImageViewHelper.getInstance().loadImageIntoView(getAccount(), coverImageRef, view, SmugImageUrlSize.DISPLAY, SmugDisplayUtils.getAlbumHeaderImageSize());
            }
            // otherwise header image will already be set to the fallback in onCreateView
            else if (shouldShowCoverImage(mAlbum)) {
                // the cover image isn't in the database yet,
                // so try loading it again after a delay
                Handler handler = new Handler(getBaseActivity().getMainLooper());
                // One retry only: if the cover image ref is still missing after
                // DELAY_HEADER_IMAGE_LOAD the header keeps the placeholder.
                handler.postDelayed(() -> {
                    SmugResourceReference coverImageRef1 = ImageDataMediator.getImageRef(mAlbum.getString("CoverImageUri"));
                    if (coverImageRef1 != null) {
                        // there's a header image now so let's load it
                        SmugLoadImageViewHelper.getInstance().loadImageIntoView(getAccount(), coverImageRef1, view, SmugImageUrlSize.DISPLAY, SmugDisplayUtils.getAlbumHeaderImageSize());
                    }
                }, SmugThreadUtils.DELAY_HEADER_IMAGE_LOAD);
            }
            // Cleared whether or not a load started, so later populate calls do not load the
            // header again.
            mLoadHeaderImageOnPopulate = false;
        }

        // remove, not get: the retained adapter is taken out and setAdapter puts it back under the
        // same key, so a missing entry means a network load is needed.
        Adapter adapter = (Adapter) getRetainedObjects().remove(PERSIST_ADAPTER + getURI());
        if (adapter == null) {
            //if we have an error showing keep that
            if (isShowingError()) {
                return;
            }

            //after a delay show loading progress
            if(mSwipeLayout != null) {
                // Cancels any earlier timer so only one delayed spinner is pending.
                if(mLoadProgressTimer != null) {
                    mLoadProgressTimer.cancel();
                }
                // A named timer thread fires after DELAY_LOAD_PROGRESS and hops to the UI thread;
                // the spinner only appears if onTaskPostExecute has not cleared mLoadProgressTimer
                // by then, so fast loads show no spinner.
                mLoadProgressTimer = new Timer(SmugAlbumFragment.class.getName()+".populate");
                mLoadProgressTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Activity activity = getBaseActivity();
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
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

            // The load runs under SmugLoadImagesTask.FRAGMENT_TAG, which cancelPendingTasks uses
            // to stop it; its result builds the adapter in onTaskPostExecute.
            launchTask(new SmugLoadImagesTask(getAccount(), getDatabaseID(), refresh, false), SmugLoadImagesTask.FRAGMENT_TAG);
        } else {
            // Reuses the retained adapter without a network load and restarts thumbnail prefetch
            // from the first child.
            setAdapter(adapter);
            prefetchThumbnails(getTagName(), adapter.getChildren(), 0);
        }
    }

    /**
     * Completion handler for the tasks this fragment launches. It first clears the delayed spinner
     * and progress UI, then on error shows an error screen, or an empty grid for a no-network
     * image load, and on success branches on the task's class. super.onTaskPostExecute runs at the
     * end unless an early return is taken.
     */
    @Override
    public void onTaskPostExecute(SmugBaseTask task) {

        // Cancelling and nulling the timer stops a pending spinner, since its runnable checks
        // mLoadProgressTimer for null before showing it.
        if(mLoadProgressTimer != null) {
            mLoadProgressTimer.cancel();
            mLoadProgressTimer = null;
        }

        if (mSwipeLayout != null) {
            //in case it didn't get cancelled by showing a fragment by now
            mSwipeLayout.setRefreshing(false);
        }

        // Cancel the progress indicator
        dismissModalProgress();

        if (task.getError() != null) {
            // Cancel the progress indicator
            dismissModalProgress();

            // Disable multi-select if we found an error
            if (task instanceof SmugChangeSortPositionTask) {
                // A failed drag reorder also leaves multi-select.
                disableMultiSelect();
            }

            // With no network an image load yields an empty adapter instead of an error page, so
            // the header stays and checkNothingAvailableMessage shows the no-network text.
            if(task.getError().getMessageId() == R.string.error_nonetwork && task instanceof SmugLoadImagesTask) {
                Adapter adapter = new Adapter(getAccount(), mAlbum, new ArrayList<>(), supportsDragDrop(), isViewOfType(TYPE_GARNOLIN_FILMS));
                setAdapter(adapter);
            } else {
                showErrorFragment(task.getError());
            }
        } else {
            final SmugBaseActivity activity = getBaseActivity();
            // With the activity gone nothing below can show UI, and super is skipped too.
            if (activity == null) {
                return;
            }

            if (task instanceof SmugLoadImagesTask) {
                SmugLoadImagesTask loadTask = (SmugLoadImagesTask) task;
                // When the load says the adapter should not be replaced, the current grid is kept
                // and the method returns before super.
                if (loadTask.shouldReplaceAlbumAdapter() == false) {
                    return;
                }
                // filterAlbumChildren returns the list unchanged in this class; a subclass can
                // override it to narrow what the grid shows.
                List<SmugResourceReference> files = filterAlbumChildren((List<SmugResourceReference>) loadTask.getResult());
                Adapter adapter = new Adapter(getAccount(), mAlbum, files, supportsDragDrop(), isViewOfType(TYPE_GARNOLIN_FILMS));

                setAdapter(adapter);

                //prefetch the album on the CDN in the background
                new Thread(new Runnable() {
                    public void run() {
                        // A separate thread asks the CDN to prefetch the album; any failure,
                        // including a URI that does not parse, is only logged.
                        try {
                            APIUri uri = APIUri.fromString(SmugAPIHelper.configInstance(getAccount()), getURI());
                            SmugImageOperations.prefetchCDN(getAccount(), uri);
                        } catch (Throwable t) {
                            SmugLog.log(t);
                        }
                    }
                }).start();

                // Thumbnails are prefetched from the task's result list, starting at index 0,
                // under this fragment's tag.
                prefetchThumbnails(getTagName(), (List<SmugResourceReference>) loadTask.getResult(), 0);

                // If this album is waiting to go offline, the offline sync is started unless it is
                // already running.
                if (AlbumDataMediator.isPendingOffline(mAlbum)) {
                    SmugSyncService.processOfflinesIfNotRunning(getAccount());
                }

            } else if (task instanceof SmugStartSlideshowTask) {
                // The fragment's hash code is the key under which the image list is stored in
                // SmugLightboxActivity and handed to startSlideshow.
                int listKey = hashCode();
                Bundle bundle = null;
                Adapter adapter = getAdapter();

                if (adapter != null) {
                    // The scale-up animation starts from the first thumbnail's cell when it is
                    // currently bound; otherwise bundle stays null and no animation is used.
                    if (adapter.getChildren().size() > 0) {
                        SmugResourceReference image = adapter.getChildren().get(0);
                        RecyclerView.ViewHolder holder = mRecyclerView.findViewHolderForItemId(image.getId());
                        if (holder != null) {
                            bundle = SmugDisplayUtils.getScaleUpAnimation(holder.itemView);
                        }
                    }
                    SmugLightboxActivity.putImages(listKey, adapter.getChildren());
                }

                startSlideshow(((SmugStartSlideshowTask) task).getResult(), false, false, listKey, bundle);

            } else if (task instanceof SmugShareImageTask) {
                dismissModalProgress();
                // Multi-select ends before the share sheet opens, so the selection is cleared when
                // the user returns.
                disableMultiSelect();
                ((SmugShareImageTask) task).share(activity);
            } else if (task instanceof SmugMoveCollectImagesTask) {
                dismissModalProgress();

                final SmugMoveCollectImagesTask coCopyTask = (SmugMoveCollectImagesTask) task;

                // Message is singular or plural by image count, e.g. one image gives
                // move_photo_success and three give move_photos_success.
                int messageId;
                if (coCopyTask.isMove()) {
                    messageId = coCopyTask.getImages().size() > 1 ? R.string.move_photos_success : R.string.move_photo_success;
                    SmugAnalyticsUtil.showSnackBar(SmugAnalyticsUtil.ScreenName.ALBUM,mAlbum,"Photo Move");

                } else {
                    messageId = coCopyTask.getImages().size() > 1 ? R.string.collect_photos_success : R.string.collect_photo_success;
                    SmugAnalyticsUtil.showSnackBar(SmugAnalyticsUtil.ScreenName.ALBUM,mAlbum,"Collect");


                }

                // The snackbar action launches the task's undo task under the same tag with
                // matching progress text; its completion comes back here as another
                // SmugMoveCollectImagesTask.
                mSnackbar = SmugSnackbarUtils.INSTANCE.show(mSwipeLayout, messageId,(View v)-> {
                    if (coCopyTask.isMove()) {
                        showModalProgress(activity.getString(R.string.progress_move_photos));
                        SmugAnalyticsUtil.snackBarUndo(SmugAnalyticsUtil.ScreenName.ALBUM,mAlbum,"Photo Move");
                    } else {
                        showModalProgress(activity.getString(R.string.progress_remove_collected));
                        SmugAnalyticsUtil.snackBarUndo(SmugAnalyticsUtil.ScreenName.ALBUM,mAlbum,"Collect");
                    }
                    launchTask(coCopyTask.getUndoTask(), SmugMoveCollectImagesTask.FRAGMENT_TAG);
                });
            } else if (task instanceof SmugMoveNodeTask) {
                dismissModalProgress();

                SmugAnalyticsUtil.showSnackBar(SmugAnalyticsUtil.ScreenName.ALBUM,mAlbum,"Node Move");

                final SmugMoveNodeTask moveTask = (SmugMoveNodeTask) task;

                int messageId = R.string.move_gallery_success;
                // Undo moves the gallery back by launching the move task's undo task under the
                // same tag.
                mSnackbar = SmugSnackbarUtils.INSTANCE.show(mSwipeLayout, messageId,(View v)-> {
                    SmugAnalyticsUtil.snackBarUndo(SmugAnalyticsUtil.ScreenName.ALBUM,mAlbum,"Node Move");
                    showModalProgress(activity.getString(R.string.progress_move_gallery));
                    launchTask(moveTask.getUndoTask(), SmugMoveNodeTask.FRAGMENT_TAG);
                });
            } else if (task instanceof SmugDeleteImageTask) {
                dismissModalProgress();
                final SmugDeleteImageTask deleteTask = (SmugDeleteImageTask) task;
                List<SmugResourceReference> images = deleteTask.getImages();

                // Delete success has no undo action; the message is singular for one image and
                // plural for more.
                int messageId = images.size() > 1 ? R.string.delete_photos_success : R.string.delete_photo_success;

                // Analytics uses the first deleted image, so an empty list sends no event.
                if(images.size() > 0) {
                    SmugAnalyticsUtil.showSnackBar(SmugAnalyticsUtil.ScreenName.ALBUM,images.get(0),"Delete");
                }

                mSnackbar = SmugSnackbarUtils.INSTANCE.show(mSwipeLayout, messageId);
            } else if (task instanceof SmugLoadGallerySettingsTask) {
                // Cancel the progress indicator
                dismissModalProgress();

                SmugLoadGallerySettingsTask taskLoadGallerySettings = (SmugLoadGallerySettingsTask) task;
                // The loaded settings open the gallery settings screen from this activity.
                taskLoadGallerySettings.startGallerySettings(getBaseActivity());
            } else if (task instanceof SmugDeleteNodesTask) {
                // Cancel the progress indicator
                dismissModalProgress();

                // After the gallery is deleted the fragment leaves its screen through a back
                // press.
                getActivity().onBackPressed();
            } else if (task instanceof SmugDownloadPasswordTask) {
                // On success the password is stored encoded under a key made of a fixed prefix and
                // the album URI, so each gallery keeps its own, and the export continues past the
                // permission step. On failure a stored password is dropped and onExport restarts;
                // a typed password shows an invalid-password error.
                SmugDownloadPasswordTask passwordTask = (SmugDownloadPasswordTask) task;

                // Password is successful, cache it and start download
                if (passwordTask.getResult()) {
                    // Cache the gallery password
                    SmugPreferences.edit("album.download.password." + mAlbum.getString("Uri"), SmugCryptoUtils.encodeLocalPassword(passwordTask.getPassword()));

                    // Start the export
                    onExportAfterPermissionChecks();

                    // Incorrect password, remove the cached password, if any
                } else {
                    // Prompt for correct password if we have cached
                    if (SmugPreferences.getString("album.download.password." + mAlbum.getString("Uri")) != null) {
                        // Removing the stored entry first makes the next onExport take the dialog
                        // branch instead of retrying the same stored password.
                        SmugPreferences.remove("album.download.password." + mAlbum.getString("Uri"));
                        onExport();

                        // Show error fragment if the entered password didn't work
                    } else {
                        // The typed password was wrong, so the export stops with an error.
                        showErrorFragment(new SmugError(R.string.error_invalidpassword, 0));
                    }
                }
            } else if (task instanceof SmugChangeNodeFeatureImageTask) {
                // Cancel the progress indicator
                dismissModalProgress();

                final SmugChangeNodeFeatureImageTask taskChangeFeatureImage = (SmugChangeNodeFeatureImageTask) task;
                if (task.getError() == null) {

                    SmugAnalyticsUtil.nodeSettingsTrackEvent("Update Feature Image", mAlbum, "Overflow");
                    SmugAnalyticsUtil.showSnackBar(SmugAnalyticsUtil.ScreenName.ALBUM, mAlbum, "Update Feature Image");

                    // Undo builds a task that restores the previous feature image of mAlbum and
                    // launches it with progress shown.
                    mSnackbar = SmugSnackbarUtils.INSTANCE.show(mSwipeLayout, R.string.cover_photo_success,(View v)-> {
                        SmugAnalyticsUtil.snackBarUndo(SmugAnalyticsUtil.ScreenName.ALBUM,mAlbum,"Update Feature Image");
                        String undoMessage = activity.getString(R.string.progress_editing_gallery);
                        showModalProgress(undoMessage);
                        SmugChangeNodeFeatureImageTask undoTask = taskChangeFeatureImage.getUndoTask(mAlbum);
                        launchTask(undoTask, SmugMoveNodeTask.FRAGMENT_TAG);
                    });
                }
            } else if (task instanceof SmugEditCreateNodeTask) {
                // Cancel the progress indicator
                dismissModalProgress();

                SmugEditCreateNodeTask editTask = (SmugEditCreateNodeTask) task;
                // onAlbumEdit updates the header title, offers undo and schedules a reload when
                // watermarks changed.
                onAlbumEdit(editTask.getResult());
            } else if (task instanceof SmugChangeSortTask) {
                dismissModalProgress();

                SmugAnalyticsUtil.showSnackBar(SmugAnalyticsUtil.ScreenName.ALBUM,mAlbum,"Edit Sort");

                SmugChangeSortTask editTask = (SmugChangeSortTask) task;

                // Cache the undo task for the snack bar
                final SmugChangeSortTask undoTask = editTask.getUndoTask();

                // The undo task is taken before the snackbar so its action can relaunch it;
                // without one, no snackbar appears.
                if (undoTask != null) {
                    mSnackbar = SmugSnackbarUtils.INSTANCE.show(mSwipeLayout, R.string.sort_success,(View v)-> {
                        SmugAnalyticsUtil.snackBarUndo(SmugAnalyticsUtil.ScreenName.ALBUM,mAlbum,"Edit Sort");
                        String undoMessage = activity.getString(R.string.sort_edit_progress);
                        showModalProgress(undoMessage);
                        launchTask(undoTask, SmugChangeSortTask.FRAGMENT_TAG);
                    });
                }
            } else if (task instanceof SmugLoadSortTask) {
                dismissModalProgress();
                SmugLoadSortTask sortTask = (SmugLoadSortTask) task;

                SmugSortDialogFragment sortDialog = new SmugSortDialogFragment();

                // Pass the current sort settings
                Bundle arguments = new Bundle();
                // The dialog opens on the current sort method and direction; isFolder false marks
                // this as an album sort.
                arguments.putBoolean("state.isFolder", false);
                arguments.putString("state.sortMethod", sortTask.getSortMethod());
                arguments.putString("state.sortDirection", sortTask.getSortDirection());
                sortDialog.setArguments(arguments);

                // Show the sort dialog
                FragmentTransaction transaction = getBaseActivity().getSupportFragmentManager().beginTransaction();
                // Added to the back stack under its class name so the back button pops the dialog.
                transaction.addToBackStack(SmugSortDialogFragment.class.getName());
                sortDialog.show(transaction, SmugSortDialogFragment.class.getName());
            } else if (task instanceof SmugCheckExportSizeTask) {
                // The result is the total export size in bytes; a null result ends the flow
                // without any message.
                SmugCheckExportSizeTask checkTask = (SmugCheckExportSizeTask) task;

                if (checkTask.getResult() != null) {
                    // freeSpace is what would remain after the download, e.g. 5 GB free minus a 2
                    // GB export leaves 3 GB.
                    long freeSpace = SmugStorageUtils.getInternalFreeSpace() - checkTask.getResult().longValue();

                    // Show not enough space alert
                    if (freeSpace < 0L) {
                        // A negative remainder means the export cannot fit, so an error names the
                        // needed size and the flow stops.
                        showErrorFragment(new SmugError(getResources().getString(R.string.error_export_nospace, SmugDisplayUtils.getTextForSize(checkTask.getResult().longValue())), 0));

                        // Check if not connected to Wifi
                    } else if (checkTask.getAskWifi() && !SmugSystemUtils.isWIFIOrEthernet()) {
                        // The export fits, but the Wi-Fi question is on and the device is on
                        // neither Wi-Fi nor Ethernet, so the user is asked; yes reruns the checks
                        // with the question off.
                        showYesNoFragment(DIALOG_EXPORT_NOWIFI, getResources().getString(R.string.error_export_nowifi, SmugDisplayUtils.getTextForSize(checkTask.getResult().longValue())));

                        // Check for low space (less than 1 GB left after the download)
                    } else if (freeSpace < 1073741824L) {
                        // Under 1 GB would remain, e.g. 1.5 GB free and a 1 GB export leave 0.5
                        // GB, so the user confirms with both sizes shown.
                        showYesNoFragment(DIALOG_EXPORT_LOWSPACE, getResources().getString(R.string.error_export_lowspace, SmugDisplayUtils.getTextForSize(checkTask.getResult().longValue()), SmugDisplayUtils.getTextForSize(freeSpace)));

                        // Check for large download (more than 1 GB)
                    } else if (checkTask.getResult().longValue() > 1073741824L) {
                        // Over 1 GB to download while space is fine, e.g. a 2 GB export with 10 GB
                        // free; the space and Wi-Fi checks above take precedence over this one.
                        showYesNoFragment(DIALOG_EXPORT_LARGE, getResources().getString(R.string.error_export_large, SmugDisplayUtils.getTextForSize(checkTask.getResult().longValue())));

                        // Continue onwards
                    } else {
                        onExportAfterSizeChecks();
                    }
                }
            } else if (task instanceof SmugCreateStoryTask) {
                SmugCreateStoryTask concreteTask = (SmugCreateStoryTask) task;
                // The task itself handles showing the created story from this activity.
                concreteTask.handleStoryCreated(activity);
            } else if (task instanceof SmugSessionCookieTask) {
                //e.g. when opening gallery stats
                SmugSessionCookieTask concreteTask = (SmugSessionCookieTask) task;

                // Only when the task was not fetching a cart cookie does it open gallery stats,
                // returning before super; other cookie results fall through to super.
                if (!concreteTask.gettingCartCookie()) {
                    //we have the session, bring up the gallery statistics
                    SmugAnalyticsUtil.actionBarMenuClick(SmugAnalyticsUtil.ScreenName.ALBUM, "Gallery Engagement", "Gallery", mAlbum);
                    SmugGalleryStatsActivity.startActivityForResult(getActivity(), getTitle(), mAlbum.getString("NodeID"));
                    return;
                }
            }
        }
        super.onTaskPostExecute(task);
    }

    /**
     * Sets up the adapter with its listeners and shows it in the recycler view.
     */
    private void setAdapter(final Adapter adapter) {

        // In case executing code from old task
        if (mRecyclerView == null) {
            return;
        }

        // Taps open the lightbox or toggle selection through onSelection; long presses start
        // drag-select through onLongSelection.
        adapter.setOnSelectListener(new Adapter.SelectListener() {
            public void onSelectListener(int position) {
                onSelection(position);
            }

            public void onLongSelectListener(int position) {
                onLongSelection(position);
            }
        });
        // Selection changes drive the multi-select toolbar: its menu is inflated once, the title
        // shows the count, e.g. three selected gives photos_selected with 3, and items are hidden
        // by viewer role.
        adapter.setSelectionListener(new DragSelectRecyclerViewAdapter.SelectionListener() {
            @Override
            public void onDragSelectionChanged(List<Integer> selection) {
                if (isMultiSelect()) {
                    if (selection.size() > 0) {
                        // Inflate the multiselect menu if it isn't there yet
                        if (mMultiselectToolbar.getMenu().findItem(R.id.menu_share) == null) {
                            mMultiselectToolbar.inflateMenu(R.menu.fragment_album_multiple_menu);
                        }

                        // Set the toolbar text according to the number of images selected
                        if (selection.size() == 1) {
                            mMultiselectToolbar.setTitle(R.string.photo_selected);
                        } else {
                            mMultiselectToolbar.setTitle(getString(R.string.photos_selected, selection.size()));
                        }

                        // Always hide the overflow button for unauthenticated users and for TV
                        if (!isAuthenticatedUser() || SmugSystemUtils.isTV() || isGrantedContentView()) {
                            mMultiselectToolbar.getMenu().findItem(R.id.menu_overflow_icon).setVisible(false);
                        }

                        // Show the share and export buttons only if the gallery allows share && export
                        if (!isAuthenticatedUser() || isGrantedContentView()) {
                            // For signed-out viewers and grant views, share and export follow the
                            // gallery's own share and download permissions; owners keep both.
                            mMultiselectToolbar.getMenu().findItem(R.id.menu_share).setVisible(AlbumDataMediator.canShare(mAlbum));
                            mMultiselectToolbar.getMenu().findItem(R.id.menu_export).setVisible(AlbumDataMediator.allowDownloads(mAlbum));
                        }

                        // Display the toolbar
                        showMultiselectToolbar();

                        // Otherwise, hide the toolbar if selection is now empty
                    } else {
                        // An empty selection hides the toolbar but keeps multi-select mode on.
                        hideMultiselectToolbar();
                    }
                }
            }
        });

        //item width
        final GridLayoutManager manager = (GridLayoutManager) mRecyclerView.getLayoutManager();
        // The header row spans the full width and each image cell takes one span, e.g. with 3
        // columns the header gets 3.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.isHeader(position) ? manager.getSpanCount() : 1;
            }
        });

        //add the view to the adapter
        mHeader.reset();
        // With the header as the adapter's first row, child indexes and adapter positions differ
        // by the header count; addHeadersToPosition converts between them elsewhere in this class.
        adapter.setHeader(mHeader);

        //set the finished adapter on the recyclerView
        mRecyclerView.setAdapter(adapter);

        //and show the images
        mRecyclerView.setVisibility(View.VISIBLE);
        // The window background is switched to the app background color once images show.
        getBaseActivity().getWindow().setBackgroundDrawableResource(R.color.smug_background);

        checkNothingAvailableMessage();

        // Any change in item count leaves multi-select, rechecks the empty message and resets the
        // header; after this the adapter is stored in the retained objects so the next populate
        // can reuse it.
        adapter.setOnCountChangedListener(new Adapter.CountListener() {
            @Override
            public void onCountChanged() {
                // If all items have been deleted, we need to disable multiselect mode and call checkNothingAvaliableMessage
                disableMultiSelect();
                checkNothingAvailableMessage();

                // Reset the header as well
                if (mHeader != null) {
                    mHeader.reset();
                }
            }
        });

        //for restoring on rotation
        getRetainedObjects().put(PERSIST_ADAPTER + getURI(), adapter);

        if (mSwipeLayout != null) {
            //in case it didn't get canceled already
            mSwipeLayout.setRefreshing(false);
        }

        // Menu visibility depends on the adapter, since onPrepareOptionsMenu leaves multi-select
        // when it is missing, so the menu is rebuilt now.
        getBaseActivity().invalidateOptionsMenu();

        //The multiselect toolbar won't refresh correctly on rotate unless we force it
        adapter.forceFireSelectionListener();
    }

    /**
     * Shows or hides the empty-gallery panel. The header counts as an item, so a count of 1 or
     * less means no images: the icon is tinted, the panel padded below the header, both scrims
     * hidden and a message picked by network and grant state. With images the panel is hidden and
     * the scrims return.
     */
    public void checkNothingAvailableMessage() {
        Adapter adapter = getAdapter();

        //if there are no images display a message
        if (adapter != null) {
            View view = getView();
            if (view != null) {
                ViewGroup scrimViewGroup = getScrimViewGroupForStatusBarFix();
                View bottomScrim = mHeader.findViewById(R.id.bottomScrim);
                if (adapter.getItemCount() <= 1) {
                    View nothingAvailableLayout = view.findViewById(R.id.nothingAvailable);
                    ImageView icon = nothingAvailableLayout.findViewById(R.id.nothingAvailableIcon);
                    icon.setImageDrawable(SmugDisplayUtils.tint(R.drawable.icon_120_gallery2, R.color.no_content_notice_color));

                    showNothingAvailableMessage();
                    //add padding
                    int paddingTop = getResources().getDimensionPixelSize(R.dimen.heading_noimage_height) - getResources().getDimensionPixelSize(R.dimen.panel_standard_padding) - getResources().getDimensionPixelSize(R.dimen.statusbar_height);
                    // Top padding is the no-image header height minus the panel padding and the
                    // status bar height, e.g. 200, 16 and 24 pixels give 160.
                    nothingAvailableLayout.setPadding(0, paddingTop, 0, 0);

                    // Hide the scrim if we're displaying the empty message
                    if (scrimViewGroup != null) {
                        scrimViewGroup.setVisibility(View.GONE);
                    }
                    if (bottomScrim != null) {
                        bottomScrim.setVisibility(View.GONE);
                    }

                    SmugResourceReference album = mAlbum;
                    String nodeOwnerNickName = album == null ? null : album.getString("NickName");
                    // No network takes precedence over the grant message.
                    if (!SmugSystemUtils.isConnected()) {
                        showNoNetworkMessage();
                    }
                    //show a message if the gallery is grant protected and we aren't its owner or a grantee
                    else if (SMDataMediator.isGrantAccessSecurity(mAlbum) == true
                            && SmugAccount.isAuthenticatedUser(nodeOwnerNickName) == false && !isGrantedContentView()) {
                        // A grant-protected gallery that the viewer neither owns nor views as a
                        // grantee gets button text explaining the protection.
                        Button nothingAvailableButton = nothingAvailableLayout.findViewById(R.id.nothingAvailableButton);
                        nothingAvailableButton.setText(R.string.message_grant_protected_gallery);
                    }
                } else {
                    View nothingAvailableLayout = view.findViewById(R.id.nothingAvailable);
                    nothingAvailableLayout.setVisibility(View.GONE);

                    showScrims(scrimViewGroup, bottomScrim);
                }
            }
        }
    }

    /**
     * Its caller here, checkNothingAvailableMessage, has already checked getView() for null.
     */
    public void showNothingAvailableMessage() {
        View view = getView();
        View nothingAvailableLayout = view.findViewById(R.id.nothingAvailable);
        nothingAvailableLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Either scrim may be null and is then skipped.
     */
    protected void showScrims(ViewGroup scrim, View bottomScrim) {

        if (scrim != null) {
            scrim.setVisibility(View.VISIBLE);
        }

        if (bottomScrim != null) {
            bottomScrim.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Tap handler for a child index without the header. In multi-select it toggles that cell after
     * shifting the index past the header; otherwise it cancels loading tasks, dismisses any
     * snackbar and opens the lightbox at that index with the whole image list.
     */
    public void onSelection(final int position) {
        if (isMultiSelect()) {
            getAdapter().toggleSelected(getAdapter().addHeadersToPosition(position));
            return; // bug out now
        }

        //stop populating in case we are
        cancelPendingTasks();

        Adapter adapter = getAdapter();

        // Use the tapped thumbnail for the transition animation
        SmugResourceReference image = adapter.getChildren().get(position);
        // The tapped cell's view, when bound, supplies the start bounds of the scale-up animation.
        RecyclerView.ViewHolder holder = mRecyclerView.findViewHolderForItemId(image.getId());
        Bundle bundle = null;
        if (holder != null) {
            bundle = SmugDisplayUtils.getScaleUpAnimation(holder.itemView);
        }

        if (mSnackbar != null) {
            mSnackbar.dismiss();
        }

        // Pass the list of all images to the lightbox activity
        int listKey = hashCode();
        // The list is stored under this fragment's hash code, and that key goes to the lightbox
        // together with the tapped position.
        SmugLightboxActivity.putImages(listKey, adapter.getChildren());

        SmugLightboxActivity.startActivity(getBaseActivity(), getNickName(), getNodeOwnerNickName(), this.getTitle(), getDatabaseID(), getURI(), position, listKey, bundle);
    }

    /**
     * Starts multi-select from a long press, which is ignored when already selecting or when the
     * viewer has no multi-select actions; otherwise drag selection begins at the pressed cell's
     * adapter position.
     */
    public void onLongSelection(final int position) {
        Adapter adapter = getAdapter();
        if (adapter != null) {
            // If we're already in multi-select, don't re-initiate it
            if (isMultiSelect()) {
                return;
            }

            // Check to see if we have any multi-select actions available
            if (!anyMultiSelectOptionsAvailable()) {
                return;
            }

            SmugAnalyticsUtil.multiselectStart(getNickName(), "Photo", "Gallery", 0, getNodeResourceRef());
            enableMultiSelect();
            mRecyclerView.setDragSelectActive(true, adapter.addHeadersToPosition(position), null);
        }
    }

    public boolean isMultiSelect() {
        return mIsMultiselect;
    }

    /**
     * Switches into selection mode: pull-to-refresh is disabled with an unreachable trigger
     * distance, the title changes, the header's parallax listener is removed and its image hidden,
     * the adapter shows selection, and a close button replaces back. Drag reordering follows 500
     * ms later and reads mIsMultiselect at that moment, so a quick exit leaves it off.
     */
    public void enableMultiSelect() {
        SmugBaseToolbarActivity activity = (SmugBaseToolbarActivity) getBaseActivity();

        if (activity != null) {
            if(mSwipeLayout != null) {
                mSwipeLayout.setEnabled(false);
                mSwipeLayout.setDistanceToTriggerSync(Integer.MAX_VALUE);
            }
            mIsMultiselect = true;

            activity.getSupportActionBar().setTitle(R.string.select_photos_title);

            if (mRecyclerView != null) {
                mRecyclerView.removeOnScrollListener(mHeaderScrollListener);

                Adapter adapter = getAdapter();
                if (adapter != null) {
                    adapter.setMultiselect(true);
                    adapter.notifyDataSetChanged();
                }
            }

            if (mHeader != null) {
                ImageView headerImage = mHeader.findViewById(R.id.headerImage);
                headerImage.setVisibility(View.INVISIBLE);
                mHeader.reset();
            }

            activity.showCloseBackButton();
            activity.invalidateOptionsMenu();

            if (mItemTouchHelperCallback != null) {
                // Enable drag and drop after a 500ms delay
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Reads the field when the delay ends, not the value at scheduling time.
                        mItemTouchHelperCallback.setEnabled(mIsMultiselect);
                    }
                }, 500L);
            }
        }
    }

    /**
     * Reverses enableMultiSelect only when multi-select is on, so extra calls do nothing. It
     * restores pull-to-refresh with a trigger of scaleToDPI(64), removes the old header scroll
     * listener before adding a fresh one so just one stays attached, clears the selection and
     * shows the header image again.
     */
    public void disableMultiSelect() {
        SmugBaseToolbarActivity activity = (SmugBaseToolbarActivity) getBaseActivity();

        if (activity != null && mIsMultiselect) {
            mIsMultiselect = false;
            hideMultiselectToolbar();

            activity.getSupportActionBar().setTitle("");

            if (mItemTouchHelperCallback != null) {
                mItemTouchHelperCallback.setEnabled(false);
            }

            if(mSwipeLayout != null) {
                mSwipeLayout.setEnabled(true);
                mSwipeLayout.setDistanceToTriggerSync(SmugDisplayUtils.scaleToDPI(64));
            }

            if (mRecyclerView != null) {
                if (mHeaderScrollListener != null) {
                    mRecyclerView.removeOnScrollListener(mHeaderScrollListener);
                }

                mHeaderScrollListener = mHeader.getOnScrollListener();
                mRecyclerView.addOnScrollListener(mHeaderScrollListener);

                Adapter adapter = getAdapter();
                if (adapter != null) {
                    adapter.setMultiselect(false);
                    adapter.clearSelected();
                    adapter.notifyDataSetChanged();
                }
            }

            if (mHeader != null) {
                ImageView headerImage = mHeader.findViewById(R.id.headerImage);
                headerImage.setVisibility(View.VISIBLE);
            }

            activity.hideCloseBackButton();
            activity.invalidateOptionsMenu();
        }
    }

    public void showMultiselectToolbar() {
        mMultiselectToolbar.setVisibility(View.VISIBLE);
    }

    /**
     * Clears the bottom padding at once rather than waiting for the layout listener, then hides
     * the toolbar and resets the header.
     */
    public void hideMultiselectToolbar() {
        mSwipeLayout.setPadding(0, 0, 0, 0);
        mMultiselectToolbar.setVisibility(View.GONE);

        if (mHeader != null) {
            mHeader.reset();
        }
    }

    /**
     * Owners outside grant views have actions; the films view offers none to anyone else; other
     * viewers have actions only when the gallery allows sharing or downloads.
     */
    public boolean anyMultiSelectOptionsAvailable() {
        // Return true if we're the owner of the gallery
        if (isAuthenticatedUser() && !isGrantedContentView()) {
            return true;
        }
        if (isViewOfType(TYPE_GARNOLIN_FILMS)) {
            return false;
        }
        // Otherwise, return if we have any multiselect actions available to us
        return AlbumDataMediator.canShare(mAlbum) || AlbumDataMediator.allowDownloads(mAlbum);
    }

    /**
     * Passes the list through unchanged; onTaskPostExecute builds the adapter from whatever this
     * returns.
     */
    public List<SmugResourceReference> filterAlbumChildren(List<SmugResourceReference> children) {
        return children;
    }

    /* public methods */

    @Override
    public List<SmugResourceReference> getChildren() {
        // Returns a new empty list, not null, while there is no adapter.
        Adapter adapter = getAdapter();
        if (adapter != null) {
            return adapter.getChildren();
        } else {
            return new ArrayList<SmugResourceReference>();
        }
    }

    /**
     * Null before the grid exists, while the first load runs, and after onDestroyView detaches the
     * adapter.
     */
    public Adapter getAdapter() {
        return mRecyclerView == null ? null : (Adapter) mRecyclerView.getAdapter();
    }

    @Override
    public void refresh() {
        //drop the cached adapter and reload the album
        getRetainedObjects().remove(PERSIST_ADAPTER + getURI());
        // The retained adapter was removed first, so populate takes the load path with refresh
        // true.
        populate(true);
    }

    @Override
    public SmugResourceReference getNodeResourceRef() {
        return mAlbum;
    }

    /**
     * Stops the image load, thumbnail prefetch, password check and export-size check by tag; other
     * tasks such as deletes and moves are not cancelled here.
     */
    @Override
    public void cancelPendingTasks() {
        cancelPendingTask(SmugPrefetchThumbnailsTask.FRAGMENT_TAG);
        cancelPendingTask(SmugLoadImagesTask.FRAGMENT_TAG);
        cancelPendingTask(SmugDownloadPasswordTask.FRAGMENT_TAG);
        cancelPendingTask(SmugCheckExportSizeTask.FRAGMENT_TAG);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_album_menu, menu);
        SmugBaseActivity activity = getBaseActivity();
        // Cast-capable activities add their cast button to the album menu.
        if(activity instanceof SmugCastActivity) {
            ((SmugCastActivity)activity).createCastButton(menu,getNickName(),SmugAnalyticsUtil.ScreenName.ALBUM,mAlbum);
        }
    }

    /**
     * In multi-select the album actions group is hidden and nothing else is prepared, and a
     * missing adapter instead ends multi-select. Outside it, items are shown or hidden by owner,
     * TV, films-view and privacy rules.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        if (isMultiSelect()) {
            if (getAdapter() == null) {
                disableMultiSelect();
            } else {
                menu.setGroupVisible(R.id.group_album_actions, false);
            }
            return;
        } else {
            menu.setGroupVisible(R.id.group_album_actions, true);
        }

        if (mAlbum == null) {
            return;
        }

        // hide Share Link if sharing isn't allowed or the gallery is private
        if (((!isAuthenticatedUser() || isGrantedContentView()) && !AlbumDataMediator.canShare(mAlbum)) || "Private".equals(mAlbum.getString("Privacy"))) {
            // Share Link is hidden for viewers and grant views when sharing is off, and for
            // everyone when the gallery's privacy is Private.
            menu.findItem(R.id.menu_share_url).setVisible(false);
        }

        SmugBaseActivity activity = getBaseActivity();
        if(activity instanceof SmugCastActivity) {
            ((SmugCastActivity)activity).prepareCastButton(menu);
        }

        // Always show the slideshow action on TVs
        if (SmugSystemUtils.isTV()) {
            MenuItem menuSlideshow = menu.findItem(R.id.menu_slideshow);
            if (menuSlideshow != null) {
                // On TV the slideshow stays on the bar, while Share Link and the overflow menu are
                // hidden.
                menuSlideshow.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }

            // Hide the share URL on TV
            MenuItem menuShareUrl = menu.findItem(R.id.menu_share_url);
            if (menuShareUrl != null) {
                menuShareUrl.setVisible(false);
            }

            MenuItem menuOverflow = menu.findItem(R.id.menu_overflow_icon);
            if (menuOverflow != null) {
                menuOverflow.setVisible(false);
            }
        }

        if (isViewOfType(TYPE_GARNOLIN_FILMS)) {
            MenuItem menuOverflow = menu.findItem(R.id.menu_overflow_icon);
            if (menuOverflow != null) {
                menuOverflow.setVisible(false);
            }
        }



        // Outside TV, the slideshow item appears only in the films view.
        if (!SmugSystemUtils.isTV() && !isViewOfType(TYPE_GARNOLIN_FILMS)) {
            MenuItem menuSlideshow = menu.findItem(R.id.menu_slideshow);
            menuSlideshow.setVisible(false);
        }

        // Badges the overflow icon until the user opens the overflow once; onOptionsItemSelected
        // clears the preference.
        if(SmugPreferences.getBoolean("overflow.badge.visitor.view", true) && supportsVisitorView()){
            MenuItem menuOverflow = menu.findItem(R.id.menu_overflow_icon);
            menuOverflow.setIcon(R.drawable.icon_24_overflow_badged);
        }

        // Add appears only for owners, outside grant views and not on TV.
        menu.findItem(R.id.menu_add).setVisible(isAuthenticatedUser() && !isGrantedContentView() && !SmugSystemUtils.isTV());

        prepareCartMenuItem(menu, SmugAnalyticsUtil.ScreenName.ALBUM);

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            case R.id.menu_add:

                // With the upload feature flag on, Add opens a sheet of upload choices; otherwise
                // it starts an upload directly.
                if (SmugFeatureFlags.getInstance().get(SmugFeatureFlags.FEATURE_UPLOADX_ENABLED, SmugFeatureFlags.FEATURE_UPLOADX_ENABLED_DEFAULT)) {
                    showAddBottomSheet();
                } else {
                    SmugAnalyticsUtil.uploadStart(SmugAnalyticsUtil.ScreenName.ALBUM,"Upload Button");
                    onUpload("Gallery");
                }

                SmugAnalyticsUtil.actionBarButtonClick(getNickName(), SmugAnalyticsUtil.ScreenName.ALBUM,"Add",getNodeResourceRef());

                return true;
            case R.id.menu_slideshow:
                startSlideShow();
                sendActionBarClickEvent("Slideshow");
                //add panel impression
                SmugAnalyticsUtil.slideshowStart(SmugAnalyticsUtil.ScreenName.ALBUM, mAlbum);
                return true;
            case R.id.menu_share: {
                // Share uses the adapter's current selection; analytics record its size only in
                // multi-select.
                List<SmugResourceReference> sharedImages = getAdapter().getSelection();
                if (mIsMultiselect) {
                    SmugAnalyticsUtil.multiselectMenuClick(getAccount().getNickName(), "Share", "Gallery", sharedImages.size(),getNodeResourceRef(), sharedImages);
                }
                // Its result returns to onTaskPostExecute, which closes the progress, leaves
                // multi-select and opens the share sheet.
                launchTask(new SmugShareImageTask(getAccount(), sharedImages, SmugImageUrlSize.DISPLAY, mAlbum, SmugAnalyticsUtil.ScreenName.ALBUM), SmugShareImageTask.FRAGMENT_TAG);

                if (getBaseActivity() != null) {
                    String message = getBaseActivity().getResources().getString(R.string.progress_share);
                    showModalProgress(message);
                }
                sendActionBarClickEvent("Social Share");
                return true;
            }
            case R.id.menu_share_url:
                startShareUrlLinkIntent();
                sendActionBarClickEvent("Share Link");
                return true;
            case R.id.menu_search:
                sendActionBarClickEvent("Search");
                SmugSearchActivity.startActivity(getBaseActivity(), getNickName(), getTitle(), getURI(), true);
                return true;
            case R.id.menu_export: {
                // The selection is read here only for analytics; the export flow reads it again in
                // onExportAfterPermissionChecks.
                List<SmugResourceReference> downloadingImages = getAdapter().getSelection();
                if (mIsMultiselect) {
                    SmugAnalyticsUtil.multiselectMenuClick(getAccount().getNickName(), "Download", "Gallery", downloadingImages.size(),getNodeResourceRef(), downloadingImages);
                }
                onExport();
                sendActionBarClickEvent("Export");
                return true;
            }
            case R.id.menu_overflow_icon:
                sendActionBarClickEvent("More");
                showOverflowBottomSheet();
                // Opening the overflow once removes the visitor-view badge for good.
                SmugPreferences.edit("overflow.badge.visitor.view",false);
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void sendActionBarClickEvent(String buttonLabel) {
        SmugAnalyticsUtil.actionBarButtonClick(getNickName(), SmugAnalyticsUtil.ScreenName.ALBUM, buttonLabel,mAlbum);
    }

    /**
     * Applies an edited album: the reference and header title are replaced, a snackbar offers undo
     * through the task kept in SmugEditCreateNodeTask's static field, and a watermark change
     * schedules an image reload.
     */
    public void onAlbumEdit(SmugResourceReference image) {
        // Cache the updated reference
        mAlbum = image;

        TextView t = mHeader.findViewById(R.id.title);
        if (t != null) {
            t.setText(image.getString("Title"));
        }

        // Cache the undo task before resetting the static variable in the task
        SmugBaseTask undoTask = SmugEditCreateNodeTask.mLastUndoTask;
        SmugEditCreateNodeTask.mLastUndoTask = null;
        SmugAnalyticsUtil.showSnackBar(SmugAnalyticsUtil.ScreenName.ALBUM, mAlbum, "Edit Gallery Settings");

        // Without an undo task, show a snack bar without the undo action
        if (undoTask == null) {
            mSnackbar = SmugSnackbarUtils.INSTANCE.show(mSwipeLayout, R.string.gallery_edit_success);
            // Otherwise, show the one with the undo action
        } else {
            mSnackbar = SmugSnackbarUtils.INSTANCE.show(mSwipeLayout, R.string.gallery_edit_success,(View actionView)-> {
                if (undoTask instanceof SmugEditCreateNodeTask) {
                    SmugAnalyticsUtil.snackBarUndo(SmugAnalyticsUtil.ScreenName.ALBUM,mAlbum,"Edit Gallery Settings");
                    String undoMessage = getBaseActivity().getResources().getString(R.string.gallery_edit_progress);
                    showModalProgress(undoMessage);
                    launchTask(undoTask, SmugEditCreateNodeTask.FRAGMENT_TAG);
                }
            });
        }

        //reload the images after a delay so the watermark changes show up
        if (SmugEditCreateNodeTask.mLastTaskChangedWatermarks) {
            // The flag is cleared first so one edit schedules one reload, which runs after
            // DELAYED_IMAGE_REFRESH_FOR_WATERMARKS, e.g. 5000 ms.
            SmugEditCreateNodeTask.mLastTaskChangedWatermarks = false;
            Handler handler = new Handler();
            handler.postDelayed(()-> {
                    launchTask(new SmugLoadImagesTask(getAccount(), getDatabaseID(), true, false, false), SmugLoadImagesTask.FRAGMENT_TAG);
            }, DELAYED_IMAGE_REFRESH_FOR_WATERMARKS);


        }
    }

    /**
     * Flips the offline state: an album neither offline nor queued is marked pending and an
     * offline sync starts; otherwise offline is turned off and any running sync for this album is
     * cancelled. The menu is rebuilt either way.
     */
    private void toggleCurrentAlbumOffline() {
        if (mSnackbar != null) {
            mSnackbar.dismiss();
        }

        // Example: LocalIsOffline false and LocalMakeOffline true counts as already on, so the tap
        // turns offline off.
        boolean selectAvailableOffline = mAlbum.getBoolean("LocalIsOffline") == false && mAlbum.getBoolean("LocalMakeOffline") == false;

        //true, it's being turned on (from off)
        if (selectAvailableOffline) {
            //this album now requires downloading
            AlbumDataMediator.updatePendingOffline(mAlbum, false);
            //start offline sync
            SmugSyncService.startOffline(getAccount(), getDatabaseID());


        } else {
            //turn offline off and cancel the running sync
            AlbumDataMediator.updateOffline(mAlbum, true);
            SmugSyncService.cancelOffline(getAccount(), getDatabaseID());
        }

        //update the menu state
        SmugBaseActivity activity = getBaseActivity();
        if (activity != null) {
            activity.invalidateOptionsMenu();
        }

        SmugAnalyticsUtil.toggleAvailableOffline(mAlbum, selectAvailableOffline);
    }

    /**
     * Flips LocalFavorited on a pool thread, then on the UI thread dismisses any snackbar, sends
     * the add or remove analytics event by the value now stored, and rebuilds the menu.
     */
    private void toggleFavorite() {
        new AsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object... objects) {
                AlbumDataMediator.updateFavorite(mAlbum, !mAlbum.getBoolean("LocalFavorited"));
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                SmugBaseActivity activity = getBaseActivity();
                if (activity != null) {
                    if (mSwipeLayout != null) {
                        if (mSnackbar != null) {
                            mSnackbar.dismiss();
                        }
                        if (mAlbum.getBoolean("LocalFavorited")) {
                            SmugAnalyticsUtil.addFavorite(mAlbum);
                        } else {
                            SmugAnalyticsUtil.removeFavorite(mAlbum);
                        }
                    }

                    activity.invalidateOptionsMenu();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * True when the album is offline or queued to go offline, the same test the toggle uses.
     */
    private boolean isOfflined() {
        return mAlbum.getBoolean("LocalIsOffline") || mAlbum.getBoolean("LocalMakeOffline");
    }

    private boolean isFavorite() {
        return mAlbum.getBoolean("LocalFavorited");
    }

    /**
     * Shares the gallery's WebUri as plain text through a system chooser; the IntentSender from
     * SmugShareReceiver is notified of the target the user picks.
     */
    private void startShareUrlLinkIntent() {
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        intent.setType("text/plain");

        String url = mAlbum.getString("WebUri");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, url);

        SmugAnalyticsUtil.sharePanelStart(getAccount(), SmugAnalyticsUtil.ScreenName.ALBUM, url, 0);

        IntentSender intentSender = SmugShareReceiver.getIntentSenderForShare(getBaseActivity(), getAccount(), getNodeResourceRef(), SmugAnalyticsUtil.ScreenName.ALBUM, url, intent);
        Intent chooserIntent = Intent.createChooser(intent, getBaseActivity().getResources().getString(R.string.menu_share_url), intentSender);
        getBaseActivity().startActivity(chooserIntent);
    }

    /**
     * Shows progress and loads the gallery settings; onTaskPostExecute opens the settings screen
     * when they arrive.
     */
    private void startEditSettings() {
        if (getBaseActivity() != null) {
            String message = getBaseActivity().getResources().getString(R.string.progress_edit_gallery_settings);
            showModalProgress(message);
        }

        SmugBaseTask loadNodeSettingsTask = new SmugLoadGallerySettingsTask(getAccount(), mAlbum);
        launchTask(loadNodeSettingsTask, SmugLoadNodeSettingsTask.FRAGMENT_TAG);
    }

    /**
     * Loads the current sort first so the dialog can open on it; onTaskPostExecute then shows
     * SmugSortDialogFragment.
     */
    private void startEditSort() {
        if (getBaseActivity() != null) {
            String message = getBaseActivity().getResources().getString(R.string.progress_edit_gallery_settings);
            showModalProgress(message);
        }

        SmugAnalyticsUtil.startEditSort(getAccount(),mAlbum,"Gallery");

        SmugResourceReference albumRef = getNodeResourceRef();
        SmugBaseTask loadNodeTask = new SmugLoadSortTask(getAccount(), albumRef);
        launchTask(loadNodeTask, SmugLoadSortTask.FRAGMENT_TAG);
    }

    @Override
    public boolean onSortDialog(String originalSortMethod, String originalSortDirection, String sortMethod, String sortDirection) {
        if (getBaseActivity() != null) {
            String message = getBaseActivity().getResources().getString(R.string.sort_edit_progress);
            showModalProgress(message);
        }

        // Analytics gets 1 for any direction other than Ascending, e.g. Descending gives 1 and
        // Ascending gives 0.
        int isDescending = !"Ascending".equals(sortDirection) ? 1 : 0;

        // Submit the edit sort analytics event
        SmugAnalyticsUtil.submitEditSort(getAccount(), mAlbum, sortMethod, "Gallery", isDescending);

        // Passing the original values lets the finished task supply an undo task for the snackbar.
        SmugBaseTask taskChangeSort = new SmugChangeSortTask(getAccount(), mAlbum, originalSortMethod, originalSortDirection, sortMethod, sortDirection);
        launchTask(taskChangeSort, SmugChangeSortTask.FRAGMENT_TAG);

        // Dismiss the dialog
        return true;
    }

    /**
     * Its result reaches onTaskPostExecute, which opens the lightbox slideshow with the adapter's
     * images.
     */
    private void startSlideShow() {
        SmugBaseTask startSlideshow = new SmugStartSlideshowTask(getDatabaseID());
        launchTask(startSlideshow, SmugStartSlideshowTask.FRAGMENT_TAG);
    }

    /* SmugPasswordDialogFragment.Listener overrides */

    @Override
    public boolean onPasswordDialog(final int dialogID, final String password) {
        // Show the progress fragment until we get a response
        showModalProgress("");

        // Check the password before starting the download
        launchTask(new SmugDownloadPasswordTask(mAlbum, password), SmugDownloadPasswordTask.FRAGMENT_TAG);
        // The outcome arrives in onTaskPostExecute as a SmugDownloadPasswordTask result, which
        // decides between exporting and an error.
        return true;
    }

    @Override
    public boolean onPasswordDialogCancel() {
        // Cancelling returns false and the export does not continue.
        return false;
    }

    /* methods */

    public void onExport() {
        // First export step, which needs an adapter. Below Android 10 without write permission it
        // only requests the permission, with request code 1, and stops here.
        Adapter adapter = getAdapter();
        if (adapter == null) {
            return;
        }

        // Check here for external write permission if we don't have it;
        // from Android 10 (API 29) on the write permission is not needed.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        } else {
            // Only show the password dialog if the user is not signed in
            if (!isAuthenticatedUser() && AlbumDataMediator.hasDownloadPassword(mAlbum)) {

                // Check to see if we have a cached password already
                String storedPassword = SmugPreferences.getString("album.download.password." + mAlbum.getString("Uri"));

                // Display the on-screen password input if we haven't stored the gallery's password yet
                if (storedPassword == null) {

                    // Signed-out viewers of a password-protected gallery with no stored password
                    // get the dialog; onPasswordDialog then checks what they type.
                    SmugPasswordDialogFragment sortDialog = new SmugPasswordDialogFragment();

                    // Set the dialog text
                    Bundle arguments = new Bundle();
                    arguments.putString("state.label", getString(R.string.password_download));
                    arguments.putString("state.title", getString(R.string.password_download_title));
                    arguments.putString("state.hint", null);
                    sortDialog.setArguments(arguments);

                    // Show the password dialog
                    FragmentTransaction transaction = getBaseActivity().getSupportFragmentManager().beginTransaction();
                    transaction.addToBackStack(SmugPasswordDialogFragment.class.getName());
                    sortDialog.show(transaction, SmugPasswordDialogFragment.class.getName());

                    // Use the cached password, which will be checked by onPasswordDialog
                } else {
                    // A stored password is decoded and checked the same way as a typed one,
                    // through onPasswordDialog with dialog ID 0.
                    storedPassword = SmugCryptoUtils.decodeLocalPassword(storedPassword);
                    onPasswordDialog(0, storedPassword);
                    return;
                }

                // Schedule the download if we don't have to show the password dialog
            } else {
                // Owners, and galleries without a download password, skip the password check.
                onExportAfterPermissionChecks();
            }
        }
    }

    /**
     * The first pass asks about Wi-Fi; a yes on the no-Wi-Fi dialog calls the other overload with
     * false.
     */
    private void onExportAfterPermissionChecks() {
        onExportAfterPermissionChecks(true);
    }

    private void onExportAfterPermissionChecks(boolean askWiFi) {
        Adapter adapter = getAdapter();
        if (adapter == null) {
            return;
        }

        // The export covers the selection in multi-select, otherwise a copy of all children.
        ArrayList<SmugResourceReference> images;
        // Multi-select download
        if (adapter.isMultiselect()) {
            images = adapter.getSelection();
        } else {
            images = new ArrayList<>(adapter.getChildren());
        }

        // The total filesize can only be checked by the owner
        if (!isAuthenticatedUser() || isGrantedContentView()) {
            // Viewers and grant views cannot get the total size, so only the Wi-Fi question is
            // asked, with the unknown-size text, before going straight to the final step; owners
            // get a size check task instead.
            if (askWiFi && !SmugSystemUtils.isWIFIOrEthernet()) {
                showYesNoFragment(DIALOG_EXPORT_NOWIFI, getResources().getString(R.string.error_export_nowifi_unknown_size));
                return;
            }

            // Otherwise, skip the check and go to the next step
            else {
                onExportAfterSizeChecks();
                return;
            }
        }

        // Check the total filesize
        launchTask(new SmugCheckExportSizeTask(getAccount(), mAlbum, images, askWiFi), SmugCheckExportSizeTask.FRAGMENT_TAG);
    }

    /**
     * Final step: starts the export progress activity for the selection or all children, saving to
     * a sub-directory derived from the album; in multi-select, selection mode ends after the
     * images are handed over.
     */
    private void onExportAfterSizeChecks() {
        Adapter adapter = getAdapter();
        if (adapter == null) {
            return;
        }

        // Start the export progress activity
        String downloadDir = SmugStorageUtils.getExportSubDirectory(this.mAlbum);

        ArrayList<SmugResourceReference> images;
        // Multi-select download
        if (adapter.isMultiselect()) {
            images = adapter.getSelection();
            SmugAnalyticsUtil.multiMediaGalleryDownload(images,getNodeResourceRef());
            SmugProgressActivity.startExportProgressActivity(getBaseActivity(), getNickName(), getDatabaseID(), images, downloadDir, false);
            disableMultiSelect();
        }
        // Regular gallery download
        else {
            images = new ArrayList<>(adapter.getChildren());
            SmugAnalyticsUtil.galleryDownload(getNodeResourceRef());

            SmugProgressActivity.startExportProgressActivity(getBaseActivity(), getNickName(), getDatabaseID(), images, downloadDir, false);
        }
    }

    /**
     * Requires an owner, not on TV, not a grant view, and Android 7.0 (API 24) or later.
     */
    private boolean supportsVisitorView(){
        return isAuthenticatedUser() && !SmugSystemUtils.isTV() && !isGrantedContentView() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    private void showAddBottomSheet() {


        // Any sheet already showing under the shared tag is dismissed first, so only one sheet
        // exists.
        SmugBottomSheetDialogFragment oldDialog = (SmugBottomSheetDialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag(SmugBottomSheetDialogFragment.TAG);
        if (oldDialog != null) {
            oldDialog.dismiss();
        }


        SmugBottomSheetDialogFragment dialog = new SmugBottomSheetDialogFragment();
        Bundle args = new Bundle();
        args.putString("bottom.sheet.location", "Gallery");
        args.putSerializable("bottom.sheet.resource", mAlbum);
        dialog.setArguments(args);

        // show throws IllegalStateException when the fragment manager refuses the commit, e.g.
        // after state was saved; then no sheet appears and the exception is logged.
        try {
            dialog.setBottomSheet(new SmugBottomSheet().setTitle(getTitle()).setNodeType(mAlbum.getType())
                    .setListener(this)
                    .setMultiselect(true)
                    .setAccountOwner(isAuthenticatedUser() && !isGrantedContentView())
                    .addItem(SmugBottomSheet.ItemType.UPLOAD_PHOTOS, true, false, false, true)
                    .addItem(SmugBottomSheet.ItemType.ADD_FROM_CAMERA, true, false, false, true));

            dialog.show(getActivity().getSupportFragmentManager(), SmugBottomSheetDialogFragment.TAG);
        }catch(IllegalStateException e){
            //fail on commit
            SmugLog.log(e);
        }
    }

    /**
     * Builds the overflow sheet in one of two forms: in multi-select, story, collect, move and
     * delete for the selection; otherwise the gallery-level actions. Each item is added with its
     * own flag computed first, so items switch on and off per viewer role, device and feature.
     */
    private void showOverflowBottomSheet() {

        SmugBottomSheetDialogFragment oldDialog = (SmugBottomSheetDialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag(SmugBottomSheetDialogFragment.TAG);
        if (oldDialog != null) {
            oldDialog.dismiss();
        }

        SmugBottomSheetDialogFragment dialog = new SmugBottomSheetDialogFragment();
        Bundle args = new Bundle();
        args.putString("bottom.sheet.location", "Gallery");
        args.putSerializable("bottom.sheet.resource", mAlbum);
        dialog.setArguments(args);

        boolean supportsOffline = SmugSystemUtils.supportsOfflineContent();
        boolean showVisitorViewBadge = SmugPreferences.getBoolean("overflow.badge.visitor.view",true);
        boolean supportsBibTagging = SmugFeatureFlags.getInstance().get(SmugFeatureFlags.FEATURE_ENABLE_RACE_TAGGING, SmugFeatureFlags.FEATURE_ENABLE_RACE_TAGGING_DEFAULT);

        // Owner-only actions
        boolean isOwner = isAuthenticatedUser() && !SmugSystemUtils.isTV() && !isGrantedContentView();

        // The badge preference picks one visitor-view item: the badged one while the badge is
        // still on, at any API level, and the plain one afterwards, only on Android 7.0 or later.
        boolean supportsVisitorWebViewBadged = showVisitorViewBadge && isOwner;
        boolean supportsVisitorWebView = !showVisitorViewBadge && isOwner && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N);
        supportsBibTagging = supportsBibTagging && isOwner;

        // QR codes need Android 7.0 or later, the QR feature on the account and an owner.
        boolean supportsQRCodes = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            supportsQRCodes = SmugUserFeatures.Companion.qrCodesEnabled() && isOwner;
        }

        boolean supportsGalleryStats = SmugUserFeatures.Companion.galleryStatsEnabled() && isOwner;

        // Offline content is never offered on TV.
        if(SmugSystemUtils.isTV()){
            supportsOffline = false;
        }

        // Multi-select appears only when there are actions for it and not on TV.
        boolean supportsMultiSelect = anyMultiSelectOptionsAvailable() && !SmugSystemUtils.isTV();

        // Show the Gallery download button globally if we're logged in or the gallery allows downloads
        boolean supportsGalleryExport = isAuthenticatedUser() && getNodeOwnerNickName() == null;
        // Export is offered to signed-in users when getNodeOwnerNickName() is null; anyone else
        // gets it only when the gallery allows downloads.
        if (!supportsGalleryExport && mAlbum != null) {
            supportsGalleryExport = AlbumDataMediator.allowDownloads(mAlbum);
        }

        // If we're in multi-select mode, only display the appropriate items
        if (isMultiSelect()) {
            boolean supportsStories = SmugSystemUtils.supportsStories();

            Adapter adapter = getAdapter();
            if (adapter != null) {
                // Collect, move and delete need a writable app, a signed-in user, no owner
                // nickname and at least one selected image; story needs only device support.
                boolean supportsBottomSheetMultiSelectCollectMove = false;
                if (!SmugDisplayUtils.isAppReadOnly() && isAuthenticatedUser() && getNodeOwnerNickName() == null) {
                    supportsBottomSheetMultiSelectCollectMove = adapter.getSelectedCount() > 0;
                }
                try {
                    dialog.setBottomSheet(new SmugBottomSheet().setTitle(getTitle()).setNodeType(mAlbum.getType())
                            .setListener(this)
                            .setMultiselect(true)
                            .setAccountOwner(isAuthenticatedUser() && !isGrantedContentView())
                            .addItem(SmugBottomSheet.ItemType.CREATE_STORY, supportsStories, false, false, true)
                            .addItem(SmugBottomSheet.ItemType.COLLECT, supportsBottomSheetMultiSelectCollectMove, false, false, true)
                            .addItem(SmugBottomSheet.ItemType.MOVE, supportsBottomSheetMultiSelectCollectMove, false, false, true)
                            .addItem(SmugBottomSheet.ItemType.DELETE_MULTI, supportsBottomSheetMultiSelectCollectMove, false, false, true));

                    dialog.show(getActivity().getSupportFragmentManager(), SmugBottomSheetDialogFragment.TAG);
                }catch(IllegalStateException e){
                    //fail on commit
                   SmugLog.log(e);
                }
            } else {
                // With no adapter there is nothing to act on, so multi-select ends and no sheet is
                // shown.
                disableMultiSelect();
            }
        }
        // Otherwise show the overflow sheet
        else {

            try {
                // COLLECT and MOVE get a false flag here; they are enabled only in the
                // multi-select sheet.
                dialog.setBottomSheet(new SmugBottomSheet().setTitle(getTitle()).setNodeType(mAlbum.getType())
                        .setListener(this)
                        .setAccountOwner(isAuthenticatedUser() && !isGrantedContentView())
                        .addItem(SmugBottomSheet.ItemType.MULTI_SELECT, supportsMultiSelect, false, false, true)
                        .addItem(SmugBottomSheet.ItemType.PLAY_SLIDESHOW, true, false, false, true)
                        .addItem(SmugBottomSheet.ItemType.SAVE_GALLERY_TO_DEVICE, supportsGalleryExport, false, false, true)
                        .addItem(SmugBottomSheet.ItemType.GENERATE_QR_CODE, supportsQRCodes, false, false, true)
                        .addItem(SmugBottomSheet.ItemType.MOVE_NODE, isOwner, false, false, true)
                        .addItem(SmugBottomSheet.ItemType.NODE_FEATURE_IMAGE, isOwner, false, false, true)
                        .addItem(SmugBottomSheet.ItemType.EDIT_DETAILS, isOwner, false, false, true)
                        .addItem(SmugBottomSheet.ItemType.EDIT_SORT, isOwner, false, false, true)
                        .addItem(SmugBottomSheet.ItemType.BOOKMARK, !SmugSystemUtils.isTV(), isFavorite(), false, false)
                        .addItem(SmugBottomSheet.ItemType.OFFLINE, supportsOffline, isOfflined(), false, false)
                        .addItem(SmugBottomSheet.ItemType.COLLECT, false, false, false, true)
                        .addItem(SmugBottomSheet.ItemType.BIB_TAGGING, supportsBibTagging, false, false, true)
                        .addItem(SmugBottomSheet.ItemType.MOVE, false, false, false, true)
                        .addItem(SmugBottomSheet.ItemType.DELETE, isOwner, false, false, true)
                        .addItem(SmugBottomSheet.ItemType.VIEW_NODE_VISITOR_VIEW, supportsVisitorWebView, false, false, true)
                        .addItem(SmugBottomSheet.ItemType.VIEW_NODE_VISITOR_VIEW_BADGED, supportsVisitorWebViewBadged, false, false, true)
                        .addItem(SmugBottomSheet.ItemType.VIEW_GALLERY_STATS, supportsGalleryStats, false, false, true));
                dialog.show(getActivity().getSupportFragmentManager(), SmugBottomSheetDialogFragment.TAG);
            }catch(IllegalStateException e){
                //fail on commit
                SmugLog.log(e);
            }
        }
    }

    /**
     * Handles a sheet tap and returns whether the sheet should close or, for toggles, the item's
     * new state: most actions return true, bookmark and offline return the state they switch to,
     * and feature image and multi-select return false.
     */
    @Override
    public boolean onSheetItemClick(SmugBottomSheet.ItemType itemType) {
        boolean isActive = false;

        switch (itemType) {
            case PLAY_SLIDESHOW:
                startSlideShow();
                SmugAnalyticsUtil.actionBarMenuClick(SmugAnalyticsUtil.ScreenName.ALBUM, "Slideshow","Gallery",mAlbum);
                SmugAnalyticsUtil.slideshowStart(SmugAnalyticsUtil.ScreenName.ALBUM, mAlbum);
                return true; // hide sheet

            case SHARE_LINK:
                startShareUrlLinkIntent();
                SmugAnalyticsUtil.actionBarMenuClick(SmugAnalyticsUtil.ScreenName.ALBUM, "Share Link","Gallery",mAlbum);

                return true; // hide sheet
            case GENERATE_QR_CODE:
                SmugAnalyticsUtil.actionBarMenuClick(SmugAnalyticsUtil.ScreenName.ALBUM, "Generate QR Code","Gallery",mAlbum);

                // Private galleries get an explanation dialog instead of a QR code.
                if ("Private".equals(mAlbum.getString("Privacy"))) {
                    // Show an alert explaining why there is no qr code for private galleries
                    SmugAnalyticsUtil.qrCodePrivateStart(SmugAnalyticsUtil.ScreenName.ALBUM);
                    SmugBaseActivity activity = getBaseActivity();
                    if (activity != null) {
                        activity.showMessageDialogFragment(DIALOG_PRIVATE_QR_CODE, activity.getResources().getString(R.string.generate_qr_code_private_title), activity.getResources().getString(R.string.generate_qr_code_private_gallery_message), SmugMessageDialogFragment.NO_LABEL, SmugMessageDialogFragment.NO_LABEL, R.string.gotit);
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // Owner name falls back in order: the user record's Name, then the node
                        // owner's nickname, then this account's nickname.
                        SmugResourceReference ownerRef = UserDataMediator.getUserRefBlocking(getNickName());
                        String ownerName = null;
                        if (ownerRef != null) {
                            ownerName = ownerRef.getString("Name");
                        }
                        if (ownerName == null) {
                            ownerName = getNodeOwnerNickName();
                        }
                        if (ownerName == null) {
                            ownerName = getNickName();
                        }

                        SmugQRCodeActivity.Companion.startActivity(getActivity(), mAlbum.getString("WebUri"), getString(R.string.qr_code_gallery_name, mAlbum.getString("Title")), getString(R.string.qr_code_owner_name, ownerName), getString(R.string.qr_code_gallery_prompt), "Gallery");
                    } else { //shouldn't ever get here
                        Toast.makeText(getActivity(), R.string.error_data, Toast.LENGTH_SHORT).show();
                    }
                }
                return true; // hide sheet
            case BOOKMARK:
                // isActive is taken before the toggle, e.g. a non-favorite returns true so the
                // sheet shows the new on state.
                isActive = !isFavorite();
                toggleFavorite();
                SmugAnalyticsUtil.actionBarMenuClick(SmugAnalyticsUtil.ScreenName.ALBUM, "Favorite","Gallery",mAlbum);
                break;

            case OFFLINE:
                // Same pattern as the bookmark: the returned state is the one after the toggle.
                isActive = !isOfflined();
                toggleCurrentAlbumOffline();
                SmugAnalyticsUtil.actionBarMenuClick(SmugAnalyticsUtil.ScreenName.ALBUM, "Offline","Gallery",mAlbum);
                break;

            case NODE_FEATURE_IMAGE: {
                SmugAnalyticsUtil.nodeSettingsTrackEvent("Start Feature Image", mAlbum, "Overflow");

                SmugAnalyticsUtil.actionBarMenuClick(SmugAnalyticsUtil.ScreenName.ALBUM, "Update Gallery Feature Image", "Gallery", mAlbum);

                // Opens the album picker in feature-image mode; the picked image returns through
                // onChooserResult with a SELECT action.
                SmugChooserData chooserData = new SmugChooserData(SmugChooserData.IMAGE_SELECT_TYPE.GALLERY_FEATURE_PHOTO, getString(R.string.edit_create_node_set_feature_image), true, true, mAlbum);
                SmugChooserAlbumActivity.startActivity(getActivity(), mAlbum, "Overflow", null, chooserData, null, true, false);

                isActive = false;
                break;
            }

            case EDIT_DETAILS:
                startEditSettings();
                SmugAnalyticsUtil.actionBarMenuClick(SmugAnalyticsUtil.ScreenName.ALBUM, "Edit Gallery Settings","Gallery",mAlbum);

                return true; // hide sheet

            case EDIT_SORT:
                startEditSort();
                SmugAnalyticsUtil.actionBarMenuClick(SmugAnalyticsUtil.ScreenName.ALBUM, "Edit Sort","Gallery",mAlbum);

                return true; // hide sheet

            case MULTI_SELECT:
                SmugAnalyticsUtil.actionBarMenuClick(SmugAnalyticsUtil.ScreenName.ALBUM, "Multi-Select","Gallery",mAlbum);

                SmugAnalyticsUtil.multiselectStart(getNickName(), "Photo", "Gallery", 1, getNodeResourceRef());
                enableMultiSelect();
                break;

            case DELETE_MULTI: {
                List<SmugResourceReference> deletedImages = getAdapter().getSelection();
                if (mIsMultiselect) {
                    SmugAnalyticsUtil.multiselectMenuClick(getAccount().getNickName(), "Delete", "Gallery", deletedImages.size(),getNodeResourceRef(), deletedImages);
                }
                // Only asks for confirmation; onDialogYes with DIALOG_DELETE deletes, and one
                // image uses the singular text.
                showYesNoFragment(
                        DIALOG_DELETE,
                        getResources().getString(deletedImages.size() == 1 ? R.string.confirm_photo_delete : R.string.confirm_photos_delete));
                sendActionBarClickEvent("Delete");
                return true; // hide sheet
            }
            case DELETE:
                if (getBaseActivity() != null) {
                    showYesNoFragment(DELETE_YESNO_DIALOG_ID, getBaseActivity().getResources().getString(R.string.confirm_gallery_delete));
                }
                return true; // Hide sheet
            case BIB_TAGGING:
                SmugAnalyticsUtil.actionBarMenuClick(SmugAnalyticsUtil.ScreenName.ALBUM, "Bib Tagging","Gallery",mAlbum);
                // Shown through the fragment manager with its own tag, independent of the bottom
                // sheet tag.
                BibNumberTaggingPromptDialog.newInstance(mAlbum).show(getFragmentManager(), "BibNumberTaggingPromptDialog");
                return true; // hide sheet
            case COLLECT: {
                SmugAnalyticsUtil.actionBarMenuClick(SmugAnalyticsUtil.ScreenName.ALBUM, "Collect","Gallery",mAlbum);

                List<SmugResourceReference> nodeCollects = getAdapter().getSelection();
                if (mIsMultiselect) {
                    SmugAnalyticsUtil.multiselectMenuClick(getAccount().getNickName(), "Collect", "Gallery", nodeCollects.size(),getNodeResourceRef(), nodeCollects);
                }
                SmugAnalyticsUtil.collectMoveStart(getAccount().getNickName(), "Photos", "Gallery", nodeCollects.size(), mAlbum,false);
                // Collect and move open the gallery chooser; the chosen gallery returns through
                // onChooserResult, which reads the selection again.
                launchAlbumChooser(false);
                return true; // hide sheet
            }
            case MOVE: {
                SmugAnalyticsUtil.actionBarMenuClick(SmugAnalyticsUtil.ScreenName.ALBUM, "Move","Gallery",mAlbum);

                List<SmugResourceReference> nodeMoves = getAdapter().getSelection();
                if (mIsMultiselect) {
                    SmugAnalyticsUtil.multiselectMenuClick(getAccount().getNickName(), "Move", "Gallery", nodeMoves.size(),getNodeResourceRef(), nodeMoves);
                }
                SmugAnalyticsUtil.collectMoveStart(getAccount().getNickName(), "Photos", "Gallery", nodeMoves.size(), mAlbum,true);
                launchAlbumChooser(true);
                return true; // hide sheet
            }
            case MOVE_NODE:
                SmugAnalyticsUtil.actionBarMenuClick(SmugAnalyticsUtil.ScreenName.ALBUM, "Move","Gallery",mAlbum);
                SmugAnalyticsUtil.collectMoveStart(getAccount().getNickName(), "Galleries", "Gallery", 1, mAlbum,true);
                // Moves the gallery itself, through the folder chooser.
                launchFolderChooser();
                return true; // hide sheet
            case VIEW_NODE_VISITOR_VIEW_BADGED:
            case VIEW_NODE_VISITOR_VIEW:
                SmugAnalyticsUtil.actionBarMenuClick(SmugAnalyticsUtil.ScreenName.ALBUM, "Visitor View","Gallery",mAlbum);
                // Both visitor-view items share this path; private galleries get an explanation
                // dialog instead.
                if ("Private".equals(mAlbum.getString("Privacy"))) {
                    // Show an alert explaining why there is no Visitor View for private galleries
                    SmugAnalyticsUtil.visitorViewPrivateStart(SmugAnalyticsUtil.ScreenName.ALBUM);
                    SmugBaseActivity activity = getBaseActivity();
                    if (activity != null) {
                        activity.showMessageDialogFragment(DIALOG_PRIVATE_VISITOR_VIEW, activity.getResources().getString(R.string.generate_qr_code_private_title), activity.getResources().getString(R.string.visitor_view_private_gallery_message), SmugMessageDialogFragment.NO_LABEL, SmugMessageDialogFragment.NO_LABEL, R.string.gotit);
                    }
                } else {
                    SmugVisitorWebViewActivity.Companion.startActivity(getActivity(), mAlbum.getString("WebUri"), getString(R.string.visitor_banner_gallery));
                }
                return true;
            case VIEW_GALLERY_STATS: {
                // Custom domains in the gallery URL are replaced using the account nickname before
                // the session cookie is fetched, and a null URL shows a data error; the stats
                // screen opens from onTaskPostExecute.
                showModalProgress("");
                String galleryUri = mAlbum.getString("WebUri");
                SmugAccount account = getAccount();
                if (account != null) {
                    String user = account.getNickName();
                    if (galleryUri != null) {
                        galleryUri = SmugAPIHelper.replaceCustomDomain(galleryUri, user);
                    }
                }
                if (galleryUri == null) {
                    SmugLog.log("Error starting SmugSessionCookieTask, galleryUri is null");
                    showErrorFragment(new SmugError(R.string.error_data));
                    return true; // hide sheet
                }
                launchTask(new SmugSessionCookieTask(getAccount(), galleryUri, null, false), SmugSessionCookieTask.FRAGMENT_TAG);
                return true; // hide sheet
            }
            case ADD_FROM_CAMERA:

                // Without the camera-connections feature an upgrade dialog appears instead of the
                // pairing screen.
                if(SmugUserFeatures.Companion.cameraConnectionsEnabled()) {
                    SmugCameraPairingActivity.start(requireContext(), mAlbum);
                }else{
                    getBaseActivity().showMessageDialogFragment(CAMERA_CONNECTIONS_UPGRADE_DIALOG_ID, getString(R.string.upgrade_required),getString(R.string.upgrade_required_dialog_contents), R.string.ok, SmugMessageDialogFragment.NO_LABEL, SmugMessageDialogFragment.NO_LABEL);
                }

                return true; // hide sheet
            case UPLOAD_PHOTOS:
                SmugAnalyticsUtil.uploadStart(SmugAnalyticsUtil.ScreenName.ALBUM,"Upload Button");
                onUpload("Gallery");
                return true; // hide sheet
            case SAVE_GALLERY_TO_DEVICE:
                onExport();
                SmugAnalyticsUtil.actionBarMenuClick(SmugAnalyticsUtil.ScreenName.ALBUM, "Export","Gallery",mAlbum);

                return true; // hide sheet
            case CREATE_STORY: {
                SmugAnalyticsUtil.actionBarMenuClick(SmugAnalyticsUtil.ScreenName.ALBUM, "Create Story","Gallery",mAlbum);

                List<SmugResourceReference> imagesForStory = getAdapter().getSelection();
                if (mIsMultiselect) {
                    SmugAnalyticsUtil.multiselectMenuClick(getAccount().getNickName(), "Create Story", "Gallery", imagesForStory.size(),getNodeResourceRef(), imagesForStory);
                }

                // A story can hold at most 120 photos
                if (imagesForStory.size() > 120) {
                    // More than 120 images shows the limit error with 120 filled in, e.g. 121
                    // fails and 120 passes; multi-select stays on in that case.
                    String errorMessage = String.format(SmugApplication.getStaticContext().getString(R.string.stories_limit_warning), Integer.valueOf(120));
                    showErrorFragment(new SmugError(errorMessage, 0));
                    return true; // hide sheet
                }
                disableMultiSelect();
                showModalProgress(SmugApplication.getStaticContext().getResources().getString(R.string.progress_creating_story));
                launchTask(new SmugCreateStoryTask(getAccount(), imagesForStory), SmugCreateStoryTask.FRAGMENT_TAG);
                return true; // hide sheet
            }
            default:
                break;
        }

        return isActive;
    }

    /**
     * Handles a yes on the yes/no dialogs by ID; it returns true after starting a delete and false
     * for the export dialogs and unknown IDs.
     */
    @Override
    public boolean onDialogYes(int dialogID) {

        if (dialogID == DIALOG_DELETE) {
            // Progress appears only for more than one image, e.g. deleting one shows none; the
            // snackbar comes from onTaskPostExecute.
            List<SmugResourceReference> deletedImages = getAdapter().getSelection();
            // Show the progress indicator if we're deleting more than 1 image
            if (deletedImages.size() > 1) {
                String message = getBaseActivity().getResources().getString(R.string.progress_delete);
                showModalProgress(message);
            }

            // Show the snack bar after all images are actually deleted
            launchTask(new SmugDeleteImageTask(getAccount(), mAlbum, deletedImages), SmugDeleteImageTask.FRAGMENT_TAG);
            disableMultiSelect();
            return true;
        } else if (dialogID == DELETE_YESNO_DIALOG_ID) {
            // Show the progress indicator
            String message = getBaseActivity().getResources().getString(R.string.progress_delete_gallery);
            showModalProgress(message);

            // Completion in onTaskPostExecute closes progress and leaves the screen through a back
            // press.
            launchTask(new SmugDeleteNodesTask(getAccount(), mAlbum), SmugDeleteNodesTask.FRAGMENT_TAG);
            SmugAnalyticsUtil.actionBarMenuClick(SmugAnalyticsUtil.ScreenName.ALBUM, "Delete","Gallery",mAlbum);
            return true;

        } else if (dialogID == DIALOG_EXPORT_LOWSPACE || dialogID == DIALOG_EXPORT_LARGE) {
            // Low space or a large size was accepted, so the download starts without further
            // checks.
            onExportAfterSizeChecks();
            return false;
        } else if (dialogID == DIALOG_EXPORT_NOWIFI) {
            // Check the download size
            onExportAfterPermissionChecks(false);
        }
        return false;
    }

    @Override
    protected void launchUploadAlbumChooser(String location){
        // Local upload choosers open with this album as the target.
        SmugLocalChooserActivity.startActivity(getBaseActivity(), getAccount(), location, -1, mAlbum);
    }

    /**
     * Builds chooser data for moving or collecting the selected images into another gallery, with
     * the selection count and this album as the source; the result returns through
     * onChooserResult.
     */
    protected void launchAlbumChooser(boolean move) {

        Activity activity = getBaseActivity();
        if (activity != null) {

            SmugChooserData data = null;
            List<SmugResourceReference> images = getAdapter().getSelection();

            if (move) {
                data = new SmugChooserData(SmugChooserData.TYPE.GALLERY, SmugChooserData.ACTION.MOVE, activity.getString(R.string.chooser_move_action), images.size(), getNodeResourceRef());
            } else {
                data = new SmugChooserData(SmugChooserData.TYPE.GALLERY, SmugChooserData.ACTION.COLLECT, activity.getString(R.string.chooser_collect_action), images.size(), getNodeResourceRef());
            }
            // Set the analytics start location
            data.mAnalyticStartLocation = "Gallery";
            data.mAnalyticType = "Photos";
            SmugChooserActivity.startChooserActivity(activity, data, "Gallery", -1, null);
        }
    }

    protected void launchFolderChooser() {
        Activity activity = getBaseActivity();
        if (activity != null) {
            // The album's FolderId picks the starting folder; a negative ID leaves it null.
            int currentParentID = getNodeResourceRef().getInt("FolderId");
            // Set the current parent node as the one we are in
            SmugResourceReference currentNode = null;
            if (currentParentID > -1) {
                currentNode = FolderDataMediator.getFolderRef(currentParentID);
            }

            // Count is 1 because the gallery itself is the item being moved.
            SmugChooserData data = new SmugChooserData(SmugChooserData.TYPE.FOLDER, SmugChooserData.ACTION.MOVE, activity.getString(R.string.chooser_move_action), 1, currentNode,getNodeResourceRef());
            // Set the analytics start location
            data.mAnalyticStartLocation = "Gallery";
            data.mAnalyticType = "Galleries";
            SmugChooserActivity.startChooserActivity(activity, data, "Gallery", -1, null);
        }
    }

    /**
     * Handles chooser results. In multi-select, a move or collect runs for the selection unless
     * the target is this album. Otherwise a MOVE puts the gallery into the chosen parent, -1 when
     * none, and a SELECT changes the feature image.
     */
    public void onChooserResult(SmugChooserData data) {
        if (isMultiSelect()) {
            Adapter adapter = getAdapter();
            if (adapter != null) {
                // Read before disableMultiSelect, which clears the adapter's selection.
                ArrayList<SmugResourceReference> selection = adapter.getSelection();
                disableMultiSelect();

                if (!data.mSelection.equals(mAlbum)) {
                    Activity activity = getBaseActivity();
                    if (activity != null) {
                        String message;
                        if (data.mAction == SmugChooserData.ACTION.MOVE) {
                            message = activity.getString(R.string.progress_move_photos);
                        } else {
                            message = activity.getString(R.string.progress_collect);
                        }
                        showModalProgress(message);
                        SmugMoveCollectImagesTask task = new SmugMoveCollectImagesTask(getAccount(), mAlbum, selection, data.mSelection, data.mAnalyticStartLocation, data.mAction == SmugChooserData.ACTION.MOVE);
                        launchTask(task, SmugMoveCollectImagesTask.FRAGMENT_TAG);
                    }
                }
            }
        } else {
            Activity activity = getBaseActivity();
            if (activity != null && data.mAction == SmugChooserData.ACTION.MOVE) {
                showModalProgress(activity.getString(R.string.progress_move_gallery));
                int folderID = (data.mParent != null) ? data.mParent.getId() : -1;
                SmugMoveNodeTask task = new SmugMoveNodeTask(getAccount(), folderID, data,false);
                launchTask(task, SmugMoveNodeTask.FRAGMENT_TAG);
            }else if(activity != null && data.mAction == SmugChooserData.ACTION.SELECT){
               SmugResourceReference imageSelection = data.mSelection;
               // Nothing happens when the picked image has no ImageUri or already is the highlight
               // image.
               if(imageSelection.getString("ImageUri") != null && !imageSelection.getString("ImageUri").equals(mAlbum.get("HighlightImage"))) {
                   showModalProgress(activity.getString(R.string.progress_editing_gallery));

                   SmugChangeNodeFeatureImageTask task = new SmugChangeNodeFeatureImageTask(getAccount(),mAlbum,imageSelection.getString("Uri"));
                   launchTask(task, SmugChangeNodeFeatureImageTask.FRAGMENT_TAG);
               }
            }
        }
    }

    /**
     * Only toolbar activities show modal progress; elsewhere this, like dismissModalProgress, does
     * nothing.
     */
    public void showModalProgress(String text) {
        SmugBaseActivity activity = getBaseActivity();
        if(activity instanceof SmugBaseToolbarActivity) {
            ((SmugBaseToolbarActivity) activity).showModalProgress(text);
        }
    }

    public void dismissModalProgress() {
        SmugBaseActivity activity = getBaseActivity();
        if(activity instanceof SmugBaseToolbarActivity) {
            ((SmugBaseToolbarActivity) activity).dismissModalProgress();
        }
    }

    /* SmugSyncProgress.OfflineListener overrides */
    @Override
    public void offlineProgressChanged(final SmugResourceReference image, final SmugImageUrlSize imageSize, final int progress) {
        // Ignores events for other albums by comparing the image's AlbumId with this fragment's
        // database ID.
        if (getDatabaseID() != image.getInt("AlbumId").intValue())
            return;

        //only show progress for videos (no size) and display-size photos
        boolean video = ImageDataMediator.isVideo(image);
        // Videos report progress with no size and photos at DISPLAY size; other combinations, such
        // as photo thumbnails, are ignored.
        boolean showProgress = (imageSize == null && video) || (SmugImageUrlSize.DISPLAY == imageSize && !video);

        if (!showProgress) return;

        final Adapter adapter = getAdapter();
        if (adapter != null) {
            String imageUri = image.getString("Uri");
            // Throttle: updates only when no progress is stored or it rose by at least 4 points,
            // e.g. from 10 a report of 13 is dropped and 14 is applied.
            Integer currentProgress = adapter.getProgress(imageUri);

            //only change if there is no prior progress OR 4% change has occurred
            if (currentProgress == null || progress >= (currentProgress + 4)) {
                //update the position for the progress item
                adapter.setProgress(imageUri, progress);

                //if the download is showing, update the looks
                Activity activity = getBaseActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mRecyclerView != null) //guard in case the fragment is dead
                            {
                                //find the progress view and set the progress
                                int position = adapter.getChildren().indexOf(image);
                                // The child index is shifted past the header; a bound cell is
                                // updated in place, otherwise the adapter is told the item changed
                                // so it redraws when bound.
                                int positionAddingHeaders = adapter.addHeadersToPosition(position);
                                if (mRecyclerView.findViewHolderForAdapterPosition(positionAddingHeaders) != null) {
                                    View child = mRecyclerView.findViewById(image.getId());
                                    SmugAlbumViewHolder.updateProgress(child, progress);
                                } else {
                                    adapter.notifyItemChanged(positionAddingHeaders);
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    /* SmugSyncProgress.OfflineListener overrides */

    @Override
    public void offlineComplete(final SmugResourceReference image, final SmugImageUrlSize imageSize) {
        // Also ignored once the view is gone.
        if (getDatabaseID() != image.getInt("AlbumId").intValue() || getView() == null) {
            return;
        }

        //thumbnail completions don't change the display
        if (imageSize == SmugImageUrlSize.THUMBNAIL) {
            return;
        }

        final Adapter adapter = getAdapter();
        if (adapter != null) {
            String imageUri = image.getString("Uri");

            //remove the progress info
            adapter.removeProgress(imageUri);

            // The adapter's own reference is marked rather than the event's, so the change shows
            // on the next bind.
            final int position = adapter.getChildren().indexOf(image);

            final SmugResourceReference adapterImage = adapter.getChildren().get(position);
            //mark as completed
            if (imageSize == null) {
                // No size means a video finished; a sized completion marks the photo as offlined
                // in the gallery.
                adapterImage.putBoolean("LocalOfflinedVideo", true);
            } else {
                adapterImage.putBoolean("LocalOfflinedGallery", true);
            }

            //if the download is showing, update the looks
            Activity activity = getBaseActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mRecyclerView != null) //guard in case the fragment is dead
                        {
                            // The position is recomputed inside the UI-thread runnable from the
                            // adapter's current list.
                            int positionWithHeader = adapter.addHeadersToPosition(adapter.getChildren().indexOf(adapterImage));
                            RecyclerView.ViewHolder holder = mRecyclerView.findViewHolderForAdapterPosition(positionWithHeader);

                            if (holder != null) {
                                SmugAlbumViewHolder.updateOfflineCompleted(holder.itemView, adapterImage);

                            } else {
                                adapter.notifyItemChanged(positionWithHeader);
                            }
                        }
                    }
                });
            }
        }
    }

    /* SmugSyncProgress.OfflineListener overrides */

    @Override
    public void offlineError(final SmugResourceReference image) {
        // Same album and view checks as offlineComplete.
        if (getDatabaseID() != image.getInt("AlbumId").intValue() || getView() == null) {
            return;
        }

        final Adapter adapter = getAdapter();
        if (adapter != null) {
            String imageUri = image.getString("Uri");

            //remove the progress info
            adapter.removeProgress(imageUri);

            final int position = adapter.getChildren().indexOf(image);

            // The adapter's own reference is passed to the view holder so the error state is drawn
            // from it.
            final SmugResourceReference adapterImage = adapter.getChildren().get(position);

            //if the download is showing, update the looks
            Activity activity = getBaseActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mRecyclerView != null) //guard in case the fragment is dead
                        {
                            // Bound cells are updated in place; others are redrawn through
                            // notifyItemChanged when they next bind.
                            int positionWithHeader = adapter.addHeadersToPosition(adapter.getChildren().indexOf(adapterImage));
                            if (mRecyclerView.findViewHolderForAdapterPosition(positionWithHeader) != null) {
                                View child = mRecyclerView.findViewById(adapterImage.getId());
                                SmugAlbumViewHolder.updateOfflineError(child, adapterImage);
                            } else {
                                adapter.notifyItemChanged(positionWithHeader);
                            }

                        }
                    }
                });

            }
        }
    }

    /**
     * Album-level completion and progress are not used by this screen.
     */
    @Override
    public void offlineAlbumComplete(final int albumID) {

    }

    @Override
    public void offlineAlbumProgressChanged(final int albumID, final int fileCount, final int current, final int fileProgress) {

    }

    @Override
    public void unofflineAlbumComplete(final int albumId) {
        //remove the offline state from each cell
        if (albumId == getDatabaseID()) {
            Activity activity = getBaseActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Adapter adapter = getAdapter();
                        if (adapter != null) {
                            // Clears the offline markers on this album's cells on the UI thread.
                            adapter.cancelOffline();
                        }

                    }
                });
            }
        }
    }

    /* SMDataMediator.ReferenceListener overrides */

    /**
     * Called when data changes in the database. Updates the header image if the album's
     * highlight or cover image changed, then passes the changes on to the adapter.
     */
    @Override
    public void onReferencesChanged(final Resource.Type type, final int count, final List<SmugResourceReference> removedRefs, final List<SmugResourceReference> changedRefs, final List<SmugResourceReference> insertedRefs) {

        final Adapter adapter = getAdapter();
        if (adapter != null) {
            boolean changedAlbumCover = false;

            // Changed refs are scanned until the first one that is not an album, skipping albums
            // with other URIs; only the first album with this URI is compared.
            String albumUri = mAlbum.getString("Uri");

            //check whether our album's cover has changed and update the header if so
            for (SmugResourceReference changedRef : changedRefs) {
                if (changedRef.is(Resource.Type.Album) == false) {
                    break;
                } else if (albumUri.equals(changedRef.getString("Uri")) == false) {
                    continue;
                }


                // The old URI comes from the field the current album uses (cover or highlight),
                // the new one from what the changed album would use, so switching between cover
                // and highlight also counts as a change.
                String compareField = shouldShowCoverImage(mAlbum) ? "CoverImageUri" : "HighlightImage";
                boolean showCover = shouldShowCoverImage(changedRef);
                String newHighlightImageUri = changedRef.getString(showCover ? "CoverImageUri" : "HighlightImage");
                String oldHighlightImageUri = mAlbum.getString(compareField);

                // A change is when exactly one side is null, e.g. null then a URI; when both are
                // set they are compared with equals, and both null is no change.
                boolean changed = newHighlightImageUri == null && oldHighlightImageUri != null;
                changed = newHighlightImageUri != null && oldHighlightImageUri == null ? true : changed;

                //if neither are null, compare
                if (changed || (oldHighlightImageUri != null && !newHighlightImageUri.equals(oldHighlightImageUri))) {
                    changedAlbumCover = true;
                    // The stored album is replaced only when its header image changed.
                    mAlbum = changedRef;
                    getBaseActivity().runOnUiThread(()-> {
                        ImageView headerImage = mHeader.findViewById(R.id.headerImage);

                        SmugResourceReference imageRef = mAlbum;
                        // A cover image loads through its own image ref; the highlight case keeps
                        // the album ref and first evicts the cached display bitmap under the album
                        // URI.
                        if (showCover) {
                            imageRef = ImageDataMediator.getImageRef(imageRef.getString("CoverImageUri"));
                        } else {
                            //remove the cached header image so the new one gets loaded
                            SmugLoadImageViewHelper.getInstance().getMemoryCache().remove(new SmugMemoryCache.Key(albumUri, SmugImageUrlSize.DISPLAY));
                        }


                        if (imageRef != null) {
                            SmugLoadImageViewHelper.getInstance().loadImageIntoView(getAccount(), imageRef, headerImage, SmugImageUrlSize.DISPLAY, SmugDisplayUtils.getAlbumHeaderImageSize());
                        }
                    });
                }

                //only the first matching album is checked
                break;
            }

            //if the highlight image was removed, refresh the parent folder to get the new one
            if (changedAlbumCover == false && removedRefs.size() > 0) {
                // Only when the header did not just change: the URI it shows is compared with the
                // removed images.
                String highlightUri = mAlbum.getString("HighlightImage");

                if (shouldShowCoverImage(mAlbum)) {
                    highlightUri = mAlbum.getString("CoverImageUri");
                }

                // Removed refs are scanned until the first one that is neither an album image nor
                // an image.
                if (highlightUri != null) {
                    for (SmugResourceReference removedRef : removedRefs) {
                        if (removedRef.is(Resource.Type.AlbumImage) == false && removedRef.is(Resource.Type.Image) == false) {
                            break;
                        }

                        //the highlight may match either the URI or the image URI
                        String refUri = removedRef.getString("Uri");
                        String refUri2 = removedRef.getString("ImageUri");

                        // A removed ref matches when either its Uri or its ImageUri equals the
                        // header's URI.
                        if (highlightUri.equals(refUri) || highlightUri.equals(refUri2)) {
                            // The parent folder is refreshed now and again after
                            // DELAY_HIGHLIGHT_IMAGE_REFRESH so a replacement highlight can arrive;
                            // the delayed refresh checks mAlbum first.
                            SmugSyncService.startRefresh(getAccount(), mAlbum.getInt("FolderId").intValue(), Resource.Type.Folder, true);

                            //refresh again after a delay
                            Handler handler = new Handler(getBaseActivity().getMainLooper());
                            handler.postDelayed(() -> {
                                if (mAlbum != null) {
                                    SmugSyncService.startRefresh(getAccount(), mAlbum.getInt("FolderId").intValue(), Resource.Type.Folder, true);
                                }
                            }, SmugThreadUtils.DELAY_HIGHLIGHT_IMAGE_REFRESH);
                            break;
                        }
                    }
                }
            }
            // The adapter receives every change set after the header checks, whether or not the
            // header changed.
            adapter.onReferencesChanged(type, count, removedRefs, changedRefs, insertedRefs);
        }
    }

    @Override
    public void onAuthUserChanged() {
        // Passes the signed-in user change on to the account when there is one.
        SmugAccount account = getAccount();
        if (account != null) {
            account.onAuthUserChanged();
        }
    }

    /**
     * Register to learn about offline sync progress
     */
    @Override
    public void connectSyncProgress() {
        // Registers for the three sync progress streams; nothing is registered when the activity
        // or its sync progress is missing.
        SmugBaseActivity activity = getBaseActivity();
        if (activity != null) {
            SmugSyncProgress progress = activity.getSyncProgress();
            if (progress != null) {
                progress.addOfflineListener(this);
                progress.addOfflineAlbumListener(this);
                progress.addUnofflineAlbumListener(this);
            }
        }
    }

    /**
     * Unregister from offline sync progress
     */
    @Override
    public void disconnectSyncProgress() {
        // Mirror of connectSyncProgress; nothing happens when the activity is already gone.
        SmugBaseActivity activity = getBaseActivity();
        if (activity != null) {
            SmugSyncProgress progress = activity.getSyncProgress();
            if (progress != null) {
                progress.removeOfflineListener(this);
                progress.removeOfflineAlbumListener(this);
                progress.removeUnofflineAlbumListener(this);
            }
        }
    }

    /**
     * True when the arguments mark this view as granted content.
     */
    public boolean isGrantedContentView(){
        return isViewOfType(TYPE_GRANTS);
    }

    /**
     * Same rule as the owner actions: signed in, not on TV and not a grant view.
     */
    private boolean supportsDragDrop(){
        return isAuthenticatedUser() && !SmugSystemUtils.isTV() && !isGrantedContentView();
    }

    /**
     * Decides whether the header shows the cover image instead of the highlight image.
     */
    private boolean shouldShowCoverImage(SmugResourceReference album) {

        boolean hasCoverImageEnabled = AlbumDataMediator.coverImageEnabled(album);

        // All three must hold: cover images enabled, a gallery style that supports them, and a
        // CoverImageUri set; e.g. enabled with no URI gives false and the highlight is used.
        return hasCoverImageEnabled && AlbumDataMediator.galleryStyleSupportsCoverImage(album) && album.getString("CoverImageUri") != null;
    }

    /**
     * Intercept back button press and return whether it was handled.
     */
    @Override
    public boolean handleBackPressed() {

        // Back first leaves multi-select and is consumed; only outside multi-select does it reach
        // the base class.
        if (isMultiSelect()) {
            disableMultiSelect();
            SmugAnalyticsUtil.multiselectCancel(getAccount().getNickName(),"Photos","Gallery", getNodeResourceRef());
            return true;
        }

        return super.handleBackPressed();
    }

    @Override
    public String getTagName(){
        // FRAGMENT_TAG followed by the album URI; used as the prefetch tag in populate and
        // onTaskPostExecute.
        return FRAGMENT_TAG+getURI();
    }


    /**
     * Set in onCreateView only when the activity is a toolbar activity, and removed from it in
     * onDestroyView.
     */
    private SmugBaseToolbarActivity.NotificationDisplayListener mNotificationListener;
}
