/*
 * Feeds a RecyclerView with a paged photo stream of a top header, optional day headers and photo
 * or video items, and supports single, multi and block selection. The init block builds a
 * PhotoStreamDataSourceFactory from the account's user Uri and wraps it in a LivePagedListBuilder.
 * Nothing reaches the adapter until addPagedListObserver is called; the observer then submits each
 * list and notifies the SubmitPagedListListener. Clicks find the tapped item in currentList
 * through the view tag and report its index to the SelectListener. replaceData and reload change
 * the cursor result list and then invalidate the data source so the factory builds a fresh one.
 */
package com.garnolin.android.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.paging.InitialPagedList
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.garnolin.android.R
import com.garnolin.android.SmugApplication
import com.garnolin.android.SmugConstants
import com.garnolin.android.activities.SmugSortFilterActivity
import com.garnolin.android.data.CursorSearchDataSource
import com.garnolin.android.data.ImageDataMediator
import com.garnolin.android.data.PhotoStreamDataSource
import com.garnolin.android.data.PhotoStreamImageDataMediator
import com.garnolin.android.data.SmugAccount
import com.garnolin.android.data.SmugPhotoStreamItem
import com.garnolin.android.data.SmugPreferences
import com.garnolin.android.data.SmugResourceReference
import com.garnolin.android.data.UserDataMediator
import com.garnolin.android.fragments.SmugPhotoStreamFragment
import com.garnolin.android.storage.SmugImageUrlSize
import com.garnolin.android.tasks.SmugLoadImageViewHelper
import com.garnolin.android.utils.SmugDisplayUtils
import com.garnolin.android.utils.SmugLog
import com.garnolin.android.widgets.DragSelectRecyclerViewPagedAdapter

/*
    Adapter for displaying a photo stream.  A photo stream is an ordered list of references, with headers
    placed in the list.  When sorting by date taken or date uploaded, we group by day.
 */

class SmugPhotoStreamAdapter(val account: SmugAccount, sortFilterSettings: SmugSortFilterActivity.SortFilterSettings, val parent: SmugPhotoStreamFragment, val reloadFromNetwork: Boolean = false): DragSelectRecyclerViewPagedAdapter<SmugPhotoStreamItem, SmugPhotoStreamAdapter.ViewHolder>(DiffCallback()), View.OnClickListener, View.OnLongClickListener {

    /**
     * While true, refreshHeaderFor returns without notifying. selectBlock and deselectBlock set it
     * for the length of their loop, then clear it and refresh the header once.
     */
    var blockHeaderUpdate = false // when selecting/deselecting blocks of photos, do not update headers

    // Cursor results is a list of photo references, shared with the data source factory.

    private var photoStreamCursorResults: MutableList<SmugResourceReference> = ArrayList()

    // Paged list of headers and items.

    private var photoStreamPagedList: LiveData<PagedList<SmugPhotoStreamItem>>? = null
    /**
     * Set through setOnSubmitPagedListListener and called from the observer after each non-initial
     * list is submitted.
     */
    private var submitPagedListListener: SubmitPagedListListener? = null
    /**
     * Stays null when init cannot get the user reference. In that case no paged list exists, and
     * setOnSubmitPagedListListener notifies at once.
     */
    private var photoStreamFactory: PhotoStreamDataSource.PhotoStreamDataSourceFactory? = null

    /**
     * The one view used for every top header holder. onCreateViewHolder dereferences it with !!,
     * so it must be set before a top header item is shown.
     */
    var header: View? = null
    /**
     * bind reads these flags to decide how the selected indicator looks. Multiselect is tested
     * first and wins if both are set.
     */
    var isMultiselect = false
    var isSingleSelect = false

    /**
     * One holder class serves all three layouts, so each lookup is nullable. Views missing from a
     * layout are null, and their ?. calls do nothing.
     */
    class ViewHolder(val view: View): RecyclerView.ViewHolder(view) {
        val imageView: ImageView? = view.findViewById(R.id.icon) as? ImageView
        val headerTextView: TextView? = view.findViewById(R.id.photo_stream_list_header)
        val headerSelect: Button? = view.findViewById(R.id.select_button)
        val scrim: View? = view.findViewById(R.id.scrim)
        val offline: View? = view.findViewById(R.id.offlineindicator)
        val subtitle: TextView? = view.findViewById(R.id.subtitle)
        val selectedIndicator: ImageView? = view.findViewById(R.id.selectedIndicator)

        /*
            Toggle the Select/Deselect Block button at the right of a list header view
         */
        fun bindHeaderSelect(adapter: SmugPhotoStreamAdapter, photoStreamItem: SmugPhotoStreamItem?, selected: Boolean) {

            // Each click listener rebinds the button with the opposite state, so its text and
            // action flip without rebinding the row. position is the holder's adapter position at
            // click time, which is the header's own index.
            if (selected) {
                headerSelect?.text = SmugApplication.getStaticContext().getString(R.string.chooser_deselectall)
                headerSelect?.setOnClickListener {
                    adapter.deselectBlock(position)
                    bindHeaderSelect(adapter, photoStreamItem, false)
                }
            } else {
                headerSelect?.text = SmugApplication.getStaticContext().getString(R.string.chooser_selectall)
                headerSelect?.setOnClickListener {
                    adapter.selectBlock(position)
                    bindHeaderSelect(adapter, photoStreamItem, true)
                }
            }

            // The block button is shown only in multiselect mode, whatever the selected state.
            headerSelect?.visibility = if (adapter.isMultiselect) { View.VISIBLE } else { View.GONE }
        }

        /*
            Bind to this header or item view
         */
        fun bind(account: SmugAccount, adapter: SmugPhotoStreamAdapter, photoStreamItem: SmugPhotoStreamItem?) {

            // The holder is recycled, so the old bitmap is cleared first; otherwise the previous
            // thumbnail would show until the new load finishes.
            imageView?.setImageBitmap(null)

            if (photoStreamItem == null) {
                SmugLog.log("photoStreamItem was null when trying to bind view holder")
                return
            }

            // The item's own position is stored under a keyed tag, apart from the plain tag that
            // the click handlers read.
            view.setTag(R.id.drag_adapter_index, photoStreamItem.position)

            if (photoStreamItem.isHeader) {
                // onClick and onLongClick compare the plain tag with -1 to ignore taps on headers.
                view.setTag(-1) // header has no reference to select
                headerTextView?.text = photoStreamItem.getHeaderString()
                bindHeaderSelect(adapter, photoStreamItem, adapter.isBlockSelected(photoStreamItem.getPosition()))

            } else  if (photoStreamItem.getReference() != null) {

                // The item object itself becomes the tag; the click handlers look it up with
                // currentList.indexOf, which uses equals.
                view.setTag(photoStreamItem)

                if (imageView != null) {

                    // Videos always show the scrim and a duration subtitle, and the offline badge
                    // follows LocalOfflinedVideo. Photos show the scrim only together with the
                    // LocalOfflinedGallery badge. Every visibility is set on each path because the
                    // holders are recycled.
                    if (ImageDataMediator.isVideo(photoStreamItem.getReference())) {
                        scrim?.visibility = View.VISIBLE
                        subtitle?.text = SmugDisplayUtils.getTextForDuration(photoStreamItem.getReference()!!.getInt("Duration").toLong())
                        subtitle?.visibility = View.VISIBLE
                        val availableOffline = photoStreamItem.getReference()!!.getBoolean("LocalOfflinedVideo")
                        if (availableOffline) {
                            offline?.visibility = View.VISIBLE
                        } else {
                            offline?.visibility = View.GONE
                        }

                    } else {

                        val availableOffline = photoStreamItem.getReference()!!.getBoolean("LocalOfflinedGallery")
                        if (availableOffline) {
                            offline?.visibility = View.VISIBLE
                            scrim?.visibility = View.VISIBLE
                        } else {
                            offline?.visibility = View.GONE
                            scrim?.visibility = View.GONE
                        }

                        subtitle?.visibility = View.GONE
                    }

                    // In multiselect every item shows a checkbox, checked or unchecked. In single
                    // select only the selected item shows the checked box. Otherwise the indicator
                    // is hidden.
                    if (adapter.isMultiselect) {
                        // checkbox representing selection

                        if (adapter.isIndexSelected(position)) {
                            selectedIndicator?.setImageResource(R.drawable.ic_check_box_focus)
                        } else {
                            selectedIndicator?.setImageResource(R.drawable.ic_check_box_normal)
                        }

                        selectedIndicator?.visibility = View.VISIBLE

                    } else if (adapter.isSingleSelect) {

                        // indicate which option was selected

                        if (adapter.isIndexSelected(position)) {
                            selectedIndicator?.visibility = View.VISIBLE
                            selectedIndicator?.setImageResource(R.drawable.ic_check_box_focus)
                        } else {
                            selectedIndicator?.visibility = View.GONE
                        }

                    } else {
                        selectedIndicator?.visibility = View.GONE
                    }

                    // The thumbnail is requested after all indicators are set, using the THUMBNAIL
                    // size.
                    SmugLoadImageViewHelper.getInstance().loadImageIntoView(account, photoStreamItem.getReference(), imageView, SmugImageUrlSize.THUMBNAIL)
                }
            }
        }
    }

    /**
     * Tells the owner that real data has arrived, or at once when no data source exists.
     */
    interface SubmitPagedListListener {
        fun onSubmitPagedList()
    }

    /**
     * Both callbacks receive the item's index in currentList, not a reference.
     */
    interface SelectListener {
        fun onSelect(position: Int)
        fun onLongSelect(position: Int)
    }

    /**
     * The top header reuses the supplied header view. List headers and items inflate their own
     * layouts.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        if (viewType == VIEW_TYPE_TOP_HEADER) {
            return ViewHolder(header!!)
        } else if (viewType == VIEW_TYPE_LIST_HEADER) {
            val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.fragment_photo_stream_header_item, parent, false)

            return ViewHolder(v)
        }

        val v = LayoutInflater.from(parent.context).inflate(R.layout.fragment_album_thumbnail, parent, false)

        return ViewHolder(v)
    }

    /**
     * Top header rows get no binding and no click listeners. Every other row uses this adapter as
     * its click and long-click listener.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        if (isTopHeader(position)) {
            return
        }

        holder.bind(account, this, getItem(position))

        holder.view.setOnClickListener(this)
        holder.view.setOnLongClickListener(this)
    }

    /**
     * An item that is not yet loaded (null) counts as neither kind of header.
     */
    fun isTopHeader(position: Int): Boolean {
        return getItem(position)?.isTopHeader() ?: false
    }

    fun isListHeader(position: Int): Boolean {
        return getItem(position)?.isHeader() ?: false
    }

    /**
     * The top header test runs first, so it takes precedence over the list header test.
     */
    override fun getItemViewType(position: Int): Int {
        if (isTopHeader(position)) {
            return VIEW_TYPE_TOP_HEADER
        } else  if (isListHeader(position)) {
            return VIEW_TYPE_LIST_HEADER
        }
        return VIEW_TYPE_ITEM
    }

    class DiffCallback : DiffUtil.ItemCallback<SmugPhotoStreamItem>() {

        /**
         * Items match when both the reference and the header string are equal. For example, two
         * headers with null references match only if their day strings are equal.
         */
        override fun areItemsTheSame(oldItem: SmugPhotoStreamItem, newItem: SmugPhotoStreamItem): Boolean {
            if (oldItem.getReference() != newItem.getReference()) {
                return false
            }
            if (oldItem.getHeaderString() != newItem.getHeaderString()) {
                return false
            }
            return true
        }

        override fun areContentsTheSame(oldItem: SmugPhotoStreamItem, newItem: SmugPhotoStreamItem): Boolean {
            // Contents are compared with SmugPhotoStreamItem's equals.
            return oldItem == newItem
        }
    }

    private var selectListener: SelectListener? = null

    /*
        View.OnClickListener implementation.  Selected callback goes to who set the select listener above.
     */
    override fun onClick(v: View?) {
        // With no listener set, clicks do nothing.
        selectListener?.let {

            if (v?.tag == -1) {
                return  // ignore selection of headers
            }

            // A null list or an index of -1 means the tagged item is no longer in currentList, and
            // that case is logged as fatal.
            val indexOf = currentList?.indexOf(v?.tag)

            if (indexOf != null && indexOf > -1) {
                it.onSelect(indexOf)
            } else {
                SmugLog.logFatal("SmugPhotoStreamAdapter selected view not found in currentList.  id: ${v?.id} tag: ${v?.tag}")
            }
        }
    }

    /*
        View.OnLongClickListener implementation. Long selected callback goes to who set the select listener above.
     */
    override fun onLongClick(v: View): Boolean {
        // Long presses are consumed, even on headers, whenever a listener is set. Without one it
        // returns false so default handling runs.
        selectListener?.let {

            if (v.tag == -1) {
                return true // ignore long selection of headers
            }

            val indexOf = currentList?.indexOf(v.tag)

            if (indexOf != null && indexOf > -1) {
                it.onLongSelect(indexOf)
            } else {
                SmugLog.logFatal("SmugPhotoStreamAdapter long selected view not found in currentList.  id: ${v.id} tag: ${v.tag}")
            }

            return true
        }

        return false
    }

    fun setOnSelectListener(selectListener: SelectListener) {
        this.selectListener = selectListener
    }

    fun setOnSubmitPagedListListener(submitPagedListListener: SubmitPagedListListener) {
        this.submitPagedListListener = submitPagedListListener

        // Without a factory no paged list will ever be emitted, so waiting would never end.
        if (photoStreamFactory == null) { // if there is no data source, go ahead and notify immediately
            this.submitPagedListListener?.onSubmitPagedList()
        }
    }

    /*
        Submit each new paged list to the adapter
     */
    private val observer = Observer<PagedList<SmugPhotoStreamItem>> {
        // Each emitted list is handed to the paged adapter, which diffs it with DiffCallback.
        submitList(it)

        // only notify the listener once a real (non-initial) paged list has been submitted
        if (it !is InitialPagedList<*, *>) {
            submitPagedListListener?.onSubmitPagedList()
        }
    }

    /**
     * This must be called for any data to reach the adapter. It does nothing when init created no
     * paged list.
     */
    fun addPagedListObserver(lifecycleOwner: LifecycleOwner) {
        photoStreamPagedList?.observe(lifecycleOwner, observer)
    }

    fun hasPagedListObservers(): Boolean {
        return photoStreamPagedList?.hasObservers() ?: false
    }

    /**
     * NO_POPUP_TEXT is what getPopupText returns for a position whose item has no header string.
     * The view type values are returned by getItemViewType and switched on in onCreateViewHolder.
     */
    companion object {
        const val NO_POPUP_TEXT = ""
        const val VIEW_TYPE_TOP_HEADER = 0
        const val VIEW_TYPE_LIST_HEADER = 1
        const val VIEW_TYPE_ITEM = 2
    }

    /**
     * Keeps list order and drops the top header, day headers and items without a reference. For
     * example, [top, header, A, B, header, C] gives [A, B, C].
     */
    fun getReferenceList(itemList: MutableList<SmugPhotoStreamItem>): MutableList<SmugResourceReference> {

        val referenceList = ArrayList<SmugResourceReference>()

        for (photoStreamItem: SmugPhotoStreamItem in itemList) {

            if (photoStreamItem.isTopHeader()) {
                continue // nothing to do
            }

            if (!photoStreamItem.isHeader()) {
                photoStreamItem.getReference()?.let { referenceList.add(it) }
            }
        }

        return referenceList
    }

    /**
     * Returns the adapter's current list object, the one passed to the factory at construction or
     * later through replaceData.
     */
    fun getCursorResults(): MutableList<SmugResourceReference> {
        return photoStreamCursorResults
    }

    /**
     * Only a CursorSearchDataSource has an in-memory cursor. The result is null for other sources
     * or before any list is emitted.
     */
    fun getInMemoryCursor(): String? {
        if (photoStreamPagedList?.value?.dataSource is CursorSearchDataSource) {
            return (photoStreamPagedList?.value?.dataSource as CursorSearchDataSource).getInMemoryCursor()
        }

        return null
    }

    fun getItemAtPosition(position: Int): SmugPhotoStreamItem? {
        return getItem(position)
    }

    /*
        Replace the cursor results and reload the data source
     */
    fun replaceData(response: MutableList<SmugResourceReference>) {

        // The response is ignored unless the current source is a cursor search. The adapter's list
        // reference is swapped, handed to the factory, and then the source is invalidated so the
        // new results load.
        if (photoStreamPagedList?.value?.dataSource is CursorSearchDataSource) {
            photoStreamCursorResults = response
            photoStreamFactory!!.replaceResults(photoStreamCursorResults)
            invalidateData()
        }
    }

    /**
     * Runs under the PhotoStreamImageDataMediator singleton's lock. It clears the stored load
     * count, empties the shared result list in place, and invalidates the source.
     */
    fun reload() {
        synchronized (PhotoStreamImageDataMediator.getInstance()) {
            // clear status for any active updates
            SmugPreferences.remove("photo.stream.load.count")

            // clear list and data source
            photoStreamCursorResults.clear()
            invalidateData()
        }
    }

    /**
     * The user reference is fetched with a blocking call on the constructing thread. If it is
     * null, the factory and paged list stay null and the adapter remains empty.
     */
    init {

        UserDataMediator.getUserRefBlocking(account.nickName)?.let {

            // Only date-taken and date-uploaded sorts get day headers. Every other sort gets none,
            // and DATE_MONTH and DATE_YEAR are never chosen here.
            val headerType = if (sortFilterSettings.sortMethod == SmugSortFilterActivity.SortMethod.DateTaken || sortFilterSettings.sortMethod == SmugSortFilterActivity.SortMethod.DateUploaded) {
                HeaderType.DATE_DAY
            } else {
                HeaderType.NONE
            }

            val uri = it.getString("Uri")

            photoStreamFactory = PhotoStreamDataSource.PhotoStreamDataSourceFactory(account, uri, sortFilterSettings, headerType, photoStreamCursorResults, reloadFromNetwork)

            // The page size is also used as the initial load hint. Placeholders are off, so lists
            // hold only loaded items.
            val config = PagedList.Config.Builder()
                .setPageSize(SmugConstants.photoStreamPageSize)
                .setInitialLoadSizeHint(SmugConstants.photoStreamPageSize)
                .setPrefetchDistance(SmugConstants.photoStreamPrefetchSize)
                .setEnablePlaceholders(false)
                .build()

            photoStreamPagedList = LivePagedListBuilder(photoStreamFactory!!, config).build()
        }
    }

    /**
     * Invalidating the current source makes LivePagedListBuilder ask the factory for a new one and
     * emit a new list to observers.
     */
    fun invalidateData() {
        photoStreamPagedList?.value?.dataSource?.invalidate()
    }

    /**
     * The observer is removed first, so the list rebuilt by the invalidation is not submitted to
     * this adapter.
     */
    fun destroy() {
        photoStreamPagedList?.removeObserver(observer)
        invalidateData()
    }

    /**
     * Returns the item's header string when it has one, otherwise NO_POPUP_TEXT.
     */
    fun getPopupText(position: Int): String {

        currentList?.get(position)?.let {
            it.getHeaderString()?.let {
                return it
            }
        }

        return NO_POPUP_TEXT
    }

    /**
     * Each selected index must point at a loaded non-header item with a reference, or the !! calls
     * throw. In debug builds an assertion checks the header case first.
     */
    fun getSelection(): ArrayList<SmugResourceReference> {
        val results = ArrayList<SmugResourceReference>()
        for (index in getSelectedIndices()) {
            if (SmugConstants.FORCE_DEBUG) {
                SmugLog.assertTrue(!currentList!![index]!!.isHeader())
            }
            val reference = currentList!![index]!!.getReference()!!
            results.add(reference)
        }

        return results
    }

    /*
        Return whether all entries are selected until the next header or the end of the list
     */
    fun isBlockSelected(position: Int): Boolean {
        // Scans forward from the header until the next header, an unloaded item, or the end of the
        // list. An empty block counts as selected. For example, with a header at 4, selected items
        // at 5 and 6, and a header at 7, the result is true; if 6 is unselected, it is false.
        var result = true
        for (index in position + 1 until itemCount) {
            if (getItemAtPosition(index)?.isHeader() != false) {
                break
            }
            if (!isIndexSelected(index)) {
                result = false
                break
            }
        }
        return result
    }

    /*
        Select all entries after the header until the next header or the end of the list.
        Item animations are disabled while the block is updated.
     */
    fun selectBlock(position: Int) {

        // Animations are switched off during the loop and the saved animator is put back
        // afterwards.
        blockHeaderUpdate = true // updating the header is expensive while we are in this loop

        val itemAnimator = parent.getBinding()?.recyclerView?.itemAnimator
        parent.getBinding()?.recyclerView?.itemAnimator = null

        var index = position + 1
        while (index < itemCount) {
            // A null item also ends the block, because null != false.
            if (getItemAtPosition(index)?.isHeader() != false) {
                break
            }
            setSelected(index, selected = true, blockHeaderUpdate = false)
            index++
        }

        notifyItemRangeChanged(position, index)

        parent.getBinding()?.recyclerView?.itemAnimator = itemAnimator

        blockHeaderUpdate = false

        // The flag is cleared first, so this call actually notifies the header row.
        refreshHeaderFor(position)
    }

    /*
        Deselect all entries after the header until the next header or the end of the list.
        Item animations are disabled while the block is updated.
     */
    fun deselectBlock(position: Int) {

        // Mirrors selectBlock, but clears the selection of each item in the block.
        blockHeaderUpdate = true // updating the header is expensive while we are in this loop

        val itemAnimator = parent.getBinding()?.recyclerView?.itemAnimator
        parent.getBinding()?.recyclerView?.itemAnimator = null

        var index = position + 1
        while (index < itemCount) {
            if (getItemAtPosition(index)?.isHeader() != false) {
                break
            }
            setSelected(index, selected = false, blockHeaderUpdate = false)
            index++
        }

        notifyItemRangeChanged(position, index)

        parent.getBinding()?.recyclerView?.itemAnimator = itemAnimator

        blockHeaderUpdate = false

        // Rebinds the header once, after the flag is cleared, so its button text matches the new
        // state.
        refreshHeaderFor(position)
    }

    /**
     * Does nothing during a block update; otherwise it rebinds the header above the given
     * position.
     */
    fun refreshHeaderFor(position: Int) {
        if (blockHeaderUpdate) {
            return
        }
        notifyItemChanged(getHeaderPositionForItem(position))
    }

    /**
     * Walks back from the position itself, so a header position returns itself. If no header is
     * found it returns 0. For example, with headers at 0 and 5, item 8 gives 5 and item 3 gives 0.
     */
    private fun getHeaderPositionForItem(itemPosition: Int): Int {

        var candidatePosition = itemPosition

        while (candidatePosition > -1) {
            if (getItemAtPosition(candidatePosition)?.isHeader() == true) {
                return candidatePosition
            }

            candidatePosition--
        }

        return 0
    }

    /**
     * Passed to the data source factory to say how items are grouped under headers.
     */
    enum class HeaderType {
        DATE_DAY,
        DATE_MONTH,
        DATE_YEAR,
        NONE
    }
}
