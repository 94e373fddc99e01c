package com.garnolin.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.garnolin.android.R;
import com.garnolin.android.data.SmugChooserData;
import com.garnolin.android.fragments.SmugAlbumFragment;
import com.garnolin.android.fragments.SmugBaseFragment;

/**
 * A gallery shown on its own screen: hosts a SmugAlbumFragment in content_frame, built from the
 * intent's extras, which are the fragment's arguments. It passes the fragment the results of the
 * screens the gallery opens (choosers, the gallery editor) and the storage permission its
 * download asks for.
 */
public class SmugAlbumActivity extends SmugCastActivity {

    /**
     * Opens a gallery.
     *
     * @param nickname the gallery's owner
     * @param title the gallery's title
     * @param id the gallery's row id
     * @param uri the gallery's API address
     * @param startUpload true to go straight on to choosing photos to upload into it
     */
    public static void startActivity(Activity parent, String nickname, String title, int id, String uri,
            boolean startUpload) {
        if (parent == null) {
            return;
        }
        Bundle args = new Bundle();
        args.putString(SmugBaseFragment.PROPERTY_NICKNAME, nickname);
        args.putString(SmugBaseFragment.PROPERTY_TITLE, title);
        args.putInt(SmugBaseFragment.PROPERTY_DB_ID, id);
        args.putString(SmugBaseFragment.PROPERTY_URI, uri);
        args.putBoolean(SmugAlbumFragment.PROPERTY_START_UPLOAD, startUpload);
        start(parent, SmugAlbumActivity.class, args, null);
    }

    /**
     * Opens a gallery another user shared with the signed-in user, read only.
     *
     * @param accountNickname the signed-in user the gallery is shared with
     * @param nickname the gallery's owner
     * @param ownerDisplayName the owner's name as shown
     * @param title the gallery's title
     * @param id the gallery's row id
     * @param uri the gallery's API address
     * @param startUpload true to go straight on to choosing photos to upload into it
     * @param animation the activity options of the opening animation, or null
     */
    public static void startActivity(Activity parent, String accountNickname, String nickname,
            String ownerDisplayName, String title, int id, String uri, boolean startUpload, Bundle animation) {
        if (parent == null) {
            return;
        }
        Bundle args = new Bundle();
        args.putString(SmugBaseFragment.PROPERTY_NICKNAME, accountNickname);
        args.putString(SmugBaseFragment.PROPERTY_NODE_OWNER_NICKNAME, nickname);
        args.putString(SmugBaseFragment.PROPERTY_NODE_OWNER_DISPLAYNAME, ownerDisplayName);
        args.putString(SmugBaseFragment.PROPERTY_TITLE, title);
        args.putInt(SmugBaseFragment.PROPERTY_DB_ID, id);
        args.putString(SmugBaseFragment.PROPERTY_URI, uri);
        args.putBoolean(SmugAlbumFragment.PROPERTY_START_UPLOAD, startUpload);
        args.putString(SmugBaseFragment.PROPERTY_TYPE, SmugAlbumFragment.TYPE_GRANTS);
        start(parent, SmugAlbumActivity.class, args, animation);
    }

    /**
     * Starts a gallery screen class with the fragment's arguments as extras.
     */
    static void start(Activity parent, Class<? extends SmugAlbumActivity> activityClass, Bundle args,
            Bundle animation) {
        Intent intent = new Intent(parent, activityClass);
        intent.putExtras(args);
        ActivityCompat.startActivity(parent, intent, animation);
    }

    @Override
    protected boolean hasUploadNotifications() {
        return true;
    }

    @Override
    public void onCreateView(Bundle savedInstanceState) {
        super.onCreateView(savedInstanceState);
        setTitle(getIntent().getStringExtra(SmugBaseFragment.PROPERTY_TITLE));
        if (savedInstanceState == null && getIntent().getExtras() != null) {
            showAlbum(new Bundle(getIntent().getExtras()));
        }
    }

    /**
     * Puts the gallery fragment with the given arguments in content_frame.
     */
    protected void showAlbum(Bundle args) {
        SmugAlbumFragment fragment = new SmugAlbumFragment();
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment, SmugAlbumFragment.FRAGMENT_TAG)
                .commitAllowingStateLoss();
    }

    /**
     * @return the gallery fragment shown, or null
     */
    protected SmugAlbumFragment getAlbumFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        return fragment instanceof SmugAlbumFragment ? (SmugAlbumFragment) fragment : null;
    }

    /**
     * The gallery fragment may take the back press (leaving multiselect); otherwise its tasks
     * stop, its retained data goes and the screen closes.
     */
    @Override
    public void onBackPressed() {
        SmugAlbumFragment fragment = getAlbumFragment();
        if (fragment != null) {
            if (fragment.handleBackPressed()) {
                return;
            }
            fragment.cancelPendingTasks();
            getRetainedDataFragment().clear(fragment.getTagName());
        }
        super.onBackPressed();
    }

    /**
     * 42: the gallery's settings were edited; 44: the chooser picked where selected photos go, or
     * a feature image.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 42 && resultCode == RESULT_OK) {
            SmugFolderActivity.handleNewNode(this, data);
            return;
        } else if (requestCode == SmugChooserActivity.REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            SmugAlbumFragment fragment = getAlbumFragment();
            if (fragment != null) {
                fragment.onChooserResult((SmugChooserData) data.getSerializableExtra(SmugChooserActivity.INTENT_CHOOSER_DATA));
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Request 1 is the storage permission the gallery download asks for; once granted the
     * download goes on.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            SmugAlbumFragment fragment = getAlbumFragment();
            if (fragment != null) {
                fragment.onExport();
            }
        }
    }

    @Override
    public void castStarted() {
    }
}
