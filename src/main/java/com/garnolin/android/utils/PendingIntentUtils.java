/*
 * Wraps PendingIntent.getActivity so every caller gets an immutable PendingIntent unless it passes
 * FLAG_MUTABLE itself.
 */
package com.garnolin.android.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * PendingIntents the way current Android requires them: immutable unless asked otherwise.
 */
public class PendingIntentUtils {

    private PendingIntentUtils() {
    }

    /**
     * PendingIntent.getActivity with FLAG_IMMUTABLE added (from Android 6), as Android 12 and
     * later require a mutability flag.
     */
    public static PendingIntent getActivity(Context context, int requestCode, Intent intent, int flags) {
        // FLAG_IMMUTABLE exists from API 23. Caller flags are kept, e.g. FLAG_UPDATE_CURRENT
        // becomes FLAG_UPDATE_CURRENT | FLAG_IMMUTABLE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (flags & PendingIntent.FLAG_MUTABLE) == 0) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getActivity(context, requestCode, intent, flags);
    }
}
