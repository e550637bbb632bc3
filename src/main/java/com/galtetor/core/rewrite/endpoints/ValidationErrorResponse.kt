package com.galtetor.core.rewrite.endpoints

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName as FieldKey

@Keep
data class ValidationErrorResponse(
    @FieldKey("etag") val serverEtag: String?,
    @FieldKey("hash") val serverHash: String?,
    @FieldKey("size") val serverFileSize: Long?,
) {
    /**
     * Both values must be present and at least one non-blank; for example, etag "" with hash "abc"
     * gives true.
     */
    fun isHashMismatch() = if (serverEtag != null && serverHash != null) {
        serverEtag.isNotBlank() || serverHash.isNotBlank()
    } else false

    /**
     * Any reported size counts as a mismatch, whatever its value.
     */
    fun isSizeMismatch() = serverFileSize != null
}
