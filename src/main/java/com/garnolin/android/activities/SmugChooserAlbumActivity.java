/*
 * Lets the user pick one image of a gallery and returns it to the caller as an activity result.
 * startActivity packs the gallery reference, the chooser data, the account and two flags into the
 * intent. onCreateView reads the data and account back into fields and, on first creation only,
 * builds a ChooserAlbumFragment from the same extras. When the fragment reports a tap,
 * onImageTapped checks the flags, writes the image into the chooser data's mSelection and finishes
 * with RESULT_OK. That chooser data object is the one state shared by the caller, this activity
 * and the result.
 */
package com.garnolin.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.garnolin.android.R;
import com.garnolin.android.data.ImageDataMediator;
import com.garnolin.android.data.SmugAccount;
import com.garnolin.android.data.SmugChooserData;
import com.garnolin.android.data.SmugResourceReference;
import com.garnolin.android.fragments.SmugAlbumFragment;
import com.garnolin.android.fragments.SmugBaseFragment;

import java.util.List;

/**
 * Picks an image of a gallery (a feature or cover photo, a profile photo): the gallery is shown
 * with a SmugAlbumFragment, and tapping an image chooses it. The choice goes back under request 44
 * as chooser.data (its mSelection the image) with the account.
 */
public class SmugChooserAlbumActivity extends SmugBaseToolbarActivity {

    /**
     * Extra keys private to this activity, written by startActivity onto the same intent that
     * onCreateView and onImageTapped later read.
     */
    private static final String INTENT_START_LOCATION = "chooser.start.location";
    private static final String INTENT_SELECT_IMAGES = "chooser.select.images";
    private static final String INTENT_INCLUDE_VIDEOS = "chooser.include.videos";

    /**
     * Both are filled from the intent in onCreateView. mData is the object whose mSelection is set
     * and sent back, so it must be present before any tap can be accepted.
     */
    private SmugChooserData mData;
    private SmugAccount mAccount;

    /**
     * Opens the gallery to pick one of its images.
     *
     * @param album the gallery
     * @param startLocation where the chooser was opened, for analytics
     * @param account the account the gallery is browsed as, or null for the signed-in one
     * @param data what the image is picked for
     * @param title the title shown, or null for the gallery's
     * @param selectImages true when tapping an image chooses it; false only shows the images
     * @param includeVideos true when a video may be chosen too
     */
    public static void startActivity(Activity parent, SmugResourceReference album, String startLocation,
            SmugAccount account, SmugChooserData data, String title, boolean selectImages, boolean includeVideos) {
        // Without the parent, the gallery or the chooser data there is nothing to launch. The call
        // then does nothing, and no result will ever arrive.
        if (parent == null || album == null || data == null) {
            return;
        }
        // A null account falls back to SmugAccount.getInstance(). If that is null too, the
        // nickname below comes from the gallery's own NickName field.
        if (account == null) {
            account = SmugAccount.getInstance();
        }
        // A start location already set on the data wins; the argument only fills an empty one.
        if (data.mAnalyticStartLocation == null) {
            data.mAnalyticStartLocation = startLocation;
        }
        Intent intent = new Intent(parent, SmugChooserAlbumActivity.class);
        intent.putExtra(SmugBaseFragment.PROPERTY_NICKNAME,
                account != null ? account.getNickName() : album.getString("NickName"));
        intent.putExtra(SmugBaseFragment.PROPERTY_TITLE, title != null ? title : album.getString("Title"));
        intent.putExtra(SmugBaseFragment.PROPERTY_DB_ID, album.getId());
        intent.putExtra(SmugBaseFragment.PROPERTY_URI, album.getString("Uri"));
        intent.putExtra(SmugChooserActivity.INTENT_CHOOSER_DATA, data);
        intent.putExtra(INTENT_ACCOUNT, account);
        intent.putExtra(INTENT_START_LOCATION, startLocation);
        intent.putExtra(INTENT_SELECT_IMAGES, selectImages);
        intent.putExtra(INTENT_INCLUDE_VIDEOS, includeVideos);
        // This uses the shared chooser request code, so the caller receives the result the same
        // way it receives SmugChooserActivity's.
        parent.startActivityForResult(intent, SmugChooserActivity.REQUEST_CODE);
    }

    @Override
    public void onCreateView(Bundle savedInstanceState) {
        super.onCreateView(savedInstanceState);
        // Either may be null if the intent lacked it. A null mData makes onImageTapped ignore
        // every tap.
        mData = (SmugChooserData) getIntent().getSerializableExtra(SmugChooserActivity.INTENT_CHOOSER_DATA);
        mAccount = (SmugAccount) getIntent().getSerializableExtra(INTENT_ACCOUNT);
        // When the chooser data has action text, it replaces the gallery title in the bar. The
        // title extra still goes to the fragment below.
        setTitle(mData != null && mData.mActionText != null ? mData.mActionText
                : getIntent().getStringExtra(SmugBaseFragment.PROPERTY_TITLE));
        // After a recreation the fragment manager restores the existing fragment, so adding
        // another here would stack a duplicate.
        if (savedInstanceState == null) {
            ChooserAlbumFragment fragment = new ChooserAlbumFragment();
            Bundle args = new Bundle();
            args.putString(SmugBaseFragment.PROPERTY_NICKNAME, getIntent().getStringExtra(SmugBaseFragment.PROPERTY_NICKNAME));
            args.putString(SmugBaseFragment.PROPERTY_TITLE, getIntent().getStringExtra(SmugBaseFragment.PROPERTY_TITLE));
            // -1 stands for a missing row id, because getIntExtra needs a default.
            args.putInt(SmugBaseFragment.PROPERTY_DB_ID, getIntent().getIntExtra(SmugBaseFragment.PROPERTY_DB_ID, -1));
            args.putString(SmugBaseFragment.PROPERTY_URI, getIntent().getStringExtra(SmugBaseFragment.PROPERTY_URI));
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, fragment, SmugAlbumFragment.FRAGMENT_TAG)
                    .commit();
        }
    }

    /**
     * Chooses the image, unless it cannot be: a video when videos are not wanted.
     */
    void onImageTapped(SmugResourceReference image) {
        // If these extras are missing, selectImages defaults to true and includeVideos to false.
        // An intent without them therefore lets images be chosen but not videos.
        if (mData == null || image == null || !getIntent().getBooleanExtra(INTENT_SELECT_IMAGES, true)) {
            return;
        }
        if (!getIntent().getBooleanExtra(INTENT_INCLUDE_VIDEOS, false) && ImageDataMediator.isVideo(image)) {
            return;
        }
        // The chooser data is changed in place and sent back whole. Fields the caller set, such as
        // mActionText and mAnalyticStartLocation, return with it.
        mData.mSelection = image;
        Intent data = new Intent();
        data.putExtra(SmugChooserActivity.INTENT_CHOOSER_DATA, mData);
        data.putExtra(INTENT_ACCOUNT, mAccount);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        // The fragment gets the first chance to handle back. Only if it declines are its pending
        // tasks cancelled before the activity closes.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (fragment instanceof SmugBaseFragment) {
            if (((SmugBaseFragment) fragment).handleBackPressed()) {
                return;
            }
            ((SmugBaseFragment) fragment).cancelPendingTasks();
        }
        super.onBackPressed();
    }

    /**
     * The gallery's images, where a tap chooses the image instead of opening it.
     */
    public static class ChooserAlbumFragment extends SmugAlbumFragment {

        @Override
        public void onSelection(int position) {
            List<SmugResourceReference> children = getChildren();
            // Drops a tap whose position falls outside the current child list, or one that arrives
            // before the list has loaded.
            if (children == null || position < 0 || position >= children.size()) {
                return;
            }
            // When the fragment is detached or hosted by another activity, getActivity() is not
            // this activity and the tap is dropped.
            if (getActivity() instanceof SmugChooserAlbumActivity) {
                ((SmugChooserAlbumActivity) getActivity()).onImageTapped(children.get(position));
            }
        }

        /**
         * No multiselect while choosing.
         */
        @Override
        public void onLongSelection(int position) {
        }
    }
}
