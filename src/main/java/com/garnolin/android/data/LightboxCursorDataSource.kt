/*
 * Pages a lightbox over the same list of image references that the photo stream built. When the
 * viewer goes past that list, it continues the stream's server search. Reads and writes of the
 * list hold the list's own lock. Each load returns a copy, so later additions do not change a page
 * already given. With no scope, the source starts at its end and pages only over what is in
 * memory.
 */
package com.garnolin.android.data

import androidx.paging.PositionalDataSource
import com.garnolin.android.SmugConstants
import com.garnolin.android.activities.SmugSortFilterActivity
import com.garnolin.android.api.SmugImageOperations
import com.garnolin.android.utils.SmugLog

/**
 * Lightbox pages over the photo stream search the lightbox was opened from: first the images the
 * stream had read (the results), then further pages of the same search, which are added to the
 * results. The first load uses only the images in memory, so it may run on the main thread.
 *
 * @param scope the scope of the search (the user), or null to page over the results alone
 */
class LightboxCursorDataSource(
    private val account: SmugAccount,
    private val scope: String?,
    private val sortFilterSettings: SmugSortFilterActivity.SortFilterSettings?,
    private val results: SmugImageOperations.PhotoStreamResults
) : PositionalDataSource<SmugResourceReference>() {

    /**
     * Starting true for a null scope keeps readNextPage, which needs a scope, from ever running.
     */
    @Volatile
    private var endReached = scope == null

    /**
     * Starts at the first image and reaches the requested position, with the images in memory.
     */
    override fun loadInitial(params: LoadInitialParams, callback: LoadInitialCallback<SmugResourceReference>) {
        val references = results.references
        val page = synchronized(references) {
            // Example: with 30 images, a start of 20 and a size of 40, the page is images 0 to 29,
            // cut at the list's end.
            val end = Math.min(references.size, Math.max(0, params.requestedStartPosition) + params.requestedLoadSize)
            ArrayList(references.subList(0, end))
        }
        callback.onResult(page, 0)
    }

    /**
     * Reads further pages of the search while the range reaches past the images in memory.
     */
    override fun loadRange(params: LoadRangeParams, callback: LoadRangeCallback<SmugResourceReference>) {
        val references = results.references
        val end = params.startPosition + params.loadSize
        // Example: with a start of 40, a size of 20 and 50 images, this reads the page from image
        // 51. A failed, dropped or final short page stops the loop, and the range comes back short
        // or empty.
        while (!endReached && !isInvalid && synchronized(references) { references.size } < end) {
            if (!readNextPage()) {
                break
            }
        }
        val page = synchronized(references) {
            val from = Math.min(params.startPosition, references.size)
            ArrayList(references.subList(from, Math.min(end, references.size)))
        }
        callback.onResult(page)
    }

    /**
     * @return true when images were added to the results
     */
    private fun readNextPage(): Boolean {
        val references = results.references
        val loaded = synchronized(references) { references.size }
        val page: List<SmugResourceReference>
        try {
            page = CursorSearchDataSource.searchImages(account, scope!!, sortFilterSettings, loaded + 1, SmugConstants.photoStreamPageSize)
        } catch (t: Throwable) {
            SmugLog.log("Lightbox search failed after $loaded images", t)
            return false
        }
        synchronized(references) {
            if (page.size < SmugConstants.photoStreamPageSize) {
                endReached = true
            }
            // The page is dropped if the list changed during the read. A short page still adds its
            // images.
            if (page.isEmpty() || references.size != loaded) {
                return false
            }
            references.addAll(page)
            return true
        }
    }
}
