/*
 * Keeps folders in the local folders table and converts between API folder resources, table rows
 * and SmugResourceReference objects. convertResourceToReference fills a reference from the
 * server's JSON with the local flags cleared. addFolderRef writes it as a new row and stores the
 * row id on it. The getters read rows back through SELECT_COLUMNS and resourceReferenceFromCursor.
 * Each row points at its parent through FolderId, so listing, granted lookups and listener
 * notifications all key on it. Changes to the offline, favorite and password state notify the
 * listeners of the parent folder.
 */
package com.garnolin.android.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.garnolin.android.utils.SmugCryptoUtils;
import com.garnolin.android.utils.SmugLog;
import com.garnolin.api.APIResource;
import com.garnolin.api.endpoints.EndpointNames;
import com.garnolin.api.resource.Resource;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Local store of folders (the folders table). FolderId is the row id of the parent folder: -1 for
 * the user's top level, -2 for a folder granted to the signed-in user and -3 for the root folder
 * of a user who granted their whole site.
 */
public class FolderDataMediator extends SMDataMediator {
    /**
     * FolderId of a shared folder granted to the signed-in user.
     */
    public static final int GRANTED_FOLDER_ID = -2;
    /**
     * FolderId of another user's root folder, granted as a whole.
     */
    public static final int GRANTED_ROOT_FOLDER_ID = -3;

    /**
     * One shared instance. The static helpers below use it for property updates.
     */
    private static final FolderDataMediator sInstance = new FolderDataMediator();

    public static FolderDataMediator getInstance() {
        return sInstance;
    }

    protected FolderDataMediator() {
    }

    /**
     * These columns go to the base class through getCompareColumns. Local-only columns such as
     * LocalFavorited are not among them.
     */
    static final String[] COMPARE_COLUMNS = new String[]{"WebUri", "NodeID", "FolderByID",
            "Name", "Description", "Keywords", "Privacy", "UrlPath", "SecurityType",
            "PasswordHint", "HighlightImage", "SequenceInParent", "SortDirection", "SortMethod"
    };

    @Override
    public String[] getCompareColumns() {
        return COMPARE_COLUMNS;
    }

    /**
     * Positional contract with resourceReferenceFromCursor.
     */
    public static final String[] SELECT_COLUMNS = new String[]{"_id", "Uri", "WebUri", "NodeID",
            "FolderByID", "Name", "Description", "Keywords", "Privacy", "UrlPath", "SecurityType",
            "PasswordHint", "HighlightImage", "SequenceInParent", "SortDirection", "SortMethod",
            "GrantedToNickname", "UserProfileDisplayName", "UnlockUri", "LocalFavorited",
            "LocalMakeOffline", "LocalIsOffline", "LocalPassword", "IsLoaded", "NickName", "FolderId"
    };

    /**
     * The select list is built from SELECT_COLUMNS, so each column's position there is the index
     * that resourceReferenceFromCursor reads. Adding or moving a column means changing both.
     */
    private static final String SELECT_FROM = "SELECT " + TextUtils.join(",", SELECT_COLUMNS) + " FROM folders";

    /**
     * Builds a Folder reference from the API resource. Local state starts cleared.
     */
    @Override
    public SmugResourceReference convertResourceToReference(Resource resource) {
        // Only Folder resources carry these fields, so any other type is rejected before the base
        // conversion runs.
        if (resource.getResourceType() != Resource.Type.Folder) {
            throw new IllegalArgumentException("FolderDataMediator convertResourceToReference requires Folder resource type");
        }
        // The base class fills the common fields. The cast below throws for a Folder resource that
        // is not an APIResource.
        SmugResourceReference fRef = super.convertResourceToReference(resource);
        JSONObject data = ((APIResource) resource).getDataJson();
        // optString with a null fallback keeps a missing field null instead of an empty string.
        fRef.putString("WebUri", data.optString("WebUri", null));
        fRef.putString("NodeID", data.optString("NodeID", null));
        fRef.putString("SecurityType", resource.get("SecurityType"));
        // A ResponseLevel of Password overrides SecurityType, so such a folder is always stored as
        // password protected.
        if ("Password".equals(resource.get("ResponseLevel"))) {
            fRef.putString("SecurityType", "Password");
        }
        JSONObject uris = data.optJSONObject("Uris");
        if (uris != null) {
            try {
                fRef.putString("FolderByID", uriOf(uris.opt(EndpointNames.FolderByID.toString())));
                fRef.putString("UnlockUri", uriOf(uris.opt(EndpointNames.UnlockFolder.toString())));
                // HighlightImage comes either expanded, whose Image.Uri is stored, or as a plain
                // string stored as is.
                Object highlightImage = uris.opt("HighlightImage");
                if (highlightImage instanceof JSONObject) {
                    JSONObject image = ((JSONObject) highlightImage).optJSONObject("Image");
                    if (image != null) {
                        fRef.putString("HighlightImage", image.optString("Uri"));
                    }
                } else if (highlightImage instanceof String) {
                    fRef.putString("HighlightImage", (String) highlightImage);
                }
                JSONObject userProfile = uris.optJSONObject("UserProfile");
                // Without a UserProfile entry, the profile is looked up in the expanded User at
                // User.Uris.UserProfile. getJSONObject throws when a level is missing, which ends
                // the Uris block through the catch.
                if (userProfile == null && uris.has("User")) {
                    JSONObject user = uris.getJSONObject("User").getJSONObject("User");
                    userProfile = user.getJSONObject("Uris").optJSONObject("UserProfile");
                }
                // A display name comes only from an expanded profile, one holding a UserProfile
                // object, and only when usableNameFromUserProfile returns one.
                if (userProfile != null && userProfile.has("UserProfile")) {
                    String usableName = usableNameFromUserProfile(userProfile.getJSONObject("UserProfile"));
                    if (usableName != null) {
                        fRef.putString("UserProfileDisplayName", usableName);
                    }
                }
            } catch (JSONException e) {
                // A JSON error skips the remaining Uris entries, but the plain fields below are
                // still filled.
                SmugLog.log(e);
            }
        }
        fRef.putString("Name", data.optString("Name", null));
        fRef.putString("Description", data.optString("Description", null));
        fRef.putString("Keywords", data.optString("Keywords", null));
        fRef.putString("Privacy", data.optString("Privacy", null));
        fRef.putString("UrlPath", data.optString("UrlPath", null));
        fRef.putString("PasswordHint", data.optString("PasswordHint", null));
        fRef.putString("SortDirection", data.optString("SortDirection", null));
        fRef.putString("SortMethod", data.optString("SortMethod", null));

        // A fresh reference starts with every local flag cleared and no stored password, because
        // these are device state that the server does not send.
        fRef.putBoolean("LocalFavorited", false);
        fRef.putBoolean("LocalMakeOffline", false);
        fRef.putBoolean("LocalIsOffline", false);
        fRef.putString("LocalPassword", null);
        fRef.putBoolean("IsLoaded", false);
        return fRef;
    }

    // A Uris entry is either {"Uri": ...} or the URI string itself.
    private static String uriOf(Object entry) {
        if (entry instanceof JSONObject) {
            return ((JSONObject) entry).optString("Uri", null);
        }
        return entry instanceof String ? (String) entry : null;
    }

    private static SmugResourceReference resourceReferenceFromCursor(Cursor cursor) {
        // Indexes follow SELECT_COLUMNS. Integer flags read as true only when exactly 1, which is
        // the value addFolderRef's Boolean values are stored as.
        SmugResourceReference fRef = new SmugResourceReference(Resource.Type.Folder, cursor.getInt(0));
        fRef.putString("Uri", cursor.getString(1));
        fRef.putString("WebUri", cursor.getString(2));
        fRef.putString("NodeID", cursor.getString(3));
        fRef.putString("FolderByID", cursor.getString(4));
        fRef.putString("Name", cursor.getString(5));
        fRef.putString("Description", cursor.getString(6));
        fRef.putString("Keywords", cursor.getString(7));
        fRef.putString("Privacy", cursor.getString(8));
        fRef.putString("UrlPath", cursor.getString(9));
        fRef.putString("SecurityType", cursor.getString(10));
        fRef.putString("PasswordHint", cursor.getString(11));
        fRef.putString("HighlightImage", cursor.getString(12));
        fRef.putInt("SequenceInParent", (int) cursor.getLong(13));
        fRef.putString("SortDirection", cursor.getString(14));
        fRef.putString("SortMethod", cursor.getString(15));
        fRef.putString("GrantedToNickname", cursor.getString(16));
        fRef.putString("UserProfileDisplayName", cursor.getString(17));
        fRef.putString("UnlockUri", cursor.getString(18));
        fRef.putBoolean("LocalFavorited", cursor.getLong(19) == 1);
        fRef.putBoolean("LocalMakeOffline", cursor.getLong(20) == 1);
        fRef.putBoolean("LocalIsOffline", cursor.getLong(21) == 1);
        fRef.putString("LocalPassword", cursor.getString(22));
        fRef.putBoolean("IsLoaded", cursor.getLong(23) == 1);
        fRef.putString("NickName", cursor.getString(24));
        fRef.putInt("FolderId", (int) cursor.getLong(25));
        return fRef;
    }

    /**
     * Runs SELECT_FROM with the where clause (placeholders bound to args) and order.
     */
    private static List<SmugResourceReference> getFolderRefs(String where, String[] args, String orderBy) {
        // Only the where text is pasted into the query, and values go through the args
        // placeholders. A null orderBy leaves the rows in the database's order.
        String query = SELECT_FROM + " WHERE " + where + (orderBy != null ? " ORDER BY " + orderBy : "");
        return getResourceRefsFromDb(query, args, new SingleResourceRefFromCursor() {
            @Override
            public SmugResourceReference constructResourceRef(Cursor cursor) {
                return resourceReferenceFromCursor(cursor);
            }
        });
    }

    private static SmugResourceReference firstFolderRef(List<SmugResourceReference> folders, Object lookup) {
        // More than one row for an id or Uri is logged as fatal, yet the first row is still
        // returned. No row gives null.
        if (folders.size() > 1) {
            SmugLog.logFatal("Error getFolderRef returned " + folders.size() + " results for " + lookup);
        }
        return folders.isEmpty() ? null : folders.get(0);
    }

    /**
     * Looks a folder up by its row id, passed as a bound string argument.
     */
    public static SmugResourceReference getFolderRef(int id) {
        return firstFolderRef(getFolderRefs("_id = ?", new String[]{String.valueOf(id)}, null), id);
    }

    public static SmugResourceReference getFolderRef(String uri) {
        // A null Uri gives null without a query.
        if (uri == null) return null;
        return firstFolderRef(getFolderRefs("Uri = ?", new String[]{uri}, null), uri);
    }

    /**
     * The folders under the parent row, in their order there. Negative parent ids (the top level
     * and the granted groups) are shared by all users, so they are also filtered by NickName.
     */
    public static List<SmugResourceReference> getFolderRefs(String nickName, int folderId) {
        // Example: folderId -1 with nickName "a" lists only that user's top-level folders. A
        // positive folderId is a row id, already unique, so the nickname is not needed.
        if (folderId < 0) {
            return getFolderRefs("FolderId = ? AND NickName = ?",
                    new String[]{String.valueOf(folderId), nickName}, "SequenceInParent");
        }
        return getFolderRefs("FolderId = ?", new String[]{String.valueOf(folderId)}, "SequenceInParent");
    }

    /**
     * Every folder granted to the signed-in user, shared folders and granted root folders alike,
     * ordered by owner.
     */
    public static List<SmugResourceReference> getGrantedFolderRefs() {
        // Both granted kinds are fetched in one query, and COLLATE NOCASE orders owners without
        // regard to letter case.
        return getFolderRefs("FolderId IN (?, ?)",
                new String[]{String.valueOf(GRANTED_FOLDER_ID), String.valueOf(GRANTED_ROOT_FOLDER_ID)},
                "NickName COLLATE NOCASE");
    }

    /**
     * The locally stored granted copy of the folder with this Uri, or null.
     */
    public static SmugResourceReference getGrantedFolderRef(String uri) {
        if (uri == null) return null;
        // The FolderId filter keeps a row with the same Uri under any other parent from matching.
        return firstFolderRef(getFolderRefs("Uri = ? AND FolderId IN (?, ?)",
                new String[]{uri, String.valueOf(GRANTED_FOLDER_ID), String.valueOf(GRANTED_ROOT_FOLDER_ID)}, null), uri);
    }

    /**
     * The granted root folder of the user whose API URI is given ("/api/v2/user/nick", absolute
     * or not); a user's root folder lives at "/api/v2/folder/user/nick". Null when that user has
     * not granted their site.
     */
    public static SmugResourceReference getGrantedUserFolderRef(String userUri) {
        // A null input, or a URI without "/user/", gives null without a query.
        if (userUri == null) return null;
        int index = userUri.indexOf("/user/");
        if (index < 0) return null;
        // Example: "/api/v2/user/nick" has "/user/" at index 7, giving "/api/v2" + "/folder" +
        // "/user/nick" = "/api/v2/folder/user/nick". An absolute address keeps its host prefix the
        // same way. Only the first "/user/" is used.
        String folderUri = userUri.substring(0, index) + "/folder" + userUri.substring(index);
        return firstFolderRef(getFolderRefs("Uri = ? AND FolderId = ?",
                new String[]{folderUri, String.valueOf(GRANTED_ROOT_FOLDER_ID)}, null), folderUri);
    }

    /**
     * Whether the folder is another user's root folder granted as a whole.
     */
    public static boolean isGrantedRootFolder(SmugResourceReference folder) {
        if (folder == null) return false;
        Integer folderId = folder.getInt("FolderId");
        // The null check matters because comparing a null Integer with the int constant would
        // unbox it and throw.
        return folderId != null && folderId == GRANTED_ROOT_FOLDER_ID;
    }

    @Override
    public void addReference(SmugResourceReference reference) {
        addFolderRef(reference);
    }

    @Override
    public void addReferences(List<SmugResourceReference> references) {
        // Batch and single inserts share the per-row addFolderRef, so both store the new row id on
        // each reference.
        writeResourceRefsToDb("addFolderRefs", references, new SingleResourceRefInserter() {
            @Override
            public int addSingleRef(SupportSQLiteDatabase db, SmugResourceReference fRef) {
                return addFolderRef(db, fRef);
            }
        });
    }

    /**
     * Single insert through writeResourceRefToDb. Returns the new row id.
     */
    public static int addFolderRef(SmugResourceReference fRef) {
        return writeResourceRefToDb("addFolderRef", fRef, new SingleResourceRefInserter() {
            @Override
            public int addSingleRef(SupportSQLiteDatabase db, SmugResourceReference ref) {
                return addFolderRef(db, ref);
            }
        });
    }

    /**
     * Inserts the row and stores its new row id on the reference.
     */
    private static int addFolderRef(SupportSQLiteDatabase db, SmugResourceReference fRef) {
        ContentValues values = new ContentValues();
        values.put("Uri", fRef.getString("Uri"));
        values.put("WebUri", fRef.getString("WebUri"));
        values.put("NodeID", fRef.getString("NodeID"));
        values.put("FolderByID", fRef.getString("FolderByID"));
        values.put("Name", fRef.getString("Name"));
        values.put("Description", fRef.getString("Description"));
        values.put("Keywords", fRef.getString("Keywords"));
        values.put("Privacy", fRef.getString("Privacy"));
        values.put("UrlPath", fRef.getString("UrlPath"));
        values.put("SecurityType", fRef.getString("SecurityType"));
        values.put("PasswordHint", fRef.getString("PasswordHint"));
        values.put("HighlightImage", fRef.getString("HighlightImage"));
        values.put("SequenceInParent", fRef.getInt("SequenceInParent"));
        values.put("SortDirection", fRef.getString("SortDirection"));
        values.put("SortMethod", fRef.getString("SortMethod"));
        values.put("GrantedToNickname", fRef.getString("GrantedToNickname"));
        values.put("UserProfileDisplayName", fRef.getString("UserProfileDisplayName"));
        values.put("UnlockUri", fRef.getString("UnlockUri"));
        values.put("LocalFavorited", fRef.getBoolean("LocalFavorited"));
        values.put("LocalMakeOffline", fRef.getBoolean("LocalMakeOffline"));
        values.put("LocalIsOffline", fRef.getBoolean("LocalIsOffline"));
        values.put("LocalPassword", fRef.getString("LocalPassword"));
        values.put("IsLoaded", fRef.getBoolean("IsLoaded"));
        values.put("NickName", fRef.getString("NickName"));
        values.put("FolderId", fRef.getInt("FolderId"));
        values.put("NodeData", fRef.getInt("NodeData"));
        // Inserted with no conflict algorithm. The returned row id becomes the reference's id,
        // which removeReference and the updates match against _id.
        int newId = (int) db.insert("folders", SQLiteDatabase.CONFLICT_NONE, values);
        fRef.setId(newId);
        return newId;
    }

    @Override
    public void removeReference(SmugResourceReference reference) {
        // Removes only this one row. The reference's id must be the one the insert stored for the
        // delete to match.
        deleteResourceRefsFromDb("removeFolderRef", "folders", "_id = ?",
                new String[]{String.valueOf(reference.getId())});
    }

    /**
     * Offline here means the folder's content is kept on the device. Setting or clearing it ends
     * any pending request.
     */
    public static void updateOffline(SmugResourceReference fRef, boolean remove) {
        try {
            ContentValues values = new ContentValues();
            // remove true clears LocalIsOffline and false sets it. LocalMakeOffline is cleared
            // either way, and the reference is changed along with the row so both agree.
            values.put("LocalIsOffline", !remove);
            values.put("LocalMakeOffline", false);
            fRef.putBoolean("LocalIsOffline", !remove);
            fRef.putBoolean("LocalMakeOffline", false);
            updateResourceRefData("updateOffline", "folders", values, "_id = ?",
                    new String[]{String.valueOf(fRef.getId())});
            // Listeners registered for the parent folder id receive the changed reference.
            notifyParentListeners(fRef);
        } catch (Throwable t) {
            // Any failure, in the database or the listeners, is logged rather than thrown, so the
            // reference may already hold the new flags.
            SmugLog.log(t);
        }
    }

    /**
     * Whether the folder is kept offline or was asked to be.
     */
    public static boolean isOfflined(SmugResourceReference fRef) {
        // Boolean.TRUE.equals treats a missing flag as false, and a null reference never counts as
        // offline.
        return fRef != null && (Boolean.TRUE.equals(fRef.getBoolean("LocalIsOffline"))
                || Boolean.TRUE.equals(fRef.getBoolean("LocalMakeOffline")));
    }

    /**
     * The favorite flag changes through updateProperty on the folders table, and then the parent's
     * listeners receive the reference.
     */
    public static void updateFavorite(SmugResourceReference fRef, boolean favorite) {
        getInstance().updateProperty(fRef, "LocalFavorited", favorite);
        notifyParentListeners(fRef);
    }

    /**
     * Stores only the encoded form of the password.
     */
    public static void updatePassword(SmugResourceReference fRef, String password) {
        getInstance().updateProperty(fRef, "LocalPassword", SmugCryptoUtils.encodeLocalPassword(password));
        notifyParentListeners(fRef);
    }

    private static void notifyParentListeners(SmugResourceReference fRef) {
        Integer folderId = fRef.getInt("FolderId");
        // A reference without FolderId notifies nobody. Negative ids notify the listeners of the
        // top-level or granted groups.
        if (folderId != null) {
            SMDataMediator.notifyReferenceListeners(Resource.Type.Folder, folderId, fRef);
        }
    }

    @Override
    public void updateProperty(SmugResourceReference fRef, String property, Object value) {
        // Every property write of this mediator goes to the folders table through the base class.
        updateProperty("folders", fRef, property, value);
    }

    @Override
    public void removeProperty(SmugResourceReference fRef, String property) {
        removeProperty("folders", fRef, property);
    }
}
