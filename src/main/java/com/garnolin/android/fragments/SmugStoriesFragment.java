/*
 * Shows stories in a grid through an adapter that registers as a reference listener with
 * SMDataMediator. populate first tries an adapter that onDestroyView parked in the retained
 * objects during a configuration change; otherwise it reads the stored story refs on a background
 * thread, builds a new adapter on the main thread and asks SmugSyncService for a server refresh.
 * setAdapter wires the adapter to selection, data changes and the empty notice, and onDestroyView
 * undoes that wiring.
 */
package com.garnolin.android.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;

import com.garnolin.android.R;
import com.garnolin.android.adapters.SmugStoriesViewHolder;
import com.garnolin.android.data.SMDataMediator;
import com.garnolin.android.data.SmugResourceReference;
import com.garnolin.android.data.StoriesDataMediator;
import com.garnolin.android.databinding.FragmentFolderBrowseBinding;
import com.garnolin.android.sync.SmugSyncService;
import com.garnolin.android.utils.SmugDisplayUtils;
import com.garnolin.android.utils.SmugLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's stories as thumbnails with their last edit. The list comes from the database and is
 * refreshed from the server on open and on pull; the adapter follows the database's changes. A tap
 * opens the story's page, and the host refreshes the stories when it is closed (request 59).
 */
public class SmugStoriesFragment extends SmugBaseFragment implements ISwipeRefreshFragment,
        SmugStoriesViewHolder.Adapter.SelectListener {

    public static final String FRAGMENT_TAG = "SmugStoriesFragment";

    private static final String PERSIST_ADAPTER = "stories.adapter";
    private static final int REQUEST_VIEW_STORY = 59;

    private FragmentFolderBrowseBinding mBinding;
    private SmugStoriesViewHolder.Adapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBinding = FragmentFolderBrowseBinding.inflate(inflater, container, false);
        mBinding.multiselectToolbar.setVisibility(View.GONE);
        mBinding.chooserButton.setVisibility(View.GONE);
        mBinding.recyclerView.setLayoutManager(new GridLayoutManager(getContext(),
                Math.max(1, SmugDisplayUtils.getStoryColumnCount())));
        mBinding.swipeRefresh.setOnRefreshListener(this::refresh);
        return mBinding.getRoot();
    }

    @Override
    public void onDestroyView() {
        if (mAdapter != null) {
            // Unregistered first so the database stops notifying an adapter that has no view.
            SMDataMediator.removeReferenceListener(mAdapter);
            // On a rotation the adapter and its data are parked for the next view; otherwise it is
            // disconnected for good.
            if (getActivity() != null && getActivity().isChangingConfigurations()) {
                getRetainedObjects().put(PERSIST_ADAPTER, mAdapter);
            } else {
                mAdapter.disconnect();
            }
        }
        mAdapter = null;
        mBinding = null;
        super.onDestroyView();
    }

    @Override
    public String getTagName() {
        return FRAGMENT_TAG;
    }

    @Override
    public void populate(boolean complete) {
        // Nothing loads without a view or a signed-in account.
        if (mBinding == null || getAccount() == null) {
            return;
        }
        // Removing rather than reading hands the parked adapter over once, and skips both the
        // database read and the server refresh.
        SmugStoriesViewHolder.Adapter adapter = (SmugStoriesViewHolder.Adapter) getRetainedObjects().remove(PERSIST_ADAPTER);
        if (adapter != null) {
            setAdapter(adapter);
            return;
        }
        final String nickname = getAccount().getNickName();
        mBinding.swipeRefresh.setRefreshing(true);
        new Thread(() -> {
            final List<SmugResourceReference> stories = StoriesDataMediator.getStoryRefs(nickname);
            // The fragment may have been detached while reading; its result is then dropped.
            FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(() -> {
                // Checked again on the main thread, since the view can be destroyed between
                // posting and running.
                if (mBinding == null) {
                    return;
                }
                setAdapter(new SmugStoriesViewHolder.Adapter(getAccount(),
                        stories != null ? new ArrayList<>(stories) : new ArrayList<>()));
                // The server's list replaces the stored one through the adapter's listener.
                SmugSyncService.startStoriesRefresh(getAccount(), true);
                mBinding.swipeRefresh.setRefreshing(false);
            });
        }).start();
    }

    private void setAdapter(SmugStoriesViewHolder.Adapter adapter) {
        mAdapter = adapter;
        adapter.setOnSelectListener(this);
        SMDataMediator.addReferenceListener(adapter);
        mBinding.recyclerView.setAdapter(adapter);
        // Registered before the first showEmptyNotice, so the notice follows every later change in
        // count.
        adapter.setOnCountChangedListener(this::showEmptyNotice);
        showEmptyNotice();
    }

    /**
     * Shows the empty notice while the user has no stories.
     */
    private void showEmptyNotice() {
        // The count listener can call this when the view or adapter is gone; then nothing is
        // changed.
        if (mBinding == null || mAdapter == null) {
            return;
        }
        View notice = mBinding.getRoot().findViewById(R.id.nothingAvailable);
        ((Button) notice.findViewById(R.id.nothingAvailableButton)).setText(R.string.message_no_stories);
        notice.setVisibility(mAdapter.getChildren().isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Loads the stories from the server again.
     */
    @Override
    public void refresh() {
        if (getAccount() == null) {
            return;
        }
        SmugSyncService.startStoriesRefresh(getAccount(), true);
        // The spinner is stopped at once; new stories reach the list later through the adapter's
        // listener, not through this call.
        if (mBinding != null) {
            mBinding.swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * Opens the story's page; the host refreshes the stories when the user comes back.
     */
    @Override
    public void onSelectListener(int position) {
        // A position past the current list, as after the list shrank, is ignored.
        if (mAdapter == null || position >= mAdapter.getChildren().size()) {
            return;
        }
        String webUri = mAdapter.getChildren().get(position).getString("WebUri");
        if (webUri == null || getActivity() == null) {
            return;
        }
        try {
            // Started from the activity rather than the fragment, so the result with this request
            // code goes to the activity.
            getActivity().startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(webUri)), REQUEST_VIEW_STORY);
        } catch (Throwable t) {
            // Fails when no app can open the address; the failure is only logged.
            SmugLog.log("", t, false);
        }
    }

    @Override
    public List<SmugResourceReference> getChildren() {
        return mAdapter != null ? mAdapter.getChildren() : new ArrayList<>();
    }

    @Override
    public void cancelPendingTasks() {
    }
}
