/*
 * Renders one folder or album card in a RecyclerView. The nested Adapter keeps the child
 * references plus two views of them, mFolders and mAlbums, and lets an optional master header and
 * secondary header take the first one or two adapter positions. removeHeadersFromPosition and
 * addHeadersToPosition convert between adapter positions and child indices. Data changes arrive
 * through onReferencesChanged, which posts to the main looper to remove, update, insert and
 * re-sort children and notify the RecyclerView. bind fills a card from a reference and stores that
 * reference as the view tag, and the click handlers read the tag back to report a child index to
 * SelectListener.
 */
package com.garnolin.android.adapters;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import android.widget.PopupMenu;

import com.garnolin.android.R;
import com.garnolin.android.analytics.SmugAnalyticsUtil;
import com.garnolin.android.data.AlbumDataMediator;
import com.garnolin.android.data.FolderDataMediator;
import com.garnolin.android.data.SMDataMediator;
import com.garnolin.android.data.SmugAccount;
import com.garnolin.android.data.SmugResourceReference;
import com.garnolin.android.data.SmugSequenceComparator;
import com.garnolin.android.data.SmugUserFeatures;
import com.garnolin.android.storage.SmugImageUrlSize;
import com.garnolin.android.storage.SmugMemoryCache;
import com.garnolin.android.tasks.SmugLoadImageViewHelper;
import com.garnolin.android.utils.SmugDisplayUtils;
import com.garnolin.android.utils.SmugLog;
import com.garnolin.android.utils.SmugSystemUtils;
import com.garnolin.android.widgets.SmugImageViewTag;
import com.garnolin.api.resource.Resource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SmugFolderViewHolder extends SmugDragDropViewHolder {

    public static final int VIEW_MASTER_HEADER = 0;

    public static final int VIEW_SECONDARY_HEADER = 1;

    public static final int VIEW_NODE = 2;

    /**
     * Thumbnail view for the card. Its tag carries a SmugImageViewTag built in the constructor,
     * and onViewRecycled clears its bitmap.
     */
    public ImageView mBackground;

    private final View mView;

    protected View mLayout;

    private TextView mTitleView;

    private ImageView mTypeIcon;

    private TextView mSuperTitleView;

    private TextView mSecondaryTitleView;

    private int mAlbumColumnWidth;

    private TextView mSizeView;

    /**
     * Fixed at construction. The adapter sets it only for the "type.offline" view, and bind then
     * shows each item's offlined size.
     */
    private final boolean mShowSize;

    private CheckBox mSelectionCheckBox;

    private ImageView mChevron;

    private ImageView mOverflow;

    /**
     * Set through showOwnerName. The adapter enables it only for "type.grants", and bind then
     * shows the owner's display name in place of the title or privacy text.
     */
    private boolean mShowOwnerName;

    private ImageView mIconOverlay;

    /**
     * Keeps the folder and album references for one parent node and wraps them with up to two
     * header views. Click, long-click and overflow-menu events are turned into child indices for
     * the registered listeners.
     */
    public static class Adapter extends SmugDragDropAdapter<SmugFolderViewHolder>
            implements View.OnClickListener, View.OnLongClickListener,
            SMDataMediator.ReferenceListener {

        public static final long ID_MASTER_HEADER = Long.MAX_VALUE;

        /**
         * Stable id for the secondary header. It sits one below the master header's id, so neither
         * can collide with a child id.
         */
        public static final long ID_SECONDARY_HEADER = Long.MAX_VALUE - 1;

        public static final int TYPE_FOLDER = 0;

        public static final int TYPE_ALBUM = 1;

        private final SmugAccount mAccount;

        /**
         * Node id whose reference changes this adapter accepts. The favorites, recent and offline
         * views ignore it.
         */
        private final int mParentId;

        /**
         * View kind string. Values compared in this class are "type.favorites", "type.recent",
         * "type.offline", "type.grants" and "type.folders"; each changes binding or update
         * handling.
         */
        private final String mFolderViewType;

        /**
         * Backing list in display order, shared with the caller, who passed it in.
         * onReferencesChanged mutates it in place. Code that indexes albums from mFolders.size()
         * upward relies on folders coming before albums here.
         */
        private final List<SmugResourceReference> mChildren;

        /**
         * Reference shown as selected in chooser mode. bind compares it by equals against each
         * child.
         */
        private SmugResourceReference mChooserSelection;

        private View mHeader;

        private View mSecondaryHeader;

        /**
         * Folder subset of mChildren. It must be kept in step with mChildren on every remove,
         * update and insert, because album insert positions and albumOfflined use its size as an
         * offset.
         */
        private List<SmugResourceReference> mFolders = new ArrayList<>();

        private List<SmugResourceReference> mAlbums = new ArrayList<>();

        private SelectListener mSelectListener;

        private boolean mIsMultiselect;

        private final boolean mShowSubtitle;

        private final boolean mSupportDragDrop;

        private final boolean mHorizontal;

        private boolean mShowActions;

        private boolean mShowQRCode;

        private CountListener mCountListener;

        private ItemChangedListener mItemChangedListener;

        private ActionListener mActionListener;

        private boolean mSupportsEditing;

        public Adapter(SmugAccount account, int parentId, String folderViewType,
                List<SmugResourceReference> children, boolean showSubtitle,
                boolean supportDragDrop, boolean showActions) {
            this(account, parentId, folderViewType, children, showSubtitle,
                    supportDragDrop, false, showActions);
        }

        public Adapter(SmugAccount account, int parentId, String folderViewType,
                List<SmugResourceReference> children, boolean showSubtitle,
                boolean supportDragDrop, boolean horizontal, boolean showActions) {
            // Stable ids let the RecyclerView match items across the insert and remove
            // notifications sent in onReferencesChanged.
            setHasStableIds(true);
            mAccount = account;
            mParentId = parentId;
            mFolderViewType = folderViewType;
            mChildren = children;
            mShowSubtitle = showSubtitle;
            mSupportDragDrop = supportDragDrop;
            mHorizontal = horizontal;
            mShowActions = showActions;
            // Splits the initial children by type. Anything that is not a Folder is treated as an
            // album.
            for (SmugResourceReference child : children) {
                if (child.is(Resource.Type.Folder)) {
                    mFolders.add(child);
                } else {
                    mAlbums.add(child);
                }
            }
            // The QR code action needs both the feature flag and Android N or later.
            mShowQRCode = SmugUserFeatures.Companion.qrCodesEnabled()
                    && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N);
        }

        @Override
        public void disconnect() {
            // Drops the header views and listeners so the adapter no longer holds them after it is
            // disconnected.
            super.disconnect();
            mHeader = null;
            mSecondaryHeader = null;
            mSelectListener = null;
            mCountListener = null;
            mItemChangedListener = null;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0 && mHeader != null) {
                return VIEW_MASTER_HEADER;
            } else if (position == 1 && mSecondaryHeader != null) {
                return VIEW_SECONDARY_HEADER;
            } else {
                return VIEW_NODE;
            }
        }

        @Override
        public long getItemId(int position) {
            if (position == 0 && mHeader != null) {
                return ID_MASTER_HEADER;
            } else if (position == 1 && mSecondaryHeader != null) {
                return ID_SECONDARY_HEADER;
            } else {
                // Folder ids are used as they are. Album ids are shifted by Integer.MAX_VALUE so
                // that a folder and an album with the same numeric id still get different stable
                // ids. For example, album 5 becomes 2147483652 while folder 5 stays 5.
                SmugResourceReference ref = mChildren.get(removeHeadersFromPosition(
                        position));
                if (ref.is(Resource.Type.Folder)) {
                    return ref.getId();
                } else {
                    return mChildren.get(removeHeadersFromPosition(position)).getId()
                            + (long) Integer.MAX_VALUE;
                }
            }
        }

        /**
         * Takes a child index, not an adapter position; headers are not subtracted here.
         */
        public SmugResourceReference getItem(int position) {
            return mChildren.get(position);
        }

        public boolean isHorizontalBookmarks() {
            return "type.favorites".equals(mFolderViewType) && mHorizontal;
        }

        public boolean showQRCode() {
            return mShowQRCode;
        }

        public void setShowActions(Boolean shouldShow) {
            mShowActions = shouldShow;
        }

        @Override
        public SmugFolderViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            if (viewType == VIEW_MASTER_HEADER) {
                // Header holders wrap the views supplied by the caller. The constructor returns
                // early for header types, so none of their card views are looked up.
                return new SmugFolderViewHolder(mHeader, viewType, false);
            }
            if (viewType == VIEW_SECONDARY_HEADER) {
                return new SmugFolderViewHolder(mSecondaryHeader, viewType, false);
            }
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.fragment_folder_browse_row_v2, viewGroup, false);
            // The size indicator is enabled only for the offline view.
            SmugFolderViewHolder vh = new SmugFolderViewHolder(view,
                    viewType, "type.offline".equals(mFolderViewType),
                    mSupportDragDrop);
            vh.showSubtitle(mShowSubtitle);
            // In thumbnail layouts and the horizontal bookmarks strip, the bottom margin is set to
            // zero while the other margins are kept.
            if (SmugDisplayUtils.isFolderThumbnails() || isHorizontalBookmarks()) {
                ViewGroup.MarginLayoutParams params =
                        (ViewGroup.MarginLayoutParams) vh.mLayout.getLayoutParams();
                params.setMargins(params.leftMargin, params.topMargin,
                        params.rightMargin, 0);
                vh.mLayout.setLayoutParams(params);
            }
            if ("type.grants".equals(mFolderViewType)) {
                vh.showOwnerName(true);
            }
            return vh;
        }

        @Override
        public void onBindViewHolder(SmugFolderViewHolder viewHolder, final int position) {
            // Header positions are not bound; their views are used as supplied.
            if (!isHeader(position) && !isSecondaryHeader(position)) {
                final SmugResourceReference ref = mChildren.get(removeHeadersFromPosition(
                        position));
                // The reference is passed with the adapter position; bind stores it as the tag
                // that onClick and onLongClick resolve back to a child index.
                viewHolder.bind(this, position, mAccount,
                        ref, ref.equals(mChooserSelection));
                viewHolder.mLayout.setOnClickListener(this);
                viewHolder.mLayout.setOnLongClickListener(this);

                // The listener captures the position from this bind. Menu actions report it as a
                // child index by subtracting the headers.
                viewHolder.mOverflow.setOnClickListener((view) -> {
                    SmugAnalyticsUtil.galleryCardActionClick("Open Gallery Card Overflow", ref);
                    PopupMenu popup = new PopupMenu(viewHolder.itemView.getContext(),
                            viewHolder.mOverflow);
                    popup.inflate(R.menu.gallery_card_overflow_menu);
                    popup.setOnMenuItemClickListener((item) -> {
                        if (mActionListener != null) {
                            int itemId = item.getItemId();
                            if (itemId == R.id.share) {
                                mActionListener.onShare(removeHeadersFromPosition(position));
                            } else if (itemId == R.id.qrcode) {
                                mActionListener.onQRCode(removeHeadersFromPosition(position));
                            } else if (itemId == R.id.settings) {
                                mActionListener.onSettings(removeHeadersFromPosition(position));
                            }
                        }
                        // Returning false reports the menu item click as not consumed.
                        return false;
                    });
                    popup.setForceShowIcon(true);
                    popup.show();
                });
            }
        }

        @Override
        public void onViewRecycled(SmugFolderViewHolder holder) {
            if (holder.mBackground != null) {
                // Clears the previous card's image so a recycled holder does not show it before
                // the next load finishes.
                holder.mBackground.setImageBitmap(null);
            }
            super.onViewRecycled(holder);
        }

        @Override
        public int getItemCount() {
            // The secondary header counts only when a master header exists. For example, 4
            // children with both headers gives 6 items, and with only the master header gives 5.
            return mChildren.size() + (hasHeader() ? (hasSecondaryHeader() ? 2 : 1) : 0);
        }

        @Override
        public void onAuthUserChanged() {

        }

        public void setChooserSelection(SmugResourceReference selection) {
            mChooserSelection = selection;
        }

        public SmugResourceReference getChooserSelection() {
            return mChooserSelection;
        }

        public void setMasterHeader(View header) {
            mHeader = header;
        }

        public void setActionListener(ActionListener listener) {
            mActionListener = listener;
        }

        public boolean hasHeader() {
            return mHeader != null;
        }

        public boolean hasSecondaryHeader() {
            // Requires a master header as well, matching the position offsets used throughout.
            return (mSecondaryHeader != null) && hasHeader();
        }

        public boolean isHeader(int position) {
            return hasHeader() && position == 0;
        }

        public boolean isSecondaryHeader(int position) {
            return hasSecondaryHeader() && position == 1;
        }

        @Override
        public int removeHeadersFromPosition(int position) {
            // Converts an adapter position to a child index. With both headers, position 2 maps to
            // child 0; with none, positions pass through unchanged.
            if (hasHeader()) {
                position--;
                if (hasSecondaryHeader()) {
                    position--;
                }
            }
            return position;
        }

        @Override
        public int addHeadersToPosition(int position) {
            // Inverse of removeHeadersFromPosition: child 0 maps to position 1 with one header, or
            // 2 with both.
            if (hasHeader()) {
                position++;
                if (hasSecondaryHeader()) {
                    position++;
                }
            }
            return position;
        }

        @Override
        public List<SmugResourceReference> getChildren() {
            return mChildren;
        }

        public List<SmugResourceReference> getFolders() {
            return mFolders;
        }

        /**
         * Returns the child index whose "Uri" string equals uri, or -1. uri must not be null
         * because equals is called on it.
         */
        public int getPosition(String uri) {
            for (int i = 0; i < mChildren.size(); i++) {
                if (uri.equals(mChildren.get(i).getString("Uri"))) {
                    return i;
                }
            }
            return -1;
        }

        public void setOnSelectListener(final SelectListener selectionListener) {
            mSelectListener = selectionListener;
        }

        public void setMultiselect(boolean isMultiselect) {
            mIsMultiselect = isMultiselect;
        }

        @Override
        public boolean isMultiselect() {
            return mIsMultiselect;
        }

        @Override
        public void onClick(View v) {
            if (mSelectListener != null) {
                // The tag is the reference set in bind, and indexOf matches it by equals. The
                // listener receives a child index, not an adapter position.
                int index = mChildren.indexOf(v.getTag());
                if (index > -1) {
                    mSelectListener.onSelectListener(index);
                } else {
                    SmugLog.logFatal(
                            "SmugFolderViewHolder selected child id: " + v.getId() + " tag: "
                                    + v.getTag() + " not found in adapter");
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (mSelectListener != null) {
                // Consumes the long click whenever a listener is set, even when the tagged
                // reference is no longer in the list.
                int index = mChildren.indexOf(v.getTag());
                if (index > -1) {
                    mSelectListener.onLongSelectListener(index);
                } else {
                    SmugLog.logFatal("SmugFolderViewHolder selected view not found in children. " +
                            " id: " + v.getId() + " tag: " + v.getTag());
                }
                return true;
            }
            return false;
        }

        @Override
        public ArrayList<SmugResourceReference> getSelection() {
            ArrayList<SmugResourceReference> refs = new ArrayList<>();
            // Each selected index is treated as an adapter position and mapped to its child before
            // lookup.
            for (int selectedIndex : getSelectedIndices()) {
                refs.add(mChildren.get(removeHeadersFromPosition(selectedIndex)));
            }
            return refs;
        }

        public void albumOfflined(int albumId, boolean isOffline) {
            // Scans only the album part of mChildren, starting after the folders, and updates just
            // the first reference with a matching id. The pending make-offline flag is cleared and
            // the offline state recorded before that row is redrawn at its adapter position.
            for (int i = mFolders.size(); i < mChildren.size(); i++) {
                SmugResourceReference ref = mChildren.get(i);
                if (ref.getId() == albumId) {
                    ref.putBoolean("LocalMakeOffline", false);
                    ref.putBoolean("LocalIsOffline", isOffline);
                    onItemChanged(addHeadersToPosition(i));
                    return;
                }
            }
        }

        @Override
        public void onReferencesChanged(final Resource.Type type,
                final int parentNodeId, final List<SmugResourceReference> refsToRemove,
                final List<SmugResourceReference> newReferences,
                final List<SmugResourceReference> refsToInsert) {

            // Events for other parents are ignored, except in the favorites, recent and offline
            // views, which show items from many parents.
            if (parentNodeId != mParentId && !"type.favorites".equals(
                    mFolderViewType)
                    && !"type.recent".equals(mFolderViewType)
                    && !"type.offline".equals(mFolderViewType)) {
                return;
            }
            // Only events tagged as Folder type are handled; any other type returns without
            // changing the lists.
            if (!type.equals(Resource.Type.Folder)) {
                return;
            }
            // The work is posted to the main looper because the RecyclerView notify calls and the
            // list mutations they describe must happen on the UI thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // In favorites and offline views, the changed references are also sorted into
                    // the caller's insert and remove lists. Those lists are mutated and then
                    // processed by the steps below, so an item whose flag was cleared leaves the
                    // list and a newly flagged one is added.
                    if ("type.favorites".equals(mFolderViewType)
                            && refsToRemove != null && refsToInsert != null) {
                        for (SmugResourceReference ref : newReferences) {
                            if (ref.getBoolean("LocalFavorited")) {
                                if (!mChildren.contains(ref)) {
                                    // this is a new favorite, insert it
                                    refsToInsert.add(ref);
                                }
                            } else {
                                // this is an unfavorite, remove it
                                refsToRemove.add(ref);
                            }
                        }
                    } else
                    if ("type.offline".equals(mFolderViewType)
                            && refsToRemove != null && refsToInsert != null) {
                        for (SmugResourceReference ref : newReferences) {
                            if (ref.getBoolean("LocalIsOffline")
                                    || ref.getBoolean("LocalMakeOffline")) {
                                if (!mChildren.contains(ref)) {
                                    // this is a new offline item, insert it
                                    refsToInsert.add(ref);
                                }
                            } else {
                                // this is a no-longer-offline item, remove it
                                refsToRemove.add(ref);
                            }
                        }
                    }
                    if (refsToRemove != null) {
                        for (SmugResourceReference ref : refsToRemove) {
                            // Each removal is looked up by equals and notified at its adapter
                            // position. References not present are skipped silently.
                            int position = mChildren.indexOf(ref);
                            if (position > -1) {
                                mChildren.remove(position);
                                if (ref.is(Resource.Type.Folder)) {
                                    mFolders.remove(ref);
                                } else {
                                    mAlbums.remove(ref);
                                }
                                position = addHeadersToPosition(position);
                                SmugLog.log("SmugFolderViewHolder - Removing " + ref.getType()
                                        + " at " + position);
                                notifyItemRemoved(position);

                                if (hasHeader() && mChildren.size() == 0) {
                                    // Adjust for the fact there are no albums or folders
                                    notifyItemRemoved(0);
                                }

                            }
                        }
                        // The count listener fires once per batch, not once per item, and only
                        // when the remove list is not empty.
                        if (refsToRemove.size() > 0) {
                            onCountChanged();
                        }
                    }
                    if (newReferences != null) {
                        for (SmugResourceReference ref : newReferences) {
                            // Updates replace the stored reference with the new one in all three
                            // lists, matched by equals, so later binds read the new fields.
                            int position = mChildren.indexOf(ref);
                            if (position > -1) {
                                SmugResourceReference oldRef = mChildren.get(position);
                                if (ref.is(Resource.Type.Folder)) {
                                    mFolders.set(mFolders.indexOf(ref), ref);
                                } else {
                                    mAlbums.set(mAlbums.indexOf(ref), ref);
                                    // this album was modified, so update local
                                    // shouldRefresh
                                    SmugLog.log("SmugFolderViewHolder - album was modified, so setting should refresh on it: " + ref.getString("Uri"));
                                    AlbumDataMediator.updateShouldRefresh(ref, true);
                                }
                                mChildren.set(position, ref);

                                // The row is redrawn only when its sequence is unchanged. A moved
                                // item gets no per-row notify here; in the folders view, the sort
                                // step below may redraw everything instead.
                                if (oldRef.getInt("SequenceInParent").equals(
                                        ref.getInt("SequenceInParent"))) {
                                    int changedPosition = addHeadersToPosition(position);
                                    SmugLog.log("SmugFolderViewHolder - Folder notifyItemChanged: " + changedPosition);
                                    onItemChanged(changedPosition);
                                }

                                String oldHighlightUrl = oldRef.getString("HighlightImage");
                                String newHighlightUrl = ref.getString("HighlightImage");
                                // The highlight counts as changed when it differs or appears for
                                // the first time; a highlight that goes from a value to null takes
                                // the first branch. The cached image keyed by the reference's
                                // Uri is evicted first, so the rebind cannot show the old image.
                                if (oldHighlightUrl != null && !oldHighlightUrl.equals(
                                        newHighlightUrl)
                                        || oldHighlightUrl == null && newHighlightUrl != null) {

                                    // Clean any old version of this highlight from the cache
                                    SmugLoadImageViewHelper.getInstance().getMemoryCache().
                                            remove(new SmugMemoryCache.Key(ref.getString("Uri"),
                                                    SmugImageUrlSize.DISPLAY));
                                    // This can notify the same row a second time when the sequence
                                    // was also unchanged.
                                    int highlightPosition = addHeadersToPosition(position);
                                    SmugLog.log("SmugFolderViewHolder - Folder notifyItemChanged for highlight: " + highlightPosition);
                                    onItemChanged(highlightPosition);
                                }
                            }
                        }
                    }
                    if (refsToInsert != null) {
                        for (SmugResourceReference ref : refsToInsert) {
                            // Only the folders view places new items by SequenceInParent; every
                            // other view inserts them at the front of their type group.
                            int index = 0;
                            if ("type.folders".equals(mFolderViewType)) {
                                index = ref.getInt("SequenceInParent");
                            }
                            if (ref.is(Resource.Type.Folder)) {
                                // Indexes past the end append instead of throwing, so a sequence
                                // larger than the current list still inserts.
                                if (index > mFolders.size()) {
                                    mFolders.add(ref);
                                } else {
                                    mFolders.add(index, ref);
                                }
                                if (index > mChildren.size()) {
                                    mChildren.add(ref);
                                } else {
                                    mChildren.add(index, ref);
                                }
                            } else {
                                if (index > mAlbums.size()) {
                                    mAlbums.add(ref);
                                } else {
                                    mAlbums.add(index, ref);
                                }
                                // Albums follow all folders in mChildren. For example, with 3
                                // folders and an album sequence of 2, the album goes to mAlbums
                                // index 2 and mChildren index 5, which is adapter position 6 with
                                // one header.
                                index += mFolders.size(); // bump up by # of folders
                                if (index > mChildren.size()) {
                                    mChildren.add(ref);
                                } else {
                                    mChildren.add(index, ref);
                                }
                            }
                            // The notify uses the adapter position, not the child index.
                            index = addHeadersToPosition(index);
                            SmugLog.log("SmugFolderViewHolder - Inserting " + ref.getType()
                                    + " at " + index);
                            notifyItemInserted(index);
                        }
                        if (refsToInsert.size() > 0) {
                            onCountChanged();
                        }
                    }
                    if ("type.folders".equals(mFolderViewType)) {
                        // In the folders view, keep folders and albums sorted by sequence
                        boolean needsSort = false;
                        // A sort is needed when any folder or album is not at the index equal to
                        // its SequenceInParent. Each type is expected to be numbered from 0 in its
                        // own list. For example, folder sequences 0, 1, 3 fail at index 2.
                        for (int i = 0; i < mFolders.size(); i++) {
                            if (i != mFolders.get(i).getInt("SequenceInParent")) {
                                needsSort = true;
                                break;
                            }
                        }
                        if (!needsSort) {
                            for (int i = 0; i < mAlbums.size(); i++) {
                                if (i != mAlbums.get(i).getInt("SequenceInParent")) {
                                    needsSort = true;
                                    break;
                                }
                            }
                        }
                        if (needsSort) {
                            // After sorting, mFolders and mAlbums are rebuilt from mChildren so
                            // the three lists agree. A full data-set change is sent because many
                            // rows may have moved.
                            Collections.sort(mChildren, new SmugSequenceComparator());
                            mFolders = new ArrayList<>();
                            mAlbums = new ArrayList<>();
                            for (SmugResourceReference ref : mChildren) {
                                if (ref.is(Resource.Type.Folder)) {
                                    mFolders.add(ref);
                                } else {
                                    mAlbums.add(ref);
                                }
                            }
                            SmugLog.log("SmugFolderViewHolder - sort notifyDataSetChanged");
                            notifyDataSetChanged();
                        }
                    }
                }
            });
        }

        public void setOnCountChangedListener(CountListener countListener) {
            mCountListener = countListener;
        }

        public void onCountChanged() {
            if (mCountListener != null) {
                mCountListener.onCountChanged();
            }
        }

        public void setOnItemChangedListener(ItemChangedListener itemChangedListener) {
            mItemChangedListener = itemChangedListener;
        }

        /**
         * Notifies the RecyclerView first, then forwards the same adapter position to the
         * item-changed listener.
         */
        public void onItemChanged(int index) {
            notifyItemChanged(index);
            if (mItemChangedListener != null) {
                mItemChangedListener.onItemChanged(index);
            }
        }

        /**
         * Ids are returned in the current mFolders order; getAlbumIds does the same for mAlbums.
         */
        public int[] getFolderIds() {
            int[] folderIds = new int[mFolders.size()];
            for (int i = 0; i < mFolders.size(); i++) {
                folderIds[i] = mFolders.get(i).getId();
            }
            return folderIds;
        }

        public int[] getAlbumIds() {
            int[] albumIds = new int[mAlbums.size()];
            for (int i = 0; i < mAlbums.size(); i++) {
                albumIds[i] = mAlbums.get(i).getId();
            }
            return albumIds;
        }

        /*
         *  ============== Interfaces
         */

        public interface SelectListener {

            /**
             * Receives a child index resolved from the clicked view's tag, not an adapter
             * position.
             */
            void onSelectListener(int index);

            void onLongSelectListener(int index);
        }

        public interface CountListener {

            void onCountChanged();
        }

        public interface ItemChangedListener {

            /**
             * Receives an adapter position, header offsets included.
             */
            void onItemChanged(int index);
        }

        public interface ActionListener {

            /**
             * ActionListener methods receive a child index computed from the position captured at
             * bind time.
             */
            void onShare(int index);

            void onQRCode(int index);

            void onSettings(int index);
        }
    }

    /**
     * Header-style constructor with no size indicator. Drag-and-drop support is set as requested.
     */
    public SmugFolderViewHolder(View itemView, int type, boolean canDragDrop) {
        this(itemView, type, false, canDragDrop);
        setSupportsDragDrop(canDragDrop);
    }

    public SmugFolderViewHolder(View itemView, int type, boolean showSize,
            boolean canDragDrop) {
        super(itemView);
        mView = itemView;
        setSupportsDragDrop(canDragDrop);
        mShowSize = showSize;
        // Header holders stop here, leaving every card view reference null. That is why
        // showSubtitle checks for null.
        if (type == VIEW_MASTER_HEADER || type == VIEW_SECONDARY_HEADER) {
            return;
        }

        // Read once per holder. bind applies it as the card width unless the adapter is the
        // horizontal bookmarks strip.
        mAlbumColumnWidth = SmugDisplayUtils.getAlbumColumnWidth();
        mLayout = itemView.findViewById(R.id.layout);
        mTitleView = itemView.findViewById(R.id.title);
        mTypeIcon = itemView.findViewById(R.id.typeIcon);
        mSuperTitleView = itemView.findViewById(R.id.supertitle);
        mSecondaryTitleView = itemView.findViewById(R.id.subtitle);
        mSizeView = itemView.findViewById(R.id.sizeIndicator);
        mBackground = itemView.findViewById(R.id.title_background);
        mSelectionCheckBox = itemView.findViewById(R.id.checkBox);
        mChevron = itemView.findViewById(R.id.card_chevron);
        mOverflow = itemView.findViewById(R.id.card_overflow);
        mIconOverlay = itemView.findViewById(R.id.icon_overlay);
        mShowOwnerName = false;
        // Puts the overlay and background views on the background's tag, so anything holding only
        // the background view can reach both.
        SmugImageViewTag tag = new SmugImageViewTag();
        tag.mIconOverlay = mIconOverlay;
        tag.mTitleBackground = mBackground;
        mBackground.setTag(tag);

    }

    public void showOwnerName(boolean shouldShow) {
        mShowOwnerName = shouldShow;
    }


    /**
     * When shown, the supertitle is removed from layout. When hidden, both title lines become
     * INVISIBLE and still take up their space.
     */
    public void showSubtitle(boolean show) {
        if (show) {
            if (mSuperTitleView != null) {
                mSuperTitleView.setVisibility(View.GONE);
            }
            if (mSecondaryTitleView != null) {
                mSecondaryTitleView.setVisibility(View.VISIBLE);
            }
        } else {
            if (mSuperTitleView != null) {
                mSuperTitleView.setVisibility(View.INVISIBLE);
            }
            if (mSecondaryTitleView != null) {
                mSecondaryTitleView.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void bind(Adapter adapter,
            final int position, SmugAccount account,
            SmugResourceReference ref,
            boolean selected) {
        // Root view and inner layout both get the reference's id and tag. The adapter's click
        // handlers read the tag from the layout to find the child.
        mView.setId(ref.getId());
        mView.setTag(ref);
        if (mLayout != null) {
            mLayout.setId(ref.getId());
            mLayout.setTag(ref);
        }
        // The horizontal bookmarks strip uses a fixed DPI-scaled card width and hides the title;
        // other layouts use the album column width with the title visible.
        if (adapter != null && adapter.isHorizontalBookmarks()) {
            mTitleView.setVisibility(View.GONE);
            mView.getLayoutParams().width = SmugDisplayUtils.scaleToDPI(
                    SmugDisplayUtils.HORIZONTAL_FOLDER_THUMBNAIL_WIDTH);
            if (mLayout != null) {
                mLayout.getLayoutParams().width = SmugDisplayUtils.scaleToDPI(
                        SmugDisplayUtils.HORIZONTAL_FOLDER_THUMBNAIL_WIDTH);
            }
        } else {
            mTitleView.setVisibility(View.VISIBLE);
            mView.getLayoutParams().width = mAlbumColumnWidth;
            if (mLayout != null) {
                mLayout.getLayoutParams().width = mAlbumColumnWidth;
            }
        }
        // Stores the adapter position on the root view under drag_adapter_index.
        mView.setTag(R.id.drag_adapter_index, position);

        boolean rootFolderShown = false;
        boolean ownerNameShown = false;
        // Only in the grants view, a granted root folder puts the owner's name in the main title
        // instead of the folder name.
        if (mShowOwnerName && ref.is(Resource.Type.Folder) &&
                FolderDataMediator.isGrantedRootFolder(ref)) {
            rootFolderShown = true;
        }

        if (mShowOwnerName && (rootFolderShown || mSecondaryTitleView != null)) {
            TextView nameView = mSecondaryTitleView;
            if (rootFolderShown) {
                // For a grants folder show owner name in the main title
                nameView = mTitleView;
                if (mSecondaryTitleView != null) {
                    mSecondaryTitleView.setVisibility(View.INVISIBLE);
                }
            }
            // With no display name, the chosen view is made INVISIBLE. For a granted root folder
            // that is the title itself, whose text is then left unset.
            if (ref.getString("UserProfileDisplayName") != null) {
                nameView.setText(ref.getString("UserProfileDisplayName"));
                nameView.setVisibility(View.VISIBLE);
                ownerNameShown = true;
            } else {
                nameView.setVisibility(View.INVISIBLE);
            }
        }

        if (!rootFolderShown) {
            if (ref.is(Resource.Type.Folder)) {
                mTitleView.setText(ref.getString("Name"));
            } else {
                mTitleView.setText(ref.getString("Title"));
            }
        }
        // Privacy text goes in the subtitle only when it is not already used for the owner's name.
        if (!ownerNameShown) {
            fillPrivacy(ref);
        }

        boolean showActions = false;
        if (adapter != null) {
            showActions = adapter.mShowActions;
        }
        // Chevron and overflow are set here and may be reset below by the multiselect branch.
        boolean isAlbum = ref.is(Resource.Type.Album);
        showChevronOrOverflow(isAlbum, showActions);

        if (ref.is(Resource.Type.Album)) {
            if (mTypeIcon != null) {
                // Access by invite is checked before password protection, so an item that matches
                // both gets the invite icon.
                if (SMDataMediator.isGrantAccessSecurity(ref)) {
                    mTypeIcon.setImageResource(R.drawable.ic_gallery_invite);
                } else if (SMDataMediator.isPasswordSecurity(ref)) {
                    mTypeIcon.setImageResource(R.drawable.ic_gallery_password);
                } else {
                    mTypeIcon.setImageResource(R.drawable.ic_gallery_lg);
                }
            }
        } else {
            if (mTypeIcon != null) {
                // Granted root folders use the user icon whatever their security setting.
                if (FolderDataMediator.isGrantedRootFolder(ref)) {
                    mTypeIcon.setImageResource(R.drawable.icon_24_user);
                } else if (SMDataMediator.isGrantAccessSecurity(ref)) {
                    mTypeIcon.setImageResource(R.drawable.ic_folder_invite);
                } else if (SMDataMediator.isPasswordSecurity(ref)) {
                    mTypeIcon.setImageResource(R.drawable.ic_folder_password);
                } else {
                    mTypeIcon.setImageResource(R.drawable.ic_folder_lg);
                }
            }
        }

        if (mShowSize) {
            mSizeView.setVisibility(View.VISIBLE);
            mSizeView.setText(SmugDisplayUtils.getTextForSize(
                    ref.getLong("LocalOfflinedSize")));
        }

        // The overlay is reset to the default image and made visible on every bind before the
        // thumbnail load starts.
        mIconOverlay.setImageResource(R.drawable.icon_30_image2);
        mIconOverlay.setVisibility(View.VISIBLE);

        SmugLoadImageViewHelper.getInstance().loadImageIntoView(account,
                ref, mBackground, SmugImageUrlSize.DISPLAY);
        if (selected) {
            mSelectionCheckBox.setVisibility(View.VISIBLE);
        } else {
            mSelectionCheckBox.setVisibility(View.GONE);
        }
        hideDragHandle();
        // In multiselect, the checkbox shows the adapter's selection for this adapter position,
        // the drag handle is shown, and both chevron and overflow are hidden. Otherwise the
        // checkbox is hidden and the chevron or overflow is restored.
        if (adapter != null && adapter.isMultiselect()) {
            mSelectionCheckBox.setChecked(adapter.isIndexSelected(position));
            mSelectionCheckBox.setVisibility(View.VISIBLE);
            showDragHandle();
            mChevron.setVisibility(View.INVISIBLE);
            mOverflow.setVisibility(View.GONE);
        } else {
            mSelectionCheckBox.setVisibility(View.GONE);
            hideDragHandle();
            showChevronOrOverflow(ref.is(Resource.Type.Album), showActions);
        }
    }

    private void showChevronOrOverflow(boolean isAlbum, boolean showActions) {
        // The overflow menu is offered only for albums with actions enabled and not on TV; every
        // other case shows the chevron.
        if (isAlbum && showActions && !SmugSystemUtils.isTV()) {
            mOverflow.setVisibility(View.VISIBLE);
            mChevron.setVisibility(View.INVISIBLE);
        } else {
            mOverflow.setVisibility(View.GONE);
            mChevron.setVisibility(View.VISIBLE);
        }
    }

    private void fillPrivacy(SmugResourceReference ref) {
        if (mSecondaryTitleView != null) {
            String privacy = ref.getString("Privacy");
            // Matching ignores case. A null or any other privacy value shows the public label.
            if ("Unlisted".equalsIgnoreCase(privacy)) {
                mSecondaryTitleView.setText(R.string.privacy_unlisted_titlecase);
            } else if ("Private".equalsIgnoreCase(privacy)) {
                mSecondaryTitleView.setText(R.string.privacy_private_titlecase);
            } else {
                mSecondaryTitleView.setText(R.string.privacy_public_titlecase);
            }
        }
    }

}
