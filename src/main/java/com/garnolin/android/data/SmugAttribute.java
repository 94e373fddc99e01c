/*
 * Holds string keys and literal values for attribute names, an HTTP header, node and endpoint
 * types, sort orders, statuses, image and video size labels and price fields, plus two integer
 * flag values. Every member is a public static final constant with a literal initializer, so the
 * Java compiler copies each value into any class that reads it; after changing a value, the
 * classes that use it must be recompiled as well. Several constants share one string, for example
 * ALBUM and ENDPOINT_ALBUM are both "Album", so an equals check against either name accepts the
 * same text. There is no state, no method and no required call order.
 */
package com.garnolin.android.data;

/**
 * Declared final, so no subclass can add to or shadow these keys; with no constructor written,
 * Java still supplies a public no-argument one, but an instance carries nothing because every
 * field is static.
 */
public final class SmugAttribute {

    // Headers
    public static final String HEADER_AUTHORIZATION = "Authorization";

    // Attribute Types
    public static final String PRICELIST_KEY = "PricelistKey";
    /**
     * Any comparison through String.equals or a string-keyed map is exact in spelling and case, so
     * PRICELIST_KEY and PRICELIST_URI are separate keys, and "WasAutoUpload" never matches
     * "AutoUpload".
     */
    public static final String PRICELIST_URI = "PricelistUri";
    public static final String ORDERID = "OrderID";
    public static final String CARTID = "CartID";
    public static final String DATEPLACED = "DatePlaced";
    public static final String WAS_AUTO_UPLOAD = "WasAutoUpload";
    public static final String AUTOUPLOAD = "AutoUpload";
    public static final String AUTORENAME = "AutoRename";

    public static final String URI = "Uri";
    public static final String URIS = "Uris";
    public static final String THUMBNAILURL = "ThumbnailUrl";
    public static final String NAME = "Name";
    public static final String URLNAME = "UrlName";
    public static final String URLPATH = "UrlPath";
    public static final String WEBURI = "WebUri";
    public static final String PASSWORD = "Password";
    /**
     * FOLDERID ends in "Id" while FOLDERBYID ends in "ID"; because matching is case-sensitive the
     * two spellings are not interchangeable, and the capital form recurs in PARENT_ID and NODEID.
     */
    public static final String FOLDERID = "FolderId";
    public static final String FOLDERBYID = "FolderByID";
    public static final String ALBUMID = "AlbumId";
    /**
     * The key string is just "Duration", without the video prefix the constant name carries;
     * search for the string, not the name, when tracing where it is read.
     */
    public static final String VIDEODURATION = "Duration";

    public static final String ISUSERDEFAULT = "IsUserDefault";

    public static final String ID = "Id";

    // node types
    public static final String NODE_TYPE = "NodeType";
    /**
     * These node-type values equal endpoint values further down: ALBUM and ENDPOINT_ALBUM are both
     * "Album", and ALBUM_IMAGE and ENDPOINT_ALBUMIMAGE are both "AlbumImage". A check against
     * either constant accepts the same text, but editing one value splits the pair apart.
     */
    public static final String ALBUM = "Album";
    public static final String NODE = "Node";
    public static final String ALBUM_IMAGE = "AlbumImage";

    // uri types of interest.
    public static final String ENDPOINT_ALBUM = "Album";
    public static final String ENDPOINT_ALBUMIMAGE = "AlbumImage";
    public static final String ENDPOINT_IMAGE = "Image";
    public static final String ENDPOINT_IMAGEALBUM = "ImageAlbum";
    public static final String ENDPOINT_USERPROFILE = "UserProfile";
    public static final String ENDPOINT_ALBUMGEOMEDIA = "AlbumGeoMedia";
    public static final String ENDPOINT_USER = "User";
    public static final String ENDPOINT_FOLDERS = "Folders";
    public static final String ENDPOINT_FOLDER = "Folder";
    public static final String ENDPOINT_LARGESTIMAGE = "LargestImage";
    public static final String ENDPOINT_IMAGESIZES = "ImageSizes";
    public static final String ENDPOINT_IMAGESIZEORIGINAL = "ImageSizeOriginal";
    public static final String ENDPOINT_HIGHLIGHTIMAGE = "HighlightImage";
    public static final String ENDPOINT_SALESORDERITEMS = "SalesOrderItems";
    public static final String ENDPOINT_SALESORDERITEMCONTENTS = "SalesOrderItemContents";
    public static final String ENDPOINT_SALESORDERBILLINGADDRESS = "SalesOrderBillingAddress";
    public static final String ENDPOINT_SALESORDERITEMCONTENTTYPE = "SalesOrderItemContentType";

    // Folder Attributes.
    public static final String SEQUENCE_IN_PARENT = "SequenceInParent";
    /**
     * PARENT_ID, PARENT_URI, NODEID and NODEURI spell ID and URI in capitals, unlike URI ("Uri")
     * and PARENTFOLDERURI ("ParentFolderUri"); a lookup of "ParentUri" therefore misses a value
     * stored under PARENT_URI.
     */
    public static final String PARENT_ID = "ParentID";
    public static final String PARENT_URI = "ParentURI";
    public static final String NODEID = "NodeID";
    public static final String NODEURI = "NodeURI";
    public static final String NODECOVERIMAGE = "NodeCoverImage";

    /**
     * ALBUMIMAGEDOWNLOAD and the four IMAGE_URL_* keys are all distinct strings, so thumbnail,
     * display, cast and original URLs can each sit side by side under its own key.
     */
    public static final String ALBUMIMAGEDOWNLOAD = "AlbumImageDownload";
    public static final String IMAGE_URL_THUMBNAIL = "ImageUrlThumbnail";
    public static final String IMAGE_URL_DISPLAY = "ImageUrlDisplay";
    public static final String IMAGE_URL_CAST = "ImageUrlCast";
    public static final String IMAGE_URL_ORIGINAL = "ImageUrlOriginal";
    public static final String VIDEOSMIL = "VideoSMIL";

    // control results
    public static final String PREVIEWS = "Previews";
    // Search
    public static final String SEARCHSCOPEURI = "SearchScopeURI";
    public static final String SHOWCOVERIMAGE = "ShowCoverImage";
    public static final String AMOUNT = "Amount";
    public static final String REDIRECTURL = "RedirectUrl";
    public static final String REDIRECTTOKEN = "RedirectToken";

    // image sizes
    public static final String ImageSize4K = "ImageSize4K";
    public static final String ImageSize5K = "ImageSize5K";
    public static final String ImageSizeThumb = "ImageSizeThumb";
    public static final String ImageSizeSmall = "ImageSizeSmall";
    public static final String ImageSizeMedium = "ImageSizeMedium";
    public static final String ImageSizeLarge = "ImageSizeLarge";
    public static final String ImageSizeXLarge = "ImageSizeXLarge";
    public static final String ImageSizeX2Large = "ImageSizeX2Large";
    public static final String ImageSizeX3Large = "ImageSizeX3Large";
    public static final String ImageSizeX4Large = "ImageSizeX4Large";
    public static final String ImageSizeX5Large = "ImageSizeX5Large";
    public static final String ImageSizeOriginal = "ImageSizeOriginal";
    public static final String ImageSizeLargest = "LargestImageSize";
    public static final String ImageSizeTiny  = "ImageSizeTiny";
    /**
     * Each value equals its constant name, and the digits are part of the key text, so a key built
     * in code must end in exactly one of 320, 640, 960, 1280 or 1920 to match.
     */
    public static final String VideoSize320 = "VideoSize320";
    public static final String VideoSize640 = "VideoSize640";
    public static final String VideoSize960 = "VideoSize960";
    public static final String VideoSize1280 = "VideoSize1280";
    public static final String VideoSize1920 = "VideoSize1920";
    public static final String IMAGECOUNT = "ImageCount";
    /**
     * Integer encodings for boolean flags, 1 for true and 0 for false; a stored integer other than
     * these two matches neither constant.
     */
    public static final int INTEGER_TRUE = 1;
    public static final int INTEGER_FALSE = 0;

    public static final String NONE = "None";

    public static final String IMAGEKEY = "ImageKey";
    public static final String MD5 = "MD5";
    public static final String ORDERSTATUS = "OrderStatus";
    public static final String FILESIZE = "FileSize";
    public static final String UPLOADSIZE = "UploadSize";

    public static final String FIRSTNAME = "FirstName";
    public static final String LASTNAME = "LastName";
    public static final String NICKNAME = "NickName";
    public static final String WATERMARK = "Watermark";
    public static final String WATERMARKURI = "WatermarkUri";
    public static final String FILENAME = "FileName";

    public static final String IMAGE = "Image";
    public static final String IMAGEALBUM = "ImageAlbum";
    public static final String IMAGESLASTUPDATED = "ImagesLastUpdated";
    public static final String FORMAT = "Format";
    public static final String RAW = "RAW";

    public static final String METADATA = "Metadata";

    // Image.Metadata.
    public static final String SIZE = "Size";
    public static final String KEYWORDS = "Keywords";
    public static final String CAPTION = "Caption";
    public static final String LATITUDE = "Latitude";
    public static final String LONGITUDE = "Longitude";
    public static final String DATETIMEORIGINAL = "DateTimeOriginal";
    public static final String MODIFIED_TS = "ModifiedTS";
    public static final String IMAGEMETADATA = "ImageMetadata";

    // Image.Processing.
    public static final String PROCESSING = "Processing";
    public static final String IMAGEDOWNLOAD = "ImageDownload";
    public static final String DATECREATED = "DateCreated";
    public static final String DATEMODIFIED = "DateModified";
    public static final String DATETIMEUPLOADED = "DateTimeUploaded";
    public static final String DATEUPLOADED = "DateUploaded";

    // Image.DuplicateCheck
    public static final String DUPLICATECHECKTS = "DuplicateCheckTimestamp";
    public static final String DUPLICATECOUNT = "DuplicateCount";

    // Root properties
    public static final String EXPANSIONS = "Expansions";

    public static final String NUMKEYWORDS = "NumKeywords";

    // File Path
    public static final String FILEPATH = "FilePath";
    public static final String MD5_MATCH_CONTEXT = "MD5MatchContext";
    public static final String MD5_MATCH_TS = "MD5MatchTS";
    public static final String UPLOAD_TS = "UploadTS";
    /**
     * PAGING_DIRECTION_PREVIOUS and PAGING_DIRECTION_NEXT form one direction pair, while AFTER and
     * BEFORE, listed beside PAGINGDIRECTION, form another; the pairs share no string, so a value
     * from one pair never equals a value from the other.
     */
    public static final String PAGING_DIRECTION_PREVIOUS = "Previous";
    public static final String PAGING_DIRECTION_NEXT = "Next";

    // OrderStatus values
    public static final String ORDER_STATUS_ACCEPTED = "Accepted";
    public static final String ORDER_STATUS_SHIPPED = "Shipped";
    public static final String ORDER_STATUS_CANCELLED = "Cancelled";
    /**
     * This value and ORDER_STATUS_PROOF_DELAY contain spaces, and this one an ampersand, so if
     * either is placed in a URL query it must be percent-encoded; an unencoded "&" would split the
     * parameter in two.
     */
    public static final String ORDER_STATUS_PROCESSING = "Processing & Printing";
    public static final String ORDER_STATUS_PROOF_DELAY = "In Proof Delay";

    // Title and Description
    public static final String TITLE = "Title";
    public static final String DESCRIPTION = "Description";

    // Multi upload record type
    public static final String NODE_DATA = "NodeData";
    public static final String NODE_PRICELIST = "NodePricelist";
    public static final String NODE_GRANTS = "NodeGrants";
    public static final String NOTIFICATION_SETTINGS = "NotificationSettings";
    public static final String ACCOUNT_OWNER_REFTAG = "AccountOwnerRefTag";
    public static final String REFTAG = "RefTag";

    // Delib Status.
    public static final String STATUS = "Status";
    /**
     * Equal to ORDER_STATUS_ACCEPTED, as both are "Accepted", so the value alone cannot tell an
     * accepted order status from this status.
     */
    public static final String STATUS_ACCEPTED = "Accepted";

    // Upload & Operation Status.
    public static final String RETRIES = "Retries";
    public static final String NODE_TS = "NodeTimestamp";
    public static final String ERRORMESSAGE = "ErrorMessage";

    // ML Status.
    public static final String ML_STATUS = "MLStatus";
    public static final String ML_RETRIES = "MLRetries";
    public static final String ML_DATE_UPLOADED = "MLDateUploaded";
    public static final String ML_TAGS = "MlTags";

    /**
     * Most LOCAL_* keys begin with "Local", but LOCAL_SHOULD_REFRESH, LOCAL_IS_LOADED and
     * LOCAL_SEARCH_RESULT do not, and the LOCAL_DOWNLOAD_SIZE_* keys put the media word first, as
     * in "LocalVideoSize"; trace them by value, not by name pattern.
     */
    public static final String LOCAL_PASSWORD = "LocalPassword";
    public static final String LOCAL_LAST_ACCESSED = "LocalLastAccessed";
    public static final String LOCAL_IS_OFFLINE = "LocalIsOffline";
    public static final String LOCAL_MAKE_OFFLINE = "LocalMakeOffline";
    public static final String LOCAL_CACHED_SIZE = "LocalCachedSize";
    public static final String LOCAL_CACHED_GALLERY = "LocalCachedGallery";
    public static final String LOCAL_CACHED_THUMBNAIL = "LocalCachedThumbnail";
    public static final String LOCAL_OFFLINED_SIZE = "LocalOfflinedSize";
    public static final String LOCAL_OFFLINED_GALLERY = "LocalOfflinedGallery";
    public static final String LOCAL_OFFLINED_THUMBNAIL = "LocalOfflinedThumbnail";
    public static final String LOCAL_DOWNLOAD_SIZE_VIDEO = "LocalVideoSize";
    public static final String LOCAL_DOWNLOAD_SIZE_THUMBNAIL = "LocalThumbnailSize";
    public static final String LOCAL_DOWNLOAD_SIZE_GALLERY = "LocalGallerySize";
    public static final String LOCAL_OFFLINED_VIDEO = "LocalOfflinedVideo";
    public static final String LOCAL_SHOULD_REFRESH = "ShouldRefresh";
    public static final String LOCAL_IS_LOADED = "IsLoaded";
    public static final String LOCAL_FAVORITED = "LocalFavorited";
    public static final String LOCAL_SEARCH_RESULT = "SearchResult";
    public static final String OFFLINE_IMAGE_RETRIES = "OfflineImageRetries";
    public static final String OFFLINE_VIDEO_RETRIES = "OfflineVideoRetries";

    public static final String SORTMETHOD = "SortMethod";
    public static final String SORTDIRECTION = "SortDirection";
    /**
     * These image sort values contain spaces and differ from the matching field keys: SORT_TAKEN
     * is "Date Taken" while DATETAKEN is "DateTaken", and SORT_MODIFIED is "Date Modified" while
     * DATEMODIFIED is "DateModified". SORT_CAPTION, by contrast, equals CAPTION.
     */
    public static final String SORT_TAKEN = "Date Taken";
    public static final String SORT_UPLOADED = "Date Uploaded";
    public static final String SORT_CAPTION = "Caption";
    /**
     * "Filename" has a lower-case n, while FILENAME and DUPECHECK_FILENAME are "FileName"; a
     * case-sensitive comparison treats them as different keys.
     */
    public static final String SORT_FILENAME = "Filename";
    public static final String SORT_POSITION = "Position";
    public static final String SORT_MODIFIED = "Date Modified";

    public static final String PAGINGDIRECTION = "PagingDirection";
    public static final String AFTER = "After";
    public static final String BEFORE = "Before";
    public static final String COLLECTABLE = "Collectable";

    // Folder
    public static final String DISPLAYNAME = "DisplayName";

    // Folder Sort types
    public static final String SORT_NAME_FOLDER = "Name";
    public static final String SORT_CREATED_FOLDER = "DateAdded";
    public static final String SORT_MODIFIED_FOLDER = "DateModified";
    public static final String SORT_POSITION_FOLDER = "SortIndex";
    public static final String ASCENDING = "Ascending";
    public static final String DESCENDING = "Descending";

    // Batch fetches
    public static final String FILENAMES = "Filenames";
    public static final String COMPONENTFILETYPES = "ComponentFileTypes";

    // login status
    public static final String ACCESS_NONE = "None";
    public static final String ACCESS_GRANTACCESS = "GrantAccess";
    public static final String ACCESS_PASSWORD = "Password";

    public static final String CANCEL_GRANT = "CancelGrant";

    public static final String MOVEURIS = "MoveUris";
    public static final String REMOVE_URI = "RemoveURI";
    public static final String REMOVE_ID = "RemoveID";

    public static final String LARGESTSIZE = "LargestSize";
    public static final String MAXPHOTODOWNLOADSIZE = "MaxPhotoDownloadSize";

    public static final String EXCLUDENOMATCHES = "ExcludeNoMatches";
    public static final String EXCLUDESYSTEMALBUMASSETS = "ExcludeSystemAlbumAssets";
    public static final String MATCHES = "Matches";
    public static final String KEYWORD_ARRAY = "KeywordArray";

    public static final String DRAFTCONTENT = "DraftContent";

    public static final String CONTACT = "Contact";
    public static final String DEFAULTTEMPLATEURI = "DefaultTemplateUri";

    public static final String CONTENT = "Content";

    public static final String SCOPE = "Scope";
    public static final String SERVICE = "Service";
    public static final String RESPONSE = "Response";

    public static final String PLATFORM = "Platform";
    public static final String CHARGING = "Charging";
    public static final String PLAN = "Plan";
    public static final String WIFI = "Wifi";
    public static final String GENERATESESSIONROOT = "GenerateSessionRoot";
    public static final String EXITREASON = "ExitReason";

    public static final String ITEMCOUNT = "ItemCount";
    public static final String COMPLETEDCOUNT = "CompletedCount";
    public static final String SKIPPEDCOUNT = "SkippedCount";
    public static final String ERRORCOUNT = "ErrorCount";
    public static final String MEDIASTORECOUNT = "MediaStoreCount";
    /**
     * STARTTIMESTAMP holds "StartTime" while ENDTIMESTAMP holds "EndTimestamp", so the two keys do
     * not share a suffix; swapping Start and End in one string does not yield the other.
     */
    public static final String STARTTIMESTAMP = "StartTime";
    public static final String ENDTIMESTAMP = "EndTimestamp";

    public static final String FORCEDUPLICATEUPLOAD = "ForceDuplicateUpload";
    public static final String GRANT = "Grant";
    public static final String GRANTACCESS = "GrantAccess";
    public static final String IMAGEURI = "ImageUri";

    // folder caching
    public static final String FRONT = "Front";
    public static final String INSIDE = "Inside";

    public static final String INHERITED = "Inherited";

    /**
     * Four duplicate-check keys reuse existing values: DUPECHECK_FILENAME equals FILENAME,
     * DUPECHECK_FILESIZE equals FILESIZE, DUPECHECK_MD5 equals MD5 and DUPECHECK_DATETIMEORIG
     * equals DATETIMEORIGINAL; only DUPECHECK_SUBSECTIMEORIG adds a new string.
     */
    public static final String DUPECHECK_FILENAME = "FileName";
    public static final String DUPECHECK_FILESIZE = "FileSize";
    public static final String DUPECHECK_MD5 = "MD5";
    public static final String DUPECHECK_DATETIMEORIG = "DateTimeOriginal";
    public static final String DUPECHECK_SUBSECTIMEORIG = "SubSecTimeOriginal";

    public static final String AllUPLOADSCOUNT = "AllUploadsCount";

    public static final String MOVELOCATION = "MoveLocation";

    public static final String ITEMTOTAL = "ItemTotal";
    public static final String ALLOWDOWNLOADS = "AllowDownloads";
    public static final String HASDOWNLOADPASSWORD = "HasDownloadPassword";
    public static final String VIEWPASSHINT = "ViewPassHint";
    public static final String HASRAW = "HasRaw";
    public static final String RIGHTCLICKPROTECTION = "RightClickProtection";
    public static final String PRIVACY = "Privacy";
    public static final String HIDEOWNER = "HideOwner";

    public static final String PUSH = "Push";
    /**
     * Trial states are matched by exact text; TRIAL_NEVERTRIALED is the only one containing a
     * space, "Not Started", which needs encoding if it is put into a URL.
     */
    public static final String TRIAL_NEVERTRIALED = "Not Started";
    public static final String TRIAL_ACTIVE = "Active";
    public static final String TRIAL_EXPIRED = "Expired";
    public static final String TRIAL_SUSPENDED = "Suspended";
    public static final String TRIAL_FINISHED = "Finished";
    public static final String PROOFDAYS = "ProofDays";
    public static final String CANBUY = "CanBuy";
    public static final String PROTECTED = "Protected";
    public static final String ISDEFAULT = "IsDefault";
    public static final String CANSHARE = "CanShare";
    public static final String ALBUMTEMPLATEURI = "AlbumTemplateUri";
    public static final String URL_TEMPLATE = "UrlTemplate";

    public static final String SECURITYTYPE = "SecurityType";
    public static final String EXTEND = "Extend";
    public static final String PRIMARY_EMAIL = "PrimaryEmail";
    public static final String COVERIMAGE = "CoverImage";
    public static final String COVERIMAGEURI = "CoverImageUri";
    public static final String HIDDEN = "Hidden";

    public static final String PARENTFOLDERURI = "ParentFolderUri";
    public static final String TEMPLATEURI = "TemplateUri";
    public static final String INTENTTOSELL = "IntentToSell";
    public static final String HIGHLIGHTIMAGE = "HighlightImage";
    public static final String EMAIL = "Email";
    public static final String GALLERY_URI = "GalleryUri";
    public static final String UNLOCKURI = "UnlockUri";
    public static final String STORYKEY = "StoryKey";
    public static final String USERPROFILE_DISPLAYNAME = "UserProfileDisplayName";

    public static final String CANMAP = "CanMap";

    public static final String HIGHLIGHTIMAGEURI = "HighlightImageUri";
    public static final String BIOIMAGEURI = "BioImageUri";

    public static final String SESSIONID = "SessionID";
    public static final String SITESETTINGS = "SiteSettings";
    public static final String URL = "Url";

    public static final String VIDEO = "Video";
    public static final String ALBUMTEMPLATESYSTEMDEFAULT = "AlbumTemplateSystemDefault";
    public static final String ALBUMTEMPLATEUSERDEFAULT = "AlbumTemplateUserDefault";

    public static final String RESPONSELEVEL = "ResponseLevel";
    public static final String SALES = "Sales";

    public static final String ALBUMTEMPLATE = "AlbumTemplate";

    public static final String RELEVANCE = "Relevance";

    public static final String TYPE = "Type";

    /**
     * The constant name orders the words Image then Album, but the key is
     * "HighlightAlbumImageUri"; it differs from HIGHLIGHTIMAGEURI ("HighlightImageUri") only by
     * the inserted "Album".
     */
    public static final String HIGHLIGHTIMAGEALBUMURI = "HighlightAlbumImageUri";
    public static final String MOVABLE = "Movable";

    public static final String CURSOR = "Cursor";

    public static final String PASSWORDHINT = "PasswordHint";
    public static final String DOWNLOADPASSWORD = "DownloadPassword";
    /**
     * Format values are upper-case codes and comparison is case-sensitive, so "jpg" matches none
     * of them; there is no FORMAT_RAW, and the separate RAW constant holds "RAW".
     */
    public static final String FORMAT_JPG = "JPG";
    public static final String FORMAT_PNG = "PNG";
    public static final String FORMAT_GIF = "GIF";

    public static final String FORMAT_MP4 = "MP4";

    public static final String FORMAT_ARCHIVE = "ARC";

    public static final String PRINTABLE = "Printable";
    public static final String TEXT = "Text";

    public static final String CURRENCY = "Currency";
    public static final String CANEXTEND = "CanExtend";
    public static final String DATESTART = "DateStart";
    public static final String DATEEND = "DateEnd";
    public static final String DATETAKENSTART = "DateTakenStart";
    public static final String DATETAKEN = "DateTaken";
    public static final String VIDEOURL = "VideoUrl";

    public static final String SALESORDERITEMCONTENT = "SalesOrderItemContent";
    public static final String SALESORDERITEMCONTENTTYPE = "SalesOrderItemContentType";
    public static final String SALESORDERITEM = "SalesOrderItem";
    public static final String DATECOMPLETED = "DateCompleted";
    public static final String DAYSREMAINING = "DaysRemaining";
    public static final String DATETAKENEND = "DateTakenEnd";
    public static final String DATEUPLOADEDSTART = "DateUploadedStart";
    public static final String DATEUPLOADEDEND = "DateUploadedEnd";

    public static final String FILE_IDENTIFIER = "FileIdentifier";

    public static final String DATEQUEUED = "DateQueued";
    public static final String DATEEDITED = "DateEdited";
    public static final String SALESORDERITEMCONTENTCARDEDITOR = "SalesOrderItemContentCardEditor";
    public static final String IMAGESIZEDETAILS = "ImageSizeDetails";
    public static final String LASTUPDATED = "LastUpdated";
    public static final String LATITUDE_NOT_SET = "LatitudeNotSet";

    public static final String GRANTED_TO_NICKNAME = "GrantedToNickname";

    //////////////////// PRICE ATTRIBUTES ///////////////////
    public static final String BASE_PRICE_TOTAL = "BasePriceTotal";
    public static final String WATERMARKS = "Watermarks";
    public static final String COUPON_AMOUNT = "CouponAmount";
    public static final String FILE_DATA_ID = "FileDataId";
    public static final String SALE_PRICE_TOTAL = "SalePriceTotal";
    public static final String PRICE_DIFFERENCE = "PriceDifference";
    public static final String FEES_AND_ADJUSTEMENTS = "FeesAndAdjustments";
    public static final String GROSS_PROFIT = "GrossProfit";
    public static final String NET_PROFIT = "NetProfit";

    /**
     * OriginalHeight, OriginalSize and OriginalWidth are three separate keys, and none of them
     * equals ImageSizeOriginal or DISPLAY_SIZE_ORIGINAL.
     */
    public static final String PROP_ORIGINAL_HEIGHT = "OriginalHeight";

    public static final String PROP_ORIGINAL_SIZE = "OriginalSize";
    public static final String PROP_ORIGINAL_WIDTH = "OriginalWidth";
    /**
     * Each display size is the suffix of an ImageSize* key, so prefixing "ImageSize" gives the
     * full key: "ImageSize" + DISPLAY_SIZE_X2 is "ImageSizeX2Large", equal to ImageSizeX2Large,
     * and "ImageSize" + DISPLAY_SIZE_4K is "ImageSize4K". No display value exists for Tiny, Thumb,
     * Small or Largest.
     */
    public static final String DISPLAY_SIZE_4K = "4K";
    public static final String DISPLAY_SIZE_5K = "5K";
    public static final String DISPLAY_SIZE_ORIGINAL = "Original";
    public static final String DISPLAY_SIZE_MEDIUM = "Medium";
    public static final String DISPLAY_SIZE_LARGE = "Large";
    public static final String DISPLAY_SIZE_X2 = "X2Large";
    public static final String DISPLAY_SIZE_X3 = "X3Large";
    public static final String DISPLAY_SIZE_X4 = "X4Large";
    public static final String DISPLAY_SIZE_X5 = "X5Large";
    public static final String DISPLAY_SIZE_XL = "XLarge";
}
