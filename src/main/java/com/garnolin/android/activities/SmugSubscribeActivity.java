/*
 * Shows a progress view while a background thread asks the server for the signed-in account's
 * trial status, then replaces that view with a message and a close button. The thread passes its
 * result to the UI thread, which draws only if the activity is not finishing, so an answer that
 * arrives after the user leaves is dropped. A failed check is logged and treated as no trial, so
 * the message still appears, without a days-left line.
 */
package com.garnolin.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garnolin.android.R;
import com.garnolin.android.api.SmugUserOperations;
import com.garnolin.android.data.SmugAccount;
import com.garnolin.android.databinding.ActivitySubscribeBinding;
import com.garnolin.android.utils.SmugLog;

/**
 * The subscribe screen, opened from the trial notice or a link. A subscription is bought through
 * the device's store billing, which this build does not have: the screen looks the account's
 * trial up and then says that no subscription can be bought here. Nothing is granted: the
 * account stays as the server reports it (unpaid).
 */
public class SmugSubscribeActivity extends SmugBaseActivity {

    private ActivitySubscribeBinding mBinding;

    /**
     * Opens the subscribe screen.
     */
    public static void startActivity(Activity parent) {
        if (parent == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(parent, SmugSubscribeActivity.class);
        parent.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = ActivitySubscribeBinding.inflate(getLayoutInflater());
        setContentView(mBinding.getRoot());
        // Only the progress view is visible at first, and nothing here ever shows the web view.
        mBinding.webView.setVisibility(View.GONE);
        mBinding.confirmationLayout.setVisibility(View.GONE);
        mBinding.progressLayout.setVisibility(View.VISIBLE);
        mBinding.confirmationButton.setText(R.string.close);
        mBinding.confirmationButton.setOnClickListener(v -> finish());

        final SmugAccount account = SmugAccount.getInstance();
        // Without an account there is no trial to look up, so the screen closes at once.
        if (account == null) {
            finish();
            return;
        }
        new Thread(() -> {
            // Starts as no trial so that a failing check still leads to a message.
            int trialStatus = SmugUserOperations.TRIAL_STATUS_NO_TRIAL;
            try {
                trialStatus = SmugUserOperations.checkTrialStatus(account);
            } catch (Throwable t) {
                SmugLog.log("Trial check failed", t);
            }
            final int status = trialStatus;
            runOnUiThread(() -> {
                // The check may finish after the user has closed the screen; drawing is skipped in
                // that case.
                if (!isFinishing()) {
                    showUnavailable(status);
                }
            });
        }, "SmugSubscribeActivity.trial").start();
    }

    /**
     * Store billing is not available: no purchase can be made, so the account stays unpaid.
     *
     * @param trialStatus the days left in the trial, or a negative trial status
     */
    private void showUnavailable(int trialStatus) {
        mBinding.progressLayout.setVisibility(View.GONE);
        String message = getString(R.string.subscribe_unavailable);
        // Only a positive status adds the days line: 3, for example, appends the plural string for
        // 3 days after a blank line, while zero or a negative status shows the plain message.
        if (trialStatus > 0) {
            message = message + "\n\n" + getResources().getQuantityString(R.plurals.subscribe_trial_days_left,
                    trialStatus, trialStatus);
        }
        mBinding.confirmationEmail.setText(message);
        mBinding.confirmationLayout.setVisibility(View.VISIBLE);
    }
}
