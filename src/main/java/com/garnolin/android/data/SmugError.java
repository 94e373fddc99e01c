/*
 * Describes an error as immutable serializable data: either a string resource id or ready text,
 * plus an optional title and a dismiss action. getMessage resolves a resource id only when it is
 * called, through the application's static context. It returns null whenever no text can be found.
 */
package com.garnolin.android.data;

import com.garnolin.android.SmugApplication;

import java.io.Serializable;

/**
 * An error to show the user: an optional title, a message, given either as a string resource id or as text, and an
 * action for the screen to take once the error is dismissed. Action 0 only dismisses; action 1
 * (Activity.RESULT_FIRST_USER) asks the hosting activity to finish. A message id of -2 marks an
 * error that is not shown at all.
 */
public class SmugError implements Serializable {
    private static final long serialVersionUID = 1L;

    private final int mMessageId;
    private final String mTitle;
    private final String mMessage;
    private final int mAction;

    /**
     * An error whose message is the string resource messageId, dismissed without further action.
     */
    public SmugError(int messageId) {
        this(messageId, 0);
    }

    /**
     * An error whose message is the string resource messageId, with the action to take on dismiss.
     */
    public SmugError(int messageId, int action) {
        mMessageId = messageId;
        mTitle = null;
        mMessage = null;
        mAction = action;
    }

    /**
     * An error with a ready message text (message id 0), with the action to take on dismiss.
     */
    public SmugError(String message, int action) {
        this(null, message, action);
    }

    /**
     * An error with a title and a ready message text (message id 0), with the action to take on
     * dismiss.
     */
    public SmugError(String title, String message, int action) {
        mMessageId = 0;
        mTitle = title;
        mMessage = message;
        mAction = action;
    }

    /**
     * @return the title to show above the message, or null for the default one
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * @return the message text: the given text, or the text of the string resource
     */
    public String getMessage() {
        // Ready text wins. The text constructors set the id to 0, so the two sources never both
        // apply.
        if (mMessage != null) {
            return mMessage;
        }
        // Only positive ids are looked up, so 0 from the text constructors and negative ids such
        // as -2 yield null; for example, new SmugError(-2).getMessage() returns null.
        if (mMessageId > 0) {
            try {
                return SmugApplication.getStaticContext().getString(mMessageId);
            } catch (Throwable t) {
                return null;
            }
        }
        return null;
    }

    /**
     * @return the string resource id of the message, 0 when the message was given as text
     */
    public int getMessageId() {
        return mMessageId;
    }

    /**
     * @return what the screen does once the error is dismissed: 0 nothing, 1 finish
     */
    public int getAction() {
        return mAction;
    }

    @Override
    public String toString() {
        // The title is not included.
        return "SmugError(" + mMessageId + ", " + mMessage + ", " + mAction + ")";
    }
}
