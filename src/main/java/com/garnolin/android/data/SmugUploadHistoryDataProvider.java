/*
 * Stores and reads local upload bookkeeping in three SQLite tables reached through
 * SMDataMediator.getDbInstance(). A file_data row describes a local file. Rows in upload_history
 * and upload_match_history point at a file_data _id through FileDataId, as the join in
 * getPreviouslyUploadedUri and the cascade in removeFileData rely on. Each reader builds result
 * objects column by column from a projection array whose order the reading code depends on.
 * Database work sits in try blocks that catch Throwable, log it through SmugLog and return a
 * fallback (-1, false, 0, null or the list built so far) instead of throwing.
 */
package com.garnolin.android.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteQueryBuilder;

import com.garnolin.android.utils.SmugLog;
import com.garnolin.api.APIUri;

import java.util.ArrayList;
import java.util.List;

/**
 * A static-only access layer whose only fields are the three column arrays; each call fetches the
 * database from SMDataMediator again.
 */
public class SmugUploadHistoryDataProvider
{

// ********************** File Data **********************

    static final String[] FILE_DATA_SELECT_COLUMNS = new String[]{
            "_id",
            "FileIdentifier",
            "FileName",
            "FileSize",
            "ModifiedTS",
            "MD5",
            "Uri"
    };

    /**
     * Returns the first row whose FileName equals the name, which is bound as a query argument.
     * When several rows share the name, which one comes first follows the cursor order, since no
     * ORDER BY is given.
     */
    @Nullable
    public static SmugFileRef getFileData(@NonNull final String fileName)
    {
        List<SmugFileRef> result = getFileDataByQuery("FileName = ?", new String[]{fileName});
        // An empty list also comes back when the query threw, because errors are logged and
        // swallowed in getFileDataByQuery, so a null result here does not tell "not found" apart
        // from a database error.
        if (result == null || result.size() == 0)
        {
            return null;
        }

        return result.get(0);
    }

    /**
     * Looks up by primary key with the id written into the SQL as a number, so at most one row can
     * match.
     */
    @Nullable
    public static SmugFileRef getFileData(@NonNull final int fileDataId)
    {
        List<SmugFileRef> result = getFileDataByQuery("_id = " + fileDataId, null);
        if (result == null || result.size() == 0)
        {
            return null;
        }

        return result.get(0);
    }

    /**
     * Matches on all four identity fields. The identifier and name are bound as arguments; the
     * size and timestamp are written into the SQL as numbers. A file counts as the same only if
     * none of these changed: equal identifier, name and size but ModifiedTS 2000 instead of 1000
     * finds no row.
     */
    @Nullable
    public static SmugFileRef getFileData(@NonNull final String fileIdentifier, @NonNull final String fileName, final long fileSize, final long modifiedTimestamp)
    {
        List<SmugFileRef> result = getFileDataByQuery(
                "FileIdentifier = ?" +
                " AND " +
                "FileName = ?" +
                " AND " +
                "FileSize = " + fileSize +
                " AND " +
                "ModifiedTS = " + modifiedTimestamp,
                new String[]{fileIdentifier, fileName});

        // With three matching rows, size 3 gives index 2, the last row the cursor produced.
        if (result == null || result.size() == 0)
        {
            return null;
        }

        // if we get multiple hits, use the last one
        return result.get(result.size() - 1);
    }

    /**
     * Runs a SELECT on file_data with FILE_DATA_SELECT_COLUMNS as the projection and turns each
     * row into a SmugFileRef. The reads depend on that array's order: _id 0, FileIdentifier 1,
     * FileName 2, FileSize 3, ModifiedTS 4, MD5 5, Uri 6. Adding or reordering columns therefore
     * means changing both reading blocks below. Any Throwable is logged and the list built so far
     * is returned, so the result is never null but may be partial.
     */
    @NonNull
    private static List<SmugFileRef> getFileDataByQuery(@NonNull final String filter, @Nullable final String[] filterArgs)
    {
        List<SmugFileRef> files = new ArrayList<>();

        Cursor cursor = null;
        try
        {
            // filterArgs fill the ? placeholders in filter in order; callers pass null when the
            // filter has no placeholders.
            cursor = SMDataMediator.getDbInstance().query(
                    SupportSQLiteQueryBuilder
                            .builder("file_data")
                            .columns(FILE_DATA_SELECT_COLUMNS)
                            .selection(filter, filterArgs)
                            .create());

            // moveToFirst is false for an empty result, which leaves the list empty.
            if (cursor != null && cursor.moveToFirst())
            {
                // Fields from database (matches order in the passed FILE_DATA_SELECT_COLUMNS defined above)
                int fieldIndex = 0;
                // _id is read as a long and narrowed to int, matching the int ids used throughout
                // this class.
                int recordId = (int) cursor.getLong(fieldIndex++);
                String fileIdentifier = cursor.getString(fieldIndex++);
                String fileName = cursor.getString(fieldIndex++);
                long fileSize = cursor.getLong(fieldIndex++);
                long modifiedTimestamp = cursor.getLong(fieldIndex++);
                String md5 = cursor.getString(fieldIndex++);

                String uri = null;
                // Uri is optional. A NULL column leaves uri null, and a read failure is logged and
                // also yields null rather than dropping the row.
                if (!cursor.isNull(fieldIndex))
                {
                    try
                    {
                        uri = cursor.getString(fieldIndex);
                    }
                    catch (Exception e)
                    {
                        SmugLog.log("SmugUploadHistoryDataProvider: Error parsing uri", e);
                    }
                }

                SmugFileRef fileRef = new SmugFileRef(recordId, fileIdentifier, fileName, fileSize, modifiedTimestamp, md5, uri);
                files.add(fileRef);

                // The remaining rows use fixed indexes 0 to 6, which must stay in step with the
                // incrementing reads above.
                while (cursor.moveToNext())
                {
                    recordId = (int) cursor.getLong(0);
                    fileIdentifier = cursor.getString(1);
                    fileName = cursor.getString(2);
                    fileSize = cursor.getLong(3);
                    modifiedTimestamp = cursor.getLong(4);
                    md5 = cursor.getString(5);

                    uri = null;
                    if (!cursor.isNull(6))
                    {
                        try
                        {
                            uri = cursor.getString(6);
                        }
                        catch (Exception e)
                        {
                            SmugLog.log("SmugUploadHistoryDataProvider: Error parsing uri", e);
                        }
                    }

                    fileRef = new SmugFileRef(recordId, fileIdentifier, fileName, fileSize, modifiedTimestamp, md5, uri);
                    files.add(fileRef);
                }
            }
        }
        catch (Throwable e)
        {
            SmugLog.log(e);
        }
        finally
        {
            // Closing in finally releases the cursor whether the loop finished or threw.
            if (cursor != null)
            {
                cursor.close();
            }
        }

        return files;
    }

    /**
     * Copies fields out of the ref without its own database id, so this always inserts a new row.
     */
    public static int addFileData(@NonNull final SmugFileRef fileData)
    {
        return addFileData(fileData.mLocalFileIdentifier, fileData.mFileName, fileData.mFileSize, fileData.mLastModifiedTS, fileData.mMD5, fileData.mUri);
    }

    /**
     * Inserts a file_data row and returns its new _id narrowed to int, or -1 when anything throws.
     */
    public static int addFileData(@NonNull final String fileIdentifier, @NonNull final String fileName, final long fileSize, final long modifiedTS, @Nullable final String MD5, @Nullable final String uri)
    {
        int recordId = -1;
        try
        {
            ContentValues values = new ContentValues();
            boolean valid = fileIdentifier != null && fileName != null;
            SmugLog.assertTrue(valid);

            values.put("FileIdentifier", fileIdentifier);
            values.put("FileName", fileName);
            values.put("FileSize", fileSize);
            values.put("ModifiedTS", modifiedTS);

            // MD5 and Uri are put only when present, so a null leaves that column to the table's
            // default instead of writing a value.
            if (MD5 != null)
            {
                values.put("MD5", MD5);
            }

            if (uri != null)
            {
                values.put("Uri", uri);
            }

            // CONFLICT_NONE adds no ON CONFLICT clause, so a constraint failure surfaces as an
            // exception and ends in the -1 return below.
            recordId = (int) SMDataMediator.getDbInstance().insert(
                    "file_data",
                    SQLiteDatabase.CONFLICT_NONE,
                    values);
        }
        catch (Throwable e)
        {
            SmugLog.log(e);
            return -1;
        }

        return recordId;
    }

    /**
     * Sets MD5 on one file_data row by _id; a null MD5 writes NULL. Returns true only when a row
     * changed, so an unknown id gives false, the same as an error.
     */
    public static boolean updateMD5(final int fileDataDbId, final String MD5)
    {
        boolean ret = false;

        try
        {
            ContentValues values = new ContentValues();

            values.put("MD5", MD5);
            String table = "file_data";
            String selection = "_id = ?";

            int rowsAffected = SMDataMediator.getDbInstance().update(table, SQLiteDatabase.CONFLICT_NONE, values, selection, new String[]{String.valueOf(fileDataDbId)});

            if (rowsAffected > 0)
            {
                ret = true;
            }
        }
        catch (Throwable e)
        {
            SmugLog.log(e);
            return false;
        }

        return ret;
    }

    /**
     * Deletes the file's upload_history and upload_match_history rows before its file_data row,
     * all in one transaction, so the child tables are not left referencing a file_data row that is
     * gone. Returns true only when the file_data row itself was deleted.
     */
    public static boolean removeFileData(final int fileDataDbId)
    {
        boolean deletedOK = false;

        SupportSQLiteDatabase db = SMDataMediator.getDbInstance();
        try
        {
            db.beginTransaction();

            db.delete("upload_history", "FileDataId = " + fileDataDbId, null);
            db.delete("upload_match_history", "FileDataId = " + fileDataDbId, null);
            int rowsDeleted = db.delete("file_data", "_id = " + fileDataDbId, null);

            // Marked successful even when rowsDeleted is 0, so child deletions for an id with no
            // file_data row still commit. Only a thrown error skips this line, which makes
            // endTransaction roll back all three deletes.
            db.setTransactionSuccessful();
            deletedOK = rowsDeleted > 0;
        }
        catch (Throwable e)
        {
            SmugLog.log(e);
            return false;
        }
        finally
        {
            // endTransaction runs on both paths: it commits after setTransactionSuccessful and
            // rolls back otherwise.
            db.endTransaction();
        }

        return deletedOK;
    }

// ********************** End File Data **********************


// ********************** Upload History **********************

    static final String[] UPLOAD_HISTORY_SELECT_COLUMNS = new String[]{
            "_id",
            "FileDataId",
            "AccountOwnerRefTag",
            "UploadTS",
            "GalleryUri",
            "WasAutoUpload",
            "ImageUri",
            "MLStatus",
            "MLRetries"
    };

    /**
     * Passes the record's fields but not its own id, so a new row is always inserted.
     */
    public static int addUploadHistory(@NonNull final SmugUploadHistoryRecord history)
    {
        return addUploadHistory(history.mFileRefId, history.mAccountOwnerRefTag, history.mUploadTimeMillis, history.mTargetGalleryUri, history.mAutoUpload, history.mImageUri);
    }

    /**
     * Inserts an upload_history row linked to fileDataDbId and returns the new _id, or -1 on
     * failure. MLStatus and MLRetries are not set here, so new rows start with the table's
     * defaults for those columns; the reader maps NULL to 0.
     */
    public static int addUploadHistory(final int fileDataDbId, @NonNull final String accountOwnerRefTag, final long uploadTimeMillis, @NonNull final String targetGalleryUri, final boolean wasAutoUpload, @Nullable final APIUri imageUri)
    {
        // if there is a problem with any of the parameters let's not even try...
        boolean valid = (fileDataDbId >= 0
                && accountOwnerRefTag != null
                && targetGalleryUri != null);

        int recordId = -1;
        try
        {
            SmugLog.assertTrue(valid);

            // if we are not explicitly given a date for this record let's use the current date
            long useTime = uploadTimeMillis > 0 ? uploadTimeMillis : System.currentTimeMillis();

            // useTime is the given time when above 0, otherwise the current clock: 0 or -1 store
            // now, while 5000 stores 5000.
            ContentValues values = new ContentValues();
            values.put("FileDataId", fileDataDbId);
            values.put("AccountOwnerRefTag", accountOwnerRefTag);
            values.put("UploadTS", useTime);
            values.put("GalleryUri", targetGalleryUri);
            // The boolean is stored as 1 or 0 in SQLite, which is why readers test getLong != 0
            // and getAutoUploadCount binds 1.
            values.put("WasAutoUpload", wasAutoUpload);

            // ImageUri is stored in its string form and parsed back with APIUri.fromString when
            // read; it is left unset when null.
            if (imageUri != null)
            {
                values.put("ImageUri", imageUri.toString());
            }

            recordId = (int) SMDataMediator.getDbInstance().insert(
                    "upload_history",
                    SQLiteDatabase.CONFLICT_NONE,
                    values);
        }
        catch (Throwable e)
        {
            SmugLog.log(e);
            return -1;
        }

        return recordId;
    }

    /**
     * Shorthand that writes 0 to MLDateUploaded.
     */
    public static boolean updateUploadHistoryML(final int uploadHistoryRecordId, final int mlStatus, final int mlRetries)
    {
        return updateUploadHistoryML(uploadHistoryRecordId, mlStatus, mlRetries, 0);
    }
    /**
     * Overwrites MLStatus, MLRetries and MLDateUploaded on one upload_history row. Callers pass
     * the full new retry count, because the value is written, not incremented. Returns true only
     * if a row with that _id was changed. MLDateUploaded is not in UPLOAD_HISTORY_SELECT_COLUMNS,
     * so the readers here never return it.
     */
    public static boolean updateUploadHistoryML(final int uploadHistoryRecordId, final int mlStatus, final int mlRetries, final long mlDateUploaded)
    {
        boolean ret = false;

        try
        {
            ContentValues values = new ContentValues();

            values.put("MLStatus", mlStatus);
            values.put("MLRetries", mlRetries);
            values.put("MLDateUploaded", mlDateUploaded);
            String selection = "_id = ?";

            int rowsAffected = SMDataMediator.getDbInstance().update("upload_history", SQLiteDatabase.CONFLICT_NONE, values, selection, new String[]{String.valueOf(uploadHistoryRecordId)});

            if (rowsAffected > 0)
            {
                ret = true;
            }
        }
        catch (Throwable e)
        {
            SmugLog.log(e);
            return false;
        }

        return ret;
    }

    /**
     * The file id goes into the SQL as a number. No order or limit is applied, so all of that
     * file's uploads come back, possibly as an empty list.
     */
    @NonNull
    public static List<SmugUploadHistoryRecord> getUploadHistory(final int fileDataId)
    {
        return getUploadHistoryByQuery("FileDataId = " + fileDataId, null);
    }

    /**
     * Picks rows never processed plus rows that failed retryably with fewer than 3 tries:
     * MLRetries 2 qualifies, 3 does not. Results are ordered by UploadTS ascending, oldest first,
     * and capped at 200 rows; the limit is passed as a string, as the builder takes it.
     */
    @NonNull
    public static List<SmugUploadHistoryRecord> getUploadHistoryForMLProcessing()
    {
        String queryClause = "MLStatus = " + SmugUploadHistoryRecord.MLStatus.UNPROCESSED.mDbValue +
                             " OR (MLStatus = " + SmugUploadHistoryRecord.MLStatus.RETRYABLE_ERROR.mDbValue +
                             " AND MLRetries < 3)";

        return getUploadHistoryByQuery(queryClause, null, "UploadTS", "200");
    }

    /**
     * Passes a null order and limit, which leaves both out of the generated SQL.
     */
    @NonNull
    private static List<SmugUploadHistoryRecord> getUploadHistoryByQuery(@NonNull final String query, @Nullable final String[] queryArgs)
    {
        return getUploadHistoryByQuery(query, queryArgs, null, null);
    }

    /**
     * Same pattern as the file_data reader. The projection order is _id 0, FileDataId 1,
     * AccountOwnerRefTag 2, UploadTS 3, GalleryUri 4, WasAutoUpload 5, ImageUri 6, MLStatus 7,
     * MLRetries 8, and both reading blocks below must follow it. Errors are logged and the list
     * built so far is returned.
     */
    @NonNull
    private static List<SmugUploadHistoryRecord> getUploadHistoryByQuery(@NonNull final String query, @Nullable final String[] queryArgs, String orderByColumn, String limit)
    {
        List<SmugUploadHistoryRecord> recordList = new ArrayList<>();

        Cursor cursor = null;
        try
        {
            cursor = SMDataMediator.getDbInstance().query(
                    SupportSQLiteQueryBuilder
                            .builder("upload_history")
                            .columns(UPLOAD_HISTORY_SELECT_COLUMNS)
                            .selection(query, queryArgs)
                            .orderBy(orderByColumn)
                            .limit(limit)
                            .create());

            if (cursor != null && cursor.moveToFirst())
            {
                // Fields from database (matches order in the passed UPLOAD_HISTORY_SELECT_COLUMNS)
                int c = 0;
                int recordId = (int) cursor.getLong(c++);
                int fileRefId = (int) cursor.getLong(c++);
                String accountOwnerRefTag = cursor.getString(c++);
                long uploadTime = cursor.getLong(c++);
                String targetGalleryUri = cursor.getString(c++);
                // Any nonzero stored value counts as an auto upload.
                boolean wasAutoUpload = (cursor.getLong(c++) != 0);

                APIUri imageUri = null;
                // A NULL or unparseable ImageUri leaves imageUri null, and the row is still kept.
                if (!cursor.isNull(c))
                {
                    try
                    {
                        imageUri = APIUri.fromString(cursor.getString(c));
                    }
                    catch (Exception e)
                    {
                        SmugLog.log("SmugUploadHistoryDataProvider: Error parsing imageUri", e);
                    }
                }
                // c moves past ImageUri whether or not it was read, so MLStatus and MLRetries stay
                // at indexes 7 and 8.
                c++;

                // A NULL or unreadable MLStatus or MLRetries defaults to 0, which is what rows
                // read as before updateUploadHistoryML first writes them.
                int mlStatus = 0;
                if (!cursor.isNull(c))
                {
                    try
                    {
                        mlStatus = (int) cursor.getLong(c);
                    }
                    catch (Exception e)
                    {
                        SmugLog.log("SmugUploadHistoryDataProvider: Error parsing mLStatus", e);
                    }
                }
                c++;

                int mlRetries = 0;
                if (!cursor.isNull(c))
                {
                    try
                    {
                        mlRetries = (int) cursor.getLong(c);
                    }
                    catch (Exception e)
                    {
                        SmugLog.log("SmugUploadHistoryDataProvider: Error parsing MLRetries", e);
                    }
                }

                SmugUploadHistoryRecord hr = new SmugUploadHistoryRecord(recordId, fileRefId, accountOwnerRefTag, uploadTime, targetGalleryUri, wasAutoUpload, imageUri, mlStatus, mlRetries);
                recordList.add(hr);

                while (cursor.moveToNext())
                {
                    // c is reset so each further row reads indexes 0 through 8 again.
                    c = 0;
                    recordId = (int) cursor.getLong(c++);
                    fileRefId = (int) cursor.getLong(c++);
                    accountOwnerRefTag = cursor.getString(c++);
                    uploadTime = cursor.getLong(c++);
                    targetGalleryUri = cursor.getString(c++);
                    wasAutoUpload = (cursor.getLong(c++) != 0);

                    imageUri = null;
                    if (!cursor.isNull(c))
                    {
                        try
                        {
                            imageUri = APIUri.fromString(cursor.getString(c));
                        }
                        catch (Exception e)
                        {
                            SmugLog.log("SmugUploadHistoryDataProvider: Error parsing imageUri", e);
                        }
                    }
                    c++;

                    mlStatus = 0;
                    if (!cursor.isNull(c))
                    {
                        try
                        {
                            mlStatus = (int) cursor.getLong(c);
                        }
                        catch (Exception e)
                        {
                            SmugLog.log("SmugUploadHistoryDataProvider: Error parsing mLStatus", e);
                        }
                    }
                    c++;

                    mlRetries = 0;
                    if (!cursor.isNull(c))
                    {
                        try
                        {
                            mlRetries = (int) cursor.getLong(c);
                        }
                        catch (Exception e)
                        {
                            SmugLog.log("SmugUploadHistoryDataProvider: Error parsing MLRetries", e);
                        }
                    }

                    hr = new SmugUploadHistoryRecord(recordId, fileRefId, accountOwnerRefTag, uploadTime, targetGalleryUri, wasAutoUpload, imageUri, mlStatus, mlRetries);
                    recordList.add(hr);
                }
            }
        }
        catch (Throwable e)
        {
            SmugLog.log(e);
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        return recordList;
    }

    /**
     * How many files auto-upload sent since the given time (ms), or 0 on failure.
     */
    public static long getAutoUploadCount(final long sinceMillis)
    {
        // Counts rows, not distinct files, so a file auto-uploaded twice since sinceMillis counts
        // as 2. The bound is inclusive, so a row stamped exactly at sinceMillis is counted.
        long count = 0;
        Cursor cursor = null;
        try
        {
            cursor = SMDataMediator.getDbInstance().query(
                    "SELECT COUNT(*) FROM upload_history WHERE WasAutoUpload = ? AND UploadTS >= ?",
                    new Object[]{1, sinceMillis});
            // COUNT(*) without GROUP BY always yields one row, so column 0 holds the count, which
            // is 0 when nothing matches.
            if (cursor != null && cursor.moveToFirst())
            {
                count = cursor.getLong(0);
            }
        }
        catch (Throwable e)
        {
            SmugLog.log(e);
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return count;
    }

// ********************** End Upload History **********************

    /**
     * Looks up the image uri through a join of upload_history and file_data.
     */
    @Nullable
    public static String getPreviouslyUploadedUri(@NonNull final String localFileIdentifier, final long localFileModifiedTimestamp)
    {
        String imageUri = null;

        Cursor cursor = null;
        try
        {
            // The join keeps only history rows whose file_data entry has this identifier and an
            // older ModifiedTS, that is, an earlier version of the same file. ORDER BY ModifiedTS
            // ascending with LIMIT 1 picks the oldest such version. Example: with versions at 100
            // and 200, a call with 300 returns the ImageUri stored for 100, and a call with 100
            // matches nothing and returns null.
            String query = "SELECT ImageUri" +
                           " FROM upload_history" +
                           " INNER JOIN file_data" +
                           " ON upload_history.FileDataId = file_data._id" +
                           " WHERE file_data.FileIdentifier = ?" +
                           " AND ModifiedTS < " + localFileModifiedTimestamp +
                           " ORDER BY ModifiedTS" +
                           " LIMIT 1;";
            cursor = SMDataMediator.getDbInstance().query(
                    query, new Object[]{localFileIdentifier});

            if (cursor != null && cursor.moveToFirst())
            {
                int fieldIndex = 0;
                // A NULL ImageUri reads as null from getString, so a matching upload with no
                // stored uri also gives null.
                imageUri = cursor.getString(fieldIndex);
            }
        }
        catch (Throwable e)
        {
            SmugLog.log(e);
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        // an empty string is treated as no uri
        return (imageUri != null && imageUri.isEmpty()) ? null : imageUri;
    }

// ********************** MD5 Upload History **********************

    static final String[] UPLOAD_MATCH_HISTORY_SELECT_COLUMNS = new String[]{
            "_id",
            "FileDataId",
            "AccountOwnerRefTag",
            "MD5MatchTS",
            "MD5MatchContext"
    };

    /**
     * Always inserts a new row; addOrUpdateUploadMatchHistory keeps a single row per file, account
     * and context instead.
     */
    public static int addUploadMatchHistory(@NonNull final SmugUploadMatchHistoryRecord history)
    {
        return addUploadMatchHistory(history.mFileRefId, history.mAccountOwnerRefTag, history.mMD5MatchTimestamp, history.mMD5MatchContext);
    }

    /**
     * Keeps one upload_match_history row per file, account and match context. With no match it
     * inserts and returns the new id. With one or more matches it deletes all but the first in
     * cursor order, sets MD5MatchTS on the kept row and returns its id, or -1 if the update
     * throws. Unlike the insert path, the update writes md5MatchTimestamp as given, so 0 stores 0
     * rather than the current time.
     */
    public static int addOrUpdateUploadMatchHistory(final int fileDataDbId, @NonNull final String accountOwnerRefTag, final long md5MatchTimestamp, @NonNull final String MD5MatchContext)
    {
        boolean valid = (fileDataDbId >= 0
                && accountOwnerRefTag != null
                && MD5MatchContext != null);
        SmugLog.assertTrue(valid);

        String queryClause = "FileDataId = " + fileDataDbId
                             + " AND AccountOwnerRefTag = ?"
                             + " AND MD5MatchContext = ?";

        List<SmugUploadMatchHistoryRecord> recordList = getUploadMatchHistoryByQuery(queryClause, new String[]{accountOwnerRefTag, MD5MatchContext});

        // The lookup also returns an empty list on a database error, so a failed lookup falls
        // through to an insert.
        if (recordList == null || recordList.isEmpty())
        {
            // record doesn't exist, let's create it
            return addUploadMatchHistory(fileDataDbId, accountOwnerRefTag, md5MatchTimestamp, MD5MatchContext);
        }

        // if there's more than 1 record for this - something has gone wrong... so let's clean up
        // let's delete all but the first one (we'll update that one with our new values)
        if (recordList.size() > 1)
        {
            // For 3 matches, i runs over 1 and 2, deleting those two and keeping index 0. Each
            // delete is its own statement, outside any transaction.
            for (int i = 1; i < recordList.size(); i++)
            {
                removeUploadMatchHistory(recordList.get(i).mId);
            }
        }

        // if it does, let's update the timestamp
        try
        {
            int recordId = recordList.get(0).mId;
            SupportSQLiteDatabase db = SMDataMediator.getDbInstance();

            ContentValues values = new ContentValues();
            values.put("MD5MatchTS", md5MatchTimestamp);
            String selection = "_id = ?";

            // The update's row count is not checked; the kept id is returned as long as no
            // exception occurs.
            db.update("upload_match_history", SQLiteDatabase.CONFLICT_NONE, values, selection, new String[]{String.valueOf(recordId)});

            return recordId;
        }
        catch (Throwable e)
        {
            SmugLog.log(e);
            return -1;
        }
    }

    /**
     * Inserts unconditionally and returns the new _id, or -1 on error. A md5MatchTimestamp of 0 or
     * below is replaced with the current clock, e.g. 0 stores now and 5000 stores 5000.
     */
    public static int addUploadMatchHistory(final int fileDataDbId, @NonNull final String accountOwnerRefTag, final long md5MatchTimestamp, @NonNull final String MD5MatchContext)
    {
        // if there is a problem with any of the parameters let's not even try...
        boolean valid = (fileDataDbId >= 0
                && accountOwnerRefTag != null
                && MD5MatchContext != null);

        int recordId = -1;
        try
        {
            SmugLog.assertTrue(valid);

            // if we are not explicitly given a date for this record let's use the current date
            long useTime = md5MatchTimestamp > 0 ? md5MatchTimestamp : System.currentTimeMillis();

            ContentValues values = new ContentValues();
            values.put("FileDataId", fileDataDbId);
            values.put("AccountOwnerRefTag", accountOwnerRefTag);
            values.put("MD5MatchTS", useTime);
            values.put("MD5MatchContext", MD5MatchContext);

            recordId = (int) SMDataMediator.getDbInstance().insert(
                    "upload_match_history",
                    SQLiteDatabase.CONFLICT_NONE,
                    values);
        }
        catch (Throwable e)
        {
            SmugLog.log(e);
            return -1;
        }

        return recordId;
    }

    /**
     * Returns every match record for the file in cursor order, empty when there are none or on an
     * error.
     */
    @Nullable
    public static List<SmugUploadMatchHistoryRecord> getUploadMatchHistory(final int fileDataId)
    {
        return getUploadMatchHistoryByQuery("FileDataId = " + fileDataId, null);
    }

    /**
     * The projection order is _id 0, FileDataId 1, AccountOwnerRefTag 2, MD5MatchTS 3,
     * MD5MatchContext 4, and both reading blocks depend on it. Errors are logged and the list
     * built so far is returned.
     */
    @Nullable
    private static List<SmugUploadMatchHistoryRecord> getUploadMatchHistoryByQuery(@NonNull final String query, @Nullable final String[] queryArgs)
    {
        List<SmugUploadMatchHistoryRecord> recordList = new ArrayList<>();

        Cursor cursor = null;
        try
        {
            cursor = SMDataMediator.getDbInstance().query(
                    SupportSQLiteQueryBuilder
                            .builder("upload_match_history")
                            .columns(UPLOAD_MATCH_HISTORY_SELECT_COLUMNS)
                            .selection(query, queryArgs)
                            .create());

            if (cursor != null && cursor.moveToFirst())
            {
                // Fields from database (matches order in the passed UPLOAD_MATCH_HISTORY_SELECT_COLUMNS)
                int c = 0;
                int recordId = (int) cursor.getLong(c++);
                int fileRefId = (int) cursor.getLong(c++);
                String accountOwnerRefTag = cursor.getString(c++);
                long md5MatchTimestamp = cursor.getLong(c++);
                String md5MatchContext = cursor.getString(c++);

                SmugUploadMatchHistoryRecord hr = new SmugUploadMatchHistoryRecord(recordId, fileRefId, accountOwnerRefTag, md5MatchTimestamp, md5MatchContext);
                recordList.add(hr);

                while (cursor.moveToNext())
                {
                    c = 0;
                    recordId = (int) cursor.getLong(c++);
                    fileRefId = (int) cursor.getLong(c++);
                    accountOwnerRefTag = cursor.getString(c++);
                    md5MatchTimestamp = cursor.getLong(c++);
                    md5MatchContext = cursor.getString(c++);

                    hr = new SmugUploadMatchHistoryRecord(recordId, fileRefId, accountOwnerRefTag, md5MatchTimestamp, md5MatchContext);
                    recordList.add(hr);
                }
            }
        }
        catch (Throwable e)
        {
            SmugLog.log(e);
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        return recordList;
    }

    /**
     * Deletes by primary key. Returns true only when exactly one row was removed, so an id that is
     * already gone gives false, as does an error.
     */
    private static boolean removeUploadMatchHistory(final int id)
    {
        try
        {
            SupportSQLiteDatabase db = SMDataMediator.getDbInstance();

            int rowsDeleted = db.delete("upload_match_history", "_id = " + id, null);

            return (rowsDeleted == 1);
        }
        catch (Throwable e)
        {
            SmugLog.log(e);
            return false;
        }
    }

// ********************** End MD5 Upload History **********************

}
