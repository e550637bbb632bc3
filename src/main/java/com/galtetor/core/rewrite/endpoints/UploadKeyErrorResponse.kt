package com.galtetor.core.rewrite.endpoints

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName as FieldKey

/**
 * Each field defaults to an empty string, so one missing from the response leaves "" rather than
 * null.
 */
@Keep
data class UploadKeyErrorResponse(
    @FieldKey("bucket")
    val bucket: String = "",
    @FieldKey("key")
    val key: String = "",
    @FieldKey("provider")
    val provider: String = "",
)
