/*
 * Runs the sync's background jobs on five fixed-size executors, each with equal core and maximum
 * sizes over an unbounded deque. Each pool keeps a map of its running jobs, filled in
 * beforeExecute and emptied in afterExecute. That map and the queue are what getJobs, hasJob and
 * cancel read. A pause flag per pool makes a worker wait in beforeExecute after the job is listed
 * as running and before it starts. PrioritizedThreadPool adds insertion at the head of the queue.
 */
package com.garnolin.android.sync;

import androidx.annotation.NonNull;

import com.garnolin.android.utils.SmugLog;
import com.garnolin.android.utils.SmugThreadUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The thread pools the background sync runs its jobs on. Each pool can be paused (its threads
 * wait before taking the next job) and tells which jobs it holds, queued or running, so that
 * they can be found and cancelled.
 */
public class SmugSyncThreadPool extends ThreadPoolExecutor {

    /**
     * Downloads of single images for offline albums.
     */
    public static final SmugSyncThreadPool INSTANCE =
            new SmugSyncThreadPool("offline", SmugThreadUtils.POOL_SIZE_OFFLINE);

    /**
     * Offline album and folder jobs, one at a time.
     */
    public static final SmugSyncThreadPool OFFLINEALBUMS = new SmugSyncThreadPool("offlinealbums", 1);

    /**
     * Refreshes, existence checks and removals; a prioritized job goes ahead of the queue.
     */
    public static final PrioritizedThreadPool REFRESH = new PrioritizedThreadPool("refresh", 1);

    /**
     * Upload jobs.
     */
    public static final PrioritizedThreadPool UPLOADS =
            new PrioritizedThreadPool("uploads", SmugThreadUtils.POOL_SIZE_UPLOADS);

    /**
     * Duplicate checks of uploads, one batch at a time.
     */
    public static final SmugSyncThreadPool DUPLICATE_CHECKS = new SmugSyncThreadPool("duplicatechecks", 1);

    private final Object mPauseLock = new Object();
    private boolean mPaused;
    /**
     * Maps each job to the thread running it, under its own lock; the thread is kept so that a
     * cancel can interrupt it.
     */
    private final Map<Runnable, Thread> mRunning = new HashMap<>();

    SmugSyncThreadPool(final String name, int threads) {
        // Math.max(1, threads) turns a pool size of 0 or less into one thread. With the deque
        // unbounded the pool never grows past its core size, and idle core threads end after 30
        // seconds, as allowCoreThreadTimeOut below permits.
        super(Math.max(1, threads), Math.max(1, threads), 30L, TimeUnit.SECONDS,
                new LinkedBlockingDeque<Runnable>(), new ThreadFactory() {
                    private final AtomicInteger mCount = new AtomicInteger();

                    @Override
                    public Thread newThread(@NonNull Runnable r) {
                        // Names read e.g. SmugSyncThreadPool.refresh-1, with a counter per pool;
                        // NORM_PRIORITY - 1, i.e. 4, puts sync threads below normal ones.
                        Thread thread = new Thread(r, SmugSyncThreadPool.class.getSimpleName() + "." + name
                                + "-" + mCount.incrementAndGet());
                        thread.setPriority(Thread.NORM_PRIORITY - 1);
                        return thread;
                    }
                });
        allowCoreThreadTimeOut(true);
    }

    /**
     * Pauses the sync pools: running jobs finish, no new one starts until {@link #resume()}.
     *
     * @param pauseUploads whether the upload pool pauses too
     */
    public static void pause(boolean pauseUploads) {
        SmugLog.log("SmugSyncThreadPool pause (uploads: " + pauseUploads + ")");
        INSTANCE.setPaused(true);
        OFFLINEALBUMS.setPaused(true);
        REFRESH.setPaused(true);
        // DUPLICATE_CHECKS is neither paused here nor resumed below.
        if (pauseUploads) {
            UPLOADS.setPaused(true);
        }
    }

    /**
     * Lets every pool start jobs again.
     */
    public static void resume() {
        SmugLog.log("SmugSyncThreadPool resume");
        INSTANCE.setPaused(false);
        OFFLINEALBUMS.setPaused(false);
        REFRESH.setPaused(false);
        // Uploads are resumed even after pause(false), which left them running.
        UPLOADS.setPaused(false);
    }

    void setPaused(boolean paused) {
        synchronized (mPauseLock) {
            mPaused = paused;
            if (!paused) {
                // Only unpausing needs to wake anyone: the workers waiting in beforeExecute check
                // mPaused again and go on.
                mPauseLock.notifyAll();
            }
        }
    }

    @Override
    protected void beforeExecute(Thread t, Runnable r) {
        super.beforeExecute(t, r);
        // listed as running before any pause, so that it can still be found and cancelled
        synchronized (mRunning) {
            // The key is the Runnable as it was handed over. A job given through submit() arrives
            // wrapped in a FutureTask, which is not a SmugSyncRunnable, so getJobs and cancel
            // never see it.
            mRunning.put(r, t);
        }
        synchronized (mPauseLock) {
            while (mPaused) {
                try {
                    mPauseLock.wait();
                } catch (InterruptedException e) {
                    t.interrupt();
                    break;
                }
            }
        }
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        synchronized (mRunning) {
            // Removed before logging, so a job that threw is no longer reported by getJobs or
            // hasJob.
            mRunning.remove(r);
        }
        if (t != null) {
            SmugLog.log(t);
        }
        super.afterExecute(r, t);
    }

    /**
     * @return the sync jobs queued and running in this pool
     */
    List<SmugSyncRunnable> getJobs() {
        List<SmugSyncRunnable> jobs = new ArrayList<>();
        for (Runnable r : getQueue()) {
            if (r instanceof SmugSyncRunnable) {
                jobs.add((SmugSyncRunnable) r);
            }
        }
        synchronized (mRunning) {
            for (Runnable r : mRunning.keySet()) {
                if (r instanceof SmugSyncRunnable) {
                    jobs.add((SmugSyncRunnable) r);
                }
            }
        }
        return jobs;
    }

    /**
     * @return whether a job for the row id, not cancelled, is queued or running
     */
    public boolean hasJob(int id) {
        for (SmugSyncRunnable job : getJobs()) {
            // Only the row id is compared, whatever the job's table, and cancelled jobs do not
            // count.
            if (job.getDatabaseId() == id && !job.isCancelled()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Cancels the jobs on the table's row id, or on every row of the table when the id is -1.
     * Queued jobs are dropped; running ones are told to stop.
     *
     * @param interrupt whether the threads of running jobs are interrupted as well
     */
    public void cancel(String table, final int id, boolean interrupt) {
        cancel(new JobMatcher(table, id) {
            @Override
            public boolean jobMatches(SmugSyncRunnable job) {
                // A negative id matches every row: cancel("uploads", -1, false) picks all upload
                // jobs, while cancel("uploads", 12, false) picks only those on row 12.
                return getTable().equals(job.getDatabaseTable())
                        && (getId() < 0 || getId() == job.getDatabaseId());
            }
        }, interrupt);
    }

    /**
     * Cancels the jobs the matcher picks, without interrupting their threads.
     */
    public void cancel(JobMatcher matcher) {
        cancel(matcher, false);
    }

    private void cancel(JobMatcher matcher, boolean interrupt) {
        // The queue is copied so that remove() does not change the collection being iterated. Each
        // job is flagged before it is removed, so a job a worker took in the meantime still
        // returns early when it runs.
        for (Runnable r : new ArrayList<>(getQueue())) {
            if (r instanceof SmugSyncRunnable && matcher.jobMatches((SmugSyncRunnable) r)) {
                ((SmugSyncRunnable) r).cancel();
                remove(r);
            }
        }
        synchronized (mRunning) {
            for (Map.Entry<Runnable, Thread> entry : mRunning.entrySet()) {
                Runnable r = entry.getKey();
                if (r instanceof SmugSyncRunnable && matcher.jobMatches((SmugSyncRunnable) r)) {
                    ((SmugSyncRunnable) r).cancel();
                    if (interrupt) {
                        // An interrupt wakes a thread blocked in sleep, wait or interruptible I/O;
                        // the job must still notice it.
                        entry.getValue().interrupt();
                    }
                }
            }
        }
    }

    /**
     * A pool whose jobs may be put at the head of the queue.
     */
    public static class PrioritizedThreadPool extends SmugSyncThreadPool {

        PrioritizedThreadPool(String name, int threads) {
            super(name, threads);
        }

        /**
         * Runs the job, ahead of the queued ones when prioritized.
         */
        public void execute(Runnable job, boolean prioritize) {
            // Without priority, or after shutdown, the plain execute path is used, so rejection
            // and thread start work as usual.
            if (!prioritize || isShutdown()) {
                execute(job);
                return;
            }
            ((BlockingDeque<Runnable>) getQueue()).offerFirst(job);
            // offerFirst bypasses execute(), which normally starts threads, so a thread is started
            // here when the pool is below its core size, e.g. after idle threads timed out;
            // otherwise a waiting worker takes the job.
            if (getPoolSize() < getCorePoolSize()) {
                prestartCoreThread();
            }
        }
    }

    /**
     * Picks jobs of a table, e.g. to cancel them.
     */
    public abstract static class JobMatcher {
        private final String mTable;
        private final int mId;

        public JobMatcher(String table, int id) {
            mTable = table;
            mId = id;
        }

        /**
         * @return whether the job is one of those picked
         */
        public abstract boolean jobMatches(SmugSyncRunnable job);

        public String getTable() {
            return mTable;
        }

        public int getId() {
            return mId;
        }
    }
}
