package com.galtetor.core.rewrite.endpoints

import androidx.annotation.Keep

import unnamed.FieldKey
import unnamed.MediaType

@Keep
data class MissingType(
    @FieldKey("type")
    val missingType: MediaType,
)
