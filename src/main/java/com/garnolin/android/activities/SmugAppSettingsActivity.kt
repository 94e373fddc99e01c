/*
 * Hosts the app-level settings screen: it sets the shared settings layout, title and toolbar, then
 * places SmugAppSettingsFragment into content_frame. Other screens open it through the companion
 * startActivity.
 */
package com.garnolin.android.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import com.garnolin.android.R
import com.garnolin.android.fragments.SmugAppSettingsFragment

class SmugAppSettingsActivity : SmugBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        setTitle(R.string.settings_app)
        val actionBar = findViewById<Toolbar>(R.id.actionbar)
        SmugSettingsActivity.setSettingsActionBar(actionBar, this)
        // This runs on every onCreate, including recreation, so replace swaps out whatever
        // fragment content_frame already holds.
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.content_frame, SmugAppSettingsFragment())
            .commit()
    }

    companion object {
        fun startActivity(parent: Activity?) {
            // A null parent makes the call do nothing.
            if (parent != null) {
                val intent = Intent()
                intent.setClass(parent, SmugAppSettingsActivity::class.java)
                parent.startActivity(intent)
            }
        }
    }
}
