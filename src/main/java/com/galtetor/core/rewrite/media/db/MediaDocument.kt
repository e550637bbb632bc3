/*
 * Holds one media item's metadata as an immutable Document2: upload and verification flags, local
 * and server hashes, etag, dimensions, optional duration, byte size and MIME type. Every property
 * except type has a default.
 */
package com.galtetor.core.rewrite.media.db

import androidx.annotation.Keep
import unnamed.Document2
import unnamed.ItemType
import unnamed.MediaItemType

@Keep
data class MediaDocument(
    override val id: String = "",
    override val modelType: ItemType = MediaItemType,

    val isVerified: Boolean = false,
    val isUploaded: Boolean = false,

    val localHash: String = "",
    val serverHash: String = "",
    val etag: String = "",

    val height: Int = 0,
    val width: Int = 0,
    val duration: Double? = null,

    val dataSize: Long = 0,

    val type: String,
    val mimeType: String = "*/*",

    val legacyId: String? = null
) : Document2
