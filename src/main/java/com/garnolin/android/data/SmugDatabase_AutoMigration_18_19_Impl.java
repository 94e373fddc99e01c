/*
 * Adds CanBuy and CanShare to albums and CanBuy to images, each as INTEGER through
 * SmugMigrationColumns.addColumnIfMissing. Room runs this step when a version-18 file is opened at
 * 19 or later.
 */
package com.garnolin.android.data;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Schema 18 to 19: purchase and sharing flags on albums and images.
 */
class SmugDatabase_AutoMigration_18_19_Impl extends Migration {
  public SmugDatabase_AutoMigration_18_19_Impl() {
    super(18, 19);
  }

  @Override
  public void migrate(@NonNull SupportSQLiteDatabase database) {
    SmugMigrationColumns.addColumnIfMissing(database, "albums", "CanBuy", "INTEGER");
    SmugMigrationColumns.addColumnIfMissing(database, "albums", "CanShare", "INTEGER");
    SmugMigrationColumns.addColumnIfMissing(database, "images", "CanBuy", "INTEGER");
  }
}
