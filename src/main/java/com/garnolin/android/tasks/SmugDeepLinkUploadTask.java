/*
 * Checks the link's type before anything else, then hands the address to
 * SmugDeepLinkAlbumTask.loadAlbum with isOwner set, so a gallery without a user link is credited
 * to the signed-in user. No unlock is attempted and no photos are loaded. Failures leave a null
 * result with the error set.
 */
package com.garnolin.android.tasks;

import com.garnolin.android.R;
import com.garnolin.android.data.SmugError;
import com.garnolin.android.data.SmugErrorException;
import com.garnolin.android.data.SmugResourceReference;
import com.garnolin.android.utils.SmugDeepLinkUtils;
import com.garnolin.android.utils.SmugLog;

/**
 * Finds the gallery of the signed-in user that a deep link asks to upload to: the stored gallery,
 * or else the gallery read from the service and stored (see SmugDeepLinkAlbumTask). Only a
 * gallery can take uploads; a link naming anything else is an error. The result is the stored
 * gallery.
 */
public class SmugDeepLinkUploadTask extends SmugBaseTask<Void, Void, SmugResourceReference> {

    public static final String FRAGMENT_TAG = SmugDeepLinkUploadTask.class.getName();

    private final String mResourceType;
    private final String mUri;

    /**
     * @param resourceType the link's ResourceType ("album" for a gallery)
     * @param uri          the gallery's API address
     */
    public SmugDeepLinkUploadTask(String resourceType, String uri) {
        mResourceType = resourceType;
        mUri = uri;
    }

    @Override
    protected SmugResourceReference doInBackground(Void... params) {
        // A wrong type or a missing address fails with a data error before any request is made.
        if (!SmugDeepLinkUtils.TYPE_ALBUM.equals(mResourceType) || mUri == null) {
            setError(new SmugError(R.string.error_data));
            return null;
        }
        try {
            return SmugDeepLinkAlbumTask.loadAlbum(mUri, true);
        } catch (SmugErrorException e) {
            SmugLog.log(e);
            setError(e.getError());
            return null;
        }
    }
}
