/*
 * Builds a grid around a SmugPhotoStreamAdapter that pages the account's stream. The sort and
 * filter settings are kept in getRetainedData, and a new adapter is made whenever they change. The
 * adapter itself is kept in getRetainedObjects across a configuration change and taken back by
 * populate. The adapter's submit callback and the data observer both lead to onSubmitPagedList,
 * which stops the spinner and sets the empty notice. SMDataMediator changes arrive only while the
 * fragment is resumed and are posted to the main thread before they touch the adapter. A tap turns
 * the row into an index among the loaded references and gives a copy of that list to the lightbox
 * under a fixed key.
 */
package com.garnolin.android.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garnolin.android.R;
import com.garnolin.android.activities.SmugLightboxActivity;
import com.garnolin.android.activities.SmugMainActivity;
import com.garnolin.android.activities.SmugSortFilterActivity;
import com.garnolin.android.adapters.SmugPhotoStreamAdapter;
import com.garnolin.android.data.SMDataMediator;
import com.garnolin.android.data.SmugAccount;
import com.garnolin.android.data.SmugPhotoStreamItem;
import com.garnolin.android.data.SmugResourceReference;
import com.garnolin.android.databinding.FragmentPhotoStreamBinding;
import com.garnolin.android.databinding.FragmentPhotoStreamHeaderBinding;
import com.garnolin.android.sync.SmugSyncService;
import com.garnolin.android.utils.SmugDisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's photos and videos as one stream, newest first by default, grouped by day
 * for date sorts. The header chips open the sort and filter screen (request 58, whose result the
 * host hands back through onSortFilterResult); pulling down refreshes the stream from the server;
 * a tap opens the lightbox on the loaded photos.
 */
public class SmugPhotoStreamFragment extends SmugBaseFragment
        implements ISwipeRefreshFragment, SMDataMediator.PhotoStreamListener,
        SmugPhotoStreamAdapter.SelectListener, SmugPhotoStreamAdapter.SubmitPagedListListener {

    public static final String FRAGMENT_TAG = "SmugPhotoStreamFragment";

    private static final String PERSIST_SORT_FILTER = "photo.stream.sort.filter";
    private static final String PERSIST_ADAPTER = "photo.stream.adapter";
    /**
     * The string's hashCode is fixed by the language, so the key is the same int on every run.
     */
    private static final int LIGHTBOX_LIST_KEY = "photo.stream.lightbox".hashCode();

    private FragmentPhotoStreamBinding mBinding;
    private FragmentPhotoStreamHeaderBinding mHeaderBinding;
    private SmugPhotoStreamAdapter mAdapter;
    /**
     * The mediator callbacks post their adapter work to the main thread through this handler.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * A list submitted to the adapter is shown once it has been compared with the one before, so
     * the empty notice is looked at again when the shown rows change.
     */
    private final RecyclerView.AdapterDataObserver mShownRowsObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            onSubmitPagedList();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            onSubmitPagedList();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            onSubmitPagedList();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBinding = FragmentPhotoStreamBinding.inflate(inflater, container, false);

        final int columns = SmugDisplayUtils.getThumbnailColumnCount();
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), columns);
        // Headers take the whole row; photos one cell each.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The bounds check keeps the lookup away from rows the adapter no longer has. For
                // example, with 4 columns a header returns 4 and fills its row, while each photo
                // returns 1.
                if (mAdapter != null && position < mAdapter.getItemCount()
                        && (mAdapter.isTopHeader(position) || mAdapter.isListHeader(position))) {
                    return columns;
                }
                return 1;
            }
        });
        mBinding.recyclerView.setLayoutManager(layoutManager);
        // The header takes its layout parameters from the list, which needs its layout manager first.
        mHeaderBinding = FragmentPhotoStreamHeaderBinding.inflate(inflater, mBinding.recyclerView, false);
        mHeaderBinding.dateFilterChip.setOnClickListener(v -> openSortFilter());
        mHeaderBinding.typeFilterChip.setOnClickListener(v -> openSortFilter());
        mBinding.swipeRefresh.setOnRefreshListener(this::refresh);
        // onSubmitPagedList shows nothingAvailable2 again when the stream is empty.
        mBinding.nothingAvailable.getRoot().setVisibility(View.GONE);
        mBinding.nothingAvailable2.getRoot().setVisibility(View.GONE);
        return mBinding.getRoot();
    }

    @Override
    public void onDestroyView() {
        // Only a configuration change keeps the adapter; any other end of the view destroys it.
        if (mAdapter != null && getActivity() != null && getActivity().isChangingConfigurations()) {
            // Kept so a recreated screen shows the same pages without loading them again.
            getRetainedObjects().put(PERSIST_ADAPTER, mAdapter);
        } else if (mAdapter != null) {
            mAdapter.destroy();
        }
        if (mAdapter != null) {
            // The observer comes off in both cases. A kept adapter gets it again from setAdapter,
            // because mAdapter is null on the new view.
            mAdapter.unregisterAdapterDataObserver(mShownRowsObserver);
        }
        mAdapter = null;
        mBinding = null;
        mHeaderBinding = null;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The fragment listens only while resumed, and this class does not replay changes made
        // while it was paused.
        SMDataMediator.addPhotoStreamListener(this);
    }

    @Override
    public void onPause() {
        SMDataMediator.removePhotoStreamListener(this);
        super.onPause();
    }

    /**
     * @return the views of this screen, or null while it has none
     */
    @Nullable
    public FragmentPhotoStreamBinding getBinding() {
        return mBinding;
    }

    @Override
    public String getTagName() {
        return FRAGMENT_TAG;
    }

    @Override
    public void populate(boolean complete) {
        if (mBinding == null || getAccount() == null) {
            return;
        }
        // remove takes the kept adapter out, so it is reused at most once. Without one, a new
        // adapter starts from the stored sort and filter.
        SmugPhotoStreamAdapter adapter = (SmugPhotoStreamAdapter) getRetainedObjects().remove(PERSIST_ADAPTER);
        if (adapter == null) {
            adapter = new SmugPhotoStreamAdapter(getAccount(), getSortFilterSettings(), this, false);
        }
        setAdapter(adapter);
    }

    private void setAdapter(SmugPhotoStreamAdapter adapter) {
        // A different adapter destroys the old one. Passing the same adapter again keeps it and
        // does not register the observer twice.
        if (mAdapter != null && mAdapter != adapter) {
            mAdapter.unregisterAdapterDataObserver(mShownRowsObserver);
            mAdapter.destroy();
        }
        if (mAdapter != adapter) {
            adapter.registerAdapterDataObserver(mShownRowsObserver);
        }
        mAdapter = adapter;
        // mHeaderBinding must exist here, and both callers check mBinding before calling.
        adapter.setHeader(mHeaderBinding.getRoot());
        adapter.setOnSelectListener(this);
        mBinding.recyclerView.setAdapter(adapter);
        // A kept adapter already observes its pages, so it is not subscribed twice. A new adapter
        // is tied to this view's lifecycle.
        if (!adapter.hasPagedListObservers()) {
            adapter.addPagedListObserver(getViewLifecycleOwner());
        }
        adapter.setOnSubmitPagedListListener(this);
        updateHeader();
    }

    /**
     * The sort and filter in force: the last one chosen on this screen, or newest uploads of
     * every kind.
     */
    private SmugSortFilterActivity.SortFilterSettings getSortFilterSettings() {
        // A missing entry gives the defaults, which are not stored until a sort and filter result
        // arrives.
        SmugSortFilterActivity.SortFilterSettings settings = (SmugSortFilterActivity.SortFilterSettings)
                getRetainedData().getSerializable(PERSIST_SORT_FILTER);
        if (settings == null) {
            settings = new SmugSortFilterActivity.SortFilterSettings();
        }
        return settings;
    }

    private void openSortFilter() {
        // Started from the activity so the result comes back to the host (request 58).
        SmugSortFilterActivity.startActivityForResult(getActivity(), getSortFilterSettings());
    }

    /**
     * Shows the stream with the sort and filter chosen on the sort and filter screen.
     */
    public void onSortFilterResult(SmugSortFilterActivity.SortFilterSettings settings) {
        // Equal settings are ignored only while an adapter exists. Without one, they are stored
        // and an adapter is built if the view allows.
        if (settings.equals(getSortFilterSettings()) && mAdapter != null) {
            return;
        }
        // The settings are stored even without a view, so the next populate builds its adapter
        // with them.
        getRetainedData().putSerializable(PERSIST_SORT_FILTER, settings);
        if (mBinding != null && getAccount() != null) {
            setAdapter(new SmugPhotoStreamAdapter(getAccount(), settings, this, false));
        }
    }

    private void updateHeader() {
        if (mHeaderBinding == null) {
            return;
        }
        SmugSortFilterActivity.SortFilterSettings settings = getSortFilterSettings();
        mHeaderBinding.typeFilterChip.setText(settings.getContentType().getLabelId());
        // With a date filter, the chip names the filter; otherwise it names the sort.
        mHeaderBinding.dateFilterChip.setText(settings.hasDateFilter()
                ? R.string.sort_filter_date : settings.getSortMethod().getLabelId());
    }

    /**
     * Reloads the stream from the server.
     */
    @Override
    public void refresh() {
        if (getAccount() == null) {
            return;
        }
        if (mBinding != null) {
            // onSubmitPagedList turns the spinner off once the adapter shows a list.
            mBinding.swipeRefresh.setRefreshing(true);
        }
        if (mAdapter != null) {
            // Two loads are started: the adapter reloads its pages, and the sync service is asked
            // for a refresh from the server.
            mAdapter.reload();
        }
        SmugSyncService.startPhotoStreamRefresh(getAccount(), true);
    }

    /**
     * Called when a page list was shown: the spinner stops, and an empty stream shows its notice.
     */
    @Override
    public void onSubmitPagedList() {
        if (mBinding == null || mAdapter == null) {
            return;
        }
        mBinding.swipeRefresh.setRefreshing(false);
        PagedList<SmugPhotoStreamItem> list = mAdapter.getCurrentList();
        // A missing list and a list with no photo references both count as empty.
        boolean empty = list == null || mAdapter.getReferenceList(list).isEmpty();
        if (empty) {
            mBinding.nothingAvailable2.emptyStateIcon.setImageDrawable(SmugDisplayUtils.tint(R.drawable.icon_120_gallery2,
                    R.color.no_content_notice_color));
            mBinding.nothingAvailable2.emptyStateTitle.setText(R.string.photo_stream_empty_account);
            if (getAccount().isEmptyAccount()) {
                // Nobody signed in: the button signs in instead.
                mBinding.nothingAvailable2.emptyStateButton.setText(R.string.log_in);
                mBinding.nothingAvailable2.emptyStateButton.setOnClickListener(v -> {
                    if (getBaseActivity() instanceof SmugMainActivity) {
                        ((SmugMainActivity) getBaseActivity()).onUserSelectedLogin();
                    }
                });
            } else {
                mBinding.nothingAvailable2.emptyStateButton.setText(R.string.menu_add);
                mBinding.nothingAvailable2.emptyStateButton.setOnClickListener(v -> onUpload("Photo Stream"));
            }
        }
        // The button listeners are set only when the stream is empty; the notice's visibility is
        // set on every call.
        mBinding.nothingAvailable2.getRoot().setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    /**
     * Opens the lightbox on the loaded photos, at the one tapped.
     */
    @Override
    public void onSelect(int position) {
        if (mAdapter == null || mAdapter.getCurrentList() == null) {
            return;
        }
        // A row with no item or no reference, such as a header, ends here.
        SmugPhotoStreamItem item = mAdapter.getItemAtPosition(position);
        if (item == null || item.getReference() == null) {
            return;
        }
        List<SmugResourceReference> images = mAdapter.getReferenceList(mAdapter.getCurrentList());
        // This index counts only photo references, while the row position also counts headers. For
        // example, with two header rows first, the photo in row 2 has index 0.
        int index = images.indexOf(item.getReference());
        if (index < 0) {
            return;
        }
        // The lightbox gets a copy, so later changes to the paged list do not change what it pages
        // through.
        SmugLightboxActivity.putImages(LIGHTBOX_LIST_KEY, new ArrayList<>(images));
        SmugLightboxActivity.startActivity(getBaseActivity(), getNickName(), null,
                getString(R.string.navigation_photo_stream), -1, null, index, LIGHTBOX_LIST_KEY, null);
    }

    @Override
    public void onLongSelect(int position) {
        // A long press does the same as a tap.
        onSelect(position);
    }

    /**
     * The stream in the database changed: the list reloads from it.
     */
    @Override
    public void onPhotoStreamChanged(SmugAccount account, List<SmugResourceReference> photoStreamReferences) {
        // Changes for other accounts are ignored; accounts are compared by nickname.
        if (account == null || getAccount() == null || !getAccount().getNickName().equals(account.getNickName())) {
            return;
        }
        // mAdapter is read only once the post runs, so a view destroyed in between is skipped.
        mHandler.post(() -> {
            if (mAdapter != null) {
                mAdapter.invalidateData();
            }
        });
    }

    /**
     * Some photos changed (offline state, titles...): their rows are drawn again.
     */
    @Override
    public void onPhotoStreamItemPropertiesChanged(List<SmugResourceReference> modifiedItems) {
        mHandler.post(() -> {
            if (mAdapter != null) {
                // Every row is rebound, not only the changed ones.
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * The stream shows references through its paged adapter, not as a child list.
     */
    @Override
    public List<SmugResourceReference> getChildren() {
        if (mAdapter == null || mAdapter.getCurrentList() == null) {
            return new ArrayList<>();
        }
        // Only the loaded photo references are returned, without headers.
        return mAdapter.getReferenceList(mAdapter.getCurrentList());
    }

    @Override
    public void cancelPendingTasks() {
    }
}
