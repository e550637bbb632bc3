/*
 * Records, per owner and vault type, an ordered list of album positions as a BaseModel typed
 * AlbumOrder.
 */
package com.galtetor.core.rewrite.media.db

import androidx.annotation.Keep
import unnamed.AlbumOrder
import unnamed.BaseModel
import unnamed.ModelType

/**
 * albumOrder defaults to an empty list and is a val, so changing it takes copy().
 */
@Keep
data class AlbumOrderDocument(
    override val id: String,
    override val modelType: ModelType = AlbumOrder,
    var isDeleted: Boolean = false,
    val ownerId: String,
    val vaultType: String,
    val albumOrder: List<AlbumPositionDocument> = emptyList()
) : BaseModel
