/*
 * Creates the auto_upload_stats table for a version-22 file opened at 23 or later. IF NOT EXISTS
 * leaves a file that already has the table untouched. Only _id is NOT NULL, so every counter
 * column may hold null.
 */
package com.garnolin.android.data;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Schema 22 to 23: statistics of auto-upload runs.
 */
class SmugDatabase_AutoMigration_22_23_Impl extends Migration {
  public SmugDatabase_AutoMigration_22_23_Impl() {
    super(22, 23);
  }

  @Override
  public void migrate(@NonNull SupportSQLiteDatabase database) {
    database.execSQL("CREATE TABLE IF NOT EXISTS `auto_upload_stats` (`_id` INTEGER NOT NULL, `StartTime` INTEGER, `EndTimestamp` INTEGER, `Wifi` INTEGER, `Charging` INTEGER, `MediaStoreCount` INTEGER, `AllUploadsCount` INTEGER, `SkippedCount` INTEGER, `CompletedCount` INTEGER, `DuplicateCount` INTEGER, `ErrorCount` INTEGER, `ExitReason` INTEGER, PRIMARY KEY(`_id`))");
  }
}
