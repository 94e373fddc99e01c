/*
 * Chooses the media permission set for the running Android version and lets callers check or
 * request it. The check uses the application context; the request needs an activity whose result
 * callback handles the answer.
 */
package com.garnolin.android.utils

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.garnolin.android.SmugApplication
import com.garnolin.android.data.SmugPreferences

/**
 * The permissions to read the device's photos and videos, which differ by Android version:
 * storage read below Android 10, storage read and media location up to Android 12, and the
 * per-type media permissions with media location from Android 13 on.
 */
object SmugPermissionUtils {

    private fun mediaStoragePermissions(): Array<String> = when {
        // Q is Android 10 and TIRAMISU is Android 13, so API 29 to 32 ask for storage read plus
        // media location, and API 33 on ask for images, video and media location.
        Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ->
            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
        Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ->
            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_MEDIA_LOCATION)
        else ->
            arrayOf(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.ACCESS_MEDIA_LOCATION)
    }

    /**
     * Whether the photos and videos can be read. Media location is not needed for that, so it
     * does not count here.
     */
    fun areMediaStoragePermissionsGranted(): Boolean {
        val context = SmugApplication.getStaticContext()
        return mediaStoragePermissions()
            .filter { it != Manifest.permission.ACCESS_MEDIA_LOCATION }
            .all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }
    }

    /**
     * Asks for the media permissions of this Android version; the answer arrives in the
     * activity's onRequestPermissionsResult with the request code.
     */
    fun requestMediaStoragePermissions(activity: Activity, requestCode: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The flag is set before asking and whatever the answer, only where media location is
            // part of the request.
            SmugPreferences.edit("sync.prompted.media.location.permission", true)
        }
        ActivityCompat.requestPermissions(activity, mediaStoragePermissions(), requestCode)
    }
}
