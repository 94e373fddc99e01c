/*
 * doCheck reads the signed-in account and the chosen gallery and returns a status. doInBackground
 * keeps that status for getResultStatus and, on ERROR_MISSING, looks the gallery up again to build
 * a message with its title or without one. The check is static, so it can also run without a task
 * on any background thread.
 */
package com.garnolin.android.tasks;

import com.garnolin.android.R;
import com.garnolin.android.SmugApplication;
import com.garnolin.android.api.SmugNodeOperations;
import com.garnolin.android.data.AlbumDataMediator;
import com.garnolin.android.data.SmugAccount;
import com.garnolin.android.data.SmugError;
import com.garnolin.android.data.SmugPreferences;
import com.garnolin.android.data.SmugResourceReference;

/**
 * Checks that the gallery auto upload sends photos to ("sync.autoupload.album") still exists on
 * the service. When it is gone the task's error says so (naming the gallery) and its status is
 * ERROR_MISSING, so the user can pick another one.
 */
public class SmugCheckAutoUploadGalleryTask extends SmugBaseTask<Void, Void, Void> {

    public static final String FRAGMENT_TAG = SmugCheckAutoUploadGalleryTask.class.getName();

    /** The gallery exists. */
    public static final int SUCCESS = 1;

    /** The gallery is gone: not stored on the device, or not found on the service. */
    public static final int ERROR_MISSING = 2;

    /** Nothing was checked: nobody is signed in or no gallery is set. */
    private static final int NOT_CHECKED = 0;

    /**
     * Stays NOT_CHECKED until doInBackground runs, so reading it earlier gives neither SUCCESS nor
     * ERROR_MISSING.
     */
    private int mResultStatus = NOT_CHECKED;

    /**
     * Checks the auto upload gallery; blocks on the service, so not for the main thread.
     *
     * @return SUCCESS, ERROR_MISSING, or another value when there was nothing to check
     */
    public static int doCheck() {
        SmugAccount account = SmugAccount.getInstance();
        String albumUri = SmugPreferences.getString("sync.autoupload.album");
        // With nobody signed in or no gallery chosen, the result is NOT_CHECKED, and
        // doInBackground sets no error for it.
        if (account == null || albumUri == null) {
            return NOT_CHECKED;
        }
        // A gallery not stored on the device counts as missing without asking the service.
        SmugResourceReference album = AlbumDataMediator.getAlbumRef(albumUri);
        if (album == null || !SmugNodeOperations.checkExistence(account, album)) {
            return ERROR_MISSING;
        }
        return SUCCESS;
    }

    @Override
    protected Void doInBackground(Void... params) {
        mResultStatus = doCheck();
        if (mResultStatus == ERROR_MISSING) {
            // Looked up again because doCheck returns only a status. When the gallery is not
            // stored, the message has no name.
            SmugResourceReference album = AlbumDataMediator.getAlbumRef(SmugPreferences.getString("sync.autoupload.album"));
            String title = album != null ? album.getString("Title") : null;
            String message = title != null
                    ? SmugApplication.getStaticContext().getString(R.string.settings_autoupload_album_missing, title)
                    : SmugApplication.getStaticContext().getString(R.string.settings_autoupload_album_missing_noname);
            setError(new SmugError(message, 0));
        }
        return null;
    }

    /**
     * @return SUCCESS, ERROR_MISSING, or another value when there was nothing to check
     */
    public int getResultStatus() {
        return mResultStatus;
    }
}
