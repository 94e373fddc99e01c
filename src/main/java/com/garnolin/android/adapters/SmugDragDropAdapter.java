/*
 * Defines what a drag-and-drop list adapter must supply: the child list, the selection, the
 * mapping between adapter positions and child indexes, and the multiselect flag. This base class
 * uses the position mapping to keep header rows and out-of-range positions from being selected.
 * The inherited selection machinery asks isIndexSelectable before it selects a row, so subclasses
 * must map positions correctly for headers to stay unselectable.
 */
package com.garnolin.android.adapters;

import androidx.recyclerview.widget.RecyclerView;

import com.garnolin.android.data.SmugResourceReference;
import com.garnolin.android.widgets.DragSelectRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * An adapter over the child resources of a node, shown after optional header rows, whose rows can
 * be selected and, with SmugDragDropRecyclerViewHelper, dragged to a new place. Adapter positions
 * count the headers; child indexes do not.
 */
public abstract class SmugDragDropAdapter<VH extends RecyclerView.ViewHolder> extends DragSelectRecyclerViewAdapter<VH> {

    /**
     * @return the children shown, in order; reordering changes this list in place
     */
    public abstract List<SmugResourceReference> getChildren();

    /**
     * @return the selected children
     */
    public abstract ArrayList<SmugResourceReference> getSelection();

    /**
     * @return the adapter position of the child at the index
     */
    public abstract int addHeadersToPosition(int position);

    /**
     * @return the child index of the adapter position (negative for a header)
     */
    public abstract int removeHeadersFromPosition(int position);

    /**
     * @return whether rows are being selected
     */
    public abstract boolean isMultiselect();

    /**
     * Header rows cannot be selected.
     */
    @Override
    protected boolean isIndexSelectable(int index) {
        // Headers map to a negative index and positions past the last child map to at least the
        // list size, so both fail the range check; with one header and three children, position 0
        // maps to -1 and position 4 maps to 3, and neither can be selected.
        int child = removeHeadersFromPosition(index);
        return child >= 0 && child < getChildren().size();
    }

    /**
     * Lets go of the listeners, once the list showing this adapter is gone.
     */
    public void disconnect() {
        // Clearing the inherited selection listener drops the adapter's hold on whoever listened;
        // subclasses with more listeners extend this method.
        setSelectionListener(null);
    }
}
