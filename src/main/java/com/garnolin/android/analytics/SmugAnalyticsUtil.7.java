package com.garnolin.android.analytics;

import com.garnolin.android.data.SmugAccount;
import com.garnolin.android.data.SmugResourceReference;
import com.garnolin.android.utils.SmugLog;
import com.garnolin.api.resource.Resource;

import java.util.HashMap;
import java.util.Map;

/**
 * Static helpers that build SmugAnalyticsData events and pass them to postAnalyticsEvent. Each
 * reporting method wraps its whole body in a try/catch on Throwable and only logs. A failure while
 * building or posting an event therefore never reaches the calling code.
 */
public class SmugAnalyticsUtil {

    /**
     * Each screen has a description string reported to analytics and an integer id. Non-negative
     * ids are distinct and can be looked up through getScreenNameForId. -1 marks screens with no
     * id of their own. Descriptions are not unique: LOGIN_USER and LOGIN both report "Login", so
     * the description alone cannot tell them apart.
     */
    public enum ScreenName {
        /**
         * The reported description can differ from the constant name: ALBUM reports "Gallery" and
         * PHOTO_STREAM reports "Library".
         */
        ALBUM("Gallery", -1),
        ALBUM_CREATION("Gallery Creation", -1),
        ALERT_DIALOG("Alert Dialog", -1),
        CAMERA_PAIRING("Camera Pairing Screen", -1),
        EDIT_DETAILS("Edit Details", -1),
        EXTERNAL("External Screen", -1),
        /**
         * Non-negative ids are out of declaration order and skip 9 and 10. A new id must not reuse
         * 0–8 or 11, or the later constant replaces the earlier one in the lookup map.
         */
        BOOKMARKS("Bookmarks", 3),
        FOLDER("Folder", -1),
        FOLDER_CREATION("Folder Creation", -1),
        FOLDER_SETTINGS("Folder Settings", -1),
        FOLLOWING("Following", 1),
        GALLERY_SETTINGS("Gallery Settings", -1),
        HOME("Home", 0),
        IMAGE_PICKER("Image Picker", -1),
        INSPIRATION("Inspiration", -1),
        LIGHTBOX("Lightbox", -1),
        SEARCH_LIGHTBOX("Search Lightbox", -1),
        LOGIN_USER("Login", -1),
        OFFLINE("Offline", 2),
        PHOTO_STREAM("Library", 7),
        RECENT("Recent", 4),
        SEARCH("Search", -1),
        SELECT_FOLDER("Select Folder", -1),
        SELECT_GALLERY("Select Gallery", -1),
        SHARED_WITH_ME("Shared With Me", 6),
        SETTINGS("Settings", 5),
        SETTINGS_ABOUT("Settings About", -1),
        SETTINGS_ACCOUNT("Settings Account", -1),
        SETTINGS_APP_SETTINGS("Settings App Settings", -1),
        SETTINGS_AUTO_UPLOAD("Settings Auto Upload", -1),
        SETTINGS_OFFLINE("Settings Offline", -1),
        SETTINGS_SUBSCRIPTION("Settings Subscription", -1),
        SETTINGS_WEBSITE("Settings Website", -1),
        SHARED_LEARN_MORE("Shared Learn More", -1),
        STORIES("Stories", 8),
        STORY("Story", -1),
        UPLOAD_ALBUM_PICKER("Upload Album Picker", -1),
        UPLOAD_DESTINATION_PICKER("Upload Destination Picker", -1),
        UPLOAD_IMAGE_PICKER("Upload Image Picker", -1),
        UPLOAD_LIGHTBOX("Upload Lightbox", -1),
        UPLOAD_PROGRESS("Upload Progress", -1),
        UPLOAD_QUEUE_COLLAPSED("Upload Queue Collapsed", -1),
        UPLOAD_QUEUE_EXPANDED("Upload Queue Expanded", -1),
        ZOOMED_MAP("Zoomed Map", -1),
        LOGIN("Login", -1),
        INTRO_CARDS("Intro Cards", -1),
        INTRO_CARD_1("Intro Card 1", -1),
        INTRO_CARD_2("Intro Card 2", -1),
        INTRO_CARD_3("Intro Card 3", -1),
        INTRO_CARD_4("Intro Card 4", -1),
        NAME("Sign-Up: Name", -1),
        EMAIL_PASSWORD("Sign-Up: Email & Password", -1),
        SITE_URL("Sign-Up: SiteURL", -1),
        INTENT_TO_SELL("Sign-Up: Intent To Sell", -1),
        SIGNUP_WELCOME("Onboarding: Welcome", -1),
        SIGNUP_AUTOUPLOAD_EDUCATION("Onboarding: Auto Backup Education", -1),
        SIGNUP_AUTOUPLOAD("Onboarding: Enable Auto Backup", -1),
        SIGNUP_AUTOUPLOAD_CONFIRMATION("Onboarding: Auto Backup Confirmation", -1),
        DISCOVERY_AUTOUPLOAD_EDUCATION("Discovery Card: Auto Backup Education", -1),
        DISCOVERY_AUTOUPLOAD_SETTINGS("Discovery Card: Enable Auto Backup", -1),
        DISCOVERY_AUTOUPLOAD_CONFIRMATION("Discovery Card: Auto Backup Confirmation", -1),
        SUBSCRIBE("Subscribe", -1),
        TRIAL_EXPIRED_EXTENDED("Trial Extended Dialog", -1),
        SALES_HISTORY("Sales History", 11),
        ORDER_DETAILS("Order Details", -1),
        ZIP_DOWNLOAD("Zip Download", -1),
        QR_CODE("QR Code", -1),
        CAMERA_CONNECTED("Camera Connected", -1),
        CAMERA_UPLOAD("Camera Upload", -1),
        CAMERA_CHOOSER("Camera Chooser", -1);


        /**
         * Keyed by getId(), not by ordinal. Filled from values() by initMap.
         */
        private static Map<Integer, ScreenName> mMap;

        private final int mId;
        private final String mDescription;

        /**
         * Arguments are description first, then id, which is the reverse of the field declaration
         * order.
         */
        ScreenName(String description, int id) {
            mDescription = description;
            mId = id;
        }

        public String getDescription() {
            return mDescription;
        }

        public int getId() {
            return mId;
        }

        /**
         * Searches through values() to find a match for Screen [id].
         * Note that this method will return null if there is no match for [id]
         */
        public static ScreenName getScreenNameForId(int id) {

            // The map is built on the first lookup and reused after that. An id with no constant,
            // for example 9, 10 or 12, returns null, because the assigned ids are 0 to 8 and 11.
            if (null == mMap) {
                initMap();
            }

            return mMap.get(id);
        }

        private static void initMap() {
            mMap = new HashMap<>();
            for (ScreenName s : ScreenName.values()) {
                // Many constants share the id -1, so each put replaces the one before. After the
                // loop, -1 maps to the last -1 constant declared (currently CAMERA_CHOOSER), never
                // to ALBUM. Only the non-negative ids resolve to a unique screen.
                mMap.put(s.mId, s);
            }
        }
    }

    /**
     * getValue() is the string reported for the launch type, for example DEEPLINK gives
     * "DeepLink".
     */
    public enum LaunchType {
        APP("App"),
        INTENT("Intent"),
        DEEPLINK("DeepLink");

        private final String value;

        LaunchType(String s) {
            value = s;
        }

        public String getValue() {
            return value;
        }
    }

    public enum UploadStatus {
        /**
         * NONE has a null label, so getStatusLabel() returns null for it. Any caller using the
         * label as text must allow for that.
         */
        NONE(null),
        IN_PROGRESS("Upload Status in Progress"),
        COMPLETED_SUCCESSFULLY("Upload Status Completed Successfully"),
        COMPLETED_WITH_ERRORS("Upload Status Completed With Errors");

        private final String mStatusLabel;

        UploadStatus(String statusLabel) {
            mStatusLabel = statusLabel;
        }

        public String getStatusLabel() {
            return mStatusLabel;
        }
    }

    /**
     * Unlike UploadStatus.NONE, GeoUpdate.NONE carries the non-null value "None".
     */
    public enum GeoUpdate {
        ADD("Add"),
        EDIT("Edit"),
        REMOVE("Remove"),
        NONE("None");

        private final String value;

        GeoUpdate(String s) {
            value = s;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Reports that the user started editing the sort of a collection (Gallery/Album, Folder).
     *
     * @param acct          - Current SmugAccount.
     * @param ref           - Resource reference node
     * @param fromScreenTag - where the edit was started from
     */
    public static void startEditSort(SmugAccount acct, SmugResourceReference ref,
                                     String fromScreenTag) {
        try {
            SmugAnalyticsData eventData = new SmugAnalyticsData(
                    "Edit Sort",
                    "Start",
                    null,
                    fromScreenTag)
                    .setEventUserContext("User", acct, null,
                            null)
                    .setEventScreenContext(getScreenNameFromResource(ref));
            // With a null ref the event is still posted, just without node context. The screen
            // context comes from getScreenNameFromResource(ref) either way.
            if (ref != null) {
                eventData.setEventNodeContext(ref);
            }
            postAnalyticsEvent(eventData);
        } catch (Throwable throwable) {
            SmugLog.log(throwable);
        }
    }

    /**
     * Based on a sort option, the user is sorting a collection (Gallery/Album, Folder) with.
     * - It reports the sort method and sort direction to Analytics
     *
     * @param acct          - Current SmugAccount.
     * @param ref           - Resource reference node
     * @param sortLabel     - sort method, mapped to the label name reported to Analytics
     * @param fromScreenTag - where the edit was submitted from
     * @param sortDirection - sort direction reported as the event value
     */
    public static void submitEditSort(SmugAccount acct, SmugResourceReference ref,
                                      String sortLabel, String fromScreenTag,
                                      int sortDirection) {
        // sortDirection goes through unchanged as the event's numeric value.
        try {
            String smugAnalyticsLabel = "Name";


            // sortLabel matching is exact and case-sensitive. A null or unlisted value falls
            // through to "Unknown". Some inputs collapse to one label: "Position" and "SortIndex"
            // both report "Position", and "DateModified" and "Date Modified" both report "Date
            // Modified".
            if ("Position".equals(sortLabel) || "SortIndex".equals(sortLabel)) {
                smugAnalyticsLabel = "Position";
            } else if ("Caption".equals(sortLabel)) {
                smugAnalyticsLabel = "Caption";
            } else if ("Filename".equals(sortLabel)) {
                smugAnalyticsLabel = "Filename";
            } else if ("Name".equals(sortLabel)) {
                smugAnalyticsLabel = "Name";
            } else if ("DateAdded".equals(sortLabel)) {
                // "DateAdded" is reported under the label "Date Created".
                smugAnalyticsLabel = "Date Created";
            } else if ("Date Modified".equals(sortLabel) || "DateModified".equals(sortLabel)) {
                smugAnalyticsLabel = "Date Modified";
            } else if ("Date Taken".equals(sortLabel)) {
                smugAnalyticsLabel = "Date Taken";
            } else if ("Date Uploaded".equals(sortLabel)) {
                smugAnalyticsLabel = "Date Uploaded";
            } else {
                smugAnalyticsLabel = "Unknown";
            }

            // submit Sort data
            SmugAnalyticsData eventData = new SmugAnalyticsData("Edit Sort",
                    "Submit", smugAnalyticsLabel, fromScreenTag,
                    sortDirection).setEventUserContext("User", acct, null, null).setEventScreenContext(
                    getScreenNameFromResource(ref));
            // Same null handling as startEditSort: node context only for a non-null ref.
            if (ref != null) {
                eventData.setEventNodeContext(ref);
            }
            postAnalyticsEvent(eventData);

        } catch (Throwable throwable) {
            SmugLog.log(throwable);
        }
    }

    /**
     * itemWasSelected is reported as the numeric value under the action "Drag Start". drop uses
     * the same "Multi-Select" category with action "Drop" and the item count as value.
     */
    public static void startDragDrop(SmugAccount acct,
                                     SmugResourceReference oref,
                                     String type,
                                     String label,
                                     int itemWasSelected) {
        try {
            SmugAnalyticsData eventData = new SmugAnalyticsData("Multi-Select",
                    "Drag Start", type, label, itemWasSelected).setEventUserContext("User", acct, null, null).setEventScreenContext(
                    getScreenNameFromResource(oref));
            if (oref != null) {
                eventData.setEventNodeContext(oref);
            }
            postAnalyticsEvent(eventData);

        } catch (Throwable throwable) {
            SmugLog.log(throwable);
        }
    }

    /**
     * type is sent in the label slot and the fourth argument is null, so no extra text goes with
     * the count.
     */
    public static void drop(SmugAccount acct,
                            SmugResourceReference ref,
                            String type,
                            int numberOfItems) {
        try {
            SmugAnalyticsData eventData = new SmugAnalyticsData("Multi-Select",
                    "Drop", type, null, numberOfItems).setEventUserContext("User", acct, null, null).setEventScreenContext(
                    getScreenNameFromResource(ref));
            if (ref != null) {
                eventData.setEventNodeContext(ref);
            }
            postAnalyticsEvent(eventData);

        } catch (Throwable throwable) {
            SmugLog.log(throwable);
        }
    }

    /**
     * Sets no screen context, so the event carries only user context.
     */
    public static void photoEditorSdkExport(SmugAccount acct) {
        try {
            SmugAnalyticsData eventData = new SmugAnalyticsData("PhotoEditorSDK",
                    "Export", null).setEventUserContext("User", acct, null, null);
            postAnalyticsEvent(eventData);
        } catch (Throwable throwable) {
            SmugLog.log(throwable);
        }
    }

    /**
     * Always reports LIGHTBOX as the screen, whatever screen the edit was launched from.
     */
    public static void startPhotoEdit(SmugAccount acct, SmugResourceReference resRef) {
        // Reporting Start of Gallery Image Photo Edit.
        try {
            SmugAnalyticsData eventData = new SmugAnalyticsData("Photo Edit",
                    "Start", null).setEventUserContext("User", acct, null, null).setEventScreenContext(ScreenName.LIGHTBOX);
            // Image context is added only for Image and AlbumImage references. Any other type, or
            // null, still posts the event with user and LIGHTBOX context only.
            if (resRef != null && (resRef.is(Resource.Type.Image) || resRef.is(Resource.Type.AlbumImage))) {
                eventData.setEventImageContext(resRef);
            }
            postAnalyticsEvent(eventData);
        } catch (Throwable throwable) {
            SmugLog.log(throwable);
        }
    }

    /**
     * Uses the same "Photo Edit" category as startPhotoEdit, with action "Complete". label goes
     * through as the event label.
     */
    public static void completePhotoEdit(SmugAccount acct, SmugResourceReference resRef, String label) {
        // Reporting completion of a Gallery Image Photo Edit.
        try {
            SmugAnalyticsData eventData = new SmugAnalyticsData("Photo Edit",
                    "Complete", label).setEventUserContext("User", acct, null, null).setEventScreenContext(ScreenName.LIGHTBOX);
            if (resRef != null && (resRef.is(Resource.Type.Image) || resRef.is(Resource.Type.AlbumImage))) {
                eventData.setEventImageContext(resRef);
            }
            postAnalyticsEvent(eventData);
        } catch (Throwable throwable) {
            SmugLog.log(throwable);
        }
    }

    /**
     * @param acct
     * @param label type of the notification that was shown
     * @param value count reported as the event value
     */
    public static void showAutoUploadSummary(SmugAccount acct, String label, long value) {
        try {
            // Both auto-upload notification events report HOME as the screen and pass value
            // through as a long.
            postAnalyticsEvent(new SmugAnalyticsData("Notification", "Show Auto Upload Summary", label, null, value).setEventUserContext("User", acct, null, null)
                    .setEventScreenContext(ScreenName.HOME));
        } catch (Throwable throwable) {
            SmugLog.log(throwable);
        }
    }

    /**
     * @param acct
     * @param value count reported as the event value
     */
    public static void openAutoUploadSummary(SmugAccount acct, long value) {
        try {
            postAnalyticsEvent(new SmugAnalyticsData("Notification", "Open Auto Upload Summary", null, null, value).setEventUserContext("User", acct, null, null)
                    .setEventScreenContext(ScreenName.HOME));
        } catch (Throwable throwable) {
            SmugLog.log(throwable);
        }
    }

    public static void startPhotosFilterActivity(SmugAccount acct) {
        try {
            // All "Library Filter" events report PHOTO_STREAM, whose description is "Library".
            postAnalyticsEvent(new SmugAnalyticsData("Library Filter", "Start", null, null).setEventUserContext("User",
                    acct, null, null).setEventScreenContext(ScreenName.PHOTO_STREAM));
        } catch (Throwable throwable) {
            SmugLog.log(throwable);
        }
    }

    public static void cancelPhotosFilterActivity(SmugAccount acct) {
        try {
            postAnalyticsEvent(new SmugAnalyticsData("Library Filter", "Cancel", null, null).setEventUserContext("User",
                    acct, null, null).setEventScreenContext(ScreenName.PHOTO_STREAM));
        } catch (Throwable throwable) {
            SmugLog.log(throwable);
        }
    }

    public static void changePhotosFilter(SmugAccount acct, String label, String value, int amount) {
        try {
            postAnalyticsEvent(new SmugAnalyticsData("Library Filter", "Change Filter", label, value, amount).setEventUserContext("User",
                    acct, null, null).setEventScreenContext(ScreenName.PHOTO_STREAM));
        } catch (Throwable throwable) {
            SmugLog.log(throwable);
        }
    }


    public static void clearPhotosFilter(SmugAccount acct, String label) {
        try {
            postAnalyticsEvent(new SmugAnalyticsData("Library Filter", "Clear Filter", label).setEventUserContext("User", acct, null, null).setEventScreenContext(ScreenName.PHOTO_STREAM));
        } catch (Throwable throwable) {
            SmugLog.log(throwable);
        }
    }

    /**
     * @param acct
     * @param label   filter label
     * @param value   filter property
     * @param results value reported with the event
     */
    public static void noResultsForPhotosFilter(SmugAccount acct,
                                                String label,
                                                String value,
                                                int results) {
        try {
            postAnalyticsEvent(new SmugAnalyticsData("Library Filter", "No Results", label, value, results)
                    .setEventUserContext("User", acct, null, null)
                    .setEventScreenContext(ScreenName.PHOTO_STREAM));
        } catch (Throwable throwable) {
            SmugLog.log(throwable);
        }
    }

    /**
     * @param acct
     * @param res          the photo opened from the library.
     * @param numOfPhotos, position of a photo in a photos library.
     */
    public static void openPhotostreamPhoto(SmugAccount acct,
                                            SmugResourceReference res,
                                            int numOfPhotos) {

        try {
            SmugAnalyticsData data = new SmugAnalyticsData("Library", "Open Photo", null, null, numOfPhotos).setEventUserContext(
                    "User", acct, null, null).setEventScreenContext(ScreenName.PHOTO_STREAM);
            // The nested checks leave out image context for null and non-image resources, and the
            // event is posted in every case. numOfPhotos is sent as the numeric value.
            if (res != null) {
                if (res.is(Resource.Type.Image) || res.is(Resource.Type.AlbumImage)) {
                    data.setEventImageContext(res);
                }
            }

            postAnalyticsEvent(data);
        } catch (Throwable throwable) {
            SmugLog.log(throwable);
        }

    }

    public static void openOrderDetails(SmugAccount acct, String label) {
        try {
            postAnalyticsEvent(new SmugAnalyticsData("Order Details", "Open", null, label).setEventUserContext("User",
                    acct, null, null).setEventScreenContext(ScreenName.SALES_HISTORY));
        } catch (Throwable throwable) {
            SmugLog.log(throwable);
        }
    }

    public static void closeOrderDetails(SmugAccount acct, String label) {
        try {
            postAnalyticsEvent(new SmugAnalyticsData("Order Details", "Close", null, label).setEventUserContext("User",
                    acct, null, null).setEventScreenContext(ScreenName.SALES_HISTORY));
        } catch (Throwable throwable) {
            SmugLog.log(throwable);
        }
    }

    /**
     * @param acct
     * @param label    - the selected download option.
     * @param fileSize information to Analytics
     */
    public static void zipDownloadQueue(SmugAccount acct, String label, long fileSize) {

        try {
            // fileSize is the numeric value. The selected option goes in the fourth argument and
            // the third is null. The error event uses the same layout. The complete event has no
            // text in either slot.
            postAnalyticsEvent(new SmugAnalyticsData("Zip Download", "Queue Download", null, label, fileSize).setEventUserContext("User", acct, null, null).setEventScreenContext(ScreenName.ZIP_DOWNLOAD));
        } catch (Throwable throwable) {
            SmugLog.log(throwable);
        }
    }

    /**
     * @param acct
     * @param fileSize information to Analytics
     */
    public static void zipDownloadComplete(SmugAccount acct, long fileSize) {
        try {
            postAnalyticsEvent(new SmugAnalyticsData("Zip Download", "Download Complete", null, null, fileSize).setEventUserContext("User", acct, null, null).setEventScreenContext(ScreenName.ZIP_DOWNLOAD));
        } catch (Throwable throwable) {
            SmugLog.log(throwable);
        }
    }

    public static void zipDownloadError(SmugAccount acct, String label, long fileSize) {
        try {
            postAnalyticsEvent(new SmugAnalyticsData("Zip Download", "Download Error", null, label, fileSize).setEventUserContext("User", acct, null, null).setEventScreenContext(ScreenName.ZIP_DOWNLOAD));
        } catch (Throwable throwable) {
            SmugLog.log(throwable);
        }
    }

    /**
     * Reported when the user clicks the free pro subscription progress link at the Sales History screen
     */
    public static void clickFreeProSubscriptionProgressLink(SmugAccount acct) {
        try {
            // The fixed label names the clicked link, so this and
            // salesHistoryLearnMoreAboutSelling share the action "Link Click" and differ only by
            // label.
            postAnalyticsEvent(new SmugAnalyticsData("Sales History", "Link Click", "Free Pro Subscription Progress")
                    .setEventUserContext("User", acct, null, null).setEventScreenContext(ScreenName.SALES_HISTORY));
        } catch (Throwable throwable) {
            SmugLog.log(throwable);
        }
    }

    /**
     * @param acct
     * @param type  share type
     * @param label link type
     */
    public static void clickQRCodeShare(SmugAccount acct, String type, String label) {
        try {
            postAnalyticsEvent(new SmugAnalyticsData("QR Code", "Share", type, label).setEventUserContext("User", acct, null, null).setEventScreenContext(ScreenName.QR_CODE));

        } catch (Throwable throwable) {
            SmugLog.log(throwable);
        }
    }

    /**
     * To analytics when user successfully shares the QR Code
     */
    public static void qrCodeShareSuccess() {
        try {
            // Uses the two-argument user-context overload with null instead of an account, unlike
            // the earlier methods that pass acct.
            postAnalyticsEvent(new SmugAnalyticsData("QR Code", "Share Success", null).setEventUserContext("User", null)
                    .setEventScreenContext(ScreenName.QR_CODE));

        } catch (Throwable throwable) {
            SmugLog.log(throwable);
        }
    }

    /**
     * To Analytics when the QR Code screen is closed
     *
     * @param isSuccess   is the user successfully shared the QR code
     * @param timeOpen    seconds spent at QR Code Screen
     */
    public static void qrCodeClose(boolean isSuccess, long timeOpen) {
        try {
            SmugAnalyticsData data = null;
            // The boolean is sent as the string "true" or "false" in the label slot. timeOpen,
            // seconds per the doc above, is sent as the numeric value.
            data = new SmugAnalyticsData("QR Code", "Close", isSuccess ? "true" : "false", null, timeOpen);
            postAnalyticsEvent(data.setEventUserContext("User", null).setEventScreenContext(ScreenName.QR_CODE));
        } catch (Throwable throwable) {
            SmugLog.log(throwable);
        }
    }

    /**
     * Reported when a private QR Code flow is started
     */
    public static void qrCodePrivateStart(ScreenName previousScreenName) {
        try {
            // The screen context is whatever the caller passes, which may be null. It is not
            // QR_CODE here.
            postAnalyticsEvent(new SmugAnalyticsData("QR Code", "Private Start", null).setEventUserContext("User", null)
                    .setEventScreenContext(previousScreenName));
        } catch (Throwable throwable) {
            SmugLog.log(throwable);
        }
    }
    /**
     * Reported when a private visitor view is started
     *
     * @param previousScreenName - screen reported as the event's screen context
     */
    public static void visitorViewPrivateStart(ScreenName previousScreenName) {
        try {

            postAnalyticsEvent(new SmugAnalyticsData("Visitor View", "Private Start", null).setEventUserContext("User", null).setEventScreenContext(previousScreenName));
        } catch (Throwable throwable) {
            SmugLog.log(throwable);
        }
    }

    /**
     * Report the "Learn More About selling" link clicks at sales history screen
     */
    public static void salesHistoryLearnMoreAboutSelling() {
        try {
            String label = "Learn More About Selling";
            postAnalyticsEvent(new SmugAnalyticsData("Sales History", "Link Click", label)
                    .setEventUserContext("User", null)
                    .setEventScreenContext(ScreenName.SALES_HISTORY));
        } catch (Throwable throwable) {
            SmugLog.log(throwable);
        }
    }

    /**
     * Report when the user refreshes the sales history screen
     */
    public static void salesHistoryRefresh() {
        try {
            postAnalyticsEvent(new SmugAnalyticsData("Sales History", "Refresh", null).setEventUserContext("User", null)
                    .setEventScreenContext(ScreenName.SALES_HISTORY));
        } catch (Throwable throwable) {
            SmugLog.log(throwable);
        }
    }

    public static void StartUploadFlow(String descCode) {
        try {
            postAnalyticsEvent(new SmugAnalyticsData("Camera Actions", "Start Upload Flow", descCode)
                    .setEventUserContext("User", null)
                    .setEventScreenContext(ScreenName.CAMERA_CONNECTED));
        } catch (Throwable throwable) {
            SmugLog.log(throwable);
        }
    }

    /**
     *
     * @param actionName action reported for the sales notification prompt
     * @param label      label reported with the action
     */
    public static void salesNotificationPromptEvent(String actionName, String label) {
        try {
            // actionName becomes the event action rather than a fixed string, so one method covers
            // every action of the prompt.
            postAnalyticsEvent(new SmugAnalyticsData("Sales Notification Prompt", actionName, label)
                    .setEventUserContext("User", null)
                    .setEventScreenContext(ScreenName.SALES_HISTORY));
        } catch (Throwable throwable) {
            SmugLog.log(throwable);
        }
    }

    public static void CameraPhotosSelected(int count) {
        try {
            // Selection is reported against CAMERA_CHOOSER, while the upload outcome events below
            // report CAMERA_UPLOAD. The counts go through as the numeric value.
            postAnalyticsEvent(new SmugAnalyticsData("Camera Upload", "Photos Selected", null, null, count)
                    .setEventUserContext("User", null)
                    .setEventScreenContext(ScreenName.CAMERA_CHOOSER));
        } catch (Throwable throwable) {
            SmugLog.log(throwable);
        }
    }

    public static void CameraPhotosUploadedSuccess(int successCount) {
        try {
            postAnalyticsEvent(new SmugAnalyticsData("Camera Upload", "Photos Uploaded", null, null, successCount)
                    .setEventUserContext("User", null)
                    .setEventScreenContext(ScreenName.CAMERA_UPLOAD));
        } catch (Throwable throwable) {
            SmugLog.log(throwable);
        }
    }

    public static void CameraPhotosUploadedCancelled() {
        try {
            // The four-argument constructor carries no numeric value, so a cancel is reported
            // without a count.
            postAnalyticsEvent(new SmugAnalyticsData("Camera Upload", "Photos Upload Cancelled", null, null)
                    .setEventUserContext("User", null)
                    .setEventScreenContext(ScreenName.CAMERA_UPLOAD));
        } catch (Throwable throwable) {
            SmugLog.log(throwable);
        }
    }

    public static void CameraPhotosUploadFailed(int failCount) {
        try {
            postAnalyticsEvent(new SmugAnalyticsData("Camera Upload", "Photos Upload Failed", null, null, failCount)
                    .setEventUserContext("User", null)
                    .setEventScreenContext(ScreenName.CAMERA_UPLOAD));
        } catch (Throwable throwable) {
            SmugLog.log(throwable);
        }
    }

    public static void CameraPhotosUploadRetried(int failCount) {
        try {
            postAnalyticsEvent(new SmugAnalyticsData("Camera Upload", "Photos Upload Retried", null, null, failCount)
                    .setEventUserContext("User", null)
                    .setEventScreenContext(ScreenName.CAMERA_UPLOAD));
        } catch (Throwable throwable) {
            SmugLog.log(throwable);
        }
    }

    public static void LiveUploadPhotoUploaded() {
        try {
            // Live Upload events set no screen context, only the null-account user context.
            postAnalyticsEvent(new SmugAnalyticsData("Live Upload", "Photo Uploaded", null, null)
                    .setEventUserContext("User", null));
        } catch (Throwable throwable) {
            SmugLog.log(throwable);
        }
    }

    public static void LiveUploadShutdown() {
        try {
            postAnalyticsEvent(new SmugAnalyticsData("Live Upload", "Shutdown", null, null)
                    .setEventUserContext("User", null));
        } catch (Throwable throwable) {
            SmugLog.log(throwable);
        }
    }

    public static void MFAContactUs() {
        try {
            // The page is fixed in the label, and no screen context is set.
            postAnalyticsEvent(new SmugAnalyticsData("MFA", "Contact Us", "Code Verification Page")
                    .setEventUserContext("User", null));
        } catch (Throwable throwable) {
            SmugLog.log(throwable);
        }
    }

}
