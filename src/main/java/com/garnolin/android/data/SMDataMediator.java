/*
 * Caches API resources in the SQLite "nodes" table and an in-memory pending map. It also gives
 * subclasses helpers to read, write, update and delete reference rows, run on a single database
 * thread. writeResourcesToDB places resources in sUnsavedResourceMap with per-parent counts and
 * schedules writeCachedResourceBatch 150 ms later, which moves up to 15 at a time into the
 * database by deleting old rows, doing multi-row inserts, then clearing them from the map.
 * getResourcesOfType reads the map and the database under the same lock and falls back to the
 * network when both are empty. Futures of the async helpers and scheduled batches are tracked in
 * sDBFutures, and weak-reference listener lists carry change notifications.
 */
package com.garnolin.android.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Process;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteQueryBuilder;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.garnolin.android.SmugApplication;
import com.garnolin.android.api.SmugAPIHelper;
import com.garnolin.android.api.SmugImageOperations;
import com.garnolin.android.api.SmugNodeOperations;
import com.garnolin.android.utils.SmugLog;
import com.garnolin.api.APIResource;
import com.garnolin.api.APIUri;
import com.garnolin.api.Logging;
import com.garnolin.api.resource.Resource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Abstract base for per-table mediators: subclasses supply reference add, remove and update
 * operations and use the protected static helpers, which run database work on the shared executors
 * below. All state is static, so every subclass instance shares one pending map, one future set
 * and one listener registry.
 */
public abstract class SMDataMediator {

    /**
     * Delay between a batch write request and the batch run; also the retry delay when the batch
     * writer finds other tasks pending or the lock busy.
     */
    private static final int DB_BATCH_FREQ_MILLIS = 150;
    private static final boolean DEFAULT_SAVE_RESOURCES_TO_DB = false;
    /**
     * Upper bound on "?" placeholders in one "Uri IN (...)" delete clause built by
     * deleteResourcesFromDb.
     */
    private static final int MAX_DELETE_BATCH_SIZE = 100;
    /**
     * Rows per multi-row INSERT in writeResourcesToDBAsync3; a statement of exactly this size is
     * cached in MAX_INSERT_PREPARED_STATEMENT for reuse.
     */
    private static final int MAX_INSERT_BATCH_SIZE = 100;
    /**
     * Maximum resources moved from sUnsavedResourceMap to the database by one
     * writeCachedResourceBatch run; for example 40 pending resources take three runs of 15, 15 and
     * 10.
     */
    private static final int MAX_RESOURCE_BATCH_SIZE = 15;
    /**
     * Local property key under which each pending resource records its parent URI string, so batch
     * writes, cache lookups and map cleanup can recover the parent without a separate argument.
     */
    private static final String MEDIATOR_PARENT_URI_STRING_KEY = "__mediatorParentUriString";
    /**
     * Column indexes into cursors built from SELECT_COLUMNS; they must follow that array's order
     * of Uri, NodeType, NodeData.
     */
    private static final int NODE_DATA_COL = 2;
    private static final int NODE_TYPE_COL = 1;
    private static final int NODE_URI_COL = 0;
    /**
     * Selection used by dbGetResourcesOfType; the first argument is the parent URI string, the
     * second the type locator name.
     */
    private static final String SELECT_QUERY = "ParentURI = ? AND NodeType = ?";

    /**
     * Single-row insert used by writeResourcesToDBAsync2; its five placeholders are bound in this
     * column order.
     */
    private static final String insertStatement = "INSERT INTO nodes(Uri,NodeTimestamp,ParentURI,NodeType,NodeData) VALUES(?, ?, ?, ?, ?)";

    /**
     * Listener lists hold weak references so a listener that is otherwise unreachable can be
     * collected; add and remove replace the list rather than changing it in place, under
     * sListenerLock.
     */
    static List<WeakReference<ReferenceListener>> mReferenceListeners = new ArrayList<WeakReference<ReferenceListener>>();

    static List<WeakReference<PhotoStreamListener>> mPhotoStreamListeners = new ArrayList<WeakReference<PhotoStreamListener>>();

    /**
     * Guards binding and running of the shared compiled existence statements, whose bindings
     * persist between calls.
     */
    private static final Object sCheckExistenceLock = new Object();
    private static final Object sListenerLock = new Object();
    /**
     * One thread runs every task submitted here, so queued writes, deletes and updates run in
     * submission order and never overlap each other.
     */
    private static final ExecutorService sDBExecutorService = Executors.newSingleThreadExecutor();
    /**
     * Resources waiting to be written, keyed by URI string; insertion order lets each batch take
     * the oldest entries first, and a repeated URI replaces the object while keeping its place.
     */
    private static final Map<String,Resource> sUnsavedResourceMap = new LinkedHashMap<String, Resource>();
    /**
     * Pending counts under two kinds of key: the bare parent URI string for all types, and parent
     * URI + "." + type locator name per type. Keys are removed once their count falls to zero or
     * below.
     */
    private static final Map<String,Integer> sUnsavedResourceParentCountMap = new HashMap<String,Integer>();
    /**
     * Guards both pending maps; writeCachedResourceBatch holds it for the whole of its database
     * write.
     */
    private static final ReentrantLock sUnsavedResourceLock = new ReentrantLock();
    /**
     * Timer thread that runs sStoreNextResourceBatch after DB_BATCH_FREQ_MILLIS.
     */
    private static final ScheduledExecutorService sExecutorService = Executors.newSingleThreadScheduledExecutor();
    /**
     * Shared task scheduled by scheduleResourceBatchWrite; each run may schedule another until the
     * pending map drains.
     */
    private static final Callable<Boolean> sStoreNextResourceBatch = new Callable<Boolean>() {
        @Override
        public Boolean call() {
            return SMDataMediator.writeCachedResourceBatch();
        }
    };
    /**
     * Futures of tracked database tasks and scheduled batches, guarded by their own monitor and
     * pruned of finished entries by cleanCompletedTasks.
     */
    private static final Set<Future> sDBFutures = new HashSet<Future>();

    /**
     * Columns read by dbGetResourcesOfType; the NODE_*_COL indexes depend on this order.
     */
    private static final String[] SELECT_COLUMNS = { "Uri", "NodeType", "NodeData" };

    /**
     * Writes one reference row; callers count a negative return as a failed row and any other
     * value as written.
     */
    protected interface SingleResourceRefInserter {
        public int addSingleRef(SupportSQLiteDatabase db, SmugResourceReference resourceRef);
    }

    /**
     * Builds one reference from the cursor's current row; it must leave the cursor where it is,
     * since the caller advances it.
     */
    protected interface SingleResourceRefFromCursor {
        public SmugResourceReference constructResourceRef(Cursor cursor);
    }

    public abstract String[] getCompareColumns();
    public abstract void addReference(SmugResourceReference ref);
    public abstract void addReferences(List<SmugResourceReference> refs);
    public abstract void removeReference(SmugResourceReference ref);
    public abstract void updateProperty(SmugResourceReference ref, String propertyName,
            Object value);
    public abstract void removeProperty(SmugResourceReference ref, String propertyName);

    /**
     * Multi-row insert compiled for exactly MAX_INSERT_BATCH_SIZE rows, kept after its first build
     * so later full batches skip recompiling.
     */
    private static SupportSQLiteStatement MAX_INSERT_PREPARED_STATEMENT = null;
    /**
     * SQLite version parts, -1 until isSqliteBuildAtLeast first queries the engine; after that
     * they stay fixed for the process.
     */
    private static int SQLITE_MAJOR_VNUM = -1;
    private static int SQLITE_MINOR_VNUM = -1;
    private static int SQLITE_BUILD_VNUM = -1;

    protected SMDataMediator() {
        // no-op
    }

    /**
     * Builds a reference holding only the resource's type and its "Uri" string; Asset resources
     * become Image references, and a null resource gives null.
     */
    public SmugResourceReference convertResourceToReference(Resource resource) {
        if (resource == null) return null;
        SmugResourceReference temp =
                new SmugResourceReference(
                        resource.getResourceType() == Resource.Type.Asset ?
                                Resource.Type.Image : resource.getResourceType());
        temp.putString("Uri", resource.getUri().uriString());
        return temp;
    }

    /**
     * Example: 42 gives "_id = '42'"; the value is written into the SQL text rather than bound.
     */
    protected static String idColumnWhereClause(int idValue) {
        return "_id = '" + idValue + "'";
    }

    /**
     * Runs a builder query with no bind arguments, so selectionWhere must carry its own values.
     * Each row goes through refCreator in cursor order; no rows give an empty list, and an
     * exception is logged and returns the rows collected before it. The cursor is closed in every
     * case.
     */
    protected static List<SmugResourceReference> getResourceRefsFromDb(final String tableName,
            final String[] columns, final String selectionWhere, final String sortOrder,
            final SingleResourceRefFromCursor refCreator) {
        List<SmugResourceReference> returnedRefs = new ArrayList<SmugResourceReference>();

        Cursor cursor = null;
        try {
            cursor = getDbInstance().query(SupportSQLiteQueryBuilder.builder(tableName)
                    .columns(columns)
                    .selection(selectionWhere, null)
                    .orderBy(sortOrder)
                    .create()
            );
            if (cursor != null && cursor.moveToFirst()) {
                returnedRefs = new ArrayList<SmugResourceReference>(cursor.getCount());
                do {
                    SmugResourceReference constructedRef = refCreator.constructResourceRef(cursor);
                    returnedRefs.add(constructedRef);
                } while (cursor.moveToNext());
            }
        } catch (Throwable t) {
            SmugLog.log(t);
        } finally {
            if (cursor != null) cursor.close();
        }

        return returnedRefs;
    }


    /**
     * Passes the string and args to SupportSQLiteDatabase.query(String, Object[]), which runs it
     * as a whole SQL statement, so the first argument must be a complete SELECT rather than a bare
     * WHERE clause. Rows, errors and cursor closing are handled as in the other overload.
     */
    protected static List<SmugResourceReference> getResourceRefsFromDb(final String sqlWhereClause,
            final String[] args, final SingleResourceRefFromCursor refCreator) {
        List<SmugResourceReference> returnedRefs = new ArrayList<SmugResourceReference>();

        Cursor cursor = null;
        try {
            cursor = getDbInstance().query(sqlWhereClause, args);
            if (cursor != null && cursor.moveToFirst()) {
                returnedRefs = new ArrayList<SmugResourceReference>(cursor.getCount());
                do {
                    SmugResourceReference constructedRef = refCreator.constructResourceRef(cursor);
                    returnedRefs.add(constructedRef);
                } while (cursor.moveToNext());
            }
        } catch (Throwable t) {
            SmugLog.log(t);
        } finally {
            if (cursor != null) cursor.close();
        }

        return returnedRefs;
    }

    /**
     * Queues a task that inserts every reference through refInserter inside one non-exclusive
     * transaction. Negative inserter results are counted and reported by a fatal log, but the
     * transaction is still committed; only a thrown error rolls it back and makes the future yield
     * false.
     */
    protected static Future<Boolean> writeResourceRefsToDbAsync(
            final List<SmugResourceReference> resourceRefs,
            final SingleResourceRefInserter refInserter) {
        Future<Boolean> future = sDBExecutorService.submit(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                SupportSQLiteDatabase db = null;
                try {
                    db = getDbInstance();
                    db.beginTransactionNonExclusive();

                    int numRowsToInsert = 0;
                    int numRowsInserted = 0;
                    for (SmugResourceReference resourceRef : resourceRefs) {
                        numRowsToInsert++;
                        int returnedRow = refInserter.addSingleRef(db, resourceRef);
                        if (returnedRow >= 0) numRowsInserted++;
                    }
                    // Example: 5 references with one inserter call returning -1 give "only wrote 4
                    // of 5 rows".
                    if (numRowsToInsert > numRowsInserted) {
                        SmugLog.logFatal(new Throwable(
                                "writeResourceRefsToDbAsync only wrote " + numRowsInserted
                                        + " of " + numRowsToInsert + " rows"));
                    }

                    db.setTransactionSuccessful();
                } catch (Throwable t) {
                    SmugLog.log(t);
                    return false;
                } finally {
                    // endTransaction commits only if setTransactionSuccessful was reached; after
                    // an exception it rolls back every row this task inserted.
                    if (db != null) db.endTransaction();
                }
                return true;
            }
        });

        // Tracking the future lets writeCachedResourceBatch see this task as pending and defer
        // until it finishes.
        synchronized (sDBFutures) {
            sDBFutures.add(future);
        }
        return future;
    }

    /**
     * Blocking form: waits through resultFromFuture and logs the elapsed time. Returns false if
     * the task failed, yielded false, or the wait gave up after an interrupt.
     */
    protected static boolean writeResourceRefsToDb(final String logTag,
            final List<SmugResourceReference> resourceRefs,
            final SingleResourceRefInserter refInserter) {
        long timeStart = System.currentTimeMillis();
        Future<Boolean> future = writeResourceRefsToDbAsync(resourceRefs, refInserter);
        Boolean result = resultFromFuture(future, false);
        long timeInMillis = System.currentTimeMillis() - timeStart;
        Logging.logMessage(Logging.TIMING, Logging.TRACE, "{0}: completed writeResourceRefsToDb for " +
                "{1} resources in {2}ms. (result={3})",
                logTag,
                Integer.toString(resourceRefs.size()),
                Long.toString(timeInMillis),
                result == null ? "null" : result.toString());
        return result != null && result.booleanValue();
    }

    /**
     * Queues a single insert with no transaction of its own; an exception inside refInserter is
     * logged and the future yields -1. logTag is not read inside the task.
     */
    protected static Future<Integer> writeResourceRefToDbAsync(final String logTag,
            final SmugResourceReference resourceRef,
            final SingleResourceRefInserter refInserter) {
        Future<Integer> future = sDBExecutorService.submit(new Callable<Integer>() {
            @Override
            public Integer call() {
                try {
                    int result = refInserter.addSingleRef(getDbInstance(), resourceRef);
                    return result;
                } catch (Throwable t) {
                    SmugLog.log(t);
                    return -1;
                }
            }
        });

        synchronized (sDBFutures) {
            sDBFutures.add(future);
        }
        return future;
    }

    /**
     * Blocks for the insert result; -1 covers a failed insert, an inserter error and a wait that
     * gave up.
     */
    protected static int writeResourceRefToDb(final String logTag,
            final SmugResourceReference resourceRef, final SingleResourceRefInserter refInserter) {
        Future<Integer> future = writeResourceRefToDbAsync(logTag, resourceRef, refInserter);
        Integer result = resultFromFuture(future, -1);
        return result == null ? -1 : result.intValue();
    }

    /**
     * Queues a delete whose future yields true only when at least one row was removed; zero
     * matches and errors both yield false.
     */
    protected static Future<Boolean> deleteResourceRefsFromDbAsync(final String logTag,
            final String tableName, final String sqlWhereClause, final String[] args) {
        Future<Boolean> future = sDBExecutorService.submit(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                try {
                    return getDbInstance().delete(
                            tableName,
                            sqlWhereClause,
                            args
                    ) > 0;
                } catch (Throwable t) {
                    SmugLog.log(t);
                    return false;
                }
            }
        });

        synchronized (sDBFutures) {
            sDBFutures.add(future);
        }
        return future;
    }

    /**
     * Blocking delete with timing log; a false result can mean either that nothing matched or that
     * the delete failed, since the task folds both into false.
     */
    protected static boolean deleteResourceRefsFromDb(final String logTag,
            final String tableName, final String sqlWhereClause, final String[] args) {
        long timeStart = System.currentTimeMillis();
        Future<Boolean> future = deleteResourceRefsFromDbAsync(logTag, tableName, sqlWhereClause,
                args);
        Boolean result = resultFromFuture(future, false);
        long timeInMillis = System.currentTimeMillis() - timeStart;
        Logging.logMessage(Logging.TIMING, Logging.TRACE,
                "{0}: completed deleteResourceRefsFromDb in {1}ms. (result={2}).",
                logTag,
                Long.toString(timeInMillis),
                result == null ? "null" : result.toString());
        return result != null && result;
    }

    /**
     * Runs the SQL directly on the calling thread instead of the database executor, so it is not
     * ordered with queued tasks; returns false only when execSQL throws.
     */
    protected static boolean deleteFromDb(final String sql) {
        try {
            getDbInstance().execSQL(sql);
            return true;
        } catch (Throwable t) {
            SmugLog.log(t);
            return false;
        }
    }

    /**
     * The task yields true only when at
     * least one row changed.
     */
    protected static Future<Boolean> updateResourceRefDataAsync(final String tableName,
            final ContentValues contentValues,
            final String sqlWhereClause, final String[] args) {
        // Errors are logged and yield FALSE, the same as an update that matched nothing;
        // CONFLICT_NONE adds no conflict clause to the update.
        Future<Boolean> future = sDBExecutorService.submit(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                try {
                    boolean result = getDbInstance().update(
                            tableName,
                            SQLiteDatabase.CONFLICT_NONE,
                            contentValues,
                            sqlWhereClause,
                            args
                    ) > 0;
                    return result ? Boolean.TRUE : Boolean.FALSE;
                } catch (Throwable t) {
                    SmugLog.log(t);
                }
                return Boolean.FALSE;
            }
        });

        synchronized (sDBFutures) {
            sDBFutures.add(future);
        }
        return future;
    }

    /**
     * Blocking update with timing log; returns true only when the task reports at least one
     * changed row.
     */
    protected static boolean updateResourceRefData(final String logTag,
            final String tableName, final ContentValues contentValues,
            final String sqlWhereClause, final String[] args) {
        long timeStart = System.currentTimeMillis();
        Future<Boolean> future = updateResourceRefDataAsync(tableName, contentValues,
                sqlWhereClause, args);
        Boolean result = resultFromFuture(future, false);
        long timeInMillis = System.currentTimeMillis() - timeStart;
        Logging.logMessage(Logging.TIMING, Logging.TRACE,
                "{0}: completed updateResourceRefData in {1}ms. (result={2}).",
                logTag,
                Long.toString(timeInMillis),
                result == null ? "null" : result.toString());
        return result != null && result;
    }

    // Returns null if the task failed or could not be completed in time.
    private static <T> T resultFromFuture(Future<T> future, T defaultReturn) {
        // Waits without limit at first; if that wait is interrupted, it waits up to 500 ms more.
        // Any exception, whether a task error, that timeout or a second interrupt, is logged and
        // gives null, while a task finishing with a null value gives defaultReturn.
        boolean completedAfterInterrupt = false;
        T result;
        try {
            try {
                result = future.get();
            } catch (InterruptedException ie) {
                Logging.logMessage(Logging.ROOT, "SMDataMediator", "resultFromFuture()", Logging.INFO,
                        "InterruptedException in resultFromFuture; waiting up to 500ms to complete task...");
                result = future.get(500, TimeUnit.MILLISECONDS);
                completedAfterInterrupt = true;
            }
        } catch (Exception e) {
            SmugLog.log(e);
            return null;
        }
        try {
            // Finished tasks are pruned only after an uninterrupted wait; the interrupted path
            // only logs.
            if (completedAfterInterrupt) {
                Logging.logMessage(Logging.ROOT, "SMDataMediator", "resultFromFuture()", Logging.INFO,
                        ".. task completed successfully!");
            } else {
                cleanCompletedTasks();
            }
        } catch (Exception e) {
            SmugLog.log(e);
        }
        if (result == null) return defaultReturn;
        return result;
    }

    /**
     * Delegates with a null parent URI, so the lookup reaches SmugNodeOperations.getResource with
     * no mediator.
     */
    protected Resource getResourceOfType(SmugAccount account,
            Resource.Type resourceType, boolean ignoreCached) throws SmugErrorException {
        return getResourceOfType(account, resourceType, null, ignoreCached);
    }

    /**
     * User is refused with a log message and null; every other type goes straight to
     * SmugNodeOperations.getResource, so ignoreCached has no effect here.
     */
    protected Resource getResourceOfType(SmugAccount account,
            Resource.Type resourceType, APIUri mediatorUri, boolean ignoreCached) throws SmugErrorException {
        switch (resourceType) {
            case User:
                SmugLog.log("Can't get User account by getResourceOfType... supported in SmugAuthenticatorActivity instead.");
                break;
            default:
                return SmugNodeOperations.getResource(account, mediatorUri, null);
        }
        return null;
    }

    /**
     * Unless ignoreCached is set, looks in the pending memory map and the database first and
     * returns their union when either has rows; otherwise fetches from the network by type.
     * mediatorUri must be non-null on the cached path because its URI string is read there.
     */
    protected Resource[] getResourcesOfType(SmugAccount account, Resource.Type resourceType, APIUri mediatorUri, boolean ignoreCached) throws SmugErrorException {

        if (!ignoreCached) {
            Resource[] dbResources = null;
            Resource[] memCacheResources = null;

            // Holding the pending lock across both checks and both reads keeps
            // writeCachedResourceBatch, which needs tryLock, from moving entries from memory to
            // the database part way through.
            sUnsavedResourceLock.lock();
            try {
                boolean hasMemCachedResources = cacheHasResourcesOfType(resourceType, mediatorUri);
                boolean hasDBResources = dbHasResourcesOfType(resourceType, mediatorUri);

                Logging.logMessage(Logging.TIMING, Logging.DEBUG, "getResourcesOfType, for parentUri: {0}, " +
                                "type: {1}, hasInDB ==> {2}, hasInCache ==> {3}",
                        mediatorUri.uriString(),
                        resourceType.getLocatorName(),
                        Boolean.toString(hasDBResources),
                        Boolean.toString(hasMemCachedResources));
                if (hasMemCachedResources) {
                    memCacheResources = preDbCacheGetResourcesOfType(resourceType, mediatorUri);
                }
                if (hasDBResources) {
                    dbResources = dbGetResourcesOfType(account, resourceType, mediatorUri);
                }
            } finally {
                sUnsavedResourceLock.unlock();
            }

            // Database results come first, then pending ones; for example 3 database rows and 2
            // pending resources give an array of 5 with the pending two at indexes 3 and 4. If
            // memory has none, the database array is used as it is.
            Resource[] combo = memCacheResources;
            if (combo == null || combo.length == 0) {
                combo = dbResources;
            } else if (dbResources != null && dbResources.length > 0) {
                combo = new Resource[memCacheResources.length + dbResources.length];
                System.arraycopy(dbResources, 0, combo, 0, dbResources.length);
                System.arraycopy(memCacheResources, 0, combo, dbResources.length, memCacheResources.length);
            }

            // An empty or missing union falls through to the network fetch below.
            if (combo != null && combo.length > 0) {
                return combo;
            }
        }


        // If necessary, fall out of try/finally and try to retrieve from Network
        Resource[] resources = null;
        // Only Folder, Album, Image and AlbumImage have a network fetch; any other type returns
        // null.
        switch (resourceType) {
            case Folder:
                resources = SmugNodeOperations.getFolders(account, mediatorUri);
                break;
            case Album:
                resources = SmugNodeOperations.getAlbums(account, mediatorUri);
                break;
            case Image:
            case AlbumImage:
                resources = SmugImageOperations.getImages(account, mediatorUri);
                break;
        }
        if (resources != null) {
            int i = resources.length;
        }
        return resources;
    }

    /**
     * Returns the writable database of the app-wide SmugDatabase instance; helpers call this each
     * time rather than keeping their own reference.
     */
    public static SupportSQLiteDatabase getDbInstance() {
        return SmugDatabase.Companion.getInstance(SmugApplication.getStaticContext())
                .getOpenHelper()
                .getWritableDatabase();
    }

    /**
     * True only when the parent-plus-type key holds a positive count; the bare parent key is not
     * consulted. Example: "P.<locator name>" at 2 gives true, an absent key gives false.
     */
    private boolean cacheHasResourcesOfType(Resource.Type type, APIUri mediatorUri) {
        boolean returnValue = false;
        sUnsavedResourceLock.lock();
        try {
            String cacheKey = mediatorUri.uriString() + "." + type.getLocatorName();
            if (sUnsavedResourceParentCountMap.containsKey(cacheKey) &&
                    sUnsavedResourceParentCountMap.get(cacheKey) > 0) {
                returnValue = true;
            }
        } finally {
            sUnsavedResourceLock.unlock();
        }
        return returnValue;
    }

    /**
     * Picks the image check for Image and AlbumImage, binding both locator names, and the
     * single-type check otherwise. Returns true only when the statement yields exactly 1.
     */
    private boolean dbHasResourcesOfType(Resource.Type type, APIUri mediatorUri) {
        final SupportSQLiteDatabase db = getDbInstance();
        Logging.logMessage(Logging.TIMING, Logging.DEBUG, "{0}: Starting call...", "dbHasResourcesOfType");
        boolean returnValue = false;
        final boolean isImage = type == Resource.Type.Image || type == Resource.Type.AlbumImage;

        final SupportSQLiteStatement checkExistenceStatement = isImage ?
                SmugCompiledStatements.getCheckImageExistenceStatement(db) :
                SmugCompiledStatements.getCheckExistenceStatement(db);

        // The compiled statements are shared across callers, so binding and querying happen under
        // one lock to keep another thread's bindings from mixing in.
        synchronized (sCheckExistenceLock) {
            checkExistenceStatement.bindString(1, mediatorUri.uriString());
            if (isImage) {
                checkExistenceStatement.bindString(2, Resource.Type.Image.getLocatorName());
                checkExistenceStatement.bindString(3, Resource.Type.AlbumImage.getLocatorName());
            } else {
                checkExistenceStatement.bindString(2, type.getLocatorName());
            }
            long count = checkExistenceStatement.simpleQueryForLong();
            returnValue = count == 1;
            Logging.logMessage(Logging.TIMING, Logging.DEBUG, "{0}: Finished call (result = {1}).", "dbHasResourcesOfType", Long.toString(count));
        }
        return returnValue;
    }

    /**
     * Reads every row matching the parent and exact type, deserializes each NodeData blob with
     * Java serialization and reattaches the account's API config. Errors are logged and end the
     * read; the array holds whatever was read before.
     */
    private Resource[] dbGetResourcesOfType(SmugAccount account, Resource.Type type, APIUri mediatorUri) {
        final SupportSQLiteDatabase db = getDbInstance();
        Logging.logMessage(Logging.TIMING, Logging.DEBUG, "{0}: Starting call...", "dbGetResourcesOfType");
        List<Resource> resultList = new ArrayList<Resource>();
        Cursor cursor = null;
        ObjectInputStream objectInputStream = null;

        try {
            // The parent URI is bound as its raw string, and only rows of exactly this type match.
            String[] selectionArgs = {mediatorUri.uriString(), type.getLocatorName()};

            cursor = db.query(SupportSQLiteQueryBuilder.builder("nodes")
                    .columns(SELECT_COLUMNS)
                    .selection(SELECT_QUERY, selectionArgs)
                    .create()
            );

            if (cursor != null) {
                cursor.moveToFirst();
            }
            // A row that fails to deserialize ends the read; rows read so far are kept.
            while (cursor != null && !cursor.isAfterLast()) {
                String uri = cursor.getString(NODE_URI_COL);
                String nodeType = cursor.getString(NODE_TYPE_COL);
                byte[] data = cursor.getBlob(NODE_DATA_COL);

                Logging.logMessage(Logging.TIMING, Logging.TRACE, "{0}: Read resource data for {1} from db...", "dbGetResourcesOfType", uri);
                ByteArrayInputStream bis = new ByteArrayInputStream(data);
                // A new ObjectInputStream is made per row; only the last one is closed in the
                // finally block.
                objectInputStream = new ObjectInputStream(bis);
                APIResource resource = (APIResource) objectInputStream.readObject();

                if (resource != null) {
                    resource.setConfig(SmugAPIHelper.configInstance(account));
                }
                resultList.add(resource);
                Logging.logMessage(Logging.TIMING, Logging.TRACE, "{0}: ... and deserialized data into Resource object.", "dbGetResourcesOfType");
                cursor.moveToNext();
            }
            Logging.logMessage(Logging.TIMING, Logging.DEBUG, "{0}: Read {1} resources from db...", "dbGetResourcesOfType", Integer.toString(resultList.size()));

        } catch (Exception e) {
            Logging.logMessage(Logging.ROOT, Logging.WARN, "An error occurred reading from db!", e);
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
                if (objectInputStream != null) {
                    objectInputStream.close();
                }
            } catch (IOException ioe) {
                SmugLog.log("Error closing inputstreams on database write!", ioe);
            }
        }
        Resource[] resources = (Resource[]) resultList.toArray(new Resource[resultList.size()]);
        Logging.logMessage(Logging.TIMING, Logging.DEBUG, "{0}: Finished call, returning {1} resources.", "dbGetResourcesOfType", Integer.toString(resources.length));
        return resources;
    }

    /**
     * Scans pending resources in insertion order for the exact type whose recorded parent matches;
     * the caller already holds the lock, which is reentrant.
     */
    private Resource[] preDbCacheGetResourcesOfType(Resource.Type type, APIUri mediatorUri) {
        List<Resource> resultList = new ArrayList<Resource>();
        String mediatorUriString = mediatorUri.uriString();

        sUnsavedResourceLock.lock();
        try {
            for (Resource resource : sUnsavedResourceMap.values()) {
                if (resource.getResourceType() == type &&
                    mediatorUriString.equals(resource.get(MEDIATOR_PARENT_URI_STRING_KEY))) {
                    resultList.add(resource);
                }
            }
        } finally {
            sUnsavedResourceLock.unlock();
        }
        Logging.logMessage(Logging.TIMING, Logging.DEBUG, "{0}: Finished call, returning {1} resources.", "dbGetResourcesOfType", Integer.toString(resultList.size()));

        return (Resource[]) resultList.toArray(new Resource[resultList.size()]);
    }

    /**
     * Keeps only unfinished futures; the set is rebuilt only when at least one entry finished,
     * e.g. 4 tracked with 1 done leaves 3.
     */
    private static void cleanCompletedTasks() {
        final Set<Future> unfinishedFutures = new HashSet<Future>();

        synchronized (sDBFutures) {
            for (Future f : sDBFutures) {
                if (!f.isDone()) unfinishedFutures.add(f);
            }

            if (unfinishedFutures.size() < sDBFutures.size()) {
                sDBFutures.clear();
                sDBFutures.addAll(unfinishedFutures);
            }
        }
    }

    /*
     * This method is NOT synchronized, so you should take care when calling
     * it (e.g., within a 'cleanCompletedTasks' synchronized block or take other measures)
     */
    private static boolean allTasksComplete() {
        // Prunes first, so a set holding only finished futures counts as complete.
        if (!sDBFutures.isEmpty()) cleanCompletedTasks();
        return sDBFutures.isEmpty();
    }

    /**
     * Schedules the shared batch task DB_BATCH_FREQ_MILLIS from now and tracks its future, so
     * other batch runs see it as pending work.
     */
    private static Future<Boolean> scheduleResourceBatchWrite() {
        Future<Boolean> future = sExecutorService.schedule(sStoreNextResourceBatch, DB_BATCH_FREQ_MILLIS, TimeUnit.MILLISECONDS);
        synchronized (sDBFutures) {
            sDBFutures.add(future);
        }
        return future;
    }

    /**
     * Runs on the scheduler thread. Defers itself when other tracked tasks are pending or the
     * pending lock is taken; otherwise copies the oldest MAX_RESOURCE_BATCH_SIZE entries, writes
     * them on the database thread and waits, then schedules again if entries remain.
     */
    private static Boolean writeCachedResourceBatch() {
        Boolean result = false;
        long startTime = System.currentTimeMillis();
        cleanCompletedTasks();

        // The running scheduled task is itself unfinished and stays in sDBFutures, so a size above
        // 1 means other database work or another scheduled batch is outstanding, and the run is
        // pushed back DB_BATCH_FREQ_MILLIS.
        if (sDBFutures.size() > 1 || !sUnsavedResourceLock.tryLock()) {
            scheduleResourceBatchWrite();
            return result;
        }

        try {
            // With nothing pending, the run ends and no new one is scheduled until more resources
            // are added.
            if (sUnsavedResourceMap.isEmpty()) return result;

            // Example: 40 pending give size 15, filled from the first 15 keys in insertion order.
            int size = Math.min(sUnsavedResourceMap.size(), MAX_RESOURCE_BATCH_SIZE);
            final Resource[] batchResources = new Resource[size];
            Iterator<String> iter = sUnsavedResourceMap.keySet().iterator();
            for (int i = 0; i < size && iter.hasNext(); i++) {
                String nextUri = iter.next();
                batchResources[i] = sUnsavedResourceMap.get(nextUri);
            }

            // The lock stays held while this waits, so the database thread's removal of written
            // entries from the pending maps cannot overlap any reader or writer that takes the
            // lock.
            result = sDBExecutorService.submit(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return writeResourcesToDBAsync(batchResources, null);
                }
            }).get();

            // Only a successful write continues the chain; a failed batch leaves its entries
            // pending with no new run until another write request schedules one.
            if (result && !sUnsavedResourceMap.isEmpty()) scheduleResourceBatchWrite();

        } catch (Exception e) {
            SmugLog.log("Error during writing of Resource batch to db....", e);
        } finally {
            sUnsavedResourceLock.unlock();
        }

        return result;
    }

    /**
     * A null parent becomes a null string, so each resource's recorded parent is used when rows
     * are written.
     */
    private boolean b_writeResourcesToDB(Resource[] resources, APIUri mediatorUri) {
        String parentUriString = (mediatorUri == null ? null : mediatorUri.uriString());
        return b_writeResourcesToDB(resources, parentUriString);
    }

    private Future<Boolean> writeResourcesToDB(Resource[] resources, APIUri mediatorUri) {
        String parentUriString = (mediatorUri == null ? null : mediatorUri.uriString());
        return writeResourcesToDB(resources, parentUriString);
    }

    /**
     * Synchronous path: adds the resources to the pending map, then writes all of them on the
     * calling thread in one call rather than in batches; the entries are cleared from the map once
     * that write succeeds.
     */
    private boolean b_writeResourcesToDB(final Resource[] resources, final String mediatorUriString) {
        Logging.logMessage(Logging.TIMING, Logging.TRACE, "{0}: Starting call on thread: {1}", "writeResourcesToDB", Long.toString(Process.myTid()));

        if (resources != null && resources.length > 0) {
            addResourceRefsToInProcessMap(resources, mediatorUriString);
        }

        // Clear the in-process map after writing
        return writeResourcesToDBAsync(resources, mediatorUriString);
    }

    /**
     * Deferred path: only records the resources as pending and schedules a batch run; the returned
     * future is that run's, true only if it wrote a batch.
     */
    private Future<Boolean> writeResourcesToDB(final Resource[] resources, final String mediatorUriString) {
        Logging.logMessage(Logging.TIMING, Logging.TRACE, "{0}: Starting call on thread: {1}", "writeResourcesToDB", Long.toString(Process.myTid()));

        if (resources != null && resources.length > 0) {
            addResourceRefsToInProcessMap(resources, mediatorUriString);
        }

        // Clear the in-process map after writing
        return scheduleResourceBatchWrite();
    }

    /**
     * Deletes existing rows for these URIs, then inserts new ones through
     * writeResourcesToDBAsync3, so a repeated URI replaces its row; the delete result is not
     * checked. A null mediatorUriString means each resource's recorded parent is used. Success
     * clears the resources from the pending maps.
     */
    private static boolean writeResourcesToDBAsync(Resource[] resources, String mediatorUriString) {
        final SupportSQLiteDatabase db = getDbInstance();

        Logging.logMessage(Logging.TIMING, "SMDataMediator", "writeResourcesToDBAsync", Logging.DEBUG, "Starting delete call with {0} resources (thread {1})", Integer.toString(resources.length), Long.toString(Process.myTid()));
        long timeStart = System.currentTimeMillis();
        deleteResourcesFromDb(db, resources);
        Logging.logMessage(Logging.TIMING, "SMDataMediator", "writeResourcesToDBAsync", Logging.DEBUG, "Finished delete call in {0} ms.", Long.toString(System.currentTimeMillis() - timeStart));

        // With a single timed run, the logged min, max and average all equal that one measured
        // time.
        long min_time_millis = Integer.MAX_VALUE; // 2^31 - 1 (largest positive int)
        long max_time_millis = Integer.MIN_VALUE; // -2^31 (guaranteed to be less than min_time_millis
        long total_time_millis = 0;
        boolean success = false;

        boolean traceTiming = Logging.isLoggable(Logging.TIMING, Logging.TRACE);
        if (traceTiming)
            Logging.logMessage(Logging.TIMING, Logging.TRACE, "{0}: Starting resource write call type 1 <{1} resources> (on thread {2}) {3}x.",
                    "writeResourcesToDBAsync",
                    Integer.toString(resources.length),
                    Long.toString(Process.myTid()),
                    Integer.toString(1));

        timeStart = System.currentTimeMillis();
        success = writeResourcesToDBAsync3(db, resources, mediatorUriString);
        long timeTaken = System.currentTimeMillis() - timeStart;
        total_time_millis += timeTaken;
        if (timeTaken < min_time_millis) min_time_millis = timeTaken;
        if (timeTaken > max_time_millis) max_time_millis = timeTaken;

        if (traceTiming)
            Logging.logMessage(Logging.TIMING, Logging.TRACE, "{0}: Finished writing {1} resource(s); avg time = {2}ms, min = {3}ms, max = {4}ms",
                    "writeResourcesToDBAsync",
                    Integer.toString(resources.length),
                    Double.toString((double) total_time_millis * 1.0 / (double) 1),
                    Long.toString(min_time_millis),
                    Long.toString(max_time_millis));

        if (success) deleteResourceRefsFromInProcessMap(resources);
        return success;
    }

    /**
     * Deletes nodes rows whose Uri equals a resource's escaped URI string, with at most
     * MAX_DELETE_BATCH_SIZE placeholders per statement. Example: 250 resources give three "Uri IN
     * (...)" clauses with 100, 100 and 50 placeholders. All clauses share one transaction, so an
     * error rolls back every one and returns false. Null or empty input returns true without
     * touching the database.
     */
    private static boolean deleteResourcesFromDb(SupportSQLiteDatabase db, Resource[] resources) {
        if (resources == null || resources.length == 0) return true;

        Logging.logMessage(Logging.TIMING, Logging.DEBUG, "{0}: Starting call <{1} resources> (on thread {2}).",
                "deleteResourcesFromDb",
                Integer.toString(resources.length),
                Long.toString(Process.myTid()));

        try {
            List<String> deleteWhereClauses = new ArrayList<String>();
            List<String[]> argList = new ArrayList<String[]>();
            List<String> currentArgs = new ArrayList<String>(MAX_DELETE_BATCH_SIZE);
            int nextBoundary = MAX_DELETE_BATCH_SIZE;
            int currentBatchSize = 0;

            StringBuilder currentBuilder = null;
            boolean isFirstRow = true;
            for (int i = 0, len = resources.length; i < len; i++) {
                Resource currentResource = resources[i];
                // Every resource, even one with a null URI, advances currentBatchSize, so a null
                // URI uses one of the 100 slots without adding a placeholder.
                if (currentBatchSize == nextBoundary) {
                    isFirstRow = true;
                    nextBoundary += MAX_DELETE_BATCH_SIZE;
                }

                if (isFirstRow) {
                    if (currentBuilder != null) {
                        deleteWhereClauses.add(currentBuilder.append(")").toString());
                        argList.add(currentArgs.toArray(new String[currentArgs.size()]));
                        currentArgs.clear();
                    }
                    currentBuilder = new StringBuilder();
                    currentBuilder.append("Uri").append(" IN (");
                }
                APIUri uri = currentResource.getUri();
                if (uri != null) {
                    if (!isFirstRow) currentBuilder.append(",");
                    currentBuilder.append("?");
                    // The bound value is the escaped form, quotes included, matching how the
                    // insert helpers store Uri.
                    currentArgs.add(DatabaseUtils.sqlEscapeString(uri.uriString()));
                }
                currentBatchSize++;
                isFirstRow = false;
            }
            if (currentBuilder != null) {
                deleteWhereClauses.add(currentBuilder.append(")").toString());
                argList.add(currentArgs.toArray(new String[currentArgs.size()]));
            }

            // Clauses are built before the transaction opens, so the transaction covers only the
            // deletes themselves.
            db.beginTransactionNonExclusive();
            int i = 0;
            for (String deleteClause : deleteWhereClauses) {
                String[] args = argList.get(i);
                Logging.logMessage(Logging.TIMING, Logging.TRACE, "{0}: (... doing delete with {1} URIs...)", "deleteResourcesFromDb", Integer.toString(args.length));
                db.delete("nodes", deleteClause, args);
                i++;
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logging.logMessage(Logging.ROOT, Logging.WARN, "An error occurred deleting from db!", e);
            return false;
        } finally {
            db.endTransaction();
        }
        Logging.logMessage(Logging.TIMING, Logging.DEBUG, "{0}: Finished call.", "deleteResourcesFromDb");
        return true;
    }

    /**
     * Inserts one row at a time inside a single transaction. Uri and ParentURI are stored in
     * sqlEscapeString form, quotes included.
     */
    private static boolean writeResourcesToDBAsync1(SupportSQLiteDatabase db, Resource[] resources, String mediatorUriString) {
        if (resources == null || resources.length == 0) return true;
        Logging.logMessage(Logging.TIMING, Logging.DEBUG, "{0}: Starting call <{1} resources> (on thread {2}).",
                "writeResourcesToDBAsync-1",
                Integer.toString(resources.length),
                Long.toString(Process.myTid()));
        // Every row written by this call gets this same NodeTimestamp.
        long now = System.currentTimeMillis();
        ObjectOutputStream objectOutputStream = null;
        try {
            ContentValues[] insertRowValues = new ContentValues[resources.length];
            int i = 0;
            final int COLUMN_COUNT = 5;
            Logging.logMessage(Logging.TIMING, Logging.TRACE, "Starting serialization of {0} Resources... (threadId={1})", Integer.toString(resources.length), Long.toString(Process.myTid()));
            // Without an explicit parent, each resource's recorded parent is read, so rows in one
            // call can carry different ParentURI values.
            boolean parentUriStringWasPassed = mediatorUriString != null;
            String currentMediatorUriString = mediatorUriString;

            for (Resource resource : resources) {
                APIUri uri = resource.getUri();
                if (!parentUriStringWasPassed) {
                    currentMediatorUriString = ((APIResource) resource).getLocal(MEDIATOR_PARENT_URI_STRING_KEY);
                }
                if (uri != null) {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    // Each resource gets its own stream and buffer, so every row's blob is a
                    // complete, independent serialization.
                    objectOutputStream = new ObjectOutputStream(bos);
                    Logging.logMessage(Logging.TIMING, Logging.TRACE, "{0}: serializing Resource with Uri={1}, parentUri={2} of type: {3}.",
                            "writeResourcesToDBAsync-1",
                            uri.uriString(),
                            currentMediatorUriString,
                            resource.getLocatorName());

                    objectOutputStream.writeObject(resource);
                    Logging.logMessage(Logging.TIMING, Logging.TRACE, "{0}: ... object written to output stream ... ", "writeResourcesToDBAsync-1");

                    String insertUri = DatabaseUtils.sqlEscapeString(uri.uriString());
                    try {
                        objectOutputStream.close();
                    } catch (IOException ioe) {
                        SmugLog.log("Error closing objectoutputstreams on database write!", ioe);
                    }

                    ContentValues cv = new ContentValues(COLUMN_COUNT);
                    cv.put("Uri", insertUri);
                    cv.put("ParentURI",
                            currentMediatorUriString == null ? null : DatabaseUtils.sqlEscapeString(currentMediatorUriString));
                    cv.put("NodeTimestamp", now);
                    cv.put("NodeType", resource.getLocatorName());
                    cv.put("NodeData", bos.toByteArray());

                    insertRowValues[i] = cv;
                    i++;
                    Logging.logMessage(Logging.TIMING, Logging.TRACE, "{0}: ... added resource to insertRowValues ...", "writeResourcesToDBAsync-1");

                } else {
                    Logging.logMessage(Logging.ROOT, Logging.WARN, "Error: got null URI from resource!");
                }
            }

            db.beginTransactionNonExclusive();
            for (int j = 0, l = insertRowValues.length; j < l; j++) {
                db.insert("nodes", SQLiteDatabase.CONFLICT_NONE, insertRowValues[j]);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logging.logMessage(Logging.ROOT, Logging.WARN, "An error occurred writing to db!", e);
            return false;
        } finally {
            db.endTransaction();

            if (objectOutputStream != null) {
                try {
                    objectOutputStream.close();
                } catch (IOException ioe) {
                    SmugLog.log("Error closing outputstreams on database write!", ioe);
                }
            }
        }
        Logging.logMessage(Logging.TIMING, Logging.DEBUG, "{0}: Finished call.", "writeResourcesToDBAsync-1");
        return true;
    }

    /**
     * Same serialization as writeResourcesToDBAsync1, but inserts by binding each row into one
     * compiled single-row statement inside a transaction instead of calling insert with
     * ContentValues.
     */
    private static boolean writeResourcesToDBAsync2(SupportSQLiteDatabase db, Resource[] resources, String mediatorUriString) {
        if (resources == null || resources.length == 0) return true;
        Logging.logMessage(Logging.TIMING, Logging.DEBUG, "{0}: Starting call <{1} resources> (on thread {2}).",
                "writeResourcesToDBAsync-2",
                Integer.toString(resources.length),
                Long.toString(Process.myTid()));
        long now = System.currentTimeMillis();
        ObjectOutputStream objectOutputStream = null;
        try {
            ContentValues[] insertRowValues = new ContentValues[resources.length];
            int i = 0;
            final int COLUMN_COUNT = 5;
            Logging.logMessage(Logging.TIMING, Logging.TRACE, "Starting serialization of {0} Resources... (threadId={1})", Integer.toString(resources.length), Long.toString(Process.myTid()));
            boolean parentUriStringWasPassed = mediatorUriString != null;
            String currentMediatorUriString = mediatorUriString;

            for (Resource resource : resources) {
                APIUri uri = resource.getUri();
                if (!parentUriStringWasPassed) {
                    currentMediatorUriString = ((APIResource) resource).getLocal(MEDIATOR_PARENT_URI_STRING_KEY);
                }
                if (uri != null) {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    objectOutputStream = new ObjectOutputStream(bos);
                    Logging.logMessage(Logging.TIMING, Logging.TRACE, "{0}: serializing Resource with Uri={1}, parentUri={2} of type: {3}.",
                            "writeResourcesToDBAsync-2",
                            uri.uriString(),
                            currentMediatorUriString,
                            resource.getLocatorName());

                    objectOutputStream.writeObject(resource);
                    Logging.logMessage(Logging.TIMING, Logging.TRACE, "{0}: ... object written to output stream ... ", "writeResourcesToDBAsync-2");

                    String insertUri = DatabaseUtils.sqlEscapeString(uri.uriString());
                    try {
                        objectOutputStream.close();
                    } catch (IOException ioe) {
                        SmugLog.log("Error closing objectoutputstreams on database write!", ioe);
                    }

                    ContentValues cv = new ContentValues(COLUMN_COUNT);
                    cv.put("Uri", insertUri);
                    cv.put("ParentURI",
                            currentMediatorUriString == null ? null : DatabaseUtils.sqlEscapeString(currentMediatorUriString));
                    cv.put("NodeTimestamp", now);
                    cv.put("NodeType", resource.getLocatorName());
                    cv.put("NodeData", bos.toByteArray());

                    insertRowValues[i] = cv;
                    i++;
                    Logging.logMessage(Logging.TIMING, Logging.TRACE, "{0}: ... added resource to insertRowValues.", "writeResourcesToDBAsync-2");

                } else {
                    Logging.logMessage(Logging.ROOT, Logging.WARN, "Error: got null URI from resource!");
                }
            }

            db.beginTransactionNonExclusive();

            // Compiled once per call and reused for every row, with clearBindings dropping the
            // previous row's values.
            SupportSQLiteStatement singleInsertStatement = db.compileStatement(insertStatement);
            for (int j = 0, l = insertRowValues.length; j < l; j++) {
                ContentValues cv = insertRowValues[j];
                if (singleInsertStatement != null) {
                    singleInsertStatement.clearBindings();
                    singleInsertStatement.bindString(1, cv.getAsString("Uri"));
                    singleInsertStatement.bindLong(2, cv.getAsLong("NodeTimestamp"));

                    // ParentURI may be null, so it needs bindNull rather than bindString.
                    if (cv.get("ParentURI") == null) {
                        singleInsertStatement.bindNull(3);
                    } else {
                        singleInsertStatement.bindString(3, cv.getAsString("ParentURI"));
                    }
                    singleInsertStatement.bindString(4, cv.getAsString("NodeType"));
                    singleInsertStatement.bindBlob(5, cv.getAsByteArray("NodeData"));
                    singleInsertStatement.executeInsert();
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logging.logMessage(Logging.ROOT, Logging.WARN, "An error occurred writing to db!", e);
            return false;
        } finally {
            db.endTransaction();

            if (objectOutputStream != null) {
                try {
                    objectOutputStream.close();
                } catch (IOException ioe) {
                    SmugLog.log("Error closing outputstreams on database write!", ioe);
                }
            }
        }
        Logging.logMessage(Logging.TIMING, Logging.DEBUG, "{0}: Finished call.", "writeResourcesToDBAsync-2");
        return true;
    }

    /**
     * Records resources as pending under the lock. Only URIs not already pending raise the parent
     * count and the parent-plus-type counts; a repeat replaces the stored object without counting
     * again. Example: parent P with two new albums and one already pending adds 2 to P and to P's
     * album key.
     */
    private static void addResourceRefsToInProcessMap(Resource[] resources, String mediatorUriString) {
        sUnsavedResourceLock.lock();
        try {
            int parentCacheCount = 0;
            if (mediatorUriString != null &&
                    sUnsavedResourceParentCountMap.containsKey(mediatorUriString)) {
                parentCacheCount = sUnsavedResourceParentCountMap.get(mediatorUriString);
                // A negative stored count is treated as zero before adding.
                if (parentCacheCount < 0) parentCacheCount = 0;
            }

            Map<Resource.Type, Integer> typeCountMap = new HashMap<Resource.Type, Integer>();
            for (Resource resource : resources) {
                String uriString = resource.getUri().uriString();
                Resource.Type resourceType = resource.getResourceType();

                // Tagging each resource with its parent lets later batch writes and map cleanup
                // find the parent without being passed it.
                if (mediatorUriString != null) {
                    ((APIResource) resource).setLocal(MEDIATOR_PARENT_URI_STRING_KEY, mediatorUriString);
                }

                if (!sUnsavedResourceMap.containsKey(uriString)) {
                    parentCacheCount++;
                    int currentCount = typeCountMap.get(resourceType) != null ?
                            typeCountMap.get(resourceType) : 0;
                    currentCount++;
                    typeCountMap.put(resourceType, currentCount);
                }
                // The put comes after the containsKey check so that check still sees whether the
                // URI was pending before this call.
                sUnsavedResourceMap.put(uriString, resource);
            }
            if (mediatorUriString != null) {
                // A zero count adds no key, so a call holding only repeats leaves the parent's
                // total unchanged.
                if (parentCacheCount > 0) {
                    sUnsavedResourceParentCountMap.put(mediatorUriString, parentCacheCount);
                }
                for (Resource.Type type : typeCountMap.keySet()) {
                    String typeParentKey = mediatorUriString + "." + type.getLocatorName();
                    int currentParentTypeCacheCount =
                            sUnsavedResourceParentCountMap.get(typeParentKey) != null ?
                                    sUnsavedResourceParentCountMap.get(typeParentKey) : 0;
                    sUnsavedResourceParentCountMap.put(
                            typeParentKey,
                            currentParentTypeCacheCount + typeCountMap.get(type));
                }
            }
        } finally {
            sUnsavedResourceLock.unlock();
        }
    }

    /**
     * Serializes each resource, then inserts them through multi-row statements of up to
     * MAX_INSERT_BATCH_SIZE rows inside one transaction, so either every batch lands or none does.
     * Uri is bound in escaped form and ParentURI as the raw string.
     */
    private static boolean writeResourcesToDBAsync3(SupportSQLiteDatabase db, Resource[] resources, String mediatorUriString) {
        if (resources == null || resources.length == 0) return true;
        Logging.logMessage(Logging.TIMING, Logging.DEBUG, "{0}: Starting call <{1} resources> (on thread {2}).",
                "writeResourcesToDBAsync-3",
                Integer.toString(resources.length),
                Long.toString(Process.myTid()));
        // Every row gets this one timestamp, and serialization timing is measured from it.
        long now = System.currentTimeMillis();
        ObjectOutputStream objectOutputStream = null;
        try {
            ArrayList<byte[]> byteData = new ArrayList<byte[]>();
            Logging.logMessage(Logging.TIMING, Logging.TRACE, "Starting serialization of {0} Resources... (threadId={1})", Integer.toString(resources.length), Long.toString(Process.myTid()));
            boolean parentUriStringWasPassed = mediatorUriString != null;
            String currentMediatorUriString = mediatorUriString;

            for (Resource resource : resources) {
                APIUri uri = resource.getUri();
                if (!parentUriStringWasPassed) {
                    currentMediatorUriString = ((APIResource) resource).getLocal(MEDIATOR_PARENT_URI_STRING_KEY);
                }
                if (uri != null) {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    objectOutputStream = new ObjectOutputStream(bos);
                    Logging.logMessage(Logging.TIMING, Logging.TRACE, "{0}: serializing Resource with Uri={1}, parentUri={2} of type: {3}.",
                            "writeResourcesToDBAsync-3",
                            uri.uriString(),
                            currentMediatorUriString,
                            resource.getLocatorName());

                    objectOutputStream.writeObject(resource);
                    Logging.logMessage(Logging.TIMING, Logging.TRACE, "{0}: ... object written to output stream ... ", "writeResourcesToDBAsync-3");

                    try {
                        objectOutputStream.close();
                    } catch (IOException ioe) {
                        SmugLog.log("Error closing objectoutputstreams on database write!", ioe);
                    }

                    // byteData holds blobs only for resources with a URI, in array order; the bind
                    // loop reads it by its own running index.
                    byteData.add(bos.toByteArray());
                } else {
                    Logging.logMessage(Logging.TIMING, Logging.WARN, "Error: got null URI from resource.");
                }
            }

            Logging.logMessage(Logging.TIMING, Logging.TRACE, "Serialization completed in {0}ms. (threadId={1})",
                    Long.toString(System.currentTimeMillis() - now),
                    Long.toString(Process.myTid()));

            List<SupportSQLiteStatement> insertStatements = new ArrayList<SupportSQLiteStatement>();
            SupportSQLiteStatement preparedInsertStatement = null;

            int numResources = resources.length;
            int batchIndex = 0;
            boolean greaterThanBatchSize = true;
            // SQLite 3.7.11 accepts multi-row VALUES lists; older engines get the equivalent
            // SELECT ... UNION ALL form instead.
            boolean sqliteBatchPreparePossible = isSqliteBuildAtLeast(3, 7, 11);
            boolean traceTiming = Logging.isLoggable(Logging.TIMING, Logging.TRACE);
            // Each pass prepares one statement covering the next slice of resources. Example with
            // 250: passes 0 and 1 each have at least 100 remaining and use a 100-row statement,
            // pass 2 builds a 50-row one, and the loop stops once depthLevel * 100 + batchIndex
            // reaches 250.
            for (int depthLevel = 0; greaterThanBatchSize; depthLevel++) {
                int numRemaining = numResources - depthLevel * MAX_INSERT_BATCH_SIZE;
                batchIndex = (depthLevel * MAX_INSERT_BATCH_SIZE) % MAX_INSERT_BATCH_SIZE;

                if (traceTiming) Logging.logMessage(Logging.TIMING, Logging.TRACE,
                        "Setting up for additional inserts; numResources={0}, batchIndex={1}, numRemaining={2}",
                        Integer.toString(numResources),
                        Integer.toString(batchIndex),
                        Integer.toString(numRemaining));

                // The cached statement is reused only for full batches; smaller tail batches are
                // always compiled fresh.
                if (numRemaining >= MAX_INSERT_BATCH_SIZE && MAX_INSERT_PREPARED_STATEMENT != null) {
                    insertStatements.add(MAX_INSERT_PREPARED_STATEMENT);
                    // The cached statement covers a full batch.
                    batchIndex = MAX_INSERT_BATCH_SIZE;
                } else {
                    StringBuilder insertSqlBuilder = new StringBuilder();
                    if (traceTiming)
                        Logging.logMessage(Logging.TIMING, Logging.TRACE, "building a prepared statement string for this batch...");

                    insertSqlBuilder.append("INSERT INTO ").append("nodes").append("(");
                    insertSqlBuilder.append("Uri").append(",");
                    insertSqlBuilder.append("NodeTimestamp").append(",");
                    insertSqlBuilder.append("ParentURI").append(",");
                    insertSqlBuilder.append("NodeType").append(",");
                    insertSqlBuilder.append("NodeData").append(")");
                    if (sqliteBatchPreparePossible) {
                        if (traceTiming)
                            Logging.logMessage(Logging.TIMING, Logging.TRACE, "building batch with 3.7.11+ VALUES syntax");
                        insertSqlBuilder.append(" VALUES");
                        // Adds one five-placeholder row per resource until the batch is full or
                        // the resources run out.
                        while (batchIndex < MAX_INSERT_BATCH_SIZE && depthLevel * MAX_INSERT_BATCH_SIZE + batchIndex < numResources) {
                            if (batchIndex > 0) {
                                insertSqlBuilder.append(", (?, ?, ?, ?, ?)");
                            } else {
                                insertSqlBuilder.append(" (?, ?, ?, ?, ?)");
                            }
                            batchIndex++;
                        }
                        if (traceTiming)
                            Logging.logMessage(Logging.TIMING, Logging.TRACE, "...finished building batch of size {0}", Integer.toString(batchIndex));
                    } else {
                        if (traceTiming)
                            Logging.logMessage(Logging.TIMING, Logging.TRACE, "building batch with UNION ALL statements");
                        while (batchIndex < MAX_INSERT_BATCH_SIZE && depthLevel * MAX_INSERT_BATCH_SIZE + batchIndex < numResources) {
                            if (batchIndex == 0) {
                                // The first SELECT names the columns; each UNION ALL row after it
                                // supplies values in the same order.
                                insertSqlBuilder.append(" SELECT ? AS ").append("Uri");
                                insertSqlBuilder.append(", ? AS ").append("NodeTimestamp");
                                insertSqlBuilder.append(", ? AS ").append("ParentURI");
                                insertSqlBuilder.append(", ? AS ").append("NodeType");
                                insertSqlBuilder.append(", ? AS ").append("NodeData");
                            } else {
                                insertSqlBuilder.append(" UNION ALL SELECT ?, ?, ?, ?, ?");
                            }
                            batchIndex++;
                        }
                        if (traceTiming)
                            Logging.logMessage(Logging.TIMING, Logging.TRACE, "...finished building batch of size {0}", Integer.toString(batchIndex));
                    }
                    if (batchIndex > 0) {
                        preparedInsertStatement = db.compileStatement(insertSqlBuilder.toString());
                        insertStatements.add(preparedInsertStatement);
                        // Only a statement built for a full batch is cached, so the cached one
                        // always has 5 × MAX_INSERT_BATCH_SIZE placeholders.
                        if (numRemaining >= MAX_INSERT_BATCH_SIZE) {
                            MAX_INSERT_PREPARED_STATEMENT = preparedInsertStatement;
                        }
                    }
                }
                // Ends the loop once this pass reaches the last resource; with exactly 100
                // resources, pass 0 already ends it.
                if (depthLevel * MAX_INSERT_BATCH_SIZE + batchIndex >= numResources) {
                    greaterThanBatchSize = false;
                }
            }

            int resourceIndex = 0;
            // All prepared statements run in one transaction, opened only after preparation
            // finishes.
            db.beginTransactionNonExclusive();
            for (int i = 0, l = insertStatements.size(); i < l; i++) {
                SupportSQLiteStatement statement = insertStatements.get(i);
                statement.clearBindings();

                // Every statement but the last takes a full batch and the last takes the
                // remainder, e.g. 250 resources give 100, 100 and 50. Each row binds five
                // arguments, so a full batch ends at argument 500.
                int currentLimit = i + 1 < insertStatements.size() ?
                        MAX_INSERT_BATCH_SIZE : numResources - i * MAX_INSERT_BATCH_SIZE;
                int argCounter = 1;
                for (int counter = 0; counter < currentLimit; counter++) {
                    Resource resource = resources[i * MAX_INSERT_BATCH_SIZE + counter];
                    if (!parentUriStringWasPassed) {
                        currentMediatorUriString = ((APIResource) resource).getLocal(MEDIATOR_PARENT_URI_STRING_KEY);
                    }
                    // Uri is escaped to match the delete clauses and the other insert helpers,
                    // which compare and store that form.
                    statement.bindString(argCounter++, DatabaseUtils.sqlEscapeString(resource.getUri().uriString()));
                    statement.bindLong(argCounter++, now);
                    if (currentMediatorUriString == null) statement.bindNull(argCounter++);
                    else statement.bindString(argCounter++, currentMediatorUriString);
                    statement.bindString(argCounter++, resource.getLocatorName());
                    statement.bindBlob(argCounter++, byteData.get(resourceIndex));
                    resourceIndex++;
                }
                if (traceTiming)
                    Logging.logMessage(Logging.TIMING, Logging.TRACE, "(.... doing insert with {0} items)", Integer.toString(currentLimit));
                statement.executeInsert();
            }
            Logging.logMessage(Logging.ROOT, Logging.DEBUG, "Save transaction SUCCESS");
            db.setTransactionSuccessful();

        } catch (Exception e) {
            Logging.logMessage(Logging.ROOT, Logging.WARN, "An error occurred writing to the db!", e);
            return false;

        } finally {
            db.endTransaction();

            if (objectOutputStream != null) {
                try {
                    objectOutputStream.close();
                } catch (IOException ioe) {
                    SmugLog.log("Error closing outputstreams on database write!", ioe);
                }
            }
        }
        Logging.logMessage(Logging.TIMING, Logging.TRACE, "writeResourcesToDBAsync3: Finished call.");
        return true;
    }

    /**
     * Groups resources by their recorded parent URI and clears each group from the pending maps. A
     * resource with no recorded parent is skipped and stays in sUnsavedResourceMap.
     */
    private static void deleteResourceRefsFromInProcessMap(Resource[] resources) {
        Map<String,List<Resource>> parentResourcesMap = new HashMap<String,List<Resource>>();
        for (Resource resource : resources) {
            String parentUri = ((APIResource) resource).getLocal(MEDIATOR_PARENT_URI_STRING_KEY);
            if (parentUri != null) {
                List<Resource> currentList = parentResourcesMap.get(parentUri);
                if (currentList == null) {
                    currentList = new ArrayList<Resource>();
                    parentResourcesMap.put(parentUri, currentList);
                }
                currentList.add(resource);
            }
        }

        for (String parentUri : parentResourcesMap.keySet()) {
            List<Resource> currentList = parentResourcesMap.get(parentUri);

            deleteResourceRefsFromInProcessMap(
                    currentList.toArray(new Resource[currentList.size()]),
                    parentUri
            );
        }
    }

    /**
     * Takes no lock itself. The parent count drops only for URIs actually removed, but each
     * parent-plus-type count drops for every resource passed. Counts at or below zero remove their
     * key; for example a type count of 3 reduced by 3 removes it.
     */
    private static void deleteResourceRefsFromInProcessMap(Resource[] resources, String mediatorUriString) {
        boolean hasMediatorUriString = mediatorUriString != null;
        Map<Resource.Type,Integer> typeCountMap = new HashMap<Resource.Type, Integer>();
        int parentCacheCount = (hasMediatorUriString &&
                sUnsavedResourceParentCountMap.containsKey(mediatorUriString) ?
                        sUnsavedResourceParentCountMap.get(mediatorUriString) : 0);

        for (Resource resource : resources) {
            String uri = resource.getUri().uriString();
            if (sUnsavedResourceMap.remove(uri) != null) {
                parentCacheCount--;
            }
            Resource.Type type = resource.getResourceType();
            int currentCount = typeCountMap.get(type) != null ?
                    typeCountMap.get(type) : 0;
            currentCount++;
            typeCountMap.put(type, currentCount);
        }

        if (hasMediatorUriString) {
            if (parentCacheCount <= 0) {
                sUnsavedResourceParentCountMap.remove(mediatorUriString);
            } else {
                sUnsavedResourceParentCountMap.put(mediatorUriString, parentCacheCount);
            }
            for (Resource.Type resourceType : typeCountMap.keySet()) {
                String parentTypeCountKey = mediatorUriString + "." + resourceType.getLocatorName();
                int parentTypeCount = sUnsavedResourceParentCountMap.get(parentTypeCountKey) != null ?
                        sUnsavedResourceParentCountMap.get(parentTypeCountKey) : 0;
                parentTypeCount -= typeCountMap.get(resourceType);
                if (parentTypeCount <= 0) {
                    sUnsavedResourceParentCountMap.remove(parentTypeCountKey);
                } else {
                    sUnsavedResourceParentCountMap.put(parentTypeCountKey, parentTypeCount);
                }
            }
        }
    }

    /**
     * Reads sqlite_version() once and stores its parts in the static fields; later calls only
     * compare. Fewer than three dot-separated parts fall back to 3.4.0. Example: "3.22.0" against
     * 3.7.11 has equal majors and minor 22 above 7, giving true; "3.7.10" reaches the build check
     * and gives false.
     */
    private static boolean isSqliteBuildAtLeast(int majorVersion, int minorVersion, int buildVersion) {
        if (SQLITE_MAJOR_VNUM < 0) {
            Cursor cursor = null;
            try {
                cursor = getDbInstance().query("select sqlite_version() AS sqlv");
                StringBuilder builder = new StringBuilder();
                while (cursor.moveToNext()) {
                    builder.append(cursor.getString(0));
                }
                // split takes a regex, so Pattern.quote is needed; a bare "." would match any
                // character.
                String[] versionStrings = builder.toString().split(Pattern.quote("."));
                boolean gotVersion = true;
                if (versionStrings.length < 3) {
                    gotVersion = false;
                    versionStrings = new String[]{"3", "4", "0"};
                }
                SQLITE_MAJOR_VNUM = Integer.valueOf(versionStrings[0]);
                SQLITE_MINOR_VNUM = Integer.valueOf(versionStrings[1]);
                SQLITE_BUILD_VNUM = Integer.valueOf(versionStrings[2]);
                if (gotVersion) {
                    Logging.logMessage(Logging.ROOT, Logging.TRACE, "Running SQLite version number: {0}.{1}.{2}",
                            versionStrings[0], versionStrings[1], versionStrings[2]);
                } else {
                    Logging.logMessage(Logging.ROOT, Logging.WARN, "Couldn't determine SQLite Version; defaulting to baseline 3.4.0");
                }
            } finally {
                if (cursor != null) cursor.close();
            }
        }
        if (SQLITE_MAJOR_VNUM > majorVersion) return true;
        else if (SQLITE_MAJOR_VNUM == majorVersion) {
            if (SQLITE_MINOR_VNUM > minorVersion) return true;
            else if (SQLITE_MINOR_VNUM == minorVersion) {
                return SQLITE_BUILD_VNUM >= buildVersion;
            }
            return false;
        }
        return false;
    }

    /**
     * Writes the value into the in-memory reference and into its table row found by _id. String,
     * Integer, Long, Boolean and Double are stored; null clears the property through
     * removeProperty instead. Errors are logged, not thrown, and the call blocks until the update
     * finishes.
     */
    protected void updateProperty(String tableName, SmugResourceReference ref, String propertyName, Object newValue) {
        try {
            SmugLog.log("Updating " + ref.getString("Uri") + " property " + propertyName + " = " + newValue);
            ContentValues cv = new ContentValues();

            if (newValue instanceof String) {
                cv.put(propertyName, (String) newValue);
                ref.putString(propertyName, (String) newValue);
            } else if (newValue instanceof Integer) {
                cv.put(propertyName, (Integer) newValue);
                ref.putInt(propertyName, (Integer) newValue);
            } else if (newValue instanceof Long) {
                cv.put(propertyName, (Long) newValue);
                ref.putLong(propertyName, (Long) newValue);
            } else if (newValue instanceof Boolean) {
                cv.put(propertyName, (Boolean) newValue);
                ref.putBoolean(propertyName, (Boolean) newValue);
            } else if (newValue instanceof Double) {
                cv.put(propertyName, (Double) newValue);
                ref.putDouble(propertyName, (Double) newValue);
            } else if (newValue == null) {
                removeProperty(tableName, ref, propertyName);
                return;
            } else {
                SmugLog.log("Error - update property passed unknown type: " + (newValue != null ? newValue.getClass().getName() : null));
            }

            updateResourceRefData("updateProperty", tableName, cv, idColumnWhereClause(ref.getId()), null);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    /**
     * Same type dispatch without a reference to update; the where clause is passed with no bind
     * arguments, so it must contain its own values.
     */
    protected void updateProperty(String tableName, String whereClause, String propertyName, Object newValue) {
        try {
            SmugLog.log("Updating " + whereClause + " property " + propertyName + " = " + newValue);
            ContentValues cv = new ContentValues();

            if (newValue instanceof String) {
                cv.put(propertyName, (String) newValue);
            } else if (newValue instanceof Integer) {
                cv.put(propertyName, (Integer) newValue);
            } else if (newValue instanceof Long) {
                cv.put(propertyName, (Long) newValue);
            } else if (newValue instanceof Boolean) {
                cv.put(propertyName, (Boolean) newValue);
            } else if (newValue instanceof Double) {
                cv.put(propertyName, (Double) newValue);
            } else {
                SmugLog.log("Error - update property passed unknown type: " + (newValue != null ? newValue.getClass().getName() : null));
            }

            updateResourceRefData("updateProperty", tableName, cv, whereClause, null);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    /**
     * Drops the key from the reference and sets the column to SQL NULL in the row matched by _id,
     * blocking until the update finishes.
     */
    protected void removeProperty(String tableName, SmugResourceReference ref, String propertyName) {
        try {
            SmugLog.log("Removing " + ref.getString("Uri") + " property " + propertyName);
            ref.remove(propertyName);
            ContentValues cv = new ContentValues();
            cv.put(propertyName, (String) null);

            updateResourceRefData("removeProperty", tableName, cv, idColumnWhereClause(ref.getId()), null);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    /**
     * Prefers the trimmed DisplayName; if that is empty, joins trimmed FirstName and LastName with
     * one space. Example: DisplayName " ", FirstName " Ann ", LastName "" gives "Ann", and all
     * three empty gives null.
     */
    protected String usableNameFromUserProfile(JSONObject userProfileObject) {
        String displayName = userProfileObject.optString("DisplayName").trim();
        if (displayName.length() <= 0) {
            String firstName = userProfileObject.optString("FirstName");
            String lastName = userProfileObject.optString("LastName");
            firstName = firstName.trim();
            lastName = lastName.trim();
            int len = firstName.length();
            StringBuilder buffer = new StringBuilder(firstName);
            if (lastName.length() > 0) {
                if (buffer.length() > 0) {
                    buffer.append(" ");
                }
                buffer.append(lastName);
            }
            if (buffer.length() > 0) {
                displayName = buffer.toString();
            } else {
                displayName = null;
            }
        }
        return displayName;
    }

    /**
     * These three checks compare SecurityType exactly, case included; a null node or a missing
     * value gives false.
     */
    public static boolean isUnsecured(SmugResourceReference node) {
        if (node != null) {
            return "None".equals(node.getString("SecurityType"));
        }
        return false;
    }

    public static boolean isPasswordSecurity(SmugResourceReference node) {
        if (node != null) {
            return "Password".equals(node.getString("SecurityType"));
        }
        return false;
    }

    public static boolean isGrantAccessSecurity(SmugResourceReference node) {
        if (node != null) {
            return "GrantAccess".equals(node.getString("SecurityType"));
        }
        return false;
    }

    /**
     * Callbacks for reference changes and auth user changes, delivered synchronously on the thread
     * that calls the notify method while sListenerLock is held.
     */
    public interface ReferenceListener {
        public void onReferencesChanged (Resource.Type parentType, int parent, List<SmugResourceReference> removedReferences, List<SmugResourceReference> updatedReferences, List<SmugResourceReference> insertedReferences);
        public void onAuthUserChanged();
    }

    public interface PhotoStreamListener {
        public void onPhotoStreamChanged(SmugAccount account, List<SmugResourceReference> photoStreamReferences);
        public void onPhotoStreamItemPropertiesChanged(List<SmugResourceReference> modifiedItems);
    }

    /**
     * Drops cleared references and any earlier entry for the same listener, then appends it, so
     * each listener is registered at most once. A new list replaces the old one, so a notify loop
     * over the old list is not disturbed.
     */
    public static void addReferenceListener(ReferenceListener listener) {
        synchronized (sListenerLock) {
            List<WeakReference<ReferenceListener>> keepRefs = new ArrayList<WeakReference<ReferenceListener>>();
            for (WeakReference<ReferenceListener> listenerRef : mReferenceListeners) {
                ReferenceListener returnedListener = listenerRef.get();
                if (returnedListener != null &&
                        returnedListener != listener) {
                    keepRefs.add(listenerRef);
                }
            }
            mReferenceListeners = keepRefs;
            mReferenceListeners.add(new WeakReference<ReferenceListener>(listener));
        }
    }

    /**
     * Same pruning as add without re-adding; removing an unknown listener still clears out
     * collected references.
     */
    public static void removeReferenceListener(ReferenceListener listener) {
        synchronized (sListenerLock) {
            List<WeakReference<ReferenceListener>> keepRefs = new ArrayList<WeakReference<ReferenceListener>>();
            for (WeakReference<ReferenceListener> listenerRef : mReferenceListeners) {
                ReferenceListener returnedListener = listenerRef.get();
                if (returnedListener != null &&
                        returnedListener != listener) {
                    keepRefs.add(listenerRef);
                }
            }
            mReferenceListeners = keepRefs;
        }
    }

    /**
     * Wraps a single updated reference with empty removed and inserted lists.
     */
    public static void notifyReferenceListeners (Resource.Type parentType, int parent, SmugResourceReference updated) {
        List<SmugResourceReference> toUpdate = new ArrayList<SmugResourceReference>(1);
        toUpdate.add(updated);
        notifyReferenceListeners(parentType, parent, new ArrayList<SmugResourceReference>(),
                toUpdate, new ArrayList<SmugResourceReference>());
    }

    /**
     * Null lists become empty ones, and each listener gets its own copies, so a listener changing
     * its lists cannot affect the next one.
     */
    public static void notifyReferenceListeners (Resource.Type parentType, int parent, List<SmugResourceReference> removedReferences, List<SmugResourceReference> updatedReferences, List<SmugResourceReference> insertedReferences) {
        if (removedReferences == null) removedReferences = new ArrayList<SmugResourceReference>();
        if (updatedReferences == null) updatedReferences = new ArrayList<SmugResourceReference>();
        if (insertedReferences == null) insertedReferences = new ArrayList<SmugResourceReference>();

        synchronized (sListenerLock) {
            for (WeakReference<ReferenceListener> listenerRef : mReferenceListeners) {
                ReferenceListener returnedListener = listenerRef.get();
                if (returnedListener != null) {
                    returnedListener.onReferencesChanged(parentType, parent,
                            new ArrayList<SmugResourceReference>(removedReferences),
                            new ArrayList<SmugResourceReference>(updatedReferences),
                            new ArrayList<SmugResourceReference>(insertedReferences));
                }
            }
        }
    }

    /**
     * Calls onAuthUserChanged on each live listener; cleared references are skipped but not pruned
     * here.
     */
    public static void notifyAuthUserChanged() {
        synchronized (sListenerLock) {
            for (WeakReference<ReferenceListener> listenerRef : mReferenceListeners) {
                ReferenceListener returnedListener = listenerRef.get();
                if (returnedListener != null) {
                    returnedListener.onAuthUserChanged();
                }
            }
        }
    }

    public static void addPhotoStreamListener(PhotoStreamListener listener) {
        synchronized (sListenerLock) {
            List<WeakReference<PhotoStreamListener>> keepRefs = new ArrayList<WeakReference<PhotoStreamListener>>();
            for (WeakReference<PhotoStreamListener> listenerRef : mPhotoStreamListeners) {
                PhotoStreamListener returnedListener = listenerRef.get();
                if (returnedListener != null &&
                        returnedListener != listener) {
                    keepRefs.add(listenerRef);
                }
            }
            mPhotoStreamListeners = keepRefs;
            mPhotoStreamListeners.add(new WeakReference<PhotoStreamListener>(listener));
        }
    }

    public static void removePhotoStreamListener(PhotoStreamListener listener) {
        synchronized (sListenerLock) {
            List<WeakReference<PhotoStreamListener>> keepRefs = new ArrayList<WeakReference<PhotoStreamListener>>();
            for (WeakReference<PhotoStreamListener> listenerRef : mPhotoStreamListeners) {
                PhotoStreamListener returnedListener = listenerRef.get();
                if (returnedListener != null &&
                        returnedListener != listener) {
                    keepRefs.add(listenerRef);
                }
            }
            mPhotoStreamListeners = keepRefs;
        }
    }

    /**
     * Unlike reference notifications, every live listener receives the same list instance.
     */
    public static void notifyPhotoStreamListeners (SmugAccount account, List<SmugResourceReference> photoStreamReferences ) {
        synchronized (sListenerLock) {
            for (WeakReference<PhotoStreamListener> listenerRef : mPhotoStreamListeners) {
                PhotoStreamListener returnedListener = listenerRef.get();
                if (returnedListener != null) {
                    returnedListener.onPhotoStreamChanged(account, photoStreamReferences);
                }
            }
        }
    }

    /**
     * Every live listener gets the same items list; cleared references are skipped but stay in the
     * list until the next add or remove.
     */
    public static void notifyPhotoStreamItemPropertyChangedListeners (List<SmugResourceReference> items) {
        synchronized (sListenerLock) {
            for (WeakReference<PhotoStreamListener> listenerRef : mPhotoStreamListeners) {
                PhotoStreamListener returnedListener = listenerRef.get();
                if (returnedListener != null) {
                    returnedListener.onPhotoStreamItemPropertiesChanged(items);
                }
            }
        }
    }
}
