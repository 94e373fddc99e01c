/*
 * Hosts the notification settings screen for one account. The companion startActivity packs the
 * account nickname into the intent. onCreate builds the shared settings layout and toolbar, then
 * adds SmugNotificationSettingsFragment to content_frame.
 */
package com.garnolin.android.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import com.garnolin.android.R
import com.garnolin.android.data.SmugAccount
import com.garnolin.android.fragments.SmugNotificationSettingsFragment

class SmugNotificationSettingsActivity : SmugBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        setTitle(R.string.settings_notifications)
        val actionBar = findViewById<Toolbar>(R.id.actionbar)
        SmugSettingsActivity.setSettingsActionBar(actionBar, this)

        // This only runs on first creation. After a configuration change the fragment manager
        // restores the existing fragment, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager
                .beginTransaction()
                .replace(R.id.content_frame, SmugNotificationSettingsFragment())
                .commit()
        }
    }

    companion object {
        fun startActivity(
            parent: Activity?,
            account: SmugAccount,
        ) {
            if (parent != null) {
                val intent = Intent()
                intent.setClass(parent, SmugNotificationSettingsActivity::class.java)
                // Only the nickname travels in the intent, under the literal key "user.nickname".
                intent.putExtra("user.nickname", account.nickName)
                parent.startActivity(intent)
            }
        }
    }
}
