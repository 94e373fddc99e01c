package com.garnolin.android.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.garnolin.android.R
import com.garnolin.android.fragments.SmugSalesHistoryFragment

class SmugSalesHistoryActivity : SmugBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        title = getString(R.string.settings_sales_history)
        SmugSettingsActivity.setSettingsActionBar(findViewById(R.id.actionbar), this)

        // Only add the fragment on first creation, because after recreation the fragment manager
        // restores it and replacing it again would discard the restored state.
        if (savedInstanceState == null) {
            val fragment = SmugSalesHistoryFragment()
            supportFragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit()
        }
    }

    companion object {
        /**
         * Start this activity.
         *
         * @param parent The `Activity` from which to start.
         * @param detailsUrl null to get full list of sales history, or a particular order URL to see details.
         */
        fun startActivity(parent: Activity?, detailsUrl: String?) {
            // With a null parent nothing is started.
            if (parent != null) {
                val intent = Intent()
                    intent.setClass(parent, SmugSalesHistoryActivity::class.java)
                    // Without the extra, the full sales history is shown; with it, that order's
                    // details.
                    if(detailsUrl != null) {
                        intent.putExtra("order.url", detailsUrl)
                    }
                    parent.startActivity(intent)
            }
        }
    }
}
