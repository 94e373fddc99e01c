/*
 * Adds Email (TEXT) to users and four image columns through
 * SmugMigrationColumns.addColumnIfMissing: DateTimeOriginal, DateTimeUploaded and ImageKey as
 * TEXT, and HasRaw as INTEGER. Room runs this step on a version-21 file opened at 22 or later.
 */
package com.garnolin.android.data;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Schema 21 to 22: the user's email and the image dates, key and RAW flag.
 */
class SmugDatabase_AutoMigration_21_22_Impl extends Migration {
  public SmugDatabase_AutoMigration_21_22_Impl() {
    super(21, 22);
  }

  @Override
  public void migrate(@NonNull SupportSQLiteDatabase database) {
    SmugMigrationColumns.addColumnIfMissing(database, "users", "Email", "TEXT");
    SmugMigrationColumns.addColumnIfMissing(database, "images", "DateTimeOriginal", "TEXT");
    SmugMigrationColumns.addColumnIfMissing(database, "images", "DateTimeUploaded", "TEXT");
    SmugMigrationColumns.addColumnIfMissing(database, "images", "ImageKey", "TEXT");
    SmugMigrationColumns.addColumnIfMissing(database, "images", "HasRaw", "INTEGER");
  }
}
