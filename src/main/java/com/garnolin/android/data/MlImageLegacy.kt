/*
 * Image record with tags, a Status and a retry count; the short constructor starts it with no
 * tags, CREATED and zero retries.
 */
package com.garnolin.android.data

data class MlImageLegacy (
    var id: String,
    var url: String,
    var imageURI: String,
    var tags: String,
    var status: Status,
    var numRetries: Int
) {
    constructor(id: String, url: String, imageURI: String) : this(id, url, imageURI, "", Status.CREATED, 0)
}
