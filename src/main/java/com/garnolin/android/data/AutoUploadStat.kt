/*
 * Models one recorded auto-upload run as read back from the database. Every column except the id
 * and the start time is nullable, so a value that was never recorded stays distinct from zero or
 * false. Each exit reason pairs the integer code stored in the row with a string resource. That
 * resource is resolved only when the reason is shown, through the application's static context.
 */
package com.garnolin.android.data

import com.garnolin.android.R
import com.garnolin.android.SmugApplication

/**
 * One auto-upload run, a row of auto_upload_stats: when it started and ended, the connection and
 * charging state, what it found and did, and why it stopped.
 */
data class AutoUploadStat(
    val id: Int,
    val startTimestamp: Long,
    val endTimestamp: Long?,
    val wifi: Boolean?,
    val charging: Boolean?,
    val mediaStoreCount: Int?,
    val allUploadsCount: Int?,
    val skippedCount: Int?,
    val completedCount: Int?,
    val duplicateCount: Int?,
    val errorCount: Int?,
    val exitReason: AutoUploadExitReason?
) {
    /**
     * Why a run stopped, stored as its code in ExitReason.
     */
    enum class AutoUploadExitReason(val code: Int, private val reasonResId: Int) {
        /**
         * Rows store these codes, so changing one makes stored rows read back as another reason or
         * as none.
         */
        COMPLETED(0, R.string.autoupload_exit_completed),
        NO_ACCOUNT(1, R.string.autoupload_exit_no_account),
        NOT_CHARGING(2, R.string.autoupload_exit_not_charging),
        NO_WIFI(3, R.string.autoupload_exit_no_wifi),
        ALBUM_NOT_FOUND(4, R.string.autoupload_exit_album_not_found),
        TRIAL_ENDED(5, R.string.autoupload_exit_trial_ended),
        MEDIA_PERMISSION(6, R.string.autoupload_exit_media_permission);

        /**
         * The reason in words for the settings screen.
         */
        fun getUserFriendlyReason(): String = SmugApplication.getStaticContext().getString(reasonResId)

        companion object {
            /**
             * The reason stored under code, or null for none or an unknown code.
             */
            fun fromCode(code: Int?): AutoUploadExitReason? = values().firstOrNull { it.code == code }
        }
    }
}
