/*
 * Shows a list of stories as thumbnail rows with a title and a relative "last edited" label,
 * optionally preceded by a caller-supplied header view at position 0. The adapter keeps the
 * caller's list and converts between adapter positions and list indexes with the header helpers,
 * so every notification shifts by one when a header is set. It listens for reference changes from
 * the data mediator. On the main thread it applies removals, modifications and insertions of
 * top-level stories to the list, notifies the RecyclerView for each, and finally re-sorts by
 * SequenceInParent if any item is out of place. Clicks map a row's tag back to a list index for
 * the select listener.
 */
package com.garnolin.android.adapters;

import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garnolin.android.R;
import com.garnolin.android.SmugApplication;
import com.garnolin.android.data.SMDataMediator;
import com.garnolin.android.data.SmugAccount;
import com.garnolin.android.data.SmugResourceReference;
import com.garnolin.android.data.SmugSequenceComparator;
import com.garnolin.android.storage.SmugImageUrlSize;
import com.garnolin.android.storage.SmugMemoryCache;
import com.garnolin.android.tasks.SmugLoadImageViewHelper;
import com.garnolin.android.utils.SmugLog;
import com.garnolin.api.resource.Resource;
import com.garnolin.api.util.APIUtils;

import java.text.DateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class SmugStoriesViewHolder extends RecyclerView.ViewHolder {

    private final View mView;
    private final int mViewType;
    private TextView mTitleView;
    private ImageView mImageView;
    private TextView mLastEdited;
    private ColorDrawable mImageViewColorDrawable;

    /**
     * View-type values; the header type is produced only while a header view is set.
     */
    private static final int VIEW_MASTER_HEADER = 0;
    private static final int VIEW_NODE = 1;

    /**
     * Elapsed-time thresholds in milliseconds, used by bind to choose the last-edited wording.
     */
    private static final long MINUTEAGO = 60 * 1000;    //ms
    private static final long HOURAGO = MINUTEAGO * 60;
    private static final long DAYAGO = HOURAGO * 24;
    private static final long WEEKAGO = DAYAGO * 7;

    /**
     * Shared short date format in the default locale, used for edits a week old or older.
     */
    private static final DateFormat sDateFormat = DateFormat.getDateInstance(DateFormat.SHORT);

    /**
     * Header holders wrap the caller's header view and leave all child views null, so bind must
     * not be called on them; the adapter's onBindViewHolder returns early for the header row.
     */
    public SmugStoriesViewHolder(View view, int viewType) {
        super(view);
        mView = view;
        mViewType = viewType;

        // if not master header view type, we have the standard node layout to setup
        if (viewType != VIEW_MASTER_HEADER) {
            mTitleView = (TextView) view.findViewById(R.id.title);
            mLastEdited = (TextView) view.findViewById(R.id.last_edited);
            mImageView = (ImageView) view.findViewById(R.id.icon);

            // setColor drawable background
            mImageViewColorDrawable = new ColorDrawable(SmugApplication.getStaticContext().getResources().getColor(R.color.no_image_background));
        }

    }

    /**
     * Picks the largest unit whose next threshold has not been reached and truncates the count. An
     * edit 90 seconds ago gives 1 minute and the singular text; 5 hours 40 minutes gives 5 hours;
     * 10 days gives the short date. A DateEdited in the future gives a negative difference, which
     * falls into the "now" case.
     */
    public void bind(final int position, final SmugAccount account, final SmugResourceReference ref) {
        mView.setId(ref.getId());
        // The tag holds the reference, so the adapter's onClick can find the row's list index by
        // equals.
        mView.setTag(ref);
        mTitleView.setText(ref.getString("Title"));

        Date date = APIUtils.dateFromString(ref.getString("DateEdited"));
        long timeSinceEdit = System.currentTimeMillis()-date.getTime();

        if (timeSinceEdit<MINUTEAGO) {
            mLastEdited.setText(R.string.stories_last_edited_now);
        } else if (timeSinceEdit<HOURAGO) {
            long minutes = timeSinceEdit/MINUTEAGO;
            if (minutes<2) {
                mLastEdited.setText(R.string.stories_last_edited_minute);
            } else {
                mLastEdited.setText(String.format(SmugApplication.getStaticContext().getResources().getString(R.string.stories_last_edited_minutes), minutes));
            }
        } else if (timeSinceEdit<DAYAGO) {
            long hours = timeSinceEdit/HOURAGO;
            if (hours<2) {
                mLastEdited.setText(R.string.stories_last_edited_hour);
            } else {
                mLastEdited.setText(String.format(SmugApplication.getStaticContext().getResources().getString(R.string.stories_last_edited_hours), hours));
            }
        } else if (timeSinceEdit<WEEKAGO) {
            long days = timeSinceEdit/DAYAGO;
            if (days<2) {
                mLastEdited.setText(R.string.stories_last_edited_day);
            } else {
                mLastEdited.setText(String.format(SmugApplication.getStaticContext().getResources().getString(R.string.stories_last_edited_days), days));
            }
        } else {
            mLastEdited.setText(String.format(SmugApplication.getStaticContext().getResources().getString(R.string.stories_last_edited_date), sDateFormat.format(date)));
        }

        // The placeholder is set before the load starts, so a recycled view does not keep showing
        // the previous story's image while the new thumbnail arrives.
        mImageView.setImageDrawable(mImageViewColorDrawable);
        final SmugLoadImageViewHelper helper = SmugLoadImageViewHelper.getInstance();
        helper.loadImageIntoView(account,
                ref,
                mImageView, SmugImageUrlSize.THUMBNAIL);
    }

    public static class Adapter extends RecyclerView.Adapter<SmugStoriesViewHolder>
            implements View.OnClickListener, SMDataMediator.ReferenceListener {

        private final List<SmugResourceReference> mChildren;
        private final SmugAccount mAccount;
        private View mHeader; // optional header view shown at position 0
        private SelectListener mSelectListener;
        private CountListener mCountListener;
        /**
         * The header id is Long.MAX_VALUE, which keeps it apart from child ids because those come
         * from int getId values.
         */
        public static final long ID_MASTER_HEADER = Long.MAX_VALUE;

        public Adapter(SmugAccount account, List<SmugResourceReference> children) {
            setHasStableIds(true);
            mAccount = account;
            mChildren = children;
        }

        @Override
        public void onAuthUserChanged() {
        }

        /**
         * Dropping the header also drops the extra row from getItemCount and shifts every position
         * down by one.
         */
        public void disconnect() {
            mHeader = null;
            mSelectListener = null;
            mCountListener = null;
        }

        public List<SmugResourceReference> getChildren() {
            return mChildren;
        }

        @Override
        public int getItemCount() {
            if (mHeader != null) {
                return mChildren.size() + 1;
            } else {
                return mChildren.size();
            }
        }

        @Override
        public int getItemViewType(int position) {
            int type = VIEW_NODE;
            // check for header first
            if (position == 0 && mHeader != null) {
                type = VIEW_MASTER_HEADER;
            }
            return type;
        }

        @Override
        public long getItemId(int position) {
            // check for header first
            if (position == 0 && mHeader != null) {
                return ID_MASTER_HEADER;
            } else {
                // Positions shift back by one when a header is present, so adapter position 3
                // reads child 2.
                return mChildren.get(removeHeadersFromPosition(position)).getId();
            }
        }

        public void setMasterHeader(View header) {
            mHeader = header;
        }

        public boolean hasHeader() {
            return mHeader != null;
        }

        public boolean isHeader(int position) {
            if (hasHeader() && position == 0) return true;
            else return false;
        }

        /**
         * Converts an adapter position to a list index, and addHeadersToPosition does the reverse.
         * Both depend on the current header, so their results change after setMasterHeader or
         * disconnect.
         */
        public int removeHeadersFromPosition(int position) {
            if (hasHeader()) return position - 1;
            else return position;
        }

        public int addHeadersToPosition(int position) {
            if (hasHeader()) return position + 1;
            else return position;
        }

        /**
         * Returns the list index, without header offset, of the first story with an equal title.
         * When no title matches it also returns 0, the same as a match on the first story.
         */
        public int getTitlePosition(String title) {
            for (int i=0; i< mChildren.size(); i++) {
                if (title.equals(mChildren.get(i).getString("Title"))) {
                    return i;
                }
            }
            return 0;
        }

        @Override
        public SmugStoriesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            SmugStoriesViewHolder vh;
            // check for header
            if (viewType == VIEW_MASTER_HEADER) {
                // The header holder wraps the caller's view directly instead of inflating one, so
                // setMasterHeader must be called before the header row is created.
                vh = new SmugStoriesViewHolder(mHeader, viewType);
            } else {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.fragment_story_thumbnail, parent, false);
                vh = new SmugStoriesViewHolder(view, viewType);
            }
            return vh;
        }

        @Override
        public void onBindViewHolder(SmugStoriesViewHolder vh, int i) {
            // check for header, don't bind it
            if (isHeader(i)) return;

            // The header row returns above, so when a header exists i is at least 1 and maps to
            // child i - 1.
            vh.bind(i, mAccount, mChildren.get(removeHeadersFromPosition(i)));
            vh.mView.setOnClickListener(this);
        }


        public void setOnSelectListener(SelectListener keywordSelectListener) {
            mSelectListener = keywordSelectListener;
        }

        @Override
        public void onClick(View v) {
            if(mSelectListener != null) {
                // The index has no header offset, and that is the value the select listener
                // receives.
                int position = mChildren.indexOf(v.getTag());
                if (position > -1) {
                    mSelectListener.onSelectListener(position);
                } else {
                    SmugLog.logFatal("SmugStoriesViewHolder selected child id: "+v.getId()+" tag: "+v.getTag()+" not found in adapter");
                }
            }

        }

        public void setOnCountChangedListener(CountListener countChangedListener) {
            mCountListener = countChangedListener;
        }

        /**
         * Called after any non-empty removed or inserted batch, even when none of the removed
         * references were in the list.
         */
        public void onCountChanged() {
            if(mCountListener != null) {
                mCountListener.onCountChanged();
            }
        }

        public interface SelectListener {
            public void onSelectListener(int position);
        }

        public interface CountListener {
            public void onCountChanged();
        }

        @Override
        public void onReferencesChanged(final Resource.Type type, final int parentId, final List<SmugResourceReference> removed,
                                        final List<SmugResourceReference> modified, final List<SmugResourceReference> inserted) {
            // Only the top-level story list is handled, meaning parentId -1 and type Story; every
            // other change notice is ignored.
            if (parentId != -1) {
                return;
            }

            if (!type.equals(Resource.Type.Story)) {
                return;
            }

            // List changes and notify calls are posted to the main looper, so they run on the UI
            // thread, where RecyclerView reads mChildren, whichever thread the mediator calls
            // from.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {

                    // process removed references
                    if (removed!=null) {
                        for (SmugResourceReference ref : removed) {
                            // indexOf uses equals, so a reference that is not in the list is
                            // skipped without a notification.
                            int index = mChildren.indexOf(ref);
                            if (index>-1) {
                                mChildren.remove(index);
                                int headerIndex = addHeadersToPosition(index);
                                SmugLog.log("SmugStoriesViewHolder - notifyItemRemoved: " +headerIndex);
                                // Each removal is notified at once, so later indexes in this batch
                                // match the list that has already shrunk.
                                notifyItemRemoved(headerIndex);
                            }
                        }
                        if (removed.size()>0) {
                            onCountChanged();
                        }
                    }

                    // process modified references
                    if (modified != null) {
                        for (SmugResourceReference ref : modified) {
                            int index = mChildren.indexOf(ref);
                            if (index>-1) {
                                SmugResourceReference oldRef = mChildren.get(index);
                                mChildren.set(index, ref);
                                // When the sequence has changed, no change notice is sent here;
                                // the reorder is left to the sort check at the end of this run.
                                if (oldRef.getInt("SequenceInParent").equals(ref.getInt("SequenceInParent"))) {
                                    // only update if sequence not changed
                                    int headerIndex = addHeadersToPosition(index);
                                    SmugLog.log("SmugStoriesViewHolder - notifyItemChanged: " + headerIndex);
                                    notifyItemChanged(headerIndex);
                                }

                                // check if HighlightImage changed, and clear the memory cache key so we
                                // can load a new image into the view
                                String oldKey = oldRef.getString("HighlightImage");
                                String newKey = ref.getString("HighlightImage");
                                // True when the key changes, appears or is cleared, since a
                                // non-null old key never equals null. Removing the thumbnail cache
                                // entry stored under StoryKey makes the next bind load the new
                                // image instead of reusing the old one.
                                if ((oldKey!=null && !oldKey.equals(newKey)) || (oldKey==null&&newKey!=null)) {
                                    SmugLoadImageViewHelper helper = SmugLoadImageViewHelper.getInstance();
                                    helper.getMemoryCache().remove(new SmugMemoryCache.Key(ref.getString("StoryKey"), SmugImageUrlSize.THUMBNAIL));
                                    int headerIndex = addHeadersToPosition(index);
                                    SmugLog.log("SmugStoriesViewHolder - User notifyItemChanged for highlight: " + index);
                                    notifyItemChanged(headerIndex);
                                }
                            }
                        }
                    }

                    // process inserted references
                    if (inserted!=null) {
                        int index;
                        for (SmugResourceReference ref : inserted) {
                            // SequenceInParent is used as the target index, and a value past the
                            // list end appends instead: sequence 7 on a 4-item list lands at index
                            // 4.
                            index = ref.getInt("SequenceInParent");
                            if (index>mChildren.size()) {
                                mChildren.add(ref);
                            } else {
                                mChildren.add(index, ref);
                            }
                            int headerIndex = addHeadersToPosition(index);
                            SmugLog.log("SmugStoriesViewHolder - notifyItemInserted: " +headerIndex);
                            notifyItemInserted(headerIndex);
                        }
                        if (inserted.size()>0) {
                            onCountChanged();
                        }
                    }

                    // check to see if order is off
                    boolean sortNeeded = false;
                    // The list counts as ordered only when each child i has SequenceInParent equal
                    // to i. With sequences 0, 2, 1 the check fails at i = 1 and a full sort
                    // follows.
                    for (int i=0; i<mChildren.size(); i++) {
                        if (i!=mChildren.get(i).getInt("SequenceInParent")) {
                            sortNeeded = true;
                            break;
                        }
                    }
                    if (sortNeeded) {
                        Collections.sort(mChildren, new SmugSequenceComparator());
                        SmugLog.log("SmugStoriesViewHolder - notifyDataSetChanged due to sort");
                        // A full refresh follows the per-item notices above, because the sort may
                        // move any row.
                        notifyDataSetChanged();
                    }
                }
            });
        }
    }
}
