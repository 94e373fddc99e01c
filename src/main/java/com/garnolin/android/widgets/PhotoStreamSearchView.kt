/*
 * Search view whose inner text field also submits on any editor action. Setting a query listener
 * registers it normally, then routes editor actions to its onQueryTextSubmit with the current
 * query.
 */
package com.garnolin.android.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.SearchView
import com.garnolin.android.R

/**
 * A SearchView that allows for action button usage in Photo Stream (booo)
 */
class PhotoStreamSearchView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : SearchView(
    context, attrs, defStyleAttr
) {
    override fun setOnQueryTextListener(newListener: OnQueryTextListener) {
        super.setOnQueryTextListener(newListener)
        val autoCompleteSearch = findViewById<View>(R.id.search_src_text) as SearchAutoComplete
        autoCompleteSearch.setOnEditorActionListener { _, _, _ ->
            newListener.onQueryTextSubmit(query.toString())
            // Returning true marks the action handled, so the text view's default action handling
            // is skipped.
            true
        }
    }
}
