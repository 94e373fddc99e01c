/*
 * Moves settings and login data from an older app's preference stores into SmugPreferences. The
 * work is split into two stages. migrate runs once and copies plain settings at once. For work
 * that needs the network or the database, it only sets the "smugfolio.migrate.*" flags.
 * migrateUser, migrateOffline and migrateFollowedUsers each check their own flag, do the work, and
 * clear the flag only after success. A step that throws therefore stays pending and runs again
 * later. The offline step pauses the sync thread pool while it queues folders and albums, then
 * resumes it.
 */
package com.garnolin.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import com.garnolin.android.R;
import com.garnolin.android.SmugApplication;
import com.garnolin.android.api.SmugAPIHelper;
import com.garnolin.android.api.SmugUserOperations;
import com.garnolin.android.authenticator.SmugAuthenticatorService;
import com.garnolin.android.data.AlbumDataMediator;
import com.garnolin.android.data.FolderDataMediator;
import com.garnolin.android.data.SmugAccount;
import com.garnolin.android.data.SmugErrorException;
import com.garnolin.android.data.SmugPreferences;
import com.garnolin.android.data.SmugResourceReference;
import com.garnolin.android.data.UserDataMediator;
import com.garnolin.android.sync.SmugSyncService;
import com.garnolin.android.sync.SmugSyncThreadPool;
import com.garnolin.api.APIVersion;
import com.garnolin.api.Config;
import com.garnolin.api.resource.Resource;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmugMigrationUtils {

    /**
     * Name of the old shared-preferences file; its token keys are built by formatting the nickname
     * into the two templates below.
     */
    private static final String OAUTH_ACCESS_SHARED_PREFS_FILE_NAME = "SMOauthAccessPrefs";
    private static final String OAUTH_NICKNAME = "currentUser";
    private static final String OAUTH_ACCESS_TOKEN_PREFS_NAME = "GarnoLin.%1$s.oauthAccessToken";
    private static final String OAUTH_ACCESS_TOKEN_SECRET_PREFS_NAME = "GarnoLin.%1$s.oauthAccessTokenSecret";
    private static final String PROPERTY_SYNCCATEGORIES = "syncCategories";
    private static final String PROPERTY_SYNCFOLDERS = "syncFolders";
    private static final String PROPERTY_SYNCALBUMS = "syncAlbums";
    private static final String PROPERTY_STARTSCREEN = "startScreen";
    private static final String PROPERTY_SAVED_FAVORITES = "savedFavorites";

    private static final String STARTSCREEN_MYPHOTOS = "myPhotos";
    private static final String STARTSCREEN_FAVORITEUSERS = "favoriteUsers";
    private static final String STARTSCREEN_SHAREDWITHME = "sharedWithMe";

    /**
     * Runs only when the old "allowScrollMultiple" setting is false and migration has not already
     * been marked as done.
     */
    public static void migrate() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SmugApplication.getStaticContext());
        if (!prefs.getBoolean("allowScrollMultiple", true)) {
            if (!SmugPreferences.getBoolean("smugfolio.migrated", false)) {
                migrateLogin();
                migrateSettings();

                // Only sets the flag here; the followed users are added later by
                // migrateFollowedUsers.
                if (getFollowedUsers().size() > 0) {
                    SmugPreferences.edit("smugfolio.migrate.followed", true);
                }

                // do this last, in case of crash, so retry on next launch
                SmugPreferences.edit("smugfolio.migrated", true);
            }
        }
    }

    /**
     * Reads the nickname from the old accounts file, then the token and secret stored under keys
     * built from that nickname. The account is added and the old file cleared only when the token
     * exists, and the secret may still be null. On success the user step is flagged for
     * migrateUser.
     */
    private static void migrateLogin() {
        SmugLog.log("SmugMigrationUtils migrating login...");

        String nickname = getAccountNickname();
        if (nickname != null) {
            final SharedPreferences sharedPrefs = SmugApplication.getStaticContext().getSharedPreferences(OAUTH_ACCESS_SHARED_PREFS_FILE_NAME, Context.MODE_PRIVATE);
            String token = sharedPrefs.getString(String.format(OAUTH_ACCESS_TOKEN_PREFS_NAME, nickname), null);
            if (token != null) {
                String secret = sharedPrefs.getString(String.format(OAUTH_ACCESS_TOKEN_SECRET_PREFS_NAME, nickname), null);

                // save in our preferences
                SmugPreferences.edit("auth.nickname", nickname);
                SmugAuthenticatorService.addAccount(SmugApplication.getStaticContext(), token, secret);
                SmugPreferences.edit("smugfolio.migrate.user", true);

                // clear sharedPrefs
                sharedPrefs.edit().clear().apply();
            }
            else {
                SmugLog.log("SmugMigrationUtils unable to migrate login since token is null");
            }
        }
        else {
            SmugLog.log("SmugMigrationUtils unable to migrate login since nickname is null");
        }
    }

    private static void migrateSettings() {
        SmugLog.log("SmugMigrationUtils migrating settings...");

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SmugApplication.getStaticContext());

        // The single old "wifi" setting becomes both the auto-upload and the offline Wi-Fi-only
        // settings.
        SmugPreferences.edit("sync.autoupload.wifi.only", prefs.getBoolean("wifi", false));
        SmugPreferences.edit("sync.offline.wifi.only", prefs.getBoolean("wifi", false));
        SmugPreferences.edit("read.only", prefs.getBoolean("readonly", false));
        SmugPreferences.edit("app.use.count", prefs.getInt("usecount", 0));
        SmugPreferences.edit("app.asked.review", prefs.getBoolean("askedReview", false));
        // The use count and review flag are also copied into separate "at.migration" keys, which
        // keep the values from the moment of migration.
        SmugPreferences.edit("app.use.count.at.migration", prefs.getInt("usecount", 0));
        SmugPreferences.edit("app.asked.review.at.migration", prefs.getBoolean("askedReview", false));

        // Maps the old start screen to a navigation tab index; an unknown value leaves
        // "navigation.tab" unchanged.
        String startScreen = prefs.getString(PROPERTY_STARTSCREEN, STARTSCREEN_MYPHOTOS);
        if (startScreen.equals(STARTSCREEN_MYPHOTOS)) {
            SmugPreferences.edit("navigation.tab", 0);
        }
        else if (startScreen.equals(STARTSCREEN_FAVORITEUSERS)) {
            SmugPreferences.edit("navigation.tab", 1);
        }
        else if (startScreen.equals(STARTSCREEN_SHAREDWITHME)) {
            SmugPreferences.edit("navigation.tab", 6);
        }

        String path = prefs.getString("storageLocation", null);
        if (path != null) {
            // Cuts a path ending in the old app-data suffix back to its base. For example,
            // "/sdcard/Android/data/com.snapwood." becomes "/sdcard/". After the trailing slash is
            // stripped and the new folder appended, it ends as
            // "/sdcard/Android/data/com.snapwood.smugfolio/files".
            if (path.endsWith("/Android/data/com.snapwood.")) {
                File base = new File(path);
                path = base.getAbsolutePath().substring(0, base.getAbsolutePath().indexOf("/Android/data/com.snapwood.") + 1);
            }
            if (path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }

            // add new folder
            path += "/Android/data/com.snapwood.smugfolio/files";
        }

        // If the free-space check throws, the new storage location is not saved.
        try {
            // make sure we have access to location
            SmugStorageUtils.getPathFreeSpace(path);
            SmugPreferences.edit("storage.location", path);
            SmugLog.log("SmugMigrationUtils migrated storage location: " + path);
        }
        catch(Throwable t) {
            // don't migrate if not writeable
            SmugLog.log("SmugMigrationUtils not migrating storage location: " + path, t);
        }

        // Offline sync defaults to on, so a missing old setting still flags the offline step for
        // migrateOffline.
        if (prefs.getBoolean("synchronize", true)) {
            SmugPreferences.edit("sync.offline.videos", prefs.getBoolean("synchronizeVideos", false));
            SmugPreferences.edit("smugfolio.migrate.offline", true);

            // we'll do rest of work in background
        }

        SmugPreferences.edit("sync.autoupload", prefs.getBoolean("autoupload", false));
        if (SmugPreferences.getBoolean("sync.autoupload", false)) {
            // The old album path is URL-decoded, then turned into a full URI by getHTTPURIForURI;
            // a missing value stays null.
            SmugPreferences.edit("sync.autoupload.album", getHTTPURIForURI(Uri.decode(prefs.getString("autouploadalbum", null))));
            // The timestamps are in seconds, one per media content URI, so auto-upload starts from
            // now rather than from old media.
            long now = System.currentTimeMillis() /1000;
            SmugPreferences.edit("sync.autoupload.time" + MediaStore.Images.Media.EXTERNAL_CONTENT_URI, now);
            SmugPreferences.edit("sync.autoupload.time" + MediaStore.Video.Media.EXTERNAL_CONTENT_URI, now);
        }

        SmugPreferences.edit("daydream.album", getHTTPURIForURI(Uri.decode(prefs.getString("dreamalbum", null))));
        SmugPreferences.edit("daydream.scope", prefs.getInt("dreamscope", 0));
    }

    /**
     * True only when the nickname matches the stored one and the user step is still pending.
     */
    public static boolean shouldMigrateUser(String nickname) {
        if (nickname != null && nickname.equals(SmugPreferences.getString("auth.nickname"))) {
            return SmugPreferences.getBoolean("smugfolio.migrate.user", false);
        }
        return false;
    }

    /**
     * Synchronized on the class, like the other migrate methods. If addUserToDatabase throws, the
     * flag stays set so the step is retried.
     */
    public static synchronized void migrateUser() throws SmugErrorException {
        if (SmugPreferences.getBoolean("smugfolio.migrate.user", false)) {
            String nickname = SmugPreferences.getString("auth.nickname");
            addUserToDatabase(nickname, false);
            SmugPreferences.edit("smugfolio.migrate.user", false);
        }
    }

    /**
     * Reads the comma-separated, URL-encoded folder and album lists from the old settings. Those
     * URIs are excluded while folders and albums are queued for offline sync. The walk starts at
     * the top level, with a null parent.
     */
    public static synchronized void migrateOffline(final SmugAccount account) {
        if (SmugPreferences.getBoolean("smugfolio.migrate.offline", false)) {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SmugApplication.getStaticContext());

            String albums = prefs.getString(PROPERTY_SYNCALBUMS, "");
            Set<String> skipAlbumUris = new HashSet<>();
            if (albums.length() > 0) {
                StringTokenizer tokenizer = new StringTokenizer(albums, ",");
                while (tokenizer.hasMoreTokens()) {
                    String skipAlbumUri = tokenizer.nextToken();
                    skipAlbumUri = Uri.decode(skipAlbumUri);
                    skipAlbumUris.add(skipAlbumUri);
                }
            }

            Set<String> skipFolderUris = new HashSet<>();
            String folders = prefs.getString(PROPERTY_SYNCFOLDERS, "");
            if (folders.length() > 0) {
                StringTokenizer tokenizer = new StringTokenizer(folders, ",");
                while (tokenizer.hasMoreTokens()) {
                    String skipFolderUri = tokenizer.nextToken();
                    skipFolderUri = Uri.decode(skipFolderUri);
                    skipFolderUris.add(skipFolderUri);
                }
            }

            SmugLog.log("SmugMigrationUtils migrating offline settings with " + skipFolderUris.size() + " skipped folders and " + skipAlbumUris.size() + " skipped albums");

            // stop sync, so we can add to the album queue
            SmugSyncThreadPool.pause(false);
            migrateOffline(account, null, skipFolderUris, skipAlbumUris);
            SmugPreferences.edit("smugfolio.migrate.offline", false);

            // done, resume background sync
            SmugSyncThreadPool.resume();
        }
    }

    /**
     * Walks the stored folder tree recursively. A null parent means folder id -1, the top level,
     * where no folder sync is queued and only that level's albums and subfolders are processed.
     * Each other folder is queued itself, then its albums, then its subfolders, unless its
     * "UrlPath" is in the excluded set.
     */
    private static void migrateOffline(final SmugAccount account, final SmugResourceReference parent, final Set<String> skipFolderUris, final Set<String> skipAlbumUris) {
        int folderid = -1;
        if (parent != null) {
            folderid = parent.getId();
        }

        if (parent != null && skipFolderUris.contains(parent.getString("UrlPath"))) {
            SmugLog.log("SmugMigrationUtils - skipped folder on migration: " + parent.getString("UrlPath"));
            return;
        }

        if (folderid != -1) {
            // queue folder offline sync
            SmugSyncService.startOffline(account, true, false, folderid);
        }

        // make sure we queue albums as well
        List<SmugResourceReference>albums = AlbumDataMediator.getAlbumRefs(account.getNickName(), folderid);
        for (SmugResourceReference album : albums) {
            // Album URIs are compared after getSmugFolioAlbumURI trims them, so they have the same
            // form as the stored list.
            if (!skipAlbumUris.contains(getSmugFolioAlbumURI(album))) {
                SmugSyncService.startOffline(account, false, album.getId());
            }
            else {
                SmugLog.log("SmugMigrationUtils - skipped album on migration: " + getSmugFolioAlbumURI(album));
            }
        }

        List<SmugResourceReference>folders = FolderDataMediator.getFolderRefs(account.getNickName(), folderid);
        for (SmugResourceReference folder : folders) {
            if (!skipFolderUris.contains(folder.getString("UrlPath"))) {
                migrateOffline(account, folder, skipFolderUris, skipAlbumUris);
            } else {
                SmugLog.log("SmugMigrationUtils - skipped folder on migration: " + folder.getString("UrlPath"));
            }
        }
    }

    /**
     * Each name from the old favorites list is added as a followed user. The flag is cleared only
     * when every add either succeeds or fails with not-found.
     */
    public static synchronized void migrateFollowedUsers() throws SmugErrorException {
        if (SmugPreferences.getBoolean("smugfolio.migrate.followed", false)) {
            List<String> names = getFollowedUsers();
            for (String name : names) {
                addUserToDatabase(name, true);
            }
            SmugPreferences.edit("smugfolio.migrate.followed", false);
        }
    }

    /**
     * Does nothing if the user is already stored. A followed user is fetched by nickname, and the
     * signed-in user through the current account. A null result is silently skipped. A not-found
     * error is logged and swallowed, while any other error is rethrown to the caller.
     */
    private static void addUserToDatabase(String nickname, boolean followed) throws SmugErrorException {
        if (UserDataMediator.getUserRef(nickname) == null) {
            try {
                Resource resource;
                if (followed) {
                    resource = SmugUserOperations.getUser(nickname);
                }
                else {
                    resource = SmugUserOperations.getAuthenticatedUser(SmugAccount.getInstance());
                }
                if (resource != null) {
                    UserDataMediator.addUserRef(UserDataMediator.getInstance().convertResourceToReference(resource), followed);
                    if (followed) {
                        SmugPreferences.edit("app.has.followed.users", true);
                    }
                }
            } catch (SmugErrorException e) {
                // currently, fine to just let the task proceed
                if (e.getError().getMessageId() == R.string.error_not_found) {
                    SmugLog.log(e);
                } else {
                    throw e;
                }
            }
        }
    }

    private static String getSmugFolioAlbumURI(SmugResourceReference album) {
        if (album == null) {
            return null;
        }

        String albumUri = album.getString("Uri");

        // Drops everything before the API version path prefix. If the prefix does not occur, the
        // URI is returned unchanged.
        int pos = albumUri.indexOf(APIVersion.V2.apiPathPrefix());
        if(pos != -1) {
            albumUri = albumUri.substring(pos);
        }

        return albumUri;
    }

    /**
     * Prefixes the API base URI from the current config to the given path; a null path returns
     * null.
     */
    private static String getHTTPURIForURI(String apiPath) {
        if(apiPath == null) {
            return null;
        }
        String uri;
        final Config config = SmugAPIHelper.configInstance(null);
        uri = config.getGarnoLinApiInstance().getBaseUriForConfig(config) + apiPath;
        return uri;
    }

    private static String getAccountNickname() {
        try {
            String accountName = null;
            FileInputStream fin = SmugApplication.getStaticContext().openFileInput("ACCOUNTS");
            BufferedReader reader = new BufferedReader(new InputStreamReader(fin), 8192);
            // Only the last line that is read survives. Its end index "+ 6 - 6" comes to the start
            // of "::PW::", and the begin index skips the 5 characters of "::U::".
            while (reader.ready()) {
                String rec = reader.readLine();
                if(rec != null) {
                    // the user name sits between the "::U::" and "::PW::" markers
                    accountName = rec.substring(rec.indexOf("::U::") + 5, rec.indexOf("::PW::") + 6 - 6);
                }
            }
            reader.close();
            fin.close();
            return accountName;
        }
        catch(Throwable t) {
            SmugLog.log(t);
            return null;
        }
    }

    /**
     * Parses the saved favorites as a JSON array of objects and collects their "id" values;
     * objects without "id" are skipped. For example, [{"id":"a"},{"x":1}] gives ["a"]. Missing or
     * malformed JSON gives an empty list.
     */
    private static List<String> getFollowedUsers() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SmugApplication.getStaticContext());
        String metadata = prefs.getString(PROPERTY_SAVED_FAVORITES, null);

        if (metadata != null) {
            JSONArray array;
            try {
                array = new JSONArray(metadata);
                List<String> users = new ArrayList<>(array.length());
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    if (obj.has("id")) {
                        users.add(obj.getString("id"));
                    }
                }

                return users;
            } catch (JSONException e) {
                SmugLog.log(e);
            }
        }

        return new ArrayList<>();
    }
}
