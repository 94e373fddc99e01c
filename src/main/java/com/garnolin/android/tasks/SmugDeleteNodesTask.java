package com.garnolin.android.tasks;

import com.garnolin.android.api.SmugNodeOperations;
import com.garnolin.android.data.AlbumDataMediator;
import com.garnolin.android.data.FolderDataMediator;
import com.garnolin.android.data.SMDataMediator;
import com.garnolin.android.data.SmugAccount;
import com.garnolin.android.data.SmugErrorException;
import com.garnolin.android.data.SmugResourceReference;
import com.garnolin.android.sync.SmugSyncService;
import com.garnolin.android.utils.SmugLog;
import com.garnolin.api.resource.Resource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Deletes folders and galleries on the service, one after the other, stopping at the first that
 * fails. Each deleted node is dropped from the stored nodes, what the device keeps of it is
 * removed by the sync service, and the screens showing its parent are told.
 */
public class SmugDeleteNodesTask extends SmugBaseTask<Void, Void, Void> {

    public static final String FRAGMENT_TAG = SmugDeleteNodesTask.class.getName();

    private final SmugAccount mAccount;
    private final List<SmugResourceReference> mNodes;
    private final boolean mMultiselect;

    /**
     * Deletes the node a screen shows.
     *
     * @param account the owner of the node
     * @param node    the folder or gallery
     */
    public SmugDeleteNodesTask(SmugAccount account, SmugResourceReference node) {
        mAccount = account;
        mNodes = Collections.singletonList(node);
        mMultiselect = false;
    }

    /**
     * Deletes nodes selected in a list.
     *
     * @param account the owner of the nodes
     * @param nodes   the folders and galleries
     */
    public SmugDeleteNodesTask(SmugAccount account, List<SmugResourceReference> nodes) {
        mAccount = account;
        mNodes = new ArrayList<>(nodes);
        mMultiselect = true;
    }

    @Override
    protected Void doInBackground(Void... params) {
        for (SmugResourceReference node : mNodes) {
            if (isCancelled()) {
                break;
            }
            try {
                SmugDeleteImageTask.delete(mAccount, SmugNodeOperations.trimURI(node.getString("Uri")));
            } catch (SmugErrorException e) {
                SmugLog.log(e);
                setError(e.getError());
                break;
            }
            if (node.is(Resource.Type.Album)) {
                AlbumDataMediator.getInstance().removeReference(node);
            } else {
                FolderDataMediator.getInstance().removeReference(node);
            }
            SmugSyncService.startRemoval(node);
            Integer folderId = node.getInt("FolderId");
            List<SmugResourceReference> removed = new ArrayList<>();
            removed.add(node);
            SMDataMediator.notifyReferenceListeners(Resource.Type.Folder, folderId != null ? folderId : -1,
                    removed, null, null);
        }
        return null;
    }

    /**
     * @return true for nodes selected in a list, false for the node a screen shows
     */
    public boolean isMultiselect() {
        return mMultiselect;
    }
}
