/*
 * Builds and binds full-screen lightbox pages for a paged RecyclerView. Each holder stacks four
 * views in code inside its FrameLayout: a zoomable image, a centered video play button, a loading
 * spinner and a download-failed button. The nested Adapter feeds a PagedList from one of three
 * data sources: cursor results, slideshow albums or a plain child list. Whenever that source is
 * invalidated, the Adapter builds a new list. It also records a LightboxTag for each bound
 * position, so the fragment can reach that page's views. bind() takes the bitmap from the memory
 * cache, from local media or from the network loader, and a one-shot bitmap listener switches the
 * overlays when an image arrives or fails.
 */
package com.garnolin.android.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.paging.DataSource;
import androidx.paging.PagedList;
import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.garnolin.android.R;
import com.garnolin.android.SmugApplication;
import com.garnolin.android.SmugConstants;
import com.garnolin.android.activities.SmugSortFilterActivity;
import com.garnolin.android.activities.SmugVideoActivity;
import com.garnolin.android.api.SmugAPIHelper;
import com.garnolin.android.api.SmugImageOperations;
import com.garnolin.android.data.AlbumDataMediator;
import com.garnolin.android.data.CursorSearchDataSource;
import com.garnolin.android.data.ImageDataMediator;
import com.garnolin.android.data.LightboxCursorDataSource;
import com.garnolin.android.data.LightboxResourceDataSource;
import com.garnolin.android.data.SmugAccount;
import com.garnolin.android.data.SmugAlbumSlideshowDataSource;
import com.garnolin.android.data.SmugLocalReference;
import com.garnolin.android.data.SmugResourceReference;
import com.garnolin.android.fragments.SmugLightboxFragment;
import com.garnolin.android.storage.SmugImageUrlSize;
import com.garnolin.android.storage.SmugMemoryCache;
import com.garnolin.android.storage.SmugStorage;
import com.garnolin.android.storage.SmugStorageKey;
import com.garnolin.android.tasks.SmugLoadImageViewHelper;
import com.garnolin.android.tasks.SmugLoadLocalImageTask;
import com.garnolin.android.utils.SmugBitmapUtils;
import com.garnolin.android.utils.SmugDisplayUtils;
import com.garnolin.android.utils.SmugFolioUtils;
import com.garnolin.android.utils.SmugSystemUtils;
import com.garnolin.android.widgets.SmugImageViewTag;
import com.garnolin.android.widgets.viewpager.TouchImageView;
import com.garnolin.api.APIUri;
import com.garnolin.api.Config;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * One lightbox page; the views added in the constructor live for the holder's lifetime and are
 * reconfigured on every bind.
 */
public class SmugLightboxViewHolder extends RecyclerView.ViewHolder {

    /**
     * Prefix joined with the adapter position in bind, e.g. "_GO_OFFLINE4" for position 4, so each
     * page's failure button carries its own tag.
     */
    public static final String GO_OFFLINE_BUTTON_TAG = "_GO_OFFLINE";
    /**
     * Prefix joined with the position the same way, so each page's play button gets a distinct tag
     * such as "_VIDEO_PLAY4".
     */
    public static final String VIDEO_PLAY_BUTTON_TAG = "_VIDEO_PLAY";
    TouchImageView mTouchImageView;
    ImageButton mVideoButton;
    ProgressBar mProgressBar;
    Button mNothingAvailable;
    /**
     * Handed to SmugBitmapUtils.loadLocalBitmap together with the local resource id; the same map
     * is reused across every rebind of this holder.
     */
    private final Map<Integer, SoftReference<SmugLoadLocalImageTask>> mLocalLoadTaskMap = new HashMap<>();

    /**
     * The inflated view must be a FrameLayout, since it is cast below. The order of the addView
     * calls sets the stacking: image at the bottom, then play button, spinner and failure button
     * on top.
     */
    public SmugLightboxViewHolder(final View view, final SmugLightboxFragment parent) {
        super(view);

        final FrameLayout itemView = (FrameLayout) this.itemView;
        mTouchImageView = new TouchImageView(view.getContext());

        DisplayMetrics displayMetrics;
        // In selection mode the page size is taken from the view pager, not the screen, and is
        // also pushed into the touch view. The pager's width and height read 0 until it has been
        // laid out.
        if(parent.isSelectionMode()) {
            displayMetrics = new DisplayMetrics();
            displayMetrics.widthPixels = parent.getViewPager().getWidth();
            displayMetrics.heightPixels = parent.getViewPager().getHeight();
            mTouchImageView.setDisplaySize(displayMetrics);
        } else {
            displayMetrics = SmugDisplayUtils.getDisplayMetrics();
        }
        itemView.addView(mTouchImageView);

        // Set up the video play button.
        mVideoButton = new ImageButton(view.getContext());
        mVideoButton.setId(R.id.video_play_button);
        final Resources resources = view.getContext().getResources();
        final int width = resources.getDimensionPixelSize(R.dimen.lightbox_video_play_width);
        final int height = resources.getDimensionPixelSize(R.dimen.lightbox_video_play_height);
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
        // Centers the button by hand from the page size, not by gravity. Example: a width of 1080
        // with a 200-pixel button gives 540 - 100 = 440.
        layoutParams.leftMargin = (displayMetrics.widthPixels / 2) - width / 2;
        layoutParams.topMargin = (displayMetrics.heightPixels / 2) - height / 2;
        mVideoButton.setBackgroundColor(resources.getColor(android.R.color.white));
        mVideoButton.setLayoutParams(layoutParams);
        mVideoButton.setImageResource(R.drawable.btn_overlay_play_video);
        mVideoButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Media play, play/pause and gamepad A keys act as a click, on key-down only. Key-up and
        // all other keys return false and pass through.
        mVideoButton.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY
                        || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                        || keyCode == KeyEvent.KEYCODE_BUTTON_A) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        mVideoButton.callOnClick();
                        return true;
                    }
                }
                return false;
            }
        });
        itemView.addView(mVideoButton);

        // The spinner takes the activity as its themed context when the fragment has one, and
        // otherwise the application context.
        Context context = SmugApplication.getStaticContext();
        if (parent != null && parent.getBaseActivity() != null) {
            context = parent.getBaseActivity();
        }
        mProgressBar = new ProgressBar(context, null, R.attr.indeterminateProgressStyle);
        mProgressBar.setIndeterminate(true);
        // Makes a square spinner of a DPI-scaled size, centered by gravity, unlike the play
        // button.
        final int indeterminateSize = SmugDisplayUtils.scaleToDPI(SmugDisplayUtils.INDETERMINATE_PROGRESS_SIZE_LARGE);
        final FrameLayout.LayoutParams progressLp = new FrameLayout.LayoutParams(indeterminateSize, indeterminateSize, Gravity.CENTER);
        mProgressBar.setLayoutParams(progressLp);
        itemView.addView(mProgressBar);

        // Set up the nothing available button.
        mNothingAvailable = new Button(new ContextThemeWrapper(view.getContext(), R.style.nothingavailable), null, R.style.nothingavailable);
        mNothingAvailable.setText(R.string.error_download_failed);
        mNothingAvailable.setBackgroundResource(R.drawable.button_focused_text);
        mNothingAvailable.setGravity(Gravity.CENTER_HORIZONTAL);
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        mNothingAvailable.setLayoutParams(flp);
        int padding = SmugApplication.getStaticContext().getResources().getDimensionPixelSize(R.dimen.panel_standard_padding_x3);
        mNothingAvailable.setPadding(padding, padding, padding, padding);
        itemView.addView(mNothingAvailable);
    }

    /**
     * Resets the overlays and installs the one-shot bitmap listener before starting any load. It
     * returns the tag the adapter stores under this position.
     */
    public LightboxTag bind(final SmugLightboxFragment parent, final Adapter adapter, final int position, final SmugAccount account, final SmugResourceReference album, final SmugResourceReference resource) {

        LightboxTag oldTag = (LightboxTag)mTouchImageView.getTag();
        // init runs only for a fresh holder or one that now shows a different resource id;
        // rebinding the same id skips it.
        if (oldTag == null || oldTag.mResource.getId() != resource.getId()) {
            mTouchImageView.init(itemView.getContext());
        }

        final boolean local = resource instanceof SmugLocalReference;
        // A local item is a video by its own flag. A remote video counts as one only once it has
        // finished processing; until then it is shown as a still.
        final boolean isVideo = (local && ((SmugLocalReference)resource).isVideo()) || (ImageDataMediator.isVideo(resource) && !ImageDataMediator.isProcessing(resource));

        // Videos get a max zoom of 1.0, so they cannot be zoomed, and their play button opens the
        // video activity. Stills get a max zoom of 2.0.
        if (isVideo) {
            mTouchImageView.setMaxZoom(1.0f);
            mVideoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SmugVideoActivity.startActivity(parent.getBaseActivity(), account, resource, false);
                }
            });
        } else {
            mTouchImageView.setMaxZoom(2.0f);
        }

        mVideoButton.setTag(VIDEO_PLAY_BUTTON_TAG + position);
        // Both overlays stay hidden until the bitmap listener decides what to show.
        mVideoButton.setVisibility(View.GONE);
        mNothingAvailable.setVisibility(View.GONE);

        // The listener removes itself on its first call, so it handles only the first bitmap set
        // after this bind. A null bitmap means failure: offline, the fragment shows its no-network
        // message through the failure button and the button is tagged as go-offline; online, the
        // failure button is shown. Either way the play button is hidden and the fragment is
        // notified.
        mTouchImageView.setBitmapListener(new TouchImageView.SetBitmapListener() {
            @Override
            public void onSetBitmap(Bitmap bm) {
                mProgressBar.setVisibility(View.GONE);
                if (isVideo) {
                    mVideoButton.setVisibility(View.VISIBLE);
                } else {
                    mVideoButton.setVisibility(View.GONE);
                }

                mTouchImageView.setBitmapListener(null);
                if (bm == null) {
                    if (!SmugSystemUtils.isConnected()) {
                        parent.showNoNetworkMessage(mNothingAvailable);
                        mNothingAvailable.setTag(GO_OFFLINE_BUTTON_TAG + position);
                    } else {
                        mNothingAvailable.setVisibility(View.VISIBLE);
                    }
                    if (mVideoButton != null) {
                        mVideoButton.setVisibility(View.GONE);
                    }

                    if(parent != null) {
                        parent.onBitmapError();
                    }
                }
            }
        });

        // Holds the views and resource for this binding, so Adapter getters can reach them by
        // position, and marks the touch view with its current resource for the id check at the
        // next bind.
        final LightboxTag tag = new LightboxTag();
        tag.mParent = parent;
        tag.mAdapter = adapter;
        tag.mResource = resource;
        tag.mTouchImageView = mTouchImageView;
        tag.mVideoButton = mVideoButton;
        tag.mProgressBar = mProgressBar;
        mTouchImageView.setTag(tag);

        final SmugMemoryCache cache = SmugLoadImageViewHelper.getInstance().getMemoryCache();

        // The memory cache is checked first for the display-size bitmap, keyed by the resource's
        // "Uri" string; a hit is shown at once and starts no load.
        Bitmap bm = cache.checkout(new SmugMemoryCache.Key(resource.getString("Uri"), SmugImageUrlSize.DISPLAY));
        if (bm != null) {
            mTouchImageView.setImageBitmap(bm);

        } else if (local) {
            // Trying to fetch image from local media
            SmugBitmapUtils.loadLocalBitmap(mLocalLoadTaskMap, itemView, mTouchImageView, null,
                    Integer.valueOf(resource.getId()), 2048);
        } else {
            // If the display-size file is already stored for this album, the cached thumbnail is
            // shown as a placeholder unless it is square. Otherwise the image is cleared. With no
            // album, this step is skipped and only the loader runs.
            if (album != null) {

                // If the display size is stored, show the cached thumbnail meanwhile.
                File file = SmugStorage.getImageFile(new SmugStorageKey(album, resource, SmugImageUrlSize.DISPLAY));
                if (file != null && file.exists()) {

                    Bitmap tempbm = cache.checkout(new SmugMemoryCache.Key(resource.getString("Uri"), SmugImageUrlSize.THUMBNAIL));

                    // Square thumbnails are not used as a placeholder.
                    if (!SmugFolioUtils.isSquareThumbnail(tempbm)) {
                        mTouchImageView.setImageBitmap(tempbm);
                        mTouchImageView.setIsThumbnail(true);
                    } else {
                        mTouchImageView.setImageBitmap(null);
                    }
                } else {
                    mTouchImageView.setImageBitmap(null);
                }

            }
            // For remote items the display-size load always runs after the placeholder step.
            SmugLoadImageViewHelper.getInstance().loadImageIntoView(account, resource, mTouchImageView, SmugImageUrlSize.DISPLAY);
        }

        return tag;
    }

    /**
     * Inner class, so each tag is tied to the holder that created it; the fields are public for
     * the Adapter and the fragment to read.
     */
    public class LightboxTag extends SmugImageViewTag {

        public SmugLightboxFragment mParent;
        public TouchImageView mTouchImageView;
        public ImageButton mVideoButton;
        public Adapter mAdapter;
        public ProgressBar mProgressBar;
        public SmugResourceReference mResource;
    }

    /**
     * Paged adapter for the lightbox. It is also the click listener for every page's image.
     */
    public static class Adapter extends PagedListAdapter<SmugResourceReference, SmugLightboxViewHolder> implements View.OnClickListener {

        /**
         * Backing list for the plain data source; onReferencesChanged edits it in place before
         * invalidating.
         */
        private final List<SmugResourceReference> mChildren;

        private SmugLightboxFragment mParent;
        private final SmugAccount mAccount;
        private final SmugResourceReference mAlbum;
        private DataSource mDataSource;
        private final SmugImageOperations.PhotoStreamResults mCursorResults;
        /**
         * Keyed by adapter position, not by resource id. It is cleared whenever a new list is
         * built and whenever the parent changes.
         */
        private final Map<Integer, LightboxTag> mResourceToTagMap = new HashMap<>();
        private final boolean mIsSlideshowRandom;
        private final List<SmugResourceReference> mSlideshowAlbums;
        private final String mPhotoStreamScope;
        private final SmugSortFilterActivity.SortFilterSettings mPhotoStreamSortFilter;

        /**
         * submitList runs last because getNewResourceList reads every field assigned above.
         */
        @SuppressWarnings("unchecked") // Type erasure at work
        public Adapter(final List<SmugResourceReference> children, final SmugLightboxFragment parent, final SmugAccount account, final SmugResourceReference album, final SmugImageOperations.PhotoStreamResults cursorResults, String photoStreamScope, SmugSortFilterActivity.SortFilterSettings photoStreamSortFilter, boolean isSlideshowRandom, List<SmugResourceReference> albums) {
            super(new DiffCallback());

            mChildren = children;
            mCursorResults = cursorResults;
            mParent = parent;
            mAccount = account;
            mAlbum = album;
            mIsSlideshowRandom = isSlideshowRandom;
            mSlideshowAlbums = albums;
            mPhotoStreamScope = photoStreamScope;
            mPhotoStreamSortFilter = photoStreamSortFilter;

            submitList(getNewResourceList());
        }

        public Adapter(final List<SmugResourceReference> children, final SmugLightboxFragment parent, final SmugAccount account, final SmugResourceReference album) {
            // Passing null cursor results, scope and filter makes the adapter use the plain
            // child-list source.
            this(children, parent, account, album, null, null, null);
        }

        public Adapter(final List<SmugResourceReference> children, final SmugLightboxFragment parent, final SmugAccount account, final SmugResourceReference album, final SmugImageOperations.PhotoStreamResults cursorResults,
                String photoStreamScope, SmugSortFilterActivity.SortFilterSettings photoStreamSortFilter) {
            // Not a slideshow, so the slideshow album list is null.
            this(children, parent, account, album, cursorResults, photoStreamScope, photoStreamSortFilter, false, null);
        }

        /**
         * Source priority is cursor results, then slideshow albums, then the child list.
         * Invalidating the source fires the callback, which builds a new source and list
         * (registering the same callback again) and then rebinds everything.
         */
        private PagedList<SmugResourceReference> getNewResourceList() {

            mResourceToTagMap.clear();

            if (mCursorResults != null) {
                mDataSource = new LightboxCursorDataSource(getAccount(), mPhotoStreamScope, mPhotoStreamSortFilter, mCursorResults);
            } else if (mSlideshowAlbums != null) {
                mDataSource = new SmugAlbumSlideshowDataSource(mSlideshowAlbums, getAccount(), mParent, mIsSlideshowRandom);
            } else {
                mDataSource = new LightboxResourceDataSource(mChildren);
            }

            mDataSource.addInvalidatedCallback(() -> {
                submitList(getNewResourceList());
                notifyDataSetChanged();
            });

            // Placeholders are disabled, so the list grows only as pages load. The first load asks
            // for one page.
            final PagedList.Config config = new PagedList.Config.Builder().setPageSize(SmugConstants.getPhotoStreamPageSize()).setPrefetchDistance(SmugConstants.getPhotoStreamPrefetchSize()).setInitialLoadSizeHint(SmugConstants.getPhotoStreamPageSize()).setEnablePlaceholders(false).build();

            // Pages are fetched on a new single-thread executor for each list; results are
            // delivered through the UI-thread executor.
            return new PagedList.Builder<>(mDataSource, config).setFetchExecutor(Executors.newSingleThreadExecutor()).setNotifyExecutor(new LightboxResourceDataSource.UiThreadExecutor()).build();
        }

        public SmugLightboxFragment getParent() {
            return mParent;
        }

        public SmugAccount getAccount() {
            return mAccount;
        }

        /**
         * Returns the paged snapshot currently shown, which can differ from mChildren until the
         * next rebuild.
         */
        public List<SmugResourceReference> getChildren() {
            return getCurrentList();
        }

        /**
         * Resolution order: the fixed album, then the slideshow source's album for that position,
         * then the album URI in the item's "ImageAlbum" field. Null if none applies or the
         * position is out of range.
         */
        public SmugResourceReference getAlbum(int position) {
            if (mAlbum != null) {
                return mAlbum;
            } else if (mDataSource instanceof SmugAlbumSlideshowDataSource) {
                return ((SmugAlbumSlideshowDataSource) mDataSource).getAlbumForPosition(position);
            } else if (position < getItemCount()) {

                // Check if the resource can be associated with an album and return it.
                SmugResourceReference item = getItem(position);
                if (item != null) {
                    String uri = item.getString("ImageAlbum");
                    if (uri != null) {

                        // The raw URI is rebuilt through the account's API config so the string
                        // handed to getAlbumRef is in builder form.
                        final Config.UnmodifiableConfig config = SmugAPIHelper.configInstance(mParent.getAccount());
                        final APIUri path = new APIUri.Builder(config).fromUri(APIUri.fromString(config, uri)).build();
                        return AlbumDataMediator.getAlbumRef(path.uriString());
                    }
                }
            }
            return null;
        }

        @Override
        public int getItemViewType(int position) {
            // All pages use one layout, so there is a single view type.
            return 0;
        }

        @Override
        public SmugLightboxViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
            LayoutInflater inflater = (LayoutInflater) viewGroup.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.fragment_lightbox_photo, viewGroup, false);
            return new SmugLightboxViewHolder(view, mParent);
        }

        @Override
        public void onBindViewHolder(SmugLightboxViewHolder holder, int position) {

            SmugResourceReference item = getItem(position);
            final LightboxTag tag = holder.bind(mParent, this, position, mAccount, mAlbum, item);
            mResourceToTagMap.put(position, tag);
            holder.mTouchImageView.setOnClickListener(this);
        }

        @Override
        public void onBindViewHolder(SmugLightboxViewHolder holder, int position, List<Object> payloads) {
            // Payloads are ignored; every partial update becomes a full rebind.
            onBindViewHolder(holder, position);
        }

        @Override
        public void onViewRecycled(SmugLightboxViewHolder holder) {
            super.onViewRecycled(holder);
            if (holder.mTouchImageView != null) {
                // Clearing the bitmap stops a reused holder from briefly showing the previous
                // page's image.
                holder.mTouchImageView.setImageBitmap(null);
            }
        }

        /**
         * Returns null for a position that has not been bound since the map was last cleared.
         */
        public ProgressBar getProgressBarForResource(int position) {
            final LightboxTag tag = mResourceToTagMap.get(position);
            if (tag != null) {
                return tag.mProgressBar;
            } else {
                return null;
            }
        }

        public TouchImageView getImageViewForResource(int position) {
            final LightboxTag tag = mResourceToTagMap.get(position);
            if (tag != null) {
                return tag.mTouchImageView;
            } else {
                return null;
            }
        }

        public ImageButton getVideoButtonForResource(int position) {
            final LightboxTag tag = mResourceToTagMap.get(position);
            if (tag != null) {
                return tag.mVideoButton;
            } else {
                return null;
            }
        }

        /**
         * Drops every stored tag and rebinds all pages, so new tags and listeners refer to the new
         * fragment.
         */
        public void setParent(SmugLightboxFragment parent) {
            mParent = parent;
            mResourceToTagMap.clear();
            notifyDataSetChanged();
        }

        /**
         * Applies removed and updated references to the lightbox data.
         *
         * @param removed references to remove, or null
         * @param updated references to replace, or null
         * @return True if lightbox is now empty, false otherwise
         */
        public boolean onReferencesChanged(List<SmugResourceReference> removed, List<SmugResourceReference> updated) {

            // Slideshow lists are not edited.
            if (mSlideshowAlbums != null) {
                return false;
            }

            boolean isChanged = false;
            boolean isEmpty = false;

            // Removal from cursor results goes through the shared helper, which reports whether
            // anything changed. Updates replace matches found with indexOf, so an updated
            // reference must be equal to the one it replaces.
            if (mCursorResults != null) {
                if (removed != null) {
                    isChanged = CursorSearchDataSource.Companion.removeFromCursorSearchResults(mCursorResults.references, removed);
                }

                // Update references in our cursor cache.
                if (updated != null) {
                    for (SmugResourceReference reference : updated) {
                        int index = mCursorResults.references.indexOf(reference);
                        if (index > -1) {
                            mCursorResults.references.set(index, reference);
                            isChanged = true;
                        }
                    }
                }

                isEmpty = mCursorResults.references.isEmpty();
            } else {

                // Remove matching resources from our list of children.
                if (removed != null) {
                    // Each removed reference takes out only the first equal entry in mChildren.
                    int index;
                    for (SmugResourceReference reference : removed) {
                        index = mChildren.indexOf(reference);
                        if (index > -1) {
                            mChildren.remove(index);
                            isChanged = true;
                        }
                    }
                }

                // Update references in our children cache.
                if (updated != null) {
                    int index;
                    for (SmugResourceReference reference : updated) {
                        index = mChildren.indexOf(reference);
                        if (index > -1) {
                            mChildren.set(index, reference);
                            isChanged = true;
                        }
                    }
                }

                isEmpty = mChildren.isEmpty();
            }

            // An empty result returns true without invalidating, leaving the caller to handle the
            // empty lightbox. Otherwise a change triggers the invalidation callback, which builds
            // a new list.
            if (isEmpty) {
                return true;
            } else {

                if (isChanged) {
                    // Invalidate our current data set.
                    mDataSource.invalidate();
                }
            }

            return false;
        }

        @Override
        public void onClick(View v) {
            mParent.onAdapterItemClick();
        }

        /**
         * Items match by id alone; whether a matched item is redrawn depends on areContentsEqual.
         */
        private static class DiffCallback extends DiffUtil.ItemCallback<SmugResourceReference> {

            @Override
            public boolean areItemsTheSame(@NonNull SmugResourceReference oldReference, @NonNull SmugResourceReference newReference) {
                return oldReference.getId() == newReference.getId();
            }

            @Override
            public boolean areContentsTheSame(@NonNull SmugResourceReference oldReference, @NonNull SmugResourceReference newReference) {
                return oldReference.areContentsEqual(newReference);
            }
        }
    }
}
