/*
 * Loads everything the folder settings screen needs and then opens that screen. doInBackground
 * reads the folder again from the service by its stored Uri and converts it to a reference. It
 * copies the stored copy's row id and local values onto it, and has NodeSettings fill in the
 * parent, the node's access, the account's features and the grants; the converted folder is the
 * task's result. startFolderSettings uses that result and the filled NodeSettings, so it only
 * opens the screen after a successful load. The gallery settings task reuses keepLocalValues,
 * readFeaturesSupported, NodeSettings and the request code.
 */
package com.garnolin.android.tasks;

import android.app.Activity;
import android.content.Intent;

import com.garnolin.android.R;
import com.garnolin.android.activities.SmugBaseActivity;
import com.garnolin.android.activities.SmugEditCreateFolderActivity;
import com.garnolin.android.activities.SmugEditCreateNodeActivity;
import com.garnolin.android.api.SmugAPIHelper;
import com.garnolin.android.api.SmugNodeOperations;
import com.garnolin.android.api.SmugUserOperations;
import com.garnolin.android.data.FolderDataMediator;
import com.garnolin.android.data.SmugAccount;
import com.garnolin.android.data.SmugEditNodeSettings;
import com.garnolin.android.data.SmugError;
import com.garnolin.android.data.SmugErrorException;
import com.garnolin.android.data.SmugGrant;
import com.garnolin.android.data.SmugResourceReference;
import com.garnolin.android.utils.SmugLog;
import com.garnolin.api.APIUri;
import com.garnolin.api.resource.Resource;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads what the folder settings screen edits: the folder as the service has it now, its parent's
 * path, privacy and access, the access the folder really has (inherited included), the account's
 * features and the folder's grants (its own and those inherited from its parents). Then
 * {@link #startFolderSettings} opens the settings screen with them.
 */
public class SmugLoadFolderSettingsTask extends SmugBaseTask<Void, Void, SmugResourceReference> {

    /**
     * Built from the fully qualified class name, so it differs from the tags of the other load
     * tasks.
     */
    public static final String FRAGMENT_TAG = SmugLoadFolderSettingsTask.class.getName();

    /**
     * The request code the edit screens answer their caller under.
     */
    static final int REQUEST_EDIT_NODE = 42;

    private final SmugAccount mAccount;
    private final SmugResourceReference mFolder;
    /**
     * Filled on the worker thread by doInBackground and read later by startFolderSettings. If load
     * throws partway it may be left half filled, but startFolderSettings then has no result and
     * never reads it.
     */
    private final NodeSettings mSettings = new NodeSettings();

    public SmugLoadFolderSettingsTask(SmugAccount account, SmugResourceReference folder) {
        mAccount = account;
        mFolder = folder;
    }

    @Override
    protected SmugResourceReference doInBackground(Void... params) {
        // Without a Uri the folder cannot be read again from the service, so the task ends with a
        // data error and a null result.
        if (mFolder == null || mFolder.getString("Uri") == null) {
            setError(new SmugError(R.string.error_data));
            return null;
        }
        try {
            // The stored Uri is parsed with the account's API configuration before the request is
            // made.
            Resource resource = SmugNodeOperations.getFolder(mAccount,
                    APIUri.fromString(SmugAPIHelper.configInstance(mAccount), mFolder.getString("Uri")));
            if (resource == null) {
                setError(new SmugError(R.string.error_not_found));
                return null;
            }
            SmugResourceReference folder = FolderDataMediator.getInstance().convertResourceToReference(resource);
            // This must run before load. load looks up the parent by the FolderId key, which the
            // app itself sets on stored references and which is only present here once it has been
            // copied from the stored one.
            keepLocalValues(mFolder, folder);
            // load may throw partway through. Its SmugErrorException is caught below, and the
            // folder is then not returned.
            mSettings.load(mAccount, folder);
            return folder;
        } catch (SmugErrorException e) {
            SmugLog.log(e);
            setError(e.getError());
            return null;
        }
    }

    /**
     * Opens the folder settings screen for the folder read; its result comes back to the
     * activity under request code 42.
     */
    public void startFolderSettings(Activity activity) {
        SmugResourceReference folder = getResult();
        // With no activity or no folder read, nothing is opened.
        if (activity == null || folder == null) {
            return;
        }
        Intent intent = new Intent(activity, SmugEditCreateFolderActivity.class);
        intent.putExtra(SmugBaseActivity.INTENT_FOLDER, folder);
        // Adds the account and every NodeSettings value under the keys SmugEditCreateNodeActivity
        // defines.
        mSettings.putExtras(intent, mAccount);
        activity.startActivityForResult(intent, REQUEST_EDIT_NODE);
    }

    /**
     * Gives a node read fresh from the service the row id and local values of the stored one.
     */
    static void keepLocalValues(SmugResourceReference stored, SmugResourceReference fresh) {
        // The fresh reference is given the stored reference's row id, which ties it to the same
        // stored row.
        fresh.setId(stored.getId());
        // Only String, Integer and Boolean values are copied. A key the stored reference lacks, or
        // one holding another type, leaves the fresh value alone. For example, a stored
        // SequenceInParent of 3 replaces the fresh one, but a missing LocalPassword does not clear
        // a value the fresh reference has.
        for (String key : new String[]{"NickName", "FolderId", "SequenceInParent", "LocalFavorited",
                "LocalMakeOffline", "LocalIsOffline", "LocalPassword", "IsLoaded", "GrantedToNickname"}) {
            Object value = stored.get(key);
            if (value instanceof String) {
                fresh.putString(key, (String) value);
            } else if (value instanceof Integer) {
                fresh.putInt(key, (Integer) value);
            } else if (value instanceof Boolean) {
                fresh.putBoolean(key, (Boolean) value);
            }
        }
    }

    /**
     * Which of the features the edit screens offer the account has ("!features").
     */
    static SmugEditNodeSettings.FeaturesSupported readFeaturesSupported(SmugAccount account) throws SmugErrorException {
        JSONObject features = SmugUserOperations.getAccountFeatures(account);
        SmugEditNodeSettings.FeaturesSupported featuresSupported = new SmugEditNodeSettings.FeaturesSupported();
        // A flag the service omits counts as unsupported. In load, a false GrantAccess means no
        // grants are read.
        featuresSupported.mGrantAccess = features.optBoolean("GrantAccess", false);
        featuresSupported.mRightClick = features.optBoolean("RightClick", false);
        featuresSupported.mWatermarks = features.optBoolean("Watermarks", false);
        featuresSupported.mShoppingCart = features.optBoolean("ShoppingCart", false);
        return featuresSupported;
    }

    /**
     * The settings of a node's edit screen that do not come from the node itself.
     */
    static class NodeSettings {
        /**
         * These defaults stay when the node has no stored parent; -1 is the same id the folder
         * load uses for the user's top level.
         */
        int mParentFolderId = -1;
        String mParentFolderUrlPath = "/";
        String mParentFolderPrivacy;
        /**
         * Stays "None" unless the stored parent has a SecurityType.
         */
        String mParentFolderAccess = "None";
        /**
         * Stays null when the node has no NodeID, and that null is still put on the intent.
         */
        String mNodeAccess;
        SmugEditNodeSettings.FeaturesSupported mFeaturesSupported = new SmugEditNodeSettings.FeaturesSupported();
        /**
         * Own grants are added before inherited ones, so each list keeps that order.
         */
        ArrayList<SmugGrant> mAcceptedGrants = new ArrayList<>();
        ArrayList<SmugGrant> mPendingGrants = new ArrayList<>();

        /**
         * Reads the parent from the local store, and the node's access, the account's features
         * and the node's grants from the service.
         */
        void load(SmugAccount account, SmugResourceReference node) throws SmugErrorException {
            Integer folderId = node.getInt("FolderId");
            // A missing FolderId, or -1 for the top level, leaves the parent defaults in place.
            if (folderId != null && folderId > -1) {
                SmugResourceReference parent = FolderDataMediator.getFolderRef(folderId);
                if (parent != null) {
                    mParentFolderId = folderId;
                    // UrlPath and Privacy are taken as stored, null included, whereas access only
                    // replaces "None" when it is set.
                    mParentFolderUrlPath = parent.getString("UrlPath");
                    mParentFolderPrivacy = parent.getString("Privacy");
                    if (parent.getString("SecurityType") != null) {
                        mParentFolderAccess = parent.getString("SecurityType");
                    }
                }
            }

            // Features are read before the NodeID check, so a node without a NodeID still gets
            // them.
            mFeaturesSupported = readFeaturesSupported(account);

            String nodeId = node.getString("NodeID");
            // Without a NodeID the node's access stays null and both grant lists stay empty.
            if (nodeId == null) {
                return;
            }
            // The node's address is built from its NodeID under the account's configuration, apart
            // from the folder or gallery Uri.
            String nodeUri = new APIUri.Builder(SmugAPIHelper.configInstance(account))
                    .setTypeWithKey("node", nodeId).build().uriString();
            mNodeAccess = SmugNodeOperations.getNodeAccess(account, nodeUri);
            // Grants are only read when the account has GrantAccess; otherwise both lists stay
            // empty.
            if (mFeaturesSupported.mGrantAccess) {
                List<JSONObject> grants = SmugNodeOperations.getGrants(account, nodeUri);
                if (grants != null) {
                    for (JSONObject grant : grants) {
                        // Any Status other than exactly "Accepted" counts as pending. That
                        // includes an absent one, for which optString gives "".
                        if ("Accepted".equals(grant.optString("Status"))) {
                            // Own grants are built with false and parent grants below with true,
                            // so the flag tells the two apart.
                            mAcceptedGrants.add(new SmugGrant(grant, false));
                        } else {
                            mPendingGrants.add(new SmugGrant(grant, false));
                        }
                    }
                }
                List<JSONObject> parentGrants = SmugNodeOperations.getParentGrants(account, nodeUri);
                if (parentGrants != null) {
                    for (JSONObject grant : parentGrants) {
                        if ("Accepted".equals(grant.optString("Status"))) {
                            mAcceptedGrants.add(new SmugGrant(grant, true));
                        } else {
                            mPendingGrants.add(new SmugGrant(grant, true));
                        }
                    }
                }
            }
        }

        /**
         * Puts these settings on an intent of an edit screen, as SmugEditCreateNodeActivity reads
         * them.
         */
        void putExtras(Intent intent, SmugAccount account) {
            intent.putExtra(SmugBaseActivity.INTENT_ACCOUNT, account);
            intent.putExtra(SmugEditCreateNodeActivity.INTENT_PARENT_FOLDER_ID, mParentFolderId);
            intent.putExtra(SmugEditCreateNodeActivity.INTENT_PARENT_FOLDER_URL_PATH, mParentFolderUrlPath);
            intent.putExtra(SmugEditCreateNodeActivity.INTENT_PARENT_FOLDER_PRIVACY, mParentFolderPrivacy);
            intent.putExtra(SmugEditCreateNodeActivity.INTENT_PARENT_FOLDER_ACCESS, mParentFolderAccess);
            intent.putExtra(SmugEditCreateNodeActivity.INTENT_OVERRIDE_NODE_ACCESS, mNodeAccess);
            intent.putExtra(SmugEditCreateNodeActivity.INTENT_FEATURES_SUPPORTED, mFeaturesSupported);
            intent.putParcelableArrayListExtra(SmugEditCreateNodeActivity.INTENT_ACCEPTED_GRANTS, mAcceptedGrants);
            intent.putParcelableArrayListExtra(SmugEditCreateNodeActivity.INTENT_PENDING_GRANTS, mPendingGrants);
        }
    }
}
