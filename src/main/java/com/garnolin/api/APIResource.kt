/*
 * Keeps one API object on the client as two JSON layers, the data last received and the pending
 * changes that every read checks first, plus values kept only on the device.
 * Factory.newResourceOfType calls setPOSTUri, so the first save POSTs to a creation address; after
 * that, saves PATCH the resource's own Uri. A save sends only the changes, and updatePostSave then
 * folds the answer, or the changes, into the data and empties the change layer. Field rules from
 * the last answer decide which set calls are accepted, and subclasses serialize the transient base
 * state through resourceWriteObject and resourceReadObject.
 */
package com.garnolin.api

import com.garnolin.api.exceptions.APIException
import com.garnolin.api.resource.ImageResource
import com.garnolin.api.resource.Resource
import com.garnolin.api.util.ResourceFieldValidator
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable
import org.json.JSONArray
import org.json.JSONObject

/**
 * The base of the client-side API objects: the data the API sent ([dataJson]), the fields changed
 * since ([changes]), values kept only on the device ([getLocal]), and saving those changes.
 *
 * All of it is written by [resourceWriteObject]; the config is not serialized, so set it again
 * with [setConfig] after reading a resource back.
 */
abstract class APIResource : Resource, Serializable {

    /** The config requests for this resource are made with. */
    @Transient
    lateinit var config: Config

    /** The address of this resource, once it has one. */
    @Transient
    protected var mUri: APIUri? = null

    /** The fields changed since the resource was loaded or saved. */
    @Transient
    protected var mUpdatedDataJson: JSONObject = JSONObject()

    /** The resource's data as the API last sent it. */
    @Transient
    var dataJson: JSONObject? = null

    /**
     * Where a save sends the resource while isNew is true; only setPOSTUri sets it, and it is null
     * when the resource's type has no creation address, which makes that save throw.
     */
    @Transient
    private var mPostUri: APIUri? = null

    /**
     * Values kept only on the device; get falls back to them only when neither the changes nor the
     * data hold the key. They are serialized with the resource, unlike the validator and config.
     */
    @Transient
    private var mLocals: HashMap<String, String?> = HashMap()

    @Transient
    private var mLastSaveException: APIException? = null

    /**
     * Field rules from the last answer read; null accepts every set. It is not serialized, so a
     * resource read back accepts every set until it reads an answer again.
     */
    @Transient
    private var mValidator: ResourceFieldValidator? = null

    /**
     * True from setPOSTUri until a successful save; it picks POST to mPostUri over PATCH to mUri.
     */
    @Transient
    override var isNew: Boolean = false

    override val uri: APIUri?
        get() = mUri

    constructor(config: Config) {
        this.config = config
    }

    /** A resource read from the object an API answer carries. */
    constructor(config: Config, response: APIResponse?) : this(config) {
        initFromResponse(response)
    }

    /** A resource read from its JSON object. */
    constructor(config: Config, dataJson: JSONObject?) : this(config) {
        initFromJson(dataJson)
    }

    /** A resource loaded through the given request (GET). */
    @Throws(APIException::class)
    constructor(
        config: Config,
        requestBuilder: APIRequest.Builder,
        customHeaders: Map<String, String>?,
        customParams: List<APIRequestParam>?
    ) : this(config) {
        requestBuilder.addHeaders(customHeaders).addParameters(getParameterList(customParams))
        initFromResponse(responseForRequestBuilder(requestBuilder))
    }

    override fun getLocatorName(): String = resourceType?.getLocatorName() ?: ""

    override fun get(key: String): String? {
        // A key in neither layer falls back to the locals; a key present with JSON null, such as
        // one cleared by set(key, null), gives null without reaching them.
        val value = valueOf(key) ?: return mLocals[key]
        return if (value == JSONObject.NULL) null else value.toString()
    }

    override fun getDecimal(key: String): Double? {
        return when (val value = valueOf(key)) {
            is Number -> value.toDouble()
            is String -> value.toDoubleOrNull()
            else -> null
        }
    }

    /** The field as true/false, or [default] if unset or neither. */
    fun getBoolean(key: String, default: Boolean?): Boolean? {
        // Only a JSON boolean or the exact texts "true" and "false" count; "TRUE", 1 or JSON null
        // give default.
        return when (val value = valueOf(key)) {
            is Boolean -> value
            "true", "false" -> value == "true"
            else -> default
        }
    }

    /** The field as an array of text, or null if it is not an array. */
    fun getArray(key: String): Array<String>? {
        val array = valueOf(key) as? JSONArray ?: return null
        return Array(array.length()) { array.optString(it) }
    }

    override fun set(key: String, value: String?) {
        // The check is skipped when there is no validator, since null != false, and a rejected
        // value leaves the changes untouched.
        if (mValidator?.checkParamValue(this, key, value) != false) {
            // JSON null is stored instead of null because org.json's put with null removes the
            // key; storing it keeps the cleared field as a change, so the save sends it.
            mUpdatedDataJson.put(key, value ?: JSONObject.NULL)
        }
    }

    override fun setBoolean(key: String, value: Boolean?) {
        if (mValidator?.checkParamValue(this, key, value) != false) {
            mUpdatedDataJson.put(key, value ?: JSONObject.NULL)
        }
    }

    override fun setInt(key: String, value: Int?) {
        if (mValidator?.checkParamValue(this, key, value?.toLong()) != false) {
            mUpdatedDataJson.put(key, value ?: JSONObject.NULL)
        }
    }

    /** The fields changed since the resource was loaded or saved. */
    fun changes(): JSONObject = mUpdatedDataJson

    /** A value kept on the device only, never sent to the API. */
    fun getLocal(key: String): String? = mLocals[key]

    fun setLocal(key: String, value: String?) {
        mLocals[key] = value
    }

    fun setLocalInt(key: String, value: Int?) {
        mLocals[key] = value?.toString()
    }

    fun hasSaveException(): Boolean = mLastSaveException != null

    /** Why the last save failed, or null if it did not. */
    fun getLastSaveException(): APIException? = mLastSaveException

    protected fun clearLastSaveException() {
        mLastSaveException = null
    }

    /** The params every request for this resource carries. */
    open fun getDefaultParameters(): List<APIRequestParam> = listOf(APIRequestParam.ACCEPT_JSON)

    /** The default params followed by the given ones. */
    protected fun getParameterList(customParams: List<APIRequestParam>?): List<APIRequestParam> {
        return getDefaultParameters() + (customParams ?: emptyList())
    }

    /**
     * Makes this a new resource, created by its first save at the address the params name:
     * uploads for images; "_userNickName" and "_folderPath" ("/" or a folder's UrlPath) give the
     * folder an album or folder is created in. Other params go in the address's query.
     */
    protected open fun setPOSTUri(config: Config, params: Map<String, String>?) {
        // Set before anything else, so even when no address is found the next save takes the POST
        // path and throws for want of mPostUri.
        isNew = true
        // The two folder keys shape the path and never reach the query; every other param becomes
        // one query pair, and the pairs are joined by '&'.
        val query = params.orEmpty().filterKeys { it != NICKNAME_KEY && it != FOLDER_PATH_KEY }
            .map { APIRequestParam(it.key, it.value).toQueryString() }.joinToString("&")
        val nickName = params?.get(NICKNAME_KEY)
        // Images go to the upload address, and an album or folder goes under its user's folder.
        // For example, nickname "ann" with folder path "/Travel/" gives the key "ann/Travel" and
        // the path /api/v2/folder/user/ann/Travel!albums, while folder path "/" gives
        // /api/v2/folder/user/ann!albums. Any other type, or no nickname, leaves no address.
        val address = when {
            resourceType == Resource.Type.Image -> config.uploadUrl
            nickName != null && (resourceType == Resource.Type.Album || resourceType == Resource.Type.Folder) ->
                APIUri.Builder(config).setTypeWithKeyAndAction(
                    "folder/user", nickName + params?.get(FOLDER_PATH_KEY).orEmpty().trimEnd('/'),
                    if (resourceType == Resource.Type.Album) "albums" else "folders"
                ).build().uriString()
            else -> null
        }
        mPostUri = address?.let { APIUri.fromString(config, if (query.isEmpty()) it else "$it?$query") }
    }

    @Throws(APIException::class)
    override fun save(customHeaders: Map<String, String>?, customParams: List<APIRequestParam>?): Boolean {
        // A new resource saves to its creation address with POST and a loaded one to its own Uri
        // with PATCH; a missing address throws before any request is made.
        val target = (if (isNew) mPostUri else mUri)
            ?: throw APIException("No address to save this ${getLocatorName()} to")
        val method = if (isNew) APIRequest.APIRequestMethod.POST else APIRequest.APIRequestMethod.PATCH
        return save(target, method, customHeaders, customParams)
    }

    /** Sends the changes to the given address with the given method. */
    open fun save(
        uri: APIUri,
        method: APIRequest.APIRequestMethod,
        customHeaders: Map<String, String>?,
        customParams: List<APIRequestParam>?
    ): Boolean {
        clearLastSaveException()
        val builder = APIRequest.BuilderWithUri(uri).setConfig(config).setMethod(method)
            .addParameters(getParameterList(customParams))
            .addHeaders(customHeaders)
        val changes = changes()
        // A custom Content-Type that mentions json sends the changes as one JSON payload;
        // otherwise each change becomes a request param, and a cleared field is sent as empty
        // text.
        if (customHeaders?.get("Content-Type")?.contains("json") == true) {
            builder.setPayload(changes)
        } else {
            builder.addParameters(changes.keys().asSequence().map {
                APIRequestParam(it, if (changes.isNull(it)) "" else changes.get(it).toString())
            }.toList())
        }
        // A thrown APIException is recorded rather than passed on, so callers get false for either
        // kind of failure and read the reason from getLastSaveException.
        return try {
            saveInternal(builder)
        } catch (e: APIException) {
            handleFailOnSave(null, e)
            false
        }
    }

    /** Sends the save request; on success the answer updates this resource. */
    @Throws(APIException::class)
    protected fun saveInternal(requestBuilder: APIRequest.Builder): Boolean {
        val response = requestBuilder.build().execute()
        // An unsuccessful status records the failure and returns false instead of throwing; only
        // exceptions from building or executing the request leave this method.
        if (!response.succeeded()) {
            handleFailOnSave(response, APIException("Saving ${getLocatorName()} failed: HTTP ${response.status}", response))
            return false
        }
        return updatePostSave(response)
    }

    /** Keeps why a save failed, for [getLastSaveException]. */
    protected fun handleFailOnSave(response: APIResponse?, e: Exception) {
        mLastSaveException = e as? APIException ?: APIException(e.message, e)
        Logging.logMessage(Logging.ROOT, "APIResource", "handleFailOnSave()", Logging.WARN,
            "Save failed" + (response?.let { " (HTTP ${it.status})" } ?: ""), e)
    }

    /**
     * Takes the saved resource from the answer, or keeps the changes as saved data if the answer
     * carries none: the resource is no longer new and has no changes.
     */
    open fun updatePostSave(response: APIResponse): Boolean {
        // An object in the answer replaces data, Uri and field rules all at once. Without one, the
        // pending changes are merged into the held data in place, with cleared fields stored as
        // JSON null.
        if (response.responseLocator is JSONObject) {
            initFromResponse(response)
        } else {
            val data = dataJson ?: JSONObject()
            mUpdatedDataJson.keys().forEach { data.put(it, mUpdatedDataJson.get(it)) }
            dataJson = data
            mUpdatedDataJson = JSONObject()
        }
        // After a POST whose answer carries no "Uri", mUri stays null, so the next save has no
        // address and throws.
        isNew = false
        return true
    }

    /** True if the API lets this resource be deleted. */
    open fun canDelete(): Boolean = false

    /** Sends the request (as this resource's config) and returns its successful answer. */
    @Throws(APIException::class)
    protected fun responseForRequestBuilder(requestBuilder: APIRequest.Builder): APIResponse {
        val response = requestBuilder.setConfig(config).build().execute()
        if (!response.succeeded()) {
            throw APIException("Loading ${getLocatorName()} failed: HTTP ${response.status}", response)
        }
        return response
    }

    /** Reads this resource from the object the answer carries, and its field rules if sent. */
    protected fun initFromResponse(response: APIResponse?) {
        // A null response, or one carrying no object, leaves the data null but keeps any earlier
        // Uri, and pending changes are dropped either way.
        initFromJson(response?.responseLocator as? JSONObject)
        // The validator is replaced on every read. An answer without an options object, or one
        // whose options the validator rejects with IllegalArgumentException, leaves no validator,
        // so every set is accepted.
        mValidator = response?.getResponseJSON()?.optJSONObject(ResourceFieldValidator.OPTIONS)?.let {
            try {
                ResourceFieldValidator(it)
            } catch (e: IllegalArgumentException) {
                null
            }
        }
    }

    private fun initFromJson(json: JSONObject?) {
        dataJson = json
        // optString gives empty text for a missing "Uri", and empty text leaves mUri as it was
        // instead of clearing it.
        json?.optString("Uri")?.takeIf { it.isNotEmpty() }?.let { mUri = APIUri.fromString(config, it) }
        mUpdatedDataJson = JSONObject()
    }

    private fun valueOf(key: String): Any? =
        if (mUpdatedDataJson.has(key)) mUpdatedDataJson.opt(key) else dataJson?.opt(key)

    @Throws(IOException::class)
    protected fun resourceWriteObject(out: ObjectOutputStream) {
        // The write order must match resourceReadObject; the data layers go as JSON text, and the
        // config, validator and last save exception are not written.
        out.writeObject(mUri)
        out.writeObject(mPostUri)
        out.writeObject(dataJson?.toString())
        out.writeObject(mUpdatedDataJson.toString())
        out.writeObject(mLocals)
        out.writeBoolean(isNew)
    }

    @Suppress("UNCHECKED_CAST")
    @Throws(IOException::class, ClassNotFoundException::class)
    protected fun resourceReadObject(input: ObjectInputStream) {
        // Reads in the order resourceWriteObject wrote; config stays unset, so reading it before
        // setConfig throws UninitializedPropertyAccessException.
        mUri = input.readObject() as APIUri?
        mPostUri = input.readObject() as APIUri?
        dataJson = (input.readObject() as String?)?.let { JSONObject(it) }
        mUpdatedDataJson = JSONObject(input.readObject() as String)
        mLocals = input.readObject() as HashMap<String, String?>
        isNew = input.readBoolean()
    }

    /** Makes resources of the class their Locator names. */
    object Factory {
        /** A new, unsaved resource; see [setPOSTUri] for the userData it takes. */
        @JvmStatic
        fun newResourceOfType(locator: String, config: Config, userData: Map<String, String>?): Resource {
            // The resource is built with no data; setPOSTUri then marks it new and picks its
            // creation address from userData.
            val resource = ofType(locator, config, null)
            resource.setPOSTUri(config, userData)
            return resource
        }

        /** The resource an answer carries, or null if it carries none. */
        @JvmStatic
        fun resourceFromResponse(response: APIResponse): Resource? {
            // optString gives empty text, not null, for a missing Locator, so only an answer
            // without JSON returns here; an answer whose locator is not an object returns null on
            // the next line.
            val locator = response.getResponseJSON()?.optString("Locator") ?: return null
            if (response.responseLocator !is JSONObject) return null
            return ofType(locator, response.config, null).also { it.initFromResponse(response) }
        }

        /** The resources of one Locator held in a JSON array. */
        @JvmStatic
        fun resourcesFromJsonArray(config: Config, jsonArray: JSONArray, locator: String): Array<Resource> {
            return Array(jsonArray.length()) { ofType(locator, config, jsonArray.getJSONObject(it)) }
        }

        private fun ofType(locator: String, config: Config, json: JSONObject?): APIResource {
            // Only the Image locator has a class of its own; every other name, known or not,
            // becomes a GenericResource.
            return if (locator == Resource.Type.Image.getLocatorName()) ImageResource(config, json)
            else GenericResource(config, locator, json)
        }
    }

    object Utils {
        /** The resource, or IllegalArgumentException with the message if it is null. */
        @JvmStatic
        fun failOnNullResource(resource: Resource?, message: String): Resource {
            return resource ?: throw IllegalArgumentException(message)
        }
    }

    companion object {
        private const val serialVersionUID = 1L
        private const val NICKNAME_KEY = "_userNickName"
        private const val FOLDER_PATH_KEY = "_folderPath"
    }
}

/**
 * A resource of any Locator with no class of its own.
 */
internal class GenericResource(config: Config, private val mLocatorName: String, dataJson: JSONObject?) :
    APIResource(config, dataJson) {

    override val resourceType: Resource.Type? =
        Resource.Type.values().firstOrNull { it.getLocatorName() == mLocatorName }

    override fun getLocatorName(): String = mLocatorName

    @Throws(IOException::class)
    private fun writeObject(out: ObjectOutputStream) {
        // Writes only this class's fields, the locator name among them. Every base field is
        // transient, so the base state goes through resourceWriteObject right after.
        out.defaultWriteObject()
        resourceWriteObject(out)
    }

    @Throws(IOException::class, ClassNotFoundException::class)
    private fun readObject(input: ObjectInputStream) {
        input.defaultReadObject()
        resourceReadObject(input)
    }

    companion object {
        private const val serialVersionUID = 1L
    }
}
