/*
 * Keeps a sorted set of selected positions beside a PagedListAdapter, for DragSelectRecyclerView
 * to read and change. Unlike the non-paged adapter, it has no listener and no per-row selectable
 * check, and a caller can hold back the rebind of a changed row.
 */
package com.garnolin.android.widgets

import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import java.util.TreeSet

/**
 * A paged adapter whose rows can be selected, one by one or, in a DragSelectRecyclerView, by
 * dragging a finger over a range of them. The selection is kept as adapter positions.
 */
abstract class DragSelectRecyclerViewPagedAdapter<T : Any, VH : RecyclerView.ViewHolder>(diffCallback: DiffUtil.ItemCallback<T>) :
    PagedListAdapter<T, VH>(diffCallback) {

    private val selectedIndices = TreeSet<Int>()

    /**
     * Selects or deselects the row at the position.
     *
     * @param blockHeaderUpdate true while the caller changes a run of rows and rebinds them (and
     * their header) itself afterwards; the row is then not rebound here
     */
    fun setSelected(index: Int, selected: Boolean, blockHeaderUpdate: Boolean) {
        // The bounds follow itemCount of the current paged list, so positions beyond it are
        // ignored.
        if (index < 0 || index >= itemCount) {
            return
        }
        val changed = if (selected) selectedIndices.add(index) else selectedIndices.remove(index)
        // A row is rebound only when its state really changed and the caller did not block the
        // update.
        if (changed && !blockHeaderUpdate) {
            notifyItemChanged(index)
        }
    }

    /**
     * The selected positions in ascending order.
     */
    fun getSelectedIndices(): List<Int> {
        return ArrayList(selectedIndices)
    }

    fun isIndexSelected(index: Int): Boolean {
        return selectedIndices.contains(index)
    }
}
