/*
 * Builds analytics events for the app's screens and flows and hands each one to
 * SmugAnalyticsManager through postAnalyticsEvent, after filling a SmugAnalyticsData with user,
 * screen, node, image or collection context. Launch and session state sits beside the event
 * helpers. newLaunchType seeds launch and session ids in sLaunchInfo under keys prefixed with the
 * current LaunchType. onSessionPause records a timestamp and arms a 5-second timer, and
 * onSessionResume issues a new session id only after a background gap of more than thirty minutes.
 * The ScreenName enum and getScreenNameForLocation translate between screen constants and the
 * location texts callers pass in, and several sign-up and subscribe helpers post two or three
 * events, in a fixed order, from one call.
 */
package com.garnolin.android.analytics;

import android.app.Activity;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import com.garnolin.android.SmugApplication;
import com.garnolin.android.data.SmugAccount;
import com.garnolin.android.data.SmugLocalReference;
import com.garnolin.android.data.SmugPreferences;
import com.garnolin.android.data.SmugResourceReference;
import com.garnolin.android.data.UserDataMediator;
import com.garnolin.android.fragments.SmugBaseFragment;
import com.garnolin.android.sync.SmugUploadQueueData;
import com.garnolin.android.utils.SmugDisplayUtils;
import com.garnolin.android.utils.SmugLog;
import com.garnolin.android.utils.SmugPermissionUtils;
import com.garnolin.android.utils.SmugSystemUtils;
import com.garnolin.api.resource.ImageResource;
import com.garnolin.api.resource.Resource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Static holder for analytics names, labels and property strings, per-screen ids, the launch-type
 * and session state, and the helpers that each build one SmugAnalyticsData event and post it
 * through postAnalyticsEvent. The public String fields are compile-time constants, so Java copies
 * their text into every class that reads them; callers compiled separately keep the old text until
 * they are rebuilt. The event helpers catch Throwable and only log it, so a failure in analytics
 * never reaches the calling UI or upload code.
 */
public class SmugAnalyticsUtil {

    /**
     * HOME, GALLERY and FOLDER are location texts that getScreenNameForLocation turns back into
     * ScreenName.HOME, ALBUM and FOLDER. actionBarButtonClick and addItemSelected write the same
     * texts as literals when going from a screen to a location, so both directions agree only
     * while these texts stay identical.
     */
    public static final String HOME = "Home";

    public static final String GALLERY = "Gallery";

    public static final String FOLDER = "Folder";

    public static final String LABEL_ADD = "Add";

    public static final String LABEL_ADD_RESTRICTIONS = "Add Restrictions";

    public static final String LABEL_ACCOUNT = "Account";

    public static final String LABEL_ABOUT = "About";

    /**
     * The text is percent-encoded: "%2F" is the standard URL escape for "/", so once decoded it
     * reads as a two-segment path.
     */
    public static final String GOOGLE_PHOTOS_EXTERNAL_VIDEO_URI = "external%2Fvideo";

    /**
     * The event helpers below repeat the category texts as string literals instead of naming these
     * constants, so editing a constant here changes nothing that is posted. The matching literals
     * at the call sites have to be changed along with it, and the same holds for the ACTION_ and
     * LABEL_ texts the helpers use.
     */
    private static final String CATEGORY_RECENT = "Recent";

    private static final String CATEGORY_ADD = "Add";

    private static final String CATEGORY_LOGIN = "Login";

    private static final String CATEGORY_SIGN_UP = "Sign Up";

    private static final String CATEGORY_SUBSCRIBE = "Subscribe";

    private static final String CATEGORY_SUBSCRIBE_FUNNEL = "Subscribe Funnel";

    private static final String CATEGORY_OFFLINE = "Offline";

    private static final String CATEGORY_PHOTO_EDIT = "Photo Edit";

    private static final String CATEGORY_SETTINGS = "Settings";

    private static final String CATEGORY_SEARCH = "Search";

    private static final String CATEGORY_ONBOARDING = "Onboarding";

    private static final String CATEGORY_ONBOARDING_FUNNEL = "Onboarding Funnel";

    private static final String CATEGORY_UPLOAD = "Upload";

    private static final String CATEGORY_LIVE_UPLOAD = "Live Upload";

    private static final String CATEGORY_CAMERA_UPLOAD = "Camera Upload";

    private static final String CATEGORY_TRIAL = "Trial";

    private static final String CATEGORY_EXPIRED_TRIAL = "Expired Trial";

    private static final String CATEGORY_LIBRARY = "Library";

    private static final String CATEGORY_APP_CLOSE = "App Close";

    private static final String CATEGORY_APP_OPEN = "App Open";

    private static final String CATEGORY_SCREEN_VIEW = "Screen View";

    private static final String CATEGORY_SLIDESHOW = "Slideshow";

    private static final String CATEGORY_GALLERY_DOWNLOAD = "Gallery Download";

    private static final String CATEGORY_MULTI_DOWNLOAD = "Multi Download";

    private static final String CATEGORY_SINGLE_DOWNLOAD = "Single Download";

    private static final String CATEGORY_ZIP_DOWNLOAD = "Zip Download";

    private static final String CATEGORY_GALLERY_SETTINGS = "Gallery Settings";

    private static final String CATEGORY_CAMERA_ACTIONS = "Camera Actions";

    private static final String CATEGORY_CAMERA_PAIRING = "Camera Pairing";

    private static final String CATEGORY_LIBRARY_FILTER = "Library Filter";

    private static final String CATEGORY_INTRO_CARDS = "Intro Cards";

    private static final String CATEGORY_QR_CODE = "QR Code";

    private static final String CATEGORY_LIGHTBOX = "Lightbox";

    private static final String CATEGORY_SALES_HISTORY = "Sales History";

    private static final String CATEGORY_ORDER_DETAILS = "Order Details";

    private static final String CATEGORY_ACTION = "Action";

    private static final String CATEGORY_NAVIGATION = "Navigation";

    private static final String CATEGORY_USER_PROFILE = "User Profile";

    private static final String CATEGORY_MULTISELECT = "Multi-Select";

    private static final String CATEGORY_VISITOR_VIEW = "Visitor View";

    private static final String CATEGORY_ADD_TO_CART = "Add To Cart";

    private static final String CATEGORY_BUY = "Buy";

    private static final String CATEGORY_COLLECT = "Collect";

    private static final String CATEGORY_DISCOVERY = "Discovery";

    private static final String CATEGORY_EDIT_SORT = "Edit Sort";

    private static final String CATEGORY_FAVORITE = "Favorite";

    private static final String CATEGORY_FOLLOW = "Follow";

    private static final String CATEGORY_IMAGE_TOOL = "Image Tool";

    private static final String CATEGORY_LOGOUT = "Logout";

    private static final String CATEGORY_MFA = "MFA";

    private static final String CATEGORY_ML_PIPELINE = "ML Pipeline";

    private static final String CATEGORY_MOVE = "Move";

    private static final String CATEGORY_NOTIFICATION = "Notification";

    private static final String CATEGORY_PHOTO_EDITOR_SDK = "PhotoEditorSDK";

    private static final String CATEGORY_REFRESH = "Refresh";

    private static final String CATEGORY_SALES_NOTIFICATION_PROMPT = "Sales Notification Prompt";

    private static final String CATEGORY_SHARE_PANEL = "Share Panel";

    private static final String CATEGORY_SNACK_BAR = "Snackbar";

    /**
     * The session methods build sLaunchInfo keys by appending these suffix texts, written there as
     * literals, to the current launch type. For LaunchType.APP the launch id is stored under
     * "APPlaunchId" and the session id under "APPsessionId". getInstallId uses the install key as
     * a preferences key instead.
     */
    public static final String KEY_LAUNCH_ID = "launchId";

    public static final String KEY_LAUNCH_TYPE = "launchType";

    public static final String KEY_INSTALL_ID = "installId";

    public static final String KEY_SESSION_ID = "sessionId";

    public static final String KEY_SESSION_TIME_STAMP = "sessionTimeStamp";

    /**
     * Action texts become the second constructor argument of SmugAnalyticsData. The public ones
     * can be passed in by callers: nodeSettingsTrackEvent compares its action against "Update
     * Visibility" and "Update Access", the texts of ACTION_UPDATE_VISIBILITY and
     * ACTION_UPDATE_ACCESS, to decide which extra label to send.
     */
    private static final String ACTION_ADD_USER = "Add User";

    private static final String ACTION_DUPLICATE_DETECTED = "Duplicate Detected";

    private static final String ACTION_OPEN = "Open";

    public static final String ACTION_OPEN_PHOTO = "Open Photo";

    private static final String ACTION_REMOVE_FAVORITE = "Remove Favorite";

    private static final String ACTION_CAMERA_PHOTO_SAVED = "Camera Photo Saved";

    private static final String ACTION_PHOTOS_UPLOADED = "Photos Uploaded";

    private static final String ACTION_MENU_CLOSE = "Menu Close";

    private static final String ACTION_CONTINUE_BROWSING = "Continue Browsing";

    private static final String ACTION_AUTO_UPLOAD_CONFIRMATION = "Auto-Upload Confirmation";

    private static final String ACTION_AUTO_UPLOAD_GALLERY = "Change Auto-Upload Location";

    private static final String ACTION_AUTO_UPLOAD_CANCEL = "Auto-Upload Cancel";

    private static final String ACTION_CANCEL = "Cancel";

    private static final String ACTION_CANCEL_SELECT_DESTINATION = "Cancel Select Destination";

    private static final String ACTION_COMPLETE_EMAIL_AND_PASSWORD = "Complete Email and Password";

    private static final String ACTION_CREATE_NEW_FOLDER = "Create New Folder";

    private static final String ACTION_CREATE_NEW_FOLDER_ERROR = "Create New Folder Error";

    private static final String ACTION_CREATE_NEW_GALLERY = "Create New Gallery";

    private static final String ACTION_CREATE_NEW_GALLERY_ERROR = "Create New Gallery Error";

    private static final String ACTION_SELECT_GALLERY = "Select Gallery";

    private static final String ACTION_SELECTED_DESTINATION = "Selected Destination";

    private static final String ACTION_SIGN_UP = "Sign Up";

    private static final String ACTION_SIGN_UP_ERROR = "Sign Up Error";

    private static final String ACTION_START_NEW_FOLDER = "Start New Folder";

    private static final String ACTION_START_NEW_GALLERY = "Start New Gallery";

    private static final String ACTION_START_UPLOAD_FLOW = "Start Upload Flow";

    private static final String ACTION_AUTOSUGGEST_CLICK = "Autosuggest Click";

    private static final String ACTION_CHANGE_ALBUM = "Change Phone Album";

    private static final String ACTION_CHANGE_PROFILE_PHOTO = "Change Profile Photo";

    private static final String ACTION_REMOVE_PROFILE_PHOTO = "Remove Profile Photo";

    private static final String ACTION_MULTISELECT = "Multiselect";

    private static final String ACTION_SELECT_ITEM = "Select Item";

    private static final String ACTION_SELECT_PHOTOS = "Select Photos";

    private static final String ACTION_ERROR = "Error";

    private static final String ACTION_PAIRING = "Pairing";

    private static final String ACTION_PULL_TO_REFRESH = "Pull to Refresh";

    private static final String ACTION_REFRESH = "Refresh";

    private static final String ACTION_SWITCH_CARD = "Switch Card";

    private static final String ACTION_VIEW_ALL = "View All";

    private static final String ACTION_CLEAR_CACHE = "Clear Cache";

    private static final String ACTION_EDUCATION_CARD = "Education Card";

    private static final String ACTION_DISPLAY_RESULTS = "Display Results";

    private static final String ACTION_ITEM_SELECTED = "Item Selected";

    private static final String ACTION_MODIFY_TERM = "Modify Search Term";

    private static final String ACTION_END_OF_RESULTS = "End of Results";

    private static final String ACTION_SUBMIT_SEARCH = "Submit Search";

    private static final String ACTION_CLEAR_TEXT = "Clear Search Text";

    private static final String ACTION_SHARE = "Share";

    private static final String ACTION_SHARE_SUCCESS = "Share Success";

    private static final String ACTION_CHANGE_SITEURL = "Change SiteURL";

    private static final String ACTION_PRIVACY_ERROR = "Privacy Error";

    private static final String ACTION_LOGIN = "Login";

    private static final String ACTION_LOGIN_ERROR = "Login Error";

    private static final String ACTION_TRIAL_SIGN_UP = "Trial Sign Up";

    private static final String ACTION_TRIAL_SIGN_UP_ERROR = "Trial Sign Up Error";

    private static final String ACTION_DOWNLOAD_COMPLETE = "Download Complete";

    private static final String ACTION_DOWNLOAD_ERROR = "Download Error";

    private static final String ACTION_QUEUE_DOWNLOAD = "Queue Download";

    private static final String ACTION_UPLOAD_COMPLETE = "Upload Complete";

    private static final String ACTION_UPLOAD_DUPLICATE = "Upload Duplicate";

    private static final String ACTION_UPLOAD_ERROR = "Upload Error";

    private static final String ACTION_UPLOAD_START = "Upload Start";

    private static final String ACTION_UPLOAD_RETRY_END = "Upload Retry End";

    private static final String ACTION_PHOTOS_UPLOAD_RETRIED = "Photos Upload Retried";

    private static final String ACTION_PHOTOS_UPLOAD_CANCELLED = "Photos Upload Cancelled";

    private static final String ACTION_PHOTOS_UPLOAD_FAILED = "Photos Upload Failed";

    private static final String ACTION_CLOSE_MAP = "Close Map";

    private static final String ACTION_LIGHTBOX_CLOSE = "Lightbox Close";

    private static final String ACTION_LIGHTBOX_OPEN = "Lightbox Open";

    private static final String ACTION_ZOOM_IN = "Zoom In";

    private static final String ACTION_QUEUE_UPLOAD = "Added to Queue";

    private static final String ACTION_CLEAR_UPLOAD_ERROR = "Clear Upload Error";

    private static final String ACTION_ROTATE_DEVICE = "Rotate Device";

    private static final String ACTION_RECAPTCHA_SHOWN = "reCAPTCHA Shown";

    private static final String ACTION_RECAPTCHA_SUCCESS = "reCAPTCHA Success";

    private static final String ACTION_MENU_CLICK = "Menu Click";

    private static final String ACTION_TAB_CLICK = "Tab Click";

    private static final String ACTION_ADD_FAVORITE = "Add Favorite";

    private static final String ACTION_CLEAR_HISTORY = "Clear Search History";

    public static final String ACTION_OPEN_AUTO_UPLOAD_SUMMARY = "Open Auto Upload Summary";

    public static final String ACTION_SHOW_AUTO_UPLOAD_SUMMARY = "Show Auto Upload Summary";

    public static final String ACTION_UPDATE_GALLERY_STYLE = "Update Gallery Style";

    public static final String ACTION_UPDATE_DISPLAY_SIZE = "Update Display Size";

    public static final String ACTION_UPDATE_DOWNLOAD_SIZE = "Update Download Size";

    public static final String ACTION_ENABLE = "Enable";

    private static final String ACTION_ENGAGED_VIEW = "Engaged View";

    public static final String ACTION_NO_RESULTS = "No Results";

    public static final String ACTION_INVITE_EMAIL = "Invite Email";

    public static final String ACTION_VIEW = "View";

    public static final String ACTION_REMIND_ME_LATER = "Remind Me Later";

    public static final String ACTION_UNDO = "Undo";

    public static final String ACTION_DONT_ASK_AGAIN = "Don't Ask Again";

    private static final String ACTION_PROMPT_ON_ACTION = "Prompt on Action";

    public static final String ACTION_START = "Start";

    public static final String ACTION_REVOKE_GRANTED_EMAIL = "Revoke Granted Email";

    public static final String ACTION_REVOKE_PENDING_EMAIL = "Revoke Pending Email";

    public static final String ACTION_UPDATE_COVER_IMAGE = "Update Cover Image";

    public static final String ACTION_UPDATE_FEATURE_IMAGE = "Update Feature Image";

    public static final String ACTION_CANCEL_PROFILE_PHOTO = "Cancel Profile Photo";

    public static final String ACTION_UPDATE_DESCRIPTION = "Update Description";

    public static final String ACTION_UPDATE_NAME = "Update Name";

    public static final String ACTION_UPDATE_PROFILE_PHOTO = "Update Profile Photo";

    public static final String ACTION_UPDATE_PROOF_DELAY = "Update Proof Delay";

    public static final String ACTION_CANCEL_COVER_PHOTO = "Cancel Cover Photo";

    public static final String ACTION_CANCEL_COVER_IMAGE = "Cancel Cover Image";

    public static final String ACTION_CANCEL_FEATURE_IMAGE = "Cancel Feature Image";

    public static final String ACTION_SET_COVER_IMAGE = "Set Cover Image";

    public static final String ACTION_SET_FEATURE_IMAGE = "Set Feature Image";

    public static final String ACTION_TOGGLE_COVER_IMAGE = "Toggle Cover Image";

    public static final String ACTION_UPDATE_KEYWORDS = "Update Keywords";

    public static final String ACTION_UPDATE_RIGHT_CLICK = "Update Right Click";

    public static final String ACTION_UPDATE_ACCESS = "Update Access";

    public static final String ACTION_UPDATE_ACCESS_PASSWORD = "Update Access Password";

    public static final String ACTION_UPDATE_HIDE_OWNER = "Update Hide Owner";

    public static final String ACTION_UPDATE_VISIBILITY = "Update Visibility";

    public static final String ACTION_EDIT_SORT = "Edit Sort";

    public static final String ACTION_DRAG_START = "Drag Start";

    public static final String ACTION_DROP = "Drop";

    public static final String ACTION_START_COVER_IMAGE = "Start Cover Image";

    public static final String ACTION_START_FEATURE_IMAGE = "Start Feature Image";

    public static final String ACTION_CHANGE_FILTER = "Change Filter";

    public static final String ACTION_CLEAR_FILTER = "Clear Filter";

    public static final String ACTION_TOGGLE_DOWNLOAD_BUTTONS = "Toggle Download Buttons";

    private static final String ACTION_LOW_SPACE_WARNING = "Low Space Warning";

    private static final String ACTION_PRIVATE_START = "Private Start";

    public static final String ACTION_BUY_BUTTON_STATUS = "Buy Button Status";

    public static final String ACTION_VIEW_CART = "View Cart";

    public static final String ACTION_UPDATE_PRICELIST = "Update Pricelist";

    public static final String ACTION_UPDATE_SHOPPING_CART = "Update Shopping Cart";

    public static final String ACTION_SELECT_WATERMARK = "Select Watermark";

    private static final String ACTION_SUBMIT_NAME = "Submit Name";

    private static final String ACTION_COMPLETE_NAME = "Complete Name";

    private static final String ACTION_FIRST_ACTION = "First Action";

    private static final String ACTION_LINK_CLICK = "Link Click";

    private static final String ACTION_NODE_CLICK = "Node Click";

    private static final String ACTION_INTENT_TO_SELL = "Intent To Sell";

    private static final String ACTION_COMPLETE_INTENT_TO_SELL = "Complete Intent to Sell";

    private static final String ACTION_SUBMIT = "Submit";

    private static final String ACTION_CLEAR_RECENT_HISTORY = "Clear Recent History";

    private static final String ACTION_CONFIRM_SITEURL = "Confirm SiteURL";

    private static final String ACTION_CONFIRM_SITE_URL = "Confirm Site URL";

    private static final String ACTION_EXPORT = "Export";

    private static final String ACTION_SELECT_DATE = "Select Date";

    private static final String ACTION_DESELECT_DATE = "Deselect Date";

    private static final String ACTION_HIT_DAILY_CAP = "Hit Daily Cap";

    private static final String ACTION_LAUNCH_CAMERA = "Launch Camera";

    private static final String ACTION_SHUTDOWN = "Shutdown";

    private static final String ACTION_TURN_OFF = "Turn Off";

    private static final String ACTION_TURN_ON = "Turn On";

    private static final String ACTION_SUBSCRIBE = "Subscribe";

    private static final String ACTION_EXTEND_TRIAL = "Extend Trial";

    private static final String ACTION_SUBSCRIBE_START = "Subscribe Start";

    private static final String ACTION_SUBMIT_PAYMENT = "Submit Payment";

    private static final String ACTION_OPEN_INFO_PANEL = "Open Info Panel";

    private static final String ACTION_FOLLOW_USER = "Follow User";

    private static final String ACTION_UNFOLLOW_USER = "Unfollow User";

    private static final String ACTION_TOGGLE_VIDEOS = "Toggle Include Videos";

    private static final String ACTION_TAGGED_ALL_IMAGES = "Tagged All Images";

    private static final String ACTION_TOGGLE_RAW = "Toggle Upload RAW";

    // Offline
    private static final String ACTION_OFFLINE_ALL = "Offline All";

    private static final String ACTION_TOGGLE_AVAILABLE_OFFLINE = "Toggle Available Offline";

    private static final String ACTION_TOGGLE_OFFLINE_VIDEOS = "Toggle Offline Videos";

    private static final String ACTION_TOGGLE_PUSH_NOTIFICATION = "Toggle Push Notification";

    private static final String ACTION_TOGGLE_CHARGING = "Toggle Only When Charging";

    private static final String ACTION_TOGGLE_SYNC_OVER_WIFI = "Toggle Sync Over Wi-Fi";

    private static final String ACTION_TOGGLE_AUTO_UPLOAD = "Toggle Auto Upload";

    private static final String ACTION_PHOTOS_TAGGED = "Photos Tagged";

    private static final String ACTION_LAUNCH = "Launch";

    private static final String ACTION_CLOSE = "Close";

    private static final String ACTION_COMPLETE = "Complete";

    private static final String ACTION_OPEN_MAP = "Open Map";

    private static final String ACTION_EXPAND_IMAGE_TEXT = "Expand Image Text";

    private static final String ACTION_LOGOUT = "Logout";

    private static final String ACTION_EXPAND_VIEW = "Expand View";

    private static final String ACTION_BUTTON_CLICK = "Button Click";

    private static final String ACTION_SCREEN_VIEW = "Screen View";

    private static final String ACTION_VOICE_SEARCH = "Voice Search";

    private static final String ACTION_CARD_BUTTON_TAP = "Card Button Tap";

    private static final String ACTION_DISABLE_BATTERY_OPTIMIZATIONS = "Disable Battery Optimizations";

    private static final String ACTION_APP_CLOSE = "App Close";

    private static final String ACTION_CONTACT_US = "Contact Us";

    private static final String ACTION_EXPAND_SCOPE = "Expand Scope";

    private static final String ACTION_EXTERNAL_LINK = "External Link";

    private static final String ACTION_FOLLOW = "Follow";

    private static final String ACTION_FORGOT_PASSWORD = "Forgot Password";

    private static final String ACTION_PHOTOS_SELECTED = "Photos Selected";

    private static final String ACTION_PHOTO_UPLOADED = "Photo Uploaded";

    private static final String ACTION_SEARCH_START = "Search Start";

    private static final String ACTION_SELECT_DESTINATION_BACK = "Select Destination Back";

    private static final String ACTION_SELECT_DESTINATION_FOLDER_CLICK = "Select Destination Folder Click";

    private static final String ACTION_SOURCE_SYSTEM = "System";

    private static final String ACTION_SOURCE_USER = "User";

    private static final String ACTION_TRIAL_DAYS = "Days Left Notification";

    /**
     * Screen ids are stored in ScreenName and indexed by getScreenNameForId. Only HOME (0),
     * FOLLOWING (1), OFFLINE (2), BOOKMARKS (3), RECENT (4), SETTINGS (5), SHARED_WITH_ME (6),
     * PHOTO_STREAM (7), STORIES (8) and SALES_HISTORY (11) get their own number. Every other
     * screen carries -1, whether it is written as a literal or through NOT_ASSIGNED.
     */
    private static final int ALBUM_CREATION_SCREEN_ID = -1;

    private static final int ALBUM_SCREEN_ID = -1;

    private static final int ALERT_DIALOG_SCREEN_ID = -1;

    private static final int BOOKMARKS_SCREEN_ID = 3;

    private static final int CAMERA_PAIRING_ID = -1;

    private static final int EDIT_DETAILS_SCREEN_ID = -1;

    private static final int EXTERNAL_SCREEN_ID = -1;

    private static final int FIRST_LAST_NAME_SCREEN_ID = -1;

    private static final int FOLDER_CREATION_SCREEN_ID = -1;

    private static final int FOLDER_SCREEN_ID = -1;

    private static final int FOLDER_SETTINGS_SCREEN_ID = -1;

    private static final int FOLLOWING_SCREEN_ID = 1;

    private static final int GALLERY_SETTINGS_SCREEN_ID = -1;

    private static final int HOME_SCREEN_ID = 0;

    private static final int IMAGE_PICKER_SCREEN_ID = -1;

    private static final int INSPIRATION_SCREEN_ID = -1;

    private static final int INTENT_TO_SELL_SCREEN_ID = -1;

    private static final int INTRO_CARD_1_SCREEN_ID = -1;

    private static final int INTRO_CARD_2_SCREEN_ID = -1;

    private static final int INTRO_CARD_3_SCREEN_ID = -1;

    private static final int INTRO_CARD_4_SCREEN_ID = -1;

    private static final double K_NO_VALUE = 0;

    public static final String LABEL_ALBUM_ANIMATED = "Animated";

    public static final String LABEL_ALBUM_BURSTS = "Bursts";

    public static final String LABEL_ALBUM_CAMERA = "Camera";

    public static final String LABEL_ALBUM_CREATION_AUTO_UPLOAD = "Auto-Upload";

    public static final String LABEL_ALBUM_CREATION_MANUAL = "Manual";

    public static final String LABEL_ALBUM_DEFAULT = "Default";

    public static final String LABEL_ALBUM_DOWNLOAD = "Download";

    public static final String LABEL_ALBUM_FAVORITES = "Favorites";

    public static final String LABEL_ALBUM_LIVE_PHOTOS = "Live Photos";

    public static final String LABEL_ALBUM_OTHER = "Other";

    public static final String ROOT = "Root";

    public static final String PROPERTY_SEARCH = "Search";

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
     * NOT_ASSIGNED is -1, the same value as the literal -1 ids above, so ScreenName cannot tell
     * the two spellings apart; all such screens end up on one key in the id lookup map.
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

    public static final int VALUE_PROMPT_ON_ACTION_SOURCE = 1;

    public static final String PROPERTY_TRIAL_EXPIRED_DIALOG = "Trial Expired Dialog";

    public static final String PROPERTY_TRIAL_EXTENDED_DIALOG = "Trial Extended Dialog";

    public static final String PROPERTY_TRIAL = "Trial";

    public static final String LABEL_FREE_PRO_SUBSCRIPTION_PROGRESS = "Free Pro Subscription Progress";

    public static final String PROPERTY_MAIN_FEATURE_FLAG = "Main Feature Flag";

    public static final String LABEL_PRIVACY_POLICY = "Privacy Policy";

    public static final String LABEL_TERMS_OF_SERVICE = "Terms of Service";

    public static final int MULTISELECT_LONGPRESS = 0;

    public static final int MULTISELECT_OVERFLOW = 1;

    /**
     * These ids are declared through NOT_ASSIGNED and hold -1, exactly like the literal -1 ids
     * declared earlier; SETTINGS_SCREEN_ID and the few numbered ones further down are the
     * exceptions.
     */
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
     * getValue returns the display text ("App", "Intent", "DeepLink"). The sLaunchInfo keys
     * instead come from the enum's default toString, which is the constant name, so the deep-link
     * prefix is "DEEPLINK" and not "DeepLink".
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

    /**
     * Written only by saveSettings and read only by restoreSettings. It snapshots the launch type
     * alone; the ids stored in sLaunchInfo are not copied with it.
     */
    private static LaunchType sSavedLaunchType;

    public static final int VALUE_SHARE_LINK = 0;
    public static final int VALUE_ASCENDING = 0;
    public static final int VALUE_DESCENDING = 1;

    /**
     * Selects which group of sLaunchInfo entries the session methods read and write. While it is
     * null, string concatenation turns it into the prefix "null", so the entries land under keys
     * such as "nullsessionId".
     */
    public static LaunchType sCurrentLaunchType = null;

    /**
     * A flat map from launch-type-prefixed keys to values: the LaunchType for launchType, UUID
     * strings for launchId and sessionId, and a boxed Long of milliseconds for sessionTimeStamp.
     * Every launch type keeps its entries side by side, so newLaunchType(INTENT) leaves the APP
     * entries as they were.
     */
    public static Map<String, Object> sLaunchInfo = new HashMap<>();

    /**
     * At most one pending timer is kept: each startActivityTransitionTimer cancels the previous
     * one before creating a new one, and stopActivityTransitionTimer cancels it on resume.
     */
    private static Timer sActivityTransitionTimer;

    /**
     * The delay between onSessionPause and the background flag being set is 5000 ms. An
     * onSessionResume that arrives sooner cancels the task, so quick pause-resume pairs never mark
     * the app as backgrounded.
     */
    private static final long MAX_ACTIVITY_TRANSITION_TIME_MS = 5000;

    /**
     * 30 * 60 * 1000 = 1,800,000 ms, which is thirty minutes. onSessionResume issues a new session
     * id only when the current time exceeds the stored session timestamp by more than this.
     */
    private static final long SESSION_DURATION_MS = 30*60*1000;

    /**
     * Set to true by the timer task, on the Timer's own thread, 5 s after a pause; set to false by
     * stopActivityTransitionTimer on resume. onSessionResume reads it to decide whether a new
     * session may start.
     */
    public static boolean sIsInBackground;

    /**
     * Maps a resource's type to the screen it is shown on: Album gives ALBUM, Folder gives FOLDER
     * and User gives HOME. A null reference or any other type, such as AlbumImage, gives null, and
     * the favorite, offline, sort and drag helpers pass that null straight to
     * setEventScreenContext.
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
     * Replaces any pending timer: the old Timer is cancelled before a new one is created, so after
     * two pauses in a row only the later deadline can set the background flag. Each call creates a
     * new Timer, named after this class and method, which runs its task on its own thread.
     */
    private static void startActivityTransitionTimer() {
        if (sActivityTransitionTimer != null) {
            sActivityTransitionTimer.cancel();
        }

        // With no activity transition before the delay runs out, the app counts as in the background.
        sActivityTransitionTimer = new Timer(SmugAnalyticsUtil.class.getName() + ".startActivityTransitionTimer");
        // The task is scheduled once, not repeatedly. It only sets sIsInBackground and touches no
        // other state, leaving the session decision to the next onSessionResume.
        sActivityTransitionTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                sIsInBackground = true;
            }
        }, MAX_ACTIVITY_TRANSITION_TIME_MS);

    }

    /**
     * Cancels any pending task and clears the flag at once, so a resume within 5 s of a pause
     * never counts as a return from the background.
     */
    private static void stopActivityTransitionTimer() {
        if (sActivityTransitionTimer != null) {
            sActivityTransitionTimer.cancel();
        }
        sIsInBackground = false;
    }

    /**
     * Call on every pause. It arms the background timer and stores the pause time under the
     * current launch type, which onSessionResume later compares against. With sCurrentLaunchType
     * null, the time is stored under "nullsessionTimeStamp".
     */
    public static void onSessionPause() {
        startActivityTransitionTimer();
        sLaunchInfo.put(sCurrentLaunchType + "sessionTimeStamp", System.currentTimeMillis());
    }

    /**
     * Example: a pause at time T is not followed by a resume within 5 s, so sIsInBackground
     * becomes true. A resume at T plus 31 minutes passes the check and replaces the session id,
     * while a resume at T plus 10 minutes keeps it. A resume within 5 s of the pause finds the
     * flag still false and never replaces the id.
     */
    public static void onSessionResume() {
        long currentTimeStamp = System.currentTimeMillis();
        // A new session id is issued only when the app was in the background and more than 30
        // minutes have passed since the last stored timestamp. With
        // no stored timestamp the baseline is 0, so any resume from the background starts a new
        // session.
        if (sIsInBackground && currentTimeStamp > getCurrentSessionTimeStamp() + SESSION_DURATION_MS) {
            // Only the session id is replaced. The launch id and the stored timestamp stay as they
            // were, and the timestamp is next updated by onSessionPause.
            sLaunchInfo.put(sCurrentLaunchType + "sessionId", newRandomId());
        }
        // The flag check above has to run before this call, because stopActivityTransitionTimer
        // resets sIsInBackground to false. In the other order the condition could never hold, and
        // no new session would ever start.
        stopActivityTransitionTimer();
    }

    /**
     * Returns the stored timestamp in milliseconds, or 0 when the current launch type has none.
     * The cast unboxes the Long that onSessionPause and newLaunchType store by autoboxing
     * System.currentTimeMillis().
     */
    private static long getCurrentSessionTimeStamp() {
        return (sLaunchInfo.get(sCurrentLaunchType + "sessionTimeStamp") != null)
                ? (long) sLaunchInfo.get(sCurrentLaunchType + "sessionTimeStamp") : 0;
    }


    /**
     * Snapshots only sCurrentLaunchType. A later restoreSettings brings the type back, so the
     * session methods again use the prefixed entries that still sit in sLaunchInfo for it.
     */
    public static void saveSettings() {
        sSavedLaunchType = sCurrentLaunchType;
    }


    /**
     * Restores the type saved by saveSettings. Before any save, sSavedLaunchType is null, so
     * calling this first sets the current type to null.
     */
    public static void restoreSettings() {
        sCurrentLaunchType = sSavedLaunchType;
    }


    /**
     * Starts a fresh launch of the given type. The current type is switched first because every
     * key below is prefixed with it: a launch of APP writes "APPlaunchType", "APPlaunchId",
     * "APPsessionId" and "APPsessionTimeStamp". Entries for other launch types stay in the map.
     */
    public static void newLaunchType(LaunchType launchType) {

        sCurrentLaunchType = launchType;
        sLaunchInfo.put(sCurrentLaunchType + "launchType", launchType);
        sLaunchInfo.put(sCurrentLaunchType + "launchId", newRandomId());
        sLaunchInfo.put(sCurrentLaunchType + "sessionId", newRandomId());
        // The timestamp starts at launch time, so until the first onSessionPause overwrites it,
        // the thirty-minute test in onSessionResume measures from the launch.
        sLaunchInfo.put(sCurrentLaunchType + "sessionTimeStamp", System.currentTimeMillis());
    }

    /**
     * Switches the current type without touching the map. The session methods then work on
     * whatever entries already exist for that type; a type never passed to newLaunchType has no
     * timestamp, so onSessionResume uses a baseline of 0 for it.
     */
    public static void setLaunchType(LaunchType launchType) {
        sCurrentLaunchType = launchType;
    }

    /**
     * Returns the text form of UUID.randomUUID(), a random version-4 UUID of 36 characters with
     * hyphens.
     */
    private static String newRandomId() {
        // Don't require that this be exactly a GUID, just unique.
        return UUID.randomUUID().toString();
    }

    /**
     * The preference key equals KEY_INSTALL_ID. The id is created at most once per stored value:
     * the first call finds null, creates a UUID and writes it back, and later calls return the
     * saved text.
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

    /**
     * Every event helper in this class ends here, so this is the one place where events reach
     * SmugAnalyticsManager; a change to how events are dispatched belongs in this method.
     */
    private static void postAnalyticsEvent(SmugAnalyticsData data) {
        SmugAnalyticsManager.instance().trackEvent(data);
    }


    /**
     * Posts the launch event with a user context and no screen context.
     */
    public static void appOpen() {
        try {
            SmugAnalyticsData data = new SmugAnalyticsData("App Open", "Launch", null);
            postAnalyticsEvent(data.setEventUserContext("User", null, null));
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }


    /**
     * prompt becomes the label and origin the fourth argument. screenName is passed through
     * unchanged, so a null screenName reaches setEventScreenContext as null.
     */
    public static void loginPromptOnAction(String prompt, String origin, ScreenName screenName) {
        try {
            SmugAnalyticsData data = new SmugAnalyticsData("Login", "Prompt on Action", prompt, origin);
            postAnalyticsEvent(data.setEventUserContext("User", null, null).setEventScreenContext(screenName));
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }


    /**
     * The five-argument constructor takes the value last: 1.0 marks a login reached from a prompt
     * and 0.0 a direct one. The nickname is sent as the label, and the screen is always
     * LOGIN_USER.
     */
    public static void loginSuccess(String userNickname, boolean didComeFromPrompt) {
        try {
            //if the user came from a prompt than set metric to yes
            SmugAnalyticsData data = new SmugAnalyticsData("Login", "Login", userNickname, null, (didComeFromPrompt) ? 1.0 : 0.0);
            postAnalyticsEvent(data.setEventUserContext("User", null, null).setEventScreenContext(ScreenName.LOGIN_USER));
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }


    /**
     * The "System" user context marks this as an event the app raised, not a user tap. errorStr is
     * the label, and the screen is LOGIN_USER.
     */
    public static void loginError(String errorStr) {
        try {
            SmugAnalyticsData data = new SmugAnalyticsData("Login", "Login Error", errorStr);
            postAnalyticsEvent(data.setEventUserContext("System", null, null).setEventScreenContext(ScreenName.LOGIN_USER));
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }


    /**
     * Keeps a running count in preferences under "analytics.forgot.password.count". With nothing
     * stored, getInt returns the default 0, so the first call posts 1 and the second posts 2.
     * Nothing here resets the count, so it keeps growing across restarts.
     */
    public static void forgotPassword() {
        try {
            int analyticsFPValue = SmugPreferences.getInt("analytics.forgot.password.count", 0);
            ++analyticsFPValue;
            // The count is saved before the event is built, so a failure later in this try still
            // leaves the incremented count stored.
            SmugPreferences.edit("analytics.forgot.password.count", analyticsFPValue);

            // This is a special case post: we need to pass the count as a metric. This is used
            // to populate the "count" column to track # of password forgotten.
            SmugAnalyticsData data = new SmugAnalyticsData("Login", "Forgot Password", null, null, analyticsFPValue);
            postAnalyticsEvent(data.setEventUserContext("User", null, null).setEventScreenContext(ScreenName.LOGIN_USER));
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }


    /**
     * The screen comes from the caller and may be null; the event has no label.
     */
    public static void logout(ScreenName screenName) {
        try {
            SmugAnalyticsData data = new SmugAnalyticsData("Logout", "Logout", null);
            postAnalyticsEvent(data.setEventUserContext("User", null, null).setEventScreenContext(screenName));
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }


    /**
     * The label is "Offline" or "Online", depending on SmugSystemUtils.isConnected at the moment
     * of the click. The clicked detail goes in the fourth argument and the nickname in the user
     * context.
     */
    public static void searchAutoSuggestClick(String userNickname, String clickedDetail) {
        try {
            String offlineStatus = (!SmugSystemUtils.isConnected()) ? "Offline" : "Online";
            SmugAnalyticsData data = new SmugAnalyticsData("Search", "Autosuggest Click", offlineStatus, clickedDetail);
            postAnalyticsEvent(data.setEventUserContext("User", null, userNickname).setEventScreenContext(ScreenName.SEARCH));
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }


    /**
     * Same shape as searchAutoSuggestClick: the connection state is the label and the search scope
     * is the fourth argument.
     */
    public static void searchSubmitSearch(String userNickname, String searchScope) {
        try {
            String offlineStatus = (!SmugSystemUtils.isConnected()) ? "Offline" : "Online";
            SmugAnalyticsData data = new SmugAnalyticsData("Search", "Submit Search", offlineStatus, searchScope);
            postAnalyticsEvent(data.setEventUserContext("User", null, userNickname).setEventScreenContext(ScreenName.SEARCH));
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }


    /**
     * hasData becomes "Yes" or "No" as the label. The selected tab is the fourth argument and
     * aggregateTabCount the value.
     */
    public static void searchTabClick(String userNickname, boolean hasData, String selectedTab, int aggregateTabCount) {
        try {
            String scrollStatus = (hasData) ? "Yes" : "No";
            SmugAnalyticsData data = new SmugAnalyticsData("Search", "Tab Click", scrollStatus, selectedTab, aggregateTabCount);
            postAnalyticsEvent(data.setEventUserContext("User", null, userNickname).setEventScreenContext(ScreenName.SEARCH));
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }


    /**
     * The event has no label; the active tab is the fourth argument and totalResultsCount the
     * value.
     */
    public static void searchEndOfResults(String userNickname, String activeTab, int totalResultsCount) {
        try {
            SmugAnalyticsData data = new SmugAnalyticsData("Search", "End of Results", null, activeTab, totalResultsCount);
            postAnalyticsEvent(data.setEventUserContext("User", null, userNickname).setEventScreenContext(ScreenName.SEARCH));
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }


    /**
     * The destination screen name is the label and the position of the chosen result is the value.
     */
    public static void searchSelectItem(String userNickname, String destinationScreenName, int indexOfResultItem) {
        try {
            SmugAnalyticsData data = new SmugAnalyticsData("Search", "Select Item", destinationScreenName, null, indexOfResultItem);
            postAnalyticsEvent(data.setEventUserContext("User", null, userNickname).setEventScreenContext(ScreenName.SEARCH));
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }


    /**
     * Carries only the nickname in the user context and the SEARCH screen; there is no label.
     */
    public static void searchClearHistory(String userNickname) {
        try {
            SmugAnalyticsData data = new SmugAnalyticsData("Search", "Clear Search History", null);
            postAnalyticsEvent(data.setEventUserContext("User", null, userNickname).setEventScreenContext(ScreenName.SEARCH));
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    /**
     * The label is chosen before the try block. success becomes the value 1.0 or 0.0 through the
     * int-to-double cast, and this helper uses the two-argument setEventUserContext overload.
     */
    public static void cameraPairing(boolean isReconnection, boolean success) {
        String isReconnectionString = (isReconnection) ? "Reconnection" : "Initial Connection";
        try {
            SmugAnalyticsData data = new SmugAnalyticsData("Camera Pairing", "Pairing", isReconnectionString, null, (double) ((success) ? 1 : 0));
            postAnalyticsEvent(data.setEventUserContext("User", null).setEventScreenContext(ScreenName.CAMERA_PAIRING));
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }


    /**
     * The cleared text itself is sent as the label.
     */
    public static void searchClearText(String userNickname, String clearedText) {
        try {
            SmugAnalyticsData data = new SmugAnalyticsData("Search", "Clear Search Text", clearedText);
            postAnalyticsEvent(data.setEventUserContext("User", null, userNickname).setEventScreenContext(ScreenName.SEARCH));
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }


    /**
     * The scope the search was widened to is sent as the label.
     */
    public static void searchExpandScope(String userNickname, String expandedScope) {
        try {
            SmugAnalyticsData data = new SmugAnalyticsData("Search", "Expand Scope", expandedScope);
            postAnalyticsEvent(data.setEventUserContext("User", null, userNickname).setEventScreenContext(ScreenName.SEARCH));
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }


    /**
     * The scope is the label and the new term the fourth argument.
     */
    public static void searchModifyTerm(String userNickname, String scope, String term) {
        try {
            SmugAnalyticsData data = new SmugAnalyticsData("Search", "Modify Search Term", scope, term);
            postAnalyticsEvent(data.setEventUserContext("User", null, userNickname).setEventScreenContext(ScreenName.SEARCH));
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }


    /**
     * The index is turned into text for the fourth argument, so 12 is sent as "12". The screen is
     * SEARCH_LIGHTBOX, not LIGHTBOX.
     */
    public static void searchLightboxClose(String userNickname, int lastImageIndex) {
        try {
            SmugAnalyticsData data = new SmugAnalyticsData("Search", "Lightbox Close", null, String.valueOf(lastImageIndex));
            postAnalyticsEvent(data.setEventUserContext("User", null, userNickname).setEventScreenContext(ScreenName.SEARCH_LIGHTBOX));
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    /**
     * hasData becomes "Yes" or "No" as the label, and the name of the tab without results is the
     * fourth argument.
     */
    public static void searchDisplayResults(String userNickname, boolean hasData, String tabWithNoData) {
        try {
            String scrollStatus = (hasData) ? "Yes" : "No";
            SmugAnalyticsData data = new SmugAnalyticsData("Search", "Display Results", scrollStatus, tabWithNoData);
            postAnalyticsEvent(data.setEventUserContext("User", null, userNickname).setEventScreenContext(ScreenName.SEARCH));
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }


    /**
     * No label or value; only the user and SEARCH screen contexts are set.
     */
    public static void searchVoiceSearch(String userNickname) {
        try {
            SmugAnalyticsData data = new SmugAnalyticsData("Search", "Voice Search", null);
            postAnalyticsEvent(data.setEventUserContext("User", null, userNickname).setEventScreenContext(ScreenName.SEARCH));
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }


    /**
     * isMove picks the category, "Move" or "Collect". origin is sent as the fourth argument and is
     * also converted by getScreenNameForLocation into the screen, which is null for any origin
     * outside that method's list; count is the value.
     */
    public static void collectMoveStart(String userNickname, String queueType, String origin, int count, SmugResourceReference imageRef, boolean isMove) {
        try {
            ScreenName screenName = getScreenNameForLocation(origin);
            SmugAnalyticsData data = new SmugAnalyticsData((isMove) ? "Move" : "Collect", "Start", queueType, origin, count);
            postAnalyticsEvent(data.setEventUserContext("User", null, userNickname).setEventScreenContext(screenName).setEventResourceContext(imageRef));
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    /**
     * Classifies a selection as "Folders", "Galleries" or "Folder / Gallery Mix". The first folder
     * or album sets the type, and a later item of the other kind switches to the mix and ends the
     * loop: [Folder, Folder, Album] gives "Folders", unchanged, then the mix. An empty list
     * returns null. A reference of any other type is reported through SmugLog.logFatal, and this
     * loop does not itself stop for it.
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
                SmugLog.logFatal("Nodes must be either folder or gallery: " + resourceReference.getType());
            }
        }
        return nodeMoveType;
    }


    /**
     * The screen is always FOLDER, whichever screen the click came from. The clicked folder detail
     * goes in the fourth argument.
     */
    public static void collectMoveSelectDestinationFolderClick(String userNickname, String queueType, String clickedFolderDetail, SmugResourceReference imageRef, boolean isMove) {
        try {
            SmugAnalyticsData data = new SmugAnalyticsData((isMove) ? "Move" : "Collect", "Select Destination Folder Click", queueType, clickedFolderDetail);
            postAnalyticsEvent(data.setEventUserContext("User", null, userNickname).setEventScreenContext(ScreenName.FOLDER).setEventResourceContext(imageRef));
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }


    /**
     * Unlike the other collect and move helpers, this one takes the screen directly instead of
     * deriving it from a location text.
     */
    public static void collectMoveSelectDestinationBack(String userNickname, ScreenName currentScreenName, String queueType, SmugResourceReference imageRef, boolean isMove) {
        try {
            SmugAnalyticsData data = new SmugAnalyticsData((isMove) ? "Move" : "Collect", "Select Destination Back", queueType);
            postAnalyticsEvent(data.setEventUserContext("User", null, userNickname).setEventScreenContext(currentScreenName).setEventResourceContext(imageRef));
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }


    /**
     * newLocation is the destination text sent as the fourth argument, and it also selects the
     * screen through getScreenNameForLocation.
     */
    public static void collectMoveSelectDestination(String userNickname, String queueType, String newLocation, SmugResourceReference imageRef, boolean isMove) {
        try {
            ScreenName screenName = getScreenNameForLocation(newLocation);
            SmugAnalyticsData data = new SmugAnalyticsData((isMove) ? "Move" : "Collect", "Selected Destination", queueType, newLocation);
            postAnalyticsEvent(data.setEventUserContext("User", null, userNickname).setEventScreenContext(screenName).setEventResourceContext(imageRef));
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }


    /**
     * The error text is the label. The status code goes out as text in the fourth argument, so 404
     * becomes "404", and attempts is the value.
     */
    public static void collectMoveError(String userNickname, String location, String error, int statusCode, int attempts, SmugResourceReference imageRef, boolean isMove) {
        try {
            ScreenName screenName = getScreenNameForLocation(location);
            SmugAnalyticsData data = new SmugAnalyticsData((isMove) ? "Move" : "Collect", "Error", error, String.valueOf(statusCode), attempts);
            postAnalyticsEvent(data.setEventUserContext("User", null, userNickname).setEventScreenContext(screenName).setEventResourceContext(imageRef));
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }


    /**
     * The destination text selects the screen and is sent as the fourth argument; imageCount is
     * the value.
     */
    public static void collectMoveComplete(String userNickname, String queueType, String moveDestination, int imageCount, SmugResourceReference imageRef, boolean isMove) {
        try {
            ScreenName screenName = getScreenNameForLocation(moveDestination);
            SmugAnalyticsData data = new SmugAnalyticsData((isMove) ? "Move" : "Collect", "Complete", queueType, moveDestination, imageCount);
            postAnalyticsEvent(data.setEventUserContext("User", null, userNickname).setEventScreenContext(screenName).setEventResourceContext(imageRef));
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }


    /**
     * The origin text both selects the screen and is sent as the fourth argument.
     */
    public static void collectMoveCancel(String userNickname, String queueType, String origin, SmugResourceReference imageRef, boolean isMove) {
        try {
            ScreenName screenName = getScreenNameForLocation(origin);
            SmugAnalyticsData data = new SmugAnalyticsData((isMove) ? "Move" : "Collect", "Cancel Select Destination", queueType, origin);
            postAnalyticsEvent(data.setEventUserContext("User", null, userNickname).setEventScreenContext(screenName).setEventResourceContext(imageRef));
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }


    /**
     * entry is a location text: it is sent as the fourth argument and converted into the screen.
     * selectedResourceCount is the value.
     */
    public static void multiselectStart(String userNickname, String queueType, String entry, int selectedResourceCount, SmugResourceReference nodeResourceRef) {
        try {
            ScreenName screenName = getScreenNameForLocation(entry);
            SmugAnalyticsData data = new SmugAnalyticsData("Multi-Select", "Start", queueType, entry, selectedResourceCount);
            postAnalyticsEvent(data.setEventUserContext("User", null, userNickname).setEventScreenContext(screenName).setEventResourceContext(nodeResourceRef));
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }


    /**
     * Delegates with a null image list, so no image contexts are attached.
     */
    public static void multiselectMenuClick(String userNickname, String menuDestination, String screenName, int selectedImageCount, SmugResourceReference nodeRef) {
        multiselectMenuClick(userNickname, menuDestination, screenName, selectedImageCount, nodeRef, null);
    }


    /**
     * The screenName parameter is a location text, not a ScreenName. It is sent as the fourth
     * argument and converted for the screen context, and menuDestination becomes the label.
     */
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

    /**
     * Builds the event at once but may post it later. Below Android Q, with media permissions
     * granted, the device's image and video counts are gathered off the main thread first;
     * otherwise the event is posted right away with no device context.
     */
    public static void uploadStart(final ScreenName screenName, String source) {
        try {
            final SmugAnalyticsData data = new SmugAnalyticsData("Upload", "Upload Start", source)
                    .setEventUserContext("User", null, null).setEventScreenContext(screenName);

            // Below Android Q, count the device's images and videos in the background before posting
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && SmugPermissionUtils.INSTANCE.areMediaStoragePermissionsGranted()) {
                // AsyncTask runs doInBackground on a worker thread and onPostExecute on the main
                // thread, so the event goes out only after counting finishes, possibly after
                // events from later calls. data is final so that both callbacks can use it.
                new AsyncTask<Void, Void, Integer>() {

                    @Override
                    protected Integer doInBackground(Void... unused) {
                        int imgCount = 0;
                        int vidCount = 0;
                        Cursor cursor = null;
                        try {
                            // Each query asks the media store for a single "count(*) AS count"
                            // column over the external content URI; the first row's first column
                            // holds the number. A null cursor or an empty result leaves that count
                            // at 0.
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
                            // A failure in either query is logged and the counts gathered so far
                            // are still returned. A failure in the image query leaves both counts
                            // at 0, because the video query then never runs.
                            SmugLog.log(error);
                        }
                        // The device context receives one combined number: 120 images and 8 videos
                        // give 128.
                        return imgCount + vidCount;
                    }

                    @Override
                    protected void onPostExecute(Integer deviceCount) {
                        // Runs later on the main thread, after uploadStart has returned, so the
                        // try block in uploadStart does not surround this posting.
                        data.setDeviceContext(deviceCount);
                        postAnalyticsEvent(data);
                    }
                }.execute();
            } else {
                // On Android Q and above, or without media permissions, the event is posted
                // synchronously and carries no device count.
                postAnalyticsEvent(data);
            }
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }


    /**
     * For example, 5 images and 3 videos give TOTAL_COUNT 8, which is sent as the value and,
     * together with the video count 3, as the collection context. origin is the label, user the
     * fourth argument, and the screen is always IMAGE_PICKER.
     */
    public static void uploadQueueUpload(int videoCount, int imageCount, String origin, String user) {
        try {
            final int TOTAL_COUNT = imageCount + videoCount;
            SmugAnalyticsData data = new SmugAnalyticsData("Upload", "Added to Queue", origin, user, TOTAL_COUNT);
            postAnalyticsEvent(data.setEventUserContext("User", null, null).setEventScreenContext(ScreenName.IMAGE_PICKER).setEventCollectionContext(videoCount, TOTAL_COUNT));
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }


    /**
     * The error message is the label, and the "System" user context marks it as app-raised.
     */
    public static void uploadError(String errorMsg, ScreenName screenName) {
        try {
            SmugAnalyticsData data = new SmugAnalyticsData("Upload", "Upload Error", errorMsg);
            postAnalyticsEvent(data.setEventUserContext("System", null, null).setEventScreenContext(screenName));
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }


    /**
     * The image format is the label and the file extension the fourth argument; the uploaded image
     * fills the image context, and the screen is UPLOAD_PROGRESS.
     */
    public static void uploadComplete(ImageResource uploadedImage, String imageFormat, String fileExtension) {
        try {
            SmugAnalyticsData data = new SmugAnalyticsData("Upload", "Upload Complete", imageFormat, fileExtension);
            postAnalyticsEvent(data.setEventUserContext("User", null, null).setEventImageContext(uploadedImage).setEventScreenContext(ScreenName.UPLOAD_PROGRESS));
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    /**
     * Maps "Settings", "Discovery", "External" and "Auto-Upload" (both to EXTERNAL), "Home",
     * "Folder", "Gallery" (to ALBUM), "Lightbox", and "Onboarding" (to SIGNUP_WELCOME). Matching
     * is exact and case-sensitive, and any other text yields null.
     */
    public static ScreenName getScreenNameForLocation(String location) {
        // A switch on a null String throws NullPointerException, so this check sends a null
        // location to the null result instead.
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


    /**
     * isRootGallery picks "Root" or "Folder" as the label. comingFrom is sent as the fourth
     * argument and is also converted into the screen.
     */
    public static void uploadStartNewGallery(boolean isRootGallery, String comingFrom) {
        try {
            SmugAnalyticsData data = new SmugAnalyticsData("Upload", "Start New Gallery", (isRootGallery) ? "Root" : "Folder", comingFrom);
            postAnalyticsEvent(data.setEventUserContext("User", null, null).setEventScreenContext(getScreenNameForLocation(comingFrom)));
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }


    /**
     * Mirrors uploadStartNewGallery for folders: the label is "Root" or "Folder", and comingFrom
     * selects the screen.
     */
    public static void uploadStartNewFolder(boolean isRootFolder, String comingFrom) {
        try {
            SmugAnalyticsData data = new SmugAnalyticsData("Upload", "Start New Folder", (isRootFolder) ? "Root" : "Folder", comingFrom);
            postAnalyticsEvent(data.setEventUserContext("User", null, null).setEventScreenContext(getScreenNameForLocation(comingFrom)));
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }


    /**
     * Treats the creation as manual, with 0 as the value.
     */
    public static void uploadCreateNewNode(SmugResourceReference nodeRef, String comingFrom) {
        uploadCreateNewNode(nodeRef, comingFrom, true, 0);
    }

    // ****************************************************************
    // MARK: - SmugAnalyticsUtil Enums
    // ****************************************************************

    public enum UploadStatus {
        /**
         * Statuses map to the texts of the LABEL_UPLOAD_STATUS_ constants. NONE carries a null
         * label, so navigationButtonForUploadQueue sends the same null for NONE as for a null
         * status.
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
        // The second argument names what was created: an Album gives "Create New Gallery", any
        // other non-null node gives "Create New Folder", and a null node leaves it null. isManual
        // picks "Manual" or "Auto-Upload" as the third argument, and automaticAlbumNumber is the
        // value.
        try {
            String eventLabel = null;
            if (node != null) {
                if (node.is(Resource.Type.Album)) {
                    eventLabel = "Create New Gallery";
                } else {
                    eventLabel = "Create New Folder";
                }
            }
            String eventCategory = isManual ? "Manual" : "Auto-Upload";
            ScreenName screenName = null;
            // getScreenNameForLocation also returns null for null, so a null launchLocation leaves
            // the screen null with or without this check.
            if (launchLocation != null) {
                screenName = getScreenNameForLocation(launchLocation);
            }
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("Upload",
                                                                        eventLabel,
                                                                        eventCategory,
                                                                        launchLocation,
                                                                        automaticAlbumNumber);
            // The same node fills both the user context and the node context.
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
        // A nodeType of exactly "Gallery" selects the gallery error action and the ALBUM_CREATION
        // screen; anything else, null included, is treated as a folder. errorMessage is the label.
        try {
            String eventName;
            ScreenName screenName;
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
            smugAnalyticsData.setEventUserContext("System", null, null);
            smugAnalyticsData.setEventScreenContext(screenName);
            // The node context is built from plain values, with nulls in its second to fourth
            // positions, followed by the description and keyword flags, visibility and access.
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
            // Starts from the asynchronous single-gallery type and upgrades it from the upload
            // queue. If the queue holds entries for galleries A and B while node is A, the
            // non-empty set gives single-simultaneous, and then B, which differs from node, gives
            // multi. A queue holding only A stays single-simultaneous, and an empty queue stays
            // asynchronous. An entry whose mAlbum is null also counts as a different gallery.
            String uploadType = UPLOAD_TYPE_IS_ASYNC_SINGLE;
            SmugAccount account = SmugAccount.getInstance();
            if (account != null) {
                try {
                    List<SmugUploadQueueData> queueDataSet = SmugUploadQueueData.getQueueDataByAlbum(account);
                    if (queueDataSet.size() > 0) {
                        uploadType = UPLOAD_TYPE_IS_SYNC_SINGLE;
                    }
                    // Any queued album other than this node means several galleries upload at once
                    for (SmugUploadQueueData qd : queueDataSet) {
                        if (qd.mAlbum == null || ! qd.mAlbum.equals(node)) {
                            uploadType = UPLOAD_TYPE_IS_SYNC_MULTI;
                            break;
                        }
                    }
                } catch (Throwable t) {
                    // A failure while reading the queue is logged here, and the type reached so
                    // far is kept, so the event is still posted.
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

    /**
     * The event has a null label cast to String, which selects the three-argument constructor; the
     * screen is IMAGE_PICKER.
     */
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
        // isCancelModeTypeAll picks "Cancel All" or "Cancel Individual". 4 images and 2 videos
        // give a total of 6, which is the value and, with the video count 2, the collection
        // context; the node fills the node context.
        try {
            String eventLabel = isCancelModeTypeAll ? "Cancel All" : "Cancel Individual";
            int totalNumber = numberOfUploadsImages + numberOfUploadsVideos;
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("Upload",
                                                                        "Cancel",
                                                                        eventLabel,
                                                                        null,
                                                                        totalNumber);
            smugAnalyticsData.setEventUserContext("User", null, null);
            smugAnalyticsData.setEventScreenContext(ScreenName.UPLOAD_QUEUE_EXPANDED);
            smugAnalyticsData.setEventCollectionContext(numberOfUploadsVideos, totalNumber);
            smugAnalyticsData.setEventNodeContext(node);
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    public static void uploadCancelGalleries(boolean isCancelAll, int numberOfGalleries) {
        // Counts galleries, not files: numberOfGalleries is both the value and the single-argument
        // collection context, and the screen is UPLOAD_QUEUE_COLLAPSED.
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

    /**
     * The gallery node fills the node context, and the screen is UPLOAD_QUEUE_EXPANDED.
     */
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

    /**
     * The three retry outcomes share uploadRetryEnd and differ only in the label: "Succeed", "Max
     * Out" or "Cancel".
     */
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
     * The event carries the "System" user context and no screen context.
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
        // isClearTypeAll picks "Clear All" or "Clear Individual"; the screen comes from the
        // caller.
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
        // subTypeLabel is the label, and the screen is whatever the caller passes.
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

    /**
     * Reported as a system event, with no screen context.
     */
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

    /**
     * This is the user choosing to upload a duplicate anyway, so it has a user context and the
     * UPLOAD_QUEUE_EXPANDED screen.
     */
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
        // The event has no label; launchLocation is the fourth argument and daysAgo the value.
        try {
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
        // Mirrors uploadSelectDate with the "Deselect Date" action.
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
        // numberOfPhotos is the value; the screen is UPLOAD_IMAGE_PICKER.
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
            // The starting value is always replaced, because every branch below assigns a label
            // and "Other" is the final fallback. Matching ignores case, so "DOWNLOAD" gives
            // "Download", and "Camera" is folded into "Default". A null phoneAlbum fails every
            // equalsIgnoreCase and lands on "Other".
            String eventLabel = "Screenshots";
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
        // launchLocation is the fourth argument; there is no label.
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
        // reason is the label, the viewed count goes out as text in the fourth argument, and the
        // selected count is the value: 10 viewed and 3 selected send "10" and 3.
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
        // The screen follows selectLocation: exactly "Lightbox" selects UPLOAD_LIGHTBOX, and any
        // other text, null included, selects UPLOAD_IMAGE_PICKER.
        try {
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("Upload",
                                                                        "Select Photos",
                                                                        selectLocation,
                                                                        launchLocation,
                                                                        photosSelected);
            smugAnalyticsData.setEventUserContext("User", null, null);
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
        // launchLocation is the fourth argument, and the screen is the upload image picker.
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
        // Same shape as uploadLaunchCamera, reported once the photo taken in the camera is saved.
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
        // screenNameEnd supplies both the log line and the label, so it has to be non-null: a null
        // one throws inside the try, and the event is only logged, never posted. navigationType is
        // the fourth argument, and the node also fills the user context.
        try {
            SmugLog.log("Navigation button click: " + screenNameEnd.getDescription());
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("Navigation",
                                                                        "Button Click",
                                                                        screenNameEnd.getDescription(),
                                                                        navigationType);
            smugAnalyticsData.setEventUserContext("User", node, null);
            smugAnalyticsData.setEventScreenContext(screenNameStart);
            // Image and node contexts are added only when present, while the user context above
            // has already taken the node, null or not.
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
            // The label comes from the status text, so a null status and NONE both give null. The
            // end screen is not part of this event.
            String actionLabel = null;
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
            // The type is "Gallery" or "Folder" for album and folder nodes and null for anything
            // else. The value is +1.0 here and -1.0 in removeFavorite.
            String type = null;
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
            // The screen comes from the node's type: ALBUM, FOLDER, or HOME for a user node. A
            // null node or any other type gives null.
            smugAnalyticsData.setEventScreenContext(getScreenNameFromResource(node));
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    public static void removeFavorite(SmugResourceReference node) {
        // Mirrors addFavorite with the "Remove Favorite" action and the value -1.0.
        try {
            String type = null;
            if (node != null) {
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
        // Uses the four-argument setEventUserContext with the account; the event has neither a
        // label nor a fourth argument.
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
            // LOGIN_USER gives "Find People" and any other screen gives "Icon". equals is called
            // on the constant, so a null screenName also yields "Icon".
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
        // The screen is always FOLLOWING, and there is no label.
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
        // The ref tag is the label, and the value +1.0 marks a follow.
        try {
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
        // The ref tag is the label, "Edit" is the fourth argument, and the value is -1.0.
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
            // The screen is RECENT; no label or value.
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
        try {
            // onOrOff becomes +1.0 or -1.0. The screen comes from the node's type, as in
            // addFavorite.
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
        // onOrOff becomes +1.0 or -1.0; the account fills the user context, and the screen is
        // always SETTINGS_OFFLINE.
        try {
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("Offline",
                                                                        "Offline All",
                                                                        null,
                                                                        null,
                                                                        onOrOff ? 1.0 : -1.0);
            smugAnalyticsData.setEventUserContext("User", account, null, null);
            smugAnalyticsData.setEventScreenContext(ScreenName.SETTINGS_OFFLINE);
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    public static void showLowSpaceWarning(String label) {
        try {
            // Looks up the signed-in user's reference by nickname through
            // UserDataMediator.getUserRefBlocking and reports whether that root is offlined, which
            // holds when LocalMakeOffline or LocalIsOffline is set on it. With no account, no
            // nickname or no reference, the event still goes out with a null node and false.
            SmugResourceReference userRef = null;
            SmugAccount account = SmugAccount.getInstance();
            if (account != null) {
                String nickname = account.getNickName();
                if (nickname != null) {
                    userRef = UserDataMediator.getUserRefBlocking(nickname);
                    if (userRef != null) {
                        showLowSpaceWarning(userRef,
                                            label,
                                            userRef.getBoolean("LocalMakeOffline").booleanValue()
                                                    || userRef.getBoolean("LocalIsOffline").booleanValue());
                        // Returning here keeps the fallback call below from posting a second
                        // event.
                        return;
                    }
                }
            }
            showLowSpaceWarning(userRef, label, false);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    private static void showLowSpaceWarning(SmugResourceReference node, String label,
                                     boolean offlinedRoot) {
        // offlinedRoot becomes the value, +1.0 or -1.0, and the screen is always HOME. This
        // overload has its own try, so its failures are logged inside and never reach the public
        // overload.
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
            // The screen is SETTINGS; no label or value.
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
        // Reported on the SETTINGS_ACCOUNT screen, with no label.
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
        // The caller's label describes the change, and the screen is SETTINGS_ACCOUNT.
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
        // The label names which settings page was viewed, while the screen context is always
        // SETTINGS.
        try {
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("Settings",
                                                                        "Screen View",
                                                                        eventLabel);
            smugAnalyticsData.setEventUserContext("User", null, nickname);
            smugAnalyticsData.setEventScreenContext(ScreenName.SETTINGS);
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    public static void togglePushNotification(String nickname, String pushActionName,
                                              String subTypeLabel, boolean onOrOff) {
        // subTypeLabel is sent as the fourth argument and also picks the screen. The push action
        // name is the label, and onOrOff becomes +1.0 or -1.0.
        try {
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
        // Same shape as togglePushNotification, with the sync action name as the label.
        try {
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

    /* App Settings - Main */

    public static void toggleOnlyWhenCharging(String nickName, String location, boolean onlyWhenCharging) {
        // The label is fixed to "Auto-Upload". location is the fourth argument and also picks the
        // screen, and onlyWhenCharging becomes +1.0 or -1.0.
        try {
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
        // Same shape as toggleOnlyWhenCharging, with the "Toggle Include Videos" action.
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
        // The label here is "Offline" instead of "Auto-Upload"; otherwise the shape matches the
        // other toggles.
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
        // The boolean comes before the location in this signature, unlike the other toggles; the
        // posted fields are the same.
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
        // Posted with neither a user nor a screen context; only the category and action are set.
        try {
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
            // The stored count uses -1 for "never changed": with nothing stored, the first change
            // posts 1, and afterwards each call adds one, so a stored 3 posts 4. The count goes
            // out as text in the fourth argument and autoUploadFolders as the value.
            int updatedCount = SmugPreferences.getInt("sync.autoupload.location.change.count", -1);

            if (updatedCount != -1) {
                updatedCount++;
            } else {
                updatedCount = 1;
            }

            // Saved before the event is built, so the count advances even if posting fails.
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
        // Same shape as toggleOnlyWhenCharging, with the "Toggle Upload RAW" action; the boolean
        // parameter supplies +1.0 or -1.0.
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
        // turnOn picks the action, "Turn On" or "Turn Off"; the label names the setting, and the
        // screen is SETTINGS_APP_SETTINGS.
        try {
            SmugAnalyticsData data = new SmugAnalyticsData(
                    "Settings",
                    turnOn ? "Turn On" : "Turn Off",
                    label
            );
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
        // Local references are filtered out before the try, so images that exist only on the
        // device send nothing. The zoom method is the label, with the value 0.0.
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
            // The category is "Screen View", with "Engaged View" as the action, "Lightbox" as the
            // label and the display shape from getScreenViewOrientation as the fourth argument.
            // The image fills the user and image contexts, and the node fills the node context.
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
        // "Lightbox" is the fourth argument. The item fills the image context, and the parent node
        // fills both the two-argument user context and the node context.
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
        // The number of references is the value. A null list throws at size() inside the try, so
        // only a log entry results.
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
        // Posts with the parent node in the user and node contexts and the ALBUM screen; no label.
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
        // Local references are skipped, as in lightboxZoomIn. fromSearchLightbox picks
        // SEARCH_LIGHTBOX or LIGHTBOX.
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
        // fromSearchLightbox picks SEARCH_LIGHTBOX or LIGHTBOX; local references are reported here
        // as well.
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
            // The interval is stored as text, with "5" as the default, and parsed with
            // Integer.valueOf. A stored text that is not a whole number throws
            // NumberFormatException inside the try, so no event is posted.
            String intervalStr = SmugPreferences.getString("slideshow.interval.string", "5");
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
            // The content type follows the resource. An album or folder gets the node context and
            // convertNodeType of its type name. A user gets a node context built from the type
            // name only. An AlbumImage gets the image context and "Image". Any other type, or
            // null, leaves it null.
            if (resource != null) {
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

            // The label is set only when a content type was found; the event is posted either way,
            // with a log line recording the missing type.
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
            // The node fills both the user and node contexts, and the screen comes from the
            // caller.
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
        // Skipped when the fragment is not visible or its activity is in multi-window mode;
        // otherwise the fragment's configuration orientation goes to the shared overload.
        if (!fragment.isVisible() || SmugDisplayUtils.isInMultiWindowMode(fragment.getBaseActivity())) {
            return;
        }
        rotationChangeEvent(fragment.getResources().getConfiguration().orientation, resourceReference, screenName, nickname);
    }

    public static void rotationChangeEvent(final Activity activity,
                                           final SmugResourceReference resourceReference,
                                           final ScreenName screenName,
                                           final String nickname) {
        // Only the activity that SmugApplication reports as active is considered, so a call from
        // any other activity posts nothing; a null activity and multi-window mode also skip.
        if (activity == null || activity != SmugApplication.getActiveActivity() || SmugDisplayUtils.isInMultiWindowMode(activity)) {
            return;
        }
        rotationChangeEvent(activity.getResources().getConfiguration().orientation, resourceReference, screenName, nickname);
    }

    private static void rotationChangeEvent(int viewOrientation,
                                            final SmugResourceReference resourceReference,
                                            final ScreenName screenName,
                                            final String nickname) {
        // Compares the orientation from the view's configuration with what SmugDisplayUtils
        // reports now, and only a difference is recorded. With a portrait configuration and a
        // landscape screen, "Landscape" is posted. A current value that is neither landscape nor
        // portrait, such as ORIENTATION_UNDEFINED, returns without posting.
        int currentOrientation = SmugDisplayUtils.getScreenOrientation();
        String orientation = "";
        if (viewOrientation != currentOrientation) {
            if (Configuration.ORIENTATION_LANDSCAPE == currentOrientation) {
                orientation = "Landscape";
            } else if (Configuration.ORIENTATION_PORTRAIT == currentOrientation) {
                orientation = "Portrait";
            } else {
                return;
            }
            SmugLog.log("Rotate device event " + orientation + " for " + screenName.mDescription);
            try {
                SmugAnalyticsData data = new SmugAnalyticsData(
                        "Screen View",
                        "Rotate Device",
                        screenName.getDescription(),
                        orientation
                );
                // The screen's description is the label and the new orientation the fourth
                // argument; the resource fills the node context.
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
        // Compares pixel dimensions: 1920 by 1080 gives "Landscape", 1080 by 1920 gives
        // "Portrait", and equal sides give "Square".
        DisplayMetrics metrics = SmugDisplayUtils.getDisplayMetrics();
        return metrics.widthPixels > metrics.heightPixels ? "Landscape"
                : metrics.widthPixels < metrics.heightPixels ? "Portrait"
                : "Square";
    }

    public static void screenView(SmugResourceReference resourceReference, ScreenName screen) {
        try {
            // The screen's description is the label and the display shape the fourth argument. A
            // null screen throws inside the try, so nothing is posted.
            SmugAnalyticsData data = new SmugAnalyticsData(
                    "Screen View",
                    "Screen View",
                    screen.getDescription(),
                    getScreenViewOrientation()
            );

            data.setEventScreenContext(screen);
            data.setEventUserContext("User", resourceReference, null);
            // An AlbumImage fills the image context, and any other non-null resource fills the
            // node context; a null resource adds neither.
            if (resourceReference != null) {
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
        // NodeID, Uri and the type name are read before the try. A null reference leaves all three
        // null, so the node context is built from three nulls. The user context here takes the
        // nickname, not the reference.
        String smugTag = null;
        String uri = null;
        String type = null;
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
            // A switch on a null enum throws NullPointerException, so the null check keeps the
            // category null instead. FOLLOWING gives "Follow", BOOKMARKS gives "Favorite", and
            // every other screen uses its description, so LIGHTBOX gives "Lightbox".
            if (screen != null) {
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
            // screenName.name() is the constant name, so LIGHTBOX is sent as "LIGHTBOX", not its
            // description "Lightbox". The screen context is always OFFLINE, whatever screen is
            // passed in.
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
            // Maps the screen to a location text. LIGHTBOX and SEARCH_LIGHTBOX both give
            // "Lightbox", PHOTO_STREAM and FOLLOWING use their descriptions "Library" and
            // "Following", and any other screen gives null. A null screenName throws at the first
            // equals inside the try, so the event is only logged.
            String location = null;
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
            // Image types get the image context, and albums and folders get the node context. A
            // type such as User gets neither, though it still fills the user context above.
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

    /**
     * Delegates with no image reference, so only the node context can be set.
     */
    public static void actionBarMenuClick(ScreenName screenName, String action, String label, SmugResourceReference resourceReference) {
        actionBarMenuClick(screenName, action, label, resourceReference, null);
    }

    public static void actionBarMenuClick(ScreenName screenName, String action, String label, SmugResourceReference resourceReference, SmugResourceReference imageReference) {
        // The image and the node come from separate parameters here, so one event can carry both
        // an image context and a node context.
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
            // No screen context is set; "Gallery Card" as the fourth argument identifies where the
            // action came from.
            SmugAnalyticsData data = new SmugAnalyticsData(
                    "Action",
                    "Item Selected",
                    action,
                    "Gallery Card");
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
            // The label also picks the screen through getScreenNameForLocation, so a label outside
            // that method's list leaves the screen null.
            SmugAnalyticsData data = new SmugAnalyticsData(
                    "Action",
                    "Menu Close",
                    action,
                    label
            );
            data.setEventUserContext("User", resourceReference, null);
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
            // An album selects GALLERY_SETTINGS and "Gallery", any other non-null node selects
            // FOLDER_SETTINGS and "Folder", and a null node leaves both null. The node type is the
            // fourth argument.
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
                    null,
                    nodeType
            );
            data.setEventUserContext("User", node, null);
            data.setEventScreenContext(screen);
            // The label starts null and is filled only for the two access-related actions:
            // visibility for "Update Visibility" and default access for "Update Access". Any other
            // action posts no label.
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
            // Picks the screen and node type the same way as the four-argument overload, but
            // always sends nodeName as the label.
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
            // A param of exactly "Gallery" selects GALLERY_SETTINGS, and any other text selects
            // FOLDER_SETTINGS. A null param throws inside the try, so the event is only logged.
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

            // action is the label and label the fourth argument. The three booleans and the
            // location text go into the image edit context, and a null updateLocation throws at
            // getValue inside the try, so no event is posted.
            SmugAnalyticsData data = new SmugAnalyticsData(
                    "Image Tool",
                    "Submit",
                    action,
                    label
            );
            data.setEventUserContext("User", media, null);
            data.setEventScreenContext(screenName);
            data.setImageEditContext(updateTitle, updateDescription, updateKeywords, updateLocation.getValue());
            postAnalyticsEvent(data);
        } catch (Throwable e) {
            SmugLog.log(e);
        }
    }

    /**
     * Describes what happened to an image's location in imageToolSubmit; the text of each constant
     * is what the image edit context receives.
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
            // The caller's action text is the label; the media fills the user context.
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
        // param is read before the try, so it must be non-null. "Gallery" chooses GALLERY_SETTINGS
        // and any other text FOLDER_SETTINGS; inviteCount is the value and param the fourth
        // argument.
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

    public static void imageToolOpenMap(ScreenName currentScreen, String nodeName,
                                          SmugResourceReference resRef) {
        try {
            // The node name is the label; the resource fills the user context.
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("Image Tool","Open Map",
                    nodeName)
                            .setEventUserContext("User", resRef, null)
                            .setEventScreenContext(currentScreen);
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }



	public static void nodeSettingsTrackClose(String nodeName, SmugResourceReference ref,
                                             String nodeType) {
        try {
            // "Gallery" picks GALLERY_SETTINGS and any other type FOLDER_SETTINGS, with the same
            // rule as nodeSettingsPrivacyError. The node name is the label and the node type the
            // fourth argument.
            ScreenName settingsScreen = nodeType.equals("Gallery") ? ScreenName.GALLERY_SETTINGS : ScreenName.FOLDER_SETTINGS;

            //CLOSE
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("Gallery Settings","Close",nodeName,nodeType)
                    .setEventUserContext("User", ref, null)
                    .setEventScreenContext(settingsScreen);
            if(ref != null) {
                smugAnalyticsData.setEventNodeContext(ref);
            }
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }



    public static void imageToolCloseMap(ScreenName currentScreen, String nodeName,
                                        SmugResourceReference resRef, int numZooms,
                                         int numMoves, int numDroppedPins) {
        try {
            // The zoom, move and dropped-pin counts go into the map collection context, in that
            // order.
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("Image Tool","Close Map",
                    nodeName)
                    .setEventUserContext("User", resRef, null)
                    .setEventScreenContext(currentScreen)
                    .setEventMapCollectionContext(numZooms,numMoves,numDroppedPins);
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }



    public static void cleanup(){
        // Passes cleanup on to the SmugAnalyticsManager returned by instance(), when there is one.
        SmugAnalyticsManager manager = SmugAnalyticsManager.instance();
        if (manager != null) {
            manager.cleanup();
        }
    }

    public static void switchIntroCard(String toCard, final ScreenName currentScreen){
        try {
            // toCard is the fourth argument, and the current intro screen is the screen context.
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("Intro Cards","Switch Card",null,toCard)
                    .setEventUserContext("User", null, null)
                    .setEventScreenContext(currentScreen);
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    public static void introCardLogin(final ScreenName currentScreen){
        try {
            // The login tap is reported in the "Intro Cards" category, with the current card as
            // the screen.
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("Intro Cards","Login",null)
                    .setEventUserContext("User", null, null)
                    .setEventScreenContext(currentScreen);
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    public static void introCardFollow(final ScreenName currentScreen){
        try {
            // Same shape as introCardLogin, with the "Follow" action.
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("Intro Cards","Follow",null)
                    .setEventUserContext("User", null, null)
                    .setEventScreenContext(currentScreen);
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    public static void introCardBack(final ScreenName currentScreen){
        try {
            // A back press on the intro cards is reported as an "App Close" action in the "App
            // Close" category, with the card screen as context.
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("App Close","App Close",null)
                    .setEventUserContext("User", null, null)
                    .setEventScreenContext(currentScreen);
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }


    public static void startSignup(String fromScreen, final ScreenName currentScreen, boolean fromPrompt){
        try {
            // Posts three events in order from one try, so a failure in an earlier one skips the
            // later ones. The first is "Trial"/"Start" with fromScreen as the label. The second is
            // "Sign Up"/"Start" with "Trial" as the fourth argument and the value 1.0 when the
            // user came from a prompt, 0.0 otherwise. The third is the "Onboarding Funnel" step
            // "Trial Sign Up".
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("Trial","Start",fromScreen)
                    .setEventUserContext("User", null, null)
                    .setEventScreenContext(currentScreen);
            postAnalyticsEvent(smugAnalyticsData);

            smugAnalyticsData = new SmugAnalyticsData("Sign Up","Start",null,"Trial",fromPrompt ? 1.0 : 0.0)
                    .setEventUserContext("User", null, null)
                    .setEventScreenContext(currentScreen);
            postAnalyticsEvent(smugAnalyticsData);

            smugAnalyticsData = new SmugAnalyticsData("Onboarding Funnel","Trial Sign Up",null)
                    .setEventUserContext("User", null, null)
                    .setEventScreenContext(currentScreen);
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    public static void signupIntentToSell(SmugAccount account, String acctType, String action){
        try {
            // Three events in order, all on INTENT_TO_SELL: the Trial event with account type and
            // action, the Sign Up event with "Trial" as the fourth argument, and the funnel step
            // "Complete Intent to Sell".
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("Trial","Intent To Sell",acctType,action)
                    .setEventUserContext("User", account, null, null)
                    .setEventScreenContext(ScreenName.INTENT_TO_SELL);
            postAnalyticsEvent(smugAnalyticsData);

            smugAnalyticsData = new SmugAnalyticsData("Sign Up","Intent To Sell",acctType,"Trial")
                    .setEventUserContext("User", account, null, null)
                    .setEventScreenContext(ScreenName.INTENT_TO_SELL);
            postAnalyticsEvent(smugAnalyticsData);

            smugAnalyticsData = new SmugAnalyticsData("Onboarding Funnel","Complete Intent to Sell",null)
                    .setEventUserContext("User", account, null, null)
                    .setEventScreenContext(ScreenName.INTENT_TO_SELL);
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    public static void signupName() {
        try {
            // Three events on the NAME screen: Trial "Submit Name", Sign Up "Submit Name" with
            // "Trial", and the funnel step "Complete Name".
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("Trial","Submit Name",null)
                    .setEventUserContext("User", null, null)
                    .setEventScreenContext(ScreenName.NAME);
            postAnalyticsEvent(smugAnalyticsData);

            smugAnalyticsData = new SmugAnalyticsData("Sign Up","Submit Name",null,"Trial")
                    .setEventUserContext("User", null, null)
                    .setEventScreenContext(ScreenName.NAME);
            postAnalyticsEvent(smugAnalyticsData);

            smugAnalyticsData = new SmugAnalyticsData("Onboarding Funnel","Complete Name",null)
                    .setEventUserContext("User", null, null)
                    .setEventScreenContext(ScreenName.NAME);
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    public static void signup(SmugAccount account, String plusOption) {
        try{
            // Three events on EMAIL_PASSWORD: Trial "Trial Sign Up" with plusOption as the fourth
            // argument, Sign Up "Sign Up" with "Trial", and the funnel step "Complete Email and
            // Password".
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("Trial","Trial Sign Up",null,plusOption)
                    .setEventUserContext("User", account, null, null)
                    .setEventScreenContext(ScreenName.EMAIL_PASSWORD);
            postAnalyticsEvent(smugAnalyticsData);

            smugAnalyticsData = new SmugAnalyticsData("Sign Up","Sign Up",null,"Trial")
                    .setEventUserContext("User", account, null, null)
                    .setEventScreenContext(ScreenName.EMAIL_PASSWORD);
            postAnalyticsEvent(smugAnalyticsData);

            smugAnalyticsData = new SmugAnalyticsData("Onboarding Funnel","Complete Email and Password",null)
                    .setEventUserContext("User", account, null, null)
                    .setEventScreenContext(ScreenName.EMAIL_PASSWORD);
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    public static void signupError(String errorDescription) {
        try{
            // Two events with the "System" user context, both carrying the error description as
            // the label; the Sign Up one adds "Trial" as the fourth argument.
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("Trial","Trial Sign Up Error",errorDescription)
                    .setEventUserContext("System", null, null)
                    .setEventScreenContext(ScreenName.EMAIL_PASSWORD);
            postAnalyticsEvent(smugAnalyticsData);

            smugAnalyticsData = new SmugAnalyticsData("Sign Up","Sign Up Error",errorDescription,"Trial")
                    .setEventUserContext("System", null, null)
                    .setEventScreenContext(ScreenName.EMAIL_PASSWORD);
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    public static void changedSiteUrl(SmugAccount account, String siteUrl) {
        try{
            // The new site URL is the label of both events; only the Sign Up event adds "Trial" as
            // the fourth argument.
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("Trial","Change SiteURL",siteUrl,null)
                    .setEventUserContext("User", account, null, null)
                    .setEventScreenContext(ScreenName.SITE_URL);
            postAnalyticsEvent(smugAnalyticsData);

            smugAnalyticsData = new SmugAnalyticsData("Sign Up","Change SiteURL",siteUrl,"Trial")
                    .setEventUserContext("User", account, null, null)
                    .setEventScreenContext(ScreenName.SITE_URL);
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    public static void confirmSiteUrl(SmugAccount account) {
        try{
            // Two events on SITE_URL: Sign Up "Confirm SiteURL" and the funnel step "Confirm Site
            // URL", whose texts differ.
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("Sign Up","Confirm SiteURL",null,"Trial")
                    .setEventUserContext("User", account, null, null)
                    .setEventScreenContext(ScreenName.SITE_URL);
            postAnalyticsEvent(smugAnalyticsData);

            smugAnalyticsData = new SmugAnalyticsData("Onboarding Funnel","Confirm Site URL",null)
                    .setEventUserContext("User", account, null, null)
                    .setEventScreenContext(ScreenName.SITE_URL);
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    public static void signupExternalLink(final SmugAnalyticsUtil.ScreenName currentScreen, String nickName) {
        try{
            // The nickName parameter is sent as the label of both events, with the caller's screen
            // as context.
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("Trial","External Link",nickName,null)
                    .setEventUserContext("User", null, null)
                    .setEventScreenContext(currentScreen);
            postAnalyticsEvent(smugAnalyticsData);

            smugAnalyticsData = new SmugAnalyticsData("Sign Up","External Link",nickName,"Trial")
                    .setEventUserContext("User", null, null)
                    .setEventScreenContext(currentScreen);
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    public static void signupFirstAction(SmugAccount account, String autoUploadOption) {
        try{
            // The auto-upload option chosen is the label, and the screen is SIGNUP_WELCOME.
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("Onboarding","First Action",autoUploadOption,null)
                    .setEventUserContext("User", account, null, null)
                    .setEventScreenContext(ScreenName.SIGNUP_WELCOME);
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    public static void signupReCaptchaShown() {
        try {
            // Reported on the EMAIL_PASSWORD screen in the "Sign Up" category.
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("Sign Up", "reCAPTCHA Shown", "")
                    .setEventUserContext("User", null, null)
                    .setEventScreenContext(ScreenName.EMAIL_PASSWORD);
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    public static void signupReCaptchaSuccess() {
        try {
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("Sign Up", "reCAPTCHA Success", "")
                    .setEventUserContext("User", null, null)
                    .setEventScreenContext(ScreenName.EMAIL_PASSWORD);
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    public static void showOnboardingAutoUploadConfirmation(SmugAccount account, boolean wiFiOnly, boolean charging){
        // Delegates with the "Onboarding" category, which also selects the onboarding confirmation
        // screen.
        showAutoUploadConfirmation(account, "Onboarding", wiFiOnly, charging);
    }

    public static void showDiscoveryAutoUploadConfirmation(SmugAccount account, boolean wiFiOnly, boolean charging){
        // Delegates with the "Discovery" category, which selects the discovery confirmation
        // screen.
        showAutoUploadConfirmation(account, "Discovery", wiFiOnly, charging);
    }

    private static void showAutoUploadConfirmation(SmugAccount account, String category, boolean wiFiOnly, boolean charging){
        try {
            // The two flags pick one of four labels: wiFiOnly true with charging false gives
            // "Wi-Fi ON, Charging OFF". A category of exactly "Onboarding" selects
            // SIGNUP_AUTOUPLOAD_CONFIRMATION, and any other category selects
            // DISCOVERY_AUTOUPLOAD_CONFIRMATION.
            String whichEvent;
            if(wiFiOnly){
                whichEvent = charging ? "Wi-Fi ON, Charging ON" : "Wi-Fi ON, Charging OFF";
            } else {
                whichEvent = charging ? "Wi-Fi OFF, Charging ON" : "Wi-Fi OFF, Charging OFF";
            }

            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData(category, "Auto-Upload Confirmation",whichEvent)
                    .setEventUserContext("User", account, null, null)
                    .setEventScreenContext(category.equals("Onboarding") ?
                            ScreenName.SIGNUP_AUTOUPLOAD_CONFIRMATION : ScreenName.DISCOVERY_AUTOUPLOAD_CONFIRMATION);
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    public static void cancelOnboardingAutoUpload(SmugAccount account) {
        // Delegates with the "Onboarding" category.
        autoUploadCancel(account, "Onboarding");
    }

    public static void cancelDiscoveryAutoUpload(SmugAccount account) {
        // Delegates with the "Discovery" category.
        autoUploadCancel(account, "Discovery");
    }

    private static void autoUploadCancel(SmugAccount account, String category) {
        try {
            // A category of exactly "Onboarding" reports the SIGNUP_AUTOUPLOAD screen, and
            // anything else reports DISCOVERY_AUTOUPLOAD_SETTINGS.
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData(category, "Auto-Upload Cancel",null)
                    .setEventUserContext("User", account, null, null)
                    .setEventScreenContext(category.equals("Onboarding") ? ScreenName.SIGNUP_AUTOUPLOAD
                        : ScreenName.DISCOVERY_AUTOUPLOAD_SETTINGS);
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    public static void showOnboardingEducationCard(SmugAccount account, String cardName, String buttonDescription){
        // Delegates with the "Onboarding" category.
        showEducationCard(account, "Onboarding", cardName, buttonDescription);
    }

    public static void showDiscoveryEducationCard(SmugAccount account, String cardName,
                                                  String buttonDescription){
        // Delegates with the "Discovery" category.
        showEducationCard(account, "Discovery", cardName, buttonDescription);
    }

    public static void showEducationCard(SmugAccount account, String category, String cardName,
                                         String buttonDescription){
        try {
            // Keeps a separate count in preferences for each category and card, in a key built
            // with no separator. Category "Onboarding" and card "Welcome" use
            // "analytics.show.card.OnboardingWelcome", and the first showing posts 1. The card
            // name is the label, the button description the fourth argument, and the screen is
            // always HOME.
            String key = "analytics.show.card." + category + cardName;
            int newCount = SmugPreferences.getInt(key, 0) + 1;
            SmugPreferences.edit(key, newCount);

            SmugAnalyticsData smugAnalyticsData =
                    new SmugAnalyticsData(category,"Education Card",cardName, buttonDescription, newCount)
                        .setEventUserContext("User", account, null, null)
                        .setEventScreenContext(ScreenName.HOME);
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    public static void discoveryCardButtonTap(SmugAccount account, String cardName, String buttonDescription){
        try {
            // The card name is the label and the button the fourth argument; the screen is always
            // DISCOVERY_AUTOUPLOAD_EDUCATION.
            SmugAnalyticsData smugAnalyticsData =
                    new SmugAnalyticsData("Discovery","Card Button Tap",cardName,buttonDescription)
                            .setEventUserContext("User", account, null, null)
                            .setEventScreenContext(ScreenName.DISCOVERY_AUTOUPLOAD_EDUCATION);
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    public static void onboardingCardButtonTap(SmugAccount account, String cardName, String buttonDescription){
        try {
            // Same shape as discoveryCardButtonTap, with the "Onboarding" category and the
            // SIGNUP_AUTOUPLOAD_EDUCATION screen.
            SmugAnalyticsData smugAnalyticsData =
                    new SmugAnalyticsData("Onboarding","Card Button Tap",cardName,buttonDescription)
                            .setEventUserContext("User", account, null, null)
                            .setEventScreenContext(ScreenName.SIGNUP_AUTOUPLOAD_EDUCATION);
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    public static void settingsSubscribe(){
        try {
            // Reported on the SETTINGS screen, with no label.
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("Settings","Subscribe",null)
                    .setEventUserContext("User", null, null)
                    .setEventScreenContext(ScreenName.SETTINGS);
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    public static void subscribeStart(String plusOption, String entryPoint,
                                        final ScreenName currentScreen){
        try {
            // The value is read from preferences under "auth.istrial.days", with -1 when nothing
            // is stored. A second event, the "Subscribe Funnel" step "Subscribe Start", follows on
            // the same screen.
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("Subscribe","Start",
                    plusOption, entryPoint, SmugPreferences.getInt("auth.istrial.days", -1))
                            .setEventUserContext("User", null, null)
                            .setEventScreenContext(currentScreen);
            postAnalyticsEvent(smugAnalyticsData);

            smugAnalyticsData = new SmugAnalyticsData("Subscribe Funnel","Subscribe Start",null)
                    .setEventUserContext("User", null, null)
                    .setEventScreenContext(currentScreen);
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    public static void subscribeComplete(String plusOption, String subscriptionType){
        try {
            // Posts "Subscribe"/"Complete" with plan and subscription type, then the funnel step
            // "Submit Payment", both on SUBSCRIBE.
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("Subscribe","Complete",plusOption,subscriptionType)
                    .setEventUserContext("User", null, null)
                    .setEventScreenContext(ScreenName.SUBSCRIBE);
            postAnalyticsEvent(smugAnalyticsData);

            smugAnalyticsData = new SmugAnalyticsData("Subscribe Funnel","Submit Payment",null)
                    .setEventUserContext("User", null, null)
                    .setEventScreenContext(ScreenName.SUBSCRIBE);
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    public static void trialNotification(String triggerEvent){
        try {
            // The trigger is the label, and the value is the stored "auth.istrial.days"
            // preference, or -1 when none is stored.
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("Trial","Days Left Notification",triggerEvent,null,
                    SmugPreferences.getInt("auth.istrial.days", -1))
                            .setEventUserContext("User", null, null)
                            .setEventScreenContext(ScreenName.HOME);
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    public static void extendTrial(){
        try {
            // The value is fixed at 14.0 and the screen is HOME.
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("Expired Trial","Extend Trial",null, null,14.0)
                    .setEventUserContext("User", null, null)
                    .setEventScreenContext(ScreenName.HOME);
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    public static void mlPhotosTagged(int num){
        try {
            // A system event with no screen context; num is the value.
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("ML Pipeline","Photos Tagged",null,null, num)
                    .setEventUserContext("System", null, null);
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    public static void mlTaggedAllImages(){
        try {
            // A system event with no label, value or screen.
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("ML Pipeline","Tagged All Images",null, null)
                    .setEventUserContext("System", null, null);
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    public static void mlHitDailyCap(int dailyCap){
        try {
            // The cap that was reached is the value, reported as a system event.
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("ML Pipeline","Hit Daily Cap",null, null, dailyCap)
                    .setEventUserContext("System", null, null);
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    public static void addItemSelected(String item, final ScreenName currentScreen){
        try {
            // Maps the screen to a destination text: HOME, ALBUM and FOLDER give "Home", "Gallery"
            // and "Folder", PHOTO_STREAM gives its description "Library", and any other screen
            // gives null. A null currentScreen throws at equals inside the try.
            String destScreen = currentScreen.equals(ScreenName.HOME) ? "Home"
                    : currentScreen.equals(ScreenName.ALBUM) ? "Gallery"
                    : currentScreen.equals(ScreenName.FOLDER) ? "Folder"
                    : currentScreen.equals(ScreenName.PHOTO_STREAM) ?
                    currentScreen.mDescription
                    : null;

            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("Add","Item Selected",item, destScreen)
                    .setEventUserContext("User", null, null)
                    .setEventScreenContext(currentScreen);
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    public static void updateUserProfile(String buttonDescription, SmugResourceReference ref){
        try {
            // The caller's button description becomes the action; a non-null ref also fills the
            // node context, and the screen is always HOME.
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("User Profile",buttonDescription,null)
                    .setEventUserContext("User", ref, null)
                    .setEventScreenContext(ScreenName.HOME);
            if(ref != null) {
                smugAnalyticsData.setEventNodeContext(ref);
            }
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    public static void sharePanelStart(SmugAccount account, ScreenName currentScreen,
                                        String galleryName, int numImages){
        try {
            // The label is always "Button Click Supported". The gallery name is the fourth
            // argument and numImages the value.
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("Share Panel",
                    "Start","Button Click Supported",
                    galleryName, numImages)
                            .setEventUserContext("User", account, null, null)
                            .setEventScreenContext(currentScreen);
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    public static void sharePanelClose(SmugAccount account, ScreenName currentScreen,
                                        String whichImageShown){
        try {
            // What image was showing is the fourth argument; the account fills the user context.
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("Share Panel","Close",
                    null, whichImageShown)
                            .setEventUserContext("User", account, null, null)
                            .setEventScreenContext(currentScreen);
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    public static void sharePanelButtonClick(SmugAccount account, ScreenName currentScreen,
                                              SmugResourceReference nodeRef,
                                              String whichButton){
        try {
            // The four-argument user context takes both the account and the node, and the node
            // also fills the node context when present.
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("Share Panel",
                    "Button Click",null, whichButton)
                    .setEventUserContext("User", account, nodeRef, null)
                    .setEventScreenContext(currentScreen);

            if(nodeRef != null) {
                smugAnalyticsData.setEventNodeContext(nodeRef);
            }
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    public static void showSnackBar(final ScreenName currentScreen, SmugResourceReference op,
                                     String task){
        try {
            // task is the label; op fills the user context and, when non-null, the node context.
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("Snackbar","View",task)
                    .setEventUserContext("User", op, null)
                    .setEventScreenContext(currentScreen);
            if(op != null) {
                smugAnalyticsData.setEventNodeContext(op);
            }
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    public static void snackBarUndo(final ScreenName currentScreen, SmugResourceReference op,
                                     String task){
        try {
            // Same shape as showSnackBar, with the "Undo" action.
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("Snackbar","Undo",task)
                    .setEventUserContext("User", op, null)
                    .setEventScreenContext(currentScreen);
            if(op != null) {
                smugAnalyticsData.setEventNodeContext(op);
            }
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

	public static void buyStart(String nickName, SmugResourceReference nodeRef, SmugResourceReference resRef){
        // "Owner" is sent when SmugAccount.isAuthenticatedUser accepts the nickname, otherwise
        // "Visitor".
        buy("Start", nickName, nodeRef, resRef, SmugAccount.isAuthenticatedUser(nickName) ? "Owner" : "Visitor");
    }

    public static void buyMenuClick(String nickName, SmugResourceReference nodeRef, SmugResourceReference resRef){
        // Passes null for the owner or visitor text, so the event has no fourth argument.
        buy("Menu Click", nickName, nodeRef, resRef, null);
    }

    private static void buy(String eventName, String nickName, SmugResourceReference nodeRef, SmugResourceReference resRef, String whichUser) {
        try {
            // The user context gets a null account, the node and the nickname; the screen is
            // always LIGHTBOX, and only image-typed references fill the image context.
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("Buy",
                    eventName, null, whichUser)
                            .setEventUserContext("User", null, nodeRef, nickName)
                            .setEventScreenContext(ScreenName.LIGHTBOX);
            if (resRef != null && (resRef.is(Resource.Type.Image) || resRef.is(Resource.Type.AlbumImage))) {
                smugAnalyticsData.setEventImageContext(resRef);
            }
            if (nodeRef != null) {
                smugAnalyticsData.setEventNodeContext(nodeRef);
            }
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    public static void addToCartViewCart(SmugAccount account, ScreenName currentScreen,
                                              int numberItems){
        try {
            // LIGHTBOX, ALBUM and FOLDER map to "Lightbox", "Gallery" and "Folder", and any other
            // screen to null. A null screen throws at equals inside the try; numberItems is the
            // value.
            String whichScreen = currentScreen.equals(ScreenName.LIGHTBOX) ? "Lightbox"
                    : currentScreen.equals(ScreenName.ALBUM) ? "Gallery"
                    : currentScreen.equals(ScreenName.FOLDER) ? "Folder"
                    : null;

            SmugAnalyticsData smugAnalyticsData =
                    new SmugAnalyticsData("Add To Cart","View Cart",null,whichScreen, numberItems)
                            .setEventUserContext("User", account, null, null)
                            .setEventScreenContext(currentScreen);
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    public static void addToCartClose(SmugAccount account, boolean tappedBuy,
                                          String whichImage){
        try {
            // tappedBuy picks "Purchase" or "No Purchase" as the label; the image shown is the
            // fourth argument.
            String wasBuyTapped = tappedBuy ? "Purchase" : "No Purchase";
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("Add To Cart","Close", wasBuyTapped, whichImage)
                            .setEventUserContext("User", account, null, null)
                            .setEventScreenContext(ScreenName.LIGHTBOX);
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    public static void addToCartBuyButtonStatus(SmugAccount account, SmugResourceReference nodeRef,
                                            SmugResourceReference imageRef,
                                             boolean enabled, String reason){
        try {
            // enabled picks "Enabled" or "Disabled" as the label and reason is the fourth
            // argument. The image and node contexts are added only for matching types.
            String eventDescription = enabled ? "Enabled" : "Disabled";
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("Buy","Buy Button Status",
                    eventDescription, reason)
                    .setEventUserContext("User", account, nodeRef, null)
                    .setEventScreenContext(ScreenName.LIGHTBOX);
            if (imageRef != null && (imageRef.is(Resource.Type.Image) || imageRef.is(Resource.Type.AlbumImage))) {
                smugAnalyticsData.setEventImageContext(imageRef);
            }
            if(nodeRef != null) {
                smugAnalyticsData.setEventNodeContext(nodeRef);
            }
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    /**
     * Each screen carries a description, which the helpers send as label or category text, and an
     * id from the constants above. LOGIN_USER and LOGIN share the description "Login".
     */
    public enum ScreenName {
        ALBUM("Gallery", ALBUM_SCREEN_ID),
        ALBUM_CREATION("Gallery Creation", ALBUM_CREATION_SCREEN_ID),
        ALERT_DIALOG("Alert Dialog", ALERT_DIALOG_SCREEN_ID),
        CAMERA_PAIRING("Camera Pairing Screen", CAMERA_PAIRING_ID),
        EDIT_DETAILS("Edit Details", EDIT_DETAILS_SCREEN_ID),
        EXTERNAL("External Screen", EXTERNAL_SCREEN_ID),
        BOOKMARKS("Bookmarks", BOOKMARKS_SCREEN_ID),
        FOLDER("Folder", FOLDER_SCREEN_ID),
        FOLDER_CREATION("Folder Creation", FOLDER_CREATION_SCREEN_ID),
        FOLDER_SETTINGS("Folder Settings", FOLDER_SETTINGS_SCREEN_ID),
        FOLLOWING("Following", FOLLOWING_SCREEN_ID),
        GALLERY_SETTINGS("Gallery Settings", GALLERY_SETTINGS_SCREEN_ID),
        HOME("Home", HOME_SCREEN_ID),
        IMAGE_PICKER("Image Picker", IMAGE_PICKER_SCREEN_ID),
        INSPIRATION("Inspiration", INSPIRATION_SCREEN_ID),
        LIGHTBOX("Lightbox", LIGHTBOX_SCREEN_ID),
        SEARCH_LIGHTBOX("Search Lightbox", SEARCH_LIGHTBOX_SCREEN_ID),
        LOGIN_USER("Login", LOGIN_USER_SCREEN_ID),
        OFFLINE("Offline", OFFLINE_SCREEN_ID),
        PHOTO_STREAM("Library", PHOTO_STREAM_SCREEN_ID),
        RECENT("Recent", RECENT_SCREEN_ID),
        SEARCH("Search", SEARCH_ID),
        SELECT_FOLDER("Select Folder", SELECT_FOLDER_SCREEN_ID),
        SELECT_GALLERY("Select Gallery", SELECT_GALLERY_SCREEN_ID),
        SHARED_WITH_ME("Shared With Me", SHARED_WITH_ME_SCREEN_ID),
        SETTINGS("Settings", SETTINGS_SCREEN_ID),
        SETTINGS_ABOUT("Settings About", SETTINGS_ABOUT_SCREEN_ID),
        SETTINGS_ACCOUNT("Settings Account", SETTINGS_ACCOUNT_SCREEN_ID),
        SETTINGS_APP_SETTINGS("Settings App Settings", SETTINGS_APP_SETTINGS_SCREEN_ID),
        SETTINGS_AUTO_UPLOAD("Settings Auto Upload", SETTINGS_AUTO_UPLOAD_SCREEN_ID),
        SETTINGS_OFFLINE("Settings Offline", SETTINGS_OFFLINE_SCREEN_ID),
        SETTINGS_SUBSCRIPTION("Settings Subscription", SETTINGS_SUBSCRIPTION_SCREEN_ID),
        SETTINGS_WEBSITE("Settings Website", SETTINGS_WEBSITE_SCREEN_ID),
        SHARED_LEARN_MORE("Shared Learn More", NOT_ASSIGNED),
        STORIES("Stories", STORIES_SCREEN_ID),
        STORY("Story", STORY_SCREEN_ID),
        UPLOAD_ALBUM_PICKER("Upload Album Picker", UPLOAD_ALBUM_PICKER_SCREEN_ID),
        UPLOAD_DESTINATION_PICKER("Upload Destination Picker", UPLOAD_DESTINATION_PICKER_SCREEN_ID),
        UPLOAD_IMAGE_PICKER("Upload Image Picker", UPLOAD_IMAGE_PICKER_SCREEN_ID),
        UPLOAD_LIGHTBOX("Upload Lightbox", UPLOAD_LIGHTBOX_SCREEN_ID),
        UPLOAD_PROGRESS("Upload Progress", UPLOAD_PROGRESS_SCREEN_ID),
        UPLOAD_QUEUE_COLLAPSED("Upload Queue Collapsed", UPLOAD_QUEUE_COLLAPSED_SCREEN_ID),
        UPLOAD_QUEUE_EXPANDED("Upload Queue Expanded", UPLOAD_QUEUE_EXPANDED_SCREEN_ID),
        ZOOMED_MAP("Zoomed Map", ZOOMED_MAP_SCREEN_ID),
        LOGIN("Login", LOGIN_SCREEN_ID),
        INTRO_CARDS("Intro Cards", NOT_ASSIGNED),
        INTRO_CARD_1("Intro Card 1", INTRO_CARD_1_SCREEN_ID),
        INTRO_CARD_2("Intro Card 2", INTRO_CARD_2_SCREEN_ID),
        INTRO_CARD_3("Intro Card 3", INTRO_CARD_3_SCREEN_ID),
        INTRO_CARD_4("Intro Card 4", INTRO_CARD_4_SCREEN_ID),
        NAME("Sign-Up: Name", FIRST_LAST_NAME_SCREEN_ID),
        EMAIL_PASSWORD("Sign-Up: Email & Password", NOT_ASSIGNED),
        SITE_URL("Sign-Up: SiteURL", SITE_URL_SCREEN_ID),
        INTENT_TO_SELL("Sign-Up: Intent To Sell", INTENT_TO_SELL_SCREEN_ID),
        SIGNUP_WELCOME("Onboarding: Welcome", SIGNUP_WELCOME_SCREEN_ID),
        SIGNUP_AUTOUPLOAD_EDUCATION("Onboarding: Auto Backup Education", NOT_ASSIGNED),
        SIGNUP_AUTOUPLOAD("Onboarding: Enable Auto Backup", NOT_ASSIGNED),
        SIGNUP_AUTOUPLOAD_CONFIRMATION("Onboarding: Auto Backup Confirmation", NOT_ASSIGNED),
        DISCOVERY_AUTOUPLOAD_EDUCATION("Discovery Card: Auto Backup Education", NOT_ASSIGNED),
        DISCOVERY_AUTOUPLOAD_SETTINGS("Discovery Card: Enable Auto Backup", NOT_ASSIGNED),
        DISCOVERY_AUTOUPLOAD_CONFIRMATION("Discovery Card: Auto Backup Confirmation", NOT_ASSIGNED),
        SUBSCRIBE("Subscribe", SUBSCRIBE_SCREEN_ID),
        TRIAL_EXPIRED_EXTENDED("Trial Extended Dialog", TRIAL_EXPIRED_EXTENDED_SCREEN_ID),
        SALES_HISTORY("Sales History", SALES_SCREEN_ID),
        ORDER_DETAILS("Order Details", NOT_ASSIGNED),
        ZIP_DOWNLOAD("Zip Download", NOT_ASSIGNED),
        QR_CODE("QR Code", NOT_ASSIGNED),
        CAMERA_CONNECTED("Camera Connected", NOT_ASSIGNED),
        CAMERA_UPLOAD("Camera Upload", NOT_ASSIGNED),
        CAMERA_CHOOSER("Camera Chooser", NOT_ASSIGNED);


        /**
         * Built on the first getScreenNameForId call and kept afterwards; it maps ids to screens.
         */
        private static Map<Integer, ScreenName> mMap;

        private final int mId;
        private final String mDescription;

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

            if (null == mMap) {
                initMap();
            }

            return mMap.get(id);
        }

        /**
         * Iterates values() in declaration order and puts each screen under its id, so a later
         * constant replaces an earlier one with the same id. All the -1 screens collapse into one
         * entry, and getScreenNameForId(-1) returns CAMERA_CHOOSER, the last one declared; ids 0
         * to 8 and 11 each keep their own screen.
         */
        private static void initMap() {
            mMap = new HashMap<>();
            for (ScreenName s : ScreenName.values()) {
                mMap.put(s.mId, s);
            }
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
            // The screen comes from the reference's type through getScreenNameFromResource, so a
            // folder gives FOLDER and a null reference gives a null screen.
            SmugAnalyticsData eventData = new SmugAnalyticsData(
                    "Edit Sort",
                    "Start",
                    null,
                    fromScreenTag)
                    .setEventUserContext("User", acct, null,
                            null)
                    .setEventScreenContext(getScreenNameFromResource(ref));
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
        try {
            // The starting "Name" is always replaced, because every branch assigns. Several
            // spellings share a label: "SortIndex" becomes "Position", "DateAdded" becomes "Date
            // Created", and both "DateModified" and "Date Modified" become "Date Modified". Any
            // text not listed, null included, becomes "Unknown".
            String smugAnalyticsLabel = "Name";


            if ("Position".equals(sortLabel) || "SortIndex".equals(sortLabel)) {
                smugAnalyticsLabel = "Position";
            } else if ("Caption".equals(sortLabel)) {
                smugAnalyticsLabel = "Caption";
            } else if ("Filename".equals(sortLabel)) {
                smugAnalyticsLabel = "Filename";
            } else if ("Name".equals(sortLabel)) {
                smugAnalyticsLabel = "Name";
            } else if ("DateAdded".equals(sortLabel)) {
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
            if (ref != null) {
                eventData.setEventNodeContext(ref);
            }
            postAnalyticsEvent(eventData);

        } catch (Throwable throwable) {
            SmugLog.log(throwable);
        }
    }

    public static void startDragDrop(SmugAccount acct,
                                     SmugResourceReference oref,
                                     String type,
                                     String label,
                                     int itemWasSelected) {
        try {
            // type is the label, label the fourth argument and itemWasSelected the value; the
            // screen follows the reference's type.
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

    public static void drop(SmugAccount acct,
                            SmugResourceReference ref,
                            String type,
                            int numberOfItems) {
        try {
            // type is the label and numberOfItems the value; the screen follows the type of the
            // drop target.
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

    public static void photoEditorSdkExport(SmugAccount acct) {
        try {
            // Carries only the account; no screen or label is set.
            SmugAnalyticsData eventData = new SmugAnalyticsData("PhotoEditorSDK",
                    "Export", null).setEventUserContext("User", acct, null, null);
            postAnalyticsEvent(eventData);
        } catch (Throwable throwable) {
            SmugLog.log(throwable);
        }
    }

    public static void startPhotoEdit(SmugAccount acct, SmugResourceReference resRef) {
        // Reporting Start of Gallery Image Photo Edit.
        try {
            // The screen is always LIGHTBOX, and only Image or AlbumImage references fill the
            // image context.
            SmugAnalyticsData eventData = new SmugAnalyticsData("Photo Edit",
                    "Start", null).setEventUserContext("User", acct, null, null).setEventScreenContext(ScreenName.LIGHTBOX);
            if (resRef != null && (resRef.is(Resource.Type.Image) || resRef.is(Resource.Type.AlbumImage))) {
                eventData.setEventImageContext(resRef);
            }
            postAnalyticsEvent(eventData);
        } catch (Throwable throwable) {
            SmugLog.log(throwable);
        }
    }

    public static void completePhotoEdit(SmugAccount acct, SmugResourceReference resRef, String label) {
        // Reporting completion of a Gallery Image Photo Edit.
        try {
            // Same shape as startPhotoEdit, with the caller's label describing the completed edit.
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
            // The long value is passed unchanged, and the screen is HOME.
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
            // Same shape as showAutoUploadSummary, but with no label.
            postAnalyticsEvent(new SmugAnalyticsData("Notification", "Open Auto Upload Summary", null, null, value).setEventUserContext("User", acct, null, null)
                    .setEventScreenContext(ScreenName.HOME));
        } catch (Throwable throwable) {
            SmugLog.log(throwable);
        }
    }

    public static void startPhotosFilterActivity(SmugAccount acct) {
        try {
            // Reported on the PHOTO_STREAM screen with the account in the user context.
            postAnalyticsEvent(new SmugAnalyticsData("Library Filter", "Start", null, null).setEventUserContext("User",
                    acct, null, null).setEventScreenContext(ScreenName.PHOTO_STREAM));
        } catch (Throwable throwable) {
            SmugLog.log(throwable);
        }
    }

    public static void cancelPhotosFilterActivity(SmugAccount acct) {
        try {
            // Same shape as startPhotosFilterActivity, with the "Cancel" action.
            postAnalyticsEvent(new SmugAnalyticsData("Library Filter", "Cancel", null, null).setEventUserContext("User",
                    acct, null, null).setEventScreenContext(ScreenName.PHOTO_STREAM));
        } catch (Throwable throwable) {
            SmugLog.log(throwable);
        }
    }

    public static void changePhotosFilter(SmugAccount acct, String label, String value, int amount) {
        try {
            // The filter label and value are the label and fourth argument, and amount is the
            // value.
            postAnalyticsEvent(new SmugAnalyticsData("Library Filter", "Change Filter", label, value, amount).setEventUserContext("User",
                    acct, null, null).setEventScreenContext(ScreenName.PHOTO_STREAM));
        } catch (Throwable throwable) {
            SmugLog.log(throwable);
        }
    }


    public static void clearPhotosFilter(SmugAccount acct, String label) {
        try {
            // Only the filter label is sent; the screen is PHOTO_STREAM.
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
            // The filter label and value are passed on, and results is the value.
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
            // numOfPhotos is the value. The image context is added only for Image or AlbumImage
            // references, so other types or null are reported without it.
            SmugAnalyticsData data = new SmugAnalyticsData("Library", "Open Photo", null, null, numOfPhotos).setEventUserContext(
                    "User", acct, null, null).setEventScreenContext(ScreenName.PHOTO_STREAM);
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
            // The label is the fourth argument, and the screen is SALES_HISTORY.
            postAnalyticsEvent(new SmugAnalyticsData("Order Details", "Open", null, label).setEventUserContext("User",
                    acct, null, null).setEventScreenContext(ScreenName.SALES_HISTORY));
        } catch (Throwable throwable) {
            SmugLog.log(throwable);
        }
    }

    public static void closeOrderDetails(SmugAccount acct, String label) {
        try {
            // Same shape as openOrderDetails, with the "Close" action.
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
            // The download option is the fourth argument, and fileSize, a long, is the value.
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
            // No label or fourth argument; fileSize is the value.
            postAnalyticsEvent(new SmugAnalyticsData("Zip Download", "Download Complete", null, null, fileSize).setEventUserContext("User", acct, null, null).setEventScreenContext(ScreenName.ZIP_DOWNLOAD));
        } catch (Throwable throwable) {
            SmugLog.log(throwable);
        }
    }

    public static void zipDownloadError(SmugAccount acct, String label, long fileSize) {
        try {
            // Same shape as zipDownloadQueue, with the "Download Error" action.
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
            // The label is fixed to "Free Pro Subscription Progress", and the screen is
            // SALES_HISTORY.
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
            // type is the label and label the fourth argument, on the QR_CODE screen.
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
            // Uses the two-argument user context with no resource.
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
            // The label is the text "true" or "false", and timeOpen is the value.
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
            // The screen context is the screen the user came from, not QR_CODE.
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

            // As in qrCodePrivateStart, the screen context is the previous screen.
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
            // The label is the "Learn More About Selling" text, and the screen is SALES_HISTORY.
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
            // No label; the screen is SALES_HISTORY.
            postAnalyticsEvent(new SmugAnalyticsData("Sales History", "Refresh", null).setEventUserContext("User", null)
                    .setEventScreenContext(ScreenName.SALES_HISTORY));
        } catch (Throwable throwable) {
            SmugLog.log(throwable);
        }
    }

    public static void StartUploadFlow(String descCode) {
        try {
            // descCode is the label, and the screen is CAMERA_CONNECTED.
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
            // The caller's action name and label are sent as given, on the SALES_HISTORY screen.
            postAnalyticsEvent(new SmugAnalyticsData("Sales Notification Prompt", actionName, label)
                    .setEventUserContext("User", null)
                    .setEventScreenContext(ScreenName.SALES_HISTORY));
        } catch (Throwable throwable) {
            SmugLog.log(throwable);
        }
    }

    public static void CameraPhotosSelected(int count) {
        try {
            // count is the value, and the screen is CAMERA_CHOOSER.
            postAnalyticsEvent(new SmugAnalyticsData("Camera Upload", "Photos Selected", null, null, count)
                    .setEventUserContext("User", null)
                    .setEventScreenContext(ScreenName.CAMERA_CHOOSER));
        } catch (Throwable throwable) {
            SmugLog.log(throwable);
        }
    }

    public static void CameraPhotosUploadedSuccess(int successCount) {
        try {
            // The number of successful uploads is the value, on the CAMERA_UPLOAD screen.
            postAnalyticsEvent(new SmugAnalyticsData("Camera Upload", "Photos Uploaded", null, null, successCount)
                    .setEventUserContext("User", null)
                    .setEventScreenContext(ScreenName.CAMERA_UPLOAD));
        } catch (Throwable throwable) {
            SmugLog.log(throwable);
        }
    }

    public static void CameraPhotosUploadedCancelled() {
        try {
            // No label or value; the screen is CAMERA_UPLOAD.
            postAnalyticsEvent(new SmugAnalyticsData("Camera Upload", "Photos Upload Cancelled", null, null)
                    .setEventUserContext("User", null)
                    .setEventScreenContext(ScreenName.CAMERA_UPLOAD));
        } catch (Throwable throwable) {
            SmugLog.log(throwable);
        }
    }

    public static void CameraPhotosUploadFailed(int failCount) {
        try {
            // The failure count is the value.
            postAnalyticsEvent(new SmugAnalyticsData("Camera Upload", "Photos Upload Failed", null, null, failCount)
                    .setEventUserContext("User", null)
                    .setEventScreenContext(ScreenName.CAMERA_UPLOAD));
        } catch (Throwable throwable) {
            SmugLog.log(throwable);
        }
    }

    public static void CameraPhotosUploadRetried(int failCount) {
        try {
            // The count passed in is the value of the retry event.
            postAnalyticsEvent(new SmugAnalyticsData("Camera Upload", "Photos Upload Retried", null, null, failCount)
                    .setEventUserContext("User", null)
                    .setEventScreenContext(ScreenName.CAMERA_UPLOAD));
        } catch (Throwable throwable) {
            SmugLog.log(throwable);
        }
    }

    public static void LiveUploadPhotoUploaded() {
        try {
            // No screen context is set for live-upload events.
            postAnalyticsEvent(new SmugAnalyticsData("Live Upload", "Photo Uploaded", null, null)
                    .setEventUserContext("User", null));
        } catch (Throwable throwable) {
            SmugLog.log(throwable);
        }
    }

    public static void LiveUploadShutdown() {
        try {
            // Same shape as LiveUploadPhotoUploaded, with the "Shutdown" action.
            postAnalyticsEvent(new SmugAnalyticsData("Live Upload", "Shutdown", null, null)
                    .setEventUserContext("User", null));
        } catch (Throwable throwable) {
            SmugLog.log(throwable);
        }
    }

    public static void MFAContactUs() {
        try {
            // The label is the "Code Verification Page" text, and no screen context is set.
            postAnalyticsEvent(new SmugAnalyticsData("MFA", "Contact Us", "Code Verification Page")
                    .setEventUserContext("User", null));
        } catch (Throwable throwable) {
            SmugLog.log(throwable);
        }
    }

    /**
     * Reports the user opening their website from the website settings screen.
     */
    public static void settingsOpenWebsite(SmugAccount account) {
        try {
            // The account fills the four-argument user context, and the screen is
            // SETTINGS_WEBSITE.
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("Settings",
                                                                        "Open Website",
                                                                        (String) null);
            smugAnalyticsData.setEventUserContext("User", account, null, null);
            smugAnalyticsData.setEventScreenContext(ScreenName.SETTINGS_WEBSITE);
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    /**
     * Reports the user sharing their website link from the website settings screen.
     */
    public static void settingsShareWebsite(SmugAccount account) {
        try {
            // Same shape as settingsOpenWebsite, with the "Share Website" action.
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("Settings",
                                                                        "Share Website",
                                                                        (String) null);
            smugAnalyticsData.setEventUserContext("User", account, null, null);
            smugAnalyticsData.setEventScreenContext(ScreenName.SETTINGS_WEBSITE);
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }
}
