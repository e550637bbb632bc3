/*
 * Gson model of a validation error whose nullable server etag, hash and size decide which mismatch
 * is reported.
 */
package com.galtetor.core.rewrite.endpoints

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class ValidationErrorResponse(
    @SerializedName("etag") val serverEtag: String?,
    @SerializedName("hash") val serverHash: String?,
    @SerializedName("size") val serverFileSize: Long?,
) {
    /**
     * True only when etag and hash are both non-null and at least one is non-blank.
     */
    fun isHashMismatch() = if (serverEtag != null && serverHash != null) {
        serverEtag.isNotBlank() || serverHash.isNotBlank()
    } else false

    fun isSizeMismatch() = serverFileSize != null
}
