/*
 * Runs the app's photo screens under Robolectric against an API server that the test starts and
 * whose store the assertions read and change directly. Most tests begin with galleryWithUpload,
 * which signs in this test's user, puts photos into the DeviceMedia provider, makes the "Summer"
 * gallery, picks the photos in the upload chooser and, unless told otherwise, runs the enqueued
 * sync work so the upload reaches the server. ShadowWorkScheduler catches the work the app
 * enqueues, and that work runs only when a test calls runSyncWork, so each test chooses when
 * uploads and syncs happen relative to its screen checks. startDevice resets the static work list,
 * media items and the library's cached enqueuers before each test.
 */
package com.garnolin.android;

import static com.garnolin.android.Screens.launch;
import static com.garnolin.android.Screens.start;
import static com.garnolin.android.Screens.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.JobIntentService;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.afollestad.materialdialogs.MaterialDialog;
import com.garnolin.android.activities.SmugAlbumActivity;
import com.garnolin.android.activities.SmugCartActivity;
import com.garnolin.android.activities.SmugMainActivity;
import com.garnolin.android.activities.SmugSettingsActivity;
import com.garnolin.android.activities.SmugSortFilterActivity;
import com.garnolin.android.adapters.SmugPhotoStreamAdapter;
import com.garnolin.android.api.SmugNodeOperations;
import com.garnolin.android.data.AlbumDataMediator;
import com.garnolin.android.data.SmugAccount;
import com.garnolin.android.data.SmugGrant;
import com.garnolin.android.data.SmugResourceReference;
import com.garnolin.android.fragments.SmugBottomSheetDialogFragment;
import com.garnolin.android.fragments.SmugSortDialogFragment;
import com.garnolin.android.fragments.SmugStoriesFragment;
import com.garnolin.android.sync.SmugSyncService;
import com.garnolin.android.sync.SmugSyncThreadPool;
import com.garnolin.android.sync.SmugUploadForegroundService;
import com.garnolin.android.sync.SmugUploadJob;
import com.garnolin.android.tasks.SmugLoadFolderTask;
import com.garnolin.android.utils.SmugDisplayUtils;
import com.garnolin.api.Config;
import com.garnolin.api.resource.Resource;
import com.garnolin.stubs.server.ApiServer;
import com.google.android.material.tabs.TabLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.shadows.ShadowLooper;

/**
 * The photo jobs against the API server stand-in: device photos picked and uploaded into a
 * gallery, the upload queue, the lightbox's info, details, delete, save, edit and share, and the
 * photo stream with its sort and filter. The test plays the device's part: its media store, the
 * permission prompt and the job scheduler that runs the app's sync service.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = PhotosJobsTest.ShadowWorkScheduler.class)
public class PhotosJobsTest {

    /**
     * Started before and stopped after each test; its base URL is handed to the app through the
     * Config system property.
     */
    private ApiServer mServer;
    /** The signed-in main screen. */
    private Activity mMain;
    /** The API path of the gallery the photo went into. */
    private String mAlbumPath;
    /** The gallery that {@link #openChooser} opened, and its request to the chooser. */
    private Activity mGallery;
    private Intent mPick;
    /**
     * The sign-in of this test's user; the password is always "secret".
     */
    private String mEmail;
    /**
     * Counts users across all tests of the class, giving each test a new email such as photos1 and
     * then photos2.
     */
    private static int sUsers;

    /**
     * The device is reset first, so the static work list and media items left by an earlier test
     * are gone before the app can enqueue or query anything.
     */
    @Before
    public void startServer() throws Exception {
        startDevice();
        // The server must be started before getBaseUrl is read for the property on the next lines.
        mServer = new ApiServer(0);
        mServer.start();
        // The app reads its API base from this property, so the server has to be running and the
        // property set before any screen is launched.
        System.setProperty(Config.BASE_URL_PROPERTY, mServer.getBaseUrl());
        // The app's database outlives a test, so each test has its own user.
        mEmail = "photos" + (++sUsers) + "@example.com";
        mServer.addUser(mEmail, "secret", "Ann", "Lee");
    }

    /** The device's part for a test: an empty media store and a job scheduler of its own. */
    static void startDevice() throws Exception {
        // Work left from an earlier test would otherwise run on this test's first runSyncWork
        // call.
        ShadowWorkScheduler.sWork.clear();
        // The library keeps the job scheduler of the first test that enqueued work; this test's
        // scheduler is taken up instead.
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
        // Clearing the items and then registering the provider for the MediaStore authority means
        // the app's media queries see only what this test adds.
        DeviceMedia.sItems.clear();
        Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);
    }

    @After
    public void stopServer() {
        // Cleared so a later test cannot reach this test's stopped server through a leftover
        // property.
        System.clearProperty(Config.BASE_URL_PROPERTY);
        mServer.stop();
    }

    /**
     * The sync work runs inside galleryWithUpload, so the upload finishes and the app asks its
     * upload service to stop before any service instance exists. The test then makes the instance
     * from the recorded start intent and checks that it still called startForeground, as the
     * platform requires of a service started with startForegroundService, and that no notification
     * is left posted.
     */
    @Test
    public void uploadDoneBeforeItsServiceRunsStillShowsTheNotificationThenStops() throws Exception {
        galleryWithUpload(jpeg(Color.BLUE));
        // The system gets to the service only now, after the finished upload asked it to stop.
        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Service service = Robolectric.buildService(SmugUploadForegroundService.class, started).create().startCommand(0, 1).get();

        assertNotNull(Shadows.shadowOf(service).getLastForegroundNotification());
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // An empty list shows that the notification was removed once the stop that came before the
        // start was carried out.
        assertTrue(Shadows.shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void checkedDevicePhotoUploadsIntoTheGalleryAndShowsThere() throws Exception {
        // The photo's byte length is kept so the server's ArchivedSize can be matched against it
        // exactly.
        byte[] photo = jpeg(Color.BLUE);
        Activity gallery = galleryWithUpload(photo);

        List<String> images = mServer.getStore().members(mAlbumPath + "!images");
        assertEquals(1, images.size());
        JSONObject image = mServer.getStore().getObject(images.get(0));
        assertEquals("beach.jpg", image.getString("FileName"));
        assertEquals(photo.length, image.getInt("ArchivedSize"));
        layout(gallery);
        RecyclerView thumbnails = gallery.findViewById(R.id.recyclerView);
        // Two items: the gallery header at position 0 and the one uploaded photo at position 1.
        assertEquals(2, thumbnails.getAdapter().getItemCount()); // the header and the photo
        assertSquareThumbnail(thumbnails, thumbnails.getChildAt(1));
    }

    /**
     * A share from another app while signed out goes to sign-in first and then back to the
     * chooser. The gallery is made only after sign-in, since creating a node needs the signed-in
     * account, and it exists before the chooser is started again so the chooser can list it.
     */
    @Test
    public void photoSharedFromAnotherAppSignsInFirstAndUploadsIntoThePickedGallery() throws Exception {
        DeviceMedia.add(7, "beach.jpg", "Camera", jpeg(Color.BLUE));
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 7));
        // Resolves which of the app's activities answers an image share, so the test starts the
        // same component the system would.
        ActivityInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(share, 0).activityInfo;
        Activity chooser = start(share.setClassName(target.packageName, target.name));
        // Signed out: the sign-in screen comes first, then the chooser starts over.
        Activity signIn = start(Shadows.shadowOf(chooser).getNextStartedActivity());
        signIn.findViewById(R.id.intro_login).performClick();
        ((EditText) signIn.findViewById(R.id.login_email_editText)).setText(mEmail);
        ((EditText) signIn.findViewById(R.id.login_password_editText)).setText("secret");
        signIn.findViewById(R.id.login).performClick();
        // The chooser finishes once sign-in completes; it is not reused, and its next started
        // activity below is the new chooser.
        waitFor(chooser::isFinishing);
        String uri = SmugNodeOperations.createNode(Resource.Type.Album, SmugAccount.getInstance(), "/", "Summer", "", "",
                "Private", "None", "", "", false, null, false, false, null, false, null, false, "",
                false, 0, null, null, "", new ArrayList<SmugGrant>(), null, null, true, null);
        Activity again = start(Shadows.shadowOf(chooser).getNextStartedActivity());
        RecyclerView rows = again.findViewById(R.id.recyclerView);
        // The chooser's gallery list fills in after loading; waiting for more than one row means
        // the entry at position 1 exists before it is tapped.
        waitFor(() -> rows.getChildCount() > 1);
        rows.getChildAt(1).performClick();
        allowPermissions(again);
        // The upload is only enqueued by the pick; running the work sends it, and the server may
        // still be storing it, hence the wait.
        runSyncWork();
        String images = Uri.parse(uri).getPath() + "!images";
        waitFor(() -> mServer.getStore().members(images).size() == 1);

        assertEquals("beach.jpg", mServer.getStore().getObject(mServer.getStore().members(images).get(0)).getString("FileName"));
    }

    @Test
    public void photoCheckedUnderAllIsUncheckedByATapInItsDeviceAlbum() throws Exception {
        // One device photo, so the chooser has the "All photos" album and the Camera album, two
        // entries in the album list.
        Activity chooser = openChooser(jpeg(Color.BLUE));
        RecyclerView items = chooser.findViewById(R.id.imageRecyclerView);
        RecyclerView albums = chooser.findViewById(R.id.albumRecyclerView);
        waitFor(() -> items.getAdapter().getItemCount() > 1 && albums.getAdapter().getItemCount() == 2);
        layout(chooser);
        // Checks the photo in the "All photos" view, where position 0 is the day's header.
        items.getChildAt(1).performClick(); // under the day's header of "All photos"
        // Scrolling to the Camera entry makes sure its holder is laid out before
        // findViewHolderForAdapterPosition reads it.
        albums.scrollToPosition(1);
        layout(chooser);
        View camera = albums.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Camera", ((TextView) camera.findViewById(R.id.title)).getText().toString());
        camera.performClick();
        layout(chooser);
        // The same photo, now shown inside the Camera album, is tapped again; if the check were
        // kept per album this tap would check it a second time instead of unchecking it.
        items.getChildAt(1).performClick();

        // The next button is hidden only while nothing is checked, which proves the tap under
        // Camera undid the check made under "All photos".
        assertEquals(View.GONE, chooser.findViewById(R.id.nextButton).getVisibility());
    }

    @Test
    public void cancelAllOnTheUploadQueueKeepsThePhotoOffTheServer() throws Exception {
        // Larger than one write of the upload stream, so the held upload has not sent it all.
        Activity gallery = galleryWithUpload(false, noise());
        // The block holds the upload stream partway through its writes; it must be removed in the
        // finally below, or the held upload would still be waiting when later tests run.
        long hold = SmugUploadJob.BlockingUploadStreamObserver.addBlock();
        try {
            // Starts the enqueued upload, which then waits at the block while the queue screen is
            // opened and the cancel is made.
            runSyncWork();
            // The user taps the upload notification.
            Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            // Building the service from its recorded intent and giving it a start command makes it
            // call startForeground, which hands over the notification whose tap the test plays.
            Service service = Robolectric.buildService(SmugUploadForegroundService.class, started).create().startCommand(0, 1).get();
            Notification notification = Shadows.shadowOf(service).getLastForegroundNotification();
            // The notification's content intent is the one a tap would send; it opens the upload
            // queue screen.
            Activity queue = start(Shadows.shadowOf(notification.contentIntent).getSavedIntent());
            // The queue is laid out again on each pass, since the pending progress row only shows
            // once the held upload is listed.
            waitFor(() -> {
                layout(queue);
                View pending = queue.findViewById(R.id.uploadPendingProgress);
                return pending != null && pending.isShown();
            });
            assertTrue(queue.findViewById(R.id.uploadPendingProgress).isShown());

            // Cancel all asks for confirmation in a dialog fragment; idling the main looper lets
            // that dialog show before its positive button is looked up.
            queue.findViewById(R.id.cancel_header_button).performClick();
            ShadowLooper.idleMainLooper();
            dialogButton(queue, R.id.positive);
            // Runs whatever the cancel enqueued while the upload is still held.
            runSyncWork();
        } finally {
            SmugUploadJob.BlockingUploadStreamObserver.removeBlock(hold);
        }
        // The released upload thread may still be finishing; checking the server before the pool
        // is idle could race with it.
        waitFor(() -> SmugSyncThreadPool.UPLOADS.getActiveCount() == 0);

        assertTrue(mServer.getStore().members(mAlbumPath + "!images").isEmpty());
    }

    @Test
    public void infoShowsWhatTheUploadedFileTells() throws Exception {
        // A real file is needed because ExifInterface writes its tags back into a file path.
        File photo = File.createTempFile("taken", ".jpg");
        Files.write(photo.toPath(), jpeg(Color.BLUE));
        ExifInterface exif = new ExifInterface(photo.getPath());
        // The value uses EXIF's colon-separated date and time layout, which the app must parse to
        // show in the info sheet.
        exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, "2024:05:01 10:30:00");
        exif.saveAttributes();
        Activity lightbox = openLightbox(galleryWithUpload(Files.readAllBytes(photo.toPath())));
        sheetItem(lightbox, R.id.info_layout);
        layout(lightbox);

        assertEquals(lightbox.getString(R.string.info_exif_date_taken), text(lightbox, R.id.info_label));
        // GregorianCalendar counts months from zero, so its month argument is one less than the
        // month in the EXIF text; the expected text uses the same medium date and short time
        // format that the info value is checked against.
        assertEquals(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
                .format(new GregorianCalendar(2024, 4, 1, 10, 30).getTime()), text(lightbox, R.id.info_value));
    }

    @Test
    public void editedTitleAndCaptionAreSavedToTheServer() throws Exception {
        Activity lightbox = openLightbox(galleryWithUpload(jpeg(Color.BLUE)));
        sheetItem(lightbox, R.id.edit_settings_layout);
        // The edit screen is started for a result, so it is read from the started-for-result
        // record, not the plain started activity list.
        Activity edit = start(Shadows.shadowOf(lightbox).getNextStartedActivityForResult().intent);
        ((EditText) edit.findViewById(R.id.image_title)).setText("Blue sky");
        ((EditText) edit.findViewById(R.id.image_caption)).setText("Over the beach");
        edit.findViewById(R.id.save).performClick();
        waitFor(edit::isFinishing);

        // RESULT_OK along with the changed server fields shows that the save went through the API
        // before the screen closed.
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(edit).getResultCode());
        JSONObject image = mServer.getStore().getObject(mServer.getStore().members(mAlbumPath + "!images").get(0));
        assertEquals("Blue sky", image.getString("Title"));
        assertEquals("Over the beach", image.getString("Caption"));
    }

    @Test
    public void titlePastItsLimitIsRefusedAndNotSaved() throws Exception {
        Activity lightbox = openLightbox(galleryWithUpload(jpeg(Color.BLUE)));
        sheetItem(lightbox, R.id.edit_settings_layout);
        Activity edit = start(Shadows.shadowOf(lightbox).getNextStartedActivityForResult().intent);
        ((EditText) edit.findViewById(R.id.image_title)).setText(new String(new char[300]).replace('\0', 'x'));
        edit.findViewById(R.id.save).performClick();
        String refused = edit.getString(R.string.error_details_too_long);
        // The refusal appears in a dialog whose label view may not exist yet, so the wait checks
        // that a dialog and its label are present before comparing the text.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.label) != null
                && refused.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.label)).getText().toString()));

        assertEquals(refused, ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.label)).getText().toString());
        // The screen stays open after the refusal, and the title on the server is still the one
        // the upload left.
        assertFalse(edit.isFinishing());
        assertEquals("", mServer.getStore().getObject(mServer.getStore().members(mAlbumPath + "!images").get(0)).getString("Title"));
    }

    @Test
    public void deletedPhotoLeavesTheServerAndTheLightboxCloses() throws Exception {
        Activity lightbox = openLightbox(galleryWithUpload(jpeg(Color.BLUE)));
        // The image's path is read before the delete so the server store can be checked for it
        // afterwards.
        String imagePath = mServer.getStore().members(mAlbumPath + "!images").get(0);
        sheetItem(lightbox, R.id.delete_layout);
        // The delete asks for confirmation; pressing positive confirms it.
        dialogButton(lightbox, R.id.positive);
        waitFor(lightbox::isFinishing);

        assertTrue(lightbox.isFinishing());
        assertNull(mServer.getStore().getObject(imagePath));
    }

    @Test
    public void savedPhotoLandsInTheGalleryFolderOfTheDevice() throws Exception {
        byte[] photo = jpeg(Color.BLUE);
        Activity lightbox = openLightbox(galleryWithUpload(photo));
        sheetItem(lightbox, R.id.save_to_device_layout);
        // Saving to the device starts a progress screen that finishes when the file has been
        // written.
        Activity progress = start(Shadows.shadowOf(lightbox).getNextStartedActivity());
        waitFor(progress::isFinishing);

        // DCIM, then the app's export folder name, then the gallery's name; this is the
        // RELATIVE_PATH the app passes to DeviceMedia.insert.
        String folder = "DCIM/" + progress.getString(R.string.export_directory) + "/Summer";
        // find compares column 10, the relative path, and column 4, the display name.
        Object[] saved = DeviceMedia.find(folder, "beach.jpg");
        assertNotNull(saved);
        // Column 11 is IS_PENDING; the insert stores the app's pending flag, and only a later
        // update setting it to 0 makes it pass.
        assertEquals(0, saved[11]); // no longer pending
        // Column 9 is the file path DeviceMedia gave the insert, so the bytes the app wrote there
        // must equal the uploaded photo.
        assertArrayEquals(photo, Files.readAllBytes(new File((String) saved[9]).toPath()));
    }

    @Test
    public void photoEditedAndSavedAsNewJoinsTheGallery() throws Exception {
        // Sets the portrait-screen feature flag in the package manager before the editor screens
        // are opened.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature("android.hardware.screen.portrait", true);
        Activity lightbox = openLightbox(galleryWithUpload(jpeg(Color.BLUE)));
        sheetItem(lightbox, R.id.edit_photo_layout);
        Intent export = Shadows.shadowOf(lightbox).getNextStartedActivity();
        // The lightbox first starts an export screen, which finishes once the photo is ready for
        // editing.
        Activity exporting = start(export);
        waitFor(exporting::isFinishing);
        // Robolectric does not pass results between activities started separately, so each
        // screen's result code and intent are handed back by hand.
        Shadows.shadowOf(lightbox).receiveResult(export, Shadows.shadowOf(exporting).getResultCode(),
                Shadows.shadowOf(exporting).getResultIntent());
        ShadowLooper.idleMainLooper();
        // Only after the export's result arrives does the lightbox start the editor.
        Intent editing = Shadows.shadowOf(lightbox).getNextStartedActivity();
        Activity editor = start(editing);
        editor.findViewById(R.id.acceptButton).performClick();
        Shadows.shadowOf(lightbox).receiveResult(editing, Shadows.shadowOf(editor).getResultCode(),
                Shadows.shadowOf(editor).getResultIntent());
        ShadowLooper.idleMainLooper();
        // After the edit, the app asks how to save; the positive button is save as new, which
        // uploads a second image.
        dialogButton(lightbox, R.id.positive); // save as new
        Activity uploading = start(Shadows.shadowOf(lightbox).getNextStartedActivity());
        String done = uploading.getString(R.string.photo_edit_success);
        // The uploading screen shows the success title only when the new image has been stored.
        waitFor(() -> done.equals(text(uploading, R.id.title)));

        assertEquals(done, text(uploading, R.id.title));
        // Two images: the original upload and the edited copy.
        assertEquals(2, mServer.getStore().members(mAlbumPath + "!images").size());
    }

    @Test
    public void sharedPhotoIsOfferedToOtherAppsAsAJpeg() throws Exception {
        Activity lightbox = openLightbox(galleryWithUpload(jpeg(Color.BLUE)));
        Shadows.shadowOf(lightbox).clickMenuItem(R.id.menu_share);
        // The share may need the photo fetched first, so the test waits until an activity has been
        // started.
        waitFor(() -> Shadows.shadowOf(lightbox).peekNextStartedActivity() != null);

        Intent chooser = Shadows.shadowOf(lightbox).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in its EXTRA_INTENT extra.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream URI must open through the content resolver; its first two bytes, 0xFF then
        // 0xD8, are the marker every JPEG file starts with.
        try (InputStream in = lightbox.getContentResolver().openInputStream(stream)) {
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
    }

    @Test
    public void buyInTheLightboxOfAGalleryForSaleOpensTheCartSignedIn() throws Exception {
        galleryWithUpload(jpeg(Color.BLUE));
        // The owner puts the gallery on sale on the website.
        mServer.getStore().getObject(mAlbumPath).put("CanBuy", true);
        // Reloading the folder refreshes the app's local album data, so the new reference below
        // carries CanBuy.
        new SmugLoadFolderTask(SmugAccount.getInstance(), -1, true).doInBackground();
        SmugResourceReference album = AlbumDataMediator.getAlbumRef(mServer.getBaseUrl() + mAlbumPath);
        // The gallery is opened again from the refreshed reference, since the one open from
        // galleryWithUpload was made before the sale flag was set.
        SmugAlbumActivity.startActivity(mMain, album.getString("NickName"), "Summer", album.getId(), album.getString("Uri"), false);
        Activity gallery = start(Shadows.shadowOf(mMain).getNextStartedActivity());
        Activity lightbox = openLightbox(gallery);
        lightbox.findViewById(R.id.buyButton).performClick();
        waitFor(() -> Shadows.shadowOf(lightbox).peekNextStartedActivity() != null);

        // The buy button is expected to open the cart screen with the image's web page plus
        // "/buy", and with the cart cookie already set for that URL so the cart opens signed in.
        Intent cart = Shadows.shadowOf(lightbox).getNextStartedActivity();
        assertEquals(SmugCartActivity.class.getName(), cart.getComponent().getClassName());
        String image = mServer.getStore().members(mAlbumPath + "!images").get(0);
        String buy = mServer.getStore().getObject(image).getString("WebUri") + "/buy";
        assertEquals(buy, cart.getStringExtra("cart.url"));
        assertTrue(CookieManager.getInstance().getCookie(buy).contains("SMCART="));
    }

    @Test
    public void zipDownloadLinkSavesTheGallerysPhotosOnTheDevice() throws Exception {
        byte[] photo = jpeg(Color.BLUE);
        galleryWithUpload(photo);
        // The download URL carries the album's key, the last segment of its API path, followed by
        // the gallery's name and ".zip".
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://secure.photohost.example/downloads/"
                + Uri.parse(mAlbumPath).getLastPathSegment() + "/Summer.zip"));
        link.setClass(RuntimeEnvironment.getApplication(), SmugMainActivity.class);
        // The main screen takes the view intent and starts the zip download screen.
        Activity main = start(link);
        Activity zip = start(Shadows.shadowOf(main).getNextStartedActivity());
        zip.findViewById(R.id.zip_download_cta).performClick();
        // Completion is read from the screen's text, which is the one-item plural of the complete
        // message once the single photo has been saved.
        waitFor(() -> text(zip, R.id.zip_text).equals(zip.getResources().getQuantityString(R.plurals.zip_download_complete, 1, 1)));

        // The photo lands in the public Pictures folder under a folder named after the gallery.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Summer/beach.jpg");
        assertArrayEquals(photo, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void lightboxPagesFromOneUploadedPhotoToTheNext() throws Exception {
        // Two photos, which the chooser picks together with the day's select all.
        Activity lightbox = openLightbox(galleryWithUpload(jpeg(Color.BLUE), jpeg(Color.YELLOW)));
        // The sheet title names the photo on the current page; it is read before and after paging.
        String first = sheetTitle(lightbox);
        ViewPager2 pager = lightbox.findViewById(R.id.view_pager);
        pager.beginFakeDrag();
        // Dragging 800 pixels to the left on a 1080-wide pager moves toward the next page.
        pager.fakeDragBy(-800);
        pager.endFakeDrag();
        // The pager settles on a page only when scrolling has gone idle.
        waitFor(() -> pager.getScrollState() == ViewPager2.SCROLL_STATE_IDLE);

        assertEquals(1, pager.getCurrentItem());
        String second = sheetTitle(lightbox);
        // The two uploads may come back in either order, so the titles are compared as a set.
        assertEquals(new HashSet<>(Arrays.asList("beach.jpg", "dunes.jpg")), new HashSet<>(Arrays.asList(first, second)));
    }

    @Test
    public void gallerySortedByFileNameShowsItsPhotosInThatOrderAndUndoPutsThemBack() throws Exception {
        AppCompatActivity gallery = (AppCompatActivity) galleryWithUpload(jpeg(Color.BLUE), jpeg(Color.YELLOW));
        // Index 0 of the direction list gives ascending names, index 1 gives descending; each call
        // also checks the sort method on the server.
        sortByFileName(gallery, 0, List.of("beach.jpg", "dunes.jpg"));
        sortByFileName(gallery, 1, List.of("dunes.jpg", "beach.jpg"));
        // The descending choice is stored on the server's album.
        assertEquals("Descending", mServer.getStore().getObject(mAlbumPath).getString("SortDirection"));

        // The snackbar's undo action returns the gallery to the ascending order chosen before.
        gallery.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        waitFor(() -> gridNames(gallery).equals(List.of("beach.jpg", "dunes.jpg")));
        assertEquals(List.of("beach.jpg", "dunes.jpg"), gridNames(gallery));
    }

    @Test
    public void photoStreamTabShowsTheUploadedPhotoAndOpensIt() throws Exception {
        galleryWithUpload(jpeg(Color.BLUE));
        RecyclerView stream = openPhotoStream();

        assertFalse(mMain.findViewById(R.id.nothingAvailable2).isShown());
        // Three items: the stream header, the day's header and the photo, so the photo is at child
        // 2.
        assertEquals(3, stream.getAdapter().getItemCount()); // the header, the day and the photo
        assertSquareThumbnail(stream, stream.getChildAt(2));
        stream.getChildAt(2).performClick();
        Activity lightbox = start(Shadows.shadowOf(mMain).getNextStartedActivity());
        layout(lightbox);
        // ViewPager2 keeps its pages in an inner RecyclerView, its first child, whose adapter
        // counts the pages.
        RecyclerView pages = (RecyclerView) ((ViewGroup) lightbox.findViewById(R.id.view_pager)).getChildAt(0);
        // Opening from the stream shows only the one uploaded photo.
        assertEquals(1, pages.getAdapter().getItemCount());
    }

    @Test
    public void settingsButtonOnThePhotosTabOpensSettings() throws Exception {
        galleryWithUpload(jpeg(Color.BLUE));
        openPhotoStream();
        mMain.findViewById(R.id.settingsActionLayout).performClick();

        Intent next = Shadows.shadowOf(mMain).getNextStartedActivity();
        assertEquals(SmugSettingsActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void photoStreamFilteredToVideosShowsItsEmptyNotice() throws Exception {
        galleryWithUpload(jpeg(Color.BLUE));
        openPhotoStream();
        mMain.findViewById(R.id.type_filter_chip).performClick();
        // The chip starts the sort and filter screen; its intent is kept so its result can be
        // handed back below.
        Intent open = Shadows.shadowOf(mMain).getNextStartedActivity();
        Activity sortFilter = start(open);
        sortFilter.findViewById(R.id.content_type).performClick();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The Videos entry is picked by its place in the content type enum, which is also its row
        // in the list dialog.
        choices.performItemClick(null, SmugSortFilterActivity.ContentType.Videos.ordinal(), 0);
        sortFilter.findViewById(R.id.sortFilterApplyButton).performClick();
        // The filter screen's result must be handed to the main screen by hand for the stream to
        // apply it.
        Shadows.shadowOf(mMain).receiveResult(open, Shadows.shadowOf(sortFilter).getResultCode(),
                Shadows.shadowOf(sortFilter).getResultIntent());
        // The stream lays out again on each pass; the wait also needs the chip to exist before its
        // text is read.
        waitFor(() -> {
            layout(mMain);
            return mMain.findViewById(R.id.nothingAvailable2).isShown() && mMain.findViewById(R.id.type_filter_chip) != null;
        });

        assertTrue(mMain.findViewById(R.id.nothingAvailable2).isShown());
        // The chip shows the chosen content type, and the stream, holding only a photo, shows its
        // empty notice.
        assertEquals(sortFilter.getString(R.string.sort_filter_content_videos), text(mMain, R.id.type_filter_chip));
    }

    @Test
    public void dateRangePickedAfterTheFilterScreenIsRecreatedIsShown() throws Exception {
        galleryWithUpload(jpeg(Color.BLUE));
        openPhotoStream();
        mMain.findViewById(R.id.type_filter_chip).performClick();
        // Built through a controller so the screen can be recreated with the date picker open.
        ActivityController<SmugSortFilterActivity> screen = Robolectric.buildActivity(SmugSortFilterActivity.class,
                Shadows.shadowOf(mMain).getNextStartedActivity()).setup();
        screen.get().findViewById(R.id.filter_date).performClick();
        ShadowLooper.idleMainLooper();
        // The picker's dialog fragment must come back after recreation under its tag, and the
        // range picked in it must still reach the screen.
        screen.recreate(); // the screen turns with the picker open
        ShadowLooper.idleMainLooper();
        SmugSortFilterActivity sortFilter = screen.get();
        // The picker's window is not laid out by the test, so its decor view is measured and laid
        // out at 1080 by 1920 before its grid is used.
        View picker = ((DialogFragment) sortFilter.getSupportFragmentManager().findFragmentByTag("sort.filter.date.picker"))
                .getDialog().getWindow().getDecorView();
        picker.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        picker.layout(0, 0, 1080, 1920);
        GridView month = picker.findViewById(com.google.android.material.R.id.month_grid);
        int day = 0;
        // The month grid holds null items before the first day of the month; the loop stops at the
        // first real day, for example at index 3 when the month starts on the fourth cell.
        while (month.getAdapter().getItem(day) == null) {
            day++; // the days of the week before the month's first
        }
        // Two taps on neighbouring days pick a range from the first day of the month to the day
        // after.
        month.performItemClick(null, day, 0);
        month.performItemClick(null, day + 1, 0);
        picker.findViewById(com.google.android.material.R.id.confirm_button).performClick();
        ShadowLooper.idleMainLooper();

        // The expected text formats the grid's own day values in UTC, the zone the picker keeps
        // its days in, so it matches whatever day the device zone would give.
        DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        assertEquals(sortFilter.getString(R.string.sort_filter_date_range, format.format(month.getAdapter().getItem(day)),
                format.format(month.getAdapter().getItem(day + 1))), text(sortFilter, R.id.filter_date));
    }

    @Test
    public void storiesTabListsTheGalleryWithItsHighlightAndOpensIt() throws Exception {
        galleryWithUpload(jpeg(Color.BLUE));
        // A gallery with a photo makes the Stories tab list one story.
        RecyclerView stories = openStories();
        // The tab's loads go through the sync work, which runs only when this test runs it, so
        // each pass runs the work and lays out again until the highlight image has loaded as a
        // bitmap.
        waitFor(() -> {
            runSyncWork();
            layout(mMain);
            return stories.getChildCount() == 1
                    && ((ImageView) stories.getChildAt(0).findViewById(R.id.icon)).getDrawable() instanceof BitmapDrawable;
        });

        assertTrue(((ImageView) stories.getChildAt(0).findViewById(R.id.icon)).getDrawable() instanceof BitmapDrawable);
        assertEquals("Summer", ((TextView) stories.getChildAt(0).findViewById(R.id.title)).getText().toString());
        stories.getChildAt(0).performClick();
        Intent story = Shadows.shadowOf(mMain).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, story.getAction());
        // Tapping the story opens the gallery's web page in a view intent.
        assertEquals(mServer.getStore().getObject(mAlbumPath).getString("WebUri"), story.getDataString());
    }

    @Test
    public void storiesTabWithoutStoriesShowsItsEmptyNotice() throws Exception {
        // A fresh sign-in with no gallery, so the tab has nothing to list.
        mMain = signIn();
        openStories();
        runSyncWork();
        waitFor(() -> mMain.findViewById(R.id.nothingAvailable).isShown());

        assertEquals(mMain.getString(R.string.message_no_stories), text(mMain, R.id.nothingAvailableButton));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // only a real decoder tells a still from a video file
    public void uploadedVideoShowsItsStillAndPlaysTheServersFile() throws Exception {
        // native graphics start on this thread (the first buffer or file call sets up their JNI)
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
        // A 64 by 48 video header from mp4(), whose byte at index 4 makes openChooser name it
        // clip.mp4.
        byte[] video = mp4(64, 48);
        Activity lightbox = openLightbox(galleryWithUpload(video));
        View play = lightbox.findViewById(R.id.video_play_button);
        // The play button shows only once the app has seen that the item is a video.
        waitFor(play::isShown);

        assertTrue(play.isShown());
        play.performClick();
        Activity player = start(Shadows.shadowOf(lightbox).getNextStartedActivity());
        // The player's content view holds a container whose first child is the VideoView.
        VideoView view = (VideoView) ((ViewGroup) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        // The URI the player is given is fetched again here; its bytes equal the uploaded file, so
        // it points at the server's original.
        try (InputStream in = new URL(Shadows.shadowOf(view).getVideoURIString()).openStream()) {
            assertArrayEquals(video, in.readAllBytes());
        }
    }

    /** Signs in, makes a gallery "Summer", opens it and uploads a device photo into it. */
    private Activity galleryWithUpload(byte[]... photos) throws Exception {
        // The wait asks for more adapter items than photos, the extra one being the gallery
        // header, so the grid holds every uploaded photo on return.
        Activity gallery = galleryWithUpload(true, photos);
        RecyclerView thumbnails = gallery.findViewById(R.id.recyclerView);
        waitFor(() -> {
            layout(gallery);
            return thumbnails.getAdapter() != null && thumbnails.getAdapter().getItemCount() > photos.length;
        });
        return gallery;
    }

    /**
     * @param run false to leave the upload enqueued for the sync service
     * @param photos the device's photos, beach.jpg and then dunes.jpg; one is tapped, more are
     *               picked with the day's select all
     */
    private Activity galleryWithUpload(boolean run, byte[]... photos) throws Exception {
        // openChooser also saves the gallery in mGallery and the pick intent in mPick, both read
        // below.
        Activity chooser = openChooser(photos);
        Activity gallery = mGallery;
        RecyclerView items = chooser.findViewById(R.id.imageRecyclerView);
        // Items load after the chooser starts; more than one item means the day's header and at
        // least one photo are there.
        waitFor(() -> items.getAdapter().getItemCount() > 1);
        layout(chooser);
        // One photo is checked by a tap on it after the header; several are checked by the
        // header's select button, which takes the whole day.
        if (photos.length == 1) {
            items.getChildAt(1).performClick(); // under the day's header
        } else {
            items.getChildAt(0).findViewById(R.id.select_button).performClick();
        }
        chooser.findViewById(R.id.nextButton).performClick();
        // The chooser's result code reaches the gallery with the saved pick intent, which makes
        // the gallery enqueue the upload; no data intent is passed.
        Shadows.shadowOf(gallery).receiveResult(mPick, Shadows.shadowOf(chooser).getResultCode(), null);
        // Clears the app-wide record of started activities so the lookups a test makes next do not
        // pick up screens started during the pick.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        if (run) {
            // With run set the upload is sent now; without it the work stays in
            // ShadowWorkScheduler until a test runs it.
            runSyncWork();
        }
        return gallery;
    }

    /** Signs in, adds the photos to the device, makes a gallery "Summer", opens it and its upload chooser. */
    private Activity openChooser(byte[]... photos) throws Exception {
        // Each call signs in again, and mMain becomes the new signed-in main screen.
        mMain = signIn();
        SmugAccount account = SmugAccount.getInstance();
        for (int i = 0; i < photos.length; i++) {
            // Ids start at 7 and count up. A file from mp4() has 'f', the first letter of its ftyp
            // box type, at index 4 after the 4-byte size and is named clip.mp4; otherwise the
            // first photo is beach.jpg and any later one dunes.jpg.
            DeviceMedia.add(7 + i, photos[i][4] == 'f' ? "clip.mp4" : i == 0 ? "beach.jpg" : "dunes.jpg", "Camera", photos[i]);
        }
        String uri = SmugNodeOperations.createNode(Resource.Type.Album, account, "/", "Summer", "", "",
                "Private", "None", "", "", false, null, false, false, null, false, null, false, "",
                false, 0, null, null, "", new ArrayList<SmugGrant>(), null, null, true, null);
        // Only the path of the returned URI is kept; server store members and objects are looked
        // up by that path.
        mAlbumPath = Uri.parse(uri).getPath();
        // Loads the folder at once on this thread so the app's local data knows the new album
        // before its reference is read.
        new SmugLoadFolderTask(account, -1, true).doInBackground();
        SmugResourceReference album = AlbumDataMediator.getAlbumRef(uri);

        SmugAlbumActivity.startActivity(mMain, account.getNickName(), "Summer", album.getId(), album.getString("Uri"), false);
        mGallery = start(Shadows.shadowOf(mMain).getNextStartedActivity());
        // The add menu asks for media permission first; only after allowPermissions does the
        // gallery start the chooser for a result.
        Shadows.shadowOf(mGallery).clickMenuItem(R.id.menu_add);
        allowPermissions(mGallery);
        // Kept so galleryWithUpload can hand the chooser's result back under the same request.
        mPick = Shadows.shadowOf(mGallery).getNextStartedActivityForResult().intent;
        return start(mPick);
    }

    private static Activity openLightbox(Activity gallery) throws Exception {
        layout(gallery);
        RecyclerView images = gallery.findViewById(R.id.recyclerView);
        // Position 0 is the gallery header, so the first photo is at 1.
        images.getChildAt(1).performClick(); // after the header
        Activity lightbox = start(Shadows.shadowOf(gallery).getNextStartedActivity());
        layout(lightbox);
        return lightbox;
    }

    /** Picks the item of the overflow menu's sheet. */
    private static void sheetItem(Activity activity, int layoutId) throws Exception {
        // The overflow menu opens a bottom sheet fragment; idling the main looper lets it be added
        // before it is found by tag.
        Shadows.shadowOf(activity).clickMenuItem(R.id.menu_overflow_icon);
        ShadowLooper.idleMainLooper();
        SmugBottomSheetDialogFragment sheet = (SmugBottomSheetDialogFragment) ((AppCompatActivity) activity)
                .getSupportFragmentManager().findFragmentByTag(SmugBottomSheetDialogFragment.TAG);
        sheet.getDialog().findViewById(layoutId).performClick();
        // The condition never holds; the call is made for the waiting it does while the picked
        // item's work runs.
        waitFor(() -> false);
    }

    /** Opens the overflow menu's sheet, reads the title it shows for the photo and closes it. */
    private static String sheetTitle(Activity activity) throws Exception {
        Shadows.shadowOf(activity).clickMenuItem(R.id.menu_overflow_icon);
        ShadowLooper.idleMainLooper();
        SmugBottomSheetDialogFragment sheet = (SmugBottomSheetDialogFragment) ((AppCompatActivity) activity)
                .getSupportFragmentManager().findFragmentByTag(SmugBottomSheetDialogFragment.TAG);
        String title = ((TextView) sheet.getDialog().findViewById(R.id.title_textview)).getText().toString();
        // The sheet is dismissed and the looper idled so that a later sheet is not confused with
        // this one.
        sheet.dismiss();
        ShadowLooper.idleMainLooper();
        return title;
    }

    /** Presses a button of the dialog fragment the activity shows. */
    private static void dialogButton(Activity activity, int buttonId) throws Exception {
        // Searches every fragment for a showing dialog that holds the button, so the caller need
        // not know which dialog fragment is open.
        for (Fragment fragment : ((AppCompatActivity) activity).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null
                    && ((DialogFragment) fragment).getDialog().findViewById(buttonId) != null) {
                ((DialogFragment) fragment).getDialog().findViewById(buttonId).performClick();
                waitFor(() -> false);
                return;
            }
        }
        // Reached when no dialog fragment has a dialog with that button.
        throw new AssertionError("no dialog with the button");
    }

    /** Opens the sort dialog's field picker and picks the entry at the index. */
    private static void pick(Dialog sort, int field, int index) throws Exception {
        // The field opens a list dialog; idling lets it show before the shown dialogs are
        // searched.
        sort.findViewById(field).performClick();
        ShadowLooper.idleMainLooper();
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            // Each MaterialDialog still showing gets the tap on its list row at the index, such as
            // row 4 for the file name sort method.
            if (shown instanceof MaterialDialog && shown.isShowing()) {
                ((RecyclerView) shown.findViewById(R.id.md_contentRecyclerView)).getChildAt(index).performClick();
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Opens the main screen's Stories tab and returns its list. */
    private RecyclerView openStories() {
        mMain.findViewById(R.id.tabButtonStories).performClick();
        ShadowLooper.idleMainLooper();
        // The stories fragment is found by its tag once the tab has been added, hence the idle
        // before.
        return ((AppCompatActivity) mMain).getSupportFragmentManager().findFragmentByTag(SmugStoriesFragment.FRAGMENT_TAG)
                .getView().findViewById(R.id.recyclerView);
    }

    /** Opens the main screen's Photos tab and waits for its list. */
    private RecyclerView openPhotoStream() throws Exception {
        ((TabLayout) mMain.findViewById(R.id.meTopTabLayout)).getTabAt(1).select();
        waitFor(() -> {
            layout(mMain);
            RecyclerView list = mMain.findViewById(R.id.recyclerView);
            return list.getAdapter() instanceof SmugPhotoStreamAdapter && list.getAdapter().getItemCount() > 2;
        });
        return mMain.findViewById(R.id.recyclerView);
    }

    /** The cell shows its photo in a square of one column of the grid. */
    private static void assertSquareThumbnail(RecyclerView grid, View cell) {
        View icon = cell.findViewById(R.id.icon);
        // One column's width is the grid's width divided by the column count with integer
        // division, for example 1080 / 4 = 270; the icon must be that wide and just as tall.
        assertEquals(grid.getWidth() / SmugDisplayUtils.getThumbnailColumnCount(), icon.getWidth());
        assertEquals(icon.getWidth(), icon.getHeight());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The user allows what the app asked for in the system's permission prompt. */
    private static void allowPermissions(Activity activity) throws Exception {
        // Fails if the screen did not ask for any permission.
        ShadowActivity.PermissionsRequest request = Shadows.shadowOf(activity).getLastRequestedPermission();
        assertNotNull(request);
        // The permission prompt is recorded as a started activity; taking it off keeps a later
        // read of the next started activity from getting the prompt.
        Shadows.shadowOf(activity).getNextStartedActivity();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // A new int array is all zeros, which is PERMISSION_GRANTED, so every requested permission
        // is reported as granted.
        int[] results = new int[request.requestedPermissions.length];
        // Granting in the shadow application and calling the result method together play the
        // user's tap on allow.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        ShadowLooper.idleMainLooper();
    }

    /** Sorts the open gallery by file name in the direction at the index, and sees its grid in that order. */
    private void sortByFileName(AppCompatActivity gallery, int direction, List<String> order) throws Exception {
        Shadows.shadowOf(gallery).clickMenuItem(R.id.menu_overflow_icon);
        ShadowLooper.idleMainLooper();
        ((SmugBottomSheetDialogFragment) gallery.getSupportFragmentManager().findFragmentByTag(SmugBottomSheetDialogFragment.TAG))
                .getDialog().findViewById(R.id.edit_sort_layout).performClick();
        waitFor(() -> gallery.getSupportFragmentManager().findFragmentByTag(SmugSortDialogFragment.class.getName()) != null);
        Dialog sort = ((DialogFragment) gallery.getSupportFragmentManager()
                .findFragmentByTag(SmugSortDialogFragment.class.getName())).getDialog();
        // Row 4 of the method list is the one whose choice the server stores as "Filename".
        pick(sort, R.id.node_sort_method, 4);
        pick(sort, R.id.node_sort_direction, direction);
        sort.findViewById(R.id.positive).performClick();
        // The wait needs the progress layout gone and the grid in the order, since the old order
        // can still be shown while the sort loads.
        waitFor(() -> gallery.findViewById(R.id.indeterminate_progress_layout) == null && gridNames(gallery).equals(order));
        assertEquals("Filename", mServer.getStore().getObject(mAlbumPath).getString("SortMethod"));
        assertEquals(order, gridNames(gallery));
    }

    /** The file names of the open gallery's grid, in the order shown. */
    private static List<String> gridNames(Activity gallery) {
        layout(gallery);
        RecyclerView grid = gallery.findViewById(R.id.recyclerView);
        List<String> names = new ArrayList<>();
        // Starts at child 1 to skip the header; only children laid out in the 1920-high window are
        // read.
        for (int i = 1; i < grid.getChildCount(); i++) {
            names.add(((SmugResourceReference) grid.getChildAt(i).getTag()).getString("FileName"));
        }
        return names;
    }

    private static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // The same 1080 by 1920 exact size is used throughout, so widths and child positions are
        // the same from test to test.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** A photo of many distinct pixels, whose file is larger than one write of an upload. */
    private static byte[] noise() {
        // 96 by 96 random opaque pixels; random pixels compress poorly, so even at quality 100 the
        // file is larger than one write.
        Bitmap bitmap = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        // A fixed seed of 7 gives the same pixels, and so the same file, on every run.
        Random random = new Random(7);
        for (int x = 0; x < 96; x++) {
            for (int y = 0; y < 96; y++) {
                // OR with 0xFF000000 sets the alpha byte to full, so each pixel is opaque.
                bitmap.setPixel(x, y, random.nextInt() | 0xFF000000);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    /** An MP4 file's boxes that tell its frame size: ftyp, and moov holding a track's tkhd. */
    private static byte[] mp4(int width, int height) {
        // 124 bytes: a 16-byte ftyp box of size, type, brand and version, then a 108-byte moov
        // holding a 100-byte trak holding a 92-byte tkhd.
        ByteBuffer file = ByteBuffer.allocate(124);
        file.putInt(16).put("ftypisom".getBytes()).putInt(0x200);
        file.putInt(108).put("moov".getBytes()).putInt(100).put("trak".getBytes()).putInt(92).put("tkhd".getBytes());
        // Skips 76 bytes of the tkhd body, so width and height take its last 8 bytes: 8 of header,
        // 76 skipped, 8 written, 92 in all.
        file.position(file.position() + 76);
        // The MP4 track header keeps width and height as 16.16 fixed point, so 64 is written as 64
        // << 16.
        file.putInt(width << 16).putInt(height << 16);
        return file.array();
    }

    static byte[] jpeg(int color) {
        // A 16 by 12 image of one colour; different colours give different files for tests with
        // two photos.
        Bitmap bitmap = Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private Activity signIn() throws Exception {
        // The first launch shows the intro for a signed-out user.
        Activity signIn = launch();
        signIn.findViewById(R.id.intro_login).performClick();
        ((EditText) signIn.findViewById(R.id.login_email_editText)).setText(mEmail);
        ((EditText) signIn.findViewById(R.id.login_password_editText)).setText("secret");
        signIn.findViewById(R.id.login).performClick();
        waitFor(signIn::isFinishing);
        // Launching again after sign-in gives the signed-in main screen, which is returned.
        return launch();
    }

    /**
     * Plays the system's part for the app's job service: the work the app enqueues is handed to
     * the service as the job scheduler would.
     */
    static void runSyncWork() throws Exception {
        // One service instance handles every item of this call.
        SmugSyncService service = Robolectric.buildService(SmugSyncService.class).create().get();
        // onHandleWork is protected in JobIntentService; reflection calls it directly, and the
        // call dispatches to the sync service's override.
        Method handle = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        handle.setAccessible(true);
        // Repeats until the list is empty, so work enqueued while earlier work runs is also
        // handled before return.
        while (true) {
            Intent work;
            // The lock is held only to take the next item and is released before it runs, so work
            // enqueued meanwhile from other threads can still be added.
            synchronized (ShadowWorkScheduler.sWork) {
                if (ShadowWorkScheduler.sWork.isEmpty()) {
                    return;
                }
                work = ShadowWorkScheduler.sWork.remove(0);
            }
            handle.invoke(service, work);
        }
    }

    /** The job scheduler, keeping the work enqueued for a job (Robolectric's drops it). */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class ShadowWorkScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        /**
         * Shared by every scheduler shadow and read by runSyncWork; it is cleared in startDevice.
         */
        static final List<Intent> sWork = new ArrayList<>();

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem work) {
            // The work's intent is recorded before the call passes on to Robolectric's own
            // enqueue, which still returns the scheduling result.
            synchronized (sWork) {
                sWork.add(work.getIntent());
            }
            return super.enqueue(job, work);
        }
    }

    /** The device's media store, holding the photos a test puts on the device. */
    public static class DeviceMedia extends ContentProvider {
        /**
         * One Object[] per media item, in the order of COLUMNS, so item[4] is the display name,
         * item[9] the file path, item[10] the relative path and item[11] IS_PENDING.
         */
        static final List<Object[]> sItems = new ArrayList<>();
        private static final String[] COLUMNS = {MediaStore.MediaColumns._ID, MediaStore.Files.FileColumns.MEDIA_TYPE,
                MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, MediaStore.MediaColumns.DATE_ADDED,
                MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DATE_TAKEN,
                MediaStore.MediaColumns.DATE_MODIFIED, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.RELATIVE_PATH, MediaStore.MediaColumns.IS_PENDING};

        /** Puts a photo on the device. */
        static void add(int id, String name, String album, byte[] bytes) throws Exception {
            // Items go under this test's external files folder, inside "storage/" and then DCIM
            // and the album name.
            File file = file("DCIM/" + album + "/" + name);
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(bytes);
            }
            // DATE_ADDED and DATE_MODIFIED are stored in seconds, as MediaStore keeps them, and
            // DATE_TAKEN in milliseconds.
            long now = System.currentTimeMillis();
            // Only a ".mp4" name makes a video; every other file is stored as a JPEG image.
            boolean video = name.endsWith(".mp4");
            sItems.add(new Object[] {id, video ? MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO : MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE,
                    album, now / 1000, name, (long) bytes.length, now, now / 1000, video ? "video/mp4" : "image/jpeg",
                    file.getPath(), "DCIM/" + album, 0});
        }

        /** The item saved under the folder (relative path) and name, or null. */
        static Object[] find(String relativePath, String name) {
            for (Object[] item : sItems) {
                // Item column 10 is the relative path and 4 the display name.
                if (relativePath.equals(item[10]) && name.equals(item[4])) {
                    return item;
                }
            }
            return null;
        }

        private static File file(String path) {
            File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "storage/" + path);
            // Makes the parent folders so the file can be written or opened.
            file.getParentFile().mkdirs();
            return file;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // A null projection returns every column.
            String[] columns = projection != null ? projection : COLUMNS;
            MatrixCursor cursor = new MatrixCursor(columns);
            String last = uri.getLastPathSegment();
            for (Object[] item : sItems) {
                // A numeric last segment addresses one item by id, so only that item matches; any
                // other URI lists all items.
                if (last != null && last.matches("\\d+") && !last.equals(String.valueOf(item[0]))) {
                    continue;
                }
                // The videos' table holds no photos.
                if (uri.getPath().contains("/video/") && !item[1].equals(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)) {
                    continue;
                }
                Object[] row = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    // Each requested column is matched against COLUMNS and unknown names get null;
                    // for example the projection DISPLAY_NAME, _ID gives the row item[4], item[0].
                    int at = Arrays.asList(COLUMNS).indexOf(columns[i]);
                    row[i] = at >= 0 ? item[at] : null;
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) {
            for (Object[] item : sItems) {
                // The item is found by its id, taken from the URI's last segment; with no match
                // the method returns null.
                if (String.valueOf(item[0]).equals(uri.getLastPathSegment())) {
                    try {
                        // The requested mode is parsed and passed on, so a write opens the file
                        // for writing and the app can fill an inserted item.
                        return ParcelFileDescriptor.open(new File((String) item[9]), ParcelFileDescriptor.parseMode(mode));
                    } catch (Exception e) {
                        return null;
                    }
                }
            }
            return null;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports a JPEG type, videos included.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Ids from 1000 on keep inserted items apart from the test's own, which start at 7;
            // with one item already present the insert gets 1001.
            int id = 1000 + sItems.size();
            String name = values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
            String folder = values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH);
            File file = file(folder + "/" + name);
            long now = System.currentTimeMillis();
            // The bucket is the folder name of the file, the size starts at 0 and the pending flag
            // is the one the caller passed.
            sItems.add(new Object[] {id, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, file.getParentFile().getName(),
                    now / 1000, name, 0L, now, now / 1000, values.getAsString(MediaStore.MediaColumns.MIME_TYPE),
                    file.getPath(), folder, values.getAsInteger(MediaStore.MediaColumns.IS_PENDING)});
            // The returned URI ends in the new id, which openFile and update then match.
            return ContentUris.withAppendedId(uri, id);
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            // Returns 1 when an item with the URI's id was removed and 0 otherwise.
            return sItems.removeIf(item -> String.valueOf(item[0]).equals(uri.getLastPathSegment())) ? 1 : 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            for (Object[] item : sItems) {
                if (String.valueOf(item[0]).equals(uri.getLastPathSegment())) {
                    // Changes the pending flag only if the values hold it, leaving it as it was
                    // otherwise.
                    if (values.containsKey(MediaStore.MediaColumns.IS_PENDING)) {
                        item[11] = values.getAsInteger(MediaStore.MediaColumns.IS_PENDING);
                    }
                    // The size is read again from the file, so it counts the bytes the app wrote
                    // after the insert recorded 0.
                    item[5] = new File((String) item[9]).length();
                    return 1;
                }
            }
            return 0;
        }
    }
}
