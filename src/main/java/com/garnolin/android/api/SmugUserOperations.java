package com.garnolin.android.api;

import android.net.Uri;
import android.text.TextUtils;

import com.garnolin.android.R;
import com.garnolin.android.SmugApplication;
import com.garnolin.android.SmugConstants;
import com.garnolin.android.analytics.SmugAnalyticsUtil;
import com.garnolin.android.cookies.PersistCookieStore;
import com.garnolin.android.data.AlbumDataMediator;
import com.garnolin.android.data.FolderDataMediator;
import com.garnolin.android.data.ImageDataMediator;
import com.garnolin.android.data.SmugAccount;
import com.garnolin.android.data.SmugAlbumTemplate;
import com.garnolin.android.data.SmugError;
import com.garnolin.android.data.SmugErrorException;
import com.garnolin.android.data.SmugNotificationSetting;
import com.garnolin.android.data.SmugOrder;
import com.garnolin.android.data.SmugPreferences;
import com.garnolin.android.data.SmugResourceReference;
import com.garnolin.android.data.SmugUploadLimits;
import com.garnolin.android.data.SmugWatermark;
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.scribe.model.SignatureType;

/**
 * All members are static and nothing here is instantiated; each call builds its own request
 * objects, so the only state carried from one call to the next lives in the static fields below.
 */
public class SmugUserOperations {

    /**
     * When TEST_TRIALS is true, checkTrialStatus skips the network and returns TEST_TRIAL_STATUS
     * as it stands; both are public and mutable, so whatever sets them changes every later trial
     * check in the process.
     */
    public static boolean TEST_TRIALS = false;
    public static int TEST_TRIAL_STATUS = SmugUserOperations.TRIAL_STATUS_NO_TRIAL;
    public static int TEST_TRIAL_EXTEND_STATUS = -1;
    /**
     * Trial status codes are negative so they can share one int with the positive days-remaining
     * count that checkTrialStatus returns: -1 no trial, -2 ended but extendable, -3 ended and not
     * extendable.
     */
    public static final int TRIAL_STATUS_EXPIRED_TRIAL = -2;
    public static final int TRIAL_STATUS_NO_TRIAL = -1;
    public static final int TRIAL_STATUS_EXPIRED_TRIAL_NO_EXTEND = -3;
    /**
     * JSON config sent as the _config parameter of the grants request, see getUserGrantsAPIParams.
     * It keeps Uri, Status and Uris on each grant, keeps the User, Album and Folder links, and
     * describes nested expansions: the granting user with its Folder and UserProfile links and the
     * profile's DisplayName, and the album or folder with its HighlightImage reduced to Uri and
     * WebUri. The JSON walking in getGrantResourceArrayForType and getUserGrantedContent relies on
     * these pieces, so a change here must be matched there.
     */
    private static final String sConfigJsonString =
            "{ \"filter\": [\"Uri\",\"Status\",\"Uris\"], \"filteruri\": " +
                    "[\"User\",\"Album\",\"Folder\"], \"expand\": { " +
                    "    \"User\": { " +
                    "        \"filteruri\": [\"Folder\",\"UserProfile\"], " +
                    "        \"expand\": { " +
                    "            \"UserProfile\": { " +
                    "                \"filter\": [\"DisplayName\"], " +
                    "                \"filteruri\": [] " +
                    "            } " +
                    "        } " +
                    "    }, " +
                    "    \"Album\": { " +
                    "        \"filteruri\": [\"HighlightImage\"], " +
                    "        \"expand\": { " +
                    "            \"HighlightImage\": { " +
                    "                \"filter\": [\"Uri\",\"WebUri\"], " +
                    "                \"filteruri\": [] " +
                    "            } " +
                    "        } " +
                    "    }, " +
                    "    \"Folder\": { " +
                    "        \"filteruri\": [\"FolderByID\",\"Folders\",\"HighlightImage\"], " +
                    "        \"expand\": { " +
                    "            \"HighlightImage\": { " +
                    "                \"filter\": [\"Uri\",\"WebUri\"], " +
                    "                \"filteruri\": [\"ImageAlbum\"] " +
                    "            } " +
                    "        } " +
                    "    } " +
                    "  }" +
                    "}";
    /**
     * Page size for the grants request, sent as count with start 1, so at most 2000 grants come
     * back from one call and there is no further paging; getKeywords also sends this value as
     * NumKeywords.
     */
    private static final int MAX_GRANTS_TO_RETRIEVE = 2000;
    /**
     * Comma-joined field list for user requests, giving "Uri,WebUri,NickName,...,Email"; the
     * trailing comma inside the array initializer is Java syntax and adds no empty entry.
     */
    private static final String USER_FILTER_STRING =
            TextUtils.join(",", new String[]{
                    "Uri",
                    "WebUri",
                    "NickName",
                    "Name",
                    "Plan",
                    "ViewPassHint",
                    "RefTag",
                    "ResponseLevel",
                    "Email",
            });

    /**
     * Joins to "BioImage,UserProfile,CoverImage,SiteSettings", since EndpointNames.BioImage.name()
     * yields the enum constant's own name. Each entry here has a matching expansion list in
     * getUserExpansions, so adding a link here without an expansion there leaves it unexpanded.
     */
    private static final String USER_URI_FILTER_STRING =
            TextUtils.join(",", new String[]{
                    EndpointNames.BioImage.name(),
                    "UserProfile",
                    "CoverImage",
                    "SiteSettings",
            });

    /**
     * Fields kept inside the UserProfile expansion; used only by getUserExpansions.
     */
    private static final String USER_PROFILE_EXPANSION_FILTER_STRING =
            TextUtils.join(",", new String[]{
                    "DisplayName",
                    "FirstName",
                    "LastName",
            });
    /**
     * Grants request parameters, built on the first getUserGrantedContent call and reused after
     * that. It stays null until a build succeeds, so a JSONException from the config string is
     * tried again on the next call.
     */
    private static List<APIRequestParam> sUserGrantsAPIParams = null;
    /**
     * Fields kept on each SalesOrder in getSalesHistory, which sends it together with the URI
     * filter and the nested expansions below.
     */
    private static final String SALES_HISTORY_FILTER_STRING =
            TextUtils.join(",", new String[]{
                    "Uri",
                    "OrderID",
                    "DatePlaced",
                    "OrderStatus",
                    "SalePriceTotal",
                    "BasePriceTotal",
                    "PriceDifference",
                    "FeesAndAdjustments",
                    "GrossProfit",
                    "NetProfit",
                    "CouponAmount",
                    "WebUri",
            });

    /**
     * Only these two links are kept on each order, and getSalesHistoryExpansions supplies a nested
     * expansion for each of them.
     */
    private static final String SALES_HISTORY_URI_FILTER_STRING =
            TextUtils.join(",", new String[]{
                    "SalesOrderBillingAddress",
                    "SalesOrderItems",
            });

    /**
     * Seller intent choice; changeIntentToSell sends YES as "yes", NO as "no", and both NO_CHOICE
     * and NOTSURE as "maybe".
     */
    public enum IntentToSell {
        NO_CHOICE,
        YES,
        NO,
        NOTSURE
    }

    /**
     * Public accessors for the filter constants; within this class they feed the user requests and
     * the sales-order request.
     */
    public static String getUserFilters() {
        return USER_FILTER_STRING;
    }

    public static String getUserURIFilters() {
        return USER_URI_FILTER_STRING;
    }

    public static String getSalesHistoryFilters() {
        return SALES_HISTORY_FILTER_STRING;
    }

    public static String getSalesHistoryURIFilters() {
        return SALES_HISTORY_URI_FILTER_STRING;
    }

    /**
     * Builds the _expand map for user requests, keyed by link name, each value being the nested
     * parameters applied inside that expansion. A new map is made on each call, but BioImage and
     * CoverImage share one list instance, so changing one list changes both.
     */
    private static Map<String, List<APIRequestParam>> getUserExpansions() {
        Map<String, List<APIRequestParam>> expansions = new HashMap<>();
        List<APIRequestParam> imageExpansions = new ArrayList<>();
        // Image expansions are cut down to their Uri and the Image link.
        imageExpansions.add(APIRequestParam.newNestedRequestParam("_filter",
                "Uri"));
        imageExpansions.add(APIRequestParam.newNestedRequestParam("_filteruri",
                "Image"));
        expansions.put(EndpointNames.BioImage.name(), imageExpansions);
        expansions.put("CoverImage", imageExpansions);

        // The profile expansion carries only the name fields:
        // _filter=DisplayName,FirstName,LastName.
        List<APIRequestParam> userProfileExpansions = new ArrayList<>();
        userProfileExpansions.add(APIRequestParam.newNestedRequestParam("_filter",
                USER_PROFILE_EXPANSION_FILTER_STRING));
        expansions.put("UserProfile", userProfileExpansions);

        // SiteSettings is reduced to DefaultTemplateUri, the value getDefaultTemplateUri reads on
        // its own request.
        List<APIRequestParam> siteSettingsExpansions = new ArrayList<>();
        siteSettingsExpansions.add(
                APIRequestParam.newNestedRequestParam("_filter",
                        "DefaultTemplateUri"));
        expansions.put("SiteSettings", siteSettingsExpansions);
        return expansions;
    }

    /**
     * Builds the sales-order _expand map. Keys with dots address nested expansions:
     * "SalesOrderItems" is the order's items, "SalesOrderItems.SalesOrderItemContents" the
     * contents of each item, and so on down to the content type's HighlightImage, four levels
     * deep. Each level keeps only the link needed to reach the next one.
     */
    private static Map<String, List<APIRequestParam>> getSalesHistoryExpansions() {
        Map<String, List<APIRequestParam>> expansions = new HashMap<>();
        List<APIRequestParam> billingExpansions = new ArrayList<>();
        billingExpansions.add(
                APIRequestParam.newNestedRequestParam("_filter",
                        "FirstName,LastName"));
        expansions.put("SalesOrderBillingAddress", billingExpansions);
        List<APIRequestParam> orderItemExpansions = new ArrayList<>();
        orderItemExpansions.add(
                APIRequestParam.newNestedRequestParam("_filter",
                        ""));
        // count=1 inside the SalesOrderItems expansion limits the expanded items to one per order.
        orderItemExpansions.add(
                APIRequestParam.newNestedRequestParam("count", "1"));
        orderItemExpansions.add(APIRequestParam.newNestedRequestParam("_filteruri",
                "SalesOrderItemContents"));
        expansions.put("SalesOrderItems", orderItemExpansions);
        List<APIRequestParam> salesContentsExpansions = new ArrayList<>();
        salesContentsExpansions.add(
                APIRequestParam.newNestedRequestParam("_filter",
                        ""));
        salesContentsExpansions.add(APIRequestParam.newNestedRequestParam("_filteruri",
                "SalesOrderItemContentType"));
        expansions.put("SalesOrderItems" + "." + "SalesOrderItemContents",
                salesContentsExpansions);
        // At the content-type level only ThumbnailUrl and Previews are kept, plus the
        // HighlightImage link, which the next key expands one level further.
        List<APIRequestParam> salesContentTypeExpansions = new ArrayList<>();
        salesContentTypeExpansions.add(
                APIRequestParam.newNestedRequestParam("_filter",
                        "ThumbnailUrl,Previews"));
        salesContentTypeExpansions.add(APIRequestParam.newNestedRequestParam("_filteruri",
                "HighlightImage"));
        expansions.put("SalesOrderItems" + "." + "SalesOrderItemContents" +
                "." +
                "SalesOrderItemContentType", salesContentTypeExpansions);
        // The deepest level keeps ThumbnailUrl and sends an empty _filteruri, the same value
        // getMostPopularImage and getStoryExpansions send.
        List<APIRequestParam> salesContentTypeUriExpansions = new ArrayList<>();
        salesContentTypeUriExpansions.add(
                APIRequestParam.newNestedRequestParam("_filter",
                        "ThumbnailUrl"));
        salesContentTypeUriExpansions.add(APIRequestParam.newNestedRequestParam("_filteruri",
                ""));
        expansions.put("SalesOrderItems" + "." + "SalesOrderItemContents" +
                "." +
                "SalesOrderItemContentType" + "." + "HighlightImage",
                salesContentTypeUriExpansions);

        return expansions;
    }

    /**
     * Returns the authenticated user's info.
     */
    public static Resource getAuthenticatedUser(final SmugAccount account)
            throws SmugErrorException {

        // Signed with the account's config; the path uses the authuser action rather than a
        // nickname. The filters and expansions match getUser and searchUsers, so all three yield
        // user Resources of the same shape.
        final Config.UnmodifiableConfig config = SmugAPIHelper.configInstance(account);
        final APIUri uri =
                new APIUri.Builder(config)
                        .setAction("authuser").build();

        final List<APIRequestParam> params = new ArrayList<>();
        params.add(new APIRequestParam("_filter",
                SmugUserOperations.getUserFilters()));
        params.add(new APIRequestParam("_filteruri",
                SmugUserOperations.getUserURIFilters()));
        params.add(new APIRequestParam("_expand",
                SmugUserOperations.getUserExpansions()));
        return SmugAPIHelper.makeResourceAPIRequest(SmugAPIHelper.buildAPIRequest(account, uri,
                params, false));
    }

    /**
     * Searches users by text, running the search request and, for single-word terms, an exact
     * nickname lookup on separate threads at the same time. The exact match comes first and search
     * hits with the same NickName are dropped. Example: "anna" returns the user anna, if found,
     * followed by the other hits; "anna lee" contains a space, so only the search runs. A failure
     * in either thread is logged and only leaves that part out; any other failure, including a
     * null term, gives an empty array.
     */
    public static Resource[] searchUsers(final String mSearchTerm) {
        try {
            // One-element arrays act as result slots the anonymous Runnables can write to, since
            // the locals they capture must be effectively final. Thread.join below makes each
            // write visible to this thread before it is read.
            final Resource[] user = new Resource[1];
            final Resource[][] searchResults = new Resource[1][];
            final String search = mSearchTerm;
            // A term that still has a space after trimming is treated as a name search, so the
            // nickname lookup, which puts the term into a URL path, is skipped. Leading or
            // trailing spaces alone do not count.
            final boolean namedSearch = mSearchTerm.trim().contains(" ");
            Thread userThread = null;
            if (!namedSearch) {
                // exact nickname lookup, run alongside the search
                userThread = new Thread(new Runnable() {
                    public void run() {
                        try {
                            final Config.UnmodifiableConfig config = SmugAPIHelper.configInstance(null);
                            // Uri.encode escapes the term so characters such as '/' or '?' stay
                            // part of the nickname segment instead of changing the path.
                            final APIUri uri =
                                    new APIUri.Builder(config)
                                            .setRelativeUrl("/user/" + Uri.encode(search))
                                            .build();

                            final List<APIRequestParam> params = new ArrayList<>();
                            params.add(new APIRequestParam("_filter",
                                    SmugUserOperations.getUserFilters()));
                            params.add(new APIRequestParam("_filteruri",
                                    SmugUserOperations.getUserURIFilters()));
                            params.add(new APIRequestParam("_expand",
                                    SmugUserOperations.getUserExpansions()));

                            user[0] =
                                    SmugAPIHelper.makeResourceAPIRequest(SmugAPIHelper.buildAPIRequest(
                                            null, uri, params, false));
                        } catch (Throwable t) {
                            // Catching Throwable keeps a failed lookup from ending the thread with
                            // an uncaught exception; user[0] then stays null and the merge below
                            // simply has no exact match.
                            SmugLog.log(t);
                        }
                    }
                });
            }

            Thread searchThread = new Thread(new Runnable() {
                public void run() {
                    try {
                        final Config.UnmodifiableConfig config = SmugAPIHelper.configInstance(null);
                        final APIUri uri =
                                new APIUri.Builder(config)
                                        .setTypeWithAction("user",
                                                "search").build();

                        final List<APIRequestParam> params = new ArrayList<>();
                        params.add(new APIRequestParam("_filter",
                                SmugUserOperations.getUserFilters()));
                        params.add(new APIRequestParam("_filteruri",
                                SmugUserOperations.getUserURIFilters()));
                        params.add(new APIRequestParam("_expand",
                                SmugUserOperations.getUserExpansions()));
                        // The search is a single page of 40 results starting at 1; nothing pages
                        // beyond it.
                        params.add(new APIRequestParam(
                                "start", "1"));
                        params.add(new APIRequestParam(
                                "count", String.valueOf(40)));
                        params.add(new APIRequestParam(
                                "q", search));

                        searchResults[0] =
                                SmugAPIHelper.makeResourcesAPIRequest(SmugAPIHelper.buildAPIRequest(
                                        null, uri, params, false));
                    } catch (Throwable t) {
                        SmugLog.log(t);
                    }
                }
            });
            // Both threads are started before either join, so the requests overlap; joining
            // userThread first does not hold up searchThread, which is already running.
            searchThread.start();
            if (userThread != null) {
                userThread.start();
                userThread.join();
            }
            searchThread.join();

            // Merge step. Example: the exact lookup returns NickName "anna" and the search returns
            // anna, annab and anna2; the result is [anna, annab, anna2], with the duplicate search
            // hit skipped. With no exact match, nickname stays null and every search hit is kept.
            final List<Resource> results = new ArrayList<Resource>();
            String nickname = null;
            if (user[0] != null) {
                nickname = user[0].get("NickName");
                results.add(user[0]);
            }
            if (searchResults[0] != null) {
                for (Resource result : searchResults[0]) {
                    String thisNick = result.get("NickName");
                    if (nickname == null || !nickname.equals(thisNick)) {
                        results.add(result);
                    }
                }
            }
            return results.toArray(new Resource[results.size()]);
        } catch (Throwable t) {
            // This outer catch covers thread creation, the joins (InterruptedException) and the
            // merge, so the caller gets an empty array instead of an exception.
            SmugLog.log(t);
            return new Resource[0];
        }
    }

    /**
     * Fetches one user by nickname with a null account, using the same filters and expansions as
     * the search; errors from SmugAPIHelper reach the caller as SmugErrorException instead of
     * being logged away as in searchUsers.
     */
    public static Resource getUser(String nickname)
            throws SmugErrorException {
        final Config.UnmodifiableConfig config = SmugAPIHelper.configInstance(null);
        final APIUri uri =
                new APIUri.Builder(config)
                        .setRelativeUrl(
                                "/user/" + Uri.encode(nickname))
                        .build();

        final List<APIRequestParam> params = new ArrayList<>();
        params.add(new APIRequestParam("_filter",
                SmugUserOperations.getUserFilters()));
        params.add(new APIRequestParam("_filteruri",
                SmugUserOperations.getUserURIFilters()));
        params.add(new APIRequestParam("_expand",
                SmugUserOperations.getUserExpansions()));
        return SmugAPIHelper.makeResourceAPIRequest(SmugAPIHelper.buildAPIRequest(null, uri,
                params, false));
    }

    /**
     * Requests the first item of the user's !popularmedia listing (start 1, count 1) with only its
     * Uri field and no links, and returns that Uri string, or null when the listing comes back
     * empty or absent.
     */
    public static String getMostPopularImage(String nickname)
            throws SmugErrorException {
        final Config.UnmodifiableConfig config = SmugAPIHelper.configInstance(null);
        final APIUri uri =
                new APIUri.Builder(config)
                        .setRelativeUrl(
                                "/user/" + Uri.encode(nickname) +
                                        "!popularmedia")
                        .build();

        final List<APIRequestParam> params = new ArrayList<APIRequestParam>();
        params.add(new APIRequestParam("_filter",
                "Uri"));
        params.add(new APIRequestParam("_filteruri",
                ""));
        params.add(new APIRequestParam("start", "1"));
        params.add(new APIRequestParam("count", "1"));

        Resource[] images =
                SmugAPIHelper.makeResourcesAPIRequest(SmugAPIHelper.buildAPIRequest(null, uri,
                        params, false));

        if (images != null && images.length > 0) {
            return images[0].get("Uri");
        }
        return null;
    }

    /**
     * Returns the folders and albums from the grants listing of the account's user, as Resources.
     * Flow: fetch up to 2000 grants as JSON, attach to each grant the expansions it needs, flatten
     * accepted Folder grants and then Album grants into resource JSON, build Resources, then add
     * NickName and FolderId as local values. Any failure after the parameters are built is logged
     * and gives an empty array.
     */
    public static Resource[] getUserGrantedContent(final SmugAccount account) throws
            SmugErrorException {
        Resource[] folders;
        Resource[] albums;

        // A missing account or nickname returns an empty array before any request, since the
        // nickname forms part of the path.
        if (account == null || account.getNickName() == null) {
            return new APIResource[0];
        }

        final Config.UnmodifiableConfig config = SmugAPIHelper.configInstance(account);
        final APIUri uri =
                new APIUri.Builder(config).setTypeWithKeyAndAction("user",
                        Uri.encode(account.getNickName()),
                        "grants").build();
        if (sUserGrantsAPIParams == null) {
            try {
                sUserGrantsAPIParams = getUserGrantsAPIParams();
            } catch (JSONException je) {
                SmugLog.log("Error- problem parsing the JSON response from grants request", je);
                throw new SmugErrorException(
                        new SmugError(R.string.error_api), je);

            }
        }
        try {
            final APIRequest req =
                    SmugAPIHelper.buildAPIRequest(account, uri, sUserGrantsAPIParams,
                            false);
            JSONObject resp = SmugAPIHelper.makeJSONAPIRequest(req, true);
            // The indented dump runs only when FORCE_DEBUG is set; with up to 2000 grants it can
            // be large.
            if (SmugConstants.FORCE_DEBUG) {
                SmugLog.log("JSON: " + resp.toString(3));
            }
            // With no Grant array in the response the method falls through to the empty result.
            if (resp.has("Grant")) {
                JSONArray grants = resp.getJSONArray("Grant");
                // remove both takes the shared expansions out of resp and returns them. After
                // addExpansionsToGrants each grant holds its own Expansions object with just the
                // entries it refers to, which is what getGrantResourceArrayForType reads.
                JSONObject expansions = (JSONObject) resp.remove("Expansions");
                if (expansions != null) {
                    grants = addExpansionsToGrants(grants, expansions);
                }
                // content is sized for every grant, but only accepted grants of the two types fill
                // it, folders first from index 0 and albums right after. Example: 6 grants with 2
                // accepted folders, 1 accepted album and 3 pending fill slots 0 to 2, and the trim
                // below cuts the array to length 3: [folder, folder, album].
                Resource[] content = new Resource[grants.length()];
                JSONArray folderGrants =
                        getGrantResourceArrayForType(grants, "Folder");
                if (folderGrants.length() > 0) {
                    folders =
                            APIResource.Factory.resourcesFromJsonArray(config, folderGrants,
                                    "Folder");
                    System.arraycopy(folders, 0, content, 0, folders.length);
                } else {
                    folders = null;
                }

                JSONArray albumGrants =
                        getGrantResourceArrayForType(grants, "Album");
                if (albumGrants.length() > 0) {
                    albums =
                            APIResource.Factory.resourcesFromJsonArray(config, albumGrants,
                                    "Album");
                    // The album offset is the folder count, or 0 when there were no folder grants,
                    // so albums land right after the folders without overwriting them.
                    System.arraycopy(albums, 0, content, (folders == null) ? 0 : folders.length,
                            albums.length);
                } else {
                    albums = null;
                }
                int length = ((folders == null) ? 0 : folders.length) +
                        ((albums == null) ? 0 : albums.length);
                // Without this trim the tail would hold null slots, and the loop below would fail
                // on them when reading their JSON.
                if (length < grants.length()) { //there were some bad grants, remove them
                    content = Arrays.copyOf(content, length);
                }
                //now append additional userdata
                for (Resource item : content) {
                    // The cast expects resourcesFromJsonArray to build APIResource objects, whose
                    // raw JSON and local fields are used next.
                    APIResource resource = (APIResource) item;
                    JSONObject resourceData = resource.getDataJson();
                    //get user info
                    JSONObject user = resourceData.getJSONObject("Uris").getJSONObject("User");
                    // getGrantResourceArrayForType replaced Uris.User with the expanded user
                    // object, shaped {"User": {...}}, so NickName is read one level down and
                    // stored as a local field on the Resource.
                    if (user != null) {
                        resource.setLocal("NickName",
                                user.getJSONObject("User").getString("NickName"));
                    }

                    // Folders get a local FolderId: a folder whose Uri equals the user's own
                    // Folder link gets GRANTED_ROOT_FOLDER_ID, any other folder gets
                    // GRANTED_FOLDER_ID. Albums get no FolderId here.
                    if (Resource.Type.Folder.equals(item.getResourceType())) {
                        //set folder id
                        boolean isOwnerFolder = false;
                        if (user != null && user.has("User")) {
                            String folder = user.getJSONObject("User").getJSONObject("Uris").optString(
                                    "Folder");
                            String folderUri = resourceData.getString("Uri");
                            // Plain string comparison of two URIs from the same response. When the
                            // user object has no Folder link, optString gives "" and the
                            // comparison is false, so the folder counts as a shared one.
                            isOwnerFolder = folderUri.equals(folder);
                        }
                        if (isOwnerFolder) {//still default folderid
                            resource.setLocalInt("FolderId",
                                    FolderDataMediator.GRANTED_ROOT_FOLDER_ID);
                        } else { //this is a shared folder
                            resource.setLocalInt("FolderId",
                                    FolderDataMediator.GRANTED_FOLDER_ID);
                        }
                    }
                }
                return content;
            }
        } catch (Throwable t) {
            // Catching Throwable here means JSON shape errors, request failures and cast failures
            // all end in the empty array below.
            SmugLog.log(t);
        }
        return new APIResource[0];
    }

    /**
     * Picks the accepted grants that carry a resourceTypeLocator link ("Folder" or "Album") and
     * returns the linked resources as flat JSON for APIResource.Factory. It needs the per-grant
     * Expansions that addExpansionsToGrants adds, and it changes the resource objects in place.
     * Example: an accepted grant with Uris.Folder = F and Uris.User = U yields
     * Expansions[F].Folder, with its Uris.HighlightImage replaced by that image's expansion when
     * present, and its Uris.User replaced by Expansions[U] with UserProfile expanded.
     */
    private static JSONArray getGrantResourceArrayForType(JSONArray grants,
                                                          String resourceTypeLocator) throws
            JSONException {
        final JSONArray filteredArray = new JSONArray();
        for (int x = 0; x < grants.length(); x++) { //flatten JSON with expansions
            final JSONObject grant = grants.getJSONObject(x);
            // Grants with any other Status are not turned into resources; a grant with no Status
            // field makes getString throw, which aborts the whole call.
            if ("Accepted".equals(grant.getString("Status"))) { //only accepted grants
                final JSONObject uris = grant.getJSONObject("Uris");
                // Each call keeps only grants that carry this type's link, so
                // getUserGrantedContent scans the same grant list once per type.
                if (uris.has(resourceTypeLocator)) {
                    final JSONObject expansions = grant.getJSONObject("Expansions");
                    //flatten grant, replace xxxxx!grant with Folder or Album
                    final JSONObject resource =
                            expansions.getJSONObject(uris.getString(resourceTypeLocator))
                                    .getJSONObject(resourceTypeLocator);
                    //expand uris inside folder or album
                    final JSONObject resourceUris = resource.getJSONObject("Uris");
                    if (resourceUris != null) {
                        // A missing HighlightImage link reads as "", which matches no expansion
                        // key, so the link is left as it was.
                        final String highlight =
                                resourceUris.optString("HighlightImage");
                        if (highlight != null) {
                            //note: sometimes expansion is not returned for highlight image on
                            // API
                            final JSONObject highlightExpansion = expansions.optJSONObject(
                                    highlight);
                            // When the expansion is present, the string link is swapped for the
                            // expanded object, so later readers find the image's Uri and WebUri
                            // inline instead of a URI.
                            if (highlightExpansion != null) {
                                resourceUris.put("HighlightImage",
                                        highlightExpansion);
                            }
                        }
                    }
                    //expand user info
                    final JSONObject userItem =
                            expansions.getJSONObject(uris.getString("User"));
                    // The user wrapper, {"User": {...}}, is used twice: its inner Uris are patched
                    // and then the whole wrapper becomes the resource's Uris.User.
                    JSONObject userUris =
                            userItem.getJSONObject("User").getJSONObject("Uris");
                    // UserProfile can already be an object when an earlier grant from the same
                    // user was handled first: addExpansionsToGrants put the same JSONObject
                    // instance into every such grant, and the earlier pass replaced the profile
                    // string with the expanded profile.
                    if (userUris.get("UserProfile") instanceof JSONObject) {
                        //user profile is already expanded
                        resource.getJSONObject("Uris")
                                .put("User", userItem);
                    } else { //user profile is a uri here, expand it
                        // getString reads the profile link and getJSONObject looks it up; a
                        // profile link with no matching expansion throws and aborts the whole
                        // call.
                        userUris.put("UserProfile",
                                expansions.getJSONObject(userUris.getString("UserProfile")));
                        resource.getJSONObject("Uris")
                                .put("User", userItem);
                    }
                    filteredArray.put(resource);

                }
            }
        }
        return filteredArray;
    }

    /**
     * Gives each grant an Expansions object holding only the entries of the shared map that its
     * own links refer to, plus one hop further: a Folder or Album link also brings the expansion
     * for that resource's HighlightImage, and a User link brings the expansion for that user's
     * UserProfile. The grant objects are changed in place and also returned in a new array of the
     * same length and order; grants without Uris pass through unchanged.
     */
    private static JSONArray addExpansionsToGrants(JSONArray grants,
                                                   JSONObject expansions) throws
            JSONException {
        final JSONArray finalArray = new JSONArray();
        for (int x = 0; x < grants.length(); x++) {
            final JSONObject grant = grants.getJSONObject(x);
            final JSONObject uris = grant.optJSONObject("Uris");
            if (uris != null) {
                //store needed expansions in new object on grant
                final JSONObject grantExpansions = new JSONObject();
                final Iterator<String> keys = uris.keys();
                while (keys.hasNext()) {
                    final String key = keys.next();
                    // Link values double as expansion keys: the shared map is keyed by the same
                    // URI strings the grant's Uris hold, so a link with no entry there is skipped.
                    final String expansionKey = uris.getString(key);
                    if (expansions.has(expansionKey)) {
                        final JSONObject expansion = expansions.getJSONObject(expansionKey);
                        grantExpansions.put(expansionKey, expansion);
                        // Only Folder, Album and User get the second hop, because
                        // getGrantResourceArrayForType reads HighlightImage and UserProfile
                        // through those expansions.
                        if (key.equals("Folder") ||
                                key.equals("Album")) {
                            if (expansion.has(key)) {
                                final JSONObject resource = expansion.getJSONObject(key);
                                final JSONObject resourceUris = resource.getJSONObject("Uris");
                                final String highlight =
                                        resourceUris.optString("HighlightImage");
                                if (highlight != null) {
                                    // opt returns null for an absent highlight expansion, and
                                    // JSONObject.put with a null value stores nothing, so a
                                    // missing image leaves no entry; a missing HighlightImage link
                                    // reads as "".
                                    grantExpansions.put(highlight, expansions.opt(highlight));
                                }
                            }
                        } else if (key.equals("User")) {
                            if (expansion.has(key)) {
                                final JSONObject resource =
                                        expansion.getJSONObject("User");
                                final JSONObject resourceUris = resource.getJSONObject("Uris");
                                final String userProfile =
                                        resourceUris.optString("UserProfile");
                                if (userProfile != null) {
                                    // get is used here, so an absent profile expansion throws a
                                    // JSONException and getUserGrantedContent returns its empty
                                    // array.
                                    grantExpansions.put(userProfile, expansions.get(userProfile));
                                }
                            }
                        }
                    }
                }
                grant.put("Expansions", grantExpansions);
            }
            finalArray.put(grant);
        }
        return finalArray;
    }

    /**
     * Builds the fixed grants parameters: start 1, count 2000, JSON with the QUIET option,
     * verbosity 1, an empty _expandmethod and the config above. The config string is parsed into a
     * JSONObject and printed back, which checks that it is valid JSON, throwing JSONException if
     * not, and drops the layout whitespace before APIUtils.validQueryParamArgPartAscii processes
     * it.
     */
    private static List<APIRequestParam> getUserGrantsAPIParams() throws JSONException {
        final List<APIRequestParam> params = new ArrayList<>();
        params.add(new APIRequestParam("start", "1"));
        params.add(new APIRequestParam("count",
                String.valueOf(MAX_GRANTS_TO_RETRIEVE)));
        //use json, just get quiet response as this enables us to use a config string
        // directly
        params.add(APIRequestParam.ACCEPT_JSON);
        params.add(APIRequestParam.QUIET);
        params.add(new APIRequestParam("_verbosity", "1"));
        params.add(new APIRequestParam("_expandmethod", ""));
        final JSONObject configJson = new JSONObject(sConfigJsonString);
        params.add(new APIRequestParam("_config", (APIUtils.validQueryParamArgPartAscii(configJson.toString(), false))));
        return params;
    }

    /**
     * PATCHes the user's profile with whichever of the two image URIs are non-null; with both null
     * the PATCH is still sent with no parameters, and a null account does nothing. It builds its
     * own Config from the app key and the account's OAuth token instead of going through
     * SmugAPIHelper. An unsuccessful response throws SmugErrorException, while any other
     * Throwable, such as a network failure, is only logged and the method returns normally.
     */
    public static void changeProfile(SmugAccount account, String bioImageUri, String
            coverImageUri) throws SmugErrorException {
        if (account == null) {
            return;
        }
        try {
            final List<APIRequestParam> params = new ArrayList<APIRequestParam>();
            if (bioImageUri != null) {
                params.add(new APIRequestParam("BioImageUri", bioImageUri));
            }
            if (coverImageUri != null) {
                params.add(new APIRequestParam("CoverImageUri", coverImageUri));
            }
            final APIResponse resp =
                    new APIRequest.BuilderWithType(
                            "user",
                            Uri.encode(account.getNickName()),
                            "profile")
                            .setConfig(
                                    new Config(SmugConstants.GARNOLIN_APIKEY,
                                            SmugConstants.GARNOLIN_APISECRET)
                                            .setOAuthAccessToken(account.getAuthToken(),
                                                    account.getAuthSecret())
                                            .setUseHttps(true)
                                            .setSignatureType(SignatureType.Header)
                                            .setUserAgent(SmugConstants.USERAGENT))
                            .setMethod(APIRequest.APIRequestMethod.PATCH)
                            .addParameters(params)
                            .build().execute();
            if (!resp.succeeded()) {
                SmugLog.log("changeProfileImage failed: " +
                        resp.getStatus() + " " + resp.getBodyString());
                throw new SmugErrorException(
                        new SmugError(R.string.error_api, 0), null);
            }
        } catch (final Throwable t) {
            if (t instanceof SmugErrorException) {
                throw (SmugErrorException) t;
            }
            SmugLog.log("Error updating profile cover photo", t);
        }
    }

    /**
     * PATCHes NickName on the authuser endpoint, with type and key both null in the builder.
     * Status 403 or 409 maps to the site URL conflict message and any other failed status to the
     * generic API error. Other Throwables, including the NullPointerException from a null account,
     * are wrapped in SmugErrorException rather than logged away.
     */
    public static void changeNickname(SmugAccount account, String nickName) throws SmugErrorException {
        try {
            final List<APIRequestParam> params = new ArrayList<>();
            params.add(new APIRequestParam("NickName", nickName));
            final APIResponse resp =
                    new APIRequest.BuilderWithType(
                            null,
                            null,
                            "authuser")
                            .setConfig(
                                    new Config(SmugConstants.GARNOLIN_APIKEY,
                                            SmugConstants.GARNOLIN_APISECRET)
                                            .setOAuthAccessToken(account.getAuthToken(),
                                                    account.getAuthSecret())
                                            .setUseHttps(true)
                                            .setSignatureType(SignatureType.Header)
                                            .setUserAgent(SmugConstants.USERAGENT))
                            .setMethod(APIRequest.APIRequestMethod.PATCH)
                            .addParameters(params)
                            .build().execute();
            if (!resp.succeeded()) {
                SmugLog.log("changeNickname failed: " +
                        resp.getStatus() + " " + resp.getBodyString());
                if (resp.getStatus() == 403 || resp.getStatus() == 409) {
                    throw new SmugErrorException(
                            new SmugError(R.string.signup_enter_siteurl_conflict), null);
                } else {
                    throw new SmugErrorException(
                            new SmugError(R.string.error_api), null);
                }
            }
        } catch (Throwable t) {
            if (t instanceof SmugErrorException) {
                throw (SmugErrorException) t;
            }
            SmugLog.log(t);
            throw new SmugErrorException(
                    new SmugError(R.string.error_api), t);
        }
    }

    /**
     * Sends the intent as a PATCH to the user's trial resource; any value other than YES or NO,
     * null included, goes out as "maybe". Every failure, whether a bad status or a thrown error,
     * reaches the caller as SmugErrorException.
     */
    public static void changeIntentToSell(SmugAccount account, IntentToSell bool) throws
            SmugErrorException {
        try {
            final List<APIRequestParam> params = new ArrayList<>();
            String val;
            if (bool == IntentToSell.YES) {
                val = "yes";
            } else if (bool == IntentToSell.NO) {
                val = "no";
            } else {
                val = "maybe";
            }
            params.add(new APIRequestParam("IntentToSell", val));
            final APIResponse resp =
                    new APIRequest.BuilderWithType(
                            "user",
                            Uri.encode(account.getNickName()),
                            "trial")
                            .setConfig(
                                    new Config(SmugConstants.GARNOLIN_APIKEY,
                                            SmugConstants.GARNOLIN_APISECRET)
                                            .setOAuthAccessToken(account.getAuthToken(),
                                                    account.getAuthSecret())
                                            .setUseHttps(true)
                                            .setSignatureType(SignatureType.Header)
                                            .setUserAgent(SmugConstants.USERAGENT))
                            .setMethod(APIRequest.APIRequestMethod.PATCH)
                            .addParameters(params)
                            .build().execute();
            if (!resp.succeeded()) {
                SmugLog.log("changeIntentToSell failed: " + resp.getStatus() + " " + resp.getBodyString());
                throw new SmugErrorException(
                        new SmugError(R.string.error_api), null);
            }
        } catch (Throwable t) {
            if (t instanceof SmugErrorException) {
                throw (SmugErrorException) t;
            } else {
                SmugLog.log(t);
                throw new SmugErrorException(
                        new SmugError(R.string.error_api), t);
            }
        }
    }

    /**
     * @return a negative trial status if there is no active trial, otherwise the days remaining
     */
    public static int checkTrialStatus(SmugAccount account) throws SmugErrorException {
        // Test mode returns the stored value before any request, even for a null account.
        // Otherwise: 410 means no trial info (-1); a Status of "Not Started" or "Finished" also
        // gives -1; a positive DaysRemaining is returned as is; and DaysRemaining of 0 or missing
        // gives -2 when CanExtend is true, else -3. Example: {"DaysRemaining": 0, "CanExtend":
        // true} yields -2. Outside test mode the result is never 0.
        if (TEST_TRIALS) {
            return TEST_TRIAL_STATUS;
        }
        try {
            final Config.UnmodifiableConfig config = SmugAPIHelper.configInstance(account);
            final APIRequest req = SmugAPIHelper.buildAPIRequest(account,
                    new APIUri.Builder(config).setTypeWithKeyAndAction("user",
                            Uri.encode(account.getNickName()),
                            "trial").build());
            final APIResponse resp = req.execute();
            // 410 is checked before succeeded() so this expected status is neither logged nor
            // thrown as an error.
            if (resp.getStatus() == 410) { //no trial info
                return TRIAL_STATUS_NO_TRIAL;
            }
            if (!resp.succeeded()) {
                SmugLog.log("checkTrialStatus failed: " + resp.getStatus() + " " +
                        resp.getBodyString());
                throw new SmugErrorException(
                        new SmugError(R.string.error_api), null);
            }
            final JSONObject userTrialRoot = resp.getResponseJSON();
            if (userTrialRoot != null) {
                final JSONObject userTrial =
                        userTrialRoot.optJSONObject("UserTrial");
                if (userTrial != null) {
                    final String status = userTrial.optString("Status");
                    // optString gives "" when Status is absent, which falls through to the day
                    // count check.
                    if (status != null && (status.equals("Not Started") || status.equals(
                            "Finished"))) {
                        return TRIAL_STATUS_NO_TRIAL;
                    }

                    final int daysRemaining =
                            userTrial.optInt("DaysRemaining", 0);
                    if (daysRemaining > 0) { //trial is active
                        return daysRemaining;
                    } else {
                        final boolean canExtend =
                                userTrial.optBoolean("CanExtend", false);
                        if (canExtend) { //trial ended, can still be extended
                            return TRIAL_STATUS_EXPIRED_TRIAL;
                        } else { //trial ended, can't be extended
                            return TRIAL_STATUS_EXPIRED_TRIAL_NO_EXTEND;
                        }
                    }
                } else {
                    // A response JSON without UserTrial, or a null one, is logged through logFatal
                    // with the raw body and then reported as an API error.
                    SmugLog.logFatal("checkTrialStatus JSON was invalid: " + resp.getBodyString()
                    );
                    throw new SmugErrorException(
                            new SmugError(R.string.error_api), null);
                }
            } else {
                SmugLog.logFatal("checkTrialStatus JSON was invalid: " + resp.getBodyString());
                throw new SmugErrorException(
                        new SmugError(R.string.error_api), null);
            }

        } catch (Throwable t) {
            if (t instanceof SmugErrorException) {
                throw (SmugErrorException) t;
            } else {
                SmugLog.log(t);
                throw new SmugErrorException(
                        new SmugError(R.string.error_api), t);
            }
        }
    }

    /**
     * PATCHes Extend=true on the user's trial resource, using the buildAPIRequest overload that
     * takes the URI string, method and parameters. A 410 ends quietly with nothing changed; only
     * after a successful response is the reminder history cleared, so each reminder day counts as
     * not yet shown.
     */
    public static void extendTrial(SmugAccount account) throws SmugErrorException {
        try {
            final List<APIRequestParam> params = new ArrayList<>();
            params.add(new APIRequestParam("Extend", "true"));

            final APIRequest req = SmugAPIHelper.buildAPIRequest(account,
                    new APIUri.Builder(SmugAPIHelper.configInstance(account))
                            .setTypeWithKeyAndAction("user",
                                    Uri.encode(account.getNickName()),
                                    "trial")
                            .build().uriString(), APIRequest.APIRequestMethod.PATCH, params);
            final APIResponse resp = req.execute();
            if (resp.getStatus() == 410) {//no trial info
                return;
            }
            if (!resp.succeeded()) {
                SmugLog.log("extendTrial failed: " + resp.getStatus() + " " + resp.getBodyString());
                throw new SmugErrorException(
                        new SmugError(R.string.error_api), null);
            } else {
                clearTrialNotificationHistory();
            }
        } catch (Throwable t) {
            if (t instanceof SmugErrorException) {
                throw (SmugErrorException) t;
            } else {
                SmugLog.log(t);
                throw new SmugErrorException(
                        new SmugError(R.string.error_api), t);
            }
        }
    }

    //when to show notification - relative to when trial ends
    public static int sTrialNotificationDays[] = new int[]{10, 5, 3, 2, 1};

    /**
     * True when days is one of sTrialNotificationDays, found by a linear scan; with the default
     * array, 3 gives true and 4 gives false. The public array is read at call time, so replacing
     * it takes effect on the next call.
     */
    public static boolean isTrialNotificationDay(int days) {
        int[] possibleDays = sTrialNotificationDays;

        for (int possibleDay : possibleDays) {
            if (days == possibleDay) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes the preference key for each reminder day, from "auth.trial.notification.shown.10"
     * down to "auth.trial.notification.shown.1" with the default array. Days not in the current
     * array keep any key they had.
     */
    public static void clearTrialNotificationHistory() {
        int[] possibleDays = sTrialNotificationDays;

        for (int possibleDay : possibleDays) {
            SmugPreferences.remove(
                    "auth.trial.notification.shown." + possibleDay);
        }
    }

    /**
     * The empty URI is the same value the overload below sends when it is given the user's own
     * URI.
     */
    public static List<String> getKeywords(SmugAccount account) throws SmugErrorException {
        return getKeywords(account, "");
    }

    /**
     * Resolves the scope to a node URI, then asks the user's topkeywords endpoint for up to 2000
     * keywords. The user's own URI becomes ""; a URI that FolderDataMediator or AlbumDataMediator
     * resolves becomes "/api/v2/node/" plus its NodeID, folders checked first; any other URI is
     * sent as given. Any failure, a null URI included, is logged and returns what was collected so
     * far, usually an empty list.
     */
    public static List<String> getKeywords(SmugAccount account, String folderOrAlbumUri)
            throws SmugErrorException {
        final List<String> keywords = new ArrayList<>();
        try {
            if (folderOrAlbumUri.equals(new APIUri.Builder(
                    SmugAPIHelper.configInstance(account))
                    .setTypeWithKey("user", Uri.encode(account.getNickName()))
                    .build().uriString())) {
                folderOrAlbumUri = "";
            } else {
                if (!folderOrAlbumUri.equals("")) {
                    SmugResourceReference folderRef =
                            FolderDataMediator.getFolderRef(folderOrAlbumUri);
                    if (folderRef != null) {
                        folderOrAlbumUri = "/api/v2/node/" +
                                folderRef.getString(
                                        "NodeID");
                    } else {
                        SmugResourceReference albumRef =
                                AlbumDataMediator.getAlbumRef(folderOrAlbumUri);
                        if (albumRef != null) {
                            folderOrAlbumUri = "/api/v2/node/" +
                                    albumRef.getString(
                                            "NodeID");
                        }
                    }
                }
            }
            APIUri uri = new APIUri.Builder(SmugAPIHelper.configInstance(account))
                    .setTypeWithKeyAndAction(
                            "user", Uri.encode(account.getNickName()),
                            "topkeywords")
                    .build();

            final List<APIRequestParam> params = new ArrayList<>();
            params.add(new APIRequestParam("NodeURI", folderOrAlbumUri));
            params.add(new APIRequestParam("NumKeywords",
                    String.valueOf(MAX_GRANTS_TO_RETRIEVE)));
            APIRequest req = SmugAPIHelper.buildAPIRequest(account, uri, params, false);
            JSONObject resp = SmugAPIHelper.makeJSONAPIRequest(req);
            final JSONArray keywordsArray =
                    resp.getJSONObject("UserTopKeywords").getJSONArray(
                            "TopKeywords");
            for (int i = 0; i < keywordsArray.length(); i++) {
                keywords.add(keywordsArray.getString(i));
            }
        } catch (Throwable t) {
            SmugLog.log(t);
        }
        return keywords;
    }

    /**
     * Fetches featureflags for this install, keyed by SmugAnalyticsUtil.getInstallId(), and copies
     * every flag into a String map; getString turns non-string flag values into their string form.
     * Any failure returns null rather than an empty map, so a failed fetch is distinct from an
     * empty flag set.
     */
    public static Map<String, String> getFeatureFlags(SmugAccount account) {
        Map<String, String> keywords;
        try {
            keywords = new HashMap<>();
            APIUri uri = new APIUri.Builder(SmugAPIHelper.configInstance(account))
                    .setType("featureflags").build();

            final List<APIRequestParam> params = new ArrayList<>();
            params.add(new APIRequestParam("id",
                    SmugAnalyticsUtil.getInstallId()));
            JSONObject resp = SmugAPIHelper.makeJSONAPIRequest(SmugAPIHelper.buildAPIRequest
                    (account, uri, params, false));
            final JSONObject flags =
                    resp.getJSONObject("FeatureFlagsRoot")
                            .getJSONObject("Flags");
            Iterator<String> keys = flags.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                keywords.put(key, flags.getString(key));
            }
        } catch (Throwable t) {
            SmugLog.log(t);
            keywords = null;
        }
        return keywords;
    }

    /**
     * Returns the Features object of the user's features resource; any failure, including a
     * missing Features key or a null account, becomes SmugErrorException.
     */
    public static JSONObject getAccountFeatures(SmugAccount account) throws SmugErrorException {
        try {
            APIUri uri = new APIUri.Builder(SmugAPIHelper.configInstance(account))
                    .setTypeWithKeyAndAction("user", Uri.encode(account.getNickName()),
                            "features")
                    .build();

            final List<APIRequestParam> params = new ArrayList<>();
            APIRequest req = SmugAPIHelper.buildAPIRequest(account, uri, params, false);
            JSONObject resp = SmugAPIHelper.makeJSONAPIRequest(req);
            return resp.getJSONObject("Features");
        } catch (Throwable t) {
            SmugLog.log(t);
            throw new SmugErrorException(
                    new SmugError(R.string.error_api), t);
        }
    }

    /**
     * Reads GrantAccess from the features, defaulting to false when the key is absent or the fetch
     * fails, so an error looks the same as no support.
     */
    public static boolean isGrantsSupported(SmugAccount account) {
        JSONObject json;
        try {
            json = getAccountFeatures(account);
            return json.optBoolean("GrantAccess", false);
        } catch (Throwable t) {
            SmugLog.log(t);
            return false;
        }
    }

    /**
     * Lists the user's watermarks as name and Uri pairs. A missing Watermark array gives an empty
     * list, and a failure partway through keeps the watermarks read before it.
     */
    public static List<SmugWatermark> getAccountWatermarks(SmugAccount account) {
        List<SmugWatermark> watermarks = new ArrayList<>();
        try {
            APIUri uri = new APIUri.Builder(SmugAPIHelper.configInstance(account))
                    .setTypeWithKeyAndAction("user", Uri.encode(account.getNickName()),
                            "watermarks")
                    .build();
            final List<APIRequestParam> params = new ArrayList<>();
            APIRequest req = SmugAPIHelper.buildAPIRequest(account, uri, params, false);
            JSONObject resp = SmugAPIHelper.makeJSONAPIRequest(req);
            JSONArray json = resp.optJSONArray("Watermark");
            if (json != null) {
                for (int x = 0; x < json.length(); x++) {
                    JSONObject obj = json.getJSONObject(x);
                    String name = obj.optString("Name");
                    String uriString = obj.optString("Uri");
                    if (name != null && uriString != null) {
                        watermarks.add(new SmugWatermark(name, uriString));
                    }
                }
            }
        } catch (Throwable t) {
            SmugLog.log(t);
        }
        return watermarks;
    }

    /**
     * Enables the persistent cookie store with the application context before the request is
     * built, so it is in place when the cart request runs. The request uses getUnsignedCopy() of
     * the account config and a plain BuilderWithUri instead of SmugAPIHelper.buildAPIRequest; it
     * returns the Cart object and wraps any failure in SmugErrorException.
     */
    public static JSONObject getCartInfo(SmugAccount account) throws SmugErrorException {
        try {
            PersistCookieStore.enable(SmugApplication.getStaticContext());
            Config.UnsignedConfig config = SmugAPIHelper.configInstance(account).getUnsignedCopy();
            APIUri uri = new APIUri.Builder(config).setType("/cart").build();
            final List<APIRequestParam> params = new ArrayList<>();
            params.add(APIRequestParam.ACCEPT_JSON);
            APIRequest req = new APIRequest.BuilderWithUri(uri).
                    setConfig(config).addParameters(params).build();
            JSONObject resp = SmugAPIHelper.makeJSONAPIRequest(req);
            return resp.getJSONObject("Cart");
        } catch (Throwable t) {
            SmugLog.log(t);
            throw new SmugErrorException(
                    new SmugError(R.string.error_api), t);
        }
    }

    /**
     * POSTs to /generatesession and returns GenerateSessionRoot.Cookie. The OAuth access token is
     * attached only for an authenticated account, so a null or signed-out account still sends the
     * request, without a token. Both a failed status and a parse error end as SmugErrorException.
     */
    public static String getSessionCookie(SmugAccount account) throws SmugErrorException {
        try {
            final List<APIRequestParam> params = new ArrayList<>();
            params.add(APIRequestParam.ACCEPT_JSON);
            Config config = new Config(SmugConstants.GARNOLIN_APIKEY,
                    SmugConstants.GARNOLIN_APISECRET)
                    .setUseHttps(true)
                    .setSignatureType(SignatureType.Header)
                    .setUserAgent(SmugConstants.USERAGENT);
            if (account != null && account.isAuthenticated()) {
                config.setOAuthAccessToken(account.getAuthToken(),
                        account.getAuthSecret());
            }
            APIRequest req = new APIRequest.BuilderWithType(
                    "/generatesession")
                    .setConfig(config).setMethod(
                            APIRequest.APIRequestMethod.POST)
                    .addParameters(params).build();
            APIResponse resp = req.execute();
            if (!resp.succeeded()) {
                SmugLog.log("Failure getting session cookie: " +
                        resp.getStatus() + " " + resp.getBodyString());
                throw new SmugErrorException(
                        new SmugError(R.string.error_api), null);
            }
            final JSONObject json = resp.getResponseJSON();
            final String cookie =
                    json.getJSONObject("GenerateSessionRoot").getString("Cookie");
            return cookie;
        } catch (Throwable t) {
            SmugLog.log(t);
            throw new SmugErrorException(
                    new SmugError(R.string.error_api), t);
        }
    }

    /**
     * Same flow as getSessionCookie, aimed at /generatecart and reading GenerateCartRoot.Cookie.
     */
    public static String getCartCookie(SmugAccount account) throws SmugErrorException {
        try {
            final List<APIRequestParam> params = new ArrayList<>();
            params.add(APIRequestParam.ACCEPT_JSON);
            Config config = new Config(SmugConstants.GARNOLIN_APIKEY,
                    SmugConstants.GARNOLIN_APISECRET)
                    .setUseHttps(true)
                    .setSignatureType(SignatureType.Header)
                    .setUserAgent(SmugConstants.USERAGENT);
            if (account != null && account.isAuthenticated()) {
                config.setOAuthAccessToken(account.getAuthToken(),
                        account.getAuthSecret());
            }
            APIRequest req = new APIRequest.BuilderWithType(
                    "/generatecart")
                    .setConfig(config).setMethod(
                            APIRequest.APIRequestMethod.POST)
                    .addParameters(params).build();
            APIResponse resp = req.execute();
            if (!resp.succeeded()) {
                SmugLog.log("Failure getting cart cookie: " +
                        resp.getStatus() + " " + resp.getBodyString());
                throw new SmugErrorException(
                        new SmugError(R.string.error_api), null);
            }
            final JSONObject json = resp.getResponseJSON();
            final String cookie =
                    json.getJSONObject("GenerateCartRoot").getString("Cookie");
            return cookie;
        } catch (Throwable t) {
            SmugLog.log(t);
            throw new SmugErrorException(
                    new SmugError(R.string.error_api), t);
        }
    }

    /**
     * getAlbumTemplates is the only caller here, placing this template at the head of its list.
     */
    private static SmugAlbumTemplate getUserDefaultAlbumTemplate(SmugAccount account) throws SmugErrorException {
        return getDefaultAlbumTemplate(account, "userdefault", "AlbumTemplateUserDefault");
    }

    public static SmugAlbumTemplate getSystemDefaultAlbumTemplate(SmugAccount account)
            throws SmugErrorException {
        return getDefaultAlbumTemplate(account, "systemdefault", "AlbumTemplateSystemDefault");
    }

    /**
     * Shared by both default-template getters: calls the albumtemplate type with the given action
     * and parses the object under key, e.g. action "userdefault" with key
     * "AlbumTemplateUserDefault". A missing key throws and is wrapped in SmugErrorException.
     */
    private static SmugAlbumTemplate getDefaultAlbumTemplate(SmugAccount account, String action, String key)
            throws SmugErrorException {
        try {
            SmugAlbumTemplate smugAlbumTemplate = null;
            Config.UnmodifiableConfig config = SmugAPIHelper.configInstance(account);
            APIUri uri = new APIUri.Builder(config)
                    .setTypeWithAction("albumtemplate", action)
                    .build();
            List<APIRequestParam> params = new ArrayList<>();
            params.add(APIRequestParam.ACCEPT_JSON);
            APIRequest req = SmugAPIHelper.buildAPIRequest(account, uri, params, false);
            JSONObject resp = SmugAPIHelper.makeJSONAPIRequest(req);
            final JSONObject albumTemplateJson =
                    resp.getJSONObject(key);
            smugAlbumTemplate = SmugAlbumTemplate.Companion.fromJSON(albumTemplateJson);
            return smugAlbumTemplate;
        } catch (Throwable t) {
            SmugLog.log(t);
            throw new SmugErrorException(
                    new SmugError(R.string.error_api), t);
        }
    }

    /**
     * Builds the template list in a fixed order: the user default first, then every listed
     * template whose isDefault() is false, then the system default, added only when the user
     * default reports isUserDefault(). Up to three requests are made, and a failure in any of them
     * fails the whole call.
     */
    public static ArrayList<SmugAlbumTemplate> getAlbumTemplates(SmugAccount account)
            throws SmugErrorException {
        try {
            Config.UnmodifiableConfig config = SmugAPIHelper.configInstance(account);
            APIUri uri = new APIUri.Builder(config)
                    .setTypeWithKeyAndAction("user",
                            Uri.encode(account.getNickName()),
                            "albumtemplates")
                    .build();
            final List<APIRequestParam> params = new ArrayList<>();
            params.add(APIRequestParam.ACCEPT_JSON);
            APIRequest req = SmugAPIHelper.buildAPIRequest(account, uri, params, false);
            JSONObject resp = SmugAPIHelper.makeJSONAPIRequest(req);
            JSONArray templates = resp.optJSONArray("AlbumTemplate");
            ArrayList<SmugAlbumTemplate> smugAlbumTemplates = new ArrayList<>();
            SmugAlbumTemplate userDefaultAlbumTemplate = getUserDefaultAlbumTemplate(account);
            smugAlbumTemplates.add(userDefaultAlbumTemplate);
            if (templates != null) {
                for (int i = 0; i < templates.length(); i++) {
                    SmugAlbumTemplate newAlbumTemplate = SmugAlbumTemplate.Companion.fromJSON(templates.getJSONObject(i));
                    if (!newAlbumTemplate.isDefault()) {
                        smugAlbumTemplates.add(newAlbumTemplate);
                    }
                }
            }
            if (userDefaultAlbumTemplate.isUserDefault()) {
                smugAlbumTemplates.add(getSystemDefaultAlbumTemplate(account));
            }
            return smugAlbumTemplates;
        } catch (Throwable t) {
            SmugLog.log(t);
            throw new SmugErrorException(
                    new SmugError(R.string.error_api), t);
        }
    }

    /**
     * Reads DefaultTemplateUri from the user's sitesettings by parsing the raw body as
     * Response.SiteSettings. An unsuccessful response returns null without an error, and a thrown
     * Exception is logged and also returns null.
     */
    public static String getDefaultTemplateUri(SmugAccount account) {
        try {
            String defaultTemplateUri = null;
            final Config.UnmodifiableConfig config = SmugAPIHelper.configInstance(account);
            APIUri uri = new APIUri.Builder(config)
                    .setTypeWithKeyAndAction("user",
                            account.getNickName(),
                            "sitesettings")
                    .build();

            final APIRequest req =
                    SmugAPIHelper.buildAPIRequest(account, uri);
            final APIResponse response = req.execute();
            if (response.succeeded()) {
                final JSONObject root = new JSONObject(response.getBodyString());
                final JSONObject siteSettingsRoot =
                        root.getJSONObject("Response")
                                .getJSONObject(
                                        "SiteSettings");
                defaultTemplateUri =
                        siteSettingsRoot.getString("DefaultTemplateUri");
            }
            return defaultTemplateUri;
        } catch (Exception e) {
            SmugLog.log("Error getting default template uri", e);
            return null;
        }
    }

    /**
     * Story requests expand only HighlightImage, trimmed to its Uri with no further links.
     */
    private static Map<String, List<APIRequestParam>> getStoryExpansions() {
        Map<String, List<APIRequestParam>> expansions = new HashMap<>();
        List<APIRequestParam> params = new ArrayList<>();
        params.add(new APIRequestParam("_filter",
                "Uri"));
        params.add(new APIRequestParam("_filteruri", ""));
        expansions.put(EndpointNames.HighlightImage.name(), params);
        return expansions;
    }

    /**
     * Fetches one page of items from uri at the given start and count, keeping only the
     * HighlightImage link and expanding it. It is the per-page request that the one-argument
     * getStories hands to SmugThreadedRequest; errors propagate as SmugErrorException.
     */
    public static final Resource[] getStories(final SmugAccount account, final APIUri uri,
                                              final int start, final int count)
            throws SmugErrorException {

        List<APIRequestParam> params = new ArrayList<APIRequestParam>();
        params.add(new APIRequestParam("start",
                String.valueOf(start)));
        params.add(new APIRequestParam("count",
                String.valueOf(count)));
        params.add(new APIRequestParam("_filteruri",
                EndpointNames.HighlightImage.name()));
        params.add(new APIRequestParam("_expand",
                SmugUserOperations.getStoryExpansions()));

        final Resource[] stories =
                SmugAPIHelper.makeResourcesAPIRequest(
                        SmugAPIHelper.buildAPIRequest(account,
                                uri,
                                params,
                                false));
        return stories;
    }

    /**
     * Loads every item of the user's albums listing. A probe with count 1, an empty _filter and
     * verbosity 1 reads Pages.Total: 0 gives an empty array, any other total goes to
     * SmugThreadedRequest.makeThreadedRequest, which calls back into the page overload through the
     * Request below. A response without Pages.Total is logged in detail and reported through
     * logFatal as a NoPagesException, after which the method returns null if nothing was thrown.
     */
    public static Resource[] getStories(final SmugAccount account)
            throws SmugErrorException {
        try {
            final Config.UnmodifiableConfig config = SmugAPIHelper.configInstance(account);
            final APIUri uri =
                    new APIUri.Builder(config)
                            .setBaseUrlAndAction("/user/" +
                                    Uri.encode(account.getNickName()), "albums")
                            .build();

            final List<APIRequestParam> params = new ArrayList<>();
            params.add(new APIRequestParam("start",
                    "1"));
            params.add(new APIRequestParam("count",
                    "1"));
            params.add(new APIRequestParam("_filter", ""));
            params.add(new APIRequestParam("_verbosity", "1"));

            JSONObject resp = SmugAPIHelper.makeJSONAPIRequest(
                    SmugAPIHelper.buildAPIRequest(account, uri, params, false));

            if (resp.has("Pages") &&
                    resp.getJSONObject("Pages").has("Total")) {
                int total =
                        resp.getJSONObject("Pages").getInt("Total");
                SmugLog.log("SmugUserOperations total for " + uri.uriString() + " total: " + total);
                if (total == 0) {
                    return new Resource[0];
                }
                return SmugThreadedRequest.makeThreadedRequest(account, uri, total,
                        new SmugThreadedRequest.Request() {
                            @Override
                            public Resource[] makeRequest(SmugAccount account, APIUri uri, int start, int count)
                                    throws SmugErrorException {
                                return getStories(account, uri, start, count);
                            }
                        });
            } else {
                if (account == null) {
                    SmugLog.log("Account is null");
                } else {
                    SmugLog.log("Account for " + account.getNickName() + " is authenticated: " +
                            account.isAuthenticated());
                }
                SmugLog.log("API response for " + uri.uriString() + " returned: " +
                        resp.toString(3));
                SmugLog.logFatal(new SmugNodeOperations.NoPagesException());
            }
        } catch (Throwable t) {
            // The error is logged before being rethrown or wrapped, so each failure here is logged
            // at this level whatever its type.
            SmugLog.log(t);
            if (t instanceof SmugErrorException) {
                throw (SmugErrorException) t;
            } else {
                throw new SmugErrorException(
                        new SmugError(R.string.error_api), t);
            }
        }
        return null;
    }

    /**
     * Sends DELETE to the story edit path for the reference's StoryKey and returns true on
     * success. On failure SmugAPIHelper.handleError may return a replacement account, and the
     * delete is retried with it through a recursive call; when it returns null the result is
     * false. Only APIException is caught and wrapped here.
     */
    public static boolean deleteStory(SmugAccount account, SmugResourceReference story) throws
            SmugErrorException {
        final APIRequest req = SmugAPIHelper.buildAPIRequest(account,
                "/api/v2/story/edit/" + story.getString("StoryKey"),
                APIRequest
                        .APIRequestMethod.DELETE);
        try {
            final APIResponse resp = req.execute();
            if (resp.succeeded()) {
                return true;
            } else {
                SmugLog.log(resp.getBodyString());
                //retry with reauth if needed
                SmugAccount newAccount = SmugAPIHelper.handleError(resp);
                if (newAccount != null) {
                    return deleteStory(newAccount, story);
                }
            }
        } catch (APIException e) {
            SmugLog.log(e);
            throw new SmugErrorException(new SmugError(R.string.error_api), e);
        }
        return false;
    }

    /**
     * Creates a story under the user's stories action. With images, Content is a JSON document
     * such as {"version":"1.0","contentNodes":[{"type":"image","imageKey":K}]}, one node per image
     * in list order, printed with 3-space indentation. If images is null or empty, or building the
     * JSON fails, the request is still sent without Content. Returns the response's StoryKey, or
     * null when it has none.
     */
    public static String createStory(SmugAccount account, List<SmugResourceReference> images) throws
            SmugErrorException {
        String content = null;
        try {
            if (images != null && images.size() > 0) {
                final JSONObject mainObject = new JSONObject();
                mainObject.put("version", "1.0");
                final JSONArray array = new JSONArray();
                int index = 0;
                for (final SmugResourceReference image : images) {
                    final JSONObject contentObject = new JSONObject();
                    contentObject.put("type", "image");
                    contentObject.put("imageKey", ImageDataMediator.getImageKey(image));
                    // Putting at an explicit index is the same as appending here, because index
                    // counts up from 0 in step with the loop.
                    array.put(index, contentObject);
                    index++;
                }
                mainObject.put("contentNodes", array);
                content = mainObject.toString(3);
            }
        } catch (Throwable t) {
            SmugLog.log(t);
            content = null;
        }
        try {
            final List<APIRequestParam> params = new ArrayList<>();
            if (content != null) {
                params.add(new APIRequestParam("Content", content));
            }
            final JSONObject resp = SmugAPIHelper.makeJSONAPIRequest(
                    SmugAPIHelper.buildAPIRequest(account,
                            new APIUri.Builder(SmugAPIHelper.configInstance(account))
                                    .setBaseUrlAndAction(
                                            "/user/" +
                                                    Uri.encode(account.getNickName()),
                                            "stories")
                                    .build(),
                            params,
                            false));
            if (resp.has("StoryKey")) {
                return resp.getString("StoryKey");
            }
        } catch (Throwable t) {
            if (t instanceof SmugErrorException) {
                throw (SmugErrorException) t;
            }
            SmugLog.log(t);
            throw new SmugErrorException(
                    new SmugError(R.string.error_api), t);
        }
        return null;
    }

    /**
     * Reads the user's uploadlimits into a SmugUploadLimits, one entry per Type: Image and RAW set
     * a max size, Video sets max size and max duration, Sidecar sets only file types, and any
     * other Type is ignored. Each accepted type list becomes a comma string through
     * processFileData. A missing MaxSize, MaxDuration or UserUploadLimits makes the whole call log
     * and return null rather than a partial result.
     */
    public static SmugUploadLimits getUploadLimits(SmugAccount account) {

        try {
            final APIUri uri = new APIUri.Builder(SmugAPIHelper.configInstance(account))
                    .setTypeWithKeyAndAction("user",
                            Uri.encode(account.getNickName()),
                            "uploadlimits")
                    .build();
            List<APIRequestParam> params = new ArrayList<>();
            final JSONObject root = SmugAPIHelper.makeJSONAPIRequest(SmugAPIHelper.buildAPIRequest(
                    account, uri, params, false));
            final JSONArray response = root.getJSONArray("UserUploadLimits");
            if (response != null) {
                SmugUploadLimits uploadLimits = new SmugUploadLimits();
                for (int i = 0; i < response.length(); i++) {
                    JSONObject jsonData = response.getJSONObject(i);
                    String type = jsonData.getString(
                            "Type");
                    if (type.equals("Image")) {
                        uploadLimits.setImageMaxSize(
                                jsonData.getLong("MaxSize"));
                        if (jsonData.has("AcceptedFileTypes")) {
                            uploadLimits.setImageFileTypes(
                                    processFileData(jsonData.getJSONArray(
                                            "AcceptedFileTypes")));
                        }
                    } else if (type.equals("RAW")) {
                        uploadLimits
                                .setRawMaxSize(jsonData.getLong("MaxSize"));
                        if (jsonData.has("AcceptedFileTypes")) {
                            uploadLimits.setRawFileTypes(
                                    processFileData(jsonData.getJSONArray(
                                            "AcceptedFileTypes")));
                        }
                    } else if (type.equals("Sidecar")) {
                        if (jsonData.has("AcceptedFileTypes")) {
                            uploadLimits.setSidecarFileTypes(
                                    processFileData(jsonData.getJSONArray(
                                            "AcceptedFileTypes")));
                        }
                    } else if (type.equals("Video")) {
                        uploadLimits.setVideoMaxSize(
                                jsonData.getLong("MaxSize"));
                        uploadLimits.setVideoMaxDuration(
                                jsonData.getLong("MaxDuration"));
                        if (jsonData.has("AcceptedFileTypes")) {
                            uploadLimits.setVideoFileTypes(
                                    processFileData(jsonData.getJSONArray(
                                            "AcceptedFileTypes")));
                        }
                    }
                }
                return uploadLimits;
            }
        } catch (Throwable t) {
            SmugLog.log(t);
        }
        return null;
    }

    /**
     * Joins each entry's Extension, lowercased, with a comma after every one:
     * [{"Extension":"JPG"},{"Extension":"Png"}] gives "jpg,png,", and the trailing comma stays
     * because trim only strips whitespace. Entries without Extension are skipped, an error partway
     * keeps what was added, and an empty result returns null instead of "".
     */
    private static String processFileData(JSONArray array) {
        String fileTypesVal = ""; // comma separated list for shared prefs

        try {
            for (int x = 0; x < array.length(); x++) {
                JSONObject jsonFileType = array.getJSONObject(x);
                if (jsonFileType.has("Extension")) {
                    fileTypesVal +=
                            jsonFileType.getString("Extension") + ",";
                }
            }
        } catch (Throwable t) {
            SmugLog.log(t);
        }

        fileTypesVal = fileTypesVal.toLowerCase().trim();
        return !fileTypesVal.equals("") ? fileTypesVal : null;
    }

    /**
     * Fetches the user's notificationsettings and parses them; request and JSON errors are not
     * caught here and reach the caller as declared.
     */
    public static List<SmugNotificationSetting> getNotificationSettings(SmugAccount account)
            throws JSONException, APIException, SmugErrorException {
        final Config.UnmodifiableConfig config = SmugAPIHelper.configInstance(account);
        APIUri uri =
                new APIUri.Builder(config)
                        .setTypeWithKeyAndAction("user",
                                Uri.encode(account.getNickName()),
                                "notificationsettings")
                        .build();
        APIRequest req = SmugAPIHelper.buildAPIRequest(account, uri);
        return parseNotificationSettings(SmugAPIHelper.makeJSONAPIRequest(req));
    }

    /**
     * PATCHes only the push flag of one setting, with a JSON body keyed by the setting's type:
     * type X with push true sends {"X":{"Push":true}}. The returned list is parsed from the PATCH
     * response in the same way as getNotificationSettings.
     */
    public static List<SmugNotificationSetting> setNotificationSetting(SmugAccount account,
                                                                       SmugNotificationSetting setting)
            throws APIException, JSONException, SmugErrorException {
        final Config.UnmodifiableConfig config = SmugAPIHelper.configInstance(account);
        APIUri uri =
                new APIUri.Builder(config)
                        .setTypeWithKeyAndAction("user",
                                Uri.encode(account.getNickName()),
                                "notificationsettings")
                        .build();
        JSONObject push = new JSONObject();
        push.put("Push", setting.getPush());
        JSONObject params = new JSONObject();
        params.put(setting.getType(), push);

        return parseNotificationSettings(SmugAPIHelper.makeJSONAPIRequest(
                SmugAPIHelper.buildAPIRequest(account, uri.toString(),
                        APIRequest.APIRequestMethod.PATCH, params)));
    }

    /**
     * Turns the NotificationSettings array into objects; Email and Push stay null when the field
     * is absent, so a missing flag is distinct from false. Type and Name are required and throw
     * when missing, and a response without the array gives an empty list.
     */
    private static List<SmugNotificationSetting> parseNotificationSettings(JSONObject resp)
            throws JSONException {
        List<SmugNotificationSetting> settings = new ArrayList<>();
        if (resp.has("NotificationSettings")) {
            JSONArray array = resp.getJSONArray("NotificationSettings");
            for (int x = 0; x < array.length(); x++) {
                Boolean email = null, push = null;
                if (array.getJSONObject(x).has("Email")) {
                    email =
                            array.getJSONObject(x).getBoolean("Email");
                }
                if (array.getJSONObject(x).has("Push")) {
                    push =
                            array.getJSONObject(x).getBoolean("Push");
                }
                settings.add(new SmugNotificationSetting(
                        array.getJSONObject(x).getString("Type"),
                        array.getJSONObject(x).getString("Name"),
                        email,
                        push));
            }
        }
        return settings;
    }

    /**
     * Fetches one page of the user's sales orders at the given start and count, with the sales
     * filters and nested expansions above, and parses each SalesOrder entry through
     * SmugOrder.Companion.parseJson in response order. A response without a SalesOrder array gives
     * an empty list; request and JSON errors propagate.
     */
    public static List<SmugOrder> getSalesHistory(SmugAccount account, int start, int count)
            throws SmugErrorException, APIException, JSONException {
        final Config.UnmodifiableConfig config = SmugAPIHelper.configInstance(account);
        final APIUri uri =
                new APIUri.Builder(config)
                        .setTypeWithKeyAndAction("user",
                                Uri.encode(account.getNickName()),
                                "salesorders")
                        .build();

        final List<APIRequestParam> params = new ArrayList<>();
        params.add(new APIRequestParam("start", String.valueOf(start)));
        params.add(new APIRequestParam("count", String.valueOf(count)));
        params.add(new APIRequestParam("_filter", getSalesHistoryFilters()));
        params.add(new APIRequestParam("_filteruri",
                getSalesHistoryURIFilters()));
        params.add(new APIRequestParam("_expand",
                getSalesHistoryExpansions()));

        final JSONObject resp =
                SmugAPIHelper.makeJSONAPIRequest(
                        SmugAPIHelper.buildAPIRequest(account, uri, params, false));

        List<SmugOrder> result = new ArrayList<SmugOrder>();
        final JSONArray orderArray = resp.optJSONArray("SalesOrder");
        if (orderArray != null) {
            for (int i = 0; i < orderArray.length(); i++) {
                final JSONObject json = orderArray.getJSONObject(i);
                result.add(SmugOrder.Companion.parseJson(json));
            }
        }

        return result;
    }
}
