/*
 * Runs two steps in order: the move on the service, then a refresh of the parent's children. A
 * failed move sets the task's error and skips the refresh. A failed refresh is only logged, so the
 * task still reports success. The refresh runs on the same background thread, by calling the image
 * load task's doInBackground directly for a gallery, or SmugLoadFolderTask.refresh otherwise.
 */
package com.garnolin.android.tasks;

import com.garnolin.android.api.SmugNodeOperations;
import com.garnolin.android.data.SmugAccount;
import com.garnolin.android.data.SmugErrorException;
import com.garnolin.android.data.SmugResourceReference;
import com.garnolin.android.utils.SmugLog;
import com.garnolin.api.resource.Resource;

import java.util.ArrayList;
import java.util.List;

/**
 * Moves children of a node (sub-folders, galleries or photos, all of one kind) to a new place
 * among its children on the service: just before or just after another child. The stored order
 * is then read again from the service, so the children keep the new order next time they are
 * shown; that refresh failing only costs the stored order.
 */
public class SmugChangeSortPositionTask extends SmugBaseTask<Void, Void, Void> {

    public static final String FRAGMENT_TAG = SmugChangeSortPositionTask.class.getName();

    private final SmugAccount mAccount;
    private final SmugResourceReference mParent;
    private final SmugResourceReference mAnchor;
    private final List<SmugResourceReference> mMoved;
    private final boolean mBefore;

    /**
     * @param account the owner of the node
     * @param parent  the node whose children are reordered (the user for the top level)
     * @param anchor  the child the moved ones go next to
     * @param moved   the children to move, of the anchor's kind
     * @param before  true to put them before the anchor, false after it
     */
    public SmugChangeSortPositionTask(SmugAccount account, SmugResourceReference parent, SmugResourceReference anchor,
            List<SmugResourceReference> moved, boolean before) {
        mAccount = account;
        mParent = parent;
        mAnchor = anchor;
        // Copied so that later changes to the caller's list do not alter what is moved.
        mMoved = new ArrayList<>(moved);
        mBefore = before;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            SmugNodeOperations.changePosition(mAccount, mParent, mAnchor, mMoved, mBefore);
        } catch (SmugErrorException e) {
            SmugLog.log(e);
            setError(e.getError());
            return null;
        }
        try {
            if (mParent.is(Resource.Type.Album)) {
                // Calling doInBackground directly runs the load here, on this task's thread,
                // instead of starting another task.
                new SmugLoadImagesTask(mAccount, mParent.getId(), true, false).doInBackground();
            } else {
                // A parent that is not a folder, such as the user at the top level, has its list
                // read with -1.
                int folderId = mParent.is(Resource.Type.Folder) ? mParent.getId() : -1;
                SmugLoadFolderTask.refresh(mAccount, folderId, SmugLoadFolderTask.getFolderURI(mAccount, folderId),
                        false, this);
            }
        } catch (SmugErrorException e) {
            SmugLog.log("Reading the new order failed", e);
        }
        return null;
    }
}
