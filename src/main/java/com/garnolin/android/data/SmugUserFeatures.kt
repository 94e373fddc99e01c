/*
 * Answers feature-flag questions from a JSON object cached in preferences. Each public check goes
 * through isEnabled, which first calls refreshIfStale and then reads the cache, so a refresh
 * started by one call is seen only by later calls. The refresh runs on a daemon thread and, on
 * success, writes the JSON and its timestamp together.
 */
package com.garnolin.android.data

import com.garnolin.android.api.SmugUserOperations
import com.garnolin.android.utils.SmugLog
import org.json.JSONObject

/**
 * The account features the service grants the signed-in user (SmugUserOperations
 * .getAccountFeatures, the "Features" object). The last features fetched are kept in the
 * preferences; they are fetched again in the background at most once an hour, when one of them is
 * read. A feature the service did not send counts as off.
 */
class SmugUserFeatures {
    companion object {
        private const val PREF_FEATURES = "user.features"
        private const val PREF_FEATURES_TIME = "user.features.time"
        private const val REFRESH_INTERVAL_MS = 60 * 60 * 1000L

        @Volatile
        private var sRefreshing = false

        private fun isEnabled(name: String): Boolean {
            refreshIfStale()
            return try {
                // With nothing cached yet, every feature reads as false.
                val stored = SmugPreferences.getString(PREF_FEATURES) ?: return false
                JSONObject(stored).optBoolean(name, false)
            } catch (t: Throwable) {
                SmugLog.log(t)
                false
            }
        }

        private fun refreshIfStale() {
            val last = SmugPreferences.getLong(PREF_FEATURES_TIME, 0L)
            // A stored time of 0 (never fetched) is always stale, so the first read starts a
            // fetch.
            if (sRefreshing || System.currentTimeMillis() - last < REFRESH_INTERVAL_MS) {
                return
            }
            val account = SmugAccount.getInstance()
            // Without a signed-in account nothing is fetched, and reads use the cache as it is.
            if (account == null || !account.isAuthenticated) {
                return
            }
            sRefreshing = true
            val thread = Thread({
                try {
                    val features = SmugUserOperations.getAccountFeatures(account)
                    if (features != null) {
                        SmugPreferences.edit(PREF_FEATURES, features.toString())
                        // The time is written only after a successful fetch, so a failed or null
                        // fetch is tried again on the next read.
                        SmugPreferences.edit(PREF_FEATURES_TIME, System.currentTimeMillis())
                    }
                } catch (t: Throwable) {
                    SmugLog.log(t)
                } finally {
                    sRefreshing = false
                }
            }, "SmugUserFeatures.refresh")
            // The thread is a daemon, so it never keeps the VM from exiting.
            thread.isDaemon = true
            thread.start()
        }

        /**
         * Whether a node can have its own price list rather than the account's one.
         */
        fun multiplePricelistsEnabled(): Boolean = isEnabled("MultiplePricelists")

        /**
         * Whether the account sells, so its sales history is shown.
         */
        @JvmStatic
        fun salesEnabled(): Boolean = isEnabled("Sales")

        /**
         * Whether QR codes can be made for folders and galleries.
         */
        fun qrCodesEnabled(): Boolean = isEnabled("QRCodes")

        /**
         * Whether gallery statistics can be shown.
         */
        fun galleryStatsEnabled(): Boolean = isEnabled("GalleryStats")

        /**
         * Whether cameras can be connected for live upload.
         */
        fun cameraConnectionsEnabled(): Boolean = isEnabled("CameraConnections")
    }
}
