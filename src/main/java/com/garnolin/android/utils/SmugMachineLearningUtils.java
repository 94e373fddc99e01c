/*
 * Gates the machine-learning work on the current account and a preference, then hands the
 * scheduling to SmugMLWorkerUtils.
 */
package com.garnolin.android.utils;

import android.content.Context;

import com.garnolin.android.data.SmugAccount;
import com.garnolin.android.data.SmugPreferences;
import com.garnolin.android.sync.ml.SmugMLWorkerUtils;

/**
 * Starts the machine-learning tagging of the signed-in user's uploads.
 * <p>
 * Stand-in: no tagging model or machine-learning library is available, so starting it schedules
 * the machine-learning work (see {@link SmugMLWorkerUtils}), which tags nothing.
 */
public final class SmugMachineLearningUtils {

    private SmugMachineLearningUtils() {
    }

    /**
     * Schedules the machine-learning work for the signed-in, non-guest user, when the setting
     * "ml.processing.enabled" is on.
     */
    public static void startML(Context context) {
        SmugAccount account = SmugAccount.getInstance();
        if (account == null || !account.isAuthenticated() || account.isGuestAccount()
                || !SmugPreferences.getBoolean("ml.processing.enabled", true)) {
            return;
        }
        // Both a periodic task and an immediate run are scheduled, so work starts now rather than
        // after the first period.
        SmugMLWorkerUtils.schedulePeriodicTask();
        SmugMLWorkerUtils.scheduleNow();
    }
}
