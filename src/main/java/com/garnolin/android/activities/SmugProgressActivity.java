/*
 * Four static starters build an intent that carries the job type and nickname plus the extras the
 * job needs. onCreateView reads the type and puts the matching progress fragment into
 * content_frame. Both upload kinds use UploadProgressFragment. It launches one UploadTask and
 * keeps a SmugProgressRouter in its retained objects, and the task reports its percentage to that
 * router. The task finds the file, uploads it through ImageResource, and then either makes it the
 * profile photo or refreshes the gallery. Export and profile uploads are started for a result
 * under REQUEST_CODE; the other two jobs return none. Back goes to the fragment first, which holds
 * the screen until the upload ends.
 */
package com.garnolin.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.garnolin.android.R;
import com.garnolin.android.SmugApplication;
import com.garnolin.android.SmugProgressRouter;
import com.garnolin.android.api.SmugAPIHelper;
import com.garnolin.android.api.SmugNodeOperations;
import com.garnolin.android.api.SmugUserOperations;
import com.garnolin.android.data.AlbumDataMediator;
import com.garnolin.android.data.SmugAccount;
import com.garnolin.android.data.SmugError;
import com.garnolin.android.data.SmugErrorException;
import com.garnolin.android.data.SmugResourceReference;
import com.garnolin.android.fragments.SmugAbstractProgressFragment;
import com.garnolin.android.fragments.SmugBaseFragment;
import com.garnolin.android.fragments.SmugExportProgressFragment;
import com.garnolin.android.fragments.SmugMoveStorageProgressFragment;
import com.garnolin.android.sync.SmugSyncService;
import com.garnolin.android.tasks.SmugBaseTask;
import com.garnolin.android.utils.SmugLog;
import com.garnolin.api.APIUri;
import com.garnolin.api.Config;
import com.garnolin.api.callbacks.UploadStreamObserver;
import com.garnolin.api.resource.ImageResource;
import com.garnolin.api.resource.Resource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A full screen progress for one long job: exporting photos to the device, uploading an edited
 * photo (as a new photo or in place of the original), uploading a new profile photo, or moving
 * the offline storage. The job runs in a progress fragment in content_frame; the screen closes
 * when it is done (an export for editing returns "intent.edit.location").
 */
public class SmugProgressActivity extends SmugBaseToolbarActivity {

    /**
     * The request code the caller gets an export's result under.
     */
    public static final int REQUEST_CODE = 57;

    /**
     * A missing or unknown type falls through to the export fragment in onCreateView.
     */
    public static final String INTENT_PROGRESS_TYPE = "intent.progress.type";
    public static final String TYPE_EXPORT = "type.export";
    public static final String TYPE_UPLOAD_REPLACE = "type.upload.replace";
    public static final String TYPE_PROFILE_IMAGE = "type.profile.image";
    public static final String TYPE_MOVE_STORAGE = "type.move.storage";

    /**
     * Extras for the upload job; INTENT_UPLOAD_URI is used by both the edited-photo upload and the
     * profile upload.
     */
    public static final String INTENT_ALBUM_URI = "intent.album.uri";
    public static final String INTENT_ALBUM_ID = "intent.album.id";
    public static final String INTENT_IMAGE_URI = "intent.image.uri";
    public static final String INTENT_UPLOAD_URI = "intent.upload.uri";
    public static final String INTENT_FILE_NAME = "intent.file.name";

    /**
     * Exports photos to a folder of the device.
     *
     * @param parent the activity to start from; it gets the result when exporting for editing
     * @param nickname the user whose photos they are
     * @param key the key the photos are handed over under
     * @param images the photos
     * @param outputFolder the folder (under the export location) written to
     * @param forEdit true to export one photo for the photo editor
     */
    public static void startExportProgressActivity(Activity parent, String nickname, int key,
            ArrayList<SmugResourceReference> images, String outputFolder, boolean forEdit) {
        if (parent == null) {
            return;
        }
        // Only the key travels in the intent; the list itself is handed to
        // SmugExportProgressFragment under that key.
        SmugExportProgressFragment.putImages(key, images);
        Intent intent = buildIntent(parent, nickname, TYPE_EXPORT);
        intent.putExtra(SmugExportProgressFragment.INTENT_IMAGES_ID, key);
        intent.putExtra(SmugExportProgressFragment.INTENT_OUTPUT_FOLDER, outputFolder);
        intent.putExtra(SmugExportProgressFragment.INTENT_FOR_EDIT, forEdit);
        parent.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Uploads an edited photo into its gallery.
     *
     * @param imageUri the API address of the photo it replaces, or null to add it as a new photo
     * @param uploadUri the edited file
     * @param fileName the file name the photo gets
     */
    public static void startUploadReplaceProgressActivity(Activity parent, String nickname,
            SmugResourceReference album, String imageUri, Uri uploadUri, String fileName) {
        // Nothing starts without an album. uploadUri must not be null, because toString is called
        // on it.
        if (parent == null || album == null) {
            return;
        }
        Intent intent = buildIntent(parent, nickname, TYPE_UPLOAD_REPLACE);
        intent.putExtra(INTENT_ALBUM_URI, album.getString("Uri"));
        intent.putExtra(INTENT_ALBUM_ID, album.getId());
        intent.putExtra(INTENT_IMAGE_URI, imageUri);
        // Stored as text; UploadTask parses it again with Uri.parse.
        intent.putExtra(INTENT_UPLOAD_URI, uploadUri.toString());
        intent.putExtra(INTENT_FILE_NAME, fileName);
        parent.startActivity(intent);
    }

    /**
     * Uploads a photo of the device and makes it the signed-in user's profile photo.
     *
     * @param uploadUri the photo (content or file URI)
     */
    public static void startProfileImageUploadProgressActivity(Activity parent, String uploadUri) {
        // A profile upload needs a signed-in account, and the nickname is taken from it.
        SmugAccount account = SmugAccount.getInstance();
        if (parent == null || account == null) {
            return;
        }
        Intent intent = buildIntent(parent, account.getNickName(), TYPE_PROFILE_IMAGE);
        intent.putExtra(INTENT_UPLOAD_URI, uploadUri);
        parent.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Moves the offline storage to the SD card or back to internal storage.
     */
    public static void startMoveStorageProgressActivity(Activity parent, boolean toSdCard) {
        if (parent == null) {
            return;
        }
        // Passes no nickname; onCreateView then falls back to the signed-in user.
        Intent intent = buildIntent(parent, null, TYPE_MOVE_STORAGE);
        intent.putExtra(SmugMoveStorageProgressFragment.INTENT_STORAGE_TYPE, toSdCard
                ? SmugMoveStorageProgressFragment.TYPE_SDCARD : SmugMoveStorageProgressFragment.TYPE_INTERNAL);
        parent.startActivity(intent);
    }

    private static Intent buildIntent(Activity parent, String nickname, String type) {
        Intent intent = new Intent();
        intent.setClass(parent, SmugProgressActivity.class);
        intent.putExtra(INTENT_PROGRESS_TYPE, type);
        intent.putExtra(SmugBaseFragment.PROPERTY_NICKNAME, nickname);
        return intent;
    }

    @Override
    public void onCreateView(Bundle savedInstanceState) {
        super.onCreateView(savedInstanceState);
        // No toolbar back arrow is shown while a job runs.
        hideBackButton();
        if (savedInstanceState != null) {
            // The fragment manager restores the progress fragment, which picks up its job.
            return;
        }
        String type = getIntent().getStringExtra(INTENT_PROGRESS_TYPE);
        Fragment fragment;
        String tag;
        // Example: TYPE_PROFILE_IMAGE gets UploadProgressFragment, while a null or unknown type
        // gets the export fragment.
        if (TYPE_MOVE_STORAGE.equals(type)) {
            fragment = new SmugMoveStorageProgressFragment();
            tag = SmugMoveStorageProgressFragment.FRAGMENT_TAG;
        } else if (TYPE_UPLOAD_REPLACE.equals(type) || TYPE_PROFILE_IMAGE.equals(type)) {
            fragment = new UploadProgressFragment();
            tag = UploadProgressFragment.FRAGMENT_TAG;
        } else {
            fragment = new SmugExportProgressFragment();
            tag = SmugExportProgressFragment.FRAGMENT_TAG;
        }
        Bundle args = new Bundle();
        String nickname = getIntent().getStringExtra(SmugBaseFragment.PROPERTY_NICKNAME);
        // Storage moves carry no nickname, so the signed-in user's nickname is used, if there is
        // one.
        if (nickname == null && SmugAccount.getInstance() != null) {
            nickname = SmugAccount.getInstance().getNickName();
        }
        args.putString(SmugBaseFragment.PROPERTY_NICKNAME, nickname);
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, tag).commit();
    }

    /**
     * Back goes to the progress fragment first; a running job is not left by back.
     */
    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Only the fragment in content_frame is asked; a true answer means it consumed the back
        // press.
        if (fragment instanceof SmugBaseFragment && ((SmugBaseFragment) fragment).handleBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * The progress of uploading an edited photo or a profile photo.
     */
    public static class UploadProgressFragment extends SmugAbstractProgressFragment {

        public static final String FRAGMENT_TAG = "SmugUploadProgressFragment";

        /**
         * Set once the upload task has finished, with or without an error. Until then populate
         * does not relaunch, and back is held.
         */
        private boolean mDone;

        @Override
        public String getTagName() {
            return FRAGMENT_TAG;
        }

        @Override
        public boolean hasCancel() {
            // No cancel is offered, so the upload always runs to its end.
            return false;
        }

        @Override
        public void populate(boolean complete) {
            Intent intent = getActivity().getIntent();
            // The job type in the intent decides between a profile upload and an edited-photo
            // upload.
            boolean profile = TYPE_PROFILE_IMAGE.equals(intent.getStringExtra(INTENT_PROGRESS_TYPE));
            setTitle(getString(profile ? R.string.profile_photo_progress : R.string.photo_edit_progress));
            // The retained router marks the task as started, so a repeated populate does not start
            // a second upload.
            if (mDone || getRetainedObjects().get("progress.provider") != null) {
                // Already running (or done) for this screen.
                return;
            }
            SmugProgressRouter router = new SmugProgressRouter();
            // Put before the launch, so any later populate already sees it.
            getRetainedObjects().put("progress.provider", router);
            // The profile task gets a null file name, album URI and photo URI and an album id of
            // -1. The null album URI is what makes isProfile true.
            UploadTask task = profile
                    ? new UploadTask(getAccount(), router, intent.getStringExtra(INTENT_UPLOAD_URI), null, null, null, -1)
                    : new UploadTask(getAccount(), router, intent.getStringExtra(INTENT_UPLOAD_URI),
                            intent.getStringExtra(INTENT_FILE_NAME), intent.getStringExtra(INTENT_ALBUM_URI),
                            intent.getStringExtra(INTENT_IMAGE_URI), intent.getIntExtra(INTENT_ALBUM_ID, -1));
            launchTask(task, UploadTask.FRAGMENT_TAG);
        }

        @Override
        public void onTaskPostExecute(SmugBaseTask task) {
            // Tasks other than the upload go to the base handling.
            if (!(task instanceof UploadTask)) {
                super.onTaskPostExecute(task);
                return;
            }
            mDone = true;
            if (task.getError() != null) {
                showErrorFragment(task.getError());
                setTitle(getString(R.string.upload_errors_header));
                showNeutralClose(getString(R.string.dismiss));
                showErrorProgressBar();
            } else {
                // Only a profile upload sets RESULT_OK, and its caller receives it under
                // REQUEST_CODE. The edited-photo upload was started without a result.
                if (((UploadTask) task).isProfile()) {
                    getBaseActivity().setResult(Activity.RESULT_OK);
                }
                setTitle(getString(R.string.photo_edit_success));
                showPositiveClose(getString(R.string.close));
            }
        }

        @Override
        public boolean handleBackPressed() {
            // Back leaves only once the upload has ended.
            return !mDone;
        }

        @Override
        public void cancelPendingTasks() {
        }
    }

    /**
     * Uploads one file: into its gallery (replacing a photo when one is named), or, for a profile
     * photo, into the user's private profile photos gallery, after which it becomes the profile
     * photo. The result is the new photo's API address.
     */
    static class UploadTask extends SmugBaseTask<Void, Void, String> {

        /**
         * The class name, used as the tag the task is launched under.
         */
        static final String FRAGMENT_TAG = UploadTask.class.getName();

        private final SmugAccount mAccount;
        private final SmugProgressRouter mRouter;
        private final String mUploadUri;
        private final String mFileName;
        /**
         * Null for a profile upload, which is what isProfile checks.
         */
        private final String mAlbumUri;
        /**
         * Null to add a new photo; otherwise the photo the upload takes the place of.
         */
        private final String mReplaceImageUri;
        /**
         * -1 for a profile upload; otherwise the gallery refreshed after the upload.
         */
        private final int mAlbumId;

        UploadTask(SmugAccount account, SmugProgressRouter router, String uploadUri, String fileName,
                String albumUri, String replaceImageUri, int albumId) {
            mAccount = account;
            mRouter = router;
            mUploadUri = uploadUri;
            mFileName = fileName;
            mAlbumUri = albumUri;
            mReplaceImageUri = replaceImageUri;
            mAlbumId = albumId;
        }

        boolean isProfile() {
            return mAlbumUri == null;
        }

        @Override
        protected String doInBackground(Void... params) {
            File file = null;
            // True when file is a cache copy, which the finally block deletes.
            boolean temporary = false;
            try {
                Uri uri = Uri.parse(mUploadUri);
                if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
                    file = new File(uri.getScheme() == null ? mUploadUri : uri.getPath());
                } else {
                    file = copyToCache(uri);
                    temporary = true;
                }
                // A profile photo goes into the user's private profile photos gallery, which is
                // created if it is missing.
                String albumUri = isProfile() ? getProfileAlbumUri() : mAlbumUri;
                Config config = SmugAPIHelper.configInstance(mAccount);
                // For a content URI this is the cache copy's name, which File.createTempFile
                // builds from the prefix "upload" and its default suffix ".tmp".
                String fileName = mFileName != null ? mFileName : file.getName();
                ImageResource image = new ImageResource(config, APIUri.fromString(config, albumUri), fileName);
                Map<String, String> headers = null;
                // For a new photo, headers stay null.
                if (mReplaceImageUri != null) {
                    // Names the photo the upload takes the place of.
                    headers = new HashMap<>();
                    headers.put("X-Smug-ImageUri", mReplaceImageUri);
                }
                boolean saved = image.save(file, new UploadStreamObserver() {
                    @Override
                    public void streamFirstWrite(long expectedLength) {
                    }

                    @Override
                    public void streamBytesWritten(long totalBytesWritten, long expectedLength) {
                        // Skipped when the length is unknown or zero, so nothing is divided by
                        // zero. The product is a long, so large files cannot overflow it. Example:
                        // 2,500,000 of 10,000,000 bytes reports 25.
                        if (expectedLength > 0) {
                            mRouter.onProgressChanged((int) (100 * totalBytesWritten / expectedLength));
                        }
                    }

                    @Override
                    public void allBytesWritten(long totalBytesWritten) {
                        mRouter.onProgressChanged(100);
                    }

                    @Override
                    public void streamClosed() {
                    }
                }, headers, null);
                // save reports failure by returning false. Its exception is only logged, and the
                // user sees the general API error.
                if (!saved) {
                    SmugLog.log("Upload of " + mUploadUri + " failed", image.getLastSaveException());
                    setError(new SmugError(R.string.error_api));
                    return null;
                }
                // Null when the response named no photo; that null is then passed to changeProfile
                // and returned.
                String imageUri = image.getUri() != null ? image.getUri().uriString() : null;
                if (isProfile()) {
                    // The profile is changed first, then the user is refreshed; a gallery upload
                    // refreshes only its own gallery.
                    SmugUserOperations.changeProfile(mAccount, imageUri, null);
                    SmugSyncService.startRefresh(mAccount, -1, Resource.Type.User, true);
                } else {
                    SmugSyncService.startRefresh(mAccount, mAlbumId, Resource.Type.Album, true);
                }
                return imageUri;
            } catch (SmugErrorException e) {
                setError(e.getError());
            } catch (Throwable t) {
                SmugLog.log("Upload of " + mUploadUri + " failed", t);
                setError(new SmugError(R.string.error_api));
            } finally {
                // Runs on every exit, success or failure. Only a cache copy is deleted, never the
                // user's own file.
                if (temporary && file != null) {
                    file.delete();
                }
            }
            // Reached only after a caught failure.
            return null;
        }

        /**
         * The user's private gallery of profile photos, made when it does not exist yet.
         */
        private String getProfileAlbumUri() throws SmugErrorException {
            String name = SmugApplication.getStaticContext().getString(R.string.profile_photos_gallery_name);
            // Looks the gallery up by its title in the local data. When several galleries share
            // the title, the first one is used.
            List<SmugResourceReference> albums = AlbumDataMediator.getAlbumsByTitle(-1, name);
            if (!albums.isEmpty()) {
                return albums.get(0).getString("Uri");
            }
            // The new gallery is private, sits at the root "/" and uses the system default gallery
            // template.
            String templateUri = SmugUserOperations.getSystemDefaultAlbumTemplate(mAccount).getUri();
            String albumUri = SmugNodeOperations.createNode(Resource.Type.Album, mAccount, "/", name, "", "",
                    "Private", "None", "", "", false, null, false, false, null, false, null, false, "",
                    false, 0, null, null, "", new ArrayList<com.garnolin.android.data.SmugGrant>(), templateUri, null, true, null);
            // Refreshes the folders so the new gallery appears in listings.
            SmugSyncService.startRefresh(mAccount, -1, Resource.Type.Folder, true);
            return albumUri;
        }

        private File copyToCache(Uri uri) throws Exception {
            // The copy goes into the app's cache folder under a unique temporary name.
            File copy = File.createTempFile("upload", null, SmugApplication.getStaticContext().getCacheDir());
            try (InputStream in = SmugApplication.getStaticContext().getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(copy)) {
                // openInputStream can return null, which is turned into FileNotFoundException.
                // try-with-resources skips closing a null resource and still closes out.
                if (in == null) {
                    throw new java.io.FileNotFoundException(uri.toString());
                }
                byte[] buffer = new byte[16 * 1024];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
            return copy;
        }
    }
}
