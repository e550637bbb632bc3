package com.galtetor.core.rewrite.endpoints

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName as FieldKey
import unnamed.MediaType

@Keep
data class MissingType(
    @FieldKey("type")
    val missingType: MediaType,
)
