/*
 * Loads the settings that the create-folder or create-gallery screen starts from, leaves them in
 * public fields for the caller, and returns the parent's URL path. The parent is looked up in the
 * local folder store by row id; its inherited access comes from its node on the service. The
 * account's features, watermarks, presets and default style come from the operations classes. A
 * SmugErrorException anywhere ends the run with null and the error set, and leaves the fields
 * filled so far as they are.
 */
package com.garnolin.android.tasks;

import com.garnolin.android.api.SmugAPIHelper;
import com.garnolin.android.api.SmugNodeOperations;
import com.garnolin.android.api.SmugPricelistOperations;
import com.garnolin.android.api.SmugUserOperations;
import com.garnolin.android.data.FolderDataMediator;
import com.garnolin.android.data.SmugAccount;
import com.garnolin.android.data.SmugAlbumTemplate;
import com.garnolin.android.data.SmugEditNodeSettings;
import com.garnolin.android.data.SmugErrorException;
import com.garnolin.android.data.SmugResourceReference;
import com.garnolin.android.data.SmugWatermark;
import com.garnolin.android.utils.SmugLog;
import com.garnolin.api.APIUri;
import com.garnolin.api.resource.Resource;

import java.util.ArrayList;

/**
 * Reads what the screen creating a folder or gallery needs before it opens: the parent folder's
 * path (the result; "/" for the top level), privacy and access, the access a new node there
 * inherits, the account's features and, for a gallery, the account's watermarks, gallery presets
 * and default gallery style. The caller hands the public fields to the create screen.
 */
public class SmugStartNewNodeTask extends SmugBaseTask<Void, Void, String> {

    public static final String FRAGMENT_TAG = SmugStartNewNodeTask.class.getName();

    /** What is created: Resource.Type.Album or Resource.Type.Folder. */
    public final Resource.Type mType;
    /** Where creating started, for analytics. */
    public final String mLaunchLocation;
    /** Whether the gallery is made for auto-upload. */
    public final boolean mIsAutoUpload;
    /**
     * Set on every successful run, for folders and galleries alike.
     */
    public SmugEditNodeSettings.FeaturesSupported mFeaturesSupported;
    /**
     * Stays null when there is no parent folder.
     */
    public String mParentFolderPrivacy;
    /**
     * "None" unless the parent folder has a SecurityType.
     */
    public String mParentFolderAccess;
    /** The access the parent really has (inherited included), which a new node starts from. */
    public String mNodeAccess;
    public ArrayList<SmugWatermark> mWatermarks;
    public ArrayList<SmugAlbumTemplate> mAlbumTemplates;
    /**
     * Set only for a gallery, like the watermarks and presets; it stays null for a folder.
     */
    public String mDefaultTemplateUri;
    /** The account's pricelists; none are read here, so the screen offers only inheriting. */
    public ArrayList<SmugPricelistOperations.Pricelist> mPricelists;
    /** The parent's pricelist, or null when not known. */
    public SmugPricelistOperations.NodePricelist mParentPricelist;

    private final SmugAccount mAccount;
    private final int mParentId;

    /**
     * @param parentId       row id of the parent folder, -1 for the top level
     * @param type           Resource.Type.Album or Resource.Type.Folder
     * @param launchLocation where creating started
     * @param isAutoUpload   whether the gallery is made for auto-upload
     */
    public SmugStartNewNodeTask(SmugAccount account, int parentId, Resource.Type type, String launchLocation,
            boolean isAutoUpload) {
        mAccount = account;
        mParentId = parentId;
        mType = type;
        mLaunchLocation = launchLocation;
        mIsAutoUpload = isAutoUpload;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            String parentPath = "/";
            // These defaults apply to the top level (parent id -1) and to a parent id missing from
            // the local store: path "/" and access "None".
            mParentFolderAccess = "None";
            SmugResourceReference parent = mParentId > -1 ? FolderDataMediator.getFolderRef(mParentId) : null;
            if (parent != null) {
                parentPath = parent.getString("UrlPath");
                mParentFolderPrivacy = parent.getString("Privacy");
                if (parent.getString("SecurityType") != null) {
                    mParentFolderAccess = parent.getString("SecurityType");
                }
                // The parent's inherited access is read through its node, so a parent stored
                // without a NodeID leaves mNodeAccess null.
                if (parent.getString("NodeID") != null) {
                    mNodeAccess = SmugNodeOperations.getNodeAccess(mAccount,
                            new APIUri.Builder(SmugAPIHelper.configInstance(mAccount))
                                    .setTypeWithKey("node", parent.getString("NodeID")).build().uriString());
                }
            }

            mFeaturesSupported = SmugLoadFolderSettingsTask.readFeaturesSupported(mAccount);

            if (mType == Resource.Type.Album) {
                // Copied into an ArrayList because the field is declared as ArrayList, whatever
                // list type getAccountWatermarks returns.
                mWatermarks = new ArrayList<>(SmugUserOperations.getAccountWatermarks(mAccount));
                mAlbumTemplates = SmugUserOperations.getAlbumTemplates(mAccount);
                mDefaultTemplateUri = SmugUserOperations.getDefaultTemplateUri(mAccount);
            }
            // A stored parent without a UrlPath still yields "/", so a successful run never
            // returns null and a null result always means failure.
            return parentPath != null ? parentPath : "/";
        } catch (SmugErrorException e) {
            SmugLog.log(e);
            setError(e.getError());
            return null;
        }
    }
}
