/*
 * Builds the search landing from its layout, hiding every section but the search bar and the
 * recent-search list. The recent list is rebuilt from SmugSearchActivity's stored searches on each
 * resume and after clearing, and tapping an entry or the bar calls openSearch, which hands the
 * query, the scope argument and the owner's name to SmugSearchActivity. populate looks that owner
 * name up in the background.
 */
package com.garnolin.android.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.garnolin.android.R
import com.garnolin.android.activities.SmugSearchActivity
import com.garnolin.android.adapters.SmugSearchKeywordViewHolder
import com.garnolin.android.data.SmugResourceReference
import com.garnolin.android.data.SmugSearchQueries
import com.garnolin.android.data.UserDataMediator
import com.garnolin.android.databinding.FragmentSearchLandingBinding
import com.garnolin.android.databinding.SearchLandingViewBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The search tab: a search bar that opens the search over the user's photos, and the recent
 * searches, each of which runs again when tapped.
 */
class SmugSearchLandingFragment : SmugBaseFragment(), SmugSearchKeywordViewHolder.Adapter.KeywordSelectListener {

    private var binding: FragmentSearchLandingBinding? = null
    private var ownerName: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentSearchLandingBinding.inflate(inflater, container, false)
        this.binding = binding
        // These sections of the layout are not used on this screen and stay hidden.
        binding.bookmarkedLayout.visibility = View.GONE
        binding.nothingAvailable.root.visibility = View.GONE
        binding.suggestedNodesLayout.visibility = View.GONE
        binding.viewAll.visibility = View.GONE
        binding.searchWelcomeButton.visibility = View.GONE
        binding.progressLayout.visibility = View.GONE
        binding.searchWelcomeTitle.setText(R.string.tab_search)

        val searchBar = SearchLandingViewBinding.inflate(inflater, binding.searchWelcome, true)
        searchBar.searchText.setText(R.string.menu_search)
        // The bar itself does not search; a tap calls openSearch with no query.
        searchBar.searchBar.setOnClickListener { openSearch(null) }

        binding.recent.recyclerView.layoutManager = LinearLayoutManager(context)
        return binding.root
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Searches made meanwhile show up on return.
        showRecentSearches()
    }

    override fun getTagName(): String = FRAGMENT_TAG

    override fun populate(complete: Boolean) {
        val nickname = nickName ?: return
        // The name is read on the IO dispatcher; until it arrives, or if the user is not found,
        // openSearch falls back to the nickname.
        lifecycleScope.launch {
            val user: SmugResourceReference? = withContext(Dispatchers.IO) { UserDataMediator.getUserRefBlocking(nickname) }
            ownerName = user?.let { UserDataMediator.getUserName(it) }
        }
        // Runs straight away, without waiting for the name lookup.
        showRecentSearches()
    }

    private fun showRecentSearches() {
        val binding = binding ?: return
        // A LinkedHashMap keeps the order of the stored searches, and a search stored twice
        // appears once.
        val map = LinkedHashMap<String, SmugSearchQueries.TYPE>()
        for (search in SmugSearchActivity.getRecentSearches()) {
            map[search] = SmugSearchQueries.TYPE.KEYWORD
        }
        val adapter = SmugSearchKeywordViewHolder.Adapter(map, map.isNotEmpty())
        adapter.setOnSelectListener(this)
        binding.recent.recyclerView.adapter = adapter
        // With no recent searches the whole section is hidden.
        binding.recentLayout.visibility = if (map.isEmpty()) View.GONE else View.VISIBLE
    }

    private fun openSearch(query: String?) {
        // Without a scope argument the search is not opened and the tap does nothing.
        val scope = arguments?.getString(PROPERTY_SCOPE) ?: return
        // The only-images flag is false when the argument is absent.
        SmugSearchActivity.startActivity(activity, nickName, ownerName ?: nickName, scope,
            arguments?.getBoolean(PROPERTY_ONLY_IMAGES, false) ?: false, query)
    }

    override fun onKeywordSelectListener(keyword: String, type: SmugSearchQueries.TYPE?) {
        openSearch(keyword)
    }

    override fun onKeywordClearListener() {
        SmugSearchActivity.clearRecentSearches()
        // Redrawing after clearing leaves the map empty, which hides the section.
        showRecentSearches()
    }

    /**
     * Always empty: this screen lists no resources of its own.
     */
    override fun getChildren(): List<SmugResourceReference> = ArrayList()

    override fun cancelPendingTasks() {
    }

    companion object {
        val FRAGMENT_TAG = "SmugSearchLandingFragment"
        private const val PROPERTY_SCOPE = "property.scope"
        private const val PROPERTY_ONLY_IMAGES = "property.only.images"
    }
}
