/*
 * Walks the copied list once on a background thread, refreshing each qualifying folder through
 * SmugLoadFolderTask with this task passed along. Before each folder it checks for cancellation
 * and connectivity, and the whole walk stops when the task is cancelled or the device is offline.
 */
package com.garnolin.android.tasks;

import com.garnolin.android.data.SmugAccount;
import com.garnolin.android.data.SmugErrorException;
import com.garnolin.android.data.SmugResourceReference;
import com.garnolin.android.utils.SmugLog;
import com.garnolin.android.utils.SmugSystemUtils;
import com.garnolin.api.resource.Resource;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads ahead, one level down, the children of the folders in a list that were not loaded
 * before, so opening one of them shows its content at once. A folder that fails to load is
 * skipped; the next one is still tried.
 */
public class SmugPrefetchFoldersTask extends SmugBaseTask<Void, Void, Void> {

    public static final String FRAGMENT_TAG = SmugPrefetchFoldersTask.class.getName();

    private final SmugAccount mAccount;
    private final List<SmugResourceReference> mResources;

    /**
     * @param resources a folder's children; only the folders among them are loaded
     */
    public SmugPrefetchFoldersTask(SmugAccount account, List<SmugResourceReference> resources) {
        mAccount = account;
        // The copy keeps the walk unaffected by later changes to the caller's list; a null list
        // gives an empty walk.
        mResources = resources != null ? new ArrayList<>(resources) : new ArrayList<SmugResourceReference>();
    }

    @Override
    protected Void doInBackground(Void... params) {
        for (SmugResourceReference folder : mResources) {
            if (isCancelled() || !SmugSystemUtils.isConnected()) {
                break;
            }
            // Non-folders are skipped, as are folders already flagged IsLoaded or holding stored
            // children, so only folders never loaded cost a request.
            if (!folder.is(Resource.Type.Folder) || Boolean.TRUE.equals(folder.getBoolean("IsLoaded"))
                    || !SmugLoadFolderTask.getStoredChildren(mAccount.getNickName(), folder.getId()).isEmpty()) {
                continue;
            }
            try {
                SmugLoadFolderTask.refresh(mAccount, folder.getId(),
                        SmugLoadFolderTask.getFolderURI(mAccount, folder.getId()), false, this);
            } catch (SmugErrorException e) {
                SmugLog.log("Prefetching folder " + folder.getId() + " failed", e, false);
            }
        }
        return null;
    }
}
