/*
 * Wraps an output stream in a buffer and reports to an optional observer how many bytes callers
 * have handed to it, counted as they enter the buffer rather than when they reach the underlying
 * stream. Both write paths feed updateBytesWritten, which sends a first-write event, then progress
 * events, and one all-written event once the running total equals the expected length; close sends
 * a closed event before closing the buffer.
 */
package com.garnolin.api.util

import com.garnolin.api.callbacks.UploadStreamObserver

import java.io.BufferedOutputStream
import java.io.IOException
import java.io.OutputStream

class ProgressTrackingOutputStream @JvmOverloads constructor(out: OutputStream, bufferSize: Int = DEFAULT_BUFFERSIZE) : BufferedOutputStream(out, bufferSize) {

    private var mExpectedLength: Long = LENGTH_UNKNOWN
    private var mTotalBytesWritten: Long = 0
    private var mWriteObserver: UploadStreamObserver? = null
    /**
     * Keeps the all-written event to a single delivery, whether the running total triggers it or a
     * caller invokes allBytesWritten directly.
     */
    private var mAllBytesWrittenNotified = false
    /**
     * Set during an array write so that, if the superclass routes those bytes through write(int),
     * they are not counted twice.
     */
    private var mInArrayWrite = false

    /**
     * Sets the expected length of the stream, or [LENGTH_UNKNOWN] if it isn't known.
     */
    fun setExpectedLength(length: Long) {
        mExpectedLength = length
    }

    /**
     * Sets a write observer for this stream, used for receiving progress updates.
     * @param writeObserver
     * Observer to receive stream progress events.
     */
    fun setStreamObserver(writeObserver: UploadStreamObserver?) {
        mWriteObserver = writeObserver
    }

    @Synchronized
    @Throws(IOException::class)
    override fun write(b: Int) {
        super.write(b)
        if (!mInArrayWrite) {
            updateBytesWritten(1)
        }
    }

    @Synchronized
    @Throws(IOException::class)
    override fun write(bytes: ByteArray, offset: Int, length: Int) {
        mInArrayWrite = true
        super.write(bytes, offset, length)
        updateBytesWritten(length)
        mInArrayWrite = false
    }

    /**
     * A first write is detected when the new total equals this chunk, meaning the total was zero
     * before. Example: expected 100, writes of 40 then 60 give streamFirstWrite(100), then
     * streamBytesWritten(100, 100) and allBytesWritten(100).
     */
    private fun updateBytesWritten(bytesWritten: Int) {
        var notifyAllWritten = false
        if (bytesWritten > 0) {
            mTotalBytesWritten += bytesWritten.toLong()
            if (mWriteObserver != null) {
                if (mTotalBytesWritten == bytesWritten.toLong()) {
                    mWriteObserver!!.streamFirstWrite(this.mExpectedLength)
                } else {
                    mWriteObserver!!.streamBytesWritten(mTotalBytesWritten, mExpectedLength)
                }
            }
            // With LENGTH_UNKNOWN the total never matches, so the all-written event then comes
            // only from a direct allBytesWritten call.
            if (mTotalBytesWritten == mExpectedLength) {
                notifyAllWritten = true
            }
        }
        if (notifyAllWritten) {
            allBytesWritten()
        }
    }

    fun allBytesWritten() {
        if (mWriteObserver != null && !mAllBytesWrittenNotified) {
            mWriteObserver!!.allBytesWritten(mTotalBytesWritten)
            mAllBytesWrittenNotified = true
        }
    }

    @Throws(IOException::class)
    override fun close() {
        try {
            if (mWriteObserver != null) {
                mWriteObserver!!.streamClosed()
            }
        } finally {
            super.close()
        }
        mTotalBytesWritten = 0
    }

    companion object {

        const val LENGTH_UNKNOWN = -1L
        private const val DEFAULT_BUFFERSIZE = 8192
    }
}
