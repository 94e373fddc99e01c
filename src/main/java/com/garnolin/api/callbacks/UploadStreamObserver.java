package com.garnolin.api.callbacks;

/**
 * Follows the bytes of an upload body as ProgressTrackingOutputStream writes them.
 */
public interface UploadStreamObserver
{
    /**
     * The first bytes of the body were written.
     *
     * @param  expectedLength the body's length, or -1 when unknown
     */
    void streamFirstWrite(long expectedLength);

    /**
     * More bytes of the body were written.
     *
     * @param  totalBytesWritten the bytes written so far
     * @param  expectedLength    the body's length, or -1 when unknown
     */
    void streamBytesWritten(long totalBytesWritten, long expectedLength);

    /**
     * The whole body was written.
     *
     * @param  totalBytesWritten the bytes written
     */
    void allBytesWritten(long totalBytesWritten);

    /**
     * The stream was closed.
     */
    void streamClosed();
}
