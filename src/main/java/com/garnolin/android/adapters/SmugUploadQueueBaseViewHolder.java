/*
 * Holds the views of upload-queue rows and, in the Adapter, decides which positions are header
 * rows. The subclass fills the three section header positions. getItemViewType checks each
 * position against the master header first and then the success, duplicate and error headers. The
 * visibility checks hide the success header when it is folded into the master header.
 * setMasterHeader shifts the stored positions when the master header comes or goes, so they always
 * count it.
 */
package com.garnolin.android.adapters;

import android.content.res.ColorStateList;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.garnolin.android.R;
import com.garnolin.android.widgets.ParallaxHeader;

/**
 * A row of an upload queue (layout fragment_upload_queue_images_row). Only upload rows (view
 * type 0) look up their views; header rows keep them null.
 */
public class SmugUploadQueueBaseViewHolder extends RecyclerView.ViewHolder {
    protected TextView mTitleView;
    protected ImageView mIcon;
    protected ImageView mSuccessIndicator;
    protected ImageButton mCancelUpload;
    protected ProgressBar mProgressBar;
    protected TextView mWarningView;
    protected TextView mErrorView;

    public SmugUploadQueueBaseViewHolder(View itemView, int viewType) {
        super(itemView);
        // Header view types skip the lookups, so every field stays null for them, and methods such
        // as tintProgressBar check for null before use.
        if (viewType == Adapter.VIEW_TYPE_UPLOAD) {
            mTitleView = itemView.findViewById(R.id.title);
            mIcon = itemView.findViewById(R.id.icon);
            mSuccessIndicator = itemView.findViewById(R.id.successIndicator);
            mCancelUpload = itemView.findViewById(R.id.cancelUpload);
            mProgressBar = itemView.findViewById(R.id.progress);
            mWarningView = itemView.findViewById(R.id.warning);
            mErrorView = itemView.findViewById(R.id.error);
        }
    }

    /**
     * Colours the progress bar's progress.
     */
    public void tintProgressBar(@ColorRes int color) {
        if (mProgressBar != null) {
            // The colour resource is resolved against the row's context and applied as a
            // single-colour tint to the progress only, not the background.
            mProgressBar.setProgressTintList(ColorStateList.valueOf(
                    ContextCompat.getColor(itemView.getContext(), color)));
        }
    }

    /**
     * The rows of an upload queue: an optional master header at position 0 (the screen's
     * header), then the uploads grouped by status, the groups of errors, duplicates and finished
     * uploads each led by a section header. The subclass sorts the uploads and sets the section
     * header positions (-1 for none), counting the master header. When only finished uploads are
     * listed, their section header is folded into the master header, which then shows the queue
     * as complete ({@link #headersAreCoalesced()}).
     */
    public abstract static class Adapter<VH extends SmugUploadQueueBaseViewHolder> extends RecyclerView.Adapter<VH> {
        public static final int VIEW_TYPE_UPLOAD = 0;
        public static final int VIEW_TYPE_SUCCESS_HEADER = 1;
        public static final int VIEW_TYPE_MASTER_HEADER = 2;
        public static final int VIEW_TYPE_DUPLICATE_HEADER = 3;
        public static final int VIEW_TYPE_ERROR_HEADER = 4;

        protected ParallaxHeader mHeader;
        /**
         * -1 means the section has no header row; stored positions include the master header's row
         * whenever it is shown.
         */
        protected int mSuccessHeaderPosition = -1;
        protected int mDuplicateHeaderPosition = -1;
        protected int mErrorHeaderPosition = -1;

        /** Set when a row was sent back to the queue, so an emptied queue stays on screen. */
        public boolean mDontDismissIfEmpty;

        /**
         * @return the number of uploads still to send (queued or deferred)
         */
        public abstract int getRemainingItemCount();

        /**
         * @return whether every upload finished, duplicates included
         */
        public abstract boolean hasCompletedSuccessfully();

        /**
         * @return whether every upload finished, apart from deferred ones
         */
        public abstract boolean hasCompletedSuccessfullyWithDeferredItems();

        /**
         * @return whether an upload was skipped as a duplicate
         */
        public abstract boolean hasDuplicates();

        /**
         * @return whether nothing is left to send and an upload failed
         */
        public abstract boolean hasCompletedWithErrors();

        /**
         * Shows the header as the first row, moving the section headers down by one.
         */
        public void setMasterHeader(ParallaxHeader header) {
            // The shift is the change in the master header count: adding one where none was shown
            // gives 1, removing it gives -1, and swapping one header for another gives 0. A
            // success header at 3 without a master header moves to 4 after
            // setMasterHeader(header).
            int shift = (header != null ? 1 : 0) - getMasterHeaderOffset();
            mHeader = header;
            if (shift != 0) {
                mSuccessHeaderPosition = shiftPosition(mSuccessHeaderPosition, shift);
                mDuplicateHeaderPosition = shiftPosition(mDuplicateHeaderPosition, shift);
                mErrorHeaderPosition = shiftPosition(mErrorHeaderPosition, shift);
            }
            // Every row is rebound, since any position may have moved.
            notifyDataSetChanged();
        }

        private static int shiftPosition(int position, int shift) {
            // Negative positions stand for "no header" and are left alone, so absent sections stay
            // absent after a shift.
            return position < 0 ? position : position + shift;
        }

        /**
         * @return 1 when the master header is shown, else 0
         */
        public int getMasterHeaderOffset() {
            return mHeader != null ? 1 : 0;
        }

        /**
         * @return whether the finished uploads are all that is listed, so that their section
         * header is shown by the master header
         */
        public boolean headersAreCoalesced() {
            // With a master header shown, a success header at position 1 sits directly after it
            // and is folded in; without a master header this is always false.
            return mHeader != null && mSuccessHeaderPosition == getMasterHeaderOffset();
        }

        public boolean hasVisibleSuccessHeader() {
            // A folded success header keeps its stored position but is neither counted nor matched
            // as a row; a master header plus a success header at 1 gives 1 visible header, not 2.
            return mSuccessHeaderPosition >= 0 && !headersAreCoalesced();
        }

        public boolean hasVisibleDuplicateHeader() {
            return mDuplicateHeaderPosition >= 0;
        }

        public boolean hasVisibleErrorHeader() {
            return mErrorHeaderPosition >= 0;
        }

        /**
         * @return the number of header rows, the master header included
         */
        public int getNumVisibleHeaders() {
            // With the master header shown, success at 5, error at 1 and no duplicates, this gives
            // 1 + 1 + 0 + 1 = 3.
            return getMasterHeaderOffset()
                    + (hasVisibleSuccessHeader() ? 1 : 0)
                    + (hasVisibleDuplicateHeader() ? 1 : 0)
                    + (hasVisibleErrorHeader() ? 1 : 0);
        }

        public boolean isMasterHeaderPosition(int position) {
            return mHeader != null && position == 0;
        }

        public boolean isSuccessHeaderPosition(int position) {
            return hasVisibleSuccessHeader() && position == mSuccessHeaderPosition;
        }

        public boolean isDuplicateHeaderPosition(int position) {
            return hasVisibleDuplicateHeader() && position == mDuplicateHeaderPosition;
        }

        public boolean isErrorHeaderPosition(int position) {
            return hasVisibleErrorHeader() && position == mErrorHeaderPosition;
        }

        /**
         * @return whether the position is a header row of any kind
         */
        public boolean isAnyHeaderPosition(int position) {
            return isMasterHeaderPosition(position) || isSuccessHeaderPosition(position)
                    || isDuplicateHeaderPosition(position) || isErrorHeaderPosition(position);
        }

        @Override
        public int getItemViewType(int position) {
            // The master header at 0 is checked first, and a folded success header is never
            // matched, so its stored position is served as an upload row.
            if (isMasterHeaderPosition(position)) {
                return VIEW_TYPE_MASTER_HEADER;
            } else if (isSuccessHeaderPosition(position)) {
                return VIEW_TYPE_SUCCESS_HEADER;
            } else if (isDuplicateHeaderPosition(position)) {
                return VIEW_TYPE_DUPLICATE_HEADER;
            } else if (isErrorHeaderPosition(position)) {
                return VIEW_TYPE_ERROR_HEADER;
            }
            return VIEW_TYPE_UPLOAD;
        }
    }
}
