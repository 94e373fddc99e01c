/*
 * Adds item counts and a step-text channel to the inherited percentage routing. The running task
 * sets the total, the completed count and each title, while the screen reads the counts and
 * attaches the title listener. The fields are volatile, so a write from one thread is seen by a
 * reader on another.
 */
package com.garnolin.android;

/**
 * A progress router for a task that works through a number of items: besides the percentage it
 * keeps how many items there are and how many are done, and passes each new step text on to a
 * title listener.
 */
public class SmugBasicProgressRouter extends SmugProgressRouter {
    private volatile int mTotal;
    private volatile int mCompleted;
    private volatile ISmugProgressTitleListener mTitleListener;

    /**
     * Sets the listener told each new step text; null detaches it.
     */
    public void setTitleListener(ISmugProgressTitleListener titleListener) {
        mTitleListener = titleListener;
    }

    /**
     * Sets how many items the task works through.
     */
    public void setTotal(int total) {
        mTotal = total;
    }

    public int getTotal() {
        return mTotal;
    }

    /**
     * Sets how many items are done.
     */
    public void setCompleted(int completed) {
        mCompleted = completed;
    }

    public int getCompleted() {
        return mCompleted;
    }

    /**
     * Passes the text of the step now running on to the title listener.
     */
    public void setTitle(String text) {
        // Read once into a local, so a listener detached between the null check and the call is
        // never dereferenced as null.
        ISmugProgressTitleListener listener = mTitleListener;
        if (listener != null) {
            listener.onTitleChanged(text);
        }
    }
}
