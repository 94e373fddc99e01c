/*
 * Adds ShowCoverImage (INTEGER) and CoverImageUri (TEXT) to albums through
 * SmugMigrationColumns.addColumnIfMissing, for a version-20 file opened at 21 or later.
 */
package com.garnolin.android.data;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Schema 20 to 21: album cover images.
 */
class SmugDatabase_AutoMigration_20_21_Impl extends Migration {
  public SmugDatabase_AutoMigration_20_21_Impl() {
    super(20, 21);
  }

  @Override
  public void migrate(@NonNull SupportSQLiteDatabase database) {
    SmugMigrationColumns.addColumnIfMissing(database, "albums", "ShowCoverImage", "INTEGER");
    SmugMigrationColumns.addColumnIfMissing(database, "albums", "CoverImageUri", "TEXT");
  }
}
