/*
 * Sends the new sort to the service first. Only when that succeeds does it update the stored node
 * through the album or folder mediator and then reload the children; a failed reload is only
 * logged. getUndoTask swaps the original and new values and marks the new task as an undo, so a
 * chain of undos stops after one step.
 */
package com.garnolin.android.tasks;

import com.garnolin.android.api.SmugNodeOperations;
import com.garnolin.android.data.AlbumDataMediator;
import com.garnolin.android.data.FolderDataMediator;
import com.garnolin.android.data.SMDataMediator;
import com.garnolin.android.data.SmugAccount;
import com.garnolin.android.data.SmugErrorException;
import com.garnolin.android.data.SmugResourceReference;
import com.garnolin.android.utils.SmugLog;
import com.garnolin.api.resource.Resource;

/**
 * Changes how a folder's or gallery's children are sorted (method and direction) on the service,
 * keeps the new values on the stored node and reads the children again in their new order. The
 * previous method and direction make the undo task; an undo task offers no undo of its own, and
 * only puts the sort back, leaving the positions the service keeps for the children as they were.
 */
public class SmugChangeSortTask extends SmugBaseTask<Void, Void, Void> {

    public static final String FRAGMENT_TAG = SmugChangeSortTask.class.getName();

    private final SmugAccount mAccount;
    private final SmugResourceReference mNode;
    private final String mOriginalSortMethod;
    private final String mOriginalSortDirection;
    private final String mSortMethod;
    private final String mSortDirection;
    /**
     * Passed to the service call, and used by getUndoTask to refuse a second undo.
     */
    private final boolean mIsUndo;

    /**
     * @param account               the owner of the node
     * @param node                  the folder or gallery, or the user for the top level
     * @param originalSortMethod    the method before the change
     * @param originalSortDirection the direction before the change
     * @param sortMethod            the new method
     * @param sortDirection         the new direction
     */
    public SmugChangeSortTask(SmugAccount account, SmugResourceReference node, String originalSortMethod,
            String originalSortDirection, String sortMethod, String sortDirection) {
        this(account, node, originalSortMethod, originalSortDirection, sortMethod, sortDirection, false);
    }

    /**
     * This constructor is private, so only getUndoTask can make an undo task.
     */
    private SmugChangeSortTask(SmugAccount account, SmugResourceReference node, String originalSortMethod,
            String originalSortDirection, String sortMethod, String sortDirection, boolean isUndo) {
        mAccount = account;
        mNode = node;
        mOriginalSortMethod = originalSortMethod;
        mOriginalSortDirection = originalSortDirection;
        mSortMethod = sortMethod;
        mSortDirection = sortDirection;
        mIsUndo = isUndo;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // A failed service call sets the task's error and returns before the store or the
            // children change.
            SmugNodeOperations.changeSort(mAccount, mNode, mSortMethod, mSortDirection, mIsUndo);
        } catch (SmugErrorException e) {
            SmugLog.log(e);
            setError(e.getError());
            return null;
        }

        // Only galleries and folders get a mediator here. For the user at the top level the
        // mediator stays null and no stored property changes, though the children are still
        // reloaded.
        SMDataMediator mediator = null;
        if (mNode.is(Resource.Type.Album)) {
            mediator = AlbumDataMediator.getInstance();
        } else if (mNode.is(Resource.Type.Folder)) {
            mediator = FolderDataMediator.getInstance();
        }
        if (mediator != null) {
            // A null method or direction leaves that stored value untouched.
            if (mSortMethod != null) {
                mediator.updateProperty(mNode, "SortMethod", mSortMethod);
            }
            if (mSortDirection != null) {
                mediator.updateProperty(mNode, "SortDirection", mSortDirection);
            }
        }

        try {
            if (mNode.is(Resource.Type.Album)) {
                new SmugLoadImagesTask(mAccount, mNode.getId(), true, false).doInBackground();
            } else {
                // -1 reads the top-level list when the node is not a folder.
                int folderId = mNode.is(Resource.Type.Folder) ? mNode.getId() : -1;
                SmugLoadFolderTask.refresh(mAccount, folderId, SmugLoadFolderTask.getFolderURI(mAccount, folderId),
                        false, this);
            }
        } catch (SmugErrorException e) {
            SmugLog.log("Reading the children in their new order failed", e);
        }
        return null;
    }

    /**
     * @return a task that puts the previous method and direction back, or null for an undo task
     */
    public SmugChangeSortTask getUndoTask() {
        if (mIsUndo) {
            return null;
        }
        // Example: a change from method M1 and direction D1 to M2 and D2 yields an undo task that
        // sends M1 and D1, keeps M2 and D2 as its originals, and returns null from its own
        // getUndoTask.
        return new SmugChangeSortTask(mAccount, mNode, mSortMethod, mSortDirection, mOriginalSortMethod,
                mOriginalSortDirection, true);
    }
}
