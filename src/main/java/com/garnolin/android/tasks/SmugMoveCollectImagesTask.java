/*
 * All work happens in doInBackground. It sends either one POST to the target gallery's action
 * address carrying every image address, or one DELETE per image for an uncollect, then updates the
 * local store and builds the reverse task. A failed request throws from execute and stops the
 * remaining steps, so the local store and undo task change only after every request succeeded.
 * Errors reach the caller through setError, never as exceptions, and the result is always null.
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
import com.garnolin.android.utils.SmugLog;
import com.garnolin.api.APIRequest;
import com.garnolin.api.APIResponse;
import com.garnolin.api.APIUri;
import com.garnolin.api.resource.Resource;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Moves images of a gallery to another gallery ("!moveimages"), or collects them there
 * ("!collectimages", the images then show in both), on the service. A move drops the images from
 * the stored source gallery; both galleries are marked to reload their images. Afterwards
 * {@link #getUndoTask} moves the images back, or takes the collected ones out of the target
 * gallery again.
 */
public class SmugMoveCollectImagesTask extends SmugBaseTask<Void, Void, Void> {

    public static final String FRAGMENT_TAG = SmugMoveCollectImagesTask.class.getName();

    private final SmugAccount mAccount;
    private final SmugResourceReference mSourceAlbum;
    private final List<SmugResourceReference> mImages;
    private final SmugResourceReference mTargetAlbum;
    private final String mAnalyticStartLocation;
    private final boolean mIsMove;
    /**
     * Set only by the private constructor, for the undo of a collect; it makes doInBackground
     * delete album images from the target instead of posting an action.
     */
    private final boolean mIsUncollect;
    /**
     * Stays null until doInBackground ends without an error, and is never set for an uncollect.
     */
    private SmugMoveCollectImagesTask mUndoTask;

    /**
     * @param sourceAlbum           the gallery the images are in
     * @param images                the images
     * @param targetAlbum           the gallery chosen
     * @param analyticStartLocation where the action started, for analytics
     * @param isMove                true to move, false to collect
     */
    public SmugMoveCollectImagesTask(SmugAccount account, SmugResourceReference sourceAlbum,
            List<SmugResourceReference> images, SmugResourceReference targetAlbum, String analyticStartLocation,
            boolean isMove) {
        this(account, sourceAlbum, images, targetAlbum, analyticStartLocation, isMove, false);
    }

    private SmugMoveCollectImagesTask(SmugAccount account, SmugResourceReference sourceAlbum,
            List<SmugResourceReference> images, SmugResourceReference targetAlbum, String analyticStartLocation,
            boolean isMove, boolean isUncollect) {
        mAccount = account;
        mSourceAlbum = sourceAlbum;
        // The list is copied so later changes by the caller do not alter which images the request
        // or the undo covers. A null list becomes an empty one, which the first check in
        // doInBackground rejects with a data error.
        mImages = images != null ? new ArrayList<>(images) : new ArrayList<SmugResourceReference>();
        mTargetAlbum = targetAlbum;
        mAnalyticStartLocation = analyticStartLocation;
        mIsMove = isMove;
        mIsUncollect = isUncollect;
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (mImages.isEmpty() || mTargetAlbum == null || mTargetAlbum.getString("Uri") == null) {
            setError(new SmugError(R.string.error_data));
            return null;
        }
        try {
            String targetPath = SmugNodeOperations.trimURI(mTargetAlbum.getString("Uri"));
            List<SmugResourceReference> inTarget = new ArrayList<>();
            if (mIsUncollect) {
                // The collected copies are album images of the target gallery.
                for (SmugResourceReference image : mImages) {
                    // One request goes out per image. The first failure throws, so images after it
                    // stay in the target.
                    execute(SmugAPIHelper.buildAPIRequest(mAccount, toAbsolute(getAlbumImagePath(targetPath, image)),
                            APIRequest.APIRequestMethod.DELETE));
                }
            } else {
                StringBuilder uris = new StringBuilder();
                for (SmugResourceReference image : mImages) {
                    if (uris.length() > 0) {
                        uris.append(',');
                    }
                    uris.append(AlbumImageDataMediator.getAlbumImageURI(image));
                    // Each copy records where the image will sit in the target gallery, so a
                    // move's undo can address it there. The copies are built for collects too, but
                    // only a move's undo uses inTarget.
                    SmugResourceReference copy = new SmugResourceReference(Resource.Type.AlbumImage, image.getId());
                    copy.putString("Uri", getAlbumImagePath(targetPath, image));
                    copy.putString("ImageUri", image.getString("ImageUri"));
                    inTarget.add(copy);
                }
                JSONObject payload = new JSONObject();
                // For two images the payload reads {"MoveUris": "A,B"}, where A and B are the
                // images' album-image addresses; a collect uses the key "CollectUris" instead.
                payload.put(mIsMove ? "MoveUris" : "CollectUris", uris.toString());
                String action = mIsMove ? "moveimages" : "collectimages";
                String uri = new APIUri.Builder(SmugAPIHelper.configInstance(mAccount))
                        .fromUriWithAction(APIUri.fromString(SmugAPIHelper.configInstance(mAccount), targetPath), action)
                        .build().uriString();
                execute(SmugAPIHelper.buildAPIRequest(mAccount, uri, APIRequest.APIRequestMethod.POST, payload));
            }

            // Only a move takes the images out of the source. The stored album-image rows are
            // removed, and the source gallery's listeners get the moved images in the first list
            // and empty lists in the other two.
            if (mIsMove && mSourceAlbum != null) {
                for (SmugResourceReference image : mImages) {
                    AlbumImageDataMediator.removeAlbumImageRef(image);
                }
                SMDataMediator.notifyReferenceListeners(Resource.Type.Album, mSourceAlbum.getId(), mImages,
                        new ArrayList<SmugResourceReference>(), new ArrayList<SmugResourceReference>());
            }
            // Both galleries are flagged for reload even for a collect; markShouldRefresh skips a
            // null gallery or one not in the local store.
            markShouldRefresh(mSourceAlbum);
            markShouldRefresh(mTargetAlbum);

            // A move's undo swaps source and target and moves the copies built above, whose
            // addresses point into the target. A collect's undo keeps the same galleries and
            // images but runs as an uncollect.
            if (mIsMove) {
                mUndoTask = new SmugMoveCollectImagesTask(mAccount, mTargetAlbum, inTarget, mSourceAlbum,
                        mAnalyticStartLocation, true, false);
            } else if (!mIsUncollect) {
                mUndoTask = new SmugMoveCollectImagesTask(mAccount, mSourceAlbum, mImages, mTargetAlbum,
                        mAnalyticStartLocation, false, true);
            }
        } catch (SmugErrorException e) {
            SmugLog.log(e);
            setError(e.getError());
        } catch (Exception e) {
            SmugLog.log(e);
            setError(new SmugError(R.string.error_api));
        }
        return null;
    }

    /**
     * After logging the status and body, an unsuccessful response becomes a SmugErrorException
     * carrying an API error, so doInBackground stops at the first failure.
     */
    private void execute(APIRequest request) throws Exception {
        APIResponse response = request.execute();
        if (!response.succeeded()) {
            SmugLog.log("Moving or collecting images failed: " + response.getStatus() + " " + response.getBodyString());
            throw new SmugErrorException(new SmugError(R.string.error_api), new Throwable());
        }
    }

    private String toAbsolute(String path) {
        return APIUri.fromString(SmugAPIHelper.configInstance(mAccount), path).uriString();
    }

    /**
     * The address of the image within the gallery: "/api/v2/album/ALBUM/image/KEY-0".
     */
    private static String getAlbumImagePath(String albumPath, SmugResourceReference image) {
        // The last path segment of the image's Uri is appended. For example, an image Uri ending
        // in "/image/KEY-0" and album path "/api/v2/album/ALBUM" give
        // "/api/v2/album/ALBUM/image/KEY-0".
        String imageUri = ImageDataMediator.getImageURI(image);
        return albumPath + "/image/" + imageUri.substring(imageUri.lastIndexOf('/') + 1);
    }

    private static void markShouldRefresh(SmugResourceReference album) {
        // Only galleries with a positive row id that are still in the local store are flagged, so
        // a null or unsaved reference is ignored.
        if (album != null && album.getId() > 0 && AlbumDataMediator.getAlbumRef(album.getId()) != null) {
            AlbumDataMediator.updateShouldRefresh(album, true);
        }
    }

    /**
     * @return true for a move, false for a collect
     */
    public boolean isMove() {
        return mIsMove;
    }

    /**
     * @return the images moved or collected
     */
    public List<SmugResourceReference> getImages() {
        return mImages;
    }

    /**
     * @return a task that reverses this one once it succeeded, else null
     */
    public SmugMoveCollectImagesTask getUndoTask() {
        return mUndoTask;
    }
}
