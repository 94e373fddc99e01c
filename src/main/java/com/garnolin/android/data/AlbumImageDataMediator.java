package com.garnolin.android.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.garnolin.android.api.SmugNodeOperations;
import com.garnolin.android.utils.SmugLog;
import com.garnolin.api.APIResource;
import com.garnolin.api.APIUri;
import com.garnolin.api.resource.Resource;

import java.util.List;

import org.json.JSONObject;

/**
 * Album image access/update operations.
 */
public class AlbumImageDataMediator extends SMDataMediator {
    private static final AlbumImageDataMediator sInstance = new AlbumImageDataMediator();
    /**
     * Returned by getCompareColumns as the fields compared when matching references.
     */
    static final String[] COMPARE_COLUMNS = {"ImageUrlThumbnail",
            "ImageUrlDisplay",
            "ImageUrlCast", "ImageUrlOriginal",
            "WebUri", "Caption", "Collectable",
            "FileName", "Format", "Hidden",
            "Movable", "OriginalWidth",
            "OriginalHeight", "Keywords",
            "Title", "Duration", "VideoUrl",
            "VideoSMIL", "SequenceInParent",
            "Latitude", "Longitude", "CanBuy",
            "HasRaw"

    };
    /**
     * Columns stored in the albumimages table rather than images. updateProperty and
     * removeProperty use this list to choose the table.
     */
    static final String[] COMPARE_ALBUMIMAGE_COLUMNS = {"Movable",
                "SequenceInParent"};

    /**
     * Must list the albumimages table columns in table order. Its length is the offset at which
     * image columns begin in joined cursor rows.
     */
    public static String[] ALBUMIMAGE_COLUMNS = {"_id", "Uri", "Movable",
            "SequenceInParent", "AlbumId",
            "ImageUri"};


    protected AlbumImageDataMediator() {

    }

    public static AlbumImageDataMediator getInstance() {
        return sInstance;
    }

    /**
     * Convert an image <Resource> to a DataMediator reference.
     * 
     * @param resource image type <Resource> (e.g. image.getAlbumImages).
     * 
     * @return resource reference.
     */
    @Override
    public SmugResourceReference convertResourceToReference(Resource resource) {
        SmugResourceReference ref = null;

        if (resource.getResourceType() == Resource.Type.AlbumImage) {

            // Image fields are filled in by the image mediator, then the album image fields below
            // are laid over them.
            ref = ImageDataMediator.getInstance().convertResourceToReference(resource);
            if (ref == null) {
                return null;
            }
            // find "isProcessing" status before modifying the ref
            String processingPostfix = (ImageDataMediator.isProcessing(ref) ? "-Processing" : "");

            JSONObject json = ((APIResource)resource).getDataJson();
            // A processing image gets a Uri ending in "-Processing", so it differs from the same
            // image once processing finishes. getAlbumImageURI removes the suffix again.
            ref.putString("Uri", json.optString("Uri", null)
                    + processingPostfix);
            ref.putBoolean("Movable",
                    json.optBoolean("Movable", false));
            // -1 marks the reference as not yet attached to an album.
            ref.putInt("AlbumId", -1); /* Initialize to -1 never parent */
        } else {
            // Only AlbumImage resources are accepted; any other type throws.
            throw new IllegalArgumentException(
                    "AlbumImageDataMediator convertResourceToReference requires AlbumImage resource type");
        }

        return ref;
    }

    /**
     * Convenience method: get an image's <Resource> object, letting the mediator decide if it needs
     * to be updated from the server.
     * 
     * @param uri image path
     * 
     * @return image <Resource> object.
     * 
     * @throws SmugErrorException
     */
    public Resource getAlbumImage(SmugAccount account, APIUri uri) throws SmugErrorException {
        return getAlbumImage(account, uri, false);
    }

    /**
     * Get an image's <Resource> object.
     * 
     * @param uri image path
     * @param forceUpdateFromServer if true, force a check with the server even if we have a
     *            recently cached value available.
     * 
     * @return image <Resource> object.
     * 
     * @throws SmugErrorException
     */
    public Resource getAlbumImage(SmugAccount account, APIUri uri, boolean forceUpdateFromServer)
            throws SmugErrorException {
        return getResourceOfType(account, Resource.Type.AlbumImage, uri, forceUpdateFromServer);
    }

    /**
     * Convenience method: get all images in an album as <Resource> objects, letting the mediator
     * decide if they need to be updated from the server.
     * 
     * @param parentUri album path of children
     * 
     * @return array of image <Resource> objects.
     * 
     * @throws SmugErrorException
     */
    public Resource[] getAlbumImages(SmugAccount account, APIUri parentUri)
            throws SmugErrorException {
        return getAlbumImages(account, parentUri, false);
    }

    /**
     * Get all images in an album as <Resource> objects.
     * 
     * @param parentUri album path of children
     * @param forceUpdateFromServer if true, force a check with the server even if we have a
     *            recently cached value available.
     * 
     * @return array of image <Resource> objects.
     * 
     * @throws SmugErrorException
     */
    public Resource[] getAlbumImages(SmugAccount account, APIUri parentUri,
            boolean forceUpdateFromServer) throws SmugErrorException {
        return getResourcesOfType(account, Resource.Type.AlbumImage, parentUri,
                forceUpdateFromServer);
    }

    public static SmugResourceReference getAlbumImageRef(int id) {
        // Queried with qLimit true, so at most one row is requested.
        List<SmugResourceReference> refs = getAlbumImageRefs("albumimages._id = " + id,
                null, true);

        if (refs.size() == 1) {
            return refs.get(0);
        } else if (refs.size() > 1) {
            // Several matches are logged as fatal, but the first one is still returned.
            SmugLog.logFatal("Error getImageRef returned " + refs.size() + " results for " + id);
            return refs.get(0);
        } else {
            return null;
        }
    }

    public static SmugResourceReference getAlbumImageRef(String uri) {
        List<SmugResourceReference> refs = getAlbumImageRefs("albumimages.Uri = '" + escapeSql(uri)
                + "'", null, true);

        if (refs.size() == 1) {
            return refs.get(0);
        } else if (refs.size() > 1) {
            SmugLog.logFatal("Error getImageRef returned " + refs.size() + " results for " + uri);
            return refs.get(0);
        } else {
            return null;
        }

    }

    public static List<SmugResourceReference> getAlbumImageRefs(int albumId) {
        return getAlbumImageRefs("albumimages.AlbumId = " + albumId, "albumimages.SequenceInParent");
    }

    public static int countAlbumImageRefs(int albumId) {
        return countAlbumImageRefs("albumimages.AlbumId = " + albumId);
    }


    public static List<SmugResourceReference> getAlbumImageRefsForImageUri(String imageUri) {
        return getAlbumImageRefs("images.ImageUri = '"
                + escapeSql(imageUri) + "'", "albumimages.SequenceInParent");
    }

    public static List<SmugResourceReference> getLeastAccessedLightboxImagesInCache() {
        // Ascending LocalLastAccessed puts the least recently accessed gallery-cached images
        // first.
        return getAlbumImageRefs("images.LocalCachedGallery = 1",
                "images.LocalLastAccessed");
    }

    public static List<SmugResourceReference> getCachedImages() {
        return getAlbumImageRefs("images.LocalCachedGallery = 1 OR images.LocalCachedThumbnail = 1",
                "images.LocalLastAccessed");
    }

    public static List<SmugResourceReference> getUsersCachedImages(String nickname) {
        return getAlbumImageRefs("(images.LocalCachedGallery = 1 OR images.LocalCachedThumbnail = 1)"
                + " AND images.NickName = '" + escapeSql(nickname) + "'",
                "images.LocalLastAccessed");
    }


    public static List<SmugResourceReference> getOfflinedImages() {
        return getAlbumImageRefs("images.LocalOfflinedGallery = 1 OR images.LocalOfflinedThumbnail = 1 OR images.LocalOfflinedVideo = 1",
                "images.LocalLastAccessed");
    }

    public static List<SmugResourceReference> getUsersOfflinedImages(String nickname) {
        return getAlbumImageRefs("(images.LocalOfflinedGallery = 1 OR images.LocalOfflinedThumbnail = 1 OR images.LocalOfflinedVideo = 1)"
                + " AND images.NickName = '" + escapeSql(nickname) + "'",
                "images.LocalLastAccessed");
    }

    /**
     * Double single quotes so the value can be used inside a quoted SQL string literal.
     */
    private static String escapeSql(String value) {
        // Doubles single quotes, so "it's" becomes "it''s". Null is passed through unchanged.
        return value == null ? null : value.replace("'", "''");
    }


    /*************************************************************************************************
     * Local list operations.
     *************************************************************************************************/

    /**
     * Return the columns to compare when matching resource references.
     */
    @Override
    public String[] getCompareColumns() {
        return COMPARE_COLUMNS;
    }


    /**
     * Relies on "select *" over albumimages joined to images: the albumimages columns come first,
     * in ALBUMIMAGE_COLUMNS order, and the image columns start at index ALBUMIMAGE_COLUMNS.length
     * (6). Adding or reordering albumimages columns shifts every index used here.
     */
    private static SmugResourceReference resourceReferenceFromCursor(Cursor cursor) {
        // Get columns we know about.
        int id = cursor.getInt(0);

        // Set image reference fields
        SmugResourceReference anAlbumImage = ImageDataMediator.resourceReferenceFromCursor(cursor, ALBUMIMAGE_COLUMNS.length);
        // The id from the albumimages row replaces whatever id the image mediator set, so the
        // reference identifies the album image row.
        anAlbumImage.setId(id);
        anAlbumImage.setType(Resource.Type.AlbumImage);
        anAlbumImage.putString("Uri", cursor.getString(1));
        anAlbumImage
                .putBoolean("Movable", cursor.getLong(2) == 1 ? true : false);
        anAlbumImage.putInt("SequenceInParent", (int) cursor.getLong(3));
        anAlbumImage.putInt("AlbumId", (int) cursor.getLong(4));
        return anAlbumImage;
    }

    /**
     * Count album image references.
     * 
     * @param where database query's WHERE clause (e.g. field1 = value1 AND field2 = value2)
     * 
     * @return number of matching rows, or 0 on error.
     */
    public static int countAlbumImageRefs(String where) {
        // The where clause is inserted as is, so callers must escape any string values they embed.
        // On any failure this logs and returns 0, which cannot be told apart from an empty match.
        String query = "select count(*) from albumimages where " + where;
        Cursor cursor = null;
        try {
            cursor = getDbInstance().query(query);
            // count(*) always yields exactly one row, so moving to the first row is enough.
            cursor.moveToFirst();
            return cursor.getInt(0);
        } catch (Throwable e) {
            SmugLog.log(e);
            return 0;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }



    public static List<SmugResourceReference> getAlbumImageRefs(String where, String orderBy) {
        return getAlbumImageRefs(where, orderBy, false);
    }

    /**
     * Query for image references.
     * 
     * @param where database query's WHERE clause (e.g. field1 = value1 AND field2 = value2)
     * 
     * @param qLimit Only return 1 result
     * @return list of resource references.
     */
    public static List<SmugResourceReference> getAlbumImageRefs(String where, String orderBy, boolean qLimit) {
        // Where and orderBy are inserted as raw SQL. Rows without a matching images row are
        // dropped by the inner join.
        String query = "select * from albumimages inner join images on albumimages.ImageUri = images.ImageUri where " + where;
        if (orderBy != null) {
            query += " order by " + orderBy;
        }
        if (qLimit) {
            // Caps the result at one row. The getAlbumImageRef lookups pass true here.
            query += " LIMIT 1";
        }

        return getResourceRefsFromDb(query, null, new SingleResourceRefFromCursor() {
            @Override
            public SmugResourceReference constructResourceRef(Cursor cursor) {
                return resourceReferenceFromCursor(cursor);
            }
        });
    }

    /**
     * Add a single resource reference.
     * 
     * @param resource resource reference.
     */
    @Override
    public void addReference(SmugResourceReference resource) {
        addAlbumImageRef(resource);
    }

    @Override
    public void addReferences(List<SmugResourceReference> resources) {
        addAlbumImageRefs(resources);
    }

    /**
     * Add multiple resource references.
     * 
     * @param images list of resource references.
     */
    public static void addAlbumImageRefs(List<SmugResourceReference> images) {

        writeResourceRefsToDb("addAlbumImageRefs", images, new SingleResourceRefInserter() {
            @Override
            public int addSingleRef(SupportSQLiteDatabase db,
                    SmugResourceReference resourceReference) {
                return addAlbumImageRef(db, resourceReference);
            }
        });
    }

    /**
     * Add a single resource reference.
     * 
     * @param image resource reference.
     */
    public static int addAlbumImageRef(SmugResourceReference image) {
        return writeResourceRefToDb("addAlbumImageRef", image, new SingleResourceRefInserter() {
            @Override
            public int addSingleRef(SupportSQLiteDatabase db,
                    SmugResourceReference resourceReference) {
                return addAlbumImageRef(db, resourceReference);
            }
        });
    }

    private static int addAlbumImageRef(SupportSQLiteDatabase db,
            SmugResourceReference image) {
        ContentValues values = new ContentValues();
        values.put("Uri", image.getString("Uri"));
        values.put("Movable", image.getBoolean("Movable"));
        values.put("SequenceInParent",
                image.getInt("SequenceInParent"));
        values.put("ImageUri", image.getString("ImageUri"));
        values.put("AlbumId", image.getInt("AlbumId"));

        try {
            // The image row is written first so the albumimages-to-images inner join can find it.
            // A constraint failure means the image already exists, and the album image row is
            // still inserted.
            ImageDataMediator.addImageRef(db, image);
        } catch (SQLiteConstraintException e) {
            // image is already stored
        }

        // Insert returns -1 on error, so the
        // reference's id becomes -1 in that case. The long row id is narrowed to int.
        long key = db.insert("albumimages", SQLiteDatabase.CONFLICT_NONE, values);
        image.setId((int)key);

        return image.getId();
    }

    /**
     * Remove a single resource reference.
     * 
     * @param resource resource reference.
     */
    @Override
    public void removeReference(SmugResourceReference resource) {
        removeAlbumImageRef(resource);
    }

    /**
     * Remove all album image references for the given album.
     * 
     * @param albumId _id of album.
     */
    public static void removeAlbumImageRefs(int albumId) {

        try {
            // Errors are logged, not thrown, so a failed delete leaves the rows in place without
            // notice.
            deleteResourceRefsFromDb("removeImageRefs", "albumimages", "AlbumId = "
                    + albumId, null);
        } catch (Throwable e) {
            SmugLog.log(e);
        }
    }

    /**
     * Remove a single resource reference.
     * 
     * @param image resource reference.
     */
    public static void removeAlbumImageRef(SmugResourceReference image) {
        try {
            // Matches on both _id and Uri. A missing Uri becomes the text "null" through
            // String.valueOf, so no row would match.
            deleteResourceRefsFromDb("removeImageRef", "albumimages", idColumnWhereClause(image.getId()) + " AND Uri = '" + escapeSql(String.valueOf(image.get("Uri")))  + "'", null);
        } catch (Throwable e) {
            SmugLog.log(e);
        }
    }


    /**
     * Remove all album image and image references of the given user.
     * 
     * @param nickname user's nickname.
     */
    public static void removeUserImageRefs(String nickname) {
        // Deletes the albumimages rows before the image rows, because the subquery needs the
        // images join to find the user's rows by NickName. Removing images first would leave their
        // album image rows behind.
        String query = "delete from albumimages where _id in (select _id from albumimages inner join images on albumimages.ImageUri = images.ImageUri where images.NickName = '" + escapeSql(nickname) + "')";
        try {
            deleteFromDb(query);
            ImageDataMediator.removeUserImageRefs(nickname);

        } catch (Throwable e) {
            SmugLog.log(e);
        }
    }

    /**
     * Set an image's property, in the album images table for album image columns and through
     * the image mediator otherwise.
     * 
     * @param ref resource reference.
     * @param property property key.
     * @param propertyValue new value for property.
     */
    @Override
    public void updateProperty(SmugResourceReference ref, String property, Object propertyValue) {
        // determine if the property is an album image property or image property, and then call
        // either our properties update or imagemediator's properties update
        for (String compareAlbumImageColumn : COMPARE_ALBUMIMAGE_COLUMNS) {
            // Only Movable and SequenceInParent live in albumimages; every other property is
            // routed to the images table. A new album-specific column has to be added to
            // COMPARE_ALBUMIMAGE_COLUMNS or its updates go to the wrong table.
            if (property.equals(compareAlbumImageColumn)) {
                // property found, so update in albumimages
                updateProperty("albumimages", ref, property, propertyValue);
                return;
            }
        }
        // if we got here, we can assume we're an image property
        ImageDataMediator.getInstance().updateProperty(ref, property, propertyValue);
    }


    /**
     * Remove a property, in the album images table for album image columns and through the
     * image mediator otherwise.
     * 
     * @param ref resource reference.
     * @param property property key.
     */
    @Override
    public void removeProperty(SmugResourceReference ref, String property) {
        for (String compareAlbumImageColumn : COMPARE_ALBUMIMAGE_COLUMNS) {
            // Uses the same routing rule as updateProperty, so the two must stay in step.
            if (property.equals(compareAlbumImageColumn)) {
                // property found, so remove in albumimages
                removeProperty("albumimages", ref, property);
                return;
            }
        }
        // if we got here, we can assume we're an image property
        ImageDataMediator.getInstance().removeProperty(ref, property);
    }

    public static String getAlbumImageURI(SmugResourceReference image) {
        String uri = image.getString("Uri");
        if (uri.endsWith(ImageDataMediator.APPEND_PROCESSING)) {
            // Strips the "-Processing" suffix added in convertResourceToReference, so
            // "abc-Processing" becomes "abc". Other URIs go through
            // SmugNodeOperations.trimURI instead.
            return uri.substring(0, uri.length() - ImageDataMediator.APPEND_PROCESSING.length());
        } else {
            return SmugNodeOperations.trimURI(uri);
        }
    }

}
