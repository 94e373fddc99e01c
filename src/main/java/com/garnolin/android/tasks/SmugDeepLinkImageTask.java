/*
 * Reads the photo first, only to learn its gallery's address. It then reuses the gallery deep
 * link's loadAlbum, unlock and loadImages to store, open and list the gallery. The photo's
 * ImageKey, taken from the response or else from the end of the link's address, is matched against
 * the listed photos to set the position. Every failure ends in a null result with the error set,
 * and a locked gallery returns before its photos are loaded, leaving the position at -1.
 */
package com.garnolin.android.tasks;

import com.garnolin.android.R;
import com.garnolin.android.api.SmugAPIHelper;
import com.garnolin.android.data.ImageDataMediator;
import com.garnolin.android.data.SmugAccount;
import com.garnolin.android.data.SmugError;
import com.garnolin.android.data.SmugErrorException;
import com.garnolin.android.data.SmugResourceReference;
import com.garnolin.android.utils.SmugLog;
import com.garnolin.api.APIResource;
import com.garnolin.api.Config;
import com.garnolin.api.APIUri;
import com.garnolin.api.resource.Resource;

import org.json.JSONObject;

import java.util.List;

/**
 * Opens the photo a deep link names, in the lightbox of its gallery: the photo is read from the
 * service, its gallery stored (see SmugDeepLinkAlbumTask) and unlocked, and the gallery's photos
 * loaded to find where the photo is among them (getPosition). A gallery behind a password the
 * user has to type makes the result ask for one (needPassword). The result is the stored gallery.
 */
public class SmugDeepLinkImageTask extends SmugBaseTask<Void, Void, SmugResourceReference> {

    public static final String FRAGMENT_TAG = SmugDeepLinkImageTask.class.getName();

    private final String mResourceId;
    private final String mPassword;
    private boolean mNeedPassword;
    private int mPosition = -1;

    /**
     * @param resourceId the photo's API address as the link gives it
     * @param password   the password the user typed for the gallery, or null
     */
    public SmugDeepLinkImageTask(String resourceId, String password) {
        mResourceId = resourceId;
        mPassword = password;
    }

    @Override
    protected SmugResourceReference doInBackground(Void... params) {
        try {
            SmugAccount reader = SmugAccount.getInstance();
            Config config = SmugAPIHelper.configInstance(reader);
            Resource image = ImageDataMediator.getInstance().getImage(reader, APIUri.fromString(config, mResourceId), true);
            String albumUri = image != null ? getAlbumUri(image) : null;
            // A photo that could not be read and a photo without a gallery link both become a
            // not-found error.
            if (albumUri == null) {
                throw new SmugErrorException(new SmugError(R.string.error_not_found), new Throwable());
            }
            SmugResourceReference album = SmugDeepLinkAlbumTask.loadAlbum(
                    APIUri.fromString(config, albumUri).uriString(), false);
            if (!SmugDeepLinkAlbumTask.unlock(album, mPassword)) {
                mNeedPassword = true;
                return album;
            }
            String imageKey = image.get("ImageKey");
            if (imageKey == null) {
                // An image address ends in "<ImageKey>-<version>".
                String path = mResourceId.substring(mResourceId.lastIndexOf('/') + 1);
                // For example, ".../image/AbC12-0" gives "AbC12"; a path with no dash is taken
                // whole as the key.
                imageKey = path.contains("-") ? path.substring(0, path.indexOf('-')) : path;
            }
            List<SmugResourceReference> images = SmugDeepLinkAlbumTask.loadImages(album);
            // The first photo with a matching key sets the position; with no match it stays -1,
            // but the gallery is still returned.
            for (int i = 0; i < images.size(); i++) {
                if (ImageDataMediator.getImageKey(images.get(i)).equals(imageKey)) {
                    mPosition = i;
                    break;
                }
            }
            return album;
        } catch (SmugErrorException e) {
            SmugLog.log(e);
            setError(e.getError());
            return null;
        }
    }

    /**
     * The address of the gallery the photo is in, from the gallery it links to.
     */
    private static String getAlbumUri(Resource image) {
        JSONObject uris = ((APIResource) image).getDataJson().optJSONObject("Uris");
        Object album = uris != null ? uris.opt("ImageAlbum") : null;
        // As with the user link in getNickName, the "ImageAlbum" link may be an object carrying
        // "Uri" or a bare string.
        if (album instanceof JSONObject) {
            return ((JSONObject) album).optString("Uri", null);
        }
        return album instanceof String ? (String) album : null;
    }

    /**
     * @return true when the gallery needs a password the user has to type
     */
    public boolean needPassword() {
        return mNeedPassword;
    }

    /**
     * @return where the photo is among the gallery's photos, or -1 when it was not found
     */
    public int getPosition() {
        return mPosition;
    }
}
