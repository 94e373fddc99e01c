/*
 * The work runs in four steps: collect the stored references for the chooser's ids, group them by
 * the folder each came from, send one move request for all of them, then rewrite their parent
 * locally and refresh the affected folders. The grouping doubles as the undo, because each group
 * becomes a chooser result naming the folder to return to. Errors before or during the move
 * request end the task through setError. A refresh that fails afterwards is only logged.
 */
package com.garnolin.android.tasks;

import com.garnolin.android.R;
import com.garnolin.android.api.SmugNodeOperations;
import com.garnolin.android.data.AlbumDataMediator;
import com.garnolin.android.data.FolderDataMediator;
import com.garnolin.android.data.SMDataMediator;
import com.garnolin.android.data.SmugAccount;
import com.garnolin.android.data.SmugChooserData;
import com.garnolin.android.data.SmugError;
import com.garnolin.android.data.SmugErrorException;
import com.garnolin.android.data.SmugResourceReference;
import com.garnolin.android.utils.SmugLog;
import com.garnolin.api.resource.Resource;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Moves the folders and galleries named by a chooser result into the chosen folder (or the
 * user's top level) on the service, then refreshes the folders they left and the one they went
 * to, so the local store matches. Afterwards {@link #getUndoTask} moves them back.
 */
public class SmugMoveNodeTask extends SmugBaseTask<Void, Void, Void> {

    public static final String FRAGMENT_TAG = SmugMoveNodeTask.class.getName();

    private final SmugAccount mAccount;
    private final int mParentId;
    private final SmugChooserData mData;
    private final boolean mIsMultiselect;
    private SmugMoveNodeTask mUndoTask;

    /**
     * @param parentId      row id of the folder the nodes go to, -1 for the top level
     * @param data          the chooser result: the target folder (mParent) and the row ids of
     *                      the folders and galleries moved
     * @param isMultiselect true when several selected items are moved, false for the node shown
     */
    public SmugMoveNodeTask(SmugAccount account, int parentId, SmugChooserData data, boolean isMultiselect) {
        mAccount = account;
        mParentId = parentId;
        mData = data;
        mIsMultiselect = isMultiselect;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Ids whose reference is no longer stored are dropped silently; the task fails with a data
        // error only when none remain.
        List<SmugResourceReference> nodes = new ArrayList<>();
        for (Integer id : mData.mMovingFolderIds) {
            SmugResourceReference folder = FolderDataMediator.getFolderRef(id);
            if (folder != null) {
                nodes.add(folder);
            }
        }
        for (Integer id : mData.mMovingAlbumIds) {
            SmugResourceReference album = AlbumDataMediator.getAlbumRef(id);
            if (album != null) {
                nodes.add(album);
            }
        }
        if (nodes.isEmpty()) {
            setError(new SmugError(R.string.error_data));
            return null;
        }
        // A parent id of -1 means the top level. Any other id must still be stored, otherwise the
        // task ends as not found before anything is sent.
        SmugResourceReference target = mParentId > -1 ? FolderDataMediator.getFolderRef(mParentId) : null;
        if (mParentId > -1 && target == null) {
            setError(new SmugError(R.string.error_not_found));
            return null;
        }
        if (target == null) {
            // The top level is addressed through the user.
            target = new SmugResourceReference(Resource.Type.User);
        }

        // Where each node came from, for the refresh and the undo.
        Map<Integer, SmugChooserData> undoByParent = new LinkedHashMap<>();
        for (SmugResourceReference node : nodes) {
            // A node with no FolderId counts as coming from the top level, -1. For example,
            // folders 3 and 4 from folder 7 plus gallery 9 from the top level give two entries: 7
            // with folders {3, 4} and count 2, and -1 with gallery {9} and count 1.
            Integer from = node.getInt("FolderId");
            int fromId = from != null ? from : -1;
            SmugChooserData undo = undoByParent.get(fromId);
            if (undo == null) {
                Set<Integer> folderIds = new HashSet<>();
                Set<Integer> albumIds = new HashSet<>();
                // Each undo chooser starts with count 0 and the source folder as its parent, or
                // null for the top level; its id sets are filled below.
                undo = new SmugChooserData(mData.mType, SmugChooserData.ACTION.MOVE, mData.mActionText, 0,
                        fromId > -1 ? FolderDataMediator.getFolderRef(fromId) : null, folderIds, albumIds);
                undo.mAnalyticStartLocation = mData.mAnalyticStartLocation;
                undoByParent.put(fromId, undo);
            }
            if (node.is(Resource.Type.Folder)) {
                undo.mMovingFolderIds.add(node.getId());
            } else {
                undo.mMovingAlbumIds.add(node.getId());
            }
            undo.mItemCount++;
        }

        try {
            // If the service rejects the move, nothing local has changed yet, so the task ends
            // with the error and no undo.
            SmugNodeOperations.moveNodes(mAccount, nodes, target, mData.mAnalyticStartLocation);
        } catch (SmugErrorException e) {
            SmugLog.log(e);
            setError(e.getError());
            return null;
        }

        // The moved rows change parent first, so the refreshes below keep them (and their ids).
        for (SmugResourceReference node : nodes) {
            if (node.is(Resource.Type.Folder)) {
                FolderDataMediator.getInstance().updateProperty(node, "SequenceInParent", 0);
                FolderDataMediator.getInstance().updateProperty(node, "FolderId", mParentId);
            } else {
                AlbumDataMediator.updateParent(node, mParentId);
            }
        }
        // The target is refreshed once. Each source folder other than the target is refreshed, and
        // then its listeners get the nodes that left it.
        refreshFolder(mParentId);
        for (Integer fromId : undoByParent.keySet()) {
            if (fromId != mParentId) {
                refreshFolder(fromId);
                // The rows changed parent before the refresh, so the lists showing the folder
                // they left are told here.
                List<SmugResourceReference> left = new ArrayList<>();
                for (SmugResourceReference node : nodes) {
                    // A node has left this folder when its id is in this group's folder set or
                    // gallery set, whichever matches its type.
                    Set<Integer> ids = node.is(Resource.Type.Folder) ? undoByParent.get(fromId).mMovingFolderIds
                            : undoByParent.get(fromId).mMovingAlbumIds;
                    if (ids.contains(node.getId())) {
                        left.add(node);
                    }
                }
                SMDataMediator.notifyReferenceListeners(Resource.Type.Folder, fromId, left, null, null);
            }
        }

        // Nodes from one folder go back there; that is the usual case of a single undo.
        if (!undoByParent.isEmpty()) {
            Map.Entry<Integer, SmugChooserData> first = undoByParent.entrySet().iterator().next();
            // Only the first group in the LinkedHashMap's insertion order becomes the undo, so
            // nodes gathered from several folders are not all moved back by it.
            mUndoTask = new SmugMoveNodeTask(mAccount, first.getKey(), first.getValue(), mIsMultiselect);
        }
        return null;
    }

    private void refreshFolder(int folderId) {
        // A failed refresh is logged without failing the task, since the move itself has already
        // succeeded.
        try {
            SmugLoadFolderTask.refresh(mAccount, folderId, SmugLoadFolderTask.getFolderURI(mAccount, folderId), false, null);
        } catch (SmugErrorException e) {
            SmugLog.log("Refreshing folder " + folderId + " after a move failed", e, false);
        }
    }

    /**
     * @return whether several selected items were moved
     */
    public boolean isMultiselect() {
        return mIsMultiselect;
    }

    /**
     * @return a task that moves the nodes back where they were, once this one succeeded
     */
    public SmugMoveNodeTask getUndoTask() {
        return mUndoTask;
    }
}
