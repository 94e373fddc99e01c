/*
 * Each test starts a fresh ApiServer, points the app at it through a system property, registers a
 * new user and signs in through the app's intro screen, then relaunches to reach the home list.
 * Tests drive screens through Robolectric shadows: a click only records the activity it would
 * start, the test launches that intent itself with start, and it hands any result back with
 * receiveResult. Outcomes are checked both in the server's store, whose member lists are keyed by
 * a node path plus "!albums", "!folders" or "!grants", and in the lists on screen. Because work
 * runs on posted messages and background threads, nearly every action is followed by settle or a
 * waitFor on the expected state.
 */
package com.garnolin.android;

import static com.garnolin.android.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.garnolin.android.activities.SmugAlbumActivity;
import com.garnolin.android.api.SmugAPIHelper;
import com.garnolin.android.activities.SmugBaseActivity;
import com.garnolin.android.activities.SmugChooserActivity;
import com.garnolin.android.activities.SmugEditCreateAlbumActivity;
import com.garnolin.android.activities.SmugEditCreateFolderActivity;
import com.garnolin.android.activities.SmugFolderActivity;
import com.garnolin.android.activities.SmugLocalChooserActivity;
import com.garnolin.android.api.SmugNodeOperations;
import com.garnolin.android.data.AlbumDataMediator;
import com.garnolin.android.data.SmugAccount;
import com.garnolin.android.data.SmugGrant;
import com.garnolin.android.data.SmugPreferences;
import com.garnolin.android.data.SmugResourceReference;
import com.garnolin.android.data.UserDataMediator;
import com.garnolin.android.fragments.SmugBottomSheetDialogFragment;
import com.garnolin.android.fragments.SmugPasswordDialogFragment;
import com.garnolin.android.fragments.SmugSortDialogFragment;
import com.garnolin.android.fragments.SmugYesNoDialogFragment;
import com.garnolin.api.APIRequest;
import com.garnolin.api.APIResponse;
import com.garnolin.android.tasks.SmugLoadFolderTask;
import com.garnolin.api.Config;
import com.garnolin.api.resource.Resource;
import com.garnolin.stubs.server.ApiServer;
import com.google.android.material.textfield.TextInputLayout;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

/**
 * Galleries and folders as the signed-in user sees them, driven through the app's own screens
 * against the API server stand-in: the home list and its add sheet, creating, opening, sorting,
 * editing settings and privacy, inviting, moving and deleting.
 */
@RunWith(RobolectricTestRunner.class)
public class NodesJobsTest {
    /** Each test signs in a user of its own, as the app's database outlives a test. */
    private static int sUsers;

    /**
     * Created per test in signIn and stopped in stopServer.
     */
    private ApiServer mServer;
    /**
     * The signed-in user's root folder path; its galleries are listed under mRoot + "!albums" and
     * a child folder lives at mRoot + "/" + name.
     */
    private String mRoot;
    /**
     * The home screen; tests that add data on the server directly relaunch it so its list loads
     * that data.
     */
    private AppCompatActivity mMain;
    /**
     * The second user's path, set only by othersAlbum and read by openFollowed.
     */
    private String mOther;

    @Before
    public void signIn() throws Exception {
        // Port 0 lets the server take any free port; getBaseUrl then reports the one it got.
        mServer = new ApiServer(0);
        mServer.start();
        // Set before the first screen starts, so the app's requests go to this server.
        System.setProperty(Config.BASE_URL_PROPERTY, mServer.getBaseUrl());
        // The counter gives each test a fresh address: the third test to run signs in as ann3.
        String email = "ann" + (++sUsers) + "@example.com";
        // Swapping "/user/" for "/folder/user/" turns the user path addUser returns into the path
        // of that user's root folder.
        mRoot = mServer.addUser(email, "secret", "Ann", "Lee").replace("/user/", "/folder/user/");

        // With no one signed in, the launcher shows the intro screen with its login button.
        Activity signIn = launch();
        signIn.findViewById(R.id.intro_login).performClick();
        ((EditText) signIn.findViewById(R.id.login_email_editText)).setText(email);
        ((EditText) signIn.findViewById(R.id.login_password_editText)).setText("secret");
        signIn.findViewById(R.id.login).performClick();
        // Sign-in is asynchronous; the sign-in screen finishing marks it done.
        waitFor(signIn::isFinishing);
        // Launching again now reaches the home list, because a user is signed in.
        mMain = (AppCompatActivity) launch();
        settle();
    }

    @After
    public void stopServer() {
        // Cleared so that nothing run after this test reaches a server that has stopped.
        System.clearProperty(Config.BASE_URL_PROPERTY);
        mServer.stop();
    }

    @Test
    public void newGalleryFromHomeAddSheetIsListedAndOpened() throws Exception {
        // create returns the intent the app starts once the gallery is saved, which must be the
        // gallery screen.
        Intent opened = create(R.id.create_gallery_layout, SmugEditCreateAlbumActivity.class, "Trip");

        List<String> albums = mServer.getStore().members(mRoot + "!albums");
        assertEquals(1, albums.size());
        assertEquals("Trip", mServer.getStore().getObject(albums.get(0)).getString("Title"));
        // The empty-state layout hides once the home list has a card.
        assertEquals(View.GONE, mMain.findViewById(R.id.emptyStateLayout).getVisibility());
        assertEquals(List.of("Trip"), homeTitles());
        assertEquals(SmugAlbumActivity.class.getName(), opened.getComponent().getClassName());
        Activity album = start(opened);
        assertEquals("Trip", headerTitle(album));
    }

    @Test
    public void galleryCardShowsTitleAndHighlightPhoto() throws Exception {
        // The gallery is made on the server with one photo, so the app has a highlight photo to
        // show; home is relaunched to pick it up.
        upload(post(mRoot + "!albums", new JSONObject().put("Name", "Harbour Walk")));
        mMain = (AppCompatActivity) launch();
        RecyclerView home = mMain.findViewById(R.id.recyclerView);
        // Child 0 is the list header, so the first card is child 1 and appears only once there are
        // more than one.
        waitFor(() -> home.getChildCount() > 1);
        View card = home.getChildAt(1);
        TextView title = card.findViewById(R.id.title);
        ImageView photo = card.findViewById(R.id.title_background);
        waitFor(() -> photo.getDrawable() != null);

        assertEquals("Harbour Walk", title.getText().toString());
        assertTrue(title.isShown());
        assertNotNull(photo.getDrawable());
    }

    @Test
    public void newFolderOpensEmptyFolderScreen() throws Exception {
        Intent opened = create(R.id.create_folder_layout, SmugEditCreateFolderActivity.class, "Family");

        // A new folder's path is its parent's path, a slash and its name.
        assertEquals(List.of(mRoot + "/Family"), mServer.getStore().members(mRoot + "!folders"));
        assertEquals(SmugFolderActivity.class.getName(), opened.getComponent().getClassName());
        Activity folder = start(opened);
        assertEquals("Family", headerTitle(folder));
        assertEquals(folder.getString(R.string.message_no_folders),
                ((TextView) folder.findViewById(R.id.nothingAvailableButton)).getText().toString());
    }

    @Test
    public void emptyHomeAddOpensUploadPickerOnceMediaMayBeRead() throws Exception {
        assertEquals(View.VISIBLE, mMain.findViewById(R.id.emptyStateLayout).getVisibility());
        // Granting media permissions up front keeps the add button from stopping at a runtime
        // permission request.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.ACCESS_MEDIA_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // Asked before, so the media prompt is not repeated.
        SmugPreferences.edit("sync.prompted.media.location.permission", true);
        // Cleared so the next started activity can only come from this click.
        Shadows.shadowOf(mMain).clearNextStartedActivities();
        mMain.findViewById(R.id.emptyStateButton).performClick();
        settle();

        Intent next = Shadows.shadowOf(mMain).getNextStartedActivity();
        assertEquals(SmugLocalChooserActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void galleryCardMenuOpensGallerySettings() throws Exception {
        create(R.id.create_gallery_layout, SmugEditCreateAlbumActivity.class, "Trip");
        RecyclerView home = mMain.findViewById(R.id.recyclerView);
        home.getChildAt(1).findViewById(R.id.card_overflow).performClick();
        // The popup is never drawn, so the item is chosen by calling its listener directly.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        Shadows.shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.settings));
        waitFor(() -> Shadows.shadowOf(mMain).peekNextStartedActivity() != null);

        Intent settings = Shadows.shadowOf(mMain).getNextStartedActivity();
        assertEquals(SmugEditCreateAlbumActivity.class.getName(), settings.getComponent().getClassName());
        // The settings screen receives the gallery as a serializable reference extra.
        SmugResourceReference album =
                (SmugResourceReference) settings.getSerializableExtra(SmugBaseActivity.INTENT_ALBUM);
        assertEquals("Trip", album.getString("Title"));
        Activity edit = start(settings);
        assertEquals("Trip", ((EditText) edit.findViewById(R.id.node_name)).getText().toString());
    }

    @Test
    public void galleryWatermarkedWithOneNotInTheAccountCanBeSetToNone() throws Exception {
        // The gallery names a watermark that the account does not have.
        post(mRoot + "!albums", new JSONObject().put("Name", "Harbour Walk").put("Watermark", true)
                .put("WatermarkUri", "/api/v2/watermark/gone"));
        mMain = (AppCompatActivity) launch();
        RecyclerView home = mMain.findViewById(R.id.recyclerView);
        waitFor(() -> home.getChildCount() > 1);
        home.getChildAt(1).findViewById(R.id.card_overflow).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        Shadows.shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.settings));
        waitFor(() -> Shadows.shadowOf(mMain).peekNextStartedActivity() != null);
        Activity edit = start(Shadows.shadowOf(mMain).getNextStartedActivity());

        edit.findViewById(R.id.watermark_text).performClick();
        settle();
        Dialog chooser = ShadowDialog.getLatestDialog();
        ((RecyclerView) chooser.findViewById(R.id.md_contentRecyclerView)).getChildAt(0).performClick();
        settle();

        assertEquals(edit.getString(R.string.removing_watermarks_warning),
                String.valueOf(((TextInputLayout) edit.findViewById(R.id.watermark_layout)).getError()));
    }

    @Test
    public void galleryWithoutNameIsMarkedAndNotCreated() throws Exception {
        Activity edit = startEditor(R.id.create_gallery_layout);
        // Saving with the name left empty must show an error on the name field, keep the editor
        // open and create nothing on the server.
        edit.findViewById(R.id.createSaveButton).performClick();
        settle();

        assertNotNull(((TextInputLayout) edit.findViewById(R.id.node_name_layout)).getError());
        assertFalse(edit.isFinishing());
        assertTrue(mServer.getStore().members(mRoot + "!albums").isEmpty());
    }

    @Test
    public void gallerySortedNewestFirstIsSaved() throws Exception {
        AppCompatActivity album = startCreated(R.id.create_gallery_layout, SmugEditCreateAlbumActivity.class, "Trip");
        Dialog sort = sortDialog(album);
        // The sort dialog opens showing "Date taken", while the store keeps the method as "Date
        // Taken".
        assertEquals("Date taken", ((EditText) sort.findViewById(R.id.node_sort_method)).getText().toString());
        // Entry 1 of the direction picker is the one stored as "Descending".
        pick(sort, R.id.node_sort_direction, 1);
        sort.findViewById(R.id.positive).performClick();
        // Saving the sort happens in the background, so the test waits for the store to change.
        waitFor(() -> "Descending".equals(firstAlbum().optString("SortDirection")));

        assertEquals("Descending", firstAlbum().getString("SortDirection"));
        assertEquals("Date Taken", firstAlbum().getString("SortMethod"));
    }

    @Test
    public void homeSortedByNameListsFoldersInThatOrderAndUndoPutsThemBack() throws Exception {
        create(R.id.create_folder_layout, SmugEditCreateFolderActivity.class, "Family");
        create(R.id.create_folder_layout, SmugEditCreateFolderActivity.class, "Alpha");
        // Before any sort, folders are listed in the order they were created.
        assertEquals(List.of("Family", "Alpha"), homeTitles());

        Dialog sort = sortDialog(mMain);
        // Entry 2 of the method picker is the one stored as "Name".
        pick(sort, R.id.node_sort_method, 2);
        sort.findViewById(R.id.positive).performClick();
        waitFor(() -> homeTitles().equals(List.of("Alpha", "Family")));

        assertEquals("Name", mServer.getStore().getObject(mRoot).getString("SortMethod"));
        assertEquals(List.of("Alpha", "Family"), homeTitles());

        // The snackbar's action undoes the sort; only the on-screen order is checked afterwards.
        mMain.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        waitFor(() -> homeTitles().equals(List.of("Family", "Alpha")));
        assertEquals(List.of("Family", "Alpha"), homeTitles());
    }

    @Test
    public void galleryRenamedAndMadeUnlistedInItsSettings() throws Exception {
        AppCompatActivity album = startCreated(R.id.create_gallery_layout, SmugEditCreateAlbumActivity.class, "Trip");
        sheetAction(album, R.id.edit_settings_layout);
        waitFor(() -> Shadows.shadowOf(album).peekNextStartedActivity() != null);
        // The intent started for a result is popped here and later passed back to receiveResult,
        // which pairs it with its request.
        ShadowActivity.IntentForResult editing = Shadows.shadowOf(album).getNextStartedActivityForResult();
        Activity edit = start(editing.intent);
        assertEquals("Trip", ((EditText) edit.findViewById(R.id.node_name)).getText().toString());

        Activity privacy = openPrivacy(edit);
        privacy.findViewById(R.id.edit_privacy_button_unlisted).performClick();
        closePrivacy(edit, privacy);
        assertEquals(edit.getString(R.string.edit_privacy_setting_unlisted),
                ((EditText) edit.findViewById(R.id.node_privacy_settings)).getText().toString());
        ((EditText) edit.findViewById(R.id.node_name)).setText("Trip 2");
        save(edit);
        // Handing the editor's result to the gallery screen makes that screen refresh its header
        // title.
        Shadows.shadowOf(album).receiveResult(editing.intent, Shadows.shadowOf(edit).getResultCode(),
                Shadows.shadowOf(edit).getResultIntent());
        settle();

        assertEquals("Unlisted", firstAlbum().getString("Privacy"));
        assertEquals("Trip 2", firstAlbum().getString("Title"));
        assertEquals("Trip 2", headerTitle(album));
    }

    @Test
    public void galleryMadeWithoutDescriptionOpensLabelledSettingsAndLeavesUnchanged() throws Exception {
        SmugAccount account = SmugAccount.getInstance();
        // Makes the gallery through the app's own node operation, leaving the description and
        // similar text fields empty.
        String uri = SmugNodeOperations.createNode(Resource.Type.Album, account, "/", "Trip", null, null, "Public",
                "None", "", "", false, null, false, false, null, false, null, false, "", false, 0, null, null, "",
                new ArrayList<SmugGrant>(), null, null, true, null);
        // Run synchronously to load the root folder into local data, so getAlbumRef can resolve
        // the new gallery's path.
        new SmugLoadFolderTask(account, -1, true).doInBackground();
        SmugAlbumActivity.startActivity(mMain, account.getNickName(), "Trip", AlbumDataMediator.getAlbumRef(uri).getId(),
                uri, false);
        AppCompatActivity album = (AppCompatActivity) start(Shadows.shadowOf(mMain).getNextStartedActivity());
        sheetAction(album, R.id.edit_settings_layout);
        waitFor(() -> Shadows.shadowOf(album).peekNextStartedActivity() != null);
        Activity edit = start(Shadows.shadowOf(album).getNextStartedActivityForResult().intent);

        assertEquals(edit.getString(R.string.edit_create_allow_downloads),
                ((TextView) edit.findViewById(R.id.node_download_buttons_text)).getText().toString());
        assertEquals(edit.getString(R.string.edit_create_display_size),
                ((TextInputLayout) edit.findViewById(R.id.node_display_size_layout)).getHint().toString());
        // Nothing was changed, so going back leaves without asking to save.
        edit.onBackPressed();
        settle();
        assertTrue(edit.isFinishing());
    }

    @Test
    public void folderSharedByInvitationGetsPendingGrant() throws Exception {
        AppCompatActivity folder =
                startCreated(R.id.create_folder_layout, SmugEditCreateFolderActivity.class, "Family");
        sheetAction(folder, R.id.edit_settings_layout);
        waitFor(() -> Shadows.shadowOf(folder).peekNextStartedActivity() != null);
        ShadowActivity.IntentForResult editing = Shadows.shadowOf(folder).getNextStartedActivityForResult();
        Activity edit = start(editing.intent);

        Activity privacy = openPrivacy(edit);
        privacy.findViewById(R.id.edit_privacy_button_public).performClick();
        ((CompoundButton) privacy.findViewById(R.id.edit_privacy_restrict_switch)).setChecked(true);
        privacy.findViewById(R.id.edit_privacy_invite_button).performClick();
        ((EditText) privacy.findViewById(R.id.privacy_invite_email)).setText("bob@example.com");
        // Adding the address turns the pending button's label into the invite-person text before
        // anything is saved.
        privacy.findViewById(R.id.privacy_invite_email_add).performClick();
        assertEquals(privacy.getString(R.string.edit_privacy_invite_person),
                ((TextView) privacy.findViewById(R.id.edit_privacy_invite_pending_button)).getText().toString());
        closePrivacy(edit, privacy);
        save(edit);

        JSONObject stored = mServer.getStore().getObject(mRoot + "/Family");
        assertEquals("Public", stored.getString("Privacy"));
        assertEquals("GrantAccess", stored.getString("SecurityType"));
        // Saving must create exactly one grant, for the invited address and still Pending.
        List<String> grants = mServer.getStore().members(mRoot + "/Family!grants");
        assertEquals(1, grants.size());
        JSONObject grant = mServer.getStore().getObject(grants.get(0));
        assertEquals("bob@example.com", grant.getString("Email"));
        assertEquals("Pending", grant.getString("Status"));
    }

    @Test
    public void galleryMovedIntoFolderLeavesHome() throws Exception {
        Intent albumIntent = create(R.id.create_gallery_layout, SmugEditCreateAlbumActivity.class, "Trip");
        create(R.id.create_folder_layout, SmugEditCreateFolderActivity.class, "Family");
        AppCompatActivity album = (AppCompatActivity) start(albumIntent);
        sheetAction(album, R.id.move_node_layout);
        // The move action starts the folder chooser for a result, without needing a further click.
        ShadowActivity.IntentForResult choosing = Shadows.shadowOf(album).getNextStartedActivityForResult();
        assertEquals(SmugChooserActivity.class.getName(), choosing.intent.getComponent().getClassName());
        AppCompatActivity chooser = (AppCompatActivity) start(choosing.intent);
        settle();

        // The chooser lists only folders; open Family and choose it with the toolbar's action.
        RecyclerView folders = chooser.findViewById(R.id.recyclerView);
        // The chooser shows two items, a header and the Family folder, so Family is child 1.
        assertEquals(2, folders.getAdapter().getItemCount());
        folders.getChildAt(1).performClick();
        settle();
        // Menu.FIRST is the id of the chooser toolbar's choose action; choosing finishes the
        // chooser with its result.
        Shadows.shadowOf(chooser).clickMenuItem(android.view.Menu.FIRST);
        assertTrue(chooser.isFinishing());
        Shadows.shadowOf(album).receiveResult(choosing.intent, Shadows.shadowOf(chooser).getResultCode(),
                Shadows.shadowOf(chooser).getResultIntent());
        // The move runs in the background, so the test waits until Family lists the gallery.
        waitFor(() -> !mServer.getStore().members(mRoot + "/Family!albums").isEmpty());

        assertTrue(mServer.getStore().members(mRoot + "!albums").isEmpty());
        assertEquals(1, mServer.getStore().members(mRoot + "/Family!albums").size());
        waitFor(() -> homeTitles().equals(List.of("Family")));
        assertEquals(List.of("Family"), homeTitles());
    }

    @Test
    public void galleryOpenedFromHomeAndDeletedIsGone() throws Exception {
        create(R.id.create_gallery_layout, SmugEditCreateAlbumActivity.class, "Trip");
        RecyclerView home = mMain.findViewById(R.id.recyclerView);
        home.getChildAt(1).performClick();
        waitFor(() -> Shadows.shadowOf(mMain).peekNextStartedActivity() != null);
        Intent opened = Shadows.shadowOf(mMain).getNextStartedActivity();
        assertEquals(SmugAlbumActivity.class.getName(), opened.getComponent().getClassName());
        AppCompatActivity album = (AppCompatActivity) start(opened);

        sheetAction(album, R.id.delete_layout);
        // The confirmation dialog fragment is found by a tag equal to its class name.
        Dialog confirm = ((DialogFragment) album.getSupportFragmentManager()
                .findFragmentByTag(SmugYesNoDialogFragment.class.getName())).getDialog();
        assertEquals(album.getString(R.string.confirm_gallery_delete),
                ((TextView) confirm.findViewById(R.id.label)).getText().toString());
        confirm.findViewById(R.id.positive).performClick();
        waitFor(album::isFinishing);

        assertTrue(album.isFinishing());
        assertTrue(mServer.getStore().members(mRoot + "!albums").isEmpty());
        waitFor(() -> homeTitles().isEmpty());
        assertEquals(List.of(), homeTitles());
    }

    @Test
    public void othersGalleryOpensFromTheirFolder() throws Exception {
        othersAlbum("Harbour Walk", null);
        // Lists the second user's site, where the gallery is child 1 after the header.
        Activity folder = openFollowed();
        RecyclerView list = folder.findViewById(R.id.recyclerView);
        waitFor(() -> list.getChildCount() > 1);
        list.getChildAt(1).performClick();
        waitFor(() -> Shadows.shadowOf(folder).peekNextStartedActivity() != null);

        Intent opened = Shadows.shadowOf(folder).getNextStartedActivity();
        assertEquals(SmugAlbumActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void othersPasswordGalleryAsksAgainForAWrongPasswordAndOpensWithItsPhotosForTheRightOne() throws Exception {
        othersAlbum("Harbour Walk", "tide");
        AppCompatActivity folder = (AppCompatActivity) openFollowed();
        RecyclerView list = folder.findViewById(R.id.recyclerView);
        waitFor(() -> list.getChildCount() > 1);
        list.getChildAt(1).performClick();
        settle();
        // A wrong password is sent first; the app must then show a new password dialog, which the
        // next line waits for by instance.
        DialogFragment asked = enterPassword(folder, null, "wrong");
        waitFor(() -> enterPassword(folder, asked, null) != null);
        enterPassword(folder, asked, "tide");
        waitFor(() -> Shadows.shadowOf(folder).peekNextStartedActivity() != null);

        Activity album = start(Shadows.shadowOf(folder).getNextStartedActivity());
        RecyclerView photos = album.findViewById(R.id.recyclerView);
        // The gallery screen loads in the background; the test waits for its adapter to hold two
        // items.
        waitFor(() -> photos.getAdapter() != null && photos.getAdapter().getItemCount() == 2);
        assertEquals(2, photos.getAdapter().getItemCount());
    }

    /**
     * The password dialog shown other than the one before, with the password typed and OK pressed
     * when one is given.
     */
    private static DialogFragment enterPassword(AppCompatActivity activity, DialogFragment before, String password) {
        // Idling the main looper first commits any pending fragment transactions, so the tag
        // lookup sees the latest dialog.
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(SmugPasswordDialogFragment.class.getName());
        // Returns null while the dialog found is still the one given as before, so waitFor can
        // poll until a new instance appears; with no password it returns the dialog untouched.
        if (dialog == null || dialog == before || password == null) {
            return dialog == before ? null : dialog;
        }
        ((EditText) dialog.getDialog().findViewById(R.id.password)).setText(password);
        dialog.getDialog().findViewById(R.id.positive).performClick();
        return dialog;
    }

    /** Another user, Jonah, with a gallery at the top of his site made as he would make it, and a photo in it. */
    private String othersAlbum(String title, String password) throws Exception {
        // Reusing the counter gives the second user an address that is unique to this test.
        mOther = mServer.addUser("jonah" + sUsers + "@example.com", "secret", "Jonah", "Fox");
        JSONObject fields = new JSONObject().put("Name", title);
        if (password != null) {
            // These fields make the gallery password-protected.
            fields.put("SecurityType", "Password").put("Password", password);
        }
        // The gallery is created in the root folder of the second user.
        return upload(post(mOther.replace("/user/", "/folder/user/") + "!albums", fields));
    }

    /** Makes a gallery on the service as its owner's other devices would, and returns its path. */
    private static String post(String albums, JSONObject fields) throws Exception {
        // The request posts the fields to the albums list path given, and the path of the new
        // gallery is read from the Album object in the response.
        APIResponse made = SmugAPIHelper.buildAPIRequest(null, albums, APIRequest.APIRequestMethod.POST, fields).execute();
        return made.getResponseJSON().getJSONObject("Album").getString("Uri");
    }

    /** Uploads a photo into the gallery as the owner's other devices would; returns the gallery's path. */
    private String upload(String album) throws Exception {
        HttpURLConnection upload = (HttpURLConnection) new URL(mServer.getBaseUrl() + "/upload").openConnection();
        upload.setDoOutput(true);
        // The request headers tell the server which gallery gets the file and what the file is
        // named; the body is three bytes.
        upload.setRequestProperty("X-Smug-AlbumUri", album);
        upload.setRequestProperty("X-Smug-FileName", "pier.jpg");
        upload.getOutputStream().write(new byte[] {1, 2, 3});
        // getResponseCode sends the request, and the upload must succeed with 200.
        assertEquals(200, upload.getResponseCode());
        return album;
    }

    /** Follows Jonah from the Following tab's add screen and opens his site as that tab's row does. */
    private Activity openFollowed() throws Exception {
        // The Following tab's add menu opens the screen used to find and follow a user.
        mMain.findViewById(R.id.tabButtonShared).performClick();
        settle();
        Shadows.shadowOf(mMain).clickMenuItem(R.id.menu_add);
        Intent open = Shadows.shadowOf(mMain).getNextStartedActivity();
        Activity follow = start(open);
        EditText search = follow.findViewById(R.id.search);
        search.setText("Jonah");
        // Triggers the search as the keyboard's search key would.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView found = follow.findViewById(R.id.recyclerView);
        // The search must find exactly one user, the one created by othersAlbum.
        waitFor(() -> found.getChildCount() == 1);
        found.getChildAt(0).performClick();
        waitFor(follow::isFinishing);
        // The follow screen's result is handed back to home by hand, as with every result in these
        // tests.
        Shadows.shadowOf(mMain).receiveResult(open, Activity.RESULT_OK, Shadows.shadowOf(follow).getResultIntent());
        String nick = mServer.getStore().getObject(mOther).getString("NickName");
        // Following is saved in the background; the user is usable once the local data has a
        // reference for the nickname.
        waitFor(() -> UserDataMediator.getUserRef(nick) != null);
        SmugResourceReference user = UserDataMediator.getUserRef(nick);
        SmugFolderActivity.startActivity(mMain, nick, UserDataMediator.getUserName(user), -1, user.getString("Uri"));
        return start(Shadows.shadowOf(mMain).getNextStartedActivity());
    }

    /** Adds a gallery or folder from the home screen's add sheet, returning what the app opens next. */
    private Intent create(int row, Class<? extends Activity> editor, String name) throws Exception {
        Activity edit = startEditor(row);
        // Checks that the add sheet row opened the expected editor.
        assertEquals(editor, edit.getClass());
        ((EditText) edit.findViewById(R.id.node_name)).setText(name);
        save(edit);
        ShadowActivity main = Shadows.shadowOf(mMain);
        // startEditor only peeked at the editor's start, so it is popped here and paired with the
        // editor's result.
        main.receiveResult(main.getNextStartedActivityForResult().intent, Shadows.shadowOf(edit).getResultCode(),
                Shadows.shadowOf(edit).getResultIntent());
        settle();
        // What the app starts after the result is returned, such as the new gallery's screen; the
        // list is then cleared so later peeks begin empty.
        Intent opened = main.getNextStartedActivity();
        main.clearNextStartedActivities();
        return opened;
    }

    /** Adds a gallery or folder from the home screen and opens the screen the app opens for it. */
    private AppCompatActivity startCreated(int row, Class<? extends Activity> editor, String name) throws Exception {
        return (AppCompatActivity) start(create(row, editor, name));
    }

    private static String headerTitle(Activity activity) {
        return ((TextView) activity.findViewById(R.id.listHeader).findViewById(R.id.title)).getText().toString();
    }

    /** Opens the editor the home add sheet's row starts, leaving its start in the started list. */
    private Activity startEditor(int row) throws Exception {
        // Cleared so that the peek after the row click finds only the editor's start.
        Shadows.shadowOf(mMain).clearNextStartedActivities();
        Shadows.shadowOf(mMain).clickMenuItem(R.id.menu_add);
        settle();
        sheet(mMain).getDialog().findViewById(row).performClick();
        waitFor(() -> Shadows.shadowOf(mMain).peekNextStartedActivity() != null);
        // Peeks rather than pops, leaving the start for create to pair with the editor's result.
        return start(Shadows.shadowOf(mMain).peekNextStartedActivity());
    }

    private static void save(Activity edit) throws Exception {
        edit.findViewById(R.id.createSaveButton).performClick();
        waitFor(edit::isFinishing);
        assertTrue(edit.isFinishing());
        // A save that succeeds finishes the editor with RESULT_OK.
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(edit).getResultCode());
    }

    private static Activity openPrivacy(Activity edit) throws Exception {
        edit.findViewById(R.id.node_privacy_settings).performClick();
        settle();
        // Peeked, not popped, so that closePrivacy can pop it as a start for result.
        return start(Shadows.shadowOf(edit).peekNextStartedActivity());
    }

    private static void closePrivacy(Activity edit, Activity privacy) {
        // Going back from the privacy screen finishes it with its result, which is then handed to
        // the editor and applied once the looper is idled.
        privacy.onBackPressed();
        ShadowLooper.idleMainLooper();
        ShadowActivity shadow = Shadows.shadowOf(edit);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Shadows.shadowOf(privacy).getResultCode(),
                Shadows.shadowOf(privacy).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    private static void sheetAction(AppCompatActivity activity, int row) throws Exception {
        // The toolbar overflow icon opens the bottom sheet, which is found by its fragment tag.
        Shadows.shadowOf(activity).clickMenuItem(R.id.menu_overflow_icon);
        settle();
        sheet(activity).getDialog().findViewById(row).performClick();
        settle();
    }

    private static SmugBottomSheetDialogFragment sheet(AppCompatActivity activity) {
        return (SmugBottomSheetDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(SmugBottomSheetDialogFragment.TAG);
    }

    private static Dialog sortDialog(AppCompatActivity activity) throws Exception {
        sheetAction(activity, R.id.edit_sort_layout);
        return ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(SmugSortDialogFragment.class.getName())).getDialog();
    }

    /** Opens the sort dialog's field picker and picks the entry at the index. */
    private static void pick(Dialog sort, int field, int index) throws Exception {
        sort.findViewById(field).performClick();
        settle();
        MaterialDialog picker = null;
        // Keeps the last MaterialDialog still showing in the list of shown dialogs, which is the
        // picker just opened.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof MaterialDialog && shown.isShowing()) {
                picker = (MaterialDialog) shown;
            }
        }
        ((RecyclerView) picker.findViewById(R.id.md_contentRecyclerView)).getChildAt(index).performClick();
        settle();
    }

    private JSONObject firstAlbum() {
        // The gallery listed first in the root folder's album list; it fails if that list is
        // empty.
        return mServer.getStore().getObject(mServer.getStore().members(mRoot + "!albums").get(0));
    }

    /** The titles of the home list's cards, in order. */
    private List<String> homeTitles() {
        RecyclerView list = mMain.findViewById(R.id.recyclerView);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View card = list.getChildAt(i);
            // Skips the list header and any child that is not a ViewGroup, so only cards add
            // titles; only children currently laid out are read.
            if (card.getId() != R.id.listHeader && card instanceof ViewGroup) {
                titles.add(((TextView) card.findViewById(R.id.title)).getText().toString());
            }
        }
        return titles;
    }

    /** Lets posted work and short background tasks finish. */
    private static void settle() throws Exception {
        // Ten rounds of idling and 50 ms sleeps give background work about half a second, and the
        // final idle runs whatever it posted back to the main thread.
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Starts the launcher activity as the system would, and lets what it starts settle. */
    private static Activity launch() throws Exception {
        // Followed by settle, so what the launched screen starts or loads has run before the test
        // continues.
        Activity shown = Screens.launch();
        settle();
        return shown;
    }

    private static Activity start(Intent intent) throws Exception {
        // As launch, the activity for the intent is started and then left to settle.
        Activity activity = Screens.start(intent);
        settle();
        return activity;
    }
}
