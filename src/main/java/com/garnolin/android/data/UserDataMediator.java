/*
 * Stores User references in the users table and converts API user resources into them, building on
 * the SMDataMediator base helpers. convertResourceToReference reads the resource JSON and its
 * expanded Uris. addUserRef replaces any row with the same NickName by deleting it and inserting a
 * new one, carrying over the stored password. Reads select SELECT_COLUMNS and rebuild each
 * reference by column position. Static helpers do most of the work, and the instance overrides
 * route the base class's generic calls to them through the singleton.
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
import com.garnolin.api.resource.Resource;

import java.util.List;

import org.json.JSONObject;

/**
 * Local store of users (the users table): the signed-in user and the users they follow
 * (LocalFavorited), one row per NickName.
 */
public class UserDataMediator extends SMDataMediator {

    /**
     * The single instance that getInstance returns; the protected constructor means that, outside
     * the package, only subclasses can create more.
     */
    private static final UserDataMediator sInstance = new UserDataMediator();

    public static UserDataMediator getInstance() {
        return sInstance;
    }

    protected UserDataMediator() {
    }

    /**
     * The columns returned to the base class through getCompareColumns; local-state columns such
     * as LocalFavorited and LocalPassword are not among them.
     */
    static final String[] COMPARE_COLUMNS = new String[]{"WebUri", "Name", "Plan", "SecurityType",
            "ViewPassHint", "RefTag", "CoverImage", "HighlightImage", "UserProfileDisplayName",
            "Email", "DefaultTemplateUri"
    };

    @Override
    public String[] getCompareColumns() {
        return COMPARE_COLUMNS;
    }

    /**
     * Positional contract with resourceReferenceFromCursor.
     */
    public static final String[] SELECT_COLUMNS = new String[]{"_id", "Uri", "WebUri", "NickName",
            "Name", "Plan", "SecurityType", "ViewPassHint", "RefTag", "CoverImage", "HighlightImage",
            "UserProfileDisplayName", "LocalFavorited", "LocalPassword", "LocalMakeOffline",
            "LocalIsOffline", "Email", "DefaultTemplateUri"
    };

    /**
     * Built once from SELECT_COLUMNS; getUserRefs appends the WHERE clause and an optional ORDER
     * BY.
     */
    private static final String SELECT_FROM = "SELECT " + TextUtils.join(",", SELECT_COLUMNS) + " FROM users";

    /**
     * Builds a User reference from the API resource (the user filter and expansions of
     * SmugUserOperations). Local state starts cleared.
     */
    @Override
    public SmugResourceReference convertResourceToReference(Resource resource) {
        // The base conversion runs first, and the fields below are added to its reference.
        SmugResourceReference uRef = super.convertResourceToReference(resource);
        // The cast assumes an APIResource; any other Resource type throws ClassCastException.
        JSONObject data = ((APIResource) resource).getDataJson();
        uRef.putString("WebUri", data.optString("WebUri", null));
        uRef.putString("NickName", data.optString("NickName", null));
        uRef.putString("Name", data.optString("Name", null));
        uRef.putString("Plan", data.optString("Plan", null));
        uRef.putString("ViewPassHint", data.optString("ViewPassHint", null));
        uRef.putString("RefTag", data.optString("RefTag", null));
        uRef.putString("Email", data.optString("Email", null));
        uRef.putString("SecurityType", data.optString("SecurityType", null));
        // A Password response level overrides the SecurityType read above.
        if ("Password".equals(data.optString("ResponseLevel"))) {
            uRef.putString("SecurityType", "Password");
        }
        JSONObject uris = data.optJSONObject("Uris");
        if (uris != null) {
            // The user's BioImage goes into the HighlightImage column.
            uRef.putString("HighlightImage", imageUriOf(uris.opt("BioImage"), "BioImage"));
            uRef.putString("CoverImage", imageUriOf(uris.opt("CoverImage"), "CoverImage"));
            JSONObject userProfile = uris.optJSONObject("UserProfile");
            // Only an expanded UserProfile, meaning an object that holds a UserProfile object,
            // yields a display name; a bare link leaves the field unset.
            if (userProfile != null && userProfile.optJSONObject("UserProfile") != null) {
                uRef.putString("UserProfileDisplayName",
                        usableNameFromUserProfile(userProfile.optJSONObject("UserProfile")));
            }
            JSONObject siteSettings = uris.optJSONObject("SiteSettings");
            if (siteSettings != null && siteSettings.optJSONObject("SiteSettings") != null) {
                uRef.putString("DefaultTemplateUri",
                        siteSettings.optJSONObject("SiteSettings").optString("DefaultTemplateUri", null));
            }
        }
        // addReferenceFromResource later restores the followed flag, and addUserRef restores the
        // password from any stored row.
        uRef.putBoolean("LocalFavorited", false);
        uRef.putBoolean("LocalMakeOffline", false);
        uRef.putBoolean("LocalIsOffline", false);
        uRef.putString("LocalPassword", null);
        return uRef;
    }

    /**
     * The image URI of an expanded BioImage or CoverImage entry ({"Uri", locator: {"Uri", "Uris":
     * {"Image"}}}): its Image link when given, else its own Uri. A plain string entry is only the
     * link to the entry, not an image, and gives null.
     */
    private static String imageUriOf(Object entry, String locator) {
        // Example: a "BioImage" entry of {"Uri": "/a", "BioImage": {"Uri": "/b", "Uris": {"Image":
        // "/c"}}} gives "/c"; without the inner Uris it gives "/b", and with no object under the
        // locator it gives null.
        if (!(entry instanceof JSONObject)) {
            return null;
        }
        JSONObject expanded = ((JSONObject) entry).optJSONObject(locator);
        if (expanded == null) {
            return null;
        }
        JSONObject expandedUris = expanded.optJSONObject("Uris");
        // The Image link may be an expanded object, whose Uri is used, or a plain string.
        if (expandedUris != null) {
            Object image = expandedUris.opt("Image");
            if (image instanceof JSONObject) {
                return ((JSONObject) image).optString("Uri", null);
            } else if (image instanceof String) {
                return (String) image;
            }
        }
        return expanded.optString("Uri", null);
    }

    /**
     * Reads by position, so indexes 0 to 17 must follow SELECT_COLUMNS order.
     */
    private static SmugResourceReference resourceReferenceFromCursor(Cursor cursor) {
        SmugResourceReference uRef = new SmugResourceReference(Resource.Type.User, cursor.getInt(0));
        uRef.putString("Uri", cursor.getString(1));
        uRef.putString("WebUri", cursor.getString(2));
        uRef.putString("NickName", cursor.getString(3));
        uRef.putString("Name", cursor.getString(4));
        uRef.putString("Plan", cursor.getString(5));
        uRef.putString("SecurityType", cursor.getString(6));
        uRef.putString("ViewPassHint", cursor.getString(7));
        uRef.putString("RefTag", cursor.getString(8));
        uRef.putString("CoverImage", cursor.getString(9));
        uRef.putString("HighlightImage", cursor.getString(10));
        uRef.putString("UserProfileDisplayName", cursor.getString(11));
        // Only a stored 1 reads as true.
        uRef.putBoolean("LocalFavorited", cursor.getLong(12) == 1);
        uRef.putString("LocalPassword", cursor.getString(13));
        uRef.putBoolean("LocalMakeOffline", cursor.getLong(14) == 1);
        uRef.putBoolean("LocalIsOffline", cursor.getLong(15) == 1);
        uRef.putString("Email", cursor.getString(16));
        uRef.putString("DefaultTemplateUri", cursor.getString(17));
        return uRef;
    }

    private static List<SmugResourceReference> getUserRefs(String where, String[] args, String orderBy) {
        // Only args are bound; where and orderBy are pasted into the SQL, and every caller here
        // passes a where clause.
        String query = SELECT_FROM + " WHERE " + where + (orderBy != null ? " ORDER BY " + orderBy : "");
        return getResourceRefsFromDb(query, args, new SingleResourceRefFromCursor() {
            @Override
            public SmugResourceReference constructResourceRef(Cursor cursor) {
                return resourceReferenceFromCursor(cursor);
            }
        });
    }

    /**
     * The stored user with this NickName, or null.
     */
    public static SmugResourceReference getUserRef(String nickName) {
        if (nickName == null) return null;
        // Matches NickName exactly under SQLite's default case-sensitive comparison; if several
        // rows match, the first one returned is used.
        List<SmugResourceReference> users = getUserRefs("NickName = ?", new String[]{nickName}, null);
        return users.isEmpty() ? null : users.get(0);
    }

    /**
     * The stored user with this row id, or null.
     */
    public static SmugResourceReference getUserRef(int id) {
        List<SmugResourceReference> users = getUserRefs("_id = ?", new String[]{String.valueOf(id)}, null);
        // The id is bound as text, and the integer affinity of _id lets it match the stored
        // number.
        return users.isEmpty() ? null : users.get(0);
    }

    /**
     * Same as getUserRef(nickName); the name warns that it reads the database on the calling
     * thread.
     */
    public static SmugResourceReference getUserRefBlocking(String nickName) {
        return getUserRef(nickName);
    }

    /**
     * The users the signed-in user follows, by NickName.
     */
    public static List<SmugResourceReference> getFollowedUserRefs() {
        // COLLATE NOCASE sorts the names without regard to ASCII case.
        return getUserRefs("LocalFavorited = ?", new String[]{"1"}, "NickName COLLATE NOCASE");
    }

    /**
     * The name shown for a user: the profile's display name, else the full name, else the
     * NickName. Null for a null user.
     */
    public static String getUserName(SmugResourceReference user) {
        if (user == null) return null;
        String name = user.getString("UserProfileDisplayName");
        // TextUtils.isEmpty treats null and "" alike, so an empty display name falls through to
        // the next choice.
        if (TextUtils.isEmpty(name)) {
            name = user.getString("Name");
        }
        if (TextUtils.isEmpty(name)) {
            name = user.getString("NickName");
        }
        return name;
    }

    /**
     * Stores the user, followed or not, replacing an earlier row of the same NickName but keeping
     * its local password. Returns the row id, or -1 on failure.
     */
    public static int addUserRef(SmugResourceReference uRef, boolean followed) {
        // The passed reference is changed: its followed flag here, and its password and id below.
        uRef.putBoolean("LocalFavorited", followed);
        SmugResourceReference existing = getUserRef(uRef.getString("NickName"));
        if (existing != null) {
            // A password already on the new reference takes precedence over the stored one.
            if (uRef.getString("LocalPassword") == null) {
                uRef.putString("LocalPassword", existing.getString("LocalPassword"));
            }
            // The old row is deleted before the insert, so the user's _id changes with every add,
            // and an id read before the call no longer matches a row.
            deleteResourceRefsFromDb("addUserRef", "users", "_id = ?",
                    new String[]{String.valueOf(existing.getId())});
        }
        int id = writeResourceRefToDb("addUserRef", uRef, new SingleResourceRefInserter() {
            @Override
            public int addSingleRef(SupportSQLiteDatabase db, SmugResourceReference ref) {
                // Calls the private insert overload below, using the database that
                // writeResourceRefToDb passes in.
                return addUserRef(db, ref);
            }
        });
        return id;
    }

    /**
     * Converts the user resource, stores it under the NickName (keeping whether that user was
     * followed) and returns the stored reference.
     */
    public static SmugResourceReference addReferenceFromResource(String nickName, Resource resource) {
        SmugResourceReference uRef = getInstance().convertResourceToReference(resource);
        // The NickName argument replaces the one from the resource, so the lookup and the stored
        // row both use the caller's name.
        uRef.putString("NickName", nickName);
        SmugResourceReference existing = getUserRef(nickName);
        // A missing row, or a flag that is not TRUE, counts as not followed.
        boolean followed = existing != null && Boolean.TRUE.equals(existing.getBoolean("LocalFavorited"));
        addUserRef(uRef, followed);
        return uRef;
    }

    private static int addUserRef(SupportSQLiteDatabase db, SmugResourceReference uRef) {
        ContentValues values = new ContentValues();
        values.put("Uri", uRef.getString("Uri"));
        values.put("WebUri", uRef.getString("WebUri"));
        values.put("NickName", uRef.getString("NickName"));
        values.put("Name", uRef.getString("Name"));
        values.put("Plan", uRef.getString("Plan"));
        values.put("SecurityType", uRef.getString("SecurityType"));
        values.put("ViewPassHint", uRef.getString("ViewPassHint"));
        values.put("RefTag", uRef.getString("RefTag"));
        values.put("CoverImage", uRef.getString("CoverImage"));
        values.put("HighlightImage", uRef.getString("HighlightImage"));
        values.put("UserProfileDisplayName", uRef.getString("UserProfileDisplayName"));
        values.put("LocalFavorited", uRef.getBoolean("LocalFavorited"));
        values.put("LocalPassword", uRef.getString("LocalPassword"));
        values.put("LocalMakeOffline", uRef.getBoolean("LocalMakeOffline"));
        values.put("LocalIsOffline", uRef.getBoolean("LocalIsOffline"));
        values.put("Email", uRef.getString("Email"));
        values.put("DefaultTemplateUri", uRef.getString("DefaultTemplateUri"));
        // SQLite insert returns -1 on failure, and that value is also set on the reference.
        int newId = (int) db.insert("users", SQLiteDatabase.CONFLICT_NONE, values);
        uRef.setId(newId);
        return newId;
    }

    @Override
    public void addReference(SmugResourceReference reference) {
        // A reference whose LocalFavorited is null or false is stored as not followed.
        addUserRef(reference, Boolean.TRUE.equals(reference.getBoolean("LocalFavorited")));
    }

    @Override
    public void addReferences(List<SmugResourceReference> references) {
        // Each reference goes through addUserRef on its own, so each one runs its own lookup,
        // delete and insert.
        for (SmugResourceReference reference : references) {
            addReference(reference);
        }
    }

    @Override
    public void removeReference(SmugResourceReference reference) {
        removeUserByRef(reference);
    }

    /**
     * Deletes the user's row.
     */
    public static void removeUserByRef(SmugResourceReference uRef) {
        // A null reference is ignored; otherwise the row is deleted by id alone.
        if (uRef == null) return;
        deleteResourceRefsFromDb("removeUserByRef", "users", "_id = ?",
                new String[]{String.valueOf(uRef.getId())});
    }

    /**
     * Stores only the encoded form of the site password.
     */
    public static void updateSitePassword(SmugResourceReference uRef, String password) {
        getInstance().updateProperty(uRef, "LocalPassword", SmugCryptoUtils.encodeLocalPassword(password));
    }

    /**
     * Whether the user's whole site is kept offline or was asked to be.
     */
    public static boolean isOfflined(SmugResourceReference uRef) {
        return uRef != null && (Boolean.TRUE.equals(uRef.getBoolean("LocalIsOffline"))
                || Boolean.TRUE.equals(uRef.getBoolean("LocalMakeOffline")));
    }

    /**
     * Sets or clears the user's offline state; either way any pending request ends.
     */
    public static void updateOffline(SmugResourceReference uRef, boolean remove) {
        try {
            ContentValues values = new ContentValues();
            // Example: remove=false writes LocalIsOffline 1 and LocalMakeOffline 0, so isOfflined
            // then stays true only through LocalIsOffline.
            values.put("LocalIsOffline", !remove);
            values.put("LocalMakeOffline", false);
            // The in-memory reference is changed before the database write and keeps the change if
            // that write throws.
            uRef.putBoolean("LocalIsOffline", !remove);
            uRef.putBoolean("LocalMakeOffline", false);
            updateResourceRefData("updateOffline", "users", values, "_id = ?",
                    new String[]{String.valueOf(uRef.getId())});
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    @Override
    public void updateProperty(SmugResourceReference uRef, String property, Object value) {
        // Every property update goes to the users table through the base helper.
        updateProperty("users", uRef, property, value);
    }

    @Override
    public void removeProperty(SmugResourceReference uRef, String property) {
        removeProperty("users", uRef, property);
    }
}
