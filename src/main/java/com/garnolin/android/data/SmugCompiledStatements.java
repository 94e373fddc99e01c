/*
 * Caches two compiled SELECT EXISTS statements for the nodes table in static fields, tied to the
 * connection they were compiled on. Each getter first runs forConnection, which drops both
 * statements if the connection object has changed or is closed, and then compiles lazily. Both
 * getters lock the class, so the swap and the compile never interleave. The returned statement is
 * shared, so a caller must bind every argument before each run.
 */
package com.garnolin.android.data;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * The nodes existence checks, compiled once per connection and reused. A different connection
 * (for example after the database was reopened) compiles them again.
 */
final class SmugCompiledStatements {

    private static final String EXISTENCE_QUERY = "SELECT EXISTS(SELECT 1 FROM nodes WHERE ParentURI=? AND NodeType=? LIMIT 1);";
    private static final String IMAGE_EXISTENCE_QUERY = "SELECT EXISTS(SELECT 1 FROM nodes WHERE ParentURI=? AND NodeType IN (?,?) LIMIT 1);";

    /**
     * Compared by identity, so another wrapper object over the same file counts as a new
     * connection.
     */
    private static SupportSQLiteDatabase sDatabase;
    private static SupportSQLiteStatement sCheckExistenceStatement;
    private static SupportSQLiteStatement sCheckImageExistenceStatement;

    private SmugCompiledStatements() {
    }

    /**
     * Binds ParentURI (1) and NodeType (2); yields 1 when such a node row exists.
     */
    static synchronized SupportSQLiteStatement getCheckExistenceStatement(SupportSQLiteDatabase db) {
        forConnection(db);
        if (sCheckExistenceStatement == null) {
            sCheckExistenceStatement = db.compileStatement(EXISTENCE_QUERY);
        }
        return sCheckExistenceStatement;
    }

    /**
     * Binds ParentURI (1) and the two image node types (2, 3); yields 1 when such a row exists.
     */
    static synchronized SupportSQLiteStatement getCheckImageExistenceStatement(SupportSQLiteDatabase db) {
        forConnection(db);
        if (sCheckImageExistenceStatement == null) {
            sCheckImageExistenceStatement = db.compileStatement(IMAGE_EXISTENCE_QUERY);
        }
        return sCheckImageExistenceStatement;
    }

    private static void forConnection(SupportSQLiteDatabase db) {
        // For example, after a reopen the new db object differs, so both statements are cleared
        // and the next getter call compiles fresh ones on it.
        if (sDatabase != db || !db.isOpen()) {
            sDatabase = db;
            sCheckExistenceStatement = null;
            sCheckImageExistenceStatement = null;
        }
    }
}
