package com.garnolin.android.analytics;

/**
 * All fields are static final constants. The public String fields are compile-time constants, so
 * Java copies their text into every class that reads them. After a value changes here, callers
 * compiled separately keep the old text until they are rebuilt. The private fields can be read
 * only inside this class.
 */
public class SmugAnalyticsUtil {

    public static final String HOME = "Home";

    public static final String GALLERY = "Gallery";

    public static final String FOLDER = "Folder";

    public static final String LABEL_ADD = "Add";

    public static final String LABEL_ADD_RESTRICTIONS = "Add Restrictions";

    public static final String LABEL_ACCOUNT = "Account";

    public static final String LABEL_ABOUT = "About";

    /**
     * "%2F" is the percent-encoding of "/". This text therefore matches only a URI string that is
     * still encoded. Once decoded, the same path reads "external/video", and a plain substring
     * check for this value finds nothing.
     */
    public static final String GOOGLE_PHOTOS_EXTERNAL_VIDEO_URI = "external%2Fvideo";

    private static final String CATEGORY_RECENT = "Recent";

    /**
     * This has the same text as LABEL_ADD. Equal literals are interned, so both equals() and ==
     * treat the two as one value, and a received "Add" cannot show which constant produced it.
     * Login, Logout, Sign Up, Refresh, Edit Sort, Follow, Subscribe, App Close and Screen View are
     * repeated the same way between a CATEGORY_ and an ACTION_ constant.
     */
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

    /**
     * This is "Multi-Select" with a hyphen, while ACTION_MULTISELECT is "Multiselect". String
     * comparison is exact, so the two never match each other.
     */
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
     * Keys are camelCase, unlike the Title Case values below. String.equals is case-sensitive, so
     * "sessionTimeStamp" matches only with its capital S kept.
     */
    public static final String KEY_LAUNCH_ID = "launchId";

    public static final String KEY_LAUNCH_TYPE = "launchType";

    public static final String KEY_INSTALL_ID = "installId";

    public static final String KEY_SESSION_ID = "sessionId";

    public static final String KEY_SESSION_TIME_STAMP = "sessionTimeStamp";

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

    /**
     * The text does not follow the name: this holds "Change Auto-Upload Location". Callers receive
     * the string, not the name, so match on the text.
     */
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

    /**
     * This holds "Change Phone Album", not "Change Album". Go by the text when comparing.
     */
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

    /**
     * This holds "Clear Search Text". It sits apart from ACTION_CLEAR_HISTORY ("Clear Search
     * History") and ACTION_CLEAR_RECENT_HISTORY ("Clear Recent History"), and all three are
     * separate values.
     */
    private static final String ACTION_CLEAR_TEXT = "Clear Search Text";

    private static final String ACTION_SHARE = "Share";

    private static final String ACTION_SHARE_SUCCESS = "Share Success";

    /**
     * "SiteURL" here has no space. ACTION_CONFIRM_SITEURL uses the same spelling, while
     * ACTION_CONFIRM_SITE_URL has a space.
     */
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

    /**
     * This holds "Added to Queue", not "Queue Upload". Its text is unlike ACTION_QUEUE_DOWNLOAD's
     * "Queue Download".
     */
    private static final String ACTION_QUEUE_UPLOAD = "Added to Queue";

    private static final String ACTION_CLEAR_UPLOAD_ERROR = "Clear Upload Error";

    private static final String ACTION_ROTATE_DEVICE = "Rotate Device";

    /**
     * These two begin with a lower-case "re". Comparison is case-sensitive, so "ReCAPTCHA Shown"
     * would not match.
     */
    private static final String ACTION_RECAPTCHA_SHOWN = "reCAPTCHA Shown";

    private static final String ACTION_RECAPTCHA_SUCCESS = "reCAPTCHA Success";

    private static final String ACTION_MENU_CLICK = "Menu Click";

    private static final String ACTION_TAB_CLICK = "Tab Click";

    private static final String ACTION_ADD_FAVORITE = "Add Favorite";

    private static final String ACTION_CLEAR_HISTORY = "Clear Search History";

    /**
     * This text spells "Auto Upload" without a hyphen, while other values here use "Auto-Upload".
     * A search for one spelling misses the other.
     */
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

    /**
     * "Confirm SiteURL" and "Confirm Site URL" differ by one space, so they are two separate
     * values and neither equals the other.
     */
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

    /**
     * "Toggle Upload RAW" keeps RAW in capitals, and only that exact case compares equal.
     */
    private static final String ACTION_TOGGLE_RAW = "Toggle Upload RAW";

    // Offline
    private static final String ACTION_OFFLINE_ALL = "Offline All";

    private static final String ACTION_TOGGLE_AVAILABLE_OFFLINE = "Toggle Available Offline";

    private static final String ACTION_TOGGLE_OFFLINE_VIDEOS = "Toggle Offline Videos";

    private static final String ACTION_TOGGLE_PUSH_NOTIFICATION = "Toggle Push Notification";

    private static final String ACTION_TOGGLE_CHARGING = "Toggle Only When Charging";

    private static final String ACTION_TOGGLE_SYNC_OVER_WIFI = "Toggle Sync Over Wi-Fi";

    /**
     * This is "Toggle Auto Upload" without a hyphen, unlike ACTION_AUTO_UPLOAD_CONFIRMATION and
     * ACTION_AUTO_UPLOAD_CANCEL.
     */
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

    /**
     * Despite the ACTION_ prefix, these two hold the plain words "System" and "User". They sit
     * apart from the action names above.
     */
    private static final String ACTION_SOURCE_SYSTEM = "System";

    private static final String ACTION_SOURCE_USER = "User";

    /**
     * The text is "Days Left Notification", which the name does not show. Match on the text.
     */
    private static final String ACTION_TRIAL_DAYS = "Days Left Notification";

    /**
     * Most screen IDs share -1, so that value cannot tell those screens apart. A switch or map
     * keyed on the ID sends all of them to one entry. Only HOME (0), FOLLOWING (1) and BOOKMARKS
     * (3) are distinct, and no constant here takes 2.
     */
    private static final int ALBUM_CREATION_SCREEN_ID = -1;

    private static final int ALBUM_SCREEN_ID = -1;

    private static final int ALERT_DIALOG_SCREEN_ID = -1;

    /**
     * BOOKMARKS is 3 while FOLLOWING is 1 and HOME is 0. The distinct IDs are not consecutive, so
     * any array indexed by them needs at least four slots.
     */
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

    /**
     * Being 0.0, this equals an actual zero. A number compared against it cannot tell this marker
     * from a real zero result.
     */
    private static final double K_NO_VALUE = 0;

    /**
     * These are album labels. They are public so other classes can read them, and each value is a
     * plain word or phrase used as written.
     */
    public static final String LABEL_ALBUM_ANIMATED = "Animated";

    public static final String LABEL_ALBUM_BURSTS = "Bursts";

    public static final String LABEL_ALBUM_CAMERA = "Camera";

    /**
     * This holds "Auto-Upload" with a hyphen, the same spelling as
     * ACTION_AUTO_UPLOAD_CONFIRMATION. It differs from the unhyphenated "Auto Upload" in
     * ACTION_TOGGLE_AUTO_UPLOAD.
     */
    public static final String LABEL_ALBUM_CREATION_AUTO_UPLOAD = "Auto-Upload";

    public static final String LABEL_ALBUM_CREATION_MANUAL = "Manual";

    public static final String LABEL_ALBUM_DEFAULT = "Default";

    public static final String LABEL_ALBUM_DOWNLOAD = "Download";

    public static final String LABEL_ALBUM_FAVORITES = "Favorites";

    public static final String LABEL_ALBUM_LIVE_PHOTOS = "Live Photos";

    public static final String LABEL_ALBUM_OTHER = "Other";

}
