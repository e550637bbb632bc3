/*
 * Pairs an album id with an integer index, exposed through the Document2 interface.
 */
package com.galtetor.core.rewrite.media.db

import androidx.annotation.Keep
import unnamed.AlbumModelTypeConstants
import unnamed.Document2
import unnamed.ItemType

/**
 * Keep stops code shrinking from removing or renaming this class and its properties.
 */
@Keep
data class AlbumPositionDocument(
    override val id: String = "",
    override val modelType: ItemType = AlbumModelTypeConstants,
    val albumId: String,
    val index: Int
) : Document2
