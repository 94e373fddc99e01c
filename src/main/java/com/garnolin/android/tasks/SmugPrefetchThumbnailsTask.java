/*
 * doInBackground walks up to fifty items from the start index, resolves each to the image that
 * shows it with getImage, and stores its thumbnail with storeImage. The lightbox prefetch reuses
 * both package-level helpers, passing a gallery and the display size. getImage may write a new
 * image record into the local store, while storeImage writes only to the cache location. Every
 * failure is logged and turned into null or false, so one bad item never stops the loop.
 */
package com.garnolin.android.tasks;

import com.garnolin.android.api.SmugAPIHelper;
import com.garnolin.android.api.SmugNodeOperations;
import com.garnolin.android.data.ImageDataMediator;
import com.garnolin.android.data.SmugAccount;
import com.garnolin.android.data.SmugErrorException;
import com.garnolin.android.data.SmugResourceReference;
import com.garnolin.android.storage.SmugImageUrlSize;
import com.garnolin.android.storage.SmugStorage;
import com.garnolin.android.storage.SmugStorageKey;
import com.garnolin.android.utils.SmugLog;
import com.garnolin.api.APIRequestParam;
import com.garnolin.api.APIUri;
import com.garnolin.api.resource.Resource;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fetches ahead the thumbnails of a list's items, from a start index on, into the cache
 * location, so they show at once when scrolled to. An image's thumbnail is its own; a folder's,
 * gallery's or user's is that of its highlight image, whose record is read from the service and
 * stored first when the local store lacks it. Thumbnails already stored are skipped.
 */
public class SmugPrefetchThumbnailsTask extends SmugBaseTask<Void, Void, Void> {

    public static final String FRAGMENT_TAG = SmugPrefetchThumbnailsTask.class.getName();

    /**
     * How many items from the start index get their thumbnail fetched.
     */
    private static final int PREFETCH_COUNT = 50;

    /**
     * Connect and read timeouts of 15 and 30 seconds bound how long one download can hold up the
     * loop.
     */
    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 30000;

    private final SmugAccount mAccount;
    private final List<SmugResourceReference> mResources;
    private final int mInitialIndex;

    /**
     * @param resources    the list's items
     * @param initialIndex the first item to fetch for
     */
    public SmugPrefetchThumbnailsTask(SmugAccount account, List<SmugResourceReference> resources, int initialIndex) {
        mAccount = account;
        mResources = resources != null ? new ArrayList<>(resources) : new ArrayList<SmugResourceReference>();
        mInitialIndex = Math.max(0, initialIndex);
    }

    @Override
    protected Void doInBackground(Void... params) {
        // With 120 items and start index 100, the window is 100 to 119; with 40 items and start
        // 30, it ends at 39.
        int end = Math.min(mResources.size(), mInitialIndex + PREFETCH_COUNT);
        for (int i = mInitialIndex; i < end && !isCancelled(); i++) {
            SmugResourceReference image = getImage(mAccount, mResources.get(i));
            if (image != null) {
                // Thumbnails are keyed without a gallery (null), unlike the lightbox's display
                // images.
                storeImage(null, image, SmugImageUrlSize.THUMBNAIL, this);
            }
        }
        return null;
    }

    /**
     * The image whose pixels show the resource: itself, or its highlight image. A highlight image
     * missing from the local store is read from the service (with its size details) and stored.
     *
     * @return the image, or null when the resource has none or it could not be read
     */
    static SmugResourceReference getImage(SmugAccount account, SmugResourceReference resource) {
        if (resource.is(Resource.Type.Image) || resource.is(Resource.Type.AlbumImage)) {
            return resource;
        }
        String highlightImage = resource.getString("HighlightImage");
        if (highlightImage == null || highlightImage.isEmpty()) {
            return null;
        }
        // A stored image record found by the highlight Uri avoids any request.
        SmugResourceReference image = ImageDataMediator.getImageRef(highlightImage);
        if (image != null) {
            return image;
        }
        try {
            // The request gives "_expand" a map whose one key, ImageSizeDetails, has no nested
            // parameters, so the record comes back with its size details.
            Map<String, List<APIRequestParam>> expansion = new HashMap<>();
            expansion.put("ImageSizeDetails", new ArrayList<APIRequestParam>());
            List<APIRequestParam> params = new ArrayList<>();
            params.add(new APIRequestParam("_expand", expansion));
            Resource imageResource = SmugNodeOperations.getResource(account,
                    APIUri.fromString(SmugAPIHelper.configInstance(account), highlightImage), params);
            if (imageResource == null) {
                return null;
            }
            image = ImageDataMediator.getInstance().convertResourceToReference(imageResource);
            // Stored under the Uri the node names, so the next lookup finds it.
            image.putString("ImageUri", highlightImage);
            image.putString("NickName", resource.getString("NickName"));
            ImageDataMediator.addImageRef(image);
            return image;
        } catch (SmugErrorException e) {
            SmugLog.log("Reading highlight image failed", e, false);
            return null;
        }
    }

    /**
     * Downloads the image at the size into the cache location unless it is stored already.
     *
     * @param task stops the download once cancelled; may be null
     * @return whether the image is stored afterwards
     */
    static boolean storeImage(SmugResourceReference album, SmugResourceReference image, SmugImageUrlSize size,
            SmugBaseTask task) {
        SmugStorageKey storageKey = new SmugStorageKey(album, image, size);
        // A stored file ends the call as success without any network access.
        if (SmugStorage.getImageFile(storageKey) != null) {
            return true;
        }
        // Thumbnail size reads ImageUrlThumbnail and any other size reads ImageUrlDisplay; a
        // missing URL gives false.
        String url = image.getString(size == SmugImageUrlSize.THUMBNAIL ? "ImageUrlThumbnail" : "ImageUrlDisplay");
        if (url == null) {
            return false;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            // A non-200 status, or a cancel noticed once the response has arrived, ends the
            // download before the body is read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK
                    || (task != null && task.isCancelled())) {
                return false;
            }
            // Try-with-resources closes the stream and the finally block closes the connection, on
            // success and failure alike; the write's own boolean is returned.
            try (InputStream in = connection.getInputStream()) {
                return SmugStorage.getCacheLocation().writeImage(storageKey, in, null);
            }
        } catch (Throwable t) {
            SmugLog.log("Prefetching image failed", t, false);
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
