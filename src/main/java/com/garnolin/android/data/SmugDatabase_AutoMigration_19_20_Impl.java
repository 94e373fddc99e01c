/*
 * Adds TemplateUri to albums and DefaultTemplateUri to users, both as TEXT through
 * SmugMigrationColumns.addColumnIfMissing. Room runs this step on a version-19 file opened at 20
 * or later.
 */
package com.garnolin.android.data;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Schema 19 to 20: gallery style templates of albums and the user's default one.
 */
class SmugDatabase_AutoMigration_19_20_Impl extends Migration {
  public SmugDatabase_AutoMigration_19_20_Impl() {
    super(19, 20);
  }

  @Override
  public void migrate(@NonNull SupportSQLiteDatabase database) {
    SmugMigrationColumns.addColumnIfMissing(database, "albums", "TemplateUri", "TEXT");
    SmugMigrationColumns.addColumnIfMissing(database, "users", "DefaultTemplateUri", "TEXT");
  }
}
