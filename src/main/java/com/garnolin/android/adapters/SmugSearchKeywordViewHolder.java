/*
 * Shows a list of search keywords, each with an icon chosen by its album or folder type, and
 * optionally a trailing clear button for the recent-searches list. The adapter copies the map's
 * keys into an array once, in its constructor, so row order and count follow that copy. The type
 * for each row is still looked up in the map on bind and on click. Keyword rows send clicks to the
 * adapter, which reads the keyword back from the row's tag and passes it with its type to the
 * registered listener; the clear row reports only a clear event.
 */
package com.garnolin.android.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garnolin.android.R;
import com.garnolin.android.data.SmugSearchQueries;

import java.util.Map;

public class SmugSearchKeywordViewHolder extends RecyclerView.ViewHolder {

    private final View mView;
    private final TextView mTitleView;
    private final ImageView mIcon;

    public SmugSearchKeywordViewHolder(View view) {
        super(view);
        mView = view;
        mTitleView = (TextView) view.findViewById(R.id.title);
        mIcon = (ImageView) view.findViewById(R.id.icon);
    }

    /**
     * Sets the row's id to the keyword's hash and stores the keyword as its tag, which the
     * adapter's onClick reads back. The null check skips any layout without a title view. Any type
     * other than album or folder clears the icon.
     */
    public void bind(int position, String keyword, SmugSearchQueries.TYPE type) {
        if (mTitleView != null) {
            mView.setId(keyword.hashCode());
            mView.setTag(keyword);
            mTitleView.setText(keyword);

            if (type == SmugSearchQueries.TYPE.ALBUM) {
                mIcon.setImageResource(R.drawable.icon_30_gallery);
            } else if (type == SmugSearchQueries.TYPE.FOLDER) {
                mIcon.setImageResource(R.drawable.icon_30_folder);
            } else {
                mIcon.setImageDrawable(null);
            }
        }
    }

    public static class Adapter extends RecyclerView.Adapter<SmugSearchKeywordViewHolder>
        implements View.OnClickListener {

        private final Map<String, SmugSearchQueries.TYPE> mMap;
        private final boolean mRecent;

        // copy of keys for ordering
        private String[] mKeywords;
        private KeywordSelectListener mSelectListener;

        static final int TYPE_KEYWORD = 0;
        static final int TYPE_CLEAR = 1;

        public Adapter(Map<String, SmugSearchQueries.TYPE> map) {
            this(map, false);
        }

        public Adapter(Map<String, SmugSearchQueries.TYPE> map, boolean recent) {
            // Stable ids are enabled because getItemId derives ids from keyword hashes rather than
            // from positions.
            setHasStableIds(true);
            mMap = map;
            mRecent = recent;
            mKeywords = new String[map.size()];
            // The array keeps the map's key iteration order at this moment; later changes to the
            // map do not reach mKeywords.
            mKeywords = map.keySet().toArray(mKeywords);

        }

        @Override
        public int getItemViewType(int position) {
            if (position < mMap.size()) {
                return TYPE_KEYWORD;
            } else {
                return TYPE_CLEAR;
            }
        }

        @Override
        public long getItemId(int position) {
            // Keyword rows use the keyword's int hash. The clear row adds Integer.MAX_VALUE as a
            // long, so with 3 keywords it gets 2147483650, which is above any int hash.
            if (position < mKeywords.length) {
                return mKeywords[position].hashCode();
            } else {
                return position + (long) Integer.MAX_VALUE;
            }
        }

        @Override
        public SmugSearchKeywordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_KEYWORD) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.fragment_search_keyword, parent, false);
                SmugSearchKeywordViewHolder vh = new SmugSearchKeywordViewHolder(view);
                return vh;
            } else {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.fragment_search_bottom_button, parent, false);
                SmugSearchKeywordViewHolder vh = new SmugSearchKeywordViewHolder(view);
                return vh;
            }
        }

        @Override
        public void onBindViewHolder(SmugSearchKeywordViewHolder vh, int position) {
            if (position < mKeywords.length) {
                final String keyword = mKeywords[position];
                final SmugSearchQueries.TYPE type = mMap.get(keyword);
                vh.bind(position, keyword, type);
                // The adapter itself handles the click and resolves the keyword from the tag set
                // in bind.
                vh.mView.setOnClickListener(this);
            } else {
                Button button = (Button) vh.mView.findViewById(R.id.bottom_button);
                // A new click listener is attached on every bind, and it does nothing until a
                // select listener is set.
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(mSelectListener != null) {
                            mSelectListener.onKeywordClearListener();
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            if (mRecent) {
                // dynamic clear button at end of recent list
                return mKeywords.length + 1;
            } else {
                return mKeywords.length;
            }
        }

        public void setOnSelectListener(KeywordSelectListener keywordSelectListener) {
            mSelectListener = keywordSelectListener;
        }

        @Override
        public void onClick(View v) {
            if(mSelectListener != null) {
                // The keyword comes from the tag rather than the view id, so two keywords with the
                // same hash still report the right keyword and type.
                String keyword = (String)v.getTag();
                mSelectListener.onKeywordSelectListener(keyword, mMap.get(keyword));

            }
        }

        public interface KeywordSelectListener {
            public void onKeywordSelectListener (String keyword, SmugSearchQueries.TYPE type);
            public void onKeywordClearListener();
        }

    }
}
