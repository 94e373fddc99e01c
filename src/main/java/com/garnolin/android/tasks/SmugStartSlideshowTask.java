/*
 * Gathers gallery references from the local store for a slideshow and returns them as a list. The
 * constructor used decides the mode, and doInBackground checks the modes in a fixed order.
 */
package com.garnolin.android.tasks;

import com.garnolin.android.data.AlbumDataMediator;
import com.garnolin.android.data.FolderDataMediator;
import com.garnolin.android.data.SmugResourceReference;

import java.util.ArrayList;
import java.util.List;

/**
 * Gathers the stored galleries a slideshow plays: one gallery, every gallery under a folder (its
 * sub-folders included, -1 for a user's top level), or the galleries with the given row ids.
 */
public class SmugStartSlideshowTask extends SmugBaseTask<Void, Void, List<SmugResourceReference>> {

    public static final String FRAGMENT_TAG = SmugStartSlideshowTask.class.getName();

    private final int mAlbumId;
    private final int mFolderId;
    private final String mNickName;
    private final List<Integer> mAlbumIds;

    /**
     * A slideshow of one gallery.
     */
    public SmugStartSlideshowTask(int albumId) {
        mAlbumId = albumId;
        mFolderId = -1;
        mNickName = null;
        mAlbumIds = null;
    }

    /**
     * A slideshow of every gallery under the folder of the user.
     */
    public SmugStartSlideshowTask(int folderId, String nickName) {
        mAlbumId = -1;
        mFolderId = folderId;
        mNickName = nickName;
        mAlbumIds = null;
    }

    /**
     * A slideshow of the galleries with these row ids, in this order.
     */
    public SmugStartSlideshowTask(ArrayList<Integer> albumIds) {
        mAlbumId = -1;
        mFolderId = -1;
        mNickName = null;
        mAlbumIds = albumIds;
    }

    @Override
    protected List<SmugResourceReference> doInBackground(Void... params) {
        List<SmugResourceReference> albums = new ArrayList<>();
        // The id list wins; otherwise a non-null nickname selects the folder mode; otherwise the
        // single gallery id is used.
        if (mAlbumIds != null) {
            for (Integer id : mAlbumIds) {
                // Ids not in the store are skipped, so the slideshow may hold fewer galleries than
                // ids but keeps their order.
                addAlbum(albums, id);
            }
        } else if (mNickName != null) {
            addFolderAlbums(albums, mFolderId);
        } else {
            addAlbum(albums, mAlbumId);
        }
        return albums;
    }

    private static void addAlbum(List<SmugResourceReference> albums, int albumId) {
        SmugResourceReference album = AlbumDataMediator.getAlbumRef(albumId);
        if (album != null) {
            albums.add(album);
        }
    }

    private void addFolderAlbums(List<SmugResourceReference> albums, int folderId) {
        // Checked on every folder level, so cancelling ends the walk early with the galleries
        // gathered so far.
        if (isCancelled()) {
            return;
        }
        // A folder's own galleries come before those of its sub-folders, which are walked depth
        // first.
        albums.addAll(AlbumDataMediator.getAlbumRefs(mNickName, folderId));
        for (SmugResourceReference folder : FolderDataMediator.getFolderRefs(mNickName, folderId)) {
            // A folder stored as its own parent is not descended into again.
            if (folder.getId() != folderId) {
                addFolderAlbums(albums, folder.getId());
            }
        }
    }
}
