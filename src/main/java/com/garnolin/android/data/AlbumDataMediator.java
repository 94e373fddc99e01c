/*
 * Converts album resources from the remote API into reference objects and keeps them in the local
 * "albums" SQLite table. It also answers questions about an album's privacy, sharing, download and
 * offline state from the stored columns. convertResourceToReference flattens the resource's JSON,
 * including expanded "Uris" entries, into a reference, and the private addAlbumRef writes such a
 * reference as a new row. resourceReferenceFromCursor reads rows back by position, so
 * SELECT_COLUMNS and that method must keep the same column order. Most static helpers are thin
 * wrappers that build a WHERE clause for the inherited database helpers, or that route
 * single-column changes through the shared instance's updateProperty.
 */
package com.garnolin.android.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.garnolin.android.activities.SmugEditCreateNodeActivity;
import com.garnolin.android.utils.SmugCryptoUtils;
import com.garnolin.android.utils.SmugLog;
import com.garnolin.api.APIResource;
import com.garnolin.api.APIUri;
import com.garnolin.api.Logging;
import com.garnolin.api.endpoints.EndpointNames;
import com.garnolin.api.resource.Resource;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AlbumDataMediator extends SMDataMediator {
    /**
     * FolderId value given to albums granted to the user rather than placed in one of their
     * folders. getGrantedAlbumRef and getGrantedAlbumRefs filter on it, and because it is
     * negative, getAlbumRefs(nickName, folderId) also filters these rows by NickName.
     */
    public static final int GRANTED_ALBUM_FOLDER_ID = -2;

    /**
     * Single shared instance, created when the class loads. Static helpers such as updateFavorite
     * and updateParent send their writes through it via getInstance().
     */
    private static final AlbumDataMediator sInstance = new AlbumDataMediator();

    public static AlbumDataMediator getInstance() {
        return sInstance;
    }

    protected AlbumDataMediator() {
    }

    public Resource getAlbum(SmugAccount prototypeAccount, APIUri albumUri)
            throws SmugErrorException {
        return getAlbum(prototypeAccount, albumUri, false);
    }

    /**
     * Delegates to the inherited getResourceOfType with the Album type. forceRefresh is passed
     * through unchanged, and the one-argument overload above passes false.
     */
    public Resource getAlbum(SmugAccount prototypeAccount, APIUri albumUri, boolean forceRefresh)
            throws SmugErrorException {
        Resource album = getResourceOfType(prototypeAccount, Resource.Type.Album, albumUri, forceRefresh);

        return album;
    }

    public Resource[] getAlbums(SmugAccount prototypeAccount, APIUri parentFolderUri)
            throws SmugErrorException {
        return getAlbums(prototypeAccount, parentFolderUri, false);
    }

    /**
     * Lists the albums under a parent folder through the inherited getResourcesOfType, passing
     * forceRefresh through unchanged.
     */
    public Resource[] getAlbums(SmugAccount prototypeAccount, APIUri parentFolderUri, boolean forceRefresh)
            throws SmugErrorException {
        return getResourcesOfType(prototypeAccount, Resource.Type.Album, parentFolderUri, forceRefresh);
    }

    /**
     * Builds an album reference from the base conversion plus fields read from the resource's JSON
     * data. Missing flags default to false, missing counts to 0 and missing text to null.
     * Local-only columns are always reset, so a newly converted album is never favorited or
     * offline, and it is marked ShouldRefresh=true and IsLoaded=false.
     */
    @Override
    public SmugResourceReference convertResourceToReference(Resource resource){
        if (resource.getResourceType() != Resource.Type.Album) {
            throw new IllegalArgumentException("AlbumDataMediator convertResourceToReference requires Album resource type");
        }
        long startConvert = System.currentTimeMillis();
        SmugResourceReference aRef = super.convertResourceToReference(resource);
        // The cast assumes every Album resource given here is an APIResource, since only that type
        // exposes getDataJson.
        APIResource apiRes = (APIResource) resource;
        JSONObject data = apiRes.getDataJson();
        aRef.putString("WebUri", data.optString("WebUri", null));
        aRef.putString("NodeID", data.optString("NodeID", null));
        // SecurityType is first copied as reported, then forced to "Password" by either of the two
        // checks below. For example, an album reported with a SecurityType other than "Password"
        // but with a non-empty Password field ends up as "Password".
        aRef.putString("SecurityType", resource.get("SecurityType"));
        if ("Password".equals(resource.get("ResponseLevel"))) {
            aRef.putString("SecurityType", "Password");
        }
        String password = data.optString("Password", null);
        if (password != null && !"".equals(password)) {
            aRef.putString("SecurityType", "Password");
        }

        JSONObject uris;
        try {
            // Everything read from the expanded "Uris" object sits in this try block. A
            // JSONException from any getJSONObject call skips the rest of the Uris parsing, but
            // the flat fields set after the catch are still filled.
            uris = data.getJSONObject("Uris");
            if (uris != null) {
                JSONObject folderUri = uris.optJSONObject(EndpointNames.Folder.toString());
                if (folderUri != null) {
                    // optString with no default yields an empty string when "Uri" is missing, so
                    // ParentFolderUri is then "" rather than null.
                    aRef.putString("ParentFolderUri", folderUri.optString("Uri"));
                }

                JSONObject unlockUri = uris.optJSONObject(EndpointNames.UnlockAlbum.toString());
                if (unlockUri != null) {
                    aRef.putString("UnlockUri", unlockUri.optString("Uri"));
                }

                // HighlightImage comes in two shapes: an expanded object whose nested "Image"
                // holds the Uri, or a plain Uri string used as is.
                Object highlightImage = uris.opt("HighlightImage");
                if (highlightImage != null) {
                    if (highlightImage instanceof JSONObject) {
                        JSONObject highlightImageObject = (JSONObject) highlightImage;
                        JSONObject image = highlightImageObject.optJSONObject("Image");
                        if (image != null) {
                            aRef.putString("HighlightImage", image.optString("Uri"));
                        }
                    } else {
                        aRef.putString("HighlightImage", (String) highlightImage);
                    }
                }

                JSONObject userProfile = uris.optJSONObject("UserProfile");
                // When UserProfile is not expanded at the top level, the code looks for it under
                // the expanded User object at User.User.Uris.UserProfile. Each step here uses
                // getJSONObject, so a missing level throws and ends the Uris parsing.
                if (userProfile == null && uris.has("User")) {
                    JSONObject user = uris.getJSONObject("User");
                    JSONObject superUser = user.getJSONObject("User");
                    JSONObject userUris = superUser.getJSONObject("Uris");
                    userProfile = userUris.optJSONObject("UserProfile");
                }

                if (userProfile != null && userProfile.has("UserProfile")) {
                    JSONObject profileJson = userProfile.getJSONObject("UserProfile");
                    if (profileJson != null) {
                        // usableNameFromUserProfile is inherited. When it returns null,
                        // UserProfileDisplayName is left unset on the reference.
                        String usableName = usableNameFromUserProfile(profileJson);
                        if (usableName != null) {
                            aRef.putString("UserProfileDisplayName", usableName);
                        }
                    }
                }

                // ShowCoverImage is read from the expanded Node object, when present.
                JSONObject node = uris.optJSONObject("Node");
                if (node != null) {
                    JSONObject theNode = node.optJSONObject("Node");
                    if (theNode != null && theNode.has("ShowCoverImage")) {
                        aRef.putBoolean("ShowCoverImage", theNode.getBoolean("ShowCoverImage"));
                    }
                }

                // "NodeCoverImage" may be absent.
                JSONObject nodeCoverImage = uris.optJSONObject("NodeCoverImage");
                if (nodeCoverImage != null) {
                    JSONObject image = nodeCoverImage.optJSONObject("Image");
                    if (image != null) {
                        aRef.putString("CoverImageUri", image.getString("Uri"));
                    }
                }
            }
        } catch (JSONException e) {
            SmugLog.log(e);
        }
        aRef.putString("PasswordHint", data.optString("PasswordHint", null));
        aRef.putString("Title", data.optString("Title", null));
        aRef.putString("Description", data.optString("Description", null));
        aRef.putBoolean("Filenames", data.optBoolean("Filenames", false));
        aRef.putLong("ImageCount", data.optLong("ImageCount", 0));
        // optString without a default returns an empty string when the key is missing, so
        // ImagesLastUpdated and TemplateUri below become "" rather than null.
        // galleryStyleSupportsCoverImage treats an empty TemplateUri the same as a missing one.
        aRef.putString("ImagesLastUpdated", data.optString("ImagesLastUpdated"));
        aRef.putString("Keywords", data.optString("Keywords", null));
        aRef.putString("Privacy", data.optString("Privacy", null));
        aRef.putBoolean("Protected", data.optBoolean("Protected", false));
        aRef.putBoolean("AllowDownloads", data.optBoolean("AllowDownloads", false));
        aRef.putBoolean("HasDownloadPassword", data.optBoolean("HasDownloadPassword", false));
        aRef.putString("SortDirection", data.optString("SortDirection", null));
        aRef.putString("SortMethod", data.optString("SortMethod", null));

        aRef.putBoolean("CanBuy", data.optBoolean("CanBuy", false));
        aRef.putBoolean("CanShare", data.optBoolean("CanShare", false));

        aRef.putString("TemplateUri", data.optString("TemplateUri"));

        // Local-only state is never part of the server data, so a fresh conversion starts with
        // these cleared. Values already stored for the album in the database are not read here.
        aRef.putBoolean("LocalFavorited", false);
        aRef.putBoolean("LocalMakeOffline", false);
        aRef.putBoolean("LocalIsOffline", false);
        aRef.putLong("LocalOfflinedSize", 0l);
        aRef.putLong("LocalCachedSize", 0l);
        aRef.putString("LocalPassword", null);
        aRef.putBoolean("ShouldRefresh", true);
        aRef.putBoolean("IsLoaded", false);

        // Running timing statistics shared by all conversions. Every tenth conversion logs the
        // average. For example, 10 conversions totalling 45 ms log an average of 4.5 ms.
        sNumResRefsMade++;
        long endConvert = System.currentTimeMillis();
        sTotalTimeMakingResRefs += (endConvert - startConvert);
        if ((sNumResRefsMade % 10) == 0) {
            Logging.logMessage(Logging.TIMING, Logging.DEBUG, "### Average time converting album to refs ({0} samples): {1}ms; (total {2}ms)", Integer.toString(sNumResRefsMade), Double.toString((double) sTotalTimeMakingResRefs * 1.0 / (double) sNumResRefsMade), Long.toString(sTotalTimeMakingResRefs));
        }

        return aRef;
    }

    /**
     * Static counters updated only by convertResourceToReference; they are never reset in this
     * class.
     */
    private static int sNumResRefsMade = 0;
    private static long sTotalTimeMakingResRefs = 0;

    // database
    static final String[] COMPARE_COLUMNS = new String[]{"WebUri", "NodeID",
            "SecurityType", "PasswordHint", "Title", "Description",
            "Filenames", "ImageCount", "ImagesLastUpdated", "Keywords",
            "Privacy", "Protected", "AllowDownloads", "HasDownloadPassword", "HighlightImage",
            "SequenceInParent", "SortDirection", "SortMethod",
            "CanBuy", "CanShare", "TemplateUri", "ShowCoverImage", "CoverImageUri"
    };
    @Override
	public String[] getCompareColumns() {
		return COMPARE_COLUMNS;
	}

    /**
     * Column order here fixes the cursor indexes used by resourceReferenceFromCursor, which reads
     * _id at 0 through CoverImageUri at 37. Inserting or reordering a name shifts every later
     * index. getAlbumsByTitle builds its SELECT from this same array, so it keeps the same order.
     */
    public static String[] SELECT_COLUMNS = new String[]{"_id", "Uri", "WebUri", "NodeID", "SecurityType", "PasswordHint", "Title",
            "Description", "Filenames", "ImageCount", "ImagesLastUpdated", "Keywords",
            "Privacy", "Protected", "AllowDownloads", "HasDownloadPassword", "HighlightImage", "SequenceInParent",
            "SortDirection", "SortMethod", "GrantedToNickname", "UserProfileDisplayName", "UnlockUri",
            "LocalFavorited", "LocalMakeOffline", "LocalIsOffline", "LocalOfflinedSize", "LocalCachedSize",
            "LocalPassword", "ShouldRefresh", "IsLoaded", "NickName", "FolderId",
            "CanBuy", "CanShare", "TemplateUri", "ShowCoverImage", "CoverImageUri"
    };

    /**
     * Rebuilds a reference from one row selected with SELECT_COLUMNS, using the row's _id as the
     * reference id. Boolean columns are stored as integers, and only the value 1 reads as true.
     * The text columns are read as stored, so a NULL stays null.
     */
    private static SmugResourceReference resourceReferenceFromCursor(Cursor cursor) {
            int ix = cursor.getInt(0);
            SmugResourceReference aRef = new SmugResourceReference(Resource.Type.Album, ix);
            aRef.putString("Uri", cursor.getString(1));
            aRef.putString("WebUri", cursor.getString(2));
            aRef.putString("NodeID", cursor.getString(3));
            aRef.putString("SecurityType", cursor.getString(4));
            aRef.putString("PasswordHint", cursor.getString(5));
            aRef.putString("Title", cursor.getString(6));
            aRef.putString("Description", cursor.getString(7));
            aRef.putBoolean("Filenames", (cursor.getLong(8) == 1) ? true : false);
            aRef.putLong("ImageCount", cursor.getLong(9));
            aRef.putString("ImagesLastUpdated", cursor.getString(10));
            aRef.putString("Keywords", cursor.getString(11));
            aRef.putString("Privacy", cursor.getString(12));
            aRef.putBoolean("Protected", (cursor.getLong(13) == 1) ? true : false);
            aRef.putBoolean("AllowDownloads", (cursor.getLong(14) == 1) ? true : false);
            aRef.putBoolean("HasDownloadPassword", (cursor.getLong(15) == 1) ? true : false);
            aRef.putString("HighlightImage", cursor.getString(16));
            aRef.putInt("SequenceInParent", (int) cursor.getLong(17));
            aRef.putString("SortDirection", cursor.getString(18));
            aRef.putString("SortMethod", cursor.getString(19));
            aRef.putString("GrantedToNickname", cursor.getString(20));
            aRef.putString("UserProfileDisplayName", cursor.getString(21));
            aRef.putString("UnlockUri", cursor.getString(22));
            aRef.putBoolean("LocalFavorited", (cursor.getLong(23) == 1) ? true : false);
            aRef.putBoolean("LocalMakeOffline", (cursor.getLong(24) == 1) ? true : false);
            aRef.putBoolean("LocalIsOffline", (cursor.getLong(25) == 1) ? true : false);
            aRef.putLong("LocalOfflinedSize", cursor.getLong(26));
            aRef.putLong("LocalCachedSize", cursor.getLong(27));
            aRef.putString("LocalPassword", cursor.getString(28));
            aRef.putBoolean("ShouldRefresh", (cursor.getLong(29) == 1) ? true : false);
            aRef.putBoolean("IsLoaded", (cursor.getLong(30) == 1) ? true : false);
            aRef.putString("NickName", cursor.getString(31));
            aRef.putInt("FolderId", (int) cursor.getLong(32));
            // these columns may be NULL; fall back to defaults then.
            int column = 33;
            if (cursor.isNull(column)) {
                aRef.putBoolean("CanBuy", false);
            } else {
                aRef.putBoolean("CanBuy", (cursor.getLong(column) == 1) ? true : false);
            }
            ++column;
            if (cursor.isNull(column)) {
                aRef.putBoolean("CanShare", false);
            } else {
                aRef.putBoolean("CanShare", (cursor.getLong(column) == 1) ? true : false);
            }
            ++column;
            if (cursor.isNull(column)) {
                aRef.putString("TemplateUri", null);
            } else {
                aRef.putString("TemplateUri", cursor.getString(column));
            }
            ++column;
            if (cursor.isNull(column)) {
                aRef.putBoolean("ShowCoverImage", false);
            } else {
                aRef.putBoolean("ShowCoverImage", (cursor.getLong(column) == 1) ? true : false);
            }
            ++column;
            if (cursor.isNull(column)) {
                aRef.putString("CoverImageUri", null);
            } else {
                aRef.putString("CoverImageUri", cursor.getString(column));
            }
            return aRef;
    }

    /**
     * Runs a SELECT of SELECT_COLUMNS on the albums table with the given raw WHERE clause and
     * ORDER BY text, and turns each row into a reference through resourceReferenceFromCursor.
     * Callers must escape or validate anything they put into either clause.
     */
    public static List<SmugResourceReference> getAlbumRefs(String selectWhereClause, String sortOrder) {
        List<SmugResourceReference> refs = getResourceRefsFromDb(
                "albums", SELECT_COLUMNS, selectWhereClause, sortOrder,
                new SingleResourceRefFromCursor() {
                    @Override
                    public SmugResourceReference constructResourceRef(Cursor cursor) {
                        return resourceReferenceFromCursor(cursor);
                    }
                }
        );
        return refs;
    }

    /**
     * Instance overrides route to the static helpers, so inherited code and direct static callers
     * share one insert and delete path.
     */
    @Override
    public void addReference(SmugResourceReference reference) {
        addAlbumRef(reference);
    }

    @Override
    public void addReferences(List<SmugResourceReference> references) {
        addAlbumRefs(references);
    }

    /**
     * The inherited writeResourceRefsToDb provides the database handle and calls the private
     * insert below once per reference. The first argument is a label string passed to that helper.
     */
    public static void addAlbumRefs(List<SmugResourceReference> aRefs) {
        writeResourceRefsToDb(
                "addAlbumRefs",
                aRefs,
                new SingleResourceRefInserter() {
                    @Override
                    public int addSingleRef(SupportSQLiteDatabase sqdb, SmugResourceReference aRef) {
                        return addAlbumRef(sqdb, aRef);
                    }
                }
        );
    }
    
    /**
     * Single-reference form of addAlbumRefs. It returns whatever the private insert returns, which
     * is the new row id.
     */
    public static int addAlbumRef(SmugResourceReference aRef) {
        return writeResourceRefToDb(
                "addAlbumRef",
                aRef,
                new SingleResourceRefInserter() {
                    @Override
                    public int addSingleRef(SupportSQLiteDatabase sqdb, SmugResourceReference aRef) {
                        return addAlbumRef(sqdb, aRef);
                    }
                }
        );
    }

    /**
     * Always inserts a new row and never updates an existing one, writing every stored column from
     * the reference's values. SupportSQLiteDatabase.insert returns -1 when the insert fails, and
     * that value becomes the reference's id.
     */
    private static int addAlbumRef(SupportSQLiteDatabase sqdb, SmugResourceReference aRef) {
        ContentValues values = new ContentValues();

        values.put("Uri", aRef.getString("Uri"));
        values.put("WebUri", aRef.getString("WebUri"));
        values.put("NodeID", aRef.getString("NodeID"));
        values.put("SecurityType", aRef.getString("SecurityType"));
        values.put("PasswordHint", aRef.getString("PasswordHint"));
        values.put("Title", aRef.getString("Title"));
        values.put("Description", aRef.getString("Description"));
        values.put("Filenames", aRef.getBoolean("Filenames"));
        // ImageCount is optional on the reference. A missing value is stored as 0, otherwise the
        // value is stored through intValue().
        Long imageCount = aRef.getLong("ImageCount");
        if (imageCount == null) {
            values.put("ImageCount", 0);
        } else {
            values.put("ImageCount", imageCount.intValue());
        }
        values.put("ImagesLastUpdated", aRef.getString("ImagesLastUpdated"));
        values.put("Keywords", aRef.getString("Keywords"));
        values.put("Privacy", aRef.getString("Privacy"));
        values.put("Protected", aRef.getBoolean("Protected"));
        values.put("AllowDownloads", aRef.getBoolean("AllowDownloads"));
        values.put("HasDownloadPassword", aRef.getBoolean("HasDownloadPassword"));
        values.put("HighlightImage", aRef.getString("HighlightImage"));
        values.put("SequenceInParent", aRef.getInt("SequenceInParent"));
        values.put("SortDirection", aRef.getString("SortDirection"));
        values.put("SortMethod", aRef.getString("SortMethod"));

        values.put("GrantedToNickname", aRef.getString("GrantedToNickname"));

        values.put("UserProfileDisplayName", aRef.getString("UserProfileDisplayName"));
        values.put("UnlockUri", aRef.getString("UnlockUri"));

        values.put("LocalFavorited", aRef.getBoolean("LocalFavorited"));
        values.put("LocalMakeOffline", aRef.getBoolean("LocalMakeOffline"));
        values.put("LocalIsOffline", aRef.getBoolean("LocalIsOffline"));
        values.put("LocalOfflinedSize", aRef.getLong("LocalOfflinedSize"));
        values.put("LocalCachedSize", aRef.getLong("LocalCachedSize"));
        values.put("LocalPassword", aRef.getString("LocalPassword"));
        values.put("ShouldRefresh", aRef.getBoolean("ShouldRefresh"));
        values.put("IsLoaded", aRef.getBoolean("IsLoaded"));
        values.put("NickName", aRef.getString("NickName"));
        values.put("FolderId", aRef.getInt("FolderId"));
        values.put("NodeData", aRef.getInt("NodeData"));
        values.put("CanBuy", aRef.getBoolean("CanBuy"));
        values.put("CanShare", aRef.getBoolean("CanShare"));
        values.put("TemplateUri", aRef.getString("TemplateUri"));
        values.put("ShowCoverImage", aRef.getBoolean("ShowCoverImage"));
        values.put("CoverImageUri", aRef.getString("CoverImageUri"));

        // The row id is cast to int and stored on the ref, so
        // later updates and deletes that use idColumnWhereClause target this row.
        int newId = (int) sqdb.insert("albums", SQLiteDatabase.CONFLICT_NONE, values);
        aRef.setId(newId);
        SmugLog.log("AlbumDataMediator inserting new album: " + aRef.getId() + " " + aRef.getString("Title"));

        return aRef.getId();
    }

    @Override
    public void removeReference(SmugResourceReference reference) {
        removeAlbumRef(reference);
    }

    /**
     * Deletes every album row of one account in one folder. The nickname is bound as a parameter
     * and the integer folderId is concatenated.
     */
    public static void removeAlbumRefs(String nickname, int folderId) {
        deleteResourceRefsFromDb("removeAlbumRefs", "albums",
                "FolderId = " + folderId + " AND NickName = ?", 
                new String[] { nickname });
    }
    
    /**
     * Deletes only the row whose _id equals the reference's id, so the reference must have been
     * stored or read from the database first.
     */
    public static void removeAlbumRef(SmugResourceReference aRef) {
        deleteResourceRefsFromDb("removeAlbumRef", "albums",
                idColumnWhereClause(aRef.getId()), null);
    }

    /* properties setters/getters */
    public static void updateShouldRefresh(SmugResourceReference aRef, boolean shouldRefresh) {
        // Each property helper writes one column through the shared instance's updateProperty,
        // which targets the albums table.
        getInstance().updateProperty(aRef, "ShouldRefresh", shouldRefresh);
    }

    /**
     * After the column write, listeners of the parent folder are notified with this album. If the
     * reference has no FolderId, no notification is sent.
     */
    public static void updateFavorite(SmugResourceReference album, boolean favorite) {
        getInstance().updateProperty(album, "LocalFavorited", favorite);
        
        // notify listeners of the parent folder
        Integer folderId = album.getInt("FolderId");
        if(folderId!=null){
        	SMDataMediator.notifyReferenceListeners(Resource.Type.Folder, folderId, album);
        }
    }

    public static void updatePassword(SmugResourceReference album, String password) {
        // The password is stored in the form returned by SmugCryptoUtils.encodeLocalPassword, not
        // as passed in. The parent folder's listeners are then notified, as in updateFavorite.
        getInstance().updateProperty(album, "LocalPassword", SmugCryptoUtils.encodeLocalPassword(password));
                
        // notify listeners of the parent folder
        Integer folderId = album.getInt("FolderId");
        if(folderId!=null){
        	SMDataMediator.notifyReferenceListeners(Resource.Type.Folder, folderId, album);
        }
    }
    
    public static void updateHighlightImage(SmugResourceReference album, String imageUri) {
        getInstance().updateProperty(album, "HighlightImage", imageUri);
    }

    // refers to LocalMakeOffline, which means "request to be offline"
    public static void updatePendingOffline(SmugResourceReference aRef, boolean remove) {
        getInstance().updateProperty(aRef, "LocalMakeOffline", !remove);
    }

    /**
     * Finishes an offline change: it sets LocalIsOffline to !remove and clears the
     * LocalMakeOffline request, in one database update and on the in-memory reference. Any failure
     * is logged and not rethrown, and in that case the parent folder's listeners are not notified.
     */
    public static void updateOffline(SmugResourceReference aRef, boolean remove) {

        try {
            ContentValues values = new ContentValues();
            values.put("LocalIsOffline", !remove);
            aRef.putBoolean("LocalIsOffline", !remove);
            values.put("LocalMakeOffline", false);
            aRef.putBoolean("LocalMakeOffline", false);
            updateResourceRefData("updateOffline", "albums", values, idColumnWhereClause(aRef.getId()), null);
            // notify listeners of the parent folder
            Integer folderId = aRef.getInt("FolderId");
            if(folderId!=null){
            	SMDataMediator.notifyReferenceListeners(Resource.Type.Folder, folderId, aRef);
            }
        } catch (Throwable t) {
            SmugLog.log(t);
        }

    }

    public static void updateLastAccessed(SmugResourceReference aRef) {
        // Stores the current time in milliseconds in LocalLastAccessed. That column is not in
        // SELECT_COLUMNS, so it is used only in WHERE and ORDER BY clauses, by getRecentAlbumRefs
        // and getPendingOfflineAlbumRefs.
        getInstance().updateProperty(aRef, "LocalLastAccessed", System.currentTimeMillis());
    }
    
    public static void updateOfflinedSize(SmugResourceReference aAlbum, long newSize) {
        getInstance().updateProperty(aAlbum, "LocalOfflinedSize", newSize);
    }
    
    /**
     * The null WHERE clause applies the change to every album row of every account. Setting 0
     * keeps these rows out of getRecentAlbumRefs whenever the stored cutoff is 0 or more.
     */
    public static void removeLastAccessedTimes() {
        ContentValues values = new ContentValues();
        values.put("LocalLastAccessed", 0L);
        updateResourceRefData("removeProperty", "albums", values, null, null);
    }
    
    /**
     * This class only ever sets IsLoaded to true. The false value comes from
     * convertResourceToReference.
     */
    public static void updateIsLoaded(SmugResourceReference aRef) {
        getInstance().updateProperty(aRef, "IsLoaded", true);
    }

    /**
     * Password security wins over the privacy label. Otherwise only "Public" counts, and an album
     * with no Privacy value is treated as public.
     */
    public static boolean isPublic(SmugResourceReference album) {
    	if (isPasswordSecurity(album)) {
    		return false;
    	}
    	String privacy = album.getString("Privacy");
        if (privacy != null) {
        	return (privacy.equals("Public"));
        }
        return true; // not labelled
    }

    /**
     * A null album or a missing Privacy value gives false. Only the exact text "Private" gives
     * true.
     */
    public static boolean isPrivate(SmugResourceReference album) {
        if (album != null) {
        	String privacy = album.getString("Privacy");
            if (privacy != null) {
            	return (privacy.equals("Private"));
            }
        }
        return false; // not labelled
    }
    
    /**
     * A missing Privacy value gives false, and only the exact text "Unlisted" gives true.
     */
    public static boolean isUnlisted(SmugResourceReference album) {
    	String privacy = album.getString("Privacy");
        if (privacy != null) {
        	return (privacy.equals("Unlisted"));
        }
        return false; // not labelled
    }

    /**
     * A null album or a missing CanShare value gives false.
     */
    public static boolean canShare(SmugResourceReference album) {
        if (album != null) {
            Boolean canShare = album.getBoolean("CanShare");
            if (canShare != null) {
                return canShare;
            }
        }
        return false; // not labelled, or, precautionary
    }

    /**
     * A null album or a missing ShowCoverImage value gives false.
     */
    public static boolean coverImageEnabled(SmugResourceReference album) {
        if (album != null) {
            Boolean coverImageEnabled = album.getBoolean("ShowCoverImage");
            if (coverImageEnabled != null) {
                return coverImageEnabled;
            }
        }
        return false; // not labelled
    }

    /**
     * @return boolean indicates gallery style in use allows for specifying cover image or not.
     *   If the style cannot be determined, the fallback default style decides.
     */
    public static boolean galleryStyleSupportsCoverImage(SmugResourceReference album) {
        // The style is looked up in order: the album's own TemplateUri, then the owner's
        // DefaultTemplateUri (found by the album's NickName), then the fallback default style. A
        // null or empty value at any step moves on to the next one.
        if (null == album) {
            return SmugEditCreateNodeActivity.GALLERY_STYLE.FALLBACK_DEFAULT_STYLE.mSupportsCoverImage;
        }
        String templateUri = album.getString("TemplateUri");
        if ((null != templateUri) && !templateUri.isEmpty()) {
            return SmugEditCreateNodeActivity.GALLERY_STYLE.fromApiValue(templateUri).mSupportsCoverImage;
        }
        SmugResourceReference userRef = UserDataMediator.getUserRefBlocking(album.getString("NickName"));
        if (null == userRef) {
            return SmugEditCreateNodeActivity.GALLERY_STYLE.FALLBACK_DEFAULT_STYLE.mSupportsCoverImage;
        }
        String defaultTemplateUri = userRef.getString("DefaultTemplateUri");
        if ((null != defaultTemplateUri) && !defaultTemplateUri.isEmpty()) {
            return SmugEditCreateNodeActivity.GALLERY_STYLE.fromApiValue(defaultTemplateUri).mSupportsCoverImage;
        }
        // Fall back rather than crash.
        return SmugEditCreateNodeActivity.GALLERY_STYLE.FALLBACK_DEFAULT_STYLE.mSupportsCoverImage;
    }

    /**
     * A null album or a missing AllowDownloads value gives false.
     */
    public static boolean allowDownloads(SmugResourceReference album) {
        if (album != null) {
            Boolean allowDownloads = album.getBoolean("AllowDownloads");
            if (allowDownloads != null) {
                return allowDownloads;
            }
        }
        return false; // not labelled, or, precautionary
    }
    
    public static boolean hasDownloadPassword(SmugResourceReference album) {
        // A missing value counts as no download password.
        Boolean hasDownloadPassword = album.getBoolean("HasDownloadPassword");
        boolean hasPassword =
                (hasDownloadPassword != null) &&
                hasDownloadPassword;
        return hasPassword;
    }

    public static boolean isProtected(SmugResourceReference album) {
        Boolean isProtectedValue = album.getBoolean("Protected");
        if (isProtectedValue != null) {
            return isProtectedValue;
        }
        // not labelled; assume protected, so as to prevent access when not known to be authorized.
        return true;
    }

    /**
     * True only for a stored count above zero. A missing count or a count of 0 both give false.
     */
    public static boolean hasImageCount(SmugResourceReference album) {
        Long count = album.getLong("ImageCount");
        if ((count != null) &&
                (count > 0)) {
            return true;
        }

        return false;
    }

    /**
     * True when offline storage has been requested but is not finished, which is the same rule as
     * the SQL in getPendingOfflineAlbumRefs.
     */
    public static boolean isPendingOffline(SmugResourceReference album) {
        return (album != null &&
                album.getBoolean("LocalMakeOffline") &&
                !album.getBoolean("LocalIsOffline")
                );
    }

    /**
     * If more than one row matches, a fatal error is logged and the first row is still returned.
     * No match returns null.
     */
    public static SmugResourceReference getAlbumRef(int id) {
        List<SmugResourceReference> album = getAlbumRefs("_id = " + id, null);
        if (album.size() == 1) {
            return album.get(0);
        } else if (album.size() > 1) {
            SmugLog.logFatal("Error getAlbumRef returned " + album.size() + " results for " + id);
            return album.get(0);
        } else {
            return null;
        }
    }
    
    /**
     * The Uri is quoted with escapeSql before it goes into the clause. A single match is returned;
     * duplicates are logged as fatal and the first one is returned; no match returns null.
     */
    public static SmugResourceReference getAlbumRef(String uri) {
        List<SmugResourceReference> album = getAlbumRefs("Uri = '" + escapeSql(uri) + "'", null);
        if (album.size() == 1) {
            return album.get(0);
        } else if (album.size() > 1) {
            SmugLog.logFatal("Error getAlbumRef returned " + album.size() + " results for " + uri);
            return album.get(0);
        } else {
            return null;
        }
    }

    /**
     * Returns every album stored for one account across all folders, with no ORDER BY.
     */
    public static List<SmugResourceReference> getAllAlbumRefs(String nickname) {
        return getAlbumRefs("NickName = \'" + escapeSql(nickname) + "\'", null);
    }

    /**
     * A non-negative folderId is matched on FolderId alone. A negative one, such as
     * GRANTED_ALBUM_FOLDER_ID, also requires the nickname. For example, (nick "abc", -2) gives
     * "FolderId = -2 AND NickName = 'abc'". Results are ordered by SequenceInParent.
     */
    public static List<SmugResourceReference> getAlbumRefs(String nickName, int folderId) {
        String clause = "FolderId = " + folderId;
        if (folderId < 0) {
            clause = clause + " AND NickName = '" + escapeSql(nickName) + "'";
        }
        return getAlbumRefs(clause, "SequenceInParent");
    }

    public static List<SmugResourceReference> getOfflineAlbumRefs() {
        // Includes albums that are already offline and albums only requested for offline storage,
        // sorted by title ignoring case.
        return getAlbumRefs("LocalMakeOffline = 1 OR LocalIsOffline = 1", "Title COLLATE NOCASE");
    }

    public static List<SmugResourceReference> getRecentAlbumRefs() {
        // The cutoff preference defaults to 0. The LIMIT is added to the ORDER BY text, so at most
        // 30 rows come back, and 29 if the excluded album is among them.
        long cutoff = SmugPreferences.getLong("earliest.recent.album.ms", 0);
        List<SmugResourceReference> recentAlbums = getAlbumRefs("LocalLastAccessed > "+cutoff, "LocalLastAccessed DESC LIMIT 30");

        // keep this album out of the recent list
        recentAlbums.removeIf(res -> "https://api.garnolin.com/api/v2/album/5HVwb2".equals(res.getString("Uri")));

        return recentAlbums;
    }
    
    public static List<SmugResourceReference> getFavoritedAlbumRefs(){
    	return getAlbumRefs("LocalFavorited = 1", "Title COLLATE NOCASE");
    }

    /**
     * Requested but not yet offline, most recently accessed first.
     */
    public static List<SmugResourceReference> getPendingOfflineAlbumRefs() {
        return getAlbumRefs("LocalMakeOffline = 1 AND LocalIsOffline = 0", "LocalLastAccessed DESC");
    }

    /**
     * Like getAlbumRef(String), but the row must also carry GRANTED_ALBUM_FOLDER_ID.
     */
    public static SmugResourceReference getGrantedAlbumRef(String uri) {
        String clause = "Uri = '" + escapeSql(uri) + "' AND FolderId = " + GRANTED_ALBUM_FOLDER_ID;
        List<SmugResourceReference> album = getAlbumRefs(clause, null);
        if (album.size() == 1) {
            return album.get(0);
        } else if (album.size() > 1) {
            SmugLog.logFatal("Error getAlbumRef returned " + album.size() + " results for " + uri);
            return album.get(0);
        } else {
            return null;
        }
    }

    /**
     * Granted albums of every account, sorted by owner nickname ignoring case.
     */
    public static List<SmugResourceReference> getGrantedAlbumRefs() {
        String clause = "FolderId = " + GRANTED_ALBUM_FOLDER_ID;
        return getAlbumRefs(clause, "NickName COLLATE NOCASE");
    }

    /**
     * Uses the raw-query form of getResourceRefsFromDb with the title bound as a parameter. There
     * is no NickName filter, so matching albums of all stored accounts are returned.
     */
    public static List<SmugResourceReference> getAlbumsByTitle(String title) {
        String query = "SELECT " + String.join(",", SELECT_COLUMNS) + " FROM albums WHERE Title = ?";
        List<SmugResourceReference> albums = getResourceRefsFromDb(query, new String[]{title}, new SingleResourceRefFromCursor() {
            @Override
            public SmugResourceReference constructResourceRef(Cursor cursor) {
                return resourceReferenceFromCursor(cursor);
            }
        });
        return albums;
    }

    public static List<SmugResourceReference> getAlbumsByTitle(int folderId, String title) {
        // The title is bound as a parameter, and folderId is concatenated as an integer.
        String query = "SELECT " + String.join(",", SELECT_COLUMNS) + " FROM albums WHERE Title = ? AND FolderId = " + folderId;
        List<SmugResourceReference> albums = getResourceRefsFromDb(query, new String[]{title}, new SingleResourceRefFromCursor() {
            @Override
            public SmugResourceReference constructResourceRef(Cursor cursor) {
                return resourceReferenceFromCursor(cursor);
            }
        });
        return albums;
    }

    /**
     * Walks up from parent through each FolderId with FolderDataMediator.getFolderRef, and returns
     * the first reference with password security. When the walk reaches a FolderId of -1 or lower,
     * or parent is null, it checks the account's user reference instead. For example: an album in
     * folder 7, then folder 7 with FolderId -1, then the user; it returns null if none of them is
     * password-secured.
     */
    public static SmugResourceReference getPasswordedParent(String nickName, SmugResourceReference parent) {
        if (parent != null) {
            if (isPasswordSecurity(parent)) {
                return parent;
            } else {
                int folderId = parent.getInt("FolderId");
                if (folderId > -1) {
                    SmugResourceReference folder = FolderDataMediator.getFolderRef(folderId);
                    return getPasswordedParent(nickName, folder);
                } else {
                    // top level: check the user
                    return getPasswordedParent(nickName, null);
                }
            }
        } else {
            SmugResourceReference user = UserDataMediator.getUserRefBlocking(nickName);
            if ((user != null && isPasswordSecurity(user))) {
                return user;
            } else {
                return null;
            }
        }
    }

    /**
     * Resets SequenceInParent to 0 before moving the album, as two separate column writes.
     */
    public static void updateParent(SmugResourceReference aAlbum, int newParentFolderId) {
        getInstance().updateProperty( aAlbum, "SequenceInParent", 0);
        getInstance().updateProperty( aAlbum, "FolderId", newParentFolderId);
    }

    /**
     * Each offline or pending album gets size 0 and LocalIsOffline=false, then
     * updatePendingOffline(ref, false) sets LocalMakeOffline=1. As a result, every one of these
     * albums shows up again in getPendingOfflineAlbumRefs.
     */
    public static void downloadOfflineAgainAfterStorageDeleted() {
        List<SmugResourceReference> refs = AlbumDataMediator.getOfflineAlbumRefs();
        for (SmugResourceReference ref : refs) {
            AlbumDataMediator.updateOfflinedSize(ref, 0l);
            AlbumDataMediator.getInstance().updateProperty(ref, "LocalIsOffline", false);
            AlbumDataMediator.updatePendingOffline(ref, false);
        }
    }

    /**
     * Moves every album row of the old nickname to the new one, using the inherited table-level
     * updateProperty.
     */
    public void updateNickname(String oldNickname, String newNickname) {
        updateProperty("albums", "NickName = '" + escapeSql(oldNickname) + "'", "NickName", newNickname);
    }

    /**
     * Per-reference column updates always target the albums table. The static helpers above rely
     * on this through getInstance().
     */
    @Override
    public void updateProperty(SmugResourceReference aAlbum, String property, Object value) {
        updateProperty("albums", aAlbum, property, value);
    }

    @Override
    public void removeProperty(SmugResourceReference aAlbum, String property) {
        removeProperty("albums", aAlbum, property);
    }

    /**
     * Clears favorites, offline state, offlined size and last-access time for one account's rows.
     * LocalPassword and LocalCachedSize are not changed. Errors are logged and not rethrown.
     */
    public static void resetNickname(String nickname) {
        try {
            ContentValues values = new ContentValues();
            values.put("LocalFavorited", false);
            values.put("LocalMakeOffline", false);
            values.put("LocalIsOffline", false);
            values.put("LocalOfflinedSize", 0l);
            values.put("LocalLastAccessed", 0L);

            updateResourceRefData("resetNickname", "albums", values, "NickName = '" + escapeSql(nickname) + "'", null);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    /**
     * Returns the Title column of every row for the nickname, in no set order. On an exception,
     * the titles read so far are returned and the error is logged.
     */
    public static List<String> getAlbumTitles(String nickName) {
        List<String> titles = new ArrayList<String>();
        Cursor c = null;
        SupportSQLiteDatabase db = null;
        try{
            db = getDbInstance();
            String query = "SELECT Title FROM albums WHERE NickName = '" + escapeSql(nickName) + "'";
            c = db.query(query);
            if (c != null && c.moveToFirst()) {
                do {
                    titles.add(c.getString(0));
                } while (c.moveToNext());
            }
        } catch (Throwable t) {
            SmugLog.log(t);
        } finally{
            if(c!=null) c.close();
            if(db!=null && db.inTransaction()){
                db.endTransaction();
            }
        }
        return titles;
    }

    // doubles single quotes so the value can sit inside a quoted SQL literal
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }



}
