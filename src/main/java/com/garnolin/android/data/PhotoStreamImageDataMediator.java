/*
 * Keeps a user's photo stream entries in the photostreamimages table through the SMDataMediator
 * base writers. Single and batch adds both pass through addPhotoStreamImageRef, which writes
 * ImageUri, NickName, SequenceInParent and ImageAlbum with replace on conflict. Property updates
 * always change the reference. They reach the table only for the columns named in COMPARE_COLUMNS,
 * matched by the reference's ImageUri. Errors in updates and removals are logged rather than
 * thrown.
 */
package com.garnolin.android.data;

import android.content.ContentValues;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.garnolin.android.utils.SmugLog;

import java.util.List;

/**
 * Local store of a user's photo stream (the photostreamimages table): which images it holds, in
 * what order, and the album each came from. Image details stay in the images table.
 */
public class PhotoStreamImageDataMediator extends SMDataMediator {

    /**
     * One shared instance; the constructor is protected, so callers outside the class and its
     * subclasses go through getInstance.
     */
    private static final PhotoStreamImageDataMediator sInstance = new PhotoStreamImageDataMediator();

    /**
     * The same array also decides which properties updateProperty and removeProperty write to the
     * table.
     */
    static final String[] COMPARE_COLUMNS = new String[]{"SequenceInParent", "ImageAlbum"};

    public static PhotoStreamImageDataMediator getInstance() {
        return sInstance;
    }

    protected PhotoStreamImageDataMediator() {
    }

    @Override
    public String[] getCompareColumns() {
        return COMPARE_COLUMNS;
    }

    @Override
    public void addReference(SmugResourceReference ref) {
        // The single add and the batch add share the same row writer, so both store the same four
        // columns.
        writeResourceRefToDb("addPhotoStreamImageRef", ref, new SingleResourceRefInserter() {
            @Override
            public int addSingleRef(SupportSQLiteDatabase db, SmugResourceReference image) {
                return addPhotoStreamImageRef(db, image);
            }
        });
    }

    @Override
    public void addReferences(List<SmugResourceReference> refs) {
        writeResourceRefsToDb("addPhotoStreamImageRefs", refs, new SingleResourceRefInserter() {
            @Override
            public int addSingleRef(SupportSQLiteDatabase db, SmugResourceReference image) {
                return addPhotoStreamImageRef(db, image);
            }
        });
    }

    /**
     * Stores (or replaces, keyed by ImageUri) the image's place in the stream.
     */
    private static int addPhotoStreamImageRef(SupportSQLiteDatabase db, SmugResourceReference image) {
        ContentValues values = new ContentValues();
        values.put("ImageUri", image.getString("ImageUri"));
        values.put("NickName", image.getString("NickName"));
        values.put("SequenceInParent", image.getInt("SequenceInParent"));
        values.put("ImageAlbum", image.getString("ImageAlbum"));
        // CONFLICT_REPLACE overwrites a conflicting row instead of failing, so writing the same
        // image again updates its place and album.
        return (int) db.insert("photostreamimages", android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE, values);
    }

    @Override
    public void removeReference(SmugResourceReference ref) {
        // Deletes every stream row with this ImageUri, whatever its NickName.
        deleteResourceRefsFromDb("removePhotoStreamImageRef", "photostreamimages", "ImageUri = ?",
                new String[]{ref.getString("ImageUri")});
    }

    /**
     * Only the stream's own columns (COMPARE_COLUMNS) are stored here; other properties change
     * the reference alone.
     */
    @Override
    public void updateProperty(SmugResourceReference ref, String propertyName, Object value) {
        try {
            ContentValues values = new ContentValues();
            // Only Integer and String values are accepted. The reference and the values are set
            // together, so both carry the same value.
            if (value instanceof Integer) {
                ref.putInt(propertyName, (Integer) value);
                values.put(propertyName, (Integer) value);
            } else if (value instanceof String) {
                ref.putString(propertyName, (String) value);
                values.put(propertyName, (String) value);
            } else if (value == null) {
                // A null value counts as a removal: the property is dropped from the reference
                // and, for a stream column, set to NULL in the table.
                removeProperty(ref, propertyName);
                return;
            } else {
                // A value of any other type is logged and changes neither the reference nor the
                // table.
                SmugLog.log("Error - update property passed unknown type: " + value.getClass().getName());
                return;
            }
            // Example: SequenceInParent is written to the row with this ImageUri, while a title
            // change stays on the reference only.
            if (isStreamColumn(propertyName)) {
                updateResourceRefData("updateProperty", "photostreamimages", values, "ImageUri = ?",
                        new String[]{ref.getString("ImageUri")});
            }
        } catch (Throwable t) {
            // The reference is changed before the table write, so a failing write leaves the
            // reference updated while the row is not.
            SmugLog.log(t);
        }
    }

    @Override
    public void removeProperty(SmugResourceReference ref, String propertyName) {
        try {
            ref.remove(propertyName);
            if (isStreamColumn(propertyName)) {
                ContentValues values = new ContentValues();
                values.putNull(propertyName);
                updateResourceRefData("removeProperty", "photostreamimages", values, "ImageUri = ?",
                        new String[]{ref.getString("ImageUri")});
            }
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    /**
     * Matching is exact and case-sensitive against COMPARE_COLUMNS.
     */
    private static boolean isStreamColumn(String propertyName) {
        for (String column : COMPARE_COLUMNS) {
            if (column.equals(propertyName)) return true;
        }
        return false;
    }
}
