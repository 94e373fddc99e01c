/*
 * Holds process-wide state for code that has no context of its own: the application context, a
 * lazily made main-thread Handler, a weak reference to the resumed activity and a per-run
 * offline-mode flag. onCreate stores the context, registers the instance as its own activity
 * lifecycle listener and wires power and Wi-Fi changes to the sync service's static hooks. The
 * resume and pause callbacks keep the foreground activity and drive the analytics session.
 * onAppLaunched, called by the main screen, reports the launch and then runs settings migration.
 * Most calls out to other code are wrapped so that a failure is logged rather than thrown.
 */
package com.garnolin.android;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

import com.garnolin.android.analytics.SmugAnalyticsUtil;
import com.garnolin.android.sync.SmugSyncService;
import com.garnolin.android.utils.SmugLog;
import com.garnolin.android.utils.SmugMigrationUtils;

import java.lang.ref.WeakReference;

/**
 * The app's Application. It gives code without a context of its own the application context and
 * a main-thread Handler, tracks the activity in the foreground, feeds the analytics session
 * (pause and resume of the app as a whole) and runs the launch hook the main screen calls on a
 * fresh start.
 */
public class SmugApplication extends Application implements Application.ActivityLifecycleCallbacks,
        Configuration.Provider {

    /** True when the app runs under an Espresso UI test. */
    public static final boolean ESPRESSO = isClassPresent("androidx.test.espresso.Espresso");

    /**
     * Set in onCreate; getStaticContext also fills it when it is read before then.
     */
    private static Context sContext;
    /**
     * Made on the first call to getStaticHandler, which is synchronized so two threads never
     * create two handlers.
     */
    private static Handler sHandler;
    /**
     * Weak so that holding an activity here never keeps it from being collected; it starts out
     * wrapping null so get() is always callable.
     */
    private static WeakReference<Activity> sActiveActivity = new WeakReference<>(null);
    /**
     * Static and never stored, so it starts false again whenever the process restarts.
     */
    private static boolean sPromptedOfflineMode;

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored before any listener is registered, so callbacks and anything they start can
        // already reach the context.
        sContext = getApplicationContext();
        // The instance hears every activity in the process; the resume, pause and destroy
        // callbacks below keep sActiveActivity up to date.
        registerActivityLifecycleCallbacks(this);
        listenForPowerAndWifi();
    }

    /**
     * Hands power connected/disconnected and Wi-Fi connected/lost to the sync service for as long
     * as the app runs.
     */
    private void listenForPowerAndWifi() {
        // One receiver serves both power actions. Its else branch treats every other action as a
        // disconnect, which holds because this filter admits only the two.
        IntentFilter power = new IntentFilter(Intent.ACTION_POWER_CONNECTED);
        power.addAction(Intent.ACTION_POWER_DISCONNECTED);
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (Intent.ACTION_POWER_CONNECTED.equals(intent.getAction())) {
                    SmugSyncService.powerConnected();
                } else {
                    SmugSyncService.powerDisconnected();
                }
            }
        }, power);
        // The Wi-Fi callback has its own try, so if registering it fails the error is logged and
        // the power receiver stays registered.
        try {
            // Only networks with the Wi-Fi transport match, so onAvailable and onLost are called
            // for Wi-Fi networks alone.
            NetworkRequest wifi = new NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build();
            getSystemService(ConnectivityManager.class).registerNetworkCallback(wifi, new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(@NonNull Network network) {
                    SmugSyncService.wifiConnected();
                }

                @Override
                public void onLost(@NonNull Network network) {
                    SmugSyncService.wifiDisconnected();
                }
            });
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    /**
     * WorkManager starts on first use with the default configuration; the app runs in its
     * package's own process, the one that runs the scheduled work.
     */
    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        // The default process is set to the package name, which is the app's main process.
        return new Configuration.Builder().setDefaultProcessName(getPackageName()).build();
    }

    /**
     * @return the application context
     */
    public static Context getStaticContext() {
        // Filled lazily, so a caller that runs before onCreate still gets a context when the
        // running application can be found.
        if (sContext == null) {
            // Code may run before onCreate (content providers) or in a process whose Application
            // is another class; the running application serves then.
            try {
                // Looked up by reflection; any failure, including a missing class or method, lands
                // in the catch, and null is returned.
                Object application = Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
                if (application instanceof Context) {
                    sContext = ((Context) application).getApplicationContext();
                }
            } catch (Throwable t) {
                SmugLog.log(t);
            }
        }
        return sContext;
    }

    /**
     * @return a Handler on the main thread
     */
    public static synchronized Handler getStaticHandler() {
        if (sHandler == null) {
            sHandler = new Handler(Looper.getMainLooper());
        }
        return sHandler;
    }

    /**
     * @return the activity in the foreground, or null while none is
     */
    public static Activity getActiveActivity() {
        // Null when no activity is resumed or the held one has been collected.
        return sActiveActivity.get();
    }

    /**
     * @return true once the user was offered offline mode in this run
     */
    public static boolean hasPromptedOfflineMode() {
        return sPromptedOfflineMode;
    }

    public static void setPromptedOfflineMode(boolean prompted) {
        sPromptedOfflineMode = prompted;
    }

    /**
     * The launch hook, called by the main screen when it starts fresh: starts a new analytics
     * launch (an intent with a view or send action counts as an intent launch), reports the app
     * open and moves the settings of an older install over.
     */
    public static void onAppLaunched(Activity activity) {
        // Analytics has its own try block, so a failure there still lets migration run in the
        // second block.
        try {
            Intent intent = activity == null ? null : activity.getIntent();
            String action = intent == null ? null : intent.getAction();
            // Example: a share that arrives with ACTION_SEND counts as an INTENT launch; a
            // launcher start with ACTION_MAIN, or a null activity or intent, counts as APP.
            boolean intentLaunch = Intent.ACTION_VIEW.equals(action) || Intent.ACTION_SEND.equals(action)
                    || Intent.ACTION_SEND_MULTIPLE.equals(action);
            SmugAnalyticsUtil.newLaunchType(intentLaunch ? SmugAnalyticsUtil.LaunchType.INTENT : SmugAnalyticsUtil.LaunchType.APP);
            SmugAnalyticsUtil.appOpen();
        } catch (Throwable t) {
            SmugLog.log(t);
        }
        try {
            // Runs even when analytics threw; a failure here is only logged.
            SmugMigrationUtils.migrate();
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    /**
     * Catches Throwable rather than only ClassNotFoundException, so linkage errors also count as
     * absent.
     */
    private static boolean isClassPresent(String name) {
        try {
            Class.forName(name);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Each resume replaces the reference, so the most recently resumed activity is the one
        // held.
        sActiveActivity = new WeakReference<>(activity);
        SmugAnalyticsUtil.onSessionResume();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Clears only when the paused activity is the one held, so a pause arriving after another
        // activity has resumed leaves the newer one in place.
        if (sActiveActivity.get() == activity) {
            sActiveActivity = new WeakReference<>(null);
        }
        // Every activity pause is reported, paired with the onSessionResume call made in
        // onActivityResumed.
        SmugAnalyticsUtil.onSessionPause();
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // The same identity check as in pause, for an activity destroyed while it is still the one
        // held.
        if (sActiveActivity.get() == activity) {
            sActiveActivity = new WeakReference<>(null);
        }
    }
}
