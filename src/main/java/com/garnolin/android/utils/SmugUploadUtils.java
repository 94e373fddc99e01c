/*
 * Answers small questions the upload flow asks, all as static methods over app-wide state.
 * File-type checks parse the URI string, asking the app's ContentResolver about content URIs and
 * falling back to MimeTypeMap by extension. Temporary copies live under one cache folder, with one
 * subfolder per upload URI, and the thumbnail lookup reads that subfolder back. The media-location
 * gate and the auto-upload suggestion are decided from SmugPreferences keys; the suggestion also
 * uses a timestamp written by the "later" setter.
 */
package com.garnolin.android.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.format.DateUtils;
import android.webkit.MimeTypeMap;

import com.garnolin.android.SmugApplication;
import com.garnolin.android.data.SmugPreferences;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * Helpers around uploads: file types of upload URIs, the temporary copies uploads are sent from,
 * the media-location prompt that uploads wait for, and when to suggest auto-upload.
 */
public final class SmugUploadUtils {

    /**
     * Preference keys written by the two setters below and read by
     * shouldShowAutoUploadDiscoverability; the first holds a boolean, the second a wall-clock time
     * in milliseconds.
     */
    private static final String PREF_DISCOVERABILITY_SHOWN = "sync.autoupload.discoverability.shown";
    private static final String PREF_DISCOVERABILITY_LATER = "sync.autoupload.discoverability.later";

    /**
     * How long "maybe later" keeps the auto-upload suggestion away.
     */
    private static final long DISCOVERABILITY_LATER_MILLIS = 7 * DateUtils.DAY_IN_MILLIS;

    /**
     * The single cache subfolder that every per-upload folder sits inside.
     */
    private static final String TEMP_UPLOAD_DIRECTORY = "uploads";

    private SmugUploadUtils() {
    }

    /**
     * @return the extension of the file name or path, without the dot, e.g. "JPG" for
     * "/DCIM/IMG_1.JPG"; null when it has none
     */
    public static String getFileExtensionFromFileName(String fileName) {
        if (fileName == null) {
            return null;
        }
        // The last separator of either kind bounds the name, so a dot in a folder name is not
        // taken: for "/a.b/c" the slash is at 4 and the dot at 2, and the result is null.
        int slash = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
        int dot = fileName.lastIndexOf('.');
        // A trailing dot also gives null, as in "IMG.", while a leading dot counts: ".nomedia" has
        // slash -1 and dot 0, so "nomedia" is returned. The case of the extension is kept.
        if (dot <= slash || dot == fileName.length() - 1) {
            return null;
        }
        return fileName.substring(dot + 1);
    }

    /**
     * @return how many of the upload URIs are videos
     */
    public static int getVideoCount(List<String> uris) {
        int videos = 0;
        // A null list gives 0, and null entries count as not videos.
        if (uris == null) {
            return 0;
        }
        for (String uri : uris) {
            if (isVideo(uri)) {
                videos++;
            }
        }
        return videos;
    }

    /**
     * Takes the first answer of up to three checks. A content URI whose text contains "/video/" is
     * a video at once. Otherwise the ContentResolver's MIME type decides, if it reports one.
     * Otherwise, and for every other scheme, the path's extension is looked up in MimeTypeMap.
     */
    private static boolean isVideo(String uriString) {
        if (uriString == null) {
            return false;
        }
        Uri uri = Uri.parse(uriString);
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            if (uriString.contains("/video/")) {
                return true;
            }
            // Any failure of the lookup is logged and falls through to the extension check, so one
            // bad URI does not end the count.
            try {
                String type = SmugApplication.getStaticContext().getContentResolver().getType(uri);
                if (type != null) {
                    return type.startsWith("video/");
                }
            } catch (Throwable t) {
                SmugLog.log(t);
            }
        }
        // When the parsed URI has no path, the whole string is searched for an extension instead.
        String extension = getFileExtensionFromFileName(uri.getPath() != null ? uri.getPath() : uriString);
        if (extension == null) {
            return false;
        }
        // Lowercased with a fixed locale so that "MP4" finds the map's lowercase entry whatever
        // the device language is, for example with no dotless i under a Turkish locale.
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.ENGLISH));
        return mime != null && mime.startsWith("video/");
    }

    /**
     * @return whether the URI points into the device's MediaStore (content://media/...)
     */
    public static boolean isMediaStoreURI(String uriString) {
        if (uriString == null) {
            return false;
        }
        Uri uri = Uri.parse(uriString);
        return ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()) && MediaStore.AUTHORITY.equals(uri.getAuthority());
    }

    /**
     * @return the folder under the app's cache that holds the temporary copies of uploads
     */
    public static File getTempUploadRoot() {
        return new File(SmugApplication.getStaticContext().getCacheDir(), TEMP_UPLOAD_DIRECTORY);
    }

    /**
     * @return the folder the temporary copy of the upload's file is kept in while it uploads
     */
    public static File getTempUploadDirectory(String uri) {
        // The folder name is the hex form of the URI string's hashCode, so the same URI always
        // maps to the same folder. For example, "a" hashes to 97 and gives "61", and negative
        // hashes give eight hex digits. A null URI is hashed as the text "null".
        return new File(getTempUploadRoot(), Integer.toHexString(String.valueOf(uri).hashCode()));
    }

    /**
     * @return the path of the temporary copy of the upload's file, which the queue shows as its
     * thumbnail; null while there is none
     */
    public static String getTempUploadThumbnailPath(String uri) {
        // listFiles is null when the folder does not exist. When it does exist, the first entry
        // listed is taken, in no set order.
        File[] files = getTempUploadDirectory(uri).listFiles();
        if (files == null || files.length == 0) {
            return null;
        }
        return files[0].getAbsolutePath();
    }

    /**
     * From Android 10 on, uploads wait until the user was asked for the media location
     * permission, so that the location in the photos is kept.
     */
    public static boolean shouldPauseUploadsForMediaLocationPrompt() {
        // Below API 29 this is false whatever the preference holds. From API 29 on, an unset key
        // counts as not yet prompted, so uploads pause until something sets the key to true.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                && !SmugPreferences.getBoolean("sync.prompted.media.location.permission", false);
    }

    /**
     * Notes that the user put the auto-upload suggestion off for now.
     */
    public static void setAutoUploadDiscoverabilityLaterPrefs() {
        // Stores wall-clock time, which shouldShowAutoUploadDiscoverability compares with the
        // current time.
        SmugPreferences.edit(PREF_DISCOVERABILITY_LATER, System.currentTimeMillis());
    }

    /**
     * Notes that the auto-upload suggestion was shown (or auto-upload set up), so it is not shown
     * again.
     */
    public static void setAutoUploadDiscoverabilityShownPrefs() {
        SmugPreferences.edit(PREF_DISCOVERABILITY_SHOWN, true);
    }

    /**
     * @return whether to suggest auto-upload: the device supports it, it is off, the suggestion
     * was not shown yet and was not put off in the last week
     */
    public static boolean shouldShowAutoUploadDiscoverability(Activity activity) {
        // The shown flag wins over the later timestamp: once it is set, the suggestion never
        // returns.
        if (!SmugSystemUtils.supportsAutoUpload(activity)
                || SmugPreferences.getBoolean("sync.autoupload", false)
                || SmugPreferences.getBoolean(PREF_DISCOVERABILITY_SHOWN, false)) {
            return false;
        }
        // A value of 0 means the suggestion was never put off. Example: put off at time T, a check
        // at T plus 6 days gives false and at T plus 8 days gives true. Exactly 7 days still gives
        // false because the test is strict. A clock set back before T also gives false.
        long later = SmugPreferences.getLong(PREF_DISCOVERABILITY_LATER, 0L);
        return later <= 0 || System.currentTimeMillis() - later > DISCOVERABILITY_LATER_MILLIS;
    }
}
