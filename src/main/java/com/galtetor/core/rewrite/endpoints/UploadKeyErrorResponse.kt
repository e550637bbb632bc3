/*
 * Gson model of an upload error's bucket, key and provider; because every parameter has a default,
 * Kotlin generates a no-arg constructor, so absent fields stay empty.
 */
package com.galtetor.core.rewrite.endpoints

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class UploadKeyErrorResponse(
    @SerializedName("bucket")
    val bucket: String = "",
    @SerializedName("key")
    val key: String = "",
    @SerializedName("provider")
    val provider: String = "",
)
