package com.garnolin.android.analytics;

import com.garnolin.android.data.SmugResourceReference;
import com.garnolin.api.resource.Resource;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Static holder for analytics names, labels and property strings, per-screen ids, launch-type
 * state and the background-detection timer. It has no instance state.
 */
public class SmugAnalyticsUtil {

    /**
     * Several of these strings repeat across PROPERTY_ and LABEL_ constants, such as "Search",
     * "Folders" and "Cancel". What matters is the reported text, not which constant supplied it.
     */
    public static final String ROOT = "Root";

    public static final String PROPERTY_SEARCH = "Search";

    /**
     * Private, unlike the other PROPERTY_ constants, so it can only be used inside this class.
     */
    private static final String PROPERTY_EDIT = "Edit";

    public static final String PROPERTY_CANCEL = "Cancel";

    public static final String PROPERTY_ONBOARDING = "Onboarding";

    public static final String PROPERTY_MAYBE_LATER = "Maybe Later";

    public static final String LABEL_ICON = "Icon";

    public static final String LABEL_IMAGE = "Image";

    public static final String PROPERTY_SETUP = "Set up";

    public static final String PROPERTY_START = "Start";

    public static final String PROPERTY_SKIP = "Skip";

    public static final String LABEL_DIALOG = "Dialog";

    public static final String LABEL_FOLDER_EDUCATION = "Folder Education";

    public static final String LABEL_GALLERY_EDUCATION = "Gallery Education";

    /**
     * Lowercase, matching what String.valueOf gives for a boolean, so either form produces the
     * same reported text.
     */
    public static final String LABEL_TRUE = "true";

    public static final String LABEL_FALSE = "false";

    public static final String LABEL_DONTSHOWAGAIN = "Don't Show Again";

    public static final String LABEL_ERROR = "Error";

    public static final String LABEL_ONBOARDING = "Onboarding";

    public static final String LABEL_NODE_SETTINGS = "Node Settings";

    public static final String LABEL_EDIT_FOLDER_SETTINGS = "Edit Folder Settings";

    public static final String LABEL_EDIT_GALLERY_SETTINGS = "Edit Gallery Settings";

    public static final String LABEL_EDIT_PHOTO = "Edit Photo";

    public static final String LABEL_ALL = "All";

    public static final String LABEL_INITIAL_CONNECTION = "Initial Connection";

    public static final String LABEL_RECONNECTION = "Reconnection";

    public static final String LABEL_BOTH = "Both";

    public static final String LABEL_PUBLIC = "Public";

    public static final String LABEL_UNLISTED = "Unlisted";

    public static final String LABEL_GENERATE_QR_CODE = "Generate QR Code";

    public static final String LABEL_COLLECT = "Collect";

    public static final String LABEL_PLAN_TO_SELL = "Plan To Sell";

    public static final String LABEL_SHARE = "Share";

    public static final String LABEL_SHARE_LINK = "Share Link";

    public static final String LABEL_SHARE_WEBSITE = "Share Website";

    public static final String LABEL_SEARCH = "Search";

    public static final String LABEL_RESULTS = "Results";

    public static final String LABEL_DATE_RANGE = "Date Range";

    public static final String LABEL_CAPTURE_DATE = "Capture Date";

    public static final String LABEL_DATE_UPLOADED = "Date Uploaded";

    public static final String LABEL_DATE_TAKEN = "Date Taken";

    public static final String LABEL_PHOTO = "Photo";

    public static final String LABEL_WEBSITE = "Website";

    public static final String LABEL_CHROMECAST = "Chromecast";

    public static final String LABEL_NO_PURCHASE = "No Purchase";

    public static final String LABEL_PURCHASE = "Purchase";

    public static final String LABEL_FILENAME = "Filename";

    public static final String LABEL_CREATE_BUTTON = "Create Button";

    public static final String LABEL_EMPTY_STATE_BUTTON = "Empty State Button";

    public static final String LABEL_UPLOAD_BUTTON = "Upload Button";

    public static final String LABEL_FAVORITE = "Favorite";

    public static final String LABEL_INVALID_EMAIL = "Invalid Email";

    public static final String LABEL_INVALID_PASSWORD = "Invalid Password";

    public static final String LABEL_EMPTY_VIEW_LOGIN = "Empty View Login";

    public static final String LABEL_IN_PROGRESS = "In Progress";

    public static final String LABEL_INVALID_LOGIN = "Invalid Login";

    public static final String LABEL_SOCIAL_SHARE = "Social Share";

    public static final String LABEL_CLOSE = "Close";

    public static final String LABEL_CREATE_STORY = "Create Story";

    public static final String LABEL_NEW_GALLERY = "New Gallery";

    public static final String LABEL_NEW_FOLDER = "New Folder";

    public static final String LABEL_BACK_BUTTON = "Back Button";

    public static final String LABEL_ONLINE = "Online";

    public static final String LABEL_OFFLINE = "Offline";

    public static final String LABEL_ENABLED = "Enabled";

    public static final String LABEL_DISABLED = "Disabled";

    public static final String LABEL_EXTERNAL = "External";

    public static final String LABEL_MULTISELECT = "Multi-Select";

    public static final String LABEL_LIGHTBOX = "Lightbox";

    public static final String LABEL_SLIDESHOW = "Slideshow";

    public static final String LABEL_OVERFLOW = "Overflow";

    public static final String LABEL_PHOTOS = "Photos";

    public static final String LABEL_VIDEOS = "Videos";

    public static final String LABEL_VIDEO = "Video";

    public static final String LABEL_FOLDERS = "Folders";

    public static final String LABEL_FOLDER = "Folder";

    public static final String LABEL_LOCAL = "Local";

    public static final String LABEL_ALBUM_SCREENSHOTS = "Screenshots";

    public static final String LABEL_ALBUM_PANORAMAS = "Panoramas";

    public static final String LABEL_ALBUM_SELFIES = "Selfies";

    public static final String LABEL_ALBUM_PORTRAIT = "Portrait";

    public static final String LABEL_ALBUM_TIME_LAPSE = "Time-lapse";

    public static final String LABEL_ALBUM_SLO_MO = "Slo-mo";

    public static final String LABEL_ALBUM_PHOTO_EDITOR = "Photo Editor";

    public static final String LABEL_ALBUM_SAVED = "Saved From GarnoLin";

    public static final String LABEL_ALBUM_PEOPLE = "People";

    public static final String LABEL_ALBUM_PLACES = "Places";

    /**
     * Same text as LABEL_VIDEOS, so events sent with either label cannot be told apart once
     * reported.
     */
    public static final String LABEL_ALBUM_VIDEOS = "Videos";

    public static final String LABEL_NAME = "Name";

    public static final String LABEL_GALLERIES = "Galleries";

    public static final String LABEL_GALLERY = "Gallery";

    public static final String LABEL_NEW = "New";

    public static final String LABEL_MIX = "Folder / Gallery Mix";

    public static final String LABEL_SITE = "Site";

    public static final String LABEL_DATE_CREATED = "Date Created";

    public static final String LABEL_DATE_MODIFIED = "Date Modified";

    public static final String LABEL_FINDPEOPLE = "Find People";

    public static final String LABEL_EDIT_DETAILS = "Edit Details";

    public static final String LABEL_EDIT_DETAILS_TOOLNAME = "Title, Caption, and Location Data";

    public static final String LABEL_EDIT_SORT = "Edit Sort";

    public static final String LABEL_UPDATE_PROFILE_PHOTO = "Update Profile Photo";

    public static final String LABEL_UPDATE_GALLERY_FEATURE_IMAGE = "Update Gallery Feature Image";

    public static final String LABEL_UPDATE_FOLDER_FEATURE_IMAGE = "Update Folder Feature Image";

    public static final String LABEL_DEFAULT = "Default";

    public static final String LABEL_ON = "On";

    public static final String LABEL_OFF = "Off";

    public static final String LABEL_MORE = "More";

    public static final String LABEL_DELETE = "Delete";

    public static final String LABEL_CAPTION = "Caption";

    public static final String LABEL_MOVE = "Move";

    public static final String LABEL_REPLACE = "Replace";

    public static final String LABEL_IN_APP_CAMERA = "In-App Camera";

    public static final String LABEL_UPLOAD_IMAGE_PICKER = "Upload Image Picker";

    public static final String LABEL_CANCEL = "Cancel";

    public static final String LABEL_EXPORT = "Export";

    public static final String LABEL_CUSTOM = "Custom";

    public static final String LABEL_NONE = "None";

    public static final String LABEL_RAW = "RAW";

    public static final String LABEL_SIDECAR = "Sidecar";

    public static final String LABEL_YES = "Yes";

    public static final String LABEL_NO = "No";

    public static final String LABEL_SAVE = "Save";

    public static final String LABEL_CODE_VERIFICATION_PAGE = "Code Verification Page";

    public static final String LABEL_BIB_TAGGING = "Bib Tagging";

    public static final String LABEL_IMAGE_AUTO_TAGGING = "Image Auto-Tagging";

    public static final String LABEL_APP_BAR_ADD = "App Bar Add";

    public static final String LABEL_INVALID_OTP = "Invalid OTP";

    public static final String LABEL_INVALID_SITEURL = "Invalid Site URL";

    public static final String LABEL_PASSWORD = "Password";

    public static final String LABEL_PASSWORD_HINT = "Password Hint";

    public static final String LABEL_DOWNLOAD = "Download";

    public static final String LABEL_EMAIL = "Email";

    public static final String LABEL_OPEN_WEBSITE = "Open Website";

    public static final String LABEL_UPLOAD_PHOTOS = "Upload Photos";

    /**
     * Screen ids holding this value have no number of their own. The assigned ids (2, 4, 5, 6, 7,
     * 8, 11) are all positive and distinct, so -1 never collides with them.
     */
    private static final int NOT_ASSIGNED = -1;

    public static final String PROPERTY_TAB = "Tab";

    public static final String PROPERTY_HOME = "Home";

    public static final String PROPERTY_LIBRARY = "Library";

    public static final String PROPERTY_UPLOAD = "Upload";

    public static final String PROPERTY_SETTINGS = "Settings";

    public static final String PROPERTY_EXTERNAL = "External";

    public static final String PROPERTY_FOLDERS = "Folders";

    public static final String PROPERTY_PHOTOS = "Photos";

    public static final String PROPERTY_SITE = "Site";

    public static final String PROPERTY_GALLERIES = "Galleries";

    public static final String PROPERTY_SHARED_WITH_ME = "Shared With Me";

    public static final String PROPERTY_PHOTO_STREAM = "Photo Stream";

    public static final String PROPERTY_OWNER = "Owner";

    public static final String PROPERTY_VISITOR = "Visitor";

    /**
     * Same text as LABEL_LIGHTBOX and PROPERTY_LIGHTBOX. The upload lightbox is separated from the
     * regular one only by the property or event it travels with.
     */
    public static final String LABEL_UPLOAD_LIGHTBOX = "Lightbox";

    public static final String LABEL_UPLOAD_MULTIPLE_GALLERIES = "Simultaneous Multi Gallery Upload";

    public static final String LABEL_UPLOAD_SINGLE_GALLERY_SIMULTANEOUS = "Simultaneous Single Gallery Upload";

    public static final String LABEL_UPLOAD_SINGLE_GALLERY_ASYNC = "Asynchronous Single Gallery Upload";

    public static final String LABEL_UPLOAD_STATUS_IN_PROGRESS = "Upload Status in Progress";

    public static final String LABEL_UPLOAD_STATUS_COMPLETED_SUCCESSFULLY = "Upload Status Completed Successfully";

    public static final String LABEL_UPLOAD_STATUS_COMPLETED_WITH_ERRORS = "Upload Status Completed With Errors";

    public static final String LABEL_UPLOAD_COMPLETE = "Upload Complete";

    public static final String LABEL_UPLOAD_CANCEL_INDIVIDUAL = "Cancel Individual";

    public static final String LABEL_UPLOAD_CANCEL_ALL = "Cancel All";

    public static final String LABEL_UPLOAD_CLEAR_ERROR = "Clear Individual";

    public static final String LABEL_UPLOAD_CLEAR_ALL_ERRORS = "Clear All";

    public static final String LABEL_UPLOAD_RETRY_SUCCESS = "Succeed";

    public static final String LABEL_UPLOAD_RETRY_FAILURE = "Max Out";

    /**
     * Same text as LABEL_CANCEL and PROPERTY_CANCEL. A retry cancel is distinct from a plain
     * cancel only by its event context.
     */
    public static final String LABEL_UPLOAD_RETRY_CANCEL = "Cancel";

    public static final String LABEL_UPLOAD_DATE = "Upload Date";

    public static final String LABEL_POSITION = "Position";

    public static final String PROPERTY_AUTO_UPLOAD = "Auto-Upload";

    public static final String PROPERTY_ANDROID_VERSION = "Android Version";

    public static final String PROPERTY_WEBVIEW_VERSION = "WebView Version";

    public static final String PROPERTY_DISCOVERY = "Discovery";

    public static final String PROPERTY_NO_GOOGLE_PLAY = "No Google Play";

    public static final String PROPERTY_NO_INTERNET = "No Internet";

    public static final String PROPERTY_APP_VERSION_CODE = "App Version Code";

    public static final String PROPERTY_DIALOG = "Dialog";

    public static final String PROPERTY_BACK = "Back";

    public static final String PROPERTY_CLOSE = "Close";

    public static final String PROPERTY_NONE = "None";

    public static final String PROPERTY_DEEPLINK = "Deeplink";

    public static final String PROPERTY_MIXED_TYPES = "Mixed Types";

    public static final String PROPERTY_KEYWORD = "Keyword";

    public static final String PROPERTY_SAVE = "Save";

    public static final String PROPERTY_CREATE_BUTTON = "Create Button";

    public static final String PROPERTY_IN_APP_NOTIFICATION = "In-App Notification";

    public static final String PROPERTY_LIGHTBOX = "Lightbox";

    /**
     * Media-type values 0, 1 and 2 form one set. 0 stands for both photos and videos, not for
     * neither.
     */
    public static final int VALUE_PHOTOS_AND_VIDEOS = 0;

    public static final int VALUE_PHOTOS = 1;

    public static final int VALUE_VIDEOS = 2;

    public static final String PROPERTY_AUTO_DISCOVERY = "Automatic Discovery";

    public static final String PROPERTY_RECENT_FIRST = "Recent First";

    public static final String PROPERTY_RECENT_FIRST_DATE_RANGE = "Recent First Date Range";

    public static final String PROPERTY_EARLIEST_FIRST = "Earliest First";

    public static final String PROPERTY_EARLIEST_FIRST_DATE_RANGE = "Earliest First Date Range";

    public static final String PROPERTY_BACK_BUTTON = "Back Button";

    public static final String PROPERTY_SELECT_PHOTOS = "Select Photos";

    public static final String PROPERTY_COLLECT = "Collect";

    public static final String PROPERTY_NODE_MOVE = "Node Move";

    public static final String PROPERTY_PHOTO_MOVE = "Photo Move";

    public static final String PROPERTY_SWIPE_FORWARD = "Swipe Forward";

    public static final String PROPERTY_SWIPE_BACKWARD = "Swipe Backward";

    public static final String PROPERTY_AUTO_SCROLL = "Auto-Scroll Forward";

    public static final String PROPERTY_AUTOSUGGEST = "Auto-Suggest";

    public static final String PROPERTY_SUBMITSEARCH = "Submit Search";

    public static final String ZOOM_TYPE_PINCH_TO_ZOOM = "Pinch To Zoom";

    public static final String ZOOM_TYPE_DOUBLE_CLICK = "Double Click";

    public static final String PROPERTY_ACCOUNT_SETTINGS = "Account Settings";

    public static final String PROPERTY_ORIENTATION_PORTRAIT = "Portrait";

    public static final String PROPERTY_ORIENTATION_LANDSCAPE = "Landscape";

    public static final String PROPERTY_ORIENTATION_SQUARE = "Square";

    public static final String PROPERTY_GALLERY_CARD = "Gallery Card";

    public static final String LABEL_SUBSCRIPTION = "Subscription";

    public static final String LABEL_LIVE = "Live";

    public static final String LABEL_OPEN_GALLERY_CARD_OVERFLOW = "Open Gallery Card Overflow";

    public static final String LABEL_LEARN_MORE_ABOUT_SELLING = "Learn More About Selling";

    public static final String LABEL_NO_PLAN_TO_SELL = "No Plan To Sell";

    public static final String LABEL_UNSURE_ABOUT_SELLING = "Unsure About Selling";

    public static final String LABEL_OUTSIDE_TAP = "Outside Tap";

    public static final String PROPERTY_FOLDER = "Folder";

    public static final String PROPERTY_GALLERY = "Gallery";

    public static final String LABEL_SITEWIDE = "Sitewide";

    public static final String LABEL_VISITOR_VIEW = "Visitor View";

    public static final String LABEL_APP_SETTINGS = "App Settings";

    public static final String LABEL_AUTO_BACKUP = "Auto Backup";

    public static final String LABEL_AUTO_UPLOAD = "Auto Upload";

    /**
     * The four auto-upload labels cover every Wi-Fi/charging on/off combination. Adding a
     * condition means adding labels for each new combination.
     */
    public static final String LABEL_AUTO_UPLOAD_WIFIOFF_CHARGINGOFF = "Wi-Fi OFF, Charging OFF";

    public static final String LABEL_AUTO_UPLOAD_WIFIOFF_CHARGINGON = "Wi-Fi OFF, Charging ON";

    public static final String LABEL_AUTO_UPLOAD_WIFION_CHARGINGOFF = "Wi-Fi ON, Charging OFF";

    public static final String LABEL_AUTO_UPLOAD_WIFION_CHARGINGON = "Wi-Fi ON, Charging ON";

    public static final String LABEL_BUTTON_CLICK_SUPPORTED = "Button Click Supported";

    public static final String LABEL_GALLERY_ENGAGEMENT = "Gallery Engagement";

    public static final String LABEL_NOTIFICATION_SETTINGS = "Notification Settings";

    public static final String LABEL_OK = "OK";

    public static final String LABEL_PASSWORD_COMPROMISED = "Password Compromised";

    public static final String LABEL_PHOTOS_FILTER = "Photos Filter";

    public static final String LABEL_SUCCESS = "Success";

    public static final String LABEL_VIEW = "View";

    public static final String LABEL_VIEW_SOURCE_GALLERY = "View Source Gallery";

    public static final String PROPERTY_SALES_HISTORY = "Sales History";

    /**
     * Shares the value 1 with VALUE_PHOTOS, VALUE_DESCENDING and MULTISELECT_OVERFLOW. It is only
     * meaningful within its own context.
     */
    public static final int VALUE_PROMPT_ON_ACTION_SOURCE = 1;

    public static final String PROPERTY_TRIAL_EXPIRED_DIALOG = "Trial Expired Dialog";

    public static final String PROPERTY_TRIAL_EXTENDED_DIALOG = "Trial Extended Dialog";

    public static final String PROPERTY_TRIAL = "Trial";

    public static final String LABEL_FREE_PRO_SUBSCRIPTION_PROGRESS = "Free Pro Subscription Progress";

    public static final String PROPERTY_MAIN_FEATURE_FLAG = "Main Feature Flag";

    public static final String LABEL_PRIVACY_POLICY = "Privacy Policy";

    public static final String LABEL_TERMS_OF_SERVICE = "Terms of Service";

    /**
     * Multi-select entry values: 0 for long press, 1 for overflow menu. They share numbers with
     * the other integer groups.
     */
    public static final int MULTISELECT_LONGPRESS = 0;

    public static final int MULTISELECT_OVERFLOW = 1;

    private static final int LOGIN_SCREEN_ID = NOT_ASSIGNED;

    private static final int LOGIN_USER_SCREEN_ID = NOT_ASSIGNED;

    private static final int SITE_URL_SCREEN_ID = NOT_ASSIGNED;

    private static final int SELECT_GALLERY_SCREEN_ID = NOT_ASSIGNED;

    private static final int SELECT_FOLDER_SCREEN_ID = NOT_ASSIGNED;

    private static final int SEARCH_ID = NOT_ASSIGNED;

    private static final int STORY_SCREEN_ID = NOT_ASSIGNED;

    private static final int SIGNUP_WELCOME_SCREEN_ID = NOT_ASSIGNED;

    private static final int UPLOAD_QUEUE_COLLAPSED_SCREEN_ID = NOT_ASSIGNED;

    private static final int UPLOAD_QUEUE_EXPANDED_SCREEN_ID = NOT_ASSIGNED;

    private static final int UPLOAD_PROGRESS_SCREEN_ID = NOT_ASSIGNED;

    private static final int UPLOAD_DESTINATION_PICKER_SCREEN_ID = NOT_ASSIGNED;

    private static final int UPLOAD_ALBUM_PICKER_SCREEN_ID = NOT_ASSIGNED;

    private static final int UPLOAD_IMAGE_PICKER_SCREEN_ID = NOT_ASSIGNED;

    private static final int UPLOAD_LIGHTBOX_SCREEN_ID = NOT_ASSIGNED;

    private static final int LIGHTBOX_SCREEN_ID = NOT_ASSIGNED;

    private static final int SEARCH_LIGHTBOX_SCREEN_ID = NOT_ASSIGNED;

    private static final int SUBSCRIBE_SCREEN_ID = NOT_ASSIGNED;

    private static final int SETTINGS_SUBSCRIPTION_SCREEN_ID = NOT_ASSIGNED;

    /**
     * One of the few screens with a real id. Keep new ids distinct from the others and from
     * NOT_ASSIGNED.
     */
    private static final int SETTINGS_SCREEN_ID = 5;

    private static final int SETTINGS_WEBSITE_SCREEN_ID = NOT_ASSIGNED;

    private static final int SETTINGS_OFFLINE_SCREEN_ID = NOT_ASSIGNED;

    private static final int SETTINGS_ABOUT_SCREEN_ID = NOT_ASSIGNED;

    private static final int SETTINGS_AUTO_UPLOAD_SCREEN_ID = NOT_ASSIGNED;

    private static final int SETTINGS_ACCOUNT_SCREEN_ID = NOT_ASSIGNED;

    private static final int SETTINGS_APP_SETTINGS_SCREEN_ID = NOT_ASSIGNED;

    private static final int ZOOMED_MAP_SCREEN_ID = NOT_ASSIGNED;

    private static final int PHOTO_STREAM_SCREEN_ID = 7;

    private static final int STORIES_SCREEN_ID = 8;

    private static final int RECENT_SCREEN_ID = 4;

    private static final int SALES_SCREEN_ID = 11;

    private static final int OFFLINE_SCREEN_ID = 2;

    private static final int TRIAL_EXPIRED_EXTENDED_SCREEN_ID = NOT_ASSIGNED;

    private static final int SHARED_WITH_ME_SCREEN_ID = 6;

    /**
     * Each constant carries the text used when the launch type is reported, so renaming a constant
     * does not change that text.
     */
    public enum LaunchType {

        APP("App"),
        INTENT("Intent"),
        /**
         * "DeepLink" differs in case from PROPERTY_DEEPLINK ("Deeplink"). The two strings are not
         * equal and should not be swapped for each other.
         */
        DEEPLINK("DeepLink");

        private final String value;

        LaunchType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Held apart from sCurrentLaunchType; this private copy can only be read or changed inside
     * this class.
     */
    private static LaunchType sSavedLaunchType;

    /**
     * Integer values are grouped by purpose, and the groups reuse the same numbers.
     * VALUE_SHARE_LINK and VALUE_ASCENDING are both 0, so compare a value only against constants
     * of its own group.
     */
    public static final int VALUE_SHARE_LINK = 0;
    public static final int VALUE_ASCENDING = 0;
    public static final int VALUE_DESCENDING = 1;

    public static LaunchType sCurrentLaunchType = null;

    /**
     * Mutable and shared by every caller through this static field; entries stay until something
     * removes them.
     */
    public static Map<String, Object> sLaunchInfo = new HashMap<>();

    private static Timer sActivityTransitionTimer;

    /**
     * With this value, five seconds without an activity transition counts as going to the
     * background.
     */
    private static final long MAX_ACTIVITY_TRANSITION_TIME_MS = 5000;

    /**
     * 30*60*1000 = 1,800,000, which is 30 minutes counted in milliseconds. The product fits in int
     * before it is widened to long.
     */
    private static final long SESSION_DURATION_MINUTES = 30*60*1000;

    /**
     * Written from the timer thread by the task in startActivityTransitionTimer, which only ever
     * sets it to true.
     */
    public static boolean sIsInBackground;

    /**
     * The checks run in order Album, Folder, User, and the first match wins. A null reference, or
     * any other resource type, yields null, so callers must handle a missing screen name.
     */
    private static ScreenName getScreenNameFromResource(SmugResourceReference resource) {
        ScreenName screenName = null;
        if (resource != null) {
            if (resource.is(Resource.Type.Album)) {
                screenName = ScreenName.ALBUM;
            } else if (resource.is(Resource.Type.Folder)) {
                screenName = ScreenName.FOLDER;
            } else if (resource.is(Resource.Type.User)) {
                screenName = ScreenName.HOME;
            }
        }

        return screenName;
    }

    /**
     * Restarts the countdown that marks the app as backgrounded. Each call replaces any earlier
     * countdown, so the flag is set only once MAX_ACTIVITY_TRANSITION_TIME_MS passes with no newer
     * call.
     */
    private static void startActivityTransitionTimer() {
        // Cancelling discards the older timer's pending task and ends its thread. Without this, a
        // countdown started before a recent transition could still fire and set sIsInBackground. A
        // cancelled Timer cannot schedule again, so a fresh one is built below.
        if (sActivityTransitionTimer != null) {
            sActivityTransitionTimer.cancel();
        }

        // With no activity transition before the delay runs out, the app counts as in the background.
        sActivityTransitionTimer = new Timer(SmugAnalyticsUtil.class.getName() + ".startActivityTransitionTimer");
        // This is a one-shot schedule: the task runs once after 5000 ms, on the timer's own thread
        // rather than the caller's.
        sActivityTransitionTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                sIsInBackground = true;
            }
        }, MAX_ACTIVITY_TRANSITION_TIME_MS);

    }

}
