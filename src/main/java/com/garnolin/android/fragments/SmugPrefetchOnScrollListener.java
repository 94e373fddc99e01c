/*
 * When a list settles, works out which of the fragment's children is first on screen and asks the
 * fragment to prefetch thumbnails from there on, under the fragment's own tag. The first visible
 * adapter position is shifted past any header rows, then clamped into the children list before the
 * call.
 */
package com.garnolin.android.fragments;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garnolin.android.data.SmugResourceReference;
import com.garnolin.android.adapters.SmugDragDropAdapter;

import java.util.List;

/**
 * Once a list stops scrolling, prefetches the thumbnails of the fragment's children from the
 * first visible one on, so the rows further down are ready when they scroll in.
 */
public class SmugPrefetchOnScrollListener extends RecyclerView.OnScrollListener {
    private final SmugBaseFragment mFragment;

    public SmugPrefetchOnScrollListener(SmugBaseFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // Only the idle state triggers work, so a fling starts one prefetch when it stops rather
        // than one per frame; a detached fragment is skipped.
        if (newState != RecyclerView.SCROLL_STATE_IDLE || !mFragment.isAdded()) {
            return;
        }
        if (!(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        int first = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        if (first == RecyclerView.NO_POSITION) {
            return;
        }
        // Adapter positions count the header rows; the children list does not.
        if (recyclerView.getAdapter() instanceof SmugDragDropAdapter) {
            first = ((SmugDragDropAdapter<?>) recyclerView.getAdapter()).removeHeadersFromPosition(first);
        }
        List<SmugResourceReference> children = mFragment.getChildren();
        if (children == null || children.isEmpty()) {
            return;
        }
        // Clamps into 0..size-1: with 10 children a position of 12 becomes 9, and a negative
        // result becomes 0.
        int start = Math.max(0, Math.min(first, children.size() - 1));
        mFragment.prefetchThumbnails(mFragment.getTagName(), children, start, false);
    }
}
