/*
 * Starts the app's activities through Robolectric the way the system would, then runs the main
 * looper so callers see the state left after queued work. launch resolves the package's launch
 * intent, starts it with start, and follows at most one further activity that the first one
 * started. waitFor polls a Check between looper runs and never fails on its own, leaving the
 * verdict to the caller's assertions.
 */
package com.garnolin.android;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app's screens as the system would, for the job tests and the start command.
 */
final class Screens {

    private Screens() {
    }

    /** Starts the launcher activity as the system would, and the activity it starts in turn. */
    static Activity launch() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity shown = start(launch);
        Intent next = Shadows.shadowOf(shown).getNextStartedActivity();
        // If the launcher activity started another activity while being set up, that one is
        // started and returned instead; only one such hop is followed.
        return next != null ? start(next) : shown;
    }

    /** Creates, starts and resumes the activity the intent names. */
    static Activity start(Intent intent) throws Exception {
        // The intent must name an explicit component whose class is an Activity, otherwise this
        // throws.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives the activity through create, start and resume, so its views exist on
        // return.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** A condition a test waits for. */
    interface Check {
        boolean ok() throws Exception;
    }

    /** Lets the main looper run until the condition holds, or about 20 s have passed. */
    static void waitFor(Check check) throws Exception {
        ShadowLooper.idleMainLooper();
        // 400 rounds of 50 ms give the roughly 20 s limit; on timeout it just returns.
        for (int i = 0; i < 400 && !check.ok(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }
}
