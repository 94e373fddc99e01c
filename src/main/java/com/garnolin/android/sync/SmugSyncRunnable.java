package com.garnolin.android.sync;

/**
 * A job of the sync pools (see {@link SmugSyncThreadPool}), tied to one row of a database table
 * (an upload, an album), so that the pools can find and cancel it.
 */
public interface SmugSyncRunnable extends Runnable {

    /**
     * @return an id unique to this job
     */
    String getJobId();

    /**
     * @return the table of the row this job works on, e.g. "uploads"
     */
    String getDatabaseTable();

    /**
     * @return the id of the row this job works on
     */
    int getDatabaseId();

    /**
     * Asks the job to stop; a queued job then does nothing when it runs, a running one stops at
     * its next check.
     */
    void cancel();

    /**
     * @return true once {@link #cancel()} was called
     */
    boolean isCancelled();
}
