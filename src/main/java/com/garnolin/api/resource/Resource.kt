/*
 * Contract for an API object kept as named fields: callers change fields with set, setBoolean or
 * setInt, then call save, which sends all pending changes at once. Whether save creates or updates
 * follows isNew, and uri stays null until a create succeeds, so a new resource has no address to
 * build further calls from before its first save. The Locator name in an answer picks the Type,
 * and a Locator that no constant spells leaves resourceType null.
 */
package com.garnolin.api.resource

import com.garnolin.api.APIRequestParam
import com.garnolin.api.APIUri
import com.garnolin.api.exceptions.APIException

/**
 * An object of the API (an album, a folder, an image...): its fields, read and changed by name,
 * and a save that sends the changes.
 */
interface Resource {

    /**
     * The kinds of resource the app tells apart, each named by the Locator the API gives it.
     */
    enum class Type {
        /**
         * getLocatorName returns name, so each constant must be spelled exactly as the API's
         * Locator; renaming one breaks the match.
         */
        Folder, Album, AlbumImage, Image, User, Story, Asset, UserProfile, BioImage;

        /** The Locator name of this kind in API answers, e.g. "AlbumImage". */
        fun getLocatorName(): String = name
    }

    /** The kind of this resource, or null for a Locator none of [Type] names. */
    val resourceType: Type?

    /** The address of this resource, or null while a new resource is not saved. */
    val uri: APIUri?

    /** True until a new resource has been saved. */
    var isNew: Boolean

    /** The field's value as text (changed value first), or null if unset or null. */
    fun get(key: String): String?

    /** The field's value as a number, or null if unset or not a number. */
    fun getDecimal(key: String): Double?

    /** The Locator name of this resource in API answers. */
    fun getLocatorName(): String

    /** Changes a field; the change is sent by the next [save]. */
    fun set(key: String, value: String?)

    /** Changes a true/false field; the change is sent by the next [save]. */
    fun setBoolean(key: String, value: Boolean?)

    /** Changes a whole-number field; the change is sent by the next [save]. */
    fun setInt(key: String, value: Int?)

    /**
     * Sends the changes: a new resource is created (POST), an existing one updated (PATCH).
     * With a "Content-Type: application/json" header the changes go as a JSON body, otherwise
     * as form params.
     *
     * @return true if the API took the changes
     * @throws APIException if there is nowhere to save to
     */
    @Throws(APIException::class)
    fun save(customHeaders: Map<String, String>?, customParams: List<APIRequestParam>?): Boolean
}
