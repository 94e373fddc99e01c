/*
 * Defines the Room database for this app: the SQLite schema at version 24, the check that an
 * opened file matches that schema, and the two DAO instances handed out to callers. Room drives
 * the inner delegate in a fixed order: a brand-new file gets createAllTables and then the onCreate
 * callbacks; an older file gets onPreMigrate, the registered migrations (including the
 * auto-migrations listed below), onValidateSchema and onPostMigrate; every open ends in onOpen,
 * which turns on foreign keys and prepares the invalidation tracker. A table's name appears in
 * several of these lists: create, drop, validate, track and clear. Renaming or adding a table
 * means editing each list that holds it, together with the schema version and a migration step.
 */
package com.garnolin.android.data;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.garnolin.android.data.daos.MLImageDAO;
import com.garnolin.android.data.daos.MLImageDAO_Impl;
import com.garnolin.android.data.daos.UserDAO;
import com.garnolin.android.data.daos.UserDAO_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Concrete database class. It supplies what the base class asks for: the open helper with the
 * schema delegate, the invalidation tracker, the converter and migration lookups, and one cached
 * instance of each DAO.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class SmugDatabase_Impl extends SmugDatabase {
  // Null until the first mlImageDAO call, then holds the single instance for this database. It is
  // volatile so the unlocked null check in the getter sees an instance that another thread
  // finished building inside the lock.
  private volatile MLImageDAO _mLImageDAO;

  // Same lazy, volatile, single-instance rule as _mLImageDAO, filled by userDAO under the same
  // lock on this.
  private volatile UserDAO _userDAO;

  // Called by the base class while the database object is set up. It wraps the schema delegate in
  // a RoomOpenHelper and asks the configured factory for the helper that opens the named file. The
  // delegate methods below do not run here; they run when a readable or writable database is first
  // requested from the returned helper.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 24 passed to the Delegate is the schema version. A file at a lower version goes through
    // migration, and a file already at 24 has its stored identity hash compared with the first of
    // the two strings passed at the end. Any change to the tables below therefore needs a higher
    // version and a matching migration step; otherwise files that already exist keep their old
    // layout and fail the hash or validation check.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(24) {
      // Runs only when the file is new, before onCreate. IF NOT EXISTS turns each statement into a
      // no-op for a table or index that is already present. The last two statements store the
      // identity hash that later opens compare against.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Forty columns, and only _id is NOT NULL. The same names, types and nullability must
        // appear in _columnsAlbums in onValidateSchema, because any difference there fails
        // validation after an upgrade.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `albums` (`_id` INTEGER NOT NULL, `Uri` TEXT, `WebUri` TEXT, `NodeID` TEXT, `SecurityType` TEXT, `PasswordHint` TEXT, `Title` TEXT, `Description` TEXT, `Filenames` INTEGER, `ImageCount` INTEGER, `ImagesLastUpdated` TEXT, `Keywords` TEXT, `Privacy` TEXT, `Protected` INTEGER, `AllowDownloads` INTEGER, `HasDownloadPassword` INTEGER, `HighlightImage` TEXT, `SequenceInParent` INTEGER, `SortDirection` TEXT, `SortMethod` TEXT, `GrantedToNickname` TEXT, `UserProfileDisplayName` TEXT, `UnlockUri` TEXT, `LocalFavorited` INTEGER, `LocalMakeOffline` INTEGER, `LocalIsOffline` INTEGER, `LocalOfflinedSize` INTEGER, `LocalCachedSize` INTEGER, `LocalPassword` TEXT, `LocalLastAccessed` INTEGER, `ShouldRefresh` INTEGER, `IsLoaded` INTEGER, `NickName` TEXT, `FolderId` INTEGER, `NodeData` INTEGER, `CanBuy` INTEGER, `CanShare` INTEGER, `TemplateUri` TEXT, `ShowCoverImage` INTEGER, `CoverImageUri` TEXT, PRIMARY KEY(`_id`))");
        // Composite index over FolderId then NickName. SQLite can use it for a filter on FolderId
        // alone or on both columns, but not for a filter on NickName alone. Validation expects
        // this exact name, column order and non-unique flag.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_albums_FolderId_NickName` ON `albums` (`FolderId`, `NickName`)");
        // AlbumId is a plain INTEGER with no FOREIGN KEY clause, so SQLite does not check its
        // values against albums, and deleting an album row does not touch these rows.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `albumimages` (`_id` INTEGER NOT NULL, `Uri` TEXT, `Movable` INTEGER, `SequenceInParent` INTEGER, `AlbumId` INTEGER, `ImageUri` TEXT, PRIMARY KEY(`_id`))");
        // Index on AlbumId, so fetching the rows of one album avoids a scan of the whole table.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_albumimages_AlbumId` ON `albumimages` (`AlbumId`)");
        // No indices or foreign keys; the eleven columns besides _id are nullable counters, flags
        // and times.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `auto_upload_stats` (`_id` INTEGER NOT NULL, `StartTime` INTEGER, `EndTimestamp` INTEGER, `Wifi` INTEGER, `Charging` INTEGER, `MediaStoreCount` INTEGER, `AllUploadsCount` INTEGER, `SkippedCount` INTEGER, `CompletedCount` INTEGER, `DuplicateCount` INTEGER, `ErrorCount` INTEGER, `ExitReason` INTEGER, PRIMARY KEY(`_id`))");
        // Unlike most tables here, FileIdentifier, FileName, FileSize and ModifiedTS are NOT NULL,
        // so an insert that leaves any of them null fails. MD5 and Uri may be null. This table's
        // _id is the target of the FileDataId foreign keys in upload_history and
        // upload_match_history.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `file_data` (`_id` INTEGER NOT NULL, `FileIdentifier` TEXT NOT NULL, `FileName` TEXT NOT NULL, `FileSize` INTEGER NOT NULL, `ModifiedTS` INTEGER NOT NULL, `MD5` TEXT, `Uri` TEXT, PRIMARY KEY(`_id`))");
        // Twenty-seven columns, and only _id is NOT NULL. NodeData is INTEGER here, as it is in
        // albums.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `folders` (`_id` INTEGER NOT NULL, `Uri` TEXT, `WebUri` TEXT, `NodeID` TEXT, `FolderByID` TEXT, `Name` TEXT, `Description` TEXT, `Keywords` TEXT, `Privacy` TEXT, `UrlPath` TEXT, `SecurityType` TEXT, `PasswordHint` TEXT, `HighlightImage` TEXT, `SequenceInParent` INTEGER, `SortDirection` TEXT, `SortMethod` TEXT, `GrantedToNickname` TEXT, `UserProfileDisplayName` TEXT, `UnlockUri` TEXT, `LocalFavorited` INTEGER, `LocalMakeOffline` INTEGER, `LocalIsOffline` INTEGER, `LocalPassword` TEXT, `IsLoaded` INTEGER, `NickName` TEXT, `FolderId` INTEGER, `NodeData` INTEGER, PRIMARY KEY(`_id`))");
        // Same FolderId-then-NickName index shape as albums, with its own name that validation
        // checks.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_folders_FolderId_NickName` ON `folders` (`FolderId`, `NickName`)");
        // Keyed by the TEXT column ImageUri, declared NOT NULL, instead of an integer _id. A
        // second row with the same ImageUri hits the primary key constraint unless the insert uses
        // a conflict strategy. Latitude and Longitude are REAL; the only other REAL columns are
        // the pair in uploads.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `images` (`ImageUri` TEXT NOT NULL, `ImageUrlThumbnail` TEXT, `ImageUrlDisplay` TEXT, `ImageUrlCast` TEXT, `ImageUrlOriginal` TEXT, `WebUri` TEXT, `Caption` TEXT, `Collectable` INTEGER, `FileName` TEXT, `Format` TEXT, `Hidden` INTEGER, `OriginalWidth` INTEGER, `OriginalHeight` INTEGER, `Keywords` TEXT, `Title` TEXT, `Duration` INTEGER, `VideoUrl` TEXT, `VideoSMIL` TEXT, `LocalCachedThumbnail` INTEGER, `LocalCachedGallery` INTEGER, `LocalOfflinedThumbnail` INTEGER, `LocalOfflinedGallery` INTEGER, `LocalOfflinedVideo` INTEGER, `LocalThumbnailSize` INTEGER, `LocalGallerySize` INTEGER, `LocalVideoSize` INTEGER, `LocalLastAccessed` INTEGER, `NickName` TEXT, `Latitude` REAL, `Longitude` REAL, `OfflineImageRetries` INTEGER, `OfflineVideoRetries` INTEGER, `CanBuy` INTEGER, `DateTimeOriginal` TEXT, `DateTimeUploaded` TEXT, `ImageKey` TEXT, `HasRaw` INTEGER, PRIMARY KEY(`ImageUri`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_images_ImageUri` ON `images` (`ImageUri`)");
        // _id is INTEGER PRIMARY KEY AUTOINCREMENT without NOT NULL, so an insert that supplies
        // NULL gets a new id, and AUTOINCREMENT keeps ids that were freed by deletes from being
        // handed out again. Retries is the only column declared NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ml_data` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `ImageKey` TEXT, `Url` TEXT, `ImageUri` TEXT, `MlTags` TEXT, `Status` INTEGER, `Retries` INTEGER NOT NULL, `DateModified` INTEGER)");
        // NodeData is TEXT here, while albums and folders declare it INTEGER. Each validation map
        // repeats its own table's type, so they must not be aligned by copying one into another.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `nodes` (`_id` INTEGER NOT NULL, `Uri` TEXT, `NodeTimestamp` INTEGER, `ParentURI` TEXT, `NodeType` TEXT, `NodeData` TEXT, PRIMARY KEY(`_id`))");
        // Another TEXT primary key on ImageUri, so each image URI appears at most once in this
        // table.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `photostreamimages` (`ImageUri` TEXT NOT NULL, `NickName` TEXT, `SequenceInParent` INTEGER, `ImageAlbum` TEXT, PRIMARY KEY(`ImageUri`))");
        // Index on NickName for lookups of one user's rows.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_photostreamimages_NickName` ON `photostreamimages` (`NickName`)");
        // No indices or foreign keys. ParentID and RemoveID are plain integers that SQLite does
        // not check against any other table.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `removals` (`_id` INTEGER NOT NULL, `RemoveID` INTEGER, `RemoveURI` TEXT, `NodeType` TEXT, `ParentID` INTEGER, `ParentURI` TEXT, `ImageUri` TEXT, `NickName` TEXT, PRIMARY KEY(`_id`))");
        // StoriesDataMediator's own table, outside Room's entities; its columns in SELECT_COLUMNS
        // order, which its SELECT * reads by position.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `stories` (`_id` INTEGER PRIMARY KEY, `StoryKey` TEXT, `NickName` TEXT, `SequenceInParent` INTEGER, `Title` TEXT, `Description` TEXT, `DateCreated` TEXT, `DateEdited` TEXT, `HighlightImage` TEXT, `WebUri` TEXT, `DraftContent` TEXT, `Content` TEXT)");
        // Twenty-three columns, and only _id is NOT NULL. Latitude and Longitude are REAL, as in
        // images.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `uploads` (`_id` INTEGER NOT NULL, `Uri` TEXT, `FileName` TEXT, `UploadSize` INTEGER, `Caption` TEXT, `Hidden` INTEGER, `Latitude` REAL, `Longitude` REAL, `Keywords` TEXT, `Title` TEXT, `AlbumId` INTEGER, `Retries` INTEGER, `AutoUpload` INTEGER, `DisplayName` TEXT, `DateTaken` INTEGER, `DateQueued` INTEGER, `DateCompleted` INTEGER, `Status` INTEGER, `ErrorMessage` TEXT, `Duration` INTEGER, `DateModified` INTEGER, `DuplicateCheckTimestamp` INTEGER, `ForceDuplicateUpload` INTEGER, PRIMARY KEY(`_id`))");
        // The three ML columns have DEFAULT 0, so an insert that omits them stores 0 rather than
        // NULL; onValidateSchema expects that default as the string "0". The FileDataId reference
        // is checked only because onOpen turns foreign keys on. With that set, inserting
        // FileDataId 7 when file_data has no _id 7 fails. NO ACTION also makes deleting a
        // file_data row that is still referenced fail once the statement ends.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `upload_history` (`_id` INTEGER NOT NULL, `FileDataId` INTEGER NOT NULL, `AccountOwnerRefTag` TEXT NOT NULL, `UploadTS` INTEGER NOT NULL, `GalleryUri` TEXT NOT NULL, `WasAutoUpload` INTEGER NOT NULL, `ImageUri` TEXT, `MLStatus` INTEGER DEFAULT 0, `MLRetries` INTEGER DEFAULT 0, `MLDateUploaded` INTEGER DEFAULT 0, PRIMARY KEY(`_id`), FOREIGN KEY(`FileDataId`) REFERENCES `file_data`(`_id`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
        // All five columns are NOT NULL, and FileDataId carries the same foreign key to file_data
        // as in upload_history, with the same NO ACTION rules.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `upload_match_history` (`_id` INTEGER NOT NULL, `FileDataId` INTEGER NOT NULL, `AccountOwnerRefTag` TEXT NOT NULL, `MD5MatchTS` INTEGER NOT NULL, `MD5MatchContext` TEXT NOT NULL, PRIMARY KEY(`_id`), FOREIGN KEY(`FileDataId`) REFERENCES `file_data`(`_id`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
        // AUTOINCREMENT key without NOT NULL, as in ml_data; the remaining seventeen columns are
        // all nullable.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `users` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `Uri` TEXT, `WebUri` TEXT, `NickName` TEXT, `Name` TEXT, `Plan` TEXT, `SecurityType` TEXT, `ViewPassHint` TEXT, `RefTag` TEXT, `CoverImage` TEXT, `HighlightImage` TEXT, `UserProfileDisplayName` TEXT, `LocalFavorited` INTEGER, `LocalPassword` TEXT, `LocalMakeOffline` INTEGER, `LocalIsOffline` INTEGER, `Email` TEXT, `DefaultTemplateUri` TEXT)");
        // Room's own bookkeeping table rather than an entity. It is not dropped in dropAllTables,
        // not cleared in clearAllTables and not listed in the tracker.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on a fixed row id keeps exactly one row, so running this again after a
        // destructive migration overwrites the stored hash instead of adding a row. The value
        // equals the first hash string passed to RoomOpenHelper after the delegate.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '56ea9292fe7d488acd7f8b50d08ea39f')");
      }

      // Used when Room falls back to a destructive migration: it drops the entity tables listed
      // here, and Room then recreates them through createAllTables, so every cached row in them is
      // lost. The onDestructiveMigration callbacks run only after each DROP has succeeded; an
      // exception from any DROP means they are not called.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `albums`");
        _db.execSQL("DROP TABLE IF EXISTS `albumimages`");
        _db.execSQL("DROP TABLE IF EXISTS `auto_upload_stats`");
        _db.execSQL("DROP TABLE IF EXISTS `file_data`");
        _db.execSQL("DROP TABLE IF EXISTS `folders`");
        _db.execSQL("DROP TABLE IF EXISTS `images`");
        _db.execSQL("DROP TABLE IF EXISTS `ml_data`");
        _db.execSQL("DROP TABLE IF EXISTS `nodes`");
        _db.execSQL("DROP TABLE IF EXISTS `photostreamimages`");
        _db.execSQL("DROP TABLE IF EXISTS `removals`");
        _db.execSQL("DROP TABLE IF EXISTS `uploads`");
        _db.execSQL("DROP TABLE IF EXISTS `upload_history`");
        _db.execSQL("DROP TABLE IF EXISTS `upload_match_history`");
        _db.execSQL("DROP TABLE IF EXISTS `users`");
        // The null check covers a database built without callbacks. The size is read once before
        // the loop, and each callback gets the same connection in list order.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs only for a new file, after createAllTables has built every table, and does nothing
      // but forward to the registered callbacks. A callback therefore sees the full schema and can
      // insert starting rows.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs on every open, after creation or after migration and validation. mDatabase is set
      // first so base-class code reached from the callbacks uses this connection. Foreign keys go
      // on before any callback can write, and the tracker is prepared on the connection before the
      // callbacks receive it.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        _db.execSQL("PRAGMA foreign_keys = ON");
        // Prepares change tracking on this connection for the table names listed in
        // createInvalidationTracker.
        internalInitInvalidationTracker(_db);
        // Callbacks get the connection only after foreign keys and tracking are in place, so
        // writes they make are subject to both.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Runs before any migration step. DBUtil.dropFtsSyncTriggers removes any FTS content-sync
      // triggers Room created, so that migration statements meet the tables without them.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Proves that the schema in the opened file equals the one createAllTables builds. For each
      // entity table it describes the expected columns, foreign keys and indices, reads the real
      // ones with TableInfo.read, and compares the two with equals. The first mismatch returns a
      // failed result with a message, and Room then refuses to open the file. Tables are checked
      // in the order they are created, and the stories table is not checked here.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(
          SupportSQLiteDatabase _db) {
        // The capacity equals the column count, 40. Each TableInfo.Column gives the name, declared
        // type, NOT NULL flag, position in the primary key (1 for the single key column, 0 for the
        // rest), default value, and the fact that the description comes from the entity.
        final HashMap<String, TableInfo.Column> _columnsAlbums = new HashMap<String, TableInfo.Column>(40);
        // NOT NULL true and key position 1, matching `_id` INTEGER NOT NULL with PRIMARY
        // KEY(`_id`) in the CREATE statement.
        _columnsAlbums.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlbums.put("Uri", new TableInfo.Column("Uri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlbums.put("WebUri", new TableInfo.Column("WebUri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlbums.put("NodeID", new TableInfo.Column("NodeID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlbums.put("SecurityType", new TableInfo.Column("SecurityType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlbums.put("PasswordHint", new TableInfo.Column("PasswordHint", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlbums.put("Title", new TableInfo.Column("Title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlbums.put("Description", new TableInfo.Column("Description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlbums.put("Filenames", new TableInfo.Column("Filenames", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlbums.put("ImageCount", new TableInfo.Column("ImageCount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlbums.put("ImagesLastUpdated", new TableInfo.Column("ImagesLastUpdated", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlbums.put("Keywords", new TableInfo.Column("Keywords", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlbums.put("Privacy", new TableInfo.Column("Privacy", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlbums.put("Protected", new TableInfo.Column("Protected", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlbums.put("AllowDownloads", new TableInfo.Column("AllowDownloads", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlbums.put("HasDownloadPassword", new TableInfo.Column("HasDownloadPassword", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlbums.put("HighlightImage", new TableInfo.Column("HighlightImage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlbums.put("SequenceInParent", new TableInfo.Column("SequenceInParent", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlbums.put("SortDirection", new TableInfo.Column("SortDirection", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlbums.put("SortMethod", new TableInfo.Column("SortMethod", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlbums.put("GrantedToNickname", new TableInfo.Column("GrantedToNickname", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlbums.put("UserProfileDisplayName", new TableInfo.Column("UserProfileDisplayName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlbums.put("UnlockUri", new TableInfo.Column("UnlockUri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlbums.put("LocalFavorited", new TableInfo.Column("LocalFavorited", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlbums.put("LocalMakeOffline", new TableInfo.Column("LocalMakeOffline", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlbums.put("LocalIsOffline", new TableInfo.Column("LocalIsOffline", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlbums.put("LocalOfflinedSize", new TableInfo.Column("LocalOfflinedSize", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlbums.put("LocalCachedSize", new TableInfo.Column("LocalCachedSize", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlbums.put("LocalPassword", new TableInfo.Column("LocalPassword", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlbums.put("LocalLastAccessed", new TableInfo.Column("LocalLastAccessed", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlbums.put("ShouldRefresh", new TableInfo.Column("ShouldRefresh", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlbums.put("IsLoaded", new TableInfo.Column("IsLoaded", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlbums.put("NickName", new TableInfo.Column("NickName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlbums.put("FolderId", new TableInfo.Column("FolderId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlbums.put("NodeData", new TableInfo.Column("NodeData", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlbums.put("CanBuy", new TableInfo.Column("CanBuy", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlbums.put("CanShare", new TableInfo.Column("CanShare", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlbums.put("TemplateUri", new TableInfo.Column("TemplateUri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlbums.put("ShowCoverImage", new TableInfo.Column("ShowCoverImage", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlbums.put("CoverImageUri", new TableInfo.Column("CoverImageUri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // No foreign keys are expected. The empty set still has to equal what TableInfo.read
        // finds, so a FOREIGN KEY added to albums by a migration alone would make validation fail.
        final HashSet<TableInfo.ForeignKey> _foreignKeysAlbums = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAlbums = new HashSet<TableInfo.Index>(1);
        // Non-unique index over FolderId then NickName, both ascending. Its name, column order,
        // sort orders and uniqueness all have to match the index that createAllTables or a
        // migration made.
        _indicesAlbums.add(new TableInfo.Index("index_albums_FolderId_NickName", false, Arrays.asList("FolderId", "NickName"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoAlbums = new TableInfo("albums", _columnsAlbums, _foreignKeysAlbums, _indicesAlbums);
        // Reads the table as it stands in the opened file: its columns, foreign keys and indices
        // as SQLite reports them.
        final TableInfo _existingAlbums = TableInfo.read(_db, "albums");
        // Returns at the first table that differs, so a problem in albums hides any later one
        // until albums is put right.
        if (! _infoAlbums.equals(_existingAlbums)) {
          // The message names the table and then its entity class, followed by the expected and
          // found descriptions, so both layouts can be compared side by side.
          return new RoomOpenHelper.ValidationResult(false, "albums(com.garnolin.android.data.entities.Album).\n"
                  + " Expected:\n" + _infoAlbums + "\n"
                  + " Found:\n" + _existingAlbums);
        }
        // Six columns; only _id is NOT NULL, and it is the sole primary key column.
        final HashMap<String, TableInfo.Column> _columnsAlbumimages = new HashMap<String, TableInfo.Column>(6);
        _columnsAlbumimages.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlbumimages.put("Uri", new TableInfo.Column("Uri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlbumimages.put("Movable", new TableInfo.Column("Movable", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlbumimages.put("SequenceInParent", new TableInfo.Column("SequenceInParent", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlbumimages.put("AlbumId", new TableInfo.Column("AlbumId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlbumimages.put("ImageUri", new TableInfo.Column("ImageUri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAlbumimages = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAlbumimages = new HashSet<TableInfo.Index>(1);
        // Single-column non-unique index on AlbumId, expected under exactly this name.
        _indicesAlbumimages.add(new TableInfo.Index("index_albumimages_AlbumId", false, Arrays.asList("AlbumId"), Arrays.asList("ASC")));
        final TableInfo _infoAlbumimages = new TableInfo("albumimages", _columnsAlbumimages, _foreignKeysAlbumimages, _indicesAlbumimages);
        final TableInfo _existingAlbumimages = TableInfo.read(_db, "albumimages");
        if (! _infoAlbumimages.equals(_existingAlbumimages)) {
          return new RoomOpenHelper.ValidationResult(false, "albumimages(com.garnolin.android.data.entities.AlbumImage).\n"
                  + " Expected:\n" + _infoAlbumimages + "\n"
                  + " Found:\n" + _existingAlbumimages);
        }
        // Twelve columns, with no foreign keys and no indices expected.
        final HashMap<String, TableInfo.Column> _columnsAutoUploadStats = new HashMap<String, TableInfo.Column>(12);
        _columnsAutoUploadStats.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAutoUploadStats.put("StartTime", new TableInfo.Column("StartTime", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAutoUploadStats.put("EndTimestamp", new TableInfo.Column("EndTimestamp", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAutoUploadStats.put("Wifi", new TableInfo.Column("Wifi", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAutoUploadStats.put("Charging", new TableInfo.Column("Charging", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAutoUploadStats.put("MediaStoreCount", new TableInfo.Column("MediaStoreCount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAutoUploadStats.put("AllUploadsCount", new TableInfo.Column("AllUploadsCount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAutoUploadStats.put("SkippedCount", new TableInfo.Column("SkippedCount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAutoUploadStats.put("CompletedCount", new TableInfo.Column("CompletedCount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAutoUploadStats.put("DuplicateCount", new TableInfo.Column("DuplicateCount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAutoUploadStats.put("ErrorCount", new TableInfo.Column("ErrorCount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAutoUploadStats.put("ExitReason", new TableInfo.Column("ExitReason", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAutoUploadStats = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAutoUploadStats = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAutoUploadStats = new TableInfo("auto_upload_stats", _columnsAutoUploadStats, _foreignKeysAutoUploadStats, _indicesAutoUploadStats);
        final TableInfo _existingAutoUploadStats = TableInfo.read(_db, "auto_upload_stats");
        if (! _infoAutoUploadStats.equals(_existingAutoUploadStats)) {
          return new RoomOpenHelper.ValidationResult(false, "auto_upload_stats(com.garnolin.android.data.entities.AutoUploadStat).\n"
                  + " Expected:\n" + _infoAutoUploadStats + "\n"
                  + " Found:\n" + _existingAutoUploadStats);
        }
        // Seven columns. notNull is true for _id and for the four columns declared NOT NULL. A
        // migration that made FileName nullable would show false on the found side and fail here.
        final HashMap<String, TableInfo.Column> _columnsFileData = new HashMap<String, TableInfo.Column>(7);
        _columnsFileData.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileData.put("FileIdentifier", new TableInfo.Column("FileIdentifier", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileData.put("FileName", new TableInfo.Column("FileName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileData.put("FileSize", new TableInfo.Column("FileSize", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileData.put("ModifiedTS", new TableInfo.Column("ModifiedTS", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileData.put("MD5", new TableInfo.Column("MD5", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileData.put("Uri", new TableInfo.Column("Uri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFileData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFileData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFileData = new TableInfo("file_data", _columnsFileData, _foreignKeysFileData, _indicesFileData);
        final TableInfo _existingFileData = TableInfo.read(_db, "file_data");
        if (! _infoFileData.equals(_existingFileData)) {
          return new RoomOpenHelper.ValidationResult(false, "file_data(com.garnolin.android.data.entities.FileData).\n"
                  + " Expected:\n" + _infoFileData + "\n"
                  + " Found:\n" + _existingFileData);
        }
        // Twenty-seven columns; the index description mirrors the albums one with the folders
        // index name.
        final HashMap<String, TableInfo.Column> _columnsFolders = new HashMap<String, TableInfo.Column>(27);
        _columnsFolders.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFolders.put("Uri", new TableInfo.Column("Uri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFolders.put("WebUri", new TableInfo.Column("WebUri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFolders.put("NodeID", new TableInfo.Column("NodeID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFolders.put("FolderByID", new TableInfo.Column("FolderByID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFolders.put("Name", new TableInfo.Column("Name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFolders.put("Description", new TableInfo.Column("Description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFolders.put("Keywords", new TableInfo.Column("Keywords", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFolders.put("Privacy", new TableInfo.Column("Privacy", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFolders.put("UrlPath", new TableInfo.Column("UrlPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFolders.put("SecurityType", new TableInfo.Column("SecurityType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFolders.put("PasswordHint", new TableInfo.Column("PasswordHint", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFolders.put("HighlightImage", new TableInfo.Column("HighlightImage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFolders.put("SequenceInParent", new TableInfo.Column("SequenceInParent", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFolders.put("SortDirection", new TableInfo.Column("SortDirection", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFolders.put("SortMethod", new TableInfo.Column("SortMethod", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFolders.put("GrantedToNickname", new TableInfo.Column("GrantedToNickname", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFolders.put("UserProfileDisplayName", new TableInfo.Column("UserProfileDisplayName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFolders.put("UnlockUri", new TableInfo.Column("UnlockUri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFolders.put("LocalFavorited", new TableInfo.Column("LocalFavorited", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFolders.put("LocalMakeOffline", new TableInfo.Column("LocalMakeOffline", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFolders.put("LocalIsOffline", new TableInfo.Column("LocalIsOffline", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFolders.put("LocalPassword", new TableInfo.Column("LocalPassword", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFolders.put("IsLoaded", new TableInfo.Column("IsLoaded", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFolders.put("NickName", new TableInfo.Column("NickName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFolders.put("FolderId", new TableInfo.Column("FolderId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // NodeData is expected as INTEGER here, matching the folders DDL.
        _columnsFolders.put("NodeData", new TableInfo.Column("NodeData", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFolders = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFolders = new HashSet<TableInfo.Index>(1);
        _indicesFolders.add(new TableInfo.Index("index_folders_FolderId_NickName", false, Arrays.asList("FolderId", "NickName"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoFolders = new TableInfo("folders", _columnsFolders, _foreignKeysFolders, _indicesFolders);
        final TableInfo _existingFolders = TableInfo.read(_db, "folders");
        if (! _infoFolders.equals(_existingFolders)) {
          return new RoomOpenHelper.ValidationResult(false, "folders(com.garnolin.android.data.entities.Folder).\n"
                  + " Expected:\n" + _infoFolders + "\n"
                  + " Found:\n" + _existingFolders);
        }
        // Thirty-seven columns, with no _id among them.
        final HashMap<String, TableInfo.Column> _columnsImages = new HashMap<String, TableInfo.Column>(37);
        // The primary key is the TEXT column ImageUri at position 1, and it is NOT NULL.
        _columnsImages.put("ImageUri", new TableInfo.Column("ImageUri", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImages.put("ImageUrlThumbnail", new TableInfo.Column("ImageUrlThumbnail", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImages.put("ImageUrlDisplay", new TableInfo.Column("ImageUrlDisplay", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImages.put("ImageUrlCast", new TableInfo.Column("ImageUrlCast", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImages.put("ImageUrlOriginal", new TableInfo.Column("ImageUrlOriginal", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImages.put("WebUri", new TableInfo.Column("WebUri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImages.put("Caption", new TableInfo.Column("Caption", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImages.put("Collectable", new TableInfo.Column("Collectable", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImages.put("FileName", new TableInfo.Column("FileName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImages.put("Format", new TableInfo.Column("Format", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImages.put("Hidden", new TableInfo.Column("Hidden", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImages.put("OriginalWidth", new TableInfo.Column("OriginalWidth", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImages.put("OriginalHeight", new TableInfo.Column("OriginalHeight", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImages.put("Keywords", new TableInfo.Column("Keywords", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImages.put("Title", new TableInfo.Column("Title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImages.put("Duration", new TableInfo.Column("Duration", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImages.put("VideoUrl", new TableInfo.Column("VideoUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImages.put("VideoSMIL", new TableInfo.Column("VideoSMIL", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImages.put("LocalCachedThumbnail", new TableInfo.Column("LocalCachedThumbnail", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImages.put("LocalCachedGallery", new TableInfo.Column("LocalCachedGallery", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImages.put("LocalOfflinedThumbnail", new TableInfo.Column("LocalOfflinedThumbnail", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImages.put("LocalOfflinedGallery", new TableInfo.Column("LocalOfflinedGallery", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImages.put("LocalOfflinedVideo", new TableInfo.Column("LocalOfflinedVideo", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImages.put("LocalThumbnailSize", new TableInfo.Column("LocalThumbnailSize", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImages.put("LocalGallerySize", new TableInfo.Column("LocalGallerySize", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImages.put("LocalVideoSize", new TableInfo.Column("LocalVideoSize", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImages.put("LocalLastAccessed", new TableInfo.Column("LocalLastAccessed", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImages.put("NickName", new TableInfo.Column("NickName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // REAL is expected for both coordinates; a migration that created them as INTEGER would
        // fail here.
        _columnsImages.put("Latitude", new TableInfo.Column("Latitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImages.put("Longitude", new TableInfo.Column("Longitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImages.put("OfflineImageRetries", new TableInfo.Column("OfflineImageRetries", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImages.put("OfflineVideoRetries", new TableInfo.Column("OfflineVideoRetries", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImages.put("CanBuy", new TableInfo.Column("CanBuy", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImages.put("DateTimeOriginal", new TableInfo.Column("DateTimeOriginal", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImages.put("DateTimeUploaded", new TableInfo.Column("DateTimeUploaded", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImages.put("ImageKey", new TableInfo.Column("ImageKey", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImages.put("HasRaw", new TableInfo.Column("HasRaw", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysImages = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesImages = new HashSet<TableInfo.Index>(1);
        _indicesImages.add(new TableInfo.Index("index_images_ImageUri", false, Arrays.asList("ImageUri"), Arrays.asList("ASC")));
        final TableInfo _infoImages = new TableInfo("images", _columnsImages, _foreignKeysImages, _indicesImages);
        final TableInfo _existingImages = TableInfo.read(_db, "images");
        if (! _infoImages.equals(_existingImages)) {
          return new RoomOpenHelper.ValidationResult(false, "images(com.garnolin.android.data.entities.Image).\n"
                  + " Expected:\n" + _infoImages + "\n"
                  + " Found:\n" + _existingImages);
        }
        // Eight columns, with an AUTOINCREMENT key.
        final HashMap<String, TableInfo.Column> _columnsMlData = new HashMap<String, TableInfo.Column>(8);
        // notNull is false with key position 1, because the CREATE statement declares INTEGER
        // PRIMARY KEY AUTOINCREMENT without NOT NULL. Setting true here would not match the
        // created table.
        _columnsMlData.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMlData.put("ImageKey", new TableInfo.Column("ImageKey", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMlData.put("Url", new TableInfo.Column("Url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMlData.put("ImageUri", new TableInfo.Column("ImageUri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMlData.put("MlTags", new TableInfo.Column("MlTags", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMlData.put("Status", new TableInfo.Column("Status", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Retries is the one NOT NULL column in ml_data, matching the DDL.
        _columnsMlData.put("Retries", new TableInfo.Column("Retries", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMlData.put("DateModified", new TableInfo.Column("DateModified", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMlData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMlData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMlData = new TableInfo("ml_data", _columnsMlData, _foreignKeysMlData, _indicesMlData);
        final TableInfo _existingMlData = TableInfo.read(_db, "ml_data");
        if (! _infoMlData.equals(_existingMlData)) {
          return new RoomOpenHelper.ValidationResult(false, "ml_data(com.garnolin.android.data.entities.MLImage).\n"
                  + " Expected:\n" + _infoMlData + "\n"
                  + " Found:\n" + _existingMlData);
        }
        final HashMap<String, TableInfo.Column> _columnsNodes = new HashMap<String, TableInfo.Column>(6);
        _columnsNodes.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNodes.put("Uri", new TableInfo.Column("Uri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNodes.put("NodeTimestamp", new TableInfo.Column("NodeTimestamp", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNodes.put("ParentURI", new TableInfo.Column("ParentURI", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNodes.put("NodeType", new TableInfo.Column("NodeType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // TEXT here, unlike the INTEGER NodeData expected for albums and folders.
        _columnsNodes.put("NodeData", new TableInfo.Column("NodeData", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNodes = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNodes = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNodes = new TableInfo("nodes", _columnsNodes, _foreignKeysNodes, _indicesNodes);
        final TableInfo _existingNodes = TableInfo.read(_db, "nodes");
        if (! _infoNodes.equals(_existingNodes)) {
          return new RoomOpenHelper.ValidationResult(false, "nodes(com.garnolin.android.data.entities.Node).\n"
                  + " Expected:\n" + _infoNodes + "\n"
                  + " Found:\n" + _existingNodes);
        }
        // Four columns keyed by the TEXT ImageUri, with the NickName index expected.
        final HashMap<String, TableInfo.Column> _columnsPhotostreamimages = new HashMap<String, TableInfo.Column>(4);
        _columnsPhotostreamimages.put("ImageUri", new TableInfo.Column("ImageUri", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhotostreamimages.put("NickName", new TableInfo.Column("NickName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhotostreamimages.put("SequenceInParent", new TableInfo.Column("SequenceInParent", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhotostreamimages.put("ImageAlbum", new TableInfo.Column("ImageAlbum", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPhotostreamimages = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPhotostreamimages = new HashSet<TableInfo.Index>(1);
        _indicesPhotostreamimages.add(new TableInfo.Index("index_photostreamimages_NickName", false, Arrays.asList("NickName"), Arrays.asList("ASC")));
        final TableInfo _infoPhotostreamimages = new TableInfo("photostreamimages", _columnsPhotostreamimages, _foreignKeysPhotostreamimages, _indicesPhotostreamimages);
        final TableInfo _existingPhotostreamimages = TableInfo.read(_db, "photostreamimages");
        if (! _infoPhotostreamimages.equals(_existingPhotostreamimages)) {
          return new RoomOpenHelper.ValidationResult(false, "photostreamimages(com.garnolin.android.data.entities.PhotoStreamImages).\n"
                  + " Expected:\n" + _infoPhotostreamimages + "\n"
                  + " Found:\n" + _existingPhotostreamimages);
        }
        // Eight columns, with no foreign keys or indices expected.
        final HashMap<String, TableInfo.Column> _columnsRemovals = new HashMap<String, TableInfo.Column>(8);
        _columnsRemovals.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRemovals.put("RemoveID", new TableInfo.Column("RemoveID", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRemovals.put("RemoveURI", new TableInfo.Column("RemoveURI", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRemovals.put("NodeType", new TableInfo.Column("NodeType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRemovals.put("ParentID", new TableInfo.Column("ParentID", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRemovals.put("ParentURI", new TableInfo.Column("ParentURI", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRemovals.put("ImageUri", new TableInfo.Column("ImageUri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRemovals.put("NickName", new TableInfo.Column("NickName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRemovals = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRemovals = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRemovals = new TableInfo("removals", _columnsRemovals, _foreignKeysRemovals, _indicesRemovals);
        final TableInfo _existingRemovals = TableInfo.read(_db, "removals");
        if (! _infoRemovals.equals(_existingRemovals)) {
          return new RoomOpenHelper.ValidationResult(false, "removals(com.garnolin.android.data.entities.Removal).\n"
                  + " Expected:\n" + _infoRemovals + "\n"
                  + " Found:\n" + _existingRemovals);
        }
        // Twenty-three columns, and only _id is NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsUploads = new HashMap<String, TableInfo.Column>(23);
        _columnsUploads.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUploads.put("Uri", new TableInfo.Column("Uri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUploads.put("FileName", new TableInfo.Column("FileName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUploads.put("UploadSize", new TableInfo.Column("UploadSize", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUploads.put("Caption", new TableInfo.Column("Caption", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUploads.put("Hidden", new TableInfo.Column("Hidden", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUploads.put("Latitude", new TableInfo.Column("Latitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUploads.put("Longitude", new TableInfo.Column("Longitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUploads.put("Keywords", new TableInfo.Column("Keywords", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUploads.put("Title", new TableInfo.Column("Title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUploads.put("AlbumId", new TableInfo.Column("AlbumId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUploads.put("Retries", new TableInfo.Column("Retries", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUploads.put("AutoUpload", new TableInfo.Column("AutoUpload", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUploads.put("DisplayName", new TableInfo.Column("DisplayName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUploads.put("DateTaken", new TableInfo.Column("DateTaken", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUploads.put("DateQueued", new TableInfo.Column("DateQueued", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUploads.put("DateCompleted", new TableInfo.Column("DateCompleted", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUploads.put("Status", new TableInfo.Column("Status", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUploads.put("ErrorMessage", new TableInfo.Column("ErrorMessage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUploads.put("Duration", new TableInfo.Column("Duration", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUploads.put("DateModified", new TableInfo.Column("DateModified", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUploads.put("DuplicateCheckTimestamp", new TableInfo.Column("DuplicateCheckTimestamp", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUploads.put("ForceDuplicateUpload", new TableInfo.Column("ForceDuplicateUpload", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUploads = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUploads = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUploads = new TableInfo("uploads", _columnsUploads, _foreignKeysUploads, _indicesUploads);
        final TableInfo _existingUploads = TableInfo.read(_db, "uploads");
        if (! _infoUploads.equals(_existingUploads)) {
          return new RoomOpenHelper.ValidationResult(false, "uploads(com.garnolin.android.data.entities.Upload).\n"
                  + " Expected:\n" + _infoUploads + "\n"
                  + " Found:\n" + _existingUploads);
        }
        // Ten columns and one foreign key. This is the only table whose expected columns carry
        // default values.
        final HashMap<String, TableInfo.Column> _columnsUploadHistory = new HashMap<String, TableInfo.Column>(10);
        _columnsUploadHistory.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUploadHistory.put("FileDataId", new TableInfo.Column("FileDataId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUploadHistory.put("AccountOwnerRefTag", new TableInfo.Column("AccountOwnerRefTag", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUploadHistory.put("UploadTS", new TableInfo.Column("UploadTS", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUploadHistory.put("GalleryUri", new TableInfo.Column("GalleryUri", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUploadHistory.put("WasAutoUpload", new TableInfo.Column("WasAutoUpload", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUploadHistory.put("ImageUri", new TableInfo.Column("ImageUri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The default is compared as the string "0" for MLStatus, MLRetries and MLDateUploaded. A
        // migration that added these columns without DEFAULT 0 would read back with no default and
        // fail this check.
        _columnsUploadHistory.put("MLStatus", new TableInfo.Column("MLStatus", "INTEGER", false, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsUploadHistory.put("MLRetries", new TableInfo.Column("MLRetries", "INTEGER", false, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsUploadHistory.put("MLDateUploaded", new TableInfo.Column("MLDateUploaded", "INTEGER", false, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUploadHistory = new HashSet<TableInfo.ForeignKey>(1);
        // The expected foreign key: FileDataId referencing file_data._id, with NO ACTION on update
        // and on delete, the same as the FOREIGN KEY clause in the CREATE statement.
        _foreignKeysUploadHistory.add(new TableInfo.ForeignKey("file_data", "NO ACTION", "NO ACTION", Arrays.asList("FileDataId"), Arrays.asList("_id")));
        final HashSet<TableInfo.Index> _indicesUploadHistory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUploadHistory = new TableInfo("upload_history", _columnsUploadHistory, _foreignKeysUploadHistory, _indicesUploadHistory);
        final TableInfo _existingUploadHistory = TableInfo.read(_db, "upload_history");
        if (! _infoUploadHistory.equals(_existingUploadHistory)) {
          return new RoomOpenHelper.ValidationResult(false, "upload_history(com.garnolin.android.data.entities.UploadHistoryItem).\n"
                  + " Expected:\n" + _infoUploadHistory + "\n"
                  + " Found:\n" + _existingUploadHistory);
        }
        // Five columns, all NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsUploadMatchHistory = new HashMap<String, TableInfo.Column>(5);
        _columnsUploadMatchHistory.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUploadMatchHistory.put("FileDataId", new TableInfo.Column("FileDataId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUploadMatchHistory.put("AccountOwnerRefTag", new TableInfo.Column("AccountOwnerRefTag", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUploadMatchHistory.put("MD5MatchTS", new TableInfo.Column("MD5MatchTS", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUploadMatchHistory.put("MD5MatchContext", new TableInfo.Column("MD5MatchContext", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUploadMatchHistory = new HashSet<TableInfo.ForeignKey>(1);
        // Same foreign key description as for upload_history.
        _foreignKeysUploadMatchHistory.add(new TableInfo.ForeignKey("file_data", "NO ACTION", "NO ACTION", Arrays.asList("FileDataId"), Arrays.asList("_id")));
        final HashSet<TableInfo.Index> _indicesUploadMatchHistory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUploadMatchHistory = new TableInfo("upload_match_history", _columnsUploadMatchHistory, _foreignKeysUploadMatchHistory, _indicesUploadMatchHistory);
        final TableInfo _existingUploadMatchHistory = TableInfo.read(_db, "upload_match_history");
        if (! _infoUploadMatchHistory.equals(_existingUploadMatchHistory)) {
          return new RoomOpenHelper.ValidationResult(false, "upload_match_history(com.garnolin.android.data.entities.UploadMatchHistoryItem).\n"
                  + " Expected:\n" + _infoUploadMatchHistory + "\n"
                  + " Found:\n" + _existingUploadMatchHistory);
        }
        // Eighteen columns, with an AUTOINCREMENT key.
        final HashMap<String, TableInfo.Column> _columnsUsers = new HashMap<String, TableInfo.Column>(18);
        // notNull is false with key position 1, for the same reason as ml_data: the key is
        // declared without NOT NULL.
        _columnsUsers.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("Uri", new TableInfo.Column("Uri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("WebUri", new TableInfo.Column("WebUri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("NickName", new TableInfo.Column("NickName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("Name", new TableInfo.Column("Name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("Plan", new TableInfo.Column("Plan", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("SecurityType", new TableInfo.Column("SecurityType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("ViewPassHint", new TableInfo.Column("ViewPassHint", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("RefTag", new TableInfo.Column("RefTag", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("CoverImage", new TableInfo.Column("CoverImage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("HighlightImage", new TableInfo.Column("HighlightImage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("UserProfileDisplayName", new TableInfo.Column("UserProfileDisplayName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("LocalFavorited", new TableInfo.Column("LocalFavorited", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("LocalPassword", new TableInfo.Column("LocalPassword", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("LocalMakeOffline", new TableInfo.Column("LocalMakeOffline", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("LocalIsOffline", new TableInfo.Column("LocalIsOffline", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("Email", new TableInfo.Column("Email", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("DefaultTemplateUri", new TableInfo.Column("DefaultTemplateUri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUsers = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUsers = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUsers = new TableInfo("users", _columnsUsers, _foreignKeysUsers, _indicesUsers);
        final TableInfo _existingUsers = TableInfo.read(_db, "users");
        if (! _infoUsers.equals(_existingUsers)) {
          return new RoomOpenHelper.ValidationResult(false, "users(com.garnolin.android.data.entities.User).\n"
                  + " Expected:\n" + _infoUsers + "\n"
                  + " Found:\n" + _existingUsers);
        }
        // Reached only when all fourteen tables checked above match their expected descriptions.
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "56ea9292fe7d488acd7f8b50d08ea39f", "ef71d766bfc9e86a7f2841b2cd64e375");
    // The configuration carries only the context, the database name from Room's configuration and
    // the RoomOpenHelper callback. The factory in that configuration decides which helper
    // implementation opens the file, and a null name gives an in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory builds the helper from this configuration, and the base class keeps the returned
    // helper for all later access.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // The invalidation tracker notifies observers registered on these tables after writes to them.
  // Each name must equal a created table name exactly. There are no FTS shadow tables and no
  // views, so both maps are empty.
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Fourteen tables are tracked, the same set that dropAllTables drops and onValidateSchema
    // checks.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "albums","albumimages","auto_upload_stats","file_data","folders","images","ml_data","nodes","photostreamimages","removals","uploads","upload_history","upload_match_history","users");
  }

  // Deletes every row from the entity tables and from stories in one transaction, and keeps the
  // tables and room_master_table. assertNotMainThread fails on the main thread unless the database
  // allows main-thread queries.
  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    // The writable database may open the file here, which runs the create, migrate or open steps
    // above first if that has not happened yet.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The transaction is started through the base class rather than on _db directly, so Room's
      // bookkeeping, including bringing the tracker's triggers up to date, happens before the
      // deletes.
      super.beginTransaction();
      // foreign_keys is on, and file_data is emptied before upload_history and
      // upload_match_history, which reference it. Checked at once, deleting the file_data row with
      // _id 5 while an upload_history row still had FileDataId 5 would fail. Deferred, the check
      // runs at commit, when the child tables are already empty.
      _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      _db.execSQL("DELETE FROM `albums`");
      _db.execSQL("DELETE FROM `albumimages`");
      _db.execSQL("DELETE FROM `auto_upload_stats`");
      // This parent table is deleted before its two child tables; the deferral set above is what
      // allows this order.
      _db.execSQL("DELETE FROM `file_data`");
      _db.execSQL("DELETE FROM `folders`");
      _db.execSQL("DELETE FROM `images`");
      _db.execSQL("DELETE FROM `ml_data`");
      _db.execSQL("DELETE FROM `nodes`");
      _db.execSQL("DELETE FROM `photostreamimages`");
      _db.execSQL("DELETE FROM `removals`");
      // stories is cleared as well, although it is not an entity table, so a full wipe leaves no
      // story rows.
      _db.execSQL("DELETE FROM `stories`");
      _db.execSQL("DELETE FROM `uploads`");
      _db.execSQL("DELETE FROM `upload_history`");
      _db.execSQL("DELETE FROM `upload_match_history`");
      _db.execSQL("DELETE FROM `users`");
      // Without this mark, endTransaction rolls back every DELETE. An exception from any DELETE
      // skips this line, so a failure leaves every table as it was.
      super.setTransactionSuccessful();
    } finally {
      // endTransaction runs in finally so the transaction is always closed. The checkpoint and
      // VACUUM below then run whether the deletes were committed or rolled back.
      super.endTransaction();
      // A full WAL checkpoint copies committed changes into the main database file. The cursor is
      // closed straight away because only the side effect is wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so it runs only when the caller has not
      // wrapped this call in an outer transaction. VACUUM then rebuilds the file and releases the
      // space the deletes freed.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Maps each DAO interface to the converter classes its implementation needs. The base class uses
  // this map to check that the builder supplied those converters. Only the two DAOs served by the
  // getters below are listed.
  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(MLImageDAO.class, MLImageDAO_Impl.getRequiredConverters());
    _typeConvertersMap.put(UserDAO.class, UserDAO_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  // None of the auto-migrations needs a spec class, so the returned set is empty.
  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  // One step per version from 18 to 24, ending at the version passed to the delegate. A file at
  // version 20 runs the 20→21, 21→22, 22→23 and 23→24 steps in that order. None of the six takes
  // anything from autoMigrationSpecsMap. Room combines these with any migrations given to the
  // builder.
  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    return Arrays.asList(new SmugDatabase_AutoMigration_18_19_Impl(),
        new SmugDatabase_AutoMigration_19_20_Impl(),
        new SmugDatabase_AutoMigration_20_21_Impl(),
        new SmugDatabase_AutoMigration_21_22_Impl(),
        new SmugDatabase_AutoMigration_22_23_Impl(),
        new SmugDatabase_AutoMigration_23_24_Impl());
  }

  // Double-checked locking. After the first call, the unlocked read returns the cached DAO without
  // taking the lock. When two threads make the first call together, the lock on this (shared with
  // userDAO) lets only one build the instance, and the other finds it set when it checks again.
  @Override
  public MLImageDAO mlImageDAO() {
    if (_mLImageDAO != null) {
      return _mLImageDAO;
    } else {
      // The null check is repeated inside the lock because another thread may have created the DAO
      // between the first check and acquiring the lock.
      synchronized(this) {
        if(_mLImageDAO == null) {
          _mLImageDAO = new MLImageDAO_Impl(this);
        }
        // Returned from inside the lock, so a caller never gets null, even if it was the thread
        // that waited.
        return _mLImageDAO;
      }
    }
  }

  // Same double-checked pattern and shared lock as mlImageDAO, so both DAOs are created at most
  // once for each database instance.
  @Override
  public UserDAO userDAO() {
    if (_userDAO != null) {
      return _userDAO;
    } else {
      synchronized(this) {
        if(_userDAO == null) {
          _userDAO = new UserDAO_Impl(this);
        }
        return _userDAO;
      }
    }
  }
}
