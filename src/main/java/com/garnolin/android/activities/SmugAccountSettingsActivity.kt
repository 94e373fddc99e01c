/*
 * Hosts the settings fragment in content_frame and forwards four things to it: back presses, the
 * results of the two chooser activities, permission results and every task result.
 * settingsFragment looks the fragment up on each use rather than keeping it, so after recreation
 * it finds the restored instance. startActivity opens the screen for a result and passes the
 * account's nickname along.
 */
package com.garnolin.android.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import com.garnolin.android.R
import com.garnolin.android.data.SmugAccount
import com.garnolin.android.data.SmugChooserData
import com.garnolin.android.fragments.SmugAccountSettingsFragment
import com.garnolin.android.tasks.SmugBaseTask

/**
 * The account's settings: name, plan, profile photo and log out, in a SmugAccountSettingsFragment.
 * The screen passes the fragment the photo choosers' results, the permission it asks for and the
 * tasks it runs here. Logging out answers RESULT_FIRST_USER, which restarts the main screen.
 */
class SmugAccountSettingsActivity : SmugBaseActivity() {

    /**
     * Guard against re-entry: while the fragment handles back this is true, so if the fragment
     * calls onBackPressed on this activity, the nested call goes straight to super instead of back
     * into the fragment.
     */
    private var handingBackToFragment = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_settings)
        title = getString(R.string.settings_account)
        val actionBar = findViewById<Toolbar>(R.id.actionbar)
        SmugSettingsActivity.setSettingsActionBar(actionBar, this)
        // The toolbar's up arrow goes through the same back handling as the system back key.
        actionBar?.setNavigationOnClickListener { onBackPressed() }

        // On recreation the fragment manager restores the fragment already in content_frame.
        if (savedInstanceState == null) {
            supportFragmentManager
                .beginTransaction()
                .replace(R.id.content_frame, SmugAccountSettingsFragment())
                .commit()
        }
    }

    /**
     * Null before the commit has run, or when another kind of fragment occupies the frame.
     */
    private val settingsFragment: SmugAccountSettingsFragment?
        get() = supportFragmentManager.findFragmentById(R.id.content_frame) as? SmugAccountSettingsFragment

    /**
     * Back goes through the fragment, which ignores it while a change is being saved and
     * otherwise hands it back here.
     */
    override fun onBackPressed() {
        val fragment = settingsFragment
        if (fragment != null && !handingBackToFragment) {
            // Trace: the first press sets the flag and calls the fragment. If the fragment calls
            // back here, fragment is non-null but the flag is true, so super finishes the screen.
            handingBackToFragment = true
            try {
                fragment.onBackPressed()
            } finally {
                // The flag is reset even if the fragment throws, so later presses still reach the
                // fragment first.
                handingBackToFragment = false
            }
            return
        }
        super.onBackPressed()
    }

    /**
     * 44: a photo of the user's galleries was chosen; the local chooser's request: a photo of the
     * device was picked.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only successful results are forwarded; cancelled ones and other request codes go to
        // super.
        if (requestCode == SmugChooserActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // The safe cast yields null when the extra is missing or of another type; nothing is
            // forwarded then, but the result is still consumed by the return.
            val chooserData = data?.getSerializableExtra(SmugChooserActivity.INTENT_CHOOSER_DATA) as? SmugChooserData
            if (chooserData != null) {
                settingsFragment?.onGarnoLinChooserResult(chooserData)
            }
            return
        } else if (requestCode == SmugLocalChooserActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            settingsFragment?.onLocalChooserResult(data)
            return
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Every request code is handed to the fragment, which picks out its own.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        settingsFragment?.onPermissionsResult(requestCode, grantResults)
    }

    /**
     * The fragment's tasks run on this activity; their outcome goes to the fragment.
     */
    override fun onTaskPostExecute(task: SmugBaseTask<*, *, *>?) {
        // super is not called, so the base class never handles these tasks; every outcome,
        // including a null task, goes to the fragment.
        settingsFragment?.onTaskResult(task)
    }

    companion object {
        /**
         * Opens the account's settings. The result (request 45) is RESULT_FIRST_USER after a log
         * out.
         */
        fun startActivity(parent: Activity?, account: SmugAccount) {
            // Nothing happens when there is no parent.
            if (parent != null) {
                val intent = Intent()
                intent.setClass(parent, SmugAccountSettingsActivity::class.java)
                // The nickname goes under "user.nickname", the same key the follow screen uses for
                // its result.
                intent.putExtra("user.nickname", account.nickName)
                // Opened with SmugSettingsActivity's request code, so the caller receives the
                // log-out result under that code.
                parent.startActivityForResult(intent, SmugSettingsActivity.REQUEST_CODE)
            }
        }
    }
}
