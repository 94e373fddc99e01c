/*
 * Picks one of three local-store queries by comparing the type string against the folder screen's
 * constants, and returns that query's gallery references as the task result. The type is kept so
 * the caller can tell which list came back.
 */
package com.garnolin.android.tasks;

import com.garnolin.android.data.AlbumDataMediator;
import com.garnolin.android.data.SmugResourceReference;
import com.garnolin.android.fragments.SmugFolderFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads one of the device's own gallery lists from the local store: the galleries kept offline
 * (or waiting to be), the bookmarked ones, or the recently opened ones.
 */
public class SmugLocalAlbumsTask extends SmugBaseTask<Void, Void, List<SmugResourceReference>> {

    public static final String FRAGMENT_TAG = SmugLocalAlbumsTask.class.getName();

    private final String mType;

    /**
     * @param type SmugFolderFragment.TYPE_OFFLINE, TYPE_FAVORITES or TYPE_RECENT
     */
    public SmugLocalAlbumsTask(String type) {
        mType = type;
    }

    @Override
    protected List<SmugResourceReference> doInBackground(Void... params) {
        if (SmugFolderFragment.TYPE_OFFLINE.equals(mType)) {
            return AlbumDataMediator.getOfflineAlbumRefs();
        } else if (SmugFolderFragment.TYPE_FAVORITES.equals(mType)) {
            return AlbumDataMediator.getFavoritedAlbumRefs();
        } else if (SmugFolderFragment.TYPE_RECENT.equals(mType)) {
            return AlbumDataMediator.getRecentAlbumRefs();
        }
        // An unknown or null type matches none of the constants and yields an empty list rather
        // than null. Because equals is called on the constant, a null type does not throw.
        return new ArrayList<>();
    }

    /**
     * @return the list type this task read
     */
    public String getType() {
        return mType;
    }
}
