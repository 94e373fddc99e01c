/*
 * Opens the folder screen and routes results into it. The three starters differ only in the
 * argument bundle they build: an own folder, a folder shared by another user, or the offline list.
 * All of them go through start, which copies the bundle into the intent's extras, and onCreateView
 * copies those extras back into the fragment's arguments. handleNewNode is static so other screens
 * can reuse it for editor results. It either updates the fragment already showing the edited node
 * or opens a screen for the new one.
 */
package com.garnolin.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.garnolin.android.R;
import com.garnolin.android.data.SmugAccount;
import com.garnolin.android.data.SmugChooserData;
import com.garnolin.android.data.SmugResourceReference;
import com.garnolin.android.fragments.SmugAlbumFragment;
import com.garnolin.android.fragments.SmugBaseFragment;
import com.garnolin.android.fragments.SmugFolderFragment;

/**
 * A folder of a user (or the user's top level) shown on its own screen: hosts a SmugFolderFragment
 * in content_frame, built from the intent's extras, which are the fragment's arguments. Also opens
 * the offline list, and opens a folder or gallery just created by the editors.
 */
public class SmugFolderActivity extends SmugCastActivity {

    /**
     * Opens a folder (or a user's top level, id -1) of the given user.
     *
     * @param nickname the owner of the folder, who is also the user browsing
     * @param title the folder's name
     * @param id the folder's row id, or -1 for the user's top level
     * @param uri the folder's API address
     */
    public static void startActivity(Activity parent, String nickname, String title, int id, String uri) {
        if (parent == null) {
            return;
        }
        Bundle args = new Bundle();
        args.putString(SmugBaseFragment.PROPERTY_NICKNAME, nickname);
        args.putString(SmugBaseFragment.PROPERTY_TITLE, title);
        args.putInt(SmugBaseFragment.PROPERTY_DB_ID, id);
        args.putString(SmugBaseFragment.PROPERTY_URI, uri);
        start(parent, args, null);
    }

    /**
     * Opens a folder another user shared with the signed-in user, read only.
     *
     * @param accountNickname the signed-in user the folder is shared with
     * @param nickname the folder's owner
     * @param ownerDisplayName the owner's name as shown
     * @param title the folder's name
     * @param id the folder's row id
     * @param uri the folder's API address
     * @param animation the activity options of the opening animation, or null
     */
    public static void startActivity(Activity parent, String accountNickname, String nickname,
            String ownerDisplayName, String title, int id, String uri, Bundle animation) {
        if (parent == null) {
            return;
        }
        Bundle args = new Bundle();
        // Here PROPERTY_NICKNAME holds the signed-in user, while the owner goes under its own
        // keys. TYPE_GRANTS tells the fragment that the folder is shared.
        args.putString(SmugBaseFragment.PROPERTY_NICKNAME, accountNickname);
        args.putString(SmugBaseFragment.PROPERTY_NODE_OWNER_NICKNAME, nickname);
        args.putString(SmugBaseFragment.PROPERTY_NODE_OWNER_DISPLAYNAME, ownerDisplayName);
        args.putString(SmugBaseFragment.PROPERTY_TITLE, title);
        args.putInt(SmugBaseFragment.PROPERTY_DB_ID, id);
        args.putString(SmugBaseFragment.PROPERTY_URI, uri);
        args.putString(SmugBaseFragment.PROPERTY_TYPE, SmugFolderFragment.TYPE_GRANTS);
        start(parent, args, animation);
    }

    /**
     * Opens the list of galleries and folders kept on the device for offline viewing.
     */
    public static void startOfflineActivity(Activity parent) {
        if (parent == null) {
            return;
        }
        // The same arguments as the main screen's offline tab.
        Bundle args = new Bundle();
        args.putString(SmugBaseFragment.PROPERTY_TITLE, parent.getString(R.string.navigation_offline));
        // TYPE_OFFLINE goes in as both the URI and the type. No nickname or row id is set.
        args.putString(SmugBaseFragment.PROPERTY_URI, SmugFolderFragment.TYPE_OFFLINE);
        args.putString(SmugBaseFragment.PROPERTY_TYPE, SmugFolderFragment.TYPE_OFFLINE);
        start(parent, args, null);
    }

    private static void start(Activity parent, Bundle args, Bundle animation) {
        Intent intent = new Intent(parent, SmugFolderActivity.class);
        intent.putExtras(args);
        // ActivityCompat.startActivity applies the animation options where the platform supports
        // them, and accepts null for none.
        ActivityCompat.startActivity(parent, intent, animation);
    }

    /**
     * Handles the result of the folder and gallery editors (request 42). After an edit (the result
     * names its sender) the shown folder or gallery takes the new settings; after a create the new
     * gallery (uploading into it when asked) or folder opens.
     *
     * @param activity the activity that received the result
     * @param data the result, with the account and the new or edited node
     */
    public static void handleNewNode(Activity activity, Intent data) {
        if (activity == null || data == null) {
            return;
        }
        // Either extra may be null. When both are set, the gallery wins in the create branch
        // below.
        SmugResourceReference album = (SmugResourceReference) data.getSerializableExtra(INTENT_ALBUM);
        SmugResourceReference folder = (SmugResourceReference) data.getSerializableExtra(INTENT_FOLDER);
        // The sender extra marks an edit of the node currently shown, so that fragment is updated
        // in place and nothing new opens. The update happens only when the fragment type matches
        // the node: a folder goes to a folder fragment, a gallery to a gallery fragment. Any other
        // combination drops the result.
        if (data.hasExtra(SmugEditCreateNodeActivity.INTENT_SENDER)) {
            if (activity instanceof SmugBaseActivity) {
                Fragment fragment = ((SmugBaseActivity) activity).getSupportFragmentManager()
                        .findFragmentById(R.id.content_frame);
                if (folder != null && fragment instanceof SmugFolderFragment) {
                    ((SmugFolderFragment) fragment).onFolderEdit(folder);
                } else if (album != null && fragment instanceof SmugAlbumFragment) {
                    ((SmugAlbumFragment) fragment).onAlbumEdit(album);
                }
            }
            return;
        }
        // A node just created may not name its owner; it is the account's.
        SmugAccount account = (SmugAccount) data.getSerializableExtra(INTENT_ACCOUNT);
        String accountNickname = account != null ? account.getNickName() : null;
        if (album != null) {
            // Galleries are named by Title, and folders below by Name.
            String nickname = album.getString("NickName") != null ? album.getString("NickName") : accountNickname;
            // The upload flag defaults to false, so the new gallery opens without an upload unless
            // the editor asked for one.
            SmugAlbumActivity.startActivity(activity, nickname, album.getString("Title"),
                    album.getId(), album.getString("Uri"),
                    data.getBooleanExtra(SmugEditCreateNodeActivity.INTENT_UPLOAD_AFTER_CREATE, false));
        } else if (folder != null) {
            String nickname = folder.getString("NickName") != null ? folder.getString("NickName") : accountNickname;
            startActivity(activity, nickname, folder.getString("Name"), folder.getId(),
                    folder.getString("Uri"));
        }
    }

    @Override
    protected boolean hasUploadNotifications() {
        return true;
    }

    @Override
    public void onCreateView(Bundle savedInstanceState) {
        super.onCreateView(savedInstanceState);
        // The title is set on every creation, recreation included, because it comes from the
        // intent and not from the fragment.
        setTitle(getIntent().getStringExtra(SmugBaseFragment.PROPERTY_TITLE));
        // Added only on a fresh start. After recreation the fragment manager has already restored
        // the fragment with its arguments.
        if (savedInstanceState == null) {
            SmugFolderFragment fragment = new SmugFolderFragment();
            Bundle args = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, fragment, SmugFolderFragment.FRAGMENT_TAG)
                    .commit();
        }
    }

    /**
     * The folder fragment may take the back press (leaving multiselect); otherwise its tasks stop
     * and the screen closes.
     */
    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (fragment instanceof SmugBaseFragment) {
            SmugBaseFragment baseFragment = (SmugBaseFragment) fragment;
            if (baseFragment.handleBackPressed()) {
                return;
            }
            // Before the screen closes, the fragment's pending tasks are cancelled and its
            // retained data is dropped by tag, so nothing kept for this folder outlives it. This
            // is skipped when the fragment handled the press, because the screen then stays open.
            baseFragment.cancelPendingTasks();
            getRetainedDataFragment().clear(baseFragment.getTagName());
        }
        super.onBackPressed();
    }

    /**
     * 42: a folder or gallery was created or edited; 44: the chooser picked a destination or a
     * feature image for the folder.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful editor result is handled here; a cancelled one falls through to the
        // parent class with every other code. A null data is dealt with inside handleNewNode.
        if (requestCode == 42 && resultCode == RESULT_OK) {
            handleNewNode(this, data);
            return;
        } else if (requestCode == SmugChooserActivity.REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
            if (fragment instanceof SmugFolderFragment) {
                ((SmugFolderFragment) fragment).onChooserResult(
                        (SmugChooserData) data.getSerializableExtra(SmugChooserActivity.INTENT_CHOOSER_DATA));
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void castStarted() {
    }
}
