package com.garnolin.api.callbacks;

/**
 * A single-method interface, so a lambda can implement it.
 */
public interface TimestampOffsetNotifier
{
    /**
     * Receives the offset between the server time and the device clock.
     *
     * @param  millisecondOffset the timestamp offset in milliseconds
     */
    void setTimestampOffset(long millisecondOffset);
}
