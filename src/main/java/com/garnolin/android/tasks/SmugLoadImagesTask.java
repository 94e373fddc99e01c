/*
 * doInBackground looks up the gallery by row id for getAlbum, then either returns the provided
 * images unchanged or calls loadImages. loadImages falls back to the stored list on every early
 * exit and on error. A fresh read converts and numbers the images, merges them against the stored
 * ones, and marks the gallery loaded and not to refresh. It notifies listeners under the gallery
 * id only when something changed, then reads the store again. shouldReplaceAlbumAdapter tells the
 * gallery screen whether to build a new list or rely on those notifications.
 */
package com.garnolin.android.tasks;

import com.garnolin.android.R;
import com.garnolin.android.api.SmugAPIHelper;
import com.garnolin.android.api.SmugImageOperations;
import com.garnolin.android.data.AlbumDataMediator;
import com.garnolin.android.data.AlbumImageDataMediator;
import com.garnolin.android.data.SMDataMediator;
import com.garnolin.android.data.SmugAccount;
import com.garnolin.android.data.SmugError;
import com.garnolin.android.data.SmugErrorException;
import com.garnolin.android.data.SmugResourceReference;
import com.garnolin.android.utils.SmugLog;
import com.garnolin.android.utils.SmugSystemUtils;
import com.garnolin.api.APIUri;
import com.garnolin.api.resource.Resource;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the images of one gallery, in their order there. The stored images are used when the
 * gallery was loaded before and is not marked to reload, unless a refresh is asked for; otherwise
 * they are read from the service and the stored ones are brought in line with them (and the
 * reference listeners told), and the gallery is marked loaded. Images already given by the caller
 * (a lightbox opened on a list) are used as they are.
 */
public class SmugLoadImagesTask extends SmugBaseTask<Void, Void, List<SmugResourceReference>> {

    public static final String FRAGMENT_TAG = SmugLoadImagesTask.class.getName();

    private final SmugAccount mAccount;
    private final int mAlbumId;
    private final boolean mRefresh;
    private final boolean mStoredOnly;
    private final boolean mReplaceAlbumAdapter;
    private final List<SmugResourceReference> mProvidedImages;
    /**
     * Set in doInBackground even when images were provided, so getAlbum works on both paths. Null
     * if the gallery is not stored.
     */
    private SmugResourceReference mAlbum;

    /**
     * @param albumId    row id of the gallery
     * @param refresh    true to read the images from the service even if they are stored
     * @param storedOnly true to use only the stored images, without asking the service
     */
    public SmugLoadImagesTask(SmugAccount account, int albumId, boolean refresh, boolean storedOnly) {
        // Defaults to replacing the gallery screen's list.
        this(account, albumId, refresh, storedOnly, true);
    }

    /**
     * @param replaceAlbumAdapter false for a reload whose changes reach the shown list through
     *                            the reference listeners, so the gallery screen keeps its list
     */
    public SmugLoadImagesTask(SmugAccount account, int albumId, boolean refresh, boolean storedOnly,
            boolean replaceAlbumAdapter) {
        mAccount = account;
        mAlbumId = albumId;
        mRefresh = refresh;
        mStoredOnly = storedOnly;
        mReplaceAlbumAdapter = replaceAlbumAdapter;
        mProvidedImages = null;
    }

    /**
     * @param providedImages the images to show, or null to load the gallery's
     * @param position       the page the lightbox opens at, or -1; the lightbox moves there itself
     */
    public SmugLoadImagesTask(SmugAccount account, int albumId, boolean refresh,
            List<SmugResourceReference> providedImages, int position) {
        mAccount = account;
        mAlbumId = albumId;
        mRefresh = refresh;
        // With provided images, stored-only is never used and the list is always replaced.
        mStoredOnly = false;
        mReplaceAlbumAdapter = true;
        mProvidedImages = providedImages;
    }

    @Override
    public List<SmugResourceReference> doInBackground(Void... params) {
        // Looked up before the provided-images check, so getAlbum has a value in every case.
        mAlbum = AlbumDataMediator.getAlbumRef(mAlbumId);
        if (mProvidedImages != null) {
            return mProvidedImages;
        }
        return loadImages();
    }

    private List<SmugResourceReference> loadImages() {
        // Reached only without provided images. An id with no stored gallery gives an empty list
        // and a not-found error.
        if (mAlbum == null) {
            setError(new SmugError(R.string.error_not_found));
            return new ArrayList<>();
        }
        List<SmugResourceReference> stored = AlbumImageDataMediator.getAlbumImageRefs(mAlbumId);
        // Boolean.TRUE.equals treats a missing value as false. A gallery without IsLoaded is never
        // current, and a missing ShouldRefresh does not block it. For example, IsLoaded true with
        // ShouldRefresh null counts as current.
        boolean current = Boolean.TRUE.equals(mAlbum.getBoolean("IsLoaded"))
                && !Boolean.TRUE.equals(mAlbum.getBoolean("ShouldRefresh"));
        // storedOnly wins even over mRefresh; mRefresh only overrides a gallery that is current.
        if (mStoredOnly || (!mRefresh && current)) {
            return stored;
        }
        if (!SmugSystemUtils.isConnected()) {
            // Offline, whatever is stored is shown; nothing stored is the no-network case.
            if (stored.isEmpty()) {
                setError(new SmugError(R.string.error_nonetwork));
            }
            return stored;
        }
        try {
            APIUri albumUri = APIUri.fromString(SmugAPIHelper.configInstance(mAccount), mAlbum.getString("Uri"));
            Resource[] resources = SmugImageOperations.getImages(mAccount, albumUri);
            // A null array becomes an API error, so it takes the same catch path and the stored
            // images are kept.
            if (resources == null) {
                throw new SmugErrorException(new SmugError(R.string.error_api), new Throwable());
            }
            // Checked before any store change, so a cancelled read leaves both the images and the
            // gallery's loaded state untouched.
            if (isCancelled()) {
                return stored;
            }
            List<SmugResourceReference> fresh = new ArrayList<>();
            for (Resource resource : resources) {
                SmugResourceReference ref = AlbumImageDataMediator.getInstance().convertResourceToReference(resource);
                // Skipped resources take no sequence number, so numbering stays contiguous. For
                // example, image, unconvertible, image gives 0 and 1.
                if (ref == null) {
                    continue;
                }
                ref.putInt("AlbumId", mAlbumId);
                ref.putInt("SequenceInParent", fresh.size());
                // Each image takes the gallery's NickName.
                ref.putString("NickName", mAlbum.getString("NickName"));
                fresh.add(ref);
            }
            List<SmugResourceReference> removed = new ArrayList<>();
            List<SmugResourceReference> updated = new ArrayList<>();
            List<SmugResourceReference> inserted = new ArrayList<>();
            SmugLoadFolderTask.mergeReferences(AlbumImageDataMediator.getInstance(), stored, fresh, false,
                    removed, updated, inserted);
            // Marked only after a successful merge, so a failed or cancelled read leaves the
            // gallery to be read again next time.
            AlbumDataMediator.updateIsLoaded(mAlbum);
            AlbumDataMediator.updateShouldRefresh(mAlbum, false);
            if (!removed.isEmpty() || !updated.isEmpty() || !inserted.isEmpty()) {
                // Reported under the Album type and this gallery's row id.
                SMDataMediator.notifyReferenceListeners(Resource.Type.Album, mAlbumId, removed, updated, inserted);
            }
            // Read again after the merge, so the result is what the store now holds.
            return AlbumImageDataMediator.getAlbumImageRefs(mAlbumId);
        } catch (SmugErrorException e) {
            SmugLog.log(e);
            // The error is always set, and the stored images still come back.
            setError(e.getError());
            return stored;
        }
    }

    /**
     * @return the gallery whose images were loaded, once the task ran; null if it is not stored
     */
    public SmugResourceReference getAlbum() {
        return mAlbum;
    }

    /**
     * @return whether the gallery screen should show the result as a new list
     */
    public boolean shouldReplaceAlbumAdapter() {
        return mReplaceAlbumAdapter;
    }
}
