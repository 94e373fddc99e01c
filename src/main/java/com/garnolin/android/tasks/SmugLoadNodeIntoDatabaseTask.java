/*
 * doInBackground normalizes the address with the account's config and looks up the stored gallery
 * by its uriString; the service is read only on a miss. The read gallery is converted, its owner
 * is taken from the User entry of its Uris, and its parent from the Folder entry, resolved against
 * stored folders. addAlbumRef then stores it. A null result always comes with an error set, and
 * uriOf lets both shapes of a Uris entry be read.
 */
package com.garnolin.android.tasks;

import com.garnolin.android.R;
import com.garnolin.android.api.SmugAPIHelper;
import com.garnolin.android.api.SmugNodeOperations;
import com.garnolin.android.data.AlbumDataMediator;
import com.garnolin.android.data.FolderDataMediator;
import com.garnolin.android.data.SmugAccount;
import com.garnolin.android.data.SmugError;
import com.garnolin.android.data.SmugErrorException;
import com.garnolin.android.data.SmugResourceReference;
import com.garnolin.android.utils.SmugLog;
import com.garnolin.api.APIResource;
import com.garnolin.api.APIUri;
import com.garnolin.api.Config;
import com.garnolin.api.resource.Resource;

import org.json.JSONObject;

/**
 * Makes sure a gallery named by its API address (such as an image's ImageAlbum) is in the local
 * store, so its screen can open it by row id: the stored gallery if there is one, else the
 * gallery read from the service and stored under its parent folder (or the owner's top level when
 * that folder is not stored).
 */
public class SmugLoadNodeIntoDatabaseTask extends SmugBaseTask<Void, Void, SmugResourceReference> {

    public static final String FRAGMENT_TAG = SmugLoadNodeIntoDatabaseTask.class.getName();

    private final SmugAccount mAccount;
    private final String mAlbumUri;

    /**
     * @param albumUri the gallery's API address, absolute or a path
     * @param position the lightbox page that asked; the gallery opens on its own
     */
    public SmugLoadNodeIntoDatabaseTask(SmugAccount account, String albumUri, int position) {
        mAccount = account;
        mAlbumUri = albumUri;
    }

    @Override
    protected SmugResourceReference doInBackground(Void... params) {
        // A missing address is a data error; nothing is read.
        if (mAlbumUri == null) {
            setError(new SmugError(R.string.error_data));
            return null;
        }
        Config config = SmugAPIHelper.configInstance(mAccount);
        APIUri uri = APIUri.fromString(config, mAlbumUri);
        // Looked up by the normalized string, so an absolute address and a path find the same
        // stored row.
        SmugResourceReference album = AlbumDataMediator.getAlbumRef(uri.uriString());
        if (album != null) {
            return album;
        }
        try {
            Resource resource = SmugNodeOperations.getAlbum(mAccount, uri);
            if (resource == null) {
                setError(new SmugError(R.string.error_not_found));
                return null;
            }
            album = AlbumDataMediator.getInstance().convertResourceToReference(resource);
            JSONObject uris = ((APIResource) resource).getDataJson().optJSONObject("Uris");
            String nickName = mAccount.getNickName();
            // Stays -1 unless the Folder entry names a folder already stored.
            int folderId = -1;
            if (uris != null) {
                String userUri = uriOf(uris.opt("User"));
                // The owner is the last path segment, so "/user/abc" gives "abc". Without such an
                // entry, the account's own nickname is kept.
                if (userUri != null && userUri.contains("/user/")) {
                    nickName = userUri.substring(userUri.lastIndexOf('/') + 1);
                }
                String folderUri = uriOf(uris.opt("Folder"));
                if (folderUri != null) {
                    SmugResourceReference folder = FolderDataMediator.getFolderRef(
                            APIUri.fromString(config, folderUri).uriString());
                    if (folder != null) {
                        folderId = folder.getId();
                    }
                }
            }
            album.putString("NickName", nickName);
            album.putInt("FolderId", folderId);
            // Given position 0 in its parent.
            album.putInt("SequenceInParent", 0);
            // A negative result counts as a failed insert: the gallery is not returned, and a data
            // error is set.
            if (AlbumDataMediator.addAlbumRef(album) < 0) {
                setError(new SmugError(R.string.error_data));
                return null;
            }
            return album;
        } catch (SmugErrorException e) {
            SmugLog.log(e);
            setError(e.getError());
            return null;
        }
    }

    // A Uris entry is either {"Uri": ...} or the URI string itself.
    private static String uriOf(Object entry) {
        if (entry instanceof JSONObject) {
            // The null fallback makes an object with no Uri key give null.
            return ((JSONObject) entry).optString("Uri", null);
        }
        // Any other value, including a missing entry or JSONObject.NULL, gives null.
        return entry instanceof String ? (String) entry : null;
    }
}
