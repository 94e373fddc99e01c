/*
 * Binds gallery images to grid cells and keeps the list of images in step with changes. Adapter
 * owns the image list, shared by reference with its creator, along with an optional header view at
 * position 0, a multiselect flag and a map of offline-fetch percentages keyed by image Uri.
 * onBindViewHolder passes each image with its percentage to bind, which decides the cell's
 * indicators. The static updateProgress, updateOfflineCompleted and updateOfflineError change a
 * cell already on screen without a rebind. onReferencesChanged posts removals, changes and
 * insertions to the main thread and notifies each step, clearing the selection whenever positions
 * move.
 */
package com.garnolin.android.adapters;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnolin.android.R;
import com.garnolin.android.data.ImageDataMediator;
import com.garnolin.android.data.SmugAccount;
import com.garnolin.android.data.SmugResourceReference;
import com.garnolin.android.data.SmugSequenceComparator;
import com.garnolin.android.storage.SmugImageUrlSize;
import com.garnolin.android.tasks.SmugLoadImageViewHelper;
import com.garnolin.android.utils.SmugDisplayUtils;
import com.garnolin.android.utils.SmugLog;
import com.garnolin.api.resource.Resource;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An image's thumbnail in a gallery grid (layout fragment_album_thumbnail): the thumbnail, a
 * video's duration over a scrim, whether the image is kept offline (or the progress of getting
 * it), and in multiselect a check box. The row's id is the image's id and its tag the image.
 */
public class SmugAlbumViewHolder extends SmugDragDropViewHolder {
    /** Alpha of the offline indicator of an image still waiting to be kept offline. */
    private static final float WAITING_OFFLINE_ALPHA = 0.3f;

    /**
     * Public so the adapter can clear it on recycle; it is null in the header's holder.
     */
    public ImageView mImageView;
    private final View mScrim;
    private final TextView mSubtitleView;
    private final ImageView mOfflineIndicator;
    private final TextView mProgressView;
    private final ImageView mSelectedIndicator;
    /**
     * The layout may lack this view, so bind checks it for null.
     */
    private final TextView mBelowImageTitle;

    public SmugAlbumViewHolder(View itemView, boolean supportsDragDrop) {
        super(itemView);
        mImageView = itemView.findViewById(R.id.icon);
        mScrim = itemView.findViewById(R.id.scrim);
        mSubtitleView = itemView.findViewById(R.id.subtitle);
        mOfflineIndicator = itemView.findViewById(R.id.offlineindicator);
        mProgressView = itemView.findViewById(R.id.sizeIndicator);
        mSelectedIndicator = itemView.findViewById(R.id.selectedIndicator);
        mBelowImageTitle = itemView.findViewById(R.id.below_image_title);
        // Views of the layout that image thumbnails do not use.
        hide(itemView.findViewById(R.id.typeIcon));
        hide(itemView.findViewById(R.id.title));
        hide(itemView.findViewById(R.id.favoriteindicator));
        hide(itemView.findViewById(R.id.dragMessage));
        hide(itemView.findViewById(R.id.icon_overlay));
        hide(itemView.findViewById(R.id.chooserIndicator));
        setSupportsDragDrop(supportsDragDrop);
    }

    /**
     * The holder of the gallery's header row, whose views are the header's own.
     */
    private SmugAlbumViewHolder(View header) {
        // All views are null, so bind must never run on this holder; onBindViewHolder returns
        // early for the header position.
        super(header);
        mImageView = null;
        mScrim = null;
        mSubtitleView = null;
        mOfflineIndicator = null;
        mProgressView = null;
        mSelectedIndicator = null;
        mBelowImageTitle = null;
    }

    private static void hide(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the image.
     *
     * @param adapter  the adapter showing the row, or null outside a gallery grid
     * @param position the adapter position of the row
     * @param album    the gallery shown, or null; while it is being kept offline, its images not
     *                 offline yet show a faint offline indicator
     * @param image    the image
     * @param progress the percent of the image fetched for offline use, or null when not fetching
     */
    public void bind(Adapter adapter, int position, SmugAccount account, SmugResourceReference album,
            SmugResourceReference image, Integer progress) {
        // The tag is how onClick and onLongClick find the image in the list; the drag index tag
        // records the adapter position, header included.
        itemView.setId(image.getId());
        itemView.setTag(image);
        itemView.setTag(R.id.drag_adapter_index, position);

        boolean video = ImageDataMediator.isVideo(image);
        if (video) {
            Integer duration = image.getInt("Duration");
            // A missing Duration shows as zero.
            mSubtitleView.setText(SmugDisplayUtils.getTextForDuration(duration != null ? duration : 0));
            mSubtitleView.setVisibility(View.VISIBLE);
        } else {
            mSubtitleView.setVisibility(View.GONE);
        }

        if (mBelowImageTitle != null) {
            if (adapter != null && adapter.mFilms) {
                String title = image.getString("Title");
                // Uses Title, or FileName when the title is missing or empty.
                mBelowImageTitle.setText(title != null && title.length() > 0 ? title : image.getString("FileName"));
                mBelowImageTitle.setVisibility(View.VISIBLE);
            } else {
                mBelowImageTitle.setVisibility(View.GONE);
            }
        }

        // Precedence runs fetch in progress, then already offline, then the plain state; for
        // example, an image at 40% shows the percent even if its offline flag is set.
        if (progress != null) {
            updateProgress(itemView, progress);
        } else if (isOffline(image)) {
            updateOfflineCompleted(itemView, image);
        } else {
            mProgressView.setVisibility(View.GONE);
            if (isAlbumOffline(album)) {
                mOfflineIndicator.setAlpha(WAITING_OFFLINE_ALPHA);
                mOfflineIndicator.setVisibility(View.VISIBLE);
            } else {
                mOfflineIndicator.setVisibility(View.GONE);
            }
            // In the plain state only a video keeps the scrim, under its duration.
            mScrim.setVisibility(video ? View.VISIBLE : View.GONE);
        }

        if (adapter != null && adapter.isMultiselect()) {
            mSelectedIndicator.setImageResource(adapter.isIndexSelected(position)
                    ? R.drawable.ic_check_box_focus : R.drawable.ic_check_box_normal);
            mSelectedIndicator.setVisibility(View.VISIBLE);
            // Drag handles show only in multiselect.
            showDragHandle();
        } else {
            mSelectedIndicator.setVisibility(View.GONE);
            hideDragHandle();
        }

        SmugLoadImageViewHelper.getInstance().loadImageIntoView(account, image, mImageView, SmugImageUrlSize.THUMBNAIL);
    }

    private static boolean isOffline(SmugResourceReference image) {
        // A video's offline flag is LocalOfflinedVideo and any other image's is
        // LocalOfflinedGallery; a missing flag counts as not offline.
        return Boolean.TRUE.equals(image.getBoolean(ImageDataMediator.isVideo(image) ? "LocalOfflinedVideo" : "LocalOfflinedGallery"));
    }

    private static boolean isAlbumOffline(SmugResourceReference album) {
        // True while the gallery is offline or still marked to become so; a null album, outside a
        // gallery, never is.
        return album != null && (Boolean.TRUE.equals(album.getBoolean("LocalIsOffline"))
                || Boolean.TRUE.equals(album.getBoolean("LocalMakeOffline")));
    }

    /**
     * Shows the percent of the image fetched for offline use on a thumbnail's view.
     *
     * @param view the thumbnail's row, or null when it is not on screen
     */
    public static void updateProgress(View view, int progress) {
        if (view == null) {
            return;
        }
        // Views are looked up by id rather than through a holder, so callers need only the row
        // view.
        TextView progressView = view.findViewById(R.id.sizeIndicator);
        View offlineIndicator = view.findViewById(R.id.offlineindicator);
        View scrim = view.findViewById(R.id.scrim);
        // A row without the progress view, such as the header, is left unchanged.
        if (progressView == null) {
            return;
        }
        // Locale percent formatting, so 42 becomes 0.42 and shows as 42%.
        progressView.setText(NumberFormat.getPercentInstance().format(progress / 100.0));
        progressView.setVisibility(View.VISIBLE);
        offlineIndicator.setVisibility(View.GONE);
        scrim.setVisibility(View.VISIBLE);
    }

    /**
     * Marks the thumbnail's image as kept offline.
     *
     * @param view the thumbnail's row
     */
    public static void updateOfflineCompleted(View view, SmugResourceReference image) {
        if (view == null) {
            return;
        }
        View progressView = view.findViewById(R.id.sizeIndicator);
        View offlineIndicator = view.findViewById(R.id.offlineindicator);
        View scrim = view.findViewById(R.id.scrim);
        if (progressView == null) {
            return;
        }
        progressView.setVisibility(View.GONE);
        // Full alpha undoes the faint waiting state that bind may have set.
        offlineIndicator.setAlpha(1f);
        offlineIndicator.setVisibility(View.VISIBLE);
        // The scrim stays on for every kept image, not only for videos.
        scrim.setVisibility(View.VISIBLE);
    }

    /**
     * Clears the progress of a thumbnail whose image could not be kept offline.
     *
     * @param view the thumbnail's row, or null when it is not on screen
     */
    public static void updateOfflineError(View view, SmugResourceReference image) {
        if (view == null) {
            return;
        }
        View progressView = view.findViewById(R.id.sizeIndicator);
        View offlineIndicator = view.findViewById(R.id.offlineindicator);
        View scrim = view.findViewById(R.id.scrim);
        if (progressView == null) {
            return;
        }
        progressView.setVisibility(View.GONE);
        offlineIndicator.setVisibility(View.GONE);
        // Returns to bind's plain state without the waiting indicator: the scrim shows only for
        // videos.
        scrim.setVisibility(ImageDataMediator.isVideo(image) ? View.VISIBLE : View.GONE);
    }

    /**
     * The images of a gallery after a header row (the gallery's header, position 0). The list is
     * kept by reference and changed in place as the gallery's images change. The progress of
     * images being fetched for offline use is kept by image Uri.
     */
    public static class Adapter extends SmugDragDropAdapter<SmugAlbumViewHolder>
            implements View.OnClickListener, View.OnLongClickListener {

        /**
         * Stable id of the header row, a value no int image id can reach.
         */
        public static final long ID_HEADER = Long.MAX_VALUE;
        private static final int VIEW_TYPE_HEADER = 0;
        private static final int VIEW_TYPE_IMAGE = 1;

        private final SmugAccount mAccount;
        private final SmugResourceReference mAlbum;
        /**
         * List index equals adapter position minus the header offset; onReferencesChanged edits
         * this list on the main thread.
         */
        private final List<SmugResourceReference> mChildren;
        private final boolean mSupportsDragDrop;
        private final boolean mFilms;
        /**
         * Read during binding and written through setProgress, possibly from other threads, so
         * every access locks the map.
         */
        private final Map<String, Integer> mProgress = new HashMap<>();
        private View mHeader;
        private boolean mIsMultiselect;
        private SelectListener mSelectListener;
        private CountListener mCountListener;

        /**
         * @param album           the gallery
         * @param images          its images, in order
         * @param supportsDragDrop whether images can be dragged to a new place
         * @param films           whether the gallery is shown as films, titles beneath
         */
        public Adapter(SmugAccount account, SmugResourceReference album, List<SmugResourceReference> images,
                boolean supportsDragDrop, boolean films) {
            // Stable ids let RecyclerView match rows across notifyDataSetChanged, and getItemId
            // supplies the image ids.
            setHasStableIds(true);
            mAccount = account;
            mAlbum = album;
            mChildren = images;
            mSupportsDragDrop = supportsDragDrop;
            mFilms = films;
        }

        @Override
        public void disconnect() {
            // Releases the header view and listeners; afterwards isHeader is false and the count
            // leaves out the header.
            super.disconnect();
            mHeader = null;
            mSelectListener = null;
            mCountListener = null;
        }

        public void setHeader(View header) {
            mHeader = header;
        }

        public boolean isHeader(int position) {
            return mHeader != null && position == 0;
        }

        @Override
        public int addHeadersToPosition(int position) {
            // With a header, list index 3 is adapter position 4; without one, the two match.
            return mHeader != null ? position + 1 : position;
        }

        @Override
        public int removeHeadersFromPosition(int position) {
            return mHeader != null ? position - 1 : position;
        }

        @Override
        public int getItemViewType(int position) {
            return isHeader(position) ? VIEW_TYPE_HEADER : VIEW_TYPE_IMAGE;
        }

        @Override
        public long getItemId(int position) {
            if (isHeader(position)) {
                return ID_HEADER;
            }
            return mChildren.get(removeHeadersFromPosition(position)).getId();
        }

        @Override
        public int getItemCount() {
            return mChildren.size() + (mHeader != null ? 1 : 0);
        }

        @Override
        public SmugAlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == VIEW_TYPE_HEADER) {
                // Wraps the header view itself rather than inflating a new one.
                return new SmugAlbumViewHolder(mHeader);
            }
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_album_thumbnail, parent, false);
            return new SmugAlbumViewHolder(view, mSupportsDragDrop);
        }

        @Override
        public void onBindViewHolder(SmugAlbumViewHolder holder, int position) {
            if (isHeader(position)) {
                return;
            }
            SmugResourceReference image = mChildren.get(removeHeadersFromPosition(position));
            // The progress lookup by Uri decides whether bind shows a percent.
            holder.bind(this, position, mAccount, mAlbum, image, getProgress(image.getString("Uri")));
            // One listener instance serves all rows and finds the image through the row's tag.
            holder.itemView.setOnClickListener(this);
            holder.itemView.setOnLongClickListener(this);
        }

        @Override
        public void onViewRecycled(SmugAlbumViewHolder holder) {
            if (holder.mImageView != null) {
                // Clears the old thumbnail so a recycled row does not show it while the next one
                // loads.
                holder.mImageView.setImageBitmap(null);
            }
            super.onViewRecycled(holder);
        }

        @Override
        public List<SmugResourceReference> getChildren() {
            return mChildren;
        }

        @Override
        public ArrayList<SmugResourceReference> getSelection() {
            ArrayList<SmugResourceReference> selection = new ArrayList<>();
            // Selected indices are adapter positions; the header offset is removed, and
            // out-of-range ones are skipped, as after the list shrank.
            for (int position : getSelectedIndices()) {
                int index = removeHeadersFromPosition(position);
                if (index >= 0 && index < mChildren.size()) {
                    selection.add(mChildren.get(index));
                }
            }
            return selection;
        }

        public void setMultiselect(boolean isMultiselect) {
            mIsMultiselect = isMultiselect;
        }

        @Override
        public boolean isMultiselect() {
            return mIsMultiselect;
        }

        public void setOnSelectListener(SelectListener selectListener) {
            mSelectListener = selectListener;
        }

        public void setOnCountChangedListener(CountListener countListener) {
            mCountListener = countListener;
        }

        private void onCountChanged() {
            if (mCountListener != null) {
                mCountListener.onCountChanged();
            }
        }

        /**
         * @return the percent fetched of the image with the Uri, or null when not fetching
         */
        public Integer getProgress(String imageUri) {
            synchronized (mProgress) {
                return mProgress.get(imageUri);
            }
        }

        public void setProgress(String imageUri, int progress) {
            synchronized (mProgress) {
                mProgress.put(imageUri, progress);
            }
        }

        public void removeProgress(String imageUri) {
            synchronized (mProgress) {
                mProgress.remove(imageUri);
            }
        }

        /**
         * The gallery is no longer kept offline: every thumbnail loses its offline state.
         */
        public void cancelOffline() {
            // Clears every fetch percent, then the offline flags of the gallery and of each image,
            // so a rebind shows the plain state without the faint indicator.
            synchronized (mProgress) {
                mProgress.clear();
            }
            if (mAlbum != null) {
                mAlbum.putBoolean("LocalIsOffline", false);
                mAlbum.putBoolean("LocalMakeOffline", false);
            }
            for (SmugResourceReference image : mChildren) {
                image.putBoolean("LocalOfflinedGallery", false);
                image.putBoolean("LocalOfflinedVideo", false);
            }
            notifyDataSetChanged();
        }

        @Override
        public void onClick(View v) {
            if (mSelectListener != null) {
                // indexOf matches the tag set in bind by equals; the listener gets a list index,
                // not an adapter position.
                int index = mChildren.indexOf(v.getTag());
                if (index > -1) {
                    mSelectListener.onSelectListener(index);
                } else {
                    SmugLog.logFatal("SmugAlbumViewHolder selected view not found in children. id: " + v.getId()
                            + " tag: " + v.getTag());
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (mSelectListener != null) {
                int index = mChildren.indexOf(v.getTag());
                if (index > -1) {
                    mSelectListener.onLongSelectListener(index);
                } else {
                    SmugLog.logFatal("SmugAlbumViewHolder long selected view not found in children. id: " + v.getId()
                            + " tag: " + v.getTag());
                }
                // The long click is consumed only when a listener is set.
                return true;
            }
            return false;
        }

        /**
         * Applies changes to this gallery's images (Album changes whose parent is the gallery):
         * removals, then changed images in place, put back in SequenceInParent order, then new
         * images at their SequenceInParent.
         * Runs on the main thread.
         */
        public void onReferencesChanged(final Resource.Type type, final int parentId,
                final List<SmugResourceReference> removed, final List<SmugResourceReference> changed,
                final List<SmugResourceReference> inserted) {
            // Changes for other resource types or other galleries are ignored, and so is every
            // change when the adapter has no gallery.
            if (type != Resource.Type.Album || mAlbum == null || parentId != mAlbum.getId()) {
                return;
            }
            // Posted rather than run directly, so the list edits and notify calls stay on the main
            // thread whichever thread reports the change; the lists passed in must not change
            // until the post runs.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    boolean countChanged = false;
                    if (removed != null) {
                        for (SmugResourceReference image : removed) {
                            int index = indexOfImage(image);
                            if (index > -1) {
                                // Each removal is notified at once at its current position, so
                                // later lookups already reflect earlier removals.
                                mChildren.remove(index);
                                removeProgress(image.getString("Uri"));
                                notifyItemRemoved(addHeadersToPosition(index));
                                countChanged = true;
                            }
                        }
                    }
                    if (changed != null) {
                        for (SmugResourceReference image : changed) {
                            int index = indexOfImage(image);
                            if (index > -1) {
                                // The new reference replaces the old one and carries the new
                                // values.
                                mChildren.set(index, image);
                                notifyItemChanged(addHeadersToPosition(index));
                            }
                        }
                        // A new sort order reaches the gallery as changed SequenceInParent values.
                        List<SmugResourceReference> order = new ArrayList<>(mChildren);
                        // Sorts by the changed SequenceInParent values; if any image moved, the
                        // whole list is redrawn and the position-based selection is dropped.
                        Collections.sort(mChildren, new SmugSequenceComparator());
                        if (!order.equals(mChildren)) {
                            clearSelected();
                            notifyDataSetChanged();
                        }
                    }
                    if (inserted != null) {
                        for (SmugResourceReference image : inserted) {
                            // An image already in the list is skipped, so a repeated insert adds
                            // nothing.
                            if (indexOfImage(image) > -1) {
                                continue;
                            }
                            Integer sequence = image.getInt("SequenceInParent");
                            // A missing or out-of-range SequenceInParent appends: with 5 images,
                            // sequence 7 goes to index 5, while sequence 2 goes before the current
                            // third image.
                            int index = sequence == null || sequence < 0 || sequence > mChildren.size()
                                    ? mChildren.size() : sequence;
                            mChildren.add(index, image);
                            notifyItemInserted(addHeadersToPosition(index));
                            countChanged = true;
                        }
                    }
                    if (countChanged) {
                        // Positions after a change moved, so the selection no longer matches.
                        clearSelected();
                        onCountChanged();
                    }
                }
            });
        }

        /**
         * @return the index of the image, matched by its Uri (or as a reference without one), or -1
         */
        private int indexOfImage(SmugResourceReference image) {
            // Matching by Uri finds the image even when the reference passed in is a different
            // object with new values.
            String uri = image.getString("Uri");
            for (int i = 0; i < mChildren.size(); i++) {
                SmugResourceReference child = mChildren.get(i);
                // Without a Uri, the lookup falls back to equals.
                if (uri != null ? uri.equals(child.getString("Uri")) : image.equals(child)) {
                    return i;
                }
            }
            return -1;
        }

        public interface SelectListener {

            void onSelectListener(int index);

            void onLongSelectListener(int index);
        }

        public interface CountListener {

            void onCountChanged();
        }
    }
}
