/*
 * Lets the user pick device photos and videos, then uploads them, hands one back to the caller, or
 * asks for a gallery first. A background task reads the media store into an ordered map of album
 * name to items. Its result fills two lists: a horizontal album strip and a grid of the chosen
 * album's items under per-day headers. The selection is one map of album name to content URI
 * strings, shared by both adapters, the full-screen lightbox (which returns a replacement map) and
 * the Next button. Every change to that map is followed by refreshing both adapters and
 * re-evaluating the Next button, which stays hidden while nothing is selected.
 */
package com.garnolin.android.activities;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garnolin.android.R;
import com.garnolin.android.SmugApplication;
import com.garnolin.android.data.FolderDataMediator;
import com.garnolin.android.data.SmugAccount;
import com.garnolin.android.data.SmugChooserData;
import com.garnolin.android.data.SmugLocalReference;
import com.garnolin.android.data.SmugResourceReference;
import com.garnolin.android.fragments.SmugLightboxFragment;
import com.garnolin.android.sync.SmugSyncService;
import com.garnolin.android.tasks.SmugBaseTask;
import com.garnolin.android.tasks.SmugLoadLocalImageTask;
import com.garnolin.android.utils.SmugBitmapUtils;
import com.garnolin.android.utils.SmugDisplayUtils;
import com.garnolin.android.utils.SmugLog;

import java.lang.ref.SoftReference;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Picks photos and videos of the device to upload. The device's albums are listed across the
 * top (the first holds everything), the chosen album's items below, grouped by day with a select
 * all button per day. A tap selects an item, a long press shows it full screen (where it can be
 * selected too). Next uploads the selection into the gallery given, or, from a folder, into a
 * gallery picked with the chooser; for a single pick (a profile photo) the item goes back to the
 * caller as upload.uris.
 */
public class SmugLocalChooserActivity extends SmugBaseToolbarActivity {

    /**
     * The request code the picker is opened with.
     */
    public static final int REQUEST_CODE = 47;

    /**
     * The result extra with the picked items' content addresses, for a single pick.
     */
    public static final String INTENT_UPLOAD_URIS = "upload.uris";

    /**
     * Intent extras, read back in onCreateView, onNext and upload.
     */
    private static final String INTENT_LOCATION = "local.chooser.location";
    private static final String INTENT_FOLDER_ID = "local.chooser.folder.id";
    private static final String INTENT_SINGLE = "local.chooser.single";
    /**
     * Saved-state keys for the selection and the chosen album name; the album list itself is not
     * saved and is read again by the load task on every creation.
     */
    private static final String PERSIST_SELECTION = "local.chooser.selection";
    private static final String PERSIST_BUCKET = "local.chooser.bucket";
    /**
     * Tag the media load is launched under.
     */
    private static final String TASK_TAG = SmugLocalChooserActivity.class.getName() + ".media";

    private SmugAccount mAccount;
    private SmugResourceReference mAlbum;
    private boolean mSingle;
    /**
     * Album name to its items, newest first, in the order the load task built them. It is cleared
     * and refilled each time that task finishes but never replaced, so the adapters can read it at
     * any time.
     */
    private final LinkedHashMap<String, List<SmugLocalReference>> mBuckets = new LinkedHashMap<>();
    /**
     * Album name to URI strings of items selected while that album was shown. An item counts as
     * selected if any list holds it, so one picked under the first album also shows checked in its
     * own album. Replaced wholesale on restore and by the lightbox result.
     */
    private HashMap<String, List<String>> mSelection = new HashMap<>();
    /**
     * Name of the album whose items the grid shows; null until the load ends, or if no album was
     * read.
     */
    private String mCurrentBucket;
    private Button mNextButton;
    private BucketAdapter mBucketAdapter;
    private ItemAdapter mItemAdapter;
    /**
     * Thumbnail loads shared by both lists and handed to SmugBitmapUtils.loadLocalBitmap on every
     * bind; the values are soft references, so the garbage collector may clear them.
     */
    private final Map<Integer, SoftReference<SmugLoadLocalImageTask>> mLoadTasks = new HashMap<>();

    /**
     * Opens the picker to upload into a gallery, or into a folder's gallery picked after.
     *
     * @param account the account uploading
     * @param location where the upload was started, for analytics
     * @param folderId the row id of the folder uploaded from, or -1
     * @param album the gallery uploaded into, or null to pick one in the folder
     */
    public static void startActivity(Activity parent, SmugAccount account, String location, int folderId,
            SmugResourceReference album) {
        // Uploading mode; the chosen items are never returned to the caller.
        startActivity(parent, account, location, folderId, album, false);
    }

    /**
     * @param single true to pick one photo and hand it back (upload.uris) instead of uploading
     */
    public static void startActivity(Activity parent, SmugAccount account, String location, int folderId,
            SmugResourceReference album, boolean single) {
        // Without a parent nothing is started and no result will come.
        if (parent == null) {
            return;
        }
        Intent intent = new Intent(parent, SmugLocalChooserActivity.class);
        intent.putExtra(INTENT_ACCOUNT, account);
        intent.putExtra(INTENT_ALBUM, album);
        intent.putExtra(INTENT_LOCATION, location);
        intent.putExtra(INTENT_FOLDER_ID, folderId);
        intent.putExtra(INTENT_SINGLE, single);
        // Started for a result under REQUEST_CODE, so the caller sees RESULT_OK after an upload or
        // a single pick.
        parent.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * @return how many items the selection map holds over all albums
     */
    public static int getSelectionCount(Map<String, List<String>> selectionMap) {
        // Sums the list sizes, with a null map or null lists counting as zero: {All: [a, b],
        // Camera: [c]} gives 3.
        int count = 0;
        if (selectionMap != null) {
            for (List<String> selected : selectionMap.values()) {
                if (selected != null) {
                    count += selected.size();
                }
            }
        }
        return count;
    }

    /**
     * The saved selection comes back as an untyped Serializable, hence the unchecked cast.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onCreateView(Bundle savedInstanceState) {
        super.onCreateView(savedInstanceState);
        // A missing account extra falls back to SmugAccount.getInstance().
        mAccount = (SmugAccount) getIntent().getSerializableExtra(INTENT_ACCOUNT);
        if (mAccount == null) {
            mAccount = SmugAccount.getInstance();
        }
        mAlbum = (SmugResourceReference) getIntent().getSerializableExtra(INTENT_ALBUM);
        mSingle = getIntent().getBooleanExtra(INTENT_SINGLE, false);
        // A single pick takes the title before a given gallery does, and a given gallery before
        // the generic title.
        if (mSingle) {
            setTitle(R.string.chooser_pick_single_photo);
        } else if (mAlbum != null) {
            setTitle(getString(R.string.upload_to, mAlbum.getString("Title")));
        } else {
            setTitle(R.string.select_photos_title);
        }
        // A restored selection replaces the empty map only when one was saved; the restored album
        // name is checked against the loaded albums later, in onTaskPostExecute.
        if (savedInstanceState != null) {
            HashMap<String, List<String>> saved =
                    (HashMap<String, List<String>>) savedInstanceState.getSerializable(PERSIST_SELECTION);
            if (saved != null) {
                mSelection = saved;
            }
            mCurrentBucket = savedInstanceState.getString(PERSIST_BUCKET);
        }

        ViewGroup contentFrame = findViewById(R.id.content_frame);
        LayoutInflater inflater = LayoutInflater.from(this);
        View chooser = inflater.inflate(R.layout.local_chooser, contentFrame, false);
        contentFrame.addView(chooser);
        // The Next button goes into the content frame's parent, beside the chooser rather than
        // inside it, so it stays in place while the grid scrolls.
        mNextButton = (Button) inflater.inflate(R.layout.local_chooser_button, (ViewGroup) contentFrame.getParent(), false);
        ((ViewGroup) contentFrame.getParent()).addView(mNextButton);
        mNextButton.setOnClickListener(v -> onNext());

        RecyclerView bucketList = chooser.findViewById(R.id.albumRecyclerView);
        bucketList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mBucketAdapter = new BucketAdapter();
        bucketList.setAdapter(mBucketAdapter);

        RecyclerView itemList = chooser.findViewById(R.id.imageRecyclerView);
        // With 4 columns a header row spans all 4 and each item takes 1, so each day starts on a
        // new grid line.
        final int columns = SmugDisplayUtils.getThumbnailColumnCount();
        GridLayoutManager manager = new GridLayoutManager(this, columns);
        mItemAdapter = new ItemAdapter();
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return mItemAdapter.isHeader(position) ? columns : 1;
            }
        });
        itemList.setLayoutManager(manager);
        itemList.setAdapter(mItemAdapter);

        // This runs before any media is loaded, so the button starts hidden unless a restored
        // selection is not empty.
        evaluateNextButton();
        // Both adapters stay empty until this task's result arrives in onTaskPostExecute.
        launchTask(new LoadMediaTask(), TASK_TAG);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The selection HashMap goes into the bundle as it stands, so picks survive recreation.
        outState.putSerializable(PERSIST_SELECTION, mSelection);
        outState.putString(PERSIST_BUCKET, mCurrentBucket);
    }

    /**
     * Shows the device's albums once read; the album chosen before stays chosen.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onTaskPostExecute(SmugBaseTask task) {
        // Results of other tasks go to the base class.
        if (task instanceof LoadMediaTask) {
            LinkedHashMap<String, List<SmugLocalReference>> buckets =
                    (LinkedHashMap<String, List<SmugLocalReference>>) task.getResult();
            // The map is refilled in place because the adapters read this same instance.
            mBuckets.clear();
            if (buckets != null) {
                mBuckets.putAll(buckets);
            }
            // The album chosen before recreation is kept if it still exists; otherwise the first
            // key is taken, which is the all-items album the task builds first.
            if (mCurrentBucket == null || !mBuckets.containsKey(mCurrentBucket)) {
                mCurrentBucket = mBuckets.isEmpty() ? null : mBuckets.keySet().iterator().next();
            }
            mBucketAdapter.notifyDataSetChanged();
            // The grid is rebuilt for the chosen album, or emptied when nothing was read.
            mItemAdapter.setItems(mCurrentBucket == null ? null : mBuckets.get(mCurrentBucket));
            return;
        }
        super.onTaskPostExecute(task);
    }

    /**
     * Returns an album's selection list. With create true, a missing list is made and stored, so
     * callers can add to the result directly.
     */
    private List<String> getSelected(String bucket, boolean create) {
        List<String> selected = mSelection.get(bucket);
        if (selected == null && create) {
            selected = new ArrayList<>();
            mSelection.put(bucket, selected);
        }
        return selected;
    }

    private boolean isSelected(SmugLocalReference item) {
        // Looks in every album's list, not only the one shown.
        return isSelected(mSelection, item.getString("Uri"));
    }

    /**
     * @return whether any album of the selection map holds the uri
     */
    public static boolean isSelected(Map<String, List<String>> selectionMap, String uri) {
        // A URI picked under one album is found from any other; null lists are skipped.
        for (List<String> selected : selectionMap.values()) {
            if (selected != null && selected.contains(uri)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes the uri from every album of the selection map.
     */
    public static void deselect(Map<String, List<String>> selectionMap, String uri) {
        for (List<String> selected : selectionMap.values()) {
            if (selected != null) {
                // List.remove drops one occurrence per list, so a URI held once in each list is
                // gone from all of them afterwards.
                selected.remove(uri);
            }
        }
    }

    /**
     * Toggles one item: if any list holds it, it is removed from all of them; otherwise it is
     * added under the album now shown.
     */
    private void toggle(SmugLocalReference item) {
        String uri = item.getString("Uri");
        List<String> selected = getSelected(mCurrentBucket, true);
        if (isSelected(item)) {
            deselect(mSelection, uri);
        } else {
            // In single mode the whole map is cleared first and a new list is made, because the
            // list fetched above was dropped with it. Tapping b while a is picked leaves only b.
            if (mSingle) {
                mSelection.clear();
                selected = getSelected(mCurrentBucket, true);
            }
            selected.add(uri);
        }
        // Both adapters redraw, because the item's checkbox and the album's checkmark can both
        // change.
        mItemAdapter.notifyDataSetChanged();
        mBucketAdapter.notifyDataSetChanged();
        evaluateNextButton();
    }

    private void evaluateNextButton() {
        int count = getSelectionCount(mSelection);
        // With nothing selected the button is hidden, so a tap on it reaches onNext only with at
        // least one pick.
        if (count <= 0) {
            mNextButton.setVisibility(View.GONE);
            return;
        }
        if (mSingle) {
            mNextButton.setText(R.string.chooser_pick_single_photo);
        } else if (count == 1) {
            mNextButton.setText(R.string.chooser_upload_photo);
        } else {
            // The count is formatted into the plural text; 5 picks give that string with 5.
            mNextButton.setText(String.format(getString(R.string.chooser_upload_photos), count));
        }
        mNextButton.setVisibility(View.VISIBLE);
    }

    /**
     * Merges every album's list into one and skips repeats, so a URI held under two albums is
     * uploaded once. The order follows the HashMap's iteration.
     */
    private ArrayList<String> getSelectedUris() {
        ArrayList<String> uris = new ArrayList<>();
        for (List<String> selected : mSelection.values()) {
            if (selected != null) {
                for (String uri : selected) {
                    if (!uris.contains(uri)) {
                        uris.add(uri);
                    }
                }
            }
        }
        return uris;
    }

    /**
     * Hands back a single pick, uploads into the gallery given, or asks for the gallery in the
     * folder to upload into.
     */
    private void onNext() {
        ArrayList<String> uris = getSelectedUris();
        // Guards the lightbox path, which can call this after replacing the selection with an
        // empty one.
        if (uris.isEmpty()) {
            return;
        }
        // Single pick: the URIs go back to the caller and nothing is uploaded here.
        if (mSingle) {
            Intent data = new Intent();
            data.putStringArrayListExtra(INTENT_UPLOAD_URIS, uris);
            setResult(RESULT_OK, data);
            finish();
        } else if (mAlbum != null) {
            upload(mAlbum, uris);
        } else {
            // With no gallery given, the gallery chooser opens, scoped to the folder when a
            // non-negative folder id came in. Its answer arrives in onActivityResult.
            int folderId = getIntent().getIntExtra(INTENT_FOLDER_ID, -1);
            SmugResourceReference folder = folderId >= 0 ? FolderDataMediator.getFolderRef(folderId) : null;
            SmugChooserData data = new SmugChooserData(SmugChooserData.TYPE.GALLERY, SmugChooserData.ACTION.SELECT,
                    getString(R.string.select), uris.size(), folder, null);
            SmugChooserActivity.startChooserActivity(this, data, getIntent().getStringExtra(INTENT_LOCATION), -1,
                    mAccount);
        }
    }

    /**
     * Hands the uploads to SmugSyncService and closes with RESULT_OK, so the upload is left
     * running after this screen is gone.
     */
    private void upload(SmugResourceReference album, List<String> uris) {
        SmugSyncService.startUpload(mAccount, album.getId(), uris, false,
                getIntent().getStringExtra(INTENT_LOCATION), false);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * The selection lightbox answers 1 (Next) or 0 (back) with the selection; the chooser answers
     * with the gallery to upload into.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The lightbox returns the whole selection map, which replaces the local one so that picks
        // made full screen show here.
        if (requestCode == SmugLightboxActivity.REQUEST_SELECTION && data != null) {
            HashMap<String, List<String>> selection = (HashMap<String, List<String>>)
                    data.getSerializableExtra(SmugLightboxFragment.PROPERTY_SELECTION_MAP);
            if (selection != null) {
                mSelection = selection;
            }
            mItemAdapter.notifyDataSetChanged();
            mBucketAdapter.notifyDataSetChanged();
            evaluateNextButton();
            // Next in the lightbox runs the same path as this screen's Next button.
            if (resultCode == SmugLightboxFragment.RESULT_SELECTION_NEXT) {
                onNext();
            }
            return;
        } else if (requestCode == SmugChooserActivity.REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            SmugChooserData chooserData = (SmugChooserData) data.getSerializableExtra(SmugChooserActivity.INTENT_CHOOSER_DATA);
            if (chooserData != null && chooserData.mSelection != null) {
                upload(chooserData.mSelection, getSelectedUris());
            }
            return;
        }
        // Other results, and a cancelled chooser, go to the base class.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * position is an index into the current album's item list, not into the grid rows, which also
     * hold headers.
     */
    private void openLightbox(int position) {
        List<SmugLocalReference> items = mBuckets.get(mCurrentBucket);
        if (items == null) {
            return;
        }
        // Makes sure the map sent to the lightbox already holds a list under the current album
        // name.
        getSelected(mCurrentBucket, true);
        // The lightbox gets the current album's items and the live selection map, and answers
        // under REQUEST_SELECTION.
        SmugLightboxActivity.startSelectionActivity(this, mSelection, mCurrentBucket, mSingle,
                new ArrayList<SmugResourceReference>(items), position);
    }

    /**
     * Reads the device's photos and videos, newest first, into albums: everything first, then
     * each device album by name.
     */
    private static class LoadMediaTask extends SmugBaseTask<Void, Void, LinkedHashMap<String, List<SmugLocalReference>>> {

        private final String mAllName;

        LoadMediaTask() {
            // The all-items name is read when the task is made, not in the background.
            mAllName = SmugApplication.getStaticContext().getString(R.string.local_chooser_all);
        }

        @Override
        protected LinkedHashMap<String, List<SmugLocalReference>> doInBackground(Void... params) {
            // LinkedHashMap keeps insertion order: the all-items album first, then each device
            // album in the order its newest item comes up. With items sorted by DATE_ADDED
            // descending, the album holding the most recent item comes second.
            LinkedHashMap<String, List<SmugLocalReference>> buckets = new LinkedHashMap<>();
            List<SmugLocalReference> all = new ArrayList<>();
            buckets.put(mAllName, all);
            // The cursor columns are read by index below, so this order must hold: id, media type,
            // album name, date added.
            String[] projection = {MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.MEDIA_TYPE,
                    MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, MediaStore.MediaColumns.DATE_ADDED};
            // Keeps only images and videos out of everything MediaStore.Files lists.
            String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + " IN (?, ?)";
            String[] args = {String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
                    String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)};
            try (Cursor cursor = SmugApplication.getStaticContext().getContentResolver().query(
                    MediaStore.Files.getContentUri("external"), projection, selection, args,
                    MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        int id = cursor.getInt(0);
                        boolean video = cursor.getInt(1) == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
                        String bucket = cursor.getString(2);
                        // Each item's content URI is its id appended to the images or the videos
                        // collection, chosen by media type.
                        Uri uri = ContentUris.withAppendedId(video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                        SmugLocalReference item = new SmugLocalReference(id, uri.toString(), video);
                        // DATE_ADDED is in seconds; ItemAdapter.setItems turns it into
                        // milliseconds for the day headers.
                        item.putLong("DateAdded", cursor.getLong(3));
                        all.add(item);
                        // Every item goes into the all-items list. Items with an album name also
                        // go into that album's list, so the same reference object sits in both.
                        if (bucket != null) {
                            List<SmugLocalReference> items = buckets.get(bucket);
                            if (items == null) {
                                items = new ArrayList<>();
                                buckets.put(bucket, items);
                            }
                            items.add(item);
                        }
                    }
                }
            } catch (Throwable t) {
                // A failing query is logged and the albums read so far are returned, always
                // including the all-items album, which may be empty.
                SmugLog.log(t);
            }
            return buckets;
        }
    }

    /**
     * The device's albums: name, newest item, and a check when something in it is selected.
     */
    private class BucketAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Builds a fresh copy of the keys per call, so position n is the n-th album in load order.
         */
        private List<String> names() {
            return new ArrayList<>(mBuckets.keySet());
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.local_chooser_album_thumbnail, parent, false);
            return new RecyclerView.ViewHolder(view) { };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            final String name = names().get(position);
            View view = holder.itemView;
            ((TextView) view.findViewById(R.id.title)).setText(name);
            // The checkmark shows only for picks stored under this album's name, that is, picks
            // made while this album was shown.
            List<String> selected = mSelection.get(name);
            view.findViewById(R.id.checkmark).setVisibility(
                    selected != null && !selected.isEmpty() ? View.VISIBLE : View.GONE);
            view.setSelected(name.equals(mCurrentBucket));
            ImageView icon = view.findViewById(R.id.icon);
            List<SmugLocalReference> items = mBuckets.get(name);
            // The icon is the album's first item, which is its newest.
            if (items != null && !items.isEmpty()) {
                SmugBitmapUtils.loadLocalBitmap(mLoadTasks, view, icon, null, items.get(0).getId(),
                        SmugDisplayUtils.getThumbnailColumnWidth());
            } else {
                icon.setImageDrawable(null);
            }
            // Choosing an album redraws the strip for the new highlight and rebuilds the grid; the
            // selection is left untouched.
            view.setOnClickListener(v -> {
                mCurrentBucket = name;
                notifyDataSetChanged();
                mItemAdapter.setItems(mBuckets.get(name));
            });
        }

        @Override
        public int getItemCount() {
            return mBuckets.size();
        }
    }

    /**
     * The chosen album's items under a header per day.
     */
    private class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private static final int TYPE_HEADER = 0;
        private static final int TYPE_ITEM = 1;

        /** Each row: a String header (the day) or a SmugLocalReference. */
        private final List<Object> mRows = new ArrayList<>();
        /** The items under each header row, by the header's position. */
        private final Map<Integer, List<SmugLocalReference>> mDays = new HashMap<>();
        /**
         * The current album's items as given, used for the lightbox index; never null.
         */
        private List<SmugLocalReference> mItems = Collections.emptyList();

        /**
         * Rebuilds the rows from a list sorted newest first, starting a new header whenever an
         * item's formatted day differs from the previous item's. Days A, A, B give rows "A", i1,
         * i2, "B", i3 and mDays {0: [i1, i2], 3: [i3]}.
         */
        void setItems(List<SmugLocalReference> items) {
            mItems = items == null ? Collections.<SmugLocalReference>emptyList() : items;
            mRows.clear();
            mDays.clear();
            DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM);
            String lastDay = null;
            List<SmugLocalReference> day = null;
            for (SmugLocalReference item : mItems) {
                Long added = item.getLong("DateAdded");
                // Seconds times 1000 gives milliseconds for Date; an item with no date falls under
                // the epoch day.
                String dayName = format.format(new Date(added == null ? 0 : added * 1000));
                if (!dayName.equals(lastDay)) {
                    lastDay = dayName;
                    day = new ArrayList<>();
                    // The key is the header's row position, taken before the header is added.
                    mDays.put(mRows.size(), day);
                    mRows.add(dayName);
                }
                day.add(item);
                mRows.add(item);
            }
            notifyDataSetChanged();
        }

        boolean isHeader(int position) {
            // Out-of-range positions count as items, so the span lookup gives them one column.
            return position >= 0 && position < mRows.size() && mRows.get(position) instanceof String;
        }

        @Override
        public int getItemViewType(int position) {
            return isHeader(position) ? TYPE_HEADER : TYPE_ITEM;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Headers and thumbnails use different layouts, keyed by getItemViewType.
            int layout = viewType == TYPE_HEADER ? R.layout.local_chooser_header_row : R.layout.fragment_album_thumbnail;
            View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
            return new RecyclerView.ViewHolder(view) { };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            View view = holder.itemView;
            if (isHeader(position)) {
                ((TextView) view.findViewById(R.id.header_title)).setText((String) mRows.get(position));
                final List<SmugLocalReference> day = mDays.get(position);
                Button select = view.findViewById(R.id.select_button);
                // Select all is hidden in single mode, where only one item may be picked.
                select.setVisibility(mSingle ? View.GONE : View.VISIBLE);
                // Decided at bind time: the button selects all when any item of the day is
                // unpicked, and deselects all when every item is picked.
                final boolean allSelected = day != null && allSelected(day);
                select.setText(allSelected ? R.string.chooser_deselectall : R.string.chooser_selectall);
                select.setOnClickListener(v -> selectDay(day, !allSelected));
                return;
            }
            final SmugLocalReference item = (SmugLocalReference) mRows.get(position);
            ImageView icon = view.findViewById(R.id.icon);
            SmugBitmapUtils.loadLocalBitmap(mLoadTasks, view, icon, null, item.getId(),
                    SmugDisplayUtils.getThumbnailColumnWidth());
            ImageView indicator = view.findViewById(R.id.selectedIndicator);
            indicator.setVisibility(View.VISIBLE);
            // Shown as checked if any album's list holds the item.
            indicator.setImageResource(isSelected(item) ? R.drawable.ic_check_box_focus : R.drawable.ic_check_box_normal);
            View typeIcon = view.findViewById(R.id.typeIcon);
            // The layout may lack an ImageView with this id, so the video overlay is set only when
            // there is one.
            if (typeIcon instanceof ImageView) {
                typeIcon.setVisibility(item.isVideo() ? View.VISIBLE : View.GONE);
                ((ImageView) typeIcon).setImageResource(R.drawable.btn_overlay_play_video);
            }
            view.setOnClickListener(v -> toggle(item));
            view.setOnLongClickListener(v -> {
                // indexOf maps the grid item back to its place in the album list the lightbox
                // receives.
                openLightbox(mItems.indexOf(item));
                return true;
            });
        }

        /**
         * Also true for an empty day.
         */
        private boolean allSelected(List<SmugLocalReference> day) {
            for (SmugLocalReference item : day) {
                if (!isSelected(item)) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Selecting adds unpicked items under the album now shown; deselecting drops each item's
         * URI from every album's list, as deselect does.
         */
        private void selectDay(List<SmugLocalReference> day, boolean select) {
            if (day == null) {
                return;
            }
            List<String> selected = getSelected(mCurrentBucket, true);
            for (SmugLocalReference item : day) {
                String uri = item.getString("Uri");
                if (select && !isSelected(item)) {
                    selected.add(uri);
                } else if (!select) {
                    for (List<String> list : mSelection.values()) {
                        if (list != null) {
                            list.remove(uri);
                        }
                    }
                }
            }
            // Redraws both lists and the Next button, since the day's checkboxes, the header text
            // and the album checkmarks can all change.
            notifyDataSetChanged();
            mBucketAdapter.notifyDataSetChanged();
            evaluateNextButton();
        }

        @Override
        public int getItemCount() {
            return mRows.size();
        }
    }
}
