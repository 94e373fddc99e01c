/*
 * Holds a gallery preset read from an API AlbumTemplate object, for the preset list and for
 * checking edited settings against it. fromJSON maps the JSON fields onto the constructor, turning
 * empty optional strings into null and taking the watermark from either of two places.
 * areSettingsModified compares the preset with edit settings. The display label comes from
 * customName when one is set and from the name otherwise.
 */
package com.garnolin.android.data

import org.json.JSONObject
import java.io.Serializable

/**
 * A gallery preset (AlbumTemplate): the settings a new gallery starts with. Default marks the
 * account's default preset; SystemDefault marks the preset the service provides.
 */
data class SmugAlbumTemplate(
    val uri: String?,
    val name: String,
    val privacy: String,
    val hideOwner: Boolean,
    val displaySize: String?,
    val allowDownloads: Boolean,
    val maxDownloadSize: String,
    val rightClick: Boolean,
    val applyWatermark: Boolean,
    val watermarkUri: String?,
    val shoppingCart: Boolean,
    val proofDelay: Int,
    val sortMethod: String?,
    val sortDirection: String?,
    val galleryStyleUri: String?,
    val showCoverImage: Boolean,
    private val default: Boolean,
    private val systemDefault: Boolean
) : Serializable {

    /**
     * The label shown in the preset list instead of the name, when set.
     */
    private var customName: String? = null

    /**
     * The account's or the service's default preset.
     */
    fun isDefault(): Boolean = default || systemDefault

    /**
     * A default the account made itself, rather than the service's.
     */
    fun isUserDefault(): Boolean = default && !systemDefault

    /**
     * customName sits outside the primary constructor, so equals, hashCode and copy ignore it, and
     * a copy starts without it.
     */
    fun setCustomName(name: String?) {
        customName = name
    }

    /**
     * Whether the settings differ from what this preset would give them.
     */
    fun areSettingsModified(settings: SmugEditNodeSettings): Boolean {
        // An empty maxDownloadSize and a null galleryStyleUri are skipped in the comparison. For
        // example, a preset whose maxDownloadSize is empty never counts as modified because of the
        // download size.
        return privacy != settings.mPrivacy ||
            allowDownloads != settings.mDownloadButtons ||
            (maxDownloadSize.isNotEmpty() && maxDownloadSize != settings.mMaxDownloadSize) ||
            sortMethod != settings.mSortMethod ||
            sortDirection != settings.mSortDirection ||
            displaySize != settings.mDisplaySize ||
            (galleryStyleUri != null && galleryStyleUri != settings.mGalleryStyleUri) ||
            showCoverImage != settings.mShowCoverImage
    }

    override fun toString(): String = customName ?: name

    companion object {
        private const val serialVersionUID = 1L

        /**
         * Reads an AlbumTemplate object of the API.
         */
        fun fromJSON(json: JSONObject): SmugAlbumTemplate {
            // Uris.Watermark may be an object carrying a Uri or a plain string, and both forms are
            // accepted.
            val watermark = json.optJSONObject("Uris")?.opt("Watermark")
            // A non-empty WatermarkUri wins over the Uris entry. If neither gives a value, the
            // empty string later becomes a null watermarkUri.
            val watermarkUri = json.optString("WatermarkUri", "").ifEmpty {
                when (watermark) {
                    is JSONObject -> watermark.optString("Uri", "")
                    is String -> watermark
                    else -> ""
                }
            }
            // Missing fields take these defaults: Privacy "Public", ShowCoverImage true, ProofDays
            // 0, and false for the other flags. The optional strings become null when empty, while
            // MaxPhotoDownloadSize stays as the empty string.
            return SmugAlbumTemplate(
                json.optString("Uri", "").ifEmpty { null },
                json.optString("Name", ""),
                json.optString("Privacy", "Public"),
                json.optBoolean("HideOwner", false),
                json.optString("LargestSize", "").ifEmpty { null },
                json.optBoolean("AllowDownloads", false),
                json.optString("MaxPhotoDownloadSize", ""),
                json.optBoolean("Protected", false),
                json.optBoolean("Watermark", false),
                watermarkUri.ifEmpty { null },
                json.optBoolean("Printable", false),
                json.optInt("ProofDays", 0),
                json.optString("SortMethod", "").ifEmpty { null },
                json.optString("SortDirection", "").ifEmpty { null },
                json.optString("TemplateUri", "").ifEmpty { null },
                json.optBoolean("ShowCoverImage", true),
                json.optBoolean("Default", false),
                json.optBoolean("SystemDefault", false)
            )
        }
    }
}
