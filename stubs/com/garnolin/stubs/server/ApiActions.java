// Part of the stand-in for the app's REST API service (see ApiServer): its folders, albums,
// images, grants and account settings, and the "!action" paths that work on them.
package com.garnolin.stubs.server;

import static com.garnolin.stubs.server.ApiServer.API;
import static com.garnolin.stubs.server.ApiServer.error;

import com.garnolin.stubs.server.ApiServer.Call;

import java.net.URI;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The rules of the stand-in API server's stored data: a user's folders ("/api/v2/folder/user/
 * nick[/UrlName...]") and albums ("/api/v2/album/key") form a tree under the user's root folder,
 * each also named "/api/v2/node/NodeID"; images ("/api/v2/image/KEY-0") sit in their own album's
 * "!images" list, and may be collected into other albums' lists too, where each is also named
 * "/api/v2/album/key/image/KEY-0". The actions list, create, move, sort, search and unlock them;
 * grants, account settings, stories, node pricelists and cookies are stored resources too. What
 * a new account starts with is kept in the defaults below, seeded once per account (and once per
 * server for the system ones).
 */
final class ApiActions
{
    // The stand-in's defaults and limits, all of them.
    static final int MAX_FOLDER_DEPTH = 5;
    static final int MAX_FOLDER_ITEMS = 5000;
    static final String NEW_ACCOUNT_PLAN = "Trial";
    static final String NEW_ACCOUNT_TRIAL = "{'Status':'Active','DaysRemaining':14,'CanExtend':true}";
    static final int TRIAL_EXTENSION_DAYS = 14;
    static final String NEW_ACCOUNT_FEATURES = "{'GrantAccess':true,'MultiplePricelists':false,'Sales':false,"
            + "'QRCodes':true,'GalleryStats':false,'CameraConnections':false,'RightClick':true,'Watermarks':true,"
            + "'ShoppingCart':false}";
    static final String NEW_ACCOUNT_SITE_SETTINGS = "{'DefaultTemplateUri':'/api/v2/template/18'}";
    static final String[] NEW_ACCOUNT_UPLOAD_LIMITS = {
        "{'Type':'Image','MaxSize':157286400,'AcceptedFileTypes':[{'Extension':'jpg'},{'Extension':'jpeg'},"
                + "{'Extension':'png'},{'Extension':'gif'},{'Extension':'heic'}]}",
        "{'Type':'RAW','MaxSize':157286400,'AcceptedFileTypes':[{'Extension':'dng'},{'Extension':'cr2'},"
                + "{'Extension':'nef'},{'Extension':'arw'}]}",
        "{'Type':'Sidecar','AcceptedFileTypes':[{'Extension':'xmp'}]}",
        "{'Type':'Video','MaxSize':3221225472,'MaxDuration':1200,'AcceptedFileTypes':[{'Extension':'mp4'},"
                + "{'Extension':'mov'}]}"};
    static final String[] NEW_ACCOUNT_NOTIFICATION_SETTINGS = {
        "{'Type':'Comments','Name':'Comments on my photos','Email':true,'Push':true}",
        "{'Type':'Sales','Name':'Sales','Email':true,'Push':true}",
        "{'Type':'Shares','Name':'Galleries shared with me','Email':true,'Push':false}"};
    static final String SYSTEM_DEFAULT_ALBUM_TEMPLATE = "{'Name':'Default','SystemDefault':true,'Privacy':'Public',"
            + "'SortMethod':'Date Taken','SortDirection':'Ascending','AllowDownloads':false,'LargestSize':'X3Large',"
            + "'MaxPhotoDownloadSize':'Original','ShowCoverImage':true,'TemplateUri':'/api/v2/template/18',"
            + "'ProofDays':0}";
    /** An image's field options, sent with its answers: the fields a PATCH takes and their limits. */
    static final String IMAGE_OPTIONS = "{'Methods':['GET','PATCH','DELETE'],'Parameters':{'PATCH':["
            + "{'Name':'Title','Type':'Varchar','MAX_CHARS':255},{'Name':'Caption','Type':'Text','MAX_CHARS':2048},"
            + "{'Name':'Keywords','Type':'Varchar','MAX_CHARS':2048},{'Name':'Latitude','Type':'DECIMAL'},"
            + "{'Name':'Longitude','Type':'DECIMAL'},{'Name':'Altitude','Type':'Integer'},"
            + "{'Name':'Hidden','Type':'Boolean'}]}}";
    static final String FEATURE_FLAGS = "{}";
    static final boolean RECAPTCHA_ENABLED = false;

    private static final String[] IMAGE_SIZES = {"Tiny", "Thumb", "Small", "Medium", "Large", "XLarge", "X2Large",
        "X3Large", "X4Large", "X5Large", "4K", "5K", "Original"};
    private static final List<String> VIDEO_FORMATS = Arrays.asList("MP4", "MOV", "M4V", "3GP");
    private static final String SYSTEM_TEMPLATE = API + "/albumtemplate/system";

    private final ApiServer mServer;
    private final ApiStore mStore;
    /** The Password nodes each visitor (named by its SMUNLOCK cookie) has unlocked. */
    private final Map<String, Set<String>> mUnlocked = new HashMap<>();

    ApiActions(ApiServer server) throws JSONException
    {
        mServer = server;
        mStore = server.getStore();
        mStore.put(SYSTEM_TEMPLATE, "AlbumTemplate", new JSONObject(SYSTEM_DEFAULT_ALBUM_TEMPLATE));
        mStore.alias(API + "/albumtemplate!systemdefault", "AlbumTemplateSystemDefault", SYSTEM_TEMPLATE);
        mStore.put(API + "/featureflags", "FeatureFlagsRoot", new JSONObject().put("Flags", new JSONObject(FEATURE_FLAGS)));
        server.addAction("albums", call -> children(call, true));
        server.addAction("folders", call -> children(call, false));
        server.addAction("movealbums", call -> move(call, true));
        server.addAction("movefolders", call -> move(call, false));
        server.addAction("sortalbums", call -> sort(call, "!albums", "Album"));
        server.addAction("sortfolders", call -> sort(call, "!folders", "Folder"));
        server.addAction("sortimages", call -> sort(call, "!images", "AlbumImage"));
        server.addAction("images", this::albumImages);
        server.addAction("moveimages", call -> moveImages(call, true));
        server.addAction("collectimages", call -> moveImages(call, false));
        server.addAction("metadata", this::metadata);
        server.addAction("grants", this::grants);
        server.addAction("cancel", call -> !call.mMethod.equals("GET") && grantOnly(call) && mStore.remove(call.mBase)
                ? ok(call) : null);
        server.addAction("accept", this::acceptGrant);
        server.addAction("parents", this::parents);
        server.addAction("search", this::search);
        server.addAction("unlock", call -> unlock(call, "_Password"));
        server.addAction("unlockdownload", call -> unlock(call, "_DownloadPassword"));
        server.addAction("trial", this::trial);
        server.addAction("notificationsettings", this::notificationSettings);
        server.addAction("topkeywords", this::topKeywords);
        server.addAction("popularmedia", this::popularMedia);
        server.addAction("userdefault", this::userDefaultTemplate);
        server.addAction("stories", this::stories);
        server.addAction("pricelist", this::pricelist);
        server.addAction("prefetch", call -> isAlbum(node(call.mBase)) ? ok(call) : null);
        server.addAction("recaptcha", call -> RECAPTCHA_ENABLED
                ? error(call.mPath, 403, "reCAPTCHA is required") : ok(call));
        server.addAction(API + "/generatesession", call -> cookie(call, "GenerateSessionRoot", "SMSESS", "session"));
        server.addAction(API + "/generatecart", call -> cookie(call, "GenerateCartRoot", "SMCART", "cart"));
        server.addAction(API + "/cart", this::cart);
    }

    /**
     * Gives a newly stored user its root folder and the account settings of the defaults above.
     */
    void seedAccount(String user) throws JSONException
    {
        JSONObject account = mStore.getObject(user);
        String nick = account.getString("NickName");
        String root = API + "/folder/user/" + nick;
        String id = mStore.newKey();
        mStore.put(root, "Folder", new JSONObject().put("Name", nick).put("UrlName", "").put("UrlPath", "/")
                .put("NodeID", id).put("Type", "Folder").put("Privacy", "Public").put("SecurityType", "None")
                .put("SortMethod", "Position").put("SortDirection", "Ascending").put("WebUri", account.getString("WebUri"))
                .put("_Owner", user).put("Uris", nodeUris(root, id, false, user)));
        nameNode(root, id, false);
        account.put("Plan", NEW_ACCOUNT_PLAN).put("ResponseLevel", "Full").put("RefTag", mStore.newKey());
        account.getJSONObject("Uris").put("Folder", root).put("Node", API + "/node/" + id)
                .put("UserProfile", user + "!profile").put("SiteSettings", user + "!sitesettings")
                .put("BioImage", user + "!bioimage").put("CoverImage", user + "!coverimage");
        mStore.put(user + "!trial", "UserTrial", new JSONObject(NEW_ACCOUNT_TRIAL));
        mStore.put(user + "!features", "Features", new JSONObject(NEW_ACCOUNT_FEATURES));
        mStore.put(user + "!sitesettings", "SiteSettings", new JSONObject(NEW_ACCOUNT_SITE_SETTINGS));
        seedList(user + "!uploadlimits", "UserUploadLimits", "uploadlimit", NEW_ACCOUNT_UPLOAD_LIMITS);
        seedList(user + "!notificationsettings", "NotificationSettings", "notificationsetting",
                NEW_ACCOUNT_NOTIFICATION_SETTINGS);
        mStore.list(user + "!watermarks", "Watermark");
        mStore.list(user + "!albumtemplates", "AlbumTemplate");
        mStore.list(user + "!salesorders", "SalesOrder");
        mStore.list(user + "!stories", "Story");
    }

    private void seedList(String listPath, String locator, String type, String[] members) throws JSONException
    {
        List<String> list = mStore.list(listPath, locator);
        for (String member : members)
        {
            String path = API + "/" + type + "/" + mStore.newKey();
            mStore.put(path, locator, new JSONObject(member));
            list.add(path);
        }
    }

    /**
     * Stores the fields into a stored object as PATCH and create do: passwords are kept unsent
     * ("_Password"), a null clears a field, an album's Name and Title stay one, a node's UrlName
     * is set only when it is made or moved, and the image links a field names (highlight, cover,
     * profile images) are made; a node's unset text fields are empty.
     */
    void patch(String path, JSONObject stored, JSONObject fields) throws JSONException
    {
        String base = stored.optString("Uri", path);
        for (Iterator<String> keys = fields.keys(); keys.hasNext(); )
        {
            String key = keys.next();
            if (fields.isNull(key))
            {
                stored.remove(key.equals("Password") || key.equals("DownloadPassword") ? "_" + key : key);
            }
            else if (key.equals("Password") || key.equals("DownloadPassword"))
            {
                stored.put("_" + key, fields.get(key));
            }
            else if (!Arrays.asList("AutoRename", "Uri", "Uris").contains(key)
                    && !(stored.has("NodeID") && Arrays.asList("NodeID", "Type", "UrlName").contains(key)))
            {
                stored.put(key, fields.get(key));
            }
        }
        for (String field : new String[] {"Description", "Keywords", "PasswordHint"})
        {
            if (stored.has("NodeID"))
            {
                stored.put(field, stored.optString(field));
            }
        }
        if (stored.has("AlbumKey") && fields.has("Printable"))
        {
            stored.put("CanBuy", fields.optBoolean("Printable"));
        }
        for (String field : new String[] {"Latitude", "Longitude", "Altitude"})
        {
            if (stored.has("ImageKey") && stored.has(field))
            {
                stored.put(field, stored.optDouble(field, 0));
            }
        }
        if (stored.has("ImageKey") && (fields.has("Latitude") || fields.has("Longitude")))
        {
            for (String album : albumsOf(base))
            {
                touchAlbum(album, false);
            }
        }
        if (stored.has("_DownloadPassword"))
        {
            stored.put("HasDownloadPassword", !stored.optString("_DownloadPassword").isEmpty());
        }
        if (isAlbum(stored))
        {
            stored.put("Title", fields.optString("Name", fields.optString("Title", stored.optString("Title"))));
            stored.put("Name", stored.getString("Title"));
        }
        if (isAlbum(stored) && fields.has("HighlightAlbumImageUri"))
        {
            touchAlbum(base, false);
        }
        if (fields.has("HighlightImageUri"))
        {
            mStore.alias(base + "!highlightimage", "Image", imagePath(fields.optString("HighlightImageUri")));
        }
        String owner = base.contains("!") ? base.substring(0, base.indexOf('!')) : null;
        if (fields.has("CoverImageUri"))
        {
            mStore.alias(base.endsWith("!profile") ? owner + "!coverimage" : base + "!coverimage",
                    base.endsWith("!profile") ? "CoverImage" : "Image", imagePath(fields.optString("CoverImageUri")));
        }
        if (fields.has("BioImageUri") && base.endsWith("!profile"))
        {
            mStore.alias(owner + "!bioimage", "BioImage", imagePath(fields.optString("BioImageUri")));
        }
    }

    /** After a user's NickName changed (and its paths moved): its web addresses. */
    void renamed(String user) throws JSONException
    {
        JSONObject account = mStore.getObject(user);
        String nick = account.getString("NickName");
        String root = API + "/folder/user/" + nick;
        account.put("WebUri", mServer.getBaseUrl() + "/" + nick);
        mStore.getObject(root).put("Name", nick).put("WebUri", account.getString("WebUri"));
        for (String child : children(root))
        {
            placeUnder(child, root);
        }
    }

    /**
     * Deletes what is stored at the path: a folder with everything in it (not a root folder), an
     * album with its own images (those it collected stay in their albums), an image; an image
     * named as an album's image is deleted from that album only, unless it is the image's own.
     */
    boolean delete(String path) throws JSONException
    {
        JSONObject image = mStore.getObject(imagePath(path));
        if (image != null && image.has("ImageKey") && mStore.getObject(path) == null)
        {
            String album = albumOf(path);
            if (!mStore.members(album + "!images").contains(imagePath(path)))
            {
                return false;
            }
            if (!album.equals(image.getJSONObject("Uris").optString("ImageAlbum")))
            {
                mStore.list(album + "!images", "AlbumImage").remove(imagePath(path));
                touchAlbum(album, true);
                return true;
            }
            path = imagePath(path);
        }
        JSONObject node = node(path);
        if (node != null && mStore.getObject(path) != null)
        {
            String nodePath = node.getString("Uri");
            if (parentOf(node) == null)
            {
                return false;
            }
            for (String child : children(nodePath))
            {
                delete(child);
            }
            for (String member : mStore.members(nodePath + "!images"))
            {
                mStore.list(nodePath + "!images", "AlbumImage").remove(member);
                if (nodePath.equals(mStore.getObject(member).getJSONObject("Uris").optString("ImageAlbum")))
                {
                    delete(member);
                }
            }
            for (String grant : mStore.members(nodePath + "!grants"))
            {
                mStore.remove(grant);
            }
            for (String listPath : mStore.paths(nodePath + "!"))
            {
                mStore.alias(listPath, null, null);
            }
            return mStore.remove(nodePath);
        }
        List<String> albums = image != null && image.has("ImageKey") ? albumsOf(path) : List.of();
        boolean removed = mStore.remove(path);
        if (removed && image != null && image.has("ImageKey"))
        {
            mStore.alias(path + "!sizedetails", null, null);
            for (String album : albums)
            {
                touchAlbum(album, true);
            }
        }
        return removed;
    }

    /**
     * Completes an uploaded (or replaced) image: its links, its size details (the stand-in keeps
     * only the original, so every size is the uploaded file; a video's image sizes are its still
     * image, which the server makes), what its file's metadata tells (size,
     * date taken, and the place unless one was sent) and its album's counts.
     */
    void uploaded(String imagePath, String albumPath, String url) throws JSONException
    {
        JSONObject image = mStore.getObject(imagePath);
        String album = albumPath != null ? albumPath : image.getJSONObject("Uris").getString("ImageAlbum");
        JSONObject sizes = new JSONObject().put("LargestImageSize", "ImageSizeOriginal");
        boolean video = VIDEO_FORMATS.contains(image.optString("Format"));
        for (String size : IMAGE_SIZES)
        {
            sizes.put("ImageSize" + size, new JSONObject().put("Url", video ? url + ".png" : url));
        }
        if (video)
        {
            for (int size : new int[] {320, 640, 960, 1280, 1920})
            {
                sizes.put("VideoSize" + size, new JSONObject().put("Url", url).put("Duration", 0));
            }
        }
        mStore.put(imagePath + "!sizedetails", "ImageSizeDetails", sizes);
        image.put("Uris", new JSONObject().put("Image", imagePath).put("ImageAlbum", album)
                .put("ImageSizeDetails", imagePath + "!sizedetails"));
        for (String field : new String[] {"Title", "Caption", "Keywords"})
        {
            image.put(field, image.optString(field));
        }
        image.put("WebUri", mStore.getObject(album).optString("WebUri") + "/i-" + image.getString("ImageKey"));
        image.put("Hidden", image.optBoolean("Hidden")).put("Movable", true).put("CanBuy", false)
                .put("DateTimeUploaded", image.optString("DateTimeUploaded", now()));
        JSONObject metadata = image.has("_Metadata") ? image.getJSONObject("_Metadata") : new JSONObject();
        image.put("OriginalWidth", metadata.optInt("ImageWidth")).put("OriginalHeight", metadata.optInt("ImageHeight"));
        String taken = metadata.optString("DateTimeOriginal");
        image.put("DateTimeOriginal", taken.matches("\\d{4}:\\d\\d:\\d\\d \\d\\d:\\d\\d:\\d\\d")
                ? taken.substring(0, 10).replace(':', '-') + "T" + taken.substring(11) + "+00:00" : null);
        boolean located = image.has("Latitude") || image.has("Longitude");
        for (String field : new String[] {"Latitude", "Longitude", "Altitude"})
        {
            if (image.has(field) || (!located && metadata.has(field)))
            {
                image.put(field, image.has(field) ? image.optDouble(field, 0) : metadata.getDouble(field));
            }
        }
        touchAlbum(album, true);
    }

    /** Counts one download of an uploaded file (for "!popularmedia"). */
    void viewed(String photoPath)
    {
        synchronized (mStore)
        {
            JSONObject image = mStore.getObject(API + "/image/" + photoPath.split("/")[2] + "-0");
            if (image != null)
            {
                try
                {
                    image.put("_Views", image.optInt("_Views") + 1);
                }
                catch (JSONException e)
                {
                    // a count is never a bad value
                }
            }
        }
    }

    /** "<folder>!albums|folders": GET lists them, POST creates one; "<user>!albums" is every album. */
    private JSONObject children(Call call, boolean albums) throws JSONException
    {
        JSONObject base = mStore.getObject(call.mBase);
        JSONObject parent = node(call.mBase);
        if (parent == null)
        {
            return null;
        }
        if (albums && base != null && base.has("NickName"))
        {
            return mStore.answer(call.mPath, "Album", null, albumsUnder(parent.getString("Uri"), true), call.mParams);
        }
        String listPath = parent.getString("Uri") + (albums ? "!albums" : "!folders");
        return call.mMethod.equals("POST") ? create(call, parent, albums)
                : mStore.answer(listPath, albums ? "Album" : "Folder", null,
                        inFolderOrder(parent, mStore.members(listPath)), call.mParams);
    }

    /**
     * The children in the folder's SortMethod (Name, DateAdded, DateModified; otherwise as placed)
     * and SortDirection.
     */
    private List<String> inFolderOrder(JSONObject folder, List<String> paths)
    {
        String method = folder.optString("SortMethod");
        String field = "Name".equals(method) ? "Name" : "DateAdded".equals(method) ? "DateAdded"
                : "DateModified".equals(method) ? "DateModified" : null;
        if (field != null)
        {
            paths.sort(Comparator.comparing((String path) -> {
                JSONObject child = mStore.getObject(path);
                String fallback = child == null ? "" : child.optString("Title", child.optString("DateAdded"));
                return child == null ? "" : child.optString(field, fallback).toLowerCase(Locale.ROOT);
            }));
        }
        if ("Descending".equals(folder.optString("SortDirection")))
        {
            Collections.reverse(paths);
        }
        return paths;
    }

    private JSONObject create(Call call, JSONObject parent, boolean album) throws JSONException
    {
        String parentPath = parent.getString("Uri");
        JSONObject fields = call.mFields;
        if (isAlbum(parent) || (!album && depth(parent) >= MAX_FOLDER_DEPTH))
        {
            return error(call.mPath, 400, "Cannot add a Folder to a this Node");
        }
        if (children(parentPath).size() >= MAX_FOLDER_ITEMS)
        {
            return error(call.mPath, 400, "Folder cannot have more children.");
        }
        String name = fields.optString("Name", fields.optString("Title", "")).trim();
        String nice = niceName(fields.optString("UrlName", name));
        String urlName = free(parentPath, nice.isEmpty() ? "N-" + mStore.newKey() : nice,
                fields.optBoolean("AutoRename", false));
        if (name.isEmpty() || urlName == null)
        {
            return error(call.mPath, name.isEmpty() ? 400 : 409, name.isEmpty() ? "Name is required" : "UrlName is taken");
        }
        String id = mStore.newKey();
        String path = album ? API + "/album/" + id : parentPath + "/" + urlName;
        JSONObject node = new JSONObject();
        JSONObject template = album ? mStore.getObject(pathOf(fields.optString("AlbumTemplateUri", SYSTEM_TEMPLATE))) : null;
        for (Iterator<String> keys = template == null ? null : template.keys(); keys != null && keys.hasNext(); )
        {
            String key = keys.next();
            if (!Arrays.asList("Uri", "Uris", "Name", "Default", "SystemDefault").contains(key))
            {
                node.put(key, template.get(key));
            }
        }
        node.put("Privacy", node.optString("Privacy", "Public")).put("SecurityType", "None")
                .put("SortMethod", node.optString("SortMethod", album ? "Date Taken" : "Position"))
                .put("SortDirection", node.optString("SortDirection", "Ascending"))
                .put("ShowCoverImage", node.optBoolean("ShowCoverImage", true))
                .put("NodeID", id).put("Type", album ? "Album" : "Folder").put("UrlName", urlName).put("DateAdded", now())
                .put("ResponseLevel", "Full").put("_Owner", ownerOf(parent))
                .put("Uris", nodeUris(path, id, album, ownerOf(parent)));
        if (album)
        {
            node.put("AlbumKey", id).put("ImageCount", 0).put("ImagesLastUpdated", now()).put("CanShare", true)
                    .put("CanBuy", fields.optBoolean("Printable", node.optBoolean("Printable")));
        }
        mStore.put(path, album ? "Album" : "Folder", node);
        patch(path, node, fields);
        mStore.list(parentPath + (album ? "!albums" : "!folders"), album ? "Album" : "Folder").add(path);
        nameNode(path, id, album);
        placeUnder(path, parentPath);
        return mStore.answer(path, call.mParams).put("Code", 201).put("Message", "Created");
    }

    private static JSONObject nodeUris(String path, String id, boolean album, String owner) throws JSONException
    {
        JSONObject uris = new JSONObject().put("Node", API + "/node/" + id).put("User", owner)
                .put("HighlightImage", path + "!highlightimage").put("NodeCoverImage", path + "!coverimage")
                .put("NodeGrants", path + "!grants").put("ParentNodes", path + "!parents");
        return album ? uris.put("AlbumImages", path + "!images").put("UnlockAlbum", path + "!unlock")
                : uris.put("Folders", path + "!folders").put("FolderAlbums", path + "!albums")
                        .put("FolderByID", API + "/folder/id/" + id).put("UnlockFolder", path + "!unlock");
    }

    /** Names a folder or album also by its NodeID (and a folder by "/folder/id/NodeID"). */
    private void nameNode(String path, String id, boolean album)
    {
        mStore.alias(API + "/node/" + id, "Node", path);
        if (!album)
        {
            mStore.alias(API + "/folder/id/" + id, "Folder", path);
        }
    }

    /** Links a node to its parent folder and sets its UrlPath and WebUri, and those of its contents. */
    private void placeUnder(String path, String parentPath) throws JSONException
    {
        JSONObject node = mStore.getObject(path);
        JSONObject parent = mStore.getObject(parentPath);
        node.getJSONObject("Uris").put(isAlbum(node) ? "Folder" : "ParentFolder", parentPath);
        String urlPath = parent.getString("UrlPath").replaceAll("/$", "") + "/" + node.getString("UrlName");
        JSONObject owner = mStore.getObject(ownerOf(parent));
        node.put("UrlPath", urlPath).put("WebUri", owner.getString("WebUri") + urlPath);
        for (String image : isAlbum(node) ? mStore.members(path + "!images") : new ArrayList<String>())
        {
            JSONObject stored = mStore.getObject(image);
            stored.put("WebUri", node.getString("WebUri") + "/i-" + stored.getString("ImageKey"));
        }
        for (String child : children(path))
        {
            placeUnder(child, path);
        }
    }

    /** "<folder>!movealbums|movefolders" {MoveUris, AutoRename}: moves them into the folder. */
    private JSONObject move(Call call, boolean albums) throws JSONException
    {
        JSONObject target = node(call.mBase);
        if (target == null)
        {
            return null;
        }
        String targetPath = target.getString("Uri");
        List<String> moving = new ArrayList<>();
        for (String uri : call.mFields.optString("MoveUris").split(","))
        {
            JSONObject node = node(pathOf(uri.trim()));
            if (node == null || isAlbum(node) != albums || parentOf(node) == null)
            {
                return error(call.mPath, 404, "No such " + (albums ? "album: " : "folder: ") + uri);
            }
            String path = node.getString("Uri");
            if (!albums && (targetPath.equals(path) || targetPath.startsWith(path + "/")
                    || depth(target) + 1 + height(path) > MAX_FOLDER_DEPTH))
            {
                return error(call.mPath, 400, "Folders cannot be nested that deep");
            }
            moving.add(path);
        }
        int room = MAX_FOLDER_ITEMS - children(targetPath).size();
        if (isAlbum(target) || moving.size() > room)
        {
            return error(call.mPath, 400, "Target can only hold " + Math.max(0, isAlbum(target) ? 0 : room) + " items");
        }
        for (String path : moving)
        {
            JSONObject node = mStore.getObject(path);
            String oldParent = parentOf(node);
            if (oldParent.equals(targetPath))
            {
                continue;
            }
            String urlName = free(targetPath, node.getString("UrlName"), call.mFields.optBoolean("AutoRename", false));
            if (urlName == null)
            {
                return error(call.mPath, 409, "UrlName is taken: " + node.getString("UrlName"));
            }
            mStore.list(oldParent + (albums ? "!albums" : "!folders"), null).remove(path);
            node.put("UrlName", urlName);
            if (!albums)
            {
                mStore.rekey(path, targetPath + "/" + urlName);
                path = targetPath + "/" + urlName;
            }
            mStore.list(targetPath + (albums ? "!albums" : "!folders"), albums ? "Album" : "Folder").add(path);
            placeUnder(path, targetPath);
        }
        return ok(call);
    }

    /** "<parent>!sortalbums|sortfolders|sortimages" {MoveUris, MoveLocation, Uri}: reorders them. */
    private JSONObject sort(Call call, String listAction, String locator) throws JSONException
    {
        JSONObject parent = node(call.mBase);
        if (parent == null)
        {
            return null;
        }
        boolean images = listAction.equals("!images");
        List<String> list = mStore.list(parent.getString("Uri") + listAction, locator);
        List<String> moving = new ArrayList<>();
        for (String uri : call.mFields.optString("MoveUris").split(","))
        {
            moving.add(images ? imagePath(uri.trim()) : nodePath(uri.trim()));
        }
        String anchor = images ? imagePath(call.mFields.optString("Uri")) : nodePath(call.mFields.optString("Uri"));
        if (!list.containsAll(moving) || !list.contains(anchor) || moving.contains(anchor))
        {
            return error(call.mPath, 400, "MoveUris and Uri must be children of " + parent.getString("Uri"));
        }
        list.removeAll(moving);
        list.addAll(list.indexOf(anchor) + ("After".equalsIgnoreCase(call.mFields.optString("MoveLocation")) ? 1 : 0), moving);
        if (images)
        {
            touchAlbum(parent.getString("Uri"), true);
        }
        return ok(call);
    }

    /** GET "<album>!images": the album's images, each named by its address in the album. */
    private JSONObject albumImages(Call call) throws JSONException
    {
        JSONObject album = node(call.mBase);
        if (!call.mMethod.equals("GET"))
        {
            return error(call.mPath, 405, "Method Not Allowed");
        }
        if (!isAlbum(album))
        {
            return mStore.answer(call.mPath, call.mParams);
        }
        String albumPath = album.getString("Uri");
        return asAlbumImages(mStore.answer(albumPath + "!images", "AlbumImage", null,
                inAlbumOrder(album, mStore.members(albumPath + "!images")), call.mParams), albumPath);
    }

    /**
     * The images in the album's SortMethod (Date Taken, Date Uploaded, Date Modified, Filename,
     * Caption; Position keeps them as placed) and SortDirection.
     */
    private List<String> inAlbumOrder(JSONObject album, List<String> paths)
    {
        String method = album.optString("SortMethod");
        if (method.isEmpty() || method.equals("Position"))
        {
            return paths;
        }
        paths.sort(Comparator.comparing((String path) -> {
            JSONObject image = mStore.getObject(path);
            String uploaded = image.optString("DateTimeUploaded");
            return method.equals("Date Taken") ? image.optString("DateTimeOriginal", uploaded)
                    : method.equals("Date Modified") ? image.optString("LastUpdated", uploaded)
                    : method.equals("Filename") ? image.optString("FileName").toLowerCase(Locale.ROOT)
                    : method.equals("Caption") ? image.optString("Caption").toLowerCase(Locale.ROOT) : uploaded;
        }));
        if ("Descending".equals(album.optString("SortDirection")))
        {
            Collections.reverse(paths);
        }
        return paths;
    }

    /**
     * GET or PATCH of an album's image address ("/api/v2/album/K/image/KEY-0") the album lists:
     * the image, named by that address.
     *
     * @return the answer, or null when the call is not one of those
     */
    JSONObject albumImage(Call call) throws JSONException
    {
        String image = imagePath(call.mPath);
        String album = albumOf(call.mPath);
        if (!call.mPath.startsWith(API + "/album/") || call.mPath.contains("!") || mStore.contains(call.mPath)
                || !mStore.members(album + "!images").contains(image)
                || !(call.mMethod.equals("GET") || call.mMethod.equals("PATCH")))
        {
            return null;
        }
        if (call.mMethod.equals("PATCH"))
        {
            patch(image, mStore.getObject(image), call.mFields);
        }
        return withOptions(asAlbumImages(mStore.answer(image, call.mParams), album));
    }

    /** The answer, with the image's field options (IMAGE_OPTIONS) when it is one image. */
    JSONObject withOptions(JSONObject answer) throws JSONException
    {
        JSONObject response = answer != null ? answer.optJSONObject("Response") : null;
        if (response != null && "Object".equals(response.optString("LocatorType"))
                && Arrays.asList("Image", "AlbumImage").contains(response.optString("Locator")))
        {
            response.put("Options", new JSONObject(IMAGE_OPTIONS));
        }
        return answer;
    }

    /** The answer's images as album images of the album: each Uri is the image's address in it. */
    private static JSONObject asAlbumImages(JSONObject answer, String albumPath) throws JSONException
    {
        JSONObject response = answer.getJSONObject("Response");
        Object images = response.remove(response.getString("Locator"));
        JSONArray list = images instanceof JSONArray ? (JSONArray) images : new JSONArray().put(images);
        for (int i = 0; i < list.length(); i++)
        {
            JSONObject image = list.getJSONObject(i);
            if (image.has("Uri"))
            {
                image.put("Uri", albumPath + image.getString("Uri").substring(API.length()));
            }
        }
        response.put("Locator", "AlbumImage").put("AlbumImage", images);
        if (images instanceof JSONObject)
        {
            response.put("Uri", ((JSONObject) images).optString("Uri", response.getString("Uri")));
        }
        return answer;
    }

    /**
     * "<album>!moveimages" {MoveUris} moves images (album image or image addresses) from their
     * album into this one; "!collectimages" {CollectUris} adds them to it as well. A moved image
     * whose own album it left belongs to this one.
     */
    private JSONObject moveImages(Call call, boolean move) throws JSONException
    {
        JSONObject target = node(call.mBase);
        if (!isAlbum(target))
        {
            return target == null ? null : error(call.mPath, 400, "Images can only go into an album");
        }
        String targetPath = target.getString("Uri");
        List<String[]> moving = new ArrayList<>();
        for (String uri : call.mFields.optString(move ? "MoveUris" : "CollectUris").split(","))
        {
            String source = albumOf(uri.trim());
            if (!mStore.members(source + "!images").contains(imagePath(uri.trim())))
            {
                return error(call.mPath, 404, "No such image: " + uri);
            }
            moving.add(new String[] {imagePath(uri.trim()), source});
        }
        List<String> list = mStore.list(targetPath + "!images", "AlbumImage");
        for (String[] image : moving)
        {
            if (!list.contains(image[0]))
            {
                list.add(image[0]);
            }
            if (move && !image[1].equals(targetPath))
            {
                mStore.list(image[1] + "!images", "AlbumImage").remove(image[0]);
                JSONObject uris = mStore.getObject(image[0]).getJSONObject("Uris");
                if (image[1].equals(uris.optString("ImageAlbum")))
                {
                    uris.put("ImageAlbum", targetPath);
                }
                touchAlbum(image[1], true);
            }
        }
        touchAlbum(targetPath, true);
        return ok(call);
    }

    /** "<image>!metadata": what the image's file told when it was uploaded (see ApiFileInfo). */
    private JSONObject metadata(Call call) throws JSONException
    {
        JSONObject image = mStore.getObject(imagePath(call.mBase));
        if (image == null || !image.has("ImageKey"))
        {
            return null;
        }
        JSONObject metadata = image.optJSONObject("_Metadata");
        return mStore.answer(call.mPath, "ImageMetadata", metadata == null ? new JSONObject() : metadata, null, call.mParams);
    }

    /**
     * "<node>!grants": GET lists the node's grants, POST {Email} invites one (pending until the
     * invitee accepts). "<user>!grants": the grants made to the user's email.
     */
    private JSONObject grants(Call call) throws JSONException
    {
        JSONObject user = mStore.getObject(call.mBase);
        if (user != null && user.has("NickName"))
        {
            List<String> granted = new ArrayList<>();
            for (String path : mStore.paths(API + "/grant/"))
            {
                JSONObject grant = mStore.getObject(path);
                if (grant != null && grant.optString("Email").equalsIgnoreCase(user.optString("Email")))
                {
                    granted.add(path);
                }
            }
            return mStore.answer(call.mPath, "Grant", null, granted, call.mParams);
        }
        JSONObject node = node(call.mBase);
        if (node == null)
        {
            return null;
        }
        String listPath = node.getString("Uri") + "!grants";
        if (!call.mMethod.equals("POST"))
        {
            return mStore.answer(listPath, call.mParams);
        }
        String email = call.mFields.optString("Email").trim().toLowerCase(Locale.US);
        if (!email.matches("[^@\\s,]+@[^@\\s,]+\\.[^@\\s,]+"))
        {
            return error(call.mPath, 400, "Email is not valid");
        }
        List<String> list = mStore.list(listPath, "Grant");
        for (String path : list)
        {
            if (email.equals(mStore.getObject(path).optString("Email")))
            {
                return mStore.answer(path, call.mParams);
            }
        }
        String key = mStore.newKey();
        String grant = API + "/grant/" + key;
        mStore.put(API + "/contact/" + key, "Contact", new JSONObject().put("PrimaryEmail", email));
        mStore.put(grant, "Grant", new JSONObject().put("Email", email).put("Status", "Pending")
                .put("Uris", new JSONObject().put("Contact", API + "/contact/" + key).put("CancelGrant", grant + "!cancel")
                        .put("AcceptGrant", grant + "!accept").put("User", ownerOf(node)).put("Node", node.getString("Uri"))
                        .put(isAlbum(node) ? "Album" : "Folder", node.getString("Uri"))));
        list.add(grant);
        return mStore.answer(grant, call.mParams).put("Code", 201).put("Message", "Created");
    }

    /** "<grant>!accept": the signed-in invitee accepts the grant. */
    private JSONObject acceptGrant(Call call) throws JSONException
    {
        JSONObject grant = grantOnly(call) ? mStore.getObject(call.mBase) : null;
        JSONObject user = call.mUser == null ? null : mStore.getObject(call.mUser);
        if (grant == null || user == null || !grant.getString("Email").equalsIgnoreCase(user.optString("Email")))
        {
            return grant == null ? null : error(call.mPath, 403, "Only the invitee can accept this grant");
        }
        grant.put("Status", "Accepted");
        return mStore.answer(call.mBase, call.mParams);
    }

    private boolean grantOnly(Call call)
    {
        return call.mBase.startsWith(API + "/grant/") && mStore.getObject(call.mBase) != null;
    }

    /** "<node>!parents": its folders up to the root, nearest first. */
    private JSONObject parents(Call call) throws JSONException
    {
        JSONObject node = node(call.mBase);
        if (node == null)
        {
            return null;
        }
        List<String> parents = new ArrayList<>();
        for (String parent = parentOf(node); parent != null; parent = parentOf(mStore.getObject(parent)))
        {
            parents.add(parent);
        }
        return mStore.answer(call.mPath, "Node", null, parents, call.mParams);
    }

    /**
     * "/user!search?q=" (users), "/album!search?Scope=&Text=" (albums in the scope),
     * "<folder>!search?Text=" (folders in it): every word of the text must occur in a name,
     * title, description or keywords. "/image!search?Scope=" see {@link #searchImages}.
     */
    private JSONObject search(Call call) throws JSONException
    {
        String text = call.mParams.getOrDefault("Text", call.mParams.getOrDefault("q", ""));
        List<String> hits = new ArrayList<>();
        String locator;
        if (call.mBase.equals(API + "/image"))
        {
            return searchImages(call, text);
        }
        if (call.mBase.equals(API + "/user"))
        {
            locator = "User";
            for (String path : mStore.paths(API + "/user/"))
            {
                JSONObject user = mStore.getObject(path);
                if (!path.contains("!") && user != null && matches(user, text, "NickName", "Name"))
                {
                    hits.add(path);
                }
            }
        }
        else
        {
            boolean albums = call.mBase.equals(API + "/album");
            String scope = albums ? call.mParams.getOrDefault("Scope", call.mUser == null ? "" : call.mUser) : call.mBase;
            JSONObject root = node(pathOf(scope));
            if (root == null)
            {
                return albums ? error(call.mPath, 400, "Scope is not a folder") : null;
            }
            locator = albums ? "Album" : "Folder";
            for (String path : albums ? albumsUnder(root.getString("Uri"), true) : foldersUnder(root.getString("Uri")))
            {
                if (matches(mStore.getObject(path), text, "Name", "Title", "Description", "Keywords"))
                {
                    hits.add(path);
                }
            }
        }
        return mStore.answer(call.mPath, locator, null, hits, call.mParams);
    }

    /**
     * "/image!search?Scope=": the images in the scope (a user, folder or album) matching the
     * optional Text (in title, caption, keywords or file name), ContentType (Photos or Videos)
     * and StartDate..EndDate (days "yyyy-MM-dd", inclusive, of the date sorted by), sorted by
     * SortMethod (DateTaken or DateUploaded) in SortDirection (Ascending or Descending), else in
     * album order.
     */
    private JSONObject searchImages(Call call, String text) throws JSONException
    {
        JSONObject root = node(pathOf(call.mParams.getOrDefault("Scope", call.mUser == null ? "" : call.mUser)));
        if (root == null)
        {
            return error(call.mPath, 400, "Scope is not a user, folder or album");
        }
        String sort = call.mParams.getOrDefault("SortMethod", "");
        String type = call.mParams.getOrDefault("ContentType", "");
        String from = call.mParams.getOrDefault("StartDate", "");
        String to = call.mParams.getOrDefault("EndDate", "");
        List<String> hits = new ArrayList<>();
        for (String path : imagesUnder(root.getString("Uri")))
        {
            JSONObject image = mStore.getObject(path);
            String day = dateOf(image, sort).length() >= 10 ? dateOf(image, sort).substring(0, 10) : "";
            boolean video = VIDEO_FORMATS.contains(image.optString("Format"));
            if ((text.trim().isEmpty() || matches(image, text, "Title", "Caption", "Keywords", "FileName"))
                    && (type.isEmpty() || type.equals("Videos") == video)
                    && (from.isEmpty() || day.compareTo(from) >= 0)
                    && (to.isEmpty() || (!day.isEmpty() && day.compareTo(to) <= 0)))
            {
                hits.add(path);
            }
        }
        if (!sort.isEmpty())
        {
            Comparator<String> byDate = Comparator.comparing(path -> dateOf(mStore.getObject(path), sort));
            hits.sort("Descending".equals(call.mParams.get("SortDirection")) ? byDate.reversed() : byDate);
        }
        return mStore.answer(call.mPath, "Image", null, hits, call.mParams);
    }

    /** The date an image is sorted by: taken (else uploaded) for DateTaken, else uploaded. */
    private static String dateOf(JSONObject image, String sortMethod)
    {
        String uploaded = image.optString("DateTimeUploaded");
        return sortMethod.equals("DateTaken") ? image.optString("DateTimeOriginal", uploaded) : uploaded;
    }

    private static boolean matches(JSONObject object, String text, String... fields)
    {
        StringBuilder all = new StringBuilder();
        for (String field : fields)
        {
            all.append(object.optString(field)).append(' ');
        }
        String haystack = all.toString().toLowerCase(Locale.US);
        for (String word : text.toLowerCase(Locale.US).trim().split("\\s+"))
        {
            if (!haystack.contains(word))
            {
                return false;
            }
        }
        return !text.trim().isEmpty();
    }

    /** "<node>!unlock|unlockdownload" {Password}: checks it against the stored one. */
    private JSONObject unlock(Call call, String secretField) throws JSONException
    {
        JSONObject node = node(call.mBase);
        if (node == null)
        {
            return null;
        }
        String secret = node.optString(secretField);
        boolean locked = secretField.equals("_Password") ? "Password".equals(node.optString("SecurityType")) : !secret.isEmpty();
        if (locked && !secret.equals(call.mFields.optString("Password")))
        {
            return error(call.mPath, 401, "Wrong password");
        }
        if (locked && secretField.equals("_Password"))
        {
            String visitor = visitorOf(call);
            if (visitor == null)
            {
                visitor = mStore.newKey() + Long.toHexString(Double.doubleToLongBits(Math.random()));
                call.mReplyHeaders.add("Set-Cookie", "SMUNLOCK=" + visitor + "; Path=/");
            }
            mUnlocked.computeIfAbsent(visitor, key -> new LinkedHashSet<>()).add(node.getString("Uri"));
        }
        return ok(call);
    }

    /**
     * A GET of what lies inside a Password node (its images, children, links, or a node or image
     * in it) is refused (401) to all but its owner until the visitor has unlocked it; a GET of
     * the node itself then shows only what a visitor may see of it.
     *
     * @return that answer, or null when the call may go on
     */
    JSONObject locked(Call call) throws JSONException
    {
        JSONObject image = mStore.getObject(imagePath(call.mBase));
        boolean ofImage = image != null && image.has("ImageKey");
        JSONObject target = ofImage ? node(albumOf(call.mBase)) : node(call.mBase);
        for (JSONObject node = target; call.mMethod.equals("GET") && node != null;
                node = parentOf(node) == null ? null : mStore.getObject(parentOf(node)))
        {
            String path = node.getString("Uri");
            if ("Password".equals(node.optString("SecurityType")) && !ownerOf(node).equals(call.mUser)
                    && !mUnlocked.getOrDefault(String.valueOf(visitorOf(call)), Set.of()).contains(path))
            {
                if (node != target || ofImage || !call.mPath.equals(call.mBase))
                {
                    return error(call.mPath, 401, "Password required");
                }
                JSONObject visible = new JSONObject().put("Uris", new JSONObject()
                        .put(isAlbum(node) ? "UnlockAlbum" : "UnlockFolder", path + "!unlock"));
                for (String field : new String[] {"Uri", "WebUri", "NodeID", "Type", "Name", "Title", "UrlName",
                    "UrlPath", "Privacy", "SecurityType", "PasswordHint", "ResponseLevel"})
                {
                    visible.putOpt(field, node.opt(field));
                }
                return mStore.answer(call.mPath, isAlbum(node) ? "Album" : "Folder", visible, null, call.mParams);
            }
        }
        return null;
    }

    /** The visitor the call's SMUNLOCK cookie names, or null. */
    private static String visitorOf(Call call)
    {
        String visitor = null;
        for (String cookie : String.valueOf(call.mHeaders.getFirst("Cookie")).split(";\\s*"))
        {
            visitor = cookie.startsWith("SMUNLOCK=") ? cookie.substring(9) : visitor;
        }
        return visitor;
    }

    /** "<user>!trial": GET reports the stored trial (410 if none), PATCH sets IntentToSell or Extend. */
    private JSONObject trial(Call call) throws JSONException
    {
        String path = call.mBase + "!trial";
        JSONObject trial = mStore.getObject(path);
        if (trial == null)
        {
            return mStore.getObject(call.mBase) == null ? null : error(path, 410, "No trial");
        }
        if (call.mMethod.equals("PATCH") && call.mFields.optBoolean("Extend"))
        {
            if (!trial.optBoolean("CanExtend"))
            {
                return error(path, 400, "This trial cannot be extended");
            }
            trial.put("DaysRemaining", trial.optInt("DaysRemaining") + TRIAL_EXTENSION_DAYS).put("CanExtend", false)
                    .put("Status", "Active");
        }
        if (call.mMethod.equals("PATCH") && call.mFields.has("IntentToSell"))
        {
            trial.put("IntentToSell", call.mFields.getString("IntentToSell"));
        }
        return mStore.answer(path, call.mParams);
    }

    /** "<user>!notificationsettings": GET lists them, PATCH {"Type": {"Push", "Email"}} changes some. */
    private JSONObject notificationSettings(Call call) throws JSONException
    {
        String path = call.mBase + "!notificationsettings";
        if (!mStore.contains(path))
        {
            return null;
        }
        for (Iterator<String> types = call.mMethod.equals("PATCH") ? call.mFields.keys() : null; types != null && types.hasNext(); )
        {
            String type = types.next();
            JSONObject change = call.mFields.optJSONObject(type);
            JSONObject setting = null;
            for (String member : mStore.members(path))
            {
                setting = type.equals(mStore.getObject(member).optString("Type")) ? mStore.getObject(member) : setting;
            }
            if (setting == null || change == null)
            {
                return error(path, 400, "No notification setting " + type);
            }
            for (String field : new String[] {"Push", "Email"})
            {
                if (change.has(field))
                {
                    setting.put(field, change.getBoolean(field));
                }
            }
        }
        return mStore.answer(path, call.mParams);
    }

    /** "<user>!topkeywords?NodeURI=&NumKeywords=": the keywords of the images in the node, most used first. */
    private JSONObject topKeywords(Call call) throws JSONException
    {
        String scope = call.mParams.getOrDefault("NodeURI", "");
        JSONObject root = node(scope.isEmpty() ? call.mBase : pathOf(scope));
        if (root == null)
        {
            return null;
        }
        Map<String, Integer> counts = new HashMap<>();
        for (String image : imagesUnder(root.getString("Uri")))
        {
            for (String keyword : mStore.getObject(image).optString("Keywords").split("[;,]"))
            {
                if (!keyword.trim().isEmpty())
                {
                    counts.merge(keyword.trim(), 1, Integer::sum);
                }
            }
        }
        List<String> keywords = new ArrayList<>(counts.keySet());
        keywords.sort(Comparator.comparing((String k) -> -counts.get(k)).thenComparing(k -> k));
        int limit = Math.max(0, Integer.parseInt(call.mParams.getOrDefault("NumKeywords", "100").trim()));
        JSONObject top = new JSONObject().put("TopKeywords", new JSONArray(keywords.subList(0, Math.min(limit, keywords.size()))));
        return mStore.answer(call.mPath, "UserTopKeywords", top, null, call.mParams);
    }

    /** "<user>!popularmedia": the user's images, most downloaded first. */
    private JSONObject popularMedia(Call call) throws JSONException
    {
        JSONObject root = node(call.mBase);
        if (root == null)
        {
            return null;
        }
        List<String> images = imagesUnder(root.getString("Uri"));
        images.sort(Comparator.comparing(image -> -mStore.getObject(image).optInt("_Views")));
        return mStore.answer(call.mPath, "Image", null, images, call.mParams);
    }

    /** "/albumtemplate!userdefault": the signed-in user's default template, else the system one. */
    private JSONObject userDefaultTemplate(Call call) throws JSONException
    {
        if (call.mUser == null)
        {
            return error(call.mPath, 401, "Sign in to read your default template");
        }
        JSONObject chosen = mStore.getObject(SYSTEM_TEMPLATE);
        for (String path : mStore.members(call.mUser + "!albumtemplates"))
        {
            chosen = mStore.getObject(path).optBoolean("Default") ? mStore.getObject(path) : chosen;
        }
        return mStore.answer(call.mPath, "AlbumTemplateUserDefault", chosen, null, call.mParams);
    }

    /**
     * "<user>!stories": GET lists them; POST, or GET with Content (as the app sends it), makes one
     * from Content {"contentNodes":[{"imageKey"}]} and answers its StoryKey. A story is deleted at
     * "/story/edit/StoryKey".
     */
    private JSONObject stories(Call call) throws JSONException
    {
        JSONObject user = mStore.getObject(call.mBase);
        if (user == null || !user.has("NickName"))
        {
            return null;
        }
        String content = call.mParams.getOrDefault("Content", call.mFields.optString("Content", null));
        if (content == null && call.mMethod.equals("GET"))
        {
            return mStore.answer(call.mBase + "!stories", call.mParams);
        }
        JSONArray nodes = content == null ? new JSONArray() : new JSONObject(content).optJSONArray("contentNodes");
        List<String> images = new ArrayList<>();
        for (int i = 0; nodes != null && i < nodes.length(); i++)
        {
            String image = API + "/image/" + nodes.getJSONObject(i).optString("imageKey") + "-0";
            if (mStore.getObject(image) == null)
            {
                return error(call.mPath, 400, "No such image: " + nodes.getJSONObject(i).optString("imageKey"));
            }
            images.add(image);
        }
        String key = mStore.newKey();
        String story = API + "/story/" + key;
        mStore.put(story, "Story", new JSONObject().put("StoryKey", key).put("Content", content == null ? "" : content)
                .put("DateAdded", now()).put("Uris", new JSONObject().put("User", call.mBase)
                        .put("HighlightImage", story + "!highlightimage")));
        mStore.alias(story + "!highlightimage", "Image", images.isEmpty() ? null : images.get(0));
        mStore.alias(API + "/story/edit/" + key, "Story", story);
        mStore.list(call.mBase + "!stories", "Story").add(story);
        JSONObject answer = mStore.answer(story, call.mParams).put("Code", 201).put("Message", "Created");
        answer.getJSONObject("Response").put("StoryKey", key);
        return answer;
    }

    /**
     * "/node/ID!pricelist": POST {PricelistUri} sets the node's own, DELETE drops it; every
     * answer is the NodePricelist in force (the node's own, else the nearest parent's).
     */
    private JSONObject pricelist(Call call) throws JSONException
    {
        JSONObject node = node(call.mBase);
        if (node == null)
        {
            return null;
        }
        if (call.mMethod.equals("POST"))
        {
            if (call.mFields.optString("PricelistUri").isEmpty())
            {
                return error(call.mPath, 400, "PricelistUri is required");
            }
            node.put("PricelistUri", pathOf(call.mFields.getString("PricelistUri")));
        }
        else if (call.mMethod.equals("DELETE"))
        {
            node.remove("PricelistUri");
        }
        JSONObject from = node;
        while (from != null && !from.has("PricelistUri"))
        {
            from = parentOf(from) == null ? null : mStore.getObject(parentOf(from));
        }
        String uri = from == null ? "" : from.getString("PricelistUri");
        JSONObject pricelist = mStore.getObject(uri);
        return mStore.answer(call.mPath, "NodePricelist", new JSONObject().put("PricelistUri", uri)
                .put("DisplayName", pricelist == null ? "" : pricelist.optString("Name")).put("Inherited", from != node),
                null, call.mParams);
    }

    /** POST "/generatesession|generatecart": a new session (or empty cart) and the cookie that names it. */
    private JSONObject cookie(Call call, String locator, String name, String type) throws JSONException
    {
        if (!call.mMethod.equals("POST"))
        {
            return error(call.mPath, 405, "Method Not Allowed");
        }
        String value = mStore.newKey() + Long.toHexString(Double.doubleToLongBits(Math.random()));
        mStore.put(API + "/" + type + "/" + value, type.equals("cart") ? "Cart" : "Session",
                new JSONObject().put("ItemCount", 0).put("User", call.mUser == null ? "" : call.mUser));
        call.mReplyHeaders.add("Set-Cookie", name + "=" + value + "; Path=/");
        return mStore.answer(call.mPath, locator, new JSONObject().put("Cookie", name + "=" + value), null, call.mParams);
    }

    /** GET "/cart": the cart the SMCART cookie names; without one, an empty cart. */
    private JSONObject cart(Call call) throws JSONException
    {
        JSONObject cart = null;
        for (String cookie : String.valueOf(call.mHeaders.getFirst("Cookie")).split(";\\s*"))
        {
            cart = cookie.startsWith("SMCART=") ? mStore.getObject(API + "/cart/" + cookie.substring(7)) : cart;
        }
        return mStore.answer(call.mPath, "Cart", cart != null ? cart : new JSONObject().put("ItemCount", 0), null, call.mParams);
    }

    /**
     * The site's plain pages by web address: a gallery (its title and photos), a photo
     * ("gallery/i-KEY"), a photo's buy page ("gallery/i-KEY/buy") and "/cart"; the cart pages name
     * the user the SMCART cookie's cart was made for, and nothing can be bought on them.
     *
     * @return the page, or null for other paths
     */
    String page(String path, String cookies) throws JSONException
    {
        boolean buy = path.endsWith("/buy");
        String web = buy ? path.substring(0, path.length() - "/buy".length()) : path;
        JSONObject album = null;
        JSONObject image = null;
        for (String albumPath : mStore.paths(API + "/album/"))
        {
            JSONObject stored = mStore.getObject(albumPath);
            if (!isAlbum(stored) || !web.startsWith(pathOf(stored.optString("WebUri"))))
            {
                continue;
            }
            album = web.equals(pathOf(stored.optString("WebUri"))) ? stored : album;
            for (String imagePath : mStore.members(albumPath + "!images"))
            {
                JSONObject photo = mStore.getObject(imagePath);
                image = web.equals(pathOf(photo.optString("WebUri"))) ? photo : image;
            }
        }
        StringBuilder html = new StringBuilder("<html><body>");
        if (path.equals("/cart") || (buy && image != null))
        {
            JSONObject cart = null;
            for (String cookie : String.valueOf(cookies).split(";\\s*"))
            {
                cart = cookie.startsWith("SMCART=") ? mStore.getObject(API + "/cart/" + cookie.substring(7)) : cart;
            }
            JSONObject user = cart == null ? null : mStore.getObject(cart.optString("User"));
            html.append("<h1>Cart</h1>")
                    .append(user == null ? "" : "<p>Signed in as " + escape(user.optString("Name")) + "</p>")
                    .append(image == null ? "" : "<p>" + escape(image.optString("FileName")) + "</p><img src=\""
                            + image.optString("ArchivedUri") + "\"/>");
            html.append("<p>Nothing can be bought here.</p>");
        }
        else if (image != null || album != null)
        {
            String title = image == null ? album.optString("Title")
                    : image.optString("Title").isEmpty() ? image.optString("FileName") : image.optString("Title");
            html.append("<h1>").append(escape(title)).append("</h1>");
            for (String imagePath : image != null ? List.of(image.getJSONObject("Uris").getString("Image"))
                    : mStore.members(album.getString("Uri") + "!images"))
            {
                html.append("<img src=\"").append(mStore.getObject(imagePath).optString("ArchivedUri")).append("\"/>");
            }
        }
        else
        {
            return null;
        }
        return html.append("</body></html>").toString();
    }

    private static String escape(String text)
    {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private JSONObject ok(Call call) throws JSONException
    {
        return ApiStore.envelope(200, "Ok", new JSONObject().put("Uri", call.mPath));
    }

    /** Recounts an album's images, and picks its highlight image and geo media from them. */
    private void touchAlbum(String albumPath, boolean imagesChanged) throws JSONException
    {
        JSONObject album = mStore.getObject(albumPath);
        if (album == null || !album.has("Uris"))
        {
            return;
        }
        List<String> images = mStore.members(albumPath + "!images");
        List<String> geo = mStore.list(albumPath + "!geomedia", "Image");
        geo.clear();
        for (String image : images)
        {
            JSONObject stored = mStore.getObject(image);
            if (stored.optDouble("Latitude", 0) != 0 || stored.optDouble("Longitude", 0) != 0)
            {
                geo.add(image);
            }
        }
        String highlight = imagePath(album.optString("HighlightAlbumImageUri"));
        mStore.alias(albumPath + "!highlightimage", "Image",
                images.contains(highlight) ? highlight : images.isEmpty() ? null : images.get(0));
        album.put("ImageCount", images.size()).put("ImagesLastUpdated", imagesChanged ? now() : album.optString("ImagesLastUpdated"));
        if (geo.isEmpty())
        {
            album.getJSONObject("Uris").remove("AlbumGeoMedia");
        }
        else
        {
            album.getJSONObject("Uris").put("AlbumGeoMedia", albumPath + "!geomedia");
        }
    }

    /**
     * The folder or album a path names (itself, or by a node or folder-id name; a user names
     * its root folder), or null.
     */
    private JSONObject node(String path)
    {
        JSONObject object = path == null ? null : mStore.getObject(path);
        if (object != null && object.has("NickName"))
        {
            object = mStore.getObject(API + "/folder/user/" + object.optString("NickName"));
        }
        return object != null && object.has("NodeID") ? object : null;
    }

    private String nodePath(String uri)
    {
        JSONObject node = node(pathOf(uri));
        return node == null ? pathOf(uri) : node.optString("Uri");
    }

    private static boolean isAlbum(JSONObject node)
    {
        return node != null && "Album".equals(node.optString("Type"));
    }

    private static String parentOf(JSONObject node)
    {
        JSONObject uris = node.optJSONObject("Uris");
        return uris == null ? null : uris.optString(isAlbum(node) ? "Folder" : "ParentFolder", null);
    }

    private static String ownerOf(JSONObject node)
    {
        return node.optString("_Owner");
    }

    private static int depth(JSONObject folder)
    {
        String urlPath = folder.optString("UrlPath", "/").replaceAll("^/|/$", "");
        return urlPath.isEmpty() ? 0 : urlPath.split("/").length;
    }

    /** How many folder levels lie below the folder. */
    private int height(String folderPath)
    {
        int height = 0;
        for (String child : mStore.members(folderPath + "!folders"))
        {
            height = Math.max(height, 1 + height(child));
        }
        return height;
    }

    /** The folder's sub-folders and albums. */
    private List<String> children(String folderPath)
    {
        List<String> children = mStore.members(folderPath + "!folders");
        children.addAll(mStore.members(folderPath + "!albums"));
        return children;
    }

    private List<String> foldersUnder(String folderPath)
    {
        List<String> folders = new ArrayList<>();
        for (String child : mStore.members(folderPath + "!folders"))
        {
            folders.add(child);
            folders.addAll(foldersUnder(child));
        }
        return folders;
    }

    private List<String> albumsUnder(String path, boolean deep)
    {
        if (isAlbum(mStore.getObject(path)))
        {
            return new ArrayList<>(List.of(path));
        }
        List<String> albums = mStore.members(path + "!albums");
        for (String folder : deep ? foldersUnder(path) : List.<String>of())
        {
            albums.addAll(mStore.members(folder + "!albums"));
        }
        return albums;
    }

    /** The images of the albums in or at the path, each once. */
    private List<String> imagesUnder(String path)
    {
        Set<String> images = new LinkedHashSet<>();
        for (String album : albumsUnder(path, true))
        {
            images.addAll(mStore.members(album + "!images"));
        }
        return new ArrayList<>(images);
    }

    /** The albums whose "!images" list the image. */
    private List<String> albumsOf(String imagePath)
    {
        List<String> albums = new ArrayList<>();
        for (String path : mStore.paths(API + "/album/"))
        {
            if (path.endsWith("!images") && mStore.members(path).contains(imagePath))
            {
                albums.add(path.substring(0, path.length() - "!images".length()));
            }
        }
        return albums;
    }

    /** The album an album's image address ("/api/v2/album/K/image/KEY-0") names, else the image's own. */
    private String albumOf(String uri) throws JSONException
    {
        String path = pathOf(uri);
        if (path.startsWith(API + "/album/") && path.contains("/image/"))
        {
            return path.substring(0, path.indexOf("/image/"));
        }
        JSONObject image = mStore.getObject(imagePath(uri));
        JSONObject uris = image == null ? null : image.optJSONObject("Uris");
        return uris == null ? "" : uris.optString("ImageAlbum");
    }

    /** The urlName, or with "-2", "-3"... if a child of the folder has it (null if not autoRename). */
    private String free(String folderPath, String urlName, boolean autoRename)
    {
        for (int n = 1; !urlName.isEmpty(); n++)
        {
            String candidate = n == 1 ? urlName : urlName + "-" + n;
            boolean taken = false;
            for (String child : children(folderPath))
            {
                taken |= candidate.equalsIgnoreCase(mStore.getObject(child).optString("UrlName"));
            }
            if (!taken)
            {
                return candidate;
            }
            if (!autoRename)
            {
                return null;
            }
        }
        return null;
    }

    private static String niceName(String name)
    {
        String nice = name.trim().replace(' ', '-').replaceAll("[^\\p{L}\\p{Nd}-]", "");
        return nice.isEmpty() ? "" : nice.substring(0, 1).toUpperCase(Locale.ENGLISH) + nice.substring(1);
    }

    /** The path of an absolute or relative address, without its query. */
    private static String pathOf(String uri)
    {
        try
        {
            return uri == null || uri.isEmpty() ? "" : URI.create(uri.trim()).getRawPath();
        }
        catch (IllegalArgumentException e)
        {
            return uri;
        }
    }

    /** "/api/v2/image/KEY-0" for an image or album image address. */
    private static String imagePath(String uri)
    {
        String path = pathOf(uri);
        return path.contains("/image/") ? API + path.substring(path.lastIndexOf("/image/")) : path;
    }

    private static String now()
    {
        return OffsetDateTime.now(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx"));
    }
}
