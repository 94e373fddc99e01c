/*
 * Wraps the photo API's node endpoints: it lists, fetches, creates and edits folders and albums,
 * unlocks password-protected nodes, manages access grants, and searches, moves and reorders nodes.
 * The list and search paths share one flow: a count request with start 1 and count 1 reads
 * Pages.Total, then SmugThreadedRequest.makeThreadedRequest fetches the pages through a callback
 * into the single-page overload. Writes either fill a Resource and call save with a JSON content
 * type, or post a JSONObject body built by SmugAPIHelper. Failures are logged through SmugLog and
 * usually raised as SmugErrorException with a string resource id, while some lookups return null
 * or false instead. The static filter strings and expansion maps decide which fields and links
 * each request returns.
 */
package com.garnolin.android.api;

import android.text.TextUtils;

import com.garnolin.android.R;
import com.garnolin.android.SmugApplication;
import com.garnolin.android.analytics.SmugAnalyticsUtil;
import com.garnolin.android.data.AlbumDataMediator;
import com.garnolin.android.data.AlbumImageDataMediator;
import com.garnolin.android.data.FolderDataMediator;
import com.garnolin.android.data.SMDataMediator;
import com.garnolin.android.data.SmugAccount;
import com.garnolin.android.data.SmugError;
import com.garnolin.android.data.SmugErrorException;
import com.garnolin.android.data.SmugGrant;
import com.garnolin.android.data.SmugResourceReference;
import com.garnolin.android.utils.SmugCryptoUtils;
import com.garnolin.android.utils.SmugLog;
import com.garnolin.api.APIRequest;
import com.garnolin.api.APIRequestParam;
import com.garnolin.api.APIResource;
import com.garnolin.api.APIResponse;
import com.garnolin.api.APIUri;
import com.garnolin.api.Config;
import com.garnolin.api.endpoints.EndpointNames;
import com.garnolin.api.exceptions.APIException;
import com.garnolin.api.resource.Resource;
import com.garnolin.api.util.APIUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONObject;

public class SmugNodeOperations {

    /**
     * Checked exception passed as the payload to SmugLog.logFatal when a count response lacks
     * Pages.Total; the code here creates it but never throws it.
     */
    public static class NoPagesException extends Exception{

    }

    /**
     * Maximum length of a generated UrlName; generateNiceName keeps only the first 60 characters
     * of a longer filtered title.
     */
    private static final int NICE_NAMES_CHARACTER_LIMIT = 60;

    /**
     * Fetches one resource at uri with the given query params. changeSort passes null params and
     * treats a null result as an API error.
     */
    public static Resource getResource(SmugAccount account, APIUri uri, List<APIRequestParam> params)
    throws SmugErrorException {
        APIRequest request = SmugAPIHelper.buildAPIRequest(account, uri, params, false);
        return SmugAPIHelper.makeResourceAPIRequest(request);
    }

    /**
     * Call to get the list of filters when requesting folder information from user URIs
     * i.e. /api/v2/folder/user/username!foldername
     */
    public static String getFolderFilters() {
        // The value is built once in the static block below and sent as _filter, so folder
        // responses carry only the listed fields, e.g. "Uri,WebUri,NodeID,Name,...".
        return FOLDER_FILTER_STRING;
    }

    /**
     * Assigned once during class initialization; static blocks run in textual order, and the
     * search filter string further down depends on that order.
     */
    private static final String FOLDER_FILTER_STRING;
    static {
        String[] filters = new String[] {
                "Uri",
                "WebUri",
                "NodeID",
                "Name",
                "Description",
                "Keywords",
                "Privacy",
                "UrlPath",
                "PasswordHint",
                "ResponseLevel",
                "SecurityType",
                "SortDirection",
                "SortMethod"
        };
        // TextUtils.join puts a comma between entries with no spaces, so {"Uri","WebUri"} becomes
        // "Uri,WebUri".
        FOLDER_FILTER_STRING = TextUtils.join(",", filters);
    }

    /**
     * Call to get the list of uri filters when requesting folder information from user
     * i.e. /api/v2/folder/user/username!foldername
     */
    public static String getFolderURIFilters() {
        // Sent as _filteruri, which limits the links in a folder response to the three endpoint
        // names joined below.
        return FOLDER_URI_FILTER_STRING;
    }

    private static final String FOLDER_URI_FILTER_STRING;
    static {
        String[] filters = new String[] {
                EndpointNames.FolderByID.name(),
                EndpointNames.HighlightImage.name(),
                EndpointNames.UnlockFolder.name()
        };
        // The entries come from the enum constants' name(), so renaming an EndpointNames constant
        // changes the text sent to the server.
        FOLDER_URI_FILTER_STRING = TextUtils.join(",", filters);
    }

    /**
     * Call to get the list of filters when requesting album information
     * i.e. /api/v2/album/uriname
     */
    public static String getAlbumFilters() {
        // Sent as _filter by the album page request and by the album search request, so both
        // return the same album fields.
        return ALBUM_FILTER_STRING;
    }

    private static final String ALBUM_FILTER_STRING;
    static {
        // A field added here is returned by every album page and album search, because getAlbums
        // and searchAlbums both send this string.
        String[] filters = new String[] {
                "Uri",
                "WebUri",
                "NodeID",
                "PasswordHint",
                "Title",
                "Description",
                "Filenames",
                "ImageCount",
                "ImagesLastUpdated",
                "Keywords",
                "Privacy",
                "Protected",
                "AllowDownloads",
                "HasDownloadPassword",
                "ResponseLevel",
                "SecurityType",
                "SortDirection",
                "SortMethod",
                "CanBuy",
                "CanShare",
                "TemplateUri"
        };
        ALBUM_FILTER_STRING = TextUtils.join(",", filters);
    }

    /**
     * the uri filter string to get us back the highlight image, node, cover image and unlock uris
     */
    public static String getAlbumURIFilters() {
        // Three of the four names, HighlightImage, Node and NodeCoverImage, are also keys in
        // getAlbumExpansions; UnlockAlbum is returned only as a link, not expanded.
        return ALBUM_URI_FILTER_STRING;
    }

    private static final String ALBUM_URI_FILTER_STRING;
    static {
        String[] filters = new String[] {
            EndpointNames.HighlightImage.name(),
            "Node",
            "NodeCoverImage",
            EndpointNames.UnlockAlbum.name()
        };
        // With the enum names resolved, the result reads
        // "HighlightImage,Node,NodeCoverImage,UnlockAlbum".
        ALBUM_URI_FILTER_STRING = TextUtils.join(",", filters);
    }

    /**
     * the album uri filter string plus the parent folder
     */
    public static String getAlbumSearchURIFilters() {
        // Used only by the per-page album search, where the extra Folder link gives each hit its
        // parent folder.
        return SEARCH_ALBUM_URI_FILTER_STRING;
    }

    private static final String SEARCH_ALBUM_URI_FILTER_STRING;
    static {
        // This block reads ALBUM_URI_FILTER_STRING, so it must stay below the block that assigns
        // it, because static initializers run top to bottom.
        String[] filters = new String[] {
                ALBUM_URI_FILTER_STRING,
                EndpointNames.Folder.name(),
        };
        // The joined result is the album link list plus one more entry:
        // "HighlightImage,Node,NodeCoverImage,UnlockAlbum,Folder".
        SEARCH_ALBUM_URI_FILTER_STRING = TextUtils.join(",", filters);
    }

    /**
     * Return the folder expansions
     */
    private static Map<String,List<APIRequestParam>> getFolderExpansions() {
        // Builds a new map on each call. Keys are endpoint names and values are the nested params
        // applied inside that expansion; callers send the map as the _expand param.
        Map<String, List<APIRequestParam>> expansion = new HashMap();
        {
            // expand feature image
            List<APIRequestParam>  expansionParams = new ArrayList();
            // The highlight image expansion returns only its Uri field, and the empty _filteruri
            // on the next line returns none of its links, which keeps each folder entry small.
            expansionParams.add(APIRequestParam.newNestedRequestParam("_filter", "Uri"));
            expansionParams.add(APIRequestParam.newNestedRequestParam("_filteruri", ""));
            expansion.put(EndpointNames.HighlightImage.name(), expansionParams);
        }
        return expansion;
    }


    /**
     * Get one page of folders at this offset.
     */
    public final static Resource[] getFolders(SmugAccount account, APIUri uri, int start, int pageSize) throws SmugErrorException {

        // Fetches a single page. The threaded getFolders below calls it once per page, and
        // searchFolders sends the same filters and expansion.
        List<APIRequestParam> params = new ArrayList();

        // paging
        params.add(new APIRequestParam("start", String.valueOf(start)));
        // start and count are sent as decimal strings exactly as given; the count requests in this
        // class start at 1.
        params.add(new APIRequestParam("count",  String.valueOf(pageSize)));

        // filters
        params.add(new APIRequestParam("_filter", getFolderFilters()));
        params.add(new APIRequestParam("_filteruri", getFolderURIFilters()));

        params.add(new APIRequestParam("_expand", getFolderExpansions()));

        APIRequest folderRequest = SmugAPIHelper.buildAPIRequest(account, uri, params, false);
        return SmugAPIHelper.makeResourcesAPIRequest(folderRequest);
    }

    /**
     * Get all folders under the given folder path. The total count is requested first, then the pages
     * are fetched through a threaded request.
     * @param account the account to request as
     * @param folderPathUri the folder whose folders are listed
     * @return the folder resources, or null if the response had no paging information
     * @throws SmugErrorException
     */
    public final static Resource[] getFolders(SmugAccount account, final APIUri folderPathUri) throws SmugErrorException {

        try {
            // Appends the folders action to the given folder uri; the same uri serves the count
            // request and is handed to every page request.
            APIUri userFoldersUri = new APIUri.Builder(SmugAPIHelper.configInstance(account)).fromUriWithAction(folderPathUri, "folders").build();

            // First, check to see what our total count of folders is.
            List<APIRequestParam> requestParams = new ArrayList();
            // Asks for one item with an empty _filter at verbosity 1, so the response stays small
            // but still carries Pages.Total.
            requestParams.add(new APIRequestParam("start", "1"));
            requestParams.add(new APIRequestParam("count", "1"));
            requestParams.add(new APIRequestParam("_filter", ""));
            requestParams.add(new APIRequestParam("_verbosity", "1"));
            APIRequest folderCountRequest = SmugAPIHelper.buildAPIRequest(account, userFoldersUri, requestParams, false);
            JSONObject folderCountResponse = SmugAPIHelper.makeJSONAPIRequest(folderCountRequest);
            // Both keys are checked first because getJSONObject and getInt throw on a missing key;
            // a response without them is logged and answered with null instead.
            if (folderCountResponse.has("Pages") && folderCountResponse.getJSONObject("Pages").has("Total")) {
                int total = folderCountResponse.getJSONObject("Pages").getInt("Total");
                SmugLog.log("SmugNodeOperations total for " + userFoldersUri.uriString() + " total: " + total);
                // A total of zero returns an empty array without starting the paged fetch, so
                // callers can tell "no folders" apart from the null returned when paging data is
                // missing.
                if (total == 0) {
                    // short circuit
                    return new Resource[0];
                } else {
                    // all good to get the folders
                    return SmugThreadedRequest.makeThreadedRequest(account, userFoldersUri, total,
                            new SmugThreadedRequest.Request() {

                                // The callback ignores the outer folderPathUri and uses the uri,
                                // start and pageSize it is given, so each page goes through the
                                // single-page getFolders with the same filters and expansion.
                                @Override
                                public Resource[] makeRequest(SmugAccount account, APIUri uri, int start, int pageSize) throws SmugErrorException {
                                    return getFolders(account, uri, start, pageSize);
                                }
                            });
                }
            } else {
                // Logs whether the account is missing or authenticated and dumps the whole
                // response indented by 3, then reports NoPagesException as fatal and returns null
                // rather than throwing.
                if (account == null) {
                    SmugLog.log("Account is null");
                } else {
                    SmugLog.log("Account for "+account.getNickName()+" is authenticated: "+account.isAuthenticated());
                }
                SmugLog.log("API response for " + userFoldersUri.uriString() + " returned: " + folderCountResponse.toString(3));
                SmugLog.logFatal(new NoPagesException());
                return null;
            }
        }  catch (Throwable e) {
            // Each failure is logged once. A SmugErrorException is rethrown unchanged, and
            // anything else, including a JSONException from reading Pages, is wrapped with the
            // generic API error string.
            SmugLog.log(e);
            if (e instanceof SmugErrorException)
                throw (SmugErrorException)e;
            else
                throw new SmugErrorException(new SmugError(R.string.error_api), e);
        }
    }


    /**
     * Get the folder for mediator object
     */
    public static Resource getFolder(SmugAccount account, APIUri uri) throws SmugErrorException {
        // filters
        List<APIRequestParam> params = new ArrayList();
        // Only the highlight image expansion is added; no _filter or _filteruri param is sent for
        // the folder itself.
        params.add(new APIRequestParam("_expand", getFolderExpansions()));

        // get response
        Resource folderResource = SmugNodeOperations.getResource(account, uri, params);
        return folderResource;
    }

    /**
     * Return the album expansions
     */
    private static Map<String,List<APIRequestParam>> getAlbumExpansions() {

        // make sure we only get the Uri in the expansion
        Map<String, List<APIRequestParam>> expansion = new HashMap();

        // expand feature image
        {
            // The highlight image expansion is cut down to its Uri, with no links of its own.
            List<APIRequestParam> list = new ArrayList();
            list.add(new APIRequestParam("_filter", "Uri"));
            list.add(new APIRequestParam("_filteruri", ""));
            expansion.put(EndpointNames.HighlightImage.name(), list);
        }
        // album node cover image setting
        {
            // The Node expansion returns only ShowCoverImage, the same setting that
            // updateNodeOnlyProperties writes back through the node endpoint.
            List<APIRequestParam> list = new ArrayList();
            list.add(new APIRequestParam("_filter", "ShowCoverImage"));
            list.add(new APIRequestParam("_filteruri", ""));
            expansion.put("Node", list);
        }
        {
            // The NodeCoverImage expansion returns only the cover image Uri.
            List<APIRequestParam> list = new ArrayList();
            list.add(new APIRequestParam("_filter", "Uri"));
            list.add(new APIRequestParam("_filteruri", ""));
            expansion.put("NodeCoverImage", list);
        }
        return expansion;
    }

    /**
     * Return the node expansions
     */
    private static Map<String,List<APIRequestParam>> getNodeExpansions() {

        // make sure we only get the Uri in the expansion
        Map<String, List<APIRequestParam>> expansion = new HashMap();

        {
            // getNode sends only this expansion: the node's cover image reduced to its Uri.
            List<APIRequestParam> list = new ArrayList();
            list.add(new APIRequestParam("_filter", "Uri"));
            list.add(new APIRequestParam("_filteruri", ""));
            expansion.put("NodeCoverImage", list);
        }
        return expansion;
    }

    /**
     * Get a number of albums at this offset.
     */
    public final static Resource[] getAlbums(SmugAccount account, APIUri  uri, int pageOffset, int pageSize)
            throws SmugErrorException {

        // parameters for the request
        List<APIRequestParam> params = new ArrayList();

        // pageOffset becomes the start param; in the threaded path each call receives its own
        // offset and size.
        params.add(new APIRequestParam("start", String.valueOf(pageOffset)));
        params.add(new APIRequestParam("count", String.valueOf(pageSize)));

        // filters
        params.add(new APIRequestParam("_filter",getAlbumFilters()));
        // Sends the album link list that matches getAlbumExpansions, so the expanded highlight
        // image, node setting and cover image come back together with the album.
        params.add(new APIRequestParam("_filteruri", getAlbumURIFilters()));

        // expansions
        params.add(new APIRequestParam("_expand", getAlbumExpansions()));

        // get response
        APIRequest request = SmugAPIHelper.buildAPIRequest(account, uri, params, false);
        return SmugAPIHelper.makeResourcesAPIRequest(request);
    }

    /**
     * Get all albums under the given folder path. The total count is requested first, then the pages
     * are fetched through a threaded request.
     */
    public final static Resource[] getAlbums(SmugAccount account, final APIUri albumPathUri) throws SmugErrorException {
        try {
            // Appends the albums action to the folder uri. The flow matches getFolders: a one-item
            // count request, an empty array for zero, a threaded page fetch, and null when
            // Pages.Total is missing.
            APIUri userAlbumsUri = new APIUri.Builder(SmugAPIHelper.configInstance(account)).fromUriWithAction(albumPathUri, "albums").build();

            // First, check to see what our total count of albums is.
            List<APIRequestParam> requestParams = new ArrayList();
            // The same small count request as in getFolders: one item, no fields, verbosity 1.
            requestParams.add(new APIRequestParam("start", "1"));
            requestParams.add(new APIRequestParam("count", "1"));
            requestParams.add(new APIRequestParam("_filter", ""));
            requestParams.add(new APIRequestParam("_verbosity", "1"));
            APIRequest albumCountRequest = SmugAPIHelper.buildAPIRequest(account, userAlbumsUri.uriString(), requestParams, false);
            JSONObject albumCountResponse = SmugAPIHelper.makeJSONAPIRequest(albumCountRequest);
            if (albumCountResponse.has("Pages") && albumCountResponse.getJSONObject("Pages").has("Total")) {
                int total = albumCountResponse.getJSONObject("Pages").getInt("Total");
                SmugLog.log("SmugNodeOperations total for " + userAlbumsUri.uriString() + " total: " + total);
                // Zero albums returns an empty array without any page requests.
                if (total == 0) {
                    // short circuit
                    return new Resource[0];
                } else {
                    // all good to get the albums
                    return SmugThreadedRequest.makeThreadedRequest(account, userAlbumsUri, total,
                            new SmugThreadedRequest.Request() {

                                // Each page uses the uri, start and pageSize supplied by the
                                // callback and goes through the single-page getAlbums.
                                @Override
                                public Resource[] makeRequest(SmugAccount account, APIUri uri, int start, int pageSize) throws SmugErrorException {
                                    return getAlbums(account, uri, start, pageSize);
                                }
                            });
                }
            } else {
                // Logs the account state and the full response, reports NoPagesException as fatal,
                // then returns null.
                if (account == null) {
                    SmugLog.log("Account is null");
                } else {
                    SmugLog.log("Account for "+account.getNickName()+" is authenticated: "+account.isAuthenticated());
                }
                SmugLog.log("API response for "+userAlbumsUri.uriString()+" returned: "+albumCountResponse.toString(3));
                SmugLog.logFatal(new NoPagesException());
                return null;
            }
        }  catch (Throwable e) {
            // A SmugErrorException passes through unchanged; any other Throwable becomes the
            // generic API error with the original as its cause.
            SmugLog.log(e);
            if (e instanceof SmugErrorException)
                throw (SmugErrorException)e;
            else
                throw new SmugErrorException(new SmugError(R.string.error_api), e);
        }
    }

    /**
     * Get the specified album
     */
    public final static Resource getAlbum(SmugAccount account, APIUri uri) throws SmugErrorException {
        // parameters for the request
        List<APIRequestParam> params = new ArrayList();

        // expansions
        params.add(new APIRequestParam("_expand", getAlbumExpansions()));

        // get response
        Resource albumResource = SmugNodeOperations.getResource(account, uri, params);
        // The album expansions put the highlight image Uri, the node's ShowCoverImage and the
        // cover image Uri into the fetched album.
        return albumResource;
    }

    /**
     * Loads the node with the given id and expands its cover image Uri. Every failure ends as a
     * SmugErrorException carrying the partially-updated gallery settings message: the exception
     * thrown for a failed response is itself caught below and replaced by a new one whose cause is
     * an empty Throwable.
     */
    public static Resource getNode(SmugAccount account, String nodeId) throws SmugErrorException {
        try {
            APIUri nodeUri = new APIUri.Builder(SmugAPIHelper.configInstance(account)).setTypeWithKey("node", nodeId).build();

            List<APIRequestParam> requestParams = new ArrayList();
            requestParams.add(new APIRequestParam("_expand", getNodeExpansions()));

            APIRequest nodeRequest = SmugAPIHelper.buildAPIRequest(account, nodeUri, requestParams, false);
            // Executes the request directly instead of going through makeResourceAPIRequest, so
            // the success check and the resource parsing happen here.
            APIResponse r = nodeRequest.execute();
            if(!r.succeeded()) {
                throw new SmugErrorException(new SmugError(R.string.error_partially_updated_gallery_settings), new Throwable());
            }

            return APIResource.Factory.resourceFromResponse(r);
        }
        catch(Exception e) {
            throw new SmugErrorException(new SmugError(R.string.error_partially_updated_gallery_settings), new Throwable());
        }
    }

    /**
     * Unlock the specified node using the default password if it is required.
     */
    public static boolean unlock(SmugResourceReference res) {
        // Passing null makes the two-argument version fall back to the password stored in the
        // resource's LocalPassword field.
        return unlock(res, null);
    }

    /**
     * Unlock the specified node using the provided password
     */
    public static boolean unlock(SmugResourceReference res, String password) {
        // Starts true so that a node without password security reports success without any
        // request.
        boolean succeeded = true;
        // Only nodes with password security enter the unlock path; any other node returns true at
        // once.
        boolean needsUnlock = SMDataMediator.isPasswordSecurity(res);

        if (needsUnlock) {
            String unlockUri = res.getString("UnlockUri");
            // For a User resource the UnlockUri field is not used; the address is built from the
            // resource's Uri plus the unlock action.
            if (res.is(Resource.Type.User)) {
                unlockUri = new APIUri.Builder(SmugAPIHelper.configInstance(null)).setBaseUrlAndAction(res.getString("Uri"), "unlock")
                        .build().toString();
            }

            // No password given; fall back to the locally stored one
            if (password == null) {
                // When no password was passed, the stored LocalPassword value is decoded and used;
                // if that also yields null, the else branch below decides the result.
                password = SmugCryptoUtils.decodeLocalPassword(res.getString("LocalPassword"));
            }

            if (password != null) {
                try {
                    // A node with no UnlockUri link gets an address derived from its Uri plus the
                    // unlock action, the same way as a user.
                    if (unlockUri == null) {
                        unlockUri = new APIUri.Builder(SmugAPIHelper.configInstance(null)).setBaseUrlAndAction(res.getString("Uri"), "unlock").build().toString();
                    }

                    JSONObject body = new JSONObject();
                    body.put("Password", password);
                    // Posts {"Password": password} with a null account; the response's succeeded
                    // flag alone becomes the result, and a failure logs the address and response
                    // body.
                    APIResponse unlockResponse = SmugAPIHelper.buildAPIRequest(null, unlockUri, APIRequest.APIRequestMethod.POST, body).execute();
                    succeeded = unlockResponse.succeeded();
                    if (!succeeded) {
                        SmugLog.log("Error unlock failed: " + unlockUri + " " + unlockResponse.getBodyString());
                    }
                } catch (Throwable t) {
                    // Any exception while building or sending the request counts as a failed
                    // unlock and does not propagate.
                    SmugLog.log(t);
                    succeeded = false;
                }
            } else {
                // With no password available, a node that has no unlock address counts as
                // unlocked, while one that has an address fails.
                if (unlockUri == null) {
                    // nothing to unlock against
                    succeeded = true;
                } else {
                    SmugLog.log("Unlock for failed due to no password: " + res.getString("Uri"));
                    succeeded = false;
                }
            }
        }
        return succeeded;
    }

    /**
     * Unlock downloads on a node.
     */
    public static boolean unlockDownloads(SmugResourceReference res, String password) throws SmugErrorException {
        // The result is the response's succeeded flag, so a rejected password returns false; only
        // exceptions while building or sending become SmugErrorException.
        boolean succeeded = true;

        try {
            // Posts to the resource's Uri plus the unlockdownload action, with the password in a
            // JSON body and a null account.
            String unlockUri = new APIUri.Builder(SmugAPIHelper.configInstance(null)).setBaseUrlAndAction(res.getString("Uri"),"unlockdownload").build().toString();

            JSONObject body = new JSONObject();
            body.put("Password", password);
            APIRequest downloadUnlockRequest =
                    SmugAPIHelper.buildAPIRequest(null, unlockUri, APIRequest.APIRequestMethod.POST, body);
            succeeded = downloadUnlockRequest.execute().succeeded();

        } catch (Throwable e) {
            throw new SmugErrorException(new SmugError(R.string.error_api), e);
        }
        return succeeded;
    }

    /**
     * Check to ensure that the node at the URI exists
     */
    public static boolean checkExistence(SmugAccount account, SmugResourceReference nodeRef) {

        // Starts true: only a 404 status marks the node as missing, and any exception is logged
        // and still reports the node as existing.
        boolean result = true;

        try {
            String nodeUri = nodeRef.getString("Uri");

            // configure single request
            List<APIRequestParam> params = new ArrayList();
            // Empty _filter and _filteruri keep the response minimal, since only the status code
            // is read.
            params.add( new APIRequestParam("_filter", ""));
            params.add( new APIRequestParam("_filteruri", ""));

            // get the list
            APIRequest request = SmugAPIHelper.buildAPIRequest(account, nodeUri, params, false);
            APIResponse r = request.execute();
            if( r.getStatus() == 404 ) { // not found
                result = false;
            }
        }
        catch(Throwable t) {
            SmugLog.log("", t, false);
        }
        return result;
    }

    /**
     * Generates a NiceName based on the album's title.
     * @param title the title of the album
     * @return a generated NiceName based on the album's title
     */
    private static String generateNiceName(String title) {
        // A null title trips the assertion and returns null. createNode has already called
        // name.length() before calling this, so it never arrives here with null.
        if (title == null) {
            SmugLog.assertTrue(false);
            return null;
        }
        // Replace spaces with dashes
        String trimmedTitle = title.replace(' ', '-');
        // Remove characters that aren't a Unicode number, Unicode letter or a dash
        trimmedTitle = trimmedTitle.replaceAll("[^\\p{L}\\p{Nd}-]", "");
        // Truncate to 60 characters
        if (trimmedTitle.length() > NICE_NAMES_CHARACTER_LIMIT) {
            // Only spaces become dashes before the filter runs, so tabs and other punctuation are
            // dropped rather than dashed; letters and decimal digits of any script survive. The
            // cut applies after filtering, so a long title keeps the first 60 filtered characters.
            trimmedTitle = trimmedTitle.substring(0, NICE_NAMES_CHARACTER_LIMIT);
        }
        // Uppercase the first letter
        String generatedNiceName;
        // Example: "my trip, part 3!" becomes "my-trip,-part-3!", then "my-trip-part-3" after
        // filtering, then "My-trip-part-3". A one-character result such as "a" becomes "A", and a
        // title of only punctuation stays an empty string.
        if (trimmedTitle.length() > 1) {
            // Normal case - trimmed title has more than one character so we can split the first letter off
            String firstLetter = trimmedTitle.substring(0, 1);
            String theRest = trimmedTitle.substring(1);
            // Locale.ENGLISH keeps the uppercase mapping the same on every device locale, for
            // example 'i' always becomes 'I'.
            firstLetter = firstLetter.toUpperCase(Locale.ENGLISH);
            generatedNiceName = firstLetter + theRest;
        } else {
            // trimmed title at most one character long, just uppercase the title in-place
            generatedNiceName = trimmedTitle.toUpperCase(Locale.ENGLISH);
        }

        SmugLog.log("Generated nicename: " + generatedNiceName);

        return generatedNiceName;
    }

    /**
     * Create a folder or album depending on the type
     * @return the uri of the created node
     * @throws SmugErrorException
     */
    public static String createNode(Resource.Type type, SmugAccount account, String folderPath,
                                    String name, String description, String keywords, String visibility,
                                    String access, String password, String passwordHint,
                                    boolean hideOwner, String displaySize, boolean rightClick,
                                    boolean applyWatermark, String watermarkUri, boolean allowDownloads,
                                    String maxDownloadSize, boolean hasDownloadPassword, String downloadPassword,
                                    boolean shoppingCart, int proofDelay, String sortDirection,
                                    String sortMethod, String grants, List<SmugGrant> pendingGrants,
                                    String albumTemplateUri, String galleryStyleUri, boolean showCoverImage,
                                    String pricelistUri)
    throws SmugErrorException {

        try {
            // name must be non-null. A name longer than 255 characters keeps only its first 255,
            // and UrlName below is derived from this shortened name.
            if (name.length() > 255) {
                name = name.substring(0, 255);
            }

            Resource node = null;
            Map<String,String> userData = new HashMap();
            // The resource factory receives the account nickname and target folder path under
            // these keys; account must be non-null because getNickName is called on it.
            userData.put("_userNickName", account.getNickName());
            userData.put("_folderPath", folderPath);
            // Album-only settings follow; a folder skips straight to the fields shared by both
            // types.
            if (type == Resource.Type.Album) {
                node = APIResource.Factory.newResourceOfType("Album", SmugAPIHelper.configInstance(account), userData);
                node.setBoolean("HideOwner", hideOwner);
                node.set("LargestSize", displaySize);
                node.setBoolean("Protected", rightClick);

                node.setBoolean("Watermark", applyWatermark);
                // WatermarkUri is sent only when watermarking is on; the Watermark flag itself is
                // always sent.
                if (applyWatermark) {
                    node.set("WatermarkUri", watermarkUri);
                }

                node.setBoolean("AllowDownloads", allowDownloads);
                // Download settings are sent only when downloads are allowed. An empty
                // DownloadPassword is sent when no download password is wanted, and
                // MaxPhotoDownloadSize only when one was given.
                if (allowDownloads) {
                    if (maxDownloadSize != null) {
                        node.set("MaxPhotoDownloadSize", maxDownloadSize);
                    }
                    if (hasDownloadPassword) {
                        node.set("DownloadPassword", downloadPassword);
                    } else {
                        node.set("DownloadPassword", "");
                    }
                }
                node.setBoolean("Printable", shoppingCart);
                node.setInt("ProofDays", Integer.valueOf(proofDelay));
                // SortDirection is left unset when null, but SortMethod gets "Date Taken" when
                // none is given.
                if (sortDirection != null) {
                    node.set("SortDirection", sortDirection);
                }
                if (sortMethod != null) {
                    node.set("SortMethod", sortMethod);
                } else {
                    node.set("SortMethod", "Date Taken");
                }

                if (albumTemplateUri != null) {
                    node.set("AlbumTemplateUri", albumTemplateUri);
                }

                // TemplateUri is set even when galleryStyleUri is null, unlike AlbumTemplateUri
                // above, which is skipped when null.
                node.set("TemplateUri", galleryStyleUri);
            } else {
                node = APIResource.Factory.newResourceOfType("Folder", SmugAPIHelper.configInstance(account), userData);
            }
            // AutoRename is sent as the string "true", and updateNode sends the same value.
            node.set("AutoRename", "true");
            node.set("Name", name);
            node.set("Description", description);
            node.set("Keywords", keywords);
            node.set("Privacy", visibility);
            node.set("SecurityType", access);
            // access must be non-null because equals is called on it. Password and hint are sent
            // only for "Password" security.
            if (access.equals("Password")) {
                node.set("Password", password);
                node.set("PasswordHint", passwordHint);

            }


            // For example, a name of "summer trip" gives the UrlName "Summer-trip".
            node.set("UrlName", generateNiceName(name));

            Map<String,String> h = new HashMap<String,String>();
            h.put("Content-Type", "application/json");
            // save sends the resource with a JSON content type and returns a boolean. The NodeID
            // and uri read later in this method come from the resource after this call.
            boolean success = node.save(h, null);

            if (!success) {
                SmugLog.log("Error create node failed in folder: " + folderPath + " resource: " + node);

                // hasBody is true only for an APIResource whose last save exception carries a
                // response body; the two server messages are matched only in that case.
                boolean hasBody = ((node instanceof APIResource) && ((APIResource) node).hasSaveException() && ((APIResource) node).getLastSaveException().getResponseBody() != null);

                // Two server texts get their own messages, a full folder and a folder nested too
                // deep; any other save failure uses the generic API error.
                if (hasBody && ((APIResource) node).getLastSaveException().getResponseBody().contains("Folder cannot have more children.")) {
                    throw new SmugErrorException(new SmugError(R.string.error_folder_full), new Throwable());
                } else if (hasBody && ((APIResource) node).getLastSaveException().getResponseBody().contains("Cannot add a Folder to a this Node")) {
                    throw new SmugErrorException(new SmugError(R.string.error_folder_nested_too_deep), new Throwable());
                }

                if (hasBody) {
                    SmugLog.log("Create node error last save exception: " + ((APIResource) node).getLastSaveException().getResponseBody());
                }

                throw new SmugErrorException(new SmugError(R.string.error_api), new Throwable());
            }

            // Grants are added only after a successful save, because they post to the new node's
            // grants uri. A non-empty grants string is used in place of the pending list.
            if (access.equals("GrantAccess")) {
                if (grants != null && grants.length() > 0) {
                    addGrants(account, node, grants);
                } else if (pendingGrants != null) {
                    String addEmails = "";
                    // New pending grants are joined as email, comma, email, comma. addGrants
                    // splits on commas and spaces and skips empty tokens, so the trailing comma is
                    // harmless.
                    for (SmugGrant grant : pendingGrants) {
                        if (grant.isNew()) {
                            addEmails += grant.getContactEmail() + ",";
                        }
                    }

                    addGrants(account, node, addEmails);
                }
            }

            // The album's NodeID is used to PATCH ShowCoverImage. An exception from this step, the
            // grant step or the pricelist step arrives after the node has already been created on
            // the server.
            if (type == Resource.Type.Album) {
                // the cover image setting lives on the node, not the album
                updateNodeOnlyProperties(account, node.get("NodeID"), showCoverImage, null);
            }

            // A pricelist is applied only when a non-empty uri was given and the saved node
            // reports a NodeID.
            if(pricelistUri != null  && !pricelistUri.isEmpty()) {
                String nodeId = node.get("NodeID");
                if(nodeId != null)
                    SmugPricelistOperations.setNodePricelist(nodeId, pricelistUri);
            }

            return node.getUri().uriString();

        } catch(APIException t) {
            // Only APIException is wrapped here; other runtime exceptions, such as one from a null
            // name or access, propagate unchanged.
            throw new SmugErrorException(new SmugError(R.string.error_api), t);
        }
    }

    /**
     * Applies edited settings to an already loaded node and saves it, then may patch node-only
     * properties and the pricelist, returning the node's uri string. Grant additions and
     * cancellations are separate requests sent before the save, so they have already reached the
     * server if the save then fails. name and access must be non-null.
     */
    public static String updateNode(SmugAccount account, String folderPath, Resource node,
                                    String name, String description, String keywords,
                                    String featureImageUri, String visibility, String access,
                                    String password, String passwordHint, boolean hideOwner,
                                    String displaySize, boolean rightClick,
                                    boolean applyWatermark, String watermarkUri,
                                    boolean allowDownloads, String maxDownloadSize,
                                    boolean hasDownloadPassword, String downloadPassword,
                                    boolean shoppingCart, int proofDelay, String sortDirection,
                                    String sortMethod, String grants,
                                    ArrayList<SmugGrant> pendingGrants,
                                    ArrayList<SmugGrant> acceptedGrants,
                                    boolean isInheritedAccess, String galleryStyleUri,
                                    boolean showCoverImage, String coverImageUri,
                                    String pricelistUri, boolean nodeRequestRequired) throws SmugErrorException {
        try {
            if(name.length() > 255) {
                name = name.substring(0, 255);
            }

            // These fields apply to every node type. A null sortDirection or sortMethod leaves the
            // current value untouched; createNode instead defaults the method.
            node.set("AutoRename", "true");
            node.set("Name", name);
            node.set("Description", description);
            node.set("Keywords", keywords);

            if (sortDirection != null) {
                node.set("SortDirection", sortDirection);
            }
            if (sortMethod != null) {
                node.set("SortMethod", sortMethod);
            }

            // The feature image goes to HighlightAlbumImageUri on albums and HighlightImageUri on
            // folders; any other type gets neither field.
            if (node.getResourceType() == Resource.Type.Album) {
                node.set("HighlightAlbumImageUri", featureImageUri);
            } else if (node.getResourceType() == Resource.Type.Folder) {
                node.set("HighlightImageUri", featureImageUri);
            }
            node.set("Privacy", visibility);

            if (access.equals("Password")) {
                // If the password equals the masked placeholder string, the field was not edited
                // and the stored password is left as is; a null password is still sent.
                String maskedPass = SmugApplication.getStaticContext().getResources().getString(R.string.password_mask);

                if (password == null || !password.equals(maskedPass)) {
                    node.set("Password", password);
                }
                node.set("PasswordHint", passwordHint);

            }

            // For grant access, new grants are added first and then cancelled grants are revoked.
            // Any of these calls can throw, which stops the method before the node is saved.
            if (access.equals("GrantAccess")) {
                if (grants != null && grants.length() > 0) {
                    addGrants(account, node, grants);
                } else if ( pendingGrants != null ) {
                    // grant everybody who is new
                    String addEmails = "";
                    for ( SmugGrant i : pendingGrants ) {
                        if ( i.isNew() )
                            addEmails += i.getContactEmail() + ",";
                    }
                    addGrants(account, node, addEmails);
                }

                // cancel any pending or accepted grants marked as cancelled
                cancelGrants(account, node, pendingGrants);
                // The pending list is processed first; a failure there throws before any accepted
                // grants are cancelled.
                cancelGrants(account, node, acceptedGrants);
            }

            // When access is inherited, SecurityType is sent as "None" whatever access holds; the
            // password fields set above are still sent.
            node.set("SecurityType", isInheritedAccess ? "None" : access);

            //Check resource type, if album update album properties as well
            if(node.getResourceType().equals(Resource.Type.Album)) {
                // Album-only settings, handled the same way as in createNode except for the masked
                // download password.
                node.setBoolean("HideOwner", hideOwner);
                node.set("LargestSize", displaySize);
                node.setBoolean("Protected", rightClick);
                node.setBoolean("Watermark", applyWatermark);
                if(applyWatermark) {
                    node.set("WatermarkUri", watermarkUri);
                }
                node.setBoolean("AllowDownloads", allowDownloads);

                if(allowDownloads) {
                    if(maxDownloadSize != null) {
                        node.set("MaxPhotoDownloadSize", maxDownloadSize);
                    }

                    if(hasDownloadPassword) {
                        // When downloadPassword equals the mask, the download password was not
                        // changed and is left out. downloadPassword must be non-null whenever
                        // hasDownloadPassword is true.
                        String maskedPass = SmugApplication.getStaticContext().getString(R.string.password_mask);
                        // only set it when it was changed from the mask
                        if(!downloadPassword.equals(maskedPass))
                            node.set("DownloadPassword", downloadPassword);
                    } else {
                        //delete
                        node.set("DownloadPassword", "");
                    }
                }

                node.setBoolean("Printable", shoppingCart);
                node.setInt("ProofDays", Integer.valueOf(proofDelay));

                node.set("TemplateUri", galleryStyleUri);
            }

            Map<String,String> h= new HashMap();
            h.put("Content-Type", "application/json");
            // A single save sends every field set above.
            boolean success = node.save(h, null);

            if (!success) {
                // log it
                if ((node instanceof APIResource) && ((APIResource) node).hasSaveException()) {
                    // An APIResource with a recorded save exception uses that exception as the
                    // cause; otherwise the cause is an empty Throwable.
                    SmugLog.log(((APIResource) node).getLastSaveException()+ ": " + folderPath);
                    throw new SmugErrorException(new SmugError(R.string.error_api), ((APIResource) node).getLastSaveException());
                } else {
                    SmugLog.log("Error update album failed: " + folderPath);
                    throw new SmugErrorException(new SmugError(R.string.error_api), new Throwable());
                }
            }
            // Node-only properties are patched only for albums and only when the caller asks. A
            // null coverImageUri sends just ShowCoverImage.
            if(node.getResourceType() == Resource.Type.Album && nodeRequestRequired) {
                updateNodeOnlyProperties(account, node.get("NodeID"), showCoverImage, coverImageUri);
            }

            // pricelist update
            if(pricelistUri != null) {
                // The pricelist has three cases: null leaves it unchanged, an empty string resets
                // it to the default, and any other value sets that pricelist. Nothing happens if
                // the node has no NodeID.
                String nodeId = node.get("NodeID");
                if(nodeId != null) {
                    if (pricelistUri.isEmpty()) {
                        SmugPricelistOperations.resetNodePricelistToDefault(nodeId);
                    } else {
                        SmugPricelistOperations.setNodePricelist(nodeId, pricelistUri);
                    }
                }
            }

            return node.getUri().uriString();

        } catch(APIException t) {
            throw new SmugErrorException(new SmugError(R.string.error_api), t);
        }
    }

    /**
     * PATCHes the node keyed by nodeId with ShowCoverImage and, when given, CoverImageUri. Every
     * failure is reported with the partially-updated gallery settings message, because both
     * callers run it after the album itself was saved; the exception thrown for a failed response
     * is caught below and wrapped again.
     */
    public static void updateNodeOnlyProperties(SmugAccount account, String nodeId, boolean showCoverImage, String albumCoverUri) throws SmugErrorException {
        try {
            APIUri nodeUri = new APIUri.Builder(SmugAPIHelper.configInstance(account)).setTypeWithKey("node", nodeId).build();

            JSONObject requestBody = new JSONObject();
            requestBody.put("ShowCoverImage", showCoverImage);
            if(albumCoverUri != null) {
                requestBody.put("CoverImageUri", albumCoverUri);
            }

            APIRequest request = SmugAPIHelper.buildAPIRequest(account, nodeUri.uriString(), APIRequest.APIRequestMethod.PATCH, requestBody);
            APIResponse response = request.execute();

            if(!response.succeeded()) {
                // Logs the status and body before throwing, since the thrown exception's cause is
                // an empty Throwable.
                SmugLog.log("Request to update node properties failed in updateNodeOnlyProperties: " + response.getStatus() + " - " + response.getBodyString());
                throw new SmugErrorException(new SmugError(R.string.error_partially_updated_gallery_settings), new Throwable());
            }
        } catch(Exception e) {
            SmugLog.log("Error in updateNodeOnlyProperties", e);
            throw new SmugErrorException(new SmugError(R.string.error_partially_updated_gallery_settings), e);
        }
    }

    /**
     * Saves a new highlight image and returns the node's uri string. An album whose current
     * HighlightAlbumImageUri already equals the new uri returns without saving, and
     * newFeatureImageUri must be non-null for albums. Folders are always saved, and other types
     * are saved with no field changed.
     */
    public static String updateNodeFeatureImage(Resource node, String curFolderUri, String newFeatureImageUri) throws SmugErrorException {
        try {

            if (node.getResourceType() == Resource.Type.Album) {
                if (newFeatureImageUri.equals(node.get("HighlightAlbumImageUri"))) {
                    return node.getUri().uriString();
                }
                node.set("HighlightAlbumImageUri", newFeatureImageUri);
            } else if (node.getResourceType() == Resource.Type.Folder) {
                node.set("HighlightImageUri", newFeatureImageUri);
            }

            Map<String, String> h = new HashMap();
            h.put("Content-Type", "application/json");
            boolean success = node.save(h, null);

            if (!success) {
                if ((node instanceof APIResource) && ((APIResource) node).hasSaveException()) {
                    SmugLog.log(((APIResource) node).getLastSaveException() + ": " + curFolderUri);
                    throw new SmugErrorException(new SmugError(R.string.error_api), ((APIResource) node).getLastSaveException());
                } else {
                    SmugLog.log("Error update node feature image failed: " + curFolderUri);
                    throw new SmugErrorException(new SmugError(R.string.error_api), new Throwable());
                }
            }

            return node.getUri().uriString();

        } catch (APIException t) {
            throw new SmugErrorException(new SmugError(R.string.error_api), t);
        }

    }


    /**
     * Posts one grant request per email to the node's grants uri. A failed response or exception
     * is recorded and the loop goes on; after every email has been tried, one SmugErrorException
     * lists the failures.
     */
    public static void addGrants(SmugAccount account, Resource node, String addEmails) throws SmugErrorException {
        String nodeUri = node.getUri().uriString();
        String url = new APIUri.Builder(SmugAPIHelper.configInstance(account)).setBaseUrlAndAction(nodeUri, "grants").build().toString();
        List<String> failedEmails = new ArrayList();

        // given a list of addGrants
        StringTokenizer st = new StringTokenizer(addEmails, ", ");
        // StringTokenizer with ", " treats each comma and each space as a separator and skips
        // empty tokens, so "One, Two," yields "one" and "two" after lowercasing.
        while (st.hasMoreElements()) {
            String nextEmail = st.nextToken().toLowerCase();
            try {
                JSONObject grantAddRequestJSONData = new JSONObject();
                grantAddRequestJSONData.put("Email", nextEmail);
                APIRequest grantAddRequest = SmugAPIHelper.buildAPIRequest(account, url, APIRequest.APIRequestMethod.POST, grantAddRequestJSONData);
                APIResponse grantAddResponse = grantAddRequest.execute();
                if (!grantAddResponse.succeeded()) {
                    failedEmails.add(nextEmail);
                }
            } catch (Throwable t) {
                SmugLog.log(t);
                failedEmails.add(nextEmail);
            }
        }

        // build result string, if any
        if (failedEmails.size() > 0) {
            StringBuilder b = new StringBuilder();
            // Failed emails are joined with single spaces, e.g. "one two", and passed as the
            // format argument of the invite error string.
            for (int i = 0; i < failedEmails.size(); ++i) {
                if (i > 0)
                    b.append(" ");
                b.append(failedEmails.get(i));
            }


            String errorMessage;
            // Folder nodes get the folder message; every other type gets the gallery one.
            if (Resource.Type.Folder.equals(node.getResourceType())) {
                // the folder grant requests failed
                errorMessage = SmugApplication.getStaticContext().getResources().getString(R.string.error_grant_invite_folder, b);
            } else {
                // assume album
                errorMessage = SmugApplication.getStaticContext().getResources().getString(R.string.error_grant_invite_gallery, b);
            }

            SmugError error = new SmugError(errorMessage, 1);
            throw new SmugErrorException(error, (new Throwable()));
        }
    }

    /**
     * Cancel the grants that are marked as cancelled, throwing if any of the cancellations failed.
     */
    private static void cancelGrants(SmugAccount account, Resource node, ArrayList<SmugGrant> grants) throws SmugErrorException {
        // A null or empty list returns at once without any request.
        if (grants == null || grants.size() < 1)
            return;

        List<String> failedCancelEmails = new ArrayList();
        for (SmugGrant g : grants) {
            // Only grants flagged as cancelled are sent, each as a bodiless POST to its own cancel
            // uri; a failure is recorded and the loop continues.
            if (g.isCancelledGrant()) {
                APIRequest r = SmugAPIHelper.buildAPIRequest(account, g.getCancelUri(), APIRequest.APIRequestMethod.POST);
                try {
                    APIResponse cancelResponse = r.execute();
                    if (!cancelResponse.succeeded()) {
                        failedCancelEmails.add(g.getContactEmail());
                    }
                } catch (Throwable t) {
                    SmugLog.log(t);
                    failedCancelEmails.add(g.getContactEmail());
                }
            }
        }

        // build up result string
        if (failedCancelEmails.size() > 0) {
            // build a string from the failed emails
            String failedCancelParams = "";
            // Builds the same space-separated list as addGrants, e.g. "one two", for the cancel
            // error message.
            for (int i = 0; i < failedCancelEmails.size(); ++i) {
                if (i > 0)
                    failedCancelParams += " ";
                failedCancelParams += failedCancelEmails.get(i);
            }

            String errorMessage;
            // Types are compared by name: folders get the folder message and all other types the
            // gallery one.
            if (Resource.Type.Folder.name().equals(node.getResourceType().name())) {
                errorMessage = SmugApplication.getStaticContext().getResources().getString(R.string.error_grant_cancel_folder, failedCancelParams);
            } else {
                // assume album
                errorMessage = SmugApplication.getStaticContext().getResources().getString(R.string.error_grant_cancel_gallery, failedCancelParams);
            }

            SmugError error = new SmugError(errorMessage, 1);
            throw new SmugErrorException(error, (new Throwable()));
        }

    }


    /**
     * Request the parents of the node with their grants expanded and collect the grants into one list.
     *
     * @param nodeUri the node whose parents are requested
     * @return inherited grants, or null on failure
     */
    public static List<JSONObject> getParentGrants(SmugAccount account, String nodeUri) throws SmugErrorException {
        // Appends the parents action to the node uri; the request returns the node's ancestors.
        String getParentsURI = new APIUri.Builder(SmugAPIHelper.configInstance(account)).setBaseUrlAndAction(nodeUri, "parents").build().toString();
        JSONObject parentsRequestResponse;

        try {
            List<APIRequestParam> params = new ArrayList();

            params.add(APIRequestParam.ACCEPT_JSON);
            params.add(APIRequestParam.QUIET);
            params.add( new APIRequestParam("_verbose", "1"));

            // Parents return only their Uris, with just the NodeGrants link. Each grant is
            // expanded to Status and Uris, with CancelGrant and Contact links, and the contact is
            // expanded to PrimaryEmail.
            String parentsConfigJsonString = "{\"filter\": [\"Uris\"], \"filteruri\": [\"NodeGrants\"], \"expand\": {\"NodeGrants\": {\"filter\": [\"Status\",\"Uris\"], \"filteruri\": [\"CancelGrant\",\"Contact\"], \"expand\": {\"Contact\": {\"filter\":[\"PrimaryEmail\"],\"filteruri\": [] }}}}}";
            JSONObject nodeConfig = new JSONObject(parentsConfigJsonString);
            // The config is serialized again and passed through validQueryParamArgPartAscii before
            // being sent as the _config query param.
            params.add( new APIRequestParam("_config",  APIUtils.validQueryParamArgPartAscii(nodeConfig.toString(), false)));

            APIRequest parentsRequest = SmugAPIHelper.buildAPIRequest(account, getParentsURI, params, false);
            parentsRequestResponse = SmugAPIHelper.makeJSONAPIRequest(parentsRequest, true);

            List<JSONObject> grantsList = new ArrayList();
            // Each parent must have Uris.NodeGrants as an object, or getJSONObject throws and the
            // whole method returns null. Parents without a Grant array add nothing, and grants
            // from all parents go into one flat list in response order.
            JSONArray parentsArray = parentsRequestResponse.getJSONArray("Node");
            for (int j = 0; j < parentsArray.length(); ++j) {
                JSONObject nodeGrants = parentsArray.getJSONObject(j).getJSONObject("Uris").getJSONObject("NodeGrants");
                if (nodeGrants.has("Grant")) {
                    JSONArray grants = nodeGrants.getJSONArray("Grant");
                    for (int i = 0; i < grants.length(); i++) {
                        grantsList.add(grants.getJSONObject(i));
                    }
                }
            }
            return grantsList;
        }  catch (Throwable e) {
            SmugLog.log(e);
            // Every failure is logged and returns null. An empty list means the parents were read
            // but held no grants.
            return null;
        }
    }

    /**
     * Get the list of grants on the node so that the UI can use them. Returns null if there are none
     * or the request fails.
     */
    public static List<JSONObject> getGrants(SmugAccount account, String nodeUri) throws SmugErrorException {

        JSONObject getGrantsResponse;

        String grantsURI = new APIUri.Builder(SmugAPIHelper.configInstance(account)).setBaseUrlAndAction(nodeUri, "grants").build().toString();
        try {
            List<APIRequestParam> params = new ArrayList();

            params.add(APIRequestParam.ACCEPT_JSON);
            params.add(APIRequestParam.QUIET);
            params.add(new APIRequestParam("_verbose", "1"));
            // At most 200 grants are asked for in this one request, and no further pages are
            // fetched.
            params.add(new APIRequestParam("count", "200"));

            // Each grant is limited to Status and Uris, with CancelGrant and Contact links and the
            // contact expanded to PrimaryEmail, the same shape that getParentGrants requests.
            String grantsConfigJsonString =  "{\"filter\": [\"Status\",\"Uris\"], \"filteruri\": [\"CancelGrant\",\"Contact\"], \"expand\": {\"Contact\": {\"filter\":[\"PrimaryEmail\"], \"filteruri\": [] }}}";
            JSONObject nodeConfig = new JSONObject(grantsConfigJsonString);
            params.add( new APIRequestParam("_config",  APIUtils.validQueryParamArgPartAscii(nodeConfig.toString(), false)));
            APIRequest grantsRequest = SmugAPIHelper.buildAPIRequest(account, grantsURI, params, false);
            getGrantsResponse = SmugAPIHelper.makeJSONAPIRequest(grantsRequest, true);
            // A missing Grant array returns null, so null covers both "no grants" and a failed
            // request; an empty array gives an empty list.
            JSONArray grants = getGrantsResponse.optJSONArray("Grant");
            if (grants == null) return null;

            List<JSONObject> grantsList = new ArrayList();
            for (int i = 0; i < grants.length(); i++) {
                grantsList.add(grants.getJSONObject(i));
            }
            return grantsList;

        } catch (Throwable e) {
            SmugLog.log(e);
        }
        return null;
    }

    /**
     * Request only the security type of the node and return it, or null on failure.
     */
    public static String getNodeAccess(SmugAccount account, String nodeUri) {
        String securityType = null;
        JSONObject getNodeAccessResponse;

        try {
            List<APIRequestParam> params = new ArrayList();

            params.add(APIRequestParam.ACCEPT_JSON);
            params.add(APIRequestParam.QUIET);
            params.add(new APIRequestParam("_verbose", "1"));

            // Asks for only the Node and SecurityType fields with no links; the SecurityType
            // string is returned as is.
            String grantsConfigJsonString = "{\"filter\": [\"Node\", \"SecurityType\"], \"filteruri\": [] }";
            JSONObject nodeConfig = new JSONObject(grantsConfigJsonString);
            params.add( new APIRequestParam("_config",  APIUtils.validQueryParamArgPartAscii(nodeConfig.toString(), false)));

            APIRequest getNodeAccessRequest = SmugAPIHelper.buildAPIRequest(account, nodeUri, params, false);
            getNodeAccessResponse = SmugAPIHelper.makeJSONAPIRequest(getNodeAccessRequest, true);
            JSONObject node = getNodeAccessResponse.getJSONObject("Node");
            // A response without Node or SecurityType throws here and leaves the result null.
            securityType = node.getString("SecurityType");
        } catch (Throwable e) {
            SmugLog.log(e);
        }

        return securityType;
    }

    /**
     * Returns TRUE if the node referenced by nodeUri has geo media available for mapping.
     *
     */
    public static boolean getSupportsMap(SmugAccount account, String nodeUri) {
        boolean supportsMap = false;
        JSONObject getNodeAccessResponse;

        try {
            List<APIRequestParam> params = new ArrayList();

            params.add(APIRequestParam.ACCEPT_JSON);
            params.add(APIRequestParam.QUIET);
            params.add(new APIRequestParam("_verbose", "1"));

            // Asks for no fields and only the AlbumGeoMedia link; the presence of that link is the
            // answer.
            String albumConfigString = "{\"filter\":[],\"filteruri\":[\"AlbumGeoMedia\"]}";
            JSONObject nodeConfig = new JSONObject(albumConfigString);
            params.add( new APIRequestParam("_config",  APIUtils.validQueryParamArgPartAscii(nodeConfig.toString(), false)));

            APIRequest getNodeAccessRequest = SmugAPIHelper.buildAPIRequest(account, nodeUri, params, false);
            getNodeAccessResponse = SmugAPIHelper.makeJSONAPIRequest(getNodeAccessRequest, true);

            // A response without an Album object, such as one for a folder, throws here and yields
            // false.
            JSONObject album = getNodeAccessResponse.getJSONObject("Album");
            if (album.has("Uris"))
                supportsMap = album.getJSONObject("Uris").has("AlbumGeoMedia");
        } catch (Throwable e) {
            SmugLog.log(e);
            supportsMap = false;
        }

        return supportsMap;
    }

    /**
     * Do a single request on the server for a folder search and return the results
     */
    private static Resource[] searchFolders(SmugAccount account, APIUri searchUri, String searchText, int pageOffset, int resultsPerPage) throws SmugErrorException {
        List<APIRequestParam> params = new ArrayList<APIRequestParam>();

        params.add(new APIRequestParam("_filter",  getFolderFilters()));
        params.add(new APIRequestParam("_filteruri", getFolderURIFilters()));
        params.add(new APIRequestParam("_expand", getFolderExpansions()));

        params.add(new APIRequestParam("start", String.valueOf(pageOffset)));
        params.add(new APIRequestParam("count", String.valueOf(resultsPerPage)));

        // Text carries the search query; paging and filters match the folder listing.
        params.add(new APIRequestParam("Text", searchText));

        return SmugAPIHelper.makeResourcesAPIRequest(SmugAPIHelper.buildAPIRequest(account, searchUri, params, false));
    }

    /**
     * Do a search on a folder for the nodes that match the given text
     *
    */
    public final static Resource[] searchFolders(SmugAccount account, String parentUri, final String searchText) throws SmugErrorException {
        try {
            // Appends the search action to the parent's uri; the same uri is used for the count
            // request and for every page.
            APIUri searchUri = new APIUri.Builder(SmugAPIHelper.configInstance(account)).setBaseUrlAndAction(parentUri, "search").build();

            // First, check to see what our total count of results is.
            List<APIRequestParam> requestParams = new ArrayList();
            requestParams.add(new APIRequestParam("_filter", ""));
            requestParams.add(new APIRequestParam("start", "1"));
            requestParams.add(new APIRequestParam("count", "1"));
            requestParams.add(new APIRequestParam("Text", searchText));
            requestParams.add(new APIRequestParam("_verbosity", "1"));
            APIRequest folderCountRequest = SmugAPIHelper.buildAPIRequest(account, searchUri.uriString(), requestParams, false);
            JSONObject folderCountResponse = SmugAPIHelper.makeJSONAPIRequest(folderCountRequest);
            int total = 0;
            // A missing Pages.Total counts as zero here, so a search returns an empty array rather
            // than the null that getFolders returns.
            if (folderCountResponse.has("Pages") && folderCountResponse.getJSONObject("Pages").has("Total")) {
                total = folderCountResponse.getJSONObject("Pages").getInt("Total");
            }

            SmugLog.log("SmugNodeOperations total for " + searchUri.uriString() + " total: " + total);

            if (total == 0) {
                // short circuit
                return new Resource[0];
            }

            // cap the number of results requested at 199
            int limit = total;
            // For example, a total of 350 fetches only 199 results, and a total of 120 fetches all
            // 120.
            if (limit > 199)
                limit = 199;

            return SmugThreadedRequest.makeThreadedRequest(account, searchUri, limit,
                    new SmugThreadedRequest.Request() {

                        @Override
                        public Resource[] makeRequest(SmugAccount account, APIUri uri, int start, int pageSize) throws SmugErrorException {
                            // searchText is final so the callback can capture it and send it on
                            // every page.
                            return searchFolders(account, uri, searchText, start, pageSize);
                        }
                    });

        }  catch (Throwable e) {
            SmugLog.log(e);
            if (e instanceof SmugErrorException)
                throw (SmugErrorException)e;
            else
                throw new SmugErrorException(new SmugError(R.string.error_api), e);
        }
    }

    /**
     * Do a single request on the server on a folder search for albums and return what we got
     */
    private static Resource[] searchAlbums(SmugAccount account, String folderType,
                                             String parentUri, String searchText, int pageOffset,
                                             int resultsPerPage) throws SmugErrorException {

        // Builds the type-level search endpoint for folderType on every page call, so the uri
        // passed in by the callback is not used.
        APIUri searchUri = new APIUri.Builder(SmugAPIHelper.configInstance(account)).setTypeWithAction(folderType, "search").build();

        List<APIRequestParam> params = new ArrayList<APIRequestParam>();

        params.add(new APIRequestParam("_filter", getAlbumFilters()));
        params.add(new APIRequestParam("_filteruri", getAlbumSearchURIFilters())); // to get the parent Uri
        params.add(new APIRequestParam("_expand",  getAlbumExpansions()));

        params.add(new APIRequestParam("start", String.valueOf(pageOffset)));
        params.add(new APIRequestParam("count", String.valueOf(resultsPerPage)));

        // Scope limits the search to the given parent; Text carries the query.
        params.add(new APIRequestParam("Scope", parentUri));
        params.add(new APIRequestParam("Text", searchText));

        APIRequest albumRequest = SmugAPIHelper.buildAPIRequest(account, searchUri, params, false);
        return SmugAPIHelper.makeResourcesAPIRequest(albumRequest);
    }

    /**
     * Do a search within a scope for the albums that match the given text
     *
     * @param parentUri is the parent within which we are searching
     * @param searchText is what the user entered in the search box
     * @return the matching album resources
     */
    public final static Resource[] searchAlbums(SmugAccount account, final String parentUri, final String searchText) throws SmugErrorException {
        try {

            // An absolute parent uri is cut to its /api/v2 path before being sent as Scope, and
            // the same trimmed value is reused for every page.
            final String scopeUri = trimURI(parentUri);
            final String folderType = Resource.Type.Album.name().toLowerCase(); // "album"
            APIUri searchUri = new APIUri.Builder(SmugAPIHelper.configInstance(account)).setTypeWithAction(folderType, "search").build();

            // First, check to see what our total count of albums is.
            List<APIRequestParam> requestParams = new ArrayList();
            requestParams.add(new APIRequestParam("_filter", ""));
            requestParams.add(new APIRequestParam("start", "1"));
            requestParams.add(new APIRequestParam("count", "1"));
            requestParams.add(new APIRequestParam("Scope", scopeUri));
            requestParams.add(new APIRequestParam("Text", searchText));
            requestParams.add(new APIRequestParam("_verbosity", "1"));
            APIRequest folderCountRequest = SmugAPIHelper.buildAPIRequest(account, searchUri.uriString(), requestParams, false);
            JSONObject folderCountResponse = SmugAPIHelper.makeJSONAPIRequest(folderCountRequest);
            int total = 0;
            if (folderCountResponse.has("Pages") && folderCountResponse.getJSONObject("Pages").has("Total")) {
                total = folderCountResponse.getJSONObject("Pages").getInt("Total");
            }

            SmugLog.log("SmugNodeOperations total for " + searchUri.uriString() + " total: " + total);
            if (total == 0) {
                // short circuit
                return new Resource[0];
            }

            // cap the number of results requested at 199
            int limit = total;
            // Same cap as the folder search: a total of 350 fetches 199 results.
            if (limit > 199)
                limit = 199;

            return SmugThreadedRequest.makeThreadedRequest(account, searchUri, limit,
                    new SmugThreadedRequest.Request() {

                        @Override
                        public Resource[] makeRequest(SmugAccount account, APIUri uri, int start, int pageSize) throws SmugErrorException {
                            // The callback drops its uri argument and rebuilds the search request
                            // from folderType, scopeUri and searchText.
                            return searchAlbums(account, folderType, scopeUri, searchText, start, pageSize);
                        }
                    });
        }  catch (Throwable e) {
            SmugLog.log(e);
            if (e instanceof SmugErrorException)
                throw (SmugErrorException)e;
            else
                throw new SmugErrorException(new SmugError(R.string.error_api), e);
        }
    }

    /**
     * Move albums and folders to the destination parent. Albums and folders are moved in separate requests.
     */
    public final static void moveNodes(SmugAccount account, List<SmugResourceReference> selectedNodes,
        final  SmugResourceReference targetParentNode, final String analyticStartLocation) throws SmugErrorException {

        try {
            final List<SmugResourceReference> toMoveAlbums = new ArrayList();
            final List<SmugResourceReference> toMoveFolders = new ArrayList();

            // decode into albums and folders
            for(SmugResourceReference resRef : selectedNodes) {
                // Albums and folders use different move actions, so they are split into two lists.
                // Any other type is logged as fatal and skipped.
                if (resRef.is(Resource.Type.Album)) {
                    toMoveAlbums.add(resRef);
                } else if(resRef.is(Resource.Type.Folder)) {
                    toMoveFolders.add(resRef);
                } else {
                    SmugLog.logFatal("Node was unknown type: "+resRef.getType().name());
                }
            }

            // folders or albums, method changes accordingly
            if (toMoveAlbums.size() > 0) {
                // Albums are moved before folders. If the album move throws, the folder move is
                // never attempted.
                moveNodes(account, toMoveAlbums, targetParentNode, "movealbums", analyticStartLocation);
            }
            if(toMoveFolders.size() > 0) {
                moveNodes(account, toMoveFolders, targetParentNode, "movefolders", analyticStartLocation);
            }

        }  catch (Throwable e) {
            SmugLog.log(e);
            if (e instanceof SmugErrorException)
                throw (SmugErrorException)e;
            else
                throw new SmugErrorException(new SmugError(R.string.error_api), e);
        }

   }

    /**
     * Posts one move request for all the given nodes to the target parent's move action. A failed
     * response may be retried with an account returned by handleError; otherwise it is mapped to a
     * user-facing error. Each list passed in is non-empty, because the public moveNodes checks
     * sizes first.
     */
    private final static void moveNodes(SmugAccount account, List<SmugResourceReference> moveNodes,
                                    SmugResourceReference targetParentNode, String action, String analyticStartLocation)
    throws SmugErrorException {

        // URI and short list of albums on server
        Config.UnmodifiableConfig config = SmugAPIHelper.configInstance(account);
        APIUri targetUri;
        // A folder target uses its own Uri plus the action; any other target is the user's root,
        // built as /folder/user with the account nickname and the action.
        if (targetParentNode.is(Resource.Type.Folder)) {
            // from a folder
            targetUri = new APIUri.Builder(config).fromUriWithAction(APIUri.fromString(config, targetParentNode.getString("Uri")), action).build();
        } else {
            // from my gallery
            targetUri = new APIUri.Builder(config).setTypeWithKeyAndAction("/folder/user", account.getNickName(), action).build();
        }

        // build the param set
        String albumUrisForMovement = "";
        boolean first = true;
        // Trimmed uris are joined with commas, e.g. two absolute album uris become
        // "/api/v2/album/A,/api/v2/album/B".
        for(SmugResourceReference node : moveNodes) {
            if( first == false )
                albumUrisForMovement += ",";
            albumUrisForMovement += trimURI(node.getString("Uri"));
            first = false;
        }

        try {
            // request body
            JSONObject movalbumsJSONObj = new JSONObject();
            movalbumsJSONObj.put("AutoRename", String.valueOf(true));
            movalbumsJSONObj.put("MoveUris", albumUrisForMovement);

            // the request
            APIRequest movalbumsRequest = SmugAPIHelper.buildAPIRequest(account, targetUri.uriString(), APIRequest.APIRequestMethod.POST, movalbumsJSONObj);
            APIResponse movalbumsResponse = movalbumsRequest.execute();

            if (!movalbumsResponse.succeeded()) {
                // Reports the failed move to analytics with the node count and the first node,
                // which exists because the list is non-empty.
                SmugAnalyticsUtil.collectMoveError(account.getNickName(), analyticStartLocation, movalbumsResponse.getBodyString(), movalbumsResponse.getStatus(), moveNodes.size(), moveNodes.get(0), true);
                SmugLog.log(movalbumsResponse.getBodyString());
                // If handleError returns an account, the whole move is retried with it and its
                // outcome replaces this one; a retry that fails again may retry again while an
                // account is returned.
                SmugAccount retryAccount = SmugAPIHelper.handleError(movalbumsResponse);
                if (retryAccount != null) {
                    // retry with the account returned by the error handler
                    moveNodes(retryAccount, moveNodes, targetParentNode, action, analyticStartLocation);
                    return;
                }

                // For a 400 response, a body with the zero-item target message gives the folder
                // limit message with 5000 as its format argument. Other 400 responses give the
                // folder depth message with 5 for folder moves, and the generic error for album
                // moves.
                if (movalbumsResponse.getStatus() == 400) {
                    if (movalbumsResponse.getBodyString().contains("Target can only hold 0 items")) {
                        // folder item limit
                        SmugError e = new SmugError(SmugApplication.getStaticContext().getString(R.string.confirm_folder_limit_reached, 5000), 0);
                        throw new SmugErrorException(e, new Throwable());
                    } else if ("movefolders".equals(action)) {
                        // folder nesting depth
                        SmugError e = new SmugError(SmugApplication.getStaticContext().getString(R.string.confirm_folder_depth, 5), 0);
                        throw new SmugErrorException(e, new Throwable());
                    } else {
                        // just an error
                        throw new SmugErrorException(new SmugError(R.string.error_api, 0), new Throwable());
                    }
                } else if (movalbumsResponse.getStatus() == 500 && "movefolders".equals(action)) {
                    // A 500 response on a folder move is also reported as the folder depth
                    // message; every other status is the generic API error.
                    SmugError e = new SmugError(SmugApplication.getStaticContext().getString(R.string.confirm_folder_depth, 5), 0);
                    throw new SmugErrorException(e, new Throwable());
                } else {
                    // just an error
                    throw new SmugErrorException(new SmugError(R.string.error_api, 0), new Throwable());
                }
            }

        }  catch (SmugErrorException e) {
            // Rethrown before the Throwable catch below so the specific message built above is not
            // wrapped into the generic one.
            throw e;
        } catch (Throwable t) {
            SmugLog.log(t);
            throw new SmugErrorException(new SmugError(R.string.error_api, 0), t);
        }
    }


    /**
     * Move the given nodes before or after the anchor node within the parent.
     * @param account the account to request as
     * @param nodeWithUri the parent whose children are sorted
     * @param movePositionNode the anchor node
     * @param movePositionNodesArray the nodes to move
     * @param moveBefore true to move before the anchor, false to move after it
     * @throws SmugErrorException
     */
    public static final void changePosition(SmugAccount account, SmugResourceReference nodeWithUri,
                                              SmugResourceReference movePositionNode,
                                              List<SmugResourceReference> movePositionNodesArray,
                                              boolean moveBefore) throws SmugErrorException {

        // The list must be non-empty; get(0) below throws on an empty list whatever the assertion
        // does.
        SmugLog.assertTrue(movePositionNodesArray.size() > 0);

        final String action;

        // The sort action depends only on the first node's type, so every node in the list is
        // treated as that type; anything that is neither album nor folder is sorted as images.
        if (movePositionNodesArray.get(0).is(Resource.Type.Album)) {
            action = "sortalbums";
        } else if (movePositionNodesArray.get(0).is(Resource.Type.Folder)) {
            action = "sortfolders";
        } else {
            action = "sortimages";
        }

        Config.UnmodifiableConfig config = SmugAPIHelper.configInstance(account);
        APIUri targetUri;
        // A User parent is sorted through its root folder under /folder/user and the nickname; any
        // other parent uses its own Uri plus the action.
        if (nodeWithUri.is(Resource.Type.User)) {
            // from my gallery
            targetUri = new APIUri.Builder(config).setTypeWithKeyAndAction("/folder/user", account.getNickName(), action).build();
        } else {
            // from a folder
            targetUri = new APIUri.Builder(config).fromUriWithAction(APIUri.fromString(config, nodeWithUri.getString("Uri")), action).build();
        }

        // build the param set
        String albumUrisForMovement = "";
        boolean first = true;
        for(SmugResourceReference node : movePositionNodesArray) {
            if( first == false )
                albumUrisForMovement += ",";
            albumUrisForMovement += trimURI(node.getString("Uri"));
            first = false;
        }

        try {
            // request body
            JSONObject moveposJSONObj = new JSONObject();
            // For example, moveBefore true with nodes A and B and anchor C posts
            // {"MoveLocation":"Before","MoveUris":"A,B","Uri":C}. The moved uris are trimmed, and
            // the anchor's Uri is sent as stored.
            moveposJSONObj.put("MoveLocation", moveBefore ? "Before" : "After");
            moveposJSONObj.put("MoveUris", albumUrisForMovement);
            moveposJSONObj.put("Uri", movePositionNode.getString("Uri"));
            APIRequest moveposRequest = SmugAPIHelper.buildAPIRequest(account, targetUri.uriString(), APIRequest.APIRequestMethod.POST, moveposJSONObj);
            APIResponse moveposResponse = moveposRequest.execute();
            if( !moveposResponse.succeeded() ) {
                SmugLog.log(moveposResponse.getBodyString());
                throw new SmugErrorException(new SmugError(R.string.error_api, 0), new Throwable());
            }

        } catch (SmugErrorException sme) {
            // Rethrown so the Throwable catch below does not replace it with a new generic error.
            throw sme;
        } catch (Throwable t) {
            SmugLog.log(t);
            throw new SmugErrorException(new SmugError(R.string.error_api, 0), t);
        }
    }

    /**
     * Change the sort method and/or direction of the node and, for position based sorts, store the
     * current order of its children as positions.
     */
    public final static void changeSort(SmugAccount account, SmugResourceReference node, String newSortMethod, String newSortDirection, boolean justPatchSort) throws SmugErrorException {
        try {

            // A User node has no sortable Uri of its own, so its root folder under /folder/user is
            // used instead.
            APIUri nodeUri = APIUri.fromString(node.getString("Uri"));

            if (node.is(Resource.Type.User)) {
                // a user is sorted through its root folder
                Config.UnmodifiableConfig config = SmugAPIHelper.configInstance(account);
                nodeUri = new APIUri.Builder(config).setTypeWithKey("/folder/user", account.getNickName()).build();
            }
            // Fetches the current state with no params so the new values can be compared against
            // it.
            Resource folderResource = SmugNodeOperations.getResource(account, nodeUri, null);
            if (folderResource == null) {
                throw new SmugErrorException(new SmugError(R.string.error_api), new Throwable());
            }

            boolean updated = false;
            boolean sortMethodChanged = false;

            // A value is set only when it differs from the current one. updated records any
            // change, and sortMethodChanged records only a change of method.
            if (newSortDirection != null) {
                // We're trying to change the sort direction, check what we got.
                String currentSortDirection = folderResource.get("SortDirection");
                if (!newSortDirection.equals(currentSortDirection)) {
                    folderResource.set("SortDirection", newSortDirection);
                    updated = true;
                }
            }

            if (newSortMethod != null) {
                String currentSortMethod = folderResource.get("SortMethod");
                if (!newSortMethod.equals(currentSortMethod)) {
                    folderResource.set("SortMethod", newSortMethod);
                    sortMethodChanged = true;
                    updated = true;
                }
            }

            // if we didn't set anything, short circuit
            if (!updated)
                return;

            // Reaching this point means at least one value differs; an unchanged request returns
            // above without any save.
            Map<String,String> h = new HashMap();
            h.put("Content-Type", "application/json");
            boolean success = folderResource.save(h, null);

            if (!success) {
                // The last save exception becomes the cause when present; otherwise the node's Uri
                // is logged and the cause is empty.
                if (folderResource instanceof APIResource && ((APIResource) folderResource).hasSaveException()) {
                    SmugLog.log(((APIResource) folderResource).getLastSaveException());
                    throw new SmugErrorException(new SmugError(R.string.error_api), ((APIResource) folderResource).getLastSaveException());
                } else {
                    SmugLog.log("Error update node failed: " + node.getString("Uri"));
                    throw new SmugErrorException(new SmugError(R.string.error_api), new Throwable());
                }
            }

            // sort has been changed successfully; for position based sorts store the current order
            // of the children as their positions
            if (!justPatchSort && (sortMethodChanged && "Position".equals(newSortMethod)
                    || "SortIndex".equals(newSortMethod))) {

                // This block runs only when justPatchSort is false and either the method has just
                // changed to Position or the new method is SortIndex. The list named albums holds
                // image refs for an album node and folder refs otherwise; the list named folders
                // holds album refs.
                List<SmugResourceReference> albums;
                // Each list is stored with one position request. Its last entry is removed and
                // used as the anchor, and the rest are moved before it, so [A, B, C] becomes
                // anchor C with A and B moved Before, which keeps the mediator's order. A list of
                // zero or one entries sends nothing.
                List<SmugResourceReference> folders;

                // images for an album, sub-folders otherwise
                if (node.is(Resource.Type.Album)) {
                    // album node
                    albums = AlbumImageDataMediator.getAlbumImageRefs(node.getId());
                } else if (node.is(Resource.Type.Folder)) {
                    // folder node
                    albums = FolderDataMediator.getFolderRefs(account.getNickName(), node.getId());
                } else {
                    // gallery node
                    albums = FolderDataMediator.getFolderRefs(account.getNickName(), -1);
                }

                // only send a position change if there is more than one child
                if (albums.size() > 1) {
                    // anchor on the last child and move the rest before it
                    changePosition(account, node, albums.remove(albums.size() - 1), albums, true);
                }

                // albums have no further children so they're done at this point
                if (node.is(Resource.Type.Album)) {
                    // An album's only children are images, so it is finished once they are
                    // positioned.
                    return;
                }

                // then the albums, with the same algorithm
                if (node.is(Resource.Type.Folder)) {
                    folders = AlbumDataMediator.getAlbumRefs(account.getNickName(), node.getId());
                } else {
                    // A user node uses the same -1 id for albums that was used for its folders
                    // above.
                    folders = AlbumDataMediator.getAlbumRefs(account.getNickName(), -1);
                }

                // only send a position change if there is more than one child
                if (folders.size() > 1) {
                    // anchor on the last child and move the rest before it
                    changePosition(account, node, folders.remove(folders.size() - 1), folders, true);
                }
            }

        } catch (APIException t) {
            // Only APIException is wrapped; SmugErrorException from changePosition or the save
            // check propagates unchanged.
            throw new SmugErrorException(new SmugError(R.string.error_api), t);
        }
    }

    /**
     * Strip the scheme and host from an absolute uri so that only the /api/v2 path remains.
     */
    public static String trimURI(String uri) {
        // A null or relative uri is returned as is. An absolute uri such as one ending in
        // /api/v2/album/A becomes "/api/v2/album/A"; it must contain /api/v2, or indexOf returns
        // -1 and substring throws StringIndexOutOfBoundsException.
        if( uri == null || !uri.startsWith("http") )
            return uri;
        return uri.substring(uri.indexOf("/api/v2"));
    }
	
}
