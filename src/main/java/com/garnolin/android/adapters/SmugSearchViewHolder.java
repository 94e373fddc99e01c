/*
 * Shows search results as a mixed list of image thumbnails and album or folder rows, with an
 * optional trailing button that asks to expand the search. Each result holder wraps one inner
 * holder, either a folder-row holder or an album-thumbnail holder, and bind forwards to whichever
 * one was supplied; the button row has neither. The adapter picks the view type from each result's
 * resource type and inflates the matching layout. On click it maps the clicked view's tag back to
 * a list position for the select listener. As a drag-and-drop adapter it reports no headers, no
 * multiselect and an empty selection.
 */
package com.garnolin.android.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.garnolin.android.R;
import com.garnolin.android.data.SmugAccount;
import com.garnolin.android.data.SmugResourceReference;
import com.garnolin.android.utils.SmugLog;
import com.garnolin.api.resource.Resource;

import java.util.ArrayList;
import java.util.List;

public class SmugSearchViewHolder extends RecyclerView.ViewHolder{

    private SmugFolderViewHolder mFolderViewHolder;
    private SmugAlbumViewHolder mAlbumViewHolder;

    public SmugSearchViewHolder(View view) {
        super(view);
    }

    public SmugSearchViewHolder(View view, SmugFolderViewHolder folderViewHolder) {
        super(view);
        mFolderViewHolder = folderViewHolder;
    }

    public SmugSearchViewHolder(View view, SmugAlbumViewHolder albumViewHolder) {
        super(view);
        mAlbumViewHolder = albumViewHolder;
    }

    /**
     * At most one inner holder is set, depending on which constructor was used; for the button-row
     * holder bind does nothing.
     */
    public void bind(int position, SmugAccount account, SmugResourceReference ref) {
        if (mFolderViewHolder != null) {
            mFolderViewHolder.bind(null, position, account, ref, false);
        } else if (mAlbumViewHolder != null) {
            mAlbumViewHolder.bind(null, position, account, null, ref, null);
        }
    }

    public static class Adapter extends SmugDragDropAdapter<SmugSearchViewHolder>
        implements View.OnClickListener {
        private List<SmugResourceReference> mResults = new ArrayList<>();
        private final SmugAccount mAccount;
        private final boolean mShowExpandResults;

        public static final int TYPE_IMAGE = 0;
        public static final int TYPE_ALBUM = TYPE_IMAGE + 1;
        public static final int TYPE_FOLDER = TYPE_ALBUM + 1;
        public static final int TYPE_SEARCH_BUTTON = TYPE_FOLDER + 1;

        private SelectListener mSelectListener;

        public Adapter(SmugAccount account, List<SmugResourceReference> results,
                boolean showExpandResults) {
            setHasStableIds(true);
            mAccount = account;
            mResults = results;
            mShowExpandResults = showExpandResults;
        }

        public Adapter(SmugAccount account, List<SmugResourceReference> results) {
            this(account, results, false);
        }

        @Override
        public int getItemViewType(int position) {
            int type;
            if (position < mResults.size()) {
                SmugResourceReference ref = mResults.get(position);
                // Both plain images and album images map to the thumbnail layout; any type other
                // than these and Album becomes TYPE_FOLDER.
                if (ref.is(Resource.Type.Image) || ref.is((Resource.Type.AlbumImage))) {
                    type = TYPE_IMAGE;
                } else if (ref.is(Resource.Type.Album)) {
                    type = TYPE_ALBUM;
                } else {
                    type = TYPE_FOLDER;
                }
            } else {
                // A position past the last result can only be the expand button, which
                // getItemCount adds only when that button is enabled.
                type = TYPE_SEARCH_BUTTON;
            }
            return type;
        }

        @Override
        public long getItemId(int position) {
            if (position < mResults.size()) {
                // Result ids come from the reference's hashCode, so rows keep their ids when the
                // list shifts.
                return mResults.get(position).hashCode();
            } else {
                return position + Integer.MAX_VALUE;
            }
        }

        @Override
        public SmugSearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            SmugSearchViewHolder vh;

            if (viewType == TYPE_SEARCH_BUTTON) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.fragment_search_bottom_button, parent, false);
                Button button = (Button) view.findViewById(R.id.bottom_button);
                // The button text is set once, at inflation, because this layout is shared with
                // the keyword list's clear button.
                button.setText(R.string.search_expand_results);
                vh = new SmugSearchViewHolder(view);
            } else if (viewType == TYPE_IMAGE) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.fragment_album_thumbnail, parent, false);
                SmugAlbumViewHolder holder = new SmugAlbumViewHolder(view, false);
                vh = new SmugSearchViewHolder(view, holder);
            } else {
                // Both TYPE_ALBUM and TYPE_FOLDER reach this branch, so albums and folders share
                // the folder-row layout.
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.fragment_folder_browse_row_v2, parent, false);
                SmugFolderViewHolder vhf = new SmugFolderViewHolder(view, 2
                        , false);
                vh = new SmugSearchViewHolder(view, vhf);
            }
            return vh;
        }

        @Override
        public void onBindViewHolder(SmugSearchViewHolder vh, int position) {
            if (position < mResults.size()) {
                final SmugResourceReference ref = mResults.get(position);
                vh.bind(position, mAccount, ref);
                // Folder rows take clicks on their inner layout and other rows on the whole item
                // view. In both cases onClick depends on that view's tag being equal to a result.
                if (vh.mFolderViewHolder != null) {
                    vh.mFolderViewHolder.mLayout.setOnClickListener(this);
                } else {
                    vh.itemView.setOnClickListener(this);
                }
            } else {
                Button button = (Button) vh.itemView.findViewById(R.id.bottom_button);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(mSelectListener != null) {
                            mSelectListener.onSearchAllButton();
                        }
                    }
                });
            }
        }

        @Override
        public void onViewRecycled(SmugSearchViewHolder holder) {
            // properly recycle bitmaps
            // it is OK to set view's bitmap to null, if it has no image yet. see docs on setImageBitmap(null)
            if (holder.mAlbumViewHolder != null) {
                // Only the album holder's image or the folder holder's background is cleared;
                // button rows have neither, so nothing is released for them.
                if (holder.mAlbumViewHolder.mImageView != null) {
                    holder.mAlbumViewHolder.mImageView.setImageBitmap(null);
                }
            } else if (holder.mFolderViewHolder != null){
                if (holder.mFolderViewHolder.mBackground != null){
                    holder.mFolderViewHolder.mBackground.setImageBitmap(null);
                }
            }

            super.onViewRecycled(holder);
        }


        @Override
        public int getItemCount() {
            // A null list yields no rows. The expand button is added only when there is at least
            // one result and showExpandResults is true: 5 results give 6 rows, and 0 results give
            // 0 rows.
            if (mResults == null) return 0;
            else if (mResults.size()>0 && mShowExpandResults){
                return mResults.size()+1;
            }else {
                return mResults.size();
            }
        }

        @Override
        public List<SmugResourceReference> getChildren() {
            return mResults;
        }

        @Override
        public ArrayList<SmugResourceReference> getSelection() {
            // Returns a new empty list on every call, so this adapter never reports a selection.
            return new ArrayList<SmugResourceReference>();
        }

        public void setOnSelectListener(SelectListener keywordSelectListener) {
            mSelectListener = keywordSelectListener;
        }

        @Override
        public void onClick(View v) {
            if(mSelectListener != null) {
                // indexOf compares the tag set by the inner holder's bind against the results
                // using equals. A miss is logged as fatal and is not passed to the listener.
                int position = mResults.indexOf(v.getTag());
                if (position > -1) {
                    mSelectListener.onSelectListener(position);
                } else {
                    SmugLog.logFatal("SmugSearchViewHolder selected child id: "+v.getId()+" tag: "+v.getTag()+" not found in adapter");
                }
            }

        }

        @Override
        public int addHeadersToPosition(int position) {
            // Adapter positions and result indexes are the same here because no header row exists;
            // the expand button comes after all results.
            return position;  //no header for this view
        }

        @Override
        public boolean isMultiselect() {
            return false;
        }

        @Override
        public int removeHeadersFromPosition(int position) {
            return position;
        }

        public interface SelectListener {
            public void onSelectListener(int position);
            public void onSearchAllButton();
        }
    }
}
