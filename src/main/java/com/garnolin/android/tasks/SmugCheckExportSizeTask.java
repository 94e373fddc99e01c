/*
 * Turns the chosen photos into a set of image keys and asks the gallery's image list for its total
 * with a one-item request. It then fetches every page through SmugThreadedRequest with only the
 * key and size fields, and adds up the sizes of photos whose key is in the set. getAskWifi only
 * hands back the constructor's flag, for the caller to use once the size is known.
 */
package com.garnolin.android.tasks;

import com.garnolin.android.api.SmugAPIHelper;
import com.garnolin.android.api.SmugThreadedRequest;
import com.garnolin.android.data.ImageDataMediator;
import com.garnolin.android.data.SmugAccount;
import com.garnolin.android.data.SmugErrorException;
import com.garnolin.android.data.SmugResourceReference;
import com.garnolin.android.utils.SmugLog;
import com.garnolin.api.APIRequestParam;
import com.garnolin.api.APIUri;
import com.garnolin.api.Config;
import com.garnolin.api.resource.Resource;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Works out how many bytes saving photos of the owner's gallery to the device takes: the sum of
 * the original file sizes (ArchivedSize) of the chosen photos, read from the gallery's photo list
 * on the service. The result is that sum, or null (with the task's error) when it could not be
 * read.
 */
public class SmugCheckExportSizeTask extends SmugBaseTask<Void, Void, Long> {

    public static final String FRAGMENT_TAG = SmugCheckExportSizeTask.class.getName();

    /**
     * Limits each page to the two fields the sum needs, which keeps the replies small.
     */
    private static final String SIZE_FILTER = "ImageKey,ArchivedSize";

    private final SmugAccount mAccount;
    private final SmugResourceReference mAlbum;
    private final List<SmugResourceReference> mImages;
    /**
     * Not used in the calculation; kept so the caller can decide on the Wi-Fi prompt once the
     * result is in.
     */
    private final boolean mAskWifi;

    /**
     * @param account the owner of the gallery
     * @param album   the gallery
     * @param images  the photos to be saved
     * @param askWifi true when the user is to be asked before downloading off Wi-Fi
     */
    public SmugCheckExportSizeTask(SmugAccount account, SmugResourceReference album, List<SmugResourceReference> images,
            boolean askWifi) {
        mAccount = account;
        mAlbum = album;
        mImages = new ArrayList<>(images);
        mAskWifi = askWifi;
    }

    @Override
    protected Long doInBackground(Void... params) {
        // A set gives quick lookups for each listed photo and counts a photo chosen twice only
        // once.
        Set<String> keys = new HashSet<>();
        for (SmugResourceReference image : mImages) {
            keys.add(ImageDataMediator.getImageKey(image));
        }
        try {
            Config config = SmugAPIHelper.configInstance(mAccount);
            APIUri imagesUri = new APIUri.Builder(config)
                    .fromUriWithAction(APIUri.fromString(config, mAlbum.getString("Uri")), "images").build();

            List<APIRequestParam> countParams = new ArrayList<>();
            // One item is enough here, since only Total under Pages is read from the reply.
            countParams.add(new APIRequestParam("start", "1"));
            countParams.add(new APIRequestParam("count", "1"));
            countParams.add(new APIRequestParam("_filter", ""));
            countParams.add(new APIRequestParam("_verbosity", "1"));
            JSONObject countResponse = SmugAPIHelper.makeJSONAPIRequest(
                    SmugAPIHelper.buildAPIRequest(mAccount, imagesUri.uriString(), countParams, false));
            JSONObject pages = countResponse.optJSONObject("Pages");
            // A reply without Pages gives a total of 0.
            int total = pages != null ? pages.optInt("Total", 0) : 0;

            // The whole gallery is read, not just the chosen photos; the callback builds each page
            // request from the start and pageSize it is given.
            Resource[] sizes = SmugThreadedRequest.makeThreadedRequest(mAccount, imagesUri, total,
                    new SmugThreadedRequest.Request() {
                        @Override
                        public Resource[] makeRequest(SmugAccount account, APIUri uri, int start, int pageSize)
                                throws SmugErrorException {
                            List<APIRequestParam> pageParams = new ArrayList<>();
                            pageParams.add(new APIRequestParam("start", String.valueOf(start)));
                            pageParams.add(new APIRequestParam("count", String.valueOf(pageSize)));
                            pageParams.add(new APIRequestParam("_filter", SIZE_FILTER));
                            pageParams.add(new APIRequestParam("_filteruri", ""));
                            return SmugAPIHelper.makeResourcesAPIRequest(
                                    SmugAPIHelper.buildAPIRequest(account, uri, pageParams, false));
                        }
                    });

            long totalBytes = 0L;
            for (Resource image : sizes) {
                Double size = image.getDecimal("ArchivedSize");
                // Only chosen photos with an ArchivedSize add to the sum. With keys A and B and a
                // list of A at 1000, B at 2500 and C at 400 bytes, the result is 3500.
                if (size != null && keys.contains(image.get("ImageKey"))) {
                    // longValue drops any fraction of the decimal size.
                    totalBytes += size.longValue();
                }
            }
            return totalBytes;
        } catch (SmugErrorException e) {
            SmugLog.log(e);
            setError(e.getError());
            return null;
        }
    }

    /**
     * @return whether the user is to be asked before downloading off Wi-Fi
     */
    public boolean getAskWifi() {
        return mAskWifi;
    }
}
