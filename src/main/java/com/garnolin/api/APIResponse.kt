package com.garnolin.api

import com.garnolin.api.exceptions.APIException
import java.io.IOException
import java.io.InputStream
import java.io.PushbackInputStream
import java.util.logging.Level
import java.util.zip.GZIPInputStream
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.scribe.builder.api.SmugMugApi
import org.scribe.model.Response
import org.scribe.utils.StreamUtils

/**
 * Implements an abstract class to use when wrapping API responses returned by APIRequest
 * objects.
 *
 * @param **config** [ in ] Configuration for the API instance operating the request.
 *
 * @param **api** [ in ] The SmugMugApi instance used to make the request.
 *
 * @param **response** [ in ] The scribe Response object returned from the underlying request.
 *
 * @param **isImageUploadResponse** [ in ] Indicates whether the response needs to be parsed
 *                                         differently in the case of responses to the
 *                                         Image Upload API.
 *
 **/

abstract class APIResponse @JvmOverloads constructor(
    /**
     * The Config (global settings) instance for the API instance sending the request.
     *
     * @property  config  Config instance for the request (similar to a web session.)
     *
     * @see Config
     */
    var config: Config,

    /**
     * The generic SmugMugApi implementation that processes authorization details.
     *
     * @property  api  The simple SmugMugApi instance that processes OAuth details.
     *
     * @see SmugMugApi
     **/
    var api: SmugMugApi,

    /**
     * The inner Response implementation for this wrapper.  Mimic methods where possible.
     */
    response: Response,

    isImageUploadResponse: Boolean = false
) {
    companion object {
        /**
         * status holds this value only until init copies the response code.
         */
        const val NO_RESPONSE = -1
    }

    /**
     * Indicates whether the response is for an uploaded image (indicating again it requires
     * "special" handling, as that end point does not share the semantics/structures of the
     * normal API.
     */
    var isImageUploadResponse: Boolean = isImageUploadResponse
        protected set

    // The scribe Response instance that is wrapped by this class.
    protected val mResponse: Response

    // internal cache of the response body contents to make it safe to access multiple times
    private var mBodyString: String? = null

    /**
     * The HTTP status code for the response.  (For normal API calls, a value of 200 means normal successful response.)
     */
    var status = NO_RESPONSE
        protected set

    /**
     * The HTTP response headers returned with the response.
     */
    protected val mResponseHeaders: Map<String, String>

    /**
     * The underlying HTTP method for the request that generated this response.
     */
    var mRequestMethod = APIRequest.DEFAULT_METHOD

    /**
     * Optional metadata about the API request that generated this response.
     */
    var mRequestParams: List<APIRequestParam>? = null

    /**
     * Optional metadata about the API request that generated this response.
     */
    var mRequestHeaders: Map<String, String>? = null

    /**
     * Optional metadata about the API request that generated this response.
     */
    @JvmField
    var mRequestUrl: String? = null

    /**
     * Optional metadata about the API request that generated this response.
     */
    var mRequestContentType: String? = null

    /**
     * Stores the metadata about the API request that generated this response.
     */
    fun storeRequestData(
        method: APIRequest.APIRequestMethod,
        params: List<APIRequestParam>?,
        headers: Map<String, String>?,
        url: String?,
        contentType: String?
    ) {
        // Pagination replays these values: the method, params and headers stored here shape the
        // next and previous page requests.
        mRequestMethod = method
        mRequestParams = params
        mRequestHeaders = headers
        mRequestUrl = url
        mRequestContentType = contentType
    }

    /*
     * JSON object for the response gets loaded when needed, if there is a response body.
     */

    /**
     * JSONObject instance of type "Response"
     */
    protected var mResponseJson: JSONObject? = null

    /**
     * Getter method for providing the (lazy-loaded) JSON object corresponding to type "Response".
     */
    fun getResponseJSON(): JSONObject? {
        // The cache is set only after a successful parse. A body that is not JSON, or that lacks
        // "Response", throws JSONException from here on every call. A null body returns null and
        // is not cached.
        if (mResponseJson == null) {
            val bodyString = bodyString
            if (bodyString != null) {
                mResponseJson = JSONObject(bodyString).getJSONObject("Response")
            }
        }
        return mResponseJson
    }

    /**
     * Pagination instance tracking details about the paginated response (if applicable).
     */
    protected var mPagination: Pagination? = null

    /**
     * Pagination details built from the "Pages" object of the response, if there is one.
     */
    val pagination: Pagination?
        get() {
            // JSONException is caught here but not in getResponseJSON(). An unparseable body
            // therefore yields null pagination rather than an exception.
            if (mResponseJson == null) {
                try {
                    mResponseJson = getResponseJSON()
                } catch (e: JSONException) {
                    Logging.logMessage(Logging.ROOT, "APIResponse", "getPagination()",
                            Logging.WARN,
                            "Unable to parse JSON response to retrieve pagination details.", e)
                }
            }
            if (mResponseJson?.optJSONObject("Pages") != null) {
                // A new Pagination is built on every access; nothing is cached between calls.
                return Pagination(mResponseJson!!.getJSONObject("Pages"))
            }
            return null
        }

    /**
     * The weird special JSON response from an attempted image upload, as we can't use the real response.
     */
    protected var mImageUploadResponseJson: JSONObject? = null

    /**
     * The status code (e.g., 200) of an undocumented weird JSON response from an image upload.
     */
    val imageUploadResponseCode: Int
        get() = if (isImageUploadResponse && mImageUploadResponseJson != null) {
            // getInt and getString throw JSONException if the key is missing. The -1 and null
            // fallbacks cover only non-upload responses and bodies that were not JSON.
            mImageUploadResponseJson!!.getInt("code")
        } else {
            -1
        }

    /**
     * The status message (e.g., "ok" or "fail") of an undocumented weird JSON response from an image upload.
     */
    val imageUploadResponseStatus: String?
        get() = if (isImageUploadResponse && mImageUploadResponseJson != null) {
            mImageUploadResponseJson!!.getString("stat")
        } else {
            null
        }

    /**
     * The message of an undocumented weird JSON response from an image upload.
     */
    val imageUploadResponseMessage: String?
        get() = if (isImageUploadResponse && mImageUploadResponseJson != null) {
            mImageUploadResponseJson!!.getString("message")
        } else {
            null
        }

    /**
     * The "Image" JSON object of an undocumented weird JSON response from an image upload.
     */
    // (too odd to bother with the more complex "member" API wrapper object for now)
    val imageUploadResponseImageJson: JSONObject?
        get() = if (isImageUploadResponse && mImageUploadResponseJson != null) {
            mImageUploadResponseJson!!.getJSONObject("Image")
        } else {
            null
        }

    /**
     * Getter method returns the (cached) status of whether the response reflects a success report from the API.
     */
    protected var mSuccess: Boolean? = null

    /**
     * True indicates that the response was successfully processed by the API.
     */
    // NOTE: The mapping of scribe Response API -> Response API:
    //       .body -> .bodyString
    //       .bodyStream -> .getBodyInputStream()
    fun succeeded(): Boolean {
        if (mSuccess == null) {
            val responseOK = mResponse.isSuccessful
            // for image upload API, we have to parse all responses
            // (ugly, but the best we can due, since the endpoint doesn't follow normal patterns..)
            var uploadRespErr = false
            // The body is parsed only for image uploads that already had an HTTP success status.
            // An HTTP failure is final without reading the body.
            if (isImageUploadResponse && responseOK) {
                bodyString?.let { bodyStr ->
                    try {
                        val respObj = JSONObject(bodyStr)

                        // This only fails the upload when all three hold: "method" matches
                        // "garnolin.images.upload" ignoring case, "stat" is present, and "stat" is
                        // not "ok". A body without these keys keeps the HTTP result.
                        if (respObj.has("method") &&
                            respObj.getString("method").equals("garnolin.images.upload", true) &&
                            respObj.has("stat"))
                        {
                            if (!respObj.getString("stat").equals("ok", true)) {
                                uploadRespErr = true
                            }
                        }

                        // The parsed object is kept even when the method check did not match, so
                        // the imageUpload* getters can still read it.
                        mImageUploadResponseJson = respObj
                    } catch (e: JSONException) {
                        // ad-hoc odd response isn't proper JSON
                        Logging.logMessage(Logging.ROOT, "APIResponse", "succeeded()",
                                Logging.WARN,
                                "Image upload completed but no JSON object in response " +
                                        "(cannot test for 'stat' success in response).", e)
                    }
                }
            }
            // The result is computed once and reused, because the body can only be read from the
            // stream once.
            mSuccess = (responseOK && !uploadRespErr)
        }
        return mSuccess!!
    }

    /**
     * A simple class to enumerate the fields (and encapsulate access to those fields) within the
     * "Pagination" response object type.
     */
    inner class Pagination(pagesJson: JSONObject?) {
        /**
         * A null "Pages" object becomes an empty one, so every getter returns its default.
         * totalItems then returns UNKNOWN_VALUE and isValidPagination is false.
         */
        val mPagesJson = pagesJson ?: JSONObject()

        /**
         * The value returned (e.g., "getTotalItems") when the Pagination object is not correctly initialized.
         */
        val UNKNOWN_VALUE = -9999
        private val COUNT = "Count"
        private val REQUESTED_COUNT = "RequestedCount"
        private val TOTAL = "Total"
        private val START = "Start"
        private val MISALIGNED = "Misaligned"
        private val FIRST_PAGE = "FirstPage"
        private val PREV_PAGE = "PrevPage"
        private val NEXT_PAGE = "NextPage"
        private val LAST_PAGE = "LastPage"

        /**
         * True indicates that this pagination was instantiated with real values.
         */
        // to check if it's a valid pagination,
        val isValidPagination: Boolean
            get() = totalItems != UNKNOWN_VALUE

        /**
         * The number of "items" associated with the response.  For a paginated response, this is the number of items in the current page.
         */
        val count: Int
            get() = mPagesJson.optInt(COUNT, 0)

        /**
         * The value used for specifying the pagination "count" parameter for the associated API request.
         */
        val requestedCount: Int
            get() = mPagesJson.optInt(REQUESTED_COUNT, UNKNOWN_VALUE)

        /**
         * The total number of items available through the paginated request sequence.
         */
        val totalItems: Int
            get() = mPagesJson.optInt(TOTAL, UNKNOWN_VALUE)

        /**
         * The zero-based index from which the requested page of results is generated.
         */
        val startIndex: Int
            get() = mPagesJson.optInt(START, UNKNOWN_VALUE)

        /**
         * True indicates that the current page is not the "canonical" version of the first page for the request.
         */
        val isMisaligned: Boolean
            get() = mPagesJson.optBoolean(MISALIGNED, false)

        /**
         *  The API URI to retrieve the first page for this request.
         */
        val firstPageUri: APIUri?
            get() = getUriOrNull(FIRST_PAGE)

        /**
         * True if the response includes a previous page.
         */
        fun hasPrevPage(): Boolean {
            return mPagesJson.optString(PREV_PAGE, null) != null
        }

        /**
         * The API URI to retrieve the previous page for the paginated request.
         */
        val prevPageUri: APIUri?
            get() = getUriOrNull(PREV_PAGE)

        /**
         * True indicates the response contains a pointer to a "next" page of results.
         */
        fun hasNextPage(): Boolean {
            return mPagesJson.optString(NEXT_PAGE, null) != null
        }

        /**
         * The API URI to retrieve the next page for the paginated request.
         */
        val nextPageUri: APIUri?
            get() = getUriOrNull(NEXT_PAGE)

        /**
         * The API URI to retrieve the last page for this request.
         */
        val lastPageUri: APIUri?
            get() = getUriOrNull(LAST_PAGE)

        // builds an APIUri for the entry string
        private fun getUriOrNull(lookupString: String): APIUri? {
            // optString with a null fallback returns null for a missing key, so no APIUri is
            // built.
            val uriString = mPagesJson.optString(lookupString, null)
            return uriString?.let {
                APIUri.fromString(config, it)
            }
        }

        /**
         * Method to retrieve an APIResponse for the next page of paginated results.
         */
        @Throws(APIException::class)
        fun getNextPage(): APIResponse? {
            return getPaginatedPageWithUri(nextPageUri)
        }

        /**
         * Method to retrieve an APIResponse for the previous page of paginated results.
         */
        @Throws(APIException::class)
        fun getPreviousPage(): APIResponse? {
            return getPaginatedPageWithUri(prevPageUri)
        }

        @Throws(APIException::class)
        private fun getPaginatedPageWithUri(otherPageUri: APIUri?): APIResponse? {
            // No prev or next link means there is no request; null is returned rather than an
            // exception.
            if (otherPageUri == null) {
                return null
            }

            // The params are copied so that removing count and start does not change the list
            // stored on this response.
            val morePagesParams: MutableList<APIRequestParam> = when (mRequestParams) {
                null -> ArrayList()
                else -> mRequestParams!!.toMutableList()
            }

            // and if the user included any old pagination parameters, remove those
            if (morePagesParams.isNotEmpty()) {
                // The old count and start params are dropped so they do not travel alongside the
                // page URI.
                APIRequestParam.removeNamedParamFromParamList(morePagesParams, "count")
                APIRequestParam.removeNamedParamFromParamList(morePagesParams, "start")
            }

            // The headers are copied so the original request's map is left untouched.
            val morePagesHeaders = HashMap(mRequestHeaders ?: HashMap<String, String>())
            // drop any "Authorization" header carried over from the original request
            if (morePagesHeaders["Authorization"] != null) {
                morePagesHeaders.remove("Authorization")
            }

            // The new request reuses the original HTTP method, so the page is fetched the same way
            // as the first response.
            val morePagesRequest = APIRequest.BuilderWithUri(otherPageUri.uriString())
                .setConfig(config)
                .setMethod(mRequestMethod)
                .addParameters(morePagesParams)
                .addHeaders(morePagesHeaders)
                .build()

            return morePagesRequest.execute()
        }

    }

    /**
     * The order here matters. mResponse must be set before succeeded() runs, because succeeded()
     * reads it and, for image uploads, reads the body too. The fields succeeded() writes
     * (mSuccess, mBodyString, mImageUploadResponseJson) are declared above this block, so their
     * initializers run first. If they were moved below it, they would be reset to null after this
     * block ran.
     */
    init {
        mResponse = response
        status = response.code
        // init 'succeeded()' once
        mSuccess = succeeded()

        // init the map of response headers
        mResponseHeaders = response.headers
    }

    /**
     * The requested resource name.
     * */
    val responseLocator: Any?
        get() {
            var anyObj: Any? = null
            getResponseJSON()?.let { json ->
                val locatorName = json.getString("Locator")
                val locatorTypeString = json.getString("LocatorType")
                if (locatorName != null && locatorTypeString != null) {
                    // The type is matched case-insensitively. "object" gives a JSONObject, "list"
                    // or "objects" gives a JSONArray, and any other type gives null.
                    when (locatorTypeString.lowercase()) {
                        "object" -> anyObj = json.getJSONObject(locatorName)
                        "list", "objects" -> anyObj = json.getJSONArray(locatorName)
                    }
                }
            }
            return anyObj
        }

    /**
     * A simple JSONObject extracted from either the single or first-index array object returned with the response.
     */
    private val firstLocatorObject: JSONObject?
        @Throws(IndexOutOfBoundsException::class)
        get() = getLocatorObjectAt(0)

    /**
     * A simple JSONObject extracted from the indexed object returned via the items array of the paginated response.
     */
    // (if not paginated, zero is "the only one", indexing is equivalent)
    @Throws(IndexOutOfBoundsException::class)
    private fun getLocatorObjectAt(index: Int): JSONObject? {
        var locObj: JSONObject? = null
        val resp = responseLocator
        when {
            resp == null -> {}
            // Index 0 is the only valid index into a single-object response. For example, index 1
            // throws IndexOutOfBoundsException.
            resp is JSONObject -> when (index) {
                // a single object response only allows index 0
                0 -> locObj = resp
                else -> throw IndexOutOfBoundsException(
                    "Response returned single object- cannot reference object at index $index")
            }
            resp is JSONArray -> {
                // An empty array throws even for index 0, so firstLocatorObject throws on an empty
                // list response.
                if (index >= resp.length()) {
                    throw IndexOutOfBoundsException(
                        ("Requested index (" + index + ") exceeds length of response array: "
                                + resp.length())
                    )
                }
                locObj = resp.getJSONObject(index)
            }
        }
        return locObj
    }

    /**
     *  Returns a String list of resource URI names found in the extracted JSONObject.
     */
    // convenience expansion of the above
    fun getUriNames(): List<String>? {
        var urlNames: List<String>? = null
        try {
            // Only JSONException is caught here. The IndexOutOfBoundsException from an empty array
            // response reaches the caller.
            urlNames = getUriNames(firstLocatorObject)
        } catch (e: JSONException) {
            Logging.logMessage(Logging.ROOT, "APIResponse", "getUriNames()",
                    Logging.ERROR, "Invalid JSON while reading Uri names from Response.", e)
        }
        return urlNames
    }

    /**
     * Gets URI names from a specified JSONObject.
     */
    fun getUriNames(locatorObject: JSONObject?): List<String>? {
        if (locatorObject == null) {
            return null
        }
        try {
            // HINT: Depending on the return type, may or may not have the "Uris"
            // field available for extracting further metadata...
            locatorObject.getJSONObject("Uris")?.let { uris ->
                val uriList: MutableList<String> = ArrayList()
                // Names come out in the JSONObject's key iteration order.
                val uriKeys = uris.keys()
                while (uriKeys != null && uriKeys.hasNext()) {
                    uriList.add("" + uriKeys.next())
                }
                // A missing "Uris" makes getJSONObject throw; that is logged below and null is
                // returned.
                return uriList
            }
        } catch (e: JSONException) {
            Logging.logMessage(Logging.ROOT, "APIResponse", "getUriNames()",
                    Logging.ERROR, "Invalid JSON while reading Uri names from Response.", e)
        }
        return null
    }

    fun getHeaderValue(headerName: String): String? {
        // The lookup uses the exact key as stored in the map, with no case folding here.
        return mResponseHeaders[headerName]
    }

    @JvmOverloads
    fun dumpResponseHeadersToLog(loggingLevel: Level = Logging.TRACE) {
        Logging.logMessage(Logging.NET, "APIResponse", "",
                loggingLevel, "Response Headers:")
        for (entry in mResponseHeaders.keys) {
            Logging.logMessage(Logging.NET, "APIResponse", "",
                    loggingLevel, "   {0}: {1}", entry, mResponseHeaders[entry])
        }
    }

    /**
     * Gets an API Uri for a specified URI name.
     */
    fun getUriByName(name: String?): APIUri? {
        var uri: APIUri? = null
        try {
            uri = getUriByName(firstLocatorObject, name)
        } catch (e: JSONException) {
            Logging.logMessage(Logging.ROOT, "APIResponse", "getUriByName()",
                    Logging.ERROR, "Invalid JSON while reading Uri names from Response.", e)
        }
        return uri
    }

    /**
     * Gets an API Uri for a specified URI name within a specified JSONObject.
     */
    fun getUriByName(locatorObj: JSONObject?, name: String?): APIUri? {
        // A null name is rejected before any lookup, even when locatorObj is null.
        if (name == null) {
            throw IllegalArgumentException("name for getUriByName cannot be null")
        }
        var uriString: String? = null
        try {
            // null gets passed if not an object
            locatorObj?.getJSONObject("Uris")?.let { urisObj ->
                val uriObj = urisObj.optJSONObject(name)
                // An entry may be an object with a "Uri" field or a plain string. For example,
                // both {"Foo":{"Uri":"/a"}} and {"Foo":"/a"} yield "/a".
                uriString = uriObj?.getString("Uri") ?: urisObj.optString(name, null)
            }
        } catch (e: JSONException) {
            Logging.logMessage(Logging.ROOT, "APIResponse", "getUriByName()",
                    Logging.ERROR, "Invalid JSON while reading Uri names from Response.", e)
        }
        // The value is treated as a URL relative to the config and api of this response.
        return uriString?.let { uriStr ->
            APIUri.Builder(config, api).setRelativeUrl(uriStr).build()
        }
    }

    /**
     * The contents of the Request body, as a String.
     *
     */
    val bodyString: String?
        get() {
        // Only a non-null body is cached. After a failed read it stays null, so the next call
        // tries the stream again.
        if (mBodyString != null) {
            return mBodyString
        }
        try {
            mBodyString = StreamUtils.getStreamContents(bodyInputStream)
        } catch (e: IllegalStateException) {
            // no readable body; close the response stream
            try {
                // The stream is closed when no readable body is available; the method then returns
                // null.
                if (mResponse.stream != null) {
                    mResponse.stream.close()
                }
            } catch (closeErr: IOException) {
                Logging.logMessage(Logging.NET, "APIResponse", "getBodyString()",
                        Logging.WARN, "Unable to close Response stream!", closeErr)
            }
        }
        return mBodyString
    }

    /**
     * Each call wraps mResponse.stream again and does not rewind it. Once the body has been read,
     * a second call sees a consumed stream, which is why getBodyString() caches its result.
     */
    val bodyInputStream: InputStream?
        get() {
        val responseStream = mResponse.stream
        var inStream: InputStream? = responseStream
        // Error responses may be GZipped: peek at the first two bytes for the GZip magic
        // number and decode if found.
        if (!mResponse.isSuccessful) {
            Logging.logMessage(Logging.NET, "APIResponse", "getBodyInputStream",
                    Logging.VERBOSE, "Error status on response, checking if error response is GZipped...")
            // Two bytes of pushback let the header be peeked and put back, so the caller still
            // reads the body from its first byte.
            val buff = PushbackInputStream(responseStream, 2)
            try {
                val header = ByteArray(2)
                val readCount = buff.read(header)
                // readCount is -1 on an empty stream, so nothing is unread; a single byte read is
                // pushed back alone and is not treated as GZip.
                if (readCount > 0) {
                    buff.unread(header, 0, readCount)
                }
                // GZip is only checked for unsuccessful responses; a successful response's raw
                // stream is returned unchanged.
                val gis = if (readCount == 2 && header[0] == (0x1f).toByte() && header[1] == (0x8b).toByte())
                {
                    Logging.logMessage(Logging.NET, "APIResponse", "getBodyInputStream",
                            Logging.VERBOSE, "Response stream GZipped, decoding.")
                    GZIPInputStream(buff)
                } else {
                    Logging.logMessage(Logging.NET, "APIResponse", "getBodyInputStream",
                            Logging.VERBOSE, "Response stream NOT GZipped, passing along wrapped original stream.")
                    buff
                }
                inStream = gis
            } catch (e: IOException) {
                Logging.logMessage(Logging.NET, "APIResponse", "getBodyInputStream", Logging.WARN,
                        "Problem occurred handling response stream! ", e)
                // On a read failure the pushback wrapper is returned, so any bytes already unread
                // into it are still delivered.
                inStream = buff
            }
        }
        return inStream
    }
}
