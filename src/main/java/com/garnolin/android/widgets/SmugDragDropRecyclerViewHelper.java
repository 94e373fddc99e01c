/*
 * Drives long-press reordering in a DragSelectRecyclerView whose adapter is a SmugDragDropAdapter,
 * and saves the result when the drag ends. Each onMove step moves the child in the adapter's
 * children list, moves the selection with it and notifies the adapter. It also records the first
 * source and the latest target, both as header-free child indices. clearView then compares them
 * and, if the child ended somewhere new, picks a neighbour of the same type as the anchor and
 * launches the saving task through the fragment.
 */
package com.garnolin.android.widgets;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.garnolin.android.adapters.SmugDragDropAdapter;
import com.garnolin.android.adapters.SmugDragDropViewHolder;
import com.garnolin.android.data.SmugAccount;
import com.garnolin.android.data.SmugResourceReference;
import com.garnolin.android.fragments.SmugBaseFragment;
import com.garnolin.android.tasks.SmugChangeSortPositionTask;

import java.util.Collections;
import java.util.List;

/**
 * Lets the user reorder the children of a node by dragging them (after a long press) in a list
 * shown by a SmugDragDropAdapter. A child moves only among children of its own type (folders
 * among folders, galleries among galleries). When it is dropped somewhere new, the new place is
 * saved on the server by a SmugChangeSortPositionTask launched for the fragment: the child goes
 * before the child now after it, or after the one now before it. Works only while enabled.
 */
public class SmugDragDropRecyclerViewHelper extends ItemTouchHelper.Callback {
    private final SmugBaseFragment mFragment;
    private final DragSelectRecyclerView mRecyclerView;
    private final SmugAccount mAccount;
    private final SmugResourceReference mParent;

    private boolean mEnabled;
    /**
     * Child index where the current drag started. It is set on the first accepted move and cleared
     * in clearView; NO_POSITION means nothing has moved yet.
     */
    private int mDragFrom = RecyclerView.NO_POSITION;
    /**
     * Child index of the latest accepted move's target in the current drag.
     */
    private int mDragTo = RecyclerView.NO_POSITION;

    /**
     * @param fragment the fragment showing the list; it runs the saving task
     * @param recyclerView the list
     * @param account the account that owns the node
     * @param parent the node whose children are reordered
     */
    public SmugDragDropRecyclerViewHelper(SmugBaseFragment fragment, DragSelectRecyclerView recyclerView,
            SmugAccount account, SmugResourceReference parent) {
        mFragment = fragment;
        mRecyclerView = recyclerView;
        mAccount = account;
        mParent = parent;
    }

    /**
     * Turns dragging on or off.
     */
    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return mEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        SmugDragDropAdapter<?> adapter = getAdapter();
        if (!mEnabled || adapter == null) {
            return 0;
        }
        if (viewHolder instanceof SmugDragDropViewHolder && !((SmugDragDropViewHolder) viewHolder).supportsDragDrop()) {
            return 0;
        }
        if (getChild(adapter, viewHolder.getAdapterPosition()) == null) {
            // Headers stay where they are.
            return 0;
        }
        // Any of the four directions is allowed, which covers moves across columns in a grid; the
        // swipe flags are 0.
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
            @NonNull RecyclerView.ViewHolder target) {
        SmugDragDropAdapter<?> adapter = getAdapter();
        if (adapter == null) {
            return false;
        }
        int fromPosition = viewHolder.getAdapterPosition();
        int toPosition = target.getAdapterPosition();
        SmugResourceReference moving = getChild(adapter, fromPosition);
        SmugResourceReference other = getChild(adapter, toPosition);
        // Refusing moves onto headers or onto children of another type keeps each type's children
        // together.
        if (moving == null || other == null || moving.getType() != other.getType()) {
            return false;
        }
        List<SmugResourceReference> children = adapter.getChildren();
        // Adapter positions count the headers while children indices do not, so both ends are
        // converted before the list entry moves.
        int from = adapter.removeHeadersFromPosition(fromPosition);
        int to = adapter.removeHeadersFromPosition(toPosition);
        // Remove-then-insert shifts the children in between by one: moving child 1 to child 4 in
        // [a,b,c,d,e] gives [a,c,d,e,b].
        children.add(to, children.remove(from));
        ((DragSelectRecyclerViewAdapter<?>) adapter).moveSelection(fromPosition, toPosition);
        adapter.notifyItemMoved(fromPosition, toPosition);
        // Only the first step of a drag sets the origin and later steps move only the target, so a
        // drag through several rows is saved as one move.
        if (mDragFrom == RecyclerView.NO_POSITION) {
            mDragFrom = from;
        }
        mDragTo = to;
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        // Rows are not swiped away.
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        int from = mDragFrom;
        int to = mDragTo;
        // Cleared before any early return so the next drag starts fresh.
        mDragFrom = RecyclerView.NO_POSITION;
        mDragTo = RecyclerView.NO_POSITION;
        SmugDragDropAdapter<?> adapter = getAdapter();
        // A drag that never moved, or that ended back at its start, saves nothing.
        if (adapter == null || from == RecyclerView.NO_POSITION || from == to) {
            return;
        }
        List<SmugResourceReference> children = adapter.getChildren();
        SmugResourceReference moved = children.get(to);
        SmugResourceReference anchor = null;
        boolean before = false;
        // The next child is the anchor if it has the same type, and the moved child goes before
        // it; otherwise the previous same-type child is used, with the moved child after it. For
        // example, dropping at index 3 of [g1,g2,g3,X,g4] with all of them galleries anchors on g4
        // with before set to true.
        if (to + 1 < children.size() && children.get(to + 1).getType() == moved.getType()) {
            anchor = children.get(to + 1);
            before = true;
        } else if (to - 1 >= 0 && children.get(to - 1).getType() == moved.getType()) {
            anchor = children.get(to - 1);
        }
        if (anchor != null) {
            mFragment.launchTask(new SmugChangeSortPositionTask(mAccount, mParent, anchor,
                    Collections.singletonList(moved), before), SmugChangeSortPositionTask.FRAGMENT_TAG);
        }
    }

    private SmugDragDropAdapter<?> getAdapter() {
        RecyclerView.Adapter<?> adapter = mRecyclerView.getAdapter();
        // Null when the list has no adapter or a different kind of adapter, which disables
        // dragging in getMovementFlags.
        return adapter instanceof SmugDragDropAdapter ? (SmugDragDropAdapter<?>) adapter : null;
    }

    private static SmugResourceReference getChild(SmugDragDropAdapter<?> adapter, int position) {
        if (position == RecyclerView.NO_POSITION) {
            return null;
        }
        int child = adapter.removeHeadersFromPosition(position);
        List<SmugResourceReference> children = adapter.getChildren();
        // Null for NO_POSITION and for any position that maps outside the children, such as a
        // header.
        return child >= 0 && child < children.size() ? children.get(child) : null;
    }
}
