/*
 * Deletes what the device keeps of a removed album. It cancels the album's queued work on two
 * pools, deletes its image files from offline and cache storage, then deletes the image rows and,
 * when it still matches, the album row.
 */
package com.garnolin.android.sync;

import com.garnolin.android.data.AlbumDataMediator;
import com.garnolin.android.data.AlbumImageDataMediator;
import com.garnolin.android.data.SmugRemoval;
import com.garnolin.android.data.SmugResourceReference;
import com.garnolin.android.storage.SmugStorage;
import com.garnolin.android.utils.SmugLog;

import java.util.List;

/**
 * Removes what the device keeps of an album that is gone: its offline and cached files, its
 * image rows and, when still there, the album row itself.
 */
public class SmugRemoveAlbumJob implements Runnable {

    private final SmugRemoval mRemoval;

    public SmugRemoveAlbumJob(SmugRemoval removal) {
        mRemoval = removal;
    }

    @Override
    public void run() {
        try {
            int albumId = mRemoval.mRemoveId;
            // Pending work for this album on both pools is cancelled before any of its files or
            // rows go.
            SmugSyncThreadPool.OFFLINEALBUMS.cancel("albums", albumId, false);
            SmugSyncThreadPool.INSTANCE.cancel("albums", albumId, false);
            // The image references are read before their rows are deleted, because the file
            // removal needs them.
            List<SmugResourceReference> images = AlbumImageDataMediator.getAlbumImageRefs(albumId);
            SmugStorage.getOfflineLocation().removeImages(images, null);
            SmugStorage.getCacheLocation().removeImages(images, null);
            AlbumImageDataMediator.removeAlbumImageRefs(albumId);
            SmugResourceReference album = AlbumDataMediator.getAlbumRef(albumId);
            // Without a removal Uri the row always goes; otherwise a stored album with the same id
            // but a different Uri is kept.
            if (album != null && (mRemoval.mRemoveUri == null || mRemoval.mRemoveUri.equals(album.getString("Uri")))) {
                AlbumDataMediator.removeAlbumRef(album);
            }
            // Progress is reported only on success; any failure is logged instead.
            SmugSyncService.getSyncProgress().unofflineAlbumComplete(albumId);
        } catch (Throwable t) {
            SmugLog.log("SmugRemoveAlbumJob failed for " + mRemoval.mRemoveUri, t);
        }
    }
}
