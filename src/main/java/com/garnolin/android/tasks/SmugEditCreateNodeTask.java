package com.garnolin.android.tasks;

import com.garnolin.android.R;
import com.garnolin.android.api.SmugAPIHelper;
import com.garnolin.android.api.SmugNodeOperations;
import com.garnolin.android.data.AlbumDataMediator;
import com.garnolin.android.data.FolderDataMediator;
import com.garnolin.android.data.SMDataMediator;
import com.garnolin.android.data.SmugAccount;
import com.garnolin.android.data.SmugEditNodeSettings;
import com.garnolin.android.data.SmugError;
import com.garnolin.android.data.SmugErrorException;
import com.garnolin.android.data.SmugResourceReference;
import com.garnolin.android.utils.SmugLog;
import com.garnolin.api.APIUri;
import com.garnolin.api.Config;
import com.garnolin.api.resource.Resource;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Saves the settings of a folder or gallery from the edit/create screens on the service: without
 * a node it creates one in the parent folder, with one it updates it (the feature image, cover
 * image and pricelist only when they were changed). The parent folder's children are then read
 * again, so the stored node matches the service, and the result is the stored node.
 * <p>
 * An edit leaves, in mLastUndoTask, a task that puts the original settings back (an undo task
 * leaves none), and records in mLastTaskChangedWatermarks whether a gallery's watermark changed,
 * so its photos are loaded again. The screen that shows the node takes both once.
 */
public class SmugEditCreateNodeTask extends SmugBaseTask<Void, Void, SmugResourceReference> {

    public static final String FRAGMENT_TAG = SmugEditCreateNodeTask.class.getName();

    /** The undo task of the last edit, or null; whoever offers the undo clears it. */
    public static SmugBaseTask mLastUndoTask;

    /** Whether the last edit changed a gallery's watermark; whoever reloads the photos clears it. */
    public static boolean mLastTaskChangedWatermarks;

    private final Resource.Type mType;
    private final SmugResourceReference mNode;
    private final SmugAccount mAccount;
    private final int mParentFolderId;
    private final String mParentFolderPath;
    private final SmugEditNodeSettings mOriginalSettings;
    private final SmugEditNodeSettings mModifiedSettings;
    private final boolean mIsUnrestricted;
    private final String mAlbumTemplateUri;
    private final boolean mIsUndo;

    private SmugBaseTask mUndoTask;
    private boolean mChangedWatermarks;

    /**
     * @param type             Folder or Album
     * @param node             the node to update, or null to create one
     * @param account          the owner of the node
     * @param parentFolderId   row id of the parent folder, -1 for the top level
     * @param parentFolderPath the parent folder's URL path
     * @param originalSettings the settings as they were
     * @param modifiedSettings the settings to save
     * @param isUnrestricted   true when the node has no access restriction of its own, so it
     *                         takes its parent's
     * @param albumTemplateUri the preset a new gallery starts from, or null
     */
    public SmugEditCreateNodeTask(Resource.Type type, SmugResourceReference node, SmugAccount account,
            int parentFolderId, String parentFolderPath, SmugEditNodeSettings originalSettings,
            SmugEditNodeSettings modifiedSettings, boolean isUnrestricted, String albumTemplateUri) {
        this(type, node, account, parentFolderId, parentFolderPath, originalSettings, modifiedSettings, isUnrestricted,
                albumTemplateUri, false);
    }

    private SmugEditCreateNodeTask(Resource.Type type, SmugResourceReference node, SmugAccount account,
            int parentFolderId, String parentFolderPath, SmugEditNodeSettings originalSettings,
            SmugEditNodeSettings modifiedSettings, boolean isUnrestricted, String albumTemplateUri, boolean isUndo) {
        mType = type;
        mNode = node;
        mAccount = account;
        mParentFolderId = parentFolderId;
        mParentFolderPath = parentFolderPath;
        mOriginalSettings = originalSettings;
        mModifiedSettings = modifiedSettings;
        mIsUnrestricted = isUnrestricted;
        mAlbumTemplateUri = albumTemplateUri;
        mIsUndo = isUndo;
    }

    @Override
    protected SmugResourceReference doInBackground(Void... params) {
        try {
            return mNode == null ? create() : edit();
        } catch (SmugErrorException e) {
            SmugLog.log(e);
            setError(e.getError());
            return null;
        }
    }

    @Override
    protected void onPostExecute(SmugResourceReference result) {
        if (mNode != null && result != null) {
            mLastUndoTask = mUndoTask;
            mLastTaskChangedWatermarks = mChangedWatermarks;
        }
    }

    private SmugResourceReference create() throws SmugErrorException {
        SmugEditNodeSettings settings = mModifiedSettings;
        String uri = SmugNodeOperations.createNode(mType, mAccount, mParentFolderPath, settings.mName,
                settings.mDescription, settings.mKeywords, settings.mPrivacy,
                mIsUnrestricted ? "None" : settings.mAccess, settings.mPassword, settings.mPasswordHint,
                settings.mHideOwner, settings.mDisplaySize, settings.mRightClick, settings.mApplyWatermark,
                settings.mWatermarkUri, settings.mDownloadButtons, settings.mMaxDownloadSize,
                settings.mRequireDownloadPassword, settings.mDownloadPassword, settings.mShoppingCart,
                settings.mProofDelay, settings.mSortDirection, settings.mSortMethod, null, settings.mPendingGrants,
                mAlbumTemplateUri, settings.mGalleryStyleUri, settings.mShowCoverImage, settings.mPricelistUri);
        refreshParent(mParentFolderId);
        SmugResourceReference created = getStoredNode(uri);
        if (created == null) {
            // The parent could not be read again: the new node alone is read and stored.
            APIUri createdUri = APIUri.fromString(SmugAPIHelper.configInstance(mAccount), uri);
            boolean isAlbum = mType == Resource.Type.Album;
            Resource node = isAlbum ? SmugNodeOperations.getAlbum(mAccount, createdUri)
                    : SmugNodeOperations.getFolder(mAccount, createdUri);
            if (node == null) {
                throw new SmugErrorException(new SmugError(R.string.error_api), new Throwable());
            }
            created = isAlbum ? AlbumDataMediator.getInstance().convertResourceToReference(node)
                    : FolderDataMediator.getInstance().convertResourceToReference(node);
            created.putString("NickName", mAccount.getNickName());
            created.putInt("FolderId", mParentFolderId);
            if (isAlbum) {
                AlbumDataMediator.addAlbumRef(created);
            } else {
                FolderDataMediator.addFolderRef(created);
            }
            List<SmugResourceReference> inserted = new ArrayList<>();
            inserted.add(created);
            SMDataMediator.notifyReferenceListeners(Resource.Type.Folder, mParentFolderId, null, null, inserted);
        }
        return created;
    }

    private SmugResourceReference edit() throws SmugErrorException {
        boolean isAlbum = mType == Resource.Type.Album;
        SmugEditNodeSettings original = mOriginalSettings;
        SmugEditNodeSettings settings = mModifiedSettings;
        Config config = SmugAPIHelper.configInstance(mAccount);
        APIUri nodeUri = APIUri.fromString(config, mNode.getString("Uri"));
        Resource node = isAlbum ? SmugNodeOperations.getAlbum(mAccount, nodeUri) : SmugNodeOperations.getFolder(mAccount, nodeUri);
        if (node == null) {
            throw new SmugErrorException(new SmugError(R.string.error_api), new Throwable());
        }

        // A gallery features the photo's Uri in the gallery, a folder the photo's ImageUri.
        String featureField = isAlbum ? "HighlightAlbumImageUri" : "HighlightImageUri";
        String previousFeatureImage = node.get(featureField);
        String featureImage = previousFeatureImage;
        if (!Objects.equals(settings.mFeatureImage, original.mFeatureImage)) {
            String chosen = isAlbum ? settings.mFeatureAlbumImage : settings.mFeatureImage;
            if (chosen != null) {
                featureImage = chosen;
            }
        }
        boolean coverChanged = !Objects.equals(settings.mCoverImage, original.mCoverImage);
        boolean nodeRequestRequired = isAlbum && (coverChanged || settings.mShowCoverImage != original.mShowCoverImage);
        String pricelistUri = Objects.equals(settings.mPricelistUri, original.mPricelistUri) ? null : settings.mPricelistUri;

        String uri = SmugNodeOperations.updateNode(mAccount, mParentFolderPath, node, settings.mName,
                settings.mDescription, settings.mKeywords, featureImage, settings.mPrivacy, settings.mAccess,
                settings.mPassword, settings.mPasswordHint, settings.mHideOwner, settings.mDisplaySize,
                settings.mRightClick, settings.mApplyWatermark, settings.mWatermarkUri, settings.mDownloadButtons,
                settings.mMaxDownloadSize, settings.mRequireDownloadPassword, settings.mDownloadPassword,
                settings.mShoppingCart, settings.mProofDelay, settings.mSortDirection, settings.mSortMethod, null,
                settings.mPendingGrants, settings.mAcceptedGrants, mIsUnrestricted, settings.mGalleryStyleUri,
                settings.mShowCoverImage, coverChanged ? settings.mCoverImage : null, pricelistUri,
                nodeRequestRequired);

        Integer folderId = mNode.getInt("FolderId");
        refreshParent(folderId != null ? folderId : mParentFolderId);
        SmugResourceReference updated = isAlbum ? AlbumDataMediator.getAlbumRef(mNode.getId())
                : FolderDataMediator.getFolderRef(mNode.getId());
        if (updated == null) {
            updated = getStoredNode(uri);
        }
        if (updated == null) {
            updated = mNode;
        }

        mChangedWatermarks = isAlbum && (settings.mApplyWatermark != original.mApplyWatermark
                || !Objects.equals(settings.mWatermarkUri, original.mWatermarkUri));
        if (!mIsUndo) {
            try {
                SmugEditNodeSettings undoSettings = (SmugEditNodeSettings) original.clone();
                if (isAlbum) {
                    undoSettings.mFeatureAlbumImage = previousFeatureImage;
                }
                mUndoTask = new SmugEditCreateNodeTask(mType, updated, mAccount, mParentFolderId, mParentFolderPath,
                        settings, undoSettings, mIsUnrestricted, null, true);
            } catch (CloneNotSupportedException e) {
                SmugLog.log(e);
            }
        }
        return updated;
    }

    /**
     * Reads the parent folder's children again, so the stored nodes match the service. A failure
     * only leaves the stored nodes as they were.
     */
    private void refreshParent(int folderId) {
        try {
            SmugLoadFolderTask.refresh(mAccount, folderId, SmugLoadFolderTask.getFolderURI(mAccount, folderId), false,
                    null);
        } catch (SmugErrorException e) {
            SmugLog.log("Reading the parent folder again failed", e);
        }
    }

    private SmugResourceReference getStoredNode(String uri) {
        return mType == Resource.Type.Album ? AlbumDataMediator.getAlbumRef(uri) : FolderDataMediator.getFolderRef(uri);
    }
}
