/*
 * Opens the photo viewer in one of three modes (gallery browsing, slideshow or upload selection)
 * and relays outside events to its fragment. The starters build intents through buildIntent or
 * buildSlideshowIntent, optionally adding an image cache key. Large lists go into the static
 * sImages map, and removeImages hands each one out once. Selection mode is detected by the
 * presence of the selection map extra and changes the layout, back handling and cast button.
 * Results, permission answers and cast starts all go to the fragment in content_frame and are
 * ignored when no lightbox fragment is there.
 */
package com.garnolin.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.garnolin.android.R;
import com.garnolin.android.api.SmugImageOperations;
import com.garnolin.android.data.SmugChooserData;
import com.garnolin.android.data.SmugResourceReference;
import com.garnolin.android.fragments.SmugBaseFragment;
import com.garnolin.android.fragments.SmugEditDetailsFragment;
import com.garnolin.android.fragments.SmugExportProgressFragment;
import com.garnolin.android.fragments.SmugLightboxFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Photos full screen, one at a time: hosts a SmugLightboxFragment in content_frame, built from the
 * intent's extras, which are the fragment's arguments. It also runs slideshows, and, for the
 * upload picker, a selection mode with a Next button that returns the selection. Image lists too
 * large for an intent are handed over in a static map under a key (putImages); photo stream
 * results would be handed over the same way, and none are yet.
 */
public class SmugLightboxActivity extends SmugCastActivity {

    /**
     * The request code the upload picker opens the selection lightbox with. The lightbox answers
     * 1 for Next and 0 for back, each with the selection map.
     */
    public static final int REQUEST_SELECTION = 46;

    /**
     * Shared by all instances and guarded by synchronizing on the map itself. An entry stays until
     * removeImages takes it, so a list nobody takes stays in memory.
     */
    private static final Map<Integer, List<SmugResourceReference>> sImages = new HashMap<>();
    /**
     * Guarded the same way as sImages, by synchronizing on itself.
     */
    private static final Map<Integer, SmugImageOperations.PhotoStreamResults> sCursorResults = new HashMap<>();

    /**
     * Keeps the images to show under the key until the lightbox takes them.
     */
    public static void putImages(int key, List<SmugResourceReference> images) {
        synchronized (sImages) {
            // The list is copied, so later changes by the caller don't reach the lightbox. A null
            // list is stored as null, so removeImages returns null just as for a missing key.
            // Putting under a key that is already used replaces the earlier list.
            sImages.put(key, images == null ? null : new ArrayList<>(images));
        }
    }

    /**
     * @return the images kept under the key, now forgotten, or null
     */
    public static List<SmugResourceReference> removeImages(int key) {
        synchronized (sImages) {
            // Remove, not get: each list can be taken only once, and a second caller with the same
            // key gets null.
            return sImages.remove(key);
        }
    }

    /**
     * @return the photo stream results kept under the key, now forgotten, or null
     */
    public static SmugImageOperations.PhotoStreamResults removeCursorResults(int key) {
        synchronized (sCursorResults) {
            return sCursorResults.remove(key);
        }
    }

    /**
     * Opens a gallery's photos at a position.
     *
     * @param nickname the user browsing
     * @param ownerNickname the gallery's owner when it is not the user browsing, or null
     * @param title the gallery's title
     * @param id the gallery's row id
     * @param uri the gallery's API address
     * @param position the photo shown first
     */
    public static void startActivity(Activity parent, String nickname, String ownerNickname, String title,
            int id, String uri, int position) {
        if (parent == null) {
            return;
        }
        // Started with no animation options and no image cache key, so no list is handed over.
        parent.startActivity(buildIntent(parent, nickname, ownerNickname, title, id, uri, position));
    }

    /**
     * Opens a gallery's photos at a position, the photos already loaded being handed over under
     * imageCacheId (see putImages).
     *
     * @param animation the activity options of the opening animation, or null
     */
    public static void startActivity(Activity parent, String nickname, String ownerNickname, String title,
            int id, String uri, int position, int imageCacheId, Bundle animation) {
        if (parent == null) {
            return;
        }
        Intent intent = buildIntent(parent, nickname, ownerNickname, title, id, uri, position);
        // Only the key travels in the intent; the list itself has to be stored with putImages
        // under the same key beforehand.
        intent.putExtra(SmugLightboxFragment.PROPERTY_IMAGE_CACHEID, imageCacheId);
        ActivityCompat.startActivity(parent, intent, animation);
    }

    /**
     * Plays a slideshow of the galleries' photos.
     *
     * @param nickname the user whose galleries they are
     * @param title the title shown
     * @param uri the API address of the node the slideshow started from, or null
     * @param albums the row ids of the galleries
     * @param position the photo shown first
     * @param random true to shuffle the photos
     * @param finishOnStop true to close the screen when the slideshow stops
     */
    public static void startSlideshowActivity(Activity parent, String nickname, String title, String uri,
            ArrayList<Integer> albums, int position, boolean random, boolean finishOnStop) {
        if (parent == null) {
            return;
        }
        parent.startActivity(buildSlideshowIntent(parent, nickname, title, uri, albums, position, random,
                finishOnStop));
    }

    /**
     * Plays a slideshow of the galleries' photos, with images handed over under imageCacheId.
     *
     * @param animation the activity options of the opening animation, or null
     */
    public static void startSlideshowActivity(Activity parent, String nickname, String title, String uri,
            ArrayList<Integer> albums, int position, boolean random, boolean finishOnStop, int imageCacheId,
            Bundle animation) {
        if (parent == null) {
            return;
        }
        Intent intent = buildSlideshowIntent(parent, nickname, title, uri, albums, position, random, finishOnStop);
        intent.putExtra(SmugLightboxFragment.PROPERTY_IMAGE_CACHEID, imageCacheId);
        ActivityCompat.startActivity(parent, intent, animation);
    }

    /**
     * Opens device photos in selection mode for the upload picker. The answer (request
     * REQUEST_SELECTION) holds the selection map under selection.map.
     *
     * @param selectionMap the selected item addresses by device album
     * @param selectionAlbum the device album whose photos are shown
     * @param singleImage true when only one photo may be picked
     * @param images the device photos
     * @param position the photo shown first
     */
    public static void startSelectionActivity(Activity parent, HashMap<String, List<String>> selectionMap,
            String selectionAlbum, boolean singleImage, List<SmugResourceReference> images, int position) {
        if (parent == null) {
            return;
        }
        // The key is the list's identity hash, so no counter is needed. A null list uses key 0 and
        // stores null under it.
        int key = images == null ? 0 : System.identityHashCode(images);
        putImages(key, images);
        Intent intent = new Intent(parent, SmugLightboxActivity.class);
        intent.putExtra(SmugLightboxFragment.PROPERTY_IMAGE_CACHEID, key);
        intent.putExtra(SmugLightboxFragment.PROPERTY_SELECTION_MAP, selectionMap);
        intent.putExtra(SmugLightboxFragment.PROPERTY_SELECTION_ALBUM, selectionAlbum);
        intent.putExtra(SmugLightboxFragment.PROPERTY_SINGLE_IMAGE_SELECTION, singleImage);
        // PROPERTY_IS_LOCAL marks the images as device photos. The selection map extra, set above,
        // is what isSelectionMode looks for, so every selection start has to set it.
        intent.putExtra(SmugLightboxFragment.PROPERTY_IS_LOCAL, true);
        intent.putExtra(SmugLightboxFragment.PROPERTY_POSITION, position);
        parent.startActivityForResult(intent, REQUEST_SELECTION);
    }

    private static Intent buildIntent(Activity parent, String nickname, String ownerNickname, String title,
            int id, String uri, int position) {
        Intent intent = new Intent(parent, SmugLightboxActivity.class);
        intent.putExtra(SmugBaseFragment.PROPERTY_NICKNAME, nickname);
        // The owner nickname may be null, in which case the extra is present with a null value.
        intent.putExtra(SmugBaseFragment.PROPERTY_NODE_OWNER_NICKNAME, ownerNickname);
        intent.putExtra(SmugBaseFragment.PROPERTY_TITLE, title);
        intent.putExtra(SmugBaseFragment.PROPERTY_DB_ID, id);
        intent.putExtra(SmugBaseFragment.PROPERTY_URI, uri);
        intent.putExtra(SmugLightboxFragment.PROPERTY_POSITION, position);
        return intent;
    }

    private static Intent buildSlideshowIntent(Activity parent, String nickname, String title, String uri,
            ArrayList<Integer> albums, int position, boolean random, boolean finishOnStop) {
        Intent intent = new Intent(parent, SmugLightboxActivity.class);
        intent.putExtra(SmugBaseFragment.PROPERTY_NICKNAME, nickname);
        intent.putExtra(SmugBaseFragment.PROPERTY_TITLE, title);
        // A slideshow sets no row id and no owner, only the list of gallery ids.
        intent.putExtra(SmugBaseFragment.PROPERTY_URI, uri);
        intent.putIntegerArrayListExtra(SmugLightboxFragment.PROPERTY_SLIDESHOW_ALBUMS, albums);
        intent.putExtra(SmugLightboxFragment.PROPERTY_POSITION, position);
        intent.putExtra(SmugLightboxFragment.PROPERTY_SLIDESHOW_RANDOM, random);
        intent.putExtra(SmugLightboxFragment.PROPERTY_SLIDESHOW_FINISH_ON_STOP, finishOnStop);
        return intent;
    }

    private boolean isSelectionMode() {
        // Only the key's presence is checked, so a null selection map still means selection mode.
        return getIntent().hasExtra(SmugLightboxFragment.PROPERTY_SELECTION_MAP);
    }

    /**
     * The selection mode layout has the Next button below the photos; a toolbar is put on top of
     * it for the selection check box. Otherwise the plain toolbar layout.
     */
    @Override
    public void onSetContentView() {
        // The toolbar is inserted at index 0 so it sits above the photos and the Next button in
        // main_parent_view.
        if (isSelectionMode()) {
            setContentView(R.layout.lightbox_selection);
            ViewGroup root = findViewById(R.id.main_parent_view);
            View actionbar = LayoutInflater.from(this).inflate(R.layout.actionbar, root, false);
            root.addView(actionbar, 0);
        } else {
            super.onSetContentView();
        }
    }

    @Override
    public void onCreateView(Bundle savedInstanceState) {
        super.onCreateView(savedInstanceState);
        // Added only on a fresh start. After recreation the fragment manager restores it, and
        // adding again would stack a second fragment.
        if (savedInstanceState == null) {
            SmugLightboxFragment fragment = new SmugLightboxFragment();
            // The fragment gets a copy of every extra, so any key a starter puts in the intent can
            // be read as an argument.
            fragment.setArguments(getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, fragment, SmugLightboxFragment.FRAGMENT_TAG)
                    .commit();
        }
    }

    private SmugLightboxFragment getLightboxFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        return fragment instanceof SmugLightboxFragment ? (SmugLightboxFragment) fragment : null;
    }

    /**
     * The fragment is told first: in selection mode it answers with the selection and closes.
     */
    @Override
    public void onBackPressed() {
        SmugLightboxFragment fragment = getLightboxFragment();
        if (fragment != null) {
            // The fragment may consume the press first. Otherwise onBack runs, and in selection
            // mode it sets the result and finishes the screen, so the isFinishing check stops the
            // rest.
            if (fragment.handleBackPressed()) {
                return;
            }
            fragment.onBack();
            if (isFinishing()) {
                return;
            }
            // Otherwise pending tasks are cancelled and retained data is cleared by the fragment's
            // tag before the screen closes.
            fragment.cancelPendingTasks();
            getRetainedDataFragment().clear(fragment.getTagName());
        }
        super.onBackPressed();
    }

    /**
     * 44: the chooser picked where the photo is moved or collected; REQUEST_CODE of the details
     * editor: what was saved, or how many saves failed; a finished export for editing: the
     * exported file, which goes to the photo editor.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        SmugLightboxFragment fragment = getLightboxFragment();
        // With no fragment or no data, every result goes to the parent class.
        if (fragment != null && data != null) {
            if (requestCode == SmugChooserActivity.REQUEST_CODE && resultCode == RESULT_OK) {
                fragment.onAlbumChooserResult((SmugChooserData) data.getSerializableExtra(SmugChooserActivity.INTENT_CHOOSER_DATA));
                return;
            } else if (requestCode == SmugEditDetailsActivity.REQUEST_CODE) {
                if (resultCode == RESULT_OK
                        || data.getIntExtra(SmugEditDetailsFragment.PROPERTY_SAVE_RETRY_COUNT, 0) > 0) {
                    fragment.onEditDetailsClose(data.getExtras());
                }
                return;
            } else if (resultCode == RESULT_OK && data.hasExtra(SmugExportProgressFragment.INTENT_EDIT_LOCATION)) {
                fragment.onExportForEdit(data.getStringExtra(SmugExportProgressFragment.INTENT_EDIT_LOCATION));
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Request 1 is the storage permission saving the photo asks for, 5 the one editing it asks
     * for; once granted the save or edit goes on.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SmugLightboxFragment fragment = getLightboxFragment();
        // An empty result array counts as a denial, and nothing goes on.
        if (fragment == null || grantResults.length == 0
                || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Other request codes get nothing more here; the parent class has already seen them
        // through super.
        if (requestCode == 1) {
            fragment.onExport();
        } else if (requestCode == 5) {
            fragment.startEditPhoto();
        }
    }

    /**
     * When a cast session starts, the photo shown is cast.
     */
    @Override
    public void castStarted() {
        SmugLightboxFragment fragment = getLightboxFragment();
        if (fragment != null) {
            // The photo currently showing is cast. With no lightbox fragment, nothing is sent.
            fragment.castImage();
        }
    }

    /**
     * No cast button while picking photos to upload.
     */
    @Override
    public boolean showChromeCast() {
        return !isSelectionMode();
    }
}
