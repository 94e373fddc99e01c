/*
 * Holds only the TYPE enum, which tags a query text as a photo keyword, an album name or a folder
 * name. The outer class keeps no state.
 */
package com.garnolin.android.data;

/**
 * Search queries the user has made or may pick from a list. Each query text is kept with the
 * kind of thing it names, so the list can mark album and folder names apart from plain keywords.
 */
public class SmugSearchQueries {

    /**
     * What a query text names: a keyword on photos, an album's name or a folder's name.
     */
    public enum TYPE {
        KEYWORD,
        ALBUM,
        FOLDER
    }
}
