/*
 * Places a SearchView in the toolbar and switches the search layout between three states:
 * suggestions (recent searches or matching keywords), a progress view, and a grid of results.
 * Submitting a query, tapping a suggestion or opening with a query all go through search. search
 * records the query in the recent list and runs the API search on a new thread; only the newest
 * thread's results are shown. mQuery holds the query whose results are shown and is null while
 * suggestions show, which keeps a text change that only echoes the query from replacing the
 * results. The lightbox gets the results through a static list under a fixed key.
 */
package com.garnolin.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.garnolin.android.R;
import com.garnolin.android.adapters.SmugSearchKeywordViewHolder;
import com.garnolin.android.adapters.SmugSearchViewHolder;
import com.garnolin.android.api.SmugAPIHelper;
import com.garnolin.android.api.SmugImageOperations;
import com.garnolin.android.api.SmugNodeOperations;
import com.garnolin.android.data.ImageDataMediator;
import com.garnolin.android.data.SmugAccount;
import com.garnolin.android.data.SmugKeywords;
import com.garnolin.android.data.SmugPreferences;
import com.garnolin.android.data.SmugResourceReference;
import com.garnolin.android.data.SmugSearchQueries;
import com.garnolin.android.data.UserDataMediator;
import com.garnolin.android.databinding.FragmentSearchBinding;
import com.garnolin.android.databinding.SearchViewBinding;
import com.garnolin.android.utils.SmugDisplayUtils;
import com.garnolin.android.utils.SmugLog;
import com.garnolin.api.APIUri;
import com.garnolin.api.Config;
import com.garnolin.api.resource.Resource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Searches the photos of a scope (a user, folder or gallery) for a text. While the query is
 * empty the recent searches are listed; while typing, the user's keywords that match; a
 * submitted query lists the matching photos, and a tap opens them in the lightbox. A search
 * within a gallery can be widened to all of the owner's photos.
 */
public class SmugSearchActivity extends SmugBaseToolbarActivity
        implements SmugSearchKeywordViewHolder.Adapter.KeywordSelectListener,
        SmugSearchViewHolder.Adapter.SelectListener {

    public static final String PROPERTY_NICKNAME = "user.nickname";
    public static final String PROPERTY_TITLE = "node.title";
    public static final String PROPERTY_SCOPE = "property.scope";
    public static final String PROPERTY_ONLY_IMAGES = "property.only.images";
    public static final String PROPERTY_QUERY = "property.query";

    /**
     * Preference holding the recent searches, newest first, one a line.
     */
    public static final String PREF_RECENT_SEARCHES = "search.recent";

    /**
     * Older searches beyond this many are dropped, oldest first.
     */
    private static final int MAX_RECENT_SEARCHES = 10;
    /**
     * A search asks for the first page only, up to this many photos.
     */
    private static final int MAX_RESULTS = 100;
    private static final String STATE_QUERY = "state.query";
    /**
     * Built from a fixed string, so it is the same key every time the lightbox is opened.
     */
    private static final int LIGHTBOX_LIST_KEY = "search.lightbox".hashCode();

    private FragmentSearchBinding mBinding;
    private SearchView mSearchView;
    private SmugAccount mAccount;
    private String mNickname;
    private String mScope;
    private boolean mOnlyImages;
    private String mQuery;
    private final List<SmugResourceReference> mResults = new ArrayList<>();
    /**
     * The newest search thread; a thread that is no longer this one finds its results ignored.
     */
    private Thread mSearchThread;

    /**
     * Opens the search.
     *
     * @param parent the activity to start from
     * @param nickname the user who owns the scope
     * @param title the name of the scope, shown as the screen's welcome
     * @param scopeUri the API address of the user, folder or gallery searched
     * @param onlyImages true for a search within one gallery, which may be widened to the owner
     */
    public static void startActivity(Activity parent, String nickname, String title, String scopeUri,
            boolean onlyImages) {
        startActivity(parent, nickname, title, scopeUri, onlyImages, null);
    }

    /**
     * Opens the search and runs the query straight away.
     */
    public static void startActivity(Activity parent, String nickname, String title, String scopeUri,
            boolean onlyImages, String query) {
        if (parent == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(parent, SmugSearchActivity.class);
        intent.putExtra(PROPERTY_NICKNAME, nickname);
        intent.putExtra(PROPERTY_TITLE, title);
        intent.putExtra(PROPERTY_SCOPE, scopeUri);
        intent.putExtra(PROPERTY_ONLY_IMAGES, onlyImages);
        if (query != null) {
            intent.putExtra(PROPERTY_QUERY, query);
        }
        parent.startActivity(intent);
    }

    /**
     * @return the recent searches, newest first
     */
    public static List<String> getRecentSearches() {
        // An empty or missing preference gives an empty list.
        String saved = SmugPreferences.getString(PREF_RECENT_SEARCHES);
        List<String> recent = new ArrayList<>();
        if (!TextUtils.isEmpty(saved)) {
            recent.addAll(Arrays.asList(saved.split("\n")));
        }
        return recent;
    }

    /**
     * Forgets the recent searches.
     */
    public static void clearRecentSearches() {
        SmugPreferences.remove(PREF_RECENT_SEARCHES);
    }

    private static void addRecentSearch(String query) {
        List<String> recent = getRecentSearches();
        // Example: with [b, a] stored, searching a removes it and puts it first, giving [a, b]. An
        // eleventh entry is cut off at the end.
        recent.remove(query);
        recent.add(0, query);
        while (recent.size() > MAX_RECENT_SEARCHES) {
            recent.remove(recent.size() - 1);
        }
        SmugPreferences.edit(PREF_RECENT_SEARCHES, TextUtils.join("\n", recent));
    }

    @Override
    public void onCreateView(Bundle savedInstanceState) {
        super.onCreateView(savedInstanceState);
        Intent intent = getIntent();
        mNickname = intent.getStringExtra(PROPERTY_NICKNAME);
        mScope = intent.getStringExtra(PROPERTY_SCOPE);
        mOnlyImages = intent.getBooleanExtra(PROPERTY_ONLY_IMAGES, false);
        SmugAccount signedIn = SmugAccount.getInstance();
        // The signed-in user's own search uses that account. Another user's search while signed in
        // gets a new account sharing the signed-in config. Without a sign-in, an account with the
        // nickname alone is used.
        if (signedIn != null && mNickname != null && mNickname.equals(signedIn.getNickName())) {
            mAccount = signedIn;
        } else if (signedIn != null && mNickname != null) {
            mAccount = new SmugAccount(mNickname, SmugAPIHelper.configInstance(signedIn));
        } else {
            mAccount = new SmugAccount(mNickname);
        }

        setTitle(R.string.menu_search);
        if (getSupportActionBar() != null) {
            // The search field takes the title's place.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        FrameLayout contentFrame = findViewById(R.id.content_frame);
        mBinding = FragmentSearchBinding.inflate(getLayoutInflater(), contentFrame, true);
        // Tabs, the search-all bar and the progress view start hidden.
        mBinding.searchTabs.setVisibility(View.GONE);
        mBinding.searchAll.getRoot().setVisibility(View.GONE);
        mBinding.progressLayout.setVisibility(View.GONE);
        String title = intent.getStringExtra(PROPERTY_TITLE);
        mBinding.searchWelcomeTitle.setText(title != null ? title : "");
        mBinding.keywordsView.setLayoutManager(new LinearLayoutManager(this));
        mBinding.resultsRecyclerView.setLayoutManager(new GridLayoutManager(this,
                SmugDisplayUtils.getAlbumColumnCount()));

        Toolbar toolbar = findViewById(R.id.actionbar);
        SearchViewBinding searchViewBinding = SearchViewBinding.inflate(getLayoutInflater(), toolbar, false);
        mSearchView = searchViewBinding.searchView;
        // Not iconified, so the field is open and ready for typing.
        mSearchView.setIconified(false);
        mSearchView.setQueryHint(getString(R.string.menu_search));
        if (toolbar != null) {
            toolbar.addView(searchViewBinding.getRoot());
        }
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                search(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Example: after a search for "cat" the field holds "cat", so a change event
                // carrying "cat" keeps the results, while typing "cats" shows suggestions.
                if (mQuery == null || !mQuery.equals(newText)) {
                    showSuggestions(newText);
                }
                return true;
            }
        });

        // A restored query takes precedence over the intent's query, so a recreated screen runs
        // the search again. While suggestions show, mQuery is null, so nothing is saved and
        // suggestions come back.
        String query = savedInstanceState != null ? savedInstanceState.getString(STATE_QUERY)
                : intent.getStringExtra(PROPERTY_QUERY);
        if (!TextUtils.isEmpty(query)) {
            mSearchView.setQuery(query, false);
            search(query);
        } else {
            showSuggestions("");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_QUERY, mQuery);
    }

    /**
     * Lists the recent searches (empty text) or the keywords starting with the text.
     */
    private void showSuggestions(String text) {
        // Cleared so the saved state and the text-change check know no results are shown.
        mQuery = null;
        mBinding.results.setVisibility(View.GONE);
        // A LinkedHashMap keeps the order (newest recent first, or the keywords' own order) and
        // drops duplicates.
        Map<String, SmugSearchQueries.TYPE> map = new LinkedHashMap<>();
        boolean recent = TextUtils.isEmpty(text);
        if (recent) {
            for (String search : getRecentSearches()) {
                map.put(search, SmugSearchQueries.TYPE.KEYWORD);
            }
        } else {
            // Case is ignored using the default locale, and only the start of a keyword must
            // match: "Ca" finds "cat" and "Canada" but not "Mecca".
            String lower = text.toLowerCase(Locale.getDefault());
            for (String keyword : SmugKeywords.getInstance().get()) {
                if (keyword.toLowerCase(Locale.getDefault()).startsWith(lower)) {
                    map.put(keyword, SmugSearchQueries.TYPE.KEYWORD);
                }
            }
        }
        // The flag is true only when the list shown is a non-empty recent list.
        SmugSearchKeywordViewHolder.Adapter adapter = new SmugSearchKeywordViewHolder.Adapter(map, recent && !map.isEmpty());
        adapter.setOnSelectListener(this);
        mBinding.keywordsView.setAdapter(adapter);
        mBinding.keywordsLayout.setVisibility(map.isEmpty() ? View.GONE : View.VISIBLE);
        mBinding.keywordsHeader.setText(recent ? R.string.search_recent : R.string.search_keywords);
        // The welcome shows only when there is nothing to list.
        mBinding.searchWelcome.setVisibility(map.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onKeywordSelectListener(String keyword, SmugSearchQueries.TYPE type) {
        mSearchView.setQuery(keyword, false);
        search(keyword);
    }

    @Override
    public void onKeywordClearListener() {
        clearRecentSearches();
        showSuggestions("");
    }

    /**
     * Runs the search in the background and lists the photos found.
     */
    private void search(final String text) {
        // The query is trimmed, so a blank query, or a missing scope, is ignored and never saved
        // as a recent search.
        final String query = text == null ? "" : text.trim();
        if (query.isEmpty() || mScope == null) {
            return;
        }
        mQuery = query;
        // Recorded before the search runs, so it stays in the list even if the search fails.
        addRecentSearch(query);
        mSearchView.clearFocus();
        mBinding.keywordsLayout.setVisibility(View.GONE);
        mBinding.searchWelcome.setVisibility(View.GONE);
        mBinding.results.setVisibility(View.GONE);
        mBinding.progressLayout.setVisibility(View.VISIBLE);

        // Copied so that onSearchAllButton changing mScope later does not affect a search already
        // running.
        final String scope = mScope;
        mSearchThread = new Thread(() -> {
            List<SmugResourceReference> found = new ArrayList<>();
            boolean failed = false;
            try {
                found = searchImages(mAccount, scope, query);
            } catch (Throwable t) {
                SmugLog.log("Search failed", t);
                failed = true;
            }
            final List<SmugResourceReference> results = found;
            final boolean error = failed;
            // Example: searches for "a" and then "b" start two threads; if "a" ends last, its
            // thread is no longer mSearchThread and its results are dropped.
            final Thread thisThread = Thread.currentThread();
            runOnUiThread(() -> {
                if (isFinishing() || thisThread != mSearchThread) {
                    return;
                }
                mBinding.progressLayout.setVisibility(View.GONE);
                // After an error, found is still empty, so the empty results are shown as well.
                if (error) {
                    showErrorFragment(new com.garnolin.android.data.SmugError(R.string.error_api));
                }
                showResults(results);
            });
        });
        mSearchThread.start();
    }

    private void showResults(List<SmugResourceReference> results) {
        // The same list instance is reused; the adapter is rebuilt on it each time.
        mResults.clear();
        mResults.addAll(results);
        SmugSearchViewHolder.Adapter adapter = new SmugSearchViewHolder.Adapter(mAccount, mResults, mOnlyImages);
        adapter.setOnSelectListener(this);
        mBinding.resultsRecyclerView.setAdapter(adapter);
        mBinding.results.setVisibility(View.VISIBLE);
        // With no results, the welcome area comes back and its title says the query found nothing.
        if (results.isEmpty()) {
            mBinding.searchWelcome.setVisibility(View.VISIBLE);
            mBinding.searchWelcomeTitle.setText(getString(R.string.search_no_results, mQuery));
        }
    }

    /**
     * The photos of the scope matching the text: "/api/v2/image!search" with Scope and Text.
     */
    private static List<SmugResourceReference> searchImages(SmugAccount account, String scope, String text)
            throws Exception {
        Config.UnmodifiableConfig config = SmugAPIHelper.configInstance(account);
        APIUri search = new APIUri.Builder(config).setTypeWithAction("image", "search").build();
        // Both the trimmed scope and the text are URL-encoded; for example the text "red car" is
        // sent as "red%20car".
        APIUri uri = APIUri.fromString(config, search.uriString() + "?Scope="
                + Uri.encode(SmugNodeOperations.trimURI(scope)) + "&Text=" + Uri.encode(text));
        Resource[] resources = SmugImageOperations.getImages(account, uri, 1, MAX_RESULTS);
        List<SmugResourceReference> references = new ArrayList<>();
        if (resources != null) {
            for (Resource resource : resources) {
                // Resources that do not convert are skipped. Each photo is given the searching
                // account's nickname.
                SmugResourceReference reference = ImageDataMediator.getInstance().convertResourceToReference(resource);
                if (reference != null) {
                    reference.putString("NickName", account.getNickName());
                    references.add(reference);
                }
            }
        }
        return references;
    }

    /**
     * Opens the lightbox on the photos found, at the one tapped.
     */
    @Override
    public void onSelectListener(int position) {
        // Positions outside the results are ignored.
        if (position < 0 || position >= mResults.size()) {
            return;
        }
        // A copy is handed over, so a later search refilling mResults leaves the lightbox's list
        // unchanged.
        SmugLightboxActivity.putImages(LIGHTBOX_LIST_KEY, new ArrayList<>(mResults));
        SmugLightboxActivity.startActivity(this, mNickname, null, mQuery, -1, null, position,
                LIGHTBOX_LIST_KEY, null);
    }

    /**
     * Widens a search within a gallery to all of the owner's photos.
     */
    @Override
    public void onSearchAllButton() {
        final String query = mQuery;
        new Thread(() -> {
            // The blocking user lookup runs off the UI thread; if the user is unknown, nothing
            // happens.
            SmugResourceReference user = UserDataMediator.getUserRefBlocking(mNickname);
            if (user == null) {
                return;
            }
            final String userUri = user.getString("Uri");
            final String owner = UserDataMediator.getUserName(user);
            runOnUiThread(() -> {
                if (isFinishing()) {
                    return;
                }
                // The scope becomes the owner's whole account, gallery mode ends, the owner's name
                // replaces the welcome title, and the same query runs again.
                mScope = userUri;
                mOnlyImages = false;
                mBinding.searchWelcomeTitle.setText(owner);
                search(query);
            });
        }).start();
    }
}
