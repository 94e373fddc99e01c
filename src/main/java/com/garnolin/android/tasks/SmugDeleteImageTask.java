/*
 * doInBackground deletes each photo on the service through delete. After each success it removes
 * the photo from the stored gallery and adds it to a list of deleted photos. Whatever was deleted
 * before a failure is then cleaned up: the photos' cached and offline files are removed, the
 * stored gallery's ImageCount is lowered, and the gallery's folder and the gallery itself notify
 * their listeners. The failing photo's error stays set, and the earlier deletions stand.
 */
package com.garnolin.android.tasks;

import com.garnolin.android.R;
import com.garnolin.android.api.SmugAPIHelper;
import com.garnolin.android.api.SmugNodeOperations;
import com.garnolin.android.data.AlbumDataMediator;
import com.garnolin.android.data.AlbumImageDataMediator;
import com.garnolin.android.data.ImageDataMediator;
import com.garnolin.android.data.SMDataMediator;
import com.garnolin.android.data.SmugAccount;
import com.garnolin.android.data.SmugError;
import com.garnolin.android.data.SmugErrorException;
import com.garnolin.android.data.SmugResourceReference;
import com.garnolin.android.storage.SmugStorage;
import com.garnolin.android.utils.SmugLog;
import com.garnolin.android.utils.SmugSystemUtils;
import com.garnolin.api.APIRequest;
import com.garnolin.api.APIResponse;
import com.garnolin.api.exceptions.APIException;
import com.garnolin.api.resource.Resource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Deletes photos from a gallery on the service, one after the other, stopping at the first that
 * fails. Each deleted photo is dropped from the stored gallery along with its files on the device,
 * the gallery's photo count goes down, and the screens showing the gallery are told.
 */
public class SmugDeleteImageTask extends SmugBaseTask<Void, Void, Void> {

    public static final String FRAGMENT_TAG = SmugDeleteImageTask.class.getName();

    private final SmugAccount mAccount;
    private final SmugResourceReference mAlbum;
    private final List<SmugResourceReference> mImages;

    /**
     * @param account the owner of the gallery
     * @param album   the gallery
     * @param image   the photo (in the gallery) to delete
     */
    public SmugDeleteImageTask(SmugAccount account, SmugResourceReference album, SmugResourceReference image) {
        this(account, album, Collections.singletonList(image));
    }

    /**
     * @param account the owner of the gallery
     * @param album   the gallery
     * @param images  the photos (in the gallery) to delete
     */
    public SmugDeleteImageTask(SmugAccount account, SmugResourceReference album, List<SmugResourceReference> images) {
        mAccount = account;
        mAlbum = album;
        // The list is copied, so later changes by the caller don't change what is deleted or what
        // getImages returns.
        mImages = new ArrayList<>(images);
    }

    @Override
    protected Void doInBackground(Void... params) {
        List<SmugResourceReference> deleted = new ArrayList<>();
        try {
            for (SmugResourceReference image : mImages) {
                // A photo shown outside a gallery (a photo stream) has only its own ImageUri.
                String uri = image.getString("Uri") != null ? AlbumImageDataMediator.getAlbumImageURI(image)
                        : SmugNodeOperations.trimURI(ImageDataMediator.getImageURI(image));
                // delete throws on failure, so a photo is removed from storage and recorded only
                // after the service accepted the deletion.
                delete(mAccount, uri);
                AlbumImageDataMediator.removeAlbumImageRef(image);
                deleted.add(image);
            }
        } catch (SmugErrorException e) {
            SmugLog.log(e);
            setError(e.getError());
        }
        // When nothing was deleted there is nothing to clean up or report; any error from the
        // first photo is already set.
        if (deleted.isEmpty()) {
            return null;
        }

        SmugStorage.getCacheLocation().removeImages(deleted, null);
        SmugStorage.getOfflineLocation().removeImages(deleted, null);

        // Without a gallery given, the gallery is taken from the first deleted photo's AlbumId,
        // falling back to -1 when that is missing too.
        Integer imageAlbumId = deleted.get(0).getInt("AlbumId");
        int albumId = mAlbum != null ? mAlbum.getId() : (imageAlbumId != null ? imageAlbumId : -1);
        SmugResourceReference storedAlbum = AlbumDataMediator.getAlbumRef(albumId);
        if (storedAlbum != null) {
            Long imageCount = storedAlbum.getLong("ImageCount");
            // The count drops by the number deleted and never goes below 0; for example, a count
            // of 2 after deleting 3 photos becomes 0.
            if (imageCount != null) {
                AlbumDataMediator.getInstance().updateProperty(storedAlbum, "ImageCount",
                        Math.max(0L, imageCount - deleted.size()));
            }
            Integer folderId = storedAlbum.getInt("FolderId");
            // The folder holding the gallery is told, with the updated gallery; -1 is used for a
            // gallery with no folder.
            SMDataMediator.notifyReferenceListeners(Resource.Type.Folder, folderId != null ? folderId : -1, storedAlbum);
        }
        // The gallery's listeners get the deleted photos, and they are notified even when the
        // gallery is not stored.
        SMDataMediator.notifyReferenceListeners(Resource.Type.Album, albumId, deleted, null, null);
        return null;
    }

    /**
     * Deletes the resource at the URI on the service.
     */
    static void delete(SmugAccount account, String uri) throws SmugErrorException {
        try {
            APIResponse response = SmugAPIHelper.buildAPIRequest(account, uri, APIRequest.APIRequestMethod.DELETE).execute();
            if (!response.succeeded()) {
                SmugLog.log("Delete failed: " + response.getStatus() + " " + uri);
                // A 404 becomes a not-found error, and any other unsuccessful status becomes a
                // general API error; the status and address are logged first.
                throw new SmugErrorException(new SmugError(response.getStatus() == 404 ? R.string.error_not_found
                        : R.string.error_api), new Throwable());
            }
        } catch (APIException e) {
            // A request that could not be made at all is reported as no network when the device is
            // offline, and otherwise as an API error, keeping the cause.
            throw new SmugErrorException(new SmugError(SmugSystemUtils.isConnected() ? R.string.error_api
                    : R.string.error_nonetwork), e);
        }
    }

    /**
     * @return the photos the task was given to delete
     */
    public List<SmugResourceReference> getImages() {
        return mImages;
    }
}
