/*
 * Follows the same steps as the gallery deep link, but for folders. A folder missing from storage
 * is read as the signed-in account, given its owner's nickname from its user link, stored with
 * FolderId -1, and then passed through the shared unlock. Locked and unlocked folders are returned
 * the same way; only needPassword tells them apart, and a null result means an error was set.
 */
package com.garnolin.android.tasks;

import com.garnolin.android.R;
import com.garnolin.android.api.SmugAPIHelper;
import com.garnolin.android.api.SmugNodeOperations;
import com.garnolin.android.data.FolderDataMediator;
import com.garnolin.android.data.SmugAccount;
import com.garnolin.android.data.SmugError;
import com.garnolin.android.data.SmugErrorException;
import com.garnolin.android.data.SmugResourceReference;
import com.garnolin.android.utils.SmugLog;
import com.garnolin.api.APIUri;
import com.garnolin.api.resource.Resource;

/**
 * Opens the folder a deep link names: the stored folder, or else the folder read from the service
 * and stored at its owner's top level. A folder behind a password is unlocked with the given
 * password (then remembered) or the one remembered; when neither works the result asks for one
 * (needPassword). The result is the stored folder.
 */
public class SmugDeepLinkFolderTask extends SmugBaseTask<Void, Void, SmugResourceReference> {

    public static final String FRAGMENT_TAG = SmugDeepLinkFolderTask.class.getName();

    private final String mUri;
    private final String mPassword;
    private boolean mNeedPassword;

    /**
     * @param uri      the folder's API address
     * @param password the password the user typed for the folder, or null
     */
    public SmugDeepLinkFolderTask(String uri, String password) {
        mUri = uri;
        mPassword = password;
    }

    @Override
    protected SmugResourceReference doInBackground(Void... params) {
        try {
            SmugResourceReference folder = FolderDataMediator.getFolderRef(mUri);
            if (folder == null) {
                SmugAccount reader = SmugAccount.getInstance();
                // A null from getFolder is turned into a not-found error, so the catch below
                // reports it.
                Resource resource = SmugNodeOperations.getFolder(reader,
                        APIUri.fromString(SmugAPIHelper.configInstance(reader), mUri));
                if (resource == null) {
                    throw new SmugErrorException(new SmugError(R.string.error_not_found), new Throwable());
                }
                folder = FolderDataMediator.getInstance().convertResourceToReference(resource);
                // isOwner is false here, so a folder without a user link gets a null nickname
                // rather than the signed-in user's.
                folder.putString("NickName", SmugDeepLinkAlbumTask.getNickName(resource, false));
                folder.putInt("FolderId", -1);
                FolderDataMediator.addFolderRef(folder);
            }
            // The password check also runs on a folder that was already stored, so a remembered
            // password that no longer works is caught here too.
            mNeedPassword = !SmugDeepLinkAlbumTask.unlock(folder, mPassword);
            return folder;
        } catch (SmugErrorException e) {
            SmugLog.log(e);
            setError(e.getError());
            return null;
        }
    }

    /**
     * @return true when the folder needs a password the user has to type
     */
    public boolean needPassword() {
        return mNeedPassword;
    }
}
