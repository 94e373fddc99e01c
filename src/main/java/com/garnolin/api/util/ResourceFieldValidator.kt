/*
 * Checks candidate field values against the field metadata in a resource's options response before
 * a request is sent, logging a warning for each rejection. The constructor keeps the "Methods"
 * array and the optional "Parameters" object, and validation is possible only when both exist.
 * Each checkParamValue overload picks the parameter list for the resource's state (POST or PUT for
 * new resources, PATCH for existing ones), finds the entry whose Name matches the field, rejects
 * read-only fields, then applies rules chosen by the entry's Type. With no parameter list at all,
 * named fields pass; when a list exists but lacks the field, the value fails.
 */
package com.garnolin.api.util

import com.garnolin.api.Logging
import com.garnolin.api.resource.Resource

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Helper to validate input before submitting request, sparing caller a trip to the APIv2 to be
 * told his request was bad.
 */
class ResourceFieldValidator(responseOptions: JSONObject?) {
    /**
     * True only when both the methods array and the parameters object were found; when false,
     * getParametersForResource returns null and named fields are accepted unchecked.
     */
    private var mCanValidate = false
    private var mMethods: JSONArray? = null
    /**
     * Maps an HTTP method name to the array of field entries accepted by that method; stays null
     * when the options omit Parameters.
     */
    private var mParameters: JSONObject? = null

    /**
     * A null responseOptions, or a Methods value that is absent or not an array, leaves invalid
     * set and throws IllegalArgumentException carrying any JSONException as cause; a missing
     * Parameters is allowed and only turns validation off.
     */
    init {
        var throwMe: JSONException? = null
        var invalid = true
        if (responseOptions != null) {
            try {
                mMethods = responseOptions.getJSONArray(METHODS)
                if (responseOptions.has(PARAMETERS)) {
                    mParameters = responseOptions.getJSONObject(PARAMETERS)
                }
                mCanValidate = mMethods != null && mParameters != null
                invalid = false
            } catch (jx: JSONException) {
                throwMe = jx
            }
        }
        if (invalid) {
            throw IllegalArgumentException("ResourceFieldValidator needs to be passed \"Options\" " +
                    "JSONObject containing fields \"Methods\" and (optionally) \"Parameters\"", throwMe)
        }
    }

    fun canValidate(): Boolean {
        return mCanValidate
    }

    /**
     * Validates a string value: a null field name is rejected outright, then the matching entry's
     * Type decides the rule. Text and Varchar check length against MIN_CHARS and MAX_CHARS, Select
     * needs an exact option match, DECIMAL must parse as a double, and any other type accepts only
     * null for a non-required field.
     */
    fun checkParamValue(r: Resource, fieldName: String?, fieldValue: String?): Boolean {
        if (fieldName == null) {
            Logging.logMessage(Logging.VALIDATION, TAG, null, Logging.WARN,
                    "Invalid field name (null).")
            return false
        }
        val nullValue = fieldValue == null
        val pvals = getParameterVals(r, fieldName)
        if (pvals != null) {
            // Not okay to set a field marked "ReadOnly"
            if (failsReadOnly(pvals, fieldName)) {
                return false
            }
            // Missing bounds leave the length range at zero up to Int.MAX_VALUE.
            val minChars = pvals.optInt(FIELD_MIN_CHARS, 0)
            val maxChars = pvals.optInt(FIELD_MAX_CHARS, Integer.MAX_VALUE)
            val required = pvals.optBoolean(FIELD_REQUIRED, false)
            val type = pvals.optString(FIELD_TYPE, DEFAULT_EMPTYVAL)
            // An absent Type reads as the empty string and lands in the last branch.
            when (type) {
                VALUE_TEXT, VALUE_VARCHAR -> when {
                    nullValue -> {
                        // A positive MIN_CHARS rejects null even when the field is not required.
                        if (required || minChars > 0) {
                            Logging.logMessage(Logging.VALIDATION, TAG, null, Logging.WARN,
                                    "Invalid value for field ''{0}'': null value not allowed for {1}.", fieldName,
                                    if (required) "required field." else "field (requires at least $minChars characters).")
                            return false
                        }
                    }
                    else -> {
                        val fieldLen = fieldValue!!.length
                        // Both bounds are inclusive. Example: MIN_CHARS 2 and MAX_CHARS 5 accept
                        // "abcde" but reject "abcdef", whose length is 6.
                        if (fieldLen < minChars || fieldLen > maxChars) {
                            Logging.logMessage(Logging.VALIDATION, TAG, null, Logging.WARN,
                                    "Invalid value for field ''{0}'': value ''{1}'' length not within required " +
                                            "size {2}-{3} characters.", fieldName, fieldValue, minChars.toString(),
                                    maxChars.toString())
                            return false
                        }
                    }
                }
                VALUE_SELECT -> {
                    val options = pvals.optJSONArray(FIELD_OPTIONS)
                    // Without an OPTIONS array any value, null included, passes; with one, a null
                    // value never matches because null entries are skipped.
                    if (options != null) {
                        val optCount = options.length()
                        for (o in 0 until optCount) {
                            val option = options.optString(o, null)

                            // We only have to match one of this list.
                            if (option != null && option == fieldValue) {
                                return true
                            }
                        }

                        // No matching option
                        Logging.logMessage(Logging.VALIDATION, TAG, null, Logging.WARN,
                                "Invalid value for field ''{0}'': value ''{1}'' does does not match one of allowable options for this field.", fieldName, fieldValue)
                        return false
                    }
                }
                VALUE_DECIMAL -> {
                    // Whitespace-only input is treated like null, so a blank value passes unless
                    // the field is required.
                    if (nullValue || fieldValue!!.trim { it <= ' ' } == "") {
                        if (required) {
                            Logging.logMessage(Logging.VALIDATION, TAG, null, Logging.WARN,
                                    "Invalid value for field ''{0}'': null value not allowed for field.", fieldName)
                            return false
                        }
                        return true
                    }
                    // SIGNED defaults to true, so only an explicit false rejects negatives.
                    // Example: "-1.5" with SIGNED false parses to -1.5 and fails, while "abc"
                    // fails in parsing.
                    val signed = pvals.optBoolean(FIELD_SIGNED, true)
                    try {
                        val value = fieldValue!!.toDouble()
                        if (!signed && value < 0.0) {
                            Logging.logMessage(Logging.VALIDATION, TAG, null, Logging.WARN,
                                    "Invalid value for field ''{0}'': " +
                                            " passed in value ''{1}'' does not contain a positive decimal value.", fieldName, fieldValue)
                            return false
                        }
                    } catch (nfx: NumberFormatException) {
                        Logging.logMessage(Logging.VALIDATION, TAG, null, Logging.WARN,
                                "Invalid value for field ''{0}'': passed in value ''{1}'' could not be interpreted as decimal.", fieldName, fieldValue)
                        return false
                    }
                }
                else -> {
                    // Field type isn't known here: only a null value for a non-required field
                    // passes validation.
                    if (nullValue && !required) {
                        return true
                    }
                    Logging.logMessage(Logging.VALIDATION, TAG, null, Logging.WARN,
                            "Invalid value type for field ''{0}'': expected {1} type, not a String.", fieldName, type)
                    return false
                }
            }
            // Reaching here means the value met its type's rules, including a Select field that
            // has no OPTIONS.
            return true
        } else {
            // No parameter list for this resource means there is nothing to check against, so the
            // value is accepted; a list without the field means the field cannot be set.
            val parameters = getParametersForResource(r)
            // Okay to not be settable
            if (parameters == null) {
                return true
            }
            Logging.logMessage(Logging.VALIDATION, TAG, null, Logging.WARN,
                    "Not a settable field name (''{0}'').", fieldName)
        }
        return false
    }

    /**
     * Validates a string array: the entry's Type must be Array, a non-null array needs ITEM_TYPE
     * Varchar and a size between MIN_COUNT and MAX_COUNT inclusive, and a null array passes unless
     * the field is required or MIN_COUNT is positive. Example: MIN_COUNT 1 and MAX_COUNT 3 reject
     * an array of four strings. The strings themselves are not inspected.
     */
    fun checkParamValue(r: Resource, fieldName: String, fieldValue: Array<String>?): Boolean {
        val nullValue = fieldValue == null
        val pvals = getParameterVals(r, fieldName)
        if (pvals != null) {
            // Not okay to set a field marked "ReadOnly"
            if (failsReadOnly(pvals, fieldName)) {
                return false
            }
            val minCount = pvals.optInt(FIELD_MIN_COUNT, 0)
            val maxCount = pvals.optInt(FIELD_MAX_COUNT, Integer.MAX_VALUE)
            val required = pvals.optBoolean(FIELD_REQUIRED, false)
            val arrayType = pvals.optString(FIELD_ITEM_TYPE, DEFAULT_EMPTYVAL)
            val fieldType = pvals.optString(FIELD_TYPE, DEFAULT_EMPTYVAL)
            if (fieldType == VALUE_ARRAY) {
                when {
                    nullValue -> {
                        if (required || minCount > 0) {
                            Logging.logMessage(Logging.VALIDATION, TAG, null, Logging.WARN,
                                    "Invalid value for field ''{0}'': null value not allowed for {1}.", fieldName,
                                    if (required) "required field" else "field (requires at least $minCount values in array)")
                            return false
                        }
                    }
                    else -> {
                        if (VALUE_VARCHAR != arrayType) {
                            Logging.logMessage(Logging.VALIDATION, TAG, null, Logging.WARN,
                                    "Invalid value for field ''{0}'': expected array of type: {1}.", fieldName, arrayType)
                            return false
                        }
                        val fieldLen = fieldValue!!.size
                        if (fieldLen < minCount || fieldLen > maxCount) {
                            Logging.logMessage(Logging.VALIDATION, TAG, null, Logging.WARN,
                                    "Invalid value for field ''{0}'': provided array size not within required limit of {1}-{2} values.",
                                    fieldName, minCount.toString(), maxCount.toString())
                            return false
                        }
                    }
                }
                return true
            } else if (!nullValue || required) {
                Logging.logMessage(Logging.VALIDATION, TAG, null, Logging.WARN,
                        "Invalid value type for field ''{0}'': expected {1} value, not Array.", fieldName, fieldType)
                return false
            } else {
                return true
            }
        } else {
            val parameters = getParametersForResource(r)
            // Okay to not be settable
            if (parameters == null) {
                return true
            }
            Logging.logMessage(Logging.VALIDATION, TAG, null, Logging.WARN,
                    "Not a settable field name (''{0}'').", fieldName)
        }
        return false
    }

    /**
     * Only the entry's Type is checked, so any value, null included, passes for a Boolean or
     * Checkbox field that is not read-only; Required is not consulted.
     */
    fun checkParamValue(r: Resource, fieldName: String, fieldValue: Boolean?): Boolean {
        val pvals = getParameterVals(r, fieldName)
        if (pvals != null) {
            // Not okay to set a field marked "ReadOnly"
            if (failsReadOnly(pvals, fieldName)) {
                return false
            }
            val type = pvals.optString(FIELD_TYPE, DEFAULT_EMPTYVAL)
            if (type != VALUE_BOOLEAN && type != VALUE_CHECKBOX) {
                Logging.logMessage(Logging.VALIDATION, TAG, null, Logging.WARN,
                        "Invalid value type for field ''{0}'': expected {1} value, not Boolean.", fieldName, type)
                return false
            }
        } else {
            val parameterList = getParametersForResource(r)
            // Okay to not be settable
            if (parameterList == null) {
                return true
            }
            Logging.logMessage(Logging.VALIDATION, TAG, null, Logging.WARN,
                    "Not a settable field name (''{0}'').", fieldName)
            // If we got this far, it's an error
            return false
        }
        return true
    }

    /**
     * Only Integer fields accept a Long, with inclusive MIN_VALUE and MAX_VALUE bounds; a null
     * passes unless the field is required.
     */
    fun checkParamValue(r: Resource, fieldName: String, fieldValue: Long?): Boolean {
        val pvals = getParameterVals(r, fieldName)
        if (pvals != null) {
            // Not okay to set a field marked "ReadOnly"
            if (failsReadOnly(pvals, fieldName)) {
                return false
            }
            val type = pvals.optString(FIELD_TYPE, DEFAULT_EMPTYVAL)
            if (VALUE_INTEGER == type) {
                // The default bounds are the 32-bit Int range, so without MAX_VALUE a value of
                // 3000000000 is rejected even though it fits in a Long.
                val minValue = pvals.optLong(FIELD_MIN_VALUE, Integer.MIN_VALUE.toLong())
                val maxValue = pvals.optLong(FIELD_MAX_VALUE, Integer.MAX_VALUE.toLong())
                val required = pvals.optBoolean(FIELD_REQUIRED, false)
                if (fieldValue == null) {
                    if (required) {
                        Logging.logMessage(Logging.VALIDATION, TAG, null, Logging.WARN,
                                "Invalid value for field ''{0}'': field is required--" + " null value is not allowed.", fieldName)
                        return false
                    }
                    return true
                } else {
                    if (fieldValue < minValue || fieldValue > maxValue) {
                        Logging.logMessage(Logging.VALIDATION, TAG, null, Logging.WARN,
                                "Invalid value for field ''{0}'': value {1} not within required min/max range " +
                                        "{2}-{3}.", fieldName, fieldValue.toString(), minValue.toString(),
                                maxValue.toString())
                        return false
                    }
                }
            } else {
                Logging.logMessage(Logging.VALIDATION, TAG, null, Logging.WARN,
                        "Invalid value type for field ''{0}'': expected {1} value, not integer.", fieldName, type)
                return false
            }
        } else {
            val parameters = getParametersForResource(r)
            // Okay to not be settable
            if (parameters == null) {
                return true
            }
            Logging.logMessage(Logging.VALIDATION, TAG, null, Logging.WARN,
                    "Not a settable field name (''{0}'').", fieldName)
            // If we got this far, it's an error
            return false
        }
        return true
    }

    /**
     * Returns something indicating read-only status for a field.  If field is marked "ReadOnly":true
     * then we can't edit it.
     * @param pvals
     * JSONObject always returned from the APIv2 Options/Parameters metadata for each editable field.
     * @param fieldName
     * For logging message: field being edited
     * @return "true" if field is specified as read-only"
     */
    private fun failsReadOnly(pvals: JSONObject, fieldName: String): Boolean {
        // Not okay to set a field marked "ReadOnly"
        if (pvals.optBoolean(FIELD_READONLY, false)) {
            Logging.logMessage(Logging.VALIDATION, TAG, null, Logging.WARN,
                    "Field validator: Can't edit field ''{0}'': marked as read-only field.", fieldName)
            return true
        }
        return false
    }

    /**
     * Collects the Name of each entry marked Required in the list chosen for the resource's state;
     * required entries lacking a Name are skipped, and the set is empty when there is no list.
     */
    fun getRequiredFieldNames(r: Resource?): Set<String> {
        val returnMe = HashSet<String>()
        val parameters = getParametersForResource(r)
        // Only handle this if we have a resource and its parameters
        if (r != null && parameters != null) {
            val parmCount = parameters.length()
            for (p in 0 until parmCount) {
                val parm = parameters.getJSONObject(p)
                val required = parm.optBoolean(FIELD_REQUIRED, false)
                if (required && parm.has(FIELD_NAME)) {
                    val reqFieldName = parm.getString(FIELD_NAME)
                    returnMe.add(reqFieldName)
                }
            }
        }
        return returnMe
    }

    /**
     * Chooses which method's field list applies: a new resource uses POST, falling back to PUT,
     * and an existing one uses PATCH only. Returns null when validation is off or the chosen key
     * is absent, which checkParamValue treats as nothing to validate and getRequiredFieldNames as
     * no required fields.
     */
    private fun getParametersForResource(r: Resource?): JSONArray? {
        if (mCanValidate) {
            val isNew = (r!!.isNew)
            if (isNew) {
                if (mParameters!!.has(METHOD_POST)) {
                    return mParameters!!.getJSONArray(METHOD_POST)
                } else if (mParameters!!.has(METHOD_PUT)) {
                    return mParameters!!.getJSONArray(METHOD_PUT)
                }
            } else {
                // We'll allow editing of PATCHed fields too.
                if (mParameters!!.has(METHOD_PATCH)) {
                    return mParameters!!.getJSONArray(METHOD_PATCH)
                }
            }
        }
        return null
    }

    /**
     * Linear search returning the first entry whose Name equals fieldName; entries without a Name
     * read as DEFAULT_NONAME and so do not match an ordinary field name. Null when there is no
     * list or no match.
     */
    private fun getParameterVals(r: Resource?, fieldName: String): JSONObject? {
        val parmList = getParametersForResource(r)
        if (parmList != null) {
            val parmCount = parmList.length()
            for (p in 0 until parmCount) {
                val checkMe = parmList.getJSONObject(p)
                val name = checkMe.optString(FIELD_NAME, DEFAULT_NONAME)
                if (name == fieldName) {
                    return checkMe
                }
            }
        }
        return null
    }

    companion object {

        /**
         * The "Methods" element returned for a resource options response.
         */
        const val METHODS = "Methods"

        /**
         * The "Options" metadata tag showing information about each of a resource's fields.
         */
        const val OPTIONS = "Options"
        /**
         * Key for the object that maps method names to arrays of field entries.
         */
        const val PARAMETERS = "Parameters"
        private const val TAG = "ResourceFieldValidator"
        /**
         * Placeholder name given to entries that lack a Name, so the lookup can compare them
         * without failing.
         */
        private const val DEFAULT_NONAME = "__xNONAME"
        private const val DEFAULT_EMPTYVAL = ""

        // Field metadata
        private const val FIELD_NAME = "Name"
        private const val FIELD_MIN_CHARS = "MIN_CHARS"
        private const val FIELD_MAX_CHARS = "MAX_CHARS"
        private const val FIELD_MIN_COUNT = "MIN_COUNT"
        private const val FIELD_MAX_COUNT = "MAX_COUNT"
        private const val FIELD_MIN_VALUE = "MIN_VALUE"
        private const val FIELD_MAX_VALUE = "MAX_VALUE"
        private const val FIELD_DEFAULT = "Default"
        private const val FIELD_SIGNED = "SIGNED"
        private const val FIELD_REQUIRED = "Required"
        private const val FIELD_OPTIONS = "OPTIONS"
        private const val FIELD_ITEM_TYPE = "ITEM_TYPE"
        private const val FIELD_READONLY = "ReadOnly"
        private const val FIELD_TYPE = "Type"
        /**
         * Type values are compared as exact, case-sensitive strings, so "DECIMAL" and "Decimal"
         * are different types.
         */
        private const val VALUE_INTEGER = "Integer"
        private const val VALUE_DECIMAL = "DECIMAL"
        private const val VALUE_VARCHAR = "Varchar"
        private const val VALUE_TEXT = "Text"
        private const val VALUE_CHECKBOX = "Checkbox"
        private const val VALUE_BOOLEAN = "Boolean"
        private const val VALUE_SELECT = "Select"
        private const val VALUE_ARRAY = "Array"
        /**
         * Keys inside Parameters, chosen by getParametersForResource according to whether the
         * resource is new.
         */
        private const val METHOD_PUT = "PUT"
        private const val METHOD_PATCH = "PATCH"
        private const val METHOD_POST = "POST"
    }
}
