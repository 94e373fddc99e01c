/*
 * Builds a label for a share target by joining the target app's label with the chooser label of
 * its matching activity, falling back to the package name when the lookups fail.
 */
package com.garnolin.android.utils

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo

object SmugShareReceiverUtils {

    @JvmStatic
    fun getShareTargetString(componentName: ComponentName, context: Context, shareIntent: Intent): String {
        val intentNamesMap = HashMap<String, String>()
        // Labels of activities resolving shareIntent are keyed by class name, and a later
        // duplicate name overwrites the earlier one.
        val resolveInfos = context.packageManager.queryIntentActivities(shareIntent, 0)
        for (resolveInfo in resolveInfos) {
            val activityName = resolveInfo.activityInfo.name
            intentNamesMap[activityName] = resolveInfo.loadLabel(context.packageManager).toString()
        }

        return try {
            val appInfo: ApplicationInfo =
                context.packageManager.getApplicationInfo(componentName.packageName, 0)
            val activityInfo: ActivityInfo =
                context.packageManager.getActivityInfo(componentName, 0)
            // For example, app label Mail and activity label Compose give "Mail - Compose".
            context.packageManager.getApplicationLabel(appInfo)
                .toString() + " - " + intentNamesMap[activityInfo.name]
        } catch (e: Throwable) {
            // Fallback to the package name
            componentName.packageName
        }
    }
}
