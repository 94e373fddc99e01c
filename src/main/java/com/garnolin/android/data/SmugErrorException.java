/*
 * Wraps a SmugError together with its cause. getMessage prefers the error's text and otherwise
 * uses the cause's toString, returning null when neither exists. For example, a SmugError(-2) with
 * an IOException cause reports that IOException's toString.
 */
package com.garnolin.android.data;

/**
 * Thrown by API operations and tasks with the SmugError to show the user and the failure that
 * caused it (which may be null).
 */
public class SmugErrorException extends Exception {
    private static final long serialVersionUID = 1L;

    private final SmugError mError;

    public SmugErrorException(SmugError error, Throwable cause) {
        super(cause);
        mError = error;
    }

    /**
     * @return the error to show the user
     */
    public SmugError getError() {
        return mError;
    }

    @Override
    public String getMessage() {
        String message = mError == null ? null : mError.getMessage();
        if (message == null && getCause() != null) {
            message = getCause().toString();
        }
        return message;
    }
}
