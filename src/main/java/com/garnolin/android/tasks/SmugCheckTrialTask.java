/*
 * Runs the trial check on a background thread, or inline through doInBackground, and writes one of
 * three preference updates depending on the status. It then calls the listener from onPostExecute.
 * The listener runs whether or not the check succeeded, so it has to read the preferences rather
 * than assume they changed. Any error is set in doInBackground, before the listener runs.
 */
package com.garnolin.android.tasks;

import com.garnolin.android.api.SmugUserOperations;
import com.garnolin.android.data.SmugAccount;
import com.garnolin.android.data.SmugErrorException;
import com.garnolin.android.data.SmugPreferences;
import com.garnolin.android.utils.SmugLog;

/**
 * Asks the service how the account's trial stands and keeps the answer in the preferences: the
 * days left of a running trial in "auth.istrial.days"; a trial that ended sets the days to 0 and
 * one that is no longer there (never started, or turned into a plan) clears "auth.istrial". The
 * result is the status from SmugUserOperations.checkTrialStatus: the days left, or
 * TRIAL_STATUS_NO_TRIAL (-1), TRIAL_STATUS_EXPIRED_TRIAL (-2, can be extended) or
 * TRIAL_STATUS_EXPIRED_TRIAL_NO_EXTEND (-3); null when the service could not be asked. The
 * listener, if any, runs on the main thread once the preferences are updated.
 */
public class SmugCheckTrialTask extends SmugBaseTask<Void, Void, Integer> {

    public static final String FRAGMENT_TAG = SmugCheckTrialTask.class.getName();

    private final SmugAccount mAccount;
    private final Runnable mListener;

    /**
     * @param account  the signed-in account
     * @param listener run on the main thread after the check, or null
     */
    public SmugCheckTrialTask(SmugAccount account, Runnable listener) {
        mAccount = account;
        mListener = listener;
    }

    /**
     * Runs the check; may be called directly from a thread that may block.
     */
    @Override
    public Integer doInBackground(Void... params) {
        // Without an account there is nothing to ask: the result is null and no error is set, the
        // same null the caller gets when the request fails.
        if (mAccount == null) {
            return null;
        }
        try {
            int status = SmugUserOperations.checkTrialStatus(mAccount);
            // Any non-negative status is a day count, so 0 here means a running trial on its last
            // day. The negative codes are told apart below: -1 clears the trial flag, while -2 and
            // -3 both set the days to 0.
            if (status >= 0) {
                SmugPreferences.edit("auth.istrial.days", status);
            } else if (status == SmugUserOperations.TRIAL_STATUS_NO_TRIAL) {
                SmugPreferences.edit("auth.istrial", false);
            } else {
                SmugPreferences.edit("auth.istrial.days", 0);
            }
            return status;
        } catch (SmugErrorException e) {
            SmugLog.log(e);
            setError(e.getError());
            return null;
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (mListener != null) {
            mListener.run();
        }
    }
}
