package com.galtetor.core.rewrite.media.db

import androidx.annotation.Keep
import unnamed.AlbumOverride
import unnamed.BaseModel
import unnamed.ModelType
import unnamed.DocumentStore

/**
 * Each construction without an explicit id draws a new DocumentStore.randomId(); the nullable
 * settings all default to null.
 */
@Keep
data class AlbumOverrideDocument(
    override val id: String = DocumentStore.randomId(),
    override val modelType: ModelType = AlbumOverride,
    var isDeleted: Boolean = false,
    val ownerId: String,
    val albumId: String,
    var password: String? = null,
    var fileSortMode: String? = null,
    var cover: Pair<String, String>? = null,
    var isAvailableOffline: Boolean? = null
) : BaseModel
