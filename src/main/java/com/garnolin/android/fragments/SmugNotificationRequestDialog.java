/*
 * Two preferences decide whether the explanation is shown: a flag set once the user chooses to go
 * on to the system request, and the time of the last postponement. shouldShowDialog only reads
 * them. Each button writes one of them and then dismisses the dialog, so the next check already
 * sees the answer.
 */
package com.garnolin.android.fragments;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.garnolin.android.R;
import com.garnolin.android.data.SmugPreferences;
import com.garnolin.android.databinding.DialogNotificationRequestBinding;

/**
 * Explains why the app would like to post notifications before the system asks (Android 13 and
 * later). "Notify me" goes on to the system's permission request; "Maybe later" asks again after a
 * week.
 */
public class SmugNotificationRequestDialog extends DialogFragment {

    /**
     * Preference: when the dialog was last answered with "Maybe later" (ms).
     */
    private static final String PREF_LATER = "notification.request.later";

    /**
     * Preference: the user went on to the system's request, which the system answers from then on.
     */
    private static final String PREF_REQUESTED = "notification.request.requested";

    /**
     * Seven days in milliseconds: 7 × 24 × 60 × 60 × 1000 = 604,800,000. The 7L makes the whole
     * product a long.
     */
    private static final long ASK_AGAIN_AFTER_MS = 7L * 24 * 60 * 60 * 1000;

    /**
     * Permission request code of the system's request.
     */
    public static final int REQUEST_POST_NOTIFICATIONS = 10502;

    /**
     * @return true unless the user went on to the system's request, or put it off less than a
     * week ago
     */
    public static boolean shouldShowDialog() {
        // The flag is checked first, so once it is set, an earlier postponement no longer matters.
        if (SmugPreferences.getBoolean(PREF_REQUESTED, false)) {
            return false;
        }
        long later = SmugPreferences.getLong(PREF_LATER, 0L);
        // A stored 0 means never postponed. For example, with a postponement at time T, a check at
        // T + 6 days gives false and a check at exactly T + 7 days gives true. If the clock is set
        // back, the difference is negative and the dialog stays hidden.
        return later == 0L || System.currentTimeMillis() - later >= ASK_AGAIN_AFTER_MS;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DialogNotificationRequestBinding binding = DialogNotificationRequestBinding.inflate(inflater, container, false);
        binding.textView.setText(R.string.notification_request_title);
        binding.textView2.setText(R.string.notification_request_message);
        binding.imageView.setImageResource(R.drawable.icon);
        binding.btnNotifyMe.setText(R.string.notification_request_notify_me);
        binding.btnMaybeLater.setText(R.string.notification_request_maybe_later);
        binding.btnNotifyMe.setOnClickListener(v -> {
            // The flag is written before the version check, so on older versions the dialog is
            // never shown again either.
            SmugPreferences.edit(PREF_REQUESTED, true);
            FragmentActivity activity = getActivity();
            // POST_NOTIFICATIONS exists only from API level 33, TIRAMISU. The user's answer goes
            // to the activity's permission callback under REQUEST_POST_NOTIFICATIONS.
            if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.POST_NOTIFICATIONS}, REQUEST_POST_NOTIFICATIONS);
            }
            dismiss();
        });
        binding.btnMaybeLater.setOnClickListener(v -> {
            // Storing the current time restarts the week from now, and PREF_REQUESTED stays unset.
            SmugPreferences.edit(PREF_LATER, System.currentTimeMillis());
            dismiss();
        });
        return binding.getRoot();
    }
}
