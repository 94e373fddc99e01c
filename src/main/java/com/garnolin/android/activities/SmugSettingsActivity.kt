/*
 * Hosts the settings preference list in a fragment and keeps both in step with
 * SmugAccount.getInstance(). A null or empty account counts as signed out, which shows a log in
 * button and hides the user's entries; both checks run again in onResume, so a sign-in or sign-out
 * made on another screen shows up on return. Each entry's click goes through link, which reads the
 * account at click time and starts the matching screen. Results flow upward: a child screen that
 * returns RESULT_FIRST_USER makes this activity return the same code and close, and a successful
 * login closes it as well.
 */
package com.garnolin.android.activities

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.garnolin.android.R
import com.garnolin.android.authenticator.SmugAuthenticatorService
import com.garnolin.android.data.SmugAccount
import com.garnolin.android.data.SmugUserFeatures
import com.garnolin.android.databinding.ActivitySettingsBinding
import com.garnolin.android.utils.SmugLog

/**
 * The settings menu (R.xml.settings): account, auto-upload, offline, notifications, website,
 * sales history and app settings, each opening its own screen. The signed-in user's entries are
 * hidden while nobody is signed in, and a log in button is shown instead. Started for request 45;
 * result 1 (RESULT_FIRST_USER) tells the caller the user logged out, so it starts over.
 */
class SmugSettingsActivity : SmugBaseActivity() {

    /**
     * Set in onCreate before any other callback reads it; onResume and logIn both depend on it.
     */
    private lateinit var binding: ActivitySettingsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setTitle(R.string.settings_title)
        setSettingsActionBar(findViewById(R.id.actionbar), this)
        // The progress overlay starts hidden; only logIn shows it, and its callback hides it again
        // whatever the outcome.
        binding.progressLayout.visibility = View.GONE

        // On recreation the fragment manager restores the existing SettingsFragment, so a new one
        // is added only on first creation; replacing it again would discard the restored fragment.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.content_frame, SettingsFragment())
                .commit()
        }
    }

    override fun onResume() {
        super.onResume()
        val account = SmugAccount.getInstance()
        // Checked on every resume so that returning from a sign-in elsewhere updates the button.
        if (account == null || account.isEmptyAccount) {
            binding.loginButton.visibility = View.VISIBLE
            binding.loginButton.setText(R.string.log_in)
            // Runs on every resume while signed out; setting the listener again replaces the
            // previous one.
            binding.loginButton.setOnClickListener { logIn() }
        } else {
            binding.loginButton.visibility = View.GONE
        }
    }

    /**
     * Signs in through the account manager; once signed in the caller starts over (its nickname
     * changed), so this screen closes.
     */
    private fun logIn() {
        binding.progressLayout.visibility = View.VISIBLE
        SmugAuthenticatorService.getToken(this, Bundle()) { future ->
            binding.progressLayout.visibility = View.GONE
            try {
                // Reading the result may throw when the sign-in did not complete; any throwable is
                // logged below, and the screen stays open.
                val result = future.result
                // The screen closes only when a result came back and an account instance now
                // exists.
                if (result != null && SmugAccount.getInstance() != null) {
                    finish()
                }
            } catch (t: Throwable) {
                SmugLog.log(t)
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's home (up) item behaves like back.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A screen opened from here that logged the user out closes the settings too.
        if (resultCode == Activity.RESULT_FIRST_USER) {
            // The same code is passed on so the caller also sees the logout; without setResult the
            // caller would receive RESULT_CANCELED.
            setResult(Activity.RESULT_FIRST_USER)
            finish()
        }
    }

    /**
     * The entries of the settings menu.
     */
    class SettingsFragment : PreferenceFragmentCompat() {

        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            // The preferences must be inflated before link calls findPreference, or every lookup
            // would return null and no entry would open anything.
            setPreferencesFromResource(R.xml.settings, rootKey)
            // The account, notifications and website screens assert a non-null account; onResume
            // hides those entries while signed out, so they can be clicked only with an account
            // present.
            link(PREFERENCE_ACCOUNT) { activity, account ->
                SmugAccountSettingsActivity.startActivity(activity, account!!)
            }
            // Auto-upload and offline take a nullable account, and offline stays visible even when
            // no one is signed in.
            link(PREFERENCE_AUTOUPLOAD) { activity, account ->
                SmugAutoUploadSettingsActivity.startActivity(activity, account)
            }
            link(PREFERENCE_OFFLINE) { activity, account ->
                SmugOfflineSettingsActivity.startActivity(activity, account)
            }
            link(PREFERENCE_NOTIFICATIONS) { activity, account ->
                SmugNotificationSettingsActivity.startActivity(activity, account!!)
            }
            link(PREFERENCE_WEBSITE) { activity, account ->
                SmugWebsiteSettingsActivity.startActivity(activity, account!!)
            }
            // Sales history is opened with null rather than the account.
            link(PREFERENCE_SALES_HISTORY) { activity, _ ->
                SmugSalesHistoryActivity.startActivity(activity, null)
            }
            link(PREFERENCE_APP) { activity, _ ->
                SmugAppSettingsActivity.startActivity(activity)
            }
        }

        override fun onResume() {
            super.onResume()
            val account = SmugAccount.getInstance()
            // Recomputed on each resume because the account may have changed while another screen
            // was on top.
            val signedIn = account != null && !account.isEmptyAccount
            for (key in arrayOf(PREFERENCE_ACCOUNT, PREFERENCE_AUTOUPLOAD, PREFERENCE_NOTIFICATIONS, PREFERENCE_WEBSITE)) {
                findPreference<Preference>(key)?.isVisible = signedIn
            }
            // Sales history also needs API 24 (N) or newer and the user's sales feature, so a
            // signed-in user on API 23, for example, does not see it.
            findPreference<Preference>(PREFERENCE_SALES_HISTORY)?.isVisible = signedIn &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && SmugUserFeatures.salesEnabled()
        }

        /**
         * Looks the account up when clicked, not when linked, so a sign-in after the menu was
         * built is seen. A key that is missing from the XML is skipped silently, and returning
         * true marks the click as handled.
         */
        private fun link(key: String, open: (Activity, SmugAccount?) -> Unit) {
            findPreference<Preference>(key)?.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                // The fragment may already be detached when the click arrives; in that case
                // nothing opens.
                val activity = activity
                if (activity != null) {
                    open(activity, SmugAccount.getInstance())
                }
                true
            }
        }
    }

    companion object {
        private const val PREFERENCE_ACCOUNT = "settingsAccount"
        private const val PREFERENCE_AUTOUPLOAD = "settingsAutoUpload"
        private const val PREFERENCE_OFFLINE = "settingsOffline"
        private const val PREFERENCE_NOTIFICATIONS = "settingsNotifications"
        private const val PREFERENCE_WEBSITE = "settingsWebsite"
        private const val PREFERENCE_SALES_HISTORY = "settingsSalesHistory"
        private const val PREFERENCE_APP = "settingsApp"

        /** The request code the caller gets the result under. */
        const val REQUEST_CODE = 45

        /**
         * A null parent does nothing; the parent receives the result in onActivityResult under
         * REQUEST_CODE.
         */
        fun startActivity(parent: Activity?) {
            if (parent != null) {
                val intent = Intent()
                intent.setClass(parent, SmugSettingsActivity::class.java)
                parent.startActivityForResult(intent, REQUEST_CODE)
            }
        }

        /**
         * Makes the settings screens' toolbar the action bar, showing the activity's title and a
         * back button that closes the screen.
         */
        fun setSettingsActionBar(toolbar: Toolbar?, activity: Activity) {
            // Returns early without a toolbar or for an activity that is not an AppCompatActivity,
            // because only that type can take a support action bar.
            if (toolbar == null || activity !is AppCompatActivity) {
                return
            }
            activity.setSupportActionBar(toolbar)
            activity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
            activity.supportActionBar?.setHomeButtonEnabled(true)
            // The title is copied from the activity, so setTitle must run before this call, as it
            // does in onCreate.
            activity.supportActionBar?.title = activity.title
            toolbar.setNavigationIcon(R.drawable.icon_30_arrowback)
            toolbar.setNavigationContentDescription(R.string.toolbar_back)
            // The navigation click calls onBackPressed, the same path as the home menu item.
            toolbar.setNavigationOnClickListener { activity.onBackPressed() }
        }
    }
}
