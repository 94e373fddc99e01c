/*
 * Builds the node's API address, fetches its resource on a background thread and keeps its
 * SortMethod and SortDirection for the getters, which the caller reads once the task has finished.
 * The fetched resource is also the task's result. On a service error the result is null, the error
 * is recorded through setError, and both sort fields stay null.
 */
package com.garnolin.android.tasks;

import com.garnolin.android.api.SmugAPIHelper;
import com.garnolin.android.api.SmugNodeOperations;
import com.garnolin.android.data.SmugAccount;
import com.garnolin.android.data.SmugErrorException;
import com.garnolin.android.data.SmugResourceReference;
import com.garnolin.android.utils.SmugLog;
import com.garnolin.api.APIUri;
import com.garnolin.api.Config;
import com.garnolin.api.resource.Resource;

/**
 * Reads a folder's or gallery's current sort method and direction from the service, for the sort
 * dialog. A user is sorted through its root folder.
 */
public class SmugLoadSortTask extends SmugBaseTask<Void, Void, Resource> {

    public static final String FRAGMENT_TAG = SmugLoadSortTask.class.getName();

    private final SmugAccount mAccount;
    private final SmugResourceReference mNode;
    private String mSortMethod;
    private String mSortDirection;

    public SmugLoadSortTask(SmugAccount account, SmugResourceReference node) {
        mAccount = account;
        mNode = node;
    }

    @Override
    protected Resource doInBackground(Void... params) {
        try {
            Config config = SmugAPIHelper.configInstance(mAccount);
            APIUri nodeUri;
            // A user reference has no Uri of its own to sort by, so the address is built from the
            // account's nickname under "/folder/user"; every other node uses the Uri it stores.
            if (mNode.is(Resource.Type.User)) {
                nodeUri = new APIUri.Builder(config).setTypeWithKey("/folder/user", mAccount.getNickName()).build();
            } else {
                nodeUri = APIUri.fromString(config, mNode.getString("Uri"));
            }
            Resource node = SmugNodeOperations.getResource(mAccount, nodeUri, null);
            // A null resource leaves both sort fields null, which the getters report as unknown.
            if (node != null) {
                mSortMethod = node.get("SortMethod");
                mSortDirection = node.get("SortDirection");
            }
            return node;
        } catch (SmugErrorException e) {
            SmugLog.log(e);
            setError(e.getError());
            return null;
        }
    }

    /**
     * @return the node's sort method as the service names it, or null if unknown
     */
    public String getSortMethod() {
        return mSortMethod;
    }

    /**
     * @return "Ascending" or "Descending", or null if unknown
     */
    public String getSortDirection() {
        return mSortDirection;
    }
}
