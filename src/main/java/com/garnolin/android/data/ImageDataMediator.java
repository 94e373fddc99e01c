/*
 * Maps image and video resources between parsed API JSON, an in-memory SmugResourceReference and
 * rows of the local "images" table, which tracks per-image caching and offline state.
 * convertResourceToReference flattens the JSON, picks thumbnail, display, cast, original and video
 * URLs for the current screen, and sets local state to its defaults. addImageRef and
 * resourceReferenceFromCursor write and read the same columns, so SELECT_COLUMNS and the cursor
 * reader must stay in the same order. The update helpers change one or two columns in the table
 * and the same keys on the passed reference together, matching rows by ImageUri. ImageUri can
 * carry the APPEND_PROCESSING suffix, so isProcessing, getImageURI and getImageKey strip or test
 * it before using the URI.
 */
package com.garnolin.android.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.DisplayMetrics;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.garnolin.android.storage.SmugImageUrlSize;
import com.garnolin.android.utils.SmugDisplayUtils;
import com.garnolin.android.utils.SmugLog;
import com.garnolin.api.APIResource;
import com.garnolin.api.APIUri;
import com.garnolin.api.resource.Resource;

import java.net.URI;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Single shared mediator, reached through getInstance, whose instance methods are overrides used
 * through the SMDataMediator base while most table work is done by static helpers.
 */
public class ImageDataMediator extends SMDataMediator {

    // What we append to the ImageUri to denote that the image is still processing
    public static final String APPEND_PROCESSING = "-Processing";

    /**
     * Stored for Latitude and Longitude when the JSON lacks them, so a freshly converted reference
     * holds 0.0 rather than null; only rows read back with a NULL Latitude get null and
     * LatitudeNotSet.
     */
    private static final double DEFAULT_LAT_LONG_VAL = 0.0;

    /**
     * Created eagerly when the class loads; the constructor is protected, so code outside the
     * package and its subclasses gets the mediator through getInstance.
     */
    private static final ImageDataMediator sInstance = new ImageDataMediator();

    /**
     * Server-derived fields handed to the base class through getCompareColumns; ImageUri,
     * NickName, the Local* cache flags and sizes, the retry counters and both DateTime fields are
     * left out.
     */
    static final String[] COMPARE_COLUMNS = {
            "ImageUrlThumbnail",
            "ImageUrlDisplay",
            "ImageUrlCast",
            "ImageUrlOriginal",
            "WebUri",
            "Caption",
            "Collectable",
            "FileName",
            "Format",
            "Hidden",
            "OriginalWidth",
            "OriginalHeight",
            "Keywords",
            "Title",
            "Duration",
            "VideoUrl",
            "VideoSMIL",
            "Latitude",
            "Longitude",
            "CanBuy",
            "ImageKey",
            "HasRaw"
    };

    /**
     * All 37 columns read from "images", in exactly the order resourceReferenceFromCursor consumes
     * them by index; adding, removing or moving an entry here needs the same change there, or
     * every later field is read from the wrong column.
     */
    static final String[] SELECT_COLUMNS = {
            "ImageUri",
            "ImageUrlThumbnail",
            "ImageUrlDisplay",
            "ImageUrlCast",
            "ImageUrlOriginal",
            "WebUri",
            "Caption",
            "Collectable",
            "FileName",
            "Format",
            "Hidden",
            "OriginalWidth",
            "OriginalHeight",
            "Keywords",
            "Title",
            "Duration",
            "VideoUrl",
            "VideoSMIL",
            "LocalCachedThumbnail",
            "LocalCachedGallery",
            "LocalOfflinedThumbnail",
            "LocalOfflinedGallery",
            "LocalOfflinedVideo",
            "LocalThumbnailSize",
            "LocalGallerySize",
            "LocalVideoSize",
            "LocalLastAccessed",
            "NickName",
            "Latitude",
            "Longitude",
            "OfflineImageRetries",
            "OfflineVideoRetries",
            "CanBuy",
            "DateTimeOriginal",
            "DateTimeUploaded",
            "ImageKey",
            "HasRaw"
    };

    /**
     * Calls the base constructor only; sInstance is the instance that getInstance hands out.
     */
    protected ImageDataMediator() {
        super();
    }

    public static ImageDataMediator getInstance() {
        return sInstance;
    }

    @Override
    public SmugResourceReference convertResourceToReference(Resource resource) {
        Resource.Type type = resource.getResourceType();
        if (type != Resource.Type.AlbumImage && type != Resource.Type.Image
                && type != Resource.Type.BioImage && type != Resource.Type.Asset) {
            throw new IllegalArgumentException("ImageDataMediator convertResourceToReference requires " +
                "Image or Asset resource type");
        }
        // The cast to APIResource assumes every accepted resource is one; getDataJson supplies the
        // object that all the following opt and get calls read.
        JSONObject data = ((APIResource)resource).getDataJson();
        SmugResourceReference ref = super.convertResourceToReference(resource);
        // A missing Processing key counts as false, so ImageUri gets no suffix.
        boolean processing = data.optBoolean("Processing", false);
        String appendProcessingValue = "";
        if (processing) {
            appendProcessingValue = APPEND_PROCESSING;
        }
        // Example: Uri "/x/image/K1-0" with Processing true is stored as
        // "/x/image/K1-0-Processing", which getImageURI later strips back off.
        ref.putString("ImageUri", data.optString("Uri", null)+appendProcessingValue);
        ref.putString("WebUri", data.optString("WebUri", null));

        ref.putString("Caption", data.optString("Caption", null));
        ref.putBoolean("Collectable", data.optBoolean("Collectable", false));
        ref.putString("FileName", data.optString("FileName", null));
        ref.putString("Format", data.optString("Format", null));
        ref.putBoolean("Hidden", data.optBoolean("Hidden", false));
        ref.putInt("OriginalWidth", data.optInt("OriginalWidth", 0));
        ref.putInt("OriginalHeight", data.optInt("OriginalHeight", 0));
        ref.putString("Keywords", data.optString("Keywords", null));
        ref.putString("Title", data.optString("Title", null));
        // optDouble falls back to 0.0 when the key is missing or is not a number.
        ref.putDouble("Latitude", data.optDouble("Latitude", DEFAULT_LAT_LONG_VAL));
        ref.putDouble("Longitude", data.optDouble("Longitude", DEFAULT_LAT_LONG_VAL));
        ref.putBoolean("CanBuy", data.optBoolean("CanBuy", false));
        ref.putString("DateTimeOriginal", data.optString("DateTimeOriginal", null));
        ref.putString("DateTimeUploaded", data.optString("DateTimeUploaded", null));
        ref.putString("ImageKey", data.optString("ImageKey", null));
        // HasRaw is only written here, and only as true when ComponentFileTypes has a non-empty
        // RAW array; otherwise the key stays unset on this reference.
        JSONObject componentFileTypes = data.optJSONObject("ComponentFileTypes");
        if (componentFileTypes != null) {
            JSONArray rawArray = componentFileTypes.optJSONArray("RAW");
            if (rawArray != null && rawArray.length() > 0) {
                ref.putBoolean("HasRaw", true);
            }
        }

        // Default to not cached, not offlined, and unknown file size
        ref.putBoolean("LocalCachedThumbnail", false);
        // Freshly converted images start with no cached or offlined copies and zero sizes; the
        // updateImageCached, updateImageOffline and updateVideoOffline helpers change these later.
        ref.putBoolean("LocalOfflinedThumbnail", false);
        ref.putBoolean("LocalCachedGallery", false);
        ref.putBoolean("LocalOfflinedGallery", false);
        ref.putBoolean("LocalOfflinedVideo", false);
        ref.putInt("LocalThumbnailSize", 0);
        ref.putInt("LocalGallerySize", 0);
        ref.putInt("LocalVideoSize", 0);
        // Stamped with the conversion time, so a new reference counts as just accessed when the
        // cache lists sort by LocalLastAccessed.
        ref.putLong("LocalLastAccessed", System.currentTimeMillis());

        // Video duration and offline retry counters
        ref.putInt("Duration", 0);
        ref.putInt("OfflineImageRetries", 0);
        ref.putInt("OfflineVideoRetries", 0);

        // Extract some additional info from Uris
        try {
            // getJSONObject throws when Uris is missing; the catch at the end then logs it and the
            // reference is returned with only the fields already set above, so it has no image
            // URLs.
            JSONObject uris = data.getJSONObject("Uris");

            // For an album image the key is replaced by the underlying image's Uri, with the same
            // processing suffix, so album-image and image references share one ImageUri.
            if (type == Resource.Type.AlbumImage) {
                JSONObject image = uris.getJSONObject("Image");
                ref.putString("ImageUri", image.getString("Uri")+appendProcessingValue);
            }

            // store only the path of the album Uri
            JSONObject albumRef = uris.optJSONObject("ImageAlbum");
            if (albumRef != null) {
                // Keeps only the path component of the album Uri, dropping scheme, host and query,
                // and stores it under ImageAlbum.
                String albumUriStr = albumRef.getString("Uri");
                URI albumUri = new URI(albumUriStr);
                ref.putString("ImageAlbum", albumUri.getPath());
            }

            // The size table sits one level inside the ImageSizeDetails entry, hence the second
            // lookup of the same key; a missing level throws and skips all the URL fields below.
            JSONObject imageSizes = uris.getJSONObject("ImageSizeDetails");
            imageSizes = imageSizes.getJSONObject("ImageSizeDetails");

            ref.putString("ImageUrlThumbnail", getThumbnailUrl(imageSizes));
            ref.putString("ImageUrlDisplay", getDisplayUrl(imageSizes));
            ref.putString("ImageUrlCast", getCastUrl(imageSizes));
            ref.putString("ImageUrlOriginal", getOriginalUrl(imageSizes));

            // Privacy is copied only when the expanded Album object is present and its Privacy is
            // non-empty; optString returns an empty string for a missing key, so nothing is stored
            // then.
            JSONObject imageAlbumJson = uris.optJSONObject("ImageAlbum");
            if (imageAlbumJson != null) {
                JSONObject albumJson = imageAlbumJson.optJSONObject("Album");
                if (albumJson != null) {
                    String albumPrivacy = albumJson.optString("Privacy");
                    if (!albumPrivacy.isEmpty()) {
                        ref.putString("Privacy", albumPrivacy);
                    }
                }
            }
            // If it is a video, find the largest size available under the current target
            // size for the video
            if (isVideo(ref)) {
                // isVideo reads the Format already put on ref above, so this check depends on
                // Format being set before this block.
                int videoSize = SmugDisplayUtils.getVideoSize();

                JSONObject videoSizeObj = null;
                // Picks the largest size not above the target that also exists. Example: target
                // 1000 skips 1920 and 1280, then takes VideoSize960 if present, else VideoSize640,
                // else VideoSize320; a target below 320 selects nothing.
                if (videoSize >= 1920 && imageSizes.has("VideoSize1920")) {
                    videoSizeObj = imageSizes.getJSONObject("VideoSize1920");
                } else if (videoSize >= 1280 && imageSizes.has("VideoSize1280")) {
                    videoSizeObj = imageSizes.getJSONObject("VideoSize1280");
                } else if (videoSize >= 960 && imageSizes.has("VideoSize960")) {
                    videoSizeObj = imageSizes.getJSONObject("VideoSize960");
                } else if (videoSize >= 640 && imageSizes.has("VideoSize640")) {
                    videoSizeObj = imageSizes.getJSONObject("VideoSize640");
                } else if (videoSize >= 320 && imageSizes.has("VideoSize320")) {
                    videoSizeObj = imageSizes.getJSONObject("VideoSize320");
                }
                // VideoSMIL is stored independently of the chosen size, so a video can end up with
                // a SMIL URL, a direct URL, or both.
                if (imageSizes.has("VideoSMIL")) {
                    JSONObject smil = imageSizes.getJSONObject("VideoSMIL");
                    ref.putString("VideoSMIL", smil.getString("Url"));
                }
                if (videoSizeObj != null) {
                    ref.putString("VideoUrl", videoSizeObj.getString("Url"));
                    // Duration is floored to whole units, so 12.7 becomes 12; a size entry without
                    // Duration gives 0.
                    ref.putInt("Duration", (int) Math.floor(videoSizeObj.optDouble("Duration", 0.0)));
                } else if (!imageSizes.has("VideoSMIL")) {
                    // Logged only when neither a direct size nor a SMIL URL was found, since
                    // either one lets the video play.
                    SmugLog.log("Error: Unable to find video size "+videoSize+" for video "+data.toString(3));
                }
            }
        } catch (Throwable t) {
            // Any failure in the Uris section, including a malformed album URI, is logged and
            // swallowed, leaving the reference partly filled instead of failing the conversion.
            SmugLog.log(t);
        }
        return ref;
    }

    /**
     * Tries ImageSizeSmall, then ImageSizeThumb, then ImageSizeTiny, and returns null if none
     * exists or on any error; if a preferred entry exists but lacks Url, the result is null
     * without trying the smaller sizes.
     */
    String getThumbnailUrl(JSONObject imageSizes) {
        String ret = null;
        try {
            if (imageSizes.has("ImageSizeSmall")) {
                JSONObject features = imageSizes.getJSONObject("ImageSizeSmall");
                if (features.has("Url")) {
                    ret = features.getString("Url");
                }
            } else if (imageSizes.has("ImageSizeThumb")) {
                JSONObject features = imageSizes.getJSONObject("ImageSizeThumb");
                if (features.has("Url")) {
                    ret = features.getString("Url");
                }
            } else if (imageSizes.has("ImageSizeTiny")) {
                JSONObject features = imageSizes.getJSONObject("ImageSizeTiny");
                if (features.has("Url")) {
                    ret = features.getString("Url");
                }
            }
        } catch (Throwable t) {
            SmugLog.log(t);
        }
        return ret;
    }

    /**
     * Chooses the named size from the screen's longer and shorter pixel sides, so rotation does
     * not change the choice, then falls back to the size named by LargestImageSize if the chosen
     * one is absent.
     */
    String getDisplayUrl(JSONObject imageSizes) {
        String ret = null;
        try {
            DisplayMetrics dm = SmugDisplayUtils.getDisplayMetrics();
            // Examples: 1080x2340 gives max 2340 and X5Large; 3840x2160 gives 4K because its short
            // side exceeds 1440; 3200x1440 stays on X5Large; 5120x2880 gives 5K because its short
            // side exceeds 2160.
            int maxSize = Math.max(dm.widthPixels, dm.heightPixels);
            int minSize = Math.min(dm.widthPixels, dm.heightPixels);
            String imageSize = null;
            if (maxSize <= 800) {
                imageSize = "ImageSizeLarge";
            } else if (maxSize <= 1024) {
                imageSize = "ImageSizeXLarge";
            } else if (maxSize <= 1280) {
                imageSize = "ImageSizeX2Large";
            } else if (maxSize <= 1600) {
                imageSize = "ImageSizeX3Large";
            } else if (maxSize <= 2048) {
                imageSize = "ImageSizeX4Large";
            } else if (maxSize <= 2560) {
                imageSize = "ImageSizeX5Large";
            } else if (maxSize <= 3840) {
                if (minSize > 1440) {
                    imageSize = "ImageSize4K";
                } else {
                    imageSize = "ImageSizeX5Large";
                }
            } else if (maxSize <= 5120 && minSize <= 2160) {
                imageSize = "ImageSize4K";
            } else {
                imageSize = "ImageSize5K";
            }

            // The fallback is only taken when the chosen size is missing entirely; if it exists
            // without a Url, null is returned.
            if (imageSizes.has(imageSize)) {
                JSONObject features = imageSizes.getJSONObject(imageSize);
                if (features.has("Url")) {
                    ret = features.getString("Url");
                }
            } else if (imageSizes.has("LargestImageSize")) {
                // Fall back to the largest size available.
                SmugLog.log("ImageDataMediator - getDisplayUrl: Falling back to the largest size");
                // LargestImageSize holds the name of another key in the same table, which is then
                // looked up for its Url.
                String maxSizeName = imageSizes.getString("LargestImageSize");
                if (imageSizes.has(maxSizeName)) {
                    ret = imageSizes.getJSONObject(maxSizeName).getString("Url");
                }
            }
        } catch (Throwable t) {
            SmugLog.log(t);
        }

        return ret;
    }

    /**
     * Cast images use X4Large when present, otherwise the largest size named in the table, and
     * null if neither resolves.
     */
    String getCastUrl(JSONObject imageSizes) {
        String ret = null;
        try {
            if (imageSizes.has("ImageSizeX4Large")) {
                JSONObject features = imageSizes.getJSONObject("ImageSizeX4Large");
                if (features.has("Url")) {
                    ret = features.getString("Url");
                }
            } else if (imageSizes.has("LargestImageSize")) {
                // Fall back to the largest size available
                String maxSizeName = imageSizes.getString("LargestImageSize");
                if (imageSizes.has(maxSizeName)) {
                    ret = imageSizes.getJSONObject(maxSizeName).getString("Url");
                }
            }
        } catch (Throwable t) {
            SmugLog.log(t);
        }

        return ret;
    }

    /**
     * Returns the original-size URL, or null when the table has no ImageSizeOriginal entry, it has
     * no Url, or reading fails.
     */
    String getOriginalUrl(JSONObject imageSizes) {
        String ret = null;
        try {
            if (imageSizes.has("ImageSizeOriginal")) {
                JSONObject features = imageSizes.getJSONObject("ImageSizeOriginal");
                if (features.has("Url")) {
                    ret = features.getString("Url");
                }
            }
        } catch (Throwable t) {
            SmugLog.log(t);
        }
        return ret;
    }

    /**
     * Fetches an image and its metadata
     * @param account
     * @param imageUri
     * @return the image resource
     * @throws com.garnolin.android.data.SmugErrorException
     */
    public Resource getImage(SmugAccount account, APIUri imageUri) throws SmugErrorException {
        return getImage(account, imageUri, false);
    }

    /**
     * Fetches an image and its metadata
     * @param account
     * @param imageUri
     * @param forceRefresh Should the image be forced to refresh
     * @return the image resource
     * @throws com.garnolin.android.data.SmugErrorException
     */
    public Resource getImage(SmugAccount account, APIUri imageUri, boolean forceRefresh) throws SmugErrorException {
        return getResourceOfType(account, Resource.Type.Image, imageUri, forceRefresh);
    }

    /**
     * Gets a list of Images from the given album
     * @param account
     * @param parentAlbumUri
     * @return Image[]
     * @throws com.garnolin.android.data.SmugErrorException
     */
    public Resource[] getImages(SmugAccount account, APIUri parentAlbumUri) throws SmugErrorException {
        return getImages(account, parentAlbumUri, false);
    }

    /**
     * Gets a list of Images from the given album
     * @param account
     * @param parentAlbumUri
     * @param forceRefresh Should the images be forced to refresh
     * @return Image[]
     * @throws com.garnolin.android.data.SmugErrorException
     */
    public Resource[] getImages(SmugAccount account, APIUri parentAlbumUri, boolean forceRefresh) throws SmugErrorException {
        return getResourcesOfType(account, Resource.Type.Image, parentAlbumUri, forceRefresh);
    }

    public static SmugResourceReference getImageRef(String uri) {
        // Quotes in the URI are doubled before it is placed inside the literal; the match is
        // exact, so a URI with and without the processing suffix are different rows.
        List<SmugResourceReference> refs = getImageRefs("ImageUri = '"+escapeSqlString(uri)+"'",null);

        // Zero rows gives null; more than one is logged as fatal and the first row is still
        // returned.
        if (refs.size() == 1) {
            return refs.get(0);
        } else if (refs.size() > 1) {
            SmugLog.logFatal("Error getImageRef returned "+refs.size()+" results for "+uri);
            return refs.get(0);
        }
        return null;
    }

    public static List<SmugResourceReference> getLeastAccessedLightboxImagesInCache() {
        // Only gallery-size cached rows, sorted by LocalLastAccessed, which lets a caller walk
        // them by access time when trimming the cache.
        return getImageRefs("LocalCachedGallery = 1", "LocalLastAccessed");
    }

    public static List<SmugResourceReference> getCachedImages() {
        // Any row with a cached thumbnail or gallery copy; offlined copies are not included.
        return getImageRefs("LocalCachedGallery = 1 OR LocalCachedThumbnail = 1", "LocalLastAccessed");
    }

    public static List<SmugResourceReference> getUsersCachedImages(String nickname) {
        // The OR is parenthesised so the NickName filter applies to both cache flags, not only to
        // the second.
        return getImageRefs("(LocalCachedGallery = 1 OR LocalCachedThumbnail = 1) AND NickName = '"+escapeSqlString(nickname)+"'", "LocalLastAccessed");
    }

    public static List<SmugResourceReference> getOfflinedImages() {
        // Unlike the cache lists this also includes offlined videos, since only offline storage
        // has a video flag.
        return getImageRefs("LocalOfflinedGallery = 1 OR LocalOfflinedThumbnail = 1 OR LocalOfflinedVideo = 1",
                "LocalLastAccessed");
    }

    public static List<SmugResourceReference> getUsersOfflinedImages(String nickname) {
        return getImageRefs("(LocalOfflinedGallery = 1 OR LocalOfflinedThumbnail = 1 OR LocalOfflinedVideo = 1) AND NickName = '"+escapeSqlString(nickname)+"'",
                "LocalLastAccessed");
    }

    /**
     * Hands the base class the COMPARE_COLUMNS list.
     */
    @Override
    public String[] getCompareColumns() {
        return COMPARE_COLUMNS;
    }

    /**
     * Reads the image columns starting at column 0, as in a cursor built from SELECT_COLUMNS.
     */
    static SmugResourceReference resourceReferenceFromCursor(Cursor cursor) {
        return resourceReferenceFromCursor(cursor, 0);
    }

    /**
     * startingIndex lets a caller read these columns from a cursor where they do not begin at
     * column 0; the id is -1 because the row id is not among the selected columns.
     */
    static SmugResourceReference resourceReferenceFromCursor(Cursor cursor, final int startingIndex) {
        SmugResourceReference ref = new SmugResourceReference(Resource.Type.Image, -1);
        // index advances by one per column in SELECT_COLUMNS order, including in the NULL branches
        // below, so every later read stays aligned.
        int index = startingIndex;
        ref.putString("ImageUri", cursor.getString(index++));
        ref.putString("ImageUrlThumbnail", cursor.getString(index++));
        ref.putString("ImageUrlDisplay", cursor.getString(index++));
        ref.putString("ImageUrlCast", cursor.getString(index++));
        ref.putString("ImageUrlOriginal", cursor.getString(index++));
        ref.putString("WebUri", cursor.getString(index++));

        ref.putString("Caption", cursor.getString(index++));
        // Booleans come back as integers; only 1 maps to true, so 0 or any other number gives
        // false.
        ref.putBoolean("Collectable", (cursor.getLong(index++) == 1 ? true : false));
        ref.putString("FileName", cursor.getString(index++));
        ref.putString("Format", cursor.getString(index++));

        ref.putBoolean("Hidden", (cursor.getLong(index++) == 1 ? true : false));
        ref.putInt("OriginalWidth", (int) cursor.getLong(index++));
        ref.putInt("OriginalHeight", (int) cursor.getLong(index++));
        ref.putString("Keywords", cursor.getString(index++));
        ref.putString("Title", cursor.getString(index++));
        ref.putInt("Duration", (int) cursor.getLong(index++));
        ref.putString("VideoUrl", cursor.getString(index++));

        ref.putString("VideoSMIL", cursor.getString(index++));
        ref.putBoolean("LocalCachedThumbnail", (cursor.getLong(index++) == 1 ? true : false));
        ref.putBoolean("LocalCachedGallery", (cursor.getLong(index++) == 1 ? true : false));

        ref.putBoolean("LocalOfflinedThumbnail", (cursor.getLong(index++) == 1 ? true : false));
        ref.putBoolean("LocalOfflinedGallery", (cursor.getLong(index++) == 1 ? true : false));
        ref.putBoolean("LocalOfflinedVideo", (cursor.getLong(index++) == 1 ? true : false));

        ref.putInt("LocalThumbnailSize", (int) cursor.getLong(index++));
        ref.putInt("LocalGallerySize", (int) cursor.getLong(index++));
        ref.putInt("LocalVideoSize", (int) cursor.getLong(index++));

        ref.putLong("LocalLastAccessed", cursor.getLong(index++));
        ref.putString("NickName", cursor.getString(index++));

        // Only Latitude is tested; a NULL there marks both coordinates as unset and sets
        // LatitudeNotSet, and both columns are skipped.
        if (cursor.isNull(index)) {
            ref.putBoolean("LatitudeNotSet", true);
            ref.putDouble("Latitude", null);
            ref.putDouble("Longitude", null);
            index++;
            index++;
        } else {
            ref.putDouble("Latitude", cursor.getDouble(index++));
            ref.putDouble("Longitude", cursor.getDouble(index++));
        }
        // One NULL test covers both retry counters; when OfflineImageRetries is NULL both default
        // to 0 and both columns are skipped.
        if (cursor.isNull(index)) {
            ref.putInt("OfflineImageRetries", 0);
            ref.putInt("OfflineVideoRetries", 0);
            index++;
            index++;
        } else {
            ref.putInt("OfflineImageRetries", (int) cursor.getLong(index++));
            ref.putInt("OfflineVideoRetries", (int) cursor.getLong(index++));
        }
        // NULL in CanBuy reads as false.
        if (cursor.isNull(index)) {
            ref.putBoolean("CanBuy", false);
           index++;
        } else {
            ref.putBoolean("CanBuy", (cursor.getLong(index++) == 1 ? true : false));
        }
        if (cursor.isNull(index)) {
            ref.putString("DateTimeOriginal", null);
            index++;
        } else {
            ref.putString("DateTimeOriginal", cursor.getString(index++));
        }
        if (cursor.isNull(index)) {
            ref.putString("DateTimeUploaded", null);
            index++;
        } else {
            ref.putString("DateTimeUploaded", cursor.getString(index++));
        }
        if (cursor.isNull(index)) {
            ref.putString("ImageKey", null);
            index++;
        } else {
            ref.putString("ImageKey", cursor.getString(index++));
        }
        // HasRaw is the last column, so the index is not advanced after it; NULL reads as false.
        if (cursor.isNull(index)) {
            ref.putBoolean("HasRaw", false);
        } else {
            ref.putBoolean("HasRaw", (cursor.getLong(index++) == 1 ? true : false));
        }

        return ref;
    }

    /**
     * where and orderBy go to getResourceRefsFromDb together with SELECT_COLUMNS, and each row is
     * turned into a reference by resourceReferenceFromCursor starting at column 0.
     */
    public static List<SmugResourceReference> getImageRefs(String where, String orderBy) {

        return getResourceRefsFromDb("images", SELECT_COLUMNS, where, orderBy,
                new SMDataMediator.SingleResourceRefFromCursor() {
                    @Override
                    public SmugResourceReference constructResourceRef(Cursor cursor) {
                        return ImageDataMediator.resourceReferenceFromCursor(cursor);
                    }
                });
    }

    @Override
    public void addReference(SmugResourceReference resource) {
        addImageRef(resource);
    }

    @Override
    public void addReferences(List<SmugResourceReference> resources) {
        addImageRefs(resources);
    }

    /**
     * Bulk insert through writeResourceRefsToDb; each image goes through addImageRef without
     * replace, so a conflicting row is kept as it is.
     */
    public static void addImageRefs(List<SmugResourceReference> images) {

        writeResourceRefsToDb(
                "addImageRefs",
                images,
                new SMDataMediator.SingleResourceRefInserter() {
                    @Override
                    public int addSingleRef(SupportSQLiteDatabase database, SmugResourceReference image) {
                        return ImageDataMediator.addImageRef(database,image);
                    }
                });
    }

    /**
     * Single insert through writeResourceRefToDb with the same non-replacing inserter; the result
     * is whatever that helper returns.
     */
    public static int addImageRef(SmugResourceReference image) {
        return writeResourceRefToDb(
                "addImageRef",
                image,
                new SMDataMediator.SingleResourceRefInserter() {
                    @Override
                    public int addSingleRef(SupportSQLiteDatabase database, SmugResourceReference image) {
                        return ImageDataMediator.addImageRef(database,image);
                    }
                });
    }

    /**
     * Defaults to ignoring conflicts rather than replacing the existing row.
     */
    static int addImageRef(SupportSQLiteDatabase db, SmugResourceReference image) {
        return addImageRef(db, image, false);
    }

    /**
     * Writes every SELECT_COLUMNS column from the reference's keys and stores the insert's
     * returned row id, cast to int, as the reference's id.
     */
    static int addImageRef(SupportSQLiteDatabase db, SmugResourceReference image, boolean replace) {
        ContentValues values = new ContentValues();
        values.put("ImageUri", image.getString("ImageUri"));
        values.put("ImageUrlThumbnail", image.getString("ImageUrlThumbnail"));
        values.put("ImageUrlDisplay", image.getString("ImageUrlDisplay"));
        values.put("ImageUrlCast", image.getString("ImageUrlCast"));
        values.put("ImageUrlOriginal", image.getString("ImageUrlOriginal"));
        values.put("WebUri", image.getString("WebUri"));

        values.put("Caption", image.getString("Caption"));
        // ContentValues keeps the Java boolean, and SQLite stores it as 1 or 0, which is what the
        // cursor reader tests for.
        values.put("Collectable", image.getBoolean("Collectable"));
        values.put("FileName", image.getString("FileName"));
        values.put("Format", image.getString("Format"));

        values.put("Hidden", image.getBoolean("Hidden"));
        values.put("OriginalWidth", image.getInt("OriginalWidth"));
        values.put("OriginalHeight", image.getInt("OriginalHeight"));
        values.put("Keywords", image.getString("Keywords"));
        values.put("Title", image.getString("Title"));
        values.put("Duration", image.getInt("Duration"));
        values.put("VideoUrl", image.getString("VideoUrl"));

        values.put("VideoSMIL", image.getString("VideoSMIL"));
        // Files are not cached by default when refreshed from the cloud. use
        // updateImageCached or updateImageOffline if it is actually cached
        values.put("LocalCachedThumbnail", image.getBoolean("LocalCachedThumbnail"));
        values.put("LocalCachedGallery", image.getBoolean("LocalCachedGallery"));

        values.put("LocalOfflinedThumbnail", image.getBoolean("LocalOfflinedThumbnail"));
        values.put("LocalOfflinedGallery", image.getBoolean("LocalOfflinedGallery"));
        values.put("LocalOfflinedVideo", image.getBoolean("LocalOfflinedVideo"));

        values.put("LocalThumbnailSize", image.getInt("LocalThumbnailSize"));
        values.put("LocalGallerySize", image.getInt("LocalGallerySize"));
        values.put("LocalVideoSize", image.getInt("LocalVideoSize"));

        values.put("LocalLastAccessed", image.getLong("LocalLastAccessed"));
        values.put("NickName", image.getString("NickName"));
        // The coordinates are written as whatever the reference holds, so a reference read with
        // LatitudeNotSet writes them back as NULL again.
        values.put("Latitude", image.getDouble("Latitude"));
        values.put("Longitude", image.getDouble("Longitude"));
        values.put("OfflineImageRetries", image.getInt("OfflineImageRetries"));
        values.put("OfflineVideoRetries", image.getInt("OfflineVideoRetries"));
        values.put("CanBuy", image.getBoolean("CanBuy"));
        values.put("DateTimeOriginal", image.getString("DateTimeOriginal"));
        values.put("DateTimeUploaded", image.getString("DateTimeUploaded"));
        values.put("ImageKey", image.getString("ImageKey"));
        values.put("HasRaw", image.getBoolean("HasRaw"));

        // Replace existing rows only when asked to, otherwise ignore conflicts
        image.setId((int) db.insert("images", replace ? SQLiteDatabase.CONFLICT_REPLACE : SQLiteDatabase.CONFLICT_IGNORE, values));
        // Returns the id just stored by setId, which is the value the insert returned.
        return image.getId();
    }

    @Override
    public void removeReference(SmugResourceReference resource) {
        removeImageRef(resource);
    }

    /**
     * Deletes by exact ImageUri; failures are logged and swallowed, so the caller gets no error.
     */
    public static void removeImageRef(SmugResourceReference image) {
        try {
            deleteResourceRefsFromDb("removeImageRef", "images", getWhereClause(image), null);
        } catch (Throwable e) {
            SmugLog.log(e);
        }
    }

    /**
     * Removes every image row stored under the nickname, whatever its cache or offline state;
     * failures are only logged.
     */
    public static void removeUserImageRefs(String nickname) {
        try {
            deleteResourceRefsFromDb("removeUserImageRefs", "images", "NickName = '" + escapeSqlString(nickname) + "'", null);
        } catch (Throwable e) {
            SmugLog.log(e);
        }
    }

    /**
     * Total bytes of cached thumbnails and gallery images, or 0 if the query fails.
     */
    public static long calculateCacheSize() {
        long cacheSize = 0;
        Cursor cursor = null;
        try {
            SupportSQLiteDatabase database = getDbInstance();
            // Both size columns are summed over any row with either cache flag, so one row can add
            // both its thumbnail and gallery size.
            String query = "SELECT SUM(LocalThumbnailSize) + SUM(LocalGallerySize) FROM images WHERE LocalCachedThumbnail = 1 OR LocalCachedGallery = 1";
            cursor = database.query(query);
            // The aggregate query returns exactly one row, so moving to the first row reads the
            // total.
            cursor.moveToFirst();
            cacheSize = cursor.getLong(0);
        } catch (Throwable t) {
            SmugLog.log(t);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return cacheSize;
    }

    /**
     * Same pattern as calculateCacheSize but over offlined rows, and it also adds LocalVideoSize
     * because videos can only be offlined, not cached.
     */
    public static long calculateOfflineSize() {
        long offlineSize = 0;
        Cursor cursor = null;
        try {
            SupportSQLiteDatabase database = getDbInstance();
            String query = "SELECT SUM(LocalThumbnailSize)+ SUM(LocalGallerySize)+ SUM(LocalVideoSize) FROM images WHERE LocalOfflinedThumbnail = 1 OR LocalOfflinedGallery = 1 OR LocalOfflinedVideo = 1;";
            cursor = database.query(query, null);
            cursor.moveToFirst();
            offlineSize = cursor.getLong(0);
        } catch (Throwable t) {
            SmugLog.log(t);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return offlineSize;
    }

    public static void updateLastAccessed(SmugResourceReference resource) {
        ImageDataMediator mediator = getInstance();
        // Goes through the instance updateProperty with a Long value, so both the database column
        // and the reference's key get the current time.
        mediator.updateProperty(resource, "LocalLastAccessed", System.currentTimeMillis());
    }

    /**
     * THUMBNAIL goes to the thumbnail columns; every other size updates the gallery columns.
     * isNotCached true clears the cached flag and zeroes the size.
     */
    public static void updateImageCached(SmugResourceReference image, SmugImageUrlSize size, int fileSize, boolean isNotCached) {
        if (size == SmugImageUrlSize.THUMBNAIL)
            updateThumbnailCached(image, fileSize, isNotCached);
        else
            updateLightboxCached(image, fileSize, isNotCached);
    }

    /**
     * Writes the same values into the database row and the in-memory reference so the two stay in
     * step.
     */
    private static void updateThumbnailCached(SmugResourceReference image, int fileSize, boolean isNotCached) {
        try {
            ContentValues values = new ContentValues();
            // make sure to remove the offline equivalent variable, since these are mutually exclusive
            if (!isNotCached) {
                // The size column is shared by the cached and offlined states, so marking a cached
                // copy clears the offlined flag for the same size; removing a cached copy leaves
                // the offlined flag as it was.
                values.put("LocalOfflinedThumbnail", false);
                image.putBoolean("LocalOfflinedThumbnail", false);
            }

            // The passed fileSize is ignored on removal and the size is reset to 0.
            values.put("LocalCachedThumbnail", !isNotCached);
            image.putBoolean("LocalCachedThumbnail", !isNotCached);

            if (isNotCached) {
                values.put("LocalThumbnailSize", 0);
                image.putInt("LocalThumbnailSize", 0);
            } else {
                values.put("LocalThumbnailSize", fileSize);
                image.putInt("LocalThumbnailSize", fileSize);
            }
            // Matches the row by exact ImageUri; if none matches, only the in-memory reference has
            // changed.
            updateResourceRefData("updateThumbnailCached", "images", values, getWhereClause(image), null);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    /**
     * Gallery counterpart of updateThumbnailCached, working on LocalCachedGallery,
     * LocalOfflinedGallery and LocalGallerySize.
     */
    private static void updateLightboxCached(SmugResourceReference image, int fileSize, boolean isNotCached) {
        try {
            ContentValues values = new ContentValues();
            // make sure to remove the offline equivalent variable, since these are mutually exclusive
            if (!isNotCached) {
                values.put("LocalOfflinedGallery", false);
                image.putBoolean("LocalOfflinedGallery", false);
            }

            values.put("LocalCachedGallery", !isNotCached);
            image.putBoolean("LocalCachedGallery", !isNotCached);

            if (isNotCached) {
                values.put("LocalGallerySize", 0);
                image.putInt("LocalGallerySize", 0);
            } else {
                values.put("LocalGallerySize", fileSize);
                image.putInt("LocalGallerySize", fileSize);
            }
            updateResourceRefData("updateLightboxCached", "images", values, getWhereClause(image), null);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    /**
     * THUMBNAIL goes to the thumbnail columns and any other size to the gallery columns; remove
     * true clears the offlined flag and zeroes the size.
     */
    public static void updateImageOffline(SmugResourceReference image, SmugImageUrlSize size, int fileSize, boolean remove) {
        if (size == SmugImageUrlSize.THUMBNAIL)
            updateThumbnailOffline(image, fileSize, remove);
        else
            updateLightboxOffline(image, fileSize, remove);
    }

    // TODO: Make this, updateThumbnailCached, and their lightbox equivalents, into only 2 functions
    private static void updateThumbnailOffline(SmugResourceReference image, int fileSize, boolean remove) {
        // Mirror of updateThumbnailCached: storing an offline thumbnail clears its cached flag,
        // while removing one leaves the cached flag unchanged.
        try {
            ContentValues values = new ContentValues();
            // make sure to remove the cached equivalent variable, since these are mutually exclusive
            if (!remove) {
                values.put("LocalCachedThumbnail", false);
                image.putBoolean("LocalCachedThumbnail", false);
            }

            values.put("LocalOfflinedThumbnail", !remove);
            image.putBoolean("LocalOfflinedThumbnail", !remove);

            if (remove) {
                values.put("LocalThumbnailSize", 0);
                image.putInt("LocalThumbnailSize", 0);
            } else {
                values.put("LocalThumbnailSize", fileSize);
                image.putInt("LocalThumbnailSize", fileSize);
            }
            updateResourceRefData("updateThumbnailOffline", "images", values, getWhereClause(image), null);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    /**
     * Gallery counterpart of updateThumbnailOffline, working on LocalCachedGallery,
     * LocalOfflinedGallery and LocalGallerySize.
     */
    private static void updateLightboxOffline(SmugResourceReference image, int fileSize, boolean remove) {
        try {
            ContentValues values = new ContentValues();
            // make sure to remove the cached equivalent variable, since these are mutually exclusive
            if (!remove) {
                values.put("LocalCachedGallery", false);
                image.putBoolean("LocalCachedGallery", false);
            }
            values.put("LocalOfflinedGallery", !remove);
            image.putBoolean("LocalOfflinedGallery", !remove);
            if (remove) {
                values.put("LocalGallerySize", 0);
                image.putInt("LocalGallerySize", 0);
            } else {
                values.put("LocalGallerySize", fileSize);
                image.putInt("LocalGallerySize", fileSize);
            }
            updateResourceRefData("updateLightboxOffline", "images", values, getWhereClause(image), null);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    /**
     * Videos have no cached flag, so only the offlined flag and LocalVideoSize change; removal
     * zeroes the size.
     */
    public static void updateVideoOffline(SmugResourceReference image, int fileSize, boolean remove) {
        try {
            ContentValues values = new ContentValues();
            values.put("LocalOfflinedVideo", !remove);
            image.putBoolean("LocalOfflinedVideo", !remove);

            if (remove) {
                values.put("LocalVideoSize", 0);
                image.putInt("LocalVideoSize", 0);
            }
            else {
                values.put("LocalVideoSize", fileSize);
                image.putInt("LocalVideoSize", fileSize);
            }
            updateResourceRefData("updateVideoOffline", "images", values, getWhereClause(image), null);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    /**
     * Stores the given count as is; the caller decides how to count and reset attempts.
     */
    public static void updateOfflineImageRetries(SmugResourceReference image, int retries) {
        try {
            ContentValues values = new ContentValues();
            values.put("OfflineImageRetries", retries);
            image.putInt("OfflineImageRetries", retries);
            updateResourceRefData("updateOfflineImageRetries", "images", values, getWhereClause(image), null);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    public static void updateOfflineVideoRetries(SmugResourceReference image, int retries) {
        try {
            ContentValues values = new ContentValues();
            values.put("OfflineVideoRetries", retries);
            image.putInt("OfflineVideoRetries", retries);
            updateResourceRefData("updateOfflineVideoRetries", "images", values, getWhereClause(image), null);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    /**
     * Only Format "MP4" counts as video; the check is case-sensitive and a null Format gives
     * false.
     */
    public static boolean isVideo(SmugResourceReference image) {
        return "MP4".equals(image.getString("Format"));
    }

    /**
     * Compares Format exactly against "PNG" and "GIF".
     */
    public static boolean isPNGorGIF(SmugResourceReference image) {
        return ("PNG".equals(image.getString("Format")) || "GIF".equals(image.getString("Format")));
    }

    /**
     * Null-safe: a null reference gives false.
     */
    public static boolean isArchived(SmugResourceReference image) {
        if (image != null) {
            return "ARC".equals(image.getString("Format"));
        }
        return false;
    }

    /**
     * True only when HasRaw is recorded as true; convertResourceToReference sets it only for a
     * non-empty RAW list.
     */
    public static boolean hasRAW(SmugResourceReference image) {
        return image.getBoolean("HasRaw") == Boolean.TRUE;
    }

    /**
     * Exact match on the stored ImageUri including any processing suffix, with quotes doubled by
     * escapeSqlString.
     */
    private static String getWhereClause(SmugResourceReference resource) {
        return "ImageUri='" + escapeSqlString(resource.getString("ImageUri"))+"'";
    }

    // Doubles single quotes so the value can be used inside a quoted SQL literal
    private static String escapeSqlString(String value) {
        // Example: "it's" becomes "it''s"; null is passed through as null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Renames every row stored under oldNickname through the base class's table-level
     * updateProperty.
     */
    public void updateNickname(String oldNickname, String newNickname) {
        updateProperty("images", "NickName = '"+escapeSqlString(oldNickname)+"'", "NickName", newNickname);
    }

    @Override
    public void updateProperty(SmugResourceReference resource, String property, Object value) {
        try {
            // The value's runtime type selects both the ContentValues overload and the reference
            // setter; a null value lands in the unknown-type branch.
            SmugLog.log("Updating "+resource.getString("Uri")+" property "+property+" = "+value+" old value = "+resource.get(property));
            ContentValues values = new ContentValues();
            if (value instanceof String) {
                values.put(property, (String)value);
                resource.putString(property, (String)value);
            } else if (value instanceof Integer) {
                values.put(property, (Integer)value);
                resource.putInt(property, (Integer)value);
            } else if (value instanceof Long) {
                values.put(property, (Long)value);
                resource.putLong(property, (Long)value);
            } else if (value instanceof Boolean) {
                values.put(property, (Boolean)value);
                resource.putBoolean(property, (Boolean)value);
            } else if (value instanceof Float) {
                values.put(property, (Float)value);
                resource.putFloat(property, (Float)value);
            } else if (value instanceof Double) {
                values.put(property, (Double)value);
                resource.putDouble(property, (Double)value);
            } else if (value instanceof Short) {
                values.put(property, (Short)value);
                resource.putShort(property, (Short)value);
            } else {
                // On an unknown type nothing is added to values or to the reference; the update
                // call below still runs.
                SmugLog.log("Error - update property passed unknown type: "+((value != null) ? value.getClass().getName() : null));
            }
            // Rows are matched by ImageUri, so the property change reaches the database only for a
            // reference that has that key.
            updateResourceRefData("updateProperty", "images", values, getWhereClause(resource), null);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    @Override
    public void removeProperty(SmugResourceReference resource, String property) {
        try {
            SmugLog.log("Removing "+resource.get("ImageUri")+" property "+property);
            ContentValues values = new ContentValues();
            // Sets the column to NULL in the database only; the in-memory reference keeps its old
            // value.
            values.put(property, (String)null);
            updateResourceRefData("removeProperty", "images", values, getWhereClause(resource), null);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    /**
     * Null-safe: a null reference or a missing ImageUri gives false.
     */
    public static boolean isProcessing(SmugResourceReference resource) {
        if (resource != null) {
            String imageUri = resource.getString("ImageUri");
            if (imageUri != null) {
                return imageUri.endsWith(APPEND_PROCESSING);
            }
        }
        return false;
    }

    /**
     * Example: "/x/image/K1-0-Processing" loses its 11-character suffix and becomes
     * "/x/image/K1-0"; a URI without the suffix is returned unchanged.
     */
    public static String getImageURI(SmugResourceReference resource) {
        String imageUri = resource.getString("ImageUri");
        if (imageUri.endsWith(APPEND_PROCESSING)) {
            return imageUri.substring(0,imageUri.length()-APPEND_PROCESSING.length());
        } else {
            return imageUri;
        }
    }

    /**
     * Prefers the stored ImageKey and only derives a key from the URI when it is null.
     */
    public static String getImageKey(SmugResourceReference resource) {
        String key = resource.getString("ImageKey");
        if (key == null) {
            String uri = getImageURI(resource);
            // Takes the text between the last slash and the first dash: "/x/image/K1-0" gives
            // slashIndex 8 and extensionIndex 11, so the key is "K1".
            int extensionIndex = uri.indexOf("-");
            int slashIndex = uri.lastIndexOf("/");
            key = uri.substring(slashIndex + 1, extensionIndex);
        }
        return key;
    }
}
