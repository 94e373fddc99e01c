/*
 * Runs the sync service's refresh and existence-check requests on the refresh pool. process reads
 * the intent, builds an account where one is needed, and queues a Job that later calls refresh or
 * checkExistence on a pool thread. refresh works out what to reload from the type string: the
 * photo stream, the stories, or a list of album, folder or user ids. checkExistence compares
 * stored references with the server, deletes those that are gone and hands each to the service's
 * removal. The only shared state is the eager singleton; each Job keeps its own cancel flag.
 */
package com.garnolin.android.sync;

import android.content.Intent;

import com.garnolin.android.api.SmugAPIHelper;
import com.garnolin.android.api.SmugNodeOperations;
import com.garnolin.android.api.SmugUserOperations;
import com.garnolin.android.data.AlbumDataMediator;
import com.garnolin.android.data.FolderDataMediator;
import com.garnolin.android.data.SMDataMediator;
import com.garnolin.android.data.SmugAccount;
import com.garnolin.android.data.SmugErrorException;
import com.garnolin.android.data.SmugResourceReference;
import com.garnolin.android.data.StoriesDataMediator;
import com.garnolin.android.data.UserDataMediator;
import com.garnolin.android.tasks.SmugLoadFolderTask;
import com.garnolin.android.tasks.SmugLoadImagesTask;
import com.garnolin.android.utils.SmugLog;
import com.garnolin.api.resource.Resource;

import java.util.ArrayList;
import java.util.List;

/**
 * Brings local data up to date in the background: refreshes albums, folders, users, the photo
 * stream and the stories, and checks that followed users and the favorite, recent and offline
 * albums still exist (those gone are removed). Each request runs as a job on the refresh pool; a
 * prioritized one goes first.
 */
public class SmugRefreshController {

    /**
     * Created when the class loads, so getInstance never returns null and needs no locking.
     */
    private static final SmugRefreshController sInstance = new SmugRefreshController();

    private SmugRefreshController() {
    }

    public static SmugRefreshController getInstance() {
        return sInstance;
    }

    /**
     * Handles the start-refresh and check-existence actions of the sync service.
     */
    public void process(final Intent intent) {
        // A missing type drops the intent before any job is queued; prioritize defaults to false.
        final String type = intent.getStringExtra(SmugSyncService.PROPERTY_TYPE);
        boolean prioritize = intent.getBooleanExtra(SmugSyncService.PROPERTY_PRIORITIZE, false);
        if (type == null) {
            return;
        }
        // Existence checks take no account from the intent, because checkExistence uses the
        // signed-in one.
        if (SmugSyncService.ACTION_CHECK_EXISTENCE.equals(intent.getAction())) {
            SmugSyncThreadPool.REFRESH.execute(new Job("existence", type) {
                @Override
                void work() {
                    checkExistence(type);
                }
            }, prioritize);
            return;
        }
        final SmugAccount account = readAccount(intent);
        if (account == null) {
            return;
        }
        // The ids arrive as one string property and may parse to null, which refresh treats as
        // nothing to do.
        final List<Integer> ids = SmugSyncService.readIdProperty(intent.getStringExtra(SmugSyncService.PROPERTY_IDS));
        final boolean prefetchFolders = intent.getBooleanExtra(SmugSyncService.PROPERTY_PREFETCH_FOLDERS, false);
        // Account, ids and flag are final locals so the job can still read them when it runs later
        // on the pool.
        SmugSyncThreadPool.REFRESH.execute(new Job("refresh", type) {
            @Override
            void work() {
                refresh(account, type, ids, prefetchFolders);
            }
        }, prioritize);
    }

    /**
     * The account of the intent; with the authorized-user flag, the nickname's account signed as
     * the signed-in user.
     */
    private static SmugAccount readAccount(Intent intent) {
        String nickname = intent.getStringExtra(SmugSyncService.PROPERTY_ACCOUNT_NICKNAME);
        // With the flag set but no one signed in, the result carries only the nickname and no
        // token.
        if (intent.getBooleanExtra(SmugSyncService.PROPERTY_USE_AUTH_USER_TOKEN, false)) {
            SmugAccount signedIn = SmugAccount.getInstance();
            if (signedIn == null) {
                return new SmugAccount(nickname);
            }
            return new SmugAccount(nickname, SmugAPIHelper.configInstance(signedIn));
        }
        // Without the flag, token and secret come straight from the intent extras.
        return new SmugAccount(nickname, intent.getStringExtra(SmugSyncService.PROPERTY_ACCOUNT_TOKEN),
                intent.getStringExtra(SmugSyncService.PROPERTY_ACCOUNT_SECRET));
    }

    private void refresh(SmugAccount account, String type, List<Integer> ids, boolean prefetchFolders) {
        if ("type.photostream".equals(type)) {
            // the photo stream is paged from the server; its screens load it again
            SMDataMediator.notifyPhotoStreamListeners(account, null);
            return;
        }
        if ("type.stories".equals(type)) {
            refreshStories(account);
            return;
        }
        // Any other type string must be a Resource.Type constant name: "Folder" becomes Folder,
        // while "folder" or "type.recent" throws and is logged. type is known to be non-null here.
        Resource.Type resourceType;
        try {
            resourceType = Resource.Type.valueOf(type);
        } catch (IllegalArgumentException e) {
            SmugLog.log("SmugRefreshController unknown refresh type " + type);
            return;
        }
        if (ids == null) {
            return;
        }
        // Each id has its own try/catch, so if id 2 of [1, 2, 3] fails, id 3 is still refreshed.
        for (int id : ids) {
            try {
                switch (resourceType) {
                    case Album:
                        // doInBackground is called directly, so the load runs on this pool thread
                        // and ends before the next id.
                        new SmugLoadImagesTask(account, id, true, false).doInBackground();
                        break;
                    case Folder:
                        refreshFolder(account, id, prefetchFolders);
                        break;
                    case User:
                        // A user is refreshed only when a stored reference with a nickname exists;
                        // otherwise the id is skipped silently.
                        SmugResourceReference user = UserDataMediator.getUserRef(id);
                        if (user != null && user.getString("NickName") != null) {
                            String nickname = user.getString("NickName");
                            SmugAccount signedIn = SmugAccount.getInstance();
                            // The intent's account is reused when the nickname matches, ignoring
                            // case. Any other user is signed as the signed-in user, or gets no
                            // token when no one is signed in.
                            SmugAccount userAccount = nickname.equalsIgnoreCase(account.getNickName()) ? account
                                    : signedIn != null ? new SmugAccount(nickname, SmugAPIHelper.configInstance(signedIn))
                                    : new SmugAccount(nickname);
                            // Folder id -1 is passed with that user's account.
                            refreshFolder(userAccount, -1, prefetchFolders);
                        }
                        break;
                    default:
                        SmugLog.log("SmugRefreshController no refresh for " + resourceType);
                        break;
                }
            } catch (Throwable t) {
                SmugLog.log("SmugRefreshController refresh of " + type + " " + id + " failed", t);
            }
        }
    }

    /**
     * Refreshes the folder, and with prefetch its sub-folders too.
     */
    private static void refreshFolder(SmugAccount account, int folderId, boolean prefetchFolders)
            throws SmugErrorException {
        // The folder itself is refreshed first, and a failure there propagates to refresh and
        // skips the prefetch. The children are then read from the local store.
        SmugLoadFolderTask.refresh(account, folderId, SmugLoadFolderTask.getFolderURI(account, folderId), true, null);
        if (prefetchFolders) {
            for (SmugResourceReference child : FolderDataMediator.getFolderRefs(account.getNickName(), folderId)) {
                try {
                    SmugLoadFolderTask.refresh(account, child.getId(),
                            SmugLoadFolderTask.getFolderURI(account, child.getId()), true, null);
                } catch (SmugErrorException e) {
                    // A failed child is logged and the other children are still prefetched.
                    SmugLog.log("SmugRefreshController prefetch of folder " + child.getId() + " failed", e);
                }
            }
        }
    }

    private static void refreshStories(SmugAccount account) {
        try {
            Resource[] stories = SmugUserOperations.getStories(account);
            // With no result, the stored stories are left unchanged.
            if (stories == null) {
                return;
            }
            List<SmugResourceReference> refs = new ArrayList<>();
            StoriesDataMediator mediator = StoriesDataMediator.getInstance();
            for (Resource story : stories) {
                // Stories that fail to convert are skipped, and SequenceInParent uses the count
                // kept so far, so numbers stay gapless: with three stories and the second
                // unconvertible, the others get 0 and 1.
                SmugResourceReference ref = mediator.convertResourceToReference(story);
                if (ref != null) {
                    // The nickname is filled in because the stored stories are read and removed by
                    // nickname.
                    if (ref.getString("NickName") == null) {
                        ref.putString("NickName", account.getNickName());
                    }
                    ref.putInt("SequenceInParent", refs.size());
                    refs.add(ref);
                }
            }
            // The old list is read before removal so listeners receive both the old and the new
            // lists.
            List<SmugResourceReference> stored = StoriesDataMediator.getStoryRefs(account.getNickName());
            StoriesDataMediator.removeStoryRefs(account.getNickName());
            StoriesDataMediator.addStoryRefs(refs);
            // the stories screen follows the stored list
            SMDataMediator.notifyReferenceListeners(Resource.Type.Story, -1, stored, new ArrayList<>(), refs);
        } catch (SmugErrorException e) {
            SmugLog.log("SmugRefreshController stories refresh failed", e);
        }
    }

    /**
     * Removes the followed users, or the favorite, recent or offline albums, that the server no
     * longer has.
     */
    private static void checkExistence(String type) {
        // With no one signed in, the checks run under the empty account instead of failing.
        SmugAccount account = SmugAccount.getInstance();
        if (account == null) {
            account = SmugAccount.emptyAccountInstance();
        }
        List<SmugResourceReference> refs;
        switch (type) {
            case "type.followed":
                refs = UserDataMediator.getFollowedUserRefs();
                break;
            case "type.favorites":
                refs = AlbumDataMediator.getFavoritedAlbumRefs();
                break;
            case "type.recent":
                refs = AlbumDataMediator.getRecentAlbumRefs();
                break;
            case "type.offline":
                refs = AlbumDataMediator.getOfflineAlbumRefs();
                break;
            default:
                SmugLog.log("SmugRefreshController unknown existence check " + type);
                return;
        }
        for (SmugResourceReference ref : refs) {
            // A reference without a Uri cannot be checked and is kept. One that checks as existing
            // is also kept.
            if (ref.getString("Uri") == null || SmugNodeOperations.checkExistence(account, ref)) {
                continue;
            }
            SmugLog.log("SmugRefreshController removing " + ref.getType() + " " + ref.getId() + ", gone from the server");
            // Users and albums are stored by different mediators, so the removal goes to the
            // matching one.
            if (ref.is(Resource.Type.User)) {
                UserDataMediator.removeUserByRef(ref);
            } else {
                AlbumDataMediator.getInstance().removeReference(ref);
            }
            SmugSyncService.startRemoval(ref);
        }
    }

    /**
     * A refresh or check on the refresh pool.
     */
    private abstract static class Job implements SmugSyncRunnable {
        private final String mJobId;
        /**
         * volatile so a cancel from another thread is seen by run.
         */
        private volatile boolean mCancelled;

        Job(String kind, String type) {
            // Kind, type and nanoTime make the id unique per job, e.g. "refresh-Album-" followed
            // by the nanoTime value.
            mJobId = kind + "-" + type + "-" + System.nanoTime();
        }

        abstract void work();

        @Override
        public String getJobId() {
            return mJobId;
        }

        @Override
        public String getDatabaseTable() {
            return "nodes";
        }

        @Override
        public int getDatabaseId() {
            return -1;
        }

        @Override
        public void cancel() {
            mCancelled = true;
        }

        @Override
        public boolean isCancelled() {
            return mCancelled;
        }

        @Override
        public void run() {
            // Cancellation is checked only once, before work starts; work already running is not
            // stopped.
            if (!mCancelled) {
                work();
            }
        }
    }
}
