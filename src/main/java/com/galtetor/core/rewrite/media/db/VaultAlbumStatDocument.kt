/*
 * Carries total, private and shared album counts for one vault type as a Document2; every count
 * and vaultType must be supplied, while id and modelType have defaults.
 */
package com.galtetor.core.rewrite.media.db

import androidx.annotation.Keep
import unnamed.AlbumRoute
import unnamed.Document2
import unnamed.ItemType

@Keep
data class VaultAlbumStatDocument(
    override val id: String = "",
    override val modelType: ItemType = AlbumRoute,
    val totalAlbumCount: Int,
    val privateAlbumCount: Int,
    val sharedAlbumCount: Int,
    val vaultType: String
) : Document2
