/*
 * Checks its inputs, reads the node from the service through getNodeResource and keeps the
 * highlight it held. It then sends the change, reads the node again and copies its HighlightImage
 * onto the stored album or folder reference before telling listeners. Any SmugErrorException ends
 * the run with the task's error. The stored node is updated last, so it is unchanged whenever a
 * step fails. getUndoTask uses the value kept during the run, so it only has something to restore
 * after doInBackground has read the node.
 */
package com.garnolin.android.tasks;

import com.garnolin.android.R;
import com.garnolin.android.api.SmugAPIHelper;
import com.garnolin.android.api.SmugNodeOperations;
import com.garnolin.android.data.AlbumDataMediator;
import com.garnolin.android.data.FolderDataMediator;
import com.garnolin.android.data.SMDataMediator;
import com.garnolin.android.data.SmugAccount;
import com.garnolin.android.data.SmugError;
import com.garnolin.android.data.SmugErrorException;
import com.garnolin.android.data.SmugResourceReference;
import com.garnolin.android.utils.SmugLog;
import com.garnolin.api.APIUri;
import com.garnolin.api.resource.Resource;

/**
 * Makes a photo the feature (highlight) image of a folder or gallery on the service: a gallery
 * takes the Uri of the photo in the gallery, a folder the photo's ImageUri. The stored node then
 * gets the new highlight image and the screens showing it are told. The image it had before makes
 * the undo task.
 */
public class SmugChangeNodeFeatureImageTask extends SmugBaseTask<Void, Void, Void> {

    public static final String FRAGMENT_TAG = SmugChangeNodeFeatureImageTask.class.getName();

    private final SmugAccount mAccount;
    private final SmugResourceReference mNode;
    private final String mFeatureImageUri;
    /**
     * Set in doInBackground just before the change is sent. It stays null if the node could not be
     * read, and an undo task built from it then stops at its null check with error_data.
     */
    private String mPreviousFeatureImageUri;

    /**
     * @param account         the owner of the node
     * @param node            the folder or gallery
     * @param featureImageUri the photo to feature: its Uri in the gallery for a gallery, its
     *                        ImageUri for a folder
     */
    public SmugChangeNodeFeatureImageTask(SmugAccount account, SmugResourceReference node, String featureImageUri) {
        mAccount = account;
        mNode = node;
        mFeatureImageUri = featureImageUri;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Either null ends the run at once with error_data, and nothing is sent to the service.
        if (mNode == null || mFeatureImageUri == null) {
            setError(new SmugError(R.string.error_data));
            return null;
        }
        try {
            boolean isAlbum = mNode.is(Resource.Type.Album);
            // Galleries and folders keep their highlight under different fields, so the previous
            // value is read from the one that matches the node type.
            String field = isAlbum ? "HighlightAlbumImageUri" : "HighlightImageUri";
            Resource resource = getNodeResource();
            mPreviousFeatureImageUri = resource.get(field);
            // The previous value is read before this call so the undo task can restore it.
            SmugNodeOperations.updateNodeFeatureImage(resource, mNode.getString("Uri"), mFeatureImageUri);

            // The stored highlight is the image's own Uri, read back from the node as saved.
            Resource saved = getNodeResource();
            SmugResourceReference converted = isAlbum
                    ? AlbumDataMediator.getInstance().convertResourceToReference(saved)
                    : FolderDataMediator.getInstance().convertResourceToReference(saved);
            String highlightImage = converted.getString("HighlightImage");

            // The stored reference is looked up by id. When the node is not stored on the device,
            // only the service changes and no listener is told.
            SmugResourceReference stored = isAlbum ? AlbumDataMediator.getAlbumRef(mNode.getId())
                    : FolderDataMediator.getFolderRef(mNode.getId());
            if (stored != null) {
                SMDataMediator mediator = isAlbum ? AlbumDataMediator.getInstance() : FolderDataMediator.getInstance();
                mediator.updateProperty(stored, "HighlightImage", highlightImage);
                // Passed with Resource.Type.Folder to the listeners, or -1 when the stored node
                // has no FolderId.
                Integer folderId = stored.getInt("FolderId");
                SMDataMediator.notifyReferenceListeners(Resource.Type.Folder, folderId != null ? folderId : -1, stored);
            }
        } catch (SmugErrorException e) {
            SmugLog.log(e);
            setError(e.getError());
        }
        return null;
    }

    private Resource getNodeResource() throws SmugErrorException {
        APIUri uri = APIUri.fromString(SmugAPIHelper.configInstance(mAccount), mNode.getString("Uri"));
        Resource resource = mNode.is(Resource.Type.Album)
                ? SmugNodeOperations.getAlbum(mAccount, uri)
                : SmugNodeOperations.getFolder(mAccount, uri);
        if (resource == null) {
            // A missing resource becomes error_api, so callers handle it like any other service
            // failure.
            throw new SmugErrorException(new SmugError(R.string.error_api), new Throwable());
        }
        return resource;
    }

    /**
     * @param node the node as the screen now holds it
     * @return a task that features the previous image again
     */
    public SmugChangeNodeFeatureImageTask getUndoTask(SmugResourceReference node) {
        return new SmugChangeNodeFeatureImageTask(mAccount, node, mPreviousFeatureImageUri);
    }
}
