/*
 * Gives the app one Room database instance, built lazily with double-checked locking, and exposes
 * its two DAOs. Besides Room's own connection, it can open one plain SQLiteDatabase on the same
 * file. That plain connection is reused while it stays open and is opened again after
 * internalCloseDb.
 */
package com.garnolin.android.data

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import androidx.room.Room
import androidx.room.RoomDatabase
import com.garnolin.android.data.daos.MLImageDAO
import com.garnolin.android.data.daos.UserDAO

/**
 * The app's Room database. Its concrete form, SmugDatabase_Impl, owns the schema (version 24) and
 * the auto migrations from version 18; Room finds it by name when the database is built.
 */
abstract class SmugDatabase : RoomDatabase() {

    abstract fun mlImageDAO(): MLImageDAO

    abstract fun userDAO(): UserDAO

    /**
     * The plain connection handed to DatabaseManager, opened on the same file as Room's.
     */
    private var mLegacyDatabase: SQLiteDatabase? = null

    /**
     * Opens (once) a plain read/write connection to the database file for DatabaseManager. Room's
     * own helper is opened first, so the file is created and migrated before it is used.
     */
    @Synchronized
    fun internalGetWritableDatabase(): SQLiteDatabase {
        val current = mLegacyDatabase
        if (current != null && current.isOpen) {
            return current
        }
        // Opening Room's helper first creates or migrates the file. Without this step,
        // OPEN_READWRITE, which lacks CREATE_IF_NECESSARY, would throw on a file that does not
        // exist yet.
        val path = openHelper.writableDatabase.path
        val opened = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE)
        mLegacyDatabase = opened
        return opened
    }

    /**
     * Closes the connection opened by internalGetWritableDatabase; Room's own stays open.
     */
    @Synchronized
    fun internalCloseDb() {
        mLegacyDatabase?.close()
        mLegacyDatabase = null
    }

    companion object {
        private const val DATABASE_NAME = "garnolin.db"

        /**
         * Volatile, so the unlocked first read in getInstance sees an instance fully built by
         * another thread.
         */
        @Volatile
        private var sInstance: SmugDatabase? = null

        /**
         * The single database of the app, built on first use.
         */
        fun getInstance(context: Context): SmugDatabase {
            return sInstance ?: synchronized(this) {
                // Checked again inside the lock, so two threads racing past the first null check
                // still build only one database. Using applicationContext keeps the singleton from
                // holding an Activity.
                sInstance ?: Room.databaseBuilder(context.applicationContext, SmugDatabase::class.java, DATABASE_NAME)
                    .build()
                    .also { sInstance = it }
            }
        }
    }
}
