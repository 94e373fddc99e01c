/*
 * Answers device-state questions from the application context held by SmugApplication, so most
 * callers pass no context. Several support checks build on isTV, so a TV turns off maps, stories,
 * offline content and auto-upload. Network answers come from the active network, and whether a
 * foreground service may start depends on the Android version and app visibility.
 */
package com.garnolin.android.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.StatFs;

import com.garnolin.android.SmugApplication;
import com.garnolin.android.SmugConstants;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.File;

/**
 * Questions about the device and its state: the kind of device, the network, power, memory,
 * storage, and what the app can offer on it.
 */
public class SmugSystemUtils {

    /** Below this many free bytes the storage for offline content counts as low. */
    private static final long LOW_STORAGE_BYTES = 250L * 1024 * 1024;

    /** Below this many megabytes of heap the app keeps fewer images in memory. */
    private static final long LOW_HEAP_MB = 64;

    private SmugSystemUtils() {
    }

    private static Context context() {
        return SmugApplication.getStaticContext();
    }

    /**
     * @return true on a TV (leanback) device
     */
    public static boolean isTV() {
        Context context = context();
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        // Either the television UI mode or the leanback feature is enough, so a TV reporting only
        // one of them still counts.
        if (uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            return true;
        }
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);
    }

    /**
     * @return true on a tablet (smallest width of 600dp or more)
     */
    public static boolean isTablet() {
        // smallestScreenWidthDp does not change with rotation, so a device is a tablet in both
        // orientations or in neither.
        return context().getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    private static NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated like no network, so the network checks then
        // answer false.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * @return true if a network is connected
     */
    public static boolean isConnected() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * @return true if a network is connected or connecting
     */
    public static boolean isConnectedOrConnecting() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isConnectedOrConnecting();
    }

    /**
     * @return true if the connected network is Wi-Fi or Ethernet (not metered mobile data)
     */
    public static boolean isWIFIOrEthernet() {
        NetworkInfo info = getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return false;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET;
    }

    /**
     * @return true if the connected network reaches the internet (validated by the system where
     * it says so)
     */
    public static boolean isRoutable() {
        if (!isConnected()) {
            return false;
        }
        // getActiveNetwork and network capabilities exist from Android 6 on. Below that, or when
        // the capabilities cannot be read, a connected network counts as routable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
            Network network = cm.getActiveNetwork();
            NetworkCapabilities capabilities = network == null ? null : cm.getNetworkCapabilities(network);
            if (capabilities != null) {
                return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            }
        }
        return true;
    }

    /**
     * @return true while the device is plugged in or its battery is full
     */
    public static boolean isCharging() {
        // Registering a null receiver for the sticky battery broadcast returns its last intent
        // without subscribing; null is read as not charging.
        Intent battery = context().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return false;
        }
        int status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        int plugged = battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        // Being plugged in is enough whatever the status, and a full status counts even with
        // plugged 0.
        return status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL
                || plugged != 0;
    }

    /**
     * @return true when the app runs under an Espresso UI test
     */
    public static boolean isEspresso() {
        return SmugApplication.ESPRESSO;
    }

    /**
     * @return the most heap the app may use, in megabytes
     */
    public static long getMaxMemory() {
        // For example, a 268435456 byte limit gives 256; part megabytes are dropped.
        return Runtime.getRuntime().maxMemory() / (1024 * 1024);
    }

    /**
     * @return true on a device with little memory for the app
     */
    public static boolean isLowHeap() {
        ActivityManager am = (ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE);
        // Either a heap limit under 64 MB or the system's low-RAM flag is enough; a 48 MB heap
        // gives true on any device.
        return getMaxMemory() < LOW_HEAP_MB || (am != null && am.isLowRamDevice());
    }

    /**
     * @return true when little room is left where offline content is stored
     */
    public static boolean isLowStorage() {
        try {
            // The folder matches getDefaultStoragePath in SmugStorageUtils: external app files,
            // otherwise internal files.
            File dir = context().getExternalFilesDir(null);
            if (dir == null) {
                dir = context().getFilesDir();
            }
            StatFs stat = new StatFs(dir.getAbsolutePath());
            return stat.getAvailableBytes() < LOW_STORAGE_BYTES;
        } catch (Throwable t) {
            SmugLog.log(t);
            return false;
        }
    }

    /**
     * @return true if the Google Play Store app is installed
     */
    public static boolean isGooglePlayInstalled() {
        // Where SmugConstants.AMAZON_DEVICE is set, the answer is false without looking at
        // installed packages.
        if (SmugConstants.AMAZON_DEVICE) {
            return false;
        }
        try {
            // com.android.vending is the Play Store's package name; NameNotFoundException means it
            // is absent.
            context().getPackageManager().getPackageInfo("com.android.vending", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * @return true if Google Play services are installed and usable
     */
    public static boolean isGooglePlayServicesInstalled(Context context) {
        try {
            // Any status other than SUCCESS, such as services needing an update, counts as not
            // installed; a thrown failure is logged and also gives false.
            return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
        } catch (Throwable t) {
            SmugLog.log(t);
            return false;
        }
    }

    /**
     * @return true if maps can be shown (they need Google Play services)
     */
    public static boolean supportsMap(Context context) {
        // isTV is checked first, so Play services are not queried on a TV.
        return !isTV() && isGooglePlayServicesInstalled(context);
    }

    /**
     * @return true if stories can be made and shown on this device
     */
    public static boolean supportsStories() {
        return !isTV();
    }

    /**
     * @return true if content can be kept on the device for offline use
     */
    public static boolean supportsOfflineContent() {
        return !isTV();
    }

    /**
     * @return true if the device can take photos to auto-upload (a camera, not a TV)
     */
    public static boolean supportsAutoUpload(Activity activity) {
        // The camera feature counts any camera the device has.
        return !isTV() && activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    /**
     * @return true if a foreground service may be started now: always before Android 12, from
     * then on only while the app is in the foreground
     */
    public static boolean isForegroundServiceLaunchAllowed() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return true;
        }
        // An active activity recorded by SmugApplication is taken as being in the foreground,
        // without asking the system.
        if (SmugApplication.getActiveActivity() != null) {
            return true;
        }
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        // Lower importance values are nearer the foreground, so a foreground process or one
        // running a foreground service passes, and a background or cached one does not.
        return info.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND_SERVICE;
    }
}
