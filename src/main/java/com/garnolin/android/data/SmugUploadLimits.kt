/*
 * Keeps the account's upload limits in preferences and answers from that store. refresh fetches
 * the limits through SmugUserOperations.getUploadLimits and writes each value under its own key.
 * The getters read those keys with fallbacks, so they work before any fetch and while offline. The
 * instance fields carry one set of limits as plain values.
 */
package com.garnolin.android.data

import com.garnolin.android.api.SmugUserOperations
import com.garnolin.android.utils.SmugLog

/**
 * What the account may upload (UserUploadLimits): the largest image, RAW and video files, the
 * longest video in seconds, and the accepted file extensions of each kind as comma lists. The
 * last values fetched are kept in the preferences, so the auto-upload scan can use them offline.
 */
class SmugUploadLimits {
    var imageMaxSize: Long = 0
    var rawMaxSize: Long = 0
    var videoMaxSize: Long = 0
    var videoMaxDuration: Long = 0
    var imageFileTypes: String = ""
    var rawFileTypes: String = ""
    var sidecarFileTypes: String = ""
    var videoFileTypes: String = ""

    companion object {
        private const val PREF_IMAGE_MAX_SIZE = "upload.limits.image.max.size"
        private const val PREF_RAW_MAX_SIZE = "upload.limits.raw.max.size"
        private const val PREF_VIDEO_MAX_SIZE = "upload.limits.video.max.size"
        private const val PREF_VIDEO_MAX_DURATION = "upload.limits.video.max.duration"
        private const val PREF_IMAGE_FILE_TYPES = "upload.limits.image.file.types"
        private const val PREF_RAW_FILE_TYPES = "upload.limits.raw.file.types"
        private const val PREF_SIDECAR_FILE_TYPES = "upload.limits.sidecar.file.types"
        private const val PREF_VIDEO_FILE_TYPES = "upload.limits.video.file.types"

        /**
         * Used until the limits were fetched once.
         */
        private const val DEFAULT_IMAGE_FILE_TYPES = "jpg,jpeg,png,gif,heic,heif"
        private const val DEFAULT_MAX_VIDEO_DURATION_SECONDS = 20 * 60L

        /**
         * Fetches the account's limits and keeps them; a failed fetch keeps the earlier ones.
         */
        fun refresh(account: SmugAccount) {
            try {
                // A null result returns before any key is written, so the earlier values stay.
                val limits = SmugUserOperations.getUploadLimits(account) ?: return
                SmugPreferences.edit(PREF_IMAGE_MAX_SIZE, limits.imageMaxSize)
                SmugPreferences.edit(PREF_RAW_MAX_SIZE, limits.rawMaxSize)
                SmugPreferences.edit(PREF_VIDEO_MAX_SIZE, limits.videoMaxSize)
                SmugPreferences.edit(PREF_VIDEO_MAX_DURATION, limits.videoMaxDuration)
                // Trailing commas are dropped, so "jpg,png," is stored as "jpg,png".
                SmugPreferences.edit(PREF_IMAGE_FILE_TYPES, limits.imageFileTypes.trimEnd(','))
                SmugPreferences.edit(PREF_RAW_FILE_TYPES, limits.rawFileTypes.trimEnd(','))
                SmugPreferences.edit(PREF_SIDECAR_FILE_TYPES, limits.sidecarFileTypes.trimEnd(','))
                SmugPreferences.edit(PREF_VIDEO_FILE_TYPES, limits.videoFileTypes.trimEnd(','))
            } catch (t: Throwable) {
                // Any thrown error is logged, and keys already written by then keep their new
                // values.
                SmugLog.log(t)
            }
        }

        fun getImageFileTypes(): String =
            SmugPreferences.getString(PREF_IMAGE_FILE_TYPES, DEFAULT_IMAGE_FILE_TYPES).ifEmpty { DEFAULT_IMAGE_FILE_TYPES }

        /**
         * Stays empty until a fetch supplies RAW types, and rawSupport reads empty as no RAW
         * support.
         */
        fun getRawFileTypes(): String = SmugPreferences.getString(PREF_RAW_FILE_TYPES, "")

        /**
         * Empty when the account has no sidecar types or nothing has been fetched yet.
         */
        fun getSidecarFileTypes(): String = SmugPreferences.getString(PREF_SIDECAR_FILE_TYPES, "")

        /**
         * The longest video accepted, in seconds.
         */
        fun getMaxVideoDuration(): Long {
            val duration = SmugPreferences.getLong(PREF_VIDEO_MAX_DURATION, 0L)
            // Zero or a negative value falls back to 20 * 60 = 1200 seconds.
            return if (duration > 0) duration else DEFAULT_MAX_VIDEO_DURATION_SECONDS
        }

        /**
         * Whether the account accepts RAW files at all.
         */
        fun rawSupport(): Boolean = getRawFileTypes().isNotEmpty()
    }
}
