package com.garnolin.android.analytics;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;

import com.garnolin.android.SmugApplication;
import com.garnolin.android.data.SmugPreferences;
import com.garnolin.android.data.SmugResourceReference;
import com.garnolin.android.utils.SmugLog;
import com.garnolin.android.utils.SmugPermissionUtils;
import com.garnolin.android.utils.SmugSystemUtils;
import com.garnolin.api.resource.ImageResource;
import com.garnolin.api.resource.Resource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.UUID;

public class SmugAnalyticsUtil {
    /**
     * The value is a display string. Keys in sLaunchInfo use the constant's name instead.
     */
    public enum LaunchType {
        APP("App"),
        INTENT("Intent"),
        DEEPLINK("DeepLink");

        private final String value;

        LaunchType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public static LaunchType sCurrentLaunchType;
    private static LaunchType sSavedLaunchType;

    public static boolean sIsInBackground;
    /**
     * Keys are the current launch type followed by a field name, such as "APPsessionId". String
     * concatenation uses the enum constant's name, not getValue(), so the prefix is "APP" rather
     * than "App". A null launch type gives a "null" prefix. Each launch type keeps its own launch
     * id, session id and timestamp side by side.
     */
    public static Map<String, Object> sLaunchInfo = new HashMap<>();

    private static Timer sActivityTransitionTimer;

    private static void stopActivityTransitionTimer() {
        if (sActivityTransitionTimer != null) {
            sActivityTransitionTimer.cancel();
        }
        // The background flag is cleared even when no timer exists. The field is not nulled after
        // cancel(), so a later call cancels the same Timer again, which java.util.Timer allows.
        sIsInBackground = false;
    }

    public static void onSessionPause() {
        startActivityTransitionTimer();
        // The timestamp is recorded at pause, so the 30 minute gap in onSessionResume is measured
        // from when the app left the foreground.
        sLaunchInfo.put(sCurrentLaunchType + "sessionTimeStamp", System.currentTimeMillis());
    }

    public static void onSessionResume() {
        long currentTimeStamp = System.currentTimeMillis();
        long THIRTY_MINUTES = 1800000;
        // A new session id is issued only when the app was in the background and more than 30
        // minutes (1800000 ms = 30 * 60 * 1000) have passed since the last stored timestamp. With
        // no stored timestamp the baseline is 0, so any resume from the background starts a new
        // session.
        if (sIsInBackground && currentTimeStamp > getCurrentSessionTimeStamp() + THIRTY_MINUTES) {
            sLaunchInfo.put(sCurrentLaunchType + "sessionId", newRandomId());
        }
        // This must run after the check above, because it clears sIsInBackground and the check
        // would then never pass.
        stopActivityTransitionTimer();
    }

    private static long getCurrentSessionTimeStamp() {
        // The stored value is a boxed Long from System.currentTimeMillis(), so the cast unboxes
        // it. A missing entry reads as 0.
        return (sLaunchInfo.get(sCurrentLaunchType + "sessionTimeStamp") != null)
                ? (long) sLaunchInfo.get(sCurrentLaunchType + "sessionTimeStamp") : 0;
    }


    /**
     * Only one launch type is saved; sLaunchInfo is left as it is. Restoring before any save sets
     * the current type to null.
     */
    public static void saveSettings() {
        sSavedLaunchType = sCurrentLaunchType;
    }


    public static void restoreSettings() {
        sCurrentLaunchType = sSavedLaunchType;
    }


    /**
     * Unlike setLaunchType, this replaces the launch id, session id and timestamp stored for this
     * type with fresh values. Every later event for the type therefore counts as a new launch.
     */
    public static void newLaunchType(LaunchType launchType) {

        sCurrentLaunchType = launchType;
        sLaunchInfo.put(sCurrentLaunchType + "launchType", launchType);
        sLaunchInfo.put(sCurrentLaunchType + "launchId", newRandomId());
        sLaunchInfo.put(sCurrentLaunchType + "sessionId", newRandomId());
        sLaunchInfo.put(sCurrentLaunchType + "sessionTimeStamp", System.currentTimeMillis());
    }

    /**
     * Switches the active type only. Ids already stored for that type are reused, and none are
     * generated.
     */
    public static void setLaunchType(LaunchType launchType) {
        sCurrentLaunchType = launchType;
    }

    private static String newRandomId() {
        // Don't require that this be exactly a GUID, just unique.
        return UUID.randomUUID().toString();
    }

    /**
     * The id is generated once and persisted. Later calls return the stored value, so it stays the
     * same for as long as the preference is kept.
     */
    public static String getInstallId() {
        String installId = SmugPreferences.getString("installId");
        if (installId == null) {
            // generate the GUID
            installId = newRandomId();
            // save it
            SmugPreferences.edit("installId", installId);
        }
        return installId;

    }

    private static void postAnalyticsEvent(SmugAnalyticsData data) {
        SmugAnalyticsManager.instance().trackEvent(data);
    }


    /**
     * Every event method catches Throwable and only logs it, so analytics can never break the
     * caller's flow.
     */
    public static void appOpen() {
        try {
            SmugAnalyticsData data = new SmugAnalyticsData("App Open", "Launch", null);
            postAnalyticsEvent(data.setEventUserContext("User", null, null));
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }


    public static void loginPromptOnAction(String prompt, String origin, ScreenName screenName) {
        try {
            SmugAnalyticsData data = new SmugAnalyticsData("Login", "Prompt on Action", prompt, origin);
            postAnalyticsEvent(data.setEventUserContext("User", null, null).setEventScreenContext(screenName));
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }


    public static void loginSuccess(String userNickname, boolean didComeFromPrompt) {
        try {
            //if the user came from a prompt than set metric to yes
            SmugAnalyticsData data = new SmugAnalyticsData("Login", "Login", userNickname, null, (didComeFromPrompt) ? 1.0 : 0.0);
            postAnalyticsEvent(data.setEventUserContext("User", null, null).setEventScreenContext(ScreenName.LOGIN_USER));
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }


    public static void loginError(String errorStr) {
        try {
            SmugAnalyticsData data = new SmugAnalyticsData("Login", "Login Error", errorStr);
            // Errors are attributed to the "System" user context, not "User".
            postAnalyticsEvent(data.setEventUserContext("System", null, null).setEventScreenContext(ScreenName.LOGIN_USER));
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }


    /**
     * The count is incremented and persisted before posting. The metric is therefore the running
     * total including this request; the third request sends 3. The count is kept even if posting
     * fails.
     */
    public static void forgotPassword() {
        try {
            int analyticsFPValue = SmugPreferences.getInt("analytics.forgot.password.count", 0);
            ++analyticsFPValue;
            SmugPreferences.edit("analytics.forgot.password.count", analyticsFPValue);

            // This is a special case post: we need to pass the count as a metric. This is used
            // to populate the "count" column to track # of password forgotten.
            SmugAnalyticsData data = new SmugAnalyticsData("Login", "Forgot Password", null, null, analyticsFPValue);
            postAnalyticsEvent(data.setEventUserContext("User", null, null).setEventScreenContext(ScreenName.LOGIN_USER));
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }


    public static void logout(ScreenName screenName) {
        try {
            SmugAnalyticsData data = new SmugAnalyticsData("Logout", "Logout", null);
            postAnalyticsEvent(data.setEventUserContext("User", null, null).setEventScreenContext(screenName));
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }


    public static void searchAutoSuggestClick(String userNickname, String clickedDetail) {
        try {
            // The label records connectivity at the time of the event: "Offline" when not
            // connected, otherwise "Online".
            String offlineStatus = (!SmugSystemUtils.isConnected()) ? "Offline" : "Online";
            SmugAnalyticsData data = new SmugAnalyticsData("Search", "Autosuggest Click", offlineStatus, clickedDetail);
            postAnalyticsEvent(data.setEventUserContext("User", null, userNickname).setEventScreenContext(ScreenName.SEARCH));
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }


    public static void searchSubmitSearch(String userNickname, String searchScope) {
        try {
            String offlineStatus = (!SmugSystemUtils.isConnected()) ? "Offline" : "Online";
            SmugAnalyticsData data = new SmugAnalyticsData("Search", "Submit Search", offlineStatus, searchScope);
            postAnalyticsEvent(data.setEventUserContext("User", null, userNickname).setEventScreenContext(ScreenName.SEARCH));
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }


    public static void searchTabClick(String userNickname, boolean hasData, String selectedTab, int aggregateTabCount) {
        try {
            // The label is "Yes" or "No" depending on whether there is data. The metric carries
            // the aggregate tab count.
            String scrollStatus = (hasData) ? "Yes" : "No";
            SmugAnalyticsData data = new SmugAnalyticsData("Search", "Tab Click", scrollStatus, selectedTab, aggregateTabCount);
            postAnalyticsEvent(data.setEventUserContext("User", null, userNickname).setEventScreenContext(ScreenName.SEARCH));
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }


    public static void searchEndOfResults(String userNickname, String activeTab, int totalResultsCount) {
        try {
            SmugAnalyticsData data = new SmugAnalyticsData("Search", "End of Results", null, activeTab, totalResultsCount);
            postAnalyticsEvent(data.setEventUserContext("User", null, userNickname).setEventScreenContext(ScreenName.SEARCH));
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }


    public static void searchSelectItem(String userNickname, String destinationScreenName, int indexOfResultItem) {
        try {
            SmugAnalyticsData data = new SmugAnalyticsData("Search", "Select Item", destinationScreenName, null, indexOfResultItem);
            postAnalyticsEvent(data.setEventUserContext("User", null, userNickname).setEventScreenContext(ScreenName.SEARCH));
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }


    public static void searchClearHistory(String userNickname) {
        try {
            SmugAnalyticsData data = new SmugAnalyticsData("Search", "Clear Search History", null);
            postAnalyticsEvent(data.setEventUserContext("User", null, userNickname).setEventScreenContext(ScreenName.SEARCH));
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    public static void cameraPairing(boolean isReconnection, boolean success) {
        // This label is computed outside the try block, so it is not covered by the catch.
        String isReconnectionString = (isReconnection) ? "Reconnection" : "Initial Connection";
        try {
            // Pairing success becomes the metric, 1.0 or 0.0.
            SmugAnalyticsData data = new SmugAnalyticsData("Camera Pairing", "Pairing", isReconnectionString, null, (double) ((success) ? 1 : 0));
            postAnalyticsEvent(data.setEventUserContext("User", null).setEventScreenContext(ScreenName.CAMERA_PAIRING));
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }


    public static void searchClearText(String userNickname, String clearedText) {
        try {
            SmugAnalyticsData data = new SmugAnalyticsData("Search", "Clear Search Text", clearedText);
            postAnalyticsEvent(data.setEventUserContext("User", null, userNickname).setEventScreenContext(ScreenName.SEARCH));
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }


    public static void searchExpandScope(String userNickname, String expandedScope) {
        try {
            SmugAnalyticsData data = new SmugAnalyticsData("Search", "Expand Scope", expandedScope);
            postAnalyticsEvent(data.setEventUserContext("User", null, userNickname).setEventScreenContext(ScreenName.SEARCH));
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }


    public static void searchModifyTerm(String userNickname, String scope, String term) {
        try {
            SmugAnalyticsData data = new SmugAnalyticsData("Search", "Modify Search Term", scope, term);
            postAnalyticsEvent(data.setEventUserContext("User", null, userNickname).setEventScreenContext(ScreenName.SEARCH));
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }


    public static void searchLightboxClose(String userNickname, int lastImageIndex) {
        try {
            // The last image index is sent as the label string, not as a numeric metric.
            SmugAnalyticsData data = new SmugAnalyticsData("Search", "Lightbox Close", null, String.valueOf(lastImageIndex));
            postAnalyticsEvent(data.setEventUserContext("User", null, userNickname).setEventScreenContext(ScreenName.SEARCH_LIGHTBOX));
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    public static void searchDisplayResults(String userNickname, boolean hasData, String tabWithNoData) {
        try {
            String scrollStatus = (hasData) ? "Yes" : "No";
            SmugAnalyticsData data = new SmugAnalyticsData("Search", "Display Results", scrollStatus, tabWithNoData);
            postAnalyticsEvent(data.setEventUserContext("User", null, userNickname).setEventScreenContext(ScreenName.SEARCH));
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }


    public static void searchVoiceSearch(String userNickname) {
        try {
            SmugAnalyticsData data = new SmugAnalyticsData("Search", "Voice Search", null);
            postAnalyticsEvent(data.setEventUserContext("User", null, userNickname).setEventScreenContext(ScreenName.SEARCH));
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }


    public static void collectMoveStart(String userNickname, String queueType, String origin, int count, SmugResourceReference imageRef, boolean isMove) {
        try {
            ScreenName screenName = getScreenNameForLocation(origin);
            // The isMove flag selects the event category, "Move" or "Collect". The screen context
            // is derived from the location string and is null for unlisted locations.
            SmugAnalyticsData data = new SmugAnalyticsData((isMove) ? "Move" : "Collect", "Start", queueType, origin, count);
            postAnalyticsEvent(data.setEventUserContext("User", null, userNickname).setEventScreenContext(screenName).setEventResourceContext(imageRef));
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    /**
     * An empty list gives null. The result is "Folders" when every item is a folder and
     * "Galleries" when every item is an album. It becomes "Folder / Gallery Mix" as soon as both
     * kinds have been seen, and scanning stops there. For example, [Folder, Album, Folder] stops
     * at the album.
     */
    public static String getNodeMoveType(List<SmugResourceReference> resourceReferences) {
        String nodeMoveType = null;
        // Determine the node move type
        for (SmugResourceReference resourceReference : resourceReferences) {
            if (resourceReference.is(Resource.Type.Folder)) {
                if (nodeMoveType == null) {
                    nodeMoveType = "Folders";
                } else if (nodeMoveType.equals("Galleries")) {
                    nodeMoveType = "Folder / Gallery Mix";
                    break;
                }
            } else if (resourceReference.is(Resource.Type.Album)) {
                if (nodeMoveType == null) {
                    nodeMoveType = "Galleries";
                } else if (nodeMoveType.equals("Folders")) {
                    nodeMoveType = "Folder / Gallery Mix";
                    break;
                }
            } else {
                // Any type other than folder or album leaves the result unchanged.
                SmugLog.logFatal("Nodes must be either folder or gallery: " + resourceReference.getType());
            }
        }
        return nodeMoveType;
    }


    public static void collectMoveSelectDestinationFolderClick(String userNickname, String queueType, String clickedFolderDetail, SmugResourceReference imageRef, boolean isMove) {
        try {
            SmugAnalyticsData data = new SmugAnalyticsData((isMove) ? "Move" : "Collect", "Select Destination Folder Click", queueType, clickedFolderDetail);
            postAnalyticsEvent(data.setEventUserContext("User", null, userNickname).setEventScreenContext(ScreenName.FOLDER).setEventResourceContext(imageRef));
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }


    public static void collectMoveSelectDestinationBack(String userNickname, ScreenName currentScreenName, String queueType, SmugResourceReference imageRef, boolean isMove) {
        try {
            SmugAnalyticsData data = new SmugAnalyticsData((isMove) ? "Move" : "Collect", "Select Destination Back", queueType);
            postAnalyticsEvent(data.setEventUserContext("User", null, userNickname).setEventScreenContext(currentScreenName).setEventResourceContext(imageRef));
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }


    public static void collectMoveSelectDestination(String userNickname, String queueType, String newLocation, SmugResourceReference imageRef, boolean isMove) {
        try {
            ScreenName screenName = getScreenNameForLocation(newLocation);
            SmugAnalyticsData data = new SmugAnalyticsData((isMove) ? "Move" : "Collect", "Selected Destination", queueType, newLocation);
            postAnalyticsEvent(data.setEventUserContext("User", null, userNickname).setEventScreenContext(screenName).setEventResourceContext(imageRef));
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }


    public static void collectMoveError(String userNickname, String location, String error, int statusCode, int attempts, SmugResourceReference imageRef, boolean isMove) {
        try {
            ScreenName screenName = getScreenNameForLocation(location);
            // The HTTP status code goes into the label as a string, and the attempt count is the
            // metric.
            SmugAnalyticsData data = new SmugAnalyticsData((isMove) ? "Move" : "Collect", "Error", error, String.valueOf(statusCode), attempts);
            postAnalyticsEvent(data.setEventUserContext("User", null, userNickname).setEventScreenContext(screenName).setEventResourceContext(imageRef));
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }


    public static void collectMoveComplete(String userNickname, String queueType, String moveDestination, int imageCount, SmugResourceReference imageRef, boolean isMove) {
        try {
            ScreenName screenName = getScreenNameForLocation(moveDestination);
            SmugAnalyticsData data = new SmugAnalyticsData((isMove) ? "Move" : "Collect", "Complete", queueType, moveDestination, imageCount);
            postAnalyticsEvent(data.setEventUserContext("User", null, userNickname).setEventScreenContext(screenName).setEventResourceContext(imageRef));
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }


    public static void collectMoveCancel(String userNickname, String queueType, String origin, SmugResourceReference imageRef, boolean isMove) {
        try {
            ScreenName screenName = getScreenNameForLocation(origin);
            SmugAnalyticsData data = new SmugAnalyticsData((isMove) ? "Move" : "Collect", "Cancel Select Destination", queueType, origin);
            postAnalyticsEvent(data.setEventUserContext("User", null, userNickname).setEventScreenContext(screenName).setEventResourceContext(imageRef));
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }


    public static void multiselectStart(String userNickname, String queueType, String entry, int selectedResourceCount, SmugResourceReference nodeResourceRef) {
        try {
            ScreenName screenName = getScreenNameForLocation(entry);
            SmugAnalyticsData data = new SmugAnalyticsData("Multi-Select", "Start", queueType, entry, selectedResourceCount);
            postAnalyticsEvent(data.setEventUserContext("User", null, userNickname).setEventScreenContext(screenName).setEventResourceContext(nodeResourceRef));
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }


    public static void multiselectMenuClick(String userNickname, String menuDestination, String screenName, int selectedImageCount, SmugResourceReference nodeRef) {
        // With no image references, the event carries no image contexts.
        multiselectMenuClick(userNickname, menuDestination, screenName, selectedImageCount, nodeRef, null);
    }


    public static void multiselectMenuClick(String userNickname, String menuDestination, String screenName, int selectedImageCount, SmugResourceReference nodeRef, List<SmugResourceReference> imageRefs) {
        try {
            ScreenName originScreen = getScreenNameForLocation(screenName);
            SmugAnalyticsData data = new SmugAnalyticsData("Multi-Select", "Menu Click", menuDestination, screenName, selectedImageCount);
            data = data.setEventUserContext("User", null, userNickname).setEventScreenContext(originScreen).setEventResourceContext(nodeRef);

            // Set the image contexts if they exist
            if (imageRefs != null && !imageRefs.isEmpty()) {
                data.setEventImageContexts(imageRefs);
            }

            postAnalyticsEvent(data);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }


    public static void multiselectCancel(String userNickname, String queueType, String screenName, SmugResourceReference nodeRef) {
        try {
            ScreenName originScreen = getScreenNameForLocation(screenName);
            SmugAnalyticsData data = new SmugAnalyticsData("Multi-Select", "Cancel", queueType, screenName);
            postAnalyticsEvent(data.setEventUserContext("User", null, userNickname).setEventScreenContext(originScreen).setEventResourceContext(nodeRef));
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    public static void uploadStart(final ScreenName screenName, String source) {
        try {
            // The event is final so the background task can fill in the device context and post
            // this same object.
            final SmugAnalyticsData data = new SmugAnalyticsData("Upload", "Upload Start", source)
                    .setEventUserContext("User", null, null).setEventScreenContext(screenName);

            // Below Android Q, count the device's images and videos in the background before posting
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && SmugPermissionUtils.INSTANCE.areMediaStoragePermissionsGranted()) {
                new AsyncTask<Void, Void, Integer>() {

                    @Override
                    protected Integer doInBackground(Void... unused) {
                        int imgCount = 0;
                        int vidCount = 0;
                        Cursor cursor = null;
                        try {
                            // The "count(*)" projection makes the provider return a single row
                            // holding the total, rather than every media row.
                            cursor = SmugApplication.getStaticContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"count(*) AS count"}, null, null, null);
                            if (cursor != null) {
                                if (cursor.moveToFirst()) {
                                    imgCount = cursor.getInt(0);
                                }
                                cursor.close();
                            }
                            cursor = SmugApplication.getStaticContext().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{"count(*) AS count"}, null, null, null);
                            if (cursor != null) {
                                if (cursor.moveToFirst()) {
                                    vidCount = cursor.getInt(0);
                                }
                                cursor.close();
                            }
                        } catch (Throwable error) {
                            SmugLog.log(error);
                        }
                        return imgCount + vidCount;
                    }

                    @Override
                    protected void onPostExecute(Integer deviceCount) {
                        data.setDeviceContext(deviceCount);
                        postAnalyticsEvent(data);
                    }
                }.execute();
            } else {
                postAnalyticsEvent(data);
            }
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }


    public static void uploadQueueUpload(int videoCount, int imageCount, String origin, String user) {
        try {
            // The metric is the combined count. For example, 3 videos and 5 images send 8, and the
            // collection context receives (3, 8).
            final int TOTAL_COUNT = imageCount + videoCount;
            SmugAnalyticsData data = new SmugAnalyticsData("Upload", "Added to Queue", origin, user, TOTAL_COUNT);
            postAnalyticsEvent(data.setEventUserContext("User", null, null).setEventScreenContext(ScreenName.IMAGE_PICKER).setEventCollectionContext(videoCount, TOTAL_COUNT));
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }


    public static void uploadError(String errorMsg, ScreenName screenName) {
        try {
            SmugAnalyticsData data = new SmugAnalyticsData("Upload", "Upload Error", errorMsg);
            postAnalyticsEvent(data.setEventUserContext("System", null, null).setEventScreenContext(screenName));
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }


    public static void uploadComplete(ImageResource uploadedImage, String imageFormat, String fileExtension) {
        try {
            SmugAnalyticsData data = new SmugAnalyticsData("Upload", "Upload Complete", imageFormat, fileExtension);
            postAnalyticsEvent(data.setEventUserContext("User", null, null).setEventImageContext(uploadedImage).setEventScreenContext(ScreenName.UPLOAD_PROGRESS));
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    /**
     * Matching is exact and case-sensitive. Null or an unlisted location gives null, and callers
     * pass that result on as the screen context. "External" and "Auto-Upload" both map to
     * EXTERNAL.
     */
    public static ScreenName getScreenNameForLocation(String location) {
        if (location != null) {
            switch (location) {
                case "Settings":
                    return ScreenName.SETTINGS;
                case "Discovery":
                    return ScreenName.DISCOVERY_AUTOUPLOAD_EDUCATION;
                case "External":
                case "Auto-Upload":
                    return ScreenName.EXTERNAL;
                case "Home":
                    return ScreenName.HOME;
                case "Folder":
                    return ScreenName.FOLDER;
                case "Gallery":
                    return ScreenName.ALBUM;
                case "Lightbox":
                    return ScreenName.LIGHTBOX;
                case "Onboarding":
                    return ScreenName.SIGNUP_WELCOME;
            }
        }
        return null;
    }


    public static void uploadStartNewGallery(boolean isRootGallery, String comingFrom) {
        try {
            // The label is "Root" for a top-level gallery and "Folder" otherwise. The screen
            // context comes from the comingFrom location.
            SmugAnalyticsData data = new SmugAnalyticsData("Upload", "Start New Gallery", (isRootGallery) ? "Root" : "Folder", comingFrom);
            postAnalyticsEvent(data.setEventUserContext("User", null, null).setEventScreenContext(getScreenNameForLocation(comingFrom)));
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }


    public static void uploadStartNewFolder(boolean isRootFolder, String comingFrom) {
        try {
            SmugAnalyticsData data = new SmugAnalyticsData("Upload", "Start New Folder", (isRootFolder) ? "Root" : "Folder", comingFrom);
            postAnalyticsEvent(data.setEventUserContext("User", null, null).setEventScreenContext(getScreenNameForLocation(comingFrom)));
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }


    public static void uploadCreateNewNode(SmugResourceReference nodeRef, String comingFrom) {
        uploadCreateNewNode(nodeRef, comingFrom, true, 0);
    }

}
