/*
 * Adds three upload_history columns, each through SmugMigrationColumns.addColumnIfMissing, and
 * creates the stories table if it is absent, for a version-23 file opened at 24 or later.
 */
package com.garnolin.android.data;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Schema 23 to 24: tagging state of uploaded images in the upload history, and the stories table
 * (StoriesDataMediator's, as createAllTables makes it) for files that lack it.
 */
class SmugDatabase_AutoMigration_23_24_Impl extends Migration {
  public SmugDatabase_AutoMigration_23_24_Impl() {
    super(23, 24);
  }

  @Override
  public void migrate(@NonNull SupportSQLiteDatabase database) {
    // DEFAULT 0 gives rows already in the table 0 rather than null in the new column.
    SmugMigrationColumns.addColumnIfMissing(database, "upload_history", "MLStatus", "INTEGER DEFAULT 0");
    SmugMigrationColumns.addColumnIfMissing(database, "upload_history", "MLRetries", "INTEGER DEFAULT 0");
    SmugMigrationColumns.addColumnIfMissing(database, "upload_history", "MLDateUploaded", "INTEGER DEFAULT 0");
    // _id is declared INTEGER PRIMARY KEY without NOT NULL, which SQLite treats as an alias of the
    // rowid, so inserting null there assigns a new id.
    database.execSQL("CREATE TABLE IF NOT EXISTS `stories` (`_id` INTEGER PRIMARY KEY, `StoryKey` TEXT, `NickName` TEXT, `SequenceInParent` INTEGER, `Title` TEXT, `Description` TEXT, `DateCreated` TEXT, `DateEdited` TEXT, `HighlightImage` TEXT, `WebUri` TEXT, `DraftContent` TEXT, `Content` TEXT)");
  }
}
