/*
 * Copies the given photos into a fresh list, so shuffling never touches the caller's list. It then
 * hands that list to the lightbox adapter together with the fragment, the account, the random flag
 * and the galleries; building that adapter is why this runs in the background.
 */
package com.garnolin.android.tasks;

import com.garnolin.android.adapters.SmugLightboxViewHolder;
import com.garnolin.android.data.SmugAccount;
import com.garnolin.android.data.SmugResourceReference;
import com.garnolin.android.fragments.SmugLightboxFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Builds the lightbox adapter a slideshow plays, off the main thread since building it loads the
 * first page of photos. With galleries the slideshow runs through their photos (in random order
 * when asked); otherwise through the given photos, shuffled when random.
 */
public class SmugCreateSlideshowAdapterTask extends SmugBaseTask<Void, Void, SmugLightboxViewHolder.Adapter> {

    public static final String FRAGMENT_TAG = SmugCreateSlideshowAdapterTask.class.getName();

    private final List<SmugResourceReference> mImages;
    private final SmugLightboxFragment mFragment;
    private final SmugAccount mAccount;
    private final List<SmugResourceReference> mAlbums;
    private final boolean mRandom;

    /**
     * @param images   the photos to show when there are no galleries; may be null
     * @param fragment the lightbox that shows the slideshow
     * @param account  the account the photos are read with
     * @param albums   the galleries whose photos are shown, or null
     * @param random   true to show the photos in random order
     */
    public SmugCreateSlideshowAdapterTask(List<SmugResourceReference> images, SmugLightboxFragment fragment,
            SmugAccount account, List<SmugResourceReference> albums, boolean random) {
        mImages = images;
        mFragment = fragment;
        mAccount = account;
        mAlbums = albums;
        mRandom = random;
    }

    @Override
    protected SmugLightboxViewHolder.Adapter doInBackground(Void... params) {
        // A null photo list becomes an empty one, which is what the adapter gets when only
        // galleries are given.
        List<SmugResourceReference> images = mImages != null ? new ArrayList<>(mImages) : new ArrayList<SmugResourceReference>();
        // Only the plain photo list is shuffled here; with galleries the random flag is passed on
        // to the adapter instead. For example, three photos with random set and no galleries come
        // out in any of six orders.
        if (mAlbums == null && mRandom) {
            Collections.shuffle(images);
        }
        return new SmugLightboxViewHolder.Adapter(images, mFragment, mAccount, null, null, null, null, mRandom, mAlbums);
    }
}
