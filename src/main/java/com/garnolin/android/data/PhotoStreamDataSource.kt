/*
 * Pages the user's stored photo stream out of the local database into rows for the stream adapter.
 * getRows reads database pages into one shared Rows builder until the rows cover the requested
 * end, and then copies out the slice that was asked for. Rows puts the top header at position 0
 * and adds a list header whenever an image's formatted date changes group. The factory picks this
 * source only when the settings need no filtering and the stream is stored. Otherwise it returns a
 * server search source that shares a replaceable result list.
 */
package com.garnolin.android.data

import android.database.Cursor
import androidx.paging.DataSource
import androidx.paging.PositionalDataSource
import com.garnolin.android.SmugConstants
import com.garnolin.android.activities.SmugSortFilterActivity
import com.garnolin.android.adapters.SmugPhotoStreamAdapter
import com.garnolin.android.utils.SmugLog
import com.garnolin.api.util.APIUtils
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The photo stream as it is stored on this device (the photostreamimages table with the images
 * table), read a page at a time. The sync service's photo stream refresh keeps the table up to
 * date. The images are ordered by the date the settings sort by, in their direction; the stored
 * stream is not filtered (a filtered stream is searched on the server).
 *
 * The list starts with the top header row; with a header type, a list header starts each day,
 * month or year.
 */
class PhotoStreamDataSource(
    private val nickName: String,
    sortFilterSettings: SmugSortFilterActivity.SortFilterSettings?,
    headerType: SmugPhotoStreamAdapter.HeaderType
) : PositionalDataSource<SmugPhotoStreamItem>() {

    /**
     * Null settings leave both values null. Both readStoredStream and Rows read that as upload
     * date, newest first.
     */
    private val sortMethod = sortFilterSettings?.sortMethod
    private val sortDirection = sortFilterSettings?.sortDirection
    /**
     * The builder outlives single loads and only grows, so a position keeps meaning the same row
     * for as long as the source lives.
     */
    private val rows = Rows(headerType, sortMethod)
    /**
     * Set once a database page comes back short. From then on, loads only slice what has already
     * been read.
     */
    private var endReached = false

    /**
     * The first load always starts at the top header and reaches the requested position, so each
     * row's position is its index in the list.
     */
    override fun loadInitial(params: LoadInitialParams, callback: LoadInitialCallback<SmugPhotoStreamItem>) {
        // Example: a requested start of 30 with a load size of 20 asks getRows for rows 0 to 50.
        callback.onResult(getRows(0, Math.max(0, params.requestedStartPosition) + params.requestedLoadSize), 0)
    }

    override fun loadRange(params: LoadRangeParams, callback: LoadRangeCallback<SmugPhotoStreamItem>) {
        callback.onResult(getRows(params.startPosition, params.startPosition + params.loadSize))
    }

    private fun getRows(start: Int, end: Int): List<SmugPhotoStreamItem> {
        // Locking on the builder serializes reading and slicing, so two loads never read the same
        // page twice or slice a half-built group.
        synchronized(rows) {
            // The loop stops early when the source is invalidated, so a replaced source does no
            // more database reads.
            while (rows.size() < end && !endReached && !isInvalid) {
                // The offset is the image count, not rows.size(), because header rows have no
                // table row. Example: after 100 images grouped under 3 list headers there are 104
                // rows, and the next page is read from offset 100.
                val references = readStoredStream(nickName, sortMethod, sortDirection, rows.referenceCount, STORED_PAGE_SIZE)
                for (reference in references) {
                    rows.add(reference)
                }
                // A page shorter than the page size means the table is exhausted; an empty page
                // also ends reading.
                if (references.size < STORED_PAGE_SIZE) {
                    endReached = true
                }
            }
            // Near the end the slice may hold fewer rows than asked, or none.
            return rows.slice(start, end)
        }
    }

    /**
     * Builds the photo stream rows from its images in order: the top header first, then for each
     * image a list header when it starts a new group, then the image's row.
     */
    internal class Rows(headerType: SmugPhotoStreamAdapter.HeaderType, sortMethod: SmugSortFilterActivity.SortMethod?) {

        /** The date the groups are made by. */
        private val dateKey = if (sortMethod == SmugSortFilterActivity.SortMethod.DateTaken) "DateTimeOriginal" else "DateTimeUploaded"

        /**
         * Header types other than these three get no format, so the list has only the top header
         * and no list headers.
         */
        private val format: DateFormat? = when (headerType) {
            SmugPhotoStreamAdapter.HeaderType.DATE_DAY -> DateFormat.getDateInstance(DateFormat.FULL)
            SmugPhotoStreamAdapter.HeaderType.DATE_MONTH -> SimpleDateFormat(
                android.text.format.DateFormat.getBestDateTimePattern(Locale.getDefault(), "MMMMyyyy"), Locale.getDefault())
            SmugPhotoStreamAdapter.HeaderType.DATE_YEAR -> SimpleDateFormat("yyyy", Locale.getDefault())
            else -> null
        }

        /**
         * Each row's position is its index here, because every row is created with items.size just
         * before it is added.
         */
        private val items = ArrayList<SmugPhotoStreamItem>()
        /**
         * Holds the label of the newest list header; items are tagged with it.
         */
        private var lastHeader: String? = null

        /** How many images the rows hold. */
        var referenceCount = 0
            private set

        init {
            // The top header always takes position 0, so the first image row is at position 1 or
            // later.
            items.add(SmugPhotoStreamItem.newTopHeader(0))
        }

        fun size(): Int = items.size

        /**
         * Adds the image's row, after a list header when its group differs from the one before.
         * An image without a readable date stays in the group before it.
         */
        fun add(reference: SmugResourceReference) {
            if (format != null) {
                // An unreadable or missing date makes header null. No new group starts then, and
                // the image joins the group before it.
                val date = APIUtils.dateFromString(reference.getString(dateKey))
                val header = if (date != null) format.format(date) else null
                if (header != null && header != lastHeader) {
                    // Example with month headers: three images dated March, March and February
                    // give the rows top header, March header, image, image, February header,
                    // image.
                    items.add(SmugPhotoStreamItem.newHeader(items.size, header))
                    lastHeader = header
                }
            }
            // An image before any dated image carries a null group label.
            items.add(SmugPhotoStreamItem.newItem(items.size, reference, lastHeader))
            referenceCount++
        }

        /**
         * @return a copy of the rows from start to end, cut at the last row
         */
        fun slice(start: Int, end: Int): List<SmugPhotoStreamItem> {
            val from = Math.min(start, items.size)
            // The outer max keeps the end from falling below from when the end is smaller than the
            // start. The copy keeps later additions from changing a page that has already been
            // handed out.
            return ArrayList(items.subList(from, Math.max(from, Math.min(end, items.size))))
        }
    }

    /**
     * Makes the photo stream's data sources: the stored stream when it can show what the settings
     * ask for, else an image search on the server whose images are kept in the cursor results.
     *
     * @param uri               the user's URI, the scope of the search
     * @param cursorResults     the images the search has read, shared with the adapter
     * @param reloadFromNetwork true to read the stream from the server even when it is stored
     */
    class PhotoStreamDataSourceFactory(
        private val account: SmugAccount,
        private val uri: String,
        private val sortFilterSettings: SmugSortFilterActivity.SortFilterSettings,
        private val headerType: SmugPhotoStreamAdapter.HeaderType,
        cursorResults: MutableList<SmugResourceReference>,
        private val reloadFromNetwork: Boolean
    ) : DataSource.Factory<Int, SmugPhotoStreamItem>() {

        /**
         * Volatile so that a list set by replaceResults on another thread is seen by the next
         * create.
         */
        @Volatile
        private var cursorResults: MutableList<SmugResourceReference> = cursorResults

        /**
         * The next search source shows these images first.
         */
        fun replaceResults(results: MutableList<SmugResourceReference>) {
            cursorResults = results
        }

        /**
         * The stored stream is used when the settings filter nothing (it sorts itself), it holds
         * images of the user and the network was not asked for.
         */
        override fun create(): DataSource<Int, SmugPhotoStreamItem> {
            // Example: content type All with no date filter, reloadFromNetwork false and stored
            // images gives the stored source. Any date filter gives the search source.
            val unfiltered = sortFilterSettings.contentType == SmugSortFilterActivity.ContentType.All &&
                !sortFilterSettings.hasDateFilter()
            if (!reloadFromNetwork && unfiltered && hasStoredStream(account.nickName)) {
                return PhotoStreamDataSource(account.nickName, sortFilterSettings, headerType)
            }
            // The search source receives whatever list replaceResults most recently set.
            return CursorSearchDataSource(account, uri, sortFilterSettings, headerType, cursorResults)
        }
    }

    companion object {

        /** Images read from the database at a time. */
        private val STORED_PAGE_SIZE = SmugConstants.photoStreamPageSize

        /**
         * @return true when the user's photo stream holds images on this device
         */
        @JvmStatic
        fun hasStoredStream(nickName: String?): Boolean {
            // A null nickname never has a stored stream, so no query is made.
            if (nickName == null) {
                return false
            }
            var cursor: Cursor? = null
            try {
                // The count is taken over the join, so only stream entries whose image row also
                // exists are counted.
                cursor = SMDataMediator.getDbInstance().query(
                    "SELECT COUNT(*) FROM photostreamimages INNER JOIN images ON images.ImageUri = photostreamimages.ImageUri " +
                        "WHERE photostreamimages.NickName = ?", arrayOf<Any>(nickName))
                // Any error while querying logs the error and reports no stored stream, so create
                // falls back to the search source.
                return cursor.moveToFirst() && cursor.getInt(0) > 0
            } catch (t: Throwable) {
                SmugLog.log(t)
                return false
            } finally {
                // The cursor is closed on every path, including after an error.
                cursor?.close()
            }
        }

        /**
         * Reads count images of the user's stored photo stream from offset on, ordered by the
         * sort method's date (newest first unless the direction is Ascending), then in stored
         * order. Each image carries its album (ImageAlbum) and its "Uri".
         */
        private fun readStoredStream(nickName: String, sortMethod: SmugSortFilterActivity.SortMethod?,
                                     sortDirection: SmugSortFilterActivity.SortDirection?, offset: Int, count: Int): List<SmugResourceReference> {
            // This uses the same date as Rows.dateKey, so the groups follow the order the rows are
            // read in.
            val dateColumn = if (sortMethod == SmugSortFilterActivity.SortMethod.DateTaken) "images.DateTimeOriginal" else "images.DateTimeUploaded"
            val direction = if (sortDirection == SmugSortFilterActivity.SortDirection.Ascending) "ASC" else "DESC"
            val columns = ImageDataMediator.SELECT_COLUMNS.joinToString(",") { "images.$it" }
            // Images with the same date keep their stored order through SequenceInParent, so LIMIT
            // and OFFSET pages neither overlap nor skip any image.
            val query = "SELECT $columns, photostreamimages.ImageAlbum FROM photostreamimages " +
                "INNER JOIN images ON images.ImageUri = photostreamimages.ImageUri " +
                "WHERE photostreamimages.NickName = ? " +
                "ORDER BY $dateColumn $direction, photostreamimages.SequenceInParent LIMIT ? OFFSET ?"
            // ImageAlbum comes right after the image columns, so its zero-based index equals the
            // number of image columns.
            val albumIndex = ImageDataMediator.SELECT_COLUMNS.size
            // The arguments bind in order: the nickname, then LIMIT as count, then OFFSET as
            // offset, all passed as strings.
            return SMDataMediator.getResourceRefsFromDb(query, arrayOf(nickName, count.toString(), offset.toString())) { cursor ->
                val reference = ImageDataMediator.resourceReferenceFromCursor(cursor)
                reference.putString("ImageAlbum", cursor.getString(albumIndex))
                // Uri is derived only when the row has an ImageUri.
                if (reference.getString("ImageUri") != null) {
                    reference.putString("Uri", ImageDataMediator.getImageURI(reference))
                }
                reference
            }
        }
    }
}
