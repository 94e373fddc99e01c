/*
 * Keeps a sorted set of selected adapter positions beside a RecyclerView.Adapter. Every change
 * that really alters the set rebinds the affected rows and sends the listener a fresh ascending
 * copy. DragSelectRecyclerView reads and writes the set through isIndexSelected and setSelected,
 * and subclasses can bar rows with isIndexSelectable. moveSelection rewrites positions after a row
 * moves, without notifying anyone.
 */
package com.garnolin.android.widgets;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * An adapter whose rows can be selected, one by one or, in a DragSelectRecyclerView, by dragging
 * a finger over a range of them. The selection is kept as adapter positions; each change rebinds
 * the row and tells the selection listener.
 */
public abstract class DragSelectRecyclerViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * Told the selected positions, in ascending order, each time the selection changes.
     */
    public interface SelectionListener {
        void onDragSelectionChanged(List<Integer> selectedPositions);
    }

    /**
     * TreeSet keeps positions in ascending order, which the listener and getSelectedIndices rely
     * on.
     */
    private final TreeSet<Integer> mSelectedIndices = new TreeSet<>();
    private SelectionListener mSelectionListener;

    public void setSelectionListener(SelectionListener listener) {
        mSelectionListener = listener;
    }

    /**
     * Tells the listener the current selection even though it did not change.
     */
    public void forceFireSelectionListener() {
        fireSelectionListener();
    }

    private void fireSelectionListener() {
        if (mSelectionListener != null) {
            mSelectionListener.onDragSelectionChanged(getSelectedIndices());
        }
    }

    /**
     * Whether the row at the position can be selected at all; true unless a subclass says
     * otherwise (headers, for example).
     */
    protected boolean isIndexSelectable(int index) {
        return true;
    }

    /**
     * Selects the row at the position if it was not, or deselects it if it was.
     */
    public void toggleSelected(int index) {
        setSelected(index, !isIndexSelected(index));
    }

    /**
     * Selects or deselects the row at the position.
     */
    public void setSelected(int index, boolean selected) {
        // Deselecting is always allowed, even for rows that are not selectable; only selecting
        // such a row is refused.
        if (index < 0 || index >= getItemCount() || (selected && !isIndexSelectable(index))) {
            return;
        }
        // Adding a position already present, or removing one that is absent, reports no change, so
        // there is no rebind and no listener call.
        boolean changed = selected ? mSelectedIndices.add(index) : mSelectedIndices.remove(index);
        if (changed) {
            notifyItemChanged(index);
            fireSelectionListener();
        }
    }

    /**
     * Deselects every row.
     */
    public void clearSelected() {
        if (mSelectedIndices.isEmpty()) {
            return;
        }
        // Copied first because the set is cleared before the rows are rebound. Positions no longer
        // below getItemCount are not notified, and the listener fires once for the whole clear.
        List<Integer> previous = new ArrayList<>(mSelectedIndices);
        mSelectedIndices.clear();
        for (int index : previous) {
            if (index < getItemCount()) {
                notifyItemChanged(index);
            }
        }
        fireSelectionListener();
    }

    public int getSelectedCount() {
        return mSelectedIndices.size();
    }

    /**
     * @return the selected positions in ascending order
     */
    public List<Integer> getSelectedIndices() {
        // Returns a copy, so changing it does not change the selection.
        return new ArrayList<>(mSelectedIndices);
    }

    public boolean isIndexSelected(int index) {
        return mSelectedIndices.contains(index);
    }

    /**
     * Keeps the selection with the rows when the row at one position is moved to another, the
     * rows between shifting by one.
     */
    void moveSelection(int from, int to) {
        if (from == to) {
            return;
        }
        // Example, moving from 2 to 5 with {2, 4, 7}: 2 is removed and remembered, 4 lies in 3 to
        // 5 and becomes 3, 7 stays, then 5 is added, giving {3, 5, 7}. Moving back from 5 to 2
        // with {3, 5} gives {2, 4}.
        boolean movedSelected = mSelectedIndices.remove(from);
        TreeSet<Integer> shifted = new TreeSet<>();
        for (int index : mSelectedIndices) {
            if (from < to && index > from && index <= to) {
                shifted.add(index - 1);
            } else if (from > to && index >= to && index < from) {
                shifted.add(index + 1);
            } else {
                shifted.add(index);
            }
        }
        if (movedSelected) {
            shifted.add(to);
        }
        // Rows are not rebound and the listener is not told here.
        mSelectedIndices.clear();
        mSelectedIndices.addAll(shifted);
    }
}
