package com.garnolin.android;

/**
 * Told the percentage done of a long storage operation, such as removing a user's images.
 */
public interface ISmugProgressListener {

    /**
     * Called each time the whole percentage (0 to 100) changes.
     */
    void onProgressChanged(int percent);
}
