/*
 * Pages the photo stream for the paging library from a server image search, turning the images
 * into rows that may include date headers. The image list is shared with the adapter and guarded
 * by the PhotoStreamImageDataMediator instance lock, while the row list has its own lock. getRows
 * takes images already in the list first. Only when it runs out does it call readNextPage, which
 * does the network read outside the mediator lock. getInMemoryCursor gives the address of the next
 * unread page, computed from the same list size.
 */
package com.garnolin.android.data

import android.net.Uri
import androidx.paging.PositionalDataSource
import com.garnolin.android.SmugConstants
import com.garnolin.android.activities.SmugSortFilterActivity
import com.garnolin.android.adapters.SmugPhotoStreamAdapter
import com.garnolin.android.api.SmugAPIHelper
import com.garnolin.android.api.SmugImageOperations
import com.garnolin.android.api.SmugNodeOperations
import com.garnolin.android.utils.SmugLog
import com.garnolin.api.APIUri
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * The photo stream as an image search on the server within a scope (the user), sorted and
 * filtered as the settings ask, read a page at a time. The images read are kept in the cursor
 * results, a list shared with the adapter: a new source made after an invalidation shows them
 * again without reading them anew, and the search goes on after the last of them. Emptying the
 * list (a reload) starts the search again from its first page.
 *
 * The list starts with the top header row; with a header type, a list header starts each day,
 * month or year.
 */
class CursorSearchDataSource(
    private val account: SmugAccount,
    private val scope: String,
    private val sortFilterSettings: SmugSortFilterActivity.SortFilterSettings?,
    headerType: SmugPhotoStreamAdapter.HeaderType,
    private val cursorResults: MutableList<SmugResourceReference>
) : PositionalDataSource<SmugPhotoStreamItem>() {

    private val rows = PhotoStreamDataSource.Rows(headerType, sortFilterSettings?.sortMethod)

    /**
     * Set once a page comes back short. It is volatile because getInMemoryCursor may read it from
     * a thread other than the loader's.
     */
    @Volatile
    private var endReached = false

    /**
     * @return where the search goes on: the address of its next page after the images in memory,
     * or null once the search has no more images
     */
    fun getInMemoryCursor(): String? {
        if (endReached) {
            return null
        }
        // The search's start is 1-based, so with 100 images in memory the next page starts at 101.
        val start = synchronized(PhotoStreamImageDataMediator.getInstance()) { cursorResults.size + 1 }
        return searchUri(account, scope, sortFilterSettings).uriString() +
            "&start=" + start + "&count=" + SmugConstants.photoStreamPageSize
    }

    /**
     * The first load always starts at the top header and reaches the requested position, so each
     * row's position is its index in the list.
     */
    override fun loadInitial(params: LoadInitialParams, callback: LoadInitialCallback<SmugPhotoStreamItem>) {
        // With a requested start of 40 and a load size of 20, this builds rows 0 to 59, so the
        // callback's position 0 matches the list.
        callback.onResult(getRows(0, Math.max(0, params.requestedStartPosition) + params.requestedLoadSize), 0)
    }

    override fun loadRange(params: LoadRangeParams, callback: LoadRangeCallback<SmugPhotoStreamItem>) {
        callback.onResult(getRows(params.startPosition, params.startPosition + params.loadSize))
    }

    /**
     * Rows come from the images in memory first, then from further pages of the search.
     */
    private fun getRows(start: Int, end: Int): List<SmugPhotoStreamItem> {
        // The row lock is held across the network read, so a second load waits instead of reading
        // the same page twice.
        synchronized(rows) {
            while (rows.size() < end && !isInvalid) {
                val next = synchronized(PhotoStreamImageDataMediator.getInstance()) {
                    // referenceCount serves as the index of the next image to turn into rows. Null
                    // means every image in memory is already in rows.
                    if (rows.referenceCount < cursorResults.size) cursorResults[rows.referenceCount] else null
                }
                if (next != null) {
                    rows.add(next)
                } else if (endReached || !readNextPage()) {
                    break
                }
            }
            return rows.slice(start, end)
        }
    }

    /**
     * Reads the page after the images in memory and adds it to them. The page is dropped when
     * the images changed meanwhile (a reload emptied them) or this source was invalidated.
     *
     * @return true when images were added
     */
    private fun readNextPage(): Boolean {
        val mediator = PhotoStreamImageDataMediator.getInstance()
        val loaded = synchronized(mediator) { cursorResults.size }
        val page: List<SmugResourceReference>
        try {
            // The network read runs without the mediator lock, so the adapter and other sources
            // are not held up while it waits.
            page = searchImages(account, scope, sortFilterSettings, loaded + 1, SmugConstants.photoStreamPageSize)
        } catch (t: Throwable) {
            SmugLog.log("Photo stream search failed after $loaded images", t)
            return false
        }
        synchronized(mediator) {
            // If a reload emptied the list or another source added to it while this read ran, the
            // page would land at the wrong place, so it is dropped.
            if (isInvalid || cursorResults.size != loaded) {
                return false
            }
            // A short page marks the end even when it still has images, which are added below.
            if (page.size < SmugConstants.photoStreamPageSize) {
                endReached = true
            }
            if (page.isEmpty()) {
                return false
            }
            cursorResults.addAll(page)
            // How far the active load has come; a reload removes it with the results.
            SmugPreferences.edit(LOAD_COUNT, cursorResults.size)
            return true
        }
    }

    companion object {

        private const val LOAD_COUNT = "photo.stream.load.count"

        /**
         * Removes the images from the search results: each reference equal to one of them, or
         * naming the same image.
         *
         * @return true when any was removed
         */
        fun removeFromCursorSearchResults(results: MutableList<SmugResourceReference>, removed: List<SmugResourceReference>): Boolean {
            var changed = false
            for (reference in removed) {
                // The comparison key is computed only when the removed reference carries an
                // ImageUri. Otherwise only equal references are removed.
                val imageUri = reference.getString("ImageUri")?.let { ImageDataMediator.getImageURI(reference) }
                val iterator = results.iterator()
                while (iterator.hasNext()) {
                    val result = iterator.next()
                    val sameImage = imageUri != null && result.getString("ImageUri") != null &&
                        imageUri == ImageDataMediator.getImageURI(result)
                    // Every match is removed, not only the first, so all duplicates of an image
                    // go.
                    if (result == reference || sameImage) {
                        iterator.remove()
                        changed = true
                    }
                }
            }
            return changed
        }

        /**
         * The image search within the scope, sorted and filtered as the settings ask:
         * "/api/v2/image!search" with Scope, SortMethod (DateTaken or DateUploaded), SortDirection
         * (Descending or Ascending), ContentType (Photos or Videos; left out for all) and, for a
         * date range, StartDate and EndDate (inclusive days, "yyyy-MM-dd" in UTC). Without
         * settings the server's own order is used.
         */
        internal fun searchUri(account: SmugAccount, scope: String, sortFilterSettings: SmugSortFilterActivity.SortFilterSettings?): APIUri {
            val config = SmugAPIHelper.configInstance(account)
            val search = APIUri.Builder(config).setTypeWithAction("image", "search").build()
            // The scope is trimmed by SmugNodeOperations, then percent-encoded for use as a query
            // value.
            val query = StringBuilder("?Scope=").append(Uri.encode(SmugNodeOperations.trimURI(scope)))
            if (sortFilterSettings != null) {
                // The server receives the enum constants' names, so renaming a constant changes
                // the request.
                query.append("&SortMethod=").append(sortFilterSettings.sortMethod.name)
                query.append("&SortDirection=").append(sortFilterSettings.sortDirection.name)
                if (sortFilterSettings.contentType != SmugSortFilterActivity.ContentType.All) {
                    query.append("&ContentType=").append(sortFilterSettings.contentType.name)
                }
                val startDate = sortFilterSettings.filterStartDate
                val endDate = sortFilterSettings.filterEndDate
                // Both dates are needed. With only one set, no date filter is sent.
                if (startDate != null && endDate != null) {
                    // A new formatter is made per call because SimpleDateFormat keeps internal
                    // state and cannot be shared across threads. With UTC, a start of 0
                    // milliseconds is sent as 1970-01-01 on every device.
                    val format = SimpleDateFormat("yyyy-MM-dd", Locale.US)
                    format.timeZone = TimeZone.getTimeZone("UTC")
                    query.append("&StartDate=").append(format.format(Date(startDate)))
                    query.append("&EndDate=").append(format.format(Date(endDate)))
                }
            }
            return APIUri.fromString(config, search.uriString() + query)
        }

        /**
         * One page of the image search.
         *
         * @param start the 1-based index of the page's first image
         * @return the page's images; fewer than count at the end of the search
         */
        internal fun searchImages(account: SmugAccount, scope: String, sortFilterSettings: SmugSortFilterActivity.SortFilterSettings?,
                                  start: Int, count: Int): List<SmugResourceReference> {
            // The start and count go to SmugImageOperations.getImages along with the search
            // address. A null result gives an empty list.
            val resources = SmugImageOperations.getImages(account, searchUri(account, scope, sortFilterSettings), start, count)
            val references = ArrayList<SmugResourceReference>(resources?.size ?: 0)
            resources?.forEach { resource ->
                ImageDataMediator.getInstance().convertResourceToReference(resource)?.let {
                    // Each reference is stamped with the account's nickname. Resources that fail
                    // to convert are skipped, so the list can hold fewer entries than the server
                    // sent.
                    it.putString("NickName", account.nickName)
                    references.add(it)
                }
            }
            return references
        }
    }
}
