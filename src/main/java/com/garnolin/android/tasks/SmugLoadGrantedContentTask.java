/*
 * doInBackground reads the stored granted folders and galleries first, and every path that does
 * not finish a service read returns that list unchanged: no refresh needed, offline, cancelled, or
 * failed. A completed read turns each accepted grant into a reference and numbers folders and
 * galleries on their own. Each kind is merged into its stored list, and both merges fill one
 * shared set of removed, updated and inserted lists. Listeners are told once, and the store is
 * read again, so the result always reflects what was actually saved.
 */
package com.garnolin.android.tasks;

import com.garnolin.android.R;
import com.garnolin.android.api.SmugUserOperations;
import com.garnolin.android.data.AlbumDataMediator;
import com.garnolin.android.data.FolderDataMediator;
import com.garnolin.android.data.SMDataMediator;
import com.garnolin.android.data.SmugAccount;
import com.garnolin.android.data.SmugError;
import com.garnolin.android.data.SmugErrorException;
import com.garnolin.android.data.SmugResourceReference;
import com.garnolin.android.utils.SmugLog;
import com.garnolin.android.utils.SmugSystemUtils;
import com.garnolin.api.APIResource;
import com.garnolin.api.resource.Resource;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the folders and galleries other users granted to the account ("shared with me"): the
 * stored ones unless a refresh is forced or none are stored, else the accepted grants read from
 * the service, which the stored granted folders (FolderId -2, or -3 for a whole site) and
 * galleries (FolderId -2) are brought in line with. The result lists the folders, then the
 * galleries, by owner.
 */
public class SmugLoadGrantedContentTask extends SmugBaseTask<Void, Void, List<SmugResourceReference>> {

    /**
     * Built from the class's full name, so it differs from every other task class's tag.
     */
    public static final String FRAGMENT_TAG = SmugLoadGrantedContentTask.class.getName();

    private final SmugAccount mAccount;
    private final boolean mForceRefresh;
    private final boolean mReportErrors;

    /**
     * @param account      the account the content was granted to
     * @param forceRefresh true to read the grants from the service even if some are stored
     * @param reportErrors true when the list is what the caller shows, so a failed load is its
     *                     error; false for a check next to another load, which then quietly
     *                     gives the stored list
     */
    public SmugLoadGrantedContentTask(SmugAccount account, boolean forceRefresh, boolean reportErrors) {
        mAccount = account;
        mForceRefresh = forceRefresh;
        mReportErrors = reportErrors;
    }

    @Override
    public List<SmugResourceReference> doInBackground(Void... params) {
        // Read before anything else so that every early return and the error path have a list to
        // fall back on.
        List<SmugResourceReference> stored = getStoredGrantedContent();
        // An empty store always goes on to the service, even without a forced refresh, so an
        // account with no grants asks again on every load.
        if (!mForceRefresh && !stored.isEmpty()) {
            return stored;
        }
        if (!SmugSystemUtils.isConnected()) {
            // Offline, whatever is stored is shown; nothing stored is the no-network case.
            if (mReportErrors && stored.isEmpty()) {
                setError(new SmugError(R.string.error_nonetwork));
            }
            return stored;
        }
        try {
            // A SmugErrorException thrown from here or from the merges below lands in the catch,
            // which returns the stored list.
            Resource[] content = SmugUserOperations.getUserGrantedContent(mAccount);
            // Checked after the network call and before any store change, so a cancelled task
            // leaves the stored grants as they were.
            if (isCancelled()) {
                return stored;
            }
            // Separate lists give each kind its own SequenceInParent count starting at 0. For
            // example, grants arriving as folder, gallery, folder give the folders 0 and 1 and the
            // gallery 0.
            List<SmugResourceReference> folders = new ArrayList<>();
            List<SmugResourceReference> albums = new ArrayList<>();
            for (Resource resource : content) {
                // Every element must be an APIResource for this cast. The owner comes from the
                // resource's local values and is written to the reference below.
                String owner = ((APIResource) resource).getLocal("NickName");
                SmugResourceReference ref;
                // Any type other than Folder is handled as a gallery.
                if (resource.getResourceType() == Resource.Type.Folder) {
                    ref = FolderDataMediator.getInstance().convertResourceToReference(resource);
                    String folderId = ((APIResource) resource).getLocal("FolderId");
                    // A FolderId in the grant's local values takes priority; without one, the
                    // folder is filed under GRANTED_FOLDER_ID.
                    ref.putInt("FolderId", folderId != null ? Integer.valueOf(folderId) : FolderDataMediator.GRANTED_FOLDER_ID);
                    // Read before the add, so positions are 0-based in arrival order.
                    ref.putInt("SequenceInParent", folders.size());
                    folders.add(ref);
                } else {
                    ref = AlbumDataMediator.getInstance().convertResourceToReference(resource);
                    ref.putInt("FolderId", AlbumDataMediator.GRANTED_ALBUM_FOLDER_ID);
                    ref.putInt("SequenceInParent", albums.size());
                    albums.add(ref);
                }
                // Set for both kinds: NickName is the granting owner, and GrantedToNickname is the
                // account that received the grant.
                ref.putString("NickName", owner);
                ref.putString("GrantedToNickname", mAccount.getNickName());
            }

            List<SmugResourceReference> removed = new ArrayList<>();
            List<SmugResourceReference> updated = new ArrayList<>();
            List<SmugResourceReference> inserted = new ArrayList<>();
            // Folders and galleries write into the same three lists, so one notification below
            // covers both merges.
            SmugLoadFolderTask.mergeReferences(FolderDataMediator.getInstance(), FolderDataMediator.getGrantedFolderRefs(),
                    folders, mForceRefresh, removed, updated, inserted);
            SmugLoadFolderTask.mergeReferences(AlbumDataMediator.getInstance(), AlbumDataMediator.getGrantedAlbumRefs(),
                    albums, mForceRefresh, removed, updated, inserted);
            // Listeners hear nothing when neither merge changed anything.
            if (!removed.isEmpty() || !updated.isEmpty() || !inserted.isEmpty()) {
                // Gallery changes are reported under the Folder type and the granted folder id
                // too, since both kinds go out in this one call.
                SMDataMediator.notifyReferenceListeners(Resource.Type.Folder, FolderDataMediator.GRANTED_FOLDER_ID,
                        removed, updated, inserted);
            }
            // Read again from the store rather than returning folders plus albums, so the result
            // is what the merge left stored.
            return getStoredGrantedContent();
        } catch (SmugErrorException e) {
            SmugLog.log(e);
            if (mReportErrors) {
                setError(e.getError());
            }
            // A failed read still shows the stored grants. The error is recorded only when
            // mReportErrors is set.
            return stored;
        }
    }

    /**
     * Folders come first, then galleries. A fresh ArrayList is used, so adding to the result never
     * changes the list the folder mediator returned.
     */
    private static List<SmugResourceReference> getStoredGrantedContent() {
        List<SmugResourceReference> content = new ArrayList<>(FolderDataMediator.getGrantedFolderRefs());
        content.addAll(AlbumDataMediator.getGrantedAlbumRefs());
        return content;
    }
}
