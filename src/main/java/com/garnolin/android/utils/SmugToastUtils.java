/*
 * Shows short toasts at once on the main thread and posts them to the main looper from any other
 * thread; the resource overload resolves its string and calls the text one.
 */
package com.garnolin.android.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short toasts, shown on the main thread whatever thread asks.
 */
public class SmugToastUtils {

    private SmugToastUtils() {
    }

    /**
     * Shows the message briefly.
     */
    public static void showSmallToast(final Context context, final String message) {
        if (context == null || message == null) {
            return;
        }
        // The application context is captured so that a posted toast does not hold the caller's
        // activity.
        final Context appContext = context.getApplicationContext();
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }

    /**
     * Shows the string resource briefly.
     */
    public static void showSmallToast(Context context, int messageId) {
        if (context == null) {
            return;
        }
        // The string is looked up on the calling thread, so an unknown id throws there.
        showSmallToast(context, context.getString(messageId));
    }
}
