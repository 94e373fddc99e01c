/*
 * The task calls onProgressChanged and the screen calls setListener, possibly on different
 * threads, so both fields are volatile and each side sees the other's latest write.
 */
package com.garnolin.android;

/**
 * Passes the progress a long-running task reports on to whichever screen shows it at the time.
 * The router outlives the screen (it is kept in the screen's retained objects), so a screen
 * rebuilt mid-task attaches again and is shown the last value at once.
 */
public class SmugProgressRouter implements ISmugProgressListener {
    private volatile ISmugProgressListener mListener;
    private volatile int mProgress;

    /**
     * Records the task's progress and passes it on to the attached listener, if any.
     */
    @Override
    public void onProgressChanged(int percent) {
        mProgress = percent;
        // Copied to a local so that a listener detached after the check is never called as null.
        ISmugProgressListener listener = mListener;
        if (listener != null) {
            listener.onProgressChanged(percent);
        }
    }

    /**
     * Attaches the listener that shows the progress, replacing any earlier one, and tells it the
     * last value reported. Null detaches.
     */
    public void setListener(ISmugProgressListener listener) {
        mListener = listener;
        if (listener != null) {
            // Replays the stored value, so a screen rebuilt at 40 percent shows 40 at once rather
            // than waiting for the next report.
            listener.onProgressChanged(mProgress);
        }
    }
}
