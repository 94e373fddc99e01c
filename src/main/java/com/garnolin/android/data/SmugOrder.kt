/*
 * Turns one SalesOrder JSON object into an immutable value that can be passed between screens as
 * Serializable. parseJson reads the top-level fields, taking every missing text field as an empty
 * string and a missing Uri or WebUri as null. It pulls the buyer's name from the expanded billing
 * address and walks the expanded items recursively to find the first thumbnail.
 */
package com.garnolin.android.data

import org.json.JSONArray
import org.json.JSONObject
import java.io.Serializable

/**
 * One sale in the account's sales history (SalesOrder): its number, date, status and amounts,
 * the buyer's name from the billing address, and a thumbnail of the first item sold.
 */
data class SmugOrder(
    val uri: String?,
    val webUri: String?,
    val orderId: String,
    val datePlaced: String,
    val orderStatus: String,
    val salePriceTotal: String,
    val basePriceTotal: String,
    val priceDifference: String,
    val feesAndAdjustments: String,
    val grossProfit: String,
    val netProfit: String,
    val couponAmount: String,
    val buyerFirstName: String,
    val buyerLastName: String,
    val thumbnailUrl: String?
) : Serializable {

    companion object {
        private const val serialVersionUID = 1L

        /**
         * Reads a SalesOrder with the billing address and items expanded inline.
         */
        fun parseJson(json: JSONObject): SmugOrder {
            val uris = json.optJSONObject("Uris")
            // The expanded address sits under a key of the same name inside the link object. When
            // either level is missing, both name fields become empty strings.
            val address = uris?.optJSONObject("SalesOrderBillingAddress")
                ?.optJSONObject("SalesOrderBillingAddress")
            return SmugOrder(
                json.optString("Uri", "").ifEmpty { null },
                json.optString("WebUri", "").ifEmpty { null },
                json.optString("OrderID", ""),
                json.optString("DatePlaced", ""),
                json.optString("OrderStatus", ""),
                json.optString("SalePriceTotal", ""),
                json.optString("BasePriceTotal", ""),
                json.optString("PriceDifference", ""),
                json.optString("FeesAndAdjustments", ""),
                json.optString("GrossProfit", ""),
                json.optString("NetProfit", ""),
                json.optString("CouponAmount", ""),
                address?.optString("FirstName", "") ?: "",
                address?.optString("LastName", "") ?: "",
                uris?.opt("SalesOrderItems")?.let { findThumbnailUrl(it) }
            )
        }

        /**
         * The first ThumbnailUrl found in the expanded items (the content type's own, else its
         * highlight image's).
         */
        private fun findThumbnailUrl(value: Any): String? {
            // Depth-first search: an object's own non-empty ThumbnailUrl wins before any of its
            // children are visited. Children are then tried in the order keys() yields them, and
            // array elements by index; strings, numbers and other leaves give null. For [{"Image":
            // {"ThumbnailUrl": "t"}}], the array's first element has no ThumbnailUrl of its own,
            // so its "Image" child is searched and returns "t".
            when (value) {
                is JSONObject -> {
                    val url = value.optString("ThumbnailUrl", "")
                    if (url.isNotEmpty()) return url
                    val keys = value.keys()
                    while (keys.hasNext()) {
                        val child = value.opt(keys.next()) ?: continue
                        findThumbnailUrl(child)?.let { return it }
                    }
                }
                is JSONArray -> {
                    for (i in 0 until value.length()) {
                        val child = value.opt(i) ?: continue
                        findThumbnailUrl(child)?.let { return it }
                    }
                }
            }
            return null
        }
    }
}
