/*
 * Fetches an album's images from the API, either one page at a time or all at once. The paged
 * getImages asks for a fixed set of image fields and links and expands the size details and album
 * inline. The full getImages first requests a single item only to read the total, then hands
 * SmugThreadedRequest a callback that fetches each page through the paged form in parallel.
 * prefetchCDN is a separate POST whose failure never reaches the caller.
 */
package com.garnolin.android.api;

import android.text.TextUtils;

import com.garnolin.android.R;
import com.garnolin.android.data.SmugAccount;
import com.garnolin.android.data.SmugError;
import com.garnolin.android.data.SmugErrorException;
import com.garnolin.android.data.SmugResourceReference;
import com.garnolin.android.utils.SmugLog;
import com.garnolin.api.APIRequest;
import com.garnolin.api.APIRequestParam;
import com.garnolin.api.APIUri;
import com.garnolin.api.resource.Resource;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * API operations on the images of an album.
 */
public class SmugImageOperations {

    /**
     * The image fields the image mediators read.
     */
    private static final String IMAGE_FILTER_STRING = TextUtils.join(",", new String[]{
            "Uri", "WebUri", "Caption", "Collectable", "FileName", "Format", "Hidden",
            "OriginalWidth", "OriginalHeight", "Keywords", "Title", "Latitude", "Longitude",
            "CanBuy", "DateTimeOriginal", "DateTimeUploaded", "ImageKey", "ComponentFileTypes",
            "Processing", "Movable"
    });
    /**
     * The links kept on each image; ImageAlbum and ImageSizeDetails are also the ones
     * getImageExpansions expands.
     */
    private static final String IMAGE_URI_FILTER_STRING = TextUtils.join(",", new String[]{
            "Image", "ImageAlbum", "ImageSizeDetails"
    });

    /**
     * Images found by a photo stream search, kept while the lightbox pages through them.
     */
    public static class PhotoStreamResults {
        public final List<SmugResourceReference> references;

        public PhotoStreamResults(List<SmugResourceReference> references) {
            // Never null: a null list becomes an empty one.
            this.references = references != null ? references : new ArrayList<SmugResourceReference>();
        }
    }

    /**
     * Size details expanded in full; the album only for its privacy.
     */
    private static Map<String, List<APIRequestParam>> getImageExpansions() {
        // Keyed by link name; an empty param list expands the size details with no narrowing,
        // while the album gets only Uri and Privacy and an empty _filteruri.
        Map<String, List<APIRequestParam>> expansion = new HashMap<>();
        expansion.put("ImageSizeDetails", new ArrayList<APIRequestParam>());
        List<APIRequestParam> album = new ArrayList<>();
        album.add(new APIRequestParam("_filter", "Uri,Privacy"));
        album.add(new APIRequestParam("_filteruri", ""));
        expansion.put("ImageAlbum", album);
        return expansion;
    }

    /**
     * One page of the images at the URI (an album's "!images").
     */
    public static Resource[] getImages(SmugAccount account, APIUri uri, int pageOffset, int pageSize)
            throws SmugErrorException {
        List<APIRequestParam> params = new ArrayList<>();
        // pageOffset and pageSize go in unchanged as start and count.
        params.add(new APIRequestParam("start", String.valueOf(pageOffset)));
        params.add(new APIRequestParam("count", String.valueOf(pageSize)));
        params.add(new APIRequestParam("_filter", IMAGE_FILTER_STRING));
        params.add(new APIRequestParam("_filteruri", IMAGE_URI_FILTER_STRING));
        // Because _expand is set, build also adds the inline expand method.
        params.add(new APIRequestParam("_expand", getImageExpansions()));
        APIRequest request = SmugAPIHelper.buildAPIRequest(account, uri, params, false);
        return SmugAPIHelper.makeResourcesAPIRequest(request);
    }

    /**
     * Every image of the album: the total is asked for first, then the pages are fetched in
     * parallel. An empty album gives an empty array, a reply without Pages null.
     */
    public static Resource[] getImages(SmugAccount account, APIUri albumUri) throws SmugErrorException {
        try {
            // The album URI with the "images" action, the same address the pages are later fetched
            // from.
            APIUri imagesUri = new APIUri.Builder(SmugAPIHelper.configInstance(account))
                    .fromUriWithAction(albumUri, "images").build();
            List<APIRequestParam> requestParams = new ArrayList<>();
            // One item, no fields and verbosity 1: this request exists only to read Pages.Total.
            requestParams.add(new APIRequestParam("start", "1"));
            requestParams.add(new APIRequestParam("count", "1"));
            requestParams.add(new APIRequestParam("_filter", ""));
            requestParams.add(new APIRequestParam("_verbosity", "1"));
            APIRequest countRequest = SmugAPIHelper.buildAPIRequest(account, imagesUri.uriString(), requestParams, false);
            JSONObject countResponse = SmugAPIHelper.makeJSONAPIRequest(countRequest);
            JSONObject pages = countResponse.optJSONObject("Pages");
            if (pages == null || !pages.has("Total")) {
                SmugLog.log("API response for " + imagesUri.uriString() + " has no Pages: " + countResponse);
                // Null rather than an empty array, so callers can tell a malformed reply from an
                // empty album.
                return null;
            }
            int total = pages.getInt("Total");
            if (total == 0) {
                // An empty album needs no page requests.
                return new Resource[0];
            }
            // The total lets SmugThreadedRequest split the work into pages; each page goes back
            // through the paged getImages with its own start and size.
            return SmugThreadedRequest.makeThreadedRequest(account, imagesUri, total,
                    new SmugThreadedRequest.Request() {
                        @Override
                        public Resource[] makeRequest(SmugAccount account, APIUri uri, int start, int pageSize) throws SmugErrorException {
                            return getImages(account, uri, start, pageSize);
                        }
                    });
        } catch (Throwable e) {
            SmugLog.log(e);
            if (e instanceof SmugErrorException) {
                // A SmugErrorException from the requests passes through unchanged; anything else
                // becomes error_api.
                throw (SmugErrorException) e;
            }
            throw new SmugErrorException(new SmugError(R.string.error_api), e);
        }
    }

    /**
     * Asks the service to warm its image delivery cache for the album ("!prefetch"), so the
     * images the user is about to browse load quickly. Failures only cost speed and are logged.
     */
    public static void prefetchCDN(SmugAccount account, APIUri albumUri) {
        try {
            String prefetchUri = new APIUri.Builder(SmugAPIHelper.configInstance(account))
                    .fromUriWithAction(albumUri, "prefetch").build().uriString();
            APIRequest request = SmugAPIHelper.buildAPIRequest(account, prefetchUri, APIRequest.APIRequestMethod.POST);
            // Sent with execute directly rather than through SmugAPIHelper, so a refused prefetch
            // is only logged and never thrown.
            if (!request.execute().succeeded()) {
                SmugLog.log("CDN prefetch was refused for " + prefetchUri);
            }
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }
}
