package com.garnolin.android;

/**
 * Told how far a write to local storage has got.
 */
public interface ISmugWriteListener {

    /**
     * Called with 0 before the first byte and then with the running total after each chunk.
     */
    void onBytesWritten(int bytesWritten);
}
