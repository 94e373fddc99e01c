package com.garnolin.android.fragments;

/**
 * A fragment whose content can be reloaded from the server on demand, as by a pull to refresh.
 */
public interface ISwipeRefreshFragment {
    /**
     * Drops what is shown and loads the content again.
     */
    void refresh();
}
