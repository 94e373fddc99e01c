package com.garnolin.android.analytics;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import com.garnolin.android.SmugApplication;
import com.garnolin.android.data.SmugAccount;
import com.garnolin.android.data.SmugLocalReference;
import com.garnolin.android.data.SmugPreferences;
import com.garnolin.android.data.SmugResourceReference;
import com.garnolin.android.fragments.SmugBaseFragment;
import com.garnolin.android.utils.SmugDisplayUtils;
import com.garnolin.android.utils.SmugLog;
import com.garnolin.api.resource.Resource;
import java.util.List;

/**
 * Static helpers that each build one SmugAnalyticsData event, attach user, screen, node or image
 * context, and post it. Each catches Throwable and only logs it, so an analytics failure never
 * interrupts the calling UI code. Work done before a try block is the exception to this.
 */
public class SmugAnalyticsUtil {
    /* App Settings - Main */

    public static void toggleOnlyWhenCharging(String nickName, String location, boolean onlyWhenCharging) {
        try {
            // Toggle events send 1.0 when the setting is turned on and -1.0 when it is turned off.
            SmugAnalyticsData data = new SmugAnalyticsData(
                    "Settings",
                    "Toggle Only When Charging",
                    "Auto-Upload",
                    location,
                    onlyWhenCharging ? 1.0 : -1.0
            );
            data.setEventUserContext("User", null, nickName);
            data.setEventScreenContext(getScreenNameForLocation(location));
            postAnalyticsEvent(data);
        } catch (Throwable e) {
            SmugLog.log(e);
        }
    }

    public static void toggleIncludeVideos(String nickName, String location, boolean includeVideo) {
        try {
            SmugAnalyticsData data = new SmugAnalyticsData(
                    "Settings",
                    "Toggle Include Videos",
                    "Auto-Upload",
                    location,
                    includeVideo ? 1.0 : -1.0
            );
            data.setEventUserContext("User", null, nickName);
            data.setEventScreenContext(getScreenNameForLocation(location));
            postAnalyticsEvent(data);
        } catch (Throwable e) {
            SmugLog.log(e);
        }
    }

    public static void toggleOfflineVideos(String nickName, String location, boolean includeVideo) {
        try {
            SmugAnalyticsData data = new SmugAnalyticsData(
                    "Settings",
                    "Toggle Offline Videos",
                    "Offline",
                    location,
                    includeVideo ? 1.0 : -1.0
            );
            data.setEventUserContext("User", null, nickName);
            data.setEventScreenContext(getScreenNameForLocation(location));
            postAnalyticsEvent(data);
        } catch (Throwable e) {
            SmugLog.log(e);
        }
    }

    public static void toggleAutoUpload(String nickName, boolean on, String location) {
        try {
            SmugAnalyticsData data = new SmugAnalyticsData(
                    "Settings",
                    "Toggle Auto Upload",
                    "Auto-Upload",
                    location,
                    on ? 1.0 : -1.0
            );
            data.setEventUserContext("User", null, nickName);
            data.setEventScreenContext(getScreenNameForLocation(location));
            postAnalyticsEvent(data);
        } catch (Throwable e) {
            SmugLog.log(e);
        }
    }

    public static void disableBatteryOptimizations() {
        try {
            // This event carries no user or screen context.
            SmugAnalyticsData data = new SmugAnalyticsData(
                    "Settings",
                    "Disable Battery Optimizations",
                    null
            );
            postAnalyticsEvent(data);
        } catch (Throwable e) {
            SmugLog.log(e);
        }
    }

    public static void changeAutoUploadLocation(String nickName, int autoUploadFolders) {
        try {
            String label = "Auto-Upload";
            // The change count lives in preferences, with -1 meaning it was never stored. The
            // first change records 1, and a stored 3 becomes 4.
            int updatedCount = SmugPreferences.getInt("sync.autoupload.location.change.count", -1);

            if (updatedCount != -1) {
                updatedCount++;
            } else {
                updatedCount = 1;
            }

            // The count is saved before the event is built, so it advances even if building or
            // posting the event later fails.
            SmugPreferences.edit("sync.autoupload.location.change.count", updatedCount);

            SmugAnalyticsData data = new SmugAnalyticsData(
                    "Settings",
                    "Change Auto-Upload Location",
                    label,
                    String.valueOf(updatedCount),
                    autoUploadFolders
            );

            data.setEventUserContext("User", null, nickName);
            data.setEventScreenContext(ScreenName.SETTINGS);
            postAnalyticsEvent(data);
        } catch (Throwable e) {
            SmugLog.log(e);
        }
    }

    public static void toggleUploadRAW(String nickName, String location, boolean onlyWhenCharging) {
        try {
            SmugAnalyticsData data = new SmugAnalyticsData(
                    "Settings",
                    "Toggle Upload RAW",
                    "Auto-Upload",
                    location,
                    onlyWhenCharging ? 1.0 : -1.0
            );
            data.setEventUserContext("User", null, nickName);
            data.setEventScreenContext(getScreenNameForLocation(location));
            postAnalyticsEvent(data);
        } catch (Throwable e) {
            SmugLog.log(e);
        }
    }

    public static void settingsTurnOnOrOff(SmugAccount account, boolean turnOn, String label) {
        try {
            SmugAnalyticsData data = new SmugAnalyticsData(
                    "Settings",
                    turnOn ? "Turn On" : "Turn Off",
                    label
            );
            // User context comes from the account object here rather than from a nickname.
            data.setEventUserContext("User", account, null, null);
            data.setEventScreenContext(ScreenName.SETTINGS_APP_SETTINGS);
            postAnalyticsEvent(data);
        } catch (Throwable e) {
            SmugLog.log(e);
        }
    }

    /**
     * Lightbox
     */
    public static void lightboxZoomIn(SmugResourceReference image, String method) {
        // Local references are skipped before any event is built, so only server-backed images
        // report zooms.
        if (image instanceof SmugLocalReference) {
            return;
        }
        try {
            SmugAnalyticsData data = new SmugAnalyticsData(
                    "Lightbox",
                    "Zoom In",
                    method, null, 0.0);
            data.setEventUserContext("User", image, null);
            data.setEventImageContext(image);
            data.setEventScreenContext(ScreenName.LIGHTBOX);
            postAnalyticsEvent(data);
        } catch (Throwable e) {
            SmugLog.log(e);
        }
    }

    public static void lightboxImageDisplayed(SmugResourceReference image, SmugResourceReference node) {
        try {
            // The label records the display's current shape, so engaged views can be split by
            // orientation.
            SmugAnalyticsData data = new SmugAnalyticsData(
                    "Screen View",
                    "Engaged View",
                    "Lightbox",
                    getScreenViewOrientation()
            );
            data.setEventUserContext("User", image);
            data.setEventScreenContext(ScreenName.LIGHTBOX);
            data.setEventImageContext(image);
            data.setEventNodeContext(node);
            postAnalyticsEvent(data);
        } catch (Throwable e) {
            SmugLog.log(e);
        }
    }

    public static void singleMediaLightBoxDownload(SmugResourceReference resourceReference, SmugResourceReference parentNode) {
        try {
            SmugAnalyticsData data = new SmugAnalyticsData(
                    "Single Download",
                    "Start",
                    null,
                    "Lightbox"
            );
            data.setEventImageContext(resourceReference);
            data.setEventUserContext("User", parentNode);
            data.setEventScreenContext(ScreenName.LIGHTBOX);
            data.setEventNodeContext(parentNode);
            postAnalyticsEvent(data);
        } catch (Throwable e) {
            SmugLog.log(e);
        }
    }

    public static void multiMediaGalleryDownload(List<SmugResourceReference> resourceReferences, SmugResourceReference parentNode) {
        try {
            SmugAnalyticsData data = new SmugAnalyticsData(
                    "Multi Download",
                    "Start",
                    null,
                    "Gallery",
                    resourceReferences.size()
            );
            data.setEventImageContexts(resourceReferences);
            data.setEventUserContext("User", parentNode);
            data.setEventScreenContext(ScreenName.ALBUM);
            data.setEventNodeContext(parentNode);
            postAnalyticsEvent(data);
        } catch (Throwable e) {
            SmugLog.log(e);
        }
    }

    public static void galleryDownload(SmugResourceReference parentNode) {
        try {
            SmugAnalyticsData data = new SmugAnalyticsData(
                    "Gallery Download",
                    "Start",
                    null
            );
            data.setEventUserContext("User", parentNode);
            data.setEventScreenContext(ScreenName.ALBUM);
            data.setEventNodeContext(parentNode);
            postAnalyticsEvent(data);
        } catch (Throwable e) {
            SmugLog.log(e);
        }
    }

    public static void lightboxExpandImageText(SmugResourceReference albumImage, boolean fromSearchLightbox) {
        // Local references are skipped here too, so only server-backed images report text
        // expansion.
        if (albumImage instanceof SmugLocalReference) {
            return;
        }
        try {
            SmugAnalyticsData data = new SmugAnalyticsData(
                    "Lightbox",
                    "Expand Image Text",
                    null
            );
            data.setEventUserContext("User", albumImage, null);
            data.setEventImageContext(albumImage);
            data.setEventScreenContext(fromSearchLightbox ? ScreenName.SEARCH_LIGHTBOX : ScreenName.LIGHTBOX);
            postAnalyticsEvent(data);
        } catch (Throwable e) {
            SmugLog.log(e);
        }
    }

    public static void lightboxOpenInfoPanel(SmugResourceReference albumImage, boolean fromSearchLightbox) {
        try {
            SmugAnalyticsData data = new SmugAnalyticsData(
                    "Lightbox",
                    "Open Info Panel",
                    null
            );
            data.setEventUserContext("User", albumImage, null);
            data.setEventImageContext(albumImage);
            data.setEventScreenContext(fromSearchLightbox ? ScreenName.SEARCH_LIGHTBOX : ScreenName.LIGHTBOX);
            postAnalyticsEvent(data);
        } catch (Throwable e) {
            SmugLog.log(e);
        }
    }

    /**
     * Slideshow
     */
    public static void slideshowStart(ScreenName screenName, SmugResourceReference resource) {
        try {
            String contentType = null;
            SmugResourceReference parentNode = null;
            SmugResourceReference image = null;
            SmugResourceReference user = null;
            // The preference holds the interval as a string, and "5" is used when it was never
            // set.
            String intervalStr = SmugPreferences.getString("slideshow.interval.string", "5");
            // A stored interval that is not a whole number throws NumberFormatException here. The
            // catch below logs it and no Slideshow event is posted.
            int interval = Integer.valueOf(intervalStr);
            SmugAnalyticsData data = new SmugAnalyticsData(
                    "Slideshow",
                    "Start",
                    null,
                    null,
                    interval
            );
            data.setEventUserContext("User", resource, null);
            data.setEventScreenContext(screenName);
            if (resource != null) {
                // Albums and folders become the node context, a user becomes a node context
                // carrying only its type name, and an album image becomes the image context
                // labelled "Image". Any other type leaves the label unset.
                if (resource.is(Resource.Type.Album) || resource.is(Resource.Type.Folder)) {
                    parentNode = resource;
                    data.setEventNodeContext(parentNode);
                    contentType = data.convertNodeType(parentNode.getType().name());
                } else if (resource.is(Resource.Type.User)) {
                    user = resource;
                    data.setEventNodeContext(user.getType().name(), null, null);
                    contentType = data.convertNodeType(user.getType().name());
                } else if (resource.is(Resource.Type.AlbumImage)) {
                    image = resource;
                    data.setEventImageContext(image);
                    contentType = "Image";
                }
            }

            // An event with no recognised content type is still posted, just without a label.
            if (contentType != null) {
                data.setLabel(contentType);
            } else {
                SmugLog.log("During slideshowStart analytics event- no valid resource type available to set context info.");
            }
            postAnalyticsEvent(data);
        } catch (Throwable e) {
            SmugLog.log(e);
        }
    }

    /**
     * Pull to Refresh
     */
    public static void refreshPullToRefresh(ScreenName screen, SmugResourceReference node) {
        try {
            SmugAnalyticsData data = new SmugAnalyticsData(
                    "Refresh",
                    "Pull to Refresh",
                    null
            );
            data.setEventUserContext("User", node, null);
            data.setEventNodeContext(node);
            data.setEventScreenContext(screen);
            postAnalyticsEvent(data);
        } catch (Throwable e) {
            SmugLog.log(e);
        }
    }

    public static void rotationChangeEvent(final SmugBaseFragment fragment,
                                           final SmugResourceReference resourceReference,
                                           final ScreenName screenName,
                                           final String nickname) {
        // fragment must not be null. This overload skips hidden fragments and multi-window mode,
        // where orientation changes do not reflect a device rotation.
        if (!fragment.isVisible() || SmugDisplayUtils.isInMultiWindowMode(fragment.getBaseActivity())) {
            return;
        }
        rotationChangeEvent(fragment.getResources().getConfiguration().orientation, resourceReference, screenName, nickname);
    }

    public static void rotationChangeEvent(final Activity activity,
                                           final SmugResourceReference resourceReference,
                                           final ScreenName screenName,
                                           final String nickname) {
        // Only the activity currently registered as active reports a rotation, so a background
        // activity receiving the same configuration change sends nothing.
        if (activity == null || activity != SmugApplication.getActiveActivity() || SmugDisplayUtils.isInMultiWindowMode(activity)) {
            return;
        }
        rotationChangeEvent(activity.getResources().getConfiguration().orientation, resourceReference, screenName, nickname);
    }

    /**
     * viewOrientation is the orientation of the calling view's configuration. An event is sent
     * only when it differs from the current screen orientation, and the label always comes from
     * the current one.
     */
    private static void rotationChangeEvent(int viewOrientation,
                                            final SmugResourceReference resourceReference,
                                            final ScreenName screenName,
                                            final String nickname) {
        int currentOrientation = SmugDisplayUtils.getScreenOrientation();
        String orientation = "";
        if (viewOrientation != currentOrientation) {
            if (Configuration.ORIENTATION_LANDSCAPE == currentOrientation) {
                orientation = "Landscape";
            } else if (Configuration.ORIENTATION_PORTRAIT == currentOrientation) {
                orientation = "Portrait";
            } else {
                // Orientations other than landscape or portrait send no event.
                return;
            }
            // screenName must not be null: it is dereferenced here, before the try, so a null
            // would throw out to the caller instead of being logged.
            SmugLog.log("Rotate device event " + orientation + " for " + screenName.mDescription);
            try {
                SmugAnalyticsData data = new SmugAnalyticsData(
                        "Screen View",
                        "Rotate Device",
                        screenName.getDescription(),
                        orientation
                );
                data.setEventScreenContext(screenName);
                data.setEventUserContext("User", null, nickname);
                data.setEventNodeContext(resourceReference);
                postAnalyticsEvent(data);
            } catch (Throwable e) {
                SmugLog.log(e);
            }
        }
    }

    private static String getScreenViewOrientation() {
        DisplayMetrics metrics = SmugDisplayUtils.getDisplayMetrics();
        // A 1920x1080 display gives "Landscape", 1080x1920 gives "Portrait", and equal sides give
        // "Square".
        return metrics.widthPixels > metrics.heightPixels ? "Landscape"
                : metrics.widthPixels < metrics.heightPixels ? "Portrait"
                : "Square";
    }

    public static void screenView(SmugResourceReference resourceReference, ScreenName screen) {
        try {
            SmugAnalyticsData data = new SmugAnalyticsData(
                    "Screen View",
                    "Screen View",
                    screen.getDescription(),
                    getScreenViewOrientation()
            );

            data.setEventScreenContext(screen);
            data.setEventUserContext("User", resourceReference, null);
            if (resourceReference != null) {
                // An album image becomes the image context, and every other resource type becomes
                // the node context.
                if (resourceReference.is(Resource.Type.AlbumImage)) {
                    data.setEventImageContext(resourceReference);
                } else {
                    data.setEventNodeContext(resourceReference);
                }
            }
            postAnalyticsEvent(data);
        } catch (Throwable e) {
            SmugLog.log(e);
        }
    }

    public static void screenView(SmugResourceReference resourceReference, String nickname, ScreenName screen) {
        String smugTag = null;
        String uri = null;
        String type = null;
        // These reads sit outside the try, so anything they throw reaches the caller. A null
        // reference leaves type, tag and uri all null in the node context.
        if (resourceReference != null) {
            smugTag = resourceReference.getString("NodeID");
            uri = resourceReference.getString("Uri");
            type = resourceReference.getType().name();
        }

        try {
            SmugAnalyticsData data = new SmugAnalyticsData(
                    "Screen View",
                    "Screen View",
                    screen.getDescription(),
                    getScreenViewOrientation()
            );

            data.setEventScreenContext(screen);
            data.setEventUserContext("User", null, nickname);
            data.setEventNodeContext(type, smugTag, uri);
            postAnalyticsEvent(data);
        } catch (Throwable e) {
            SmugLog.log(e);
        }
    }

    public static void nodeClick(SmugResourceReference resourceReference, ScreenName screen) {
        try {
            String category = null;
            if (screen != null) {
                // Following and bookmarks use their own category names, and every other screen
                // uses its description. A null screen leaves the category null.
                switch (screen) {
                    case FOLLOWING:
                        category = "Follow";
                        break;
                    case BOOKMARKS:
                        category = "Favorite";
                        break;
                    default:
                        category = screen.getDescription();
                        break;
                }
            }

            SmugAnalyticsData data = new SmugAnalyticsData(
                    category,
                    "Node Click",
                    null
            );

            data.setEventUserContext("User", resourceReference, null);
            data.setEventScreenContext(screen);

            if (resourceReference != null) {
                if (resourceReference.is(Resource.Type.User)) {
                    // User nodes are labelled with their RefTag
                    data.setLabel(resourceReference.getString("RefTag"));
                } else {
                    // Other nodes carry their node context
                    data.setEventNodeContext(resourceReference);
                }
            }

            postAnalyticsEvent(data);
        } catch (Throwable e) {
            SmugLog.log(e);
        }
    }

    public static void offlineShow(ScreenName screenName) {
        try {
            SmugAnalyticsData data = new SmugAnalyticsData(
                    "Offline",
                    "Start",
                    null,
                    screenName.name(),
                    0.0
            );
            data.setEventUserContext("User", null, null);
            data.setEventScreenContext(ScreenName.OFFLINE);
            postAnalyticsEvent(data);
        } catch (Throwable e) {
            SmugLog.log(e);
        }
    }


    public static void actionBarButtonClick(String nickName, ScreenName screenName, String label, SmugResourceReference media) {
        try {
            SmugLog.log("Actionbar click: " + label);
            String location = null;
            // A null screenName throws inside the try, so nothing is posted. Screens not listed
            // here leave location null.
            if (screenName.equals(ScreenName.HOME)) {
                location = "Home";
            } else if (screenName.equals(ScreenName.ALBUM)) {
                location = "Gallery";
            } else if (screenName.equals(ScreenName.FOLDER)) {
                location = "Folder";
            } else if (screenName.equals(ScreenName.PHOTO_STREAM)) {
                location = ScreenName.PHOTO_STREAM.mDescription;
            } else if (screenName.equals(ScreenName.LIGHTBOX) || screenName.equals(ScreenName.SEARCH_LIGHTBOX)) {
                location = "Lightbox";
            } else if (screenName.equals(ScreenName.FOLLOWING)) {
                location = ScreenName.FOLLOWING.mDescription;
            }

            SmugAnalyticsData data = new SmugAnalyticsData(
                    "Action",
                    "Item Selected",
                    label,
                    location
            );
            data.setEventUserContext("User", media, nickName);
            data.setEventScreenContext(screenName);
            // Only image-type media gets image context and only albums or folders get node
            // context. Other types, such as a user, get neither.
            if (media != null && (media.is(Resource.Type.Image) || media.is(Resource.Type.AlbumImage))) {
                data.setEventImageContext(media);
            }
            if (media != null && (media.is(Resource.Type.Album) || media.is(Resource.Type.Folder))) {
                data.setEventNodeContext(media);
            }
            postAnalyticsEvent(data);
        } catch (Throwable e) {
            SmugLog.log(e);
        }
    }

    public static void actionBarMenuClick(ScreenName screenName, String action, String label, SmugResourceReference resourceReference) {
        // With no image reference, no image context is attached.
        actionBarMenuClick(screenName, action, label, resourceReference, null);
    }

    public static void actionBarMenuClick(ScreenName screenName, String action, String label, SmugResourceReference resourceReference, SmugResourceReference imageReference) {
        try {
            SmugLog.log("Actionbar menu click: " + action);
            SmugAnalyticsData data = new SmugAnalyticsData(
                    "Action",
                    "Item Selected",
                    action,
                    label
            );
            data.setEventUserContext("User", resourceReference, null);
            data.setEventScreenContext(screenName);
            // Image context comes from the separate image argument, while node context comes from
            // resourceReference.
            if (imageReference != null && (imageReference.is(Resource.Type.Image) || imageReference.is(Resource.Type.AlbumImage))) {
                data.setEventImageContext(imageReference);
            }
            if (resourceReference != null && (resourceReference.is(Resource.Type.Album) || resourceReference.is(Resource.Type.Folder))) {
                data.setEventNodeContext(resourceReference);
            }
            postAnalyticsEvent(data);
        } catch (Throwable e) {
            SmugLog.log(e);
        }
    }

    public static void galleryCardActionClick(String action, SmugResourceReference resourceReference) {
        try {
            SmugAnalyticsData data = new SmugAnalyticsData(
                    "Action",
                    "Item Selected",
                    action,
                    "Gallery Card");
            // No screen context is set for gallery card actions.
            data.setEventUserContext("User", resourceReference, null);
            if (resourceReference != null && (resourceReference.is(Resource.Type.Album) || resourceReference.is(Resource.Type.Folder))) {
                data.setEventNodeContext(resourceReference);
            }
            postAnalyticsEvent(data);
        } catch (Throwable e) {
            SmugLog.log(e);
        }
    }

    public static void actionBarMenuClose(String action, String label, SmugResourceReference resourceReference) {
        try {
            SmugAnalyticsData data = new SmugAnalyticsData(
                    "Action",
                    "Menu Close",
                    action,
                    label
            );
            data.setEventUserContext("User", resourceReference, null);
            // The screen context is looked up from the label, the same value that was sent as the
            // event's location.
            data.setEventScreenContext(getScreenNameForLocation(label));
            if (resourceReference != null && (resourceReference.is(Resource.Type.Image) || resourceReference.is(Resource.Type.AlbumImage))) {
                data.setEventImageContext(resourceReference);
            }
            if (resourceReference != null && (resourceReference.is(Resource.Type.Album) || resourceReference.is(Resource.Type.Folder))) {
                data.setEventNodeContext(resourceReference);
            }
            postAnalyticsEvent(data);
        } catch (Throwable e) {
            SmugLog.log(e);
        }

    }

    public static void nodeSettingsTrackEvent(String action, SmugResourceReference node, String nodeVisibility, String defaultAccess) {
        try {
            String nodeType = null;
            ScreenName screen = null;
            // Any node that is not an album, including folders and all other types, is reported as
            // a folder. A null node leaves both the screen and the type null.
            if (node != null) {
                if (node.is(Resource.Type.Album)) {
                    screen = ScreenName.GALLERY_SETTINGS;
                    nodeType = "Gallery";
                } else {
                    screen = ScreenName.FOLDER_SETTINGS;
                    nodeType = "Folder";
                }
            }
            SmugAnalyticsData data = new SmugAnalyticsData(
                    "Gallery Settings",
                    action,
                    null,
                    nodeType
            );
            data.setEventUserContext("User", node, null);
            data.setEventScreenContext(screen);
            // Only these two actions replace the label. Any other action posts with a null label.
            if ("Update Visibility".equals(action)) {
                data.setLabel(nodeVisibility);
            } else if ("Update Access".equals(action)) {
                data.setLabel(defaultAccess);
            }
            if (node != null) {
                data.setEventNodeContext(node);
            }
            postAnalyticsEvent(data);
        } catch (Throwable e) {
            SmugLog.log(e);
        }
    }

    public static void nodeSettingsTrackEvent(String action, SmugResourceReference node, String nodeName) {
        try {
            String nodeType = null;
            ScreenName screen = null;
            if (node != null) {
                if (node.is(Resource.Type.Album)) {
                    screen = ScreenName.GALLERY_SETTINGS;
                    nodeType = "Gallery";
                } else {
                    screen = ScreenName.FOLDER_SETTINGS;
                    nodeType = "Folder";
                }
            }
            SmugAnalyticsData data = new SmugAnalyticsData(
                    "Gallery Settings",
                    action,
                    nodeName,
                    nodeType
            );
            data.setEventUserContext("User", node, null);
            data.setEventScreenContext(screen);
            if (node != null) {
                data.setEventNodeContext(node);
            }
            postAnalyticsEvent(data);
        } catch (Throwable e) {
            SmugLog.log(e);
        }
    }

    public static void nodeSettingsPrivacyError(String action, SmugResourceReference node, String param) {
        try {
            // Exactly "Gallery" selects gallery settings, and anything else selects folder
            // settings. A null param throws inside the try, so nothing is posted.
            ScreenName screen = param.equals("Gallery") ? ScreenName.GALLERY_SETTINGS : ScreenName.FOLDER_SETTINGS;
            SmugAnalyticsData data = new SmugAnalyticsData(
                    "Gallery Settings",
                    "Privacy Error",
                    action,
                    param
            );
            data.setEventUserContext("User", node, null);
            data.setEventScreenContext(screen);
            if (node != null) {
                data.setEventNodeContext(node);
            }
            postAnalyticsEvent(data);
        } catch (Throwable e) {
            SmugLog.log(e);
        }
    }

    public static void imageToolSubmit(ScreenName screenName, String action, String label, SmugResourceReference media,
                                       boolean updateTitle, boolean updateDescription, boolean updateKeywords, GeoUpdate updateLocation) {
        try {

            SmugAnalyticsData data = new SmugAnalyticsData(
                    "Image Tool",
                    "Submit",
                    action,
                    label
            );
            data.setEventUserContext("User", media, null);
            data.setEventScreenContext(screenName);
            // updateLocation must be non-null. A null throws inside the try, and the Submit event
            // is lost.
            data.setImageEditContext(updateTitle, updateDescription, updateKeywords, updateLocation.getValue());
            postAnalyticsEvent(data);
        } catch (Throwable e) {
            SmugLog.log(e);
        }
    }

    /**
     * Each constant's value is the exact string sent with an image edit. Renaming a value changes
     * the reported data.
     */
    public enum GeoUpdate {
        ADD("Add"),
        EDIT("Edit"),
        REMOVE("Remove"),
        NONE("None");

        private final String value;

        GeoUpdate(final String newValue) {
            value = newValue;
        }

        public String getValue() { return value; }
    }

    public static void imageToolCancel(ScreenName screenName, String action, SmugResourceReference media) {
        try {
            SmugAnalyticsData data = new SmugAnalyticsData(
                    "Image Tool",
                    "Cancel",
                    action
            );
            data.setEventUserContext("User", media, null);
            data.setEventScreenContext(screenName);
            postAnalyticsEvent(data);
        } catch (Throwable e) {
            SmugLog.log(e);
        }
    }

    public static void nodeSettingsTrackEmailInvites(String action, int inviteCount, SmugResourceReference node, String param) {
        // This comparison runs before the try, so a null param throws to the caller instead of
        // being logged.
        ScreenName screen = param.equals("Gallery") ? ScreenName.GALLERY_SETTINGS : ScreenName.FOLDER_SETTINGS;
        try {
            SmugAnalyticsData data = new SmugAnalyticsData(
                    "Gallery Settings",
                    action,
                    null,
                    param,
                    inviteCount
            );
            data.setEventUserContext("User", node, null);
            data.setEventScreenContext(screen);
            if (node != null) {
                data.setEventNodeContext(node);
            }
            postAnalyticsEvent(data);
        } catch (Throwable e) {
            SmugLog.log(e);
        }
    }
}
