/*
 * Hosts the website settings screen. It sets the shared settings layout, title and action bar,
 * then places a SmugWebsiteSettingsFragment in the content frame. The launcher below passes the
 * account's nickname as the "user.nickname" extra, which that fragment reads back from this
 * activity's intent.
 */
package com.garnolin.android.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.garnolin.android.R
import com.garnolin.android.data.SmugAccount
import com.garnolin.android.fragments.SmugWebsiteSettingsFragment

class SmugWebsiteSettingsActivity : SmugBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        title = getString(R.string.settings_website)
        SmugSettingsActivity.setSettingsActionBar(findViewById(R.id.actionbar), this)

        supportFragmentManager.beginTransaction()
                .replace(R.id.content_frame, SmugWebsiteSettingsFragment()).commit()
    }

    companion object {
        /**
         * Does nothing when parent is null; otherwise the nickname extra is put on every launch.
         */
        fun startActivity(parent: Activity?, account: SmugAccount) {
            if (parent != null) {
                val intent = Intent()
                intent.setClass(parent, SmugWebsiteSettingsActivity::class.java)
                intent.putExtra("user.nickname", account.nickName)
                parent.startActivity(intent)
            }
        }
    }
}
