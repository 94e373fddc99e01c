/*
 * Builds API request parameters on top of the Scribe Parameter type, canonicalizing known names
 * and passing names and values through APIUtils validation on construction. The public
 * constructors normalize the name via NORMALIZED_PARAMETER_NAME_MAP and then delegate to the
 * private constructor, which rejects nulls and flags control parameters. The encoded forms from
 * toQueryString and asUrlEncodedPair are built lazily and cached per instance. Companion helpers
 * join value lists into one comma-separated string and find or remove parameters in a list by
 * name.
 */
package com.garnolin.api

import com.garnolin.api.util.APIUtils
import org.scribe.model.Parameter
import org.scribe.utils.OAuthEncoder
import java.util.Locale
import java.util.regex.Pattern

/**
 * Same as parent org.scribe.model.Parameter except it validates that param names are valid query Strings
 *
 */
class APIRequestParam : Parameter {
    /**
     * Set only at construction: true when the normalized name starts with "_" or equals "APIKey".
     */
    var isControlParam = false

    private var name: String?

    val value: String?

    /**
     * @return the name as it was passed in, without any encoding applied.
     */
    var nameNoEncoding: String? = null
        private set

    private var mValOrig: String? = null

    /**
     * Cache for toQueryString, filled on first call and never cleared, so a later setName does not
     * change that string.
     */
    private var mAsValidQueryString: String? = null

    /**
     * Cache for asUrlEncodedPair, filled on first call and never cleared.
     */
    private var mAsQuotedQueryString: String? = null

    /**
     * Only stored and returned here, through setAlwaysQueryParam and alwaysQueryParam.
     */
    private var mForceAsQueryParam = false

    /**
     * Receives already normalized and validated arguments; the trailing Boolean is not read. Null
     * for either argument throws IllegalArgumentException, so callers must pass an empty string
     * for a flag-style parameter.
     */
    private constructor(
        normalizedParamName: String?,
        validQueryParamArgPartArgValue: String?, internalPrecviousValidation: Boolean
    ) : super(normalizedParamName, validQueryParamArgPartArgValue) {

        if (normalizedParamName == null) {
            throw IllegalArgumentException("APIRequestParam can't have null parameter name")
        }

        if (validQueryParamArgPartArgValue == null) {
            throw IllegalArgumentException("APIRequestParam can't have null parameter value-- use empty string instead")
        }

        name = normalizedParamName
        value = validQueryParamArgPartArgValue


        if (normalizedParamName.startsWith("_") || normalizedParamName == Companion.API_KEY_PARAM_NAME) {
            isControlParam = true
        }
    }

    /**
     * Normalizes the name's casing, for example "COUNT" becomes "count". The value is validated
     * with a flag that is true only for underscore-prefixed names. The unencoded name and value
     * are kept for nameNoEncoding and valueNoEncoding.
     */
    constructor(paramName: String?, paramValue: String?) : this(
            APIUtils.validQueryParamArgPart(
                    Companion.normalizedParamName(paramName),
                    false),
            APIUtils.validQueryParamArgPartAscii(
                    paramValue,
                    Companion.isControlParamName(paramName)), true) {

        nameNoEncoding = paramName
        mValOrig = paramValue

    }

    /**
     * The value is the consolidated list built from the map's keys and their nested parameters.
     * mValOrig stays null, so valueNoEncoding throws for parameters built this way.
     */
    constructor(
            paramName: String?,
            valuesWithQueryStrings: Map<String, List<APIRequestParam>>?) : this(APIUtils.validQueryParamArgPart(Companion.normalizedParamName(paramName),
                    false), APIUtils.validQueryParamArgPartAscii(consolidatedValueList(valuesWithQueryStrings), true), true) {
        nameNoEncoding = paramName
        mValOrig = null
    }

    fun getName(): String? {
        return name
    }

    fun setName(paramName: String?) {
        name = paramName
    }

    fun setAlwaysQueryParam(forceAsQueryParam: Boolean) {
        mForceAsQueryParam = forceAsQueryParam
    }

    fun alwaysQueryParam(): Boolean {
        return mForceAsQueryParam
    }

    /**
     * Returns the value passed to the two-String constructor. It throws IllegalArgumentException
     * when that value is absent, as for map-built parameters.
     */
    val valueNoEncoding: String
        get() {
            val retval = mValOrig
            if (null == retval) {
                throw IllegalArgumentException("Parameter value of this type cannot be returned unencoded.")
            }
            return retval
        }

    /**
     * In general, returns the equivalent of value, except in the case of sensitive parameter values we replace their
     * String-ness with '*' characters so they don't show up in logs.
     *
     * @return &ast;&ast;&ast;&ast;&ast;&ast;&ast;&ast;&ast;&ast;
     */
    val loggableValue: String?
        get() {
           return if (isPasswordParam()) {
               // The "." regex matches each character, so the mask keeps the value's length:
               // "secret" becomes "******".
               value!!.replace(".".toRegex(), "*")
           } else {
               value
           }
        }

    /**
     * Introspects the name and returns `true` if the name matches the name typically
     * associated with password values.
     *
     * @return `true` if the name matches `password`, `false` otherwise.
     */
    private fun isPasswordParam(): Boolean {

        val paramName = name
        if (paramName != null) {
            var lowerName = paramName.lowercase(Locale.getDefault())
            // Compared case-insensitively, so "Password" and "PASSWORD" also count as password
            // parameters.
            return lowerName.equals("password")
        }
        return false
    }

    fun toQueryString(): String {
        if (null == mAsValidQueryString) {
            // Joins the stored name and value as they are, with no further encoding.
            mAsValidQueryString = "$name=$value"
        }
        return mAsValidQueryString as String
    }

    override fun asUrlEncodedPair(): String {
        if (null == mAsQuotedQueryString) {
            // Each literal "+" becomes "%2B" before decoding, so decode does not turn it into a
            // space. Re-encoding then restores it, for example "a+b" to "a%2Bb" to "a+b" to
            // "a%2Bb".
            mAsQuotedQueryString = OAuthEncoder.encode(name) + "=" + OAuthEncoder.encode(OAuthEncoder.decode(value!!.replace(Companion.plusPattern.toRegex(), "%2B")))
            // Logged only when the pair is first built; for password parameters the log gets the
            // masked value instead of the encoded one.
            Logging.logMessage(Logging.NET, "APIRequestParam", "asUrlEncodedPair()", Logging.VERBOSE,
                    "created quotedQueryStringPair {0}", if (isPasswordParam()) OAuthEncoder.encode(name) + "=" + loggableValue else mAsQuotedQueryString)
        }
        return mAsQuotedQueryString as String
    }

    override fun toString(): String {
        // Password parameters print their masked value so they can be logged.
        return if (isPasswordParam()) {
            "{" + this.name + "=" + this.loggableValue + "}"
        } else {
            "{" + toQueryString() + "}"
        }
    }

    companion object {

        const val ID_PARAM_NAME = "id"
        const val QUERY_PARAM_NAME = "q"
        const val METHOD_PARAM_NAME = "_method"
        const val COUNT_PARAM_NAME = "count"
        const val START_PARAM_NAME = "start"
        const val EXPAND_PARAM_NAME = "_expand"
        const val FILTER_PARAM_NAME = "_filter"
        const val FILTER_URI_PARAM_NAME = "_filteruri"
        const val EXPAND_METHOD_PARAM_NAME = "_expandmethod"
        const val RESPONSE_LEVEL_PARAM_NAME = "_responseLevel"
        const val API_KEY_PARAM_NAME = "APIKey"
        const val VERBOSE_PARAM_NAME = "_verbose"
        const val QUIET_PARAM_NAME = "_quiet"
        const val SHORT_URIS_PARAM_NAME = "_shorturis"
        const val NOREDIRECT_PARAM_NAME = "_noredirect"
        const val PRETTY_PARAM_NAME = "_pretty"
        const val ACCEPT_HEADER_AS_PARAM_NAME = "_accept"
        const val APPLICATION_JSON_PARAM_VALUE = "application/json"
        const val EMPTY_PARAM_VALUE = ""
        const val IMAGE_ANY_PARAM_VALUE = "image/*"
        const val VIDEO_MP4_PARAM_VALUE = "video/mp4"

        // Must be initialized before the predefined params below, whose constructors look names up here.
        private val NORMALIZED_PARAMETER_NAME_MAP = mapOf(
                Pair(Companion.ACCEPT_HEADER_AS_PARAM_NAME.lowercase(Locale.getDefault()),
                        Companion.ACCEPT_HEADER_AS_PARAM_NAME),
                Pair(Companion.COUNT_PARAM_NAME.lowercase(
                        Locale.getDefault()),
                        Companion.COUNT_PARAM_NAME),
                Pair(Companion.EXPAND_PARAM_NAME.lowercase(Locale.getDefault()),
                        Companion.EXPAND_PARAM_NAME),
                Pair(Companion.EXPAND_METHOD_PARAM_NAME.lowercase(Locale.getDefault()),
                        Companion.EXPAND_METHOD_PARAM_NAME),
                Pair(Companion.FILTER_PARAM_NAME.lowercase(Locale.getDefault()),
                        Companion.FILTER_PARAM_NAME),
                Pair(Companion.FILTER_URI_PARAM_NAME.lowercase(Locale.getDefault()),
                        Companion.FILTER_URI_PARAM_NAME),
                Pair(Companion.METHOD_PARAM_NAME.lowercase(Locale.getDefault()),
                        Companion.METHOD_PARAM_NAME),
                Pair(Companion.RESPONSE_LEVEL_PARAM_NAME.lowercase(Locale.getDefault()),
                        Companion.RESPONSE_LEVEL_PARAM_NAME),
                Pair(Companion.START_PARAM_NAME.lowercase(
                        Locale.getDefault()),
                        Companion.START_PARAM_NAME),
                Pair(Companion.QUERY_PARAM_NAME.lowercase(
                        Locale.getDefault()),
                        Companion.QUERY_PARAM_NAME),
                Pair(Companion.QUIET_PARAM_NAME.lowercase(Locale.getDefault()),
                        Companion.QUIET_PARAM_NAME),
                Pair(Companion.VERBOSE_PARAM_NAME.lowercase(Locale.getDefault()),
                        Companion.VERBOSE_PARAM_NAME),
                Pair(Companion.SHORT_URIS_PARAM_NAME.lowercase(
                        Locale.getDefault()),
                        Companion.SHORT_URIS_PARAM_NAME),
                Pair(Companion.NOREDIRECT_PARAM_NAME.lowercase(Locale.getDefault()),
                        Companion.NOREDIRECT_PARAM_NAME),
                Pair(Companion.PRETTY_PARAM_NAME.lowercase(Locale.getDefault()),
                        Companion.PRETTY_PARAM_NAME),
                Pair(Companion.API_KEY_PARAM_NAME.lowercase(Locale.getDefault()),
                        Companion.API_KEY_PARAM_NAME)

        )

        /**
         * Shared companion instances, so their cached encoded strings are built once and reused by
         * every caller.
         */
        @JvmField
        val ACCEPT_JSON = APIRequestParam(ACCEPT_HEADER_AS_PARAM_NAME, APPLICATION_JSON_PARAM_VALUE)
        @JvmField
        val ACCEPT_IMAGE_ANY = APIRequestParam(ACCEPT_HEADER_AS_PARAM_NAME, IMAGE_ANY_PARAM_VALUE)
        @JvmField
        val ACCEPT_VIDEO_MP4 = APIRequestParam(ACCEPT_HEADER_AS_PARAM_NAME, VIDEO_MP4_PARAM_VALUE)
        @JvmField
        val QUIET = APIRequestParam(QUIET_PARAM_NAME, EMPTY_PARAM_VALUE)
        @JvmField
        val VERBOSE = APIRequestParam(VERBOSE_PARAM_NAME, EMPTY_PARAM_VALUE)
        @JvmField
        val SHORTURIS = APIRequestParam(SHORT_URIS_PARAM_NAME, EMPTY_PARAM_VALUE)
        @JvmField
        val NOREDIRECT = APIRequestParam(NOREDIRECT_PARAM_NAME, EMPTY_PARAM_VALUE)
        @JvmField
        val PRETTY = APIRequestParam(PRETTY_PARAM_NAME, EMPTY_PARAM_VALUE)
        @JvmField
        val EXPANDMETHOD_INLINE = APIRequestParam(EXPAND_METHOD_PARAM_NAME, "inline")

        private var sPlusPattern: String? = null

        /**
         * Pattern.quote makes "+" a literal for toRegex, because a bare "+" is a regex quantifier.
         * The quoted string is built on first use and then reused.
         */
        private val plusPattern: String
            get() {
                if (null == sPlusPattern) {
                    sPlusPattern = Pattern.quote("+")
                }

                return sPlusPattern!!

            }

        @JvmStatic
        fun newNestedRequestParam(paramName: String?, paramValue: String?): APIRequestParam {
            // Percent-encodes reserved characters in the value before the normal constructor runs,
            // for use as a nested parameter.
            return APIRequestParam(paramName, APIUtils.percentEncodeReservedChars(paramValue))
        }

        @JvmStatic
        private fun normalizedParamName(origParamName: String?): String? {
            // Looks up the lower-cased name and returns the canonical casing if it is known. For
            // example "_RESPONSELEVEL" becomes "_responseLevel". Unknown names come back
            // unchanged, with their original case.
            var retval = origParamName
            if (null != retval) {
                val lowerName = retval.lowercase(Locale.getDefault())
                if (NORMALIZED_PARAMETER_NAME_MAP.containsKey(lowerName)) {
                    retval = NORMALIZED_PARAMETER_NAME_MAP[lowerName]
                }
            }
            return retval
        }

        @JvmStatic
        private fun isControlParamName(paramName: String?): Boolean {
            // Checks only for a leading underscore after normalization, so "APIKey" is not counted
            // here, unlike the isControlParam field.
            var retval = false
            if (null != paramName) {
                normalizedParamName(paramName)?.let {
                    if (it.startsWith("_")) {
                        retval = true
                    }
                }
            }
            return retval
        }

        @JvmStatic
        private fun consolidatedNVPList(vararg params: APIRequestParam): String? {
            // Joins each parameter's "name=value" form, nested-encoded, with commas. Returns null
            // when no parameters are given.
            var retval: String? = null
            if (0 != params.size) {

                var arg = StringBuilder()
                var i = 0
                val c = params.size
                while (i < c) {
                    val currNVP = params[i]

                    if (0 < i) {
                        arg.append(",")
                    }

                    arg.append(APIUtils.encodeNestedQueryString(currNVP.toQueryString()))
                    ++i
                }
                retval = arg.toString()
                Logging.logMessage(Logging.NET, "APIRequestParam", "consolidatedNVPList()", Logging.VERBOSE,
                        "returning: {0}", retval)

            }
            return retval
        }

        @JvmStatic
        private fun consolidatedValueList(valueQueries: Map<String, List<APIRequestParam>>?): String? {
            // Walks the map's keys in the map's own iteration order; a null map yields null.
            return if (null == valueQueries) {
                null
            } else {
                consolidatedValueList(valueQueries, *valueQueries.keys.toTypedArray())
            }
        }

        @JvmStatic
        private fun consolidatedValueList(vararg values: String): String {
            // With no map, every value takes the branch that also encodes "%".
            return consolidatedValueList(null, *values)!!
        }

        @JvmStatic
        private fun consolidatedValueList(
                valueQueries: Map<String, List<APIRequestParam>>?,
                vararg values: String): String? {
            // Returns null for an empty value list, otherwise a comma-separated string.
            var retval: String? = null
            if (values.isNotEmpty()) {

                var arg = StringBuilder()
                var i = 0
                val c = values.size
                while (i < c) {
                    val currValue = values[i]

                    if (0 < i) {
                        arg.append(",")
                    }

                    // A value that is a key of the map is encoded without touching "%". If its
                    // parameter list produces a query string, that string is appended as a nested
                    // "?..." suffix right after the key.
                    if (null != valueQueries && valueQueries.containsKey(currValue)) {
                        arg.append(APIUtils.percentEncodeReservedChars(currValue))
                        val currValueQueryParams = valueQueries[currValue]
                        if (null != currValueQueryParams) {
                            var queryStringFromParams = APIUtils.validQueryParamsFromListAscii(currValueQueryParams)
                            if (null != queryStringFromParams) {
                                Logging.logMessage(Logging.NET, "APIRequestParam", "consolidatedValueList()",
                                        Logging.VERBOSE, "consolidatedValueList got pre-encoded queryString: {0}", queryStringFromParams)
                                arg.append(APIUtils.encodeNestedQueryString("?" + queryStringFromParams))
                            }
                        }
                    } else {
                        // Values not in the map also have "%" encoded, so a literal percent sign
                        // cannot be read as an escape.
                        arg.append(APIUtils.percentEncodeReservedCharsAndPercent(currValue))
                    }
                    ++i
                }

                retval = arg.toString()
                Logging.logMessage(Logging.NET, "APIRequestParam", "consolidatedValueList()", Logging.VERBOSE,
                        "returning: {0}", retval)
            }
            return retval
        }

        @JvmStatic
        fun namedRequestParamFromList(paramList: List<APIRequestParam>?, paramName: String?): APIRequestParam? {
            // Returns the first match only, and null when the name is null or the list is null or
            // empty.
            var retval: APIRequestParam? = null
            if (null != paramName) {
                if (null != paramList && !paramList.isEmpty()) {

                    var origParam: String?
                    var lowerParamNameFromRequest: String

                    var lowerParamName = paramName.lowercase(Locale.getDefault())
                    // A known name is matched exactly against its canonical casing, because
                    // constructors store that casing. For example "COUNT" finds a parameter named
                    // "count".
                    if (NORMALIZED_PARAMETER_NAME_MAP.containsKey(lowerParamName)) {
                        origParam = NORMALIZED_PARAMETER_NAME_MAP[lowerParamName]
                        for (param in paramList) {
                            if (origParam == param.getName()) {
                                retval = param
                                break

                            }
                        }
                    } else {

                        // An unknown name is matched by comparing lower-cased names, so "Sort"
                        // finds "sort".
                        for (param in paramList) {
                            lowerParamNameFromRequest = param.getName()!!.lowercase(Locale.getDefault())
                            if (lowerParamName == lowerParamNameFromRequest) {
                                retval = param
                                break
                            }
                        }
                    }
                }
            }

            return retval
        }

        @JvmStatic
        fun namedParamValueFromParamList(paramList: List<APIRequestParam>?, paramName: String?): String? {

            val currParam = namedRequestParamFromList(paramList, paramName)
            return if (null == currParam) {
                null
            } else {
                currParam.value
            }
        }

        @JvmStatic
        fun removeNamedParamFromParamList(paramList: MutableList<APIRequestParam>?, paramName: String?): MutableList<APIRequestParam>? {
            if (null != paramName) {
                if (null != paramList && !paramList.isEmpty()) {

                    var currentRequestParam: APIRequestParam?
                    do {

                        // Each pass rescans from the start and removes the first match, so the
                        // loop ends only when no parameter with that name remains, which drops
                        // every duplicate.
                        currentRequestParam = namedRequestParamFromList(paramList, paramName)
                        if (null != currentRequestParam) {
                            paramList.remove(currentRequestParam)
                        }
                    } while (null != currentRequestParam)
                }
            }
            return paramList
        }
    }

}
