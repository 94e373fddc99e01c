/*
 * On a fresh start, onCreateView shows modal progress and launches a task that loads the films
 * album into the local database, using the signed-in account or an empty account when there is
 * none. When that task finishes, onTaskPostExecute dismisses the progress. It then shows an error,
 * or builds the album fragment's arguments from the stored reference, with the films type that
 * sets the fragment's style. Results of every other task go to the parent class.
 */
package com.garnolin.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garnolin.android.R;
import com.garnolin.android.data.SmugAccount;
import com.garnolin.android.data.SmugError;
import com.garnolin.android.data.SmugResourceReference;
import com.garnolin.android.fragments.SmugAlbumFragment;
import com.garnolin.android.fragments.SmugBaseFragment;
import com.garnolin.android.tasks.SmugBaseTask;
import com.garnolin.android.tasks.SmugLoadNodeIntoDatabaseTask;

/**
 * The inspiration screen: the service's own gallery of films, shown as a gallery in the films
 * style (fewer, larger columns, slideshow in the toolbar, no editing). The gallery is read from
 * the service into the local store first, then shown like any gallery.
 */
public class GarnoLinFilmsActivity extends SmugAlbumActivity {

    /**
     * The API address of the films gallery.
     */
    static final String FILMS_ALBUM_URI = "/api/v2/album/films";

    /**
     * Opens the films gallery.
     */
    public static void startActivity(Activity parent) {
        // A null parent is ignored, so callers need no check of their own.
        if (parent == null) {
            return;
        }
        parent.startActivity(new Intent(parent, GarnoLinFilmsActivity.class));
    }

    @Override
    public void onCreateView(Bundle savedInstanceState) {
        super.onCreateView(savedInstanceState);
        // On recreation the fragment manager restores the gallery fragment with its arguments.
        if (savedInstanceState == null) {
            SmugAccount account = SmugAccount.getInstance();
            if (account == null) {
                // Gives the task a non-null account even when no one is signed in.
                account = SmugAccount.emptyAccountInstance();
            }
            showModalProgress("");
            launchTask(new SmugLoadNodeIntoDatabaseTask(account, FILMS_ALBUM_URI, 0),
                    SmugLoadNodeIntoDatabaseTask.FRAGMENT_TAG);
        }
    }

    /**
     * Shows the films gallery once it is in the local store; when it cannot be read the error is
     * shown and the screen closes with it.
     */
    @Override
    public void onTaskPostExecute(SmugBaseTask task) {
        if (task instanceof SmugLoadNodeIntoDatabaseTask) {
            dismissModalProgress();
            SmugResourceReference album = ((SmugLoadNodeIntoDatabaseTask) task).getResult();
            // Either an error or a missing result counts as failure.
            if (task.getError() != null || album == null) {
                SmugError error = task.getError();
                // Example: with no error but a null album, or an error whose message id is 0,
                // R.string.error_data is shown; an error with a nonzero id shows that id instead.
                showErrorFragment(new SmugError(error != null && error.getMessageId() != 0
                        ? error.getMessageId() : R.string.error_data, 1));
                return;
            }
            setTitle(album.getString("Title"));
            Bundle args = new Bundle();
            args.putString(SmugBaseFragment.PROPERTY_NICKNAME, album.getString("NickName"));
            args.putString(SmugBaseFragment.PROPERTY_TITLE, album.getString("Title"));
            // The album's row id in the local store, passed to the fragment along with its API
            // address.
            args.putInt(SmugBaseFragment.PROPERTY_DB_ID, album.getId());
            args.putString(SmugBaseFragment.PROPERTY_URI, album.getString("Uri"));
            args.putString(SmugBaseFragment.PROPERTY_TYPE, SmugAlbumFragment.TYPE_GARNOLIN_FILMS);
            showAlbum(args);
            return;
        }
        // Only the load task is handled here; every other task keeps the parent's handling.
        super.onTaskPostExecute(task);
    }
}
