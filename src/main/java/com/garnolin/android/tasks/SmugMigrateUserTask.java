/*
 * Carries out, on a background thread, the account migration steps that were left pending. It
 * first adds the signed-in user record. For non-guest users it then loads the whole folder tree.
 * If no error has been recorded by then, it loads granted content, queues offline sync for
 * non-guest users and adds followed users. A failing step records its error through setError, and
 * when migrateUser or migrateFollowedUsers fails the work ends there. After the run, hasGrants
 * reports whether granted content was found.
 */
package com.garnolin.android.tasks;

import com.garnolin.android.data.SmugAccount;
import com.garnolin.android.data.SmugErrorException;
import com.garnolin.android.data.SmugPreferences;
import com.garnolin.android.data.SmugResourceReference;
import com.garnolin.android.utils.SmugLog;
import com.garnolin.android.utils.SmugMigrationUtils;
import com.garnolin.api.resource.Resource;

import java.util.List;

public class SmugMigrateUserTask extends SmugBaseTask<Object, Void, Object> {
    /**
     * Set only when the grant load returns at least one reference; read through hasGrants.
     */
    private boolean mHasGrants = false;
    private static final Object sLock = new Object();

    @Override
    protected Object doInBackground(Object... params) {
        // The static lock keeps two instances of this task from running the migration steps at the
        // same time.
        synchronized(sLock) {
            try {
                SmugMigrationUtils.migrateUser();
            }
            catch(SmugErrorException e) {
                SmugLog.log(e);
                setError(e.getError());
                return null;
            }

            if (!SmugPreferences.getBoolean("auth.isguest", false)) {
                // populate folders only for non-guest users
                populateFolders(-1);
            }

            // A folder-load error recorded by populateFolders skips every later step.
            if (getError() == null) {
                // load grants
                final SmugLoadGrantedContentTask task = new SmugLoadGrantedContentTask(SmugAccount.getInstance(), false, true);
                final List<SmugResourceReference> results = task.doInBackground();
                if (results != null && results.size() > 0) {
                    mHasGrants = true;
                }

                if (!SmugPreferences.getBoolean("auth.isguest", false)) {
                    SmugMigrationUtils.migrateOffline(SmugAccount.getInstance());
                }
                try {
                    SmugMigrationUtils.migrateFollowedUsers();
                }
                catch(SmugErrorException e) {
                    setError(e.getError());
                    return null;
                }
            }
        }

        return null;
    }

    public boolean hasGrants() {
        return mHasGrants;
    }

    /**
     * Loads folders depth-first, starting from -1 at the top level. A child that reports its own
     * id is skipped so it cannot recurse into itself. On an error this branch returns, but the
     * parent's loop still goes on to its other subfolders.
     */
    private void populateFolders(final int id) {
        final SmugLoadFolderTask task = new SmugLoadFolderTask(SmugAccount.getInstance(), id, false, true);
        final List<SmugResourceReference> results = task.doInBackground();
        if (task.getError() != null) {
            setError(task.getError());
            return;
        }
        for (SmugResourceReference ref : results) {
            if (ref.is(Resource.Type.Folder) && ref.getId() != id) {
                populateFolders(ref.getId());
            }
        }
    }

    public static final String FRAGMENT_TAG = SmugMigrateUserTask.class.getName();
}
