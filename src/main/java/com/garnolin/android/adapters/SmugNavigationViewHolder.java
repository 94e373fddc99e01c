/*
 * Backs the navigation drawer list. The adapter holds a fixed list of twelve entries built in its
 * constructor. Each row is a TextView whose view id is replaced by its position, and a row click
 * passes that id to the listener. The activation index decides which single row is shown as
 * activated.
 */
package com.garnolin.android.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garnolin.android.R;

import java.util.ArrayList;
import java.util.List;

public class SmugNavigationViewHolder extends RecyclerView.ViewHolder {

    /**
     * Matches no list position, so activating it leaves every row unactivated.
     */
    public static final int NAVIGATION_NONE = -1;
    /**
     * Each NAVIGATION_ value equals its entry's index in the adapter list, so a clicked position
     * and the matching constant agree only while the constructor order is kept.
     */
    public static final int NAVIGATION_ME = 0;
    public static final int NAVIGATION_SHARING = 1;
    public static final int NAVIGATION_OFFLINE = 2;
    public static final int NAVIGATION_BOOKMARKS = 3;
    public static final int NAVIGATION_HISTORY = 4;
    public static final int NAVIGATION_SETTINGS = 5;
    public static final int NAVIGATION_SHARED = 6;
    public static final int NAVIGATION_PHOTO_STREAM = 7;
    public static final int NAVIGATION_STORIES = 8;
    public static final int NAVIGATION_SEARCH = 9;
    public static final int NAVIGATION_INSPIRATION = 10;
    public static final int NAVIGATION_SALES = 11;

    private final View mView;

    public SmugNavigationViewHolder(final View view) {

        super(view);
        mView = view;
    }

    /**
     * The position becomes the view id so onClick can recover it. The cast requires the item
     * layout's root to be a TextView.
     */
    public void bind(int position, Entry entry) {

        mView.setId(position);
        ((TextView) mView).setText(entry.mTitle);
    }

    public static class Adapter extends RecyclerView.Adapter<SmugNavigationViewHolder> implements View.OnClickListener {

        public interface Listener {
                void onSelectListener(int position);
        }

        /**
         * Starts at 0, so the first entry is activated until setActivation is called.
         */
        private int mActivation;
        private final List<Entry> mEntries;
        private Listener mListener;

        public Adapter() {

            mEntries = new ArrayList<>();
            mEntries.add(new Entry(NAVIGATION_ME, R.string.navigation_me, R.drawable.icon));
            mEntries.add(new Entry(NAVIGATION_SHARING, R.string.navigation_following, R.drawable.icon));
            mEntries.add(new Entry(NAVIGATION_OFFLINE, R.string.navigation_offline, R.drawable.icon));
            mEntries.add(new Entry(NAVIGATION_BOOKMARKS, R.string.navigation_bookmarks, R.drawable.icon));
            mEntries.add(new Entry(NAVIGATION_HISTORY, R.string.navigation_history, R.drawable.icon));
            mEntries.add(new Entry(NAVIGATION_SETTINGS, R.string.navigation_settings, R.drawable.icon));
            mEntries.add(new Entry(NAVIGATION_SHARED, R.string.navigation_shared_with_me, R.drawable.icon));
            mEntries.add(new Entry(NAVIGATION_PHOTO_STREAM, R.string.navigation_photo_stream, R.drawable.icon));
            mEntries.add(new Entry(NAVIGATION_STORIES, R.string.navigation_stories, R.drawable.icon));
            mEntries.add(new Entry(NAVIGATION_SEARCH, R.string.tab_search, R.drawable.icon));
            mEntries.add(new Entry(NAVIGATION_INSPIRATION, R.string.tab_inspiration, R.drawable.icon));
            mEntries.add(new Entry(NAVIGATION_SALES, R.string.tab_sales, R.drawable.icon));
        }

        @Override
        public int getItemCount() {
            return mEntries.size();
        }

        public Entry getEntry(int position) {
            return mEntries.get(position);
        }

        /**
         * Rebinds every row so the previously activated row is cleared and the new one is set.
         */
        public void setActivation(int id) {

            mActivation = id;
            notifyDataSetChanged();
        }

        public int getActivation() { return mActivation; }

        @Override
        @NonNull
        public SmugNavigationViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

            final LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            final View view = inflater.inflate(R.layout.navigation_drawer_item, viewGroup, false);
            return new SmugNavigationViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull SmugNavigationViewHolder holder, int position) {

            holder.bind(position, mEntries.get(position));
            holder.mView.setOnClickListener(this);
            // The activated state is set on every bind, so a recycled row never keeps a stale
            // highlight.
            holder.mView.setActivated(position == mActivation);
        }

        public void setOnSelectListener(final Listener listener) {
            mListener = listener;
        }

        /**
         * The reported value is the view id set in bind, i.e. the position; with no listener set,
         * clicks are ignored.
         */
        @Override
        public void onClick(View v) {

            if(null != mListener) {
                mListener.onSelectListener(v.getId());
            }
        }
    }

    /**
     * A navigation item: its NAVIGATION_ id, a title string resource and an icon drawable
     * resource.
     */
    public static class Entry {

        public int mId;
        public int mTitle;
        public int mIcon;

        public Entry(int id, int title, int icon) {

            mId = id;
            mTitle = title;
            mIcon = icon;
        }
    }
}
