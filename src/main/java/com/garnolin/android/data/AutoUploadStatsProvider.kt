/*
 * Reads every auto-upload run from the auto_upload_stats table into AutoUploadStat values through
 * a single shared instance. The index-based reads depend on the query's column order. NULL columns
 * are kept as null rather than read as zero.
 */
package com.garnolin.android.data

import android.database.Cursor
import com.garnolin.android.utils.SmugLog

/**
 * Reads the recorded auto-upload runs (auto_upload_stats).
 */
class AutoUploadStatsProvider private constructor() {

    /**
     * Every recorded run, newest first. Errors are logged and give the runs read so far.
     */
    fun getAllAutoUploadStats(): List<AutoUploadStat> {
        val stats = ArrayList<AutoUploadStat>()
        var cursor: Cursor? = null
        try {
            cursor = SMDataMediator.getDbInstance().query(
                "SELECT _id, StartTime, EndTimestamp, Wifi, Charging, MediaStoreCount, AllUploadsCount, " +
                    "SkippedCount, CompletedCount, DuplicateCount, ErrorCount, ExitReason " +
                    "FROM auto_upload_stats ORDER BY StartTime DESC"
            )
            // Any nonzero Wifi or Charging value reads as true. Counts are narrowed from long to
            // Int, and an unknown ExitReason code becomes null.
            while (cursor.moveToNext()) {
                stats.add(
                    AutoUploadStat(
                        cursor.getInt(0),
                        cursor.getLong(1),
                        cursor.longOrNull(2),
                        cursor.longOrNull(3)?.let { it != 0L },
                        cursor.longOrNull(4)?.let { it != 0L },
                        cursor.longOrNull(5)?.toInt(),
                        cursor.longOrNull(6)?.toInt(),
                        cursor.longOrNull(7)?.toInt(),
                        cursor.longOrNull(8)?.toInt(),
                        cursor.longOrNull(9)?.toInt(),
                        cursor.longOrNull(10)?.toInt(),
                        AutoUploadStat.AutoUploadExitReason.fromCode(cursor.longOrNull(11)?.toInt())
                    )
                )
            }
        } catch (t: Throwable) {
            // A failure part way leaves the rows already added in stats, so the caller gets a
            // partial list rather than an exception.
            SmugLog.log(t)
        } finally {
            cursor?.close()
        }
        return stats
    }

    /**
     * Cursor.getLong has no null result, so isNull is checked first.
     */
    private fun Cursor.longOrNull(column: Int): Long? = if (isNull(column)) null else getLong(column)

    companion object {
        private val sInstance = AutoUploadStatsProvider()

        fun getInstance(): AutoUploadStatsProvider = sInstance
    }
}
