/*
 * Provides the one helper the migrations share for adding a column without failing when it already
 * exists.
 */
package com.garnolin.android.data;

import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Shared step of the auto migrations: adds a column only when the table lacks it, so a step can
 * run on files whose earlier history differs without failing on a duplicate column.
 */
final class SmugMigrationColumns {

    private SmugMigrationColumns() {
    }

    /**
     * Runs "ALTER TABLE `table` ADD COLUMN `column` definition" unless the column exists.
     */
    static void addColumnIfMissing(SupportSQLiteDatabase database, String table, String column, String definition) {
        boolean exists = false;
        Cursor cursor = database.query("PRAGMA table_info(`" + table + "`)");
        try {
            int nameIndex = cursor.getColumnIndex("name");
            while (cursor.moveToNext()) {
                if (column.equals(cursor.getString(nameIndex))) {
                    exists = true;
                    break;
                }
            }
        } finally {
            cursor.close();
        }
        if (!exists) {
            // The definition is appended as given, so it must carry the type and any default, for
            // example "INTEGER NOT NULL DEFAULT 0".
            database.execSQL("ALTER TABLE `" + table + "` ADD COLUMN `" + column + "` " + definition);
        }
    }
}
