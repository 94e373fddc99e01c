/*
 * Checked failure of an API call that may carry the answer's body as text, copied when the
 * exception is built; only the APIResponse constructor sets it, and the others leave it null.
 */
package com.garnolin.api.exceptions;

import com.garnolin.api.APIResponse;

/**
 * A request to the API could not be sent, or its answer could not be used. When the API did
 * answer, the body of that answer is kept.
 */
public class APIException extends Exception
{
    private static final long serialVersionUID = 1L;

    private final String mResponseBody;

    public APIException(String message)
    {
        // The cast picks the Throwable constructor, since a bare null would fit both two-argument
        // constructors.
        this(message, (Throwable) null);
    }

    public APIException(String message, Throwable cause)
    {
        super(message, cause);
        mResponseBody = null;
    }

    /**
     * @param message  what failed
     * @param response the answer that told of the failure, or null
     */
    public APIException(String message, APIResponse response)
    {
        super(message);
        mResponseBody = response == null ? null : response.getBodyString();
    }

    /**
     * @return the body of the failed answer, or null if there was none
     */
    public String getResponseBody()
    {
        return mResponseBody;
    }
}
