/*
 * Records an override that links an owner, a file and an album, with a fresh random id and the
 * OverrideModelKind model type.
 */
package com.galtetor.core.rewrite.media.db

import androidx.annotation.Keep
import unnamed.Document2
import unnamed.DocumentStore
import unnamed.ItemType
import unnamed.OverrideModelKind

/**
 * rotation and isFavorite default to null rather than to a value. fileId and albumId can be
 * reassigned, but ownerId is fixed.
 */
@Keep
data class MediaFileOverrideDocument(
        override val id: String = DocumentStore.randomId(),
        override val modelType: ItemType = OverrideModelKind,

        var isDeleted: Boolean = false,
        val ownerId: String,
        var fileId: String,
        var albumId: String,
        var rotation: Int? = null,
        var isFavorite: Boolean? = null
) : Document2
