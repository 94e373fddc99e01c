/*
 * Keeps a row's drag capability flag and shows or hides the row's optional drag handle to match
 * it. Dropping support hides the handle at once, and showDragHandle checks the flag, so a row that
 * cannot be dragged never shows a handle.
 */
package com.garnolin.android.adapters;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.garnolin.android.R;

/**
 * A row that can be dragged to a new place. Its drag handle (R.id.dragHandle, when the row has
 * one) is shown only while dragging is possible and the row supports it.
 */
public class SmugDragDropViewHolder extends RecyclerView.ViewHolder {
    private boolean mSupportsDragDrop;

    public SmugDragDropViewHolder(View itemView) {
        super(itemView);
    }

    public void setSupportsDragDrop(boolean supportsDragDrop) {
        mSupportsDragDrop = supportsDragDrop;
        // Turning support on does not show the handle; it stays as it was until showDragHandle is
        // called.
        if (!supportsDragDrop) {
            hideDragHandle();
        }
    }

    /**
     * @return whether this row can be dragged
     */
    public boolean supportsDragDrop() {
        return mSupportsDragDrop;
    }

    /**
     * Shows the drag handle, if the row supports dragging.
     */
    public void showDragHandle() {
        // The handle is looked up on every call, and a layout without the handle id is left alone.
        View handle = itemView.findViewById(R.id.dragHandle);
        if (handle != null) {
            handle.setVisibility(mSupportsDragDrop ? View.VISIBLE : View.GONE);
        }
    }

    public void hideDragHandle() {
        View handle = itemView.findViewById(R.id.dragHandle);
        if (handle != null) {
            handle.setVisibility(View.GONE);
        }
    }
}
