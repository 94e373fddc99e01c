/*
 * Loads the children of one folder and keeps the local store in step with the service.
 * doInBackground returns the stored children when there are some, or when the parent is marked
 * IsLoaded, unless a refresh is forced; when offline it returns whatever is stored; otherwise it
 * calls refresh. refresh reads the sub-folders and galleries and numbers them in service order. It
 * merges each kind into the store with mergeReferences under a class-wide lock, marks the parent
 * IsLoaded, tells listeners what was removed, updated and inserted, and reads the store back as
 * the result. refresh and getFolderURI are static and take the account and folder id as arguments,
 * so they use no task fields.
 */
package com.garnolin.android.tasks;

import android.os.Process;

import com.garnolin.android.R;
import com.garnolin.android.api.SmugAPIHelper;
import com.garnolin.android.api.SmugNodeOperations;
import com.garnolin.android.data.AlbumDataMediator;
import com.garnolin.android.data.FolderDataMediator;
import com.garnolin.android.data.SMDataMediator;
import com.garnolin.android.data.SmugAccount;
import com.garnolin.android.data.SmugError;
import com.garnolin.android.data.SmugErrorException;
import com.garnolin.android.data.SmugResourceReference;
import com.garnolin.android.utils.SmugLog;
import com.garnolin.android.utils.SmugSystemUtils;
import com.garnolin.api.APIUri;
import com.garnolin.api.Config;
import com.garnolin.api.resource.Resource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Loads the children of one folder of a user (or the user's top level, id -1): its sub-folders
 * first, then its galleries. Children already stored are returned as they are unless a refresh is
 * forced; otherwise they are read from the service and the stored folders and galleries are
 * brought in line with it (new ones added, changed ones updated in place so their row ids and
 * local state stay, vanished ones removed), and the reference listeners are told.
 */
public class SmugLoadFolderTask extends SmugBaseTask<Void, Void, List<SmugResourceReference>> {

    public static final String FRAGMENT_TAG = SmugLoadFolderTask.class.getName();

    private final SmugAccount mAccount;
    private final int mFolderId;
    private final boolean mForceRefresh;
    private final boolean mBackground;
    /**
     * Set only for a folder id above -1; it stays null for the top level, and getParentFolder
     * returns it after the task.
     */
    private SmugResourceReference mParentFolder;

    /**
     * @param account      the owner of the folder
     * @param folderId     row id of the folder, -1 for the user's top level
     * @param forceRefresh true to read the children from the service even if they are stored
     */
    public SmugLoadFolderTask(SmugAccount account, int folderId, boolean forceRefresh) {
        this(account, folderId, forceRefresh, false);
    }

    /**
     * @param background true for a load that no screen waits for (such as a user's migration): it
     *                   runs at background thread priority
     */
    public SmugLoadFolderTask(SmugAccount account, int folderId, boolean forceRefresh, boolean background) {
        mAccount = account;
        mFolderId = folderId;
        mForceRefresh = forceRefresh;
        mBackground = background;
    }

    @Override
    public List<SmugResourceReference> doInBackground(Void... params) {
        // The priority is saved first so that finally can restore it and a lowered priority does
        // not outlast this load on the same thread.
        int oldPriority = Process.getThreadPriority(Process.myTid());
        if (mBackground) {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        }
        try {
            // For -1 there is no stored folder row to look up.
            if (mFolderId > -1) {
                mParentFolder = FolderDataMediator.getFolderRef(mFolderId);
                // An id with no stored folder fails as not found and returns an empty list, never
                // null.
                if (mParentFolder == null) {
                    setError(new SmugError(R.string.error_not_found));
                    return new ArrayList<>();
                }
            }
            List<SmugResourceReference> stored = getStoredChildren(mAccount.getNickName(), mFolderId);
            // A folder counts as loaded if it has stored children, or if its parent row says
            // IsLoaded. The second case covers an empty folder that was read once, which then is
            // not read again each time. The top level has no row, so only stored children count
            // for it.
            boolean loaded = !stored.isEmpty()
                    || (mParentFolder != null && Boolean.TRUE.equals(mParentFolder.getBoolean("IsLoaded")));
            if (!mForceRefresh && loaded) {
                return stored;
            }
            // Connectivity is checked only after the stored data was passed over, so a cached
            // answer never depends on the network.
            if (!SmugSystemUtils.isConnected()) {
                // Offline, whatever is stored is shown; nothing stored is the no-network case.
                if (stored.isEmpty()) {
                    setError(new SmugError(R.string.error_nonetwork));
                }
                return stored;
            }
            // Another user's folder behind a password is unlocked with the stored password first.
            if (mParentFolder != null) {
                SmugDeepLinkAlbumTask.unlock(mParentFolder, null);
            }
            // This may be null when the folder row has no Uri; refresh turns that into a not-found
            // error.
            APIUri folderUri = getFolderURI(mAccount, mFolderId);
            return refresh(mAccount, mFolderId, folderUri, mForceRefresh, this);
        } catch (SmugErrorException e) {
            SmugLog.log(e);
            setError(e.getError());
            return new ArrayList<>();
        } finally {
            // Restored only when it was lowered above.
            if (mBackground) {
                Process.setThreadPriority(oldPriority);
            }
        }
    }

    /**
     * @return the folder whose children were loaded, or null for the user's top level
     */
    public SmugResourceReference getParentFolder() {
        return mParentFolder;
    }

    /**
     * The API address of a folder: the user's root folder for -1, else the stored folder's Uri.
     *
     * @return the address, or null when the folder is not stored
     */
    public static APIUri getFolderURI(SmugAccount account, int folderId) {
        Config config = SmugAPIHelper.configInstance(account);
        // Any negative id, not only -1, gives the user's root folder, addressed by nickname.
        if (folderId < 0) {
            return new APIUri.Builder(config).setTypeWithKey("/folder/user", account.getNickName()).build();
        }
        SmugResourceReference folder = FolderDataMediator.getFolderRef(folderId);
        if (folder == null || folder.getString("Uri") == null) {
            return null;
        }
        return APIUri.fromString(config, folder.getString("Uri"));
    }

    /**
     * Reads the folder's sub-folders and galleries from the service and brings the stored ones in
     * line with them.
     *
     * @param account   the owner of the folder
     * @param folderId  row id of the folder, -1 for the top level
     * @param folderUri the folder's API address (see getFolderURI)
     * @param force     true when the refresh was asked for, so every gallery is marked to reload
     *                  its images
     * @param task      the task doing the refresh, which stops it once cancelled; may be null
     * @return the stored children afterwards, folders first
     * @throws SmugErrorException when the service could not be read
     */
    public static List<SmugResourceReference> refresh(SmugAccount account, int folderId, APIUri folderUri,
            boolean force, SmugBaseTask task) throws SmugErrorException {
        if (folderUri == null) {
            // The error carries a new Throwable as its cause because there is no exception to
            // wrap.
            throw new SmugErrorException(new SmugError(R.string.error_not_found), new Throwable());
        }
        String nickName = account.getNickName();
        Resource[] folders = SmugNodeOperations.getFolders(account, folderUri);
        // Cancellation is checked between the two reads and again before merging. A cancelled load
        // returns what is stored and never changes the store.
        if (task != null && task.isCancelled()) {
            return getStoredChildren(nickName, folderId);
        }
        Resource[] albums = SmugNodeOperations.getAlbums(account, folderUri);
        // Both reads must succeed. An empty array is valid: a folder that now has no galleries has
        // all its stored galleries removed by the merge.
        if (folders == null || albums == null) {
            throw new SmugErrorException(new SmugError(R.string.error_api), new Throwable());
        }
        if (task != null && task.isCancelled()) {
            return getStoredChildren(nickName, folderId);
        }

        List<SmugResourceReference> folderRefs = new ArrayList<>();
        // SequenceInParent is the index in the service's order, counted separately for each kind.
        // With 2 folders and 3 galleries, the folders get 0 and 1 and the galleries get 0, 1 and
        // 2. NickName and FolderId are local keys set here so the store can find the children by
        // owner and parent.
        for (int i = 0; i < folders.length; i++) {
            SmugResourceReference ref = FolderDataMediator.getInstance().convertResourceToReference(folders[i]);
            ref.putString("NickName", nickName);
            ref.putInt("FolderId", folderId);
            ref.putInt("SequenceInParent", i);
            folderRefs.add(ref);
        }
        List<SmugResourceReference> albumRefs = new ArrayList<>();
        for (int i = 0; i < albums.length; i++) {
            SmugResourceReference ref = AlbumDataMediator.getInstance().convertResourceToReference(albums[i]);
            ref.putString("NickName", nickName);
            ref.putInt("FolderId", folderId);
            ref.putInt("SequenceInParent", i);
            albumRefs.add(ref);
        }

        // The three lists gather the results of both merges, so listeners get one notice for
        // folders and galleries together.
        List<SmugResourceReference> removed = new ArrayList<>();
        List<SmugResourceReference> updated = new ArrayList<>();
        List<SmugResourceReference> inserted = new ArrayList<>();
        // Two loads of one folder (such as the screens' before and after sign-in) may run at once:
        // one merges after the other has stored what it added, so each node is stored once.
        synchronized (SmugLoadFolderTask.class) {
            // The stored lists are read inside the lock, so a concurrent load of the same folder
            // sees what the other one inserted.
            mergeReferences(FolderDataMediator.getInstance(), FolderDataMediator.getFolderRefs(nickName, folderId),
                    folderRefs, force, removed, updated, inserted);
            mergeReferences(AlbumDataMediator.getInstance(), AlbumDataMediator.getAlbumRefs(nickName, folderId),
                    albumRefs, force, removed, updated, inserted);
        }

        // The parent is marked loaded only after both merges have succeeded. It is written only
        // when it is not already true, and the top level has no row to mark.
        if (folderId > -1) {
            SmugResourceReference folder = FolderDataMediator.getFolderRef(folderId);
            if (folder != null && !Boolean.TRUE.equals(folder.getBoolean("IsLoaded"))) {
                FolderDataMediator.getInstance().updateProperty(folder, "IsLoaded", true);
            }
        }
        // Listeners are told only when something changed, with Folder and the folder id naming the
        // parent whose children changed.
        if (!removed.isEmpty() || !updated.isEmpty() || !inserted.isEmpty()) {
            SMDataMediator.notifyReferenceListeners(Resource.Type.Folder, folderId, removed, updated, inserted);
        }
        // The result is read back from the store rather than built from the fresh references, so
        // it has the same shape getStoredChildren gives elsewhere.
        return getStoredChildren(nickName, folderId);
    }

    /**
     * The stored sub-folders and galleries of the folder, folders first, each in its order there.
     */
    static List<SmugResourceReference> getStoredChildren(String nickName, int folderId) {
        // The folder list is copied into a new list so that addAll does not change the list
        // getFolderRefs returned.
        List<SmugResourceReference> children = new ArrayList<>(FolderDataMediator.getFolderRefs(nickName, folderId));
        children.addAll(AlbumDataMediator.getAlbumRefs(nickName, folderId));
        return children;
    }

    /**
     * Brings the stored references of one kind in line with those just read from the service. A
     * stored reference is matched by its NodeID (which stays when a node moves), else by its Uri;
     * a matched one keeps its row and local values and gets each changed value written to it; an
     * unmatched new one is added; an unmatched stored one, or a second stored copy of one, is
     * removed. A gallery whose images changed (or every gallery, when forced) is marked to reload
     * them.
     */
    static void mergeReferences(SMDataMediator mediator, List<SmugResourceReference> stored,
            List<SmugResourceReference> fresh, boolean force, List<SmugResourceReference> removed,
            List<SmugResourceReference> updated, List<SmugResourceReference> inserted) {
        // When two stored references share a key, put returns the earlier one, which is removed
        // while the later one stays. For example, rows 5 and 9 both with NodeID "a", in that
        // order, leave row 9.
        Map<String, SmugResourceReference> storedByKey = new HashMap<>();
        for (SmugResourceReference ref : stored) {
            SmugResourceReference duplicate = storedByKey.put(getMatchKey(ref), ref);
            if (duplicate != null) {
                mediator.removeReference(duplicate);
                removed.add(duplicate);
            }
        }
        List<SmugResourceReference> toInsert = new ArrayList<>();
        // Which columns are compared depends on the mediator's kind.
        String[] compareColumns = mediator.getCompareColumns();
        for (SmugResourceReference ref : fresh) {
            // Removing from the map matches each stored reference at most once. A second fresh
            // reference with the same key finds nothing and is inserted, and whatever is left in
            // the map afterwards has vanished from the service.
            SmugResourceReference existing = storedByKey.remove(getMatchKey(ref));
            if (existing == null) {
                toInsert.add(ref);
                continue;
            }
            boolean changed = false;
            // Uri is compared apart from the columns because a node matched by NodeID may have a
            // new Uri after a move.
            if (!Objects.equals(existing.get("Uri"), ref.get("Uri"))) {
                mediator.updateProperty(existing, "Uri", ref.get("Uri"));
                changed = true;
            }
            for (String column : compareColumns) {
                Object value = ref.get(column);
                if (!Objects.equals(existing.get(column), value)) {
                    // A gallery whose ImagesLastUpdated differs is marked to reload its images
                    // before the new value is written.
                    if (existing.is(Resource.Type.Album) && "ImagesLastUpdated".equals(column)) {
                        mediator.updateProperty(existing, "ShouldRefresh", true);
                    }
                    mediator.updateProperty(existing, column, value);
                    changed = true;
                }
            }
            // When forced, every matched gallery not yet marked is marked. One already marked is
            // not written again and, if nothing else changed, is not reported as updated.
            if (force && existing.is(Resource.Type.Album) && !Boolean.TRUE.equals(existing.getBoolean("ShouldRefresh"))) {
                mediator.updateProperty(existing, "ShouldRefresh", true);
                changed = true;
            }
            if (changed) {
                updated.add(existing);
            }
        }
        // These stored references had no fresh match, so they are deleted.
        for (SmugResourceReference ref : storedByKey.values()) {
            mediator.removeReference(ref);
            removed.add(ref);
        }
        // New references are added in one batch, after all updates and removals.
        if (!toInsert.isEmpty()) {
            mediator.addReferences(toInsert);
            inserted.addAll(toInsert);
        }
    }

    /**
     * The key is prefixed with the type so that a folder and a gallery with the same NodeID or Uri
     * never match each other. An empty NodeID is treated like a missing one, and the key then
     * falls back to the Uri.
     */
    private static String getMatchKey(SmugResourceReference ref) {
        String nodeId = ref.getString("NodeID");
        if (nodeId != null && !nodeId.isEmpty()) {
            return ref.getType() + ":" + nodeId;
        }
        return ref.getType() + ":" + ref.getString("Uri");
    }
}
