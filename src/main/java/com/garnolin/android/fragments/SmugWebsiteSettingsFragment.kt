/*
 * Shows the website preferences from XML, then fills in the "open website" and "share website"
 * entries once the user's web address is known. On create it takes the nickname from the host
 * activity's intent, looks up the user reference on the IO dispatcher, and reads its "WebUri". The
 * coroutine resumes on the main thread, where it sets the link title and attaches both click
 * listeners. The share listener builds a plain-text send intent, reports it to analytics, and
 * opens a chooser. onResume calls SmugShareReceiver.checkForShareClose, so it also runs when the
 * user returns from that chooser.
 */
package com.garnolin.android.fragments

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.garnolin.android.R
import com.garnolin.android.analytics.SmugAnalyticsUtil
import com.garnolin.android.analytics.SmugShareReceiver
import com.garnolin.android.data.SmugAccount
import com.garnolin.android.data.SmugResourceReference
import com.garnolin.android.data.UserDataMediator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SmugWebsiteSettingsFragment : PreferenceFragmentCompat() {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.settings_website, rootKey)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // super.onCreate must run first because it calls onCreatePreferences; the findPreference
        // lookups below depend on that inflation.
        super.onCreate(savedInstanceState)
        val nickname = activity?.intent?.getStringExtra("user.nickname")
        // Without the extra no listeners are attached, so both entries keep their XML defaults.
        if (nickname != null) {
            lifecycleScope.launch {
                val userRef = getUserReference(nickname)
                val websiteUri = userRef?.getString("WebUri")
                // A missing address gives an empty host, so the title reads with a blank site
                // name.
                val websiteHost: String? = if (websiteUri != null) Uri.parse(websiteUri)?.host else ""

                val websitePreference: Preference? = findPreference(PREFERENCE_WEBSITE_LINK)
                websitePreference?.title = getString(R.string.settings_open_website, websiteHost)
                // Returning true marks the click as handled, even when there is no address and
                // nothing opens.
                websitePreference?.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                    if (websiteUri != null) {
                        SmugAnalyticsUtil.settingsOpenWebsite(
                            SmugAccount.getInstance()
                        )
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(websiteUri))
                        startActivity(intent)
                    }
                    true
                }

                val shareWebsitePreference: Preference? = findPreference(PREFERENCE_SHARE_WEBSITE)
                shareWebsitePreference?.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                    if (websiteUri != null) {
                        val sendIntent = Intent()
                        sendIntent.action = Intent.ACTION_SEND
                        sendIntent.flags = Intent.FLAG_ACTIVITY_NEW_DOCUMENT

                        sendIntent.type = "text/plain"
                        sendIntent.putExtra(Intent.EXTRA_TEXT, websiteUri)

                        val account = SmugAccount.getInstance()
                        SmugAnalyticsUtil.settingsShareWebsite(account)

                        // The createChooser overload that takes an IntentSender exists only from
                        // API 22. It lets the receiver learn which share target was picked; older
                        // versions get a plain chooser.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                            val callback = SmugShareReceiver.getIntentSenderForShare(requireActivity(), account, userRef, SmugAnalyticsUtil.ScreenName.SETTINGS_WEBSITE, websiteUri, sendIntent)
                            val pendingShareIntent = Intent.createChooser(sendIntent, requireActivity().resources.getString(R.string.menu_share_url), callback)
                            requireActivity().startActivity(pendingShareIntent)
                        } else {
                            requireActivity()
                                .startActivity(
                                    Intent.createChooser(sendIntent,
                                        requireActivity().resources.getString(R.string.menu_share_url)))
                        }
                    } else {
                        // The share entry reports missing data, unlike the open-website entry,
                        // which silently ignores the click.
                        Toast.makeText(requireContext(), R.string.error_data, Toast.LENGTH_SHORT).show()
                    }
                    true
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        SmugShareReceiver.checkForShareClose()
    }

    /**
     * Moves the lookup off the main thread; the caller suspends until it returns the reference or
     * null.
     */
    private suspend fun getUserReference(nickname: String): SmugResourceReference? = withContext(Dispatchers.IO) {
        UserDataMediator.getUserRef(nickname)
    }

    companion object {
        private const val PREFERENCE_WEBSITE_LINK = "websiteLink"
        private const val PREFERENCE_SHARE_WEBSITE = "shareWebsite"
    }
}
