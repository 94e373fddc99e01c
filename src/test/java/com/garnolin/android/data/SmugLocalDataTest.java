/*
 * Runs the app's data layer against a local ApiServer. A user signs in through the app's own
 * launch and sign-in screens, nodes are created on the server with SmugNodeOperations, and then
 * the test checks what the database and the upload history provider hold. Each test starts its own
 * server and points Config.BASE_URL_PROPERTY at it, and clears the property in stopServer so
 * nothing leaks into later tests. The migration test makes an old-version database file by hand
 * and reopens it with Room.
 */
package com.garnolin.android.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.DateUtils;
import android.widget.EditText;

import androidx.room.Room;

import com.garnolin.android.R;
import com.garnolin.android.api.SmugAPIHelper;
import com.garnolin.android.api.SmugNodeOperations;
import com.garnolin.android.tasks.SmugLoadFolderTask;
import com.garnolin.api.APIRequest;
import com.garnolin.api.Config;
import com.garnolin.api.resource.Resource;
import com.garnolin.stubs.server.ApiServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * The local data jobs: galleries created on the service and loaded into the database, node
 * existence checks, the upload history and the database migration from version 18.
 */
@RunWith(RobolectricTestRunner.class)
public class SmugLocalDataTest {

    private ApiServer mServer;

    @Before
    public void startServer() throws Exception {
        // Port 0 is passed, and the address actually used is read back through getBaseUrl.
        mServer = new ApiServer(0);
        mServer.start();
        // Set before any sign-in, so every request the app builds goes to this server.
        System.setProperty(Config.BASE_URL_PROPERTY, mServer.getBaseUrl());
    }

    @After
    public void stopServer() {
        System.clearProperty(Config.BASE_URL_PROPERTY);
        mServer.stop();
    }

    /** Signs a new user in through the app's sign-in screen, as the user would. */
    private SmugAccount signIn(String email) throws Exception {
        // The user must exist on the server before the screens submit these credentials.
        mServer.addUser(email, "correct horse", "Ada", "Byron");
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Starts the launch activity and takes the activity it starts next from its shadow, then
        // starts that too.
        Intent next = Shadows.shadowOf(start(launch)).getNextStartedActivity();
        Activity signIn = start(next);
        // Opens the login form from the intro screen before the fields are filled in.
        signIn.findViewById(R.id.intro_login).performClick();
        ((EditText) signIn.findViewById(R.id.login_email_editText)).setText(email);
        ((EditText) signIn.findViewById(R.id.login_password_editText)).setText("correct horse");
        signIn.findViewById(R.id.login).performClick();
        // Sleeps and runs posted main-thread work until the sign-in screen finishes, for at most
        // 300 * 20 ms = 6 seconds. If it never finishes, the loop just ends and the asserts that
        // follow fail.
        for (int i = 0; i < 300 && !signIn.isFinishing(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // The signed-in account is read from the singleton that sign-in fills.
        return SmugAccount.getInstance();
    }

    private static Activity start(Intent intent) throws Exception {
        // The intent must name its component explicitly; its class has to be an Activity or
        // asSubclass throws.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String createAlbum(SmugAccount account, String title) throws Exception {
        // Creates a private album at the root path "/" and returns its Uri. Most arguments are
        // left empty, false or null.
        return SmugNodeOperations.createNode(Resource.Type.Album, account, "/", title, "", "",
                "Private", "None", "", "", false, null, false, false, null, false, null, false, "",
                false, 0, null, null, "", new ArrayList<SmugGrant>(), null, null, true, null);
    }

    @Test
    public void createdAlbumIsLoadedIntoTheDatabase() throws Exception {
        SmugAccount account = signIn("gallerist@example.com");
        String uri = createAlbum(account, "Summer Trip");

        // Runs the folder load directly on the test thread for folder id -1, the same id the album
        // is read back under.
        new SmugLoadFolderTask(account, -1, true).doInBackground();

        List<SmugResourceReference> stored = AlbumDataMediator.getAlbumRefs(account.getNickName(), -1);
        assertEquals(1, stored.size());
        assertEquals(uri, stored.get(0).getString("Uri"));
        // Read by title, the columns after LocalLastAccessed keep their places.
        SmugResourceReference byTitle = AlbumDataMediator.getAlbumsByTitle(-1, "Summer Trip").get(0);
        assertEquals(account.getNickName(), byTitle.getString("NickName"));
        assertEquals(Integer.valueOf(-1), byTitle.getInt("FolderId"));
    }

    @Test
    public void nodeCountsAsGoneOnlyAfterA404() throws Exception {
        SmugAccount account = signIn("checker@example.com");
        SmugResourceReference album = new SmugResourceReference(Resource.Type.Album);
        album.putString("Uri", createAlbum(account, "Brief"));

        // The album just created exists; after the DELETE the same check should report it gone.
        assertTrue(SmugNodeOperations.checkExistence(account, album));
        // trimURI turns the album's full Uri into the path that buildAPIRequest expects.
        SmugAPIHelper.buildAPIRequest(account, SmugNodeOperations.trimURI(album.getString("Uri")),
                APIRequest.APIRequestMethod.DELETE).execute();
        assertFalse(SmugNodeOperations.checkExistence(account, album));
    }

    @Test
    public void folderTooDeepIsRefusedWithItsOwnMessage() throws Exception {
        SmugAccount account = signIn("nester@example.com");
        String path = "";
        // Each pass creates the next folder inside the previous one ("/", then "/F1", "/F1/F2",
        // ...). The server has to refuse before depth 10, or fail is reached.
        try {
            for (int depth = 1; depth <= 10; depth++) {
                SmugNodeOperations.createNode(Resource.Type.Folder, account, path.isEmpty() ? "/" : path, "F" + depth,
                        "", "", "Public", "None", "", "", false, null, false, false, null, false, null, false, "",
                        false, 0, null, null, "", null, null, null, false, null);
                path += "/F" + depth;
            }
            fail("nested without limit");
        } catch (SmugErrorException e) {
            assertEquals(R.string.error_folder_nested_too_deep, e.getError().getMessageId());
        }
    }

    @Test
    public void autoUploadCountTakesRecentAutoUploadsOnly() {
        // weekAgo is the cutoff passed to getAutoUploadCount.
        long now = System.currentTimeMillis();
        long weekAgo = now - 7 * DateUtils.DAY_IN_MILLIS;
        // The count is taken relative to what is already stored, so only the rows added here
        // matter.
        long before = SmugUploadHistoryDataProvider.getAutoUploadCount(weekAgo);
        // Stored history rows refer to this file id.
        int file = SmugUploadHistoryDataProvider.addFileData("content://media/external/images/media/4242", "beach.jpg", 10, now, null, null);

        // Four rows cover both rules: recent and exactly at the cutoff, flagged true, which should
        // count; recent but flagged false, and 1 ms before the cutoff, which should not. That
        // makes two, with the cutoff itself included.
        SmugUploadHistoryDataProvider.addUploadHistory(file, "gallerist", now, "/api/v2/album/x", true, null);
        SmugUploadHistoryDataProvider.addUploadHistory(file, "gallerist", weekAgo, "/api/v2/album/x", true, null);
        SmugUploadHistoryDataProvider.addUploadHistory(file, "gallerist", now, "/api/v2/album/x", false, null);
        SmugUploadHistoryDataProvider.addUploadHistory(file, "gallerist", weekAgo - 1, "/api/v2/album/x", true, null);

        assertEquals(before + 2, SmugUploadHistoryDataProvider.getAutoUploadCount(weekAgo));
        // All four rows are stored for the file, whether they count or not.
        assertEquals(4, SmugUploadHistoryDataProvider.getUploadHistory(file).size());
    }

    @Test
    public void version18FileMigratesTo24() {
        Context context = RuntimeEnvironment.getApplication();
        // Room and SQLiteDatabase both open this file by path.
        File file = context.getDatabasePath("old.db");
        // A version 24 file taken back to version 18: without what the migrations add.
        SmugDatabase created = Room.databaseBuilder(context, SmugDatabase.class, file.getPath()).build();
        // Forces Room to create the file at its current version. Closing both handles frees the
        // file for the raw SQLite edits.
        created.internalGetWritableDatabase();
        created.internalCloseDb();
        created.close();
        // Opened without Room, so columns and tables can be dropped and the version set by hand.
        SQLiteDatabase old = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        String[][] added = {{"albums", "CanBuy"}, {"albums", "CanShare"}, {"images", "CanBuy"},
                {"albums", "TemplateUri"}, {"users", "DefaultTemplateUri"}, {"albums", "ShowCoverImage"},
                {"albums", "CoverImageUri"}, {"users", "Email"}, {"images", "DateTimeOriginal"},
                {"images", "DateTimeUploaded"}, {"images", "ImageKey"}, {"images", "HasRaw"},
                {"upload_history", "MLStatus"}, {"upload_history", "MLRetries"}, {"upload_history", "MLDateUploaded"}};
        for (String[] column : added) {
            old.execSQL("ALTER TABLE " + column[0] + " DROP COLUMN " + column[1]);
        }
        old.execSQL("DROP TABLE auto_upload_stats");
        old.execSQL("DROP TABLE stories");
        // With the version set to 18, Room has to run its migrations up to 24 on the next open.
        old.setVersion(18);
        old.close();

        SmugDatabase migrated = Room.databaseBuilder(context, SmugDatabase.class, file.getPath()).build();
        // Room validates the migrated tables against version 24 as it opens the file.
        assertEquals(24, migrated.internalGetWritableDatabase().getVersion());
        // Throws if the stories table dropped above was not recreated by the migrations.
        migrated.internalGetWritableDatabase().rawQuery("SELECT StoryKey FROM stories", null).close();
        // Closes the handles so the file is not left open.
        migrated.internalCloseDb();
        migrated.close();
    }
}
