package com.garnolin.android.data;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.garnolin.api.Logging;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Provides synchronized, reference-counted access to the database connection.
 */
public class DatabaseManager {

	/**
	 * EXISTS yields a single row holding 1 or 0, so the compiled statement returns one number.
	 * LIMIT 1 has no effect on that result.
	 */
	private static final String EXISTENCE_QUERY = "SELECT EXISTS(SELECT 1 FROM nodes WHERE ParentURI=? AND NodeType=? LIMIT 1);";
	private static final String IMAGE_EXISTENCE_QUERY = "SELECT EXISTS(SELECT 1 FROM nodes WHERE ParentURI=? AND NodeType IN (?,?) LIMIT 1);";
	/**
	 * How long we delay before closing the DB after all requests for it are closed.
	 */
	private static final long MS_TIMER_UNTIL_DB_CLOSE = 30 * 1000L;

	/**
	 * Single-threaded thread executor for database operations
	 */
	private static final ExecutorService sExecutorThread = Executors.newSingleThreadExecutor();
	/**
	 * Timer thread used to schedule the delayed database close
	 */
	private static final ScheduledThreadPoolExecutor sTimerThreadPoolExecutor = new ScheduledThreadPoolExecutor(1);
	/**
	 * This field is read and written only while holding the sTimerThreadPoolExecutor lock. It is
	 * non-null only while a delayed close is waiting to run.
	 */
	private static ScheduledFuture<?> sCloseTimer = null; //The current task, if any, that will close the database
	private static DatabaseManager sInstance;
	private static SmugDatabase sDatabaseHelper;

	private SQLiteDatabase mDatabase = null;
	/**
	 * Counts openDatabase calls not yet matched by closeDatabase. It changes only under the
	 * sTimerThreadPoolExecutor lock.
	 */
	private AtomicInteger mOpenCounter = new AtomicInteger();
	private SQLiteStatement mCheckExistenceCompiledStatement = null;
	private SQLiteStatement mCheckImageExistenceCompiledStatement = null;

	public static boolean instanceExists() {
		return (sInstance != null);
	}

	/**
	 * Only the helper from the first call is kept. Helpers passed on later calls are ignored.
	 */
	public static synchronized DatabaseManager initializeInstance(SmugDatabase helper) {
		if (sInstance == null) {
			sInstance = new DatabaseManager();
			sDatabaseHelper = helper;
		}
		return sInstance;
	}

	public static synchronized DatabaseManager getInstance() {
		if (sInstance == null) {
			throw new IllegalStateException(DatabaseManager.class.getSimpleName() +
					" is not initialized, call initializeInstance(..) method first.");
		}
		return sInstance;
	}

	/**
	 * Every submission goes to one single thread, so queued operations run one at a time in
	 * submission order.
	 */
	public static <T> Future<T> executeDBOperationOnThread(Callable<T> op) {
		return sExecutorThread.submit(op);
	}

	public static <T> T executeDBOperationOnCurrentThread(Callable<T> op) throws Exception {
		return op.call();
	}

	public static Future<?> executeDBOperationOnThread(Runnable op) {
		return sExecutorThread.submit(op);
	}

	public static void executeDBOperationOnCurrentThread(Runnable op) {
		op.run();
	}

	public static <T> Future<T> executeDBOperationOnThread(Runnable op, T returnValue) {
		return sExecutorThread.submit(op, returnValue);
	}

	public static <T> T executeDBOperationOnCurrentThread(Runnable op, T returnValue) {
		op.run();
		return returnValue;
	}

	/**
	 * Actually opens an instance of the Database for read/write access. This is synchronized to our timer task-executor, so this should cancel any currently-waiting DB close tasks.
	 */
	public SQLiteDatabase openDatabase() {
		// openDatabase, closeDatabase and doCloseDb share this lock, so opening, scheduling a
		// close and closing never interleave.
		synchronized (sTimerThreadPoolExecutor) {
			//Check to see if a timer is started
			if (sCloseTimer != null) {
				// Dropping the pending close lets the open connection be reused instead of being
				// closed and reopened.
				sCloseTimer.cancel(false);
				sCloseTimer = null;
			}
			//Actually open the db, if need be
			if (mOpenCounter.incrementAndGet() == 1) {
				//Opening new database
				if (mDatabase == null) {
					mDatabase = sDatabaseHelper.internalGetWritableDatabase();
					Logging.logMessage(Logging.ROOT, Logging.VERBOSE, "Opening connection to database...");
				}
			}
			return mDatabase;
		}
	}

	/**
	 * Signals the Database Manager that you want to close your DB. This will actually set up a timer to schedule a new task to close the database in MS_TIMER_UNTIL_DB_CLOSE MS.
	 */
	public void closeDatabase() {
		synchronized (sTimerThreadPoolExecutor) {
			// Only the last close schedules the shutdown. For example, three opens followed by
			// three closes schedule one close, 30,000 ms after the third close.
			if (mOpenCounter.decrementAndGet() == 0) {
				//Schedule delayed task to actually close the database
				sCloseTimer = sTimerThreadPoolExecutor.schedule(new Callable<Void>() {
					@Override
					public Void call() throws Exception {
						doCloseDb();
						return null;
					}
				}, MS_TIMER_UNTIL_DB_CLOSE, TimeUnit.MILLISECONDS);
			}
		}
	}

	/**
	 * Actually closes the Database
	 */
	private void doCloseDb() {
		synchronized (sTimerThreadPoolExecutor) {
			if (mOpenCounter.get() > 0) {
				// The database was opened again after this close was scheduled.
				return;
			}
			Logging.logMessage(Logging.ROOT, Logging.VERBOSE, "Closing database connection.");
			sDatabaseHelper.internalCloseDb();
			mDatabase = null;
			// Compiled statements belong to the connection just closed. Clearing them makes the
			// next getter recompile against the new connection.
			mCheckExistenceCompiledStatement = null;
			mCheckImageExistenceCompiledStatement = null;
		}
	}

	/*
	Lazily compiles the statement on first use; it is reset when the database is closed
	 */
	public SQLiteStatement getCheckExistenceStatement(SQLiteDatabase db) {
		// db is used only when the statement is first compiled. Later calls return the cached
		// statement whatever db is passed.
		if (mCheckExistenceCompiledStatement == null) {
			// Existence check
			mCheckExistenceCompiledStatement = db.compileStatement(EXISTENCE_QUERY);
		}
		return mCheckExistenceCompiledStatement;
	}

	/*
	Lazily compiles the statement on first use; it is reset when the database is closed
	 */
	public SQLiteStatement getCheckImageExistenceStatement(SQLiteDatabase db) {
		if (mCheckImageExistenceCompiledStatement == null) {
			// Existence check
			mCheckImageExistenceCompiledStatement = db.compileStatement(IMAGE_EXISTENCE_QUERY);
		}
		return mCheckImageExistenceCompiledStatement;
	}
}
