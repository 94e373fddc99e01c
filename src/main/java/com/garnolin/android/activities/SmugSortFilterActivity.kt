/*
 * Edits a single SortFilterSettings object in place and hands it back as the activity result. On
 * recreation the settings come from saved state; otherwise they are a copy of the caller's initial
 * settings, or defaults if there are none. Every chooser and the date picker write into that
 * object and then call showSettings, which redraws all rows from it. onSaveInstanceState keeps the
 * object across recreation, and a date picker still showing after recreation is found by its tag
 * and given a listener again. Only Apply sets a result.
 */
package com.garnolin.android.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import androidx.core.util.Pair
import com.garnolin.android.R
import com.garnolin.android.databinding.ActivitySortFilterBinding
import com.garnolin.android.databinding.SortFilterApplyButtonBinding
import com.google.android.material.datepicker.MaterialDatePicker
import java.io.Serializable
import java.text.DateFormat
import java.util.Date
import java.util.TimeZone

/**
 * Chooses how the photo stream is sorted and filtered: by date taken or uploaded, newest or
 * oldest first, photos and/or videos, and an optional range of dates. Apply returns the chosen
 * settings to the caller under "final.sort.filter.settings" (request 58).
 */
class SmugSortFilterActivity : SmugBaseToolbarActivity() {

    /**
     * How the photo stream is ordered.
     */
    enum class SortMethod(val labelId: Int) {
        /**
         * Declaration order is the chooser's order, because the chosen dialog position is mapped
         * back with values()[it].
         */
        DateTaken(R.string.edit_create_sort_method_date_taken),
        DateUploaded(R.string.edit_create_sort_method_date_uploaded)
    }

    /**
     * Newest first (Descending) or oldest first (Ascending).
     */
    enum class SortDirection(val labelId: Int) {
        /**
         * Descending is listed first and is also the default.
         */
        Descending(R.string.edit_create_sort_direction_descending),
        Ascending(R.string.edit_create_sort_direction_ascending)
    }

    /**
     * Which kinds of media the photo stream shows.
     */
    enum class ContentType(val labelId: Int) {
        /**
         * All is the default content type.
         */
        All(R.string.sort_filter_content_all),
        Photos(R.string.sort_filter_content_photos),
        Videos(R.string.sort_filter_content_videos)
    }

    /**
     * The photo stream's sort and filter. The date range is in milliseconds (UTC days, start and
     * end inclusive); null ends mean no date filter.
     */
    class SortFilterSettings(
        var sortMethod: SortMethod = SortMethod.DateUploaded,
        var sortDirection: SortDirection = SortDirection.Descending,
        var contentType: ContentType = ContentType.All,
        var filterStartDate: Long? = null,
        var filterEndDate: Long? = null,
    ) : Serializable {

        /**
         * @return true when a date range is set
         */
        fun hasDateFilter(): Boolean = filterStartDate != null && filterEndDate != null

        /**
         * Returns a new object with the same five values; the screen copies the initial settings
         * before editing them.
         */
        fun copy(): SortFilterSettings =
            SortFilterSettings(sortMethod, sortDirection, contentType, filterStartDate, filterEndDate)

        /**
         * Two settings are equal when all five fields match; the date ends compare as nullable
         * Longs by value, so null equals null.
         */
        override fun equals(other: Any?): Boolean {
            return other is SortFilterSettings && other.sortMethod == sortMethod &&
                other.sortDirection == sortDirection && other.contentType == contentType &&
                other.filterStartDate == filterStartDate && other.filterEndDate == filterEndDate
        }

        /**
         * Hashes the same five values that equals compares, so equal settings hash alike.
         */
        override fun hashCode(): Int {
            return listOf(sortMethod, sortDirection, contentType, filterStartDate, filterEndDate).hashCode()
        }

        companion object {
            /**
             * Pinned so that settings serialized into saved state and extras read back as long as
             * the fields stay compatible.
             */
            private const val serialVersionUID = 1L
        }
    }

    private lateinit var binding: ActivitySortFilterBinding
    /**
     * The one object that all choosers edit; it is set in onCreateView before any listener can
     * run.
     */
    private lateinit var settings: SortFilterSettings

    override fun onCreateView(savedInstanceState: Bundle?) {
        super.onCreateView(savedInstanceState)
        setTitle(R.string.sort_filter_title)

        val saved = savedInstanceState?.getSerializable(STATE_SETTINGS) as? SortFilterSettings
        val initial = intent.getSerializableExtra(INITIAL_SORT_FILTER_SETTINGS) as? SortFilterSettings
        // Saved state takes precedence over the intent so edits survive rotation: after choosing
        // Ascending and rotating, Ascending is kept even though the intent still holds Descending.
        // A missing or wrongly typed extra falls back to the defaults.
        settings = saved ?: initial?.copy() ?: SortFilterSettings()

        // The !! throws at once if content_frame is missing from the layout.
        val contentFrame = findViewById<FrameLayout>(R.id.content_frame)!!
        binding = ActivitySortFilterBinding.inflate(layoutInflater, contentFrame, true)
        // Inflated without attaching, then added over the form and pinned to the bottom of the
        // frame so the button stays in view.
        val apply = SortFilterApplyButtonBinding.inflate(layoutInflater, contentFrame, false)
        contentFrame.addView(apply.root, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT,
            Gravity.BOTTOM))
        apply.sortFilterApplyButton.setOnClickListener { applySettings() }

        binding.sortMethod.setOnClickListener {
            // The checked row is the current value's ordinal, and the tapped position indexes
            // values() to get the new value.
            choose(R.string.edit_create_sort_method, SortMethod.values().map { it.labelId },
                settings.sortMethod.ordinal) { settings.sortMethod = SortMethod.values()[it] }
        }
        binding.sortDirection.setOnClickListener {
            choose(R.string.edit_create_sort_direction, SortDirection.values().map { it.labelId },
                settings.sortDirection.ordinal) { settings.sortDirection = SortDirection.values()[it] }
        }
        binding.contentType.setOnClickListener {
            choose(R.string.sort_filter_content_type, ContentType.values().map { it.labelId },
                settings.contentType.ordinal) { settings.contentType = ContentType.values()[it] }
        }
        binding.filterDate.setOnClickListener { chooseDates() }
        // Both ends are cleared together, since hasDateFilter needs both.
        binding.filterDateClear.setOnClickListener {
            settings.filterStartDate = null
            settings.filterEndDate = null
            showSettings()
        }
        // Draws the starting values before any user action.
        showSettings()
        // A picker that was showing before recreation is found by its tag and given a new
        // listener; without this, confirming it would not update the settings.
        @Suppress("UNCHECKED_CAST")
        (supportFragmentManager.findFragmentByTag(DATE_PICKER_TAG) as? MaterialDatePicker<Pair<Long, Long>>)
            ?.let { listenForDates(it) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the edited object so that onCreateView restores it ahead of the intent's settings.
        outState.putSerializable(STATE_SETTINGS, settings)
    }

    /**
     * Shows a single-choice dialog: a tap applies the choice, redraws the rows and closes the
     * dialog at once, while Cancel leaves the setting unchanged.
     */
    private fun choose(titleId: Int, labelIds: List<Int>, checked: Int, onChosen: (Int) -> Unit) {
        val labels = labelIds.map { getString(it) }.toTypedArray<CharSequence>()
        AlertDialog.Builder(this)
            .setTitle(titleId)
            .setSingleChoiceItems(labels, checked) { dialog, which ->
                onChosen(which)
                showSettings()
                dialog.dismiss()
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    private fun chooseDates() {
        val builder: MaterialDatePicker.Builder<Pair<Long, Long>> = MaterialDatePicker.Builder.dateRangePicker()
        builder.setTitleText(R.string.sort_filter_date)
        // With a filter set, the picker opens on the current range; otherwise it opens with no
        // selection.
        if (settings.hasDateFilter()) {
            builder.setSelection(Pair(settings.filterStartDate, settings.filterEndDate))
        }
        val picker: MaterialDatePicker<Pair<Long, Long>> = builder.build()
        // The listener is attached before show, and onCreateView attaches another one after
        // recreation.
        listenForDates(picker)
        picker.show(supportFragmentManager, DATE_PICKER_TAG)
    }

    private fun listenForDates(picker: MaterialDatePicker<Pair<Long, Long>>) {
        picker.addOnPositiveButtonClickListener { selection: Pair<Long, Long> ->
            if (selection.first != null && selection.second != null) {
                settings.filterStartDate = selection.first
                settings.filterEndDate = selection.second
                showSettings()
            }
        }
    }

    private fun showSettings() {
        binding.sortMethod.setText(settings.sortMethod.labelId)
        binding.sortDirection.setText(settings.sortDirection.labelId)
        binding.contentType.setText(settings.contentType.labelId)
        if (settings.hasDateFilter()) {
            // The picker's days are UTC midnights, so they are shown in UTC to keep the day.
            val format = DateFormat.getDateInstance(DateFormat.MEDIUM)
            format.timeZone = TimeZone.getTimeZone("UTC")
            // For example, a start of 0 and an end of 86400000 format as Jan 1, 1970 and Jan 2,
            // 1970 in a US English locale, whatever the device's own time zone.
            binding.filterDate.setText(getString(R.string.sort_filter_date_range,
                format.format(Date(settings.filterStartDate!!)), format.format(Date(settings.filterEndDate!!))))
            // The clear button shows only while a range is set.
            binding.filterDateClear.visibility = View.VISIBLE
        } else {
            binding.filterDate.setText(R.string.sort_filter_date_any)
            binding.filterDateClear.visibility = View.GONE
        }
    }

    private fun applySettings() {
        val data = Intent()
        // The edited object itself goes back, serialized into the result intent.
        data.putExtra(FINAL_SORT_FILTER_SETTINGS, settings)
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    companion object {
        /** The request code the result comes back under. */
        const val REQUEST_CODE = 58
        const val INITIAL_SORT_FILTER_SETTINGS = "initial.sort.filter.settings"
        const val FINAL_SORT_FILTER_SETTINGS = "final.sort.filter.settings"
        private const val STATE_SETTINGS = "state.sort.filter.settings"
        private const val DATE_PICKER_TAG = "sort.filter.date.picker"

        /**
         * Opens the screen with the current settings; the parent receives the chosen ones in
         * onActivityResult (REQUEST_CODE, "final.sort.filter.settings").
         */
        @JvmStatic
        fun startActivityForResult(parent: Activity?, settings: SortFilterSettings) {
            // A null parent does nothing.
            if (parent != null) {
                val intent = Intent()
                intent.setClass(parent, SmugSortFilterActivity::class.java)
                intent.putExtra(INITIAL_SORT_FILTER_SETTINGS, settings)
                parent.startActivityForResult(intent, REQUEST_CODE)
            }
        }
    }
}
