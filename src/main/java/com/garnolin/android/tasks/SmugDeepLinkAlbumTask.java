/*
 * doInBackground chains three static steps: loadAlbum finds or stores the gallery, unlock gets
 * past a password, and loadImages loads the photos for download links. The other deep-link tasks
 * reuse these helpers for photos, folders, users and uploads. A SmugErrorException from any step
 * ends the task with a null result and its error set. A gallery that stays locked is still
 * returned with needPassword set, so the caller can ask for the password and run the task again
 * with it; its photos stay empty.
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
import com.garnolin.android.data.UserDataMediator;
import com.garnolin.android.utils.SmugLog;
import com.garnolin.api.APIResource;
import com.garnolin.api.APIUri;
import com.garnolin.api.resource.Resource;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens the gallery a deep link names: the stored gallery, or else the gallery read from the
 * service and stored (under its folder when that is stored, else at its owner's top level). A
 * gallery behind a password is unlocked with the given password (then remembered) or the one
 * remembered; when neither works the result asks for one (needPassword). For a download link the
 * gallery's photos are then loaded too (getImages). The result is the stored gallery.
 */
public class SmugDeepLinkAlbumTask extends SmugBaseTask<Void, Void, SmugResourceReference> {

    public static final String FRAGMENT_TAG = SmugDeepLinkAlbumTask.class.getName();

    private final String mUri;
    private final boolean mIsOwner;
    private final String mPassword;
    private final boolean mDownload;
    /**
     * Set only when unlock fails; the caller reads it through needPassword after the task
     * finishes.
     */
    private boolean mNeedPassword;
    /**
     * Starts empty, so getImages never returns null, even for a locked gallery or a link that is
     * not a download.
     */
    private List<SmugResourceReference> mImages = new ArrayList<>();

    /**
     * @param uri      the gallery's API address
     * @param isOwner  true when the link is for the gallery's owner, who must be signed in
     * @param password the password the user typed for the gallery, or null
     * @param download true to save the gallery's photos rather than show the gallery
     */
    public SmugDeepLinkAlbumTask(String uri, boolean isOwner, String password, boolean download) {
        mUri = uri;
        mIsOwner = isOwner;
        mPassword = password;
        mDownload = download;
    }

    @Override
    protected SmugResourceReference doInBackground(Void... params) {
        try {
            SmugResourceReference album = loadAlbum(mUri, mIsOwner);
            // A locked gallery skips loading its photos but is still returned, so the caller has
            // the node to ask a password for.
            if (!unlock(album, mPassword)) {
                mNeedPassword = true;
                return album;
            }
            if (mDownload) {
                mImages = loadImages(album);
            }
            return album;
        } catch (SmugErrorException e) {
            SmugLog.log(e);
            setError(e.getError());
            return null;
        }
    }

    /**
     * @return true when the gallery needs a password the user has to type
     */
    public boolean needPassword() {
        return mNeedPassword;
    }

    /**
     * @return true for a download link
     */
    public boolean shouldDownload() {
        return mDownload;
    }

    /**
     * @return the gallery's photos, loaded for a download link
     */
    public List<SmugResourceReference> getImages() {
        return mImages;
    }

    /**
     * The account a node of the user is read with: the signed-in account for its own nodes,
     * another user's account browsed with the signed-in user's config, or one without a sign-in.
     */
    static SmugAccount getAccountFor(String nickName) {
        SmugAccount signedIn = SmugAccount.getInstance();
        if (signedIn == null) {
            return new SmugAccount(nickName);
        }
        // A null nickname never matches the signed-in one, so it gets a new account built with the
        // signed-in user's config.
        if (nickName != null && nickName.equals(signedIn.getNickName())) {
            return signedIn;
        }
        return new SmugAccount(nickName, SmugAPIHelper.configInstance(signedIn));
    }

    /**
     * The stored gallery at the address, or the gallery read from the service and stored.
     */
    static SmugResourceReference loadAlbum(String uri, boolean isOwner) throws SmugErrorException {
        SmugResourceReference stored = AlbumDataMediator.getAlbumRef(uri);
        if (stored != null) {
            return stored;
        }
        // The gallery is read as the signed-in account, which may be null, not as the gallery's
        // owner; the owner is only known from the response.
        SmugAccount reader = SmugAccount.getInstance();
        Resource resource = SmugNodeOperations.getAlbum(reader, APIUri.fromString(SmugAPIHelper.configInstance(reader), uri));
        if (resource == null) {
            // A missing gallery is raised as a not-found error, so doInBackground and the other
            // deep-link tasks report it like any service error.
            throw new SmugErrorException(new SmugError(R.string.error_not_found), new Throwable());
        }
        SmugResourceReference album = AlbumDataMediator.getInstance().convertResourceToReference(resource);
        // The nickname is stored with the gallery because unlock and loadImages later read
        // "NickName" to choose the account.
        album.putString("NickName", getNickName(resource, isOwner));
        String parentUri = album.getString("ParentFolderUri");
        SmugResourceReference parent = parentUri != null ? FolderDataMediator.getFolderRef(parentUri) : null;
        // -1 marks a gallery with no stored parent folder: either it has no ParentFolderUri, or
        // that folder was never stored.
        album.putInt("FolderId", parent != null ? parent.getId() : -1);
        AlbumDataMediator.addAlbumRef(album);
        return album;
    }

    /**
     * The nickname of the node's owner, from the user the node links to; for the owner's own link
     * the signed-in user's when the node names none.
     */
    static String getNickName(Resource resource, boolean isOwner) {
        // The "User" link may be an object carrying "Uri" or a bare string; anything else counts
        // as no link.
        JSONObject uris = ((APIResource) resource).getDataJson().optJSONObject("Uris");
        Object user = uris != null ? uris.opt("User") : null;
        String userUri = user instanceof JSONObject ? ((JSONObject) user).optString("Uri", null)
                : user instanceof String ? (String) user : null;
        if (userUri != null && userUri.contains("/user/")) {
            // The nickname is whatever follows the last "/user/"; for example, "/api/v2/user/abc"
            // gives "abc".
            return userUri.substring(userUri.lastIndexOf("/user/") + "/user/".length());
        }
        SmugAccount signedIn = SmugAccount.getInstance();
        return isOwner && signedIn != null ? signedIn.getNickName() : null;
    }

    /**
     * Unlocks a node behind a password: with the typed password, which is then remembered, else
     * with the remembered one. The owner's own nodes and nodes without a password need nothing.
     *
     * @return false when the node stays locked
     */
    static boolean unlock(SmugResourceReference node, String password) {
        // Only password-protected nodes of another user go further; a signed-in owner gets through
        // to their own nodes without unlocking.
        if (!SMDataMediator.isPasswordSecurity(node) || SmugAccount.isAuthenticatedUser(node.getString("NickName"))) {
            return true;
        }
        if (password == null) {
            // With no typed password, the remembered one is tried, and its outcome is returned as
            // it is.
            return SmugNodeOperations.unlock(node);
        }
        if (!SmugNodeOperations.unlock(node, password)) {
            return false;
        }
        // The password is saved only after the service accepted it, in the store that matches the
        // node's type; a node of any other type is unlocked but its password is not remembered.
        if (node.is(Resource.Type.Album)) {
            AlbumDataMediator.updatePassword(node, password);
        } else if (node.is(Resource.Type.Folder)) {
            FolderDataMediator.updatePassword(node, password);
        } else if (node.is(Resource.Type.User)) {
            UserDataMediator.updateSitePassword(node, password);
        }
        return true;
    }

    /**
     * Loads the gallery's photos from the service into the stored gallery.
     */
    @SuppressWarnings("unchecked")
    static List<SmugResourceReference> loadImages(SmugResourceReference album) throws SmugErrorException {
        // The nested task runs inline on this thread, and its error is rethrown, so a failed photo
        // load stops the deep link like any other step. Its account is chosen from the gallery's
        // stored nickname.
        SmugLoadImagesTask task = new SmugLoadImagesTask(getAccountFor(album.getString("NickName")), album.getId(), true, false);
        Object images = task.doInBackground();
        if (task.getError() != null) {
            throw new SmugErrorException(task.getError(), new Throwable());
        }
        // A null result means no photos and gives an empty list.
        return images != null ? (List<SmugResourceReference>) images : new ArrayList<SmugResourceReference>();
    }
}
