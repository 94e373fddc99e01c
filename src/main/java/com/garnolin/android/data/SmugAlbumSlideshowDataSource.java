/*
 * Pages a slideshow over the images of several albums, reading one album at a time when the
 * requested window reaches it. getImages reads albums in order into mImages and records where each
 * one starts, so getAlbumForPosition can map an image position back to its album. readAlbumImages
 * takes an album's stored images and falls back to the server. An album that gives no images,
 * including one whose read failed, is skipped without leaving a start. All state is guarded by the
 * mImages lock.
 */
package com.garnolin.android.data;

import androidx.annotation.NonNull;
import androidx.paging.PositionalDataSource;

import com.garnolin.android.api.SmugAPIHelper;
import com.garnolin.android.fragments.SmugLightboxFragment;
import com.garnolin.android.utils.SmugLog;
import com.garnolin.api.APIUri;
import com.garnolin.api.resource.Resource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Slideshow pages over the images of several albums, one album after the other. An album's images
 * are read when the slideshow reaches it: the stored ones first, else from the server. In a random
 * slideshow the albums play in a shuffled order and each album's images are shuffled too.
 * Albums without images are passed over.
 */
public class SmugAlbumSlideshowDataSource extends PositionalDataSource<SmugResourceReference> {

    private final List<SmugResourceReference> mAlbums;
    private final SmugAccount mAccount;
    private final boolean mRandom;
    /**
     * One generator is used for the album order and for every album's images.
     */
    private final Random mRandomGenerator = new Random();

    /**
     * The images read so far, in slideshow order, guarded by itself.
     */
    private final List<SmugResourceReference> mImages = new ArrayList<>();
    /**
     * For each album read so far, the position of its first image, and the album.
     */
    private final List<Integer> mAlbumStarts = new ArrayList<>();
    /**
     * This list runs parallel to mAlbumStarts: entry i is the album whose first image is at
     * mAlbumStarts.get(i).
     */
    private final List<SmugResourceReference> mLoadedAlbums = new ArrayList<>();
    /**
     * The index in mAlbums of the next album to read.
     */
    private int mNextAlbum = 0;

    /**
     * @param albums  the albums to show, in order
     * @param account the account the images are read with
     * @param parent  the lightbox that shows the slideshow
     * @param random  true to play the albums and their images in a random order
     */
    public SmugAlbumSlideshowDataSource(List<SmugResourceReference> albums, SmugAccount account,
            SmugLightboxFragment parent, boolean random) {
        // The albums are copied, so shuffling never reorders the caller's list.
        mAlbums = albums != null ? new ArrayList<>(albums) : new ArrayList<SmugResourceReference>();
        mAccount = account;
        mRandom = random;
        if (mRandom) {
            Collections.shuffle(mAlbums, mRandomGenerator);
        }
    }

    /**
     * @return the album of the image at the position, or null when that image is not read yet
     */
    public SmugResourceReference getAlbumForPosition(int position) {
        synchronized (mImages) {
            if (position < 0 || position >= mImages.size()) {
                return null;
            }
            // The search scans back to the last start not after the position. Example: album A has
            // 3 images, B none and C 4, giving starts [0, 3] for [A, C]; position 5 maps to C.
            for (int i = mAlbumStarts.size() - 1; i >= 0; i--) {
                if (mAlbumStarts.get(i) <= position) {
                    return mLoadedAlbums.get(i);
                }
            }
            return null;
        }
    }

    /**
     * The first load starts at the first image and reaches the requested position.
     */
    @Override
    public void loadInitial(@NonNull LoadInitialParams params, @NonNull LoadInitialCallback<SmugResourceReference> callback) {
        callback.onResult(getImages(0, Math.max(0, params.requestedStartPosition) + params.requestedLoadSize), 0);
    }

    @Override
    public void loadRange(@NonNull LoadRangeParams params, @NonNull LoadRangeCallback<SmugResourceReference> callback) {
        callback.onResult(getImages(params.startPosition, params.startPosition + params.loadSize));
    }

    /**
     * Reads albums until the images reach the end position or no album is left.
     */
    private List<SmugResourceReference> getImages(int start, int end) {
        synchronized (mImages) {
            // Reading stops when the images cover the end, when no album is left, or when the
            // source is invalidated.
            while (mImages.size() < end && mNextAlbum < mAlbums.size() && !isInvalid()) {
                // The index moves on before the read, so an empty or failed album is never read
                // again.
                SmugResourceReference album = mAlbums.get(mNextAlbum++);
                List<SmugResourceReference> albumImages = readAlbumImages(album);
                if (albumImages.isEmpty()) {
                    continue;
                }
                if (mRandom) {
                    Collections.shuffle(albumImages, mRandomGenerator);
                }
                // The start is recorded before the images are added, so it is the position of the
                // album's first image.
                mAlbumStarts.add(mImages.size());
                mLoadedAlbums.add(album);
                mImages.addAll(albumImages);
            }
            // Both ends are clipped to the images read, so a window past the last album gives a
            // short or empty page.
            int from = Math.min(start, mImages.size());
            int to = Math.min(end, mImages.size());
            return new ArrayList<>(mImages.subList(from, to));
        }
    }

    /**
     * The album's stored images in album order, else its images from the server. A failure gives
     * no images, so the slideshow goes on with the next album.
     */
    private List<SmugResourceReference> readAlbumImages(SmugResourceReference album) {
        // The stored images are copied into a new list, so the shuffle in getImages changes only
        // this copy.
        List<SmugResourceReference> images = new ArrayList<>(AlbumImageDataMediator.getAlbumImageRefs(album.getId()));
        if (!images.isEmpty()) {
            return images;
        }
        String albumUri = album.getString("Uri");
        // An album with no stored images and no Uri gives an empty list and is skipped.
        if (albumUri == null) {
            return images;
        }
        try {
            APIUri uri = APIUri.fromString(SmugAPIHelper.configInstance(mAccount), albumUri);
            Resource[] resources = AlbumImageDataMediator.getInstance().getAlbumImages(mAccount, uri);
            if (resources != null) {
                for (Resource resource : resources) {
                    // Only AlbumImage resources become slideshow images; other resource types in
                    // the reply are passed over.
                    if (resource.getResourceType() != Resource.Type.AlbumImage) {
                        continue;
                    }
                    SmugResourceReference image = AlbumImageDataMediator.getInstance().convertResourceToReference(resource);
                    if (image != null) {
                        // Each server image is tagged with its album's id, as the stored images
                        // are keyed by album.
                        image.putInt("AlbumId", album.getId());
                        images.add(image);
                    }
                }
            }
        } catch (Throwable t) {
            // Whatever was collected before the failure is still returned.
            SmugLog.log("Unable to read the slideshow images of " + albumUri, t);
        }
        return images;
    }
}
