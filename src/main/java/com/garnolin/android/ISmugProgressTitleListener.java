package com.garnolin.android;

/**
 * Told the text describing the step a long operation is at, such as the item being exported.
 */
public interface ISmugProgressTitleListener {

    /**
     * Called with the new text each time the step changes.
     */
    void onTitleChanged(String text);
}
