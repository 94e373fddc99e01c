/*
 * Deletes the local copy of a removed folder tree, depth first, on the calling thread. Each album
 * directly in the folder goes through SmugRemoveAlbumJob, and each sub-folder through a nested
 * SmugRemoveFolderJob. The folder's own row goes last, and any failure is logged and ends the run.
 */
package com.garnolin.android.sync;

import com.garnolin.android.data.AlbumDataMediator;
import com.garnolin.android.data.FolderDataMediator;
import com.garnolin.android.data.SmugRemoval;
import com.garnolin.android.data.SmugResourceReference;
import com.garnolin.android.utils.SmugLog;

/**
 * Removes what the device keeps of a folder that is gone: its albums (as
 * {@link SmugRemoveAlbumJob} does) and sub-folders, then the folder row.
 */
public class SmugRemoveFolderJob implements Runnable {

    private final SmugRemoval mRemoval;

    public SmugRemoveFolderJob(SmugRemoval removal) {
        mRemoval = removal;
    }

    @Override
    public void run() {
        try {
            SmugResourceReference folder = FolderDataMediator.getFolderRef(mRemoval.mRemoveId);
            String nickname = mRemoval.mNickName;
            // A removal without a nickname takes it from the stored folder row; when that row is
            // gone as well, null goes to the lookups below.
            if (nickname == null && folder != null) {
                nickname = folder.getString("NickName");
            }
            for (SmugResourceReference album : AlbumDataMediator.getAlbumRefs(nickname, mRemoval.mRemoveId)) {
                new SmugRemoveAlbumJob(SmugRemoval.fromResourceReference(folder, album)).run();
            }
            for (SmugResourceReference child : FolderDataMediator.getFolderRefs(nickname, mRemoval.mRemoveId)) {
                // Skips the folder itself, should the lookup list it, so the recursion does not
                // start over on the same id.
                if (child.getId() != mRemoval.mRemoveId) {
                    new SmugRemoveFolderJob(SmugRemoval.fromResourceReference(folder, child)).run();
                }
            }
            // The row is dropped only when the removal names no URI or the same URI, so a row now
            // holding another folder under this id stays.
            if (folder != null && (mRemoval.mRemoveUri == null || mRemoval.mRemoveUri.equals(folder.getString("Uri")))) {
                FolderDataMediator.getInstance().removeReference(folder);
            }
        } catch (Throwable t) {
            SmugLog.log("SmugRemoveFolderJob failed for " + mRemoval.mRemoveUri, t);
        }
    }
}
