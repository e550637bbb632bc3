/*
 * Gson model holding one MediaType read from the JSON "type" field.
 */
package com.galtetor.core.rewrite.endpoints

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName
import unnamed.MediaType

@Keep
data class MissingType(
    @SerializedName("type")
    val missingType: MediaType,
)
