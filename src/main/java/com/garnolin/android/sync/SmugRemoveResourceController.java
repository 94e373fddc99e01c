/*
 * Carries out removals of stored albums, folders and users, and keeps each one in the removals
 * table while it runs. A start request stores the removal, keeps its row id, runs the matching job
 * and deletes the row. A process request reads every stored row in insertion order and runs each
 * the same way. The row is written before the work and deleted after it, so a removal that never
 * reached its end runs again on the next process request.
 */
package com.garnolin.android.sync;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garnolin.android.data.AlbumDataMediator;
import com.garnolin.android.data.AlbumImageDataMediator;
import com.garnolin.android.data.ImageDataMediator;
import com.garnolin.android.data.SMDataMediator;
import com.garnolin.android.data.SmugRemoval;
import com.garnolin.android.data.SmugResourceReference;
import com.garnolin.android.data.StoriesDataMediator;
import com.garnolin.android.storage.SmugStorage;
import com.garnolin.android.utils.SmugLog;
import com.garnolin.api.resource.Resource;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Removes what the device keeps of albums, folders and users that are gone or no longer shown.
 * Each removal is first written to the removals table and deleted from it once done, so that
 * removals cut short (the app ended) are done by the process action.
 */
public final class SmugRemoveResourceController {

    private static final String TABLE = "removals";

    private SmugRemoveResourceController() {
    }

    /**
     * Handles the start-removal and process-removals actions of the sync service.
     */
    public static void process(Intent intent) {
        // Only a SmugResourceReference extra starts a removal; a missing extra or one of any other
        // type does nothing.
        if (SmugSyncService.ACTION_START_REMOVAL.equals(intent.getAction())) {
            Serializable extra = intent.getSerializableExtra(SmugSyncService.PROPERTY_RESOURCE);
            if (extra instanceof SmugResourceReference) {
                SmugRemoval removal = SmugRemoval.fromResourceReference(null, (SmugResourceReference) extra);
                // The row id is kept on the removal so that runRemoval deletes exactly this row;
                // it is -1 when the insert failed, and then there is nothing stored to delete.
                removal.mId = addRemoval(removal);
                runRemoval(removal);
            }
        } else if (SmugSyncService.ACTION_PROCESS_REMOVALS.equals(intent.getAction())) {
            for (SmugRemoval removal : getRemovals()) {
                runRemoval(removal);
            }
        }
    }

    private static void runRemoval(SmugRemoval removal) {
        SmugLog.log("SmugRemoveResourceController removing " + removal.mNodeType + " " + removal.mRemoveUri);
        if (Resource.Type.Album.getLocatorName().equals(removal.mNodeType)) {
            new SmugRemoveAlbumJob(removal).run();
        } else if (Resource.Type.Folder.getLocatorName().equals(removal.mNodeType)) {
            new SmugRemoveFolderJob(removal).run();
        } else if (Resource.Type.User.getLocatorName().equals(removal.mNodeType)) {
            removeUser(removal);
        }
        // The row is deleted whatever the job did, because the album and folder jobs and
        // removeUser catch their own errors. A removal of an unknown node type is dropped here
        // too, so every removal leaves the table after one run.
        deleteRemoval(removal);
    }

    /**
     * Removes the stored files and rows of the user's images, albums and stories.
     */
    private static void removeUser(SmugRemoval removal) {
        String nickname = removal.mNickName;
        // Without a nickname there is nothing to match the user's data by, so the work ends here,
        // though runRemoval still deletes the row.
        if (nickname == null) {
            return;
        }
        try {
            // Files go first, offline then cache, then the image, album and story rows; a failure
            // at any step skips the steps after it.
            SmugStorage.getOfflineLocation().removeUser(nickname, null);
            SmugStorage.getCacheLocation().removeUser(nickname, null);
            AlbumImageDataMediator.removeUserImageRefs(nickname);
            ImageDataMediator.removeUserImageRefs(nickname);
            for (SmugResourceReference album : AlbumDataMediator.getAllAlbumRefs(nickname)) {
                AlbumDataMediator.removeAlbumRef(album);
            }
            StoriesDataMediator.removeStoryRefs(nickname);
        } catch (Throwable t) {
            SmugLog.log("SmugRemoveResourceController user removal failed for " + nickname, t);
        }
    }

    private static int addRemoval(SmugRemoval removal) {
        try {
            ContentValues values = new ContentValues();
            values.put("RemoveID", removal.mRemoveId);
            values.put("RemoveURI", removal.mRemoveUri);
            values.put("NodeType", removal.mNodeType);
            values.put("ParentID", removal.mParentId);
            values.put("ParentURI", removal.mParentUri);
            values.put("ImageUri", removal.mImageUri);
            values.put("NickName", removal.mNickName);
            // The insert gives the new row's _id, narrowed to int for SmugRemoval.mId.
            return (int) SMDataMediator.getDbInstance().insert(TABLE, SQLiteDatabase.CONFLICT_NONE, values);
        } catch (Throwable t) {
            SmugLog.log(t);
            return -1;
        }
    }

    private static void deleteRemoval(SmugRemoval removal) {
        // A removal whose insert failed has no row to delete.
        if (removal.mId < 0) {
            return;
        }
        try {
            SMDataMediator.getDbInstance().delete(TABLE, "_id = ?", new Object[]{removal.mId});
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    private static List<SmugRemoval> getRemovals() {
        List<SmugRemoval> removals = new ArrayList<>();
        Cursor cursor = null;
        try {
            // ORDER BY _id replays the removals in the order they were added.
            cursor = SMDataMediator.getDbInstance().query(
                    "SELECT _id, RemoveID, RemoveURI, NodeType, ParentID, ParentURI, ImageUri, NickName FROM "
                            + TABLE + " ORDER BY _id");
            while (cursor.moveToNext()) {
                SmugRemoval removal = new SmugRemoval();
                removal.mId = cursor.getInt(0);
                removal.mRemoveId = cursor.getInt(1);
                removal.mRemoveUri = cursor.getString(2);
                removal.mNodeType = cursor.getString(3);
                // A null ParentID is read as -1 rather than whatever getInt gives for null.
                removal.mParentId = cursor.isNull(4) ? -1 : cursor.getInt(4);
                removal.mParentUri = cursor.getString(5);
                removal.mImageUri = cursor.getString(6);
                removal.mNickName = cursor.getString(7);
                removals.add(removal);
            }
        } catch (Throwable t) {
            // A failed read returns the removals read so far, possibly none.
            SmugLog.log(t);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return removals;
    }
}
