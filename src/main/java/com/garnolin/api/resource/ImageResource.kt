package com.garnolin.api.resource

import com.garnolin.api.APIRequest
import com.garnolin.api.APIRequestParam
import com.garnolin.api.APIResource
import com.garnolin.api.APIResponse
import com.garnolin.api.APIUri
import com.garnolin.api.Config
import com.garnolin.api.Logging
import com.garnolin.api.callbacks.UploadStreamObserver
import com.garnolin.api.exceptions.APIException
import com.garnolin.api.util.APIUtils
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable
import java.net.URI
import java.net.URISyntaxException
import java.net.URLConnection
import java.util.HashMap
import java.util.Locale
import org.json.JSONObject
import org.scribe.exceptions.OAuthException

/**
 * The client-side object for a GarnoLin API Image.
 *
 * Besides reading and updating images, this class can upload an image file into an album. See the constructors,
 * [setImageFile] and [save] for more information.
 */
class ImageResource : APIResource, Serializable {

    // Maintain upload-specific data
    private var albumUri: APIUri? = null
    private var imageFileToUpload: File? = null
    private var imageFileName: String? = null
    private var skipResourceFetchAfterUpload = false
    private var uploadStreamObserver: UploadStreamObserver? = null
    /**
     * Defaults: MD5 is calculated, processing is awaited without a limit, and checks are 1000 ms
     * apart.
     */
    private var calcMD5 = true
    private var maxWaitSecondsForProcessingToComplete = WAIT_FOR_PROCESSING_TO_COMPLETE
    private var msWaitBetweenProcessingChecks = DEFAULT_MS_WAIT_BETWEEN_PROCESSING_CHECKS

    /** See [Resource.resourceType] */
    override val resourceType = Resource.Type.Image

    /**
     * Used by the album-upload constructor, which sets the POST Uri itself.
     */
    protected constructor(config: Config) : super(config)

    /** @see [APIResource] */
    constructor(config: Config, response: APIResponse?) : super(config, response)

    /** @see [APIResource] */
    constructor(config: Config, dataJson: JSONObject?) : super(config, dataJson)

    /**
     * Creates an ImageResource for an existing image, given its image key.
     *
     * @see [APIResource]
     */
    @JvmOverloads
    constructor(
            config: Config, imageKey: String?,
            customHeaders: Map<String, String>? = null,
            customParams: List<APIRequestParam>? = null
    ) : super(
            config,
            APIRequest.BuilderWithType(API_TYPE, imageKey),
            customHeaders,
            customParams
    )

    /**
     * Creates a POST method ImageResource, for uploading into the given AlbumResource.
     *
     * @param config          The config to use.
     * @param albumResource   The non-null AlbumResource.
     * @param imageFileName   The name for the uploaded file, may be null.
     * @see [APIResource]
     */
    constructor(
            config: Config, albumResource: Resource?,
            imageFileName: String?
    ) : this(
            config,
            APIResource.Utils.failOnNullResource(
                    albumResource,
                    "ImageResource requires non-null AlbumResource!"
            ).uri,
            imageFileName
    )

    /**
     * Variant of the AlbumResource constructor in which the [APIUri] for the album is directly provided. This creates
     * a POST method ImageResource, for uploading into that album.
     *
     * @param config        The config to use.
     * @param albumUri      The AlbumUri.
     * @param imageFileName The name for the uploaded file, may be null.
     * @see [APIResource]
     */
    constructor(
            config: Config,
            albumUri: APIUri?,
            imageFileName: String?
    ) : this(config) {

        // Kept so that the album header can be added when the upload is sent.
        this.albumUri = albumUri

        val postParamsMap = HashMap<String, String>()
        if (imageFileName != null) {
            this.imageFileName = imageFileName
            // The name is both sent as a POST parameter and reused later for the file name header.
            postParamsMap["_fileName"] = imageFileName
        }

        setPOSTUri(config, postParamsMap)
    }

    override fun getDefaultParameters(): List<APIRequestParam> {
        // A new upload with a file set sends no default parameters; every other save uses the
        // defaults.
        return if (isNew && imageFileToUpload != null) ArrayList() else super.getDefaultParameters()
    }

    /**
     * Sets the file to upload on the next save. If no file name was given yet, the name of an existing file is used.
     *
     * @see [UploadStreamObserver]
     */
    fun setImageFile(
            imageFile: File,
            uploadObserver: UploadStreamObserver? = null
    ) {
        imageFileToUpload = imageFile

        // The file's own name is used only if the file exists and no name was given. An empty name
        // is treated as none, so no file name header is sent.
        if (imageFileToUpload != null && imageFileToUpload!!.exists() && imageFileName == null) {
            imageFileName = imageFileToUpload!!.name
            if (imageFileName == "") {
                imageFileName = null
            }
        }

        // The observer is replaced even when null is passed.
        setUploadObserver(uploadObserver)
    }

    /**
     * @see [UploadStreamObserver]
     */
    fun setUploadObserver(uploadObserver: UploadStreamObserver?) {
        uploadStreamObserver = uploadObserver
    }

    /** Uploads the given file, using the currently set upload observer. See [setImageFile]. */
    fun save(
            imageFile: File, customHeaders: Map<String, String>?,
            customParams: List<APIRequestParam>?
    ): Boolean {
        // Keeps the observer set earlier, rather than clearing it.
        return save(imageFile, uploadStreamObserver, customHeaders, customParams)
    }

    /**
     * Sets the given file as the image file (see [setImageFile]) and saves this resource, uploading the file.
     *
     * @param uploadObserver An "observer" for this upload stream, allowing for live progress updates.
     * @param customHeaders Any custom headers you may wish to add. Note that these headers have the ability to
     * override ANY defaults. This method already provides the defaults for Image Uploads.
     * @param customParams Any custom params you may wish to add.
     * @return whether the save succeeded
     */
    @JvmOverloads
    fun save(
            imageFile: File,
            uploadObserver: UploadStreamObserver? = uploadStreamObserver,
            customHeaders: Map<String, String>? = null,
            customParams: List<APIRequestParam>? = null
    ): Boolean {
        // The observer defaults to the current one, so it is only replaced when one is passed.
        setImageFile(imageFile, uploadObserver)
        return save(customHeaders, customParams)
    }

    /**
     * Whether to calculate an MD5 sum for validation. [setImageFile] should be called prior to this method. The
     * MD5 sum is then calculated upon the next call to `save()`, and added as the header
     * `Content-MD5`.
     *
     * @param calcMD5OnUpload `true` to calc on next upload, `false` to not. Default is `true`.
     */
    fun calculateMD5OnUpload(calcMD5OnUpload: Boolean) {
        calcMD5 = calcMD5OnUpload
    }

    /**
     * When uploading a file, skips the follow-up fetch of the full image resource. Locally changed data is then
     * copied onto this resource instead.
     *
     * @param skipResourceFetchAfterUpload `true` to skip, `false` to not. Default is `false`.
     */
    fun skipResourceFetchAfterUpload(skipResourceFetchAfterUpload: Boolean) {
        this.skipResourceFetchAfterUpload = skipResourceFetchAfterUpload
    }

    /**
     * Sets how many seconds to wait at most for the server to finish processing an uploaded image.
     */
    fun setMaxWaitForProcessingSecondsPostUpload(maxWaitForProcessingSeconds: Int) {
        // Zero or a negative value means the image is fetched once after upload, without polling.
        maxWaitSecondsForProcessingToComplete = maxWaitForProcessingSeconds
    }

    /**
     * Passed straight to Thread.sleep, which rejects a negative value with
     * IllegalArgumentException.
     */
    fun setMsWaitBetweenProcessingChecks(msWaitBetweenProcessingChecks: Long) {
        this.msWaitBetweenProcessingChecks = msWaitBetweenProcessingChecks
    }

    /**
     * If an image file is set, uploads it with the upload data sent as headers. Otherwise same as the super method.
     */
    override fun save(
            uri: APIUri,
            method: APIRequest.APIRequestMethod,
            customHeaders: Map<String, String>?,
            customParams: List<APIRequestParam>?
    ): Boolean {
        var success = false

        // Not every instantiation of ImageResource is for uploads
        if (imageFileToUpload == null) {
            // Without a file this is an ordinary resource save.
            return super.save(uri, method, customHeaders, customParams)
        }

        clearLastSaveException()

        try {
            // toMutableMap copies the caller's headers, so the caller's map is never changed.
            val uploadHeaders = getUploadDataAsHeaders(customHeaders?.toMutableMap())
            val postRequestBuilder = APIRequest.BuilderWithUri(uri)
                    .setConfig(config)
                    .setMethod(method)
                    .addParameters(getParameterList(customParams))
                    .addHeaders(uploadHeaders)
                    .setPayload(imageFileToUpload, uploadStreamObserver)
            // If an APIException or OAuthException is thrown, success stays false.
            success = saveInternal(postRequestBuilder)
        } catch (e: APIException) {
            handleFailOnSave(null, e)
        } catch (o: OAuthException) {
            handleFailOnSave(null, o)
        }

        return success
    }

    /**
     * For image uploads, handles the upload response, which only carries an `ImageUri` for the new image: that Uri
     * is set on this resource, which is then reloaded unless that was skipped. Otherwise same as the super method.
     *
     * @param response The HTTP response of the save.
     * @return whether the update succeeded
     *
     * @see [saveInternal]
     */
    override fun updatePostSave(response: APIResponse): Boolean {

        // If this is NOT an ImageUpload, this method is the same as super method
        if (imageFileToUpload == null) {
            return super.updatePostSave(response)
        }

        Logging.logMessage(Logging.ROOT, "ImageResource", "updatePostSave()", Logging.INFO, "Resource saved")
        Logging.logMessage(
                Logging.ROOT,
                "ImageResource",
                "updatePostSave()",
                Logging.TRACE,
                "...response from save ({0}) {1}",
                response.status.toString(),
                response.bodyString
        )

        // Cleared before the response is read, so the next save on this object goes through the
        // ordinary, non-upload path.
        imageFileToUpload = null // if it worked, this is no longer needed

        val imgRespImageData = response.imageUploadResponseImageJson

        if (imgRespImageData != null) {
            var imgUri: String? = imgRespImageData.getString(IMAGE_URI)

            if (imgUri != null) {

                // Strip an album segment from the returned ImageUri
                if (imgUri.contains("/album/")) {
                    // Every "/album/<segment>/" is collapsed to "/", e.g.
                    // "/api/v2/album/abc/image/xyz-0" becomes "/api/v2/image/xyz-0".
                    val fixedImageUri = imgUri.replace("/album/[^/]+/".toRegex(), "/")

                    Logging.logMessage(
                            Logging.ROOT,
                            "ImageResource",
                            "updatePostSave()",
                            Logging.DEBUG,
                            "fixing ImageUri (from: {0} to {1})", imgUri, fixedImageUri
                    )

                    imgUri = fixedImageUri
                }

                // We turned our ImageUri into an APIUri
                this.mUri = APIUri.fromString(config, imgUri)

                if (!skipResourceFetchAfterUpload) {
                    // Returns here, so the isNew and mUpdatedDataJson reset below runs only when
                    // the fetch is skipped or no ImageUri came back.
                    return waitForProcessingAndUpdateResource()
                } else {
                    // this copies the data that was set by setters back on top of the saved data
                    val keys = mUpdatedDataJson.keys()
                    // Without a refetch, dataJson holds only the upload response, so the locally
                    // set values are laid over it. dataJson must be non-null here.
                    while (keys != null && keys.hasNext()) {
                        val thisChangeKey = keys.next()
                        val newData = mUpdatedDataJson[thisChangeKey]
                        dataJson!!.put(thisChangeKey, newData)
                    }
                }
            }
        }

        // reset; this object is now the updated resource, OR at least an "uploaded" image.
        this.isNew = false
        mUpdatedDataJson = JSONObject()

        return true
    }

    /**
     * Reloads this resource by its Uri, polling again while the image is still processing and the maximum wait time
     * has not run out.
     *
     * @return `false` if interrupted while waiting, else `true`
     */
    @Synchronized
    private fun waitForProcessingAndUpdateResource(): Boolean {
        // WAIT_FOR_PROCESSING_TO_COMPLETE means no time limit, so both the span and the end time
        // become Long.MAX_VALUE rather than being computed, which would overflow
        // currentTimeMillis() + waitForMs. Otherwise seconds are widened to Long before
        // multiplying; 30 gives 30_000 ms and an end time 30 seconds from now.
        val waitForSeconds = maxWaitSecondsForProcessingToComplete
        val waitForMs = if (waitForSeconds == WAIT_FOR_PROCESSING_TO_COMPLETE)
            Long.MAX_VALUE
        else
            waitForSeconds * 1000L
        val endTime =
                if (waitForSeconds == WAIT_FOR_PROCESSING_TO_COMPLETE)
                    Long.MAX_VALUE
                else
                    System.currentTimeMillis() + waitForMs
        // A limit of zero or less yields a single fetch with no further polling.
        var keepPolling = waitForMs > 0

        Logging.logMessage(
                Logging.ROOT,
                "ImageResource",
                "updatePostSave()",
                Logging.INFO,
                "Reloading base resource by Uri {0}",
                this.mUri!!.uriString()
        )

        do {
            // re-fetch the resource to see whether processing has finished
            val responseJson = responseForRequestBuilder(APIRequest.BuilderWithUri(this.mUri!!))
            this.initFromResponse(responseJson)

            // A response without a Processing field counts as finished.
            val processing = getBoolean(PROCESSING, false)!!

            // Stops once Processing is false, or when the next check would land at or after the
            // end time. With a 30 s limit and 1000 ms between checks, that is roughly thirty
            // fetches at most.
            keepPolling = keepPolling && processing && System.currentTimeMillis() + msWaitBetweenProcessingChecks < endTime

            // if we're still processing, see if we want to poll again
            if (processing) {
                Logging.logMessage(
                        Logging.NET, Logging.DEBUG,
                        "Uploaded file still processing, {0}polling again in {1}ms....",
                        if (keepPolling) "" else "NOT ",
                        msWaitBetweenProcessingChecks.toString()
                )
            }
            try {
                // This sleep runs after every fetch, including the last, so a call always takes at
                // least one interval.
                Thread.sleep(msWaitBetweenProcessingChecks)
            } catch (e: InterruptedException) {
                // The resource keeps the data from the last fetch; the caller sees false.
                return false
            }

        } while (keepPolling)

        return true
    }

    /**
     * This image's Uri with its query parameters removed, or `null` if it has no Uri.
     */
    val imageUriWithoutParams: APIUri?
        @Throws(URISyntaxException::class)
        get() {
            // A resource without a Uri yields null instead of throwing.
            if (mUri == null) {
                return null
            }

            val imageUriString = mUri!!.uriString()

            //Begin by creating a URI and stripping off the old params.
            val imageUri = URI(imageUriString)
            // The path of a java.net.URI excludes query and fragment, e.g.
            // "/api/v2/image/abc-0?_expand=x" becomes "/api/v2/image/abc-0". An unparsable Uri
            // string throws URISyntaxException.
            val imageUriPathOnly = imageUri.path

            //Now, take the path and convert it back to an APIUri.
            return APIUri.fromString(config, imageUriPathOnly)
        }

    companion object {
        private const val API_TYPE = "image"
        /**
         * Changing this value stops instances serialized with the old value from being
         * deserialized.
         */
        private const val serialVersionUID = -5775190235100064404L

        /** Name for the FileName field.  */
        const val FILE_NAME = "FileName"

        /** Name for the Hidden field.  */
        const val HIDDEN = "Hidden"

        /** Name for the Caption field, encoded when sent as an upload header.  */
        const val CAPTION = "Caption"

        /** Name for the KeywordsArray field, joined with semicolons into the Keywords upload header.  */
        const val KEYWORDS_ARRAY = "KeywordsArray"

        /** Name for the Keywords field, encoded when sent as an upload header.  */
        const val KEYWORDS = "Keywords"

        /** Name for the Altitude field.  */
        const val ALTITUDE = "Altitude"

        /** Name for the Latitude field.  */
        const val LATITUDE = "Latitude"

        /** Name for the Longitude field.  */
        const val LONGITUDE = "Longitude"

        /** Name for the Title field, encoded when sent as an upload header.  */
        const val TITLE = "Title"

        /** Name for the Watermark field.  */
        const val WATERMARK = "Watermark"

        /**
         * Name of the field telling whether an uploaded image is still processing.
         *
         * @see [waitForProcessingAndUpdateResource]
         */
        const val PROCESSING = "Processing"

        /**
         * Passed to [setMaxWaitForProcessingSecondsPostUpload] to wait without a time limit for processing to
         * complete.
         *
         * @see [waitForProcessingAndUpdateResource]
         */
        const val WAIT_FOR_PROCESSING_TO_COMPLETE = Integer.MAX_VALUE

        private const val DEFAULT_MS_WAIT_BETWEEN_PROCESSING_CHECKS = 1000L

        /** Header name for the name of the uploaded file.  */
        private const val FILENAME_KEY = "X-Smug-FileName"

        /** Header name for an albumUri.  */
        private const val ALBUM_URI_KEY = "X-Smug-AlbumUri"

        /**
         * Header name for an imageUri.
         *
         * @see [IMAGE_URI]
         */
        private const val IMAGE_URI_KEY = "X-Smug-ImageUri"

        /** Header key for the content-MD5 checksum.  */
        private const val CONTENT_MD5_KEY = "Content-MD5"

        /** Header key for stating the content-type. This value will be provided automatically if not provided.  */
        private const val CONTENT_TYPE_KEY = "Content-Type"

        /** Header key for the content length.  */
        private const val CONTENT_LENGTH_KEY = "Content-Length"

        /** Field of the upload response that holds the Uri of the uploaded image.  */
        private const val IMAGE_URI = "ImageUri"

        /**
         * Prepended to header names to identify them as Garnolin-specific headers.
         */
        private const val HEADER_PREFIX = "X-Smug-"

        /**
         * Header name for the response type of an upload.
         */
        private const val RESPONSE_TYPE_KEY = HEADER_PREFIX + "ResponseType"

        /**
         * The POST header name for specifying the API version.
         */
        private const val VERSION_KEY = HEADER_PREFIX + "Version"

        /**
         * Fields whose values are encoded before they are sent as upload headers.
         */
        private val ENCODABLE_CONTENT_FIELDS = arrayOf(CAPTION, KEYWORDS, TITLE)

        /**
         * Changed fields that are sent to the API as upload headers, mapped to their header names.
         */
        private val HEADER_CONTENT_FIELDS = mapOf(
                ALTITUDE to HEADER_PREFIX + ALTITUDE,
                CAPTION to HEADER_PREFIX + CAPTION,
                HIDDEN to HEADER_PREFIX + HIDDEN,
                KEYWORDS to HEADER_PREFIX + KEYWORDS,
                LATITUDE to HEADER_PREFIX + LATITUDE,
                LONGITUDE to HEADER_PREFIX + LONGITUDE,
                TITLE to HEADER_PREFIX + TITLE,
                ALBUM_URI_KEY to HEADER_PREFIX + ALBUM_URI_KEY
        )
    }

    /**
     * This method adds all of the required and applicable headers to a saving image resource.
     *
     * Content-Length is set to the file size.
     * Content-Type is set to a value based on the file type.
     * The file name is set to the name of the image file.
     * Content-MD5 is set to the MD5 hash of the image file, if enabled.
     *
     * Headers already present in the given headers are not overridden, except for the version header.
     *
     * @param customHeaders The custom headers, or `null`.
     * @return The headers for the upload.
     */
    private fun getUploadDataAsHeaders(customHeaders: MutableMap<String, String>?): MutableMap<String, String> {
        val imageUploadHeaders = customHeaders ?: HashMap()

        // These are the minimum required by the API for responses
        imageUploadHeaders[VERSION_KEY] = config.version.toString()

        if (!imageUploadHeaders.containsKey(RESPONSE_TYPE_KEY)) {
            // Only a caller-supplied Content-Type drives the response type, and the first match
            // wins. "application/json" gives JSON and "text/xml" gives XML-RPC; a value containing
            // both "json" and "xml" gives JSON.
            imageUploadHeaders[RESPONSE_TYPE_KEY] = if (imageUploadHeaders.containsKey(CONTENT_TYPE_KEY)) {
                val contentType = imageUploadHeaders[CONTENT_TYPE_KEY]?.lowercase(Locale.getDefault())
                if (contentType == null) {
                    "JSON"
                } else {
                    when {
                        contentType.contains("json") -> "JSON"
                        contentType.contains("xml") -> "XML-RPC"
                        contentType.contains("php") -> "PHP"
                        contentType.contains("rest") -> "REST"
                        else -> "JSON"
                    }
                }
            } else {
                "JSON"
            }

        }

        var md5CheckSum: String?

        // if MD5Sum is provided, we simply copy that over (CONTENT_MD5_KEY takes precedence)
        val hasContentMD5 = imageUploadHeaders.containsKey(CONTENT_MD5_KEY)

        // A caller-supplied MD5Sum is copied to Content-MD5 unless Content-MD5 is already present.
        // The MD5Sum entry itself stays in the map.
        if (imageUploadHeaders.containsKey("MD5Sum") && !hasContentMD5) {
            md5CheckSum = imageUploadHeaders["MD5Sum"]
            imageUploadHeaders[CONTENT_MD5_KEY] = md5CheckSum!!

        } else if (!hasContentMD5 && calcMD5) {
            // If the file can't be read, Content-MD5 is simply left out and the upload still
            // proceeds.
            try {
                // calculate it from the file
                md5CheckSum = APIUtils.getMD5SumForFile(imageFileToUpload)
                if (md5CheckSum != null) {
                    imageUploadHeaders[CONTENT_MD5_KEY] = md5CheckSum
                }
            } catch (e: IOException) {
                // don't worry about it
            }

        }

        // A caller's Content-Type is kept; otherwise it is guessed, and left out if no guess can
        // be made.
        if (!imageUploadHeaders.containsKey(CONTENT_TYPE_KEY)) {
            val mime = uploadContentType
            if (mime != null) {
                imageUploadHeaders[CONTENT_TYPE_KEY] = mime
            }
        }

        if (!imageUploadHeaders.containsKey(CONTENT_LENGTH_KEY)) {
            val imageFile = imageFileToUpload
            // Content-Length is only set for a file that exists.
            if (imageFile != null && imageFile.exists()) {
                imageUploadHeaders[CONTENT_LENGTH_KEY] = imageFile.length().toString()
            }
        }

        val fileName = imageFileName
        if (!imageUploadHeaders.containsKey(FILENAME_KEY)
                && fileName != null
        ) {
            imageUploadHeaders[FILENAME_KEY] = APIUtils.getEncodedHeaderVal(fileName)
        }

        //This is only used as a provided parameter, if set via the constructor.
        if (albumUri != null
                && !imageUploadHeaders.containsKey(ALBUM_URI_KEY)
                && !imageUploadHeaders.containsKey(IMAGE_URI_KEY)
        ) {
            // The album header is added only when the caller named neither an album nor an image
            // Uri.
            imageUploadHeaders[ALBUM_URI_KEY] = albumUri!!.uriString()
        }

        // Changed fields are put unconditionally, so they override custom headers of the same
        // name. A field changed to null is sent as an empty string.
        val changedFields = changes()
        for (changedFieldName in HEADER_CONTENT_FIELDS.keys) {
            if (changedFields.has(changedFieldName)) {
                var changedFieldValue = if (changedFields.isNull(changedFieldName))
                    ""
                else
                    changedFields[changedFieldName].toString()

                val headerName = HEADER_CONTENT_FIELDS[changedFieldName]
                // Only Caption, Keywords and Title are encoded.
                if (ENCODABLE_CONTENT_FIELDS.contains(changedFieldName)) {
                    changedFieldValue = APIUtils.getEncodedHeaderVal(changedFieldValue)
                }
                imageUploadHeaders[headerName!!] = changedFieldValue
            }
        }

        // Keywords are special! The API expects an array semicolon delimited against a single field.
        if (changedFields.has(KEYWORDS_ARRAY)
                && !changedFields.isNull(KEYWORDS_ARRAY)
                && !changedFields.has(KEYWORDS)
        ) {
            val stringArray = getArray(KEYWORDS_ARRAY)
            if (stringArray != null && stringArray.isNotEmpty()) {
                val sb = StringBuilder()

                for (keyword in stringArray) {
                    sb.append(";").append(keyword)
                }

                val headerName = HEADER_CONTENT_FIELDS[KEYWORDS]
                // Drops the leading ";", so ["a", "b", "c"] becomes "a;b;c". An empty array adds
                // no header.
                val kwStr = sb.substring(1)
                imageUploadHeaders[headerName!!] = kwStr
            }
        }

        return imageUploadHeaders
    }

    /**
     * Determines the content type of the file to upload, first from its name, then from its content.
     *
     * @return The content type, or `null` if it couldn't be determined.
     * @see [URLConnection.guessContentTypeFromName]
     * @see [URLConnection.guessContentTypeFromStream]
     */
    private val uploadContentType: String?
        get() {
            if (imageFileToUpload != null && imageFileToUpload!!.exists()) {
                var contentType: String?

                contentType = URLConnection.guessContentTypeFromName(imageFileToUpload!!.name)

                if (contentType != null) {
                    return contentType
                }

                var fileStream: InputStream? = null
                try {
                    // guessContentTypeFromStream needs a stream that supports mark and reset,
                    // which BufferedInputStream provides.
                    fileStream = BufferedInputStream(FileInputStream(imageFileToUpload!!))
                    contentType = URLConnection.guessContentTypeFromStream(fileStream)
                    return contentType
                } catch (e: IOException) {
                    Logging.logMessage(
                            Logging.NET,
                            "ImageResource",
                            "getUploadContentType()",
                            Logging.ERROR,
                            "Couldn't read file entity to get content type",
                            e
                    )
                } finally {
                    try {
                        // A failure on close is ignored, since the content type was already
                        // decided.
                        fileStream?.close()
                    } catch (e: Exception) {
                        // ignore errors on close
                    }

                }

            }

            return null
        }

    @Throws(IOException::class)
    private fun writeObject(out: ObjectOutputStream) {
        // Only what resourceWriteObject writes is serialized, so this must stay paired with
        // readObject.
        this.resourceWriteObject(out)
    }

    @Throws(IOException::class, ClassNotFoundException::class)
    private fun readObject(`in`: ObjectInputStream) {
        this.resourceReadObject(`in`)
    }

    /**
     * Images may always be deleted.
     */
    override fun canDelete(): Boolean {
        return true
    }
}
