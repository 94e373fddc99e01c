/*
 * Values are fixed once, when the object is first used. The credentials and the sandbox address
 * come from system properties with built-in defaults, so setting a property later has no effect.
 * The user agent is assembled from the version code and the device. Example: Android 14 on a model
 * called X1 gives "Garnolin/781 (Android 14; X1)". @JvmField and @JvmStatic expose the values to
 * Java as static fields and methods. isInternalBuild tests the debuggable flag through the
 * application context.
 */
package com.garnolin.android

import android.content.pm.ApplicationInfo
import android.os.Build
import com.garnolin.api.Config

/**
 * Build-wide constants: the app's API credentials, the service addresses, the user agent, paging
 * sizes and what kind of build and device this is. The service address is a setting (the system
 * property Config.BASE_URL_PROPERTY); when it is set, this build talks to a sandbox rather than to
 * the production service.
 */
object SmugConstants {
    /** The version code of this build. */
    private const val VERSION_CODE = 781

    /** The app's API key; the system property "garnolin.api.key" replaces it. */
    @JvmField
    val GARNOLIN_APIKEY: String = System.getProperty("garnolin.api.key", "garnolin-android")

    /** The app's API secret; the system property "garnolin.api.secret" replaces it. */
    @JvmField
    val GARNOLIN_APISECRET: String = System.getProperty("garnolin.api.secret", "garnolin-android-secret")

    /** The reCAPTCHA site key sign-up verifies with; the system property "garnolin.recaptcha.key" replaces it. */
    @JvmField
    val GARNOLIN_RECAPTCHA_API_SITE_KEY: String = System.getProperty("garnolin.recaptcha.key", "garnolin-android-recaptcha")

    /** Whether API requests use https where the service address offers it. */
    const val GARNOLIN_USE_HTTPS = true

    /** The sandbox service address this build is set to, or null for the production service. */
    @JvmField
    val SANDBOX_API_BASE_URI: String? = System.getProperty(Config.BASE_URL_PROPERTY)

    /** The address the app's version check is made against. */
    @JvmField
    val GARNOLIN_VERSIONCHECK_BASEURI: String = Config.defaultBaseUrl()

    /** The app's page in the Play Store. */
    const val GOOGLE_PLAY_STORE_URI = "market://details?id=com.garnolin.android"

    /** The User-Agent header of every API request. */
    @JvmField
    val USERAGENT: String = "Garnolin/$VERSION_CODE (Android ${Build.VERSION.RELEASE}; ${Build.MODEL})"

    /** The version whose what's-new notes are shown once. */
    const val WHATS_NEW_VERSION_CODE = VERSION_CODE

    /** Whether this is a build for the service's own staff. */
    const val INSIDE = false

    /** Whether extra debug output is logged. */
    const val FORCE_DEBUG = false

    /** Whether the account settings show the plan's description. */
    const val ENABLE_PLAN_DESCRIPTION = true

    /** Whether the app runs on an Amazon device, where Google Play and its services are absent. */
    @JvmField
    val AMAZON_DEVICE: Boolean = "Amazon".equals(Build.MANUFACTURER, ignoreCase = true)

    /** Items per page of the photo stream. */
    @JvmStatic
    val photoStreamPageSize = 60

    /** How far ahead of the last shown photo-stream item the next page is loaded. */
    @JvmStatic
    val photoStreamPrefetchSize = 30

    /**
     * @return true for a debuggable (internal) build
     */
    @JvmStatic
    fun isInternalBuild(): Boolean {
        // A debuggable build has FLAG_DEBUGGABLE set, so the masked value is nonzero and the
        // result is true; a release build masks to 0 and gives false.
        return try {
            (SmugApplication.getStaticContext().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
        } catch (t: Throwable) {
            // Any failure, such as a null context before the application exists, gives false
            // instead of throwing.
            false
        }
    }
}
