/*
 * Loads the app settings screen from XML and wires three switches. Each switch is found by its key
 * in the XML and is backed by a differently named app preference with its own default.
 */
package com.garnolin.android.fragments

import android.os.Bundle
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat
import com.garnolin.android.R
import com.garnolin.android.data.SmugPreferences

/**
 * Settings of the app itself (R.xml.settings_app): whether photos are analysed on the device,
 * whether the app only views (no changes), and whether it warns when storage runs low. Each
 * switch shows and writes its app preference.
 */
class SmugAppSettingsFragment : PreferenceFragmentCompat() {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.settings_app, rootKey)
        // The third argument is the default passed to SmugPreferences.getBoolean: analysis on,
        // read-only off and the low-space warning on.
        bind(PREFERENCE_MACHINE_LEARNING, "ml.processing.enabled", true)
        bind(PREFERENCE_READ_ONLY, "read.only", false)
        bind(PREFERENCE_WARN_LOW_SPACE, "app.warn.low.space", true)
    }

    /**
     * The switch shows the app preference and writes it back; it keeps nothing of its own.
     */
    private fun bind(key: String, appPreference: String, default: Boolean) {
        // A key that is absent from the XML leaves nothing to bind, and the switch is skipped.
        val switch = findPreference<SwitchPreferenceCompat>(key) ?: return
        // Turning persistence off stops the switch from saving its own copy in the preference
        // store, so SmugPreferences holds the only value.
        switch.isPersistent = false
        switch.isChecked = SmugPreferences.getBoolean(appPreference, default)
        switch.setOnPreferenceChangeListener { _, newValue ->
            SmugPreferences.edit(appPreference, newValue as Boolean)
            // Returning true lets the switch take its new checked state; newValue from a
            // SwitchPreferenceCompat is a Boolean.
            true
        }
    }

    companion object {
        private const val PREFERENCE_MACHINE_LEARNING = "appMachineLearning"
        private const val PREFERENCE_READ_ONLY = "appReadOnly"
        private const val PREFERENCE_WARN_LOW_SPACE = "appWarnLowSpace"
    }
}
