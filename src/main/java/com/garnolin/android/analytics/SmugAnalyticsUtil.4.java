package com.garnolin.android.analytics;
import com.garnolin.android.data.SmugAccount;
import com.garnolin.android.data.SmugResourceReference;
import com.garnolin.android.data.UserDataMediator;
import com.garnolin.android.sync.SmugUploadQueueData;
import com.garnolin.android.utils.SmugLog;
import com.garnolin.api.resource.ImageResource;
import com.garnolin.api.resource.Resource;
import java.util.List;

/**
 * Static helpers that each build one SmugAnalyticsData and post it. Every method catches Throwable
 * and only logs it, so a failure in analytics never reaches the calling UI or upload code. The
 * cost is that a bad argument silently drops the event instead of surfacing an error.
 */
public class SmugAnalyticsUtil {

    // ****************************************************************
    // MARK: - SmugAnalyticsUtil Enums
    // ****************************************************************

    public enum UploadStatus {
        /**
         * NONE is the only constant without a label; getStatusLabel returns null for it. Every
         * other constant carries the text posted as the action label.
         */
        NONE (null),
        IN_PROGRESS ("Upload Status in Progress"),
        COMPLETED_SUCCESSFULLY ("Upload Status Completed Successfully"),
        COMPLETED_WITH_ERRORS ("Upload Status Completed With Errors");

        private final String mStatusLabel;

        UploadStatus(String statusLabel) {
            mStatusLabel = statusLabel;
        }

        public String getStatusLabel() {
            return mStatusLabel;
        }
    }

    // ****************************************************************
    // MARK: - Upload Analytics
    // ****************************************************************

    public static void uploadCreateNewNode(SmugResourceReference node,
                                           String launchLocation,
                                           boolean isManual,
                                           int automaticAlbumNumber) {
        try {
            String eventLabel = null;
            // A null node leaves the label null. Any node that is not an album, not only folders,
            // is labelled "Create New Folder".
            if (node != null) {
                if (node.is(Resource.Type.Album)) {
                    eventLabel = "Create New Gallery";
                } else {
                    eventLabel = "Create New Folder";
                }
            }
            // isManual picks the category; false reports "Auto-Upload".
            String eventCategory = isManual ? "Manual" : "Auto-Upload";
            ScreenName screenName = null;
            // The screen lookup runs only for a non-null location; otherwise the screen context
            // stays null.
            if (launchLocation != null) {
                screenName = getScreenNameForLocation(launchLocation);
            }
            // automaticAlbumNumber is the numeric event value and launchLocation is the fourth
            // field.
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("Upload",
                                                                        eventLabel,
                                                                        eventCategory,
                                                                        launchLocation,
                                                                        automaticAlbumNumber);
            // The node supplies both the user context and the node context; a null node is passed
            // through to both unchanged.
            smugAnalyticsData.setEventUserContext("User", node, null);
            smugAnalyticsData.setEventNodeContext(node);
            smugAnalyticsData.setEventScreenContext(screenName);
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    public static void uploadCreateNewNodeError(String nodeType,
                                                String errorMessage,
                                                boolean hasDescription,
                                                boolean hasKeywords,
                                                String visibility,
                                                String access) {
        try {
            String eventName;
            ScreenName screenName;
            // Only the exact, case-sensitive string "Gallery" takes the gallery branch. Any other
            // value, including null or "gallery", is reported as a folder error on
            // FOLDER_CREATION.
            if ("Gallery".equals(nodeType)) {
                eventName = "Create New Gallery Error";
                screenName = ScreenName.ALBUM_CREATION;
            } else {
                eventName = "Create New Folder Error";
                screenName = ScreenName.FOLDER_CREATION;
            }
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("Upload",
                                                                        eventName,
                                                                        errorMessage);
            // "System" user context, as for retry-end and duplicate-detection events; user-driven
            // events use "User".
            smugAnalyticsData.setEventUserContext("System", null, null);
            smugAnalyticsData.setEventScreenContext(screenName);
            // No resource reference is passed here. The node context is built from nodeType and
            // the description, keyword, visibility and access values, with the three middle
            // arguments left null.
            smugAnalyticsData.setEventNodeContext(nodeType,
                    null, null, null, hasDescription, hasKeywords, visibility,
                    access);
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    public static void uploadSelectGallery(SmugResourceReference node) {
        try {
            final String UPLOAD_TYPE_IS_ASYNC_SINGLE = "Asynchronous Single Gallery Upload";
            final String UPLOAD_TYPE_IS_SYNC_SINGLE = "Simultaneous Single Gallery Upload";
            final String UPLOAD_TYPE_IS_SYNC_MULTI = "Simultaneous Multi Gallery Upload";
            String uploadType = UPLOAD_TYPE_IS_ASYNC_SINGLE;
            // When no account instance is available, the queue is never read and the type stays
            // asynchronous single.
            SmugAccount account = SmugAccount.getInstance();
            if (account != null) {
                try {
                    // An empty queue keeps the asynchronous type. Any queued entry makes it
                    // simultaneous single, and the loop below can raise it to multi. For example,
                    // a queue of [] gives "Asynchronous Single Gallery Upload" and [this node,
                    // this node] gives "Simultaneous Single Gallery Upload". [this node, another
                    // album], or any entry with a null album, gives "Simultaneous Multi Gallery
                    // Upload".
                    List<SmugUploadQueueData> queueDataSet = SmugUploadQueueData.getQueueDataByAlbum(account);
                    if (queueDataSet.size() > 0) {
                        uploadType = UPLOAD_TYPE_IS_SYNC_SINGLE;
                    }
                    // Any queued album other than this node means several galleries upload at once
                    for (SmugUploadQueueData qd : queueDataSet) {
                        // The null check comes first so an entry without an album counts as
                        // another gallery instead of throwing.
                        if (qd.mAlbum == null || ! qd.mAlbum.equals(node)) {
                            uploadType = UPLOAD_TYPE_IS_SYNC_MULTI;
                            break;
                        }
                    }
                } catch (Throwable t) {
                    // Gathering failures are caught here so the event is still posted. uploadType
                    // keeps whatever value it held when the failure happened, so an exception
                    // after the size check still reports simultaneous single.
                    SmugLog.log("Problem during analytics data gathering for upload select gallery...",
                            t);
                }
            }
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("Upload",
                                                                        "Select Gallery",
                                                                        uploadType);
            smugAnalyticsData.setEventUserContext("User", node, null);
            smugAnalyticsData.setEventScreenContext(ScreenName.SELECT_GALLERY);
            smugAnalyticsData.setEventNodeContext(node);
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    public static void uploadClose() {
        try {
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("Upload",
                                                                        "Close",
                                                                        (String) null);
            smugAnalyticsData.setEventUserContext("User", null, null);
            smugAnalyticsData.setEventScreenContext(ScreenName.IMAGE_PICKER);
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    public static void uploadCancel(boolean isCancelModeTypeAll, int numberOfUploadsImages,
                                    int numberOfUploadsVideos,
                                    SmugResourceReference node) {
        try {
            String eventLabel = isCancelModeTypeAll ? "Cancel All" : "Cancel Individual";
            // The total of both media kinds is the event value, so 3 images and 2 videos give 5.
            int totalNumber = numberOfUploadsImages + numberOfUploadsVideos;
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("Upload",
                                                                        "Cancel",
                                                                        eventLabel,
                                                                        null,
                                                                        totalNumber);
            smugAnalyticsData.setEventUserContext("User", null, null);
            smugAnalyticsData.setEventScreenContext(ScreenName.UPLOAD_QUEUE_EXPANDED);
            // The collection context gets the video count and the total, so the example above
            // passes 2 and 5.
            smugAnalyticsData.setEventCollectionContext(numberOfUploadsVideos, totalNumber);
            smugAnalyticsData.setEventNodeContext(node);
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    /**
     * Gallery-level cancel: the count is both the event value and the only collection figure. The
     * screen is the collapsed queue, whereas uploadCancel uses the expanded one.
     */
    public static void uploadCancelGalleries(boolean isCancelAll, int numberOfGalleries) {
        try {
            String eventLabel = isCancelAll ? "Cancel All" : "Cancel Individual";
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("Upload",
                                                                        "Cancel",
                                                                        eventLabel,
                                                                        null,
                                                                        numberOfGalleries);
            smugAnalyticsData.setEventUserContext("User", null, null);
            smugAnalyticsData.setEventScreenContext(ScreenName.UPLOAD_QUEUE_COLLAPSED);
            smugAnalyticsData.setEventCollectionContext(numberOfGalleries);
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    public static void uploadExpandView(SmugResourceReference galleryNode) {
        try {
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("Upload",
                                                                        "Expand View",
                                                                        (String) null);
            smugAnalyticsData.setEventUserContext("User", null, null);
            smugAnalyticsData.setEventScreenContext(ScreenName.UPLOAD_QUEUE_EXPANDED);
            smugAnalyticsData.setEventNodeContext(galleryNode);
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    public static void uploadRetrySuccess(int numberOfRetries) {
        uploadRetryEnd("Succeed", numberOfRetries);
    }

    public static void uploadRetryFailure(int numberOfRetries) {
        uploadRetryEnd("Max Out", numberOfRetries);
    }

    public static void uploadRetryCancel(int numberOfRetries) {
        uploadRetryEnd("Cancel", numberOfRetries);
    }

    /**
     * Shared by the three retry outcomes, which differ only in label: "Succeed", "Max Out" or
     * "Cancel". It uses the "System" user context and sets no screen context.
     */
    private static void uploadRetryEnd(String eventLabel, int numberOfRetries) {
        try {
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("Upload",
                                                                        "Upload Retry End",
                                                                        eventLabel);
            smugAnalyticsData.setEventUserContext("System", null, null);
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    public static void clearUploadError(boolean isClearTypeAll,
                                        ScreenName fromScreenName) {
        try {
            String eventLabel = isClearTypeAll ? "Clear All" : "Clear Individual";
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("Upload",
                                                                        "Clear Upload Error",
                                                                        eventLabel);
            smugAnalyticsData.setEventUserContext("User", null, null);
            smugAnalyticsData.setEventScreenContext(fromScreenName);
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    public static void uploadContinueBrowsing(ScreenName fromScreenName,
                                              String subTypeLabel) {
        try {
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("Upload",
                                                                        "Continue Browsing",
                                                                        subTypeLabel);
            smugAnalyticsData.setEventUserContext("User", null, null);
            smugAnalyticsData.setEventScreenContext(fromScreenName);
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    public static void uploadDuplicateDetected() {
        try {
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("Upload",
                                                                        "Duplicate Detected",
                                                                        (String) null);
            smugAnalyticsData.setEventUserContext("System", null, null);
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    public static void uploadForceUploadDuplicate() {
        try {
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("Upload",
                                                                        "Upload Duplicate",
                                                                        (String) null);
            smugAnalyticsData.setEventUserContext("User", null, null);
            smugAnalyticsData.setEventScreenContext(ScreenName.UPLOAD_QUEUE_EXPANDED);
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    public static void uploadSelectDate(String launchLocation, int daysAgo) {
        try {
            // daysAgo is the event value, with launchLocation in the fourth field. Deselect Date
            // below uses the same layout.
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("Upload",
                                                                        "Select Date",
                                                                        null,
                                                                        launchLocation,
                                                                        daysAgo);
            smugAnalyticsData.setEventUserContext("User", null, null);
            smugAnalyticsData.setEventScreenContext(ScreenName.UPLOAD_IMAGE_PICKER);
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    public static void uploadDeselectDate(String launchLocation, int daysAgo) {
        try {
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("Upload",
                                                                        "Deselect Date",
                                                                        null,
                                                                        launchLocation,
                                                                        daysAgo);
            smugAnalyticsData.setEventUserContext("User", null, null);
            smugAnalyticsData.setEventScreenContext(ScreenName.UPLOAD_IMAGE_PICKER);
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    public static void uploadMultiselect(int numberOfPhotos) {
        try {
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("Upload",
                                                                        "Multiselect",
                                                                        null,
                                                                        null,
                                                                        numberOfPhotos);
            smugAnalyticsData.setEventUserContext("User", null, null);
            smugAnalyticsData.setEventScreenContext(ScreenName.UPLOAD_IMAGE_PICKER);
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    public static void uploadChangePhoneAlbum(String phoneAlbum) {
        try {
            String eventLabel = "Screenshots";
            // Matching ignores case, and the label uses one fixed spelling. So "camera" and
            // "DEFAULT" both give "Default", and "selfies" gives "Selfies". Any name not listed,
            // including null, falls through to "Other".
            if ("Camera".equalsIgnoreCase(phoneAlbum) || "Default".equalsIgnoreCase(phoneAlbum)) {
                eventLabel = "Default";
            } else if ("Screenshots".equalsIgnoreCase(phoneAlbum)) {
                eventLabel = "Screenshots";
            } else if ("Download".equalsIgnoreCase(phoneAlbum)) {
                eventLabel = "Download";
            } else if ("Saved From GarnoLin".equalsIgnoreCase(phoneAlbum)) {
                eventLabel = "Saved From GarnoLin";
            } else if ("Photo Editor".equalsIgnoreCase(phoneAlbum)) {
                eventLabel = "Photo Editor";
            } else if ("Favorites".equalsIgnoreCase(phoneAlbum)) {
                eventLabel = "Favorites";
            } else if ("People".equalsIgnoreCase(phoneAlbum)) {
                eventLabel = "People";
            } else if ("Places".equalsIgnoreCase(phoneAlbum)) {
                eventLabel = "Places";
            } else if ("Videos".equalsIgnoreCase(phoneAlbum)) {
                eventLabel = "Videos";
            } else if ("Selfies".equalsIgnoreCase(phoneAlbum)) {
                eventLabel = "Selfies";
            } else if ("Live Photos".equalsIgnoreCase(phoneAlbum)) {
                eventLabel = "Live Photos";
            } else if ("Portrait".equalsIgnoreCase(phoneAlbum)) {
                eventLabel = "Portrait";
            } else if ("Panoramas".equalsIgnoreCase(phoneAlbum)) {
                eventLabel = "Panoramas";
            } else if ("Time-lapse".equalsIgnoreCase(phoneAlbum)) {
                eventLabel = "Time-lapse";
            } else if ("Slo-mo".equalsIgnoreCase(phoneAlbum)) {
                eventLabel = "Slo-mo";
            } else if ("Bursts".equalsIgnoreCase(phoneAlbum)) {
                eventLabel = "Bursts";
            } else if ("Animated".equalsIgnoreCase(phoneAlbum)) {
                eventLabel = "Animated";
            } else {
                eventLabel = "Other";
            }
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("Upload",
                                                                        "Change Phone Album",
                                                                        eventLabel);
            smugAnalyticsData.setEventUserContext("User", null, null);
            smugAnalyticsData.setEventScreenContext(ScreenName.UPLOAD_IMAGE_PICKER);
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    public static void uploadLightboxOpen(String launchLocation) {
        try {
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("Upload",
                                                                        "Lightbox Open",
                                                                        null,
                                                                        launchLocation);
            smugAnalyticsData.setEventUserContext("User", null, null);
            smugAnalyticsData.setEventScreenContext(ScreenName.UPLOAD_IMAGE_PICKER);
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    public static void uploadLightboxClose(String reason, int numberViewed, int numberSelected) {
        try {
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("Upload",
                                                                        "Lightbox Close",
                                                                        reason,
                                                                        String.valueOf(numberViewed),
                                                                        numberSelected);
            smugAnalyticsData.setEventUserContext("User", null, null);
            smugAnalyticsData.setEventScreenContext(ScreenName.UPLOAD_LIGHTBOX);
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    public static void uploadSelectPhotos(String selectLocation, String launchLocation, int photosSelected) {
        try {
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("Upload",
                                                                        "Select Photos",
                                                                        selectLocation,
                                                                        launchLocation,
                                                                        photosSelected);
            smugAnalyticsData.setEventUserContext("User", null, null);
            // Only the exact string "Lightbox" selects the lightbox screen. Any other location,
            // including null, is attributed to the image picker.
            if ("Lightbox".equals(selectLocation)) {
                smugAnalyticsData.setEventScreenContext(ScreenName.UPLOAD_LIGHTBOX);
            } else {
                smugAnalyticsData.setEventScreenContext(ScreenName.UPLOAD_IMAGE_PICKER);
            }
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    public static void uploadLaunchCamera(String launchLocation) {
        try {
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("Upload",
                                                                        "Launch Camera",
                                                                        null,
                                                                        launchLocation);
            smugAnalyticsData.setEventUserContext("User", null, null);
            smugAnalyticsData.setEventScreenContext(ScreenName.UPLOAD_IMAGE_PICKER);
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    public static void uploadCameraPhotoSaved(String launchLocation) {
        try {
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("Upload",
                                                                        "Camera Photo Saved",
                                                                        (String) null,
                                                                        launchLocation);
            smugAnalyticsData.setEventUserContext("User", null, null);
            smugAnalyticsData.setEventScreenContext(ScreenName.UPLOAD_IMAGE_PICKER);
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    // ****************************************************************
    // MARK: - Generic UI
    // ****************************************************************

    public static void navigationButtonClick(ScreenName screenNameStart, ScreenName screenNameEnd,
                                             String navigationType, SmugResourceReference node,
                                             ImageResource image) {
        try {
            // screenNameEnd must not be null, because it is read here before anything else. A
            // NullPointerException would be caught below, so neither this log line nor the event
            // would go out.
            SmugLog.log("Navigation button click: " + screenNameEnd.getDescription());
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("Navigation",
                                                                        "Button Click",
                                                                        screenNameEnd.getDescription(),
                                                                        navigationType);
            smugAnalyticsData.setEventUserContext("User", node, null);
            smugAnalyticsData.setEventScreenContext(screenNameStart);
            // The image and node contexts are attached only when present, so a null argument
            // leaves that context unset.
            if (null != image) {
                smugAnalyticsData.setEventImageContext(image);
            }
            if (null != node) {
                smugAnalyticsData.setEventNodeContext(node);
            }
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    public static void navigationButtonForUploadQueue(ScreenName screenNameStart,
                                                      ScreenName screenNameEnd,
                                                      UploadStatus uploadStatus,
                                                      SmugResourceReference node) {
        try {
            String actionLabel = null;
            // A null status and NONE both yield a null action label, since NONE carries no label.
            if (uploadStatus != null) {
                actionLabel = uploadStatus.getStatusLabel();
            }
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("Navigation",
                                                                        "Button Click",
                                                                        actionLabel);
            smugAnalyticsData.setEventUserContext("User", node, null);
            smugAnalyticsData.setEventScreenContext(screenNameStart);
            if (node != null) {
                smugAnalyticsData.setEventNodeContext(node);
            }
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    // ****************************************************************
    // MARK: - Favorites
    // ****************************************************************

    public static void addFavorite(SmugResourceReference node) {
        try {
            String type = null;
            // Albums report "Gallery" and folders "Folder"; a null node or any other type leaves
            // the type null. The value 1.0 marks an add and removeFavorite posts -1.0, so the sign
            // tells the two apart.
            if (node != null) {
                if (node.is(Resource.Type.Album)) {
                    type = "Gallery";
                } else if (node.is(Resource.Type.Folder)) {
                    type = "Folder";
                }
            }
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("Favorite",
                                                                        "Add Favorite",
                                                                        null,
                                                                        type,
                                                                        1.0);
            smugAnalyticsData.setEventUserContext("User", node, null);
            smugAnalyticsData.setEventNodeContext(node);
            smugAnalyticsData.setEventScreenContext(getScreenNameFromResource(node));
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    public static void removeFavorite(SmugResourceReference node) {
        try {
            String type = null;
            if (node != null) {
                // This is the same mapping as addFavorite; only the event name and the value -1.0
                // differ.
                if (node.is(Resource.Type.Album)) {
                    type = "Gallery";
                } else if (node.is(Resource.Type.Folder)) {
                    type = "Folder";
                }
            }
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("Favorite",
                                                                        "Remove Favorite",
                                                                        null,
                                                                        type,
                                                                        -1.0);
            smugAnalyticsData.setEventUserContext("User", node, null);
            smugAnalyticsData.setEventNodeContext(node);
            smugAnalyticsData.setEventScreenContext(getScreenNameFromResource(node));
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    public static void viewAllFavorites(SmugAccount account, ScreenName screenName) {
        try {
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("Favorite",
                                                                        "View All",
                                                                        null,
                                                                        null);
            smugAnalyticsData.setEventUserContext("User",
                                                  account,
                                                  null,
                                                  null);
            smugAnalyticsData.setEventScreenContext(screenName);
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    // ****************************************************************
    // MARK: - Follow Analytics
    // ****************************************************************

    public static void followAddUser(ScreenName screenName) {
        try {
            // Only the LOGIN_USER screen counts as "Find People". Every other screen, including
            // null, reports "Icon".
            String type = ScreenName.LOGIN_USER.equals(screenName) ? "Find People" : "Icon";
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("Follow",
                                                                        "Add User",
                                                                        type);
            smugAnalyticsData.setEventUserContext("User", null, null);
            smugAnalyticsData.setEventScreenContext(screenName);
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    public static void followSearchStart() {
        try {
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("Follow",
                                                                        "Search Start",
                                                                        (String) null);
            smugAnalyticsData.setEventUserContext("User", null, null);
            smugAnalyticsData.setEventScreenContext(ScreenName.FOLLOWING);
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    public static void followUser(String refTag) {
        try {
            // The value 1.0 pairs with -1.0 in unFollowUser. The fourth field is null here and
            // "Edit" there.
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("Follow",
                                                                        "Follow User",
                                                                        refTag,
                                                                        null,
                                                                        1.0);
            smugAnalyticsData.setEventUserContext("User", null, null);
            smugAnalyticsData.setEventScreenContext(ScreenName.FOLLOWING);
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    public static void unFollowUser(String refTag) {
        try {
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("Follow",
                                                                        "Unfollow User",
                                                                        refTag,
                                                                        "Edit",
                                                                        -1.0);
            smugAnalyticsData.setEventUserContext("User", null, null);
            smugAnalyticsData.setEventScreenContext(ScreenName.FOLLOWING);
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    // ****************************************************************
    // MARK: - Recent Analytics
    // ****************************************************************

    public static void recentClearRecentHistory() {
        try {
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("Recent",
                                                                        "Clear Recent History",
                                                                        (String) null);
            smugAnalyticsData.setEventUserContext("User", null, null);
            smugAnalyticsData.setEventScreenContext(ScreenName.RECENT);
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    // ****************************************************************
    // MARK: - Offline
    // ****************************************************************

    public static void toggleAvailableOffline(SmugResourceReference node, boolean onOrOff) {
        // onOrOff maps to 1.0 for on and -1.0 for off, the same convention as the other toggles in
        // this class.
        try {
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("Offline",
                                                                        "Toggle Available Offline",
                                                                        null,
                                                                        null,
                                                                        onOrOff ? 1.0 : -1.0);
            smugAnalyticsData.setEventUserContext("User", node, null);
            smugAnalyticsData.setEventNodeContext(node);
            smugAnalyticsData.setEventScreenContext(getScreenNameFromResource(node));
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    public static void toggleOfflineAll(SmugAccount account, boolean onOrOff) {
        try {
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("Offline",
                                                                        "Offline All",
                                                                        null,
                                                                        null,
                                                                        onOrOff ? 1.0 : -1.0);
            // This uses the account-based user context with four arguments, unlike the node-based
            // three-argument calls elsewhere.
            smugAnalyticsData.setEventUserContext("User", account, null, null);
            smugAnalyticsData.setEventScreenContext(ScreenName.SETTINGS_OFFLINE);
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    /**
     * Resolves the signed-in user's reference by nickname inside this call, before anything is
     * posted. It then posts one "Low Space Warning" event whose value says whether that user's
     * root is marked for, or kept, offline.
     */
    public static void showLowSpaceWarning(String label) {
        try {
            SmugResourceReference userRef = null;
            SmugAccount account = SmugAccount.getInstance();
            if (account != null) {
                String nickname = account.getNickName();
                if (nickname != null) {
                    userRef = UserDataMediator.getUserRefBlocking(nickname);
                    if (userRef != null) {
                        // offlinedRoot is true when either flag is set, and the || skips reading
                        // LocalIsOffline once LocalMakeOffline is true. If a flag comes back null,
                        // the unboxing throws, the catch below logs it and no event is posted.
                        showLowSpaceWarning(userRef,
                                            label,
                                            userRef.getBoolean("LocalMakeOffline").booleanValue()
                                                    || userRef.getBoolean("LocalIsOffline").booleanValue());
                        // Returning here keeps it to one event per call. Without it the fallback
                        // below would post a second event with offlinedRoot false.
                        return;
                    }
                }
            }
            // Reached when there is no account, no nickname or no user reference. userRef is still
            // null here, so the event carries no node and the value -1.0.
            showLowSpaceWarning(userRef, label, false);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    /**
     * The value is 1.0 when the root is offlined and -1.0 otherwise. The screen is always HOME,
     * whichever screen showed the warning.
     */
    private static void showLowSpaceWarning(SmugResourceReference node, String label,
                                     boolean offlinedRoot) {
        try {
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("Offline",
                                                                        "Low Space Warning",
                                                                        label,
                                                                        null,
                                                                        offlinedRoot ? 1.0 : -1.0);
            smugAnalyticsData.setEventUserContext("User", node, null);
            smugAnalyticsData.setEventNodeContext(node);
            smugAnalyticsData.setEventScreenContext(ScreenName.HOME);
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    // ****************************************************************
    // MARK: - Settings Analytics
    // ****************************************************************

    public static void clearCache() {
        try {
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("Settings",
                                                                        "Clear Cache",
                                                                        (String) null);
            smugAnalyticsData.setEventUserContext("User", null, null);
            smugAnalyticsData.setEventScreenContext(ScreenName.SETTINGS);
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    public static void settingsRemoveProfilePhoto() {
        try {
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("Settings",
                                                                        "Remove Profile Photo",
                                                                        (String) null);
            smugAnalyticsData.setEventUserContext("User", null, null);
            smugAnalyticsData.setEventScreenContext(ScreenName.SETTINGS_ACCOUNT);
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    public static void settingsChangeProfilePhoto(String eventLabel) {
        try {
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("Settings",
                                                                        "Change Profile Photo",
                                                                        eventLabel);
            smugAnalyticsData.setEventUserContext("User", null, null);
            smugAnalyticsData.setEventScreenContext(ScreenName.SETTINGS_ACCOUNT);
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    public static void settingsScreenView(String nickname, String eventLabel) {
        try {
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("Settings",
                                                                        "Screen View",
                                                                        eventLabel);
            // nickname goes in the third slot of the user context, and no node is passed.
            smugAnalyticsData.setEventUserContext("User", null, nickname);
            smugAnalyticsData.setEventScreenContext(ScreenName.SETTINGS);
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    public static void togglePushNotification(String nickname, String pushActionName,
                                              String subTypeLabel, boolean onOrOff) {
        try {
            // subTypeLabel is both the fourth event field and the screen lookup key. Unlike
            // uploadCreateNewNode, it goes to the lookup without a null check.
            ScreenName screenName = getScreenNameForLocation(subTypeLabel);
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("Settings",
                                                                        "Toggle Push Notification",
                                                                        pushActionName,
                                                                        subTypeLabel,
                                                                        onOrOff ? 1.0 : -1.0);
            smugAnalyticsData.setEventUserContext("User", null, nickname);
            smugAnalyticsData.setEventScreenContext(screenName);
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    public static void toggleSyncOverWifi(String nickname, String syncActionName,
                                          String subTypeLabel, boolean onOrOff) {
        try {
            // This uses the same pairing as togglePushNotification: the sub-type label picks the
            // screen, and the toggle becomes 1.0 for on and -1.0 for off.
            ScreenName screenName = getScreenNameForLocation(subTypeLabel);
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("Settings",
                                                                        "Toggle Sync Over Wi-Fi",
                                                                        syncActionName,
                                                                        subTypeLabel,
                                                                        onOrOff ? 1.0 : -1.0);
            smugAnalyticsData.setEventUserContext("User", null, nickname);
            smugAnalyticsData.setEventScreenContext(screenName);
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }
}
