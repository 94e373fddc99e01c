/*
 * Runs a task's doInBackground on a shared pool and posts its outcome to the main looper. There,
 * finish calls either onPostExecute or onCancelled, then the matching Callbacks method. Status
 * moves from PENDING to RUNNING in execute under the task's own lock, and to FINISHED on the main
 * thread. cancel sets an AtomicBoolean that is checked before the work starts, in publishProgress
 * and in finish. The error, result and thread fields are volatile because the worker thread writes
 * them and other threads read them.
 */
package com.garnolin.android.tasks;

import android.os.Handler;
import android.os.Looper;

import com.garnolin.android.R;
import com.garnolin.android.data.SmugError;
import com.garnolin.android.utils.SmugLog;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The base of the app's tasks: {@link #doInBackground} runs on a background thread, its result
 * comes back on the main thread ({@link #onPostExecute}, then the task's callbacks), or, once the
 * task was cancelled, {@link #onCancelled} comes instead. A task runs once. What went wrong is
 * kept as a SmugError ({@link #setError}); an exception thrown out of doInBackground is logged and
 * becomes error_api. Tasks run on a shared pool, several at a time.
 * <p>
 * A task can also be run synchronously by calling doInBackground directly, from a thread that may
 * block.
 *
 * @param <Params>   what execute is given
 * @param <Progress> what publishProgress reports
 * @param <Result>   what doInBackground returns
 */
public abstract class SmugBaseTask<Params, Progress, Result> {

    /**
     * Where a task's start and outcome are reported on the main thread (its host, see
     * SmugTaskFragment).
     */
    public interface Callbacks {
        void onTaskPreExecute(SmugBaseTask task);

        void onTaskPostExecute(SmugBaseTask task);

        void onTaskCancelled(SmugBaseTask task);
    }

    /** Where a task is in its life. */
    public enum Status {
        PENDING, RUNNING, FINISHED
    }

    /**
     * A cached pool starts a new thread whenever all threads are busy, so tasks never wait behind
     * each other. The daemon threads do not keep the process alive, and the counter gives each
     * thread a distinct name.
     */
    private static final ExecutorService sExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger();

        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "SmugBaseTask-" + mCount.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    });

    private static Handler sMainHandler;

    private final AtomicBoolean mCancelled = new AtomicBoolean();
    private volatile Status mStatus = Status.PENDING;
    private volatile SmugError mError;
    private volatile Result mResult;
    private volatile Thread mThread;
    private Callbacks mCallbacks;

    /**
     * The handler is created on first use; synchronized so that two threads cannot each create
     * one.
     */
    private static synchronized Handler getMainHandler() {
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        return sMainHandler;
    }

    /**
     * The work, on a background thread.
     */
    protected abstract Result doInBackground(Params... params);

    /**
     * On the calling thread, before the work starts.
     */
    protected void onPreExecute() {
    }

    /**
     * On the main thread, with the work's result, unless the task was cancelled.
     */
    protected void onPostExecute(Result result) {
    }

    /**
     * On the main thread, instead of onPostExecute, when the task was cancelled.
     */
    protected void onCancelled(Result result) {
    }

    /**
     * On the main thread, with what publishProgress reported.
     */
    @SuppressWarnings("unchecked")
    protected void onProgressUpdate(Progress... values) {
    }

    /**
     * Sets where the task's start and outcome are reported, on the main thread.
     */
    public void setCallbacks(Callbacks callbacks) {
        mCallbacks = callbacks;
    }

    /**
     * Starts the task on the shared pool.
     *
     * @throws IllegalStateException if the task was started before
     */
    @SafeVarargs
    public final SmugBaseTask<Params, Progress, Result> execute(final Params... params) {
        // The check and the set happen under one lock, so of two concurrent execute calls only one
        // passes and the other throws.
        synchronized (this) {
            if (mStatus != Status.PENDING) {
                throw new IllegalStateException("A task can be executed only once");
            }
            mStatus = Status.RUNNING;
        }
        // Both pre-execute hooks run on the caller's thread before the work is submitted, so they
        // always complete before doInBackground can start.
        onPreExecute();
        if (mCallbacks != null) {
            mCallbacks.onTaskPreExecute(this);
        }
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The thread is recorded so that cancel(true) can interrupt it; the finally block
                // clears it.
                mThread = Thread.currentThread();
                Result result = null;
                try {
                    // A task cancelled before the pool picks it up skips the work; the result
                    // stays null and finish reports it as cancelled.
                    if (!isCancelled()) {
                        // A caller holding a raw task passes an Object[], which a subclass's
                        // doInBackground(Void...) can't take; no arguments go as an empty array
                        // of the type the subclass takes.
                        result = doInBackground(params.length == 0 ? emptyParams() : params);
                    }
                } catch (Throwable t) {
                    SmugLog.log(t);
                    // An error that doInBackground set through setError before throwing is kept;
                    // error_api is used only when none was set.
                    if (mError == null) {
                        mError = new SmugError(R.string.error_api);
                    }
                } finally {
                    mThread = null;
                    // A cancel that interrupted the work must not leak into the next task on
                    // this thread.
                    Thread.interrupted();
                }
                // The post happens even when the work threw (with a null result), so finish runs
                // exactly once per execute.
                final Result finalResult = result;
                getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        finish(finalResult);
                    }
                });
            }
        });
        return this;
    }

    @SuppressWarnings("unchecked")
    private Params[] emptyParams() {
        // Walks from the concrete class up toward SmugBaseTask and takes the first non-bridge
        // doInBackground it finds. Bridges are skipped because their erased parameter is Object[].
        // For doInBackground(Void...) the component type is Void, giving new Void[0].
        for (Class<?> type = getClass(); type != SmugBaseTask.class; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                if (method.getName().equals("doInBackground") && !method.isBridge()) {
                    return (Params[]) Array.newInstance(method.getParameterTypes()[0].getComponentType(), 0);
                }
            }
        }
        return null;
    }

    /**
     * This runs on the main thread. mResult is set first so the hooks and callbacks below can read
     * it through getResult.
     */
    private void finish(Result result) {
        mResult = result;
        mStatus = Status.FINISHED;
        // Cancellation is checked here rather than on the worker, so a cancel that lands after
        // doInBackground returned but before this post ran still goes to onCancelled.
        if (isCancelled()) {
            onCancelled(result);
            if (mCallbacks != null) {
                mCallbacks.onTaskCancelled(this);
            }
        } else {
            onPostExecute(result);
            if (mCallbacks != null) {
                mCallbacks.onTaskPostExecute(this);
            }
        }
    }

    /**
     * Reports progress to onProgressUpdate on the main thread; ignored once cancelled.
     */
    @SafeVarargs
    protected final void publishProgress(final Progress... values) {
        // The check happens only when posting; an update already posted still runs if the task is
        // cancelled afterward.
        if (!isCancelled()) {
            getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    onProgressUpdate(values);
                }
            });
        }
    }

    /**
     * Cancels the task: its outcome is then reported through onCancelled.
     *
     * @param mayInterruptIfRunning true to also interrupt the thread doing the work
     * @return false if the task had already finished or been cancelled
     */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        // compareAndSet lets only one of several concurrent cancels win. A cancel before execute
        // still succeeds and marks the task, so the later run skips doInBackground.
        if (mStatus == Status.FINISHED || !mCancelled.compareAndSet(false, true)) {
            return false;
        }
        // The field is read once into a local because the worker may clear it at the same time. It
        // is null before the work starts or after it ends, and then nothing is interrupted.
        Thread thread = mThread;
        if (mayInterruptIfRunning && thread != null) {
            thread.interrupt();
        }
        return true;
    }

    public final boolean isCancelled() {
        return mCancelled.get();
    }

    public final Status getStatus() {
        return mStatus;
    }

    /**
     * @return what doInBackground returned, once the task finished
     */
    public Result getResult() {
        return mResult;
    }

    /**
     * @return what went wrong, or null
     */
    public SmugError getError() {
        return mError;
    }

    public void setError(SmugError error) {
        mError = error;
    }
}
