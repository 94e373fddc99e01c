/*
 * Decides whether the main screen shows the store rating prompt, using a launch count and an asked
 * flag kept in SmugPreferences. When the user accepts, it opens the Play Store listing.
 */
package com.garnolin.android.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.garnolin.android.R;
import com.garnolin.android.SmugConstants;
import com.garnolin.android.data.SmugPreferences;

/**
 * Prompts the main screen shows now and then.
 */
public class SmugFragmentUtils {
    /** Launches of the app before it asks for a review. */
    private static final int LAUNCHES_BEFORE_REVIEW = 10;

    private SmugFragmentUtils() {
    }

    /**
     * Asks once for a review in the Play Store, after the app was launched
     * {@link #LAUNCHES_BEFORE_REVIEW} times ("app.use.count") and where the Play Store is
     * installed. Whatever the answer, it is not asked again ("app.asked.review").
     */
    public static void checkForReviews(final Activity activity) {
        // Any one of these skips the prompt: no live activity, already asked, fewer than ten
        // launches (nine skips, ten shows), or no Play Store.
        if (activity == null || activity.isFinishing()
                || SmugPreferences.getBoolean("app.asked.review", false)
                || SmugPreferences.getInt("app.use.count", 0) < LAUNCHES_BEFORE_REVIEW
                || !SmugSystemUtils.isGooglePlayInstalled()) {
            return;
        }
        // The flag is stored before the dialog shows, so cancelling, dismissing or the activity
        // going away still counts as asked.
        SmugPreferences.edit("app.asked.review", true);
        SmugDialogUtils.Companion.SmugBuilder(activity)
                .title(R.string.app_name)
                .content(R.string.review_prompt)
                .positiveText(R.string.review_rate)
                .negativeText(R.string.cancel)
                .onPositive((dialog, which) -> {
                    try {
                        // Opening the store URI can fail when no app handles it; the failure is
                        // logged, not thrown.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(SmugConstants.GOOGLE_PLAY_STORE_URI)));
                    } catch (Throwable t) {
                        SmugLog.log(t);
                    }
                })
                .show();
    }
}
